/*
 * Fills each view field of a ParsingViewHolder by finding its id in the row view and checking the
 * view's type. findRequiredViewAsType fails with the field's name when a view is missing or has
 * the wrong type.
 */
package com.garlabex.genera_history.binder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import butterknife.Unbinder
import com.garlabex.genera_history.R
import butterknife.internal.Utils

class `ParsingViewBinder$ParsingViewHolder_ViewBinding`(target: ParsingViewBinder.ParsingViewHolder, source: View) :
    Unbinder {
    init {
        target.source = Utils.findRequiredViewAsType(source, R.id.source, "field 'source'", TextView::class.java)
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView::class.java)
        target.status = Utils.findRequiredViewAsType(source, R.id.status, "field 'status'", TextView::class.java)
        target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView::class.java)
        target.more = Utils.findRequiredViewAsType(source, R.id.more, "field 'more'", ImageView::class.java)
        target.retry = Utils.findRequiredViewAsType(source, R.id.retry, "field 'retry'", ImageView::class.java)
    }

    /**
     * Nothing is released here, so the fields keep their views.
     */
    override fun unbind() {}
}
