/*
 * Shows the stored results of one finished session. The screen collects the view model's load
 * state and shows a spinner, a missing-result message, or the full body. The body takes the
 * session entity and the per-question list from the Ready state. It shows the role title, the
 * completion time, the question count and the average score, then one card per question in list
 * order. Data flows only from the view model into the composables; the only way back out is
 * onNavigateBack.
 */
package com.pelletix.ai.ui.screens.session

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.pelletix.ai.R
import com.pelletix.ai.data.model.PersistedQuestionResult
import com.pelletix.ai.ui.theme.AccentSecondary
import com.pelletix.ai.ui.theme.BackgroundDeep
import com.pelletix.ai.ui.theme.SurfaceCard
import com.pelletix.ai.ui.theme.SurfaceElevated
import com.pelletix.ai.ui.theme.TextMuted
import com.pelletix.ai.ui.theme.TextSecondary
import com.pelletix.ai.viewmodel.SessionDetailLoadState
import com.pelletix.ai.viewmodel.SessionDetailUiState
import com.pelletix.ai.viewmodel.SessionDetailViewModel
import java.text.DateFormat
import java.util.Date
import java.util.Locale

/**
 * Entry composable: it chooses what fills the Scaffold content from the current load state, and
 * every branch applies the Scaffold padding so content stays below the top bar.
 */
@Composable
fun SessionDetailScreen(
    viewModel: SessionDetailViewModel,
    onNavigateBack: () -> Unit,
) {
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, and the
    // delegate makes each new state trigger a recomposition.
    val loadState by viewModel.loadState.collectAsStateWithLifecycle()

    Scaffold(
        modifier = Modifier.fillMaxSize(),
        containerColor = BackgroundDeep,
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text(stringResource(R.string.session_detail_title)) },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = stringResource(R.string.interview_back),
                        )
                    }
                },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                    containerColor = SurfaceCard,
                    titleContentColor = MaterialTheme.colorScheme.onSurface,
                ),
            )
        },
    ) { padding ->
        when (val s = loadState) {
            // Loading shows only a centred progress indicator, with nothing from the session yet.
            SessionDetailLoadState.Loading -> {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(padding),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    CircularProgressIndicator(color = AccentSecondary)
                }
            }

            // Missing adds 24dp of inner padding on top of the Scaffold padding so the centred
            // message does not touch the screen edges.
            SessionDetailLoadState.Missing -> {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(padding)
                        .padding(24.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        text = stringResource(R.string.session_result_missing),
                        color = TextSecondary,
                    )
                }
            }

            is SessionDetailLoadState.Ready -> {
                // Here s is smart-cast to Ready, so its data can be passed straight to the body.
                SessionDetailBody(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(padding),
                    data = s.data,
                )
            }
        }
    }
}

/**
 * Renders the loaded session as one vertically scrolling column: summary lines first, then the
 * per-question section.
 */
@Composable
private fun SessionDetailBody(
    modifier: Modifier,
    data: SessionDetailUiState,
) {
    // The formatter uses a medium date and a short time in the device's default locale, and it is
    // rebuilt whenever this composable recomposes.
    val df = DateFormat.getDateTimeInstance(
        DateFormat.MEDIUM,
        DateFormat.SHORT,
        Locale.getDefault(),
    )
    val e = data.entity
    // completedAtEpochMs is wrapped in a Date as milliseconds since the epoch; the formatter
    // renders it in the default time zone.
    val whenStr = df.format(Date(e.completedAtEpochMs))
    // rememberScrollState keeps the scroll offset across recompositions.
    val scroll = rememberScrollState()

    Column(
        modifier = modifier
            .verticalScroll(scroll)
            .padding(horizontal = 20.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = e.roleTitle,
            color = MaterialTheme.colorScheme.onBackground,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.headlineSmall,
        )
        Spacer(Modifier.height(4.dp))
        // The mock badge is appended after a middle dot only when mockInterview is true; otherwise
        // the date line stands alone.
        Text(
            text = whenStr + if (e.mockInterview) {
                " · ${stringResource(R.string.history_mock_badge)}"
            } else {
                ""
            },
            color = TextMuted,
            style = MaterialTheme.typography.labelLarge,
        )
        Spacer(Modifier.height(8.dp))
        val track = data.totalTrackQuestions
        // A known positive track total picks the two-argument string, so 4 answered of 10 passes 4
        // and 10. A null or 0 total falls back to the string that only takes the answered count.
        val qStr = if (track != null && track > 0) {
            stringResource(R.string.history_questions_with_track, e.answeredCount, track)
        } else {
            stringResource(R.string.history_questions_scored_only, e.answeredCount)
        }
        Text(
            text = qStr,
            color = TextSecondary,
            style = MaterialTheme.typography.bodyMedium,
        )
        Spacer(Modifier.height(8.dp))
        // toInt drops any fractional part toward zero, then coerceIn clamps the result to 0..100.
        // For example, 87.9 shows 87%, 104.2 shows 100% and -3 shows 0%.
        Text(
            text = "${stringResource(R.string.history_avg_score)}: ${
                e.averageScorePercent.toInt().coerceIn(0, 100)
            }%",
            color = MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleMedium,
        )
        Spacer(Modifier.height(24.dp))
        Text(
            text = stringResource(R.string.session_detail_per_question),
            color = MaterialTheme.colorScheme.onBackground,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleMedium,
        )
        Spacer(Modifier.height(12.dp))
        // An empty question list shows a muted placeholder instead of cards, so the section
        // heading never stands alone.
        if (data.questions.isEmpty()) {
            Text(
                text = stringResource(R.string.session_detail_no_breakdown),
                color = TextMuted,
                style = MaterialTheme.typography.bodyMedium,
            )
        } else {
            // index is zero-based, so adding 1 numbers the cards from 1 for display.
            data.questions.forEachIndexed { index, q ->
                QuestionBreakdownCard(index = index + 1, q = q)
                // A spacer follows every card, the last one included.
                Spacer(Modifier.height(12.dp))
            }
        }
    }
}

/**
 * One rounded card for a single question: its display number, a preview of the question, its score
 * and its feedback text.
 */
@Composable
private fun QuestionBreakdownCard(
    index: Int,
    q: PersistedQuestionResult,
) {
    // The background is applied before the padding, so the rounded fill covers the 16dp inset
    // around the text.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(SurfaceElevated, RoundedCornerShape(18.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(R.string.session_detail_question_n, index),
            color = AccentSecondary,
            fontWeight = FontWeight.Medium,
            style = MaterialTheme.typography.labelLarge,
        )
        Spacer(Modifier.height(6.dp))
        Text(
            text = q.questionPreview,
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodyMedium,
        )
        Spacer(Modifier.height(8.dp))
        // scorePercent is shown exactly as stored, with no clamping, unlike the session average
        // above.
        Text(
            text = "${stringResource(R.string.feedback_score_label)}: ${q.scorePercent}%",
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleSmall,
        )
        Spacer(Modifier.height(8.dp))
        // The feedback text is shown as one block in the smallest body style.
        Text(
            text = q.structuredFeedback,
            color = TextSecondary,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
