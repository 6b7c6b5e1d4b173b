package com.obroria.tools;

/**
 * Holds both a long and a double form of one parsed number; integral says which form the Number
 * accessors read.
 */
public class SSNumber extends Number {
    /**
     * Java serialVersionUID; mandatory since Number implements(inherits) Serializable.
     */
    private static final long serialVersionUID = 1L;

    /** Is this an exact integer value */
    protected boolean integral = true;
    /** The exact value of the parsed number; truncated if non-integral */
    protected long longVal = 0;
    /** floating-point value (or integral value as a double) */
    protected double doubleVal = 0.0;
    /** number of bytes */
    protected int nBytes = 0;
    /** # of significant characters */
    protected int sigChars = 0;
    /** where was the source of the number? */
    protected NumberSource numsrc = NumberSource.INTEGER;
    protected String errorMsg = null;

    /**
     * Describes the form in which the number was expressed.
     */

    public static enum NumberSource {
        HEX, CHAR, OCTAL, INTEGER, FP, HEXFP, ERROR
    };
    /**
     * Shared by all instances and overwritten by every parseNumber(StringScanner) call.
     */
    protected static StringScanner lastSS = null;

    /**
     * Get the isIntegral value.
     *
     * @return the isIntegral
     */
    public boolean isIntegral() {
        return this.integral;
    }

    /**
     * find out the number of hex digits in val
     * 
     * @param v value to check
     * @return the number of hex digits
     */
    static int hexdigs(long v) {
        int d;
        // Zero counts as one digit. For positive values, e.g. 4095 has 52 leading zero bits,
        // 52 / 4 = 13, so 16 - 13 = 3 digits.
        if (v == 0)
            return 1;
        if (v > 0)
            d = Long.numberOfLeadingZeros(v);
        else
            d = Long.numberOfLeadingZeros(-v + 1);
        return 16 - d / 4;
    }

    private void setValue(long v) {
        integral = true;
        longVal = v;
        doubleVal = v;
    }

    private void setValue(double v) {
        integral = false;
        // longVal is truncated toward zero, e.g. -2.7 gives -2.
        longVal = (long) v;
        doubleVal = v;
    }

    /**
     * get the byte width of this numeric constant
     * 
     * @return the number of bytes
     */
    public int getByteSize() {
        // floating-point values are assumed to be presented as double
        if (nBytes > 0)
            return nBytes;
        // Non-integral values are always 8 bytes and the width is cached. Integral widths are
        // recomputed on each call unless a suffix already set nBytes.
        if (!integral) {
            nBytes = 8;
            return 8;
        }
        // Half the hex digits, rounded up, e.g. 4095 has 3 digits and so takes 2 bytes.
        return (int) Math.ceil(hexdigs(longVal) / 2.0);
    }

    public int getSigChars() {
        return this.sigChars;
    }

    /**
     * get the source/form of this number, once it has been parsed.
     * 
     * @return the form the number was written in
     */
    public NumberSource getSource() {
        return this.numsrc;
    }

    public static StringScanner lastSource() {
        return lastSS;
    }

    public String getError() {
        return this.errorMsg;
    }

    @Override
    public int intValue() {
        if (integral)
            return (int) longVal;
        else
            return (int) doubleVal;
    }

    @Override
    public long longValue() {
        if (integral)
            return longVal;
        else
            return (long) doubleVal;
    }

    @Override
    public float floatValue() {
        if (integral)
            return longVal;
        else
            return (float) doubleVal;
    }

    @Override
    public double doubleValue() {
        if (integral)
            return longVal;
        else
            return doubleVal;
    }

    public String toHexString() {
        long bits;
        int n;
        if (integral) {
            bits = longVal;
            n = getByteSize();
        } else {
            bits = Double.doubleToRawLongBits(doubleVal);
            n = 8;
        }
        // The 16 leading zeros guarantee the last 2n characters exist, e.g. 4095 with n = 2 gives
        // "0x0fff". Non-integral values show their raw IEEE 754 bits as 16 digits.
        String hex = "0000000000000000" + Long.toHexString(bits);

        return "0x" + hex.substring(hex.length() - (2 * n));
    }

    private void error(String msg) {
        this.errorMsg = msg;
        this.numsrc = NumberSource.ERROR;
    }

    public static SSNumber parseNumber(String s) {
        return parseNumber(new StringScanner(s));
    }

