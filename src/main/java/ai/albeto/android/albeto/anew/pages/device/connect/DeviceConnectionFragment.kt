/*
 * Runs the screen that scans for nearby Bluetooth devices and lets the user pick one to bind.
 * Scanning follows the lifecycle: it starts in onResume once permission is confirmed, restarts in
 * onStart only while the scanning views show, and stops in onStop or on back. The view model's
 * state drives the loading indicator and device list, and its events and scope are handed to
 * observers built with this fragment. clearNearbyDevices is the shared reset path used by the
 * clear actions, and stopSearchAndExit is the one path that re-enables the pen-state helper and
 * leaves.
 */
package ai.albeto.android.albeto.anew.pages.device.connect

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.anew.manager.BluetoothDeviceSearchManager
import ai.albeto.android.albeto.base.ui.BaseFragment
import ai.albeto.android.albeto.component.dialog.BindMemberShipDialog
import ai.albeto.android.albeto.component.dialog.TipsButtonDialog
import ai.albeto.android.albeto.dashboard.DashboardActivity
import ai.albeto.android.albeto.databinding.FragmentDeviceConnectionBinding
import ai.albeto.android.albeto.util.helper.RecordingPenStateHelper
import ai.albeto.android.albeto.util.manager.TntManager
import analytics.Analytics
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.viewModels
import androidx.viewbinding.ViewBindings
import views.gone
import common.isLocationEnabled
import views.visible
import s.DeviceViewAction
import connection.DeviceConnectionObserver
import s.DeviceConnectionState
import connection.NearbyDeviceAdapter
import connection.PermissionCallback
import connection.TipLayoutClickHandler
import d1.ConnectionEvent
import kotlinx.coroutines.flow.launchIn
import listener.BackClickListener
import listener.RefreshClickListener
import livedata.observeState
import logging.AppLog
import androidx.navigation.fragment.NavHostFragment
import bundle.BundleBuilder
import permission.PermissionBuilder
import permissiontips.ExplainReasonCallback
import permissiontips.ForwardToSettingsCallback
import runnable.PostStartRunnable
import clicks.ViewClickFlow

