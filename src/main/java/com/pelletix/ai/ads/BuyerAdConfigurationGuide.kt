package com.pelletix.ai.ads

/**
 * Checklist when enabling real AdMob ads:
 *
 * 1. Put the banner and interstitial unit ids into the strings
 *    (`admob_banner_ad_unit_id`, `admob_interstitial_ad_unit_id`).
 * 2. Turn on `BuildConfig.ADS_ENABLED`.
 *
 * Blank unit ids fall back to the AdMob test units.
 */
object BuyerAdConfigurationGuide
