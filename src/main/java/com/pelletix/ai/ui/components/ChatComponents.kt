/*
 * Renders chat messages as Compose UI: a typing placeholder becomes a row of three pulsing dots,
 * and any other message becomes a bubble aligned by role. AnimatedChatBubble wraps ChatBubble in a
 * one-time enter animation keyed on the message id. Assistant bubbles can add a reply-source chip,
 * a text-to-speech button and a FeedbackCard. The caller owns which message is playing and passes
 * its id down, and each bubble compares that id with its own to pick its highlight. FeedbackCard
 * shows a clamped score with a progress bar, then optional sections that are skipped when their
 * data is empty or blank.
 */
package com.pelletix.ai.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.StartOffset
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.pelletix.ai.R
import com.pelletix.ai.data.model.ChatMessage
import com.pelletix.ai.data.model.FeedbackResult
import com.pelletix.ai.data.model.FeedbackReviewKind
import com.pelletix.ai.data.model.MessageRole
import com.pelletix.ai.data.model.ReplySource
import com.pelletix.ai.data.model.SuggestionType
import com.pelletix.ai.data.model.scoreOutOf10Label
import com.pelletix.ai.ui.theme.AccentPrimary
import com.pelletix.ai.ui.theme.AccentSecondary
import com.pelletix.ai.ui.theme.AiBubble
import com.pelletix.ai.ui.theme.AiBubbleSpeaking
import com.pelletix.ai.ui.theme.AiBubbleStroke
import com.pelletix.ai.ui.theme.OutlineMuted
import com.pelletix.ai.ui.theme.SuccessGlow
import com.pelletix.ai.ui.theme.SurfaceElevated
import com.pelletix.ai.ui.theme.TextMuted
import com.pelletix.ai.ui.theme.UserBubble
import com.pelletix.ai.ui.theme.UserBubbleStroke

/**
 * Animated wrapper around ChatBubble that takes the same parameters; typing placeholders skip the
 * animation and render at once.
 */
@Composable
fun AnimatedChatBubble(
    message: ChatMessage,
    modifier: Modifier = Modifier,
    playingMessageId: String? = null,
    onAssistantTtsToggle: ((messageId: String, text: String) -> Unit)? = null,
    ttsInteractive: Boolean = true,
) {
    // This returns before remember and LaunchedEffect run, so a placeholder never has visibility
    // state and never fades in.
    if (message.isTypingPlaceholder) {
        TypingRow(modifier.fillMaxWidth())
        return
    }
    // Starts hidden and flips to visible once per message id, so each new bubble animates in.
    var visible by remember(message.id) { mutableStateOf(false) }
    // The effect runs after the first composition, so AnimatedVisibility first sees false and then
    // true. That change starts the enter transition; with an initial value of true,
    // AnimatedVisibility would show the content at once without animating.
    LaunchedEffect(message.id) { visible = true }
    // The fade takes 320 ms after a 40 ms delay, so it ends at 360 ms. The top-anchored expansion
    // takes 260 ms, so the height settles about 100 ms before the bubble is fully opaque.
    AnimatedVisibility(
        visible = visible,
        modifier = modifier.fillMaxWidth(),
        enter = fadeIn(tween(320, delayMillis = 40)) +
            expandVertically(
                animationSpec = tween(260),
                expandFrom = Alignment.Top,
            ),
    ) {
        // The placeholder branch inside ChatBubble is never reached from here, because
        // placeholders have already returned above.
        ChatBubble(
            message = message,
            modifier = Modifier.fillMaxWidth(),
            playingMessageId = playingMessageId,
            onAssistantTtsToggle = onAssistantTtsToggle,
            ttsInteractive = ttsInteractive,
        )
    }
}

/**
 * Lays out one message without animation. The role decides the side, the shape and which extras
 * appear; user bubbles never show a chip, speech button or feedback.
 */
