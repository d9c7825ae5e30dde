// Stand-in for the Google Mobile Ads interstitial (see ../MobileAds.kt): a load hands back a blank
// ad; showing it reports shown, then dismissed, at once.
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError

abstract class InterstitialAdLoadCallback {
    open fun onAdLoaded(ad: InterstitialAd) {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
}

class InterstitialAd private constructor(val adUnitId: String) {
    var fullScreenContentCallback: FullScreenContentCallback? = null

    fun show(activity: Activity) {
        val callback = fullScreenContentCallback ?: return
        callback.onAdShowedFullScreenContent()
        callback.onAdDismissedFullScreenContent()
    }

    companion object {
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: InterstitialAdLoadCallback) {
            if (adUnitId.isBlank()) {
                callback.onAdFailedToLoad(LoadAdError(1, "Missing ad unit id"))
            } else {
                callback.onAdLoaded(InterstitialAd(adUnitId))
            }
        }
    }
}
