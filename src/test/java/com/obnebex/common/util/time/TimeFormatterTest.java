/*
 * Pins down TimeFormatter's clock and duration texts. The long forms always print hours, minutes
 * and seconds as two digits each. The short forms print unpadded minutes and seconds, with minutes
 * that keep counting past an hour. Partial seconds are dropped, remaining time moves from minutes
 * to hours at one hour, and the transcode estimate takes a Context and moves from seconds to
 * minutes at one minute.
 */
package com.obnebex.common.util.time;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimeFormatterTest {

    @Test
    public void recordingClocksCountHoursAndPlaybackClocksCountMinutes() {
        assertEquals("00:00:00", TimeFormatter.formatLongMillis(0));
        assertEquals("01:01:05", TimeFormatter.formatLongSeconds(3665));
        // 360039 ms is 360 s plus 39 ms; the 39 ms are dropped and 360 s reads as 00:06:00.
        assertEquals("00:06:00", TimeFormatter.formatLongMillis(360039));
        // 65999 ms truncates to 65 s, which is 1 minute and 5 seconds, not 66 s.
        assertEquals("1:05", TimeFormatter.formatMillis(65999));
        // 4500 s is 75 minutes; the short form has no hours field, so the minutes keep counting
        // up.
        assertEquals("75:00", TimeFormatter.formatSeconds(4500));
    }

    @Test
    public void remainingTimeSwitchesFromMinutesToHours() {
        // 3599 s is one second short of an hour and still reads in minutes only.
        assertEquals("59min", TimeFormatter.formatMinutes(3599));
        // 3900 s is 65 minutes, which splits into 1 hour and 5 minutes, with the minutes padded to
        // two digits.
        assertEquals("1h 05min", TimeFormatter.formatMinutes(3900));
    }

    @Test
    public void transcodeEstimateRoundsToMinutesFromOneMinuteOn() {
        assertEquals("45 seconds", TimeFormatter.formatRemainingTime(RuntimeEnvironment.getApplication(), 45));
        assertEquals("1 minute", TimeFormatter.formatRemainingTime(RuntimeEnvironment.getApplication(), 60));
        // 150 s is two and a half minutes and reads as 3 minutes.
        assertEquals("3 minutes", TimeFormatter.formatRemainingTime(RuntimeEnvironment.getApplication(), 150));
    }
}
