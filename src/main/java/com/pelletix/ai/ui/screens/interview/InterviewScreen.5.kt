package com.pelletix.ai.ui.screens.interview

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.pelletix.ai.R
import com.pelletix.ai.data.model.ChatMessage
import com.pelletix.ai.viewmodel.InterviewViewModel

/**
 * The RowScope receiver limits this to Row content, such as a button's label slot.
 */
@Composable
private fun RowScope.InterviewSendLabel(state: State<InterviewUiState>) {
    val uiState = currentState(state)
    // While an answer is being sent, the spinner takes the label's place, so the label text is not
    // shown.
    if (uiState.sendingAnswer) {
        CircularProgressIndicator(
            modifier = Modifier.size(22.dp),
            color = MaterialTheme.colorScheme.onPrimary,
            strokeWidth = 2.dp,
            trackColor = MaterialTheme.colorScheme.onPrimary.copy(alpha = 0.25f),
        )
    } else {
        Text(
            text = stringResource(R.string.interview_send),
            style = MaterialTheme.typography.titleMedium,
        )
    }
}

@Composable
private fun InterviewMessageList(
    listState: LazyListState,
    state: State<InterviewUiState>,
    playingTtsId: State<String?>,
    handleAssistantTts: (ChatMessage, String?) -> Unit,
    innerPadding: PaddingValues,
) {
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding),
        state = listState,
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(24.dp),
    ) {
        // Reading the messages inside the list's content lambda means the item set is rebuilt
        // whenever the message list in the UI state changes.
        val messages = currentState(state).messages
        // Message ids are the item keys, so they must be unique: a duplicate key makes LazyColumn
        // throw. Stable keys keep each row's state and scroll position when messages are inserted
        // above it.
        items(
            count = messages.size,
            key = { index -> messages[index].id },
        ) { index ->
            InterviewMessageItem(messages[index], handleAssistantTts, playingTtsId, state)
        }
    }
}

@Composable
private fun RestartInterviewButton(
    viewModel: InterviewViewModel,
    showRestartDialog: MutableState<Boolean>,
) {
    // The dialog is hidden first, and then the restart is requested.
    TextButton(
        onClick = {
            setRestartDialogShown(showRestartDialog, false)
            viewModel.restartInterview()
        },
    ) {
        restartButtonLabel()
    }
}

@Composable
private fun CancelRestartButton(showRestartDialog: MutableState<Boolean>) {
    TextButton(
        onClick = {
            setRestartDialogShown(showRestartDialog, false)
        },
    ) {
        confirmRestartLabel()
    }
}

/**
 * This only hides the dialog; no restart is requested.
 */
private fun dismissRestartDialog(showRestartDialog: MutableState<Boolean>) {
    setRestartDialogShown(showRestartDialog, false)
}

private fun dismissMicPermissionDialog(showMicPermissionDialog: MutableState<Boolean>) {
    setMicPermissionDialogShown(showMicPermissionDialog, false)
}

@Composable
private fun MicPermissionDismissButton(showMicPermissionDialog: MutableState<Boolean>) {
    TextButton(
        onClick = {
            setMicPermissionDialogShown(showMicPermissionDialog, false)
        },
    ) {
        micPermissionLabel()
    }
}

@Composable
private fun ChipLabelRow(
    text: String,
    showSpinner: Boolean,
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // spacedBy puts the 8.dp gap only between children, so without the spinner the text sits
        // with no leading gap.
        if (showSpinner) {
            CircularProgressIndicator(
                modifier = Modifier.size(14.dp),
                color = MaterialTheme.colorScheme.primary,
                strokeWidth = 2.dp,
            )
        }
        Text(text = text)
    }
}
