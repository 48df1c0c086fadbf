package com.dradarex

/** Told when a parsing row's status changes (the list's row holder); matched to its row by [entityId]. */
interface ParsingStatusListener {
    val entityId: Int

    fun setStatus(status: Int)
}
