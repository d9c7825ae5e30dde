package com.pelletix.ai.utils

import com.pelletix.ai.data.model.FeedbackReviewKind
import com.pelletix.ai.data.model.InterviewCategory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class DummyAiEngineTest {
    private val strong =
        "In my last project our team shipped a new api because releases kept failing; I measured the " +
            "error metric, so that we could refactor the worst code paths, and as a result incidents fell 40% " +
            "within 3 months. I learned to test earlier and to mentor others on debugging."

    @Test
    fun queueStartsWithTheOpenerAndSkipRotatesAdvanceRemoves() {
        val engine = DummyAiEngine(InterviewCategory.HR_INTERVIEW, seed = 7)
        assertEquals("Tell me about yourself.", engine.currentQuestion())
        val total = engine.totalQuestionCount
        engine.skipCurrentQuestion()
        assertNotEquals("Tell me about yourself.", engine.currentQuestion())
        repeat(total - 1) { engine.advanceAfterAnswered() }
        // The skipped opener came round again at the back.
        assertEquals("Tell me about yourself.", engine.currentQuestion())
        engine.skipCurrentQuestion()
        assertEquals("Tell me about yourself.", engine.currentQuestion())
        engine.advanceAfterAnswered()
        assertEquals(null, engine.currentQuestion())
        assertEquals(total, engine.totalQuestionCount)
    }

    @Test
    fun replaceQueueTrimsAndIgnoresAnAllBlankList() {
        val engine = DummyAiEngine(InterviewCategory.PRODUCT_MANAGER, initialQueue = listOf(" A ", "B"))
        assertEquals(2, engine.totalQuestionCount)
        engine.replaceQuestionQueue(listOf(" ", ""))
        assertEquals("A", engine.currentQuestion())
        engine.replaceQuestionQueue(listOf(" X ", "", "Y", "Z"))
        assertEquals("X", engine.currentQuestion())
        assertEquals(3, engine.totalQuestionCount)
        assertEquals(3, DummyAiEngine.randomQuestionSubset(InterviewCategory.PRODUCT_MANAGER, 3).distinct().size)
    }

    @Test
    fun scoringRewardsSubstanceAndPenalisesShortAnswers() {
        for (seed in 1L..20L) {
            val engine = DummyAiEngine(InterviewCategory.SOFTWARE_DEVELOPER, seed = seed)
            val good = engine.evaluateAnswer("Tell me about a project you shipped.", strong)
            val short = engine.evaluateAnswer("Tell me about a project you shipped.", "um I code")
            assertTrue(good.scorePercent > short.scorePercent)
            assertTrue(short.scorePercent in 0..100 && good.scorePercent in 0..100)
            assertTrue(good.strengthBullets.isNotEmpty() && short.weaknessBullets.isNotEmpty())
            val draft = engine.quickFeedbackOnDraft(strong)
            assertEquals(FeedbackReviewKind.DraftQuick, draft.reviewKind)
            assertTrue(draft.scorePercent <= 92)
        }
    }

    @Test
    fun improvementKeepsTheDraftAndDelaysStayInRange() {
        val engine = DummyAiEngine(InterviewCategory.UI_UX_DESIGNER, seed = 3)
        assertTrue(engine.improveAnswer("Why design?", "I love users").contains("I love users"))
        assertTrue(engine.improveAnswer("Why design?", "  ").contains("your background and goals"))
        repeat(50) {
            assertTrue(engine.thinkingDelayMs(500, FeedbackReviewKind.Final) <= 3200)
            assertTrue(engine.betweenTurnDelayMs() in 380..949)
        }
        assertEquals(0f, averageScore(emptyList()))
        assertEquals(70f, averageScore(listOf(60, 80)))
    }
}
