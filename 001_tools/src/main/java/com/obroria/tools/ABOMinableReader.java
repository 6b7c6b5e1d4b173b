package com.obroria.tools;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

/**
 * A Reader that passes its text through, dropping a leading byte-order mark (U+FEFF).
 */
public class ABOMinableReader extends FilterReader {
	static final char BOM = '\uFEFF';
	/** has the start of the text been looked at? */
	boolean started = false;

	public ABOMinableReader(Reader in) {
		super(in);
	}

	@Override
	public int read() throws IOException {
		int c = in.read();
		if (!started) {
			started = true;
			if (c == BOM)
				c = in.read();
		}
		return c;
	}

	@Override
	public int read(char[] cbuf, int off, int len) throws IOException {
		int n = in.read(cbuf, off, len);
		if (!started && n > 0) {
			started = true;
			if (cbuf[off] == BOM) {
				System.arraycopy(cbuf, off + 1, cbuf, off, n - 1);
				n--;
				if (n == 0)
					return read(cbuf, off, len);
			}
		}
		return n;
	}
}
