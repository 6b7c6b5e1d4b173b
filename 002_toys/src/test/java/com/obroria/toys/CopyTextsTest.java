package com.obroria.toys;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.datatransfer.DataFlavor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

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
            assertEquals(List.of("alpha", "beta", "gamma"), List.of(ct.elts.toArray()));

            ct.list.setSelectedIndex(1);
            ct.mouseClicked(null);
            try {
                assertEquals("beta", CopyTexts.CLIPBOARD.getData(DataFlavor.stringFlavor));
                ct.insertNewElement("delta");
                ct.saveAction.actionPerformed(null);
                assertEquals(List.of("alpha", "beta", "gamma", "delta"), Files.readAllLines(file));
            } catch (Exception ex) {
                throw new AssertionError(ex);
            }
            ct.jfr.dispose();
        });
    }
}
