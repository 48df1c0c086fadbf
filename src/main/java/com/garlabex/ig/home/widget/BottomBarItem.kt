/*
 * Builds one bottom-bar tab whose label and top icon are tinted with one color for the selected
 * state and another for the unselected state. createView inflates the layout, gives it a ripple
 * background, paints it for the current selected value and tags the view with this item. Setting
 * selected afterwards repaints the stored view the same way. iconResId must be set before either
 * path runs.
 */
package com.garlabex.ig.home.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.graphics.drawable.DrawableCompat
import com.dradarex.AppHolder
import androidx.core.view.ViewCompat
import com.garlabex.video.downloader.instagram.R

class BottomBarItem : ListItem() {

    private var textView: TextView? = null
    private var itemView: View? = null
    var tag: String? = null

    var iconResId: Int? = null

    /**
     * These are color resource ids, not color values; each repaint resolves them through
     * AppHolder's context.
     */
    private var activeColor = R.color.colorAccent
    private var inactiveColor = R.color.color_text2

    // Recolors the label and its icon once the view has been created.
    var selected = false
        set(value) {
            field = value
            // Before createView there is no view to paint, so only the flag is stored, and
            // createView reads it later to choose the colors.
            if (itemView == null) {
                return
            }
            if (value) {
                textView!!.setTextColor(AppHolder.getContext().resources.getColor(activeColor))
                // mutate() gives this icon its own state, so tinting it does not change other
                // drawables loaded from the same resource; iconResId!! throws if no icon was set.
                val d = AppHolder.getContext().resources.getDrawable(iconResId!!).mutate()
                DrawableCompat.wrap(d)
                DrawableCompat.setTint(d, AppHolder.getContext().resources.getColor(activeColor))
                textView!!.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null)
            } else {
                textView!!.setTextColor(AppHolder.getContext().resources.getColor(inactiveColor))
                val d = AppHolder.getContext().resources.getDrawable(iconResId!!).mutate()
                DrawableCompat.wrap(d)
                DrawableCompat.setTint(d, AppHolder.getContext().resources.getColor(inactiveColor))
                textView!!.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null)
            }
            // The label text is set again on every change of selected.
            textView!!.text = label
        }

    fun getItemView(): View? {
        return itemView
    }

    fun getTextView(): TextView? {
        return textView
    }

    override fun createView(parent: ViewGroup): View {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.bottombaritem, parent, false)
        // Storing the view here is what lets the selected setter repaint it later.
        itemView = view

        ViewCompat.setBackground(itemView!!, TabRippleDrawable())
        textView = itemView!!.findViewById(R.id.bottomtext) as TextView
        if (selected) {
            textView!!.setTextColor(
                    AppHolder.getContext().resources.getColor(
                            activeColor
                    )
            )
            val d = AppHolder.getContext().resources.getDrawable(iconResId!!).mutate()
            DrawableCompat.wrap(d)
            DrawableCompat.setTint(
                    d,
                    AppHolder.getContext().resources.getColor(activeColor)
            )
            textView!!.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null)
        } else {
            textView!!.setTextColor(
                    AppHolder.getContext().resources.getColor(
                            inactiveColor
                    )
            )
            val d = AppHolder.getContext().resources.getDrawable(iconResId!!).mutate()
            DrawableCompat.wrap(d)
            DrawableCompat.setTint(
                    d,
                    AppHolder.getContext().resources.getColor(inactiveColor)
            )
            textView!!.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null)
        }

        textView!!.text = label
        // The view's tag points back to this item, so code that holds only the view can reach it.
        itemView!!.tag = this
        return itemView!!
    }
}
