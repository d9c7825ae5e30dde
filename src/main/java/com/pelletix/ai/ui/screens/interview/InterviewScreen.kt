/*
 * Builds the interview chat screen in Jetpack Compose: a top bar with the role, the mode, a mock
 * timer and progress; a list of chat bubbles; and a bottom panel of action chips, an answer field
 * and a send button. State flows one way. The view model's uiState decides what is enabled and
 * where spinners show, and user actions call view-model methods, some only after checks such as a
 * blank draft or the microphone permission. The public screen also owns a voice-input controller
 * and a read-aloud coordinator. Effects tie these to the screen's lifetime and to loading and
 * completion. A second, private overload lays out a simpler screen without voice, read-aloud or a
 * top bar.
 */
package com.pelletix.ai.ui.screens.interview

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Article
import androidx.compose.material.icons.filled.AutoFixHigh
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Insights
import androidx.compose.material.icons.filled.Lightbulb
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.pelletix.ai.R
import com.pelletix.ai.ads.AdMobBanner
import com.pelletix.ai.ai.AnswerRewriteStyle
import com.pelletix.ai.data.model.ChatMessage
import com.pelletix.ai.tts.InterviewTtsCoordinator
import com.pelletix.ai.ui.components.AnimatedChatBubble
import com.pelletix.ai.ui.components.VoiceMicTrailingIcon
import com.pelletix.ai.ui.components.pressScale
import com.pelletix.ai.ui.theme.AccentPrimary
import com.pelletix.ai.ui.theme.AccentSecondary
import com.pelletix.ai.ui.theme.BackgroundDeep
import com.pelletix.ai.ui.theme.OutlineMuted
import com.pelletix.ai.ui.theme.SurfaceCard
import com.pelletix.ai.ui.theme.TextMuted
import com.pelletix.ai.ui.theme.TextPrimary
import com.pelletix.ai.viewmodel.InterviewUiState
import com.pelletix.ai.viewmodel.InterviewViewModel
import com.pelletix.ai.voice.VoiceInputController
import com.pelletix.ai.voice.VoiceInputError
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * onSessionCompleteNavigate receives the id taken from pendingNavigateToSessionSummary after a
 * short pause. adsBannerEnabled and adsBannerUnitId together decide whether a banner sits above
 * the bottom bar. Back navigation, from the system or the top-bar arrow, always calls
 * persistSessionIfNeeded before onNavigateBack.
 */
