package com.obroria.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.InputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class HybridUTF8CharsetTest {
    static final Charset CS = Charset.forName("Hybrid-UTF-8");

    static String read(byte... bytes) throws IOException {
        try (HybridUTF8Charset.Hy8Reader r = HybridUTF8Charset.hy8Reader(new ByteArrayInputStream(bytes))) {
            return r.readLine();
        }
    }

    static String readAll(Reader r) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c; (c = r.read()) >= 0;)
            sb.append((char) c);
        return sb.toString();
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

    @Test
    void charsetDecodeAndUtf16Mark() throws IOException {
        // "caf" then cp1252 é: the lone lead byte at the end is read by itself
        assertEquals("caf\u00e9", CS.decode(ByteBuffer.wrap(new byte[] { 'c', 'a', 'f', (byte) 0xE9 })).toString());
        assertEquals("\u00e9", new String(new byte[] { (byte) 0xE9 }, CS));
        byte[] utf16 = { (byte) 0xFE, (byte) 0xFF, 0, 'h', 0, 'i' };
        assertEquals("hi", new String(utf16, CS));
        assertEquals("hi", readAll(new InputStreamReader(new ByteArrayInputStream(utf16), CS)));
        // Charset.decode reuses its decoder: UTF-16 text does not stay chosen for the next input
        assertEquals("hi", CS.decode(ByteBuffer.wrap(utf16)).toString());
        assertEquals("caf\u00e9", CS.decode(ByteBuffer.wrap(new byte[] { 'c', 'a', 'f', (byte) 0xC3, (byte) 0xA9 })).toString());
    }

    @Test
    void namesInAnyLocaleAndValuesPastUnicode() {
        Locale was = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            assertSame(HybridUTF8Charset.hy8Charset, new HybridUTF8Provider().charsetForName("x-hybrid-utf-8"));
        } finally {
            Locale.setDefault(was);
        }
        // F4 90 80 80 would be U+110000: each byte is read by itself
        assertEquals("\u00f4\u2060\u20ac\u20ac", new String(new byte[] { (byte) 0xF4, (byte) 0x90, (byte) 0x80, (byte) 0x80 }, CS));
    }

    @Test
    void sequenceCutByTheReadersBufferIsWhole() throws IOException {
        byte[] text = new byte[8193];
        Arrays.fill(text, (byte) 'a');
        text[8191] = (byte) 0xC3; // é, cut by the 8192-byte chunk
        text[8192] = (byte) 0xA9;
        String s = readAll(new InputStreamReader(new ByteArrayInputStream(text), CS));
        assertEquals(8192, s.length());
        assertEquals('\u00e9', s.charAt(8191));
        // a lone lead byte that is all a read gets, at the end, is still read by itself
        assertEquals("\u00e9", readAll(new InputStreamReader(new ByteArrayInputStream(new byte[] { (byte) 0xE9 }), CS)));
        // one byte a read, two chars a read: cp1252 "‚éé" keeps its last letter
        InputStream bytewise = new FilterInputStream(new ByteArrayInputStream(new byte[] { (byte) 0x82, (byte) 0xE9, (byte) 0xE9 })) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, 1);
            }
        };
        Reader r = new InputStreamReader(bytewise, CS);
        StringBuilder sb = new StringBuilder();
        char[] two = new char[2];
        for (int n; (n = r.read(two)) >= 0;)
            sb.append(two, 0, n);
        assertEquals("\u201a\u00e9\u00e9", sb.toString());
    }
}
