/*
 * Shows a bottom sheet with cancel and confirm buttons, styled by AppBottomSheet with a
 * transparent container background, and gives each button a click listener built from this
 * fragment and a distinct index.
 */
package ai.albeto.android.albeto.anew.pages.profile.second

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.base.ui.BaseBottomSheetFragment
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import ai.albeto.android.albeto.databinding.RestoreSettingsBinding

class RestoreSettingBottomSheetFragment :
    BaseBottomSheetFragment<RestoreSettingsBinding>(RestoreSettingsBinding::inflate) {

    companion object {
        const val DEFAULT_CODE = 0
    }

    /**
     * Nullable Int callback set from outside; this class itself only stores it.
     */
    var onRestoreChoice: ((Int) -> Unit)? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate, before the dialog is built, so AppBottomSheet applies to it.
        setStyle(STYLE_NORMAL, R.style.AppBottomSheet)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Clear the default background of the bottom sheet container
        dialog?.window?.findViewById<FrameLayout>(R.id.design_bottom_sheet)?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val restoreBinding = binding!!
        // Cancel is given index 0 and confirm index 1 on the same listener type.
        restoreBinding.cancelBtn.setOnClickListener(c0.ButtonClickListener(this, 0))
        restoreBinding.confirmBtn.setOnClickListener(c0.ButtonClickListener(this, 1))
    }


}
