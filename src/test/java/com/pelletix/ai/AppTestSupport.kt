package com.pelletix.ai

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import java.time.Duration
import org.robolectric.Shadows.shadowOf

typealias AppRule = AndroidComposeTestRule<*, MainActivity>

/**
 * Lets [ms] of app time pass: the main looper's delayed work (the view model's delays) and
 * Compose's clock (effects' delays, snackbars, animations) move on together.
 */
fun AppRule.advance(ms: Long, stepMs: Long = 100) {
    var left = ms
    while (left > 0) {
        val step = minOf(left, stepMs)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
        mainClock.advanceTimeBy(step)
        waitForIdle()
        left -= step
    }
}

/** Advances app time until [condition] holds; fails after [timeoutMs] of app time. */
fun AppRule.advanceUntil(timeoutMs: Long = 20_000, stepMs: Long = 100, condition: () -> Boolean) {
    var waited = 0L
    while (!condition()) {
        if (waited >= timeoutMs) dump("timeout")
        check(waited < timeoutMs) { "condition not met after $timeoutMs ms" }
        // Work handed to Dispatchers.IO (the session file) finishes on its own thread.
        Thread.sleep(2)
        advance(stepMs, stepMs)
        waited += stepMs
    }
}

fun AppRule.hasNode(text: String, substring: Boolean = false) =
    onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()

fun AppRule.waitForText(text: String, substring: Boolean = false, timeoutMs: Long = 20_000) =
    advanceUntil(timeoutMs) { hasNode(text, substring) }

/** Waits until a chat message holding [text] exists, scrolling the message list to it. */
fun AppRule.waitForMessage(text: String, timeoutMs: Long = 20_000) = advanceUntil(timeoutMs) {
    runCatching {
        onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text, substring = true))
    }.isSuccess
}

fun AppRule.click(text: String, substring: Boolean = false) {
    val node = onNodeWithText(text, substring = substring)
    // Nodes inside a scrolling column are brought on screen first; others have no scroll parent.
    runCatching { node.performScrollTo() }
    node.performClick()
    waitForIdle()
}

/** Waits until the interview takes input again (the answer field is enabled). */
fun AppRule.waitUntilReady() = advanceUntil { onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }

/** Opens a track from Home and waits until its first question is asked. */
fun AppRule.openTrack(title: String) {
    click(title)
    waitForText("Tell me about yourself.")
    waitUntilReady()
}

/** Types [text] into the answer field, replacing what is there. */
fun AppRule.typeAnswer(text: String) {
    onNode(hasSetTextAction()).performTextReplacement(text)
    waitForIdle()
}

/**
 * Sends [text] as the answer and lets the turn finish: the engine thinks for at most 3.2 s and
 * pauses under 1 s before the next question.
 */
fun AppRule.answer(text: String) {
    typeAnswer(text)
    click("Send")
    advance(5_000)
}

/** Chooses [track] from the menu that Home's [button] opens. */
fun AppRule.openFromMenu(button: String, track: String) {
    click(button)
    onNode(hasText(track) and hasAnyAncestor(isPopup())).performClick()
    waitForIdle()
    waitUntilReady()
}

/** Prints the texts on screen (a failed wait shows where the app stood). */
fun AppRule.dump(tag: String) {
    println("==== $tag")
    fun print(node: SemanticsNode, depth: Int) {
        val text = node.config.getOrNull(SemanticsProperties.Text)?.joinToString("|")
        val edit = node.config.getOrNull(SemanticsProperties.EditableText)?.let { " [edit:$it]" }
        val off = if (node.config.getOrNull(SemanticsProperties.Disabled) != null) " [disabled]" else ""
        if (text != null || edit != null) println("  ".repeat(depth) + (text ?: "") + (edit ?: "") + off)
        node.children.forEach { print(it, depth + 1) }
    }
    onAllNodes(isRoot()).fetchSemanticsNodes().forEach { print(it, 0) }
}
