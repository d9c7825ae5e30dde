/*
 * Sends interview-practice prompts to a configured remote chat model and turns the replies into
 * feedback, question lists or plain text. Each public suspend function runs on Dispatchers.IO and
 * returns null at once when AiBackendConfig is not configured. Otherwise it passes the candidate's
 * text through PiiScrub.scrub and builds a system prompt with mergedCoachSystem plus a user
 * prompt. completeChat then picks the OpenAI or Gemini HTTP path from AiBackendConfig.PROVIDER.
 * The reply is either trimmed and returned, or cut down to a JSON object or array and decoded with
 * the shared Gson instance, and failures are logged and mapped to null while coroutine
 * cancellation is rethrown.
 */
package com.pelletix.ai.ai

import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pelletix.ai.data.model.FeedbackResult
import com.pelletix.ai.data.model.FeedbackReviewKind
import com.pelletix.ai.data.model.PracticeContext
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.StandardCharsets
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Optional remote LLM client (OpenAI or Google Gemini).
 */
object RemoteLlmClient {

    private const val TAG = "RemoteLlm"

    /**
     * One Gson instance encodes every request and decodes every response here; the private data
     * classes at the end define the JSON field names through their property names.
     */
    private val gson = Gson()

    /**
     * Produces a scored FeedbackResult for one answer; reviewKind selects the system prompt and is
     * handed on to the parser. Returns null when not configured, when no reply arrives, or when
     * the reply holds no decodable JSON object.
     */
    suspend fun evaluateAnswer(
        practice: PracticeContext,
        roleTrack: String,
        question: String,
        answer: String,
        reviewKind: FeedbackReviewKind,
    ): FeedbackResult? = withContext(Dispatchers.IO) {
        if (!AiBackendConfig.isConfigured) return@withContext null
        try {
            val q = PiiScrub.scrub(question)
            val a = PiiScrub.scrub(answer)
            val system = mergedCoachSystem(evaluationSystemPrompt(reviewKind), practice)
            val user = buildString {
                appendLine("Interview track: $roleTrack")
                appendLine("Question: $q")
                appendLine("Candidate answer: $a")
                appendLine()
                // The output schema is stated in the user turn rather than the system prompt, so
                // both review kinds ask for the same keys.
                appendLine(
                    "Return ONLY a single JSON object with keys: " +
                        "scorePercent (0-100 integer), summary (string), " +
                        "strengthBullets (array of strings), weaknessBullets (array), suggestionBullets (array). " +
                        "No markdown fences.",
                )
            }
            // A null reply from completeChat (non-2xx status, missing body or an unhandled
            // provider) ends the call with null before parsing.
            val raw = completeChat(system, user) ?: return@withContext null
            return@withContext parseFeedbackJson(raw, reviewKind)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w(TAG, "evaluateAnswer remote failed", e)
        }
        // Reached only after a logged exception, since both successful paths return earlier.
        null
    }

