package com.pelletix.ai.ui.screens.interview

import android.app.Activity
import android.content.Intent
import android.speech.RecognizerIntent
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Lightbulb
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.SuggestionChipDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.pelletix.ai.ads.AdMobBanner
import com.pelletix.ai.ui.theme.Border
import com.pelletix.ai.ui.theme.Primary
import com.pelletix.ai.ui.theme.SurfaceCard
import com.pelletix.ai.ui.theme.TextMuted
import com.pelletix.ai.ui.theme.TextPrimary
import com.pelletix.ai.viewmodel.InterviewViewModel
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.annotation.RootNavGraph
import kotlinx.coroutines.launch

@Composable
@RootNavGraph(start = true)
@Destination
fun InterviewScreen(
    interviewConfig: InterviewConfig,
    viewModel: InterviewViewModel = hiltViewModel(),
    onNavigateBack: () -> Unit,
    onShowInterstitial: (() -> Unit)? = null) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()

    // Every system back press is intercepted so the session is persisted before leaving; the top
    // bar back arrow follows the same two steps in the same order.
    BackHandler(enabled = true) {
        viewModel.persistSessionIfNeeded()
        onNavigateBack()
    }

    // The dialog closes only through confirm, Cancel or an outside dismiss, and each of them sets
    // the flag back to false.
    if (showRestartDialog) {
        AlertDialog(
            onDismissRequest = { showRestartDialog = false },
            title = { Text( "Restart session?") },
            text = {
                Text(
                    "All current messages in this interview will be removed. You will stay on the same screen and can continue with the same settings.",
                    style = MaterialTheme.typography.bodyMedium
                )
            },
            confirmButton = {
                TextButton(onClick = {
                    onShowInterstitial?.invoke()
                    viewModel.restartInterviewContent(interviewConfig)
                    viewModel.persistSessionIfNeeded()
                    showRestartDialog = false
                }) {
                    Text("Restart")
                }
            },
            dismissButton = {
                TextButton(onClick = { showRestartDialog = false }) {
                    Text("Cancel")
                }
            }
        )
    }

    // The result callback runs for every outcome, including a user cancel, so the listening flag
    // is cleared here before any check.
    val voiceLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) { result ->
        isVoiceListening = false
        val data = result.data
        // A cancelled recognition or a missing result intent leaves the input untouched; only the
        // listening flag changes.
        if (result.resultCode == Activity.RESULT_OK && data != null) {
            // EXTRA_RESULTS is ordered by recognizer confidence, so the first entry is the best
            // guess. A null list or an empty list becomes an empty string and is then ignored.
            val spoken = data
                .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                ?.firstOrNull()
                .orEmpty()
            if (spoken.isNotBlank()) {
                // The spoken text is shown in the field first, and cleared again once it has been
                // submitted.
                inputText = spoken
                scope.launch {
                    val inputHasText = spoken.isNotBlank()
                    // History is read inside the coroutine here, while the Send chip and the
                    // keyboard action read it before launching. With no messages yet, the answer
                    // goes to generateQuestionWithAnswer instead of sendMessage.
                    val hasHistory = state.messages.isNotEmpty()

                    if (inputHasText && !hasHistory) {
                        viewModel.generateQuestionWithAnswer(interviewConfig, spoken)
                        inputText = ""
                    } else {
                        viewModel.sendMessage(spoken, interviewConfig)
                        inputText = ""
                    }

                    scrollToBottomChat(
                        scope = scope,
                        listState = listState,
                        messages = state.messages,
                        isLoading = state.isLoading,
                        isAnalyzingSpeech = state.isAnalyzingSpeech,
                        contentAlpha = contentAlpha,
                        forceScrollToQuestion = state.forceScrollToLastQuestion
                    )
                }
            }
        }
    }

    // Shared scroll call for actions that take no input, such as Hint.
    fun scrollToBottomUi() {
        scope.launch { scrollToBottomChat(scope = scope, listState = listState, messages = state.messages, isLoading = state.isLoading, isAnalyzingSpeech = state.isAnalyzingSpeech, contentAlpha = contentAlpha, forceScrollToQuestion = state.forceScrollToLastQuestion) }
    }


    fun startVoiceInput() {
        try {
            val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
                putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak your answer")
            }
            // Set before launching so the mic shows the listening state at once. It is cleared
            // again either by the result callback or by the catch block.
            isVoiceListening = true
            // Launching throws when no activity can handle ACTION_RECOGNIZE_SPEECH. The catch
            // resets the flag and shows the exception message, or a fallback text when the message
            // is null.
            voiceLauncher.launch(intent)
        } catch (e: Exception) {
            isVoiceListening = false
            scope.launch {
                snackbarHostState.showSnackbar(
                    message = e.message ?: "Voice input unavailable on this device",
                    duration = SnackbarDuration.Short
                )
            }
        }
    }

    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text( "Interview Practice", fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = {
                        viewModel.persistSessionIfNeeded()
                        onNavigateBack()
                    }) {
                        Icon(Icons.Default.ArrowBack, "Back")
                    }
                },
                actions = {
                    IconButton(onClick = { showRestartDialog = true }) {
                        Icon(Icons.Default.Refresh, "Restart Interview")
                    }
                }
            )
        },
        bottomBar = {
            Column(modifier = Modifier.fillMaxWidth()) {
                // The banner is shown only when ads are enabled and a non-blank unit id is set;
                // otherwise the bottom bar holds just the input surface.
                if (adsBannerEnabled && adsBannerUnitId.isNotBlank()) {
                    AdMobBanner(
                        adUnitId = adsBannerUnitId,
                        modifier = Modifier.fillMaxWidth()
                    )
                }

                Surface(
                    color = SurfaceCard,
                    tonalElevation = 3.dp
                ) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 3.dp)
                    ) {
                        // The action chips can be wider than the screen, so this row scrolls
                        // horizontally.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .horizontalScroll(chipScroll),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The chip is disabled while a question is generating, while loading,
                            // or while a question is incomplete. A trimmed empty input does
                            // nothing, even when the chip is enabled. The border alpha follows
                            // sendEnabled rather than this enabled expression.
                            SuggestionChip(
                                interactionSource = sendInteraction,
                                label = { Text( "Send") },
                                icon = { Icon( Icons.AutoMirrored.Filled.Send, "Send") },
                                onClick = {
                                    val input = inputText.trim()
                                    val hasHistory = state.messages.isNotEmpty()
                                    if (input.isNotEmpty()) {
                                        scope.launch {
                                            val inputHasText = input.isNotBlank()

                                            if (inputHasText && !hasHistory) {
                                                viewModel.generateQuestionWithAnswer(interviewConfig, input)
                                                inputText = ""
                                            } else {
                                                viewModel.sendMessage(input, interviewConfig)
                                                inputText = ""
                                            }

                                            scrollToBottomChat(
                                                scope = scope,
                                                listState = listState,
                                                messages = state.messages,
                                                isLoading = state.isLoading,
                                                isAnalyzingSpeech = state.isAnalyzingSpeech,
                                                contentAlpha = contentAlpha,
                                                forceScrollToQuestion = state.forceScrollToLastQuestion
                                            )
                                        }
                                    }
                                },
                                enabled = state.isGeneratingQuestion.not()
                                        && !state.isLoading
                                        && hasIncompleteQuestion.not(),
                                colors = SuggestionChipDefaults.suggestionChipColors(
                                    containerColor = Primary.copy(alpha = 0.14f),
                                    labelColor = TextPrimary
                                ),
                                border = AssistChipDefaults.assistChipBorder(
                                    borderColor = Primary.copy(alpha = if (sendEnabled) 0.24f else 0.08f)
                                ),
                                modifier = Modifier
                                    .padding(horizontal = 4.dp)
                                    .animatePressScale(nextChipInteraction)
                                    .scaleOnPress(nextChipInteraction, pressedScale = 0.95f)
                                    .pressHighlight(nextChipInteraction, overlayAlpha = 0.10f)
                            )

                            Spacer(modifier = Modifier.width(4.dp))

                            VoiceInputFab(
                                isListening = isVoiceListening,
                                onStartListening = { handleVoiceMicClick() },
                                modifier = Modifier.padding(horizontal = 4.dp),
                                small = true
                            )

                            Spacer(modifier = Modifier.width(4.dp))

                            SuggestionChip(
                                interactionSource = improveChipInteraction,
                                icon = { Icon( Icons.Filled.Tune, "Improve answer") },
                                label = { Text( "AI Coach") },
                                enabled = isImproveEnabled,
                                onClick = {
                                    if (isImproveEnabled) {
                                        viewModel.openAnswerCoach()
                                        scope.launch {
                                            scrollToBottomChat(
                                                scope = scope,
                                                listState = listState,
                                                messages = state.messages,
                                                isLoading = state.isLoading,
                                                isAnalyzingSpeech = state.isAnalyzingSpeech,
                                                contentAlpha = contentAlpha,
                                                forceScrollToQuestion = state.forceScrollToLastQuestion
                                            )
                                        }
                                    } else {
                                        scope.launch {
                                            snackbarHostState.showSnackbar(needAnswerMessage)
                                        }
                                    }
                                },
                                colors = SuggestionChipDefaults.suggestionChipColors(
                                    containerColor = if (!isImproveEnabled) {
                                        Primary.copy(alpha = 0.06f)
                                    } else if (state.isImprovementEnhancementDetected) {
                                        Primary.copy(alpha = 0.20f)
                                    } else {
                                        Primary.copy(alpha = 0.14f)
                                    },
                                    labelColor = if (!isImproveEnabled) {
                                        TextMuted
                                    } else {
                                        TextPrimary
                                    },
                                    disabledContainerColor = Primary.copy(alpha = 0.06f),
                                    disabledLabelColor = TextMuted
                                ),
                                border = AssistChipDefaults.assistChipBorder(
                                    borderColor = when {
                                        !isImproveEnabled -> Primary.copy(alpha = 0.10f)
                                        state.isImprovementEnhancementDetected -> Primary.copy(alpha = 0.42f)
                                        else -> Primary.copy(alpha = 0.24f)
                                    }
                                ),
                                modifier = Modifier
                                    .padding(horizontal = 4.dp)
                                    .animatePressScale(improveChipInteraction)
                                    .scaleOnPress(improveChipInteraction, pressedScale = 0.95f)
                                    .pressHighlight(improveChipInteraction, overlayAlpha = 0.10f)
                            )

                            Spacer(modifier = Modifier.width(4.dp))


                            SuggestionChip(
                                interactionSource = hintChipInteraction,
                                label = { Text( "Hint") },
                                onClick = {
                                    val question = state.messages.firstOrNull { it.type == ChatMessageType.QUESTION }
                                    val text = question?.questionText ?: question?.text

                                    if (!text.isNullOrEmpty()) {
                                        viewModel.showHintForQuestion(text, interviewConfig)
                                    } else {
                                        // With no usable question, a system message is added
                                        // instead of a hint. The scroll below runs in both cases.
                                        viewModel.addSystemMessage("No question available for hints at the moment.")
                                    }

                                    scrollToBottomUi()
                                },
                                enabled = !state.isGeneratingQuestion
                                        && !state.isLoading
                                        && canGenerateCoachActions,
                                colors = SuggestionChipDefaults.suggestionChipColors(
                                    containerColor = Primary.copy(alpha = 0.14f),
                                    labelColor = TextPrimary
                                ),
                                border = AssistChipDefaults.assistChipBorder(
                                    borderColor = Primary.copy(alpha = 0.24f)
                                ),
                                icon = { Icon(Icons.Filled.Lightbulb,
                                    contentDescription = "Hint") },
                                modifier = Modifier
                                    .padding(horizontal = 4.dp)
                                    .animatePressScale(hintChipInteraction, enabled = canGenerateCoachActions)
                                    .scaleOnPress(hintChipInteraction, enabled = canGenerateCoachActions,
                                        pressedScale = 0.95f
                                    )
                                    .pressHighlight(hintChipInteraction, enabled = canGenerateCoachActions,
                                        overlayAlpha = 0.10f
                                    )
                            )

                            Spacer(modifier = Modifier.width(4.dp))

                            EnhanceAnswerChip(scope =scope,listState =listState, messages =state.messages , isLoading =state.isLoading , isAnalyzingSpeech =state.isAnalyzingSpeech , contentAlpha =contentAlpha , forceScrollToQuestion =state.forceScrollToLastQuestion  , viewModel =viewModel, improveChipInteraction =improveChipInteraction , enhancePhase =state.enhancePhase  , isImprovementEnhancementDetected =state.isImprovementEnhancementDetected  , interviewConfig =interviewConfig , snackbarHostState =snackbarHostState  , needAnswerMessage =needAnswerMessage  )

                            Spacer(modifier = Modifier.width(4.dp))

                            ExampleAnswerChip(scope =scope,listState =listState, messages =state.messages , isLoading =state.isLoading , isAnalyzingSpeech =state.isAnalyzingSpeech , contentAlpha =contentAlpha , forceScrollToQuestion =state.forceScrollToLastQuestion  , viewModel =viewModel, exampleChipInteraction =exampleChipInteraction , generateAnswer =state.generateAnswer  , generateText =state.generateText  , interviewConfig =interviewConfig , snackbarHostState =snackbarHostState , needAnswerMessage  =needAnswerMessage )

                            Spacer(modifier = Modifier.width(4.dp))

                            RewriteChips(scope =scope,listState =listState, messages =state.messages , isLoading =state.isLoading , isAnalyzingSpeech =state.isAnalyzingSpeech , contentAlpha =contentAlpha , forceScrollToQuestion =state.forceScrollToLastQuestion  , viewModel =viewModel, rewriteShortInteraction =rewriteShortInteraction , rewriteStarInteraction =rewriteStarInteraction , rewriteProInteraction =rewriteProInteraction , rewriteSuggestion =state.rewriteSuggestion  , rewritePhase =state.rewritePhase  , isRewriteCheckDetected =state.isRewriteCheckDetected  , snackbarHostState =snackbarHostState , needAnswerMessage =needAnswerMessage  )

                        }

                        Spacer(modifier = Modifier.height(3.dp))

                        // imePadding lifts the input row above the soft keyboard.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .imePadding(),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            OutlinedTextField(
                                value = inputText,
                                onValueChange = { newValue: String ->
                                    inputText = newValue
                                },
                                modifier = Modifier
                                    .weight(1f)
                                    .padding(end = 8.dp),
                                placeholder = { Text( "Your text...") },
                                singleLine = false,
                                maxLines = 5,
                                enabled = state.isGeneratingQuestion.not(),
                                colors = OutlinedTextFieldDefaults.colors(
                                    focusedContainerColor = Color.Transparent,
                                    focusedBorderColor = Border,
                                    focusedTextColor = TextPrimary,
                                    cursorColor = Primary
                                ),
                                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Send),
                                keyboardActions = KeyboardActions(
                                    onSend = {
                                        val input = inputText.trim()
                                        val hasHistory = state.messages.isNotEmpty()
                                        if (input.isNotEmpty()) {
                                            scope.launch {
                                                val inputHasText = input.isNotBlank()

                                                if (inputHasText && !hasHistory) {
                                                    viewModel.generateQuestionWithAnswer(
                                                        interviewConfig,
                                                        input
                                                    )
                                                    inputText = ""
                                                } else {
                                                    viewModel.sendMessage(input, interviewConfig)
                                                    inputText = ""
                                                }

                                                scrollToBottomChat(
                                                    scope = scope,
                                                    listState = listState,
                                                    messages = state.messages,
                                                    isLoading = state.isLoading,
                                                    isAnalyzingSpeech = state.isAnalyzingSpeech,
                                                    contentAlpha = contentAlpha,
                                                    forceScrollToQuestion = state.forceScrollToLastQuestion
                                                )
                                            }
                                            // The keyboard is hidden right away, without waiting
                                            // for the launched send to finish, and only when there
                                            // was text to send.
                                            keyboardController?.hide()
                                        }
                                    }
                                )
                            )
                            Spacer(modifier = Modifier.width(8.dp))

                            // The flag stays true while a question is generating, so the button
                            // keeps its full colour while the spinner shows. The remember keys
                            // rebuild the derived state whenever either input changes.
                            val stableSendEnabled by remember(sendEnabled, state.isGeneratingQuestion) {
                                derivedStateOf {
                                    sendEnabled || state.isGeneratingQuestion
                                }
                            }

                            val backgroundColor by animateColorAsState(
                                targetValue = if (stableSendEnabled) {
                                    Primary
                                } else {
                                    Primary.copy(alpha = 0.3f)
                                },
                                label = "sendButtonBackground"
                            )

                            // The press flag drives the 0.95 scale and also gates the send on
                            // release, so a release counts only after a press that started on this
                            // button.
                            var isSendPressed by remember { mutableStateOf(false) }
                            val scale by animateFloatAsState(
                                targetValue = if (isSendPressed) 0.95f else 1f,
                                label = "sendButtonScale"
                            )

                            val imeController = rememberImeController()
                            Box(
                                modifier = Modifier
                                    .size(56.dp)
                                    .scale(scale)
                                    .clip(CircleShape)
                                    .background(backgroundColor)
                                    .then(
                                        if (state.isGeneratingInitialQuestion || state.isGeneratingQuestion || state.isGeneratingHint) {
                                            Modifier.pointerInput(Unit) {
                                                awaitEachGesture {
                                                    // The down event is taken in the Initial pass even
                                                    // if it was already consumed, so this handler sees
                                                    // the tap before the others do.
                                                    val down = awaitFirstDown(
                                                        requireUnconsumed = false,
                                                        pass = PointerEventPass.Initial
                                                    )
                                                    // The up event is awaited in the Final pass, after
                                                    // the other handlers. A null result means the
                                                    // gesture was cancelled, and then nothing happens.
                                                    val up = waitForUpOrCancellation(
                                                        pass = PointerEventPass.Final
                                                    )

                                                    // This runs only when no other handler has consumed
                                                    // the down or the up. Both changes are then consumed
                                                    // so that handlers checking consumption ignore the
                                                    // tap.
                                                    if (up != null && !down.isConsumed && !up.isConsumed) {
                                                        down.consume()
                                                        up.consume()
                                                        imeController.hide()
                                                        scope.launch {
                                                            scrollToBottomChat(
                                                                scope = scope,
                                                                listState = listState,
                                                                messages = state.messages,
                                                                isLoading = state.isLoading,
                                                                isAnalyzingSpeech = state.isAnalyzingSpeech,
                                                                contentAlpha = contentAlpha,
                                                                forceScrollToQuestion = state.forceScrollToLastQuestion
                                                            )
                                                        }
                                                    }
                                                }
                                            }
                                        } else Modifier
                                    )
                                    .pointerInput(
                                        inputText,
                                        state.isGeneratingQuestion,
                                        stableSendEnabled
                                    ) {
                                        awaitPointerEventScope {
                                            while (true) {
                                                val event = awaitPointerEvent(PointerEventPass.Main)
                                                when (event.type) {
                                                    PointerEventType.Press -> {
                                                        // A press latches only when sending is enabled and
                                                        // no question is generating. During generation, the
                                                        // press flag stays false, so the release branch
                                                        // cannot send.
                                                        if (event.changes.any { it.pressed } && stableSendEnabled && !state.isGeneratingQuestion) {
                                                            isSendPressed = true
                                                        }
                                                    }
                                                    PointerEventType.Release -> {
                                                        // A release sends only when the press latched here,
                                                        // every pointer is lifted, and no question is
                                                        // incomplete or generating. The press flag is
                                                        // cleared before the input is checked.
                                                        if (isSendPressed && event.changes.all { !it.pressed } && !hasIncompleteQuestion && !state.isGeneratingQuestion) {
                                                            isSendPressed = false

                                                            val input = inputText.trim()
                                                            val hasHistory = state.messages.isNotEmpty()

                                                            // After trimming, whitespace-only input sends
                                                            // nothing, and the field keeps its text.
                                                            if (input.isNotEmpty() && !input.isBlank()) {
                                                                scope.launch {
                                                                    // An empty history means no question exists yet, so
                                                                    // the first answer goes through
                                                                    // generateQuestionWithAnswer. Every later answer
                                                                    // uses sendMessage.
                                                                    if (!hasHistory) {
                                                                        viewModel.generateQuestionWithAnswer(
                                                                            interviewConfig,
                                                                            input
                                                                        )
                                                                        inputText = ""
                                                                    } else {
                                                                        viewModel.sendMessage(
                                                                            input,
                                                                            interviewConfig
                                                                        )
                                                                        inputText = ""
                                                                    }

                                                                    scrollToBottomChat(
                                                                        scope = scope,
                                                                        listState = listState,
                                                                        messages = state.messages,
                                                                        isLoading = state.isLoading,
                                                                        isAnalyzingSpeech = state.isAnalyzingSpeech,
                                                                        contentAlpha = contentAlpha,
                                                                        forceScrollToQuestion = state.forceScrollToLastQuestion
                                                                    )
                                                                }
                                                            }
                                                        }
                                                    }
                                                    else -> {
                                                        isSendPressed = false
                                                    }
                                                }
                                            }
                                        }
                                    },
                                contentAlignment = Alignment.Center
                            ) {
                                // The spinner replaces the icon only while a question generates
                                // and the field is empty. If the user has typed text, the send
                                // icon stays.
                                if (state.isGeneratingQuestion && inputText.isEmpty()) {
                                    CircularProgressIndicator(
                                        modifier = Modifier.size(24.dp),
                                        strokeWidth = 2.dp,
                                        color = InterviewToolbarBlue
                                    )
                                } else {
                                    Icon(
                                        imageVector = Icons.AutoMirrored.Filled.Send,
                                        modifier = Modifier.size(22.dp),
                                        contentDescription = "Send Message",
                                        tint = if (stableSendEnabled) Color.White else InterviewToolbarBlue
                                    )
                                }
                            }
                        }

                        Spacer(modifier = Modifier.height(3.dp))
                    }

                }
            }
        }
    ) { _ ->
    }
}
