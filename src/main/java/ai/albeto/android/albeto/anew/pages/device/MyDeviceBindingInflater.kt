/*
 * Builds the view binding for the my-device screen layout: the layout is inflated unattached,
 * optionally added to the parent, and then each child view the binding needs is looked up by ID
 * and cast to its expected type. The found views are passed to the binding constructor in one
 * fixed order, together with the root. As a Function3, the object can be handed over wherever a
 * (LayoutInflater, ViewGroup?, Boolean) to binding function is expected, and it is called like a
 * function.
 */
package ai.albeto.android.albeto.anew.pages.device

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.component.CtaButton
import ai.albeto.android.albeto.component.AlbetoSwitchButton
import ai.albeto.android.albeto.component.StatusBallView
import ai.albeto.android.albeto.component.SubmenuButton
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.widget.NestedScrollView
import com.lihang.ShadowLayout
import databinding.FragmentMyDeviceBinding
import androidx.viewbinding.ViewBindings

/**
 * Inflates [FragmentMyDeviceBinding]; the first required view that cannot be found
 * ends the inflation with a [NullPointerException] naming its ID.
 */
internal object MyDeviceBindingInflater : Function3<LayoutInflater, ViewGroup?, Boolean, FragmentMyDeviceBinding>{
    /**
     * When attachToParent is false, the returned root has no parent, so placing it in the view
     * tree is left to the caller.
     */
    override fun invoke(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        attachToParent: Boolean
    ): FragmentMyDeviceBinding {
        // Passing false here keeps inflate from returning the parent instead of the layout root,
        // while parent is still used to build the root's layout params.
        val root = inflater.inflate(R.layout.fragment_my_device, parent, false)
        if (attachToParent) {
            // Attaching requires a non-null parent; a null one throws at the !! before any view is
            // looked up.
            parent!!.addView(root)

        }
        // The lookup searches only the descendants of root, not root itself, and a null result
        // becomes the exception carrying the ID's resource name.
        @Suppress("UNCHECKED_CAST")
        fun <T : View> requireView(id: Int): T = ViewBindings.findChildViewById(root, id) as T?
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))
        // Arguments are evaluated left to right, so the first missing ID in this list is the one
        // reported. The order must match the binding constructor's parameters, and the layout's
        // root must be a ConstraintLayout or the cast fails.
        return FragmentMyDeviceBinding(root as ConstraintLayout, requireView<LinearLayout>(R.id.advance_setting_layout),
            requireView<LinearLayout>(R.id.advance_setting_title),
            requireView<LinearLayout>(R.id.app_version_layout),
            requireView<AppCompatImageView>(R.id.back),
            requireView<ShadowLayout>(R.id.battery_layout),
            requireView<AppCompatImageView>(R.id.battery_level_icon),
            requireView<ShadowLayout>(R.id.connect_layout),
            requireView<AppCompatTextView>(R.id.connect_state_text),
            requireView<AppCompatImageView>(R.id.device_model_icon),
            requireView<StatusBallView>(R.id.device_state_icon),
            requireView<AlbetoSwitchButton>(R.id.disable_usb),
            requireView<CtaButton>(R.id.disconnection_btn),
            requireView<LinearLayout>(R.id.firmware_setting_layout),
            requireView<LinearLayout>(R.id.firmware_setting_title),
            requireView<Guideline>(R.id.guidelineEnd),
            requireView<Guideline>(R.id.guidelineStart),
            requireView<SubmenuButton>(R.id.mic_gain),
            requireView<SubmenuButton>(R.id.modifying_bluetooth),
            requireView<SubmenuButton>(R.id.new_version),
            requireView<LinearLayout>(R.id.privacy_setting_layout),
            requireView<LinearLayout>(R.id.privacy_setting_title),
            requireView<LinearLayout>(R.id.record_setting_layout),
            requireView<LinearLayout>(R.id.record_setting_title),
            requireView<AlbetoSwitchButton>(R.id.recording_indicator),
            requireView<SubmenuButton>(R.id.restore_default_settings),
            requireView<AlbetoSwitchButton>(R.id.save_raw_file),
            requireView<SubmenuButton>(R.id.scheduled_shutdown),
            requireView<NestedScrollView>(R.id.scroll_list),
            requireView<LinearLayout>(R.id.sn_layout),
            requireView<AppCompatImageView>(R.id.storage_icon),
            requireView<ProgressBar>(R.id.storage_progress),
            requireView<AppCompatTextView>(R.id.text_64),
            requireView<AppCompatTextView>(R.id.text_GB),
            requireView<AppCompatTextView>(R.id.text_sn),
            requireView<AppCompatTextView>(R.id.text_sn_number),
            requireView<AppCompatTextView>(R.id.text_version),
            requireView<AppCompatTextView>(R.id.text_version_number),
            requireView<AppCompatTextView>(R.id.title),
            requireView<LinearLayout>(R.id.title_bar),
            requireView<TextView>(R.id.unbinding_btn),
            requireView<ShadowLayout>(R.id.update_dot),
            requireView<AppCompatTextView>(R.id.used_storage),
            requireView<SubmenuButton>(R.id.vcs_sensitivity))
    }


}
