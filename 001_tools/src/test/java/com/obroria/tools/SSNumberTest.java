/*
 * Checks how SSNumber classifies and values literals, and how many digits its hex form has.
 */
package com.obroria.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SSNumberTest {
    @Test
    void parsesLiterals() {
        SSNumber hex = SSNumber.parseNumber("0x1F");
        assertEquals(SSNumber.NumberSource.HEX, hex.getSource());
        assertEquals(31, hex.longValue());

        SSNumber oct = SSNumber.parseNumber("017");
        assertEquals(SSNumber.NumberSource.OCTAL, oct.getSource());
        assertEquals(15, oct.longValue());
        // A 3 followed by ten octal sevens makes 32 one-bits, 4294967295, more than an int holds.
        assertEquals(0377777777777L, SSNumber.parseNumber("0377777777777").longValue()); // past an int

        SSNumber fp = new StringScanner("1.5e2;").number().numberValue();
        assertEquals(SSNumber.NumberSource.FP, fp.getSource());
        assertEquals(150.0, fp.doubleValue());

        // Twenty nines exceed a long's maximum of about 9.2e18, so the result has the error
        // source.
        SSNumber bad = SSNumber.parseNumber("99999999999999999999");
        assertEquals(SSNumber.NumberSource.ERROR, bad.getSource());
        assertTrue(bad.getError().contains("overflow"));
    }

    @Test
    void hexDigitsFitTheValue() {
        // The hex form pads to whole bytes: one for 1, two for 256, three for 65536.
        assertEquals("0x01", SSNumber.parseNumber("1").toHexString());
        assertEquals("0x0100", SSNumber.parseNumber("256").toHexString());
        assertEquals("0x010000", SSNumber.parseNumber("65536").toHexString());
    }
}
