package com.obroria.tools;

import java.awt.Desktop;
import java.awt.Image;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.CodeSource;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Static helpers for files, locators, resources and the places the program runs from.
 * <p>
 * A locator is one of: {@code resource:NAME} (a resource beside a class), a URL such as
 * {@code file:} or {@code http:}, or a file path; a path that names no file falls back to a
 * resource of that name beside the class.
 */
public class IOUtils {

	private IOUtils() {
	}

	/** An InputStream over an opened source that also tells where it came from. */
	public static class InfoInputStream extends FilterInputStream {
		final URL url;
		final String mimeType;
		final File localFile;
		final File saveDest;
		final String fileName;

		InfoInputStream(InputStream in, URL url, String mimeType, File localFile) {
			super(in);
			this.url = url;
			this.mimeType = mimeType;
			this.localFile = localFile;
			// a local file that can be written is saved back where it came from
			this.saveDest = (localFile != null && localFile.canWrite()) ? localFile : null;
			String path = url.getPath();
			String name = path.substring(path.lastIndexOf('/') + 1);
			this.fileName = name.isEmpty() ? null : name;
		}

		/** @return the URL the stream was opened on */
		public URL getURL() {
			return url;
		}

		/** @return the charset the source names (its content type's charset= parameter), or null */
		public String getMimeType() {
			return mimeType;
		}

		/** @return the File where this content would be saved, or null */
		public File getSaveDest() {
			return saveDest;
		}

		/** @return the source's file name, or null */
		public String getFileName() {
			return fileName;
		}

		/** @return the local File when the source is one, else null */
		public File getLocalFile() {
			return localFile;
		}
	}

	/** @return true when s starts with a URL scheme (two letters or more, so "C:" is a drive) */
	static boolean isURL(String s) {
		return s.matches("[a-zA-Z][a-zA-Z0-9+.-]+:.*");
	}

	/** @return the local file a URL stands for, or null when it is not a file: URL */
	static File urlFile(URL u) {
		if (u == null || !"file".equals(u.getProtocol()))
			return null;
		try {
			return new File(u.toURI());
		} catch (URISyntaxException | IllegalArgumentException ex) {
			return new File(u.getPath());
		}
	}

	/** @return the URL a locator names, or null when it names nothing that exists */
	static URL locatorURL(Class<?> c, String locator) {
		if (locator == null || locator.isEmpty())
			return null;
		try {
			if (locator.startsWith("resource:"))
				return c.getResource(locator.substring("resource:".length()));
			if (isURL(locator))
				return new URL(locator);
			File f = new File(locator);
			if (f.isFile())
				return f.getAbsoluteFile().toURI().toURL();
		} catch (IOException ex) {
			return null;
		}
		return c.getResource(locator);
	}

	/** the charset parameter of a content type, as in {@code text/plain; charset=UTF-8} */
	static final Pattern CHARSET_PARAM = Pattern.compile("(?i);\\s*charset=\"?([^;\"\\s]+)");

	/**
	 * Opens a locator.
	 *
	 * @param c       class beside whose resources the locator may lie
	 * @param locator resource:NAME, a URL, or a file path
	 * @return the opened stream, or null when it can't be opened
	 */
	public static InfoInputStream getInputStream(Class<?> c, String locator) {
		URL u = locatorURL(c, locator);
		if (u == null)
			return null;
		try {
			File local = urlFile(u);
			if (local != null)
				return new InfoInputStream(new FileInputStream(local), u, null, local);
			URLConnection conn = u.openConnection();
			InputStream in = conn.getInputStream();
			String type = (conn instanceof HttpURLConnection) ? conn.getContentType() : null;
			Matcher m = CHARSET_PARAM.matcher(type == null ? "" : type);
			return new InfoInputStream(in, u, m.find() ? m.group(1) : null, null);
		} catch (IOException ex) {
			return null;
		}
	}

	/** @return a UTF-8 Reader over the locator, or null when it can't be opened */
	public static Reader getReader(Class<?> c, String locator) {
		return getReader(c, getInputStream(c, locator));
	}

	/** @return a UTF-8 Reader over the stream, or null for a null stream */
	public static Reader getReader(Class<?> c, InfoInputStream in) {
		return (in == null) ? null : new InputStreamReader(in, StandardCharsets.UTF_8);
	}

	/** @return the file name's text after its last dot, or "" */
	public static String extension(String path) {
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		return (dot < 0) ? "" : name.substring(dot + 1);
	}

	public static String extension(File f) {
		return extension(f.getName());
	}

	/** @return the file name without its folders and without "." + ext */
	public static String basename(String path, String ext) {
		String name = new File(path).getName();
		String tail = "." + ext;
		if (!ext.isEmpty() && name.endsWith(tail))
			name = name.substring(0, name.length() - tail.length());
		return name;
	}

