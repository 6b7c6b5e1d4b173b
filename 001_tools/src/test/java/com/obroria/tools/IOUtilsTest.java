/*
 * Exercises IOUtils' path arithmetic and its opening of locators, in a fresh temporary folder that
 * JUnit supplies for each test. The path cases compare plain string results, and the opening cases
 * read one byte through the InfoInputStream and check what it reports about its source.
 */
package com.obroria.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IOUtilsTest {
    @TempDir
    Path dir;

    @Test
    void pathRules() {
        File d = dir.toFile();
        String inside = new File(d, "images/a.txt").getPath();
        assertEquals("images/a.txt", IOUtils.relativize(inside, d));
        // A path outside the folder comes back unchanged, and so does any relative path.
        assertEquals("/elsewhere/a.txt", IOUtils.relativize("/elsewhere/a.txt", d));
        assertEquals(inside, IOUtils.absolutize("images/a.txt", d));
        assertEquals("http://h/a.txt", IOUtils.absolutize("http://h/a.txt", d));
        assertEquals("txt", IOUtils.extension("dir.d/a.b.txt"));
        // extension looks only at the last name, so the dot in "dir.d" is ignored and "a" has no
        // extension.
        assertEquals("", IOUtils.extension("dir.d/a"));
        assertEquals("a.b", IOUtils.basename("dir/a.b.txt", "txt"));
        assertEquals("dir.d/a.png", IOUtils.newExtension("dir.d/a.txt", "png"));
        assertEquals("dir.d/a.png", IOUtils.newExtension("dir.d/a", "png"));
    }

    @Test
    void opensResourcesFilesAndNothingElse() throws IOException {
        try (IOUtils.InfoInputStream res = IOUtils.getInputStream(IOUtils.class, "resource:colorlist.csv")) {
            assertEquals("colorlist.csv", res.getFileName());
            assertEquals('!', res.read());
        }
        File f = dir.resolve("data.txt").toFile();
        Files.writeString(f.toPath(), "x");
        try (IOUtils.InfoInputStream in = IOUtils.getInputStream(IOUtils.class, f.getPath())) {
            assertEquals(f, in.getLocalFile());
            // Only an HTTP connection yields a charset, so a local file has none.
            assertNull(in.getMimeType());
            assertEquals('x', in.read());
        }
        // A path that names no file falls back to a resource lookup, which finds nothing here, so
        // null comes back.
        assertNull(IOUtils.getInputStream(IOUtils.class, dir.resolve("missing.txt").toString()));
    }
}
