/*
 * Builds a FragmentFileBinding by hand from the fragment_file layout, as a function object with
 * the same shape as a binding's inflate method. The layout is inflated unattached and optionally
 * added to the parent. Each of the binding's child views is then looked up by ID and passed,
 * together with the root, to the binding constructor. Lookup is strict: any absent view aborts
 * construction with an exception naming the missing resource, so no partially filled binding is
 * ever returned.
 */
package ai.albeto.android.albeto.anew.pages.filelist

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.component.CtaButton
import ai.albeto.android.albeto.component.MediaSeekBar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.lihang.ShadowLayout
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import k1.FragmentFileBinding

/**
 * Stateless singleton, so the same instance can be passed wherever a (LayoutInflater, ViewGroup?,
 * Boolean) -> FragmentFileBinding is expected.
 */
internal object FileFragmentBindingInflater : (LayoutInflater, ViewGroup?, Boolean) -> FragmentFileBinding {

    override fun invoke(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentFileBinding {
        // Always inflated with attachToRoot false, so inflate returns the layout's own root rather
        // than the parent. The parent is still passed so the root's layout params are resolved
        // against it.
        val root = inflater.inflate(R.layout.fragment_file, parent, false)
        if (attachToParent) {
            // When attachToParent is true the parent must be non-null, or this throws
            // NullPointerException. The root is added before any child lookup runs.
            parent!!.addView(root)
        }
        // Lookups run in this order and stop at the first missing ID. Each lookup searches the
        // descendants of the root, not the root view itself.
        val addDevice = root.requireChild<CtaButton>(R.id.add_device)
        val bottomLine = root.requireChild<LinearLayoutCompat>(R.id.bottom_line)
        val clMain = root.requireChild<ConstraintLayout>(R.id.cl_main)
        val classicsHeader = root.requireChild<ClassicsHeader>(R.id.classics_header)
        val deviceBtn = root.requireChild<ConstraintLayout>(R.id.device_btn)
        val deviceImage = root.requireChild<AppCompatImageView>(R.id.device_image)
        val deviceLoading = root.requireChild<AppCompatImageView>(R.id.device_loading)
        // Typed as plain View, so the binding offers no subclass-specific API for this icon.
        val deviceUsbIcon = root.requireChild<View>(R.id.device_usb_icon)
        val filterClose = root.requireChild<AppCompatImageView>(R.id.filter_close)
        val filterContainer = root.requireChild<LinearLayoutCompat>(R.id.filter_container)
        val filterLayout = root.requireChild<LinearLayoutCompat>(R.id.filter_layout)
        val helpBtn = root.requireChild<AppCompatImageView>(R.id.help_btn)
        val homeEmpty = root.requireChild<AppCompatImageView>(R.id.home_empty)
        val notificationActionBar = root.requireChild<AppCompatImageView>(R.id.notification_action_bar)
        val notificationLayout = root.requireChild<ConstraintLayout>(R.id.notification_layout)
        val playSeekBar = root.requireChild<MediaSeekBar>(R.id.play_seek_bar)
        val playableTime = root.requireChild<AppCompatTextView>(R.id.playable_time)
        val playedTime = root.requireChild<AppCompatTextView>(R.id.played_time)
        val playerClose = root.requireChild<AppCompatImageView>(R.id.player_close)
        val playerIcon = root.requireChild<AppCompatImageView>(R.id.player_icon)
        val playerLayout = root.requireChild<LinearLayoutCompat>(R.id.player_layout)
        val recordScene = root.requireChild<AppCompatTextView>(R.id.record_scene)
        val refreshLayout = root.requireChild<SmartRefreshLayout>(R.id.refresh_layout)
        val rvFile = root.requireChild<RecyclerView>(R.id.rv_file)
        val slideBarBtn = root.requireChild<AppCompatImageView>(R.id.slide_bar_btn)
        val syncLayout = root.requireChild<LinearLayoutCompat>(R.id.sync_layout)
        val syncNum = root.requireChild<AppCompatTextView>(R.id.sync_num)
        val syncProgress = root.requireChild<ProgressBar>(R.id.sync_progress)
        val syncSpeed = root.requireChild<AppCompatTextView>(R.id.sync_speed)
        val title = root.requireChild<AppCompatTextView>(R.id.title)
        val titleBar = root.requireChild<LinearLayout>(R.id.title_bar)
        val updateDot = root.requireChild<ShadowLayout>(R.id.update_dot)
        val wifiBtn = root.requireChild<ShadowLayout>(R.id.wifi_btn)
        // The cast throws ClassCastException if the layout's root is not a CoordinatorLayout.
        // Arguments are positional, so their order must stay aligned with the binding
        // constructor's parameters whenever views are added or removed.
        return FragmentFileBinding(
            root as CoordinatorLayout,
            addDevice, bottomLine, clMain, classicsHeader, deviceBtn,
            deviceImage, deviceLoading, deviceUsbIcon, filterClose, filterContainer,
            filterLayout, helpBtn, homeEmpty, notificationActionBar, notificationLayout,
            playSeekBar, playableTime, playedTime, playerClose, playerIcon,
            playerLayout, recordScene, refreshLayout, rvFile,
            slideBarBtn, syncLayout, syncNum, syncProgress, syncSpeed,
            title, titleBar, updateDot, wifiBtn
        )
    }

    // Finds a required child of the inflated layout; a missing one fails with its resource name.
    private fun <T : View> View.requireChild(id: Int): T =
        ViewBindings.findChildViewById<T>(this, id)
            ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))
}
