/*
 * Pairs the session summary route pattern with a builder that substitutes sessionId.
 */
package com.pelletix.ai.ui.navigation

object SessionSummaryRoute {
    const val ROUTE = "sessionSummary/{sessionId}"
    fun build(sessionId: String) = "sessionSummary/$sessionId"
}
