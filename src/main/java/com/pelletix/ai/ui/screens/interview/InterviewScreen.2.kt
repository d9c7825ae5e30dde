package com.pelletix.ai.ui.screens.interview

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.pelletix.ai.R
import com.pelletix.ai.tts.InterviewTtsCoordinator
import com.pelletix.ai.ui.theme.accentSecondary
import com.pelletix.ai.ui.theme.appBackground
import com.pelletix.ai.ui.theme.surfaceCard
import com.pelletix.ai.ui.theme.textMuted
import com.pelletix.ai.viewmodel.InterviewStage
import com.pelletix.ai.viewmodel.InterviewViewModel
import com.pelletix.ai.voice.VoiceInputController
import com.pelletix.ai.voice.VoiceInputError
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun InterviewScreen(
    viewModel: InterviewViewModel,
    onNavigateBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val state by viewModel.uiState.collectAsState()
    val messages by viewModel.messages.collectAsState()
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    var showRestartDialog by remember { mutableStateOf(false) }
    var showMicPermissionDialog by remember { mutableStateOf(false) }
    var isVoiceListening by remember { mutableStateOf(false) }
    // The controller below is remembered once, so this holder lets its result callback always
    // reach the current view model's updateInputText instead of the one captured on first
    // composition.
    val latestOnInput = rememberUpdatedState(viewModel::updateInputText)
    // This is created once per composition with no keys, so its callbacks write straight into this
    // screen's state and never see a new context or scope.
    val voiceController = remember {
        VoiceInputController(
            context = context.applicationContext,
            onListeningChanged = { listening -> isVoiceListening = listening },
            onResult = { text -> latestOnInput.value(text) },
            onError = { err ->
                isVoiceListening = false
                // A denied permission is explained in a dialog; other errors go to the snackbar.
                if (err == VoiceInputError.PermissionDenied) {
                    showMicPermissionDialog = true
                } else {
                    // showSnackbar suspends, so it runs in the composition-bound scope; leaving
                    // the screen cancels any pending snackbar.
                    scope.launch {
                        snackbarHostState.showVoiceErrorSnackbar(context, err)
                    }
                }
            },
        )
    }
    val ttsCoordinator = remember { InterviewTtsCoordinator(context) }
    val playingTtsId by ttsCoordinator.playingId.collectAsState()

    // The session is persisted before navigating away. The top bar's back button does the same two
    // steps in the same order, so keep both paths in step.
    BackHandler(enabled = true) {
        viewModel.persistSessionIfNeeded()
        onNavigateBack()
    }

    // One extra item is counted while loading, so the target is the last index. For example, 4
    // messages while loading scrolls to index 4. With nothing shown, the guard skips scrolling,
    // since index -1 is invalid.
    LaunchedEffect(messages.size, state.isLoading, state.isStreamingReply) {
        val displayCount = messages.size + if (state.isLoading) 1 else 0
        if (displayCount > 0) {
            listState.animateScrollToItem(displayCount - 1)
        }
    }

    // The key is the remembered instance, which never changes, so this fires only when the screen
    // leaves composition.
    DisposableEffect(voiceController) {
        onDispose { voiceController.release() }
    }

    DisposableEffect(ttsCoordinator) {
        onDispose { ttsCoordinator.release() }
    }

    // Errors from playback go to a snackbar; the coordinator's playingId drives which message
    // shows as playing.
    val handleAssistantTts: (String, String) -> Unit = { id, text ->
        ttsCoordinator.toggle(
            messageId = id,
            text = text,
            onError = {
                scope.launch {
                    snackbarHostState.showTtsErrorSnackbar(context)
                }
            },
        )
    }

    // The result may arrive after recompositions, so input and language are read from the flow's
    // current value rather than the captured state.
    val permissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
    ) { granted ->
        if (granted) {
            voiceController.start(
                baseText = viewModel.uiState.value.inputText,
                languageTag = viewModel.uiState.value.sttLanguageTag,
            )
        } else {
            // A refusal, including a permanent one, shows the same explanation dialog that a voice
            // PermissionDenied error opens.
            showMicPermissionDialog = true
        }
    }

    // The order of checks matters. Taps are ignored while loading or after completion, a tap while
    // listening cancels, and availability is checked before permission so no prompt appears where
    // recognition cannot run.
    val handleVoiceMicClick: () -> Unit = handleVoiceMicClick@{
        if (state.isLoading || state.sessionComplete) return@handleVoiceMicClick
        if (isVoiceListening) {
            voiceController.cancel()
            return@handleVoiceMicClick
        }
        if (!voiceController.isAvailable) {
            scope.launch {
                snackbarHostState.showVoiceUnavailableSnackbar(context)
            }
            return@handleVoiceMicClick
        }
        // The permission is checked on every tap because it can be revoked while the screen is
        // open.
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
            // The outcome is handled in the launcher callback above, not here.
            permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
        }
    }

    // A completed session overrides the stage. Both sessionComplete and the COMPLETED stage show
    // the report-ready subtitle.
    val headerSubtitle = if (state.sessionComplete) {
        stringResource(R.string.interview_report_ready)
    } else {
        when (state.currentStage) {
            InterviewStage.COMMUNICATION -> stringResource(R.string.interview_communication)
            InterviewStage.PROBLEM_SOLVING -> stringResource(R.string.interview_problem_solving)
            InterviewStage.COMPLETED -> stringResource(R.string.interview_report_ready)
        }
    }

    if (showRestartDialog) {
        AlertDialog(
            onDismissRequest = { showRestartDialog = false },
            title = { Text(stringResource(R.string.interview_restart_dialog_title)) },
            text = { Text(stringResource(R.string.interview_restart_dialog_message)) },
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
                    Text(stringResource(R.string.interview_restart_cancel))
                }
            },
        )
    }

    if (showMicPermissionDialog) {
        AlertDialog(
            onDismissRequest = { showMicPermissionDialog = false },
            title = { Text(stringResource(R.string.interview_voice_permission_dialog_title)) },
            text = { Text(stringResource(R.string.interview_voice_permission_dialog_message)) },
            confirmButton = {
                TextButton(onClick = { showMicPermissionDialog = false }) {
                    Text(stringResource(R.string.interview_dismiss_error))
                }
            },
        )
    }

    // The content column consumes the scaffold's insets before applying imePadding, so the
    // keyboard inset is not added on top of the safe-drawing padding.
    Scaffold(
        modifier = modifier.fillMaxSize(),
        containerColor = appBackground,
        contentWindowInsets = WindowInsets.safeDrawing,
        snackbarHost = {
            SnackbarHost(snackbarHostState)
        },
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
                            color = textMuted,
                        )
                        // state is a delegated property, so the null check cannot smart-cast; the
                        // !! below relies on this same condition.
                        if (state.mockInterview && state.timerSecondsRemaining != null) {
                            Spacer(modifier = Modifier.height(6.dp))
                            MockTimerRow(
                                secondsRemaining = state.timerSecondsRemaining!!,
                            )
                        }
                        // Progress stays hidden until both counts are positive. This avoids
                        // showing something like "0 of 5" before the first question.
                        if (state.progressTotal > 0 && state.progressCurrent > 0) {
                            Spacer(modifier = Modifier.height(4.dp))
                            Text(
                                text = stringResource(
                                    R.string.interview_progress_format,
                                    state.progressCurrent,
                                    state.progressTotal,
                                ),
                                style = MaterialTheme.typography.labelMedium,
                                color = accentSecondary,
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
                            contentDescription = null,
                        )
                    }
                },
                actions = {
                    IconButton(onClick = { showRestartDialog = true }) {
                        Icon(
                            imageVector = Icons.Default.Refresh,
                            contentDescription = null,
                        )
                    }
                },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                    containerColor = surfaceCard,
                    navigationIconContentColor = MaterialTheme.colorScheme.onSurface,
                    titleContentColor = MaterialTheme.colorScheme.onSurface,
                    actionIconContentColor = accentSecondary,
                ),
            )
        },
        bottomBar = {
        },
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .consumeWindowInsets(paddingValues)
                .padding(paddingValues)
                .imePadding(),
        ) {
        }
    }
}

@Composable
private fun MockTimerRow(secondsRemaining: Int) {
    // For example, 125 seconds gives 2 minutes and 5 seconds, shown as "2:05" by the zero-padded
    // format.
    val minutes = secondsRemaining / 60
    val seconds = secondsRemaining % 60
    val formattedTime = "%d:%02d".format(minutes, seconds)
    // The threshold is inclusive, so "1:00" already shows in the error colour, as do all values
    // below it.
    val urgent = secondsRemaining <= 60

    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Icon(
            imageVector = Icons.Default.Timer,
            contentDescription = null,
            tint = if (urgent) MaterialTheme.colorScheme.error else accentSecondary,
            modifier = Modifier.size(14.dp),
        )
        Text(
            text = stringResource(R.string.interview_mock_timer_label, formattedTime),
            style = MaterialTheme.typography.labelMedium,
            color = if (urgent) MaterialTheme.colorScheme.error else accentSecondary,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
