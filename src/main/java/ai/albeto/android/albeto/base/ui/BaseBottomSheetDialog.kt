package ai.albeto.android.albeto.base.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import androidx.annotation.StyleRes
import androidx.viewbinding.ViewBinding
import com.google.android.material.bottomsheet.BottomSheetDialog

/** A bottom sheet dialog whose content is the view binding [inflate] makes. */
abstract class BaseBottomSheetDialog<VB : ViewBinding>(
    context: Context,
    @StyleRes theme: Int = 0,
    private val inflate: (LayoutInflater) -> VB
) : BottomSheetDialog(context, theme) {

    /** Made on first use, so a caller may fill it before the dialog is shown. */
    val binding: VB by lazy { inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
    }
}
