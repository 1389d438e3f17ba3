/*
 * Bottom sheet offering two square options plus a cancel button. The caller sets the texts, icons
 * and click actions through the public properties before the view is created, and onViewCreated
 * applies them. Blank texts fall back to the camera and album strings. Each option dismisses the
 * sheet before running its action.
 */
package ai.albeto.android.albeto.anew.components

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.databinding.FragmentTwoSquareButtonOptionsBinding
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import ai.albeto.android.albeto.base.ui.BaseBottomSheetFragment

/**
 *  des: contains two option: left, right and cancel
 *  R.drawable.camera,R.drawable.album
 */
class TwoSquareButtonOptionsBottomSheetFragment : BaseBottomSheetFragment<FragmentTwoSquareButtonOptionsBinding>(
    inflate = FragmentTwoSquareButtonOptionsBinding::inflate
) {
    companion object {
        const val INITIAL_STATE = 0
    }

    /**
     * A null action makes that option only dismiss the sheet.
     */
    var leftClickAction: (() -> Unit)? = null
    var rightClickAction: (() -> Unit)? = null
    var leftText: String = ""
    var rightText: String = ""
    var leftIconRes : Int = R.drawable.camera
    var rightIconRes : Int = R.drawable.album

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate, before the dialog is built, so that the AppBottomSheet style takes
        // effect.
        setStyle(
            STYLE_NORMAL,
            R.style.AppBottomSheet
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Clears the sheet container's background so the layout's own background shows. The step
        // is skipped when the dialog, window or container is null.
        dialog?.window?.findViewById<FrameLayout>(R.id.design_bottom_sheet)?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        var tmpLeftText = leftText
        // isBlank also treats text made only of whitespace as unset.
        if (tmpLeftText.isBlank()){
            tmpLeftText = resources.getString(R.string.mine_profile_Camera)
        }
        binding.leftBtnText.text = tmpLeftText
        var tmpRightText = rightText
        if (tmpRightText.isBlank()){
            tmpRightText = resources.getString(R.string.mine_profile_Album)
        }
        binding.rightBtnText.text = tmpRightText
        binding.leftImage.setImageResource(leftIconRes)
        binding.rightImage.setImageResource(rightIconRes)
        binding.leftBtn.setOnClickListener {
            dismiss()
            leftClickAction?.invoke()
        }
        binding.rightBtn.setOnClickListener {
            dismiss()
            rightClickAction?.invoke()
        }
        binding.cancelBtn.setOnClickListener {
            dismiss()
        }
    }
}
