/*
 * Reads the demos list that ships with the tools and expects RunDemos to hold its five class names
 * in file order.
 */
package com.obroria.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class RunDemosTest {
    /**
     * Message's stdout state is set back to 1 after every test.
     */
    @AfterEach
    void restoreStdout() {
        Message.setStdoutState(1);
    }

    @Test
    void readsTheShippedList() {
        RunDemos rd = new RunDemos();
        rd.readDemos("defaultDemosList.txt");
        assertEquals(List.of("com.obroria.toys.SpeedsConverge", "com.obroria.toys.PrimeFactors",
                "com.obroria.toys.ColorRange", "com.obroria.toys.GameWindow", "com.obroria.toys.colin.Draw"),
                rd.demos);
    }
}
