// Stand-in for ShadowLayout (com.lihang.ShadowLayout, a FrameLayout that draws a shadow and rounded
// corners behind its children; served only from JitPack, not here). A plain FrameLayout: the
// children show, without the shadow.
package com.lihang;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ShadowLayout extends FrameLayout {
    public ShadowLayout(Context context) {
        super(context);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int layoutBackground, strokeColor;
    private float strokeWidth;

    /** The colour drawn behind the children. */
    public void setLayoutBackground(int color) {
        layoutBackground = color;
        draw();
    }

    /** The colour of the outline. */
    public void setStrokeColor(int color) {
        strokeColor = color;
        draw();
    }

    /** The width of the outline, in pixels. */
    public void setStrokeWidth(float width) {
        strokeWidth = width;
        draw();
    }

    private void draw() {
        android.graphics.drawable.GradientDrawable background = new android.graphics.drawable.GradientDrawable();
        background.setColor(layoutBackground);
        background.setStroke(Math.round(strokeWidth), strokeColor);
        setBackground(background);
    }
}
