/*
 * Checks how SSColor parses names, hex and rgba text, that unregistering a colour still lets its
 * hex value parse, and that rows of the colour list that fail to parse don't stop SSColor from
 * loading.
 */
package com.obroria.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SSColorTest {
    @Test
    void parsesNamesAndHex() {
        SSColor red = SSColor.from("red");
        assertEquals(0xFFFF0000, red.getRGB());
        assertEquals("red", red.toCSS());
        assertEquals(0xFF663399, SSColor.from("rebeccapurple").getRGB());
        // Each digit of short hex is doubled, so f0a becomes FF00AA, opaque.
        assertEquals(0xFFFF00AA, SSColor.from("#f0a").getRGB());
        assertSame(SSColor.DEFAULT_COLOR, SSColor.from("nosuchcolour"));
        // an alpha of 1 is opaque, and 50 is half
        assertEquals(255, SSColor.from("rgba(10,20,30,1)").getAlpha());
        // 50 percent of 255 is 127.5, which comes back as 128.
        assertEquals(128, SSColor.from("rgba(10,20,30,50)").getAlpha());
    }

    @Test
    void anUnregisteredValueParsesAgain() {
        SSColor only = SSColor.from("#A1B2C3", "only one", "");
        only.register();
        only.unregister();
        assertEquals(0xFFA1B2C3, SSColor.from("#A1B2C3").getRGB());
    }

    static URL where(Class<?> c) {
        return c.getProtectionDomain().getCodeSource().getLocation();
    }

    @Test
    void badRowsOfTheColourListAreSkipped(@TempDir Path dir) throws Exception {
        // The list sits under the package's folders so that SSColor's resource lookup for
        // colorlist.csv finds it in the temporary folder.
        Path list = Files.createDirectories(dir.resolve("com/obroria/tools")).resolve("colorlist.csv");
        Files.writeString(list, "RGB,NAME,VARIANT,SOURCE,LINK\n#zz0000,badhex,,x,y\n#112233,123,,x,y\n#123456,goodcolour,,CSS,y\n");
        URL[] path = { dir.toUri().toURL(), where(SSColor.class), where(CSVParser.class), where(FileUtils.class),
                where(DigestUtils.class) };
        // a fresh copy of the tools, which reads this list when SSColor starts
        try (URLClassLoader tools = new URLClassLoader(path, ClassLoader.getPlatformClassLoader())) {
            // The platform parent holds no application classes, so SSColor loads anew from the
            // listed locations and, with initialize true, its static setup runs. Reaching
            // getVariants shows the bad rows did not break it.
            Class<?> c = Class.forName(SSColor.class.getName(), true, tools);
            assertNotNull(c.getMethod("getVariants", String.class).invoke(null, "goodcolour"));
        }
    }
}
