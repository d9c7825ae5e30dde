package com.pelletix.ai.ui.screens.interview

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.pelletix.ai.R
import com.pelletix.ai.ai.AnswerRewriteStyle
import com.pelletix.ai.ui.components.VoiceMicTrailingIcon
import com.pelletix.ai.viewmodel.InterviewViewModel
import kotlinx.coroutines.launch

/**
 * Screen for one interview session. It renders one of three layouts from the view model's state: a
 * full-screen loading text, a full-screen error with retry, or the chat list with the answer
 * panel.
 */
@Composable
private fun InterviewScreen(
    viewModel: InterviewViewModel,
    onEndSession: () -> Unit,
) {
    val state by viewModel.uiState.collectAsState()
    val focusManager = LocalFocusManager.current
    val listState = rememberLazyListState()
    var isVoiceListening by remember { mutableStateOf(false) }

    val context = LocalContext.current
    // Recognized speech is written into the input and then submitted at once, with no chance to
    // edit it. The order matters: submitAnswer must run after updateInputText so it sees the
    // recognized text.
    val handleVoiceMicClick = rememberSpeechRecognizerLauncher(
        context = context,
        onSpeechResult = { text ->
            viewModel.updateInputText(text)
            viewModel.submitAnswer()
        },
        onListeningChange = { isVoiceListening = it },
    )

    val actionHintDismissed by viewModel.actionHintDismissed.collectAsStateWithLifecycle()

    if (state.isLoading) {
        Box(
            Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                stringResource(R.string.interview_preparing),
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        return
    }

    // This full-screen error shows only when no questions have loaded. Once questions exist, an
    // error goes to the snackbar below instead. This branch never calls clearError, so the error
    // stays in state until a retry replaces it.
    if (state.error != null && state.questions.isEmpty()) {
        // The null check above has already passed. `state` is a delegated property, so Kotlin
        // cannot smart-cast `state.error`, and the elvis only supplies a non-null type. The
        // fallback string is never shown here.
        val friendly = state.error ?: stringResource(R.string.error_unknown)
        Column(
            Modifier
                .fillMaxSize()
                .padding(32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            Text(
                friendly,
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodyMedium,
            )
            Spacer(Modifier.height(16.dp))
            Button(onClick = { viewModel.retrySessionLoad() }) {
                Text(stringResource(R.string.error_retry))
            }
            Spacer(Modifier.height(8.dp))
            TextButton(onClick = onEndSession) {
                Text(stringResource(R.string.report_start_new))
            }
        }
        return
    }

    // The key is the message count, so the list scrolls only when a message is added, not when an
    // existing message changes. The last index is size - 1, and the isNotEmpty guard keeps it from
    // becoming -1.
    LaunchedEffect(state.messages.size) {
        if (state.messages.isNotEmpty()) {
            listState.animateScrollToItem(state.messages.size - 1)
        }
    }

    // This host and the effects around it are created only after the loading and error returns
    // above. If the screen falls back to either branch, they leave composition, and a fresh host
    // is made on return.
    val snackbarHostState = remember { SnackbarHostState() }
    // The effect is keyed on the error value. showSnackbar suspends until the snackbar times out
    // or is dismissed, and only then is the error cleared. Clearing sets the key to null, which
    // restarts the effect and exits at the elvis. If a different error arrives first, this run is
    // cancelled and its clearError never runs. The new run then shows and clears the newer error.
    LaunchedEffect(state.error) {
        val msg = state.error ?: return@LaunchedEffect
        snackbarHostState.showSnackbar(
            message = msg,
            withDismissAction = false,
            duration = SnackbarDuration.Long
        )
        viewModel.clearError()
    }

    val coroutineScope = rememberCoroutineScope()
    // The string is read here because the onClick lambdas below are not composable and cannot call
    // stringResource.
    val needAnswerMessage = stringResource(R.string.interview_need_answer)

    Scaffold(
        modifier = Modifier.fillMaxSize(),
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { paddingValues ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .imePadding()
        ) {
        // The finished panel sits above the list, so the conversation stays visible and scrollable
        // after the session ends.
        if (state.sessionComplete) {
            Column(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp, vertical = 24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    stringResource(R.string.interview_session_finished),
                    style = MaterialTheme.typography.headlineSmall,
                    color = MaterialTheme.colorScheme.onSurface,
                    textAlign = TextAlign.Center,
                )
                Spacer(Modifier.height(12.dp))
                Text(
                    stringResource(R.string.interview_session_finished_body),
                    style = MaterialTheme.typography.bodyLarge,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                )
                Spacer(Modifier.height(24.dp))
                Button(onClick = onEndSession) {
                    Text(stringResource(R.string.interview_end_session))
                }
            }
        }
        // weight(1f) gives the list whatever height is left between the optional finished panel
        // and the input surface. The input panel therefore keeps its full size when the keyboard
        // shrinks the screen through imePadding.
        LazyColumn(
            state = listState,
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            items(state.messages, key = { "${it.question.id}-$it.isUser" }) { msg ->
                MessageBubble(message = msg)
            }
            if (state.isLoading && state.messages.isNotEmpty()) {
                item {
                    Box(
                        Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 24.dp),
                        contentAlignment = Alignment.CenterStart,
                    ) {
                        Card(
                            colors = CardDefaults.cardColors(
                                containerColor = MaterialTheme.colorScheme.primaryContainer.copy(
                                    alpha = 0.75f,
                                )
                            ),
                        ) {
                            Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                                CircularProgressIndicator(Modifier.size(24.dp), strokeWidth = 2.dp)
                                Spacer(Modifier.width(8.dp))
                                Text(
                                    stringResource(R.string.interview_next_question_loading),
                                    style = MaterialTheme.typography.bodyMedium,
                                )
                            }
                        }
                    }
                }
            }
        }

        Surface(
            color = MaterialTheme.colorScheme.surface,
            tonalElevation = 3.dp,
        ) {
            // Whitespace-only text counts as empty. This flag gates both the keyboard Send action
            // and the submit button.
            val answerValid = state.inputText.isNotBlank() && !state.sessionComplete
            Column(
                Modifier.padding(12.dp)
            ) {
                // Dismissal is stored in the view model's flow rather than in local state, so the
                // hint stays hidden as long as that flow reports it dismissed.
                AnimatedVisibility(
                    visible = !state.sessionComplete && !state.isLoading && !actionHintDismissed,
                    enter = fadeIn(animationSpec = tween(220)) + expandVertically(),
                    exit = fadeOut(animationSpec = tween(180)),
                ) {
                    Surface(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(bottom = 8.dp),
                        shape = MaterialTheme.shapes.medium,
                        color = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.55f),
                    ) {
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .padding(start = 12.dp, top = 8.dp, bottom = 8.dp, end = 4.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            TextButton(
                                onClick = { viewModel.dismissActionHint() },
                                modifier = Modifier.fillMaxWidth(),
                                contentPadding = PaddingValues(12.dp),
                            ) {
                                Column(
                                    Modifier.fillMaxWidth(),
                                    horizontalAlignment = Alignment.CenterHorizontally,
                                ) {
                                    Text(
                                        stringResource(R.string.interview_action_hint_dismiss),
                                        style = MaterialTheme.typography.bodySmall.copy(
                                            fontWeight = FontWeight.SemiBold,
                                        ),
                                        color = MaterialTheme.colorScheme.primary,
                                    )
                                }
                            }
                        }
                    }
                }

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState())
                        .padding(vertical = 4.dp, horizontal = 2.dp),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Every action chip is disabled while an answer is being scored, so a draft
                    // cannot be rewritten or analysed mid-submit.
                    FilledTonalButton(
                        onClick = { viewModel.nextQuestion() },
                        enabled = !state.sessionComplete && !state.isLoading && !state.sendingAnswer,
                    ) {
                        ChipLabelRow(
                            stringResource(R.string.interview_next_question),
                            showSpinner = state.isLoading,
                        )
                    }
                    OutlinedButton(
                        onClick = {
                            val draft = viewModel.uiState.value.inputText.trim()
                            if (draft.isBlank()) {
                                // showSnackbar suspends, so it needs a coroutine.
                                // SnackbarHostState shows one message at a time, so this short
                                // notice waits behind any error snackbar already on screen.
                                coroutineScope.launch {
                                    snackbarHostState.showSnackbar(
                                        message = needAnswerMessage,
                                        withDismissAction = false,
                                        duration = SnackbarDuration.Short
                                    )
                                }
                            } else {
                                viewModel.improveAnswer()
                            }
                        },
                        enabled = !state.sessionComplete && !state.isLoading && !state.sendingAnswer,
                    ) {
                        ChipLabelRow(
                            stringResource(R.string.interview_improve_answer),
                            showSpinner = state.isLoading,
                        )
                    }
                    TextButton(
                        onClick = {
                            val draft = viewModel.uiState.value.inputText.trim()
                            if (draft.isBlank()) {
                                coroutineScope.launch {
                                    snackbarHostState.showSnackbar(
                                        message = needAnswerMessage,
                                        withDismissAction = false,
                                        duration = SnackbarDuration.Short
                                    )
                                }
                            } else {
                                // Feedback and rewrites work on the current draft. The blank check
                                // above stops an empty draft from being sent.
                                viewModel.getFeedbackOnDraft()
                            }
                        },
                        enabled = !state.sessionComplete && !state.isLoading && !state.sendingAnswer,
                    ) {
                        ChipLabelRow(
                            stringResource(R.string.interview_get_feedback),
                            showSpinner = state.isLoading,
                        )
                    }
                }

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState())
                        .padding(bottom = 10.dp),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    TextButton(
                        onClick = {
                            val draft = viewModel.uiState.value.inputText.trim()
                            if (draft.isBlank()) {
                                coroutineScope.launch {
                                    snackbarHostState.showSnackbar(
                                        message = needAnswerMessage,
                                        withDismissAction = false,
                                        duration = SnackbarDuration.Short
                                    )
                                }
                            } else {
                                viewModel.coachingHint()
                            }
                        },
                        enabled = !state.sessionComplete && !state.isLoading && !state.sendingAnswer,
                    ) {
                        ChipLabelRow(
                            stringResource(R.string.interview_coach_hint),
                            showSpinner = state.isLoading,
                        )
                    }
                    // The outline depends only on the current question, not on a draft. It is
                    // enabled without any text but disabled when there is no current question
                    // prompt.
                    TextButton(
                        onClick = { viewModel.modelAnswerOutline() },
                        enabled = state.currentQuestionPrompt != null &&
                            !state.sessionComplete &&
                            !state.isLoading &&
                            !state.sendingAnswer,
                    ) {
                        ChipLabelRow(
                            stringResource(R.string.interview_example_outline),
                            showSpinner = state.isLoading,
                        )
                    }
                    TextButton(
                        onClick = {
                            val draft = viewModel.uiState.value.inputText.trim()
                            if (draft.isBlank()) {
                                coroutineScope.launch {
                                    snackbarHostState.showSnackbar(
                                        message = needAnswerMessage,
                                        withDismissAction = false,
                                        duration = SnackbarDuration.Short
                                    )
                                }
                            } else {
                                viewModel.rewriteAnswer(AnswerRewriteStyle.Professional)
                            }
                        },
                        enabled = !state.sessionComplete && !state.isLoading && !state.sendingAnswer,
                    ) {
                        ChipLabelRow(
                            stringResource(R.string.interview_rewrite_pro),
                            showSpinner = state.isLoading,
                        )
                    }
                    TextButton(
                        onClick = {
                            val draft = viewModel.uiState.value.inputText.trim()
                            if (draft.isBlank()) {
                                coroutineScope.launch {
                                    snackbarHostState.showSnackbar(
                                        message = needAnswerMessage,
                                        withDismissAction = false,
                                        duration = SnackbarDuration.Short
                                    )
                                }
                            } else {
                                viewModel.rewriteAnswer(AnswerRewriteStyle.Concise)
                            }
                        },
                        enabled = !state.sessionComplete && !state.isLoading && !state.sendingAnswer,
                    ) {
                        ChipLabelRow(
                            stringResource(R.string.interview_rewrite_concise),
                            showSpinner = state.isLoading,
                        )
                    }
                    TextButton(
                        onClick = {
                            val draft = viewModel.uiState.value.inputText.trim()
                            if (draft.isBlank()) {
                                coroutineScope.launch {
                                    snackbarHostState.showSnackbar(
                                        message = needAnswerMessage,
                                        withDismissAction = false,
                                        duration = SnackbarDuration.Short
                                    )
                                }
                            } else {
                                viewModel.rewriteAnswer(AnswerRewriteStyle.Star)
                            }
                        },
                        enabled = !state.sessionComplete && !state.isLoading && !state.sendingAnswer,
                    ) {
                        ChipLabelRow(
                            stringResource(R.string.interview_rewrite_star),
                            showSpinner = state.isLoading,
                        )
                    }
                }

                // The 160.dp minimum gives the field several visible lines before any text is
                // typed. Together with maxLines = 10, it grows from there before scrolling
                // internally.
                val answerFieldModifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 160.dp)
                OutlinedTextField(
                    value = state.inputText,
                    onValueChange = viewModel::updateInputText,
                    label = { Text(stringResource(R.string.interview_your_answer_label)) },
                    placeholder = { Text(stringResource(R.string.interview_input_hint)) },
                    maxLines = 10,
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Send),
                    keyboardActions = KeyboardActions(
                        onSend = {
                            if (answerValid) {
                                // Clearing focus after submitting hides the keyboard, and the user
                                // sees the updated list. Send does nothing while answerValid is
                                // false.
                                viewModel.submitAnswer()
                                focusManager.clearFocus()
                            }
                        }
                    ),
                    modifier = answerFieldModifier,
                    enabled = !state.sessionComplete && !state.isLoading,
                    trailingIcon = {
                        VoiceMicTrailingIcon(
                            isListening = isVoiceListening,
                            enabled = !state.isLoading && !state.sessionComplete,
                            onToggle = handleVoiceMicClick,
                        )
                    },
                    // Listening indicator appears under the field while voice input is active
                    supportingText = {
                        AnimatedVisibility(
                            visible = isVoiceListening,
                            enter = fadeIn(animationSpec = tween(200)) + expandVertically(),
                            exit = fadeOut(animationSpec = tween(150)),
                        ) {
                            VoiceListeningIndicator()
                        }
                    },
                )

                Spacer(Modifier.height(8.dp))
                // `enabled` does not include sendingAnswer, so the button stays tappable while
                // scoring runs. The guard in onClick is what drops a second submit during that
                // time.
                Button(
                    onClick = {
                        if (!state.sendingAnswer) viewModel.submitAnswer()
                    },
                    enabled = answerValid,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    // While scoring, the label switches to a spinner with working text in place of
                    // the submit text. The button keeps its full width, so the layout does not
                    // jump.
                    if (state.sendingAnswer) {
                        ChipLabelRow(
                            stringResource(R.string.interview_score_working),
                            showSpinner = true,
                        )
                    } else {
                        Text(stringResource(R.string.interview_submit_for_scores))
                    }
                }
            }
        }
        }
    }
}
