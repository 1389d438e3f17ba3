/*
 * On each ShowGuide1Dialog event, shows the first guide dialog only when the saved USER_GUIDE_STEP
 * is 0 and the dialog isn't already showing.
 */
package ai.albeto.android.albeto.anew.pages.filelist

import ai.albeto.android.albeto.base.util.FlowEventBus
import ai.albeto.android.albeto.common.util.PreferencesUtil

suspend fun FileFragment.observeGuide1Dialog() {
    FlowEventBus.subscribe<String>("ShowGuide1Dialog") {
        val step = PreferencesUtil.getInstance().getInt("USER_GUIDE_STEP")
        if (step == 0) {
            if (!guideStep1Dialog.isShowing) {
                guideStep1Dialog.show()
            }
        }
    }
}
