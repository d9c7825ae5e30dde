/*
 * Tests the remote-model path without any network. It checks how RemoteFeedbackJson becomes a
 * FeedbackResult, how PiiScrub redacts emails and phone-like digit runs, and that with no backend
 * configured every RemoteLlmClient call returns null, so callers fall back to the offline engine.
 */
package com.pelletix.ai.ai

import com.pelletix.ai.data.model.FeedbackReviewKind
import com.pelletix.ai.data.model.PracticeContext
import com.pelletix.ai.data.model.PracticeLanguage
import com.pelletix.ai.data.model.SuggestionType
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test

class RemoteRulesTest {
    @Test
    fun remoteFeedbackIsClampedCappedAndGetsInferredSuggestions() {
        // An empty response still produces usable feedback: a score of 55, a generic summary and
        // one ImproveClarity suggestion.
        val empty = RemoteFeedbackJson().toFeedbackResult(FeedbackReviewKind.Final)
        assertEquals(55, empty.scorePercent)
        assertEquals("Here is structured feedback for your answer.", empty.summary)
        assertEquals(listOf(SuggestionType.ImproveClarity), empty.suggestions)

        // 140 clamps to 100, and the summary is trimmed. The eight padded strengths plus one blank
        // are trimmed, the blank is dropped and the list is cut to six. The suggestion types are
        // inferred from the bullet texts.
        val full = RemoteFeedbackJson(
            scorePercent = 140,
            summary = "  Solid  ",
            strengthBullets = (1..8).map { " s$it " } + "  ",
            weaknessBullets = listOf("Too much filler"),
            suggestionBullets = listOf("Add a metric", "Clarify your role"),
        ).toFeedbackResult(FeedbackReviewKind.DraftQuick)
        assertEquals(100, full.scorePercent)
        assertEquals("Solid", full.summary)
        assertEquals((1..6).map { "s$it" }, full.strengthBullets)
        assertEquals(
            listOf(SuggestionType.BeConcise, SuggestionType.AddExamples, SuggestionType.ImproveClarity),
            full.suggestions,
        )
        assertEquals(FeedbackReviewKind.DraftQuick, full.reviewKind)
        // Negative scores clamp to 0.
        assertEquals(0, RemoteFeedbackJson(scorePercent = -5).toFeedbackResult(FeedbackReviewKind.Final).scorePercent)
    }

    @Test
    fun personalDataIsScrubbed() {
        // A card-style digit run is also redacted as a phone number, while percentages and short
        // numbers are kept. Whitespace-only input comes back unchanged.
        assertEquals("mail [redacted-email] now", PiiScrub.scrub("mail jane.doe@example.com now"))
        assertEquals("call [redacted-phone] today", PiiScrub.scrub("call +1 (555) 123-4567 today"))
        assertEquals("card [redacted-phone]", PiiScrub.scrub("card 4111 1111 1111 1111"))
        assertEquals("grew 20% in 3 months", PiiScrub.scrub("grew 20% in 3 months"))
        assertEquals("  ", PiiScrub.scrub("  "))
    }

    @Test
    fun withNoProviderEveryCallFallsBackToTheOfflineEngine() = runBlocking {
        // This test requires a build with no provider configured.
        assertFalse(AiBackendConfig.isConfigured)
        val practice = PracticeContext(PracticeLanguage.EN, "mid", "midsize", "", "")
        assertNull(RemoteLlmClient.generateInterviewQuestions(practice, "HR Interview", 5, emptyList()))
        assertNull(RemoteLlmClient.evaluateAnswer(practice, "HR Interview", "Q?", "A", FeedbackReviewKind.Final))
        assertNull(RemoteLlmClient.rewriteAnswer(practice, "HR Interview", "Q?", "A", AnswerRewriteStyle.Star))
        assertNull(RemoteLlmClient.coachingHint(practice, "HR Interview", "Q?", "A"))
    }
}
