/*
 * Declares the app's fixed ARGB palette, grouped into backgrounds, accents, text, chat bubbles and
 * status tones; the theme maps several of them into its color scheme.
 */
package com.pelletix.ai.ui.theme

import androidx.compose.ui.graphics.Color

// Backgrounds
val BackgroundDeep = Color(0xFF0B0D12)
val SurfaceCard = Color(0xFF141824)
val SurfaceElevated = Color(0xFF1C2230)
val OutlineMuted = Color(0xFF2E3445)

// Accents
val AccentPrimary = Color(0xFF8B5CF6)
val AccentSecondary = Color(0xFF22D3EE)
val AccentTertiary = Color(0xFFA78BFA)

// Text
val TextPrimary = Color(0xFFF4F6FB)
val TextSecondary = Color(0xFFB4B9C9)
val TextMuted = Color(0xFF7C8296)

// Chat bubbles
val UserBubble = Color(0xFF241B3A)
/**
 * Alpha 0x66 is 102 of 255, about 40% opacity, over the same RGB as AccentPrimary.
 */
val UserBubbleStroke = Color(0x668B5CF6)
val AiBubble = Color(0xFF0C0F16)
val AiBubbleStroke = Color(0xFF252A38)
val AiBubbleSpeaking = Color(0xFF151A2A)

// Status
val SuccessGlow = Color(0xFF34D399)
val WarningGlow = Color(0xFFFBBF24)
