/*
 * Checks the score shown out of 10 and the plain-text feedback block built from a FeedbackResult.
 */
package com.pelletix.ai.data.model

import org.junit.Assert.assertEquals
import org.junit.Test

class FeedbackFormattingTest {
    private fun fb(percent: Int, strengths: List<String> = emptyList(), suggestions: List<String> = emptyList()) =
        FeedbackResult(percent, "s", emptyList(), strengthBullets = strengths, suggestionBullets = suggestions)

    @Test
    fun scoreIsClampedAndShownWithADot() {
        // Scores are clamped to 0–10 and always shown with one decimal and a dot.
        assertEquals("8.7 / 10", fb(87).scoreOutOf10Label())
        assertEquals("10.0 / 10", fb(130).scoreOutOf10Label())
        assertEquals("0.0 / 10", fb(-5).scoreOutOf10Label())
        assertEquals(4.2f, 42.percentAsScoreOutOf10())
    }

    @Test
    fun structuredTextLeavesOutEmptySections() {
        // Sections with no bullets are left out; the score line is always present.
        assertEquals(
            "Score: 7.0 / 10\nStrengths:\n  • Clear\nSuggestions:\n  • Add a metric\n",
            fb(70, listOf("Clear"), listOf("Add a metric")).structuredFeedbackText(),
        )
        assertEquals("Score: 5.0 / 10\n", fb(50).structuredFeedbackText())
    }
}
