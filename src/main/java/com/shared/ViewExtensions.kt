package com.shared

import android.view.View
import com.dradarex.ViewAnimator

/** ViewAnimator's show and hide, called on the view. */
fun View.show() = ViewAnimator.show(this)

fun View.hide() = ViewAnimator.hide(this)
