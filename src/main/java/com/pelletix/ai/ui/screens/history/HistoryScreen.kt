/*
 * Shows the user's saved interview sessions, or an empty state with a button that starts an
 * interview, above a privacy footer. HistoryScreen keeps no state of its own: it picks between the
 * two layouts by whether `sessions` is empty and emits one HistoryRow per session. A tap on a row
 * reports that session's id to onSessionClick, so loading the list and navigating both stay with
 * the caller.
 */
package com.pelletix.ai.ui.screens.history

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.pelletix.ai.R
import com.pelletix.ai.data.local.InterviewSessionEntity
import com.pelletix.ai.ui.theme.AccentPrimary
import com.pelletix.ai.ui.theme.AccentSecondary
import com.pelletix.ai.ui.theme.BackgroundDeep
import com.pelletix.ai.ui.theme.SurfaceCard
import com.pelletix.ai.ui.theme.TextMuted
import com.pelletix.ai.ui.theme.TextSecondary
import java.text.DateFormat
import java.util.Date

/** Saved sessions in the store's order (newest first); each row opens its detail. */
@Composable
fun HistoryScreen(
    sessions: List<InterviewSessionEntity>,
    onStartInterview: () -> Unit,
    onSessionClick: (String) -> Unit,
) {
    // The list and the empty state both take weight(1f) inside this column, so the footer always
    // sits at the bottom of the screen.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(BackgroundDeep)
            .padding(horizontal = 20.dp, vertical = 16.dp),
    ) {
        Text(
            text = stringResource(R.string.history_title),
            color = MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.SemiBold,
        )
        // With no sessions the subtitle gives the general description; once there are rows, it
        // tells the user they can tap one for detail.
        Text(
            text = stringResource(if (sessions.isEmpty()) R.string.history_subtitle else R.string.history_tap_for_detail),
            color = TextSecondary,
            style = MaterialTheme.typography.bodyMedium,
        )
        Spacer(Modifier.height(16.dp))
        if (sessions.isEmpty()) {
            // weight(1f) makes this column take all the height the header and footer leave free,
            // so the centred message sits in the middle of that space.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = stringResource(R.string.history_empty_title),
                    color = MaterialTheme.colorScheme.onBackground,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                )
                Spacer(Modifier.height(8.dp))
                Text(
                    text = stringResource(R.string.history_empty_body),
                    color = TextMuted,
                    style = MaterialTheme.typography.bodyMedium,
                )
                Spacer(Modifier.height(16.dp))
                // The button calls onStartInterview directly; this screen does not navigate
                // anywhere itself.
                Button(
                    onClick = onStartInterview,
                    colors = ButtonDefaults.buttonColors(containerColor = AccentPrimary),
                ) { Text(stringResource(R.string.history_empty_cta)) }
            }
        } else {
            // weight(1f) confines scrolling to the space between the header and the footer, so the
            // footer stays visible however long the list is.
            LazyColumn(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Keying by id keeps each row's identity when sessions are added or reordered. Ids
                // must be unique, because LazyColumn throws on a duplicate key.
                items(sessions, key = { it.id }) { session ->
                    HistoryRow(session = session, onClick = { onSessionClick(session.id) })
                }
            }
        }
        // The footer appears in both branches.
        Spacer(Modifier.height(8.dp))
        Text(
            text = stringResource(R.string.history_privacy_footer),
            color = TextMuted,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

/**
 * One session card shows the role title, an optional mock badge, the completion time, the average
 * score and the answered count. The whole card is clickable.
 */
@Composable
private fun HistoryRow(session: InterviewSessionEntity, onClick: () -> Unit) {
    // The time uses the device's default locale and time zone, with a medium-length date and a
    // short time. completedAtEpochMs is read as milliseconds since the epoch.
    val date = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
        .format(Date(session.completedAtEpochMs))
    // clickable comes before padding, so taps on the padded edge of the card count too. The
    // rounded background is drawn behind the whole card.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(SurfaceCard, RoundedCornerShape(16.dp))
            .clickable(onClick = onClick)
            .padding(16.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(
                text = session.roleTitle,
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
            )
            // The badge appears only for sessions saved as mock interviews.
            if (session.mockInterview) {
                Text(
                    text = stringResource(R.string.history_mock_badge),
                    color = AccentSecondary,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }
        Text(text = date, color = TextMuted, style = MaterialTheme.typography.labelMedium)
        Spacer(Modifier.height(6.dp))
        // toInt() truncates before the clamp: 87.9 shows as 87%, 130 as 100% and -5 as 0%. The
        // answered count is filled into a format string resource.
        Text(
            text = "${stringResource(R.string.history_avg_score)}: ${session.averageScorePercent.toInt().coerceIn(0, 100)}% · " +
                stringResource(R.string.history_answered_format, session.answeredCount),
            color = TextSecondary,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}
