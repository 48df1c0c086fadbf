package com.dradarex

/** Load state of one ad unit; a loaded ad is published into adViews under the unit id. */
abstract class AdUnitLoader<T>(private val id: String, private val views: MutableMap<String, T?>) {

    abstract fun isMaxFailuresReached(): Boolean

    abstract fun isLoaded(): Boolean

    abstract fun isLoading(): Boolean

    abstract fun loadAd()

    open fun getAdViews(): MutableMap<String, T?> = views

    open fun getAdId(): String = id

    /** Starts a new load unless one is running; with force it starts one anyway. */
    open fun resetAd(force: Boolean) {
        if (force || !isLoading()) {
            loadAd()
        }
    }

    /** Drops the used ad and loads the next one. */
    open fun loadNextAd() {
        getAdViews()[getAdId()] = null
        loadAd()
    }
}
