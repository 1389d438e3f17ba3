/*
 * Routes the device list screen's three streams into the fragment, one instance per stream; which
 * picks the branch and the type each value is read as.
 */
package devicelist

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.anew.api.bean.DeviceBean
import ai.albeto.android.albeto.anew.pages.profile.second.mydevicelist.ConnectDeviceFailedTipsCallback
import ai.albeto.android.albeto.anew.pages.profile.second.mydevicelist.MyDeviceListFragment
import androidx.lifecycle.Observer
import event.DeviceEvent

/**
 * The device list's three streams, by [which]: 0 loading (the overlay), 1 the bound pens (the
 * list), 2 events (a failed connect shows the tips, whose link ConnectDeviceFailedTipsCallback
 * answers).
 */
class MyDeviceListObserver(private val fragment: MyDeviceListFragment, private val which: Int) : Observer<Any> {
    override fun onChanged(value: Any) {
        when (which) {
            // Only the Boolean true shows the overlay; any other value hides it.
            0 -> if (value == true) fragment.showLoading() else fragment.hideLoading()
            // Only the List type is checked here; an element that is not a DeviceBody fails later,
            // when a row is bound.
            1 -> @Suppress("UNCHECKED_CAST") fragment.myDeviceListAdapter.setList(value as List<DeviceBean.DeviceBody>)
            else -> if (value is DeviceEvent.ConnectFailed) {
                fragment.tipsButtonDialog.apply {
                    setTitleRes(R.string.myDevice_ConnectFailed)
                    setMessageRes(R.string.myDevice_ConnectFailedTips)
                    setCompleteTextRes(R.string.str_pay_rtc_reset_ok)
                    setOnLinkClickListener(ConnectDeviceFailedTipsCallback)
                    // The dialog is reused, so an open one is updated in place rather than shown
                    // again.
                    if (!isShowing) show()
                }
            }
        }
    }
}
