/*
 * Checks the session summary, history list and session detail screens, and that the session store
 * keeps saved sessions across a new instance. Some tests finish a daily drill through the UI;
 * others save rows built by session() straight into the repository and then open History. Missing
 * sessions are checked by putting the detail and summary screens into the activity directly, with
 * view models built for an unknown id.
 */
package com.pelletix.ai.ui

import androidx.activity.compose.setContent
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.semantics.SemanticsProperties
import com.pelletix.ai.MainActivity
import com.pelletix.ai.PelletixApplication
import com.pelletix.ai.answer
import com.pelletix.ai.click
import com.pelletix.ai.data.local.InterviewSessionEntity
import com.pelletix.ai.data.local.InterviewSessionStore
import com.pelletix.ai.data.model.PersistedQuestionResult
import com.pelletix.ai.data.model.SessionExtras
import com.pelletix.ai.data.model.SessionExtrasCodec
import com.pelletix.ai.hasNode
import com.pelletix.ai.openFromMenu
import com.pelletix.ai.ui.screens.session.SessionDetailScreen
import com.pelletix.ai.ui.screens.session.SessionSummaryScreen
import com.pelletix.ai.viewmodel.SessionDetailViewModel
import com.pelletix.ai.viewmodel.SessionSummaryViewModel
import com.pelletix.ai.waitForText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionsTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * A getter, so each use reads the activity current at that time.
     */
    private val app get() = rule.activity.application as PelletixApplication

    private val answerText =
        "I led the redesign of our onboarding because drop-off was high; I measured each step, so that " +
            "we fixed the worst one first, and as a result activation rose 12% in 6 weeks."

    /**
     * Every row scores 80% with one answered question out of a ten-question track, and starts one
     * minute before completedAt, which sets the order in History.
     */
    private fun session(id: String, title: String, completedAt: Long, mock: Boolean) = InterviewSessionEntity(
        id = id,
        categoryId = "product_manager",
        roleTitle = title,
        startedAtEpochMs = completedAt - 60_000,
        completedAtEpochMs = completedAt,
        averageScorePercent = 80f,
        answeredCount = 1,
        mockInterview = mock,
        extrasJson = SessionExtrasCodec.encode(
            SessionExtras(
                averageScorePercent = 80f,
                performanceLabelKey = "perf_good",
                sessionStrengths = listOf("Clear structure"),
                sessionWeaknesses = emptyList(),
                sessionSuggestions = listOf("Add a metric"),
                questions = listOf(PersistedQuestionResult("Why this product?", 80, "Score: 8.0 / 10")),
                totalQuestionsInTrack = 10,
            ),
        ),
    )

    private fun finishDrill() {
        rule.openFromMenu("Daily drill", "Software Developer")
        repeat(3) { rule.answer(answerText) }
        rule.waitForText("Session summary")
    }

    @Test
    fun summaryOfAFinishedSessionRestartsWithTheSameTrackAndFlags() {
        finishDrill()
        rule.onNodeWithText("Software Developer").assertIsDisplayed()
        // The label depends on the average score, so any of the three is accepted.
        assertTrue(listOf("Excellent", "Good", "Needs improvement").any { rule.hasNode(it) })
        assertTrue(rule.hasNode(" / 10", substring = true))
        rule.onNodeWithText("You completed 3 scored responses in this session.", substring = true).assertExists()
        rule.onNodeWithText("Weaknesses").assertExists()
        rule.onNodeWithText("Lead with the outcome", substring = true).assertExists()

        // Restart reuses the finished session's track and drill flag, so it opens at 1 of 3 in
        // drill mode.
        rule.click("Restart interview")
        rule.waitForText("1 of 3")
        rule.onNodeWithText("Daily drill").assertIsDisplayed()
    }

    @Test
    fun summaryBackHomeThenHistoryListsTheSession() {
        finishDrill()
        rule.click("Back home")
        rule.waitForText("Interview coach")
        rule.click("History")
        // The history row shows the three answers the drill saved.
        rule.waitForText("3 answered", substring = true)
        rule.onNodeWithText("Software Developer").assertIsDisplayed()
    }

    @Test
    fun emptyHistoryOffersAWayHome() {
        rule.click("History")
        rule.waitForText("No sessions yet")
        rule.click("Start practising")
        rule.waitForText("Interview coach")
    }

    @Test
    fun historyListsNewestFirstAndOpensTheDetail() {
        runBlocking {
            app.repository.saveSession(session("old", "Product Manager", 1_000_000, mock = false))
            app.repository.saveSession(session("new", "HR Interview", 2_000_000, mock = true))
        }
        rule.click("History")
        rule.waitForText("HR Interview")
        // Takes the first text of each matching node in screen order; the row with the newer
        // completedAt must come first.
        val rows = rule.onAllNodes(hasText("HR Interview") or hasText("Product Manager")).fetchSemanticsNodes()
            .map { it.config[SemanticsProperties.Text].first().text }
        assertEquals(listOf("HR Interview", "Product Manager"), rows)
        rule.onNodeWithText("Mock").assertIsDisplayed()
        // Both rows share the score line, built from 80% and one answered question.
        assertEquals(2, rule.onAllNodes(hasText("Average score: 80% · 1 answered")).fetchSemanticsNodes().size)

        rule.click("Product Manager")
        rule.waitForText("Session detail")
        // One answered out of the track total of 10 stored in the extras.
        rule.onNodeWithText("1 of 10 questions scored").assertExists()
        rule.onNodeWithText("Question 1").assertExists()
        rule.onNodeWithText("Why this product?").assertExists()
        rule.onNodeWithText("Score: 80%").assertExists()
        // The per-question line stored in the extras is shown as is, next to the percent.
        rule.onNodeWithText("Score: 8.0 / 10").assertExists()
    }

    @Test
    fun unknownSessionShowsTheMissingMessage() {
        val detail = SessionDetailViewModel(app, "nope")
        // setContent replaces the app's navigation with this screen alone.
        rule.activity.setContent { SessionDetailScreen(detail, onNavigateBack = {}) }
        rule.waitForText("This session could not be found.")
        val summary = SessionSummaryViewModel(app, "nope")
        // The callbacks are no-ops; only the missing-session message and the Back home button are
        // checked.
        rule.activity.setContent { SessionSummaryScreen(summary, {}, { _, _, _ -> }, {}) }
        rule.waitForText("This session could not be found.")
        rule.onNodeWithText("Back home").assertIsDisplayed()
    }

    @Test
    fun savedSessionsAreReadBackAtTheNextStart() {
        runBlocking { app.repository.saveSession(session("kept", "Product Manager", 3_000_000, mock = false)) }
        // A session added as soon as the store is made must not write over the ones not yet read.
        val app = app
        lateinit var nextStart: InterviewSessionStore
        // Each round builds a new store and adds a session straight away, before that store has
        // loaded what is already saved.
        for (round in 1..3) {
            val added = session("added$round", "HR Interview", 4_000_000, mock = false)
            nextStart = runBlocking(Dispatchers.IO) { InterviewSessionStore(app).also { it.addSession(added) } }
        }
        // The three added rows share one completedAt and come back newest added first, then the
        // older kept row.
        assertEquals(listOf("added3", "added2", "added1", "kept"), nextStart.snapshotSessions().map { it.id })
        assertEquals("kept", nextStart.findSession("kept")?.id)
        assertEquals("Why this product?", SessionExtrasCodec.decode(nextStart.findSession("kept")?.extrasJson)?.questions?.single()?.questionPreview)
    }
}
