/*
 * Builds one dark Material 3 color scheme from the palette constants and wraps content in
 * MaterialTheme with it and the custom Typography. outlineVariant is OutlineMuted at half alpha,
 * so it reads fainter than outline. Roles not passed here keep darkColorScheme's defaults.
 */
package com.pelletix.ai.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private val PelletixDarkScheme: ColorScheme = darkColorScheme(
    primary = AccentPrimary,
    onPrimary = Color.White,
    primaryContainer = SurfaceElevated,
    onPrimaryContainer = TextPrimary,
    secondary = AccentSecondary,
    onSecondary = Color(0xFF042028),
    tertiary = AccentTertiary,
    onTertiary = Color(0xFF1E1033),
    background = BackgroundDeep,
    onBackground = TextPrimary,
    surface = SurfaceCard,
    onSurface = TextPrimary,
    surfaceVariant = SurfaceElevated,
    onSurfaceVariant = TextSecondary,
    outline = OutlineMuted,
    outlineVariant = OutlineMuted.copy(alpha = 0.5f),
)

@Composable
fun PelletixAITheme(content: @Composable () -> Unit) {
    // The dark scheme is passed unconditionally, so the system light or dark setting is not
    // consulted here.
    MaterialTheme(
        colorScheme = PelletixDarkScheme,
        typography = Typography,
        content = content
    )
}
