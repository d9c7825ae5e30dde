/*
 * Shows an AdMob banner in a fixed 50 dp strip and removes it if loading fails. A blank unit id
 * draws nothing. Otherwise a remembered visibility flag goes to the listener, which clears it on
 * failure so the next recomposition returns early. The AdView is destroyed when Compose releases
 * the view.
 */
package com.pelletix.ai.ads

import android.content.Context
import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.pelletix.ai.ui.theme.SurfaceCard

private const val BANNER_HEIGHT_DP = 50
private const val TAG = "PelletixBanner"

@Composable
fun AdMobBanner(
    unitId: String,
    modifier: Modifier = Modifier
) {
    val id = unitId.trim()
    if (id.isEmpty()) return

    // Keyed on the trimmed id, so changing to a new id starts visible again even after an earlier
    // failure.
    val visible = remember(id) { mutableStateOf(true) }
    if (!visible.value) return

    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(BANNER_HEIGHT_DP.dp)
            .background(SurfaceCard),
        contentAlignment = Alignment.TopStart
    ) {
        // Remembered so recomposition keeps the same factory. AndroidView calls it once to build
        // the AdView, attach the listener and start the load.
        val factory: (Context) -> AdView = remember(id, visible) {
            { ctx ->
                AdView(ctx).apply {
                    setAdSize(AdSize.BANNER)
                    adUnitId = id
                    adListener = AdMobBannerListener(visible)
                    loadAd(AdRequest.Builder().build())
                }
            }
        }
        val onRelease: (AdView) -> Unit = remember {
            { adView ->
                try {
                    // A failure in destroy is only logged, so it does not escape the release
                    // callback.
                    adView.destroy()
                } catch (e: Exception) {
                    Log.w(TAG, "Banner destroy", e)
                }
            }
        }
        AndroidView(
            factory = factory,
            modifier = Modifier.fillMaxWidth(),
            onRelease = onRelease
        )
    }
}
