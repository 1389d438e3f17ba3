package ai.albeto.android.albeto.anew.pages.home.drawer

import ai.albeto.android.albeto.R
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import ai.albeto.android.albeto.databinding.FragmentCleanTrashBinding
import ai.albeto.android.albeto.base.ui.BaseBottomSheetFragment

class CleanTrashBottomSheetFragment : BaseBottomSheetFragment<FragmentCleanTrashBinding>(
    FragmentCleanTrashBinding::inflate
) {
    companion object {
        const val defaultValue = 0
    }

    var onSelectionListener: ((Int) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applies the AppBottomSheet theme to the dialog. It must run in onCreate, before the
        // dialog is built.
        setStyle(STYLE_NORMAL, R.style.AppBottomSheet)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Make the sheet container transparent so the layout's own background shows
        dialog?.window?.let {
            it.findViewById<FrameLayout>(R.id.design_bottom_sheet)?.setBackgroundDrawable(
                ColorDrawable(
                    Color.TRANSPARENT
                )
            )
        }

        binding.keepBtn.setOnClickListener {
            dismiss()
        }

        binding.deleteBtn.setOnClickListener {
            // Delete reports 1 to the listener before dismissing. Keep dismisses without calling
            // it, so a listener only ever hears a confirmed delete.
            onSelectionListener?.invoke(1)
            dismiss()
        }

    }

}
