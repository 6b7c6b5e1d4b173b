package com.obroria.tools;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.MalformedInputException;

/** A charset that reads UTF-8 while tolerating single-byte text.
 Any byte that does not begin a well-formed UTF-8 sequence is
 translated on its own through a table: 0x00-0x7F as ASCII,
 0x80-0x9F mostly as in Windows-1252, 0xA0-0xBF as in ISO-8859-15,
 and the remaining bytes as their Latin-1 values.
 <p>
 The decoder also detects byte order marks, switching to UTF-16
 when one is found, and undoes some double UTF-8 encodings.
 Encoding is plain UTF-8.
 */

public class HybridUTF8Charset extends Charset {
	
	static final String CHARSET_NAME = "X-HYBRID-UTF-8";
	static final String[] CHARSET_ALIASES = { "HYBRID-UTF-8", "HYBRIDUTF8", "HY-UTF-8", "HYUTF8"};
	static final Charset UTF8 = Charset.forName("UTF-8"); 
	public HybridUTF8Charset() {
		super(CHARSET_NAME,CHARSET_ALIASES);
	}

	@Override
	/** Returns true for every charset.
	 */
	public boolean contains(Charset cs) { return true; }
	
	@Override
	public HybridUTF8Decoder newDecoder() {
		// Each call returns a fresh decoder with its own mark state and buffer; decoders share
		// only the static table.
		return new HybridUTF8Decoder(this);
	}

	@Override
	public CharsetEncoder newEncoder() {
		// Output is standard UTF-8, with no byte order mark written.
		return UTF8.newEncoder();
	}

	////////////////////////////// Static methods
	
	/** Encodes a single character as its UTF-8 bytes.
	 */
	public static byte[] encodeCharacter(char ch) {
		// Examples: é (0xE9) gives C3 A9, and 0x20AC gives E2 82 AC.
		int ci = ch;
		if (ci < 128) {
			byte[] the = { (byte)ci };
			return the;
		}
		if (ci < 2048) {
			byte[] the = {(byte)(0xc0 | ci >>> 6),(byte)(0x80 | (ci & 0x3f)) };
			return the;
		}
		if (ci < 65536) {
			byte[] the = {(byte)(0xe0 | ci >>> 12),
          (byte)(0x80 | (ci >>> 6) & 0x3f),
          (byte)(0x80 | (ci & 0x3f))
          };
			return the;
		}
		byte[] the = {(byte)(0xf0 | ci >>> 18),
                (byte)(0x80 | ci >>> 12 & 0x3f),
                (byte)(0x80 | ci >>> 6 & 0x3f),
                (byte)(0x80 | ci & 0x3f)
    };
		return the;		
	}


	/** The shared instance of this charset.
	 */
	public static final HybridUTF8Charset hy8Charset = new HybridUTF8Charset();

	/** Returns a BufferedReader on the given file using the HyUTF-8 charset.
	 */
	public static Hy8Reader hy8Reader(File f) throws IOException {
		HybridUTF8Decoder decoder = hy8Charset.newDecoder();
		return new Hy8Reader(f,decoder);
	}

	/** Returns a BufferedReader on the given InputStream using the HyUTF-8 charset.
	 */
	public static Hy8Reader hy8Reader(InputStream is) {
		HybridUTF8Decoder decoder = hy8Charset.newDecoder();
		return new Hy8Reader(is,decoder);
	}
	
	
	public static class Hy8Reader extends BufferedReader {
		/** An extended version of the normal BufferedReader,
		 with access to the underlying decoder to determine if
		 a byte order mark was found.
		 */
		HybridUTF8Decoder decoder;
		/**
		 * The decoder is kept so getBOMtype can read what the InputStreamReader's decoder found;
		 * it is -1 until the first read.
		 */
		public Hy8Reader(File f, HybridUTF8Decoder dec) throws FileNotFoundException {
			// chain to superclass
			super(new InputStreamReader(new FileInputStream(f),dec));
			// save extra state for getBOMtype().
			decoder = dec;
		}

		public Hy8Reader(InputStream is,HybridUTF8Decoder dec) {
			// chain to superclass
			super(new InputStreamReader(is,dec));
			// save extras for getBOMType()
			decoder = dec;
		}

		/** Determines which Byte Order Mark was found
		 at the start of the stream, as follows:
		 * <table border=1 cellpadding=5  align=center>
		 * <tr><td>-1 &mdash; not yet determined
		 * <tr><td>0 &mdash; no BOM found
		 * <tr><td>1 &mdash; UTF-8 BOM (EF BB BF)
		 * <tr><td>2 &mdash; UTF-16-BE BOM (FE FF)
		 * <tr><td>3 &mdash; UTF-16-LE BOM (FF FE)
		 * <tr><td>4 &mdash; UTF-8 variant EF BF BE
		 * </table>
		 */
		public int getBOMtype() { 
			return decoder.getBOMtype();
		}
		
	}

