package startup

import android.app.Activity
import android.view.Window

/** Window setup that must happen before an activity's super.onCreate. */
object ActivitySetup {
    fun prepare(activity: Activity) {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE)
    }
}
