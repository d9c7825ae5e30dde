/*
 * A thin layer that forwards session reads and writes to InterviewSessionStore. It also builds
 * short weakness hints by decoding the extras JSON of recent sessions in one category.
 */
package com.pelletix.ai.repository

import com.pelletix.ai.data.local.InterviewSessionEntity
import com.pelletix.ai.data.local.InterviewSessionStore
import com.pelletix.ai.data.model.SessionExtrasCodec
import kotlinx.coroutines.flow.Flow

/** Persisted practice sessions — backed by [InterviewSessionStore]. */
class InterviewRepository(
    private val store: InterviewSessionStore,
) {
    fun observeSessions(): Flow<List<InterviewSessionEntity>> = store.sessions

    suspend fun saveSession(session: InterviewSessionEntity) = store.addSession(session)

    fun getSessionById(id: String): InterviewSessionEntity? = store.findSession(id)

    fun snapshotSessions(): List<InterviewSessionEntity> = store.snapshotSessions()

    /** Up to [maxHints] short hints from recent sessions in the same [categoryId] (extras JSON). */
    fun weaknessHintsForCategory(categoryId: String, maxSessions: Int = 4, maxHints: Int = 12): List<String> {
        // take runs after filter, so maxSessions counts only matching sessions, in the order
        // snapshotSessions returns them.
        val relevant = snapshotSessions()
            .filter { it.categoryId == categoryId }
            .take(maxSessions)
        val out = mutableListOf<String>()
        for (s in relevant) {
            // A session whose extras decode to null is skipped and adds no hints.
            val decoded = SessionExtrasCodec.decode(s.extrasJson) ?: continue
            out.addAll(decoded.sessionWeaknesses)
            for (q in decoded.questions) {
                // A question adds a hint only when it scored strictly below 62, so 61 adds a hint
                // and 62 does not; at most 100 characters of the preview are kept.
                if (q.scorePercent < 62) {
                    out.add("Low score area: ${q.questionPreview.take(100)}")
                }
            }
        }
        // distinct drops repeats across sessions before the cap and keeps the first occurrence of
        // each, so fewer than maxHints can come back.
        return out.distinct().take(maxHints)
    }
}
