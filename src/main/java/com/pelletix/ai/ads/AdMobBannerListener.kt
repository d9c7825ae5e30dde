/*
 * Logs the load error and sets the shared flag to false, which makes AdMobBanner return before
 * drawing.
 */
package com.pelletix.ai.ads

import android.util.Log
import androidx.compose.runtime.MutableState
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError

internal class AdMobBannerListener(
    private val visible: MutableState<Boolean>
) : AdListener() {
    override fun onAdFailedToLoad(error: LoadAdError) {
        Log.w("PelletixBanner", "Banner failed: ${error.message}")
        visible.value = false
    }
}