	public static Hy8Writer hy8Writer(File f) throws IOException {
		return new Hy8Writer(f);
	}

	public static Hy8Writer hy8Writer(OutputStream os) throws IOException {
		return new Hy8Writer(os);
	}

	public static class Hy8Writer extends BufferedWriter {
		public Hy8Writer(File f) throws FileNotFoundException {
			// chain to superclass
			super(new OutputStreamWriter(new FileOutputStream(f),hy8Charset.newEncoder()));
		}
		public Hy8Writer(OutputStream os) throws FileNotFoundException {
			// chain to superclass
			super(new OutputStreamWriter(os,hy8Charset.newEncoder()));
		}
	}

	static void impossible(String why) {
		throw new IllegalStateException(why);
	}

	////////////////////////////// hybridUTF8Decoder
	/** A HybridUTF8Decoder decodes UTF-8, translating bytes that are
	 not part of a well-formed UTF-8 sequence through a configurable table.
	 */
	public static class HybridUTF8Decoder extends CharsetDecoder {

		/**
		 * Stays -1 until the first decode call; getBOMtype reports this value.
		 */
		int bomType = -1;
		/**
		 * Null until detection has run; isCharsetDetected tests it.
		 */
		Charset currentCharset = null;
		/**
		 * Either this decoder or the UTF-16 decoder chosen by setCharset.
		 */
		CharsetDecoder currentDecoder = this;
		public static final Object ERROR_STRING = "\uFFFD";
		private static final ByteBuffer nullinput = ByteBuffer.allocate(0);
		/**
		 * Indexed by sequence length: the data bits of the lead byte for 2, 3 and 4 bytes
		 * (110xxxxx, 1110xxxx, 11110xxx).
		 */
		private static final int[] PREFIX_DATA_MASK = { 0, 0, 0x1F, 0xF, 0x7 };
		static final int SUFFIX_FLAG_MASK = 0xC0;
		static final int SUFFIX_FLAG_VALUE = 0x80;
		static final int SUFFIX_DATA_MASK = 0x3F;
		static final int SUFFIX_DATA_LENGTH = 6;
		// second half of a surrogate pair that did not fit into the output
		int pending = -1;

		
		/** Detects a byte order mark at the start of the input and
		 removes it from the internal buffer if found.
		 The result is remembered and returned on later calls:
		 0 none found, 1 UTF-8 (EF BB BF), 2 UTF-16BE (FE FF),
		 3 UTF-16LE (FF FE), 4 UTF-8 variant (EF BF BE).
		 */
		private int readBOMtype() {
			if (bomType != -1)
				// already determined
				return bomType;
			// get the initial characters
			int initialBytes = fetchInitialBytes();
			// The first byte is in the low-order byte. Bytes that are not there read as zero and
			// match no mark.
			int ch0 = initialBytes & 0xff; initialBytes >>= 8;
			int ch1 = initialBytes & 0xff;
			// popcode drops the mark from buf only; for UTF-16, setCharset also skips it in bbin.
			if (ch0 == 0xFE && ch1 == 0xFF) {
				// big-endian UTF-16
				popcode(2);
				bomType = 2;
				return 2;
			}
			if (ch0 == 0xFF && ch1 == 0xFE) {
				popcode(2); // little-endian UTF-16
				bomType = 3; return 3;
			}
			else if (ch0 != 0xEF) {
				bomType = 0;
				return 0;
			}
			initialBytes >>= 8; int ch2 = initialBytes & 0xff; 
			if (ch1 == 0xBB && ch2 == 0xBF) {
				popcode(3);
				bomType = 1; return 1;
			}
			else if (ch1 == 0xBF && ch2 == 0xBE) {
				popcode(3);
				bomType = 4; return 4;
			}
			bomType = 0;
			return 0;
		}

		public int getBOMtype() { return bomType; }

		
		/**
		 * Marks 0, 1 and 4 keep this decoder, whose buf no longer holds the UTF-8 mark; marks 2
		 * and 3 hand over to a UTF-16 decoder.
		 */
		private void setCharset() {
			bbin.mark();
			
			fillBuf();
			int type = readBOMtype();
			switch (type) {
			case 0: case 1: case 4:
				currentCharset = this.charset();
				currentDecoder = this;
				break;
			case 2:
				// fillBuf has already pulled up to eight bytes from bbin into buf. The UTF-16
				// decoder reads bbin directly, so go back to position zero and skip only the two
				// mark bytes.
				bbin.rewind();
				bbin.get(); bbin.get();		   			
				currentCharset = Charset.forName("UTF-16BE"); 
				currentDecoder = currentCharset.newDecoder();
				break;
			case 3:
				bbin.rewind();
				bbin.get(); bbin.get();		   			
				currentCharset = Charset.forName("UTF-16LE"); 
				currentDecoder = currentCharset.newDecoder();
				break;
			}
		}
		
