/*
 * Renders the summary shown after an interview session ends. It observes the view model's load
 * state and switches between three views: a spinner while loading, a message with a home button
 * when no result exists, and the scored summary when data is ready. The summary lists the role, a
 * performance label, a score, three bullet cards and two buttons. The restart button sends the
 * session's category id and its two flags back through the callback, so the caller can start the
 * same kind of session again. Apart from a one-shot visibility flag and the scroll position, all
 * state comes from the view model.
 */
package com.pelletix.ai.ui.screens.session

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.pelletix.ai.R
import com.pelletix.ai.ui.theme.AccentPrimary
import com.pelletix.ai.ui.theme.AccentSecondary
import com.pelletix.ai.ui.theme.BackgroundDeep
import com.pelletix.ai.ui.theme.SuccessGlow
import com.pelletix.ai.ui.theme.SurfaceCard
import com.pelletix.ai.ui.theme.TextMuted
import com.pelletix.ai.ui.theme.TextSecondary
import com.pelletix.ai.viewmodel.SessionSummaryLoadState
import com.pelletix.ai.viewmodel.SessionSummaryScreenState
import com.pelletix.ai.viewmodel.SessionSummaryViewModel
import java.util.Locale

/**
 * The restart callback receives the category id, the mock-interview flag and the daily-drill flag,
 * in that order. Both home actions in the missing and ready states share the onBackToHome
 * callback.
 */
@Composable
fun SessionSummaryScreen(
    viewModel: SessionSummaryViewModel,
    onNavigateBack: () -> Unit,
    onRestartInterview: (String, Boolean, Boolean) -> Unit,
    onBackToHome: () -> Unit,
) {
    // Collection pauses while the lifecycle is below STARTED, so the screen stops reacting to
    // state changes when it is not visible.
    val loadState by viewModel.loadState.collectAsStateWithLifecycle()
    // The flag starts false and the effect flips it once on first composition. AnimatedVisibility
    // therefore sees a false-to-true change and plays its enter animation. Starting at true would
    // show the content with no animation.
    var visible by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        visible = true
    }

    // The Scaffold's padding is applied inside AnimatedVisibility so content sits below the top
    // bar. The slide starts one twelfth of the content height lower; for example, 1200 px of
    // content starts 100 px down and rises into place while fading in.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            CenterAlignedTopAppBar(
                title = { SessionSummaryTitle() },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) { BackIcon() }
                },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                    containerColor = SurfaceCard,
                    titleContentColor = MaterialTheme.colorScheme.onSurface,
                ),
            )
        },
        containerColor = BackgroundDeep,
    ) { padding ->
        AnimatedVisibility(
            visible = visible,
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            enter = fadeIn() + slideInVertically(initialOffsetY = { it / 12 }),
        ) {
            // Copying the delegated state into a local value allows the Ready branch to smart-cast
            // and read state.data, which a delegated property does not permit.
            when (val state = loadState) {
                SessionSummaryLoadState.Loading -> {
                    Column(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        CircularProgressIndicator(color = AccentSecondary)
                    }
                }
                // This state has no summary data, so the only actions offered are the home button
                // and the top-bar back arrow.
                SessionSummaryLoadState.Missing -> {
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(24.dp),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Text(
                            text = stringResource(R.string.session_result_missing),
                            color = TextSecondary,
                            style = MaterialTheme.typography.bodyLarge,
                        )
                        Spacer(modifier = Modifier.height(16.dp))
                        Button(onClick = onBackToHome) { MissingHomeLabel() }
                    }
                }
                is SessionSummaryLoadState.Ready -> {
                    SessionSummaryBody(
                        data = state.data,
                        onRestartInterview = onRestartInterview,
                        onBackToHome = onBackToHome,
                    )
                }
            }
        }
    }
}

/**
 * Lays out the ready summary as one scrolling column. The cards are all composed at once rather
 * than lazily, which suits a short, fixed set of sections.
 */
