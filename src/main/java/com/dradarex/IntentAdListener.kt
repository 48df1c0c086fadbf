package com.dradarex

import android.content.Intent
import com.google.android.gms.ads.AdListener

/** An ad listener that carries the intent to start once the ad is closed. */
open class IntentAdListener : AdListener() {
    var intent: Intent? = null
}
