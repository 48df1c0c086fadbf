package com.dradarex

/** The loaded ads per ad unit, each unit with its own loader. */
abstract class AdCache<T, L : AdUnitLoader<T>> {
    private val adViews: MutableMap<String, T?> = HashMap()
    private val loaders: MutableMap<String, L> = HashMap()

    abstract fun createLoader(adId: String, adViews: MutableMap<String, T?>): L

    /** Returns the unit's loaded ad; without one it (re)starts the unit's load and returns null. */
    fun getAdFromCache(adId: String): T? {
        val loader = loaders.getOrPut(adId) { createLoader(adId, adViews) }
        if (loader.isLoaded()) {
            return adViews[adId]
        }
        loader.resetAd(loader.isMaxFailuresReached())
        return null
    }
}
