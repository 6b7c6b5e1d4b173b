/*
 * Checks two parts of CheckOff. setList with a directory and a glob gives the matching files in
 * name order. makeString names a label or button by its text, or by its icon's description when
 * the text is empty.
 */
package com.obroria.tools.ui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CheckOffTest {
    @Test
    void listsTheFilesAGlobNames(@TempDir Path dir) throws Exception {
        for (String name : new String[] { "b.txt", "a.txt", "c.png" })
            Files.writeString(dir.resolve(name), name);
        CheckOff co = new CheckOff(null, "Files", "Pick");
        // The pattern *.txt leaves out c.png, and the expected array has a.txt before b.txt even
        // though b.txt was written first.
        co.setList(dir.toFile(), "*.txt");
        assertArrayEquals(new Object[] { new File(dir.toFile(), "a.txt"), new File(dir.toFile(), "b.txt") }, co.getList());
    }

    @Test
    void namesLabelsAndButtonsByTextElseIcon() {
        assertEquals("ab", CheckOff.makeString(new JLabel("ab")));
        assertEquals("OK", CheckOff.makeString(new JButton("OK")));
        ImageIcon icon = new ImageIcon(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB), "save");
        assertEquals("save", CheckOff.makeString(new JLabel("", icon, JLabel.LEFT)));
    }
}
