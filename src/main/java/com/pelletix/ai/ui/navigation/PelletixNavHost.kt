/*
 * Builds the app's root Compose UI from one navigation controller, a scaffold and a NavHost that
 * maps route patterns to screens. The bottom area shows a banner and the tab bar only while a tab
 * destination is current. Each destination parses its arguments from its back-stack entry and
 * builds its view model through a factory that receives the application and those values. The ads
 * configuration is read once. While ads are enabled, leaving or finishing an interview runs its
 * navigation as the continuation of the interstitial controller's showThen, and the controller is
 * preloaded whenever an interview route becomes current.
 */
package com.pelletix.ai.ui.navigation

import android.content.Context
import android.util.Log
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.navArgument
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.pelletix.ai.PelletixApplication
import com.pelletix.ai.ads.AdMobBanner
import com.pelletix.ai.ads.AdsUiState
import com.pelletix.ai.ads.InterstitialAdController
import com.pelletix.ai.ads.readAdsConfiguration
import com.pelletix.ai.ui.screens.history.HistoryScreen
import com.pelletix.ai.ui.screens.home.HomeScreen
import com.pelletix.ai.ui.screens.interview.InterviewScreen
import com.pelletix.ai.ui.screens.profile.ProfileScreen
import com.pelletix.ai.ui.screens.session.SessionDetailScreen
import com.pelletix.ai.ui.screens.session.SessionSummaryScreen
import com.pelletix.ai.ui.theme.AccentPrimary
import com.pelletix.ai.ui.theme.SurfaceElevated
import com.pelletix.ai.ui.theme.TextMuted
import com.pelletix.ai.ui.theme.TextSecondary
import com.pelletix.ai.util.findActivity
import com.pelletix.ai.viewmodel.HistoryViewModel
import com.pelletix.ai.viewmodel.HistoryViewModelFactory
import com.pelletix.ai.viewmodel.InterviewViewModel
import com.pelletix.ai.viewmodel.InterviewViewModelFactory
import com.pelletix.ai.viewmodel.ProfileViewModel
import com.pelletix.ai.viewmodel.ProfileViewModelFactory
import com.pelletix.ai.viewmodel.SessionDetailViewModel
import com.pelletix.ai.viewmodel.SessionDetailViewModelFactory
import com.pelletix.ai.viewmodel.SessionSummaryViewModel
import com.pelletix.ai.viewmodel.SessionSummaryViewModelFactory

/**
 * Root composable that owns navigation, ad state and the interstitial controller for the whole
 * screen tree; every destination below shares these through closures.
 */