    /**
     * Returns the model's improved version of the draft as plain text, or null when the reply is
     * missing or blank.
     */
    suspend fun improveAnswerText(
        practice: PracticeContext,
        roleTrack: String,
        question: String,
        draft: String,
    ): String? = withContext(Dispatchers.IO) {
        if (!AiBackendConfig.isConfigured) return@withContext null
        try {
            val system =
                mergedCoachSystem(
                    "You help candidates improve interview answers. Reply with ONLY the improved answer text in plain language — no quotes, no JSON, no preamble.",
                    practice,
                )
            val user =
                "Track: $roleTrack\nQuestion: ${PiiScrub.scrub(question)}\nDraft answer:\n${PiiScrub.scrub(
                    draft,
                )}"
            // Trimming before takeIf means a reply of only whitespace also counts as no answer.
            return@withContext completeChat(system, user)?.trim()?.takeIf { it.isNotBlank() }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w(TAG, "improveAnswer remote failed", e)
        }
        null
    }

    /**
     * LLM-sourced practice questions, parsed from a JSON array of strings.
     * Returns null when not configured, on request or parse failure, or when too few questions come back.
     */
    suspend fun generateInterviewQuestions(
        practice: PracticeContext,
        roleTrack: String,
        count: Int,
        weakHints: List<String>,
    ): List<String>? = withContext(Dispatchers.IO) {
        if (!AiBackendConfig.isConfigured) return@withContext null
        try {
            // Clamps the requested count to 3..15, e.g. count = 1 becomes 3 and count = 20 becomes
            // 15; the same n goes into both prompts and caps the result.
            val n = count.coerceIn(3, 15)
            val system =
                mergedCoachSystem(
                    "You write concise, realistic interview questions for hiring managers. " +
                        "Output ONLY a JSON array of exactly $n strings (each one question, no numbering). " +
                        "First question should be a warm opener (e.g. tell me about yourself or role intro). " +
                        "No markdown fences.",
                    practice,
                )
            // Only the first eight hints are sent, each as a "- " line; an empty list joins to an
            // empty string, which ifBlank replaces with (none).
            val hints = weakHints.take(8).joinToString(separator = "\n") { "- $it" }.ifBlank { "(none)" }
            val user =
                buildString {
                    appendLine("Role track: $roleTrack")
                    appendLine("Generate exactly $n distinct questions appropriate for this track.")
                    appendLine("Prioritize themes the candidate may need to practice based on past weakness notes:")
                    appendLine(hints)
                }
            val raw = completeChat(system, user) ?: return@withContext null
            val list = parseStringList(raw) ?: return@withContext null
            // Entries are trimmed, blank ones removed, and anything beyond n dropped, so a reply
            // longer than asked for is cut rather than rejected.
            val cleaned =
                list
                    .map { it.trim() }
                    .filter { it.isNotEmpty() }
                    .take(n)
            // Since n is at least 3, minOf(3, n) is 3: e.g. five entries of which three are blank
            // leave two, and the call returns null.
            if (cleaned.size < minOf(3, n)) return@withContext null
            cleaned
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Unlike the other methods, this one returns null from inside the catch, which gives
            // the same outcome.
            Log.w(TAG, "generateInterviewQuestions failed", e)
            null
        }
    }

    /** One follow-up question that digs deeper into the candidate's answer. */
    suspend fun followUpQuestion(
        practice: PracticeContext,
        roleTrack: String,
        mainQuestion: String,
        answer: String,
    ): String? = withContext(Dispatchers.IO) {
        if (!AiBackendConfig.isConfigured) return@withContext null
        try {
            val system =
                mergedCoachSystem(
                    "You are an interviewer. Output ONLY one short follow-up question (one sentence, no preamble) that digs deeper into the candidate's last answer.",
                    practice,
                )
            val user =
                buildString {
                    appendLine("Track: $roleTrack")
                    appendLine("Main question was: ${PiiScrub.scrub(mainQuestion)}")
                    appendLine("Candidate answered: ${PiiScrub.scrub(answer)}")
                }
            // The trimmed reply is returned as is; nothing checks that it is one sentence, as the
            // prompt asks.
            return@withContext completeChat(system, user)?.trim()?.takeIf { it.isNotBlank() }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w(TAG, "followUpQuestion failed", e)
        }
        null
    }

    /** Short coaching hint for an in-progress answer. */
    suspend fun coachingHint(
        practice: PracticeContext,
        roleTrack: String,
        question: String,
        draftSoFar: String,
    ): String? = withContext(Dispatchers.IO) {
        if (!AiBackendConfig.isConfigured) return@withContext null
        try {
            val system =
                mergedCoachSystem(
                    "You give a single short coaching hint (max 2 sentences) to help the candidate improve their in-progress answer. No bullet list. No JSON.",
                    practice,
                )
            val user =
                buildString {
                    appendLine("Track: $roleTrack")
                    appendLine("Question: ${PiiScrub.scrub(question)}")
                    appendLine("Draft so far: ${PiiScrub.scrub(draftSoFar)}")
                }
            // Passes a higher temperature than the 0.35 default; it only takes effect on the
            // OpenAI path, because chatGemini sends no temperature.
            return@withContext completeChat(system, user, temperature = 0.45)?.trim()?.takeIf { it.isNotBlank() }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w(TAG, "coachingHint failed", e)
        }
        null
    }

    /** Full rewrite of an answer in the requested style. */
    suspend fun rewriteAnswer(
        practice: PracticeContext,
        roleTrack: String,
        question: String,
        draft: String,
        style: AnswerRewriteStyle,
    ): String? = withContext(Dispatchers.IO) {
        if (!AiBackendConfig.isConfigured) return@withContext null
        try {
            // The when has no else branch, so as an expression it must list every
            // AnswerRewriteStyle value, and a new style needs its own instruction line here.
            val styleLine =
                when (style) {
                    AnswerRewriteStyle.Professional ->
                        "Rewrite in polished, professional interview tone. Keep first person."
                    AnswerRewriteStyle.Concise ->
                        "Rewrite to be concise (roughly 40–90 words) while keeping impact."
                    AnswerRewriteStyle.Star ->
                        "Rewrite using a tight STAR structure (Situation, Task, Action, Result) in plain prose."
                }
            val system =
                mergedCoachSystem(
                    "You rewrite interview answers. $styleLine Output ONLY the rewritten answer — no quotes, no JSON, no preamble.",
                    practice,
                )
            val user =
                "Track: $roleTrack\nQuestion: ${PiiScrub.scrub(question)}\nAnswer to rewrite:\n${PiiScrub.scrub(
                    draft,
                )}"
            return@withContext completeChat(system, user)?.trim()?.takeIf { it.isNotBlank() }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w(TAG, "rewriteAnswer failed", e)
        }
        null
    }

    /** Short model-answer *outline*, not a full script. */
    suspend fun modelAnswerSkeleton(
        practice: PracticeContext,
        roleTrack: String,
        question: String,
    ): String? = withContext(Dispatchers.IO) {
        if (!AiBackendConfig.isConfigured) return@withContext null
        try {
            val system =
                mergedCoachSystem(
                    "Give a concise example outline (not copy-paste scripted) showing how a strong candidate could structure an answer. " +
                        "Use short labeled lines: Opening, Proof, Reflection. Max 6 lines. No JSON.",
                    practice,
                )
            val user = "Track: $roleTrack\nQuestion: ${PiiScrub.scrub(question)}"
            // Uses temperature 0.4, which again only the OpenAI request honours.
            return@withContext completeChat(system, user, temperature = 0.4)?.trim()?.takeIf { it.isNotBlank() }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w(TAG, "modelAnswerSkeleton failed", e)
        }
        null
    }

    /**
     * Chooses the evaluation system prompt: Final asks for a fair JSON review, while DraftQuick
     * keeps the same JSON schema but asks for a more conservative draft score.
     */
    private fun evaluationSystemPrompt(kind: FeedbackReviewKind): String =
        when (kind) {
            FeedbackReviewKind.Final ->
                "You are an expert interview coach. Be fair and constructive. Output must be valid JSON only."
            FeedbackReviewKind.DraftQuick ->
                "You are an interview coach giving a quick draft review (not a final verdict). " +
                    "Be encouraging but honest. Output must be valid JSON only with the same schema as a full review, " +
                    "but scorePercent should reflect a draft (typically slightly conservative)."
        }

    /**
     * Builds the system prompt in a fixed order: the trimmed base instruction, then the language
     * directive from the practice context, then a labeled context section. That section is added
     * only when contextualBlock() is non-blank after trimming, and it is passed through
     * PiiScrub.scrub. The final trim drops the trailing newline left by appendLine.
     */
    private fun mergedCoachSystem(base: String, practice: PracticeContext): String {
        val ctx = practice.contextualBlock().trim().takeIf { it.isNotBlank() }?.let { PiiScrub.scrub(it) }
        return buildString {
            appendLine(base.trim())
            appendLine(practice.languageDirectiveForLlm())
            if (!ctx.isNullOrBlank()) {
                appendLine()
                appendLine("Candidate targeting context:")
                appendLine(ctx)
            }
        }.trim()
    }

    /**
     * Decodes the extracted object into RemoteFeedbackJson and converts it for the given review
     * kind; any Gson or conversion exception is logged by message only and yields null.
     */
    private fun parseFeedbackJson(
        raw: String,
        reviewKind: FeedbackReviewKind,
    ): FeedbackResult? {
        val json = extractJsonObject(raw) ?: return null
        return try {
            val dto = gson.fromJson(json, RemoteFeedbackJson::class.java)
            dto.toFeedbackResult(reviewKind)
        } catch (e: Exception) {
            Log.w(TAG, "JSON parse failed: ${e.message}")
            null
        }
    }

    /**
     * Decodes a JSON array of strings through a TypeToken, since Gson needs the List<String>
     * element type at runtime.
     */
    private fun parseStringList(raw: String): List<String>? {
        val arr = extractJsonArray(raw) ?: return null
        return try {
            val type = object : TypeToken<List<String>>() {}.type
            gson.fromJson<List<String>>(arr, type)
        } catch (e: Exception) {
            Log.w(TAG, "string list parse failed: ${e.message}")
            null
        }
    }

    /**
     * Cuts the reply to the span from the first { to the last }, so prose around the object is
     * dropped: e.g. Sure: {"a":1} Done gives {"a":1}. Returns null when there is no { or the last
     * } does not come after it.
     */
    private fun extractJsonObject(raw: String): String? {
        val trimmed = raw.trim()
        val fenceRx = Regex("", RegexOption.IGNORE_CASE)
        val match = fenceRx.find(trimmed)
        val body = match?.groupValues?.getOrNull(1)?.trim().takeIf { !it.isNullOrBlank() } ?: trimmed
        val start = body.indexOf('{')
        val end = body.lastIndexOf('}')
        if (start >= 0 && end > start) return body.substring(start, end + 1)
        return null
    }

    /**
     * Same scan as extractJsonObject but for square brackets, e.g. Here: ["Q1","Q2"] gives
     * ["Q1","Q2"].
     */
    private fun extractJsonArray(raw: String): String? {
        val trimmed = raw.trim()
        val fenceRx = Regex("", RegexOption.IGNORE_CASE)
        val match = fenceRx.find(trimmed)
        val body = match?.groupValues?.getOrNull(1)?.trim().takeIf { !it.isNullOrBlank() } ?: trimmed
        val start = body.indexOf('[')
        val end = body.lastIndexOf(']')
        if (start >= 0 && end > start) return body.substring(start, end + 1)
        return null
    }

    /**
     * Routes one system and user pair to the configured provider; temperature defaults to 0.35 and
     * is not used for Gemini. Any provider other than the two handled yields null.
     */
    private fun completeChat(
        system: String,
        user: String,
        temperature: Double = 0.35,
    ): String? {
        return when (AiBackendConfig.PROVIDER) {
            AiBackendConfig.Provider.OPENAI -> chatOpenAi(system, user, temperature)
            AiBackendConfig.Provider.GEMINI -> chatGemini(system, user)
            else -> null
        }
    }

    /**
     * Makes one blocking POST to the chat completions endpoint with a 20 s connect and 90 s read
     * timeout, which is why callers wrap it in Dispatchers.IO. I/O and JSON exceptions are not
     * caught here and surface in the calling public method's catch.
     */
    private fun chatOpenAi(
        system: String,
        user: String,
        temperature: Double,
    ): String? {
        val url = URL("${AiBackendConfig.OPENAI_BASE_URL}/chat/completions")
        val conn =
            (url.openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                connectTimeout = 20_000
                readTimeout = 90_000
                doOutput = true
                setRequestProperty("Content-Type", "application/json")
                setRequestProperty("Authorization", "Bearer ${AiBackendConfig.API_KEY}")
            }
        val payload =
            OpenAiChatRequest(
                model = AiBackendConfig.OPENAI_MODEL,
                messages =
                    listOf(
                        OpenAiMsg("system", system),
                        OpenAiMsg("user", user),
                    ),
                temperature = temperature,
            )
        // The body is written and the writer closed before responseCode is read, because reading
        // the status is what completes the request.
        OutputStreamWriter(conn.outputStream, StandardCharsets.UTF_8).use {
            it.write(gson.toJson(payload))
        }
        val code = conn.responseCode
        // Error statuses carry their body on errorStream, which can be null; in that case the
        // method returns null without logging.
        val stream = if (code in 200..299) conn.inputStream else conn.errorStream
        val text = stream?.use { it.bufferedReader().readText() } ?: return null
        if (code !in 200..299) {
            Log.w(TAG, "OpenAI HTTP $code: ${text.take(500)}")
            return null
        }
        val resp = gson.fromJson(text, OpenAiChatResponse::class.java)
        // Only the first choice's message content is used; a missing level anywhere in the chain
        // yields null.
        return resp.choices?.firstOrNull()?.message?.content?.trim()
    }

    /**
     * Makes the same blocking POST against generateContent for the configured model, with the same
     * timeouts and no temperature setting.
     */
    private fun chatGemini(
        system: String,
        user: String,
    ): String? {
        val model = AiBackendConfig.GEMINI_MODEL
        val url =
            URL(
                "${AiBackendConfig.GEMINI_BASE_URL}/models/$model:generateContent?key=${AiBackendConfig.API_KEY}",
            )
        val conn =
            (url.openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                connectTimeout = 20_000
                readTimeout = 90_000
                doOutput = true
                setRequestProperty("Content-Type", "application/json")
            }
        // No separate system role is sent, so the system prompt and user text are joined with a
        // blank line into a single text part.
        val merged = "$system\n\n$user"
        val payload =
            GeminiRequest(
                contents = listOf(GeminiContent(parts = listOf(GeminiPart(merged)))),
            )
        OutputStreamWriter(conn.outputStream, StandardCharsets.UTF_8).use {
            it.write(gson.toJson(payload))
        }
        val code = conn.responseCode
        val stream = if (code in 200..299) conn.inputStream else conn.errorStream
        val text = stream?.use { it.bufferedReader().readText() } ?: return null
        if (code !in 200..299) {
            Log.w(TAG, "Gemini HTTP $code: ${text.take(500)}")
            return null
        }
        val resp = gson.fromJson(text, GeminiResponse::class.java)
        // Takes the text of the first part of the first candidate, or null when any level is
        // absent.
        return resp.candidates
            ?.firstOrNull()
            ?.content
            ?.parts
            ?.firstOrNull()
            ?.text
            ?.trim()
    }

    private data class OpenAiMsg(val role: String, val content: String)
    private data class OpenAiChatRequest(
        val model: String,
        val messages: List<OpenAiMsg>,
        val temperature: Double,
    )

    /**
     * Response fields are nullable because Gson leaves fields missing from the reply as null,
     * which the safe-call chains in the chat methods absorb.
     */
    private data class OpenAiChatResponse(
        val choices: List<OpenAiChoice>?,
    )

    private data class OpenAiChoice(val message: OpenAiMsg?)

    /**
     * The Gemini request and response shapes share GeminiContent and GeminiPart, and only the text
     * field of each part is mapped.
     */
    private data class GeminiPart(val text: String)
    private data class GeminiContent(val parts: List<GeminiPart>)
    private data class GeminiRequest(val contents: List<GeminiContent>)
    private data class GeminiCandidate(val content: GeminiContent?)
    private data class GeminiResponse(val candidates: List<GeminiCandidate>?)
}
