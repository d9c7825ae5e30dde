/*
 * Checks how weaknessHintsForCategory builds hints from saved sessions of one track. Stored
 * weakness lines come first, then low-scoring questions, with newer sessions before older ones.
 * Repeats are dropped, the list is capped by maxHints, and only the maxSessions newest sessions
 * are used.
 */
package com.pelletix.ai.repository

import androidx.test.core.app.ApplicationProvider
import com.pelletix.ai.PelletixApplication
import com.pelletix.ai.data.local.InterviewSessionEntity
import com.pelletix.ai.data.model.PersistedQuestionResult
import com.pelletix.ai.data.model.SessionExtras
import com.pelletix.ai.data.model.SessionExtrasCodec
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InterviewRepositoryTest {
    /**
     * completedAtEpochMs is set to n, so a higher n means a newer session. Question texts are
     * padded with 120 x's to exercise truncation.
     */
    private fun session(n: Int, category: String, weak: List<String>, scores: List<Int>, extras: String? = null) =
        InterviewSessionEntity(
            id = "s$n", categoryId = category, roleTitle = category, startedAtEpochMs = 0, completedAtEpochMs = n.toLong(),
            averageScorePercent = 50f, answeredCount = scores.size, mockInterview = false,
            extrasJson = extras ?: SessionExtrasCodec.encode(
                SessionExtras(
                    50f, "perf_needs_improvement", emptyList(), weak, emptyList(),
                    scores.mapIndexed { i, s -> PersistedQuestionResult("Question $n.$i " + "x".repeat(120), s, "") }, 10,
                ),
            ),
        )

    @Test
    fun weaknessHintsFilterByTrackDropRepeatsAndCap() {
        val repository = ApplicationProvider.getApplicationContext<PelletixApplication>().repository
        runBlocking {
            repository.saveSession(session(1, "hr_interview", listOf("Too long"), listOf(40)))
            repository.saveSession(session(2, "product_manager", listOf("Other track"), listOf(10)))
            repository.saveSession(session(3, "hr_interview", listOf("Too long", "Vague"), listOf(70, 61)))
            // Session 4 is the newest and its extras cannot be parsed.
            repository.saveSession(session(4, "hr_interview", emptyList(), emptyList(), extras = "{broken"))
        }
        val hints = repository.weaknessHintsForCategory("hr_interview")
        // Session 3's weaknesses come first, and session 1's repeated "Too long" is dropped. Among
        // low scores, 61 and 40 appear but 70 does not, ordered newest session first rather than
        // lowest score first. Each question is cut to 100 characters: "Question 3.1 " is 13
        // characters, plus 87 x's. The other track's session adds nothing.
        assertEquals(
            listOf("Too long", "Vague", "Low score area: Question 3.1 " + "x".repeat(87), "Low score area: Question 1.0 " + "x".repeat(87)),
            hints,
        )
        // The newest session's extras are unreadable, so one session gives nothing.
        assertEquals(emptyList<String>(), repository.weaknessHintsForCategory("hr_interview", maxSessions = 1))
        // maxHints = 1 keeps only the first hint in that order.
        assertEquals(listOf("Too long"), repository.weaknessHintsForCategory("hr_interview", maxHints = 1))
    }
}
