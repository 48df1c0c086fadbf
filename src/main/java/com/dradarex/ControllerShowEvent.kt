package com.dradarex

/** Posted by the player's view when its controller bars are shown (true) or hidden (false). */
class ControllerShowEvent(val isShowing: Boolean)
