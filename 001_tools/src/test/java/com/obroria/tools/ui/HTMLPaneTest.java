/*
 * Checks HTMLPane and its HTMLPage documents, loaded from the page.html resource next to this
 * class. Embedded components and lists are found by name, and a clicked link fires an ACTIVATED
 * hyperlink event. Attribute changes can be undone, and getAttrInt reads hex and empty values.
 * Pages get the same h1 and a styles as a plain HTMLEditorKit document. HelpBoxTest reuses
 * clickFirstLink.
 */
package com.obroria.tools.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;
import javax.swing.undo.UndoableEdit;

import org.junit.jupiter.api.Test;

class HTMLPaneTest {
    /** Clicks the first link of the pane's page, as the mouse would: press, release, click. */
    static void clickFirstLink(HTMLPane pane) throws Exception {
        // Anchors without an href, such as bare targets, are skipped. The click lands one
        // character into the link and halfway down its line, so it hits the link text rather than
        // its edge.
        HTMLDocument.Iterator a = ((HTMLDocument) pane.getDocument()).getIterator(HTML.Tag.A);
        while (a.getAttributes().getAttribute(HTML.Attribute.HREF) == null)
            a.next();
        Rectangle r = pane.modelToView2D(a.getStartOffset() + 1).getBounds();
        // The three events go straight to the pane in the order a real click makes them, and only
        // the press carries the button-down mask.
        for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
            pane.dispatchEvent(new MouseEvent(pane, id, System.currentTimeMillis(),
                    id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0,
                    r.x, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
    }

    @Test
    void loadsPageWithEmbedsAndLinks() throws Exception {
        URL[] clicked = new URL[1];
        SwingUtilities.invokeAndWait(() -> {
            HTMLPane pane = new HTMLPane();
            // A Swing HTML pane fires hyperlink events only when it is not editable, so a click
            // here activates the link.
            pane.setEditable(false);
            pane.loadDocument(HTMLPaneTest.class, "resource:page.html");
            pane.addHyperlinkListener(e -> {
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
                    clicked[0] = e.getURL();
            });
            JFrame f = new JFrame();
            f.add(new JScrollPane(pane));
            f.setSize(500, 300);
            f.setVisible(true);
            // validate lays the pane out, so modelToView2D gives real bounds for the click.
            f.validate();

            HTMLPage page = assertInstanceOf(HTMLPage.class, pane.getDocument());
            Embed go = page.getEmbed("go");
            assertNotNull(go);
            assertEquals("Go", ((JButton) go.getComponent()).getText());
            assertNull(((Embed.EList) page.getEmbed("topics")).getSelectedString()); // none chosen yet
            try {
                clickFirstLink(pane);
            } catch (Exception ex) {
                throw new AssertionError(ex);
            }
            f.dispose();
        });
        SwingUtilities.invokeAndWait(() -> { });     // the link event comes after the click
        assertNotNull(clicked[0]);
        assertEquals("anchor", clicked[0].getRef());
        // The link's URL is resolved against the page's own resource URL and keeps the anchor as
        // its ref.
        assertEquals(HTMLPaneTest.class.getResource("page.html").getPath(), clicked[0].getPath());
    }

    @Test
    void attributeChangesUndoAndReadNumbers() {
        HTMLPane pane = new HTMLPane();
        pane.loadDocument(HTMLPaneTest.class, "resource:page.html");
        HTMLPage page = (HTMLPage) pane.getDocument();
        Element p = page.getParagraphElement(0);
        List<DocumentEvent> changes = new ArrayList<>();
        page.addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) { }
            public void removeUpdate(DocumentEvent e) { }
            public void changedUpdate(DocumentEvent e) { changes.add(e); }
        });
        // Each setElementAttribute call fires one change event that is also an UndoableEdit, so
        // undoing the second brings back the value set by the first.
        page.setElementAttribute(p, "k", "1");
        page.setElementAttribute(p, "k", "2");
        ((UndoableEdit) changes.get(1)).undo();
        assertEquals("1", p.getAttributes().getAttribute("k"));

        SimpleAttributeSet attrs = new SimpleAttributeSet();
        attrs.addAttribute("width", "#ff");
        attrs.addAttribute("height", "");
        // getAttrInt reads #ff as hex, giving 255, and an empty value gives -999.
        assertEquals(255, HTMLPage.getAttrInt(attrs, "width"));
        assertEquals(-999, HTMLPage.getAttrInt(attrs, "height"));
    }

    @Test
    void pagesAreStyledByTheKitsSheet() {
        HTMLPane pane = new HTMLPane();
        pane.loadDocument(HTMLPaneTest.class, "resource:page.html");
        StyleSheet page = ((HTMLDocument) pane.getDocument()).getStyleSheet();
        StyleSheet plain = ((HTMLDocument) new HTMLEditorKit().createDefaultDocument()).getStyleSheet();
        assertEquals(plain.getFont(plain.getRule("h1")), page.getFont(page.getRule("h1")));
        assertEquals(plain.getForeground(plain.getRule("a")), page.getForeground(page.getRule("a")));
    }
}
