package com.garlabex.genera_base.ad.activity

import android.os.Bundle
import com.garlabex.genera_base.ad.SplashNativeAd
import com.garlabex.genera_base.base.BaseActivity

/** The splash screen SplashNativeAd.showSplash starts: the splash layout, then the splash ad. */
class SplashNativeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SplashNativeAd.showSplashWithoutAd(this)
    }
}
