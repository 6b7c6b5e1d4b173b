/*
 * Checks Image2Hex by running its main class in a child JVM on a small PNG written to a JUnit
 * temporary directory. The output is compared line by line, and the exit code is checked. The
 * helper run merges stdout and stderr into one buffer and returns the exit code as a string, such
 * as "0" or "99".
 */
package com.obroria.tools.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Image2HexTest {
    @TempDir
    Path dir;

    /** Runs Image2Hex as its own program, since usage() exits the JVM. */
    static String run(StringBuilder out, String... args) throws Exception {
        String[] cmd = new String[args.length + 4];
        // The child uses the same java executable and class path as this JVM, and falls back to
        // plain java when the process command is unknown.
        cmd[0] = ProcessHandle.current().info().command().orElse("java");
        cmd[1] = "-cp";
        cmd[2] = System.getProperty("java.class.path");
        cmd[3] = Image2Hex.class.getName();
        System.arraycopy(args, 0, cmd, 4, args.length);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // All output is read before waitFor, so a full pipe cannot stall the child.
        out.append(new String(p.getInputStream().readAllBytes()));
        return "" + p.waitFor();
    }

    @Test
    void dumpsPixelsOrGivesUsage() throws Exception {
        BufferedImage img = new BufferedImage(3, 2, BufferedImage.TYPE_INT_ARGB);
        img.setRGB(0, 0, 0xFFFFFFFF);
        img.setRGB(1, 0, 0xFF00FFFF);
        img.setRGB(2, 1, 0x80102030);
        File f = dir.resolve("small.png").toFile();
        ImageIO.write(img, "png", f);

        StringBuilder out = new StringBuilder();
        assertEquals("0", run(out, f.getPath()));
        String[] lines = out.toString().split("\\R");
        assertEquals(f.getPath() + "  [x=0,y=0,width=3,height=2]", lines[0]);
        // Unset pixels are zero; as asserted, an FF byte shows as -- and a 00 byte as .., while
        // other values print in hex.
        assertEquals("--------  --..----  ........", lines[1].trim());
        assertEquals("........  ........  80102030", lines[2].trim());

        out.setLength(0);
        assertEquals("99", run(out, dir.resolve("missing.png").toString()));
        assertTrue(out.toString().startsWith("usage error: error reading file"), out.toString());
    }
}
