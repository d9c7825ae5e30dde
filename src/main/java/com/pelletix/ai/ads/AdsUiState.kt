/*
 * Holds ad settings read from the build flag and string resources. The effective getters put in
 * fixed unit ids whenever a configured id is blank.
 */
package com.pelletix.ai.ads

import android.content.Context
import com.pelletix.ai.BuildConfig
import com.pelletix.ai.R

data class AdsUiState(
    val enabled: Boolean = false,
    val bannerUnitId: String = "",
    val interstitialUnitId: String = ""
) {
    fun effectiveBannerUnitId(): String =
        bannerUnitId.trim().ifEmpty { "ca-app-pub-3940256099942544/6300978111" }

    fun effectiveInterstitialUnitId(): String =
        interstitialUnitId.trim().ifEmpty { "ca-app-pub-3940256099942544/1033173712" }
}

/**
 * Ids are trimmed here and again in the getters, so a resource holding only spaces still gets the
 * fallback id.
 */
fun Context.readAdsConfiguration(): AdsUiState =
    AdsUiState(
        enabled = BuildConfig.ADS_ENABLED,
        bannerUnitId = getString(R.string.admob_banner_ad_unit_id).trim(),
        interstitialUnitId = getString(R.string.admob_interstitial_ad_unit_id).trim()
    )