		protected HybridUTF8Decoder(Charset cs) {
			// 1.2 and 4.0 are the average and maximum chars per byte that callers use to size
			// output buffers.
			super(cs,1.2F,4.0F);
			this.onUnmappableCharacter(CodingErrorAction.REPLACE);
			this.replaceWith((String)ERROR_STRING);
		}

		@Override 
		public boolean isCharsetDetected() { return currentCharset != null; }
		
		@Override
		public Charset detectedCharset() {
			return currentCharset;
		}

		@Override 
		public boolean isAutoDetecting() { return true;  }
		
		@Override
		protected CoderResult implFlush(CharBuffer out) {
			flushed = true;
			// A UTF-16 delegate keeps its own state: its input is ended, then it is flushed in place
			// of this decoder.
			if (currentDecoder != this) {
				CoderResult cr = currentDecoder.decode(nullinput, out, true);
				return cr.isUnderflow() ? currentDecoder.flush(out) : cr;
			}
			// Bytes can remain in buf after the input is exhausted, since fillBuf reads up to
			// eight ahead. Decoding against an empty buffer drains them, and fillBuf's underflow
			// ends the loop once buf is empty.
			super.implFlush(out);
			awaitingInput = true;
			return decodeLoop(nullinput,out);
		}

		/** whether flush has run since the last reset: the input was all decoded */
		boolean flushed;

		@Override
		protected void implReset() {
			super.implReset();
			calledSinceReset = false;
			// After a flush the decoder starts afresh for the next input (Charset.decode reuses
			// one decoder), which detects its mark and charset again.
			if (flushed) {
				flushed = false;
				buf = 0; bytesAvailable = 0; pending = -1; pushedBack = 0;
				awaitingInput = false; bbin = nullinput;
				bomType = -1; currentCharset = null; currentDecoder = this;
				return;
			}
			// An InputStreamReader resets without a flush at the end of its stream: buf is
			// refilled from the last input, an empty input leaves buf as it is, and bomType, the
			// chosen decoder and pending are kept.
			try {	fillBuf(); } 
			catch (BufferUnderflowException ex) {}
		}

		@Override
		protected void implOnMalformedInput(CodingErrorAction newAction) {
			super.implOnMalformedInput(newAction);
			// Keeps a UTF-16 delegate's error handling in step with this decoder.
			if (currentDecoder != this) 
				currentDecoder.onMalformedInput(newAction);
		}

		@Override
		protected void implOnUnmappableCharacter(CodingErrorAction newAction) {
			super.implOnUnmappableCharacter(newAction);
			if (currentDecoder != this)
				currentDecoder.onUnmappableCharacter(newAction);
		}

		@Override
		protected void implReplaceWith(String replacement) {
			super.implReplaceWith(replacement);
			// During the CharsetDecoder constructor this runs before the field initializers, so
			// currentDecoder is still null then; the null test keeps that first call from failing.
			if (currentDecoder != this && currentDecoder != null)
				currentDecoder.replaceWith(replacement);
		}
		
		@Override
		protected CoderResult decodeLoop(ByteBuffer in, CharBuffer out) {
			// Every call points bbin at the current input; fillBuf and the UTF-16 rewind both use
			// it.
			setInBuf(in);
			// New bytes end a wait; a call that brings none to a waiting sequence is the end.
			if (in.remaining() > pushedBack)
				awaitingInput = false;
			pushedBack = 0;
			boolean firstCall = !calledSinceReset;
			calledSinceReset = true;
			// pick up any old character
			if (pending != -1) {
				// out.put throws BufferOverflowException when out is full, before pending is
				// cleared, so the character is kept for the next call.
				out.put((char)pending);
				pending = -1;
			}
			try {
				// Detection runs once, on the first input that has bytes. Empty input throws
				// underflow out of setCharset and leaves currentCharset null, so detection is
				// tried again on the next call.
				if (currentCharset == null)
					setCharset();
				// After a UTF-16 mark all input goes to the delegate; endOfInput is always false
				// here and implFlush ends the delegate's input.
				if (currentDecoder != this) 
					return currentDecoder.decode(in,out,false);
				
				while (out.hasRemaining()) {
					int cx = read();
					if (cx <= 0xFFFF)
						out.put((char)cx);
					else {
						char[] surrogatePair = new char[2];
						Character.toChars(cx, surrogatePair, 0);
						out.put(surrogatePair[0]); 
						// If the low surrogate does not fit, it waits in pending and is written
						// first on the next call.
						if (!out.hasRemaining()) {
							pending = surrogatePair[1];
							unread();
							return CoderResult.OVERFLOW;
						}
						out.put(surrogatePair[1]);
					}
				}
			}
			catch (MalformedInputException ex) {
				return CoderResult.malformedForLength(1);
			}
			catch (BufferUnderflowException ex) {
				// Reached when buf and the input are both empty, or when a sequence cut by the end of
				// the input waits in buf for the next one; other bytes still in buf are decoded first.
				// Waiting with nothing decoded, the sequence goes back to the input: an
				// InputStreamReader, whose first call brings no bytes, then keeps it and hands it
				// back alone at the end. A caller that hands all its input to its first call
				// (String, Charset.decode) flushes, which drains buf.
				if (out.position() == 0 && !firstCall)
					pushedBack = unread();
				return CoderResult.UNDERFLOW;
			}
			catch (BufferOverflowException ex) { }
			unread();
			return CoderResult.OVERFLOW;
		}

