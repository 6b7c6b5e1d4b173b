package com.obroria.tools;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * The assets that ship with the tools, as resources beside this class.
 */
public class Assets {

	private Assets() {
	}

	/**
	 * @param name the asset's file name
	 * @return the opened asset
	 * @throws IOException when no such asset ships with the tools
	 */
	public static InputStream fetchInputStream(String name) throws IOException {
		InputStream in = Assets.class.getResourceAsStream(name);
		if (in == null)
			throw new FileNotFoundException("no asset " + name);
		return in;
	}
}