    /**
     * get a number, or null
     * 
     * Recognizes character constants, octal, hex and decimal integers, floating-point values (including Infinity and NaN) and an
     * optional type suffix (f, d, l).
     * 
     * @param ss StringScanner to read from
     * @return SSNumber, an integer/floating constant or null if not present.
     */
    public static SSNumber parseNumber(StringScanner ss) {
        // Set before any scanning, so lastSource() reports this scanner even when null is
        // returned.
        lastSS = ss;
        ss.latestError(); // clear error for this episode
        SSNumber result = new SSNumber();
        char c = ss.next().charAtStart();
        // Where the number begins; start is restored to it at the end so the scanner's text covers
        // the whole literal.
        int saveStart = ss.start;
        boolean done = false, loneZero = false;
        switch (c) {
        case '\'':
            ss.end = ss.start + 1;
            result.setValue(ss.spanChar());
            result.numsrc = NumberSource.CHAR;
            result.sigChars = 1; // a character constant is one significant char
            done = true;
            c = ss.next().charAtStart();
            break;
        case '.':
            char shouldbedigit = ss.next().charAtStart();
            // Rewinds so that c is '.' again and the fraction step below reads the digits. A '.'
            // not followed by a digit is not a number.
            ss.start = saveStart;
            c = ss.start().next().charAtStart();
            if ('0' <= shouldbedigit && shouldbedigit <= '9') {
                break;
            }
            ss.start();
            return null;
        case 'I':
            if (ss.start().startMatch("Infinity").isNotEmpty()) {
                result.setValue(Double.POSITIVE_INFINITY);
                result.sigChars = 1;
                done = true;
                c = ss.next().charAtStart();
                break;
            }
            // Not "Infinity" (the same holds for NaN below): c stays the letter, nothing below
            // matches it, sigChars stays 0 and null is returned.
            ss.start().next();
            break;
        case 'N':
            if (ss.start().startMatch("NaN").isNotEmpty()) {
                result.setValue(Double.NaN);
                result.sigChars = 1;
                done = true;
                c = ss.next().charAtStart();
                break;
            }
            ss.start().next();
            break;
        default:
            break;
        }

        if (!done) {
            // A zero followed by another octal digit starts octal, and one followed by 'x' starts
            // hex. Anything else leaves a lone zero that may still take a fraction or an exponent.
            if (c == '0') {
                c = ss.next().charAtStart();
                switch (c) {
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                    long val = 0;
                    while (c == '0') {
                        c = ss.next().charAtStart(); // skip leading zero digits
                    }
                    int sigstart = ss.start;
                    while (c >= '0' && c <= '7') {
                        val = 8 * val + (c - '0');
                        c = ss.next().charAtStart();
                    }
                    result.setValue(val);
                    // Only digits after the leading zeros count, so "0007" has 1 significant char.
                    // All-zero input such as "00" is raised to 1 below.
                    result.sigChars = ss.start - sigstart;
                    if (result.sigChars == 0) {
                        result.sigChars = 1;
                    }
                    result.numsrc = NumberSource.OCTAL;
                    // Octal is final: no fraction, exponent or suffix is read after it.
                    done = true;
                    break;
                // Only a lowercase 'x' introduces hex.
                case 'x':
                    ss.finish();
                    result.setValue(ss.spanHex());
                    result.sigChars = ss.length();
                    if (result.sigChars > 0) {
                        result.numsrc = NumberSource.HEX;
                        c = ss.next().charAtStart();
                        break;
                    } else {
                        result.error("no hex digits");
                    }
                    break;
                default:
                    loneZero = true;
                    break;
                }
            } else if (c > '0' && c <= '9') {
                result.setValue(ss.start().spanInteger());
                result.sigChars = ss.length();
                c = ss.next().charAtStart();
            }
        }
        if (!done && c == '.') {
            result.integral = false;
            if (result.numsrc == NumberSource.INTEGER) {
                ss.spanInteger();
            } else if (result.numsrc == NumberSource.HEX) {
                ss.spanHex();
            }
            // trailing zeros are not significant
            int loc = ss.end;
            while (ss.base.charAt(loc - 1) == '0') {
                loc--;
            }
            // For example, "1.500" adds 1 to the integer part's 1, giving 2.
            result.sigChars += loc - ss.start;
            c = ss.next().charAtStart();
        }
        // Hex digits include e and E, so after a hex mantissa only p or P reaches here. Any
        // exponent makes the value non-integral, e.g. 1e3 becomes FP 1000.0.
        if (!done && "eEpP".indexOf(c) >= 0) {
            result.integral = false;
            ss.finish().spanSignedInteger();
            if (ss.isEmpty()) {
                ss.start--;
            } else {
                c = ss.next().charAtStart();
            }
        }
        suffix: if (!done) { // type suffix
            switch (c) {
            case 'd':
            case 'D':
                if (result.integral) {
                    result.setValue((double) result.longVal);
                }
                break;
            case 'f':
            case 'F':
                if (result.integral) {
                    result.setValue((double) result.longVal);
                }
                // A float suffix means 4 bytes and at most 7 significant chars. The labelled break
                // skips the double limits below.
                result.nBytes = 4;
                result.sigChars = Math.min(7, result.sigChars);
                break suffix;
            case 'l':
            case 'L':
                if (result.integral) {

                }
                // L leaves the value as parsed and also skips the double limits.
                break suffix;
            default:
                break;
            }
            // Doubles are 8 bytes with between 1 and 15 significant chars.
            if (!result.integral) {
                result.nBytes = 8;
                result.sigChars = Math.max(1, Math.min(15, result.sigChars));
            }
        }
        ss.start();
        ss.start = saveStart;
        // A lone "0" has no counted digits, but it still counts as one so it isn't rejected below.
        if (loneZero && result.sigChars == 0) {
            ++result.sigChars;
        }
        // Nothing numeric was read; this includes a hex prefix with no digits.
        if (result.sigChars <= 0) {
            return null;
        }
        if (!result.integral) {
            // Non-integral values are reparsed from the literal's text, which replaces the value
            // built while scanning.
            result.setValue(Double.parseDouble(ss.toString()));
            // Only INTEGER sources become FP; any other source becomes HEXFP.
            result.numsrc = result.numsrc == NumberSource.INTEGER ? NumberSource.FP : NumberSource.HEXFP;
        }
        if (result.errorMsg == null) {
            // Adopts any error the scanner recorded during this parse; any message at all marks
            // the result ERROR.
            result.errorMsg = ss.latestError();
        }
        if (result.errorMsg != null) {
            result.numsrc = NumberSource.ERROR;
        }
        return result;
    }

    public static SSNumber parseHex(StringScanner ss) {
        long h = ss.spanHex();
        // Reads digits only, with no prefix. sigChars is left at 0.
        if (ss.isEmpty()) {
            return null;
        }
        SSNumber result = new SSNumber();
        result.setValue(h);
        result.numsrc = NumberSource.HEX;
        return result;
    }
}
