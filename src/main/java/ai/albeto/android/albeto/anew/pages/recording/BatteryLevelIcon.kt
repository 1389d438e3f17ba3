package ai.albeto.android.albeto.anew.pages.recording

import android.widget.ImageView

/** Shows the recorder's battery (charging, level 0..100) as the icon's fill. */
fun ImageView.setBatteryLevelIcon(state: Pair<Boolean, Int>) {
    setImageLevel(state.second.coerceIn(0, 100) * 100)
}
