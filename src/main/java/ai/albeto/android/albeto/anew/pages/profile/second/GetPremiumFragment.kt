/*
 * Shows a premium purchase screen: the user's avatar, membership and hour-packet status, plan
 * buttons whose labels follow membership_id, and dialogs for buying, switching plans or entering
 * an activation code. onCreate builds three reusable dialogs, darkens the status bar and starts
 * the event collectors, some for the whole created lifetime and some only while resumed. It also
 * warns when BillingState reports that products have not loaded. onViewCreated wires the clicks
 * and observes UserStateHolder's user and state, which both feed updateMembership. Purchases go
 * through the view model, in some paths after a success-event key has been set, and onDestroy
 * restores the status bar.
 */
package ai.albeto.android.albeto.anew.pages.profile.second

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.anew.api.bean.UserBean
import ai.albeto.android.albeto.anew.pages.profile.UserProfileActivity
import ai.albeto.android.albeto.component.dialog.ActivationCodeInputDialog
import ai.albeto.android.albeto.component.dialog.InformationButtonDialog
import ai.albeto.android.albeto.component.dialog.TipsOptionalButtonDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import ai.albeto.android.albeto.base.ui.BaseFragment
import com.android.billingclient.api.ProductDetails
import com.blankj.utilcode.util.BarUtils
import images.ImageLoad
import analytics.Analytics
import core.BillingState
import ai.albeto.android.albeto.databinding.GetPremiumBinding
import bundle.BundleBuilder
import kotlin.jvm.internal.Ref.ObjectRef
import kotlinx.coroutines.launch
import user.UserStateHolder
import app.storage.AppStorageLocator
import views.gone
import views.visible

/**
 * Fragment whose binding comes from GetPremiumBinding::inflate; the binding is touched only from
 * onViewCreated onward and from the methods it calls.
 */
class GetPremiumFragment : BaseFragment<GetPremiumBinding>(GetPremiumBinding::inflate) {

    companion object {
        const val DEFAULT_INDEX = 0

        // Swaps the numeric part of a formatted price for [amount], keeping its currency text.
        @JvmStatic
        fun formatPrice(price: ObjectRef<String>, amount: String): String {
            // Expects the currency text to sit in one contiguous run. For price "US$12.50" and
            // amount "9.99": symbol is "US$", number is "12.50", and the result is "US$9.99".
            val symbol = Regex("[0-9.]").replace(price.element, "")
            val number = price.element.replace(symbol, "")
            return price.element.replace(number, amount)
        }
    }

    /**
     * Scoped to this fragment and created lazily on first access, so the same instance survives
     * configuration changes.
     */
    val viewModel: GetPremiumViewModel by viewModels()

    /**
     * Created in onCreate with requireContext(); touching it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var informationButtonDialog: InformationButtonDialog

    /**
     * One instance serves both the products-not-loaded warning and the switch-to-monthly prompt;
     * each caller resets the title, message, texts and listeners before showing it.
     */
    lateinit var tipsOptionalButtonDialog: TipsOptionalButtonDialog

    lateinit var activationCodeInputDialog: ActivationCodeInputDialog

    /** What the success dialogs' button does after a purchase: nothing more than closing them. */
    val membershipDialog1Listener = MembershipDialog1Action()
    val membershipDialog2Listener = MembershipDialog2Action()
    val membershipDialog3Listener = MembershipDialog3Action()