		// up to eight input bytes, the first in the low-order byte
		long buf;
		int buf0() { return (int)(buf & 0xff); }
		int buf1() { return (int)((buf >> 8) & 0xff); }
		int buf2() { return (int)((buf >> 16) & 0xff); }
		int buf3() { return (int)((buf >> 24) & 0xff); }
		int buf4() { return (int)((buf >> 32) & 0xff); }
		int buf5() { return (int)((buf >> 40) & 0xff); }
		int buf6() { return (int)((buf >> 48) & 0xff); }
		int buf7() { return (int)((buf >> 56) & 0xff); }
		/**
		 * Count of valid bytes in buf, 0 to 8.
		 */
		int bytesAvailable = 0;
		static final int INSERT = 1;
		static final int CHK2 = 2, CHK3 = 3, CHK4 = 4
		, CHK_2_OR_1252 = 5, CHK_2_OR_DOUBLE = 6;


		/**
		 * Indexed by byte value, 256 entries. The table is static, so putValue changes decoding
		 * for every decoder. For a lead byte, value is what the byte decodes to when it stands
		 * alone.
		 */
		private static final Code[] transTable = { 
			new Code(INSERT,0),new Code(INSERT,1),new Code(INSERT,2)
			,new Code(INSERT,3),new Code(INSERT,4),new Code(INSERT,5)
			,new Code(INSERT,6),new Code(INSERT,7),new Code(INSERT,8)
			,new Code(INSERT,9),new Code(INSERT,10),new Code(INSERT,11)
			,new Code(INSERT,12),new Code(INSERT,13),new Code(INSERT,14)
			,new Code(INSERT,15),new Code(INSERT,16),new Code(INSERT,17)
			,new Code(INSERT,18),new Code(INSERT,19),new Code(INSERT,20)
			,new Code(INSERT,21),new Code(INSERT,22),new Code(INSERT,23)
			,new Code(INSERT,24),new Code(INSERT,25),new Code(INSERT,26)
			,new Code(INSERT,27),new Code(INSERT,28),new Code(INSERT,29)
			,new Code(INSERT,30),new Code(INSERT,31),new Code(INSERT,32)
			,new Code(INSERT,33),new Code(INSERT,34),new Code(INSERT,35)
			,new Code(INSERT,36),new Code(INSERT,37),new Code(INSERT,38)
			,new Code(INSERT,39),new Code(INSERT,40),new Code(INSERT,41)
			,new Code(INSERT,42),new Code(INSERT,43),new Code(INSERT,44)
			,new Code(INSERT,45),new Code(INSERT,46),new Code(INSERT,47)
			,new Code(INSERT,48),new Code(INSERT,49),new Code(INSERT,50)
			,new Code(INSERT,51),new Code(INSERT,52),new Code(INSERT,53)
			,new Code(INSERT,54),new Code(INSERT,55),new Code(INSERT,56)
			,new Code(INSERT,57),new Code(INSERT,58),new Code(INSERT,59)
			,new Code(INSERT,60),new Code(INSERT,61),new Code(INSERT,62)
			,new Code(INSERT,63),new Code(INSERT,64),new Code(INSERT,65)
			,new Code(INSERT,66),new Code(INSERT,67),new Code(INSERT,68)
			,new Code(INSERT,69),new Code(INSERT,70),new Code(INSERT,71)
			,new Code(INSERT,72),new Code(INSERT,73),new Code(INSERT,74)
			,new Code(INSERT,75),new Code(INSERT,76),new Code(INSERT,77)
			,new Code(INSERT,78),new Code(INSERT,79),new Code(INSERT,80)
			,new Code(INSERT,81),new Code(INSERT,82),new Code(INSERT,83)
			,new Code(INSERT,84),new Code(INSERT,85),new Code(INSERT,86)
			,new Code(INSERT,87),new Code(INSERT,88),new Code(INSERT,89)
			,new Code(INSERT,90),new Code(INSERT,91),new Code(INSERT,92)
			,new Code(INSERT,93),new Code(INSERT,94),new Code(INSERT,95)
			,new Code(INSERT,96),new Code(INSERT,97),new Code(INSERT,98)
			,new Code(INSERT,99),new Code(INSERT,100),new Code(INSERT,101)
			,new Code(INSERT,102),new Code(INSERT,103),new Code(INSERT,104)
			,new Code(INSERT,105),new Code(INSERT,106),new Code(INSERT,107)
			,new Code(INSERT,108),new Code(INSERT,109),new Code(INSERT,110)
			,new Code(INSERT,111),new Code(INSERT,112),new Code(INSERT,113)
			,new Code(INSERT,114),new Code(INSERT,115),new Code(INSERT,116)
			,new Code(INSERT,117),new Code(INSERT,118),new Code(INSERT,119)
			,new Code(INSERT,120),new Code(INSERT,121),new Code(INSERT,122)
			,new Code(INSERT,123),new Code(INSERT,124),new Code(INSERT,125)
			,new Code(INSERT,126),new Code(INSERT,127)
			//|80| EURO SIGN
			, new Code(INSERT,0x20ac)
			//|81| WORD JOINER
			, new Code(INSERT,0x2060)
			//|82| SINGLE LOW-9 QUOTATION MARK
			, new Code(INSERT,0x201a)
			//|83| LATIN SMALL LETTER F WITH HOOK
			, new Code(INSERT,0x192)
			//|84| DOUBLE LOW-9 QUOTATION MARK
			, new Code(INSERT,0x201e)
			//|85| HORIZONTAL ELLIPSIS
			, new Code(INSERT,0x2026)
			//|86| DAGGER
			, new Code(INSERT,0x2020)
			//|87| DOUBLE DAGGER
			, new Code(INSERT,0x2021)
			//|88| MODIFIER LETTER CIRCUMFLEX ACCENT.
			, new Code(INSERT,0x2c6)
			//|89| PER MILLE SIGN
			, new Code(INSERT,0x2030)
			//|8a| LATIN CAPITAL LETTER S WITH CARON
			, new Code(INSERT,0x160)
			//|8b| SINGLE LEFT-POINTING ANGLE QUOTATION MARK
			, new Code(INSERT,0x2039)
			//|8c| LATIN CAPITAL LIGATURE OE
			, new Code(INSERT,0x152)
			//|8d| LATIN CAPITAL LETTER T WITH CARON
			, new Code(INSERT,0x164)
			//|8e| LATIN CAPITAL LETTER Z WITH CARON
			, new Code(INSERT,0x17d)
			//|8F| LATIN CAPITAL LETTER Z WITH ACUTE
			, new Code(INSERT,0x179)
			//|90| WORD JOINER
			,new Code(INSERT, 0x2060)
			//|91| LEFT SINGLE QUOTATION MARK
			,new Code(INSERT, 0x2018)
			//|92| APOSTROPHE
			,new Code(INSERT, 0x27)
			//|93| LEFT DOUBLE QUOTATION MARK
			,new Code(INSERT, 0x201c)
			//|94| RIGHT DOUBLE QUOTATION MARK
			,new Code(INSERT, 0x201d)
			//|95| BULLET
			,new Code(INSERT, 0x2022)
			//|96| HYPHEN-MINUS
			,new Code(INSERT, 0x2d)
			//|97| EM DASH
			,new Code(INSERT, 0x2014)
			//|98| SMALL TILDE
			,new Code(INSERT, 0x2dc)
			//|99| TRADE MARK SIGN
			,new Code(INSERT, 0x2122)
			//|9a| LATIN SMALL LETTER S WITH CARON
			,new Code(INSERT,0x161)
			//|9b| SINGLE RIGHT-POINTING ANGLE QUOTATION MARK
			,new Code(INSERT, 0x203a)
			//|9c| LATIN SMALL LIGATURE OE
			,new Code(INSERT, 0x153)
			//|9d| LATIN SMALL LETTER T WITH CARON
			,new Code(INSERT, 0x165)
			//|9e| LATIN SMALL LETTER Z WITH CARON
			,new Code(INSERT,0x17e)
			//|9f| LATIN CAPITAL LETTER Y WITH DIAERESIS
			,new Code(INSERT,0x178)
			//|a0| NO-BREAK SPACE
			,new Code(INSERT,0xa0)
			//|a1| INVERTED EXCLAMATION MARK
			,new Code(INSERT, 0xa1)
			//|a2| CENT SIGN
			,new Code(INSERT, 0xa2)
			//|a3| POUND SIGN
			,new Code(INSERT, 0xa3)
			//|a4| EURO SIGN
			,new Code(INSERT, 0x20ac)
			//|a5| YEN SIGN
			,new Code(INSERT, 0xa5)
			//|a6| LATIN CAPITAL LETTER S WITH CARON
			,new Code(INSERT, 0x160)
			//|a7| SECTION SIGN
			,new Code(INSERT, 0xa7)
			//|a8| LATIN SMALL LETTER S WITH CARON
			,new Code(INSERT, 0x161)
			//|a9| COPYRIGHT SIGN
			,new Code(INSERT, 0xa9)
			//|aa| FEMININE ORDINAL INDICATOR
			,new Code(INSERT, 0xaa)
			//|ab| LEFT-POINTING DOUBLE ANGLE QUOTATION MARK
			,new Code(INSERT, 0xab)
			//|ac| NOT SIGN
			,new Code(INSERT, 0xac)
			//|ad| SOFT HYPHEN
			,new Code(INSERT, 0xad)
			//|ae| REGISTERED SIGN
			,new Code(INSERT, 0xae)
			//|af| MACRON
			,new Code(INSERT, 0xaf)
			//|b0| DEGREE SIGN
			,new Code(INSERT, 0xb0)
			//|b1| PLUS-MINUS SIGN
			,new Code(INSERT, 0xb1)
			//|b2| SUPERSCRIPT TWO
			,new Code(INSERT, 0xb2)
			//|b3| SUPERSCRIPT THREE
			,new Code(INSERT, 0xb3)
			//|b4| LATIN CAPITAL LETTER Z WITH CARON
			,new Code(INSERT,0x17d)
			//|b5| MICRO SIGN
			,new Code(INSERT, 0xb5)
			//|b6| PILCROW SIGN
			,new Code(INSERT, 0xb6)
			//|b7| MIDDLE DOT
			,new Code(INSERT, 0xb7)
			//|b8| LATIN SMALL LETTER Z WITH CARON
			,new Code(INSERT,0x17e)
			//|b9| SUPERSCRIPT ONE
			,new Code(INSERT, 0xb9)
			//|ba| MASCULINE ORDINAL INDICATOR
			,new Code(INSERT, 0xba)
			//|bb| RIGHT-POINTING DOUBLE ANGLE QUOTATION MARK
			,new Code(INSERT, 0xbb)
			//|bc| LATIN CAPITAL LIGATURE OE
			,new Code(INSERT, 0x152)
			//|bd| LATIN SMALL LIGATURE OE
			,new Code(INSERT, 0x153)
			//|be| LATIN CAPITAL LETTER Y WITH DIAERESIS
			,new Code(INSERT, 0x178)
			//|bf| INVERTED QUESTION MARK
			,new Code(INSERT, 0xbf)
			//|c0|,|c1| never begin a valid UTF-8 sequence
			,new Code(INSERT, 0xc0)
			,new Code(INSERT, 0xc1)
			//|c2| two-byte sequence whose value is translated through this table
			,new Code(CHK_2_OR_1252, 0xc2)
			//|c3| two-byte sequence, checked for double encoding
			,new Code(CHK_2_OR_DOUBLE, 0xc3)
			//|c4|-|df| two-byte sequences
			,new Code(CHK2, 0xc4),new Code(CHK2, 0xc5),new Code(CHK2, 0xc6)
			,new Code(CHK2, 0xc7),new Code(CHK2, 0xc8),new Code(CHK2, 0xc9)
			,new Code(CHK2, 0xca),new Code(CHK2, 0xcb),new Code(CHK2, 0xcc)
			,new Code(CHK2, 0xcd),new Code(CHK2, 0xce),new Code(CHK2, 0xcf)
			,new Code(CHK2, 0xd0),new Code(CHK2, 0xd1),new Code(CHK2, 0xd2)
			,new Code(CHK2, 0xd3),new Code(CHK2, 0xd4),new Code(CHK2, 0xd5)
			,new Code(CHK2, 0xd6),new Code(CHK2, 0xd7),new Code(CHK2, 0xd8)
			,new Code(CHK2, 0xd9),new Code(CHK2, 0xda),new Code(CHK2, 0xdb)
			,new Code(CHK2, 0xdc),new Code(CHK2, 0xdd),new Code(CHK2, 0xde)
			,new Code(CHK2, 0xdf)
			//|e0|-|ef| three-byte sequences
			,new Code(CHK3, 0xe0),new Code(CHK3, 0xe1),new Code(CHK3, 0xe2)
			,new Code(CHK3, 0xe3),new Code(CHK3, 0xe4),new Code(CHK3, 0xe5)
			,new Code(CHK3, 0xe6),new Code(CHK3, 0xe7),new Code(CHK3, 0xe8)
			,new Code(CHK3, 0xe9),new Code(CHK3, 0xea),new Code(CHK3, 0xeb)
			,new Code(CHK3, 0xec),new Code(CHK3, 0xed),new Code(CHK3, 0xee)
			,new Code(CHK3, 0xef)
			//|f0|-|f4| four-byte sequences
			,new Code(CHK4, 0xf0),new Code(CHK4, 0xf1),new Code(CHK4, 0xf2)
			,new Code(CHK4, 0xf3),new Code(CHK4, 0xf4)
			//|f5|-|ff| never begin a valid UTF-8 sequence
			,new Code(INSERT, 0xf5),new Code(INSERT, 0xf6),new Code(INSERT, 0xf7)
			,new Code(INSERT, 0xf8),new Code(INSERT, 0xf9),new Code(INSERT, 0xfa)
			,new Code(INSERT, 0xfb),new Code(INSERT, 0xfc),new Code(INSERT, 0xfd)
			,new Code(INSERT, 0xfe),new Code(INSERT, 0xff)
		};
		int getBytesAvailable() {
			return bytesAvailable;
		}
		void setInBuf(ByteBuffer in) {
			bbin = in;
			taken = 0;
		}
		/** the bytes buf took from bbin in this call */
		int taken;
		/** the bytes the latest call gave back to its input */
		int pushedBack;
		/** whether decodeLoop has run since the last reset */
		boolean calledSinceReset;

