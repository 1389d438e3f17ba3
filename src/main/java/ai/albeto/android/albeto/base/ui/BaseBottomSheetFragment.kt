/*
 * Inflates the binding in onCreateView without attaching it to the container, because the fragment
 * adds the returned root itself. It drops the binding in onDestroyView, since the fragment can
 * outlive its view.
 */
package ai.albeto.android.albeto.base.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** A bottom sheet fragment whose view is the view binding [inflate] makes, held while the view lives. */
abstract class BaseBottomSheetFragment<VB : ViewBinding>(
    private val inflate: (LayoutInflater, ViewGroup?, Boolean) -> VB
) : BottomSheetDialogFragment() {

    private var _binding: VB? = null

    val binding: VB
        get() = _binding ?: throw IllegalStateException("binding used outside the view's lifetime")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = inflate(inflater, container, false)
        return _binding!!.root
    }

    override fun onDestroyView() {
        // From here until the next onCreateView, binding throws instead of handing out views that
        // were already destroyed.
        _binding = null
        super.onDestroyView()
    }
}
