/*
 * Checks the rules of small tool classes under Robolectric: the shape of an email address, int and
 * long range parsing, metric shortening with one truncated decimal, and HTML entity decoding. It
 * also checks that SecureFileTools stores a value in a form that differs from its plain text and
 * reads it back unchanged.
 */
package co.evrato.mercury.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class ToolsRulesTest {

    @Test
    public void emailNeedsNameAtAndDottedDomain() {
        assertTrue(ValidationTools.isValidEmail("fan.one+tv@mail.example.co.uk"));
        // A domain without a dot is refused, and so is a space in the local part on the next line.
        assertFalse(ValidationTools.isValidEmail("fan@localhost"));
        assertFalse(ValidationTools.isValidEmail("fan one@mail.example"));
        assertFalse(ValidationTools.isValidEmail(""));
    }

    @Test
    public void digitsParseWithinTheirRange() {
        assertTrue(DigitTools.isInteger("-42"));
        // 3000000000 is above Integer.MAX_VALUE (2147483647), so it parses only as a long.
        assertFalse(DigitTools.isInteger("3000000000"));
        assertTrue(DigitTools.isLong("3000000000"));
        assertFalse(DigitTools.isInteger("set_3"));
        assertFalse(DigitTools.isLong(null));
    }

    @Test
    public void metricFormatKeepsOneTruncatedDecimal() {
        assertEquals("999", StringTools.format(999));
        assertEquals("1.0k", StringTools.format(1000));
        // 1599 / 1000 = 1.599, which is cut to 1.5; rounding would have given 1.6.
        assertEquals("1.5k", StringTools.format(1599));
        // The sign is kept, and millions take the M suffix: -2500000 becomes -2.5M.
        assertEquals("-2.5M", StringTools.format(-2_500_000));
    }

    @Test
    public void htmlEntitiesDecodeAndLineBreaksStay() {
        // Entities are replaced, and the newline passes through unchanged.
        assertEquals("Tom & Jerry\n<3 \"live\"", HtmlTools.decodeUrl("Tom &amp; Jerry\n&lt;3 &quot;live&quot;"));
    }

    @Test
    public void secureFileValuesAreStoredEncrypted() {
        Application app = RuntimeEnvironment.getApplication();
        // Both tool classes get the application context before any value is written.
        PrefsTools.setAppContext(app);
        SecureFileTools.setAppContext(app);

        SecureFileTools.writeString("token", "s3cret");
        SecureFileTools.writeString("empty", "");

        // FileTools.read() exposes the raw stored map, where the token does not appear as its
        // plain text.
        assertNotEquals("s3cret", FileTools.read().get("token"));
        assertEquals("s3cret", SecureFileTools.readString("token"));
        // An empty value comes back as an empty string, while a key never written gives null.
        assertEquals("", SecureFileTools.readString("empty"));
        assertNull(SecureFileTools.readString("missing"));
    }
}
