/*
 * Shows the user's profile screen: avatar, name, membership and hour-pack usage, cloud sync state
 * and app version, with entries that open other screens. Data comes from the two LiveData values
 * in UserStateHolder, user info and user state, and both feed bindUserInfo, which resets the
 * membership views and rebuilds them on every call. Whether the device entry can be clicked
 * depends on RecorderManager's recording flag, re-checked on resume, on unhide and on each view
 * model event. Version checks run in coroutines through checkAPPVersion and show one of two
 * dialogs made in onViewCreated, so a check must not run before the view exists.
 */
package ai.albeto.android.albeto.anew.pages.profile

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.anew.api.bean.UserBean
import ai.albeto.android.albeto.common.util.PreferencesUtil
import ai.albeto.android.albeto.component.dialog.TipsButtonDialog
import ai.albeto.android.albeto.component.dialog.TipsOptionalButtonDialog
import ai.albeto.android.albeto.util.manager.RecorderManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import ai.albeto.android.albeto.base.ui.BaseFragment
import state.HistoryBindState
import images.ImageLoad
import config.UpdateSource
import ai.albeto.android.albeto.databinding.FragmentPersonalCenterBinding
import livedata.observeState
import home.HomeStatusLiveData
import user.UserStateHolder
import kotlinx.coroutines.launch
import logging.AppLog
import com.jakewharton.rxbinding4.view.clicks
import io.reactivex.rxjava3.kotlin.addTo
import app.storage.AppStorageLocator
import views.gone
import views.visible
import ai.albeto.android.albeto.anew.pages.flutter.FlutterCloudSyncFragment
import ai.albeto.android.albeto.anew.pages.profile.second.notification.NotificationFragment


