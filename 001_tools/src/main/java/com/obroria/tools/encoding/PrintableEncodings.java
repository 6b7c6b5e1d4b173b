/*
 * Converts between raw bytes or text and printable forms: percent escapes for URLs, uuencode,
 * Java-style unicode escapes, Base64, HTML-style character entities and quoted-printable. Every
 * method is static and works from lookup tables that static blocks build when the class loads. The
 * ByteBuffer encoders and decoders read from index 0, some always and some only when nothing
 * remains, and they return a buffer whose position is 0 and whose limit ends the output. Several
 * static fields carry state between calls: crlfTreatment steers both quoted-printable directions,
 * shorterby counts collapsed line ends until it is cleared, uudecode records the last file name,
 * and the quoted-printable decoder keeps its state-machine position, saved digit and error count.
 * urlEncodeString rewrites entries of the shared percent table while holding a lock and restores
 * them before it returns.
 */
package com.obroria.tools.encoding;

import com.obroria.tools.HybridUTF8Charset;
import com.obroria.tools.Message;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.text.Normalizer;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static blocks run in textual order when the class loads, so every table is filled before any
 * method runs. unhexVal, declared near the end, is therefore ready for urlDecode even though
 * urlDecode appears earlier.
 */
public class PrintableEncodings {

	/**
	 * Group 1 is the text between '&' and ';'. Group 2 is a name, a letter then letters and
	 * digits (as in "&frac14;"), group 4 is up to six decimal digits, and group 6 is up to five
	 * hex digits.
	 */
	static final Pattern ENTITY_PAT = Pattern
			.compile("\\&(([a-zA-Z][a-zA-Z0-9]*)|(#([0-9]{1,6}))|(#x([0-9a-fA-F]{1,5})));");

	/**
	 * Chooses how the quoted-printable code treats line ends. The encoder turns a CR LF pair into
	 * a hard break in LFTEXT and CRLFTEXT, and turns a lone LF into one only in LFTEXT. In BINARY
	 * it writes every CR and LF as an escape. The decoder writes LF for a line end in LFTEXT and
	 * CRLF in CRLFTEXT. BINARY uses a separate loop that decodes only escapes and soft breaks.
	 */
	public enum CRLFoption {
		LFTEXT, // line ends are LF; CRLF is collapsed to LF
		CRLFTEXT, // line ends are CRLF

		BINARY
		// all control codes are just characters
	}

	/**
	 * One static setting for the whole process, read afresh on every quoted-printable call rather
	 * than stored with the data. Changing it between an encode and the matching decode changes how
	 * line ends come back. The default is LFTEXT.
	 */
	private static CRLFoption crlfTreatment = CRLFoption.LFTEXT;

	public static CRLFoption getCrlfTreatment() {
		return crlfTreatment;
	}

	/**
	 * Takes effect for every later quoted-printable call in every thread, because the field is
	 * static.
	 */
	public static void setCRLFtreatment(CRLFoption opt) {
		crlfTreatment = opt;
	}
	
	/**
	 * encodeQuotedPrintable adds one for each CR LF pair it consumes while the mode is LFTEXT. The
	 * count keeps growing across calls until clearShorterBy sets it back to zero.
	 */
	private static int shorterby = 0;
	
	public static int getShorterBy() {
		return shorterby;
	}
	
	/**
	 * Resets the count that encodeQuotedPrintable raises, so the next read reflects only later
	 * calls.
	 */
	public static void clearShorterBy() {
		shorterby = 0;
	}

	/**
	 * Uppercase digits indexed by a 4-bit value. hexFor, hexOut and the characterClass table all
	 * build on this string.
	 */
	public static final String HEX_CODE = "0123456789ABCDEF";

	/**
	 * The nibble is masked after the shift, so a negative byte's sign bits drop out. For (byte)
	 * 0xE9, b >> 4 is -2 and masking gives 14, so the result is "E9" rather than an index error.
	 */
	public static final String hexFor(byte b) {
		return "" + HEX_CODE.charAt((b >> 4) & 0x0f)
				+ HEX_CODE.charAt(b & 0x0f);
	}

	/**
	 * Private, so the class is never instantiated and its members are used through the class name.
	 */
	private PrintableEncodings() {
	}

	// Copies the bytes before b's position into a new buffer of newSize,
	// positioned after the copied bytes.
	public static ByteBuffer bigger(ByteBuffer b, int newSize) {
		byte[] newOut = new byte[newSize];
		int current = b.position();
		// When newSize is smaller than the current position, only the first newSize bytes are
		// copied and the new buffer starts out full.
		int len = Math.min(current, newSize);
		// The copy reads from index 0 up to b's old position, and b's position is put back
		// afterward. rewind also discards any mark set on b.
		b.rewind();
		b.get(newOut, 0, len);
		ByteBuffer newBuf = ByteBuffer.wrap(newOut);
		newBuf.limit(newSize);
		newBuf.position(len);
		b.position(current);
		return newBuf;
	}

	/*
	 * Removes combining diacritical marks after compatibility decomposition.
	 */
	public static String stripAccents(String s) {
		// NFKD splits a precomposed letter into a base letter and a combining mark, so "é" becomes
		// "e" followed by U+0301, which the next step deletes. Compatibility characters are
		// replaced as well, so the ligature U+FB01 becomes the two letters "fi".
		String normal = Normalizer.normalize(s, Normalizer.Form.NFKD);

		// Only the Combining Diacritical Marks block, U+0300 to U+036F, is removed. Marks from
		// other combining blocks stay in the result.
		String val = normal.replaceAll(
				"[\\p{InCombiningDiacriticalMarks}]", "");

		return val;
	}

	public static String uriEncode(String urlStr) {
		try {
			Pattern protoPat = Pattern.compile("[-a-zA-Z0-9+.]+:.*");
			Matcher m = protoPat.matcher(urlStr);
			if (!m.matches()) {
				urlStr = "http://" + urlStr;
			}
			// URL splits the text into protocol, user info, host, port, path, query and fragment
			// without rejecting characters such as spaces. The URI constructor then quotes what
			// each part may not hold.
			URL url = new URL(urlStr);

			String protocol = url.getProtocol();
			String user = url.getUserInfo();
			String host = url.getHost();
			int port = url.getPort();
			String path = url.getPath();
			String query = url.getQuery();
			String ref = url.getRef();

			URI uri = new URI(protocol, user, host, port, path, query, ref);
			return uri.toASCIIString();
		} catch (MalformedURLException | URISyntaxException ex) {
			Message.exception("bad link", ex);
			return urlStr;
		}
	}

	/**
	 * 
	 * ---------------------------------------------------------------------------
	 * ----- URL encoding and decoding. % followed by two hex digits.
	 * ---------------------------------------------------------------------------
	 * -----
	 */

	final static String[] pctEncoding = new String[256];

	static {
		// Letters and digits stand for themselves, and every other code from 0 to 255 becomes '%'
		// plus two uppercase hex digits. Space maps to "%20" and 0xE9 to "%E9". The four
		// unreserved marks '-', '_', '.' and '~' are then set back to themselves.
		for (int i = 0; i < 256; i++) {
			char c = (char) i;
			if ('a' <= c && c <= 'z' || 'A' <= c && c <= 'Z' || '0' <= c
					&& c <= '9')
				pctEncoding[i] = "" + c;
			else
				pctEncoding[i] = "%" + hexFor((byte) i);
		}
		pctEncoding['-'] = "-";
		pctEncoding['_'] = "_";
		pctEncoding['.'] = ".";
		pctEncoding['~'] = "~";
	}

	public static String urlEncodeString(String src, String asSelf,
			boolean spaceIsPlus) {
		// This method temporarily rewrites the shared pctEncoding table for space and the asSelf
		// characters, then restores it before returning or throwing. Holding the lock keeps other
		// callers of this method from seeing the altered entries.
		synchronized (pctEncoding) {
			// the asSelf characters set in the table so far, the ones to restore
			int nSet = 0;
			try {
			// With spaceIsPlus the space entry becomes "+" for the length of this call. The
			// finally block writes "%20" back, which is the value the static block built.
			if (spaceIsPlus)
				pctEncoding[' '] = "+";
			for (int i = 0; i < asSelf.length(); i++) {
				char ch = asSelf.charAt(i);
				// The double cast gives a b equal to ch only for codes 0 to 127, so any character
				// from 128 up fails the first test. A character whose entry does not start with
				// '%' is rejected too: letters, digits, "-_.~", a repeat of a character set
				// earlier in the loop, and space once spaceIsPlus has made it "+". With asSelf
				// "/:" both '/' and ':' are written literally.
				byte b = (byte) ((byte) ch & 0xff);
				if (b != (short) ch || pctEncoding[b].charAt(0) != '%')
					throw new IllegalArgumentException("illegal character '"
							+ ch + "'");
				pctEncoding[b] = "" + ch;
				nSet++;
			}
			// Three output characters per input character is the most an ASCII character can need.
			// The builder grows on its own for longer escapes of non-ASCII characters.
			StringBuilder val = new StringBuilder(src.length() * 3);
			for (int i = 0; i < src.length(); i++) {
				char ch = src.charAt(i);
				// Values below 128 index the table directly. Larger characters are turned into
				// bytes by HybridUTF8Charset.encodeCharacter, and each byte indexes the table as
				// an unsigned value. A byte of 128 or more always gets a '%' escape, because only
				// entries below 128 are ever changed.
				int ci = (int) ch & 0x0000ffff;
				if (ci < 128)
					val.append(pctEncoding[ci]);
				else {
					byte[] hex = HybridUTF8Charset.encodeCharacter(ch);
					for (int j = 0; j < hex.length; j++)
						val.append(pctEncoding[0xff & hex[j]]);
				}
			}
			return val.toString();
			} finally {
			if (spaceIsPlus)
				pctEncoding[' '] = "%20";
			// Only the first nSet characters of asSelf were applied, so a rejected character and
			// those after it are left alone. The restored escape is rebuilt with hexFor, exactly
			// as the static block made it.
			for (int i = 0; i < nSet; i++) {
				char c = asSelf.charAt(i);
				pctEncoding[(byte) c] = "%" + hexFor((byte) c);
			}
			}
		}
	}

	public static ByteBuffer urlEncode(ByteBuffer buf) {
		// Delegates with spaces written as "%20".
		return urlEncode(buf, false);
	}

	public static ByteBuffer urlEncode(ByteBuffer buf, boolean spaceIsPlus) {
		// A buffer whose position has reached its limit, such as one just filled by put, is read
		// again from index 0. An empty buffer gives a zero-length result.
		if (buf.position() == buf.limit())
			buf.rewind();
		// Starts with 10% more room than the input and grows through bigger, by at least the three
		// bytes of an escape, when an escape would not fit.
		ByteBuffer out = ByteBuffer.wrap(new byte[(int) (buf.remaining() * 1.1)]);
		while (buf.hasRemaining()) {
			// With 10 input bytes the output starts with room for 11. After three escapes the
			// position is 9, so before the fourth byte is read the buffer grows to 11 + 3 + (int)
			// (1.2 * 7) = 22.
			if (out.position() + 3 > out.capacity())
				out = bigger(out, out.capacity()
						+ 3 + (int) (1.2 * buf.remaining()));
			byte b = buf.get();
			if (b == ' ' && spaceIsPlus) {
				out.put((byte) '+');
			} else {
				// The unsigned value indexes the table, so bytes from 128 to 255 become escapes
				// such as "%E9" instead of a negative index.
				String hex = pctEncoding[b & 0xff];
				for (int i = 0; i < hex.length(); i++)
					out.put((byte) hex.charAt(i));
			}
		}
		out.flip();
		// flip then slice gives a buffer that starts at 0 with its limit at the encoded length. It
		// shares the larger backing array.
		return out.slice();
	}

	public static ByteBuffer urlDecode(ByteBuffer buf) {
		// Same rewind rule as urlEncode: a buffer with its position at its limit is read from
		// index 0.
		if (buf.position() == buf.limit())
			buf.rewind();
		// Decoding never lengthens the data, since a three-byte escape becomes one byte, so the
		// input length is always enough room.
		ByteBuffer out = ByteBuffer.wrap(new byte[buf.remaining()]);
		while (buf.hasRemaining()) {
			byte b = buf.get();
			// A '+' is copied as '+'. Only '%' escapes are decoded, so output from urlEncode with
			// spaceIsPlus keeps its plus signs.
			if (b != '%') {
				out.put(b);
			} else {
				// A '%' with fewer than two bytes after it makes get throw
				// BufferUnderflowException.
				int x1 = buf.get();
				int x2 = buf.get();
				// Each digit is looked up in unhexVal, which accepts both letter cases: "%4a"
				// gives (4 << 4) | 10 = 0x4A.
				out.put((byte) ((unhexVal[x1 & 0xff] << 4) | (unhexVal[x2 & 0xff] & 0x000f)));
			}
		}
		out.flip();
		return out.slice();
	}

	/**
	 * ---------------------------------------------------------------------------
	 * ----- UU encoding. Traditional Unix 6-bit printable in lines with prefix
	 * binary length code, max 45 bytes per line, between "begin" and "end"
	 * lines.
	 * ---------------------------------------------------------------------------
	 * -----
	 */

	static String uuFilename = null;

	public static ByteBuffer uuencode(ByteBuffer data, String mode,
			String fileName) {
		// rewind means the whole buffer up to its limit is encoded, whatever its position. Later
		// reads use absolute indexes, so the position stays at 0.
		int datalen = data.rewind().remaining();
		// Every started group of three bytes makes four characters: 10 bytes give 4 groups and 16
		// characters.
		int nquads = (datalen + 2) / 3;
		int reslen = nquads * 4;

		// header and trailer lines
		reslen += 20 + fileName.length();

		// Pads or cuts the mode to three characters: "7" becomes "766", an empty mode becomes
		// "666", and "0644" becomes "064".
		mode = (mode + "666").substring(0, 3);
		// Each full line of 15 groups also needs a length byte and a newline, two bytes in all. A
		// shorter last line adds two more, and two are added on top. With 45 bytes that is 60
		// characters, 2 for the line, 2 more, and 20 plus the name for the header and trailer.
		reslen += nquads / 15 * 2; // breaks every 15 quads
		if (nquads % 15 != 0)
			reslen += 2;
		reslen += 2;

		ByteBuffer result = ByteBuffer.allocate(reslen);
		String hdr = "begin " + mode + " " + fileName + "\n";
		for (int i = 0; i < hdr.length(); i++)
			result.put((byte) hdr.charAt(i));
		int dx = 0;
		int linelen = 0;
		// Covers whole three-byte groups only. The one or two bytes left over are handled after
		// the loop.
		while (dx < datalen - 2) {
			// Each line starts with its byte count plus 0x20. A full line of 45 bytes starts with
			// 'M', and a last line holding 10 bytes starts with '*'.
			if (linelen == 0) {
				int len = Math.min(45, datalen - dx);
				result.put((byte) (len + 0x20));
			}
			// Packs three bytes into 24 bits and splits them into four 6-bit values, each written
			// plus 0x20. "Cat" gives 16, 54, 5 and 52, so it is written "0V%T". A value of 0 comes
			// out as a space here, while the padding below uses '`'.
			int buf = (0xff & data.get(dx)) << 16
					| (0xff & data.get(dx + 1)) << 8
					| (0xff & data.get(dx + 2));
			dx += 3;
			result.put((byte) (((buf >> 18) & 0x3f) + 0x20));
			result.put((byte) (((buf >> 12) & 0x3f) + 0x20));
			result.put((byte) (((buf >> 6) & 0x3f) + 0x20));
			result.put((byte) ((buf & 0x3f) + 0x20));
			linelen += 4;
			// 60 characters are 15 groups, or 45 bytes, which is the largest count a line carries.
			if (linelen == 60) {
				linelen = 0;
				result.put((byte) '\n');
			}
		}
		// Two leftover bytes give three data characters and one '`'. One byte gives two characters
		// and two '`'. A new line with its own count is opened only if the last full group ended a
		// line.
		if (datalen - dx != 0) {
			if (linelen == 0) {
				int len = datalen - dx;
				result.put((byte) (len + 0x20));
			}
			if (datalen - dx == 2) {
				int buf = (0xff & data.get(dx)) << 16
						| (0xff & data.get(dx + 1)) << 8;
				result.put((byte) (((buf >> 18) & 0x3f) + 0x20));
				result.put((byte) (((buf >> 12) & 0x3f) + 0x20));
				result.put((byte) (((buf >> 6) & 0x3f) + 0x20));
				result.put((byte) '`');
			} else {
				int buf = (0xff & data.get(dx)) << 16;
				result.put((byte) (((buf >> 18) & 0x3f) + 0x20));
				result.put((byte) (((buf >> 12) & 0x3f) + 0x20));
				result.put((byte) '`');
				result.put((byte) '`');
			}
			linelen += 4;
		}
		// Ends a partial last line, since a full one already has its newline. The '`' line that
		// follows carries a count of 0, which uudecode takes as the end of data.
		if (linelen != 0)
			result.put((byte) '\n');
		result.put((byte) '`');
		result.put((byte) '\n');
		result.put((byte) 'e');
		result.put((byte) 'n');
		result.put((byte) 'd');
		result.put((byte) '\n');
		// flip leaves position 0 and the limit after "end\n", and the capacity can be larger.
		// Empty input gives only the begin line, the '`' line and "end".
		result.flip();
		return result;
	}

