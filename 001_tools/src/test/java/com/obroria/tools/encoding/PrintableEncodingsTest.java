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
}
