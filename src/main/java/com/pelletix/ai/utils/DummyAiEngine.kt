/*
 * Runs a mock interview on the device: it keeps a queue of questions for one category, picks
 * varied interviewer wording, simulates thinking delays, and scores each answer with simple text
 * heuristics. One seeded Random drives the shuffling, the phrase choice, the delays and the score
 * jitter, so the same seed and the same sequence of calls give the same output. The head of the
 * queue is the current question: advanceAfterAnswered removes it and skipCurrentQuestion moves it
 * to the back. evaluateAnswer counts keywords, fillers, structure words, length and overlap with
 * the question, then passes those counts to companion helpers that build suggestions, a narrative
 * summary and capped bullet lists.
 */
package com.pelletix.ai.utils

import com.pelletix.ai.data.model.FeedbackResult
import com.pelletix.ai.data.model.FeedbackReviewKind
import com.pelletix.ai.data.model.InterviewCategory
import com.pelletix.ai.data.model.SuggestionType
import java.util.UUID
import kotlin.random.Random

/**
 * Local stand-in for an AI backend: produces conversational, role-aware
 * interview prose with no network calls.
 */
class DummyAiEngine(
    private val category: InterviewCategory,
    seed: Long = System.nanoTime(),
    initialQueue: List<String>? = null
) {
    /**
     * Every method shares this generator, so each call uses up values and changes what later calls
     * return.
     */
    private val random = Random(seed)
    /**
     * The front of this deque is the question being asked now.
     */
    private val questionQueue = ArrayDeque<String>()

    /**
     * Set only when the queue is filled or replaced, never when questions are removed or rotated,
     * so it keeps the size of the whole set.
     */
    var totalQuestionCount: Int = 0
        private set

    init {
        // A supplied queue replaces the category pool; entries are trimmed but not filtered, so a
        // blank string stays in as a question, unlike in replaceQuestionQueue.
        if (!initialQueue.isNullOrEmpty()) {
            initialQueue.forEach { questionQueue.addLast(it.trim()) }
            totalQuestionCount = questionQueue.size
        } else {
            // After shuffling, the opener is removed and put back at the front, so "Tell me about
            // yourself." always comes first; every pool contains it once, so the queue keeps all
            // 10 questions.
            val pool = questionPoolFor(category).shuffled(random).toMutableList()
            val opener = "Tell me about yourself."
            pool.remove(opener)
            questionQueue.add(opener)
            pool.forEach { questionQueue.addLast(it) }
            totalQuestionCount = questionQueue.size
        }
    }

    /**
     * Entries are trimmed and blanks dropped; if nothing is left, for example ["  ", ""], the
     * current queue and count stay unchanged.
     */
    fun replaceQuestionQueue(questions: List<String>) {
        val cleaned = questions.map { it.trim() }.filter { it.isNotEmpty() }
        if (cleaned.isEmpty()) return
        questionQueue.clear()
        cleaned.forEach { questionQueue.addLast(it) }
        totalQuestionCount = questionQueue.size
    }

    fun hasMoreQuestions(): Boolean = questionQueue.isNotEmpty()

    fun currentQuestion(): String? = questionQueue.firstOrNull()

    /**
     * Does nothing on an empty queue.
     */
    fun advanceAfterAnswered() {
        if (questionQueue.isNotEmpty()) {
            questionQueue.removeFirst()
        }
    }

    /**
     * With one or zero questions nothing happens; otherwise the head moves to the tail, so
     * skipping keeps the queue size and never ends the session.
     */
    fun skipCurrentQuestion() {
        if (questionQueue.size <= 1) return
        val skipped = questionQueue.removeFirst()
        questionQueue.addLast(skipped)
    }

    fun sessionWelcome(roleTrack: String): String {
        val lines = listOf(
            "Thanks for joining — I’ll be your practice interviewer for the $roleTrack track today. " +
                "Answer out loud as you would on a real call; I’ll give structured feedback after each response.",
            "Good to meet you. We’ll run through a few focused questions for $roleTrack. " +
                "Take a breath, then answer naturally — depth matters more than speed.",
            "Welcome. This is a private practice session for $roleTrack. " +
                "I’ll note clarity, examples, and how well you address each prompt."
        )
        // roleTrack is inserted as given into one of three greetings chosen at random.
        return lines[random.nextInt(lines.size)]
    }

    /**
     * The tone depends on the review kind; a draft lead-in says the result is not final.
     */
    fun feedbackLeadIn(reviewKind: FeedbackReviewKind): String = when (reviewKind) {
        FeedbackReviewKind.Final -> listOf(
            "I’ve reviewed your response — here’s structured feedback.",
            "Thanks for that answer. Below is how it would likely land in a live interview.",
            "Here’s my read on what worked and what to tighten."
        ).random(random)

        FeedbackReviewKind.DraftQuick -> listOf(
            "Quick pass on your draft (you can still edit before sending).",
            "Lightweight review of what you have so far — not a final score.",
            "Snapshot feedback while you’re still composing."
        ).random(random)
    }

    fun nextQuestionLeadIn(): String = listOf(
        "Moving on — take your time with this one.",
        "Next prompt:",
        "Let’s go a little deeper with the following.",
        "Here’s the next question."
    ).random(random)

    fun mockTimeUpMessage(): String = listOf(
        "That’s the end of the timed mock window — nice work staying in the flow. You can scroll back over feedback, restart, or head back when you’re ready.",
        "Timer’s at zero for this mock session. Review your notes above, or tap Restart for another pass."
    ).random(random)

    /**
     * Simulated latency grows with answer length. The base is 720–1599 ms for Final and 480–1099
     * ms for DraftQuick (the upper bound of nextLong is excluded), plus 8–17 ms per word for up to
     * 220 words, capped at 3200. Example: Final with base 1000 and 100 words at 12 ms gives 2200;
     * 220 words at 17 ms would add 3740, so the result is 3200.
     */
    fun thinkingDelayMs(wordCount: Int, reviewKind: FeedbackReviewKind): Long {
        val base = when (reviewKind) {
            FeedbackReviewKind.Final -> random.nextLong(720L, 1600L)
            FeedbackReviewKind.DraftQuick -> random.nextLong(480L, 1100L)
        }
        val extra = wordCount.coerceIn(0, 220) * random.nextLong(8L, 18L)
        return (base + extra).coerceAtMost(3200L)
    }

    /**
     * Pause between turns, from 380 to 949 ms.
     */
    fun betweenTurnDelayMs(): Long = random.nextLong(380L, 950L)

    /**
     * A blank draft becomes a generic phrase so the {draft} placeholder is never left empty; one
     * of the three templates is picked at random.
     */
    fun improveAnswer(question: String, draft: String): String {
        val trimmed = draft.trim().ifBlank { "your background and goals" }
        val t = improvementTemplates(category, question).random(random)
        return t.replace("{draft}", trimmed)
    }

    /**
     * Scores against the queue head, or a generic label when the queue is empty; a blank draft
     * becomes one space, which still normalizes to zero words.
     */
    fun quickFeedbackOnDraft(draft: String): FeedbackResult {
        val q = currentQuestion() ?: "Your response"
        return evaluateAnswer(q, draft.ifBlank { " " }, FeedbackReviewKind.DraftQuick)
    }

    fun evaluateAnswer(
        question: String,
        answer: String,
        reviewKind: FeedbackReviewKind = FeedbackReviewKind.Final
    ): FeedbackResult {
        // Keywords and structure phrases are matched as substrings of this lowercased text, so a
        // stem like "scal" matches "scale" and "scaling".
        val normalized = answer.lowercase().trim()
        val words = normalized.split(Regex("\\s+")).filter { it.isNotEmpty() }
        val wordCount = words.size

        // Starting score is 48 to 61, since the upper bound of nextInt is excluded.
        var score = 48 + random.nextInt(0, 14)

        // Each keyword counts once however often it appears, worth 5 points.
        val keywordHits = keywordSetsFor(category).filter { normalized.contains(it) }
        score += keywordHits.size * 5

        val fillerCount = Regex("\\b(um|uh|like|you know|basically|kind of|sort of)\\b")
            .findAll(normalized)
            .count()
        score -= fillerCount * 4

        // Each phrase counts once; at most 4 are rewarded, so this adds at most 16.
        val structureHits = listOf("because", "therefore", "so that", "as a result", "outcome", "learned", "situation", "challenge", "resolved", "measured", "metric")
            .count { normalized.contains(it) }
        score += minOf(structureHits, 4) * 4

        // Length bands: under 10 words loses 24, with a floor of 12 at this step only, since later
        // steps can still lower it. Example: base 50, no other hits, 5 words gives 26.
        when {
            wordCount < 10 -> {
                score -= 24
                if (score < 12) score = 12
            }
            wordCount in 10..20 -> score -= 4
            wordCount in 21..55 -> score += 14
            wordCount in 56..130 -> score += 10
            else -> score -= 8
        }

        // Question words longer than three letters, without duplicates, each add 3 if found in the
        // answer, up to 15. Example: "How do you handle production incidents when users are
        // impacted?" gives six tokens (handle, production, incidents, when, users, impacted), so
        // the cap of 5 applies.
        val questionTokens = question.lowercase()
            .split(Regex("\\W+"))
            .filter { it.length > 3 }
            .distinct()
        val overlap = questionTokens.count { normalized.contains(it) }
        score += minOf(overlap, 5) * 3

        // These checks use the raw answer: any digit adds 6, any question mark costs 3.
        if (Regex("\\d").containsMatchIn(answer)) score += 6
        if (answer.contains("?")) score -= 3

        // Drafts lose 6 and are clamped to 0–92, so a quick review never scores above 92.
        if (reviewKind == FeedbackReviewKind.DraftQuick) {
            score = (score - 6).coerceIn(0, 92)
        }

        // Final clamp so the percent always stays within 0–100.
        score = score.coerceIn(0, 100)

        // Built before the summary, because the summary's closing hint uses the first suggestion.
        val suggestions = buildSuggestions(
            wordCount = wordCount,
            normalized = normalized,
            keywordHits = keywordHits.size,
            fillerCount = fillerCount
        )

        val summary = buildNarrativeSummary(
            question = question,
            answer = answer,
            wordCount = wordCount,
            score = score,
            suggestions = suggestions,
            reviewKind = reviewKind,
            fillerCount = fillerCount,
            structureHits = structureHits
        )

        // The Triple unpacks, in order, into strengths, weaknesses and tips.
        val (strengths, weaknesses, tips) = buildStructuredBullets(
            score = score,
            wordCount = wordCount,
            fillerCount = fillerCount,
            structureHits = structureHits,
            keywordHits = keywordHits.size,
            suggestions = suggestions,
            hasNumericProof = Regex("\\d").containsMatchIn(answer)
        )

        return FeedbackResult(
            scorePercent = score,
            summary = summary,
            suggestions = suggestions,
            reviewKind = reviewKind,
            strengthBullets = strengths,
            weaknessBullets = weaknesses,
            suggestionBullets = tips
        )
    }

    companion object {
        /**
         * count is clamped to 1–10, so 0 or a negative number still returns one question, and any
         * count of 10 or more returns the whole shuffled pool. Unlike the constructor, this does
         * not move the opener to the front.
         */
        fun randomQuestionSubset(
            category: InterviewCategory,
            count: Int,
            seed: Long = System.nanoTime()
        ): List<String> {
            val r = Random(seed)
            val pool = questionPoolFor(category)
            return pool.shuffled(r).take(count.coerceIn(1, 10))
        }

        /**
         * Several entries are stems, for example "accessib" or "priorit", so that substring
         * matching covers all their word forms.
         */
        private fun keywordSetsFor(category: InterviewCategory): List<String> = when (category) {
            InterviewCategory.SOFTWARE_DEVELOPER -> listOf(
                "team", "project", "code", "test", "api", "scal", "debug", "ship", "learn",
                "mentor", "agile", "git", "kotlin", "java", "android", "release", "refactor", "performance", "security"
            )
            InterviewCategory.UI_UX_DESIGNER -> listOf(
                "user", "research", "prototype", "figma", "accessib", "iterat", "stakeholder",
                "usability", "design system", "journey", "metric", "hypothesis", "validation", "workflow"
            )
            InterviewCategory.PRODUCT_MANAGER -> listOf(
                "priorit", "roadmap", "metric", "stakeholder", "discovery", "outcome", "risk",
                "experiment", "customer", "data", "trade", "scope", "alignment"
            )
            InterviewCategory.HR_INTERVIEW -> listOf(
                "team", "collaborat", "communicat", "learn", "growth", "value", "culture",
                "feedback", "challenge", "goal", "integrity", "respect"
            )
        }

        /**
         * Every pool starts with the opener that the constructor searches for and moves to the
         * front.
         */
        private fun questionPoolFor(category: InterviewCategory): List<String> = when (category) {
            InterviewCategory.SOFTWARE_DEVELOPER -> listOf(
                "Tell me about yourself.",
                "Describe a challenging bug you fixed end-to-end.",
                "How do you balance code quality with delivery deadlines?",
                "Explain how you approach reviewing a teammate's pull request.",
                "What is your experience with testing on Android?",
                "How do you stay current with platform changes?",
                "Tell me about a time you disagreed with a technical decision.",
                "How would you design offline-first behavior for a mobile app?",
                "How do you handle production incidents when users are impacted?",
                "What does good technical documentation look like on your team?"
            )
            InterviewCategory.UI_UX_DESIGNER -> listOf(
                "Tell me about yourself.",
                "Walk me through a project where user research changed the design.",
                "How do you hand off designs to engineering?",
                "Describe how you prioritize accessibility in your work.",
                "What metrics do you use to validate a redesign?",
                "Tell me about a time a stakeholder pushed back on your UX recommendation.",
                "How do you keep consistency across a growing product?",
                "What is your process for usability testing?",
                "How do you balance visual polish with shipping velocity?",
                "Describe how you collaborate with product on ambiguous requirements."
            )
            InterviewCategory.PRODUCT_MANAGER -> listOf(
                "Tell me about yourself.",
                "How do you decide what not to build?",
                "Describe a failed experiment and what you learned.",
                "How do you align engineering, design, and go-to-market?",
                "What inputs do you use for roadmap planning?",
                "Tell me about a time you had to descope a release.",
                "How do you measure product success?",
                "How do you handle conflicting stakeholder priorities?",
                "How do you communicate delays or bad news upward?",
                "What is your framework for sizing opportunities vs. cost?"
            )
            InterviewCategory.HR_INTERVIEW -> listOf(
                "Tell me about yourself.",
                "Why are you interested in this role and our company?",
                "Describe a conflict you resolved at work.",
                "What kind of environment helps you do your best work?",
                "Tell me about a mistake you made and how you recovered.",
                "Where do you see yourself in the next few years?",
                "How do you handle tight deadlines or shifting priorities?",
                "What strengths would you bring to the team?",
                "Describe a time you received difficult feedback.",
                "How do you build trust with a new team quickly?"
            )
        }

        /**
         * The question is inserted now, while {draft} stays as a literal placeholder until
         * improveAnswer replaces it; the third template ignores the category hook.
         */
        private fun improvementTemplates(category: InterviewCategory, question: String): List<String> {
            val hook = when (category) {
                InterviewCategory.SOFTWARE_DEVELOPER ->
                    "Open with your role and stack, add one shipped outcome with scale or latency impact, then tie it to: {draft}"
                InterviewCategory.UI_UX_DESIGNER ->
                    "Name the user problem, your research signal, the design decision, and the measured result — weaving in: {draft}"
                InterviewCategory.PRODUCT_MANAGER ->
                    "Lead with the customer outcome, name one trade-off, and quantify before/after — building on: {draft}"
                InterviewCategory.HR_INTERVIEW ->
                    "Use a tight STAR story: context, your action, result, reflection — expand: {draft}"
            }
            return listOf(
                "$hook\n\nFor “$question”, add one concrete number, timeframe, or scope detail interviewers can verify.",
                "Try STAR in four short sentences. Current thread: {draft}\n\nAnchor each sentence to “$question”.",
                "First line: who you are. Second: proof. Third: motivation. Base it on: {draft}"
            )
        }

        /**
         * The score band always adds one strength, so strengths is never empty; each list is
         * deduplicated and cut to four entries.
         */
        private fun buildStructuredBullets(
            score: Int,
            wordCount: Int,
            fillerCount: Int,
            structureHits: Int,
            keywordHits: Int,
            suggestions: List<SuggestionType>,
            hasNumericProof: Boolean
        ): Triple<List<String>, List<String>, List<String>> {
            val strengths = mutableListOf<String>()
            val weaknesses = mutableListOf<String>()
            val tips = mutableListOf<String>()

            when {
                score >= 78 -> strengths.add("Strong overall signal for this prompt — reads as intentional and composed.")
                score >= 62 -> strengths.add("You stayed on-topic and advanced the story without drifting.")
                else -> strengths.add("You attempted the prompt — there is material interviewers can dig into.")
            }
            if (structureHits >= 3) {
                strengths.add("Clear cause-and-effect language makes the arc easier to follow.")
            }
            if (keywordHits >= 3) {
                strengths.add("Good use of role-relevant vocabulary for this track.")
            }
            if (hasNumericProof) {
                strengths.add("You included at least one concrete quantifier — that boosts credibility.")
            }

            // The weakness thresholds (14, 20, 22 words) are separate from the scoring bands in
            // evaluateAnswer.
            if (wordCount < 14) {
                weaknesses.add("Answer is quite short — add setup, your action, and a measurable result.")
            }
            if (fillerCount >= 3) {
                weaknesses.add("Several filler phrases reduce perceived confidence — pause instead of “um/like.”")
            }
            if (structureHits == 0 && wordCount > 20) {
                weaknesses.add("Outcome language is thin — say what changed for users, team, or business.")
            }
            if (keywordHits < 2 && wordCount > 22) {
                weaknesses.add("Light connection to role keywords — thread your domain terms into examples.")
            }
            // The generic weakness is added only when no specific weakness matched and the score
            // is below 80.
            if (weaknesses.isEmpty() && score < 80) {
                weaknesses.add("Tighten the opening: state your role and the result in the first two sentences.")
            }

            // Each suggestion type maps to one tip, and suggestions holds at most three distinct
            // types.
            suggestions.forEach { type ->
                when (type) {
                    SuggestionType.ImproveClarity ->
                        tips.add("Open with who you were, what you owned, and the decision you made.")
                    SuggestionType.AddExamples ->
                        tips.add("Add one number (scope, %, latency, revenue, users) interviewers can sanity-check.")
                    SuggestionType.BeConcise ->
                        tips.add("Remove repetition and fillers so your strongest line lands cleanly.")
                }
            }
            if (tips.isEmpty()) {
                tips.add("Rehearse a 45-second version out loud — aim for one headline + one proof.")
            }

            return Triple(
                strengths.distinct().take(4),
                weaknesses.distinct().take(4),
                tips.distinct().take(4)
            )
        }

        /**
         * Order matters: the first type added becomes the closing hint in the summary. Example: 15
         * words with 4 fillers gives [BeConcise, AddExamples], so the summary ends with the
         * conciseness hint.
         */
        private fun buildSuggestions(
            wordCount: Int,
            normalized: String,
            keywordHits: Int,
            fillerCount: Int
        ): List<SuggestionType> {
            val out = mutableListOf<SuggestionType>()
            if (fillerCount >= 3) out.add(SuggestionType.BeConcise)
            // Text under 90 characters asks for examples even when it has 22 words or more.
            if (wordCount < 22 || normalized.length < 90) out.add(SuggestionType.AddExamples)
            if (wordCount > 150) out.add(SuggestionType.BeConcise)
            if (!Regex("\\d").containsMatchIn(normalized) && wordCount > 28) out.add(SuggestionType.AddExamples)
            if (keywordHits < 2 && wordCount > 18) out.add(SuggestionType.ImproveClarity)
            // The fallback makes sure the list is never empty.
            if (out.isEmpty()) out.add(SuggestionType.ImproveClarity)
            // Duplicates from the paired rules (two for BeConcise, two for AddExamples) are
            // removed, and the list keeps at most three types.
            return out.distinct().take(3)
        }

        private fun buildNarrativeSummary(
            question: String,
            answer: String,
            wordCount: Int,
            score: Int,
            suggestions: List<SuggestionType>,
            reviewKind: FeedbackReviewKind,
            fillerCount: Int,
            structureHits: Int
        ): String {
            // The opening sentence is chosen by score band: 88, 74 and 58 are the cut points.
            val opener = when {
                score >= 88 -> "This would likely land as a strong, confident response in a live panel."
                score >= 74 -> "Solid substance — you’re in the right territory; a sharper arc would make it memorable."
                score >= 58 -> "You’re on the right topic; interviewers may still ask for more proof or ownership detail."
                else -> "The bones are there, but this would probably invite follow-ups to clarify impact and ownership."
            }

            // Quotes the start of the raw answer back to the user, in its original casing.
            val snippet = snippetFromAnswer(answer)
            val echo = if (snippet.isNotBlank()) {
                " I heard you emphasize: “$snippet” — good anchor if you connect it directly to the prompt."
            } else {
                ""
            }

            val structureNote = when {
                structureHits >= 3 -> " Clear cause→effect language helps listeners follow your story."
                structureHits == 0 && wordCount > 25 ->
                    " Consider explicit outcome language (what changed, who benefited, how you knew)."
                else -> ""
            }

            // Only four or more fillers produce a note; from one to three, like zero, add nothing
            // here.
            val fillerNote = when {
                fillerCount >= 4 ->
                    " Several filler phrases showed up — slowing pace slightly will read as more executive."
                fillerCount in 1..3 -> ""
                else -> ""
            }

            val lengthNote = when {
                wordCount < 12 ->
                    " It’s very short for this prompt — interviewers usually expect a fuller arc."
                wordCount > 145 ->
                    " It runs long — trimming repetition will keep attention on your strongest proof."
                else -> ""
            }

            val promptTie = questionFocusHint(question, suggestions)

            val draftTag = if (reviewKind == FeedbackReviewKind.DraftQuick) {
                " (Draft review — send when you’re ready for a full pass.)"
            } else {
                ""
            }

            // Every non-empty note already starts with a space; promptTie does not, so a space is
            // added before it.
            return buildString {
                append(opener)
                append(echo)
                append(structureNote)
                append(fillerNote)
                append(lengthNote)
                if (promptTie.isNotBlank()) {
                    append(" ")
                    append(promptTie)
                }
                append(draftTag)
            }
        }

        /**
         * Newlines become spaces and the first 52 characters are kept. Example: an 80-character
         * answer is cut to 52, trailing commas, semicolons and spaces are removed, and "…" is
         * added.
         */
        private fun snippetFromAnswer(answer: String): String {
            val oneLine = answer.replace("\n", " ").trim()
            if (oneLine.isBlank()) return ""
            val end = minOf(52, oneLine.length)
            var slice = oneLine.substring(0, end).trim()
            // Truncated snippets drop trailing separators before the ellipsis.
            if (oneLine.length > end) {
                slice = slice.trimEnd(',', ';', ' ') + "…"
            }
            return slice
        }

        /**
         * The first matching branch wins, so "Describe a failed experiment and what you learned."
         * gets the mistake hint, and "scal" also matches "scale". The hint for the first
         * suggestion is added after it, starting with its own space.
         */
        private fun questionFocusHint(question: String, suggestions: List<SuggestionType>): String {
            val lower = question.lowercase()
            val focus = when {
                lower.contains("yourself") ->
                    "For introductions, close the loop: past → present → why this role."
                lower.contains("conflict") || lower.contains("disagree") ->
                    "Name the disagreement, your principle, and how you moved forward without burning trust."
                lower.contains("mistake") || lower.contains("failed") ->
                    "Own the miss, show the fix, and what you now do differently."
                lower.contains("metric") || lower.contains("measure") ->
                    "Tie your story to a before/after signal interviewers can sanity-check."
                lower.contains("accessib") ->
                    "Mention standards, testing with assistive tech, or partnership with engineering."
                lower.contains("offline") || lower.contains("scal") ->
                    "Sketch constraints, trade-offs, and how you’d validate in production."
                else ->
                    "Keep threading your examples back to the exact wording of the question."
            }
            val nextTip = suggestions.firstOrNull()?.let { type ->
                when (type) {
                    SuggestionType.ImproveClarity -> " Make your role and decision explicit in the first two sentences."
                    SuggestionType.AddExamples -> " Adding one measurable detail will strengthen credibility."
                    SuggestionType.BeConcise -> " Tightening the middle will help the strongest line land."
                }
            } ?: ""
            return focus + nextTip
        }
    }
}

/**
 * Returns a random UUID as a string.
 */
fun newSessionId(): String = UUID.randomUUID().toString()

/**
 * An empty list returns 0f instead of dividing by zero.
 */
fun averageScore(scores: List<Int>): Float =
    if (scores.isEmpty()) 0f else scores.sum().toFloat() / scores.size
