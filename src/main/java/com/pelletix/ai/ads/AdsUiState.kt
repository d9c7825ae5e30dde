package com.pelletix.ai.ads

data class AdsUiState(
    val enabled: Boolean = false,
    val bannerUnitId: String = "",
    val interstitialUnitId: String = ""
) {
    /**
     * A blank or whitespace-only id falls back to the AdMob test unit, so the result is never
     * empty.
     */
    fun effectiveBannerUnitId(): String =
        bannerUnitId.trim().ifEmpty { "ca-app-pub-3940256099942544/6300978111" }

    fun effectiveInterstitialUnitId(): String =
        interstitialUnitId.trim().ifEmpty { "ca-app-pub-3940256099942544/1033173712" }
}
