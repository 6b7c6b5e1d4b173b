package com.obroria.tools.ui;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A class to hold a list number.
 * 
 * The numbers can have both a decimal and an alpha representation.
 * They have a fixed value
 * and can be printed either as Arabic, Indian (eastern arabic, Iraq), uppercase roman,
 * lower case roman, uppercase alpha, or lowercase alpha.
 * They can be incremented or decremented.
 * Or raw values can be incremented or decremented
 * and the resulting value and text retrieved.
 */
public class INumber {

	private String prefix = "";
	private int val = 0;
	private String valText = "";
	private char format = '1';

	public String getPrefix() { return prefix; }
	public void setPrefix(String prefix) { this.prefix = prefix; }
	public int getVal() { return val; }
	public String getValText() { return valText; }
	public char getFormat() { return format; }
	public String getFormatName() {
	    String ans = "invalid";
	    switch (format) {
	    case '\u0661': ans = "Arabic"; break;
	    case '\u06f1': ans = "Indian"; break;
	    case 'I': ans = "ROMAN"; break;
	    case 'i': ans = "roman"; break;
	    case 'A': ans = "ALPHA"; break;
	    case 'a': ans = "alpha"; break;
	    case '1': ans = "decimal"; break;
	    }
	    return ans;
	}

	public INumber() {}

	/** Create a new number consisting of just a prefix.
	 * The value starts at 0.
	 *
	 * @param pref The string to use as the prefix.
	 */
	public INumber(String pref) {
	    prefix = pref;
	}

	/** Copy constructor.
	 * 
	 * @param src The INumber object to copy into this new object.
	 */
	public INumber(INumber src) {
	    // A null source leaves every field at its default: empty prefix, value 0 and decimal
	    // format.
	    if (src == null) {
		return;
	    }
	    prefix = src.prefix;
	    val = src.val;
	    valText = src.valText;
	    format = src.format;
	}

	/** Find an INumber within a chunk of text.
	 *
	 * @param text The text to search through.
	 * @param pat String to compile into a pattern.
	 * @param which Which group of the pattern captured the number?
	 * @return An INumber found, or null if the pattern does not occur in the text.
	 */
	static public INumber findNumb(String text, String pat, int which) {
	    return findNumb(text, Pattern.compile(pat), which);
	}
	
	/** Find an INumber within a chunk of text.
	 * The text before the captured group becomes the prefix.
	 * If the captured text cannot be parsed, the format is 'u'
	 * and the captured text is shown as is.
	 *
	 * @param text The text to search through.
	 * @param pat The compiled pattern.
	 * @param which Which group of the pattern captured the number?
	 * @return An INumber found, or null if the pattern does not occur in the text.
	 */
	static public INumber findNumb(String text, Pattern pat, int which) {
	    INumber val;
	    Matcher m = pat.matcher(text);
	    if (!m.find()) { return null; }
	    String valText = m.group(which);
	    val = null;
	    if (valText != null && valText.length() > 0) {
		    val = parseNumb(valText);
	    }
	    // No captured text, or text that parseNumb rejects, still yields an INumber; format 'u'
	    // makes value() return the captured text unchanged.
	    if (val == null) {
		    val = new INumber();
		    val.format = 'u';
	    }
	    val.valText = valText;
	    // The prefix comes from the searched text and replaces any prefix parseNumb found inside
	    // the captured text. A group that took no part in the match leaves the text before the
	    // match.
	    val.prefix = text.substring(0, valText == null ? m.start() : m.start(which));
	    return val;
	}

	/**
	 * Group 2 must end in a character that is neither a letter nor a decimal digit, so a number is
	 * found only at the start or after such a character; "Ch. 3" gives prefix "Ch. " and value 3.
	 * The letter alternative excludes the roman letters, so a single roman letter always lands in
	 * the roman group. Whole-string matching backtracks into the note alternative, so "12n34"
	 * gives group 9 "12n" and group 10 "34".
	 */
	static public final Pattern NUMB_PAT =
		Pattern.compile("(\\$@)?(.*[^\\p{L}\\p{Nd}])?(([0-9]+)|([\u0660-\u0669\u06F0-\u06F9]+)|([mMdDcClLxXvViI]+)|([A-Za-z&&[^mMdDcClLxXvViI]])|(([0-9]+n)([0-9]+)))\\s*");

	static public final int NUMB_MARKER = 1;
	static public final int NUMB_PRE = 2;
	static public final int NUMB_NUMBER = 3;
	static public final int NUMB_DIGITS = 4;
	static public final int NUMB_ARABIC = 5;
	static public final int NUMB_ROMAN = 6;
	static public final int NUMB_LETTER = 7;
	static public final int NUMB_NOTE = 8;
	static public final int NUMB_NOTE_PAGE = 9;
	static public final int NUMB_NOTE_NUM = 10;

