/*
 * Spreads rows apart by a spacing given in dp and converted to whole pixels.
 */
package com.dradarex

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Leaves a gap around each row of a list. */
class SpacingItemDecoration(private val spacingDp: Float = 4f) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // The result is truncated, so 4dp at a density of 2.75 gives 11px.
        val spacing = (spacingDp * view.resources.displayMetrics.density).toInt()
        // Every row gets all four insets, so the gap between two adjacent rows is twice the
        // vertical spacing.
        outRect.set(2 * spacing, spacing, 2 * spacing, spacing)
    }
}
