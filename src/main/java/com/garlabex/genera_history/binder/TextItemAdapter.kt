/*
 * Shows plain strings as list rows built in code, with no layout file. Each row is a single
 * TextView that onCreateViewHolder styles once. onBindViewHolder only sets the text and the
 * position tag.
 */
package com.garlabex.genera_history.binder

import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlabex.genera_history.R
import com.dradarex.DimenUtil
import com.drakeet.multitype.ItemViewBinder

class TextItemAdapter : ItemViewBinder<String, TextItemAdapter.TextViewHolder>() {
    class TextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): TextViewHolder {
        val textView = TextView(parent.context)
        /**
         * Sizes in sp scale with the user's font-size setting.
         */
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        textView.setTextColor(Color.BLACK)
        /**
         * Only the left side gets padding, 16dp; the other sides stay 0.
         */
        textView.setPadding(DimenUtil.dpToPx(16f), 0, 0, 0)
        /**
         * The row is full width and its height fits the text.
         */
        textView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return TextViewHolder(textView)
    }

    override fun onBindViewHolder(holder: TextViewHolder, item: String) {
        val textView = holder.itemView as TextView
        textView.text = item
        // Stores the row's position, which can be RecyclerView.NO_POSITION (-1) while updates are
        // pending.
        textView.setTag(R.id.position, holder.adapterPosition)
    }
}
