/*
 * Drives Android's SpeechRecognizer to dictate an answer and reports back through three callbacks:
 * listening on or off, text, and errors mapped to VoiceInputError. start stores the trimmed draft,
 * creates the recognizer on first use and reuses it afterwards, then asks for free-form speech
 * with partial results in the given language. The listener sends each partial and final
 * hypothesis, placed after the draft, to onResult. cancel stops listening but keeps the
 * recognizer; release is the only place it is destroyed.
 */
package com.pelletix.ai.voice

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer

/** Why voice input stopped without a result. */
sealed class VoiceInputError {
    data object RecognizerUnavailable : VoiceInputError()
    data object StartFailed : VoiceInputError()
    data object NoSpeech : VoiceInputError()
    data object PermissionDenied : VoiceInputError()
    data object AudioError : VoiceInputError()
    data object Busy : VoiceInputError()
    data object Network : VoiceInputError()
    data object ClientError : VoiceInputError()
    /**
     * Codes that match no case below keep their raw value here.
     */
    data class Unknown(val code: Int) : VoiceInputError()

    companion object {
        /** Maps a [SpeechRecognizer] error code. */
        fun fromRecognizerError(code: Int): VoiceInputError = when (code) {
            // Both timeout and server failures are reported as Network.
            SpeechRecognizer.ERROR_NETWORK, SpeechRecognizer.ERROR_NETWORK_TIMEOUT, SpeechRecognizer.ERROR_SERVER -> Network
            SpeechRecognizer.ERROR_AUDIO -> AudioError
            SpeechRecognizer.ERROR_CLIENT -> ClientError
            // A speech timeout and a result that matches nothing are both treated as no speech.
            SpeechRecognizer.ERROR_SPEECH_TIMEOUT, SpeechRecognizer.ERROR_NO_MATCH -> NoSpeech
            SpeechRecognizer.ERROR_RECOGNIZER_BUSY -> Busy
            SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS -> PermissionDenied
            else -> Unknown(code)
        }
    }
}

/**
 * Android's [SpeechRecognizer] for the answer field. Recognised text (partial results as they
 * come) is handed on after the draft the user had typed when listening started.
 */
class VoiceInputController(
    private val context: Context,
    private val onListeningChanged: (Boolean) -> Unit,
    private val onResult: (String) -> Unit,
    private val onError: (VoiceInputError) -> Unit,
) {
    /**
     * Null until the first start and again after release; between those points, every start reuses
     * the same instance.
     */
    private var recognizer: SpeechRecognizer? = null
    /**
     * The trimmed draft captured by start. deliver puts it in front of every result until the next
     * start.
     */
    private var baseText = ""

    /**
     * The system is asked afresh on each read, and start checks it before doing anything else.
     */
    val isAvailable: Boolean
        get() = SpeechRecognizer.isRecognitionAvailable(context)

    /**
     * Only results and errors matter here; the other callbacks are left empty.
     */
    private val listener = object : RecognitionListener {
        override fun onReadyForSpeech(params: Bundle?) {}
        override fun onBeginningOfSpeech() {}
        override fun onRmsChanged(rmsdB: Float) {}
        override fun onBufferReceived(buffer: ByteArray?) {}
        override fun onEndOfSpeech() {}
        override fun onEvent(eventType: Int, params: Bundle?) {}

        // Each partial result sends the draft plus the recognizer's current best text, not only
        // the newly heard words.
        override fun onPartialResults(partialResults: Bundle?) = deliver(partialResults)

        // The final text is delivered before listening is reported as off.
        override fun onResults(results: Bundle?) {
            deliver(results)
            onListeningChanged(false)
        }

        // Listening is reported as off before the error is passed on.
        override fun onError(error: Int) {
            onListeningChanged(false)
            onError(VoiceInputError.fromRecognizerError(error))
        }
    }

    private fun deliver(bundle: Bundle?) {
        val spoken = bundle?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull()?.trim()
        if (spoken.isNullOrEmpty()) return
        onResult(if (baseText.isEmpty()) spoken else "$baseText $spoken")
    }

    fun start(baseText: String, languageTag: String) {
        if (!isAvailable) {
            onError(VoiceInputError.RecognizerUnavailable)
            return
        }
        // The draft is set before listening starts, so every callback from this run uses it.
        this.baseText = baseText.trim()
        try {
            // The listener is attached only once, when the recognizer is first created.
            val engine = recognizer ?: SpeechRecognizer.createSpeechRecognizer(context).also {
                it.setRecognitionListener(listener)
                recognizer = it
            }
            engine.startListening(
                Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                    .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                    .putExtra(RecognizerIntent.EXTRA_LANGUAGE, languageTag)
                    .putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true),
            )
            // Listening is reported as on only if startListening returned without throwing.
            onListeningChanged(true)
        } catch (e: Exception) {
            onListeningChanged(false)
            onError(VoiceInputError.StartFailed)
        }
    }

    /**
     * Reports listening as off even when nothing was listening, or no recognizer exists yet.
     */
    fun cancel() {
        recognizer?.cancel()
        onListeningChanged(false)
    }

    /** Cancels and destroys the recognizer; a later [start] creates a new one. */
    fun release() {
        // With no recognizer this returns without any callback. The field is cleared before
        // destroying the recognizer, so the next start builds a fresh one.
        val engine = recognizer ?: return
        recognizer = null
        engine.cancel()
        engine.destroy()
        onListeningChanged(false)
    }
}