class DeviceConnectionFragment :
    BaseFragment<FragmentDeviceConnectionBinding>(FragmentDeviceConnectionBinding::inflate) {

    /**
     * Shared by the device list and clearNearbyDevices, which empties it directly before the view
     * model state changes.
     */
    val mNearbyDeviceAdapter = NearbyDeviceAdapter()

    /**
     * Lazy because requireContext throws before attach; the dialog is built on first use and
     * reused after.
     */
    val mTipsButtonDialog by lazy { TipsButtonDialog(requireContext()) }

    val mBindMemberShipDialog by lazy { BindMemberShipDialog(requireContext()) }

    val viewModel: DeviceConnectionViewModel by viewModels()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        RecordingPenStateHelper.getInstance().clearPenState()
    }

    /**
     * Stops and empties the scan wave animation while the binding is still usable, before the base
     * class tears the view down.
     */
    override fun onDestroyView() {
        val waveView = binding.wvScanDevice
        waveView.isRunning = false
        waveView.waveList.clear()
        waveView.invalidate()
        super.onDestroyView()
    }

    /**
     * Runs on every resume, so coming back from system settings or a permission dialog either
     * starts scanning or asks again.
     */
    override fun onResume() {
        super.onResume()
        checkBluetoothPermission()
    }

    override fun onStart() {
        super.onStart()
        // Restarts scanning only while the scanning group is shown; if the search-again group or
        // the device list is showing, the scan stays stopped after onStop.
        if (binding.groupScanningDevice.visibility == View.VISIBLE) {
            viewModel.onDispatch(DeviceViewAction.StartScan)
        }
        (requireActivity() as DashboardActivity).viewModel.onConnectionEvent(ConnectionEvent.Refresh)
    }

    override fun onStop() {
        super.onStop()
        viewModel.onDispatch(DeviceViewAction.StopScan)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Tied to the view lifecycle, so the callback is removed with the view; scanning is
        // stopped before navigating up.
        requireActivity().onBackPressedDispatcher.addCallback(
            this.viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    AppLog.log("走了 handleOnBackPressed")
                    viewModel.onDispatch(DeviceViewAction.StopScan)
                    stopSearchAndExit()
                }
            }
        )
        // Pen-state handling stays off while this screen is open; only stopSearchAndExit turns it
        // back on.
        RecordingPenStateHelper.getInstance().enabled = false
        bindViewModel(viewModel)

        // The layout must contain the no-device views, otherwise fail the same way view binding does
        val rootView = binding.root
        val missingViewId = when {
            ViewBindings.findChildViewById<AppCompatImageView>(rootView, R.id.iv_bt_nodevice) == null -> R.id.iv_bt_nodevice
            ViewBindings.findChildViewById<AppCompatTextView>(rootView, R.id.tv_nodevice) == null -> R.id.tv_nodevice
            else -> null
        }
        if (missingViewId != null) {
            val resourceName = rootView.resources.getResourceName(missingViewId)
            throw NullPointerException("Missing required view with ID: $resourceName")
        }

        // Opening location settings does not halt setup; the rest of onViewCreated still runs.
        if (!requireActivity().isLocationEnabled()) {
            showToast("Please enable location permission first.")
            requireActivity().startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
        }
        binding.back.setOnClickListener(BackClickListener(this))
        binding.refresh.setOnClickListener(RefreshClickListener(this, binding))
        binding.recyclerView.adapter = mNearbyDeviceAdapter
        // Debounced so repeated taps on the tip layout inside clickInterval produce one handler
        // call.
        ViewClickFlow(binding.tipLayout).debounce(clickInterval())
            .onClick(TipLayoutClickHandler(this))
            .launchIn(scope)

        viewModel.state.observeState(this, DeviceConnectionState::isLoading) {
            AppLog.log("loading : $it")
            if (it) {
                showLoading()
            } else
                hideLoading()
        }
        // A non-empty list hides both the scanning and search-again groups; an empty list only
        // hides the list, leaving those groups as setScanning last set them.
        viewModel.state.observeState(this, DeviceConnectionState::deviceList) {
            if (it.isNotEmpty()) {
                binding.recyclerView.visible()
                mNearbyDeviceAdapter.submitList(it)
                binding.groupSearchAgain.visibility = View.GONE
                binding.groupScanningDevice.visibility = View.GONE
            } else {
                binding.recyclerView.gone()
            }
        }

        // Events and scope get the same observer type, told apart only by the integer passed in.
        viewModel.events.observe(viewLifecycleOwner, DeviceConnectionObserver(this, 0))

        viewModel.scope.observe(viewLifecycleOwner, DeviceConnectionObserver(this, 1))

        // Clears any earlier binding before binding the tapped model, then updates selection marks
        // on holders that are currently laid out.
        mNearbyDeviceAdapter.onItemClick = { model, position ->
            viewModel.onDispatch(DeviceViewAction.ResetBinding)
            viewModel.onDispatch(DeviceViewAction.BindDevice(model))
            for (i in 0..mNearbyDeviceAdapter.currentList.size) {
                // Returns null for positions with no bound holder, so off-screen rows keep their
                // old selection state; tapping position 2 marks holder 2 selected and every other
                // visible holder unselected.
                val viewHolder = binding.recyclerView.findViewHolderForAdapterPosition(i)
                if (viewHolder is NearbyDeviceAdapter.ViewHolder) {
                    viewHolder.setSelected(position == i)
                }
            }
            Analytics.firebaseAnalytics.logEvent("manually_connect_bluetooth_device", BundleBuilder(7).bundle)
        }
        // Posted so the runnable runs after the wave view has been laid out.
        binding.wvScanDevice.post(PostStartRunnable(this))
    }


    /**
     * Without permission it stops scanning and resets the view model scope before asking, so no
     * scan runs until permission is granted and onResume calls this again.
     */
    @SuppressLint("MissingPermission")
    fun checkBluetoothPermission() {
        val hasPermission = TntManager.getInstance().bleAgent.hasPermission()
        if (!hasPermission) {
            viewModel.onDispatch(DeviceViewAction.StopScan)
            viewModel.scope.reset()
            val message =
                getString(R.string.alert_TheFollowingPermissionsAreRequiredToUseTheSearchForNearbyBluetoothDevices)
            val agreeText = getString(R.string.alert_Agree)
            val denyText = getString(R.string.alert_Deny)
            val callback = PermissionCallback(this)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    arrayOf(
                        "android.permission.BLUETOOTH_SCAN",
                        "android.permission.BLUETOOTH_ADVERTISE",
                        "android.permission.BLUETOOTH_CONNECT"
                    )
                } else {
                    arrayOf(
                        "android.permission.ACCESS_COARSE_LOCATION",
                        "android.permission.ACCESS_FINE_LOCATION"
                    )
                }
                // The rationale dialog is shown before the system prompt, and permanently denied
                // requests go to the settings callback.
                val config = PermissionBuilder(this).permissions(*permissions)
                config.positiveColor = Color.parseColor("#1972e8")
                config.negativeColor = Color.parseColor("#8ab6f5")
                config.explainReasonBeforeRequest = true
                config.explainReasonCallback = ExplainReasonCallback(message, this)
                config.forwardToSettingsCallback = ForwardToSettingsCallback
                config.request(callback)
            } else {
                // Below API 31 the location permission is requested without a rationale dialog.
                PermissionBuilder(this).permissions(
                    "android.permission.ACCESS_FINE_LOCATION"
                ).request(callback)
            }
        } else {
            viewModel.onDispatch(DeviceViewAction.StartScan)

        }

    }

    /**
     * Undoes the setup done in onViewCreated: re-enables pen state, marks the search manager idle
     * and stops it before leaving the screen.
     */
    fun stopSearchAndExit() {
        RecordingPenStateHelper.getInstance().enabled = true
        BluetoothDeviceSearchManager.isSearching = false
        BluetoothDeviceSearchManager.onStopBluetoothDeviceSearch()
        NavHostFragment.findNavController(this).navigateUp()
    }


    /**
     * Empties the adapter at once so stale rows vanish, then clears the view model list, restarts
     * scanning and signals the scope, in that order.
     */
    fun clearNearbyDevices() {
        mNearbyDeviceAdapter.submitList(emptyList())
        viewModel.onDispatch(DeviceViewAction.ClearDevices)
        viewModel.onDispatch(DeviceViewAction.StartScan)
        viewModel.scope.signal()
    }

    /**
     * The scanning and search-again groups are kept mutually exclusive: exactly one of them is
     * visible after each call.
     */
    fun setScanning(isScanning: Boolean) {
        AppLog.log("isScanning $isScanning")
        binding.groupScanningDevice.visibility = if (isScanning) View.VISIBLE else View.GONE
        binding.groupSearchAgain.visibility = if (isScanning) View.GONE else View.VISIBLE
    }
}
