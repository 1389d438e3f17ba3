/*
 * Maps a loading event, a pair of a MyDeviceLoading stage and an on/off flag, to the fragment's
 * loading indicator, doing nothing when isActive is false or the pair is null. The update-check,
 * package-download, de-pair and state-fetch stages show the indicator for true and hide it for
 * false.
 */
package ai.albeto.android.albeto.anew.pages.device

import ai.albeto.android.albeto.R

internal class MyDeviceFragmentOnViewCreatedLoading(
    private val isActive: Boolean,
    private val fragment: MyDeviceFragment,
) : (Pair<MyDeviceLoading, Boolean>?, String?) -> Unit {
    override fun invoke(loading: Pair<MyDeviceLoading, Boolean>?, otaRequestError: String?) {
        if (isActive) {
            loading?.let {
                when (it.first) {
                    MyDeviceLoading.CHECKUPDATE -> if (it.second) fragment.showLoading() else fragment.hideLoading()
                    MyDeviceLoading.DOWNLOAD_OTA_PACKAGE -> if (it.second) fragment.showLoading() else fragment.hideLoading()
                    // A failed update ignores the flag, hides the indicator and reuses the shared
                    // tips dialog with a network-error message.
                    MyDeviceLoading.UPDATE_FAIL -> {
                        fragment.hideLoading()
                        with(fragment.tipsButtonDialog) {
                            setTitleRes(R.string.CAUTION)
                            setMessageRes(R.string.changePassword_NetworkErrorPleaseCheckNetwork)
                            setCompleteTextRes(R.string.GuidePage_GotIt)
                            if (isShowing.not()) {
                                show()
                            }
                        }
                    }
                    MyDeviceLoading.DEPAIR -> if (it.second) fragment.showLoading() else fragment.hideLoading()
                    MyDeviceLoading.FETCHSTATE -> if (it.second) fragment.showLoading() else fragment.hideLoading()
                    else -> {}
                }
            }
        }
    }
}
