package com.pelletix.ai.ui.screens.interview

import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.pelletix.ai.R
import com.pelletix.ai.tts.InterviewTtsCoordinator
import com.pelletix.ai.ui.theme.AceAccent
import com.pelletix.ai.ui.theme.AceAccentBright
import com.pelletix.ai.ui.theme.BackgroundDeep
import com.pelletix.ai.ui.theme.SecondaryAccent
import com.pelletix.ai.ui.theme.TextMuted
import com.pelletix.ai.ui.theme.TextPrimary
import com.pelletix.ai.viewmodel.InterviewViewModel
import com.pelletix.ai.voice.VoiceInputController
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun InterviewScreen(
    viewModel: InterviewViewModel,
    onNavigateBack: () -> Unit,
    onSessionCompleteNavigate: (String) -> Unit = {},
    adsBannerEnabled: Boolean = false,
    adsBannerUnitId: String = "",
) {
    // Collection pauses while the lifecycle is below STARTED, so state updates made in the
    // background appear on return.
    val state by viewModel.uiState.collectAsStateWithLifecycle()

    // The daily drill is checked before mock mode, so the drill wins when both flags are set. The
    // end-button label below uses the same order.
    val headerSubtitle = when {
        state.dailyDrill -> stringResource(R.string.interview_header_drill_sub)
        state.mockInterview -> stringResource(R.string.interview_header_mock_sub)
        else -> stringResource(R.string.interview_header_practice_sub)
    }

    val listState = rememberLazyListState()
    val snackbarHostState = remember { SnackbarHostState() }
    // Strings needed inside callbacks and coroutines are resolved here during composition, since
    // stringResource is composable-only.
    val timerEndedMsg = stringResource(R.string.mock_timer_ended_snackbar)
    var showRestartDialog by remember { mutableStateOf(false) }
    var showMicPermissionDialog by remember { mutableStateOf(false) }
    val needAnswerMessage = stringResource(R.string.interview_feedback_need_answer)
    val sendInteraction = remember { MutableInteractionSource() }
    val chipScroll = rememberScrollState()
    val coachChipScroll = rememberScrollState()
    val nextChipInteraction = remember { MutableInteractionSource() }
    val feedbackChipInteraction = remember { MutableInteractionSource() }
    val improveChipInteraction = remember { MutableInteractionSource() }
    val hintChipInteraction = remember { MutableInteractionSource() }
    val exampleChipInteraction = remember { MutableInteractionSource() }
    val rewriteProInteraction = remember { MutableInteractionSource() }
    val rewriteShortInteraction = remember { MutableInteractionSource() }
    val rewriteStarInteraction = remember { MutableInteractionSource() }
    // Send is disabled after the session ends; it stays enabled while an answer is being sent.
    val sendEnabled = !state.sessionComplete &&
        (state.inputText.isNotBlank() || state.sendingAnswer) &&
        (!state.isLoading || state.sendingAnswer)

    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var isVoiceListening by remember { mutableStateOf(false) }
    // The voice controller is remembered once, so its partial-result callback reads through this
    // holder to always reach the current onInputChange.
    val latestOnInput = rememberUpdatedState(viewModel::onInputChange)
    // Keyed on the application context, so the controller survives recomposition and holds no
    // Activity reference. The DisposableEffect below cancels it when the screen leaves
    // composition.
    val voiceController = remember(context.applicationContext) {
        VoiceInputController(
            context = context.applicationContext,
            onListeningChanged = { isVoiceListening = it },
            onPartialResult = { latestOnInput.value(it) },
            onError = { error ->
                scope.launch {
                    // showSnackbar suspends until the snackbar is dismissed, so the listening flag
                    // is cleared first to keep the mic state from lagging behind the error.
                    isVoiceListening = false
                    snackbarHostState.showSnackbar(error.toString())
                }
            },
        )
    }
    DisposableEffect(voiceController) {
        onDispose { voiceController.cancel() }
    }
    val ttsCoordinator = remember(context.applicationContext) {
        InterviewTtsCoordinator(context.applicationContext)
    }
    DisposableEffect(ttsCoordinator) {
        onDispose { ttsCoordinator.stop() }
    }
    val playingTtsId by ttsCoordinator.playingMessageId.collectAsStateWithLifecycle()
    // The id set is rebuilt only when the messages list changes, not on every recomposition.
    val messageIds = remember(state.messages) { state.messages.map { it.id }.toSet() }
    // Stops playback when the message being read aloud is no longer in the thread, for example
    // after the messages are cleared.
    LaunchedEffect(messageIds, playingTtsId) {
        val current = playingTtsId
        if (current != null && current !in messageIds) {
            ttsCoordinator.stop()
        }
    }
    // The error text is resolved from the context before the coroutine is launched, because the
    // snackbar only takes a plain string.
    val handleAssistantTts: (String, String) -> Unit = { messageId, text ->
        ttsCoordinator.toggleForMessage(
            messageId = messageId,
            text = text,
            onTtsError = { err ->
                val ttsMsg = context.getString(interviewTtsErrorMessageRes(err))
                scope.launch { snackbarHostState.showSnackbar(ttsMsg) }
            },
        )
    }
    // On a grant, listening starts at once. On a denial, the view model is told and an explanatory
    // dialog is shown.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) {
            voiceController.start()
        } else {
            viewModel.onVoicePermissionDenied()
            showMicPermissionDialog = true
        }
    }
    // Check order matters: while the session is complete or loading, taps are ignored; a live
    // session is stopped before anything else; speech availability is checked before the
    // permission request so no prompt appears on a device that cannot recognise speech.
    val handleVoiceMicClick: () -> Unit = {
        val live = isVoiceListening
        when {
            state.sessionComplete || state.isLoading -> Unit
            live -> voiceController.stop()
            !InterviewVoiceInput.isSpeechAvailable(context) ->
                scope.launch { snackbarHostState.showSnackbar(context.getString(R.string.voice_error_speech_unavailable)) }
            !InterviewVoiceInput.hasMicrophonePermission(context) ->
                permissionLauncher.launch(android.Manifest.permission.RECORD_AUDIO)
            // Recognition availability is checked only once permission is held; the permission
            // callback above starts the controller without this check.
            !InterviewVoiceInput.isRecognitionAvailable(context) ->
                scope.launch { snackbarHostState.showSnackbar(context.getString(R.string.voice_error_speech_unavailable)) }
            else -> voiceController.start()
        }
    }

    val lastMessage = state.messages.lastOrNull()
    // Keyed on the last id and the loading flag as well as the size, so the list also scrolls when
    // the last message is replaced or the loading state flips without the count changing.
    LaunchedEffect(state.messages.size, lastMessage?.id, state.isLoading) {
        if (state.messages.isNotEmpty()) {
            listState.animateScrollToItem(state.messages.lastIndex)
        }
    }

    // The expiry is acknowledged only after showSnackbar returns, which is when the snackbar is
    // dismissed or times out. If this effect is cancelled first, the acknowledgement does not run.
    LaunchedEffect(state.timerExpired) {
        if (state.timerExpired) {
            snackbarHostState.showSnackbar(timerEndedMsg, withDismissAction = true)
            viewModel.acknowledgeTimerExpiry()
        }
    }
    // Voice input and read-aloud are cut off whenever the session ends or a reply is loading. This
    // matches the mic click handler, which ignores taps in those states.
    LaunchedEffect(state.sessionComplete, state.isLoading) {
        if (state.sessionComplete || state.isLoading) {
            voiceController.cancel()
            ttsCoordinator.stop()
        }
    }
    // Short pause before opening the session summary.
    LaunchedEffect(state.pendingNavigateToSessionSummary) {
        // A null id means no navigation is pending. A new id restarts the effect, and with it the
        // 320 ms delay.
        val id = state.pendingNavigateToSessionSummary ?: return@LaunchedEffect
        delay(320)
        onSessionCompleteNavigate(id)
    }

    // Back stops voice input while listening.
    BackHandler(isVoiceListening) {
        voiceController.cancel()
    }
    // Back stops read-aloud playback without leaving the interview.
    BackHandler(playingTtsId != null) {
        ttsCoordinator.stop()
    }
    // Leaving by system back dismisses the call-to-action first, the same as the navigation icon
    // does.
    BackHandler {
        viewModel.dismissAceInterviewCta()
        onNavigateBack()
    }

    Box(
        modifier = Modifier
            .fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        Scaffold(
            modifier = Modifier
                .fillMaxSize()
                .imePadding(),
            containerColor = BackgroundDeep,
            topBar = {
                val over = state.sessionComplete || state.isLoading
                TopAppBar(
                    title = {
                        Column {
                            Text(
                                state.sessionScreenTitle,
                                style = MaterialTheme.typography.titleMedium,
                                color = TextPrimary,
                            )
                            Text(
                                headerSubtitle,
                                style = MaterialTheme.typography.labelSmall,
                                color = TextMuted,
                            )
                            // The local route line takes precedence. The layered phase summary
                            // shows only when there is no route line, so at most one of the two
                            // appears.
                            val routeLine = state.localSessionRouteChipLine()
                            when {
                                routeLine != null -> {
                                    Text(
                                        routeLine,
                                        style = MaterialTheme.typography.labelSmall,
                                        color = AceAccent,
                                        modifier = Modifier.semantics { contentDescription = routeLine },
                                    )
                                }
                                else -> state.layeredSessionPhaseSummaryLine()?.let { routeHint ->
                                    Text(
                                        routeHint,
                                        style = MaterialTheme.typography.labelSmall,
                                        color = SecondaryAccent,
                                        modifier = Modifier.semantics { contentDescription = routeHint },
                                    )
                                }
                            }
                        }
                    },
                    actions = {
                        TextButton(
                            onClick = {
                                if (state.mockInterview && !over) {
                                    // Only a mock interview that is still running asks for
                                    // confirmation. Every other case restarts immediately.
                                    showRestartDialog = true
                                } else {
                                    viewModel.restartInterview()
                                }
                            },
                        ) {
                            Text(
                                stringResource(
                                    when {
                                        state.dailyDrill -> R.string.btn_end_drill
                                        state.mockInterview -> R.string.btn_end_mock
                                        else -> R.string.btn_end_session
                                    },
                                ),
                                color = AceAccentBright,
                            )
                        }
                    },
                    windowInsets = WindowInsets.statusBars.union(WindowInsets.navigationBars),
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = BackgroundDeep,
                        titleContentColor = TextPrimary,
                    ),
                    navigationIcon = {
                        TextButton(
                            onClick = {
                                viewModel.dismissAceInterviewCta()
                                onNavigateBack()
                            },
                        ) {
                            // The label changes to "back to results" once the session is over, the
                            // timer has run out, or the call-to-action is showing. The action
                            // itself is the same either way.
                            Text(
                                if (over || state.timerExpired || state.aceMyInterviewCta != null) stringResource(R.string.action_back_to_results) else stringResource(R.string.action_back),
                                color = SecondaryAccent,
                            )
                        }
                    },
                )
            },
            bottomBar = {
                val over = state.sessionComplete || state.isLoading
                Column(Modifier.fillMaxWidth()) {
                    // Positioned above the summary card, input row, and nav branding strip.
                    if (!adsBannerUnitId.isBlank()) {
                        // The banner is composed only for a non-blank unit id. The enabled flag is
                        // passed through separately.
                        AceBannerAdView(
                            enabled = adsBannerEnabled,
                            adUnitId = adsBannerUnitId,
                            modifier = Modifier.fillMaxWidth(),
                        )
                    }
                    // The progress card is hidden while a reply is loading or after the session
                    // completes.
                    if (!over) {
                        SessionProgressSummaryCard(state = state, modifier = Modifier.fillMaxWidth())
                    }
                    InterviewChatInputBar(
                        state = state,
                        viewModel = viewModel,
                        isVoiceListening = isVoiceListening,
                        sendEnabled = sendEnabled,
                        chipScroll = chipScroll,
                        coachChipScroll = coachChipScroll,
                        sendInteraction = sendInteraction,
                        nextChipInteraction = nextChipInteraction,
                        feedbackChipInteraction = feedbackChipInteraction,
                        improveChipInteraction = improveChipInteraction,
                        hintChipInteraction = hintChipInteraction,
                        exampleChipInteraction = exampleChipInteraction,
                        rewriteProInteraction = rewriteProInteraction,
                        rewriteShortInteraction = rewriteShortInteraction,
                        rewriteStarInteraction = rewriteStarInteraction,
                        onVoiceMicClick = handleVoiceMicClick,
                        onSendMessage = {
                            viewModel.sendMessage()
                        },
                        onEmptyInputCoaching = {
                            scope.launch { snackbarHostState.showSnackbar(message = needAnswerMessage) }
                        },
                    )
                    // This strip sits last in the bottom bar, below the input row.
                    AceEngineProvenanceBar(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 6.dp),
                    )
                }
            },
            snackbarHost = { SnackbarHost(snackbarHostState) },
        ) { padding ->
            InterviewChatThread(
                listState = listState,
                chatScrollState = state,
                playingTtsMessageId = playingTtsId,
                onAssistantTtsClick = handleAssistantTts,
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding),
            )
        }

        // This dialog can only open from the mock-mode branch of the end button.
        if (showRestartDialog) {
            AlertDialog(
                onDismissRequest = { showRestartDialog = false },
                title = {
                    Text(stringResource(R.string.mock_end_title))
                },
                text = {
                    Text(stringResource(R.string.mock_end_message))
                },
                confirmButton = {
                    TextButton(
                        onClick = {
                            showRestartDialog = false
                            viewModel.restartInterview()
                        },
                    ) { Text(stringResource(R.string.action_end)) }
                },
                dismissButton = {
                    TextButton(onClick = { showRestartDialog = false }) {
                        Text(stringResource(R.string.action_keep_going))
                    }
                },
            )
        }
        // This dialog opens only after the microphone permission request has been denied.
        if (showMicPermissionDialog) {
            AlertDialog(
                onDismissRequest = { showMicPermissionDialog = false },
                confirmButton = {
                    TextButton(onClick = { showMicPermissionDialog = false }) {
                        Text(stringResource(R.string.action_close))
                    }
                },
                title = { Text(stringResource(R.string.interview_mic_perm_title)) },
                text = { Text(stringResource(R.string.interview_mic_perm_body)) },
            )
        }
    }
}
