package com.obroria.tools;

import java.nio.charset.Charset;
import java.nio.charset.spi.CharsetProvider;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.NoSuchElementException;

/** Charset provider for the hybrid UTF-8 charset,
 under the canonical name <tt>X-HYBRID-UTF-8</tt> and its aliases.
 */
public class HybridUTF8Provider extends CharsetProvider {

	/** Trivial iterator for iterating over all available charsets.
	 This implementation is trivial because we just have the one charset.

	 * @return an iterator over all available charsets
	 */
	@Override
	public Iterator<Charset> charsets() {
		// Yields the one shared charset once, then reports no more.
		return new Iterator<Charset>() {
			boolean done = false;
			@Override
			public boolean hasNext() { return !done; }
			@Override
			public void remove() { }
			@Override
			public Charset next() {
				if (done) throw new NoSuchElementException();
				done = true;
				return HybridUTF8Charset.hy8Charset;
			} 
		};
	}

	/** Finds a charset for the given name.
	 */
	@Override
	public Charset charsetForName(String charsetName) {
		// Matching ignores case by upper-casing the name, whatever the default locale; the
		// canonical name and aliases are all upper case.
		String upper = charsetName.toUpperCase(Locale.ROOT);
		if (upper.equals(HybridUTF8Charset.CHARSET_NAME)
				|| Arrays.asList(HybridUTF8Charset.CHARSET_ALIASES)
				.contains(upper)) {
			return HybridUTF8Charset.hy8Charset;
		}
		// Null tells the Charset lookup that this provider does not supply the name.
		return null;
	}

}
