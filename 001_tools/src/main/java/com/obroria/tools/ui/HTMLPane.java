package com.obroria.tools.ui;

import com.obroria.tools.IOUtils;
import com.obroria.tools.Message;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.Document;

/**
 * An HTML-displaying JEditorPane based on an {@link HTMLKit}, so that its documents are
 * {@link HTMLPage}s and the {@link Embed}s of a page register in it as its views are made.
 * Documents load synchronously, with the source's URL as their base.
 */
public class HTMLPane extends JEditorPane {

	/** A named group of choices, kept in the HTMLPage's table of them. */
	public static class ChoiceGroup {
	}

	public HTMLPane() {
		setEditorKit(new HTMLKit());
	}

	/**
	 * Link listeners hear of a click after the caret has moved to it: the caret's own scroll,
	 * queued by the same click, would otherwise undo a jump that a listener makes.
	 */
	@Override
	public void fireHyperlinkUpdate(HyperlinkEvent e) {
		SwingUtilities.invokeLater(() -> super.fireHyperlinkUpdate(e));
	}

	/**
	 * Loads the page a locator names; failures are reported through Message.
	 * @param c       class beside whose resources the locator may lie
	 * @param locator resource:NAME, a URL, or a file path
	 * @param base    URL against which relative references resolve; null for the source's own
	 */
	public void loadDocument(Class<?> c, String locator, URL base) {
		try (IOUtils.InfoInputStream in = IOUtils.getInputStream(c, locator)) {
			load(in, base);
		} catch (IOException ex) {
			Message.fileException("loading " + locator, ex);
		}
	}

	public void loadDocument(Class<?> c, String locator) {
		loadDocument(c, locator, null);
	}

	/**
	 * @param in the opened page
	 * @throws IOException when the stream is null or can't be read
	 */
	public void loadDocumentFromStream(IOUtils.InfoInputStream in) throws IOException {
		load(in, null);
	}

	void load(IOUtils.InfoInputStream in, URL base) throws IOException {
		if (in == null)
			throw new FileNotFoundException("no such page");
		Document doc = getEditorKit().createDefaultDocument();
		// the reader already decodes the text, so a charset named in the page is ignored
		doc.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
		// HTMLPage takes this as its base when it starts reading
		doc.putProperty(Document.StreamDescriptionProperty, base != null ? base : in.getURL());
		try (Reader rdr = IOUtils.getReader(getClass(), in)) {
			getEditorKit().read(rdr, doc, 0);
		} catch (javax.swing.text.BadLocationException ex) {
			throw new IOException(ex);
		}
		setDocument(doc);
	}
}