    /**
     * The dialogs are created here, before any collector or later method can ask for them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        informationButtonDialog = InformationButtonDialog(requireContext())
        tipsOptionalButtonDialog = TipsOptionalButtonDialog(requireContext())
        activationCodeInputDialog = ActivationCodeInputDialog(requireContext())
        // Dark status bar with light icons while this screen exists; onDestroy undoes both calls.
        BarUtils.setStatusBarColor(requireActivity(), resources.getColor(R.color.ck_141414))
        BarUtils.setStatusBarLightMode(requireActivity(), false)

        lifecycleScope.launch {
            // A CREATED block runs until the fragment is destroyed, so these collectors keep
            // working while the fragment is paused or stopped.
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                HourPacketSuccessCollector(this@GetPremiumFragment).collect()
            }
        }

        lifecycleScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                NoMembershipDelayCollector(this@GetPremiumFragment).collect()
            }
        }

        lifecycleScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                OtherMembershipDelayCollector(this@GetPremiumFragment).collect()
            }
        }

        lifecycleScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                observeThisMemberDelayTips(this@GetPremiumFragment)
            }
        }

        lifecycleScope.launch {
            // A RESUMED block is cancelled on pause and started again on resume, so the collectors
            // below act only while the screen is in the foreground.
            lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                MembershipDialog1Collector(this@GetPremiumFragment).collect()
            }
        }

        lifecycleScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                observeMembershipDialog2(this@GetPremiumFragment)
            }
        }

        lifecycleScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                observeMembershipDialog3(this@GetPremiumFragment)
            }
        }

        lifecycleScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                MembershipDialog5Collector(this@GetPremiumFragment).collect()
            }
        }

        lifecycleScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                NormalSuccessCollector(this@GetPremiumFragment).collect()
            }
        }

        lifecycleScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                OneTimeDiscountCollector(this@GetPremiumFragment).collect()
            }
        }

        // Runs once per creation; the dialog's confirm button opens
        // PreMemberShipActivity.MEMBERSHIP_PAGE through ACTION_VIEW, and cancel only closes it.
        if (!BillingState.productsLoaded) {
            tipsOptionalButtonDialog.setTitleRes(R.string.CAUTION)
            tipsOptionalButtonDialog.setMessageRes(R.string.Unable_to_retrieve_product_information)
            tipsOptionalButtonDialog.setCancelTextRes(R.string.GuidePage_GotIt)
            tipsOptionalButtonDialog.setOnCancelListener { }
            tipsOptionalButtonDialog.setSureTextRes(R.string.Check_More_Details)
            tipsOptionalButtonDialog.setOnSureListener {
                requireActivity().startActivity(
                    Intent(Intent.ACTION_VIEW).setData(
                        Uri.parse(PreMemberShipActivity.MEMBERSHIP_PAGE)
                    )
                )
            }
            // The isShowing check keeps a second show() off a dialog that is already open.
            if (!tipsOptionalButtonDialog.isShowing) tipsOptionalButtonDialog.show()
        }
    }

    /**
     * Restores a transparent status bar with dark icons, the reverse of what onCreate set.
     */
    override fun onDestroy() {
        super.onDestroy()
        BarUtils.setStatusBarColor(requireActivity(), resources.getColor(R.color.transparent))
        BarUtils.setStatusBarLightMode(requireActivity(), true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindViewModel(viewModel)

        // Logged each time the view is created, so every return from the back stack counts again.
        Analytics.firebaseAnalytics.logEvent("member_plan_actcode", BundleBuilder(7).bundle as Bundle)

        viewModel.productsLiveData.observe(viewLifecycleOwner) {
        }

        viewModel.subscriptionsLiveData.observe(viewLifecycleOwner) {
        }

        binding.subscribeButton.setOnClickListener {
        }

        binding.redeemButton.setOnClickListener {
        }

        binding.annualPlanCard.setOnClickListener {
        }

        binding.monthlyPlanCard.setOnClickListener {
        }
        // The member card and the details link both open PreMemberShipActivity.
        binding.memberView.setOnClickListener {
            startActivity(Intent(requireActivity(), PreMemberShipActivity::class.java))
        }
        binding.moreDetails.setOnClickListener {
            startActivity(Intent(requireActivity(),PreMemberShipActivity::class.java))
        }
        binding.activationCodeButton.setOnClickListener {
            showActivationCodeDialog()
        }
        binding.switchPlanButton.setOnClickListener {
        }

        // Each observer pairs its new value with the other LiveData's current value, so either may
        // be null at first; updateMembership handles a null state by hiding auto-renew and a null
        // user by stopping after that step.
        UserStateHolder.state.observe(viewLifecycleOwner) {
            updateMembership(UserStateHolder.user.value, it)
        }

        UserStateHolder.user.observe(viewLifecycleOwner) {
            updateMembership(it, UserStateHolder.state.value)
        }

        binding.backButton.setOnClickListener {
            // Finishes the hosting activity instead of only leaving this fragment.
            requireActivity().finish()
        }

        binding.profileButton.setOnClickListener {
            startActivity(Intent(requireActivity(), UserProfileActivity::class.java))
        }

        binding.expandButton.setOnClickListener {
        }

        binding.scrollView.setOnScrollChangeListener { _: View, _: Int, _: Int, _: Int, _: Int ->
        }

        // Called last so the screen opens at the top after every view has been set up.
        scrollToTop()
    }

    // Buys the plan unless membership 5 or 7 already holds it; holders of 6 or 8 switch over.
    fun showMembershipDialog3(productDetails: ProductDetails, offerToken: String) {
        val userInfoLiveData = UserStateHolder.user
        if (userInfoLiveData.value?.membership_id == 5 || userInfoLiveData.value?.membership_id == 7) return
        // The key is recorded before the purchase starts. For example, membership 8 gives
        // "MEMBERSHIP_DIALOG_5", while a null user or any id outside 5–8 gives
        // "MEMBERSHIP_DIALOG_1".
        viewModel.setSuccessEvent(
            if (userInfoLiveData.value?.membership_id == 6 || userInfoLiveData.value?.membership_id == 8) {
                "MEMBERSHIP_DIALOG_5"
            } else {
                "MEMBERSHIP_DIALOG_1"
            })
        viewModel.purchaseSubscription(requireActivity(), productDetails, offerToken)
    }

    // Membership 6 or 8 already holds the monthly plan; 5 or 7 is asked before switching.
    fun showMembershipDialog4(productDetails: ProductDetails, offerToken: String) {
        val userInfoLiveData = UserStateHolder.user
        if (userInfoLiveData.value?.membership_id == 6 || userInfoLiveData.value?.membership_id == 8) return
        // A null user also takes this branch, because null is neither 5 nor 7, and buys straight
        // away.
        if (userInfoLiveData.value?.membership_id != 5 && userInfoLiveData.value?.membership_id != 7) {
            viewModel.setSuccessEvent("MEMBERSHIP_DIALOG_1")
            viewModel.purchaseSubscription(requireActivity(), productDetails, offerToken)
            return
        }
        // Only members 5 or 7 get here; the purchase waits until they press Switch.
        tipsOptionalButtonDialog.setTitleRes(R.string.Switch_to_Monthly)
        tipsOptionalButtonDialog.setMessageRes(R.string.Switch_to_Monthly_tip)
        tipsOptionalButtonDialog.setCancelTextRes(R.string.alert_Cancel)
        tipsOptionalButtonDialog.setOnCancelListener { }
        tipsOptionalButtonDialog.setSureTextRes(R.string.Switch)
        tipsOptionalButtonDialog.setOnSureListener {
            viewModel.purchaseSubscription(requireActivity(), productDetails, offerToken)
        }
        if (!tipsOptionalButtonDialog.isShowing) tipsOptionalButtonDialog.show()
    }

    fun scrollToTop() {
        // Posting to contentLayout defers the scroll until after the pending layout pass, when the
        // scroll view knows its content height.
        binding.contentLayout.post {
            binding.scrollView.scrollTo(0, 0)
        }
    }

    fun updateMembership(userInfo: UserBean.UserInfo?, userState: UserBean.UserState?) {
        // Handled before the null check on userInfo, so the auto-renew badge follows the state
        // even when no user has loaded.
        if (userState?.autorenew_status_android == true) {
            binding.autoRenew.visible()
        } else {
            binding.autoRenew.gone()
        }

        if (userInfo == null) return
        // avatarTime is appended as a query parameter, so a new value gives a new URL and the
        // picture is fetched again.
        ImageLoad.load(
            binding.avatar,
            userInfo.avatar + "?time=" + UserStateHolder.avatarTime,
            0,
            0,
            R.drawable.avatar,
            6
        )
        binding.nickname.text = userInfo.nickname


        // Every section is hidden first, so each call shows only what the current user has and
        // never leaves a section from an earlier user or plan.
        binding.memberView.gone()
        binding.moreDetails.gone()
        binding.groupHourpacket.gone()
        binding.groupMembership.gone()
        binding.notMemberView.gone()
        binding.memberProfileIcon.gone()
        binding.hourPacketExpireTime.gone()

        //Membership
        if (userInfo.membership_id != null) {
            // Shown whenever membership_id is non-null, whatever its value.
            binding.memberView.visible()
            binding.moreDetails.visible()
            binding.groupMembership.visible()
            binding.memberProfileIcon.visible()
            binding.resetTime.visible()
            // A membership_type outside these three leaves the plan name, icon and badge as they
            // were.
            when (userState?.membership_type) {
                "free" -> {
                    binding.membershipPlanName.setText(R.string.Free_Trial)
                    binding.resetTime.gone()
                }

                "pro" -> {
                    binding.membershipPlanName.setText(R.string.Pro_Plan)
                    binding.memberProfileIcon.setImageResource(R.drawable.member_pro)
                    binding.memberBadgeText.setText(R.string.Pro)
                    binding.memberBadgeText.setTextColor(
                        resources.getColor(R.color.ck_ca6606)
                    )
                }

                "backer" -> {
                    binding.membershipPlanName.setText(R.string.Backer_Plan)
                    binding.memberProfileIcon.setImageResource(R.drawable.member_backer)
                    binding.memberBadgeText.setText(R.string.Backer)
                    binding.memberBadgeText.setTextColor(
                        resources.getColor(R.color.ck_876cd5)
                    )
                }
            }
            // The stored value is in seconds and formatDate takes milliseconds, so 90 becomes
            // 90000.
            userInfo.expire_time?.let {
                val longValue = it.toLong()
                val expires = resources.getString(R.string.Expires)
                // Creates the shared AppStorageLocator if there is none and checks again inside
                // the lock, so two threads arriving together make only one instance.
                if (AppStorageLocator.instance == null) {
                    synchronized(AppStorageLocator::class.java) {
                        if (AppStorageLocator.instance == null) {
                            AppStorageLocator.instance = AppStorageLocator()
                        }
                    }
                }
                val dateFormatter = AppStorageLocator.instance!!
                binding.membershipExpireTime.setText(
                    expires + ": " + dateFormatter.formatDate(longValue * 1000L)
                )
            }
            userInfo.reset_time?.let {
                val longValue = it.toLong()
                val nextReset = resources.getString(R.string.Next_reset)
                if (AppStorageLocator.instance == null) {
                    synchronized(AppStorageLocator::class.java) {
                        if (AppStorageLocator.instance == null) {
                            AppStorageLocator.instance = AppStorageLocator()
                        }
                    }
                }
                val dateFormatter = AppStorageLocator.instance!!
                binding.resetTime.setText(
                    nextReset + ": " + dateFormatter.formatDate(longValue * 1000L)
                )
            }

            // The bar's max is the total seconds and its progress is the seconds left. The labels
            // show minutes, so 3600 seconds left gives 60.
            if (userInfo.seconds_left != null && userInfo.seconds_total != null) {
                binding.membershipProgress.max = userInfo.seconds_total?.toInt() ?: 0
                binding.membershipProgress.progress = userInfo.seconds_left?.toInt() ?: 0
                binding.membershipMinutesLeft.text = resources.getString(
                    R.string.mins_left_d, userInfo.seconds_left?.div(60) ?: 0
                )
                binding.membershipMinutesTotal.text = "(" + resources.getString(
                    R.string.mins_in_total_d, userInfo.seconds_total?.div(60) ?: 0
                ) + ")"
            }
        }
        // hour packet
        if (userInfo.membership_id_traffic != null) {
            // This section can appear together with the membership section, because both checks
            // run independently.
            binding.memberView.visible()
            binding.moreDetails.visible()
            binding.groupHourpacket.visible()

            if (userInfo.seconds_left_traffic != null && userInfo.seconds_total_traffic != null) {
                binding.hourPacketProgress.max = userInfo.seconds_total_traffic?.toInt() ?: 0
                binding.hourPacketProgress.progress = userInfo.seconds_left_traffic?.toInt() ?: 0
                binding.hourPacketMinutesLeft.text = resources.getString(
                    R.string.mins_left_d,
                    userInfo.seconds_left_traffic?.div(60) ?: 0
                )
                binding.hourPacketMinutesTotal.text = "(" + resources.getString(
                    R.string.mins_in_total_d,
                    userInfo.seconds_total_traffic?.div(60) ?: 0
                ) + ")"
            }

            // The expiry line is the one element of this section made visible only when its value
            // exists.
            userInfo.expire_time_traffic?.let {
                val longValue = it.toLong()
                binding.hourPacketExpireTime.visible()
                val expires = resources.getString(R.string.Expires)
                if (AppStorageLocator.instance == null) {
                    synchronized(AppStorageLocator::class.java) {
                        if (AppStorageLocator.instance == null) {
                            AppStorageLocator.instance = AppStorageLocator()
                        }
                    }
                }
                val dateFormatter = AppStorageLocator.instance!!
                binding.hourPacketExpireTime.text =
                    expires + ": " + dateFormatter.formatDate(longValue * 1000L)
            }
        }

        // With no membership and no hour packet, the sign-up view replaces the member card and the
        // badge asks the user to upgrade.
        if (userInfo.membership_id == null && userInfo.membership_id_traffic == null) {
            binding.notMemberView.visible()
            binding.memberView.gone()
            binding.moreDetails.gone()
            binding.memberBadgeText.setText(R.string.Upgrade_to_pro)
            binding.memberBadgeText.setTextColor(
                resources.getColor(R.color.ck_979797)
            )
        }

        // The labels mirror the guards in showMembershipDialog3 and showMembershipDialog4. Members
        // 5 and 7 see both annual buttons as Subscribed and monthly as Switch; members 6 and 8 see
        // the reverse; everyone else sees Subscribe on all three.
        when (userInfo.membership_id) {
            5, 7 -> {
                binding.monthlyPlanButtonText.setText(R.string.Switch)
                binding.monthlyPlanButtonText.setTextColor(resources.getColor(R.color.ck_1f1f1f))
                binding.monthlyPlanButton.setBackground(
                    resources.getColor(R.color.ck_f7eed9),
                    resources.getColor(R.color.ck_f3d0aa)
                )
                binding.annualPlanButton.setBackground(
                    resources.getColor(R.color.ck_4e4e4e),
                    resources.getColor(R.color.ck_4e4e4e)
                )
                binding.annualPlanButtonText.setText(R.string.Subscribed)
                binding.secondAnnualPlanButton.setBackground(
                    resources.getColor(R.color.ck_4e4e4e),
                    resources.getColor(R.color.ck_4e4e4e)
                )
                binding.secondAnnualPlanButtonText.setText(R.string.Subscribed)
                binding.annualPlanButtonText.setTextColor(resources.getColor(R.color.ck_9c9c9c))
                binding.secondAnnualPlanButtonText.setTextColor(resources.getColor(R.color.ck_9c9c9c))

            }

            6, 8 -> {
                binding.annualPlanButtonText.setText(R.string.Switch)
                binding.secondAnnualPlanButtonText.setText(R.string.Switch)
                binding.annualPlanButtonText.setTextColor(resources.getColor(R.color.ck_1f1f1f))
                binding.annualPlanButton.setBackground(
                    resources.getColor(R.color.ck_f7eed9),
                    resources.getColor(R.color.ck_f3d0aa)
                )
                binding.secondAnnualPlanButton.setBackground(
                    resources.getColor(R.color.ck_f7eed9),
                    resources.getColor(R.color.ck_f3d0aa)
                )
                binding.secondAnnualPlanButtonText.setTextColor(resources.getColor(R.color.ck_1f1f1f))
                binding.monthlyPlanButton.setBackground(
                    resources.getColor(R.color.ck_4e4e4e),
                    resources.getColor(R.color.ck_4e4e4e)
                )
                binding.monthlyPlanButtonText.setText(R.string.Subscribed)
                binding.monthlyPlanButtonText.setTextColor(resources.getColor(R.color.ck_9c9c9c))
            }

            else -> {
                binding.monthlyPlanButtonText.setText(R.string.Subscribe)
                binding.monthlyPlanButtonText.setTextColor(resources.getColor(R.color.ck_1f1f1f))
                binding.monthlyPlanButton.setBackground(
                    resources.getColor(R.color.ck_f7eed9),
                    resources.getColor(R.color.ck_f3d0aa)
                )
                binding.annualPlanButtonText.setText(R.string.Subscribe)
                binding.annualPlanButtonText.setTextColor(resources.getColor(R.color.ck_1f1f1f))
                binding.annualPlanButton.setBackground(
                    resources.getColor(R.color.ck_f7eed9),
                    resources.getColor(R.color.ck_f3d0aa)
                )
                binding.secondAnnualPlanButtonText.setText(R.string.Subscribe)
                binding.secondAnnualPlanButton.setBackground(
                    resources.getColor(R.color.ck_f7eed9),
                    resources.getColor(R.color.ck_f3d0aa)
                )
                binding.secondAnnualPlanButtonText.setTextColor(resources.getColor(R.color.ck_1f1f1f))
            }
        }
    }

    fun showActivationCodeDialog() {
        // The listener is set again on every call and hands the typed code to viewModel.bonusCode.
        activationCodeInputDialog.onConfirmListener = { activationCode: String ->
            viewModel.bonusCode(activationCode)
        }
        if (!activationCodeInputDialog.isShowing) activationCodeInputDialog.show()
    }
}