@Composable
private fun SessionSummaryBody(
    data: SessionSummaryScreenState,
    onRestartInterview: (String, Boolean, Boolean) -> Unit,
    onBackToHome: () -> Unit,
) {
    val scroll = rememberScrollState()
    // Padding comes after verticalScroll, so the margins sit inside the scrolled area and move
    // with the content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(scroll)
            .padding(horizontal = 20.dp, vertical = 16.dp),
    ) {
        Text(
            text = data.roleTitle,
            color = MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.SemiBold,
        )
        Spacer(modifier = Modifier.height(8.dp))
        val perf = performanceLabelString(data.performanceLabelKey)
        Text(
            text = perf,
            color = AccentSecondary,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Medium,
        )
        Spacer(modifier = Modifier.height(20.dp))
        Text(
            text = stringResource(R.string.session_final_score_label),
            color = TextMuted,
            style = MaterialTheme.typography.labelLarge,
        )
        // Locale.US keeps the decimal separator a dot on every device locale. The score is rounded
        // to one decimal, so 7.46 displays as "7.5 / 10".
        Text(
            text = String.format(Locale.US, "%.1f / 10", data.scoreOutOf10),
            color = SuccessGlow,
            style = MaterialTheme.typography.displaySmall,
            fontWeight = FontWeight.Bold,
        )
        Spacer(modifier = Modifier.height(24.dp))
        BulletBlock(
            title = stringResource(R.string.session_summary_strengths),
            items = data.strengths,
            titleColor = AccentPrimary,
        )
        Spacer(modifier = Modifier.height(16.dp))
        BulletBlock(
            title = stringResource(R.string.session_weaknesses_title),
            items = data.weaknesses,
            titleColor = MaterialTheme.colorScheme.error,
        )
        Spacer(modifier = Modifier.height(16.dp))
        BulletBlock(
            title = stringResource(R.string.session_suggestions_title),
            items = data.suggestions,
            titleColor = AccentSecondary,
        )
        Spacer(modifier = Modifier.height(32.dp))
        // The lambda is remembered per data and callback pair. The button keeps the same onClick
        // across recompositions, but it is rebuilt when a new summary arrives, so it always
        // forwards the current category id and flags.
        val onRestart = remember(data, onRestartInterview) {
            { onRestartInterview(data.categoryId, data.mockInterview, data.dailyDrill) }
        }
        Button(
            onClick = onRestart,
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp),
            shape = RoundedCornerShape(14.dp),
            colors = ButtonDefaults.buttonColors(containerColor = AccentPrimary),
        ) { RestartLabel() }
        Spacer(modifier = Modifier.height(12.dp))
        OutlinedButton(
            onClick = onBackToHome,
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp),
            shape = RoundedCornerShape(14.dp),
        ) { BackToHomeLabel() }
        Spacer(modifier = Modifier.height(24.dp))
    }
}

/**
 * Maps the view model's label key to a localized string by exact, case-sensitive match. Any key
 * other than the two listed, including an empty one, shows the needs-improvement text.
 */
@Composable
private fun performanceLabelString(key: String): String {
    return when (key) {
        "perf_excellent" -> stringResource(R.string.perf_excellent)
        "perf_good" -> stringResource(R.string.perf_good)
        else -> stringResource(R.string.perf_needs_improvement)
    }
}

/**
 * Draws a titled card with one bullet line per item, in list order. Duplicate items are shown as
 * many times as they appear.
 */
@Composable
private fun BulletBlock(
    title: String,
    items: List<String>,
    titleColor: Color,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(SurfaceCard, RoundedCornerShape(16.dp))
            .padding(16.dp),
    ) {
        Text(
            text = title,
            color = titleColor,
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.SemiBold,
        )
        Spacer(modifier = Modifier.height(8.dp))
        // An empty list shows a muted placeholder line instead, so the card never appears with
        // only a title.
        if (items.isEmpty()) {
            Text(
                text = stringResource(R.string.session_no_items_placeholder),
                color = TextMuted,
                style = MaterialTheme.typography.bodyMedium,
            )
        } else {
            for (line in items) {
                Text(
                    text = "• $line",
                    modifier = Modifier.padding(vertical = 4.dp),
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }
}

/**
 * Top-bar title, in semibold weight to match the section headings.
 */
@Composable
private fun SessionSummaryTitle() {
    Text(stringResource(R.string.session_summary_title), fontWeight = FontWeight.SemiBold)
}

@Composable
private fun BackIcon() {
    // The auto-mirrored arrow flips direction in right-to-left layouts, and the content
    // description gives screen readers a label for the back button.
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.interview_back))
}

/**
 * Label for the button in the missing-result state. It uses the same string as the summary's
 * outlined home button.
 */
@Composable
private fun MissingHomeLabel() {
    Text(stringResource(R.string.session_back_home))
}

@Composable
private fun RestartLabel() {
    Text(stringResource(R.string.session_restart_interview), fontWeight = FontWeight.SemiBold)
}

/**
 * Label for the outlined home button at the bottom of the ready summary.
 */
@Composable
private fun BackToHomeLabel() {
    Text(stringResource(R.string.session_back_home))
}
