/*
 * Turns a FeedbackResult into display forms: a clamped 0–10 score, its one-decimal label and a
 * plain-text summary block, plus a mapping from a raw percent to a performance label key.
 */
package com.pelletix.ai.data.model

import java.util.Locale

/**
 * Clamps before dividing: 140 gives 10.0, -5 gives 0.0 and 73 gives 7.3.
 */
fun FeedbackResult.scoreOutOf10(): Float = (scorePercent.coerceIn(0, 100) / 10f)

fun FeedbackResult.scoreOutOf10Label(): String =
    String.format(Locale.US, "%.1f / 10", scoreOutOf10())

/** Plain-text block with the score and the non-empty bullet sections. */
fun FeedbackResult.structuredFeedbackText(): String {
    return buildString {
        appendLine("Score: ${scoreOutOf10Label()}")
        if (strengthBullets.isNotEmpty()) {
            appendLine("Strengths:")
            strengthBullets.forEach { appendLine("  • $it") }
        }
        if (weaknessBullets.isNotEmpty()) {
            appendLine("Weaknesses:")
            weaknessBullets.forEach { appendLine("  • $it") }
        }
        if (suggestionBullets.isNotEmpty()) {
            appendLine("Suggestions:")
            suggestionBullets.forEach { appendLine("  • $it") }
        }
    }
}

/**
 * Maps raw score percent to performance label keys.
 */
fun performanceLabelKeyForPercent(percent: Int): String =
    when {
        // Thresholds are inclusive: 85 is excellent, 84 down to 65 is good, and 64 or below needs
        // improvement.
        percent >= 85 -> "perf_excellent"
        percent >= 65 -> "perf_good"
        else -> "perf_needs_improvement"
    }

fun Int.percentAsScoreOutOf10(): Float = (coerceIn(0, 100) / 10f)