		/**
		 * Gives the bytes at the end of buf that came from the input back to it, so that a caller
		 * that keeps its unread input (an InputStreamReader) hands them back.
		 * @return how many bytes were given back
		 */
		int unread() {
			int n = Math.min(bytesAvailable, taken);
			bbin.position(bbin.position() - n);
			bytesAvailable -= n;
			return n;
		}
		ByteBuffer bbin = nullinput;
		/**
		 * Set when a sequence cut by the end of the input waits. implFlush sets it, and an
		 * InputStreamReader, which never flushes, asks again with no new bytes when its stream is
		 * used up: then the sequence is read byte by byte.
		 */
		boolean awaitingInput;

		void fillBuf() {
			// A full buffer must return here. Java takes long shift counts modulo 64, so with 8
			// bytes the mask below would be ~(-1L), which is zero and would erase all eight bytes.
			if (bytesAvailable == 8) return;
			try {
				// get rid of any old crud
				buf &= ~(-1l << (8 * bytesAvailable));
				while (bytesAvailable < 8) {
					long b = bbin.get() & 0xff;
					buf |= (b << (8 * bytesAvailable));
					bytesAvailable++;
					taken++;
				}
			}
			catch(BufferUnderflowException ex) {
				// With nothing buffered and nothing left, the underflow reaches decodeLoop, which
				// reports UNDERFLOW. A partial fill is kept and decoding goes on with fewer bytes.
				if (bytesAvailable == 0)
					throw ex;
			}
		}

