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
}
