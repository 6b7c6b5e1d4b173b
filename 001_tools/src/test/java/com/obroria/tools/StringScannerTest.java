package com.obroria.tools;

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
}
