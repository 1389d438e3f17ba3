/*
 * An image button that remembers which playback speed option it stands for. state exposes that
 * option read-only and is null until setState has run.
 */
package ai.albeto.android.albeto.component

import ai.albeto.android.albeto.dataSource.MultipleSpeedControls
import android.content.Context
import androidx.appcompat.widget.AppCompatImageButton

class MultipleSpeedControlButton : AppCompatImageButton {
    private var currentState: MultipleSpeedControls? = null

    val state: MultipleSpeedControls?
        get() = currentState

    /**
     * Stores the state before choosing the image, so state reflects it whatever drawable follows.
     * The when covers three named speeds and uses else for the rest.
     */
    private fun setState(state: MultipleSpeedControls) {
        currentState = state
        setImageDrawable(when (state) {
            MultipleSpeedControls.ZERO_POINT_FIVE_X_SPEED->null
            MultipleSpeedControls.ONE_POINT_FIVE_X_SPEED->null
            MultipleSpeedControls.TWO_X_SPEED->null
            else->null
        })
    }

    protected constructor() : super(null as Context, null)
}
