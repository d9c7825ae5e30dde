/*
 * Builds interview navigation paths whose three segments fill ROUTE's placeholders; build("x",
 * true) gives interview/x/true/false.
 */
package com.pelletix.ai.ui.navigation

object InterviewRoute {
    const val ROUTE = "interview/{categoryId}/{mock}/{dailyDrill}"

    fun build(categoryId: String, mock: Boolean, dailyDrill: Boolean = false): String =
        "interview/$categoryId/${if (mock) "true" else "false"}/${if (dailyDrill) "true" else "false"}"
}
