/*
 * Checks INumber.findNumb. A match gives the text before the number as the prefix, along with the
 * number's value. When the optional group takes no part, the format is 'u' and the prefix stops
 * where Chapter begins.
 */
package com.obroria.tools.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class INumberTest {
    @Test
    void findsNumbersAndOptionalGroupsThatTakeNoPart() {
        INumber n = INumber.findNumb("Chapter 12", Pattern.compile("Chapter (\\d+)?"), 1);
        assertEquals("Chapter ", n.getPrefix());
        assertEquals(12, n.getVal());
        INumber none = INumber.findNumb("See Chapter x", Pattern.compile("Chapter (\\d+)?"), 1);
        assertEquals('u', none.getFormat());
        assertEquals("See ", none.getPrefix());
    }
}
