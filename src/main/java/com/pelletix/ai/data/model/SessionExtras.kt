/*
 * Session details that SessionExtrasCodec converts to and from JSON. The average score is a Float
 * percent, and dailyDrill defaults to false.
 */
package com.pelletix.ai.data.model

data class SessionExtras(
    val averageScorePercent: Float,
    val performanceLabelKey: String,
    val sessionStrengths: List<String>,
    val sessionWeaknesses: List<String>,
    val sessionSuggestions: List<String>,
    val questions: List<PersistedQuestionResult>,
    val totalQuestionsInTrack: Int,
    val dailyDrill: Boolean = false,
)