	/**
	 * Returns the name read from the header by the most recent uudecode call, or null if that
	 * input lacked a "begin" line. Every caller shares the value.
	 */
	public static String getUUFilename() {
		return uuFilename;
	}

	public static ByteBuffer uudecode(ByteBuffer data) {
		// Decoding always starts at index 0, whatever the buffer's position.
		int datalen = data.rewind().remaining();
		byte b;
		// The header test needs more than ten bytes, then "begin " and a first mode digit from 0
		// to 7. Because the conditions short-circuit, reading stops at the first byte that does
		// not match.
		if (   datalen > 10
				&& data.get() == 'b'
				&& data.get() == 'e'
				&& data.get() == 'g'
				&& data.get() == 'i'
				&& data.get() == 'n'
				&& data.get() == ' '
				&& (b = data.get()) >= '0'
				&& b <= '7') {
			// rest of the mode and the separating space
			data.get();
			data.get();
			data.get();
			// The name runs to the next '\n' or to the end of input. A CR before the newline stays
			// in the name.
			StringBuilder fname = new StringBuilder(32);
			while (   data.remaining() > 0
			       && (b = data.get()) != '\n') {
				fname.append((char) b);
			}
			uuFilename = fname.toString();
		} else {
			// a failed header test has read some of the data: it starts again from the beginning
			data.rewind();
			uuFilename = null;
		}

		// The first pass only sizes the output. For each line it adds the count, skips 4 *
		// ceil(count / 3) characters, and scans past the next '\n', so a trailing CR or padding is
		// passed over. A count of 0 ends the pass before the "end" line is reached.
		int datastart = data.position();
		int reslen = 0;
		while (data.remaining() > 0) {
			// '`' minus 0x20 is 0x40, and masking with 0x3f turns it into 0, so '`' and space both
			// read as zero. 'M' gives 45, so 15 groups, or 60 characters, are skipped.
			int linelen = (data.get() - 0x20) & 0x3f;
			if (linelen == 0)
				break;
			reslen += linelen;
			int nq = (linelen + 2) / 3;
			int p = data.position();
			// Input cut off inside a line makes position throw IllegalArgumentException or get
			// throw BufferUnderflowException.
			data.position(p + 4 * nq);
			while (data.get() != '\n') {
			}
		}
		// Exactly the counted size, so the second pass fills the buffer with no growth.
		ByteBuffer result = ByteBuffer.allocate(reslen);
		// The second pass starts again just after the header, or at 0 when there was none.
		data.position(datastart);
		while (data.remaining() > 0) {
			int linelen = (data.get() - 0x20) & 0x3f;
			if (linelen == 0)
				break;
			// Each full group turns four characters back into 24 bits and three bytes, and the
			// remaining count drops by 3 per group.
			for (; linelen > 2; linelen -= 3) {
				int shrg = (((data.get() - 0x20) & 0x3f) << 18)
						+ (((data.get() - 0x20) & 0x3f) << 12)
						+ (((data.get() - 0x20) & 0x3f) << 6)
						+ ((data.get() - 0x20) & 0x3f);
				result.put((byte) (shrg >> 16));
				result.put((byte) (shrg >> 8));
				result.put((byte) shrg);
			}
			// One or two bytes remain. Two characters give the first byte, and a third character
			// gives the second. With a count of 10, three groups make nine bytes and the last two
			// characters make the tenth.
			if (linelen > 0) {
				int shrg = (((data.get() - 0x20) & 0x3f) << 18)
						+ (((data.get() - 0x20) & 0x3f) << 12);
				result.put((byte) (shrg >> 16));
				if (linelen > 1) {
					shrg += ((data.get() - 0x20) & 0x3f) << 6;
					result.put((byte) (shrg >> 8));
				}
			}
			// Skips the '`' padding and any CR up to the newline, so the next line's count byte is
			// read next.
			while (data.get() != '\n') {
			}
		}
		// Position 0 and limit at the decoded length, which fills the buffer exactly.
		result.flip();
		return result;
	}

	/**
	 * ---------------------------------------------------------------------------
	 * ----- Java unicode escape encoding. Only the encoder is provided.
	 * ---------------------------------------------------------------------------
	 * -----
	 */


	/**
	 * Generates a String in which every character outside printable ASCII
	 * (space through tilde) is written as a backslash, "u" and four hex digits.
	 */
	public static String escapeUnicode(String data) {
		StringBuilder res = new StringBuilder();
		for (int i = 0; i < data.length(); i++) {
			char c = data.charAt(i);
			// Space through '~' are kept. DEL (127) and every control character, newline and tab
			// among them, are escaped.
			if (c >= ' ' && c <= '~')
				res.append("" + c);
			else
				res.append("\\u").append(String.format("%04x", (int) c));
		}
		return res.toString();
	}

	/**
	 * ---------------------------------------------------------------------------
	 * ----- Base64 encoding and decoding.
	 * ---------------------------------------------------------------------------
	 * -----
	 */

