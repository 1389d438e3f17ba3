/*
 * Shows the device list in a RecyclerView and decides what a tap does: the tapped device goes to
 * the DeviceUpdateDirections screen when it is the stored bound device and isBleConnected is true,
 * and is otherwise passed to the view model to connect. The adapter is built in onCreate, before
 * any view exists, and attached in onViewCreated. The list is fully redrawn on every onResume and
 * whenever an event arrives on the view model's refresh key through FlowEventBus. The loading,
 * devices and event LiveData are observed with the view's lifecycle.
 */
package ai.albeto.android.albeto.anew.pages.profile.second.mydevicelist

import ai.albeto.android.albeto.base.util.FlowEventBus
import ai.albeto.android.albeto.common.util.PreferencesUtil
import ai.albeto.android.albeto.component.dialog.TipsButtonDialog
import ai.albeto.android.albeto.databinding.FragmentMyDeviceListBinding
import ai.albeto.android.albeto.util.manager.RecorderManager
import analytics.Analytics
import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import bundle.BundleBuilder
import ai.albeto.android.albeto.base.ui.BaseFragment
import devicelist.MyDeviceListAdapter
import devicelist.MyDeviceListObserver
import directions.DeviceUpdateDirections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import clicklistener.CellActionClickListener
import logging.AppLog

class MyDeviceListFragment : BaseFragment<FragmentMyDeviceListBinding>(FragmentMyDeviceListBinding::inflate) {

    /**
     * Scoped to this fragment and created lazily on first access.
     */
    val viewModel: MyDeviceListViewModel by viewModels()

    lateinit var myDeviceListAdapter: MyDeviceListAdapter

    lateinit var tipsButtonDialog: TipsButtonDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built in onCreate so the same adapter outlives view re-creation; onViewCreated attaches
        // it to each new RecyclerView.
        myDeviceListAdapter = MyDeviceListAdapter()
        tipsButtonDialog = TipsButtonDialog(requireContext())

        lifecycleScope.launch {
            // The block starts each time the fragment reaches RESUMED and is cancelled when it
            // falls below that state.
            lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // The String payload is ignored; any event on this key redraws every row.
                FlowEventBus.subscribe(viewModel.refreshListKey) { _: String ->
                    // 监听刷新设备列表流
                    GlobalScope.launch(Dispatchers.Main) {
                        AppLog.log("viewModel.REFRESH_LIST")
                        binding.recyclerView.adapter?.notifyDataSetChanged()
                    }
                }
            }
        }
        // Logged once per fragment creation, not on each view creation or resume.
        Analytics.firebaseAnalytics.logEvent("view_mydeviec", BundleBuilder(7).bundle)
    }

    override fun onResume() {
        super.onResume()
        // Redraws all rows on every return to the foreground, whether or not a bus event arrived.
        binding.recyclerView.adapter?.notifyDataSetChanged()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViewModel(viewModel)
        binding.recyclerView.adapter = myDeviceListAdapter

        myDeviceListAdapter.setOnItemClickListener { deviceBean ->
            // 已绑定且已连接的设备直接进入详情，否则连接该设备
            val bindSn: String? =
                PreferencesUtil.getInstance().getString("device_bind_sn_key")
            // Both checks must pass: if the serials match but isBleConnected is false, the else
            // branch connects instead. If no bound serial is stored, the string is null and a
            // non-null sn never matches it.
            if (deviceBean.sn == bindSn && RecorderManager.getInstance().isBleConnected()
            ) {
                // 跳转到设备详情
                findNavController().navigate(
                    DeviceUpdateDirections(deviceBean.sn, false, "FROM_SOURCE_DEVICE_LIST", false)
                )
            } else {
                viewModel.connectDevice(deviceBean.sn)
            }
        }

        // Unlike the item tap, this always navigates and passes true as the second argument.
        // launchWhenResumed holds the navigation until the fragment is resumed.
        myDeviceListAdapter.onConnectClick = { deviceBean ->
            lifecycleScope.launchWhenResumed {
                // 跳到设备详情页
                findNavController().navigate(
                    DeviceUpdateDirections(deviceBean.sn, true, "FROM_SOURCE_DEVICE_LIST", false)
                )
            }
        }
        binding.back.setOnClickListener(CellActionClickListener(this))

        // Using viewLifecycleOwner detaches these observers when the view is destroyed, so
        // re-created views do not stack them. The second argument is 0, 1 or 2 for loading,
        // devices and events.
        viewModel.loading.observe(viewLifecycleOwner, MyDeviceListObserver(this, 0))
        viewModel.devices.observe(viewLifecycleOwner, MyDeviceListObserver(this, 1))
        viewModel.eventStream.observe(viewLifecycleOwner, MyDeviceListObserver(this, 2))
    }

}
