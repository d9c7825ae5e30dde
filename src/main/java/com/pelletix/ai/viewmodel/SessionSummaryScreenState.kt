/*
 * Carries the values the session summary screen shows once loading reaches Ready, including score
 * and feedback lists.
 */
package com.pelletix.ai.viewmodel

data class SessionSummaryScreenState(
    val roleTitle: String,
    val scoreOutOf10: Float,
    val performanceLabelKey: String,
    val strengths: List<String>,
    val weaknesses: List<String>,
    val suggestions: List<String>,
    val categoryId: String,
    val mockInterview: Boolean,
    val dailyDrill: Boolean,
)
