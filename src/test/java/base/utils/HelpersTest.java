/*
 * Checks small helpers: size strings, the time unit and value chosen for usage times, a formatted
 * duration, MD5 of UTF-8 text, styled text built from parts, and the form of the device id.
 */
package base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private static final long MINUTE = 60_000L;

    @Test
    public void sizesReadAsTheLargestWholeUnit() {
        // 4,089,446 / 1,048,576 ≈ 3.90, shown with one decimal; an exact 1 GiB shows none.
        assertEquals("3.9MB", StringUtils.formatFileSize(4_089_446L));
        assertEquals("1GB", StringUtils.formatSize(1L << 30));
        assertEquals("576KB", StringUtils.formatSize(576 * 1024L));
    }

    @Test
    public void usageTimesPickDaysHoursOrMinutes() {
        // 3 days 5 hours gives unit 0 with value "3"; 90 minutes gives unit 1 and "1"; 5 minutes
        // gives unit 2.
        assertEquals(0, StringUtils.getTimeUnit(3 * 24 * 60 * MINUTE + 5 * 60 * MINUTE));
        assertEquals("3", StringUtils.formatTimeValue(3 * 24 * 60 * MINUTE + 5 * 60 * MINUTE));
        assertEquals(1, StringUtils.getTimeUnit(90 * MINUTE));
        assertEquals("1", StringUtils.formatTimeValue(90 * MINUTE));
        assertEquals(2, StringUtils.getTimeUnit(5 * MINUTE));
        // 125 minutes is 2 h 5 m, with the minutes padded to two digits.
        assertEquals("2h05m", StringUtils.formatDuration(125 * MINUTE));
    }

    @Test
    public void md5IsOfTheUtf8Bytes() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", HashUtils.md5Utf8("abc"));
        // The hash of the UTF-8 bytes of non-ASCII text.
        assertEquals("a7bac2239fcdcb3a067903d8077c4a07", HashUtils.md5Utf8("中文"));
    }

    @Test
    public void styledTextJoinsItsPartsEvenWithoutColours() {
        android.widget.TextView view = new android.widget.TextView(RuntimeEnvironment.getApplication());
        // An empty colour array and a null last argument must still join all three parts.
        NetworkUtils.setStyledText(RuntimeEnvironment.getApplication(), view, new String[] {"find ", "maps", " fast"}, new int[] {}, null);
        assertEquals("find maps fast", view.getText().toString());
    }

    @Test
    public void theDeviceIdIsAnMd5OnceInitialised() {
        NetworkUtils.initDeviceId(RuntimeEnvironment.getApplication());
        // 32 lowercase hex digits, the length of an MD5 in hex.
        assertTrue(NetworkUtils.getUid().matches("[0-9a-f]{32}"));
    }
}