@Composable
fun ChatBubble(
    message: ChatMessage,
    modifier: Modifier = Modifier,
    playingMessageId: String? = null,
    onAssistantTtsToggle: ((messageId: String, text: String) -> Unit)? = null,
    ttsInteractive: Boolean = true,
) {
    // The same placeholder check is repeated here, so callers that use ChatBubble directly still
    // get the typing row.
    if (message.isTypingPlaceholder) {
        TypingRow(modifier.fillMaxWidth())
        return
    }
    // Only MessageRole.User counts as the user. Every other role gets the assistant layout, with
    // left alignment, chip, speech button and feedback.
    val isUser = message.role == MessageRole.User
    Box(modifier = modifier.fillMaxWidth()) {
        // The column is pinned to the end edge for the user and the start edge otherwise. widthIn
        // caps it at 340 dp, and shorter text keeps the bubble narrower.
        Column(
            modifier = Modifier
                .align(if (isUser) Alignment.CenterEnd else Alignment.CenterStart)
                .widthIn(max = 340.dp),
            horizontalAlignment = if (isUser) Alignment.End else Alignment.Start,
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                modifier = Modifier.padding(horizontal = 4.dp),
            ) {
                Text(
                    text = if (isUser) {
                        stringResource(R.string.msg_role_you)
                    } else {
                        stringResource(R.string.msg_role_assistant)
                    },
                    style = MaterialTheme.typography.labelSmall,
                    color = TextMuted,
                )
                // The chip appears only on assistant bubbles, and only when replySource is
                // non-null.
                if (!isUser) {
                    message.replySource?.let { src ->
                        ReplySourceChip(source = src)
                    }
                }
            }
            Spacer(Modifier.height(8.dp))
            // User bubbles use 22 dp corners, a 2 dp shadow and a 1 dp stroke, and show only the
            // message text.
            if (isUser) {
                Surface(
                    shape = RoundedCornerShape(22.dp),
                    color = UserBubble,
                    tonalElevation = 0.dp,
                    shadowElevation = 2.dp,
                    modifier = Modifier.border(
                        width = 1.dp,
                        color = UserBubbleStroke,
                        shape = RoundedCornerShape(22.dp),
                    ),
                ) {
                    Column(
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Text(
                            text = message.text,
                            style = MaterialTheme.typography.bodyLarge,
                            fontWeight = FontWeight.Medium,
                            color = MaterialTheme.colorScheme.onSurface,
                        )
                    }
                }
            } else {
                // The bubble gets a thicker accent ring while its text is being read aloud.
                val ringOn = playingMessageId == message.id
                // The button appears only when a callback was supplied and the text has a
                // non-whitespace character. ringOn does not depend on this, so a bubble can show
                // the speaking ring without a button.
                val tts = onAssistantTtsToggle != null && message.text.isNotBlank()
                Surface(
                    shape = RoundedCornerShape(20.dp),
                    color = if (ringOn) AiBubbleSpeaking else AiBubble,
                    tonalElevation = 0.dp,
                    shadowElevation = 0.dp,
                    modifier = Modifier.border(
                        width = if (ringOn) 2.dp else 1.dp,
                        color = if (ringOn) AccentSecondary else AiBubbleStroke,
                        shape = RoundedCornerShape(20.dp),
                    ),
                ) {
                    Column(
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.Top,
                            horizontalArrangement = Arrangement.spacedBy(4.dp),
                        ) {
                            // weight(1f) gives the text all the width the button does not need, so
                            // the button stays at the right edge of the bubble.
                            Text(
                                text = message.text,
                                style = MaterialTheme.typography.bodyLarge,
                                color = MaterialTheme.colorScheme.onSurface,
                                modifier = Modifier.weight(1f),
                            )
                            if (tts) {
                                // isPlaying mirrors the ring state. enabled comes from
                                // ttsInteractive, so the button can be visible yet disabled. The
                                // click passes the id and text up, and the caller decides whether
                                // that starts or stops playback.
                                AssistantTtsButton(
                                    isPlaying = ringOn,
                                    enabled = ttsInteractive,
                                    onClick = { onAssistantTtsToggle(message.id, message.text) },
                                )
                            }
                        }
                        // Feedback sits inside the assistant bubble below the text, with a 14 dp
                        // gap, and only when the message carries feedback.
                        message.feedback?.let { fb ->
                            Spacer(Modifier.height(14.dp))
                            FeedbackCard(feedback = fb)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Maps each ReplySource to a label, a background and a text color. Each when is used as an
 * expression, so it must cover every enum value, and adding a source needs a branch in all three.
 */
@Composable
private fun ReplySourceChip(source: ReplySource) {
    val label = when (source) {
        ReplySource.LiveApi -> stringResource(R.string.reply_source_live_api)
        ReplySource.OfflineMock -> stringResource(R.string.reply_source_offline)
    }
    val bg = when (source) {
        ReplySource.LiveApi -> AccentSecondary.copy(alpha = 0.22f)
        ReplySource.OfflineMock -> OutlineMuted.copy(alpha = 0.45f)
    }
    val fg = when (source) {
        ReplySource.LiveApi -> AccentSecondary
        ReplySource.OfflineMock -> TextMuted
    }
    Surface(
        shape = RoundedCornerShape(8.dp),
        color = bg,
        tonalElevation = 0.dp,
        shadowElevation = 0.dp,
    ) {
        Text(
            text = label,
            style = MaterialTheme.typography.labelSmall,
            fontWeight = FontWeight.Medium,
            color = fg,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
        )
    }
}

/**
 * Builds a score card with a header row (title, optional draft badge, score out of ten), a percent
 * line and a bar. Below those come the delivery hint, strengths, weaknesses, structured
 * suggestions, suggestion types and summary, in that fixed order, each only when present.
 */
@Composable
fun FeedbackCard(feedback: FeedbackResult) {
    // The clamped percent feeds both the percent text and the bar. For example, 130 shows as 100
    // with a full bar, and -5 shows as 0 with an empty bar.
    val scorePct = feedback.scorePercent.coerceIn(0, 100)
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(
            containerColor = SurfaceElevated,
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(
                        text = stringResource(R.string.feedback_score_out_of_ten_label),
                        style = MaterialTheme.typography.titleSmall,
                        color = MaterialTheme.colorScheme.onSurface,
                        fontWeight = FontWeight.SemiBold,
                    )
                    // The draft badge is added only for the DraftQuick review kind; every other
                    // kind shows just the title.
                    if (feedback.reviewKind == FeedbackReviewKind.DraftQuick) {
                        Surface(
                            shape = RoundedCornerShape(8.dp),
                            color = AccentPrimary.copy(alpha = 0.22f),
                        ) {
                            // feedbackDraftBadge is a composable lambda stored in a top-level val,
                            // so it is called like a function.
                            feedbackDraftBadge()
                        }
                    }
                }
                // SpaceBetween in the outer row pushes this score label to the right edge,
                // opposite the title group.
                Text(
                    feedback.scoreOutOf10Label(),
                    style = MaterialTheme.typography.titleLarge,
                    color = SuccessGlow,
                    fontWeight = FontWeight.Bold,
                )
            }
            // The format resource receives the clamped integer, so the displayed percent always
            // lies between 0 and 100.
            Text(
                stringResource(R.string.feedback_score_percent_format, scorePct),
                style = MaterialTheme.typography.labelMedium,
                color = TextMuted,
            )
            Spacer(Modifier.height(10.dp))
            // The progress lambda turns the percent into a fraction; 73 becomes 0.73. clip rounds
            // the ends of the 8 dp bar.
            LinearProgressIndicator(
                progress = { scorePct / 100f },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(8.dp)
                    .clip(RoundedCornerShape(6.dp)),
                color = AccentSecondary,
                trackColor = OutlineMuted.copy(alpha = 0.45f),
            )
            // A null or blank hint hides the whole block, title included, so no empty heading
            // appears.
            feedback.deliveryHint?.takeIf { it.isNotBlank() }?.let { hint ->
                Spacer(Modifier.height(12.dp))
                Text(
                    text = stringResource(R.string.feedback_delivery_title),
                    style = MaterialTheme.typography.titleSmall,
                    color = AccentSecondary,
                    fontWeight = FontWeight.SemiBold,
                )
                Spacer(Modifier.height(4.dp))
                Text(
                    text = hint,
                    style = MaterialTheme.typography.bodySmall,
                    color = TextMuted,
                )
            }
            // Strengths take a 14 dp gap because they may directly follow the bar or hint; the
            // later sections use 12 dp.
            if (feedback.strengthBullets.isNotEmpty()) {
                Spacer(Modifier.height(14.dp))
                FeedbackBulletSection(
                    title = stringResource(R.string.feedback_strengths_title),
                    titleColor = AccentPrimary,
                    items = feedback.strengthBullets,
                )
            }
            // Weaknesses use the theme error color for their title to set them apart from the
            // accent-colored sections.
            if (feedback.weaknessBullets.isNotEmpty()) {
                Spacer(Modifier.height(12.dp))
                FeedbackBulletSection(
                    title = stringResource(R.string.feedback_weaknesses_title),
                    titleColor = MaterialTheme.colorScheme.error,
                    items = feedback.weaknessBullets,
                )
            }
            // These are free-text suggestion bullets, separate from the typed suggestions below,
            // and use a different title resource.
            if (feedback.suggestionBullets.isNotEmpty()) {
                Spacer(Modifier.height(12.dp))
                FeedbackBulletSection(
                    title = stringResource(R.string.feedback_suggestions_structured_title),
                    titleColor = AccentSecondary,
                    items = feedback.suggestionBullets,
                )
            }
            // Each SuggestionType is turned into its localized label and drawn with a check icon.
            // A type listed twice is drawn twice.
            if (feedback.suggestions.isNotEmpty()) {
                Spacer(Modifier.height(12.dp))
                Text(
                    text = stringResource(R.string.feedback_suggestions_title),
                    style = MaterialTheme.typography.titleSmall,
                    color = AccentSecondary,
                    fontWeight = FontWeight.SemiBold,
                )
                Spacer(Modifier.height(6.dp))
                feedback.suggestions.forEach { SuggestionLine(it.toReadableLabel()) }
            }
            // The summary comes last, after a divider, and is skipped when blank.
            if (feedback.summary.isNotBlank()) {
                Spacer(Modifier.height(12.dp))
                HorizontalDivider(color = OutlineMuted.copy(alpha = 0.5f))
                Spacer(Modifier.height(10.dp))
                Text(
                    text = feedback.summary,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}

/**
 * Draws a colored title and then one bullet row per item, with a 4 dp gap after every row,
 * including the last. An empty list would leave a lone title, so callers check for emptiness
 * first.
 */
@Composable
private fun FeedbackBulletSection(
    title: String,
    titleColor: Color,
    items: List<String>,
) {
    Text(
        text = title,
        style = MaterialTheme.typography.titleSmall,
        color = titleColor,
        fontWeight = FontWeight.SemiBold,
    )
    Spacer(Modifier.height(6.dp))
    items.forEach { line ->
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(
                "•",
                style = MaterialTheme.typography.bodyMedium,
                color = TextMuted,
            )
            // weight(1f) lets long lines wrap within the remaining width instead of pushing past
            // the bullet.
            Text(
                text = line,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurface,
                modifier = Modifier.weight(1f),
            )
        }
        Spacer(Modifier.height(4.dp))
    }
}

/**
 * One suggestion row with a check icon. The icon has a null contentDescription, so accessibility
 * services skip it and read only the label.
 */
@Composable
private fun SuggestionLine(label: String) {
    Row(
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        modifier = Modifier.fillMaxWidth(),
    ) {
        // The 2 dp top padding lines the 18 dp icon up with the first line of text, because the
        // row aligns to the top.
        Icon(
            imageVector = Icons.Filled.CheckCircle,
            contentDescription = null,
            tint = AccentSecondary.copy(alpha = 0.9f),
            modifier = Modifier
                .padding(top = 2.dp)
                .size(18.dp),
        )
        Text(
            label,
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier.weight(1f),
            color = MaterialTheme.colorScheme.onSurface,
        )
    }
}

@Composable
private fun SuggestionType.toReadableLabel(): String =
    when (this) {
        SuggestionType.ImproveClarity -> stringResource(R.string.suggestion_clarity)
        SuggestionType.AddExamples -> stringResource(R.string.suggestion_examples)
        SuggestionType.BeConcise -> stringResource(R.string.suggestion_concise)
    }

/**
 * Uses the assistant bubble's fill and stroke with 22 dp corners so the typing indicator looks
 * like an incoming reply on the start side.
 */
@Composable
fun TypingRow(modifier: Modifier = Modifier) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Modifier order matters here. clip comes before background so the fill is rounded, the
        // border is drawn on that shape, and padding comes last so it insets the dots inside the
        // fill.
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(22.dp))
                .border(1.dp, AiBubbleStroke, RoundedCornerShape(22.dp))
                .background(AiBubble)
                .padding(horizontal = 18.dp, vertical = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The dots get indexes 0, 1 and 2, which set their staggered start times.
            repeat(3) { index ->
                PulsingDot(index)
            }
        }
    }
}

@Composable
private fun PulsingDot(index: Int) {
    // Each dot owns its own infinite transition, and the label includes the index so the three can
    // be told apart in tooling.
    val transition = rememberInfiniteTransition(label = "dot$index")
    // Each dot is delayed by its index so the three pulse in sequence.
    val alpha by transition.animateFloat(
        initialValue = 0.25f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = 520,
                easing = LinearEasing,
            ),
            repeatMode = RepeatMode.Reverse,
            initialStartOffset = StartOffset(index * 120),
        ),
        label = "a",
    )
    // Each dot is an 8 dp circle whose opacity rises from 0.25 to 1 over 520 ms and falls back
    // over the next 520 ms, a 1040 ms cycle. The start offsets of 0, 120 and 240 ms make a wave
    // across the three dots.
    Box(
        modifier = Modifier
            .size(8.dp)
            .alpha(alpha)
            .clip(CircleShape)
            .background(AccentPrimary),
    )
}

/**
 * Compact “Draft” badge label for feedback.
 */
val feedbackDraftBadge: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.feedback_draft_badge),
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
        color = AccentSecondary,
        style = MaterialTheme.typography.labelMedium
    )
}
