/*
 * Checks the SessionExtras JSON codec and the percent thresholds that pick a performance label.
 */
package com.pelletix.ai.data.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class SessionRulesTest {
    @Test
    fun codecGivesNullForBlankOrMalformedJson() {
        // Null, blank and malformed input all decode to null, and encoding then decoding gives
        // back an equal object.
        assertNull(SessionExtrasCodec.decode(null))
        assertNull(SessionExtrasCodec.decode("  "))
        assertNull(SessionExtrasCodec.decode("{not json"))
        val extras = SessionExtras(71.5f, "perf_good", listOf("a"), listOf("b"), listOf("c"), emptyList(), 5, dailyDrill = true)
        assertEquals(extras, SessionExtrasCodec.decode(SessionExtrasCodec.encode(extras)))
    }

    @Test
    fun performanceLabelThresholdsAreInclusive() {
        // A score exactly at 85 or 65 gets the higher label.
        assertEquals("perf_excellent", performanceLabelKeyForPercent(85))
        assertEquals("perf_good", performanceLabelKeyForPercent(84))
        assertEquals("perf_good", performanceLabelKeyForPercent(65))
        assertEquals("perf_needs_improvement", performanceLabelKeyForPercent(64))
    }
}
