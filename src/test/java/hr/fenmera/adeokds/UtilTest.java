/*
 * Checks the edge rules of the utility classes with plain calls: inclusive integer ranges and
 * non-zero checks on text, OIB validation, keystore loading, null-aware string comparison, number
 * and date parsing that falls back instead of throwing, and file MD5.
 */
package hr.fenmera.adeokds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import hr.fenmera.adeokds.util.ConnectionUtil;
import hr.fenmera.adeokds.util.DateTimeUtil;
import hr.fenmera.adeokds.util.Md5Util;
import hr.fenmera.adeokds.util.NumberUtil;
import hr.fenmera.adeokds.util.StringUtils;
import hr.fenmera.adeokds.util.ValidationUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of the utilities that the app rests on. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    /**
     * Holds the file hashed in the MD5 test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void portRangeIsInclusiveAndTakesOnlyIntegerText() {
        // Both bounds are inclusive: 0 passes for the range 0 to 65535, while "-1" and "80.5"
        // fail.
        assertTrue(ValidationUtil.isIntNumberInRange("0", 0, 65535));
        assertFalse(ValidationUtil.isIntNumberInRange("-1", 0, 65535));
        assertFalse(ValidationUtil.isIntNumberInRange("80.5", 0, 65535));
        // An int argument rather than text is refused, though 80 lies within the range.
        assertFalse(ValidationUtil.isIntNumberInRange(80, 0, 65535));
    }

    @Test
    public void nonZeroAndOibChecksRejectZeroAndASignWithoutThrowing() {
        assertTrue(ValidationUtil.isIntAndNotZero("7"));
        assertFalse(ValidationUtil.isIntAndNotZero("0"));
        assertTrue(ValidationUtil.validOIB("12345678903"));
        // A leading sign gives false rather than a parse exception.
        assertFalse(ValidationUtil.validOIB("+1234567890"));
    }

    @Test
    public void anUnreadableClientKeystoreGivesNoSocketFactory() {
        // Three arbitrary bytes are no keystore; the result is null instead of an exception.
        assertNull(ConnectionUtil.getSSLSocketFactory("secret", new ByteArrayInputStream(new byte[] {1, 2, 3})));
    }

    @Test
    public void stringComparisonsTreatNullAsTheKdsRulesNeed() {
        // An item without a KDS type belongs to no kitchen, and is dropped there.
        assertFalse(StringUtils.equalsIgnoreCase(null, null));
        // Case is ignored when both sides are present.
        assertTrue(StringUtils.equalsIgnoreCase("Kds-Type", "kds-type"));
        // Two nulls count as different here, the opposite of equalsOrBothNull.
        assertTrue(StringUtils.areDifferentOrNull(null, null));
        // Item notes: two missing notes are the same note.
        assertTrue(StringUtils.equalsOrBothNull(null, null));
        // equalsOrBothNull also ignores case.
        assertTrue(StringUtils.equalsOrBothNull("No ice", "no ice"));
        assertFalse(StringUtils.equalsOrBothNull(null, "no ice"));
        // An empty download URL is no URL.
        assertTrue(StringUtils.isNullOrEmpty(""));
    }

    @Test
    public void numbersAndDatesFallBackInsteadOfThrowing() {
        // "two" is not digits, so the default 4 comes back.
        assertEquals(4, NumberUtil.valueOfIntWithDefault("two", 4));
        // GregorianCalendar months count from zero, hence the constant; both sides are midnight in
        // the default time zone, so the dates are equal.
        assertEquals(new GregorianCalendar(2023, Calendar.NOVEMBER, 14).getTime(),
                DateTimeUtil.parseDateTime("20231114", new SimpleDateFormat("yyyyMMdd")));
        // Text in another pattern gives null, and so does null text.
        assertNull(DateTimeUtil.parseDateTime("14.11.2023", new SimpleDateFormat("yyyyMMdd")));
        assertNull(DateTimeUtil.parseDateTime(null, new SimpleDateFormat("yyyyMMdd")));
    }

    @Test
    public void fileMd5IsLowercaseHexAndAnUnreadableFileMatchesNoHash() throws Exception {
        File file = folder.newFile("update.apk");
        Files.write(file.toPath(), "abc".getBytes(StandardCharsets.UTF_8));
        // The standard MD5 digest of "abc", written as lowercase hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.MD5Hex(file.getPath()));
        // A missing file gives the fixed text "md5bad", which holds letters outside hex and so can
        // equal no 32-digit digest.
        assertEquals("md5bad", Md5Util.MD5Hex(new File(folder.getRoot(), "missing.apk").getPath()));
    }
}
