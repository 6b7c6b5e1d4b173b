package com.obroria.tools.encoding;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class PrintableEncodingsTest {
    static String text(ByteBuffer b) {
        return StandardCharsets.ISO_8859_1.decode(b).toString();
    }

    @Test
    void base64RoundTrip() {
        String s = "Many hands make light work.";
        ByteBuffer enc = PrintableEncodings.encodeBase64(PrintableEncodings.lowBytes(s));
        assertEquals("TWFueSBoYW5kcyBtYWtlIGxpZ2h0IHdvcmsu", text(enc.duplicate()));
        assertEquals(s, text(PrintableEncodings.decodeBase64(enc)));
    }

    @Test
    void quotedPrintableRoundTrip() {
        String s = "caf\u00e9 = 1\u00bd";
        ByteBuffer enc = PrintableEncodings.encodeQuotedPrintable(PrintableEncodings.lowBytes(s));
        assertEquals("caf=E9 =3D 1=BD", text(enc.duplicate()));
        assertEquals(s, text(PrintableEncodings.decodeQuotedPrintable(enc)));
    }

    @Test
    void base64AliasesAndHighBytes() {
        assertEquals(text(PrintableEncodings.decodeBase64(PrintableEncodings.lowBytes("+/+/"))),
                text(PrintableEncodings.decodeBase64(PrintableEncodings.lowBytes("-_-_"))));
        // a byte of 0x80 or more is skipped in Base64 and becomes '?' in quoted-printable
        assertEquals("Man", text(PrintableEncodings.decodeBase64(ByteBuffer.wrap(new byte[] { 'T', 'W', (byte) 0x80, 'F', 'u' }))));
        assertEquals("a?b", text(PrintableEncodings.decodeQuotedPrintable(ByteBuffer.wrap(new byte[] { 'a', (byte) 0x80, 'b' }))));
    }

    @Test
    void entitiesRoundTrip() {
        assertEquals("\uD83D\uDE00", PrintableEncodings.deEntify("&#x1F600;"));
        String e = PrintableEncodings.entify("\u00bc \u00b2");
        assertEquals("&frac14; &sup2;", e);
        assertEquals("\u00bc \u00b2", PrintableEncodings.deEntify(e));
    }

    @Test
    void finalCrlfIsALineEnd() {
        PrintableEncodings.setCRLFtreatment(PrintableEncodings.CRLFoption.CRLFTEXT);
        try {
            assertEquals("line2\r\n", text(PrintableEncodings.encodeQuotedPrintable(PrintableEncodings.lowBytes("line2\r\n"))));
        } finally {
            PrintableEncodings.setCRLFtreatment(PrintableEncodings.CRLFoption.LFTEXT);
        }
    }
}
