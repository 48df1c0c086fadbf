package com.dradarex

import android.view.View

/** Shows and hides views for the screens and the ads; a null view is left alone. */
object ViewAnimator {

    @JvmStatic
    fun show(view: View?) {
        view?.visibility = View.VISIBLE
    }

    @JvmStatic
    fun hide(view: View?) {
        view?.visibility = View.GONE
    }

    /** Hides the view and keeps its room in the layout. */
    @JvmStatic
    fun makeInvisible(view: View?) {
        view?.visibility = View.INVISIBLE
    }
}