@Composable
fun InterviewScreen(
    viewModel: InterviewViewModel,
    onNavigateBack: () -> Unit,
    onSessionCompleteNavigate: (String) -> Unit = {},
    adsBannerEnabled: Boolean = false,
    adsBannerUnitId: String = "",
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED. `state`
    // is the value seen at this composition. Click handlers that may run later read
    // viewModel.uiState.value instead, so they see the value current at click time.
    val state by viewModel.uiState.collectAsStateWithLifecycle()

    // The daily drill is checked before mock mode, so the drill wins when both flags are set.
    val headerSubtitle = when {
        state.dailyDrill -> stringResource(R.string.interview_header_drill_sub)
        state.mockInterview -> stringResource(R.string.interview_header_mock_sub)
        else -> stringResource(R.string.interview_header_practice_sub)
    }

    // The message list and the auto-scroll effect share this state, so the effect can move the
    // list it does not draw.
    val listState = rememberLazyListState()
    // A single host serves the timer notice, voice errors, read-aloud errors and the need-answer
    // notice. Being remembered, it keeps a showing snackbar across recompositions.
    val snackbarHostState = remember { SnackbarHostState() }
    // These strings are resolved during composition because stringResource is composable and
    // cannot be called inside effects or click handlers.
    val timerEndedMsg = stringResource(R.string.mock_timer_ended_snackbar)
    // Both dialog flags are plain Compose state. Click handlers and the voice callbacks set them,
    // and the dialogs below clear them on dismiss.
    var showRestartDialog by remember { mutableStateOf(false) }
    var showMicPermissionDialog by remember { mutableStateOf(false) }
    val needAnswerMessage = stringResource(R.string.interview_feedback_need_answer)
    // Each chip and the send button get their own interaction source. The source is passed both to
    // the button and to its pressScale modifier, so one press drives both. They are remembered
    // here rather than in InterviewBottomBar, so they outlive its recompositions.
    val sendInteraction = remember { MutableInteractionSource() }
    // Scroll positions of the two chip rows are held here and passed down, so a row keeps its
    // offset when the bottom bar recomposes.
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

    // The composition context serves permission checks, snackbar strings and the read-aloud
    // coordinator. The voice controller gets its application context instead.
    val context = LocalContext.current
    // Coroutines launched here are cancelled when the screen leaves composition, and a snackbar
    // still waiting to show goes with them.
    val scope = rememberCoroutineScope()
    // The controller's onListeningChanged callback sets this flag. It drives the mic icon, the
    // "listening" supporting text, the voice BackHandler and the toggle logic in
    // handleVoiceMicClick.
    var isVoiceListening by remember { mutableStateOf(false) }
    // The controller below is remembered once, so this holder lets its result callback always
    // reach the current view model's onInputChange instead of the one captured on first
    // composition.
    val latestOnInput = rememberUpdatedState(inputChangeHandler(viewModel))
    // Remembered without keys, so one controller lives for the whole screen. Its callbacks write
    // Compose state and the snackbar host, which is how recognizer events reach the UI.
    val voiceController = remember {
        VoiceInputController(
            context = context.applicationContext,
            onListeningChanged = { listening -> isVoiceListening = listening },
            onResult = { text -> latestOnInput.value(text) },
            onError = { err ->
                isVoiceListening = false
                // A denied permission is explained in a dialog; other errors go to the snackbar.
                if (err == VoiceInputError.PermissionDenied) {
                    // The same dialog opens when the runtime permission request is refused.
                    showMicPermissionDialog = true
                } else {
                    // The error callback is not a suspend function, so the suspending snackbar
                    // call needs its own coroutine.
                    scope.launch {
                        snackbarHostState.showVoiceErrorSnackbar(context, err)
                    }
                }
            },
        )
    }
    // Remembered without keys, like the voice controller, so playback state survives recomposition
    // and only the dispose effect below ends it.
    val ttsCoordinator = remember { InterviewTtsCoordinator(context) }
    // A null value means nothing is playing. Otherwise it holds the id of the message being read.
    // It marks the playing bubble, enables the read-aloud BackHandler and feeds the stale-id check
    // below.
    val playingTtsId by ttsCoordinator.playingMessageId.collectAsStateWithLifecycle()

    // The key is the remembered instance, which never changes, so this fires only when the screen
    // leaves composition: the recognizer is cancelled and destroyed, the TTS engine shut down.
    DisposableEffect(voiceController) {
        onDispose { voiceController.release() }
    }

    // Keyed on the remembered coordinator, so shutdown runs only when the screen leaves
    // composition.
    DisposableEffect(ttsCoordinator) {
        onDispose { ttsCoordinator.shutdown() }
    }
    // The set is rebuilt only when the message list changes. This makes the membership test in the
    // next effect a hash lookup instead of a list scan.
    val messageIds = remember(state.messages) { state.messages.map { it.id }.toSet() }
    // Re-runs when the ids or the playing id change. If the playing message has left the list,
    // playback stops. Example: playing "m3" while the list now holds only "m1" and "m2" leads to
    // stop(); a null playing id does nothing.
    LaunchedEffect(messageIds, playingTtsId) {
        val current = playingTtsId
        if (current != null && current !in messageIds) {
            ttsCoordinator.stop()
        }
    }

    // Errors from playback go to a snackbar; the coordinator's playingMessageId drives which
    // message shows as playing.
    val handleAssistantTts: (String, String) -> Unit = { id, text ->
        ttsCoordinator.toggle(
            messageId = id,
            text = text,
            onUnavailable = {
                scope.launch {
                    // onUnavailable is a plain callback, so the suspending snackbar is launched in
                    // the screen scope.
                    showTtsNotSupportedSnackbar(snackbarHostState, context)
                }
            },
        )
    }

    // The contract asks for one runtime permission and reports a Boolean. A grant starts listening
    // straight away. It reads viewModel.uiState.value rather than `state`, so the draft and
    // language tag are current when the dialog returns, not as they were when it opened.
    val permissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
    ) { granted ->
        if (granted) {
            // The current draft goes in as baseText along with the speech language tag from state.
            voiceController.start(
                baseText = viewModel.uiState.value.inputText,
                languageTag = viewModel.uiState.value.sttLanguageTag,
            )
        } else {
            // A refusal shows the same explanation dialog as a PermissionDenied error from the
            // recognizer.
            showMicPermissionDialog = true
        }
    }

    // Checks run in this order. While loading or after the session ends, a tap does nothing. While
    // listening, a tap cancels. If the recognizer is unavailable, a snackbar shows. Otherwise
    // listening starts directly with the permission, or after the system request.
    val handleVoiceMicClick: () -> Unit = handleVoiceMicClick@{
        if (state.isLoading || state.sessionComplete) return@handleVoiceMicClick
        if (isVoiceListening) {
            voiceController.cancel()
            return@handleVoiceMicClick
        }
        if (!voiceController.isAvailable) {
            scope.launch {
                showVoiceUnavailableSnackbar(snackbarHostState, context)
            }
            return@handleVoiceMicClick
        }
        // The permission is checked on every tap, not cached, because the user can revoke it in
        // system settings while the screen is open.
        val hasMicPermission = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.RECORD_AUDIO,
        ) == PackageManager.PERMISSION_GRANTED
        if (hasMicPermission) {
            voiceController.start(
                baseText = viewModel.uiState.value.inputText,
                languageTag = viewModel.uiState.value.sttLanguageTag,
            )
        } else {
            // The launcher's callback above finishes the start, or shows the dialog on refusal.
            permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
        }
    }

    // The last message's id is a key of the scroll effect below.
    val lastMessage = state.messages.lastOrNull()
    // The keys catch three changes. The size catches appended messages. The last id catches a last
    // message swapped for another at the same size. isLoading catches loading starting or ending.
    // Each change restarts the effect, which cancels any scroll still animating and scrolls to the
    // new last index.
    LaunchedEffect(state.messages.size, lastMessage?.id, state.isLoading) {
        if (state.messages.isNotEmpty()) {
            listState.animateScrollToItem(state.messages.lastIndex)
        }
    }

    // showSnackbar suspends until the snackbar is dismissed or times out, so
    // acknowledgeTimerExpiry runs only after the user has had the notice.
    LaunchedEffect(state.timerExpired) {
        if (state.timerExpired) {
            snackbarHostState.showSnackbar(timerEndedMsg, withDismissAction = true)
            viewModel.acknowledgeTimerExpiry()
        }
    }
    // When the session ends or a request starts loading, dictation and read-aloud both stop. The
    // field and the mic are disabled in those states, and audio would overlap the incoming reply.
    LaunchedEffect(state.sessionComplete, state.isLoading) {
        if (state.sessionComplete || state.isLoading) {
            voiceController.cancel()
            ttsCoordinator.stop()
        }
    }
    // Short pause before opening the session summary.
    LaunchedEffect(state.pendingNavigateToSessionSummary) {
        // A null value means no summary is pending. A non-null id is handed to the navigation
        // callback.
        val id = state.pendingNavigateToSessionSummary ?: return@LaunchedEffect
        // If the pending id changes within these 320 ms, the effect restarts and the earlier
        // navigation never fires.
        delay(320)
        onSessionCompleteNavigate(id)
    }

    // This handler is always enabled and registered first. It runs only when the voice and
    // read-aloud handlers below are disabled. It saves the session the same way the top-bar back
    // arrow does.
    BackHandler(enabled = true) {
        viewModel.persistSessionIfNeeded()
        onNavigateBack()
    }
    // Back goes to the last enabled handler registered, so the two below take it while enabled.
    // Back stops voice input while listening.
    BackHandler(isVoiceListening) {
        voiceController.cancel()
    }
    // Back stops read-aloud playback without leaving the interview.
    BackHandler(playingTtsId != null) {
        ttsCoordinator.stop()
    }

    // Confirming closes the dialog and restarts the interview; dismissing or Cancel only closes
    // it.
    if (showRestartDialog) {
        AlertDialog(
            onDismissRequest = { showRestartDialog = false },
            title = { Text(stringResource(R.string.interview_restart_title)) },
            text = { Text(stringResource(R.string.interview_restart_message)) },
            confirmButton = {
                TextButton(
                    onClick = {
                        showRestartDialog = false
                        viewModel.restartInterview()
                    },
                ) { Text(stringResource(R.string.interview_restart_confirm)) }
            },
            dismissButton = {
                TextButton(onClick = { showRestartDialog = false }) {
                    Text(stringResource(R.string.interview_cancel))
                }
            },
        )
    }

    // This dialog only explains and has a single OK button. It does not reopen the permission
    // request.
    if (showMicPermissionDialog) {
        AlertDialog(
            onDismissRequest = { showMicPermissionDialog = false },
            title = { Text(stringResource(R.string.voice_permission_dialog_title)) },
            text = { Text(stringResource(R.string.voice_permission_dialog_message)) },
            confirmButton = {
                TextButton(onClick = { showMicPermissionDialog = false }) {
                    Text(stringResource(R.string.voice_permission_dialog_ok))
                }
            },
        )
    }

    // imePadding on the Scaffold lifts the bottom bar above the soft keyboard, and the message
    // list shrinks to fit.
    Scaffold(
        modifier = Modifier
            .fillMaxSize()
            .imePadding(),
        containerColor = BackgroundDeep,
        snackbarHost = { SnackbarHost(snackbarHostState) },
        topBar = {
            CenterAlignedTopAppBar(
                title = {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Text(
                            text = state.roleTitle,
                            style = MaterialTheme.typography.titleMedium,
                            fontWeight = FontWeight.SemiBold,
                        )
                        Text(
                            text = headerSubtitle,
                            style = MaterialTheme.typography.labelMedium,
                            color = TextMuted,
                        )
                        // The countdown row shows only in mock mode and only while the view model
                        // reports remaining seconds.
                        if (state.mockInterview && state.timerSecondsRemaining != null) {
                            Spacer(modifier = Modifier.height(6.dp))
                            // The `!!` restates the null check on the line above. `state` is a
                            // delegated local, which Kotlin cannot smart-cast.
                            MockTimerRow(
                                secondsRemaining = state.timerSecondsRemaining!!,
                            )
                        }
                        // Progress shows only when both numbers are positive. For example, 3 of 10
                        // is shown, while 0 of 10 or 2 of 0 hides the line.
                        if (state.progressTotal > 0 && state.progressCurrent > 0) {
                            Spacer(modifier = Modifier.height(4.dp))
                            Text(
                                text = stringResource(
                                    R.string.interview_progress_format,
                                    state.progressCurrent,
                                    state.progressTotal,
                                ),
                                style = MaterialTheme.typography.labelMedium,
                                color = AccentSecondary,
                                fontWeight = FontWeight.Medium,
                            )
                        }
                    }
                },
                navigationIcon = {
                    IconButton(
                        onClick = {
                            viewModel.persistSessionIfNeeded()
                            onNavigateBack()
                        },
                    ) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = stringResource(R.string.interview_back),
                        )
                    }
                },
                actions = {
                    val over = state.sessionComplete || state.isLoading
                    IconButton(
                        onClick = {
                            if (state.mockInterview && !over) {
                                // During a running mock interview a restart first asks for
                                // confirmation, so the timed session is not thrown away by
                                // accident.
                                showRestartDialog = true
                            } else {
                                // In every other case the restart is immediate: practice or drill
                                // mode, a finished session, or a mock session that is still
                                // loading.
                                viewModel.restartInterview()
                            }
                        },
                    ) {
                        Icon(
                            imageVector = Icons.Default.Refresh,
                            contentDescription = stringResource(R.string.interview_restart),
                        )
                    }
                },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                    containerColor = SurfaceCard,
                    navigationIconContentColor = MaterialTheme.colorScheme.onSurface,
                    titleContentColor = MaterialTheme.colorScheme.onSurface,
                    actionIconContentColor = AccentSecondary,
                ),
            )
        },
        bottomBar = {
            Column(Modifier.fillMaxWidth()) {
                // The banner is composed only when ads are on and the unit id is not blank.
                if (adsBannerEnabled && !adsBannerUnitId.isBlank()) {
                    AdMobBanner(
                        unitId = adsBannerUnitId,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
                // The chips that work on the draft show the need-answer snackbar instead when it
                // is blank.
                fun needsDraft(action: () -> Unit): () -> Unit = {
                    val draft = viewModel.uiState.value.inputText.trim()
                    if (draft.isBlank()) {
                        // Blank drafts never reach the view model from the wrapped chips. Only the
                        // snackbar shows.
                        scope.launch {
                            showNeedAnswerSnackbar(snackbarHostState, needAnswerMessage)
                        }
                    } else {
                        action()
                    }
                }
                // Next question and the example outline go straight to the view model, so they
                // work with an empty draft. The improve, feedback, hint and three rewrite chips go
                // through needsDraft. Every chip is disabled by InterviewBottomBar while loading,
                // sending or complete.
                InterviewBottomBar(
                    state = state,
                    inputText = state.inputText,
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
                    onInputChange = inputChangeHandler(viewModel),
                    onVoiceMicClick = handleVoiceMicClick,
                    onNextQuestion = viewModel::nextQuestion,
                    onImproveAnswer = needsDraft(viewModel::improveAnswer),
                    onRequestFeedback = needsDraft(viewModel::getFeedbackOnDraft),
                    onHint = needsDraft(viewModel::coachingHint),
                    onFilterExample = viewModel::modelAnswerOutline,
                    onRewriteProfessional = needsDraft {
                        viewModel.rewriteAnswer(AnswerRewriteStyle.Professional)
                    },
                    onRewriteShort = needsDraft {
                        viewModel.rewriteAnswer(AnswerRewriteStyle.Concise)
                    },
                    onRewriteStar = needsDraft {
                        viewModel.rewriteAnswer(AnswerRewriteStyle.Star)
                    },
                    onSend = viewModel::submitAnswer,
                )
            }
        },
    ) { padding ->
        InterviewMessageList(
            listState = listState,
            messages = state.messages,
            playingTtsId = playingTtsId,
            ttsInteractive = !state.isLoading,
            handleAssistantTts = handleAssistantTts,
            innerPadding = padding,
        )
    }
}

