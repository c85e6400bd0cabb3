/*
 * Pins the text that SizeUtil produces for numbers and for millisecond durations, in both its long
 * and short forms.
 */
package net.teldavo.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SizeUtilTest {
    @Test
    public void formatsNumbers() {
        // Values below 10 keep one decimal; larger ones are rounded to whole numbers with comma
        // grouping.
        assertEquals("2.3", SizeUtil.format(2.34));
        assertEquals("621", SizeUtil.format(620.6));
        assertEquals("6,200,000", SizeUtil.format(6200000.9));
    }

    @Test
    public void formatsTimes() {
        assertEquals("950ms", SizeUtil.formatTime(950));
        assertEquals("9.6sec", SizeUtil.formatTime(9600));
        assertEquals("1h 2min 3sec", SizeUtil.formatTime(3723000));
        // Once days appear, the seconds are left out and a trailing space remains.
        assertEquals("1d 1h ", SizeUtil.formatTime(SizeUtil.day + SizeUtil.hour + 5000));
        assertEquals("01:02:03", SizeUtil.formatTimeShort(3723000));
        // Under an hour, only minutes and seconds are shown.
        assertEquals("02:05", SizeUtil.formatTimeShort(125000));
        assertEquals("01:05:00", SizeUtil.formatTimeShort(SizeUtil.day + 5 * SizeUtil.min));
    }
}
