/*
 * A LinearLayoutManager whose child layout pass catches an IndexOutOfBoundsException from the base
 * layout, prints it and returns, instead of letting it crash the RecyclerView.
 */
package ai.albeto.android.albeto.component

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class WrapContentLinearLayoutManager(
    context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int
) :
    LinearLayoutManager(context, attrs, defStyleAttr, defStyleRes) {
    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
        }
    }
}
