package com.pelletix.ai.ui.screens.interview

import android.content.Context
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.pelletix.ai.R
import com.pelletix.ai.ui.theme.AccentSecondary
import com.pelletix.ai.ui.theme.TextMuted
import com.pelletix.ai.voice.VoiceInputError
import java.util.concurrent.TimeUnit

/**
 * The when is an expression, so it must cover every error; ClientError and Unknown share the
 * generic message.
 */
private fun voiceErrorMessage(ctx: Context, err: VoiceInputError): String = when (err) {
    VoiceInputError.RecognizerUnavailable -> ctx.getString(R.string.voice_error_unavailable)
    VoiceInputError.StartFailed -> ctx.getString(R.string.voice_error_start)
    VoiceInputError.NoSpeech -> ctx.getString(R.string.voice_error_no_speech)
    VoiceInputError.PermissionDenied -> ctx.getString(R.string.voice_error_permission)
    VoiceInputError.AudioError -> ctx.getString(R.string.voice_error_audio)
    VoiceInputError.Busy -> ctx.getString(R.string.voice_error_busy)
    VoiceInputError.Network -> ctx.getString(R.string.voice_error_network)
    VoiceInputError.ClientError -> ctx.getString(R.string.voice_error_generic)
    is VoiceInputError.Unknown -> ctx.getString(R.string.voice_error_generic)
}

@Composable
private fun MockTimerRow(secondsRemaining: Int) {
    // Minutes truncate and seconds take the remainder, so 125 s shows as 2 and 5.
    val mins = TimeUnit.SECONDS.toMinutes(secondsRemaining.toLong()).toInt()
    val secs = secondsRemaining % 60
    val isAlmostOver = secondsRemaining < 120

    val infiniteTransition = rememberInfiniteTransition(label = "timerPulse")
    // Runs from 0.88 to 1 and back every 1.4 s. It drives both the row's scale and the glyph's
    // alpha, and is ignored at two minutes or more.
    val pulseScale by infiniteTransition.animateFloat(
        initialValue = 0.88f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(700, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "pulse",
    )

    val alpha = if (isAlmostOver) pulseScale else 1f

    // Colours drift toward the error colour as the last two minutes run out.
    val urgency = if (secondsRemaining >= 120) {
        0f
    } else {
        (1f - secondsRemaining / 120f)
    }
    // Squaring keeps the shift slow at first: 60 s left gives urgency 0.5 but only 0.25 of the
    // error colour, reaching full error at 0.
    val eased = urgency * urgency
    val iconTint = lerp(AccentSecondary, MaterialTheme.colorScheme.error, eased)
    val timeTint = lerp(TextMuted, MaterialTheme.colorScheme.error, eased)

    // Screen readers get the label plus the same formatted time that the visible text shows.
    val a11y = stringResource(R.string.interview_timer_a11y) + " " +
        stringResource(R.string.interview_timer_format, mins, secs)

    // Scaling in the graphics layer leaves the row's measured size unchanged, so the pulse never
    // shifts the surrounding layout.
    Row(
        modifier = Modifier
            .graphicsLayer { val s = if (isAlmostOver) pulseScale else 1f; scaleX = s; scaleY = s }
            .semantics { contentDescription = a11y },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterHorizontally),
    ) {
        Text(
            text = stringResource(R.string.interview_timer_glyph),
            style = MaterialTheme.typography.labelLarge,
            color = iconTint,
            modifier = Modifier.alpha(alpha),
        )
        Text(
            text = stringResource(R.string.interview_timer_format, mins, secs),
            style = MaterialTheme.typography.labelMedium,
            color = timeTint,
            fontWeight = if (isAlmostOver) FontWeight.Bold else FontWeight.Medium,
        )
    }
}
