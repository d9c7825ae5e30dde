/*
 * Pairs the session detail route pattern with a builder that substitutes sessionId.
 */
package com.pelletix.ai.ui.navigation

object SessionDetailRoute {
    const val ROUTE = "sessionDetail/{sessionId}"
    fun build(sessionId: String) = "sessionDetail/$sessionId"
}
