package com.obroria.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;

class HybridUTF8CharsetTest {
    static String read(byte... bytes) throws IOException {
        try (HybridUTF8Charset.Hy8Reader r = HybridUTF8Charset.hy8Reader(new ByteArrayInputStream(bytes))) {
            return r.readLine();
        }
    }

    @Test
    void decodesUtf8AndCp1252Mixed() throws IOException {
        // "é" in UTF-8, then 0x80 (the euro sign in cp1252), then "x"
        assertEquals("\u00e9\u20acx", read((byte) 0xC3, (byte) 0xA9, (byte) 0x80, (byte) 'x'));
    }

    @Test
    void wellFormedLatinSignsAreThemselves() throws IOException {
        // "½¤" in UTF-8 (C2 BD, C2 A4), and the same encoded twice over
        assertEquals("\u00bd\u00a4", read((byte) 0xC2, (byte) 0xBD, (byte) 0xC2, (byte) 0xA4));
        assertEquals("\u00a4", read((byte) 0xC3, (byte) 0x82, (byte) 0xC2, (byte) 0xA4));
    }
}