class PersonalCenterFragment :
    BaseFragment<FragmentPersonalCenterBinding>(FragmentPersonalCenterBinding::inflate) {


    /**
     * The viewModels delegate scopes this view model to the fragment, so it outlives view
     * recreation within the same fragment.
     */
    val viewModel by viewModels<PersonalCenterViewModel>()

    /**
     * Both dialogs are lateinit and only created in onViewCreated; showAppVersionResult reads
     * them, so calling it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var mTipsButtonDialog: TipsButtonDialog
    lateinit var tipsOptionalButtonDialog: TipsOptionalButtonDialog


    companion object {

        const val INITIAL_INDEX = 0
    }


    /**
     * Runs when the fragment is shown or hidden by a transaction rather than through onResume; on
     * becoming visible it re-checks recording state and asks the view model to reload user info.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        AppLog.log("hidden $hidden")
        if (!hidden) {
            refreshClickableState()
            viewModel.getUserInfo()
        }


    }


    /**
     * Only the clickable state is refreshed here; user info is reloaded on unhide instead.
     */
    override fun onResume() {
        super.onResume()
        refreshClickableState()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViewModel(viewModel)
        mTipsButtonDialog = TipsButtonDialog(requireContext())
        tipsOptionalButtonDialog = TipsOptionalButtonDialog(requireContext())
        // The label is "v" plus the installed versionName, e.g. versionName "1.2.3" shows
        // "v1.2.3".
        binding.versionNumber.setStateInfo("v" + requireContext().packageManager
            .getPackageInfo(requireContext().packageName, 0).versionName)



        // Click streams are passed through the base fragment's transformer and disposed with it
        binding.userInfoLayout.clicks().compose(clickThrottle())
            .subscribe { startActivity(UserProfileActivity::class.java) }
            .addTo(compositeDisposable)

        // Device and about entries go through the same click throttle and are disposed with the
        // base fragment's composite disposable.
        binding.myDeviceBtn.clicks().compose(clickThrottle())
            .subscribe { startActivity(MyDevicesActivity::class.java) }
            .addTo(compositeDisposable)

        binding.aboutUs.clicks().compose(clickThrottle())
            .subscribe { startActivity(AboutUsActivity::class.java) }
            .addTo(compositeDisposable)

        // Cloud sync and notification open a host activity given a fragment class name and title
        // resource; these use plain listeners, so repeated taps are not throttled.
        binding.cloudSync.setOnClickListener {
            startActivity(
                CloudSyncActivity::class.java,
                FlutterCloudSyncFragment::class.java.name,
                titleId = R.string.albeto_Cloud_sync
            )
        }

        binding.notification.setOnClickListener {
            startActivity(
                NotificationActivity::class.java,
                NotificationFragment::class.java.name,
                titleId = R.string.Notification
            )
        }

        // Both the member container and the join button open the same membership screen.
        binding.memberContainer.setOnClickListener {
            startActivity(MembershipActivity::class.java)
        }

        binding.joinMemberBtn.setOnClickListener {
            startActivity(MembershipActivity::class.java)
        }

        // The stored "cloud_sync_switch" flag is read only here, so the label keeps its value
        // until the view is recreated.
        if (PreferencesUtil.getInstance().getBoolean("cloud_sync_switch")) {
            binding.cloudSync.setStateInfo(R.string.Open)
        } else {
            binding.cloudSync.setStateInfo(R.string.close)
        }
        viewModel.uiState.observeState(this, HistoryBindState::hasDevice) {
        }

        // A null user is ignored, while the current state, which may be null, is passed along as
        // is.
        UserStateHolder.user.observe(viewLifecycleOwner) {
            if (it == null) return@observe
            bindUserInfo(it, UserStateHolder.state.value)
        }

        // The current user may still be null here; bindUserInfo then applies its layout reset and
        // returns early.
        UserStateHolder.state.observe(viewLifecycleOwner) {
            bindUserInfo(UserStateHolder.user.value, it)
        }

        // Every event refreshes clickability and also runs a version check, which shows one dialog
        // or the other either way.
        viewModel.events.observe(viewLifecycleOwner){
            lifecycleScope.launch {
                refreshClickableState()
                showAppVersionResult()
            }
        }

        HomeStatusLiveData.homeClick.observe(viewLifecycleOwner) {
        }

        // Tapping the version label runs the same check by hand.
        binding.versionNumber.setOnClickListener {
            lifecycleScope.launch { showAppVersionResult() }
        }


    }


    /**
     * While a recording is in progress, the device entry and its arrow become neither clickable
     * nor focusable, blocking the device screen.
     */
    fun refreshClickableState() {
        val isNoStartRecord = !RecorderManager.getInstance().isDeviceRecording()
        binding.myDeviceBtn.setClickableAndFocusable(isNoStartRecord)
        binding.arrowRight.isClickable = isNoStartRecord
        binding.arrowRight.isFocusable = isNoStartRecord
    }

    fun bindUserInfo(
        userData: UserBean.UserInfo?,
        userStateData: UserBean.UserState?
    ) {

        // This reset runs before the null check, so a null user still gets a wrap-content
        // container and a visible profile text.
        binding.memberContainer.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        binding.memberContainer.requestLayout()
        binding.memberProfileText.visible()
        userData ?: kotlin.run {
            return
        }

        AppLog.log("userData:[$userData]")
        val head = userData.avatar
        ImageLoad.load(
            binding.avatar,
            head + "?time=${UserStateHolder.avatarTime}",
            0,
            0,
            R.drawable.avatar,
            6
        )
        binding.userName.text =
            userData.nickname

        // Every membership view is hidden first and then shown per case, so repeated calls from
        // either observer leave no stale views behind.
        binding.memberView.gone()
        binding.groupHourpacket.gone()
        binding.groupMembership.gone()
        binding.notMemberView.gone()
        binding.memberProfileIcon.gone()
        if (userData.membership_id != null) {
            binding.memberView.visible()
            binding.groupMembership.visible()
            binding.memberProfileIcon.visible()
            binding.resetTime.visible()
            // The plan type comes from the state, not the user info; a null or unknown type leaves
            // memberText, the icon and the profile text as they were, and keeps resetTime visible,
            // while "free" hides it.
            when (userStateData?.membership_type) {
                "free" -> {
                    binding.memberText.setText(R.string.Free_Trial)
                    binding.resetTime.gone()
                }

                "pro" -> {
                    binding.memberText.setText(R.string.Pro_Plan)
                    binding.memberProfileIcon.setImageResource(R.drawable.member_pro)
                    binding.memberProfileText.setText(R.string.Pro)
                    binding.memberProfileText.setTextColor(resources.getColor(R.color.ck_ca6606))
                }

                "backer" -> {
                    binding.memberText.setText(R.string.Backer_Plan)
                    binding.memberProfileIcon.setImageResource(R.drawable.member_backer)
                    binding.memberProfileText.setText(R.string.Backer)
                    binding.memberProfileText.setTextColor(resources.getColor(R.color.ck_876cd5))
                }
            }
            // Expire time is in seconds and is multiplied by 1000 for the formatter, e.g.
            // 1700000000 becomes 1700000000000 ms; the shared AppStorageLocator is created under a
            // lock if it is still missing.
            userData.expire_time?.let { expire_time ->
                val time = expire_time.toLong()
                val expireTimeText = resources.getString(R.string.Expiration_date)
                if (AppStorageLocator.instance == null) {
                    synchronized(AppStorageLocator::class.java) {
                        if (AppStorageLocator.instance == null) {
                            AppStorageLocator.instance = AppStorageLocator()
                        }
                    }
                }
                binding.expireTime.text = expireTimeText + ": " + AppStorageLocator.instance!!
                    .formatTime(time * 1000)
            }
            // Reset time follows the same seconds-to-milliseconds path and lazy locator creation
            // as the expiry time.
            userData.reset_time?.let { reset_time ->
                val time = reset_time.toLong()
                val resetTimeText = resources.getString(R.string.Next_reset)
                if (AppStorageLocator.instance == null) {
                    synchronized(AppStorageLocator::class.java) {
                        if (AppStorageLocator.instance == null) {
                            AppStorageLocator.instance = AppStorageLocator()
                        }
                    }
                }
                binding.resetTime.text = resetTimeText + ": " + AppStorageLocator.instance!!
                    .formatTime(time * 1000)
            }
            val seconds_left = userData.seconds_left
            val seconds_total = userData.seconds_total
            // The bars use raw seconds for max and progress, while the labels show the value
            // divided by 60, e.g. 600 seconds left reads as 10 minutes; if either value is null,
            // the bar and labels keep their old content.
            if (seconds_left != null && seconds_total != null) {
                binding.memberProgress.max = seconds_total.toInt()
                binding.memberProgress.progress = seconds_left.toInt()
                binding.memberMinsLeft.text =
                    resources.getString(R.string.mins_left_d, seconds_left / 60)
                binding.memberMinsTotal.text =
                    "(" + resources.getString(
                        R.string.mins_in_total_d,
                        seconds_total / 60
                    ) + ")"
            }
        }

        // The hour-pack block does not depend on the membership block, so both groups can show at
        // once inside memberView.
        if (userData.membership_id_traffic != null) {
            binding.memberView.visible()
            binding.groupHourpacket.visible()
            val seconds_left_traffic = userData.seconds_left_traffic
            val seconds_total_traffic = userData.seconds_total_traffic
            if (seconds_left_traffic != null && seconds_total_traffic != null) {
                binding.hourpacketProgress.max = seconds_total_traffic.toInt()
                binding.hourpacketProgress.progress = seconds_left_traffic.toInt()
                binding.hourpacketMinsLeft.text =
                    resources.getString(R.string.mins_left_d, seconds_left_traffic / 60)
                binding.hourpacketMinsTotal.text =
                    "(" + resources.getString(
                        R.string.mins_in_total_d,
                        seconds_total_traffic / 60
                    ) + ")"
            }
        }
        // Only when both ids are null does the not-member view show, memberView hide again and the
        // profile text become the upgrade prompt in grey.
        if (userData.membership_id == null && userData.membership_id_traffic == null) {
            binding.notMemberView.visible()
            binding.memberView.gone()
            binding.memberProfileText.setText(R.string.Upgrade_to_pro)
            binding.memberProfileText.setTextColor(resources.getColor(R.color.ck_979797))
        }

    }

    /**
     * checkAPPVersion returns a pair whose first value says whether an update exists and whose
     * second is text added under the update message.
     */
    private suspend fun showAppVersionResult() {
        val result = viewModel.checkAPPVersion()
        if (result.first) {

            tipsOptionalButtonDialog.setTitleRes(R.string.Software_Update)
            tipsOptionalButtonDialog.setMessageText(resources.getString(R.string.There_is_a_new_App_version) + "\n" + result.second)
            tipsOptionalButtonDialog.setCancelTextRes(R.string.Next_time)
            tipsOptionalButtonDialog.setSureTextRes(R.string.Update)
            tipsOptionalButtonDialog.setOnSureListener {
                // UpdateSource.isGoogle picks the route: the store app intent comes first, and if
                // starting it throws, for example when the store app is missing, a web link
                // without a target package is opened instead.
                if (UpdateSource.isGoogle) {
                    try {
                        val uri =
                            Uri.parse("market://details?id=com.example.recorder")
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        intent.setPackage("com.android.vending")
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        tipsOptionalButtonDialog.context.startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        val uri =
                            Uri.parse("https://play.google.com/store/apps/details?id=com.example.recorder")
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        tipsOptionalButtonDialog.context.startActivity(intent)
                    }
                } else {
                    // Other builds open the download link through the hosting activity.
                    requireActivity().startActivity(
                        Intent(
                            Intent.ACTION_VIEW
                        ).setData(
                            Uri.parse(
                                "https://downloads.example/app_release.apk"
                            )
                        )
                    )
                }
            }
            // Checking isShowing keeps an event and a tap close together from calling show on a
            // dialog already on screen; the texts and listener are still set again on each check.
            if (!tipsOptionalButtonDialog.isShowing) {
                tipsOptionalButtonDialog.show()
            }
        } else {
            mTipsButtonDialog.setTitleRes(R.string.No_update_available)
            mTipsButtonDialog.setMessageRes(R.string.The_current_App_version_is_the_latest)
            mTipsButtonDialog.setCompleteTextRes(R.string.voicefile_GotIt)
            if (!mTipsButtonDialog.isShowing) {
                mTipsButtonDialog.show()
            }

        }
    }

}
