package com.dradarex

/** Posted when an interstitial (splash or player) is closed. */
class AdClosedEvent

/** Posted when an ad unit's click limit is reached, with the ad unit's id. */
class AdRemovedEvent(val adId: String)

/** Posted after the remote config has been fetched and activated. */
class RemoteConfigFetchedEvent

/** The burst dialog's native ad finished loading; [isLoaded] is false when the load failed. */
class NativeDialogAdLoadedEvent(val isLoaded: Boolean)

/** The burst dialog's native ad was clicked. */
class NativeDialogAdClickedEvent
