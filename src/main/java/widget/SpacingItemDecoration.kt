/*
 * Offsets come from the adapter position alone. The column is the position modulo spanCount, and
 * each column's start and end insets are fractions of spacing that add up to one full spacing
 * between neighbours. With spacing 30 and spanCount 3, no edge, the columns get (0,20), (10,10)
 * and (20,0), so each gap is 20+10 = 30. Every row after the first gets 30 before it.
 */
package widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Even spacing between the items of a list or grid of [spanCount] columns (rows when not
 * [vertical]); with [includeEdge] the outer edges get the same spacing.
 */
class SpacingItemDecoration(
    private val spacing: Int,
    private val includeEdge: Boolean = false,
    private val vertical: Boolean = true,
    private val spanCount: Int = 1,
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // A view with no adapter position gets no offset.
        if (position == RecyclerView.NO_POSITION) return
        val column = position % spanCount
        val start: Int
        val end: Int
        var before = 0
        var after = 0
        if (includeEdge) {
            start = spacing - column * spacing / spanCount
            end = (column + 1) * spacing / spanCount
            if (position < spanCount) before = spacing
            after = spacing
        } else {
            start = column * spacing / spanCount
            end = spacing - (column + 1) * spacing / spanCount
            if (position >= spanCount) before = spacing
        }
        if (vertical) {
            outRect.set(start, before, end, after)
        } else {
            outRect.set(before, start, after, end)
        }
    }
}
