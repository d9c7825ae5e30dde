/*
 * Holds at most one preloaded interstitial and shows it before resuming a caller's flow. preload
 * starts a single load and stores the ad it returns. showThen uses up that stored ad, and every
 * exit path, whether skipped, dismissed, failed or thrown, ends by calling onContinue. A 90-second
 * cooldown, counted from the last dismissal or show failure, controls when the next ad may show.
 */
package com.pelletix.ai.ads

import android.app.Activity
import android.content.Context
import android.os.SystemClock
import android.util.Log

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

/**
 * Preloads an interstitial and shows it on request.
 * Enforces a minimum gap (measured with [SystemClock.elapsedRealtime]) between shows.
 */
class InterstitialAdController(private val appContext: Context) {

    /**
     * The ready ad. It is cleared once showThen takes it, so each loaded ad is shown at most once.
     */
    private var loaded: InterstitialAd? = null
    /**
     * Stops a second load from starting while one is pending. Either load callback clears it.
     */
    private var loadInFlight = false
    /**
     * Elapsed-realtime stamp of the last dismissal or show failure. It stays 0 until the first
     * one.
     */
    private var lastShownElapsedMs = 0L

    /**
     * A load that is still pending can still set loaded when its callback fires.
     */
    fun reset() {
        loaded = null
        loadInFlight = false
    }

    fun preload(adUnitId: String) {
        val id = adUnitId.trim()
        if (id.isEmpty()) return
        // At most one ad is cached or loading at a time. Repeat calls do nothing until the ad is
        // used or the load fails.
        if (loaded != null || loadInFlight) return
        loadInFlight = true
        InterstitialAd.load(
            appContext,
            id,
            AdRequest.Builder().build(),
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) {
                    loadInFlight = false
                    loaded = ad
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    loadInFlight = false
                    loaded = null
                    Log.w(TAG, "Interstitial failed to load: ${error.message}")
                }
            },
        )
    }

    fun showThen(activity: Activity?, onContinue: () -> Unit) {
        if (activity == null) {
            onContinue()
            return
        }
        val now = SystemClock.elapsedRealtime()
        // Example: a stamp of 100_000 and a now of 150_000 give 50_000, which is under 90_000, so
        // the ad is skipped and the flow continues at once.
        if (now - lastShownElapsedMs < COOLDOWN_MS) {
            onContinue()
            return
        }
        val ad = loaded
        if (ad == null) {
            onContinue()
            return
        }
        // Cleared before showing, so a later showThen cannot reuse this ad. Another preload is
        // needed to fill it again.
        loaded = null
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                // The cooldown starts when the ad closes, and the caller's flow resumes only then.
                lastShownElapsedMs = SystemClock.elapsedRealtime()
                onContinue()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                Log.w(TAG, "Interstitial failed to show: ${adError.message}")
                lastShownElapsedMs = SystemClock.elapsedRealtime()
                onContinue()
            }

            override fun onAdShowedFullScreenContent() = Unit
        }
        // If show throws, no callback fires, so onContinue runs here. The cooldown stamp is left
        // unchanged.
        try {
            ad.show(activity)
        } catch (e: Exception) {
            Log.w(TAG, "Interstitial show threw", e)
            onContinue()
        }
    }

    companion object {
        private const val TAG = "PelletixInterstitial"
        private const val COOLDOWN_MS = 90_000L
    }
}
