/*
 * Checks DateHelper: parsing tries the patterns in turn and gives 0 for text no pattern fits or
 * for null, and formatting writes millis as seconds, a dot and milliseconds.
 */
package app.extensions

import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.TimeZone

class DateHelperTest {
    @Test
    fun parsesWithTheFirstPatternThatFitsAndFailsAsZero() {
        val utc = TimeZone.getTimeZone("UTC")
        val previous = TimeZone.getDefault()
        // The expected millis assume UTC, and finally puts the previous default zone back.
        TimeZone.setDefault(utc)
        try {
            // The 'T' pattern does not fit the space-separated text, so the second pattern gives
            // the value.
            assertEquals(1_700_000_000_000L, DateHelper.parseWithAnyPattern("2023-11-14 22:13:20", "yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd HH:mm:ss"))
            assertEquals(0L, DateHelper.parseWithAnyPattern("not a date", "yyyy-MM-dd"))
            assertEquals(0L, DateHelper.parseDateMillis(null))
        } finally {
            TimeZone.setDefault(previous)
        }
    }

    @Test
    fun formatsMillisAsSecondsDotMillis() {
        assertEquals("1700000000.123", DateHelper.formatSecondsMillis(1_700_000_000_123L))
    }
}