/**
 * A plainer layout of the interview: the chat list with the answer panel, where the action chips
 * show a spinner while a reply loads. It takes no voice input and shows no top bar.
 */
@Composable
private fun InterviewScreen(
    viewModel: InterviewViewModel,
    onEndSession: () -> Unit,
) {
    // collectAsState keeps collecting while the screen is in the background, unlike the
    // lifecycle-aware collector in the public screen.
    val state by viewModel.uiState.collectAsState()
    val focusManager = LocalFocusManager.current
    val listState = rememberLazyListState()

    // Keyed only on the message count, so replacing the last message without changing the size
    // does not scroll.
    LaunchedEffect(state.messages.size) {
        if (state.messages.isNotEmpty()) {
            listState.animateScrollToItem(state.messages.size - 1)
        }
    }

    // This host is used only for the need-answer notice in this layout.
    val snackbarHostState = remember { SnackbarHostState() }

    val coroutineScope = rememberCoroutineScope()
    val needAnswerMessage = stringResource(R.string.interview_feedback_need_answer)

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
        // weight(1f) gives the list whatever height is left above the input surface. The input panel therefore keeps its full size when the keyboard
        // shrinks the screen through imePadding.
        LazyColumn(
            state = listState,
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Keying items by id lets bubbles keep their state and animation when messages are
            // inserted or removed.
            items(state.messages, key = { it.id }) { msg ->
                AnimatedChatBubble(message = msg)
            }
        }

        Surface(
            color = MaterialTheme.colorScheme.surface,
            tonalElevation = 3.dp,
        ) {
            // Holds when the draft has non-whitespace text and the session is not complete. For
            // example, "  " gives false and "ok" gives true. Both the IME send action and the send
            // button use it.
            val answerValid = state.inputText.isNotBlank() && !state.sessionComplete
            Column(
                Modifier.padding(12.dp)
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState())
                        .padding(vertical = 4.dp, horizontal = 2.dp),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Every chip's spinner follows isLoading. Because each chip is also disabled
                    // while loading, the spinner appears on disabled chips.
                    FilledTonalButton(
                        onClick = { viewModel.nextQuestion() },
                        enabled = !state.sessionComplete && !state.isLoading && !state.sendingAnswer,
                    ) {
                        ChipLabelRow(
                            stringResource(R.string.interview_next_question),
                            showSpinner = state.isLoading,
                        )
                    }
                    // The draft is read from uiState.value at click time and trimmed, so
                    // whitespace alone counts as empty and shows the short snackbar.
                    OutlinedButton(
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
                    // The example outline needs no draft, so it calls the view model directly.
                    TextButton(
                        onClick = { viewModel.modelAnswerOutline() },
                        enabled = !state.sessionComplete &&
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

                val answerFieldModifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 160.dp)
                // Unlike the chips, the field stays enabled while an answer is being sent. It is
                // disabled only while loading or after completion.
                OutlinedTextField(
                    value = state.inputText,
                    onValueChange = viewModel::onInputChange,
                    placeholder = { Text(stringResource(R.string.interview_input_hint)) },
                    maxLines = 10,
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Send),
                    keyboardActions = KeyboardActions(
                        onSend = {
                            if (answerValid) {
                                // Clearing focus after submitting hides the keyboard.
                                viewModel.submitAnswer()
                                focusManager.clearFocus()
                            }
                        }
                    ),
                    modifier = answerFieldModifier,
                    enabled = !state.sessionComplete && !state.isLoading,
                )

                Spacer(Modifier.height(8.dp))
                // A tap while an answer is being sent does nothing. The onClick guard checks
                // sendingAnswer, which answerValid does not.
                Button(
                    onClick = {
                        if (!state.sendingAnswer) viewModel.submitAnswer()
                    },
                    enabled = answerValid,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    // While scoring, a spinner shows beside the label. The button keeps its full
                    // width, so the layout does not jump.
                    ChipLabelRow(
                        stringResource(R.string.interview_send),
                        showSpinner = state.sendingAnswer,
                    )
                }
            }
        }
        }
    }
}

