package com.pelletix.ai.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.pelletix.ai.R
import com.pelletix.ai.ui.theme.accentSecondary

/**
 * Compact “Draft” badge label for feedback.
 */
val feedbackDraftBadge: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.feedback_draft_badge),
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
        color = accentSecondary,
        style = MaterialTheme.typography.labelMedium
    )
}
