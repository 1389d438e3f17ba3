/*
 * Shows export choices in a bottom sheet as one centred text row per item. The caller fills the
 * rows with populateItems and registers a callback with setItemClickListener, in either order,
 * because each row reads the listener only when it is tapped. Tapping a row dismisses the sheet
 * and then hands its ExportItemData to the callback, while the cancel button only dismisses.
 */
package ai.albeto.android.albeto.anew.components

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.common.util.AppContextHolder
import ai.albeto.android.albeto.databinding.FragmentBottomSheetExportBinding
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import ai.albeto.android.albeto.base.ui.BaseBottomSheetDialog
import dimens.dp
import dimens.sp

class ExportDialog(context: Context) : BaseBottomSheetDialog<FragmentBottomSheetExportBinding>(
    context,
    inflate = FragmentBottomSheetExportBinding::inflate
) {

    /**
     * id is what the callback receives to tell the choices apart, and resId is the string resource
     * shown as the row label.
     */
    data class ExportItemData(val id: String, val resId: Int)

    private var itemClickListener: ((ExportItemData) -> Unit)? = null

    fun populateItems(items: List<ExportItemData>) {
        // Clearing first makes a repeat call replace the rows instead of adding to them.
        binding.btnLayout.removeAllViews()
        for (item in items){
            val textView = AppCompatTextView(AppContextHolder.getContext()).apply {
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    50.dp.toInt()
                )
                setTextSize(TypedValue.COMPLEX_UNIT_PX, 16.sp)
                text = AppContextHolder.getContext().resources.getString(item.resId)
                gravity = Gravity.CENTER
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
                setTextColor(AppContextHolder.getContext().resources.getColor(R.color.ck_1f1f1f))
                // The sheet is dismissed before the callback runs, and with no listener set a tap
                // still dismisses it.
                setOnClickListener {
                    dismiss()
                    itemClickListener?.invoke(item)
                }
            }
            binding.btnLayout.addView(textView)
        }
    }

    fun setItemClickListener(listener: (ExportItemData) -> Unit){
        itemClickListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.cancelBtn.setOnClickListener {
            dismiss()
        }
    }
}
