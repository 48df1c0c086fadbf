/*
 * Decides whether a media item is still unseen and puts Material badges on views as their
 * foreground. Videos count as unseen when no saved playback progress exists for their path, and
 * images go by ImageBadgePrefs. attachBadge and showBadge both make a badge, set it as a
 * FrameLayout's foreground and store it under the R.id.item_badge tag. They also add a layout
 * listener that re-anchors the badge. clearBadge reads that tag to decide whether to drop the
 * foreground.
 */
package com.garlabex.genera_history.binder

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.garlabex.genera_history.R
import com.dradarex.AppHolder
import com.dradarex.DimenUtil
import com.dradarex.ImageBadgePrefs
import com.dradarex.MediaItem
import com.google.android.material.badge.BadgeDrawable

/** The "new" badges: on a media row of the history list, and on an item of the home screen's bottom bar. */
object BadgeHelper {

/**
 * item.path must be non-null for both kinds, or the !! throws a NullPointerException.
 */
fun isUnseen(item: MediaItem): Boolean {
    var isUnseen: Boolean
    if (item.isVideo) {
        isUnseen = isVideoUnseen(item.path!!)
    } else {
        isUnseen = !ImageBadgePrefs.isViewed(item.path!!)
    }
    return isUnseen
}

private fun isVideoUnseen(filePath: String): Boolean {
    val sp = AppHolder.context
        .getSharedPreferences("JZVD_PROGRESS", Context.MODE_PRIVATE)
    return sp.getLong("newVersion:file://$filePath", -1) == -1L
}

fun clearBadge(parent: FrameLayout) {
    (parent.getTag(R.id.item_badge) as BadgeDrawable?)?.let {
        parent.foreground = null
    }
}

fun attachBadge(viewHolder: MediaViewBinder.MediaViewHolder) {
    val badge = BadgeDrawable.create(viewHolder.itemView.context).apply {
        horizontalOffset = DimenUtil.dpToPx(8f)
        verticalOffset = DimenUtil.dpToPx(8f)
    }
    (viewHolder.itemView as FrameLayout).foreground = badge
    viewHolder.itemView.setTag(R.id.item_badge, badge)
    // Badge bounds depend on the anchor's position, so they are recomputed on every layout;
    // itemContent must be non-null by then or the !! throws.
    viewHolder.itemView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
        override fun onLayoutChange(
            view: View?,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            oldLeft: Int,
            oldTop: Int,
            oldRight: Int,
            oldBottom: Int
        ) {
            badge.updateBadgeCoordinates(viewHolder.itemContent!!, viewHolder.itemView as ViewGroup)
        }
    })
}

fun showBadge(anchor: View, parent: FrameLayout, count: Int) {
    val badge = BadgeDrawable.create(anchor.context).apply {
        // With a positive count, the count is shown and the vertical offset is 4dp. Zero or
        // negative uses 0dp.
        if (count > 0) {
            number = count
        }
        horizontalOffset = DimenUtil.dpToPx(8f)
        verticalOffset = DimenUtil.dpToPx(if (count <= 0) 0f else 4f)
    }
    parent.foreground = badge
    parent.setTag(R.id.item_badge, badge)
    // Each call registers one more listener on parent.
    parent.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
        override fun onLayoutChange(
            view: View?,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            oldLeft: Int,
            oldTop: Int,
            oldRight: Int,
            oldBottom: Int
        ) {
            badge.updateBadgeCoordinates(anchor, parent)
        }
    })
}
}
