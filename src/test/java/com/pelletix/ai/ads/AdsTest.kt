/*
 * Tests the ad layer. One test checks that the banner is present exactly when the build flag
 * enables ads, both on Home and after backing out of an interview. Another checks that the
 * interstitial controller keeps one ad per preload, holds it back during a cooldown and runs the
 * continuation exactly once on every show. A third checks that blank unit ids fall back to
 * built-in ids and that a failed banner load hides the banner.
 */
package com.pelletix.ai.ads

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.pelletix.ai.BuildConfig
import com.pelletix.ai.MainActivity
import com.pelletix.ai.openTrack
import com.pelletix.ai.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Searches the view tree depth-first for any AdView.
     */
    private fun View.hasAdView(): Boolean =
        this is AdView || (this is ViewGroup && (0 until childCount).any { getChildAt(it).hasAdView() })

    @Test
    fun bannerShowsOnlyWithAdsOnAndLeavingAnInterviewGoesBack() {
        // Holds in the default build and in one built with -Dads.enabled=true.
        rule.waitForText("Interview coach")
        // Comparing with the flag checks both ways: an AdView must be present when ads are on and
        // absent when they are off.
        assertEquals(BuildConfig.ADS_ENABLED, rule.activity.window.decorView.hasAdView())
        rule.openTrack("Software Developer")
        rule.activity.onBackPressedDispatcher.onBackPressed()
        rule.waitForText("Interview coach")
        assertEquals(BuildConfig.ADS_ENABLED, rule.activity.window.decorView.hasAdView())
    }

    /**
     * JUnit builds a new test instance for each test, so each test gets a fresh controller and a
     * fresh bare activity.
     */
    private val controller = InterstitialAdController(ApplicationProvider.getApplicationContext())
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Reads the private field "loaded" by reflection, so renaming that field breaks this test.
     */
    private fun loaded(): Any? = InterstitialAdController::class.java.getDeclaredField("loaded")
        .apply { isAccessible = true }.get(controller)

    /**
     * Counts how often the continuation runs during showThen. Each assertion of 1 means it ran
     * synchronously and exactly once, whether or not an ad was shown.
     */
    private fun showCountingContinues(target: Activity?): Int {
        var continued = 0
        controller.showThen(target) { continued++ }
        return continued
    }

    @Test
    fun interstitialShowsOncePerLoadOutsideTheCooldownAndOtherwiseContinues() {
        // With nothing loaded, showing just continues.
        assertEquals(1, showCountingContinues(activity))
        // A blank unit id loads nothing.
        controller.preload("  ")
        assertNull(loaded())
        controller.preload("unit")
        val ad = loaded()
        assertNotNull(ad)
        // Preloading while an ad is waiting keeps the same ad object.
        controller.preload("unit")
        assertEquals(ad, loaded())
        // Within 90 s of boot the cooldown holds the ad back.
        assertEquals(1, showCountingContinues(activity))
        assertEquals(ad, loaded())
        // A null activity also just continues.
        assertEquals(1, showCountingContinues(null))

        // Once 91 s have passed, the cooldown is over, and showing uses up the ad.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(91))
        assertEquals(1, showCountingContinues(activity))
        assertNull(loaded())
        controller.preload("unit")
        // Showing straight after a show keeps the new ad, so a show restarts the cooldown.
        assertEquals(1, showCountingContinues(activity))
        assertNotNull(loaded())
        controller.reset()
        assertNull(loaded())
    }

    @Test
    fun blankUnitIdsFallBackToTestUnitsAndAFailedBannerHidesItsSpace() {
        // Blank unit ids fall back to the built-in ids, and surrounding spaces are trimmed from
        // real ids.
        assertEquals("ca-app-pub-3940256099942544/6300978111", AdsUiState(bannerUnitId = "  ").effectiveBannerUnitId())
        assertEquals("ca-app-pub-3940256099942544/1033173712", AdsUiState().effectiveInterstitialUnitId())
        assertEquals("unit-1", AdsUiState(bannerUnitId = " unit-1 ").effectiveBannerUnitId())
        val visible = mutableStateOf(true)
        // Any load failure sets the shared visibility state to false.
        AdMobBannerListener(visible).onAdFailedToLoad(LoadAdError(3, "no fill"))
        assertFalse(visible.value)
    }
}
