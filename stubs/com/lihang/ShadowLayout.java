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

    /** The colour drawn behind the children. */
    public void setLayoutBackground(int color) {
        setBackgroundColor(color);
    }
}
