/*
 * Help-center screen: on view creation it sizes a status-bar spacer to the system status bar
 * height, wires each clickable area to a shared click listener told apart by an index, tags the
 * Zendesk messaging conversation with stored profile values and device details, and logs a
 * Firebase view event. While the screen is resumed it clears the light-status-bar flag, and it
 * sets that flag again on pause.
 */
package ai.albeto.android.albeto.dashboard.helpCenter

import ai.albeto.android.albeto.common.util.PreferencesUtil
import android.os.Build
import android.os.Bundle
import android.view.View
import analytics.Analytics
import bundle.BundleBuilder
import ai.albeto.android.albeto.databinding.FragmentHelpCenterBinding
import ai.albeto.android.albeto.base.ui.BaseFragment
import uicommon.HelpCenterClickListener
import uicommon.HelpCenterLongClickListener
import zendesk.android.Zendesk

class HelpCenterFragment :
    BaseFragment<FragmentHelpCenterBinding>(FragmentHelpCenterBinding::inflate) {

    lateinit var zendeskNotInitDialog: ZendeskNotInitDialog

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Looks up the platform's status bar height dimension; getIdentifier returns 0 when it is
        // missing, and the spacer then keeps its layout height.
        val resId =
            context!!.resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resId > 0) {
            val statusBarHeight = context!!.resources.getDimensionPixelSize(resId)
            binding.statusBar.layoutParams.height = statusBarHeight
            binding.statusBar.requestLayout()
        }

        with(binding) {
            // The index tells the shared listener which view was tapped, from 0 for back up to 7
            // for howSummary; renumbering changes which action runs.
            back.setOnClickListener(HelpCenterClickListener(this@HelpCenterFragment, 0))
            bgLayout.setOnClickListener(HelpCenterClickListener(this@HelpCenterFragment, 1))
            faq.setOnClickListener(HelpCenterClickListener(this@HelpCenterFragment, 2))
            helperIcon.setOnClickListener(HelpCenterClickListener(this@HelpCenterFragment, 3))
            howStart.setOnClickListener(HelpCenterClickListener(this@HelpCenterFragment, 4))
            howBind.setOnClickListener(HelpCenterClickListener(this@HelpCenterFragment, 5))
            container1.setOnClickListener(HelpCenterClickListener(this@HelpCenterFragment, 6))
            howSummary.setOnClickListener(HelpCenterClickListener(this@HelpCenterFragment, 7))
            customerLayout.setOnLongClickListener(HelpCenterLongClickListener(this@HelpCenterFragment))
        }
        val list: MutableList<String> = mutableListOf()
        // Stored profile values go in as they are, without the whitespace replacement used below.
        list.add(PreferencesUtil.getInstance().getString("nickname_key"))
        list.add(PreferencesUtil.getInstance().getString("email_key"))
        list.add(PreferencesUtil.getInstance().getString("username_key"))
        // Whitespace becomes underscores so each tag stays one token, e.g. a model "Pixel 7" gives
        // the tag "Model:Pixel_7".
        list.add("Model:${Build.MODEL.replace("\\s".toRegex(),"_")}")
        list.add("Brand:${Build.BRAND.replace("\\s".toRegex(),"_")}")
        list.add("android_version:${Build.VERSION.RELEASE.replace("\\s".toRegex(),"_")}")
        list.add("app_version:${requireContext().packageManager.getPackageInfo(requireContext().packageName, 0).versionName.replace("\\s".toRegex(),"_")}")
        Zendesk.instance.messaging.setConversationTags(list)

        // add collect event representing the user is looking at help center
        Analytics.firebaseAnalytics.logEvent("view_help_center", BundleBuilder(7).bundle)
    }

    override fun onResume() {
        super.onResume()
        setLightStatusBar(false)
    }

    override fun onPause() {
        super.onPause()
        setLightStatusBar(true)
    }

    fun setLightStatusBar(enable: Boolean) {
        val decorView = requireActivity().window.decorView
        val flags = decorView.systemUiVisibility
        // Only the light-status-bar bit changes and other visibility flags are kept; enable=false
        // ANDs the flags with that bit's inverse.
        decorView.systemUiVisibility =
            if (enable) flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR else flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
    }
}
