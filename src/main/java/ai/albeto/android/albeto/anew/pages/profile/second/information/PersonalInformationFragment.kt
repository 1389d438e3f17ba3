/*
 * Profile screen where the user can replace the avatar from the camera or the gallery, with the
 * other profile rows wired to click handlers. Each option in the bottom sheet first gets its
 * runtime permission. A coroutine then runs the launchers in order: capture or pick, crop, turn
 * the cropped Uri into a file path, and pass that path to the view model's updateAvatar. Row
 * clicks are throttled flows collected in scope. The view model's loading and email state and the
 * shared user holder update the views.
 */
package ai.albeto.android.albeto.anew.pages.profile.second.information

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.anew.components.TwoSquareButtonOptionsBottomSheetFragment
import ai.albeto.android.albeto.base.ui.BaseFragment
import ai.albeto.android.albeto.base.util.FlowEventBus
import ai.albeto.android.albeto.component.dialog.TipsOptionalButtonDialog
import ai.albeto.android.albeto.databinding.FragmentPersonalInformationBinding
import analytics.Analytics
import android.Manifest
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.dylanc.activityresult.launcher.CropPictureLauncher
import com.blankj.utilcode.util.UriUtils
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.launch
import launcher.PickPictureLauncher
import launcher.TakePictureLauncher
import clicklistener.CellActionClickListener
import livedata.observeState
import logging.AppLog
import bundle.BundleBuilder
import permission.PermissionBuilder
import permissionresult.PermissionResultCallback
import permissiontips.ExplainReasonCallback
import permissiontips.ForwardToSettingsCallback
import profile.ProfileClickListener
import profile.ProfileObserver
import profile.ProfileUiState
import user.UserStateHolder
import clicks.ViewClickFlow

class PersonalInformationFragment: BaseFragment<FragmentPersonalInformationBinding>(FragmentPersonalInformationBinding::inflate) {

    private val viewModel: PersonalInformationViewModel by viewModels()

    /**
     * Created along with the fragment, but its icons, texts and actions are only assigned in
     * onViewCreated, so anything that shows it relies on that setup having run.
     */
    var mPhotoAcquisitionOptionsDialog = TwoSquareButtonOptionsBottomSheetFragment()

    private var tipsOptionalButtonDialog: TipsOptionalButtonDialog?=null

    /**
     * Built as fields during fragment construction, so any result registration they do happens
     * before the fragment is created, which activity-result registration requires.
     */
    private val takePictureLauncher = TakePictureLauncher(this)
    private val pickPictureLauncher = PickPictureLauncher(this)
    private val cropPictureLauncher = CropPictureLauncher(this)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViewModel(viewModel)
        mPhotoAcquisitionOptionsDialog.leftIconRes = R.drawable.camera
        mPhotoAcquisitionOptionsDialog.rightIconRes = R.drawable.album

