package com.obroria.tools.debug;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Image2Hex creates a hex listing of image pixels for quick check.<br>
 * Black shows as dots ("..").  
 * White returns as double dashes ("--").
 * The highest order byte (alpha) comes at the left.
 * Otherwise bytes are given as red, green, and blue.
 * <dl><dd>
 * For example 
 * An opaque cyan pixel is effectively FF00FFFF, and
 * a semi-transparent powder-blue background is effectively 60B0E0FF.
 * </dl>
 */
public class Image2Hex {
	/** format an 8-bit number to 2 hex digits, or '--' for 0xFF, '..' for 0
	 * 
	 * @param dig
	 * @return two digit string for hex
	 */
	public static String fmt8bits(int dig) {
		if (dig == 0xFF) return "--";
		if (dig == 0) return "..";
		// The high and low nibbles are converted separately so values under 0x10 keep two digits.
		// For example, 0x0A gives "0a", and hex digits are lower case.
		return Integer.toHexString(dig >> 4) + Integer.toHexString(dig & 0xF);
	}
	
	/** formats a standard 32 bit ARGB color as a hex number - sort of - dots and dashes for extremes */
	public static String fmtColor(int col) {
		// The shift binds tighter than &, and the mask removes the sign extension of the alpha
		// byte.
		return fmt8bits(col >> 24 & 0xFF)		// alpha
				+ fmt8bits(col >> 16 & 0xFF)	// red
				+ fmt8bits(col >>  8 & 0xFF)	// green
				+ fmt8bits(col & 0xFF)			// blue
				+ "  ";
	}
	
	/** dumps the hex content of the image provided */
	public static void dumphex(BufferedImage img) {
		int w = img.getWidth();
		int h = img.getHeight();
		dumphex(img, new Rectangle(0, 0, w, h));
	}
	
	/** dumps the specified portion of the image provided
	 * 
	 * @param img  the image to dump
	 * @param rect rectangle of loaded image pixels to dump
	 */
	public static void dumphex(BufferedImage img, Rectangle rect) {
		// The rectangle is in image coordinates and must lie inside the image, or getRGB throws.
		for (int row=rect.y; row<rect.y+rect.height; row++) {
			for (int col=rect.x; col<rect.x+rect.width; col++) {
				System.out.print(fmtColor(img.getRGB(col, row)));
				// Grouping uses the absolute column. With rect.x of 2, the first group holds only
				// two pixels.
				if ((col%4) == 3) System.out.print("  ");
			}
			System.out.println("");
		}
	}
	

	/** count number of pixels in an image with both non-zero alpha and non-zero RGB
	 * 
	 * @param img	to analyze
	 * @return		number of non-zero pixels in image
	 */
	public static int countNZPixels(BufferedImage img) {
		int nz = 0;
		int w = img.getWidth();
		int h = img.getHeight();
		for (int r=0; r<h; r++) {
			for (int c=0; c<w; c++) {
				int pix = img.getRGB(c, r);
				// An unsigned shift keeps alpha values of 0x80 and above positive.
				if (((pix >>> 24) > 0x0) && ((pix & 0xFFFFFF) != 0)) nz++;
			}
		}
		return nz;
	}
	
	/** shows the count of non-zero pixels in a list of files (assumed to be images);
	 *  a pixel counts when both its alpha and its RGB are non-zero.
	 *  <p> The non-zero pixel count is printed with the file name as "count   file".
	 *  
	 * @param files  file names as string
	 * @throws IOException file cannot be read
	 */
	public static void showNZ(String[] files) throws IOException {
		for (String fnm: files) {
			File f = new File(fnm);
			BufferedImage img = ImageIO.read(f);
			// a file that no image reader knows is left out
			if (img != null)
				System.out.println ("" + countNZPixels(img) + "   " +fnm);
		}
	}
	
	
	/** dumps maximum rectangle */
	protected static int MAX_DIM = 16;

	/** print usage message with message and leave */
	static void usage(String msg) { 
		System.out.println("usage error: " + msg);
		System.out.println("usage: java -cp (path to Tools.jar) com.obroria.tools.debug.Image2Hex args");
		System.out.println("where args are file [x y]");
		// Exits with status 99, so usage never returns.
		System.exit(99);
	}
	
	
	/**
	 * @param args command line args 
	 */
	public static void main(String[] args) { 
		try {
			Rectangle limits = new Rectangle(0, 0, MAX_DIM, MAX_DIM);
			final BufferedImage img;
			int x = 0, y = 0;
			// Case 3 falls through to case 1, so the file is read after x and y are parsed.
			switch (args.length) {
			case 3: 
				try {
					x = Integer.parseInt(args[1]); 
					y = Integer.parseInt(args[2]); 
				} catch (NumberFormatException nfe) { usage("bad x or y"); }
			case 1: 
				img = ImageIO.read(new File(args[0]));
				if (img == null) { usage("cannot read file as an image"); System.exit(9); }
				break;
			// usage never returns. The assignment only satisfies Java's definite-assignment rule
			// for the final img.
			default: usage("wrong number of arguments"); img = new BufferedImage(1, 1, BufferedImage.TYPE_BYTE_INDEXED);
			}
			// default start and sizes
			x = Math.max(0, Math.min(x, img.getWidth()-MAX_DIM));
			// The origin is clamped so a full 16-pixel window fits where possible. For example,
			// width 20 with x 10 gives x 4, and an image narrower than 16 gives x 0. The width and
			// height then shrink to what remains.
			y = Math.max(0, Math.min(y, img.getHeight()-MAX_DIM));
			int w = Math.min(MAX_DIM, img.getWidth()-x);
			int h = Math.min(MAX_DIM, img.getHeight()-y);
			limits.setBounds(x, y, w, h);
			String limA = limits.toString();
			System.out.println(args[0] + "  " + limA.substring(limA.indexOf('[')) );
				// show just [x, y, w, h], not java.awt.Rectangle...
			dumphex(img, limits);
		}
		catch (IOException ex) { usage("error reading file - " + ex.getLocalizedMessage()); }
	} // main

} // class
