package com.obroria.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StringScannerTest {
    @Test
    void comparesWithPartOfAnotherString() {
        StringScanner part = new StringScanner("zz ab");
        part.nonblankToken();
        part.nonblankToken();                  // "ab", the end of its string
        StringScanner abc = new StringScanner("abc").nonblankToken();
        StringScanner aa = new StringScanner("aa").nonblankToken();
        assertFalse(abc.lessthan(part));
        assertTrue(aa.lessthan(part));
        assertTrue(part.equals(new StringScanner("ab").nonblankToken()));
    }

    @Test
    void endMatchKeepsToTheSelectionAndEscapesStopAtTheEnd() {
        StringScanner de = new StringScanner("abcde").nextN(4).selectN(2);
        assertEquals("de", de.toString());
        de.endMatch("cde");
        assertFalse(de.found());
        assertEquals("e", de.endMatch("e").toString());
        assertEquals("cde", new StringScanner("abcde").nextN(3).selectN(4).toString()); // stops at the end
        // an octal escape at the end of the text: the literal's own error, and the string keeps it
        assertEquals("no closing apostrophe", SSNumber.parseNumber("'\\1").getError());
        StringScanner q = new StringScanner("\"ab\\0");
        q.quotedString();
        assertEquals("ab\0", q.quotedStringValue());
    }
}
