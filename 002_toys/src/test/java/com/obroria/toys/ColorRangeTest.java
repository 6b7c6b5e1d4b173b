/*
 * Drives the ColorRange editor on the Swing event thread and checks four things: reading a range
 * file into its colour splotches, listing each read source once in readBox, saving .txt, .png and
 * .htm files under images/, and refusing bad files without touching the list or the colours. The
 * first test saves relative to the process's working directory. The second sets a temporary
 * directory with setDir and checks that a save lands there and reads back the same colours.
 */
package com.obroria.toys;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ColorRangeTest {
    @TempDir
    Path dir;

    @Test
    void readsSavesAndRefuses() throws Exception {
        // Builds an 11-line range: a "#(warm)" header, then lines "h 80 90 #FFFFFF" with h running
        // 0, 10, …, 100.
        StringBuilder range = new StringBuilder("#(warm)\n");
        for (int i = 0; i < 11; i++)
            range.append(i * 10).append(" 80 90 #FFFFFF\n");
        Path warm = Files.writeString(dir.resolve("warm.txt"), range);
        Path bad = Files.writeString(dir.resolve("bad.txt"), "not a colour range\n");

        // An assertion failing inside the lambda makes invokeAndWait throw
        // InvocationTargetException, which the test's throws clause passes on as a failure.
        SwingUtilities.invokeAndWait(() -> {
            ColorRange cr = ColorRange.create();
            cr.setDefaults();
            cr.setSource(warm.toString());
            cr.handleReadButton();
            // Splotch 5 comes from the line with hue 50, and the test expects saturation 80 and
            // brightness 90 read as .8 and .9.
            assertEquals(new Color(Color.HSBtoRGB(50 / 360f, .8f, .9f)), cr.ed.splotches[5].getBackground());
            assertEquals("warm", cr.saveLoc.getText());
            int listed = cr.readBox.getItemCount();
            // Reading the same source a second time must not add a duplicate entry to readBox.
            cr.handleReadButton();
            assertEquals(listed, cr.readBox.getItemCount(), "read again, listed again");

            cr.saveLoc.setText("warmer");
            cr.handleSaveButton();
            try {
                // With no setDir call, the save goes under the working directory, so these paths
                // are relative to it.
                List<String> lines = Files.readAllLines(new File("images/warmer.txt").toPath());
                assertEquals(11, lines.size());
                for (String line : lines)
                    assertTrue(ColorRange.LINE_PAT.matcher(line).matches(), line);
                // One pixel column per range line: 11 lines give a width of 11.
                assertEquals(11, ImageIO.read(new File("images/warmer.png")).getWidth());
                assertTrue(Files.readString(Path.of("images/warmer.htm")).contains("colorrangetable"));
            } catch (Exception ex) {
                throw new AssertionError(ex);
            }

            listed = cr.readBox.getItemCount();
            cr.setSource(bad.toString());
            cr.handleReadButton();
            assertEquals(listed, cr.readBox.getItemCount(), "a bad file is not listed");
            // After the refused read, splotch 5 still holds the warm range's hue-50 colour.
            assertEquals(new Color(Color.HSBtoRGB(50 / 360f, .8f, .9f)), cr.ed.splotches[5].getBackground());
        });
    }

    /**
     * Copies each splotch's background so that two reads can be compared with assertArrayEquals.
     */
    static Color[] colors(ColorRange cr) {
        Color[] c = new Color[cr.ed.splotches.length];
        for (int i = 0; i < c.length; i++)
            c[i] = cr.ed.splotches[i].getBackground();
        return c;
    }

    @Test
    void savesUnderTheWorkingDirectoryAndReadsBackTheSame() throws Exception {
        // The file's first line is valid and only the trailing empty line is bad, so the whole
        // file must still be refused.
        Path blank = Files.writeString(dir.resolve("blank.txt"), "0 80 90 #FFFFFF\n\n");
        SwingUtilities.invokeAndWait(() -> {
            ColorRange cr = ColorRange.create();
            // setDir makes saves and the listed relative paths resolve against the temporary
            // directory.
            cr.setDir(dir.toString());
            cr.setDefaults();
            int listed = cr.readBox.getItemCount();
            cr.setSource(blank.toString());
            cr.handleReadButton(); // a blank line is a bad line: reported, not listed
            assertEquals(listed, cr.readBox.getItemCount());
            // This source names a built-in range rather than a file.
            cr.setSource("(Default range w/ 50% sat)");
            cr.handleReadButton();
            Color[] read = colors(cr);
            cr.saveLoc.setText("mine");
            cr.handleSaveButton();
            assertTrue(Files.exists(dir.resolve("images/mine.txt")), "saved where the list reads");
            // After a save, the source becomes the saved file's relative path, so the next read
            // loads exactly what was just written.
            assertEquals("images/mine.txt", cr.getSource());
            cr.handleReadButton();
            assertArrayEquals(read, colors(cr));

            cr.readBox.setSelectedItem(""); // the read box emptied, then a save
            cr.saveLoc.setText("mine2");
            cr.handleSaveButton();
            // Even with the box emptied, the new save is listed as the first entry.
            assertEquals("images/mine2.txt", cr.readBox.getItemAt(0));
        });
    }
}
