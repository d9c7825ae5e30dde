/*
 * Draws a 40 dp speaker control whose look follows isPlaying. When it is true, a translucent
 * accent ring grows, shrinks and fades behind a 36 dp icon button, and the icon turns accent and
 * pulses gently. A single infinite transition drives both the ring and the icon, so they move in
 * step. A tap only calls onClick, so the caller owns playback and flips isPlaying.
 */
package com.pelletix.ai.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.pelletix.ai.R
import com.pelletix.ai.ui.theme.AccentSecondary
import com.pelletix.ai.ui.theme.TextMuted

/**
 * Speaker button for reading an assistant message aloud.
 *
 * Shows a pulsing accent ring while playing.
 */
@Composable
fun AssistantTtsButton(
    isPlaying: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val transition = rememberInfiniteTransition(label = "ttsPulse")
    // Swings between 0.9 and 1.15 in 550 ms and then reverses, so one grow-and-shrink cycle takes
    // 1.1 s.
    val pulse by transition.animateFloat(
        initialValue = 0.9f,
        targetValue = 1.15f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 550, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "ttsPulseScale"
    )
    // Uses the same linear 550 ms timing as the pulse, so the ring is most opaque when it is
    // largest.
    val ringAlpha by transition.animateFloat(
        initialValue = 0.25f,
        targetValue = 0.55f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 550, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "ttsPulseAlpha"
    )
    // Both strings are resolved here because stringResource is composable and cannot be called
    // inside the semantics block.
    val speakDesc = stringResource(R.string.tts_speak_a11y)
    val stopDesc = stringResource(R.string.tts_stop_a11y)
    Box(
        modifier = modifier.size(40.dp),
        contentAlignment = Alignment.Center
    ) {
        if (isPlaying) {
            // The ring is drawn before the button so it sits behind it. Its diameter runs from 30
            // dp × 0.9 = 27 dp to 30 dp × 1.15 = 34.5 dp, which stays inside the 40 dp box.
            Box(
                modifier = Modifier
                    .size(30.dp * pulse)
                    .alpha(ringAlpha)
                    .background(AccentSecondary.copy(alpha = 0.22f), CircleShape)
            )
        }
        IconButton(
            onClick = onClick,
            modifier = Modifier
                .size(36.dp)
                .semantics {
                    // Names the action a tap will take: stop while playing, speak otherwise.
                    contentDescription = if (isPlaying) stopDesc else speakDesc
                },
            enabled = enabled,
            colors = IconButtonDefaults.iconButtonColors(
                contentColor = if (isPlaying) AccentSecondary else TextMuted
            )
        ) {
            // The content description is null because the button's semantics already describe it.
            // While playing, the pulse maps to a smaller icon scale, from 0.95 at pulse 0.9 to
            // 0.95 + 0.25 × 0.35 ≈ 1.04 at pulse 1.15.
            Image(
                painter = painterResource(R.drawable.ic_volume_up_24),
                contentDescription = null,
                modifier = Modifier
                    .size(20.dp)
                    .then(
                        if (isPlaying) Modifier.scale(0.95f + (pulse - 0.9f) * 0.35f)
                        else Modifier
                    ),
                colorFilter = ColorFilter.tint(
                    if (isPlaying) AccentSecondary else MaterialTheme.colorScheme.onSurfaceVariant
                )
            )
        }
    }
}
