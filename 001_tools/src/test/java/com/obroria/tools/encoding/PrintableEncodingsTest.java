/*
 * Round-trips text through the Base64, quoted-printable, HTML entity, URL and uuencode codecs of
 * PrintableEncodings and checks the exact encoded forms. Strings go in through lowBytes and come
 * back through text, which decodes the buffer as ISO-8859-1 so that each char stands for one byte.
 * One test changes the static CRLF treatment and sets it back to LFTEXT in a finally block, so the
 * setting does not leak into later tests.
 */
package com.obroria.tools.encoding;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class PrintableEncodingsTest {
    static String text(ByteBuffer b) {
        return StandardCharsets.ISO_8859_1.decode(b).toString();
    }

    @Test
    void base64RoundTrip() {
        String s = "Many hands make light work.";
        ByteBuffer enc = PrintableEncodings.encodeBase64(PrintableEncodings.lowBytes(s));
        // duplicate leaves enc's position untouched, so the same buffer can then be decoded.
        assertEquals("TWFueSBoYW5kcyBtYWtlIGxpZ2h0IHdvcmsu", text(enc.duplicate()));
        assertEquals(s, text(PrintableEncodings.decodeBase64(enc)));
    }

    @Test
    void quotedPrintableRoundTrip() {
        String s = "caf\u00e9 = 1\u00bd";
        ByteBuffer enc = PrintableEncodings.encodeQuotedPrintable(PrintableEncodings.lowBytes(s));
        // The bytes 0xE9, 0x3D and 0xBD are escaped as =E9, =3D and =BD, while letters, digits and
        // spaces pass through.
        assertEquals("caf=E9 =3D 1=BD", text(enc.duplicate()));
        assertEquals(s, text(PrintableEncodings.decodeQuotedPrintable(enc)));
    }

    @Test
    void base64AliasesAndHighBytes() {
        // The URL-safe letters - and _ decode to the same bytes as + and /.
        assertEquals(text(PrintableEncodings.decodeBase64(PrintableEncodings.lowBytes("+/+/"))),
                text(PrintableEncodings.decodeBase64(PrintableEncodings.lowBytes("-_-_"))));
        // a byte of 0x80 or more is skipped in Base64 and becomes '?' in quoted-printable
        assertEquals("Man", text(PrintableEncodings.decodeBase64(ByteBuffer.wrap(new byte[] { 'T', 'W', (byte) 0x80, 'F', 'u' }))));
        assertEquals("a?b", text(PrintableEncodings.decodeQuotedPrintable(ByteBuffer.wrap(new byte[] { 'a', (byte) 0x80, 'b' }))));
    }

    @Test
    void entitiesRoundTrip() {
        // A code point above U+FFFF comes back as a surrogate pair of two chars.
        assertEquals("\uD83D\uDE00", PrintableEncodings.deEntify("&#x1F600;"));
        String e = PrintableEncodings.entify("\u00bc \u00b2");
        assertEquals("&frac14; &sup2;", e);
        assertEquals("\u00bc \u00b2", PrintableEncodings.deEntify(e));
    }

    @Test
    void finalCrlfIsALineEnd() {
        PrintableEncodings.setCRLFtreatment(PrintableEncodings.CRLFoption.CRLFTEXT);
        try {
            // With CRLFTEXT, a final CRLF is kept as a line end rather than escaped.
            assertEquals("line2\r\n", text(PrintableEncodings.encodeQuotedPrintable(PrintableEncodings.lowBytes("line2\r\n"))));
            // a bare CR before a letter is a line end too: three bytes out for two in
            assertEquals("a\r\nb\r\nc\r\nd", text(PrintableEncodings.decodeQuotedPrintable(PrintableEncodings.lowBytes("a\rb\rc\rd"))));
        } finally {
            PrintableEncodings.setCRLFtreatment(PrintableEncodings.CRLFoption.LFTEXT);
        }
    }

    @Test
    void urlEncodingMakesRoomAndRestoresItsTable() {
        assertEquals("%20", text(PrintableEncodings.urlEncode(PrintableEncodings.lowBytes(" "))));
        byte[] plain = new byte[1000];
        Arrays.fill(plain, (byte) 'a');
        ByteBuffer enc = PrintableEncodings.urlEncode(ByteBuffer.wrap(plain));
        // The 1000 letters need no escapes, so the output holds 1000 bytes; the check on the
        // backing array bounds how much spare room the encoder leaves.
        assertEquals(1000, enc.remaining());
        assertTrue(enc.array().length < 2000, "grew to " + enc.array().length);
        // an illegal character in asSelf, after a legal one: the table is as it was
        assertThrows(IllegalArgumentException.class, () -> PrintableEncodings.urlEncodeString("a/b", "/a", false));
        assertEquals("a%2Fb", PrintableEncodings.urlEncodeString("a/b", "", false));
    }

    @Test
    void uudecodesWithoutAHeader() {
        String s = "Cat on the mat, twelve bytes and more";
        String enc = text(PrintableEncodings.uuencode(PrintableEncodings.lowBytes(s), "644", "cat.txt"));
        // Everything up to the first newline, the header line, is cut off before decoding, so
        // uudecode has to read the data lines on their own.
        assertEquals(s, text(PrintableEncodings.uudecode(PrintableEncodings.lowBytes(enc.substring(enc.indexOf('\n') + 1)))));
    }
}