	static public final Pattern DECIMAL_PAT = Pattern.compile("\\s*([0-9]+)\\s");
	static public final int DECIMAL_PAT_WHICH = 1;
	static public final Pattern LEFT_PAT = Pattern.compile("\\A\\s*([0-9]+)");
	static public final int LEFT_PAT_WHICH = 1;
	static public final Pattern RIGHT_PAT = Pattern.compile("(.*[^0-9])?([0-9]+)\\s*\\z");
	static public final int RIGHT_PAT_WHICH = 2;
	static public final Pattern ROMAN_PAT = Pattern.compile("\\s*([mMdDcClLxXvViI]+)\\s");
	static public final int ROMAN_PAT_WHICH = 1;

	/** Create an INumber from a literal string.
	 * Accepts decimal digits, Arabic or Indian digits,
	 * roman numerals (a single roman letter is taken as a roman numeral),
	 * and single letters.
	 * 
	 * @param text The string to parse.
	 * @return An INumber made from the string, or null if the text does not match.
	 */
	static public INumber parseNumb(String text) {
		return parseNumb(text, true);
	}

	/** Create an INumber from a literal string.
	 * If singleIsRoman is false, single-letter roman numerals will be parsed as fixed letters.
	 * @param text The string to parse.
	 * @param singleIsRoman True if single-letter roman numerals are allowed.
	 * @return An INumber made from the string, or null if the text does not match.
	 */
	static public INumber parseNumb(String text, boolean singleIsRoman) {
		INumber nVal = new INumber();
		Matcher m = NUMB_PAT.matcher(text);
		if (!m.matches()) {
			return null;
		}
		nVal.prefix = m.group(NUMB_PRE);
		if (nVal.prefix == null) { nVal.prefix = ""; }
		// valText excludes the trailing whitespace that NUMB_PAT allows.
		nVal.valText = m.group(NUMB_NUMBER);
		if (m.group(NUMB_DIGITS) != null) {
			// A digit run too long for an int makes parseInt throw NumberFormatException. The
			// format stays at the default '1'.
			nVal.val = Integer.parseInt(m.group(NUMB_DIGITS));
			return checkSign(nVal);
		}
		if (m.group(NUMB_ARABIC) != null) {
			arabicToInt(m.group(NUMB_ARABIC), nVal);
			return checkSign(nVal);
		}
		if (m.group(NUMB_NOTE) != null) {
		    // The note page, such as "12n", joins the prefix and only the number after it becomes
		    // the value; this branch does not apply checkSign.
		    nVal.prefix = nVal.prefix + m.group(NUMB_NOTE_PAGE);
		    nVal.val = Integer.parseInt(m.group(NUMB_NOTE_NUM));
		    return nVal;
		}
		String alpha = m.group(NUMB_ROMAN);
		boolean upper;
		if (alpha != null) {
			upper = Character.isUpperCase(alpha.charAt(0));
			alpha = alpha.toLowerCase();
			// With singleIsRoman false, a lone roman letter falls through and is read as a letter,
			// so "c" gives 3 in format 'a' rather than 100.
			if (alpha.length() > 1 || singleIsRoman) {
				nVal.val = romanToInt(alpha);
				nVal.format = upper ? 'I' : 'i';
				return checkSign(nVal);
			} // else fall through, but use only first character of alpha.
		} else {
			alpha = m.group(NUMB_LETTER);
			if (alpha == null) {
				return null;
			}
			upper = Character.isUpperCase(alpha.charAt(0));
			alpha = alpha.toLowerCase();
		}
		nVal.val = alpha.charAt(0) - 'a' + 1;
		nVal.format = upper ? 'A' : 'a';
		return checkSign(nVal);
	}
	
	/** Sign handling.
	 * Check if the prefix of the given INumber value is "-".
	 * If so, then set the prefix to "" and set the value to -(value).
	 * @param v An INumber nVal in {@link #parseNumb(java.lang.String)}.
	 * @return The INumber v adjusted to have a sign in the value, not the prefix.
	 */
	static public INumber checkSign(INumber v) {
	    // Only a prefix of exactly "-" counts as a sign. Because NUMB_PAT needs a non-alphanumeric
	    // character before the number, "-5" parses with prefix "-" and comes back as -5.
	    if (v.prefix.equals("-")) {
		v.prefix = "";
		v.val = -v.val;
	    }
	    return v;
	}
	
	/** Increase the value of this INumber by one.
	 *
	 * @return The INumber that was incremented.
	 */
	public INumber incr() {
		// Only val changes and valText keeps the parsed text, so with format 'u' the result of
		// value() stays the same.
		++val;
		return this;
	}

	/** Decrease the value of this INumber by one.
	 * This can be called when val = 0,
	 * but the value may be invalid.
	 *
	 * @return The INumber that was decremented.
	 */
	public INumber decr() {
		--val;
		return this;
	}