		/** Returns the table value for byte ch, or -1 if ch is out of range.
		 */
		public int getValue(int ch) {
			if (ch < 0 || ch >= transTable.length)
				return -1;
			return
			transTable[ch].value;
		}

		/** Sets the translation of a byte in the range 0x80-0xBF
		 *  to a value in the range 0-0xFFFF; other arguments are ignored.
		 */
		public void putValue(int code,int value) {
			if (code < 0x80 || code > 0xbf)
				return;
			else if (value < 0 || value > 0xffff)
				return;
			// Every entry in 0x80-0xBF is INSERT, so only the value changes and the action stays
			// valid.
			transTable[code].value = value;
		}
	

		static class Code {
			Code(int c, int i) { action = c; value = i; }
			/** How a byte is decoded: INSERT yields value directly,
			CHK2, CHK3 and CHK4 try a UTF-8 sequence of that length,
			CHK_2_OR_1252 and CHK_2_OR_DOUBLE try a two-byte sequence
			with extra translation.
			*/
			int action;
			int value; // unicode value
		}
		
		/**
		 * Whether the bytes in buf are all continuation bytes after the lead, and fewer than its
		 * sequence takes. C3 82 and C3 83 may go on as a double encoding, C3 8x C2 xx.
		 */
		boolean cutShort(int action) {
			if (action == CHK_2_OR_DOUBLE && bytesAvailable >= 2 && (buf1() == 0x82 || buf1() == 0x83))
				return bytesAvailable == 2 || buf2() == 0xc2;
			for (int i = 1; i < bytesAvailable; i++)
				if (((buf >> (8 * i)) & SUFFIX_FLAG_MASK) != SUFFIX_FLAG_VALUE)
					return false;
			return bytesAvailable < ((action == CHK3) ? 3 : (action == CHK4) ? 4 : 2);
		}

