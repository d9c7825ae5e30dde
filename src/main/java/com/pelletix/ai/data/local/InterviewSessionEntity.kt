/*
 * Plain record of one interview session, which the session store serializes with Gson, field by
 * field, into its JSON file.
 */
package com.pelletix.ai.data.local

data class InterviewSessionEntity(
    val id: String,
    val categoryId: String,
    val roleTitle: String,
    val startedAtEpochMs: Long,
    val completedAtEpochMs: Long,
    val averageScorePercent: Float,
    val answeredCount: Int,
    val mockInterview: Boolean,
    /** Optional JSON-encoded extras, or null if unavailable */
    val extrasJson: String? = null,
)
