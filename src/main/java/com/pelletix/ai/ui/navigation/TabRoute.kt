/*
 * Defines the bottom-navigation tabs as a sealed class whose objects each carry a route string,
 * label and icon; items collects them as Home, History, Profile.
 */
package com.pelletix.ai.ui.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Bottom-nav tab destinations.
 */
sealed class TabRoute(
    val route: String,
    val label: String,
    val icon: ImageVector,
) {
    data object Home : TabRoute("home", "Home", Icons.Filled.Home)
    data object History : TabRoute("history", "History", Icons.AutoMirrored.Filled.List)
    data object Profile : TabRoute("profile", "Profile", Icons.Filled.Person)

    companion object {
        /**
         * Adding a tab needs both a new object and an entry here, because this list is written out
         * by hand.
         */
        val items = listOf(Home, History, Profile)
    }
}
