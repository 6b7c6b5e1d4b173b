/*
 * Checks that the HELP button in a HelpfulFileChooser dialog opens a visible dialog titled Help
 * for HelpfulFileChooser, whose HTMLPane text contains Choosing a file. The click and the search
 * for the new window run in separate invokeAndWait calls, so the help dialog can appear in
 * between.
 */
package com.obroria.tools.ui;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class HelpfulFileChooserTest {
    /**
     * Depth-first search for the first component of the given kind. A non-null text is compared
     * with the label of an AbstractButton, so text should only be passed for button kinds.
     */
    static <T extends Component> T find(Container c, Class<T> kind, String text) {
        for (Component k : c.getComponents()) {
            if (kind.isInstance(k) && (text == null || text.equals(((AbstractButton) k).getText())))
                return kind.cast(k);
            if (k instanceof Container kc) {
                T found = find(kc, kind, text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    @Test
    void helpButtonShowsTheHelpPage() throws Exception {
        JDialog[] dialog = new JDialog[1];
        SwingUtilities.invokeAndWait(() -> {
            HelpfulFileChooser chooser = new HelpfulFileChooser();
            dialog[0] = chooser.createDialog(null);
            find(dialog[0], AbstractButton.class, "HELP").doClick();
        });
        SwingUtilities.invokeAndWait(() -> {
            JDialog help = null;
            for (Window w : Window.getWindows())
                if (w instanceof JDialog d && "Help for HelpfulFileChooser".equals(d.getTitle()) && d.isVisible())
                    help = d;
            assertNotNull(help);
            String text = find(help, HTMLPane.class, null).getText();
            assertTrue(text.contains("Choosing a file"), text);
            help.dispose();
            dialog[0].dispose();
        });
    }
}
