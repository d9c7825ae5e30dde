/*
 * Draws a 48 dp mic button that, while listening, pulses two translucent circles behind the icon
 * and gently scales the icon. One infinite transition drives both a scale and an alpha value on
 * the same 650 ms reverse-repeating timing, so the rings and the icon move in step. The caller
 * owns the listening and enabled state and handles clicks. This function only reflects that state
 * in the visuals and in the accessibility label.
 */
package com.pelletix.ai.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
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
import com.pelletix.ai.ui.theme.AccentPrimary
import com.pelletix.ai.ui.theme.AccentSecondary

/**
 * Right edge control: staged ripple rings + small mic; tint uses [AccentSecondary] while listening.
 */
@Composable
fun VoiceMicTrailingIcon(
    isListening: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The transition is created whether or not the mic is listening. Only the listening branches
    // read its values.
    val transition = rememberInfiniteTransition(label = "voicePulse")
    // Scale swings from 0.92 to 1.12 and back, 650 ms linear each way, so one full cycle takes 1.3
    // s.
    val pulseScale by transition.animateFloat(
        initialValue = 0.92f,
        targetValue = 1.12f,
        animationSpec = infiniteRepeatable(
            animation = tween(650, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "outer",
    )
    // Alpha uses the same duration and easing as scale, so the rings are largest when they are
    // most opaque.
    val pulseAlpha by transition.animateFloat(
        initialValue = 0.35f,
        targetValue = 0.65f,
        animationSpec = infiniteRepeatable(
            animation = tween(650, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "alpha",
    )
    // Both labels are resolved here because stringResource is composable and cannot be called
    // inside the semantics lambda.
    val startLabel = stringResource(R.string.voice_input_a11y)
    val stopLabel = stringResource(R.string.voice_stop_a11y)
    Box(
        modifier = modifier.size(48.dp),
        contentAlignment = Alignment.Center,
    ) {
        if (isListening) {
            // The inner ring is 26 dp times the scale, roughly 23.9 to 29.1 dp.
            Box(
                modifier = Modifier
                    .size(26.dp * pulseScale)
                    .alpha(pulseAlpha)
                    .background(AccentPrimary.copy(alpha = 0.25f), CircleShape),
            )
            // The outer ring is 34 × scale × 0.98, about 30.7 to 37.3 dp, which stays inside the
            // 48 dp box. Its alpha runs from 0.245 to 0.455.
            Box(
                modifier = Modifier
                    .size(34.dp * pulseScale * 0.98f)
                    .alpha(pulseAlpha * 0.7f)
                    .background(AccentSecondary.copy(alpha = 0.2f), CircleShape),
            )
        }
        // The button is the last child, so it draws above both rings and receives the taps.
        IconButton(
            onClick = onClick,
            enabled = enabled,
            modifier = Modifier.semantics {
                // The label switches to the stop action while listening, so it describes what a
                // tap will do.
                contentDescription = if (isListening) stopLabel else startLabel
            },
            colors = IconButtonDefaults.iconButtonColors(
                contentColor = if (isListening) AccentSecondary else MaterialTheme.colorScheme.onSurfaceVariant,
            ),
        ) {
            // A null description avoids a duplicate announcement, since the button semantics
            // already carry the label.
            Image(
                painter = painterResource(R.drawable.ic_mic_24),
                contentDescription = null,
                modifier = Modifier
                    .size(24.dp)
                    .then(
                        if (isListening) {
                            // The icon gets 40% of the ring swing: 0.92 + (1.12 − 0.92) × 0.4 =
                            // 1.0 at the peak, so it ranges from 0.92 to 1.0.
                            Modifier.scale(0.92f + (pulseScale - 0.92f) * 0.4f)
                        } else {
                            // When idle, the icon keeps its plain 24 dp size with no scaling.
                            Modifier
                        },
                    ),
                colorFilter = ColorFilter.tint(
                    if (isListening) AccentSecondary else MaterialTheme.colorScheme.onSurfaceVariant,
                ),
            )
        }
    }
}
