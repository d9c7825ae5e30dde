/*
 * Checks the read-aloud coordinator against Robolectric's text-to-speech shadow. A tap creates the
 * engine, and the test completes the engine's init by hand. The reply is then spoken, and
 * playingMessageId holds that message's id until the utterance finishes. Tapping the same message
 * again stops the engine, and blank text creates no engine. A failed init sends every later tap to
 * onUnavailable until shutdown, after which taps report nothing; the unavailable field counts
 * those callbacks across a test.
 */
package com.pelletix.ai.tts

import android.content.Context
import android.os.Looper
import android.speech.tts.TextToSpeech
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech

@RunWith(RobolectricTestRunner::class)
class InterviewTtsCoordinatorTest {
    private val coordinator = InterviewTtsCoordinator(ApplicationProvider.getApplicationContext<Context>())
    private var unavailable = 0

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Running one queued task instead of idling leaves the rest of the queue for the test, so
     * right after this the reply still counts as playing and a later idle() clears it.
     */
    private fun readyEngine(): ShadowTextToSpeech {
        coordinator.toggle("m1", "First reply", onUnavailable = { unavailable++ })
        idle()
        val engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        engine.onInitListener.onInit(TextToSpeech.SUCCESS)
        shadowOf(Looper.getMainLooper()).runOneTask()
        return engine
    }

    @Test
    fun aReplyPlaysUntilItsUtteranceIsDoneAndASecondTapStopsIt() {
        val engine = readyEngine()
        assertEquals("First reply", engine.lastSpokenText)
        assertEquals("m1", coordinator.playingMessageId.value)
        idle()
        assertNull(coordinator.playingMessageId.value)
        coordinator.toggle("m2", "Second reply") { unavailable++ }
        coordinator.toggle("m2", "Second reply") { unavailable++ }
        idle()
        assertTrue(engine.isStopped)
        assertNull(coordinator.playingMessageId.value)
        assertEquals(0, unavailable)
    }

    @Test
    fun blankTextIsIgnoredAndAFailedInitReportsEveryTapUntilShutdown() {
        coordinator.toggle("m0", "   ") { unavailable++ }
        idle()
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance())
        coordinator.toggle("m1", "Reply") { unavailable++ }
        idle()
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).onInitListener.onInit(TextToSpeech.ERROR)
        idle()
        coordinator.toggle("m1", "Reply") { unavailable++ }
        idle()
        // Two reports: the tap that met the failed init and the tap after it; the blank tap
        // counted none.
        assertEquals(2, unavailable)
        coordinator.shutdown()
        idle()
        coordinator.toggle("m1", "Reply") { unavailable++ }
        idle()
        assertEquals(2, unavailable)
    }
}
