package statusbar

import ai.albeto.android.albeto.base.util.StatusBarTextColor
import android.app.Activity
import com.blankj.utilcode.util.BarUtils

/** Sets the colour of the status bar's text and icons. */
object StatusBarHelper {
    fun setTextColor(activity: Activity, color: StatusBarTextColor) {
        // Light mode means dark icons, for a light bar.
        BarUtils.setStatusBarLightMode(activity, color == StatusBarTextColor.DARK)
    }
}
