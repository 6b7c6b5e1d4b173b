/*
 * Starts ToysMenu, collects its buttons in order, and clicks PrimeFactors and Brachiosaurus.
 * PrimeFactors must open its window, and Brachiosaurus, which has no class, must be reported
 * through Message. Message's stdout state is set back to 1 after each test.
 */
package com.obroria.toys;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.obroria.tools.Message;

class ToysMenuTest {
    @AfterEach
    void restoreStdout() {
        Message.setStdoutState(1);
    }

    /**
     * Returns the first visible Frame whose title matches exactly, or null.
     */
    static Frame frame(String title) {
        for (Window w : Window.getWindows())
            if (w instanceof Frame f && title.equals(f.getTitle()) && f.isVisible())
                return f;
        return null;
    }

    /**
     * Collects JButtons depth-first in component order and does not search inside a button.
     */
    static void buttons(Container c, List<JButton> into) {
        for (Component k : c.getComponents()) {
            if (k instanceof JButton b)
                into.add(b);
            else if (k instanceof Container kc)
                buttons(kc, into);
        }
    }

    @Test
    void menuOpensToys() throws Exception {
        SwingUtilities.invokeAndWait(() -> ToysMenu.main(new String[0]));
        List<JButton> buttons = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> buttons(frame("Toys Menu"), buttons));
        // The buttons are collected in layout order, so index 1 is PrimeFactors and index 3 is
        // Brachiosaurus.
        assertEquals(List.of("SpeedsConverge", "PrimeFactors", "ColorRange", "Brachiosaurus", "CLOSE ALL"),
                buttons.stream().map(JButton::getText).toList());

        SwingUtilities.invokeAndWait(() -> {
            buttons.get(1).doClick();
            buttons.get(3).doClick();
        });
        SwingUtilities.invokeAndWait(() -> {
            assertTrue(frame("Prime Factors") != null, "PrimeFactors opened");
            // The report names the class by its full name, with the package prefixed to the
            // button's text.
            assertTrue(Message.getText().contains("can't find class com.obroria.toys.Brachiosaurus"));
            frame("Prime Factors").dispose();
            frame("Toys Menu").dispose();
        });
    }
}
