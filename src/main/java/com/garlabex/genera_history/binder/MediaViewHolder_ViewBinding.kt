/*
 * Fills the media row holder's view fields by looking up each id in the inflated row and checking
 * its type. This binding is meant to be created once per row view.
 */
package com.garlabex.genera_history.binder

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import butterknife.Unbinder
import butterknife.internal.Utils
import com.garlabex.genera_history.R
import com.garlabex.genera_history.widget.DownloadProgressView

/**
 * Assigns each view field of the media row's holder from the inflated row, the way the parsing row's
 * binding does. unbind does nothing, so the fields stay set.
 */
class `MediaViewBinder$MediaViewHolder_ViewBinding`(holder: MediaViewBinder.MediaViewHolder, source: View) :
    Unbinder {
    init {
        // findRequiredViewAsType throws if the id is missing from the row or the view has a
        // different class. The quoted field name appears in that error.
        holder.controller = Utils.findRequiredViewAsType(source, R.id.controller, "field 'controller'", ImageView::class.java)
        holder.itemContent = Utils.findRequiredViewAsType(source, R.id.item_content, "field 'itemContent'", RelativeLayout::class.java)
        holder.more = Utils.findRequiredViewAsType(source, R.id.more, "field 'more'", ImageView::class.java)
        holder.player = Utils.findRequiredViewAsType(source, R.id.player, "field 'player'", ImageView::class.java)
        holder.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", DownloadProgressView::class.java)
        holder.source = Utils.findRequiredViewAsType(source, R.id.source, "field 'source'", TextView::class.java)
        holder.status = Utils.findRequiredViewAsType(source, R.id.status, "field 'status'", TextView::class.java)
        holder.thumbnail = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'thumbnail'", ImageView::class.java)
        holder.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView::class.java)
    }

    /**
     * The fields are not reset to null, so the holder keeps its references to the views after
     * unbind.
     */
    override fun unbind() {}
}