	public static String basename(File f, String ext) {
		return basename(f.getName(), ext);
	}

	/** @return path with its extension replaced by ext (given without the dot) */
	public static String newExtension(String path, String ext) {
		String old = extension(path);
		if (!old.isEmpty())
			path = path.substring(0, path.length() - old.length() - 1);
		return path + "." + ext;
	}

	/** @return path relative to dir when it lies inside dir, else path unchanged */
	public static String relativize(String path, File dir) {
		if (dir == null || isURL(path))
			return path;
		try {
			Path p = Paths.get(path);
			Path d = dir.toPath().toAbsolutePath().normalize();
			if (p.isAbsolute() && p.normalize().startsWith(d))
				return d.relativize(p.normalize()).toString();
		} catch (InvalidPathException ex) {
			Message.ignoreException(ex);
		}
		return path;
	}

	/** @return a relative path resolved against dir; absolute paths and URLs unchanged */
	public static String absolutize(String path, File dir) {
		if (dir == null || isURL(path) || new File(path).isAbsolute())
			return path;
		return new File(dir, path).getPath();
	}

	/**
	 * @param path a file path, relative to dir when dir is given, or a file: or resource: locator
	 * @return the canonical File the path names, or null when it is no file or URL recognised here
	 * @throws IOException when the canonical path can't be found
	 */
	public static File canonicalize(String path, File dir, Class<?> c) throws IOException {
		File f = locatorFile(c, absolutize(path, dir));
		return (f == null) ? null : f.getCanonicalFile();
	}

	/** @return the File a locator names ("." is the current directory), or null */
	public static File locatorFile(Class<?> c, String locator) {
		if (locator == null || locator.isEmpty())
			return null;
		try {
			if (locator.startsWith("resource:"))
				return urlFile(c.getResource(locator.substring("resource:".length())));
			if (isURL(locator))
				return urlFile(new URL(locator));
		} catch (IOException ex) {
			return null;
		}
		return new File(locator).getAbsoluteFile();
	}

	/** @return the File for path, with its missing parent folders made */
	public static File getWritableFile(String path) {
		File f = new File(path);
		File dad = f.getAbsoluteFile().getParentFile();
		if (dad != null)
			dad.mkdirs();
		return f;
	}

	/** Keeps an existing file as a backup, its name with "~" added, before it is overwritten. */
	public static void saveAnyOldVersion(File f) {
		if (!f.exists())
			return;
		try {
			Files.copy(f.toPath(), new File(f.getPath() + "~").toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException ex) {
			Message.fileException("keeping old version of " + f, ex);
		}
	}

	/** @return the user's home folder */
	public static String getDIR_HOME() {
		return System.getProperty("user.home");
	}

	/** @return the folder of the jar, or the classes folder itself, that c was loaded from; null if none */
	public static File jarDir(Class<?> c) {
		File f = urlFile(getJarURL(c));
		if (f == null)
			return null;
		return f.isDirectory() ? f : f.getParentFile();
	}

	/** @return the root folder of the project's Java code: the folder above jarDir */
	public static String getDIR_JAVAROOT() {
		File jd = jarDir(IOUtils.class);
		return (jd == null) ? "." : jd.getAbsoluteFile().getParent();
	}

	/** @return the URL of the jar or classes folder c was loaded from, else of its class file */
	public static URL getJarURL(Class<?> c) {
		CodeSource src = c.getProtectionDomain().getCodeSource();
		return (src != null && src.getLocation() != null) ? src.getLocation() : classFileURL(c);
	}

	/** @return the URL of o's class file */
	public static URL classURL(Object o) {
		return classFileURL(o.getClass());
	}

	static URL classFileURL(Class<?> c) {
		return c.getResource("/" + c.getName().replace('.', '/') + ".class");
	}

	/** @return the image of a resource beside c, or null when missing */
	public static Image loadImageResource(Class<?> c, String name) {
		URL u = c.getResource(name);
		try {
			return (u == null) ? null : ImageIO.read(u);
		} catch (IOException ex) {
			return null;
		}
	}

	/** @return an Icon of a resource beside c, or null when missing */
	public static Icon loadIconResource(Class<?> c, String name) {
		Image img = loadImageResource(c, name);
		return (img == null) ? null : new ImageIcon(img);
	}

	/** Opens uri in the desktop's browser; failures are reported through Message. */
	public static void browse(String uri) {
		try {
			Desktop.getDesktop().browse(new URI(uri));
		} catch (IOException | URISyntaxException | UnsupportedOperationException ex) {
			Message.exception("browsing " + uri, ex);
		}
	}
}
