/*
 * Speaks one chat message at a time through a TextToSpeech engine that is built lazily, and
 * publishes the id of the message being spoken as a StateFlow. toggle, stop and shutdown each post
 * their work to the main looper, so the engine, the flags and pendingSpeak change in posting order
 * on one thread. The first toggle stores its request in pendingSpeak and starts the engine; the
 * init callback then applies the voice settings and speaks that request. After a failed init,
 * every toggle reports unavailability until shutdown resets the flags.
 */
package com.pelletix.ai.tts

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.util.Log
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Single-engine TTS for chat bubbles: one utterance at a time, locale from [TtsVoiceLocale] prefs.
 */
class InterviewTtsCoordinator(context: Context) {

    /**
     * Stays null until the first toggle builds it, and becomes null again after a failed init or
     * after shutdown.
     */
    private var tts: TextToSpeech? = null
    @SuppressLint("StaticFieldLeak")
    private val appContext = context.applicationContext

    /**
     * Every state change is posted here, and the listener also posts its clears here, so no field
     * is written from the engine's thread.
     */
    private val main = Handler(Looper.getMainLooper())
    /**
     * Set only after init reports SUCCESS and the settings and listener are applied; startSpeaking
     * refuses to speak while it is false.
     */
    private val ready = AtomicBoolean(false)
    /** True after [TextToSpeech] init failed or threw — avoid retrying construction on every tap. */
    private val failed = AtomicBoolean(false)
    /** Prevents duplicate [TextToSpeech] constructors / duplicate engine teardown. */
    private val initStarted = AtomicBoolean(false)
    /**
     * Holds the message id and trimmed text waiting for init to finish. A later toggle made during
     * init replaces it, so only the latest tap is spoken.
     */
    private var pendingSpeak: Pair<String, String>? = null

    /**
     * The value is also used as the utterance id, which is how the listener matches a callback to
     * the message shown as playing.
     */
    private val _playingMessageId = MutableStateFlow<String?>(null)
    val playingMessageId: StateFlow<String?> = _playingMessageId.asStateFlow()

    /**
     * Done and error callbacks all funnel into clearIfPlaying; onStart does nothing because the id
     * is already set before speak is called.
     */
    private val utteranceListener = object : UtteranceProgressListener() {
        override fun onStart(utteranceId: String?) {}

        override fun onDone(utteranceId: String?) {
            clearIfPlaying(utteranceId)
        }

        @Deprecated("Deprecated in Java")
        override fun onError(utteranceId: String?) {
            clearIfPlaying(utteranceId)
        }

        override fun onError(utteranceId: String?, errorCode: Int) {
            clearIfPlaying(utteranceId)
        }

        private fun clearIfPlaying(utteranceId: String?) {
            main.post {
                // Comparing ids stops a late onDone from an earlier, flushed utterance from
                // clearing the state of a newer message.
                if (utteranceId != null && _playingMessageId.value == utteranceId) {
                    _playingMessageId.value = null
                }
            }
        }
    }

    /**
     * @param onUnavailable Called on main thread when speech cannot start (TTS error or init failure).
     */
    fun toggle(messageId: String, text: String, onUnavailable: () -> Unit) {
        // Blank text returns before anything is posted, so it neither stops current playback nor
        // starts the engine.
        val clean = text.trim()
        if (clean.isEmpty()) return

        main.post {
            // Tapping the message that is already playing stops it instead of restarting it.
            if (_playingMessageId.value == messageId) {
                stopInternal()
                return@post
            }

            if (failed.get()) {
                onUnavailable()
                return@post
            }

            if (ready.get() && tts != null) {
                startSpeaking(messageId, clean, onUnavailable)
                return@post
            }

            // The request is stored before the initStarted check, so a tap made while init is in
            // flight still becomes the request that gets spoken.
            pendingSpeak = messageId to clean
            if (!initStarted.compareAndSet(false, true)) {
                // Init already in flight; pendingSpeak will run when the engine is ready.
                return@post
            }

            try {
                // The init callback keeps this call's onUnavailable, and that callback is also
                // used for whatever request is pending when init ends.
                tts = TextToSpeech(appContext) { status ->
                    main.post {
                        if (status != TextToSpeech.SUCCESS) {
                            Log.e(TAG, "TTS init failed status=$status")
                            failed.set(true)
                            initStarted.set(false)
                            pendingSpeak = null
                            // On failure the engine is shut down and the pending request is
                            // dropped, and failed stays true until shutdown clears it.
                            tts?.shutdown()
                            tts = null
                            onUnavailable()
                            return@post
                        }
                        // Settings and the listener are applied before ready is set, so the first
                        // utterance uses the stored preferences and its completion is tracked.
                        applyVoiceSettingsInternal()
                        tts?.setOnUtteranceProgressListener(utteranceListener)
                        ready.set(true)
                        val p = pendingSpeak
                        pendingSpeak = null
                        if (p != null) startSpeaking(p.first, p.second, onUnavailable)
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "TTS constructor failed", e)
                failed.set(true)
                initStarted.set(false)
                pendingSpeak = null
                tts = null
                onUnavailable()
            }
        }
    }

    fun stop() {
        main.post { stopInternal() }
    }

    /**
     * Along with stopping, this resets failed, initStarted and ready, so the next toggle builds a
     * fresh engine even after an earlier failure.
     */
    fun shutdown() {
        main.post {
            stopInternal()
            try {
                tts?.shutdown()
            } catch (_: Exception) {}
            tts = null
            ready.set(false)
            failed.set(false)
            initStarted.set(false)
            pendingSpeak = null
            _playingMessageId.value = null
        }
    }

    /**
     * The playing id is cleared here directly rather than left to a listener callback after stop.
     */
    private fun stopInternal() {
        try {
            tts?.stop()
        } catch (_: Exception) {}
        _playingMessageId.value = null
    }

    private fun applyVoiceSettingsInternal() {
        val engine = tts ?: return
        val choice = TtsVoiceLocale.fromPrefs(appContext)
        choice.applyTo(engine, appContext)
    }

    /**
     * Callers reach this only on the main thread, either from toggle or from the init callback.
     */
    private fun startSpeaking(messageId: String, text: String, onUnavailable: () -> Unit) {
        val engine = tts ?: run {
            onUnavailable()
            return
        }
        if (!ready.get()) {
            onUnavailable()
            return
        }
        try {
            // Stopping first discards any queued speech before the new message starts.
            engine.stop()
        } catch (_: Exception) {}
        // Settings are re-read for every message, so a change to the locale or speed preference
        // takes effect on the next message spoken.
        applyVoiceSettingsInternal()
        // The id is set before speak, so a fast onDone can already find it and clear it.
        _playingMessageId.value = messageId
        val result = try {
            engine.speak(text, TextToSpeech.QUEUE_FLUSH, null, messageId)
        } catch (e: Exception) {
            Log.e(TAG, "speak threw", e)
            TextToSpeech.ERROR
        }
        // A speak that returns ERROR or throws clears the playing state and calls onUnavailable.
        if (result == TextToSpeech.ERROR) {
            _playingMessageId.value = null
            onUnavailable()
        }
    }

    companion object {
        private const val TAG = "InterviewTts"
    }
}