        mPhotoAcquisitionOptionsDialog.leftText = resources.getString(R.string.mine_profile_Camera)
        mPhotoAcquisitionOptionsDialog.rightText = resources.getString(R.string.mine_profile_Album)
        // Camera option: requests only CAMERA and shows the explanation before the system prompt;
        // if the permission is denied nothing follows, since the callback acts only when
        // allGranted is true.
        mPhotoAcquisitionOptionsDialog.leftClickAction = {
            val explainReasonTips = getString(R.string.alert_RequiresYourCameraPermissionsToTakePictures)
            val permissions = arrayOf(Manifest.permission.CAMERA)
            // Permissions are only requested while the fragment is active
            if (isResumed && !requireActivity().isFinishing && !isDetached && isAdded) {
                val chain = PermissionBuilder(this).permissions(*permissions)
                chain.positiveColor = Color.parseColor("#1972e8")
                chain.negativeColor = Color.parseColor("#8ab6f5")
                chain.explainReasonBeforeRequest = true
                chain.explainReasonCallback = ExplainReasonCallback(explainReasonTips, this)
                chain.forwardToSettingsCallback = ForwardToSettingsCallback
                chain.request(object : PermissionResultCallback {
                    override fun onResult(allGranted: Boolean, grantedList: List<String>, deniedList: List<String>) {
                        if (allGranted) {
                            // The launchers suspend, so the capture-and-crop sequence runs in
                            // lifecycleScope, which is cancelled when the fragment is destroyed.
                            lifecycleScope.launch {
                                takePictureAndCropIt()
                            }
                        }
                    }
                })
            }
        }
        mPhotoAcquisitionOptionsDialog.rightClickAction = {
            val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_IMAGES else Manifest.permission.READ_EXTERNAL_STORAGE
            val explainReasonTips = getString(R.string.alert_RequiresYourStoragePermissionsToAccessAlbumContent)
            val permissions = arrayOf(permission)
            // Permissions are only requested while the fragment is active
            if (isResumed && !requireActivity().isFinishing && !isDetached && isAdded) {
                val chain = PermissionBuilder(this).permissions(*permissions)
                chain.positiveColor = Color.parseColor("#1972e8")
                chain.negativeColor = Color.parseColor("#8ab6f5")
                chain.explainReasonBeforeRequest = true
                chain.explainReasonCallback = ExplainReasonCallback(explainReasonTips, this)
                chain.forwardToSettingsCallback = ForwardToSettingsCallback
                chain.request(object : PermissionResultCallback {
                    override fun onResult(allGranted: Boolean, grantedList: List<String>, deniedList: List<String>) {
                        if (allGranted) {
                            lifecycleScope.launch {
                                pickPicture()
                            }
                        }
                    }
                })
            }
        }
        val dataBinding = binding
        dataBinding.back.setOnClickListener(
            CellActionClickListener(
            this
        )
        )
        // Each row gets its own ProfileClickListener, told apart by an index: 0 avatar, 1
        // nickname, 2 change password, 3 log out, 4 cancel account. All five are throttled by
        // clickInterval() and collected in scope.
        ViewClickFlow(dataBinding.rlAvatar).throttle(clickInterval()).onClick(ProfileClickListener(this, 0)).launchIn(scope)
        ViewClickFlow(dataBinding.rlNickName).throttle(clickInterval()).onClick(ProfileClickListener(this, 1)).launchIn(
            scope)
        ViewClickFlow(dataBinding.rlChangePassword).throttle(clickInterval()).onClick(ProfileClickListener(this, 2)).launchIn(
            scope)
        ViewClickFlow(dataBinding.mbLoginOut).throttle(clickInterval()).onClick(ProfileClickListener(this, 3)).launchIn(
            scope)
        ViewClickFlow(dataBinding.mbCancellationAccounts).throttle(clickInterval()).onClick(ProfileClickListener(this, 4)).launchIn(
            scope)
        // Each observeState call selects one ProfileUiState property: isLoading toggles the
        // loading indicator and email fills tvEmailAddress.
        viewModel.state.observeState(this, ProfileUiState::isLoading) {
            if (it) {
                showLoading()
            } else {
                hideLoading()
            }
        }
        viewModel.state.observeState(this, ProfileUiState::email){
            binding.tvEmailAddress.text = it
        }

        // Both observers are bound to viewLifecycleOwner, so they stop when the view is destroyed
        // and are not stacked when the view is recreated from the back stack.
        UserStateHolder.user.observe(viewLifecycleOwner, ProfileObserver(this, 0))
        viewModel.event.observe(viewLifecycleOwner, ProfileObserver(this, 1))
        // Logged on every view creation, including each return to this page from the back stack.
        Analytics.firebaseAnalytics.logEvent("view_me_page", BundleBuilder().bundle)

    }

    private suspend fun takePictureAndCropIt() {
        val uri = takePictureLauncher.launchForResult()
        val uri2 = cropPictureLauncher.launchForResult(uri)
        // The capture is deleted only after cropping, because the crop still reads uri; only the
        // cropped copy stays. The gallery path skips this step because the picked image belongs to
        // the user.
        requireActivity().contentResolver.delete(uri,null,null)
        // The cropped content Uri becomes a file path, because updateAvatar takes a path and not a
        // Uri.
        val path = UriUtils.uri2File(uri2).absolutePath
        AppLog.debug("裁剪图片的Uri $uri2 路径 $path")
        viewModel.updateAvatar(path)
    }

    private suspend fun pickPicture() {
        try{
            // Accepts any image MIME type; any exception from picking, cropping or resolving the
            // file goes to the catch below instead of leaving the coroutine.
            val uri = pickPictureLauncher.pickImage("image/*")
            val uri2 = cropPictureLauncher.launchForResult(uri)
            val path = UriUtils.uri2File(uri2).absolutePath
            AppLog.debug("裁剪图片的Uri $uri2 路径 $path")
            viewModel.updateAvatar(path)
        }catch (e: Exception) {
            AppLog.error("pickPicture Error:[$e]")
            // The message goes to the dashboard's toast key; if the exception has no message,
            // toString() posts the text "null".
            FlowEventBus.post("SHOW_TOAST_DashboardActivity", e.message.toString())
        }

    }


}
