package com.pelletix.ai.ui.screens.interview

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Article
import androidx.compose.material.icons.filled.AutoFixHigh
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Insights
import androidx.compose.material.icons.filled.Lightbulb
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.pelletix.ai.R
import com.pelletix.ai.ui.components.pressScale
import com.pelletix.ai.ui.theme.accentPrimary
import com.pelletix.ai.ui.theme.accentSecondary
import com.pelletix.ai.ui.theme.outlineMuted
import com.pelletix.ai.ui.theme.textMuted
import com.pelletix.ai.viewmodel.InterviewUiState
import com.pelletix.ai.viewmodel.InterviewViewModel
import com.pelletix.ai.viewmodel.RewriteMode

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
    // Every chip, the text field and the mic share one gate: enabled only while nothing is loading
    // and the session is not complete. The send button is the exception and takes sendEnabled from
    // the caller, so its rule is set outside this function.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp),
    ) {
        // The scroll state is passed in rather than created here, so the caller owns the scroll
        // position and it persists across recompositions of this bar.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(chipScroll),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The same interaction source goes to pressScale and to the button. The scale effect
            // only sees presses if both get the same instance, so a fresh source on either side
            // would break the press animation.
            FilledTonalButton(
                onClick = onNextQuestion,
                modifier = Modifier.pressScale(nextChipInteraction),
                enabled = !state.isLoading && !state.sessionComplete,
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.filledTonalButtonColors(
                    containerColor = accentPrimary.copy(alpha = 0.38f),
                    contentColor = MaterialTheme.colorScheme.onPrimaryContainer,
                    disabledContainerColor = outlineMuted.copy(alpha = 0.35f),
                ),
                interactionSource = nextChipInteraction,
            ) {
                // The description is null because the text label next to the icon already names
                // the action. The same applies to every chip icon below.
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowForward,
                    contentDescription = null,
                )
                Spacer(Modifier.width(6.dp))
                // The label changes to the loading text while isLoading is true. The same flag
                // also disables this chip, so the loading label only ever shows on a disabled
                // chip.
                Text(
                    text = if (state.isLoading) {
                        stringResource(R.string.interview_loading)
                    } else {
                        stringResource(R.string.interview_chip_next)
                    },
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            OutlinedButton(
                onClick = onImproveAnswer,
                modifier = Modifier.pressScale(improveChipInteraction),
                enabled = !state.isLoading && !state.sessionComplete,
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = accentSecondary,
                    disabledContentColor = textMuted,
                ),
                border = BorderStroke(1.dp, accentSecondary.copy(alpha = 0.55f)),
                interactionSource = improveChipInteraction,
            ) {
                Icon(
                    imageVector = Icons.Filled.AutoFixHigh,
                    contentDescription = null,
                )
                Spacer(Modifier.width(6.dp))
                // This label follows isRefiningAnswer, while enabled follows only the shared gate.
                // Changing one of these does not change the other.
                Text(
                    text = if (state.isRefiningAnswer) {
                        stringResource(R.string.interview_loading)
                    } else {
                        stringResource(R.string.interview_chip_improve_answer)
                    },
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            TextButton(
                onClick = onRequestFeedback,
                modifier = Modifier.pressScale(feedbackChipInteraction),
                enabled = !state.isLoading && !state.sessionComplete,
                colors = ButtonDefaults.textButtonColors(
                    contentColor = textMuted,
                    disabledContentColor = outlineMuted,
                ),
                interactionSource = feedbackChipInteraction,
            ) {
                Icon(
                    imageVector = Icons.Filled.Insights,
                    contentDescription = null,
                )
                Spacer(Modifier.width(6.dp))
                // The loading text here is driven by isCoachAssisting, not by isLoading.
                Text(
                    text = if (state.isCoachAssisting) {
                        stringResource(R.string.interview_loading)
                    } else {
                        stringResource(R.string.interview_chip_feedback)
                    },
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        Spacer(Modifier.height(8.dp))
        // This row has its own scroll state, separate from the first row, so scrolling one row
        // never moves the other.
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
                enabled = !state.isLoading && !state.sessionComplete,
                colors = ButtonDefaults.textButtonColors(
                    contentColor = accentSecondary,
                    disabledContentColor = outlineMuted,
                ),
                interactionSource = hintChipInteraction,
            ) {
                Icon(
                    imageVector = Icons.Filled.Lightbulb,
                    contentDescription = null,
                )
                Spacer(Modifier.width(6.dp))
                Text(
                    text = stringResource(R.string.interview_chip_hint),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            TextButton(
                onClick = onFilterExample,
                modifier = Modifier.pressScale(exampleChipInteraction),
                enabled = !state.isLoading && !state.sessionComplete,
                colors = ButtonDefaults.textButtonColors(
                    contentColor = textMuted,
                    disabledContentColor = outlineMuted,
                ),
                interactionSource = exampleChipInteraction,
            ) {
                Icon(
                    imageVector = Icons.Filled.Article,
                    contentDescription = null,
                )
                Spacer(Modifier.width(6.dp))
                Text(
                    text = stringResource(R.string.interview_chip_example),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            TextButton(
                onClick = onRewriteProfessional,
                modifier = Modifier.pressScale(rewriteProInteraction),
                enabled = !state.isLoading && !state.sessionComplete,
                colors = ButtonDefaults.textButtonColors(
                    contentColor = textMuted,
                    disabledContentColor = outlineMuted,
                ),
                interactionSource = rewriteProInteraction,
            ) {
                Icon(
                    imageVector = Icons.Filled.Refresh,
                    contentDescription = null,
                )
                Spacer(Modifier.width(6.dp))
                // The "professional" chip maps to RewriteMode.CLEAN. Each rewrite chip checks both
                // isRewriting and its own mode, so at most one of the three shows the loading text
                // at a time.
                Text(
                    text = if (state.isRewriting && state.rewriteMode == RewriteMode.CLEAN) {
                        stringResource(R.string.interview_loading)
                    } else {
                        stringResource(R.string.interview_chip_improve_pro)
                    },
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            TextButton(
                onClick = onRewriteShort,
                modifier = Modifier.pressScale(rewriteShortInteraction),
                enabled = !state.isLoading && !state.sessionComplete,
                colors = ButtonDefaults.textButtonColors(
                    contentColor = textMuted,
                    disabledContentColor = outlineMuted,
                ),
                interactionSource = rewriteShortInteraction,
            ) {
                Icon(
                    imageVector = Icons.Filled.Edit,
                    contentDescription = null,
                )
                Spacer(Modifier.width(6.dp))
                // The loading text shows only when the active rewrite mode is SHORT.
                Text(
                    text = if (state.isRewriting && state.rewriteMode == RewriteMode.SHORT) {
                        stringResource(R.string.interview_loading)
                    } else {
                        stringResource(R.string.interview_chip_improve_short)
                    },
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            TextButton(
                onClick = onRewriteStar,
                modifier = Modifier.pressScale(rewriteStarInteraction),
                enabled = !state.isLoading && !state.sessionComplete,
                colors = ButtonDefaults.textButtonColors(
                    contentColor = textMuted,
                    disabledContentColor = outlineMuted,
                ),
                interactionSource = rewriteStarInteraction,
            ) {
                Icon(
                    imageVector = Icons.Filled.Star,
                    contentDescription = null,
                )
                Spacer(Modifier.width(6.dp))
                // The loading text shows only when the active rewrite mode is STAR.
                Text(
                    text = if (state.isRewriting && state.rewriteMode == RewriteMode.STAR) {
                        stringResource(R.string.interview_loading)
                    } else {
                        stringResource(R.string.interview_chip_improve_star)
                    },
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        Spacer(Modifier.height(10.dp))
        // With minLines 2 and maxLines 5, the field starts two lines tall and grows up to five
        // before its text scrolls inside.
        OutlinedTextField(
            value = inputText,
            onValueChange = onInputChange,
            modifier = Modifier.fillMaxWidth(),
            enabled = !state.isLoading && !state.sessionComplete,
            placeholder = { Text(stringResource(R.string.interview_input_placeholder)) },
            trailingIcon = {
                IconButton(
                    onClick = onVoiceMicClick,
                    enabled = !state.isLoading && !state.sessionComplete,
                ) {
                    // The icon image stays Mic in both states. Only the content description
                    // switches between start and stop, so screen readers are the only place that
                    // reports the listening state on the button itself.
                    Icon(
                        imageVector = Icons.Filled.Mic,
                        contentDescription = stringResource(
                            if (isVoiceListening) {
                                R.string.interview_voice_stop_cd
                            } else {
                                R.string.interview_voice_cd
                            },
                        ),
                        tint = accentSecondary,
                    )
                }
            },
            supportingText = {
                if (isVoiceListening) {
                    // The supporting slot is empty unless voice input is listening, so the hint
                    // line is only there while it is listening.
                    Text(
                        text = stringResource(R.string.interview_voice_listening),
                        color = accentSecondary,
                    )
                }
            },
            maxLines = 5,
            minLines = 2,
            shape = RoundedCornerShape(16.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = MaterialTheme.colorScheme.onSurface,
                unfocusedTextColor = MaterialTheme.colorScheme.onSurface,
                cursorColor = accentSecondary,
                focusedBorderColor = accentPrimary,
                unfocusedBorderColor = outlineMuted,
            ),
        )
        Spacer(Modifier.height(10.dp))
        // The fixed 48.dp height keeps the button the same size when the text is swapped for the
        // 22.dp spinner.
        Button(
            onClick = onSend,
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
                .pressScale(sendInteraction),
            enabled = sendEnabled,
            shape = RoundedCornerShape(14.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = accentPrimary,
                contentColor = MaterialTheme.colorScheme.onPrimary,
                disabledContainerColor = accentPrimary.copy(alpha = 0.38f),
                disabledContentColor = MaterialTheme.colorScheme.onPrimary.copy(alpha = 0.75f),
            ),
            interactionSource = sendInteraction,
        ) {
            // The spinner replaces the label whenever isLoading is true, whatever sendEnabled is.
            // Whether the button can be pressed during loading is decided only by sendEnabled.
            if (state.isLoading) {
                CircularProgressIndicator(
                    modifier = Modifier.height(22.dp),
                    color = MaterialTheme.colorScheme.onPrimary,
                    strokeWidth = 2.5.dp,
                )
            } else {
                Text(
                    text = stringResource(R.string.interview_send),
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }
}