	/** Get the text value (numeral) for this instance.
	 * With format 'u' the stored text is returned instead of {@link #val}.
	 * If {@link #val} is out of range for roman numerals (&lt; 0 or &gt; 3999),
	 * the decimal form is returned.
	 * 
	 * @return The textual representation of the number as an Arabic, roman, alpha, or parsed string.
	 */
	public String value() {
		String sval = "" + val;
		switch (format) {
		case 'a':
		case 'A': {
			// '`' is the character just before 'a', so 1 gives "a" and 26 gives "z".
			String tval = "" + (char) ('`' + val);
			sval = format == 'a' ? tval : tval.toUpperCase();
			break;
		}
		case 'i':
		case 'I': {
			String tval = toRoman(val);
			// "?" marks a value outside 0 to 3999, and the decimal text already in sval is kept. A
			// value of 0 yields an empty string, not "?".
			if (tval.startsWith("?")) {
				break;
			}
			sval = format == 'i' ? tval : tval.toUpperCase();
			break;
		}
		case 'u': sval = valText; break;
		case '\u06f1': sval = toArabic(val, '\u06f1'); break;
		case '\u0661': sval = toArabic(val, '\u0661'); break;
		default: // Do nothing; sval is already initialized to val.
		}
		return sval;
	}

	@Override
	public String toString() {
		return prefix + value();
	}

	/** Convert a string of eastern arabic digits (Arabic or Indian) to a value.
	 * Characters other than \u0660 - \u0669 and \u06f0 - \u06f9 are ignored.
	 * The format is the kind of digit that occurs most often.
	 * @param arabic The arabic number.
	 * @param nVal The INumber with {@link #format} and {@link #val} set.
	 */
	static public void arabicToInt(String arabic, INumber nVal) {
		int val = 0;
		int sixCount = 0;
		int effCount = 0;
		for (int ix = 0; ix < arabic.length(); ++ix) {
			char c = arabic.charAt(ix);
			if (c >= '\u06f0' && c <= '\u06f9') {
				++effCount;
				val = val * 10 + (c - 0x06f0);
			} else if (c >= '\u0660' && c <= '\u0669') {
				++sixCount;
				val = val * 10 + (c - 0x0660);
			}
		}
		// Both kinds of digit add into one value; a tie chooses the Arabic format.
		nVal.format = sixCount >= effCount ? '\u0661' : '\u06f1';
		nVal.val = val;
	}

	/** Convert to Arabic (Indian) digits.
	 * @param val The value to convert.
	 * @param one The digit for unity, normally \u0661 (Arabic) or \u06f1 (Indian)
	 * @return An Arabic digit string for one or more digits.
	 */
	static public String toArabic(int val, char one) {
		// Both digit blocks run contiguously from zero, so the zero digit is one below the unity
		// digit. Digits are built right to left, so 205 gives the digits 2, 0, 5.
		char zero = (char) (one - 1);
		String s = "";
		if (val == 0) { return "" + zero; }
		if (val < 0) { return "-" + toArabic(-val, one); }
		for (; val != 0; val /= 10) {
			s = "" + (char) (zero + val % 10) + s;
		}
		return s;
	}

	static String[] thoudigs = { "", "m", "mm", "mmm" };
	static String[] hundigs = { "", "c", "cc", "ccc", "cd", "d", "dc", "dcc", "dccc", "cm" };
	static String[] tendigs = { "", "x", "xx", "xxx", "xl", "l", "lx", "lxx", "lxxx", "xc" };
	static String[] onedigs = { "", "i", "ii", "iii", "iv", "v", "vi", "vii", "viii", "ix" };

	/** Convert into a roman numeral value (maximum of 3999).
	 *
	 * @param i The value, 0 through 3999.
	 * @return The lower-case Roman numeral, or "?" if the value is out of range.
	 */
	static public String toRoman(int i) {
		if (i < 0 || i > 3999) { return "?"; }
		// Each table is indexed by one decimal digit; thoudigs stops at 3, which sets the 3999
		// limit. 1994 gives "m" + "cm" + "xc" + "iv".
		String thou = thoudigs[i / 1000];
		i = i % 1000;
		String hund = hundigs[i / 100];
		i = i % 100;
		String tens = tendigs[i / 10];
		i = i % 10;
		return thou + hund + tens + onedigs[i];
	}

	/** Convert a roman numeral string to a number.
	 * Uppercase and lowercase digits can be mixed freely,
	 * and other characters count as zero.
	 *
	 * @param r The roman numeral.
	 * @return The value of the Roman numeral.
	 */
	static public int romanToInt(String r) {
		int val = 0;
		int prev = 10000;
		int v;
		char c;
		while (r.length() > 0) {
			v = 0;
			c = r.charAt(0);
			switch (Character.toLowerCase(c)) {
			case 'i': v = 1; break;
			case 'v': v = 5; break;
			case 'x': v = 10; break;
			case 'l': v = 50; break;
			case 'c': v = 100; break;
			case 'd': v = 500; break;
			case 'm': v = 1000; break;
			}
			val += v;
			if (prev < v) {
				// A smaller numeral before a larger one was already added once, so twice its value
				// comes off; for "ix" this gives 1 + 10 - 2 = 9. prev starts at 10000 so the first
				// numeral never subtracts.
				val -= (prev + prev);
			}
			prev = v;
			r = r.substring(1);
		}
		return val;
	}
}
