package com.pelletix.ai.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class FillerAnalyzerTest {
    @Test
    fun notesFillersAndShortAnswersOnly() {
        assertNull(FillerAnalyzer.deliveryNote("   "))
        assertNull(FillerAnalyzer.deliveryNote("I likely led a twelve person team through a complex platform migration last year"))
        assertEquals(
            "Delivery: ~2 casual filler phrase(s) — short pauses often read more confident. " +
                "Length: only 5 words — add context, your action, and a measurable result if you can.",
            FillerAnalyzer.deliveryNote("Um, you know, yes ok"),
        )
    }
}
