/*
 * Captures standard output while Hello.main runs and expects exactly "hi" after trimming.
 */
package com.obroria.toys;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class HelloTest {
    @Test
    void printsHi() {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            Hello.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        // Trimming removes the line separator that the print adds.
        assertEquals("hi", out.toString().trim());
    }
}