/**
 * Draws the chat bubbles for the public screen. innerPadding comes from the Scaffold, so the list
 * sits between the top bar and the bottom panel. playingTtsId marks the bubble being read, and
 * handleAssistantTts receives a message id and its text for the read-aloud toggle. ttsInteractive
 * is false while a request loads.
 */
@Composable
private fun InterviewMessageList(
    listState: LazyListState,
    messages: List<ChatMessage>,
    playingTtsId: String?,
    ttsInteractive: Boolean,
    handleAssistantTts: (String, String) -> Unit,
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
        // Items are counted by index, and the key lambda reads messages[index].id, so each bubble
        // keeps its identity when the list shifts.
        items(
            count = messages.size,
            key = { index -> messages[index].id },
            contentType = DefaultItemKey,
        ) { index ->
            AnimatedChatBubble(
                message = messages[index],
                playingMessageId = playingTtsId,
                onAssistantTtsToggle = handleAssistantTts,
                ttsInteractive = ttsInteractive,
            )
        }
    }
}

// Bottom area of the interview screen: two scrollable chip rows, the answer field and the send button.
@Composable
private fun InterviewBottomBar(
    state: InterviewUiState,
    inputText: String,
    isVoiceListening: Boolean,
    sendEnabled: Boolean,
    chipScroll: ScrollState,
    coachChipScroll: ScrollState,
    sendInteraction: MutableInteractionSource,
    nextChipInteraction: MutableInteractionSource,
    improveChipInteraction: MutableInteractionSource,
    feedbackChipInteraction: MutableInteractionSource,
    hintChipInteraction: MutableInteractionSource,
    exampleChipInteraction: MutableInteractionSource,
    rewriteProInteraction: MutableInteractionSource,
    rewriteShortInteraction: MutableInteractionSource,
    rewriteStarInteraction: MutableInteractionSource,
    onInputChange: (String) -> Unit,
    onVoiceMicClick: () -> Unit,
    onNextQuestion: () -> Unit,
    onImproveAnswer: () -> Unit,
    onRequestFeedback: () -> Unit,
    onHint: () -> Unit,
    onFilterExample: () -> Unit,
    onRewriteProfessional: () -> Unit,
    onRewriteShort: () -> Unit,
    onRewriteStar: () -> Unit,
    onSend: () -> Unit,
) {
    // Used after a keyboard send to drop focus and hide the keyboard.
    val focusManager = LocalFocusManager.current
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp),
    ) {
        // Scrolls horizontally with the hoisted chipScroll, so the offset survives recomposition
        // of this panel.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(chipScroll),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // All seven chips share one enabled rule: not complete, not loading, not sending.
            // Their spinners show only while loading.
            FilledTonalButton(
                onClick = onNextQuestion,
                modifier = Modifier.pressScale(nextChipInteraction),
                enabled = !state.sessionComplete && !state.isLoading && !state.sendingAnswer,
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.filledTonalButtonColors(
                    containerColor = AccentPrimary.copy(alpha = 0.38f),
                    contentColor = MaterialTheme.colorScheme.onPrimaryContainer,
                    disabledContainerColor = OutlineMuted.copy(alpha = 0.35f),
                ),
                interactionSource = nextChipInteraction,
            ) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowForward,
                    contentDescription = null,
                )
                Spacer(Modifier.width(6.dp))
                ChipLabelRow(
                    stringResource(R.string.interview_next_question),
                    showSpinner = state.isLoading,
                )
            }
            OutlinedButton(
                onClick = onImproveAnswer,
                modifier = Modifier.pressScale(improveChipInteraction),
                enabled = !state.sessionComplete && !state.isLoading && !state.sendingAnswer,
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = AccentSecondary,
                    disabledContentColor = TextMuted,
                ),
                border = BorderStroke(1.dp, AccentSecondary.copy(alpha = 0.55f)),
                interactionSource = improveChipInteraction,
            ) {
                Icon(
                    imageVector = Icons.Filled.AutoFixHigh,
                    contentDescription = null,
                )
                Spacer(Modifier.width(6.dp))
                ChipLabelRow(
                    stringResource(R.string.interview_improve_answer),
                    showSpinner = state.isLoading,
                )
            }
            TextButton(
                onClick = onRequestFeedback,
                modifier = Modifier.pressScale(feedbackChipInteraction),
                enabled = !state.sessionComplete && !state.isLoading && !state.sendingAnswer,
                colors = ButtonDefaults.textButtonColors(
                    contentColor = TextMuted,
                    disabledContentColor = OutlineMuted,
                ),
                interactionSource = feedbackChipInteraction,
            ) {
                Icon(
                    imageVector = Icons.Filled.Insights,
                    contentDescription = null,
                )
                Spacer(Modifier.width(6.dp))
                ChipLabelRow(
                    stringResource(R.string.interview_get_feedback),
                    showSpinner = state.isLoading,
                )
            }
        }
        Spacer(Modifier.height(8.dp))
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(coachChipScroll),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            TextButton(
                onClick = onHint,
                modifier = Modifier.pressScale(hintChipInteraction),
                enabled = !state.sessionComplete && !state.isLoading && !state.sendingAnswer,
                colors = ButtonDefaults.textButtonColors(
                    contentColor = AccentSecondary,
                    disabledContentColor = OutlineMuted,
                ),
                interactionSource = hintChipInteraction,
            ) {
                Icon(
                    imageVector = Icons.Filled.Lightbulb,
                    contentDescription = null,
                )
                Spacer(Modifier.width(6.dp))
                ChipLabelRow(
                    stringResource(R.string.interview_coach_hint),
                    showSpinner = state.isLoading,
                )
            }
            TextButton(
                onClick = onFilterExample,
                modifier = Modifier.pressScale(exampleChipInteraction),
                enabled = !state.sessionComplete && !state.isLoading && !state.sendingAnswer,
                colors = ButtonDefaults.textButtonColors(
                    contentColor = TextMuted,
                    disabledContentColor = OutlineMuted,
                ),
                interactionSource = exampleChipInteraction,
            ) {
                Icon(
                    imageVector = Icons.Filled.Article,
                    contentDescription = null,
                )
                Spacer(Modifier.width(6.dp))
                ChipLabelRow(
                    stringResource(R.string.interview_example_outline),
                    showSpinner = state.isLoading,
                )
            }
            TextButton(
                onClick = onRewriteProfessional,
                modifier = Modifier.pressScale(rewriteProInteraction),
                enabled = !state.sessionComplete && !state.isLoading && !state.sendingAnswer,
                colors = ButtonDefaults.textButtonColors(
                    contentColor = TextMuted,
                    disabledContentColor = OutlineMuted,
                ),
                interactionSource = rewriteProInteraction,
            ) {
                Icon(
                    imageVector = Icons.Filled.Refresh,
                    contentDescription = null,
                )
                Spacer(Modifier.width(6.dp))
                ChipLabelRow(
                    stringResource(R.string.interview_rewrite_pro),
                    showSpinner = state.isLoading,
                )
            }
            TextButton(
                onClick = onRewriteShort,
                modifier = Modifier.pressScale(rewriteShortInteraction),
                enabled = !state.sessionComplete && !state.isLoading && !state.sendingAnswer,
                colors = ButtonDefaults.textButtonColors(
                    contentColor = TextMuted,
                    disabledContentColor = OutlineMuted,
                ),
                interactionSource = rewriteShortInteraction,
            ) {
                Icon(
                    imageVector = Icons.Filled.Edit,
                    contentDescription = null,
                )
                Spacer(Modifier.width(6.dp))
                ChipLabelRow(
                    stringResource(R.string.interview_rewrite_concise),
                    showSpinner = state.isLoading,
                )
            }
            TextButton(
                onClick = onRewriteStar,
                modifier = Modifier.pressScale(rewriteStarInteraction),
                enabled = !state.sessionComplete && !state.isLoading && !state.sendingAnswer,
                colors = ButtonDefaults.textButtonColors(
                    contentColor = TextMuted,
                    disabledContentColor = OutlineMuted,
                ),
                interactionSource = rewriteStarInteraction,
            ) {
                Icon(
                    imageVector = Icons.Filled.Star,
                    contentDescription = null,
                )
                Spacer(Modifier.width(6.dp))
                ChipLabelRow(
                    stringResource(R.string.interview_rewrite_star),
                    showSpinner = state.isLoading,
                )
            }
        }
        Spacer(Modifier.height(10.dp))
        // The field follows the mic's enabled rule: loading or completion disables it, and sending
        // does not.
        OutlinedTextField(
            value = inputText,
            onValueChange = onInputChange,
            modifier = Modifier.fillMaxWidth(),
            enabled = !state.isLoading && !state.sessionComplete,
            placeholder = { Text(stringResource(R.string.interview_input_hint)) },
            trailingIcon = {
                VoiceMicTrailingIcon(
                    isListening = isVoiceListening,
                    enabled = !state.isLoading && !state.sessionComplete,
                    onClick = onVoiceMicClick,
                )
            },
            supportingText = {
                if (isVoiceListening) {
                    // Shown under the field only while the recognizer reports that it is
                    // listening.
                    Text(
                        text = stringResource(R.string.voice_listening),
                        color = AccentSecondary,
                    )
                }
            },
            maxLines = 5,
            minLines = 2,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Send),
            keyboardActions = KeyboardActions(
                onSend = {
                    if (sendEnabled) {
                        // Clearing focus after submitting hides the keyboard, and the user
                        // sees the updated list. Send does nothing while sending is not enabled.
                        onSend()
                        focusManager.clearFocus()
                    }
                }
            ),
            shape = RoundedCornerShape(16.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = MaterialTheme.colorScheme.onSurface,
                unfocusedTextColor = MaterialTheme.colorScheme.onSurface,
                cursorColor = AccentSecondary,
                focusedBorderColor = AccentPrimary,
                unfocusedBorderColor = OutlineMuted,
            ),
        )
        Spacer(Modifier.height(10.dp))
        // The button is enabled only when sendEnabled holds. For example, with draft "hi", not
        // loading, not sending and not complete, it is true. While loading without sending, it is
        // false.
        Button(
            onClick = onSend,
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
                .pressScale(sendInteraction),
            enabled = sendEnabled,
            shape = RoundedCornerShape(14.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = AccentPrimary,
                contentColor = MaterialTheme.colorScheme.onPrimary,
                disabledContainerColor = AccentPrimary.copy(alpha = 0.38f),
                disabledContentColor = MaterialTheme.colorScheme.onPrimary.copy(alpha = 0.75f),
            ),
            interactionSource = sendInteraction,
        ) {
            // Whether the button can be pressed while an answer is sent is decided only by
            // sendEnabled.
            InterviewSendLabel(state)
        }
    }
}

