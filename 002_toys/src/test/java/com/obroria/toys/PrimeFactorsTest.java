/*
 * Drives the PrimeFactors quiz panel by finding its fields and buttons, reading the number asked,
 * typing answers, and checking the note text and the green background shown for a right answer.
 * The second test opens the quiz window and checks that each of 30 questions fits the width of its
 * field.
 */
package com.obroria.toys;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class PrimeFactorsTest {
    PrimeFactors pf;
    JTextField poser, answer, note;
    JButton ask, check;

    /**
     * Sorts the panel's direct children: the "CHECK" button is check and any other button is ask;
     * the editable field is answer, a read-only field starting "What are" is poser, and any other
     * field is note.
     */
    void find() {
        for (Component c : pf.getComponents()) {
            if (c instanceof JButton b) {
                if (b.getText().equals("CHECK")) check = b; else ask = b;
            } else if (c instanceof JTextField t) {
                if (t.isEditable()) answer = t;
                else if (t.getText().startsWith("What are")) poser = t;
                else note = t;
            }
        }
    }

    /**
     * All digits in the question are joined into one int, so the question must contain only the
     * one number.
     */
    int asked() {
        String q = poser.getText();
        return Integer.parseInt(q.replaceAll("[^0-9]", ""));
    }

    /**
     * Types an answer, presses CHECK, and returns what the note field then says.
     */
    String answer(String text) {
        answer.setText(text);
        check.doClick();
        return note.getText();
    }

    /**
     * Trial division from 2 upward, dividing each p out fully so that only primes are added, e.g.
     * 84 gives [2, 2, 3, 7]; n of 1 or less gives an empty list.
     */
    static List<Integer> factors(int n) {
        List<Integer> fs = new ArrayList<>();
        for (int p = 2; n > 1; p++)
            while (n % p == 0) { fs.add(p); n /= p; }
        return fs;
    }

    @Test
    void gradesAnswers() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            pf = new PrimeFactors();
            find();
            List<Integer> fs = factors(asked());
            // The reversed list prints as "[7, 3, 2, 2]" for 84, so brackets, commas and factor
            // order must all be accepted.
            Collections.reverse(fs);
            answer(fs.toString());
            assertEquals(Color.GREEN, pf.getBackground());

            ask.doClick();
            // Asking a new question clears the green background.
            assertNotEquals(Color.GREEN, pf.getBackground());
            int n = asked();
            String right = factors(n).toString();
            // For n = 84, right is "[2, 2, 3, 7]"; non-digit runs become "*", giving "*2*2*3*7*",
            // substring(1) gives "2*2*3*7*", and "2" is appended, so the expected note is "The
            // product 2*2*3*7*2 is 168".
            assertEquals("The product " + right.replaceAll("[^0-9]+", "*").substring(1) + "2 is " + 2 * n,
                    answer(right + " 2"));
            assertEquals("4 is not prime", answer("2 4"));
            assertEquals("37 is too big", answer("37"));
            // This number is beyond int range, and the expected note is the input-format message.
            assertEquals("Input should be numbers and spaces", answer("99999999999"));
            assertEquals("", answer("abc"));
            // Compared by reference: after the wrong answers the background is not the GREEN
            // constant.
            assertTrue(pf.getBackground() != Color.GREEN);
        });
    }

    @Test
    void questionsFitTheirField() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // openWindows returns the frames; the first frame's content pane is the PrimeFactors
            // panel.
            JFrame f = PrimeFactors.openWindows()[0];
            pf = (PrimeFactors) f.getContentPane();
            find();
            // validate lays out the frame so that poser has a real width to compare against.
            f.validate();
            for (int i = 0; i < 30; i++) {
                assertTrue(poser.getPreferredSize().width <= poser.getWidth(), poser.getText() + " in " + poser.getWidth());
                ask.doClick();
            }
            f.dispose();
        });
    }
}