		/**
		 * The unsigned shift brings in zeros, so consumed bytes never reappear as lookahead.
		 */
		void popcode(int n) {
			buf >>>= 8*n;
			bytesAvailable -= n;
			if (bytesAvailable < 0)
				bytesAvailable = 0;
		}

		
		int fetchInitialBytes() {
			fillBuf();
			if (bytesAvailable == 0)
				fillBuf();
			// The low three bytes, first byte lowest: EF BB BF gives 0xBFBBEF.
			return (int)(buf & 0xffffff);
		}
		
		/** Decodes the next character from the buffered bytes.
		 A well-formed UTF-8 sequence is decoded as usual; otherwise
		 the first byte alone is translated through the table.
		 */
		private int read() throws BufferUnderflowException, MalformedInputException {
			fillBuf();
			// buf0() is 0-255, so it always indexes the 256-entry table.
			Code chcode = transTable[buf0()];
			// Fewer than four bytes means the input is used up: a sequence it cuts short waits for
			// the next input.
			if (bytesAvailable < 4 && !awaitingInput && chcode.action != INSERT && cutShort(chcode.action)) {
				awaitingInput = true;
				throw new BufferUnderflowException();
			}
			switch (chcode.action) {
			case INSERT:
				popcode(1);
				return chcode.value;
			case CHK_2_OR_1252:
			case CHK_2_OR_DOUBLE:	
			case CHK2:
				// When fewer than two bytes are buffered (at the end), buf1() is zero and fails this
				// test, so a lone or truncated lead byte is translated by itself.
				if ((buf1() & 0xc0) != 0x80) {
					popcode(1);
					return chcode.value;
				}		   			
				
				// Five data bits from the lead byte and six from the second: D0 B0 gives 0x10 << 6
				// | 0x30 = 0x430.
				int ch = (buf0() & PREFIX_DATA_MASK[2]) << SUFFIX_DATA_LENGTH
				| (buf1() & SUFFIX_DATA_MASK);

				switch(chcode.action) {
				case CHK2:
					popcode(2);	return ch; 
				case CHK_2_OR_1252:
					popcode(2);
					// A C2 pair carries a value in 0x80-0xBF. The C1 range 0x80-0x9F is looked up
					// again in the table: C2 80 gives ch 0x80 and then 0x20AC.
					return ch < 0xa0 ? transTable[ch].value : ch;
				case CHK_2_OR_DOUBLE:
					// A C3 pair may be the first half of a double encoding; checkDoubleEncoding
					// decides whether two or four bytes are consumed.
					return checkDoubleEncoding(ch);
				}
				break;
				
			case CHK3:
				int ch3 = buf0() & PREFIX_DATA_MASK[3];
				//1110ZZZZ10YYYYYY10XXXXXX
				int tempb;
				if (((tempb = buf1()) & SUFFIX_FLAG_MASK) != SUFFIX_FLAG_VALUE) {
					// Only the lead byte is consumed; the byte that failed the test is read again
					// on the next call.
					popcode(1); return chcode.value;
				}

				int tempa = tempb & SUFFIX_DATA_MASK;
				if (((tempb = buf2()) & SUFFIX_FLAG_MASK) != SUFFIX_FLAG_VALUE) {
					popcode(1); return chcode.value;
				}
				// Example: E2 82 AC gives (2 << 6 | 2) << 6 | 0x2C = 0x20AC.
				int val = ((ch3 << SUFFIX_DATA_LENGTH
						| tempa) << SUFFIX_DATA_LENGTH
						| (buf2() & SUFFIX_DATA_MASK));
				popcode(3);
				return val;
			case CHK4:
				int ch4 = (buf0() & PREFIX_DATA_MASK[4]);
				// F4 90 and above would pass U+10FFFF, so the lead byte stands alone there too.
				if ((buf1() & SUFFIX_FLAG_MASK) != SUFFIX_FLAG_VALUE || (buf0() == 0xf4 && buf1() >= 0x90)) {
					popcode(1); return chcode.value; }
				tempa = buf1() & SUFFIX_DATA_MASK;
				if ((buf2() & SUFFIX_FLAG_MASK) != SUFFIX_FLAG_VALUE) {
					popcode(1); return chcode.value;
				}
				tempb = buf2() & SUFFIX_DATA_MASK;
				if ((buf3() & SUFFIX_FLAG_MASK) != SUFFIX_FLAG_VALUE) {
					popcode(1); return chcode.value;
				}
				int tempc = buf3();
		        popcode(4);

				// Three bits from the lead byte and six from each of the others, 21 bits in all:
				// F0 9F 98 80 gives 0x1F600.
				return ((ch4 << SUFFIX_DATA_LENGTH
						| tempa) << SUFFIX_DATA_LENGTH
						| tempb) << SUFFIX_DATA_LENGTH 
						| (tempc & SUFFIX_DATA_MASK);
			}
			// impossible() always throws; the throw after it only meets Java's rule that the
			// method end in a return or throw.
			impossible("illegal value in transTable[x].code)");
			throw new MalformedInputException(1);
		}

		/** Given the value ch of a two-byte sequence, checks whether it
		 and the next two bytes are a doubly UTF-8-encoded C2/C3 sequence;
		 if so, consumes all four bytes and returns the table value
		 of the original character, otherwise consumes two bytes and returns ch.
		 */
		private int checkDoubleEncoding(int ch) {
			// Only C3 82 and C3 83 can come from re-encoding a C2 or C3 lead byte. Example: é is
			// C3 A9; encoded again it is C3 83 C2 A9, giving ch 0xC3 and then (0xC3 & 0x1F) << 6 |
			// 0x29 = 0xE9.
			if (ch != 0xc2 && ch != 0xc3) {
				popcode(2); return ch;
			}
			if (buf2() != 0xc2) {
				popcode(2); return ch;
			}
			if ((buf3() & 0xc0) != 0x80) {
				popcode(2); return ch;
			}
			ch = (ch & PREFIX_DATA_MASK[2]) << SUFFIX_DATA_LENGTH
			| (buf3() & SUFFIX_DATA_MASK);
			
			popcode(4);
			// The rebuilt value lies in 0x80-0xFF; only its C1 range 0x80-0x9F goes through the table.
			return ch < 0xa0 ? transTable[ch].value : ch;
		}


	}
}
