/*
 * Session score as an integer percent, with strength, weakness and suggestion lists.
 */
package com.pelletix.ai.data.model

data class SessionSummary(
    val averageScorePercent: Int,
    val strengths: List<String>,
    val weaknesses: List<String>,
    val suggestions: List<String>,
)
