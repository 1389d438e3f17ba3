/*
 * Fills the fragment's information dialog with a delete failure title, a bad network message and a
 * close button that dismisses it, then shows it.
 */
package ai.albeto.android.albeto.anew.pages.home

import ai.albeto.android.albeto.R

fun HomeFragment.showDeleteTagFailDialog() {
    informationButtonDialog.run {
        setTitleText(R.string.voicefile_DeleteFail)
        setInformationText(R.string.network_badNetwork)
        setCloseText(R.string.GuidePage_GotIt)
        setCloseListener { dismiss() }
        // A visible dialog is not shown again, but its texts are still refreshed.
        if (!isShowing) {
            show()
        }
    }
}
