// Stand-in for the Google Mobile Ads SDK (no ad service is rebuilt here): only the members the app
// calls. Nothing goes to the network; a load succeeds with a blank ad through the same callbacks.
package com.google.android.gms.ads

import android.content.Context
import android.view.View

object MobileAds {
    fun initialize(context: Context, onComplete: () -> Unit) = onComplete()
}

open class AdError(val code: Int, val message: String)

class LoadAdError(code: Int, message: String) : AdError(code, message)

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class AdSize private constructor(val width: Int, val height: Int) {
    companion object {
        val BANNER = AdSize(320, 50)
    }
}

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
}

abstract class FullScreenContentCallback {
    open fun onAdShowedFullScreenContent() {}
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
}

/** A banner that draws nothing: the space it is given stays blank. */
class AdView(context: Context) : View(context) {
    var adUnitId: String = ""
    var adListener: AdListener? = null
    var adSize: AdSize? = null
        private set

    fun setAdSize(size: AdSize) {
        adSize = size
    }

    fun loadAd(request: AdRequest) {
        val listener = adListener ?: return
        if (adUnitId.isBlank() || adSize == null) {
            listener.onAdFailedToLoad(LoadAdError(1, "Missing ad unit id or size"))
        } else {
            listener.onAdLoaded()
        }
    }

    fun destroy() {
        adListener = null
    }
}