@Composable
fun PelletixRoot(app: PelletixApplication) {
    val navController = rememberNavController()
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    // currentRoute holds the destination object, not a string; the effect below keys on its route
    // pattern.
    val currentRoute = navBackStackEntry?.destination
    val selectedTabRoutes = TabRoute.items.map { it.route }
    // Exact string match against the tab routes, so the interview, summary and detail destinations
    // all hide the bottom area.
    val showBottomBar = navBackStackEntry?.destination?.route in selectedTabRoutes

    val context = LocalContext.current
    // Keyed on context so a new context yields a fresh activity lookup; the result is what
    // showThen receives when an interstitial is shown.
    val activity = remember(context) { context.findActivity() }
    val ads = rememberAdsUiState(context)
    // Remembered without a key, so one controller survives recompositions; it is built from the
    // application context rather than the composable's context.
    val interstitialController = remember {
        InterstitialAdController(context.applicationContext)
    }

    // Preload the interstitial while an interview is on screen; drop it when ads are off.
    LaunchedEffect(ads.enabled, currentRoute?.route) {
        if (!ads.enabled) {
            interstitialController.reset()
            return@LaunchedEffect
        }
        // A null route falls back to "", which never starts with "interview/", so nothing is
        // preloaded before the graph has a destination. The interview destination's route is its
        // pattern, "interview/{categoryId}/{mock}/{dailyDrill}", which does match.
        val route = currentRoute?.route ?: ""
        if (route.startsWith("interview/")) {
            interstitialController.preload(ads.effectiveInterstitialUnitId())
        }
    }

    Scaffold(
        bottomBar = {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // The banner sits above the tab bar in the same column, and only when both
                // conditions hold.
                if (showBottomBar && ads.enabled) {
                    AdMobBanner(unitId = ads.effectiveBannerUnitId())
                }
                if (showBottomBar) {
                    NavigationBar(
                        containerColor = SurfaceElevated,
                        tonalElevation = 8.dp
                    ) {
                        TabRoute.items.forEach { tab ->
                            val selected = navBackStackEntry?.destination?.hierarchy?.any { it.route == tab.route } == true
                            NavigationBarItem(
                                selected = selected,
                                onClick = {
                                    navController.navigate(tab.route) {
                                        // Popping up to the start destination with saveState keeps
                                        // the back stack to one tab deep; launchSingleTop stops a
                                        // second copy of an already-top tab, and restoreState
                                        // brings back that tab's saved stack.
                                        popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                                        launchSingleTop = true
                                        restoreState = true
                                    }
                                },
                                icon = { Icon(tab.icon, contentDescription = tab.label) },
                                label = { Text(tab.label) },
                                colors = NavigationBarItemDefaults.colors(
                                    selectedIconColor = AccentPrimary,
                                    selectedTextColor = AccentPrimary,
                                    indicatorColor = AccentPrimary.copy(alpha = 0.18f),
                                    unselectedIconColor = TextMuted,
                                    unselectedTextColor = TextSecondary
                                )
                            )
                        }
                    }
                }
            }
        },
        containerColor = MaterialTheme.colorScheme.background
    ) { innerPadding ->
        NavHost(
            navController = navController,
            startDestination = TabRoute.Home.route,
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
        ) {
            // Home produces interview routes from the category and the two flags the screen passes
            // back.
            composable(TabRoute.Home.route) {
                HomeScreen(
                    onCategory = { categoryId, mock, dailyDrill ->
                        val dest = InterviewRoute.build(categoryId, mock, dailyDrill)
                        try {
                            navController.navigate(dest)
                        } catch (e: Exception) {
                            // A failed navigate, such as a built route that matches no
                            // destination, is logged instead of crashing the app.
                            Log.e("PelletixNav", "navigate failed: $dest", e)
                        }
                    }
                )
            }
            composable(TabRoute.History.route) {
                // viewModel scopes the instance to this back-stack entry; the factory is rebuilt
                // on each recomposition but is only consulted when no instance exists yet.
                val historyVm: HistoryViewModel = viewModel(factory = HistoryViewModelFactory(app))
                // Collection pauses while the lifecycle is below started, so the list stops
                // updating when the app is in the background.
                val sessions by historyVm.sessions.collectAsStateWithLifecycle()
                HistoryScreen(
                    sessions = sessions,
                    onStartInterview = {
                        navController.navigate(TabRoute.Home.route) {
                            // Same tab-switch options as the bottom bar, so starting from History
                            // behaves like tapping the Home tab.
                            popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                            launchSingleTop = true
                            restoreState = true
                        }
                    },
                    onSessionClick = { sessionId ->
                        navController.navigate(SessionDetailRoute.build(sessionId))
                    }
                )
            }
            composable(TabRoute.Profile.route) {
                val profileVm: ProfileViewModel = viewModel(factory = ProfileViewModelFactory(app))
                ProfileScreen(viewModel = profileVm)
            }
            // The two flags are string arguments with a "false" default and are parsed by hand
            // below rather than declared as booleans.
            composable(
                route = "interview/{categoryId}/{mock}/{dailyDrill}",
                arguments = listOf(
                    navArgument("categoryId") { type = NavType.StringType },
                    navArgument("mock") {
                        type = NavType.StringType
                        defaultValue = "false"
                    },
                    navArgument("dailyDrill") {
                        type = NavType.StringType
                        defaultValue = "false"
                    }
                )
            ) { backStack ->
                val categoryId = backStack.arguments?.getString("categoryId").orEmpty()
                val mockRaw = backStack.arguments?.getString("mock") ?: "false"
                // Case-insensitive comparison: "TRUE" gives true, while "1" or "yes" give false.
                val mockInterview = mockRaw.equals("true", ignoreCase = true)
                val dailyDrillRaw = backStack.arguments?.getString("dailyDrill") ?: "false"
                val dailyDrillInterview = dailyDrillRaw.equals("true", ignoreCase = true)
                // Rebuilds a concrete route from the parsed values; goToSummary pops up to it so
                // the interview entry leaves the stack.
                val interviewRoutePattern = InterviewRoute.build(categoryId, mockInterview, dailyDrillInterview)
                // Scoped to this back-stack entry, so each new interview entry gets its own view
                // model with its own category and flags.
                val interviewViewModel: InterviewViewModel = viewModel(
                    factory = InterviewViewModelFactory(app, categoryId, mockInterview, dailyDrillInterview)
                )
                // The key is Unit, so this runs once when the interview destination enters
                // composition and disposes when it leaves: a scored session not yet saved is saved
                // then. The screen itself releases its recognizer and TTS engine.
                DisposableEffect(Unit) {
                    PelletixRootDisposeEffect(interviewViewModel)
                }
                InterviewScreen(
                    viewModel = interviewViewModel,
                    onNavigateBack = {
                        if (ads.enabled) {
                            // With ads on, the pop is handed to showThen as its continuation
                            // instead of running right away.
                            interstitialController.showThen(activity) {
                                navController.popBackStack()
                            }
                        } else {
                            navController.popBackStack()
                        }
                    },
                    onSessionCompleteNavigate = { finishedSessionId ->
                        fun goToSummary() {
                            // Popping the interview inclusively means Back from the summary skips
                            // the finished interview.
                            navController.navigate(SessionSummaryRoute.build(finishedSessionId)) {
                                popUpTo(interviewRoutePattern) { inclusive = true }
                            }
                            // Runs after navigate so the view model clears its pending-summary
                            // signal once the summary is on the stack and does not fire the
                            // navigation again.
                            interviewViewModel.consumeSessionSummaryNavigation()
                        }
                        if (ads.enabled) {
                            interstitialController.showThen(activity) {
                                goToSummary()
                            }
                        } else {
                            goToSummary()
                        }
                    },
                    adsBannerEnabled = ads.enabled,
                    adsBannerUnitId = ads.effectiveBannerUnitId()
                )
            }
            // Enter slides up from one eighth of the screen height: on an 800 px tall container
            // the content starts 100 px below its place and fades in over 320 ms.
            composable(
                route = "sessionSummary/{sessionId}",
                arguments = listOf(
                    navArgument("sessionId") { type = NavType.StringType }
                ),
                enterTransition = {
                    fadeIn(tween(320)) + slideInVertically(tween(320)) { it / 8 }
                },
                exitTransition = {
                    fadeOut(tween(220))
                },
                popEnterTransition = {
                    fadeIn(tween(260))
                },
                popExitTransition = {
                    fadeOut(tween(200)) + slideOutVertically(tween(280)) { it / 8 }
                }
            ) { backStack ->
                val sessionId = backStack.arguments?.getString("sessionId").orEmpty()
                val summaryViewModel: SessionSummaryViewModel = viewModel(
                    factory = SessionSummaryViewModelFactory(app, sessionId)
                )
                SessionSummaryScreen(
                    viewModel = summaryViewModel,
                    onNavigateBack = {
                        navController.popBackStack()
                    },
                    onRestartInterview = { categoryId, mock, dailyDrill ->
                        navController.popBackStack()
                        navController.navigate(InterviewRoute.build(categoryId, mock, dailyDrill))
                    },
                    onBackToHome = {
                        navController.popBackStack(TabRoute.Home.route, inclusive = false)
                    }
                )
            }
            // Same transition shape as the summary but shorter, with a one-tenth offset: on an 800
            // px container the content starts 80 px down.
            composable(
                route = "sessionDetail/{sessionId}",
                arguments = listOf(
                    navArgument("sessionId") { type = NavType.StringType }
                ),
                enterTransition = {
                    fadeIn(tween(280)) + slideInVertically(tween(280)) { it / 10 }
                },
                exitTransition = {
                    fadeOut(tween(200))
                },
                popEnterTransition = {
                    fadeIn(tween(240))
                },
                popExitTransition = {
                    fadeOut(tween(180)) + slideOutVertically(tween(260)) { it / 10 }
                }
            ) { backStack ->
                val sessionId = backStack.arguments?.getString("sessionId").orEmpty()
                // One detail view model per back-stack entry, built for the session id from the
                // route.
                val detailViewModel: SessionDetailViewModel = viewModel(
                    factory = SessionDetailViewModelFactory(app, sessionId)
                )
                SessionDetailScreen(
                    viewModel = detailViewModel,
                    onNavigateBack = { navController.popBackStack() }
                )
            }
        }
    }
}

/**
 * remember has no key, so the configuration is read once when first composed; a later context
 * change does not trigger a new read.
 */
@Composable
private fun rememberAdsUiState(context: Context): AdsUiState {
    return remember { context.readAdsConfiguration() }
}