	final static byte[] base64Codes = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H',
			'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U',
			'V', 'W', 'X', 'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h',
			'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u',
			'v', 'w', 'x', 'y', 'z', '0', '1', '2', '3', '4', '5', '6', '7',
			'8', '9', '+', '/' };

	/**
	 * -2 marks a byte to skip, -1 marks '=', which ends decoding, and 0 to 63 are digit values.
	 * The table is indexed by the unsigned byte.
	 */
	final static short[] base64Decodes = new short[256];

	static {
		for (int i = 0; i < 256; i++)
			base64Decodes[i] = -2;
		base64Decodes['='] = -1;
		for (int i = 0; i < base64Codes.length; i++)
			base64Decodes[base64Codes[i]] = (short) i;
		// Other alphabets decode as well: '-', '.' and '~' read as 62, and '_', ',' and ':' read
		// as 63. URL-safe text using "-" and "_" therefore gives the same bytes as "+" and "/".
		base64Decodes['-'] = 62;
		base64Decodes['.'] = 62;
		base64Decodes['~'] = 62;

		base64Decodes['_'] = 63;
		base64Decodes[','] = 63;
		base64Decodes[':'] = 63;
	}

	static final int BASE64LINELEN = 76;

	public static ByteBuffer encodeBase64(ByteBuffer data) {
		// A buffer with nothing remaining is taken as just filled and is read from index 0.
		if (data.remaining() == 0)
			data.rewind();
		int datalen = data.remaining();
		// Four characters per started group, plus a CR LF for each full 76-character line. 57
		// bytes give 76 characters and one CR LF, 78 in all, so output ending on a full line ends
		// with CR LF.
		int reslen = (datalen + 2) / 3;
		reslen *= 4;
		reslen += 2 * (reslen / BASE64LINELEN);
		ByteBuffer result = ByteBuffer.allocate(reslen);
		int linelen = 0;
		// Unlike uuencode, this reads with relative get, so the input's position ends at its
		// limit.
		while (data.remaining() > 2) {
			int buf = (0xff & data.get()) << 16
					| (0xff & data.get()) << 8
					| (0xff & data.get());
			result.put(base64Codes[(buf >> 18) & 0x3f]);
			result.put(base64Codes[(buf >> 12) & 0x3f]);
			result.put(base64Codes[(buf >> 6) & 0x3f]);
			result.put(base64Codes[buf & 0x3f]);
			linelen += 4;
			if (linelen == BASE64LINELEN) {
				linelen = 0;
				result.put((byte) '\r');
				result.put((byte) '\n');
			}
		}
		// "Ma" gives 19, 22 and 4, so it is written "TWE=". "M" gives "TQ==". The padded group
		// comes after the line-length check, so it never starts a new line.
		switch (data.remaining()) {
		case 2: {
			int buf = (0xff & data.get()) << 16 | (0xff & data.get()) << 8;
			result.put(base64Codes[(buf >> 18) & 0x3f]);
			result.put(base64Codes[(buf >> 12) & 0x3f]);
			result.put(base64Codes[(buf >> 6) & 0x3f]);
			result.put((byte) '=');
			break;
		}
		case 1: {
			int buf = (0xff & data.get()) << 16;
			result.put(base64Codes[(buf >> 18) & 0x3f]);
			result.put(base64Codes[(buf >> 12) & 0x3f]);
			result.put((byte) '=');
			result.put((byte) '=');
			break;
		}
		}
		result.flip();
		return result;
	}

	public static ByteBuffer lowBytes(String s) {
		int slen = s.length();
		ByteBuffer buf = ByteBuffer.wrap(new byte[slen]);
		for (int i = 0; i < slen; i++) {
			// Keeps only the low eight bits of each char: 'é' gives 0xE9, and the euro sign U+20AC
			// gives 0xAC.
			buf.put((byte) s.charAt(i));
		}
		// Returned with its position at the end, not flipped. encodeBase64 and decodeBase64 rewind
		// a buffer with nothing remaining, so lowBytes(s) can be handed to them directly.
		return buf;
	}

	public static ByteBuffer decodeBase64(ByteBuffer data) {
		// Same rule as encodeBase64: nothing remaining means the buffer is read from index 0.
		if (data.remaining() == 0)
			data.rewind();
		// Room starts at the input length, since four characters make only three bytes.
		ByteBuffer result = ByteBuffer.allocate(data.remaining());
		int shrg = 0;
		int sx = 0;
		loop: while (data.remaining() > 0) {
			byte b = data.get();
			// CR, LF, spaces and every byte not in the table are skipped without notice.
			short v = base64Decodes[0x00ff & b];
			if (v == -2)
				continue;
			// The first '=' ends decoding, and anything after it is ignored.
			if (v == -1)
				break loop;
			// shrg is not cleared between groups. Older bits move upward and fall outside the low
			// 24 bits that the casts below read.
			shrg = (shrg << 6) | (v & 0xff);
			sx++;
			if (sx == 4) {
				// Five free bytes leave room for this group's three bytes and for the one or two
				// that a partial group adds after the loop without a check. A four-character input
				// finds only four free bytes and gets a five-byte buffer.
				if (result.remaining() < 5)
					result = bigger(result, Math.max(5, data.remaining()));
				result.put((byte) (shrg >> 16));
				result.put((byte) (shrg >> 8));
				result.put((byte) shrg);
				sx = 0;
			}
		}
		// Leftover digits: two give 12 bits and one byte, three give 18 bits and two bytes, and
		// one gives no byte at all. "TWE=" leaves 19, 22 and 4, and shifting out the two extra
		// bits gives 0x4D61, which is "Ma".
		switch (sx) {
		case 2:
			result.put((byte) (shrg >> 4));
			break;
		case 3:
			shrg >>= 2;
			result.put((byte) (shrg >> 8));
			result.put((byte) shrg);
			break;
		}
		result.flip();
		// slice starts the result at 0 with its limit at the decoded length. It shares the backing
		// array.
		return result.slice();
	}

	/**
	 * ----------------------------------------------------------------
	 * Entification and de-entification
	 * ----------------------------------------------------------------
	 */

	final static HashMap<Character, String> entityMap = new HashMap<Character, String>(2500);
	/**
	 * Keys include the '&' and ';', as in "&lt;", and are case-sensitive. "&lt;" gives U+003C
	 * while "&Lt;" gives U+226A.
	 */
	final static HashMap<String, Character> deEntityMap = new HashMap<String, Character>(2500);

	/**
	 * Each row pairs a name, with its '&' and ';', with its code point as four hex digits. Every
	 * code here fits in a single char.
	 */
	static private final String entityDefs[][] = {
			{ "&NewLine;", "000A" }, { "&apos;", "0027" },
			{ "&bsol;", "005C" }, { "&Tab;", "0009" },
			{ "&excl;", "0021" }, { "&QUOT;", "0022" }, { "&quot;", "0022" },
			{ "&num;", "0023" }, { "&dollar;", "0024" },
			{ "&percnt;", "0025" }, { "&AMP;", "0026" }, { "&amp;", "0026" },
			{ "&lpar;", "0028" }, { "&rpar;", "0029" }, { "&ast;", "002A" },
			{ "&midast;", "002A" }, { "&plus;", "002B" },
			{ "&comma;", "002C" }, { "&period;", "002E" }, { "&sol;", "002F" },
			{ "&colon;", "003A" }, { "&semi;", "003B" }, { "&LT;", "003C" },
			{ "&lt;", "003C" }, { "&equals;", "003D" }, { "&GT;", "003E" },
			{ "&gt;", "003E" }, { "&quest;", "003F" }, { "&commat;", "0040" },
			{ "&lbrack;", "005B" }, { "&lsqb;", "005B" },
			{ "&rbrack;", "005D" }, { "&rsqb;", "005D" }, { "&Hat;", "005E" },
			{ "&lowbar;", "005F" }, { "&UnderBar;", "005F" },
			{ "&DiacriticalGrave;", "0060" }, { "&grave;", "0060" },
			{ "&lbrace;", "007B" }, { "&lcub;", "007B" },
			{ "&verbar;", "007C" }, { "&vert;", "007C" },
			{ "&VerticalLine;", "007C" }, { "&rbrace;", "007D" },
			{ "&rcub;", "007D" }, { "&nbsp;", "00A0" },
			{ "&NonBreakingSpace;", "00A0" }, { "&iexcl;", "00A1" },
			{ "&cent;", "00A2" }, { "&pound;", "00A3" },
			{ "&curren;", "00A4" }, { "&yen;", "00A5" },
			{ "&brvbar;", "00A6" }, { "&sect;", "00A7" }, { "&die;", "00A8" },
			{ "&Dot;", "00A8" }, { "&DoubleDot;", "00A8" },
			{ "&uml;", "00A8" }, { "&COPY;", "00A9" }, { "&copy;", "00A9" },
			{ "&ordf;", "00AA" }, { "&laquo;", "00AB" }, { "&not;", "00AC" },
			{ "&shy;", "00AD" }, { "&circledR;", "00AE" }, { "&REG;", "00AE" },
			{ "&reg;", "00AE" }, { "&macr;", "00AF" }, { "&strns;", "00AF" },
			{ "&deg;", "00B0" }, { "&PlusMinus;", "00B1" },
			{ "&plusmn;", "00B1" }, { "&pm;", "00B1" }, { "&sup2;", "00B2" },
			{ "&sup3;", "00B3" }, { "&acute;", "00B4" },
			{ "&DiacriticalAcute;", "00B4" }, { "&micro;", "00B5" },
			{ "&para;", "00B6" }, { "&CenterDot;", "00B7" },
			{ "&centerdot;", "00B7" }, { "&middot;", "00B7" },
			{ "&cedil;", "00B8" }, { "&Cedilla;", "00B8" },
			{ "&sup1;", "00B9" }, { "&ordm;", "00BA" }, { "&raquo;", "00BB" },
			{ "&frac14;", "00BC" }, { "&frac12;", "00BD" },
			{ "&half;", "00BD" }, { "&frac34;", "00BE" },
			{ "&iquest;", "00BF" }, { "&Agrave;", "00C0" },
			{ "&Aacute;", "00C1" }, { "&Acirc;", "00C2" },
			{ "&Atilde;", "00C3" }, { "&Auml;", "00C4" }, { "&angst;", "00C5" },
			{ "&Aring;", "00C5" }, { "&AElig;", "00C6" },
			{ "&Ccedil;", "00C7" }, { "&Egrave;", "00C8" },
			{ "&Eacute;", "00C9" }, { "&Ecirc;", "00CA" }, { "&Euml;", "00CB" },
			{ "&Igrave;", "00CC" }, { "&Iacute;", "00CD" },
			{ "&Icirc;", "00CE" }, { "&Iuml;", "00CF" }, { "&ETH;", "00D0" },
			{ "&Ntilde;", "00D1" }, { "&Ograve;", "00D2" },
			{ "&Oacute;", "00D3" }, { "&Ocirc;", "00D4" },
			{ "&Otilde;", "00D5" }, { "&Ouml;", "00D6" }, { "&times;", "00D7" },
			{ "&Oslash;", "00D8" }, { "&Ugrave;", "00D9" },
			{ "&Uacute;", "00DA" }, { "&Ucirc;", "00DB" }, { "&Uuml;", "00DC" },
			{ "&Yacute;", "00DD" }, { "&THORN;", "00DE" },
			{ "&szlig;", "00DF" }, { "&agrave;", "00E0" },
			{ "&aacute;", "00E1" }, { "&acirc;", "00E2" },
			{ "&atilde;", "00E3" }, { "&auml;", "00E4" }, { "&aring;", "00E5" },
			{ "&aelig;", "00E6" }, { "&ccedil;", "00E7" },
			{ "&egrave;", "00E8" }, { "&eacute;", "00E9" },
			{ "&ecirc;", "00EA" }, { "&euml;", "00EB" }, { "&igrave;", "00EC" },
			{ "&iacute;", "00ED" }, { "&icirc;", "00EE" }, { "&iuml;", "00EF" },
			{ "&eth;", "00F0" }, { "&ntilde;", "00F1" }, { "&ograve;", "00F2" },
			{ "&oacute;", "00F3" }, { "&ocirc;", "00F4" },
			{ "&otilde;", "00F5" }, { "&ouml;", "00F6" }, { "&div;", "00F7" },
			{ "&divide;", "00F7" }, { "&oslash;", "00F8" },
			{ "&ugrave;", "00F9" }, { "&uacute;", "00FA" },
			{ "&ucirc;", "00FB" }, { "&uuml;", "00FC" }, { "&yacute;", "00FD" },
			{ "&thorn;", "00FE" }, { "&yuml;", "00FF" }, { "&Amacr;", "0100" },
			{ "&amacr;", "0101" }, { "&Abreve;", "0102" },
			{ "&abreve;", "0103" }, { "&Aogon;", "0104" },
			{ "&aogon;", "0105" }, { "&Cacute;", "0106" },
			{ "&cacute;", "0107" }, { "&Ccirc;", "0108" },
			{ "&ccirc;", "0109" }, { "&Cdot;", "010A" }, { "&cdot;", "010B" },
			{ "&Ccaron;", "010C" }, { "&ccaron;", "010D" },
			{ "&Dcaron;", "010E" }, { "&dcaron;", "010F" },
			{ "&Dstrok;", "0110" }, { "&dstrok;", "0111" },
			{ "&Emacr;", "0112" }, { "&emacr;", "0113" }, { "&Edot;", "0116" },
			{ "&edot;", "0117" }, { "&Eogon;", "0118" }, { "&eogon;", "0119" },
			{ "&Ecaron;", "011A" }, { "&ecaron;", "011B" },
			{ "&Gcirc;", "011C" }, { "&gcirc;", "011D" },
			{ "&Gbreve;", "011E" }, { "&gbreve;", "011F" }, { "&Gdot;", "0120" },
			{ "&gdot;", "0121" }, { "&Gcedil;", "0122" },
			{ "&Hcirc;", "0124" }, { "&hcirc;", "0125" },
			{ "&Hstrok;", "0126" }, { "&hstrok;", "0127" },
			{ "&Itilde;", "0128" }, { "&itilde;", "0129" },
			{ "&Imacr;", "012A" }, { "&imacr;", "012B" }, { "&Iogon;", "012E" },
			{ "&iogon;", "012F" }, { "&Idot;", "0130" }, { "&imath;", "0131" },
			{ "&inodot;", "0131" }, { "&IJlig;", "0132" },
			{ "&ijlig;", "0133" }, { "&Jcirc;", "0134" },
			{ "&jcirc;", "0135" }, { "&Kcedil;", "0136" },
			{ "&kcedil;", "0137" }, { "&kgreen;", "0138" },
			{ "&Lacute;", "0139" }, { "&lacute;", "013A" },
			{ "&Lcedil;", "013B" }, { "&lcedil;", "013C" },
			{ "&Lcaron;", "013D" }, { "&lcaron;", "013E" },
			{ "&Lmidot;", "013F" }, { "&lmidot;", "0140" },
			{ "&Lstrok;", "0141" }, { "&lstrok;", "0142" },
			{ "&Nacute;", "0143" }, { "&nacute;", "0144" },
			{ "&Ncedil;", "0145" }, { "&ncedil;", "0146" },
			{ "&Ncaron;", "0147" }, { "&ncaron;", "0148" },
			{ "&napos;", "0149" }, { "&ENG;", "014A" }, { "&eng;", "014B" },
			{ "&Omacr;", "014C" }, { "&omacr;", "014D" },
			{ "&Odblac;", "0150" }, { "&odblac;", "0151" },
			{ "&OElig;", "0152" }, { "&oelig;", "0153" },
			{ "&Racute;", "0154" }, { "&racute;", "0155" },
			{ "&Rcedil;", "0156" }, { "&rcedil;", "0157" },
			{ "&Rcaron;", "0158" }, { "&rcaron;", "0159" },
			{ "&Sacute;", "015A" }, { "&sacute;", "015B" },
			{ "&Scirc;", "015C" }, { "&scirc;", "015D" }, { "&Scedil;", "015E" },
			{ "&scedil;", "015F" }, { "&Scaron;", "0160" },
			{ "&scaron;", "0161" }, { "&Tcedil;", "0162" },
			{ "&tcedil;", "0163" }, { "&Tcaron;", "0164" },
			{ "&tcaron;", "0165" }, { "&Tstrok;", "0166" },
			{ "&tstrok;", "0167" }, { "&Utilde;", "0168" },
			{ "&utilde;", "0169" }, { "&Umacr;", "016A" },
			{ "&umacr;", "016B" }, { "&Ubreve;", "016C" },
			{ "&ubreve;", "016D" }, { "&Uring;", "016E" }, { "&uring;", "016F" },
			{ "&Udblac;", "0170" }, { "&udblac;", "0171" },
			{ "&Uogon;", "0172" }, { "&uogon;", "0173" }, { "&Wcirc;", "0174" },
			{ "&wcirc;", "0175" }, { "&Ycirc;", "0176" }, { "&ycirc;", "0177" },
			{ "&Yuml;", "0178" }, { "&Zacute;", "0179" },
			{ "&zacute;", "017A" }, { "&Zdot;", "017B" }, { "&zdot;", "017C" },
			{ "&Zcaron;", "017D" }, { "&zcaron;", "017E" },
			{ "&fnof;", "0192" }, { "&imped;", "01B5" }, { "&gacute;", "01F5" },
			{ "&jmath;", "0237" }, { "&circ;", "02C6" }, { "&caron;", "02C7" },
			{ "&Hacek;", "02C7" }, { "&Breve;", "02D8" },
			{ "&breve;", "02D8" }, { "&DiacriticalDot;", "02D9" },
			{ "&dot;", "02D9" }, { "&ring;", "02DA" }, { "&ogon;", "02DB" },
			{ "&DiacriticalTilde;", "02DC" }, { "&tilde;", "02DC" },
			{ "&dblac;", "02DD" }, { "&DiacriticalDoubleAcute;", "02DD" },
			{ "&DownBreve;", "0311" }, { "&Alpha;", "0391" },
			{ "&Beta;", "0392" }, { "&Gamma;", "0393" }, { "&Delta;", "0394" },
			{ "&Epsilon;", "0395" }, { "&Zeta;", "0396" }, { "&Eta;", "0397" },
			{ "&Theta;", "0398" }, { "&Iota;", "0399" }, { "&Kappa;", "039A" },
			{ "&Lambda;", "039B" }, { "&Mu;", "039C" }, { "&Nu;", "039D" },
			{ "&Xi;", "039E" }, { "&Omicron;", "039F" }, { "&Pi;", "03A0" },
			{ "&Rho;", "03A1" }, { "&Sigma;", "03A3" }, { "&Tau;", "03A4" },
			{ "&Upsilon;", "03A5" }, { "&Phi;", "03A6" }, { "&Chi;", "03A7" },
			{ "&Psi;", "03A8" }, { "&ohm;", "03A9" }, { "&Omega;", "03A9" },
			{ "&alpha;", "03B1" }, { "&beta;", "03B2" }, { "&gamma;", "03B3" },
			{ "&delta;", "03B4" }, { "&epsi;", "03B5" },
			{ "&epsilon;", "03B5" }, { "&zeta;", "03B6" }, { "&eta;", "03B7" },
			{ "&theta;", "03B8" }, { "&iota;", "03B9" }, { "&kappa;", "03BA" },
			{ "&lambda;", "03BB" }, { "&mu;", "03BC" }, { "&nu;", "03BD" },
			{ "&xi;", "03BE" }, { "&omicron;", "03BF" }, { "&pi;", "03C0" },
			{ "&rho;", "03C1" }, { "&sigmaf;", "03C2" },
			{ "&sigmav;", "03C2" }, { "&varsigma;", "03C2" },
			{ "&sigma;", "03C3" }, { "&tau;", "03C4" }, { "&upsi;", "03C5" },
			{ "&upsilon;", "03C5" }, { "&phi;", "03C6" }, { "&chi;", "03C7" },
			{ "&psi;", "03C8" }, { "&omega;", "03C9" },
			{ "&thetasym;", "03D1" }, { "&thetav;", "03D1" },
			{ "&vartheta;", "03D1" }, { "&Upsi;", "03D2" },
			{ "&upsih;", "03D2" }, { "&phiv;", "03D5" },
			{ "&straightphi;", "03D5" }, { "&varphi;", "03D5" },
			{ "&piv;", "03D6" }, { "&varpi;", "03D6" }, { "&Gammad;", "03DC" },
			{ "&digamma;", "03DD" }, { "&gammad;", "03DD" },
			{ "&kappav;", "03F0" }, { "&varkappa;", "03F0" },
			{ "&rhov;", "03F1" }, { "&varrho;", "03F1" }, { "&epsiv;", "03F5" },
			{ "&straightepsilon;", "03F5" }, { "&varepsilon;", "03F5" },
			{ "&backepsilon;", "03F6" }, { "&bepsi;", "03F6" },
			{ "&IOcy;", "0401" }, { "&DJcy;", "0402" }, { "&GJcy;", "0403" },
			{ "&Jukcy;", "0404" }, { "&DScy;", "0405" }, { "&Iukcy;", "0406" },
			{ "&YIcy;", "0407" }, { "&Jsercy;", "0408" }, { "&LJcy;", "0409" },
			{ "&NJcy;", "040A" }, { "&TSHcy;", "040B" }, { "&KJcy;", "040C" },
			{ "&Ubrcy;", "040E" }, { "&DZcy;", "040F" }, { "&Acy;", "0410" },
			{ "&Bcy;", "0411" }, { "&Vcy;", "0412" }, { "&Gcy;", "0413" },
			{ "&Dcy;", "0414" }, { "&IEcy;", "0415" }, { "&ZHcy;", "0416" },
			{ "&Zcy;", "0417" }, { "&Icy;", "0418" }, { "&Jcy;", "0419" },
			{ "&Kcy;", "041A" }, { "&Lcy;", "041B" }, { "&Mcy;", "041C" },
			{ "&Ncy;", "041D" }, { "&Ocy;", "041E" }, { "&Pcy;", "041F" },
			{ "&Rcy;", "0420" }, { "&Scy;", "0421" }, { "&Tcy;", "0422" },
			{ "&Ucy;", "0423" }, { "&Fcy;", "0424" }, { "&KHcy;", "0425" },
			{ "&TScy;", "0426" }, { "&CHcy;", "0427" }, { "&SHcy;", "0428" },
			{ "&SHCHcy;", "0429" }, { "&HARDcy;", "042A" },
			{ "&Ycy;", "042B" }, { "&SOFTcy;", "042C" }, { "&Ecy;", "042D" },
			{ "&YUcy;", "042E" }, { "&YAcy;", "042F" }, { "&acy;", "0430" },
			{ "&bcy;", "0431" }, { "&vcy;", "0432" }, { "&gcy;", "0433" },
			{ "&dcy;", "0434" }, { "&iecy;", "0435" }, { "&zhcy;", "0436" },
			{ "&zcy;", "0437" }, { "&icy;", "0438" }, { "&jcy;", "0439" },
			{ "&kcy;", "043A" }, { "&lcy;", "043B" }, { "&mcy;", "043C" },
			{ "&ncy;", "043D" }, { "&ocy;", "043E" }, { "&pcy;", "043F" },
			{ "&rcy;", "0440" }, { "&scy;", "0441" }, { "&tcy;", "0442" },
			{ "&ucy;", "0443" }, { "&fcy;", "0444" }, { "&khcy;", "0445" },
			{ "&tscy;", "0446" }, { "&chcy;", "0447" }, { "&shcy;", "0448" },
			{ "&shchcy;", "0449" }, { "&hardcy;", "044A" },
			{ "&ycy;", "044B" }, { "&softcy;", "044C" }, { "&ecy;", "044D" },
			{ "&yucy;", "044E" }, { "&yacy;", "044F" }, { "&iocy;", "0451" },
			{ "&djcy;", "0452" }, { "&gjcy;", "0453" }, { "&jukcy;", "0454" },
			{ "&dscy;", "0455" }, { "&iukcy;", "0456" }, { "&yicy;", "0457" },
			{ "&jsercy;", "0458" }, { "&ljcy;", "0459" },
			{ "&njcy;", "045A" }, { "&tshcy;", "045B" }, { "&kjcy;", "045C" },
			{ "&ubrcy;", "045E" }, { "&dzcy;", "045F" }, { "&ensp;", "2002" },
			{ "&emsp;", "2003" }, { "&emsp13;", "2004" },
			{ "&emsp14;", "2005" }, { "&numsp;", "2007" },
			{ "&puncsp;", "2008" }, { "&thinsp;", "2009" },
			{ "&ThinSpace;", "2009" }, { "&hairsp;", "200A" },
			{ "&VeryThinSpace;", "200A" }, { "&NegativeMediumSpace;", "200B" },
			{ "&NegativeThickSpace;", "200B" },
			{ "&NegativeThinSpace;", "200B" },
			{ "&NegativeVeryThinSpace;", "200B" },
			{ "&ZeroWidthSpace;", "200B" }, { "&zwnj;", "200C" },
			{ "&zwj;", "200D" }, { "&lrm;", "200E" }, { "&rlm;", "200F" },
			{ "&dash;", "2010" }, { "&hyphen;", "2010" },
			{ "&ndash;", "2013" }, { "&mdash;", "2014" },
			{ "&horbar;", "2015" }, { "&Verbar;", "2016" },
			{ "&Vert;", "2016" }, { "&lsquo;", "2018" },
			{ "&OpenCurlyQuote;", "2018" }, { "&CloseCurlyQuote;", "2019" },
			{ "&rsquo;", "2019" }, { "&rsquor;", "2019" },
			{ "&lsquor;", "201A" }, { "&sbquo;", "201A" },
			{ "&ldquo;", "201C" }, { "&OpenCurlyDoubleQuote;", "201C" },
			{ "&CloseCurlyDoubleQuote;", "201D" }, { "&rdquo;", "201D" },
			{ "&rdquor;", "201D" }, { "&bdquo;", "201E" },
			{ "&ldquor;", "201E" }, { "&dagger;", "2020" },
			{ "&Dagger;", "2021" }, { "&ddagger;", "2021" },
			{ "&bull;", "2022" }, { "&bullet;", "2022" }, { "&nldr;", "2025" },
			{ "&hellip;", "2026" }, { "&mldr;", "2026" },
			{ "&permil;", "2030" }, { "&pertenk;", "2031" },
			{ "&prime;", "2032" }, { "&Prime;", "2033" },
			{ "&tprime;", "2034" }, { "&backprime;", "2035" },
			{ "&bprime;", "2035" }, { "&lsaquo;", "2039" },
			{ "&rsaquo;", "203A" }, { "&oline;", "203E" },
			{ "&OverBar;", "203E" }, { "&caret;", "2041" },
			{ "&hybull;", "2043" }, { "&frasl;", "2044" },
			{ "&bsemi;", "204F" }, { "&qprime;", "2057" },
			{ "&MediumSpace;", "205F" }, { "&NoBreak;", "2060" },
			{ "&af;", "2061" }, { "&ApplyFunction;", "2061" },
			{ "&InvisibleTimes;", "2062" }, { "&it;", "2062" },
			{ "&ic;", "2063" }, { "&InvisibleComma;", "2063" },
			{ "&euro;", "20AC" }, { "&tdot;", "20DB" },
			{ "&TripleDot;", "20DB" }, { "&DotDot;", "20DC" },
			{ "&complexes;", "2102" }, { "&Copf;", "2102" },
			{ "&incare;", "2105" }, { "&gscr;", "210A" },
			{ "&hamilt;", "210B" }, { "&HilbertSpace;", "210B" },
			{ "&Hscr;", "210B" }, { "&Hfr;", "210C" },
			{ "&Poincareplane;", "210C" }, { "&Hopf;", "210D" },
			{ "&quaternions;", "210D" }, { "&planckh;", "210E" },
			{ "&hbar;", "210F" }, { "&hslash;", "210F" },
			{ "&planck;", "210F" }, { "&plankv;", "210F" },
			{ "&imagline;", "2110" }, { "&Iscr;", "2110" },
			{ "&Ifr;", "2111" }, { "&Im;", "2111" }, { "&image;", "2111" },
			{ "&imagpart;", "2111" }, { "&lagran;", "2112" },
			{ "&Laplacetrf;", "2112" }, { "&Lscr;", "2112" },
			{ "&ell;", "2113" }, { "&naturals;", "2115" },
			{ "&Nopf;", "2115" }, { "&numero;", "2116" },
			{ "&copysr;", "2117" }, { "&weierp;", "2118" },
			{ "&wp;", "2118" }, { "&Popf;", "2119" }, { "&primes;", "2119" },
			{ "&Qopf;", "211A" }, { "&rationals;", "211A" },
			{ "&realine;", "211B" }, { "&Rscr;", "211B" }, { "&Re;", "211C" },
			{ "&real;", "211C" }, { "&realpart;", "211C" },
			{ "&Rfr;", "211C" }, { "&reals;", "211D" }, { "&Ropf;", "211D" },
			{ "&rx;", "211E" }, { "&TRADE;", "2122" }, { "&trade;", "2122" },
			{ "&integers;", "2124" }, { "&Zopf;", "2124" },
			{ "&mho;", "2127" }, { "&zeetrf;", "2128" }, { "&Zfr;", "2128" },
			{ "&iiota;", "2129" }, { "&bernou;", "212C" },
			{ "&Bernoullis;", "212C" }, { "&Bscr;", "212C" },
			{ "&Cayleys;", "212D" }, { "&Cfr;", "212D" }, { "&escr;", "212F" },
			{ "&Escr;", "2130" }, { "&expectation;", "2130" },
			{ "&Fouriertrf;", "2131" }, { "&Fscr;", "2131" },
			{ "&Mellintrf;", "2133" }, { "&Mscr;", "2133" },
			{ "&phmmat;", "2133" }, { "&order;", "2134" },
			{ "&orderof;", "2134" }, { "&oscr;", "2134" },
			{ "&alefsym;", "2135" }, { "&aleph;", "2135" },
			{ "&beth;", "2136" }, { "&gimel;", "2137" },
			{ "&daleth;", "2138" }, { "&CapitalDifferentialD;", "2145" },
			{ "&DD;", "2145" }, { "&dd;", "2146" },
			{ "&DifferentialD;", "2146" }, { "&ee;", "2147" },
			{ "&ExponentialE;", "2147" }, { "&exponentiale;", "2147" },
			{ "&ii;", "2148" }, { "&ImaginaryI;", "2148" },
			{ "&frac13;", "2153" }, { "&frac23;", "2154" },
			{ "&frac15;", "2155" }, { "&frac25;", "2156" },
			{ "&frac35;", "2157" }, { "&frac45;", "2158" },
			{ "&frac16;", "2159" }, { "&frac56;", "215A" },
			{ "&frac18;", "215B" }, { "&frac38;", "215C" },
			{ "&frac58;", "215D" }, { "&frac78;", "215E" },
			{ "&larr;", "2190" }, { "&LeftArrow;", "2190" },
			{ "&leftarrow;", "2190" }, { "&ShortLeftArrow;", "2190" },
			{ "&slarr;", "2190" }, { "&ShortUpArrow;", "2191" },
			{ "&uarr;", "2191" }, { "&UpArrow;", "2191" },
			{ "&uparrow;", "2191" }, { "&rarr;", "2192" },
			{ "&RightArrow;", "2192" }, { "&rightarrow;", "2192" },
			{ "&ShortRightArrow;", "2192" }, { "&srarr;", "2192" },
			{ "&darr;", "2193" }, { "&DownArrow;", "2193" },
			{ "&downarrow;", "2193" }, { "&ShortDownArrow;", "2193" },
			{ "&harr;", "2194" }, { "&LeftRightArrow;", "2194" },
			{ "&leftrightarrow;", "2194" }, { "&UpDownArrow;", "2195" },
			{ "&updownarrow;", "2195" }, { "&varr;", "2195" },
			{ "&nwarr;", "2196" }, { "&nwarrow;", "2196" },
			{ "&UpperLeftArrow;", "2196" }, { "&nearr;", "2197" },
			{ "&nearrow;", "2197" }, { "&UpperRightArrow;", "2197" },
			{ "&LowerRightArrow;", "2198" }, { "&searr;", "2198" },
			{ "&searrow;", "2198" }, { "&LowerLeftArrow;", "2199" },
			{ "&swarr;", "2199" }, { "&swarrow;", "2199" },
			{ "&nlarr;", "219A" }, { "&nleftarrow;", "219A" },
			{ "&nrarr;", "219B" }, { "&nrightarrow;", "219B" },
			{ "&rarrw;", "219D" }, { "&rightsquigarrow;", "219D" },
			{ "&Larr;", "219E" }, { "&twoheadleftarrow;", "219E" },
			{ "&Uarr;", "219F" }, { "&Rarr;", "21A0" },
			{ "&twoheadrightarrow;", "21A0" }, { "&Darr;", "21A1" },
			{ "&larrtl;", "21A2" }, { "&leftarrowtail;", "21A2" },
			{ "&rarrtl;", "21A3" }, { "&rightarrowtail;", "21A3" },
			{ "&LeftTeeArrow;", "21A4" }, { "&mapstoleft;", "21A4" },
			{ "&mapstoup;", "21A5" }, { "&UpTeeArrow;", "21A5" },
			{ "&map;", "21A6" }, { "&mapsto;", "21A6" },
			{ "&RightTeeArrow;", "21A6" }, { "&DownTeeArrow;", "21A7" },
			{ "&mapstodown;", "21A7" }, { "&hookleftarrow;", "21A9" },
			{ "&larrhk;", "21A9" }, { "&hookrightarrow;", "21AA" },
			{ "&rarrhk;", "21AA" }, { "&larrlp;", "21AB" },
			{ "&looparrowleft;", "21AB" }, { "&looparrowright;", "21AC" },
			{ "&rarrlp;", "21AC" }, { "&harrw;", "21AD" },
			{ "&leftrightsquigarrow;", "21AD" }, { "&nharr;", "21AE" },
			{ "&nleftrightarrow;", "21AE" }, { "&Lsh;", "21B0" },
			{ "&lsh;", "21B0" }, { "&Rsh;", "21B1" }, { "&rsh;", "21B1" },
			{ "&ldsh;", "21B2" }, { "&rdsh;", "21B3" }, { "&crarr;", "21B5" },
			{ "&cularr;", "21B6" }, { "&curvearrowleft;", "21B6" },
			{ "&curarr;", "21B7" }, { "&curvearrowright;", "21B7" },
			{ "&circlearrowleft;", "21BA" }, { "&olarr;", "21BA" },
			{ "&circlearrowright;", "21BB" }, { "&orarr;", "21BB" },
			{ "&leftharpoonup;", "21BC" }, { "&LeftVector;", "21BC" },
			{ "&lharu;", "21BC" }, { "&DownLeftVector;", "21BD" },
			{ "&leftharpoondown;", "21BD" }, { "&lhard;", "21BD" },
			{ "&RightUpVector;", "21BE" }, { "&uharr;", "21BE" },
			{ "&upharpoonright;", "21BE" }, { "&LeftUpVector;", "21BF" },
			{ "&uharl;", "21BF" }, { "&upharpoonleft;", "21BF" },
			{ "&rharu;", "21C0" }, { "&rightharpoonup;", "21C0" },
			{ "&RightVector;", "21C0" }, { "&DownRightVector;", "21C1" },
			{ "&rhard;", "21C1" }, { "&rightharpoondown;", "21C1" },
			{ "&dharr;", "21C2" }, { "&downharpoonright;", "21C2" },
			{ "&RightDownVector;", "21C2" }, { "&dharl;", "21C3" },
			{ "&downharpoonleft;", "21C3" }, { "&LeftDownVector;", "21C3" },
			{ "&RightArrowLeftArrow;", "21C4" },
			{ "&rightleftarrows;", "21C4" }, { "&rlarr;", "21C4" },
			{ "&udarr;", "21C5" }, { "&UpArrowDownArrow;", "21C5" },
			{ "&LeftArrowRightArrow;", "21C6" },
			{ "&leftrightarrows;", "21C6" }, { "&lrarr;", "21C6" },
			{ "&leftleftarrows;", "21C7" }, { "&llarr;", "21C7" },
			{ "&upuparrows;", "21C8" }, { "&uuarr;", "21C8" },
			{ "&rightrightarrows;", "21C9" }, { "&rrarr;", "21C9" },
			{ "&ddarr;", "21CA" }, { "&downdownarrows;", "21CA" },
			{ "&leftrightharpoons;", "21CB" }, { "&lrhar;", "21CB" },
			{ "&ReverseEquilibrium;", "21CB" }, { "&Equilibrium;", "21CC" },
			{ "&rightleftharpoons;", "21CC" }, { "&rlhar;", "21CC" },
			{ "&nlArr;", "21CD" }, { "&nLeftarrow;", "21CD" },
			{ "&nhArr;", "21CE" }, { "&nLeftrightarrow;", "21CE" },
			{ "&nrArr;", "21CF" }, { "&nRightarrow;", "21CF" },
			{ "&DoubleLeftArrow;", "21D0" }, { "&lArr;", "21D0" },
			{ "&Leftarrow;", "21D0" }, { "&DoubleUpArrow;", "21D1" },
			{ "&uArr;", "21D1" }, { "&Uparrow;", "21D1" },
			{ "&DoubleRightArrow;", "21D2" }, { "&Implies;", "21D2" },
			{ "&rArr;", "21D2" }, { "&Rightarrow;", "21D2" },
			{ "&dArr;", "21D3" }, { "&DoubleDownArrow;", "21D3" },
			{ "&Downarrow;", "21D3" }, { "&DoubleLeftRightArrow;", "21D4" },
			{ "&hArr;", "21D4" }, { "&iff;", "21D4" },
			{ "&Leftrightarrow;", "21D4" }, { "&DoubleUpDownArrow;", "21D5" },
			{ "&Updownarrow;", "21D5" }, { "&vArr;", "21D5" },
			{ "&nwArr;", "21D6" }, { "&neArr;", "21D7" }, { "&seArr;", "21D8" },
			{ "&swArr;", "21D9" }, { "&lAarr;", "21DA" },
			{ "&Lleftarrow;", "21DA" }, { "&rAarr;", "21DB" },
			{ "&Rrightarrow;", "21DB" }, { "&zigrarr;", "21DD" },
			{ "&larrb;", "21E4" }, { "&LeftArrowBar;", "21E4" },
			{ "&rarrb;", "21E5" }, { "&RightArrowBar;", "21E5" },
			{ "&DownArrowUpArrow;", "21F5" }, { "&duarr;", "21F5" },
			{ "&loarr;", "21FD" }, { "&roarr;", "21FE" }, { "&hoarr;", "21FF" },
			{ "&ForAll;", "2200" }, { "&forall;", "2200" }, { "&comp;", "2201" },
			{ "&complement;", "2201" }, { "&part;", "2202" },
			{ "&PartialD;", "2202" }, { "&exist;", "2203" },
			{ "&Exists;", "2203" }, { "&nexist;", "2204" },
			{ "&nexists;", "2204" }, { "&NotExists;", "2204" },
			{ "&empty;", "2205" }, { "&emptyset;", "2205" },
			{ "&emptyv;", "2205" }, { "&varnothing;", "2205" },
			{ "&Del;", "2207" }, { "&nabla;", "2207" },
			{ "&Element;", "2208" }, { "&in;", "2208" }, { "&isin;", "2208" },
			{ "&isinv;", "2208" }, { "&NotElement;", "2209" },
			{ "&notin;", "2209" }, { "&notinva;", "2209" },
			{ "&ni;", "220B" }, { "&niv;", "220B" },
			{ "&ReverseElement;", "220B" }, { "&SuchThat;", "220B" },
			{ "&notni;", "220C" }, { "&notniva;", "220C" },
			{ "&NotReverseElement;", "220C" }, { "&prod;", "220F" },
			{ "&Product;", "220F" }, { "&coprod;", "2210" },
			{ "&Coproduct;", "2210" }, { "&Sum;", "2211" },
			{ "&sum;", "2211" }, { "&minus;", "2212" },
			{ "&MinusPlus;", "2213" }, { "&mnplus;", "2213" },
			{ "&mp;", "2213" }, { "&dotplus;", "2214" },
			{ "&plusdo;", "2214" }, { "&Backslash;", "2216" },
			{ "&setminus;", "2216" }, { "&setmn;", "2216" },
			{ "&smallsetminus;", "2216" }, { "&ssetmn;", "2216" },
			{ "&lowast;", "2217" }, { "&compfn;", "2218" },
			{ "&SmallCircle;", "2218" }, { "&radic;", "221A" },
			{ "&Sqrt;", "221A" }, { "&prop;", "221D" },
			{ "&Proportional;", "221D" }, { "&propto;", "221D" },
			{ "&varpropto;", "221D" }, { "&vprop;", "221D" },
			{ "&infin;", "221E" }, { "&angrt;", "221F" },
			{ "&ang;", "2220" }, { "&angle;", "2220" },
			{ "&angmsd;", "2221" }, { "&measuredangle;", "2221" },
			{ "&angsph;", "2222" }, { "&mid;", "2223" },
			{ "&shortmid;", "2223" }, { "&smid;", "2223" },
			{ "&VerticalBar;", "2223" }, { "&nmid;", "2224" },
			{ "&NotVerticalBar;", "2224" }, { "&nshortmid;", "2224" },
			{ "&nsmid;", "2224" }, { "&DoubleVerticalBar;", "2225" },
			{ "&par;", "2225" }, { "&parallel;", "2225" },
			{ "&shortparallel;", "2225" }, { "&spar;", "2225" },
			{ "&NotDoubleVerticalBar;", "2226" }, { "&npar;", "2226" },
			{ "&nparallel;", "2226" }, { "&nshortparallel;", "2226" },
			{ "&nspar;", "2226" }, { "&and;", "2227" }, { "&wedge;", "2227" },
			{ "&or;", "2228" }, { "&vee;", "2228" }, { "&cap;", "2229" },
			{ "&cup;", "222A" }, { "&int;", "222B" },
			{ "&Integral;", "222B" }, { "&Int;", "222C" },
			{ "&iiint;", "222D" }, { "&tint;", "222D" },
			{ "&conint;", "222E" }, { "&ContourIntegral;", "222E" },
			{ "&oint;", "222E" }, { "&Conint;", "222F" },
			{ "&DoubleContourIntegral;", "222F" }, { "&Cconint;", "2230" },
			{ "&cwint;", "2231" }, { "&ClockwiseContourIntegral;", "2232" },
			{ "&cwconint;", "2232" }, { "&awconint;", "2233" },
			{ "&CounterClockwiseContourIntegral;", "2233" },
			{ "&there4;", "2234" }, { "&Therefore;", "2234" },
			{ "&therefore;", "2234" }, { "&becaus;", "2235" },
			{ "&Because;", "2235" }, { "&because;", "2235" },
			{ "&ratio;", "2236" }, { "&Colon;", "2237" },
			{ "&Proportion;", "2237" }, { "&dotminus;", "2238" },
			{ "&minusd;", "2238" }, { "&mDDot;", "223A" },
			{ "&homtht;", "223B" }, { "&sim;", "223C" },
			{ "&thicksim;", "223C" }, { "&thksim;", "223C" },
			{ "&Tilde;", "223C" }, { "&backsim;", "223D" },
			{ "&bsim;", "223D" }, { "&ac;", "223E" }, { "&mstpos;", "223E" },
			{ "&acd;", "223F" }, { "&VerticalTilde;", "2240" },
			{ "&wr;", "2240" }, { "&wreath;", "2240" },
			{ "&NotTilde;", "2241" }, { "&nsim;", "2241" },
			{ "&eqsim;", "2242" }, { "&EqualTilde;", "2242" },
			{ "&esim;", "2242" }, { "&sime;", "2243" }, { "&simeq;", "2243" },
			{ "&TildeEqual;", "2243" }, { "&NotTildeEqual;", "2244" },
			{ "&nsime;", "2244" }, { "&nsimeq;", "2244" },
			{ "&cong;", "2245" }, { "&TildeFullEqual;", "2245" },
			{ "&simne;", "2246" }, { "&ncong;", "2247" },
			{ "&NotTildeFullEqual;", "2247" }, { "&ap;", "2248" },
			{ "&approx;", "2248" }, { "&asymp;", "2248" },
			{ "&thickapprox;", "2248" }, { "&thkap;", "2248" },
			{ "&TildeTilde;", "2248" }, { "&nap;", "2249" },
			{ "&napprox;", "2249" }, { "&NotTildeTilde;", "2249" },
			{ "&ape;", "224A" }, { "&approxeq;", "224A" },
			{ "&apid;", "224B" }, { "&backcong;", "224C" },
			{ "&bcong;", "224C" }, { "&asympeq;", "224D" },
			{ "&CupCap;", "224D" }, { "&bump;", "224E" },
			{ "&Bumpeq;", "224E" }, { "&HumpDownHump;", "224E" },
			{ "&bumpe;", "224F" }, { "&bumpeq;", "224F" },
			{ "&HumpEqual;", "224F" }, { "&doteq;", "2250" },
			{ "&DotEqual;", "2250" }, { "&esdot;", "2250" },
			{ "&doteqdot;", "2251" }, { "&eDot;", "2251" },
			{ "&efDot;", "2252" }, { "&fallingdotseq;", "2252" },
			{ "&erDot;", "2253" }, { "&risingdotseq;", "2253" },
			{ "&Assign;", "2254" }, { "&colone;", "2254" },
			{ "&coloneq;", "2254" }, { "&ecolon;", "2255" },
			{ "&eqcolon;", "2255" }, { "&ecir;", "2256" },
			{ "&eqcirc;", "2256" }, { "&circeq;", "2257" },
			{ "&cire;", "2257" }, { "&wedgeq;", "2259" },
			{ "&veeeq;", "225A" }, { "&triangleq;", "225C" },
			{ "&trie;", "225C" }, { "&equest;", "225F" },
			{ "&questeq;", "225F" }, { "&ne;", "2260" },
			{ "&NotEqual;", "2260" }, { "&Congruent;", "2261" },
			{ "&equiv;", "2261" }, { "&nequiv;", "2262" },
			{ "&NotCongruent;", "2262" }, { "&le;", "2264" },
			{ "&leq;", "2264" }, { "&ge;", "2265" }, { "&geq;", "2265" },
			{ "&GreaterEqual;", "2265" }, { "&lE;", "2266" },
			{ "&leqq;", "2266" }, { "&LessFullEqual;", "2266" },
			{ "&gE;", "2267" }, { "&geqq;", "2267" },
			{ "&GreaterFullEqual;", "2267" }, { "&lnE;", "2268" },
			{ "&lneqq;", "2268" }, { "&gnE;", "2269" },
			{ "&gneqq;", "2269" }, { "&ll;", "226A" }, { "&Lt;", "226A" },
			{ "&NestedLessLess;", "226A" }, { "&gg;", "226B" },
			{ "&Gt;", "226B" }, { "&NestedGreaterGreater;", "226B" },
			{ "&between;", "226C" }, { "&twixt;", "226C" },
			{ "&NotCupCap;", "226D" }, { "&nless;", "226E" },
			{ "&nlt;", "226E" }, { "&NotLess;", "226E" },
			{ "&ngt;", "226F" }, { "&ngtr;", "226F" },
			{ "&NotGreater;", "226F" }, { "&nle;", "2270" },
			{ "&nleq;", "2270" }, { "&NotLessEqual;", "2270" },
			{ "&nge;", "2271" }, { "&ngeq;", "2271" },
			{ "&NotGreaterEqual;", "2271" }, { "&lesssim;", "2272" },
			{ "&LessTilde;", "2272" }, { "&lsim;", "2272" },
			{ "&GreaterTilde;", "2273" }, { "&gsim;", "2273" },
			{ "&gtrsim;", "2273" }, { "&nlsim;", "2274" },
			{ "&NotLessTilde;", "2274" }, { "&ngsim;", "2275" },
			{ "&NotGreaterTilde;", "2275" }, { "&LessGreater;", "2276" },
			{ "&lessgtr;", "2276" }, { "&lg;", "2276" }, { "&gl;", "2277" },
			{ "&GreaterLess;", "2277" }, { "&gtrless;", "2277" },
			{ "&NotLessGreater;", "2278" }, { "&ntlg;", "2278" },
			{ "&NotGreaterLess;", "2279" }, { "&ntgl;", "2279" },
			{ "&pr;", "227A" }, { "&prec;", "227A" },
			{ "&Precedes;", "227A" }, { "&sc;", "227B" },
			{ "&succ;", "227B" }, { "&Succeeds;", "227B" },
			{ "&prcue;", "227C" }, { "&preccurlyeq;", "227C" },
			{ "&PrecedesSlantEqual;", "227C" }, { "&sccue;", "227D" },
			{ "&succcurlyeq;", "227D" }, { "&SucceedsSlantEqual;", "227D" },
			{ "&PrecedesTilde;", "227E" }, { "&precsim;", "227E" },
			{ "&prsim;", "227E" }, { "&scsim;", "227F" },
			{ "&SucceedsTilde;", "227F" }, { "&succsim;", "227F" },
			{ "&NotPrecedes;", "2280" }, { "&npr;", "2280" },
			{ "&nprec;", "2280" }, { "&NotSucceeds;", "2281" },
			{ "&nsc;", "2281" }, { "&nsucc;", "2281" }, { "&sub;", "2282" },
			{ "&subset;", "2282" }, { "&sup;", "2283" },
			{ "&Superset;", "2283" }, { "&supset;", "2283" },
			{ "&nsub;", "2284" }, { "&nsup;", "2285" }, { "&sube;", "2286" },
			{ "&subseteq;", "2286" }, { "&SubsetEqual;", "2286" },
			{ "&supe;", "2287" }, { "&SupersetEqual;", "2287" },
			{ "&supseteq;", "2287" }, { "&NotSubsetEqual;", "2288" },
			{ "&nsube;", "2288" }, { "&nsubseteq;", "2288" },
			{ "&NotSupersetEqual;", "2289" }, { "&nsupe;", "2289" },
			{ "&nsupseteq;", "2289" }, { "&subne;", "228A" },
			{ "&subsetneq;", "228A" }, { "&supne;", "228B" },
			{ "&supsetneq;", "228B" }, { "&cupdot;", "228D" },
			{ "&UnionPlus;", "228E" }, { "&uplus;", "228E" },
			{ "&sqsub;", "228F" }, { "&sqsubset;", "228F" },
			{ "&SquareSubset;", "228F" }, { "&sqsup;", "2290" },
			{ "&sqsupset;", "2290" }, { "&SquareSuperset;", "2290" },
			{ "&sqsube;", "2291" }, { "&sqsubseteq;", "2291" },
			{ "&SquareSubsetEqual;", "2291" }, { "&sqsupe;", "2292" },
			{ "&sqsupseteq;", "2292" }, { "&SquareSupersetEqual;", "2292" },
			{ "&sqcap;", "2293" }, { "&SquareIntersection;", "2293" },
			{ "&sqcup;", "2294" }, { "&SquareUnion;", "2294" },
			{ "&CirclePlus;", "2295" }, { "&oplus;", "2295" },
			{ "&CircleMinus;", "2296" }, { "&ominus;", "2296" },
			{ "&CircleTimes;", "2297" }, { "&otimes;", "2297" },
			{ "&osol;", "2298" }, { "&CircleDot;", "2299" },
			{ "&odot;", "2299" }, { "&circledcirc;", "229A" },
			{ "&ocir;", "229A" }, { "&circledast;", "229B" },
			{ "&oast;", "229B" }, { "&circleddash;", "229D" },
			{ "&odash;", "229D" }, { "&boxplus;", "229E" },
			{ "&plusb;", "229E" }, { "&boxminus;", "229F" },
			{ "&minusb;", "229F" }, { "&boxtimes;", "22A0" },
			{ "&timesb;", "22A0" }, { "&dotsquare;", "22A1" },
			{ "&sdotb;", "22A1" }, { "&RightTee;", "22A2" },
			{ "&vdash;", "22A2" }, { "&dashv;", "22A3" },
			{ "&LeftTee;", "22A3" }, { "&DownTee;", "22A4" },
			{ "&top;", "22A4" }, { "&bot;", "22A5" }, { "&bottom;", "22A5" },
			{ "&perp;", "22A5" }, { "&UpTee;", "22A5" },
			{ "&models;", "22A7" }, { "&DoubleRightTee;", "22A8" },
			{ "&vDash;", "22A8" }, { "&Vdash;", "22A9" },
			{ "&Vvdash;", "22AA" }, { "&VDash;", "22AB" },
			{ "&nvdash;", "22AC" }, { "&nvDash;", "22AD" },
			{ "&nVdash;", "22AE" }, { "&nVDash;", "22AF" },
			{ "&prurel;", "22B0" }, { "&LeftTriangle;", "22B2" },
			{ "&vartriangleleft;", "22B2" }, { "&vltri;", "22B2" },
			{ "&RightTriangle;", "22B3" },
			{ "&vartriangleright;", "22B3" }, { "&vrtri;", "22B3" },
			{ "&LeftTriangleEqual;", "22B4" }, { "&ltrie;", "22B4" },
			{ "&trianglelefteq;", "22B4" },
			{ "&RightTriangleEqual;", "22B5" }, { "&rtrie;", "22B5" },
			{ "&trianglerighteq;", "22B5" }, { "&origof;", "22B6" },
			{ "&imof;", "22B7" }, { "&multimap;", "22B8" },
			{ "&mumap;", "22B8" }, { "&hercon;", "22B9" },
			{ "&intcal;", "22BA" }, { "&intercal;", "22BA" },
			{ "&veebar;", "22BB" }, { "&barvee;", "22BD" },
			{ "&angrtvb;", "22BE" }, { "&lrtri;", "22BF" },
			{ "&bigwedge;", "22C0" }, { "&Wedge;", "22C0" },
			{ "&xwedge;", "22C0" }, { "&bigvee;", "22C1" },
			{ "&Vee;", "22C1" }, { "&xvee;", "22C1" }, { "&bigcap;", "22C2" },
			{ "&Intersection;", "22C2" }, { "&xcap;", "22C2" },
			{ "&bigcup;", "22C3" }, { "&Union;", "22C3" },
			{ "&xcup;", "22C3" }, { "&diam;", "22C4" },
			{ "&Diamond;", "22C4" }, { "&diamond;", "22C4" },
			{ "&sdot;", "22C5" }, { "&sstarf;", "22C6" },
			{ "&Star;", "22C6" }, { "&divideontimes;", "22C7" },
			{ "&divonx;", "22C7" }, { "&bowtie;", "22C8" },
			{ "&ltimes;", "22C9" }, { "&rtimes;", "22CA" },
			{ "&leftthreetimes;", "22CB" }, { "&lthree;", "22CB" },
			{ "&rightthreetimes;", "22CC" }, { "&rthree;", "22CC" },
			{ "&backsimeq;", "22CD" }, { "&bsime;", "22CD" },
			{ "&curlyvee;", "22CE" }, { "&cuvee;", "22CE" },
			{ "&curlywedge;", "22CF" }, { "&cuwed;", "22CF" },
			{ "&Sub;", "22D0" }, { "&Subset;", "22D0" }, { "&Sup;", "22D1" },
			{ "&Supset;", "22D1" }, { "&Cap;", "22D2" }, { "&Cup;", "22D3" },
			{ "&fork;", "22D4" }, { "&pitchfork;", "22D4" },
			{ "&epar;", "22D5" }, { "&lessdot;", "22D6" },
			{ "&ltdot;", "22D6" }, { "&gtdot;", "22D7" },
			{ "&gtrdot;", "22D7" }, { "&Ll;", "22D8" }, { "&Gg;", "22D9" },
			{ "&ggg;", "22D9" }, { "&leg;", "22DA" },
			{ "&lesseqgtr;", "22DA" }, { "&LessEqualGreater;", "22DA" },
			{ "&gel;", "22DB" }, { "&GreaterEqualLess;", "22DB" },
			{ "&gtreqless;", "22DB" }, { "&cuepr;", "22DE" },
			{ "&curlyeqprec;", "22DE" }, { "&cuesc;", "22DF" },
			{ "&curlyeqsucc;", "22DF" }, { "&NotPrecedesSlantEqual;", "22E0" },
					{ "&nprcue;", "22E0" },
			{ "&NotSucceedsSlantEqual;", "22E1" }, { "&nsccue;", "22E1" },
			{ "&NotSquareSubsetEqual;", "22E2" }, { "&nsqsube;", "22E2" },
			{ "&NotSquareSupersetEqual;", "22E3" }, { "&nsqsupe;", "22E3" },
			{ "&lnsim;", "22E6" }, { "&gnsim;", "22E7" },
			{ "&precnsim;", "22E8" }, { "&prnsim;", "22E8" },
			{ "&scnsim;", "22E9" }, { "&succnsim;", "22E9" },
			{ "&nltri;", "22EA" }, { "&NotLeftTriangle;", "22EA" },
			{ "&ntriangleleft;", "22EA" }, { "&NotRightTriangle;", "22EB" },
			{ "&nrtri;", "22EB" }, { "&ntriangleright;", "22EB" },
			{ "&nltrie;", "22EC" }, { "&NotLeftTriangleEqual;", "22EC" },
			{ "&ntrianglelefteq;", "22EC" },
			{ "&NotRightTriangleEqual;", "22ED" }, { "&nrtrie;", "22ED" },
			{ "&ntrianglerighteq;", "22ED" }, { "&vellip;", "22EE" },
			{ "&ctdot;", "22EF" }, { "&utdot;", "22F0" }, { "&dtdot;", "22F1" },
			{ "&disin;", "22F2" }, { "&isinsv;", "22F3" },
			{ "&isins;", "22F4" }, { "&isindot;", "22F5" },
			{ "&notinvc;", "22F6" }, { "&notinvb;", "22F7" },
			{ "&isinE;", "22F9" }, { "&nisd;", "22FA" }, { "&xnis;", "22FB" },
			{ "&nis;", "22FC" }, { "&notnivc;", "22FD" },
			{ "&notnivb;", "22FE" }, { "&barwed;", "2305" },
			{ "&barwedge;", "2305" }, { "&Barwed;", "2306" },
			{ "&doublebarwedge;", "2306" }, { "&lceil;", "2308" },
			{ "&LeftCeiling;", "2308" }, { "&rceil;", "2309" },
			{ "&RightCeiling;", "2309" }, { "&LeftFloor;", "230A" },
			{ "&lfloor;", "230A" }, { "&rfloor;", "230B" },
			{ "&RightFloor;", "230B" }, { "&drcrop;", "230C" },
			{ "&dlcrop;", "230D" }, { "&urcrop;", "230E" },
			{ "&ulcrop;", "230F" }, { "&bnot;", "2310" },
			{ "&profline;", "2312" }, { "&profsurf;", "2313" },
			{ "&telrec;", "2315" }, { "&target;", "2316" },
			{ "&ulcorn;", "231C" }, { "&ulcorner;", "231C" },
			{ "&urcorn;", "231D" }, { "&urcorner;", "231D" },
			{ "&dlcorn;", "231E" }, { "&llcorner;", "231E" },
			{ "&drcorn;", "231F" }, { "&lrcorner;", "231F" },
			{ "&frown;", "2322" }, { "&sfrown;", "2322" },
			{ "&smile;", "2323" }, { "&ssmile;", "2323" },
			{ "&cylcty;", "232D" }, { "&profalar;", "232E" },
			{ "&topbot;", "2336" }, { "&ovbar;", "233D" },
			{ "&solbar;", "233F" }, { "&angzarr;", "237C" },
			{ "&lmoust;", "23B0" }, { "&lmoustache;", "23B0" },
			{ "&rmoust;", "23B1" }, { "&rmoustache;", "23B1" },
			{ "&OverBracket;", "23B4" }, { "&tbrk;", "23B4" },
			{ "&bbrk;", "23B5" }, { "&UnderBracket;", "23B5" },
			{ "&bbrktbrk;", "23B6" }, { "&OverParenthesis;", "23DC" },
			{ "&UnderParenthesis;", "23DD" }, { "&OverBrace;", "23DE" },
			{ "&UnderBrace;", "23DF" }, { "&trpezium;", "23E2" },
			{ "&elinters;", "23E7" }, { "&blank;", "2423" },
			{ "&circledS;", "24C8" }, { "&oS;", "24C8" },
			{ "&boxh;", "2500" }, { "&HorizontalLine;", "2500" },
			{ "&boxv;", "2502" }, { "&boxdr;", "250C" },
			{ "&boxdl;", "2510" }, { "&boxur;", "2514" },
			{ "&boxul;", "2518" }, { "&boxvr;", "251C" },
			{ "&boxvl;", "2524" }, { "&boxhd;", "252C" },
			{ "&boxhu;", "2534" }, { "&boxvh;", "253C" },
			{ "&boxH;", "2550" }, { "&boxV;", "2551" }, { "&boxdR;", "2552" },
			{ "&boxDr;", "2553" }, { "&boxDR;", "2554" },
			{ "&boxdL;", "2555" }, { "&boxDl;", "2556" },
			{ "&boxDL;", "2557" }, { "&boxuR;", "2558" },
			{ "&boxUr;", "2559" }, { "&boxUR;", "255A" },
			{ "&boxuL;", "255B" }, { "&boxUl;", "255C" },
			{ "&boxUL;", "255D" }, { "&boxvR;", "255E" },
			{ "&boxVr;", "255F" }, { "&boxVR;", "2560" },
			{ "&boxvL;", "2561" }, { "&boxVl;", "2562" },
			{ "&boxVL;", "2563" }, { "&boxHd;", "2564" },
			{ "&boxhD;", "2565" }, { "&boxHD;", "2566" },
			{ "&boxHu;", "2567" }, { "&boxhU;", "2568" },
			{ "&boxHU;", "2569" }, { "&boxvH;", "256A" },
			{ "&boxVh;", "256B" }, { "&boxVH;", "256C" },
			{ "&uhblk;", "2580" }, { "&lhblk;", "2584" },
			{ "&block;", "2588" }, { "&blk14;", "2591" },
			{ "&blk12;", "2592" }, { "&blk34;", "2593" },
			{ "&squ;", "25A1" }, { "&Square;", "25A1" },
			{ "&square;", "25A1" }, { "&blacksquare;", "25AA" },
			{ "&FilledVerySmallSquare;", "25AA" }, { "&squarf;", "25AA" },
			{ "&squf;", "25AA" }, { "&EmptyVerySmallSquare;", "25AB" },
			{ "&rect;", "25AD" }, { "&marker;", "25AE" },
			{ "&fltns;", "25B1" }, { "&bigtriangleup;", "25B3" },
			{ "&xutri;", "25B3" }, { "&blacktriangle;", "25B4" },
			{ "&utrif;", "25B4" }, { "&triangle;", "25B5" },
			{ "&utri;", "25B5" }, { "&blacktriangleright;", "25B8" },
			{ "&rtrif;", "25B8" }, { "&rtri;", "25B9" },
			{ "&triangleright;", "25B9" }, { "&bigtriangledown;", "25BD" },
			{ "&xdtri;", "25BD" }, { "&blacktriangledown;", "25BE" },
			{ "&dtrif;", "25BE" }, { "&dtri;", "25BF" },
			{ "&triangledown;", "25BF" }, { "&blacktriangleleft;", "25C2" },
			{ "&ltrif;", "25C2" }, { "&ltri;", "25C3" },
			{ "&triangleleft;", "25C3" }, { "&loz;", "25CA" },
			{ "&lozenge;", "25CA" }, { "&cir;", "25CB" },
			{ "&tridot;", "25EC" }, { "&bigcirc;", "25EF" },
			{ "&xcirc;", "25EF" }, { "&ultri;", "25F8" },
			{ "&urtri;", "25F9" }, { "&lltri;", "25FA" },
			{ "&EmptySmallSquare;", "25FB" },
			{ "&FilledSmallSquare;", "25FC" }, { "&bigstar;", "2605" },
			{ "&starf;", "2605" }, { "&star;", "2606" },
			{ "&phone;", "260E" }, { "&female;", "2640" },
			{ "&male;", "2642" }, { "&spades;", "2660" },
			{ "&spadesuit;", "2660" }, { "&clubs;", "2663" },
			{ "&clubsuit;", "2663" }, { "&hearts;", "2665" },
			{ "&heartsuit;", "2665" }, { "&diamondsuit;", "2666" },
			{ "&diams;", "2666" }, { "&sung;", "266A" },
			{ "&flat;", "266D" }, { "&natur;", "266E" },
			{ "&natural;", "266E" }, { "&sharp;", "266F" },
			{ "&check;", "2713" }, { "&checkmark;", "2713" },
			{ "&cross;", "2717" }, { "&malt;", "2720" },
			{ "&maltese;", "2720" }, { "&sext;", "2736" },
			{ "&VerticalSeparator;", "2758" }, { "&lbbrk;", "2772" },
			{ "&rbbrk;", "2773" }, { "&bsolhsub;", "27C8" },
			{ "&suphsol;", "27C9" }, { "&LeftDoubleBracket;", "27E6" },
			{ "&lobrk;", "27E6" }, { "&RightDoubleBracket;", "27E7" },
			{ "&robrk;", "27E7" }, { "&lang;", "27E8" },
			{ "&langle;", "27E8" }, { "&LeftAngleBracket;", "27E8" },
			{ "&rang;", "27E9" }, { "&rangle;", "27E9" },
			{ "&RightAngleBracket;", "27E9" }, { "&Lang;", "27EA" },
			{ "&Rang;", "27EB" }, { "&loang;", "27EC" },
			{ "&roang;", "27ED" }, { "&LongLeftArrow;", "27F5" },
			{ "&longleftarrow;", "27F5" }, { "&xlarr;", "27F5" },
			{ "&LongRightArrow;", "27F6" }, { "&longrightarrow;", "27F6" },
			{ "&xrarr;", "27F6" }, { "&LongLeftRightArrow;", "27F7" },
			{ "&longleftrightarrow;", "27F7" }, { "&xharr;", "27F7" },
			{ "&DoubleLongLeftArrow;", "27F8" },
			{ "&Longleftarrow;", "27F8" }, { "&xlArr;", "27F8" },
			{ "&DoubleLongRightArrow;", "27F9" },
			{ "&Longrightarrow;", "27F9" }, { "&xrArr;", "27F9" },
			{ "&DoubleLongLeftRightArrow;", "27FA" },
			{ "&Longleftrightarrow;", "27FA" }, { "&xhArr;", "27FA" },
			{ "&longmapsto;", "27FC" }, { "&xmap;", "27FC" },
			{ "&dzigrarr;", "27FF" }, { "&nvlArr;", "2902" },
			{ "&nvrArr;", "2903" }, { "&nvHarr;", "2904" },
			{ "&Map;", "2905" }, { "&lbarr;", "290C" },
			{ "&bkarow;", "290D" }, { "&rbarr;", "290D" },
			{ "&lBarr;", "290E" }, { "&dbkarow;", "290F" },
			{ "&rBarr;", "290F" }, { "&drbkarow;", "2910" },
			{ "&RBarr;", "2910" }, { "&DDotrahd;", "2911" },
			{ "&UpArrowBar;", "2912" }, { "&DownArrowBar;", "2913" },
			{ "&Rarrtl;", "2916" }, { "&latail;", "2919" },
			{ "&ratail;", "291A" }, { "&lAtail;", "291B" },
			{ "&rAtail;", "291C" }, { "&larrfs;", "291D" },
			{ "&rarrfs;", "291E" }, { "&larrbfs;", "291F" },
			{ "&rarrbfs;", "2920" }, { "&nwarhk;", "2923" },
			{ "&nearhk;", "2924" }, { "&hksearow;", "2925" },
			{ "&searhk;", "2925" }, { "&hkswarow;", "2926" },
			{ "&swarhk;", "2926" }, { "&nwnear;", "2927" },
			{ "&nesear;", "2928" }, { "&toea;", "2928" },
			{ "&seswar;", "2929" }, { "&tosa;", "2929" },
			{ "&swnwar;", "292A" }, { "&rarrc;", "2933" },
			{ "&cudarrr;", "2935" }, { "&ldca;", "2936" },
			{ "&rdca;", "2937" }, { "&cudarrl;", "2938" },
			{ "&larrpl;", "2939" }, { "&curarrm;", "293C" },
			{ "&cularrp;", "293D" }, { "&rarrpl;", "2945" },
			{ "&harrcir;", "2948" }, { "&Uarrocir;", "2949" },
			{ "&lurdshar;", "294A" }, { "&ldrushar;", "294B" },
			{ "&LeftRightVector;", "294E" },
			{ "&RightUpDownVector;", "294F" },
			{ "&DownLeftRightVector;", "2950" },
			{ "&LeftUpDownVector;", "2951" }, { "&LeftVectorBar;", "2952" },
			{ "&RightVectorBar;", "2953" }, { "&RightUpVectorBar;", "2954" },
			{ "&RightDownVectorBar;", "2955" },
			{ "&DownLeftVectorBar;", "2956" },
			{ "&DownRightVectorBar;", "2957" },
			{ "&LeftUpVectorBar;", "2958" }, { "&LeftDownVectorBar;", "2959" },
			{ "&LeftTeeVector;", "295A" }, { "&RightTeeVector;", "295B" },
			{ "&RightUpTeeVector;", "295C" },
			{ "&RightDownTeeVector;", "295D" },
			{ "&DownLeftTeeVector;", "295E" },
			{ "&DownRightTeeVector;", "295F" },
			{ "&LeftUpTeeVector;", "2960" },
			{ "&LeftDownTeeVector;", "2961" }, { "&lHar;", "2962" },
			{ "&uHar;", "2963" }, { "&rHar;", "2964" }, { "&dHar;", "2965" },
			{ "&luruhar;", "2966" }, { "&ldrdhar;", "2967" },
			{ "&ruluhar;", "2968" }, { "&rdldhar;", "2969" },
			{ "&lharul;", "296A" }, { "&llhard;", "296B" },
			{ "&rharul;", "296C" }, { "&lrhard;", "296D" },
			{ "&udhar;", "296E" }, { "&UpEquilibrium;", "296E" },
			{ "&duhar;", "296F" }, { "&ReverseUpEquilibrium;", "296F" },
			{ "&RoundImplies;", "2970" }, { "&erarr;", "2971" },
			{ "&simrarr;", "2972" }, { "&larrsim;", "2973" },
			{ "&rarrsim;", "2974" }, { "&rarrap;", "2975" },
			{ "&ltlarr;", "2976" }, { "&gtrarr;", "2978" },
			{ "&subrarr;", "2979" }, { "&suplarr;", "297B" },
			{ "&lfisht;", "297C" }, { "&rfisht;", "297D" },
			{ "&ufisht;", "297E" }, { "&dfisht;", "297F" },
			{ "&lopar;", "2985" }, { "&ropar;", "2986" },
			{ "&lbrke;", "298B" }, { "&rbrke;", "298C" },
			{ "&lbrkslu;", "298D" }, { "&rbrksld;", "298E" },
			{ "&lbrksld;", "298F" }, { "&rbrkslu;", "2990" },
			{ "&langd;", "2991" }, { "&rangd;", "2992" },
			{ "&lparlt;", "2993" }, { "&rpargt;", "2994" },
			{ "&gtlPar;", "2995" }, { "&ltrPar;", "2996" },
			{ "&vzigzag;", "299A" }, { "&vangrt;", "299C" },
			{ "&angrtvbd;", "299D" }, { "&ange;", "29A4" },
			{ "&range;", "29A5" }, { "&dwangle;", "29A6" },
			{ "&uwangle;", "29A7" }, { "&angmsdaa;", "29A8" },
			{ "&angmsdab;", "29A9" }, { "&angmsdac;", "29AA" },
			{ "&angmsdad;", "29AB" }, { "&angmsdae;", "29AC" },
			{ "&angmsdaf;", "29AD" }, { "&angmsdag;", "29AE" },
			{ "&angmsdah;", "29AF" }, { "&bemptyv;", "29B0" },
			{ "&demptyv;", "29B1" }, { "&cemptyv;", "29B2" },
			{ "&raemptyv;", "29B3" }, { "&laemptyv;", "29B4" },
			{ "&ohbar;", "29B5" }, { "&omid;", "29B6" }, { "&opar;", "29B7" },
			{ "&operp;", "29B9" }, { "&olcross;", "29BB" },
			{ "&odsold;", "29BC" }, { "&olcir;", "29BE" },
			{ "&ofcir;", "29BF" }, { "&olt;", "29C0" }, { "&ogt;", "29C1" },
			{ "&cirscir;", "29C2" }, { "&cirE;", "29C3" }, { "&solb;", "29C4" },
			{ "&bsolb;", "29C5" }, { "&boxbox;", "29C9" },
			{ "&trisb;", "29CD" }, { "&rtriltri;", "29CE" },
			{ "&LeftTriangleBar;", "29CF" }, { "&RightTriangleBar;", "29D0" },
			{ "&iinfin;", "29DC" }, { "&infintie;", "29DD" },
			{ "&nvinfin;", "29DE" }, { "&eparsl;", "29E3" },
			{ "&smeparsl;", "29E4" }, { "&eqvparsl;", "29E5" },
			{ "&blacklozenge;", "29EB" }, { "&lozf;", "29EB" },
			{ "&RuleDelayed;", "29F4" }, { "&dsol;", "29F6" },
			{ "&bigodot;", "2A00" }, { "&xodot;", "2A00" },
			{ "&bigoplus;", "2A01" }, { "&xoplus;", "2A01" },
			{ "&bigotimes;", "2A02" }, { "&xotime;", "2A02" },
			{ "&biguplus;", "2A04" }, { "&xuplus;", "2A04" },
			{ "&bigsqcup;", "2A06" }, { "&xsqcup;", "2A06" },
			{ "&iiiint;", "2A0C" }, { "&qint;", "2A0C" },
			{ "&fpartint;", "2A0D" }, { "&cirfnint;", "2A10" },
			{ "&awint;", "2A11" }, { "&rppolint;", "2A12" },
			{ "&scpolint;", "2A13" }, { "&npolint;", "2A14" },
			{ "&pointint;", "2A15" }, { "&quatint;", "2A16" },
			{ "&intlarhk;", "2A17" }, { "&pluscir;", "2A22" },
			{ "&plusacir;", "2A23" }, { "&simplus;", "2A24" },
			{ "&plusdu;", "2A25" }, { "&plussim;", "2A26" },
			{ "&plustwo;", "2A27" }, { "&mcomma;", "2A29" },
			{ "&minusdu;", "2A2A" }, { "&loplus;", "2A2D" },
			{ "&roplus;", "2A2E" }, { "&Cross;", "2A2F" },
			{ "&timesd;", "2A30" }, { "&timesbar;", "2A31" },
			{ "&smashp;", "2A33" }, { "&lotimes;", "2A34" },
			{ "&rotimes;", "2A35" }, { "&otimesas;", "2A36" },
			{ "&Otimes;", "2A37" }, { "&odiv;", "2A38" },
			{ "&triplus;", "2A39" }, { "&triminus;", "2A3A" },
			{ "&tritime;", "2A3B" }, { "&intprod;", "2A3C" },
			{ "&iprod;", "2A3C" }, { "&amalg;", "2A3F" },
			{ "&capdot;", "2A40" }, { "&ncup;", "2A42" },
			{ "&ncap;", "2A43" }, { "&capand;", "2A44" },
			{ "&cupor;", "2A45" }, { "&cupcap;", "2A46" },
			{ "&capcup;", "2A47" }, { "&cupbrcap;", "2A48" },
			{ "&capbrcup;", "2A49" }, { "&cupcup;", "2A4A" },
			{ "&capcap;", "2A4B" }, { "&ccups;", "2A4C" },
			{ "&ccaps;", "2A4D" }, { "&ccupssm;", "2A50" },
			{ "&And;", "2A53" }, { "&Or;", "2A54" }, { "&andand;", "2A55" },
			{ "&oror;", "2A56" }, { "&orslope;", "2A57" },
			{ "&andslope;", "2A58" }, { "&andv;", "2A5A" },
			{ "&orv;", "2A5B" }, { "&andd;", "2A5C" }, { "&ord;", "2A5D" },
			{ "&wedbar;", "2A5F" }, { "&sdote;", "2A66" },
			{ "&simdot;", "2A6A" }, { "&congdot;", "2A6D" },
			{ "&easter;", "2A6E" }, { "&apacir;", "2A6F" },
			{ "&apE;", "2A70" }, { "&eplus;", "2A71" }, { "&pluse;", "2A72" },
			{ "&Esim;", "2A73" }, { "&Colone;", "2A74" },
			{ "&Equal;", "2A75" }, { "&ddotseq;", "2A77" },
			{ "&eDDot;", "2A77" }, { "&equivDD;", "2A78" },
			{ "&ltcir;", "2A79" }, { "&gtcir;", "2A7A" },
			{ "&ltquest;", "2A7B" }, { "&gtquest;", "2A7C" },
			{ "&leqslant;", "2A7D" }, { "&les;", "2A7D" },
			{ "&LessSlantEqual;", "2A7D" }, { "&geqslant;", "2A7E" },
			{ "&ges;", "2A7E" }, { "&GreaterSlantEqual;", "2A7E" },
			{ "&lesdot;", "2A7F" }, { "&gesdot;", "2A80" },
			{ "&lesdoto;", "2A81" }, { "&gesdoto;", "2A82" },
			{ "&lesdotor;", "2A83" }, { "&gesdotol;", "2A84" },
			{ "&lap;", "2A85" }, { "&lessapprox;", "2A85" },
			{ "&gap;", "2A86" }, { "&gtrapprox;", "2A86" },
			{ "&lne;", "2A87" }, { "&lneq;", "2A87" }, { "&gne;", "2A88" },
			{ "&gneq;", "2A88" }, { "&lnap;", "2A89" },
			{ "&lnapprox;", "2A89" }, { "&gnap;", "2A8A" },
			{ "&gnapprox;", "2A8A" }, { "&lEg;", "2A8B" },
			{ "&lesseqqgtr;", "2A8B" }, { "&gEl;", "2A8C" },
			{ "&gtreqqless;", "2A8C" }, { "&lsime;", "2A8D" },
			{ "&gsime;", "2A8E" }, { "&lsimg;", "2A8F" },
			{ "&gsiml;", "2A90" }, { "&lgE;", "2A91" }, { "&glE;", "2A92" },
			{ "&lesges;", "2A93" }, { "&gesles;", "2A94" },
			{ "&els;", "2A95" }, { "&eqslantless;", "2A95" },
			{ "&egs;", "2A96" }, { "&eqslantgtr;", "2A96" },
			{ "&elsdot;", "2A97" }, { "&egsdot;", "2A98" },
			{ "&el;", "2A99" }, { "&eg;", "2A9A" }, { "&siml;", "2A9D" },
			{ "&simg;", "2A9E" }, { "&simlE;", "2A9F" },
			{ "&simgE;", "2AA0" }, { "&LessLess;", "2AA1" },
			{ "&GreaterGreater;", "2AA2" }, { "&glj;", "2AA4" },
			{ "&gla;", "2AA5" }, { "&ltcc;", "2AA6" }, { "&gtcc;", "2AA7" },
			{ "&lescc;", "2AA8" }, { "&gescc;", "2AA9" },
			{ "&smt;", "2AAA" }, { "&lat;", "2AAB" }, { "&smte;", "2AAC" },
			{ "&late;", "2AAD" }, { "&bumpE;", "2AAE" }, { "&pre;", "2AAF" },
			{ "&PrecedesEqual;", "2AAF" }, { "&preceq;", "2AAF" },
			{ "&sce;", "2AB0" }, { "&SucceedsEqual;", "2AB0" },
			{ "&succeq;", "2AB0" }, { "&prE;", "2AB3" }, { "&scE;", "2AB4" },
			{ "&precneqq;", "2AB5" }, { "&prnE;", "2AB5" },
			{ "&scnE;", "2AB6" }, { "&succneqq;", "2AB6" },
			{ "&prap;", "2AB7" }, { "&precapprox;", "2AB7" },
			{ "&scap;", "2AB8" }, { "&succapprox;", "2AB8" },
			{ "&precnapprox;", "2AB9" }, { "&prnap;", "2AB9" },
			{ "&scnap;", "2ABA" }, { "&succnapprox;", "2ABA" },
			{ "&Pr;", "2ABB" }, { "&Sc;", "2ABC" }, { "&subdot;", "2ABD" },
			{ "&supdot;", "2ABE" }, { "&subplus;", "2ABF" },
			{ "&supplus;", "2AC0" }, { "&submult;", "2AC1" },
			{ "&supmult;", "2AC2" }, { "&subedot;", "2AC3" },
			{ "&supedot;", "2AC4" }, { "&subE;", "2AC5" },
			{ "&subseteqq;", "2AC5" }, { "&supE;", "2AC6" },
			{ "&supseteqq;", "2AC6" }, { "&subsim;", "2AC7" },
			{ "&supsim;", "2AC8" }, { "&subnE;", "2ACB" },
			{ "&subsetneqq;", "2ACB" }, { "&supnE;", "2ACC" },
			{ "&supsetneqq;", "2ACC" }, { "&csub;", "2ACF" },
			{ "&csup;", "2AD0" }, { "&csube;", "2AD1" },
			{ "&csupe;", "2AD2" }, { "&subsup;", "2AD3" },
			{ "&supsub;", "2AD4" }, { "&subsub;", "2AD5" },
			{ "&supsup;", "2AD6" }, { "&suphsub;", "2AD7" },
			{ "&supdsub;", "2AD8" }, { "&forkv;", "2AD9" },
			{ "&topfork;", "2ADA" }, { "&mlcp;", "2ADB" },
			{ "&Dashv;", "2AE4" }, { "&DoubleLeftTee;", "2AE4" },
			{ "&Vdashl;", "2AE6" }, { "&Barv;", "2AE7" },
			{ "&vBar;", "2AE8" }, { "&vBarv;", "2AE9" }, { "&Vbar;", "2AEB" },
			{ "&Not;", "2AEC" }, { "&bNot;", "2AED" }, { "&rnmid;", "2AEE" },
			{ "&cirmid;", "2AEF" }, { "&midcir;", "2AF0" },
			{ "&topcir;", "2AF1" }, { "&nhpar;", "2AF2" },
			{ "&parsim;", "2AF3" }, { "&parsl;", "2AFD" },
			{ "&fflig;", "FB00" }, { "&filig;", "FB01" },
			{ "&fllig;", "FB02" }, { "&ffilig;", "FB03" },
			{ "&ffllig;", "FB04" } };

	static {
		// Several names can share a code, and entityMap keeps the last row for each code. Row
		// order therefore decides what entify emits: "&quot;" rather than "&QUOT;", and "&amp;"
		// rather than "&AMP;". deEntityMap accepts every name.
		for (String row[] : entityDefs) {
			Character ch = (char) Integer.parseInt(row[1], 16);
			String s = row[0];
			entityMap.put(ch, s);
			deEntityMap.put(s, ch);
		}
	}

	/**
	 * Each char is handled on its own, so a character above U+FFFF comes out as two hex
	 * references, one per surrogate. Newline and tab have rows, so they become "&NewLine;" and
	 * "&Tab;".
	 */
	public static String entify(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			Character ch = (Character) c;
			// The table is checked before the printable range. ASCII punctuation that has an entry
			// is therefore entified, so "(" becomes "&lpar;" and "." becomes "&period;". Other
			// characters outside 32 to 127 become unpadded lowercase hex references, so U+0001
			// gives "&#x1;".
			String entity = entityMap.get(ch);
			if (entity != null)
				sb.append(entity);
			else if (c <= 127 && c >= 32)
				sb.append(c);
			else
				sb.append("&#x").append(Integer.toHexString((int) c)).append(
						";");
		}
		return sb.toString();
	}

	public static String deEntify(String html) {
		StringBuilder sb = new StringBuilder();
		Matcher m = ENTITY_PAT.matcher(html);
		int startX = 0;
		// Each search starts where the last match ended, and the text between matches is copied
		// unchanged.
		while (m.find(startX)) {
			// A '&' that does not start a complete reference is copied as it is. Examples are
			// "AT&T", and "&#x123456;", because the pattern allows at most five hex digits before
			// the closing ';'.
			sb.append(html.substring(startX, m.start()));
			String replacement = null;
			try {
				if (m.group(2) != null) {
					// The key is rebuilt with '&' and ';' to match deEntityMap. A name not in the
					// table leaves replacement null.
					Character mapped = deEntityMap.get("&" + m.group(1) + ";");
					if (mapped != null)
						replacement = mapped + "";
				} else if (m.group(4) != null) {
					// Up to six decimal digits. "&#65;" gives "A", and a value above U+FFFF gives
					// two chars. A value above 0x10FFFF makes toChars throw
					// IllegalArgumentException, which is not caught here.
					replacement = new String(Character.toChars(Integer.parseInt(m.group(4))));
				} else if (m.group(6) != null) {
					// Five hex digits reach at most 0xFFFFF, a valid code point, so toChars
					// accepts every match. "&#x41;" gives "A".
					replacement = new String(Character.toChars(Integer.parseInt(m.group(6), 16)));
				}
			} catch (NumberFormatException e) {
			}
			// An unknown name is written back with its '&' escaped, so "&foo;" becomes
			// "&amp;foo;".
			if (replacement == null)
				replacement = "&amp;" + m.group(1) + ";";
			sb.append(replacement);
			// Resumes after the ';', so text that a reference decodes to is never searched again.
			startX = m.end();
		}
		sb.append(html.substring(startX));
		return sb.toString();
	}

	public static String entityValue(String s) {
		// "&lt;" gives "<", and a single plain character returns itself. Unknown names and longer
		// text give null.
		String val = deEntify(s);
		// Length counts chars, so a reference above U+FFFF decodes to two chars and gives null.
		if (val.length() == 1)
			return val;
		return null;
	}

	/**
	 * ---------------------------------------------------------------------------
	 * ----- Quoted Printable. Output lines are broken with a soft line break
	 * (=\r\n) before they exceed 76 characters. The character = and the
	 * non-printable bytes are written as = followed by two hex digits. A space
	 * or tab just before a hard line break is hex-encoded as well. The
	 * crlfTreatment setting decides whether line ends are LF, CRLF, or plain
	 * binary data.
	 * ---------------------------------------------------------------------------
	 * -----
	 */

	enum QPEncode {
		/**
		 * qpEncodes gives each byte exactly one of these encoder classes. The decoder uses
		 * CharClass instead.
		 */
		SPACE, TAB, CR, LF, EQUAL, PRINTABLE, /*
												 * everything from 33 to 59
												 * and from 62 to 125
												 */
		HEX
	}

	/**
	 * Writes '=' and two uppercase hex digits at x and returns the index after them, so 0x3D ('=')
	 * becomes "=3D". The caller must leave three free bytes.
	 */
	static int hexOut(byte[] buf, int x, byte b) {
		buf[x++] = '=';
		buf[x++] = (byte) HEX_CODE.charAt((b & 0x00f0) >> 4);
		buf[x++] = (byte) HEX_CODE.charAt(b & 0x000f);
		return x;
	}

	/**
	 * Every byte starts as HEX, so control bytes, '<' (60), '~' (126), DEL and all bytes from 128
	 * are escaped. The loops then mark 33 to 59 and 62 to 125 as PRINTABLE.
	 */
	final static QPEncode[] qpEncodes = new QPEncode[256];

	static {
		for (int i = 0; i < 256; i++)
			qpEncodes[i] = QPEncode.HEX;
		qpEncodes[' '] = QPEncode.SPACE;
		qpEncodes['\t'] = QPEncode.TAB;
		qpEncodes['\r'] = QPEncode.CR;
		qpEncodes['\n'] = QPEncode.LF;
		qpEncodes['='] = QPEncode.EQUAL;
		for (byte i = 33; i < 60; i++)
			qpEncodes[i] = QPEncode.PRINTABLE;
		for (byte i = '>'; i < 126; i++)
			qpEncodes[i] = QPEncode.PRINTABLE;
	}

	final static int QP_LINEMAX = 76;
	
	final static short[] qpDecodes = new short[256];

	static {
		for (int i = 0; i < 256; i++)
			qpDecodes[i] = -2;
		qpDecodes['='] = -1;
		for (int i = 0; i < base64Codes.length; i++)
			qpDecodes[base64Codes[i]] = (short) i;
	}


	public static ByteBuffer encodeQuotedPrintable(ByteBuffer data) {
		// The whole buffer is encoded from index 0. Reads use absolute indexes, so the position
		// stays at 0.
		int datalen = data.rewind().remaining();
		// Every byte can become three characters, and a three-byte soft break follows each 73
		// characters, hence the 76/73 factor. For 10 bytes: 30 * 76 / 73 + 3 = 34.
		int reslen = (datalen * 3 * QP_LINEMAX) / (QP_LINEMAX - 3) + 3;
		byte[] result = new byte[reslen];
		int resx = 0;
		int linestart = 0;
		int dx = 0;
		while (dx < datalen) {
			byte b = data.get(dx++);
			// A line is broken before the next write once it holds 73 characters. One write adds
			// at most three, so a line reaches at most 75 characters, or 76 with the soft break's
			// '='. Because the check runs before every byte, a soft break can come just before a
			// hard one.
			if (resx - linestart >= QP_LINEMAX - 3) {
				result[resx++] = '=';
				result[resx++] = '\r';
				result[resx++] = '\n';
				linestart = resx;
			}
			// The byte indexes the table as an unsigned value, so bytes from 128 up find HEX.
			switch (qpEncodes[0x00ff & b]) {
			case SPACE:
			case TAB:
			case PRINTABLE:
				// continue moves to the next input byte. Only a break out of the switch reaches
				// the hard line break code below.
				result[resx++] = b;
				continue;
			case CR:
				// Outside BINARY mode, a CR whose next byte is LF consumes both bytes, and the
				// code after the switch emits a CRLF break, a final CRLF included. Any other CR is
				// written as "=0D".
				if (crlfTreatment != CRLFoption.BINARY && dx < datalen
						&& data.get(dx) == '\n') {
					dx++;
					// Only LFTEXT counts the pair, one per CR LF consumed. CRLFTEXT consumes the
					// pair the same way without counting.
					if (crlfTreatment == CRLFoption.LFTEXT)
						shorterby++;
					break;
				}
				resx = hexOut(result, resx, b);
				continue;
			case LF:
				// In LFTEXT a lone LF ends the line and is written as CR LF. In the other modes it
				// is written as "=0A".
				if (crlfTreatment == CRLFoption.LFTEXT)
					break;
				resx = hexOut(result, resx, b);
				continue;
			case HEX:
			case EQUAL:
				// '=' and every byte marked HEX always become escapes, such as "=3D" for '='.
				resx = hexOut(result, resx, b);
				continue;
			}
			// hard line break; a space or tab before it must be encoded
			if (resx >= 1) {
				// The check on resx avoids index -1 when a break comes first. The space or tab is
				// rewritten in place, so "a \n" in LFTEXT gives "a=20\r\n".
				b = result[resx - 1];
				if (b == ' ' || b == '\t') {
					resx--;
					resx = hexOut(result, resx, b);
				}
			}
			result[resx++] = '\r';
			result[resx++] = '\n';
			// The next line's length is counted from just after this CR LF.
			linestart = resx;
		}
		// Position 0 and limit resx over the larger array.
		return ByteBuffer.wrap(result, 0, resx);
	}

	/**
	 * -1 marks every byte that is not a hex digit. Both letter cases map to 10 through 15.
	 * urlDecode and both quoted-printable paths use this table.
	 */
	private static final byte[] unhexVal = new byte[256];
	static {
		for (int i = 0; i < 256; i++) {
			unhexVal[i] = -1;
		}
		for (int i = 0; i < 10; i++) {
			unhexVal['0' + i] = (byte) i;
		}
		for (int i = 'A'; i < 'A' + 6; i++) {
			unhexVal[i] = (byte) (10 + i - 'A');
		}
		for (int i = 'a'; i < 'a' + 6; i++) {
			unhexVal[i] = (byte) (10 + i - 'a');
		}
	}

	/**
	 * HEX covers 0-9, A-F and a-f, and EQ is '='. WHITE is tab only, while PRBLE is every other
	 * byte from 32 to 126, space included. UNPR is the remaining control bytes and every byte from
	 * 127 up. The constant order is the column order of act.
	 */
	private static enum CharClass {
		HEX, EQ, PRBLE, UNPR, CR, LF, WHITE
	};

	/**
	 * The constant order is the row order of act. Following that table, Sfree is ordinary text,
	 * Seq comes after '=', Seqx comes after '=' and one hex digit, SeqCR comes after "=\r", and
	 * SCR comes after a CR outside an escape.
	 */
	private static enum State {
		Sfree, Seq, Seqx, SeqCR, SCR
	};

	/**
	 * Counts malformed input in both decoder paths, across all calls and threads.
	 */
	private static int qpErrCount = 0;
	/**
	 * Kept between calls, so input that ends inside an escape or just after a CR carries on in the
	 * next decodeQuotedPrintable call. Every caller shares it.
	 */
	private static State qpState = State.Sfree;
	/**
	 * The first hex digit of an escape, kept as its character byte until the second digit arrives.
	 * The x code turns both into a value through unhexVal.
	 */
	private static byte qpSavedHex;

	/**
	 * One cell of the decoder table: the state to move to, whether the byte counts as an error,
	 * and the output codes to run in order.
	 */
	private static class QPAction {
		boolean error;
		String outcodes;
		State next;

		QPAction(State n, boolean err, String out) {
			next = n;
			error = err;
			outcodes = out;
		}
	}

	/*
	 * Decoder state machine: act[state][character class] gives the next
	 * state, whether the input counts as an error, and the output codes:
	 * c = the input byte, e = '=', q = '?', s = the saved hex digit,
	 * z = save the hex digit, x = byte from the saved and the current hex
	 * digit, N = a line end, U = LF in LFTEXT mode.
	 */

	private static final QPAction[][] act = {
			{ new QPAction(State.Sfree, false, "c"),
					new QPAction(State.Seq, false, ""),
					new QPAction(State.Sfree, false, "c"),
					new QPAction(State.Sfree, true, "q"),
					new QPAction(State.SCR, false, ""),
					new QPAction(State.Sfree, true, "U"),
					new QPAction(State.Sfree, false, "c") },

			{ new QPAction(State.Seqx, false, "z"),
					new QPAction(State.Seq, true, "e"),
					new QPAction(State.Sfree, true, "ec"),
					new QPAction(State.Sfree, true, "eq"),
					new QPAction(State.SeqCR, false, ""),
					new QPAction(State.Sfree, true, "U"),
					new QPAction(State.Seq, false, "") },

			{ new QPAction(State.Sfree, false, "x"),
					new QPAction(State.Seq, true, "es"),
					new QPAction(State.Sfree, true, "esc"),
					new QPAction(State.Sfree, true, "esq"),
					new QPAction(State.SCR, true, "es"),
					new QPAction(State.Sfree, true, "esU"),
					new QPAction(State.Sfree, true, "esc") },

			{ new QPAction(State.Sfree, true, "c"),
					new QPAction(State.Seq, true, ""),
					new QPAction(State.Sfree, true, "c"),
					new QPAction(State.Sfree, true, "q"),
					new QPAction(State.SCR, true, ""),
					new QPAction(State.Sfree, false, ""),
					new QPAction(State.Sfree, true, "c") },

			{ new QPAction(State.Sfree, true, "Nc"),
					new QPAction(State.Seq, true, "N"),
					new QPAction(State.Sfree, true, "Nc"),
					new QPAction(State.Sfree, true, "Nq"),
					new QPAction(State.SCR, true, "N"),
					new QPAction(State.Sfree, false, "N"),
					new QPAction(State.Sfree, true, "Nc") } };

	private static final CharClass[] characterClass = new CharClass[256];

	static {
		for (int i = 0; i < 32; i++)
			characterClass[i] = CharClass.UNPR;
		for (int i = 32; i < 127; i++)
			characterClass[i] = CharClass.PRBLE;
		for (int i = 127; i < 256; i++)
			characterClass[i] = CharClass.UNPR;
		// These assignments override the ranges above. Tab, CR, LF and '=' are set first, then the
		// hex digits are moved from PRBLE to HEX.
		characterClass['\t'] = CharClass.WHITE;
		characterClass['\r'] = CharClass.CR;
		characterClass['\n'] = CharClass.LF;
		characterClass['='] = CharClass.EQ;
		for (int i = 0; i < HEX_CODE.length(); i++) {
			characterClass[HEX_CODE.charAt(i)] = CharClass.HEX;
		}
		for (int i = 10; i < 16; i++) {
			// Lowercase a-f are marked HEX as well. The decoder still counts them as errors when
			// they appear inside an escape.
			characterClass[(byte) ('a' + i - 10)] = CharClass.HEX;
		}
	}

	public static ByteBuffer decodeQuotedPrintable(ByteBuffer data) {
		data.rewind();
		// After rewind the whole buffer is decoded from index 0, whatever its position was. In
		// BINARY mode each input byte yields at most one output byte. In the text modes a bare CR
		// and the byte after it give up to three (CR LF and the byte), and a CR or escape left
		// from an earlier call up to two more.
		byte[] result = new byte[data.limit() * 3 / 2 + 2];
		int resx = 0;
		// BINARY skips the state machine and leaves qpState as it was. CR and LF pass through as
		// ordinary bytes.
		if (crlfTreatment == CRLFoption.BINARY) {
			while (data.remaining() > 0) {
				try {
					byte b = data.get();
					if (b == '=') {
						// A '=' needs two more bytes. Among the last two bytes it is kept
						// literally and counted as an error, and any byte after it is then read as
						// data.
						if (data.remaining() >= 2) {
							byte b1 = data.get();
							byte b2 = data.get();
							// soft line break
							if (b1 == '\r' && b2 == '\n')
								continue;
							// Two hex digits give one byte: "=41" gives (4 << 4) | 1 = 0x41.
							byte v1 = unhexVal[b1];
							byte v2 = unhexVal[b2];
							if (v1 >= 0 && v2 >= 0) {
								if (v1 >= 'a' || v2 >= 'a') {
									qpErrCount++;
								}
								b = (byte) ((v1 << 4) | (0xf & v2));
							} else {
								qpErrCount++;
								// Anything other than two hex digits writes the '=' literally and
								// steps back two bytes, so both are read again as data: "=G1"
								// gives "=G1".
								data.position(data.position() - 2);
							}
						} else {
							qpErrCount++;
						}
					}
					// b is either the decoded byte or the literal '='.
					result[resx++] = b;
				} catch (BufferUnderflowException ex) {
					throw new IllegalStateException("bufferunderflow()", ex);
				}
			}
		} else {
			while (data.remaining() > 0) {
				try {
					byte b = data.get();
					CharClass cc = characterClass[0x00ff & b];
					// act's rows follow State order and its columns follow CharClass order, so
					// reordering either enum would change the meaning of every cell. For "=41",
					// '=' moves to Seq, '4' is saved by z while entering Seqx, and '1' makes x
					// write 0x41 and return to Sfree.
					QPAction a = act[qpState.ordinal()][cc.ordinal()];
					qpState = a.next;
					// One error is counted per byte, even when output still goes on.
					if (a.error)
						qpErrCount++;
					// Codes run left to right. "esc" writes '=', then the saved digit, then the
					// current byte, so "=4G" comes through unchanged.
					for (int i = 0; i < a.outcodes.length(); i++) {
						switch (a.outcodes.charAt(i)) {
						case 'c':
							result[resx++] = b;
							break;
						case 's':
							result[resx++] = qpSavedHex;
							break;
						case 'q':
							result[resx++] = '?';
							break;
						// A bare LF in Sfree counts as an error. LFTEXT still writes it, and
						// CRLFTEXT drops it.
						case 'U':
							if (crlfTreatment == CRLFoption.LFTEXT)
								result[resx++] = '\n';
							break;
						case 'x':
							// A lowercase digit decodes normally through unhexVal but is counted
							// as an error. Hex digits are the only HEX bytes at or above 'a'.
							if (b >= 'a')
								qpErrCount++;
							// qpSavedHex can come from an earlier call, because it is static.
							result[resx++] = (byte) ((unhexVal[qpSavedHex] << 4) | (unhexVal[b] & 0xf));
							break;
						case 'e':
							result[resx++] = '=';
							break;
						case 'z':
							if (b >= 'a')
								qpErrCount++;
							qpSavedHex = b;
							break;
						// A line end comes from CR LF outside an escape, or from a bare CR, for
						// which the SCR row writes N before handling the next byte. "=\r\n"
						// instead goes through SeqCR and writes nothing, acting as a soft break.
						case 'N':
							if (crlfTreatment == CRLFoption.LFTEXT) {
								result[resx++] = '\n';
							} else {
								result[resx++] = '\r';
								result[resx++] = '\n';
							}
							break;
						}
					}
				} catch (BufferUnderflowException ex) {
					throw new IllegalStateException("bufferunderflow()", ex);
				}
			}
		}
		// Position 0 and limit resx over the larger array.
		return ByteBuffer.wrap(result, 0, resx);
	}
}
