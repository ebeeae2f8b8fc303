package ir.co.quaberex.dastine.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilTest {
    /** The forms check lengths and prefixes ("09...") on ASCII digits, whatever keyboard was used. */
    @Test
    public void persianAndArabicDigitsBecomeAscii() {
        assertEquals("09121234567", Util.changeNumberToEnglish("۰۹۱۲۱۲۳۴۵۶۷"));
        assertEquals("0012345678", Util.changeNumberToEnglish("٠٠١٢٣٤٥٦٧٨"));
        assertEquals("PIN 1234-x", Util.changeNumberToEnglish("PIN ۱2٣4-x"));
    }
}
