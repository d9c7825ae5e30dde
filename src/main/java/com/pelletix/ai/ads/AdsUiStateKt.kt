@file:JvmName("AdsUiStateKt")

package com.pelletix.ai.ads

import android.content.Context
import com.pelletix.ai.BuildConfig
import com.pelletix.ai.R

/**
 * Only the build flag turns ads on; the unit ids come from string resources, trimmed.
 */
fun Context.readAdsConfiguration(): AdsUiState =
    AdsUiState(
        enabled = BuildConfig.ADS_ENABLED,
        bannerUnitId = getString(R.string.admob_banner_ad_unit_id).trim(),
        interstitialUnitId = getString(R.string.admob_interstitial_ad_unit_id).trim()
    )