/**
 * Suspends until the snackbar is dismissed or times out, so callers launch it in a coroutine.
 */
private suspend fun SnackbarHostState.showVoiceErrorSnackbar(context: Context, err: VoiceInputError) {
    showSnackbar(voiceErrorMessage(context, err))
}

/**
 * Puts a small 14 dp spinner before the label when showSpinner is true. Otherwise only the text
 * shows, so the chip grows by the spinner and its 8 dp gap while loading.
 */
@Composable
private fun ChipLabelRow(
    text: String,
    showSpinner: Boolean,
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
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

/**
 * The RowScope receiver lets it sit directly in a Button's content. While sendingAnswer is true, a
 * 22 dp spinner in the on-primary colour replaces the "send" text, and the text comes back when
 * sending ends.
 */
@Composable
private fun RowScope.InterviewSendLabel(uiState: InterviewUiState) {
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

/**
 * A `when` expression with no else must cover every VoiceInputError case, so a new case fails to
 * compile until it is mapped here. ClientError and Unknown share the generic message. Unknown is
 * matched with `is`, while the others are matched by equality.
 */
private fun voiceErrorMessage(ctx: Context, err: VoiceInputError): String = when (err) {
    VoiceInputError.RecognizerUnavailable -> ctx.getString(R.string.voice_error_unavailable)
    VoiceInputError.StartFailed -> ctx.getString(R.string.voice_error_start)
    VoiceInputError.NoSpeech -> ctx.getString(R.string.voice_error_no_speech)
    VoiceInputError.PermissionDenied -> ctx.getString(R.string.voice_error_permission)
    VoiceInputError.AudioError -> ctx.getString(R.string.voice_error_audio)
    VoiceInputError.Busy -> ctx.getString(R.string.voice_error_busy)
    VoiceInputError.Network -> ctx.getString(R.string.voice_error_network)
    VoiceInputError.ClientError -> ctx.getString(R.string.voice_error_generic)
    is VoiceInputError.Unknown -> ctx.getString(R.string.voice_error_generic)
}

/**
 * Shows the mock-interview countdown as minutes and seconds. Under two minutes it pulses and its
 * colours move toward the theme's error colour. It gives screen readers one content description
 * that joins the label and the formatted time.
 */
@Composable
private fun MockTimerRow(secondsRemaining: Int) {
    // Whole minutes and leftover seconds; for example, 125 seconds gives 2 and 5.
    val mins = TimeUnit.SECONDS.toMinutes(secondsRemaining.toLong()).toInt()
    val secs = secondsRemaining % 60
    // Below 120 seconds, the glyph's opacity and the row's scale pulse, and the time text turns
    // bold.
    val isAlmostOver = secondsRemaining < 120

    // The value loops from 0.88 to 1 and back over 700 ms each way. It runs all the time but is
    // used only when isAlmostOver is true.
    val infiniteTransition = rememberInfiniteTransition(label = "timerPulse")
    val pulseScale by infiniteTransition.animateFloat(
        initialValue = 0.88f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(700, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "pulse",
    )

    // The pulse value doubles as the glyph's opacity, so the glyph fades to 88% and back.
    val alpha = if (isAlmostOver) pulseScale else 1f

    // Colours drift toward the error colour as the last two minutes run out.
    val urgency = if (secondsRemaining >= 120) {
        0f
    } else {
        (1f - secondsRemaining / 120f)
    }
    // Squaring keeps the colour change slight at first and steep near the end. At 60 s left,
    // urgency is 0.5 and eased is 0.25. At 12 s, urgency is 0.9 and eased is 0.81. At 0 s, both
    // are 1, which is the full error colour.
    val eased = urgency * urgency
    val iconTint = lerp(AccentSecondary, MaterialTheme.colorScheme.error, eased)
    val timeTint = lerp(TextMuted, MaterialTheme.colorScheme.error, eased)

    // The label and the formatted time are joined with a space and set as the row's content
    // description.
    val a11y = stringResource(R.string.interview_timer_a11y) + " " +
        stringResource(R.string.interview_timer_format, mins, secs)

    // Scaling in graphicsLayer changes only drawing, not layout, so the pulse never shifts the
    // title column around it.
    Row(
        modifier = Modifier
            .graphicsLayer { val s = if (isAlmostOver) pulseScale else 1f; scaleX = s; scaleY = s }
            .semantics { contentDescription = a11y },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterHorizontally),
    ) {
        Text(
            text = stringResource(R.string.interview_timer_glyph),
            style = MaterialTheme.typography.labelLarge,
            color = iconTint,
            modifier = Modifier.alpha(alpha),
        )
        Text(
            text = stringResource(R.string.interview_timer_format, mins, secs),
            style = MaterialTheme.typography.labelMedium,
            color = timeTint,
            fontWeight = if (isAlmostOver) FontWeight.Bold else FontWeight.Medium,
        )
    }
}
