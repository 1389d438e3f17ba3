package ui

import ai.albeto.android.albeto.anew.pages.device.MyDeviceFragment
import androidx.core.widget.NestedScrollView

/** Keeps the device page's scroll position in its view model, which outlives the view. */
class ScrollListener(private val fragment: MyDeviceFragment) : NestedScrollView.OnScrollChangeListener {
    override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        fragment.viewModel.scrollY = scrollY
    }
}
