/*
 * Drives the whole app through a Compose test rule under Robolectric to check the interview
 * screen. It covers the welcome and first question of a practice track, the feedback card and
 * question counter after an answer, the next-question chip and the draft tools. It also covers the
 * timed mock interview, the three-question daily drill, restart and saving on Back. Shared helpers
 * such as openTrack, answer, advanceUntil and waitForText move the virtual clock and wait for
 * nodes, and saved sessions are checked by reading the application's repository after the UI
 * finishes.
 */
package com.pelletix.ai.ui

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.pelletix.ai.MainActivity
import com.pelletix.ai.PelletixApplication
import com.pelletix.ai.advance
import com.pelletix.ai.data.model.SessionExtrasCodec
import com.pelletix.ai.data.model.performanceLabelKeyForPercent
import com.pelletix.ai.advanceUntil
import com.pelletix.ai.answer
import com.pelletix.ai.click
import com.pelletix.ai.dump
import com.pelletix.ai.hasNode
import com.pelletix.ai.openFromMenu
import com.pelletix.ai.openTrack
import com.pelletix.ai.typeAnswer
import com.pelletix.ai.waitUntilReady
import com.pelletix.ai.waitForMessage
import com.pelletix.ai.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InterviewFlowTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * A long answer with a cause, a purpose, a result and figures; the tests that need a scored
     * answer to move on or finish a session all send this same text.
     */
    private val answerText =
        "In my last role I led the migration of our billing service because releases kept failing. " +
            "I measured error rates, so that we could prioritise fixes, and as a result incidents fell 40% in 3 months."

    @Test
    fun practiceTrackShowsRoleWelcomeFirstQuestionAndProgress() {
        rule.openTrack("Software Developer")
        rule.onNodeWithText("Software Developer").assertIsDisplayed()
        rule.onNodeWithText("Practice").assertIsDisplayed()
        // The welcome names the track, so the title appears twice.
        assertEquals(2, rule.onAllNodesWithText("Software Developer", substring = true).fetchSemanticsNodes().size)
        rule.onNodeWithText("Tell me about yourself.").assertExists()
        rule.onNodeWithText("1 of 10").assertIsDisplayed()
    }

    @Test
    fun answerShowsFeedbackCardThenNextQuestion() {
        rule.openTrack("Software Developer")
        // Send stays disabled for an empty field and for whitespace only.
        rule.onNodeWithText("Send").assertIsNotEnabled()
        rule.typeAnswer("   ")
        rule.onNodeWithText("Send").assertIsNotEnabled()

        // Five words, which the length note reports; the card below is the offline scorer's
        // feedback, hence the "offline" tag.
        rule.typeAnswer("Um, basically I like code.")
        rule.click("Send")
        // A short advance shows the user's bubble before the feedback arrives.
        rule.advance(200)
        rule.onNodeWithText("Um, basically I like code.").assertExists()
        rule.advanceUntil { rule.hasNode(" / 10", substring = true) }
        assertTrue(rule.hasNode("Score out of 10"))
        assertTrue(rule.hasNode("%", substring = true))
        rule.onNodeWithText("Delivery").assertExists()
        rule.onNodeWithText("~3 casual filler phrase(s)", substring = true).assertExists()
        rule.onNodeWithText("Length: only 5 words", substring = true).assertExists()
        rule.onNodeWithText("Strengths").assertExists()
        rule.onNodeWithText("Weaknesses").assertExists()
        rule.onNodeWithText("Suggestions").assertExists()
        rule.onNodeWithText("Try next").assertExists()
        rule.onNodeWithText("offline").assertExists()
        // Waiting until the screen is ready again is what moves the counter on to the second
        // question.
        rule.waitUntilReady()
        rule.onNodeWithText("2 of 10").assertIsDisplayed()
    }

    @Test
    fun nextQuestionChipMovesToAnotherPrompt() {
        rule.openTrack("Product Manager")
        rule.click("Next question")
        rule.advance(1_500)
        // The prompt bubble is the only text holding a blank line, so exactly one node is expected
        // and its last part is the question.
        val prompts = rule.onAllNodesWithText("\n\n", substring = true).fetchSemanticsNodes()
        val prompt = prompts.single().config[SemanticsProperties.Text].joinToString()
        // The chip swapped the question without counting it, so the counter stays at 1 of 10.
        assertFalse(prompt.endsWith("Tell me about yourself."))
        rule.onNodeWithText("1 of 10").assertIsDisplayed()
    }

    @Test
    fun draftToolsReplyOnTheDraftAndBlankDraftAsksForAnAnswer() {
        rule.openTrack("UI/UX Designer")
        // With an empty draft a tool asks for an answer rather than replying.
        rule.click("Improve")
        rule.waitForText("Type an answer first")

        rule.typeAnswer(answerText)
        val replies = listOf(
            "Feedback on draft" to "Draft check",
            "Improve" to "Here’s a tighter structure",
            "Coaching hint" to "Quick hint:",
            "Example outline" to "Example structure",
            "Rewrite professional" to "Professional tone:",
            "Rewrite concise" to "Concise version:",
            "Rewrite STAR" to "STAR-style rewrite:",
        )
        for ((chip, reply) in replies) {
            rule.click(chip)
            // Each chip posts its own reply, recognised by its opening words; the half-second
            // pause lets it settle before the next chip.
            rule.waitForMessage(reply)
            rule.advance(500)
        }
        // The draft stays in the field; only the one question was asked.
        rule.onNodeWithText("1 of 10").assertIsDisplayed()
    }

    @Test
    fun mockInterviewCountsDownThenEndsWithSummary() {
        rule.openFromMenu("Mock interview", "HR Interview")
        rule.onNodeWithText("Mock interview").assertIsDisplayed()
        // A time from 9:50 to 9:59 shows the countdown started at ten minutes.
        rule.waitForText("9:5", substring = true)
        rule.answer(answerText)
        // Coarse steps until the last 20 seconds, then fine ones so the short-lived snackbar is seen.
        rule.advanceUntil(timeoutMs = 600_000, stepMs = 1_000) {
            rule.onAllNodesWithText("0:", substring = true).fetchSemanticsNodes()
                .any { it.config[SemanticsProperties.Text].first().text.let { t -> t.startsWith("0:0") || t.startsWith("0:1") } }
        }
        // Compose's clock then moves only with the steps, so the snackbar's 320 ms are not skipped.
        rule.mainClock.autoAdvance = false
        rule.advanceUntil(timeoutMs = 60_000, stepMs = 20) { rule.hasNode("Time is up: the mock interview has ended") }
        rule.mainClock.autoAdvance = true
        rule.waitForText("Session summary")
        // A mock ended by the timer is still saved once, flagged as a mock.
        val saved = (rule.activity.application as PelletixApplication).repository.snapshotSessions().single()
        assertTrue(saved.mockInterview)
    }

    @Test
    fun dailyDrillAsksThreeQuestionsThenShowsSummary() {
        rule.openFromMenu("Daily drill", "Software Developer")
        // A daily drill counts three questions, not the track's ten.
        rule.onNodeWithText("1 of 3").assertIsDisplayed()
        rule.onNodeWithText("Daily drill").assertIsDisplayed()
        rule.answer(answerText)
        rule.onNodeWithText("2 of 3").assertIsDisplayed()
        rule.answer(answerText)
        rule.answer(answerText)
        rule.waitForText("Session summary")
        rule.onNodeWithText("Final score").assertExists()
        val sessions = (rule.activity.application as PelletixApplication).repository.snapshotSessions()
        assertEquals(1, sessions.size)
        assertEquals(3, sessions.single().answeredCount)
        // The extras hold one entry per answered question, a strengths line that counts them, and
        // a label key matching the average percent truncated to an int.
        val extras = SessionExtrasCodec.decode(sessions.single().extrasJson)!!
        assertEquals("You completed 3 scored responses in this session.", extras.sessionStrengths.first())
        assertEquals(performanceLabelKeyForPercent(sessions.single().averageScorePercent.toInt()), extras.performanceLabelKey)
        assertEquals(3, extras.questions.size)
        assertTrue(extras.dailyDrill)
    }

    @Test
    fun restartStartsAFreshSessionAndARunningMockAsksFirst() {
        rule.openTrack("Software Developer")
        rule.answer(answerText)
        rule.onNodeWithText("2 of 10").assertIsDisplayed()
        // In practice mode Restart needs no confirmation; the counter returns to 1 and the earlier
        // answer is gone.
        rule.onNodeWithContentDescription("Restart").performClick()
        rule.advanceUntil { rule.hasNode("1 of 10") }
        rule.advance(3_000)
        assertTrue(!rule.hasNode(answerText))

        rule.activity.onBackPressedDispatcher.onBackPressed()
        rule.openFromMenu("Mock interview", "Software Developer")
        // In a running mock, Restart first opens a dialog.
        rule.onNodeWithContentDescription("Restart").performClick()
        rule.onNodeWithText("Restart the interview?").assertIsDisplayed()
        // Matches the dialog's button, which has both the text and a click action, not the icon or
        // the dialog title.
        rule.onNode(hasText("Restart") and hasClickAction()).performClick()
        // Restarting resets the timer to ten minutes.
        rule.advanceUntil { rule.hasNode("10:00") }
    }

    @Test
    fun backSavesTheScoredSessionOnceAndReturnsHome() {
        rule.openTrack("Software Developer")
        rule.answer(answerText)
        rule.activity.onBackPressedDispatcher.onBackPressed()
        rule.advanceUntil { rule.hasNode("Interview coach") }
        val repository = (rule.activity.application as PelletixApplication).repository
        // Saving happens after Back, so the test waits for it and then a further second to catch a
        // second save.
        rule.advanceUntil { repository.snapshotSessions().isNotEmpty() }
        rule.advance(1_000)
        assertEquals(1, repository.snapshotSessions().size)
        assertTrue(repository.snapshotSessions().single().averageScorePercent > 0f)
        rule.click("History")
        rule.waitForText("Software Developer")
    }
}
