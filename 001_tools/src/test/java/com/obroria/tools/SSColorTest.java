package com.obroria.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class SSColorTest {
    @Test
    void parsesNamesAndHex() {
        SSColor red = SSColor.from("red");
        assertEquals(0xFFFF0000, red.getRGB());
        assertEquals("red", red.toCSS());
        assertEquals(0xFF663399, SSColor.from("rebeccapurple").getRGB());
        assertEquals(0xFFFF00AA, SSColor.from("#f0a").getRGB());
        assertSame(SSColor.DEFAULT_COLOR, SSColor.from("nosuchcolour"));
    }
}
