/*
 * Builds a HomeFragmentBinding from the fragment_home layout. It inflates the layout unattached
 * and adds it to the parent only on request. It then looks up each required child by ID, failing
 * with a NullPointerException that names the missing resource. The root must be a DrawerLayout,
 * and the binding receives it twice: once as the root and once as the drawer field. Being a
 * three-argument function object, it can be passed wherever an inflate function of that shape is
 * expected.
 */
package ai.albeto.android.albeto.anew.pages.home

import ai.albeto.android.albeto.R
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.NestedScrollView
import androidx.drawerlayout.widget.DrawerLayout
import com.airbnb.lottie.LottieAnimationView
import com.lihang.ShadowLayout
import databinding.HomeFragmentBinding
import androidx.viewbinding.ViewBindings

object HomeFragmentBindingInflater : (LayoutInflater, ViewGroup?, Boolean) -> HomeFragmentBinding {
    override fun invoke(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        attachToParent: Boolean
    ): HomeFragmentBinding {
        // Passing false makes inflate return the layout's own root rather than the parent, so the
        // casts and lookups below work on the fragment view itself.
        val view = inflater.inflate(R.layout.fragment_home, parent, false)
        if (attachToParent) {
            // When attachToParent is true, parent must be non-null; otherwise the !! throws before
            // any lookup runs.
            parent!!.addView(view)
        }

        // Every lookup searches the descendants of the root; a missing ID throws with the full
        // resource name, for example "package:id/bottom_bar_bg". This one stays a plain View, so
        // no cast can fail.
        val bottomBarBg = ViewBindings.findChildViewById(view, R.id.bottom_bar_bg)
            ?: throw NullPointerException(
                "Missing required view with ID: ${view.resources.getResourceName(R.id.bottom_bar_bg)}"
            )

        // The nullable cast lets a missing view reach the elvis throw, but a view present with
        // another type throws ClassCastException instead.
        val drawerContent = ViewBindings.findChildViewById(view, R.id.drawer_content) as NestedScrollView?
            ?: throw NullPointerException(
                "Missing required view with ID: ${view.resources.getResourceName(R.id.drawer_content)}"
            )

        // The layout root itself must be a DrawerLayout or this cast throws; it is done
        // unconditionally, unlike the optional child lookups.
        val drawerLayout = view as DrawerLayout

        val fileBtnIcon = ViewBindings.findChildViewById(view, R.id.file_btn_icon) as AppCompatImageView?
            ?: throw NullPointerException(
                "Missing required view with ID: ${view.resources.getResourceName(R.id.file_btn_icon)}"
            )

        val fileBtnLayout = ViewBindings.findChildViewById(view, R.id.file_btn_layout) as LinearLayout?
            ?: throw NullPointerException(
                "Missing required view with ID: ${view.resources.getResourceName(R.id.file_btn_layout)}"
            )

        val fileBtnText = ViewBindings.findChildViewById(view, R.id.file_btn_text) as AppCompatTextView?
            ?: throw NullPointerException(
                "Missing required view with ID: ${view.resources.getResourceName(R.id.file_btn_text)}"
            )

        val flHome = ViewBindings.findChildViewById(view, R.id.fl_home) as FrameLayout?
            ?: throw NullPointerException(
                "Missing required view with ID: ${view.resources.getResourceName(R.id.fl_home)}"
            )

        val profileBtnIcon = ViewBindings.findChildViewById(view, R.id.profile_btn_icon) as AppCompatImageView?
            ?: throw NullPointerException(
                "Missing required view with ID: ${view.resources.getResourceName(R.id.profile_btn_icon)}"
            )

        val profileBtnLayout = ViewBindings.findChildViewById(view, R.id.profile_btn_layout) as LinearLayout?
            ?: throw NullPointerException(
                "Missing required view with ID: ${view.resources.getResourceName(R.id.profile_btn_layout)}"
            )

        val profileBtnText = ViewBindings.findChildViewById(view, R.id.profile_btn_text) as AppCompatTextView?
            ?: throw NullPointerException(
                "Missing required view with ID: ${view.resources.getResourceName(R.id.profile_btn_text)}"
            )

        // The field name differs from the record_btn ID; only its position in the constructor call
        // below ties it to the binding.
        val btnRecord = ViewBindings.findChildViewById(view, R.id.record_btn) as AppCompatImageView?
            ?: throw NullPointerException(
                "Missing required view with ID: ${view.resources.getResourceName(R.id.record_btn)}"
            )

        val recordWaveView = ViewBindings.findChildViewById(view, R.id.record_wave_view) as LottieAnimationView?
            ?: throw NullPointerException(
                "Missing required view with ID: ${view.resources.getResourceName(R.id.record_wave_view)}"
            )

        val recordingBtnBg = ViewBindings.findChildViewById(view, R.id.recording_btn_bg) as AppCompatImageView?
            ?: throw NullPointerException(
                "Missing required view with ID: ${view.resources.getResourceName(R.id.recording_btn_bg)}"
            )

        val dotView = ViewBindings.findChildViewById(view, R.id.update_dot) as ShadowLayout?
            ?: throw NullPointerException(
                "Missing required view with ID: ${view.resources.getResourceName(R.id.update_dot)}"
            )

        // Arguments are positional and must follow the constructor's order; drawerLayout appears
        // first as the root and again as the drawer view.
        return HomeFragmentBinding(
            drawerLayout,
            bottomBarBg,
            drawerContent,
            drawerLayout,
            fileBtnIcon,
            fileBtnLayout,
            fileBtnText,
            flHome,
            profileBtnIcon,
            profileBtnLayout,
            profileBtnText,
            btnRecord,
            recordWaveView,
            recordingBtnBg,
            dotView
        )
    }
}
