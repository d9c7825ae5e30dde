package com.pelletix.ai.voice

import android.speech.SpeechRecognizer
import org.junit.Assert.assertEquals
import org.junit.Test

class VoiceInputErrorTest {
    @Test
    fun recognizerCodesMapToTheirErrors() {
        val cases = mapOf(
            SpeechRecognizer.ERROR_NETWORK to VoiceInputError.Network,
            SpeechRecognizer.ERROR_NETWORK_TIMEOUT to VoiceInputError.Network,
            SpeechRecognizer.ERROR_SERVER to VoiceInputError.Network,
            SpeechRecognizer.ERROR_AUDIO to VoiceInputError.AudioError,
            SpeechRecognizer.ERROR_CLIENT to VoiceInputError.ClientError,
            SpeechRecognizer.ERROR_SPEECH_TIMEOUT to VoiceInputError.NoSpeech,
            SpeechRecognizer.ERROR_NO_MATCH to VoiceInputError.NoSpeech,
            SpeechRecognizer.ERROR_RECOGNIZER_BUSY to VoiceInputError.Busy,
            SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS to VoiceInputError.PermissionDenied,
            42 to VoiceInputError.Unknown(42),
        )
        cases.forEach { (code, error) -> assertEquals(error, VoiceInputError.fromRecognizerError(code)) }
    }
}
