/*
 * Exercises CopyTexts: reading a text file into its list with repeats dropped, copying the
 * selected entry to the clipboard on a click, appending an entry and saving back to the same file,
 * Alt-key handling, and Save falling back to a file chooser when no list file is set. In the
 * second test, the save blocks inside invokeAndWait until the chooser closes. A separate thread
 * therefore finds the chooser and answers it.
 */
package com.obroria.toys;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CopyTextsTest {
    @Test
    void readsCopiesAndSavesTheList(@TempDir Path dir) throws Exception {
        Path file = Files.writeString(dir.resolve("texts.txt"), "alpha\nbeta\nalpha\ngamma\n");
        SwingUtilities.invokeAndWait(() -> {
            CopyTexts ct = new CopyTexts();
            ct.readList(file.toFile());
            // "alpha" occurs twice in the file but is kept once, in order of first appearance.
            assertEquals(List.of("alpha", "beta", "gamma"), List.of(ct.elts.toArray()));

            ct.list.setSelectedIndex(1);
            // A null event is accepted here; the click copies the entry at the selected index 1,
            // "beta".
            ct.mouseClicked(null);
            try {
                // getData throws checked exceptions, hence the surrounding try.
                assertEquals("beta", CopyTexts.CLIPBOARD.getData(DataFlavor.stringFlavor));
                ct.insertNewElement("delta");
                // The save writes back to the file read earlier, in list order with the appended
                // "delta" last.
                ct.saveAction.actionPerformed(null);
                assertEquals(List.of("alpha", "beta", "gamma", "delta"), Files.readAllLines(file));
            } catch (Exception ex) {
                throw new AssertionError(ex);
            }
            // Disposing the frame keeps the window from outliving the test.
            ct.jfr.dispose();
        });
    }

    /**
     * Depth-first search of the component tree, returning the first JFileChooser found or null.
     */
    static JFileChooser chooserIn(Container c) {
        for (Component k : c.getComponents()) {
            if (k instanceof JFileChooser fc)
                return fc;
            if (k instanceof Container kc && chooserIn(kc) != null)
                return chooserIn(kc);
        }
        return null;
    }

    @Test
    void altAloneKeepsTheEntryAndSaveAsksForAFile(@TempDir Path dir) throws Exception {
        File chosen = dir.resolve("new.txt").toFile();
        CopyTexts ct = new CopyTexts();
        SwingUtilities.invokeAndWait(() -> {
            ct.insertNewElement("alpha");
            ct.insertNewElement("beta");
            ct.list.setSelectedIndex(0);
            // A press whose key code is VK_ALT itself must leave the list unchanged.
            ct.keyPressed(new KeyEvent(ct.list, KeyEvent.KEY_PRESSED, 0, KeyEvent.ALT_DOWN_MASK, KeyEvent.VK_ALT, KeyEvent.CHAR_UNDEFINED));
            assertEquals(List.of("alpha", "beta"), List.of(ct.elts.toArray()));
            // Alt+X removes the selected entry, "alpha".
            ct.keyPressed(new KeyEvent(ct.list, KeyEvent.KEY_PRESSED, 0, KeyEvent.ALT_DOWN_MASK, KeyEvent.VK_X, 'x'));
            assertEquals(List.of("beta"), List.of(ct.elts.toArray()));
        });
        // no list file yet: Save brings up the chooser, where the file is picked
        Thread picker = new Thread(() -> {
            // Polls up to 100 times at 100 ms intervals, about ten seconds, for a visible dialog
            // holding a file chooser.
            for (int i = 0; i < 100; i++) {
                for (Window w : Window.getWindows())
                    if (w.isVisible() && w instanceof JDialog d) {
                        JFileChooser fc = chooserIn(d);
                        if (fc != null) {
                            // Selection and approval run on the event thread; a dialog that is up
                            // keeps dispatching events, so this task runs while the save action
                            // still waits on the chooser.
                            SwingUtilities.invokeLater(() -> {
                                fc.setSelectedFile(chosen);
                                fc.approveSelection();
                            });
                            return;
                        }
                    }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    // An interrupt ends the polling early.
                    return;
                }
            }
        });
        // Started before the blocking save so that it is already watching when the chooser
        // appears.
        picker.start();
        SwingUtilities.invokeAndWait(() -> ct.saveAction.actionPerformed(null));
        // Joining makes sure the chooser has been answered before the file is read.
        picker.join();
        // The chosen file holds only "beta", the one entry left after Alt+X.
        assertEquals(List.of("beta"), Files.readAllLines(chosen.toPath()));
        SwingUtilities.invokeAndWait(ct.jfr::dispose);
    }
}
