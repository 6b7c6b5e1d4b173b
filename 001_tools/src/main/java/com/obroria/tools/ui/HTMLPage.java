/*
 * An HTML document model that keeps per-page tables of choice groups, embeds and action listeners,
 * and parses HTML with a reader that drops comment tags. A package-level precheck, when set, gets
 * each freshly built parser callback and returns the one actually used. setElementAttribute
 * changes a single attribute under the write lock and fires a change event that carries an
 * undoable edit. Static helpers measure an element's on-screen box, look up attributes by their
 * text name, and copy a block's text and element tree into another page.
 */
package com.obroria.tools.ui;

import com.obroria.tools.Message;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.function.Predicate;

import javax.swing.event.DocumentEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.GapContent;
import javax.swing.text.JTextComponent;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

public class HTMLPage extends HTMLDocument {
    public void putChoiceGroup(String name, HTMLPane.ChoiceGroup group) { choiceGroups.put(name, group); }
    public HTMLPane.ChoiceGroup getChoiceGroup(String name) { return choiceGroups.get(name); }
    /**
     * This getter and the other list getters hand back the live collections, so changes made
     * through them go straight into this page.
     */
    public HashMap<String, HTMLPane.ChoiceGroup> getChoiceTable() { return choiceGroups; }
    public Collection<Embed> getEmbeds() { return embeds.values(); }
    /**
     * A name already in the map is overwritten; each listener is called after the put, in the
     * order added, and the same embed is returned.
     */
    public Embed registerEmbed(String enm, Embed e) { embeds.put(enm, e); embedListeners.forEach(el -> el.embedded(e, enm)); return e; }
    public Embed getEmbed(String id) { return embeds.get(id); }
    public ArrayList<EmbedListener> getEmbedListeners() { return embedListeners; }
    public void addEmbedListener(EmbedListener el) { embedListeners.add(el); }
    public void removeEmbedListener(EmbedListener el) { embedListeners.remove(el); }

    public ArrayList<ActionListener> getActionListeners() { return actioneers; }
    public void addActionListener(ActionListener act) { actioneers.add(act); }
    public void removeActionListener(ActionListener act) { actioneers.remove(act); }
    /**
     * Listeners run in the order they were added; an exception from one propagates and skips the
     * rest.
     */
    protected void fireActionListeners(ActionEvent aev) { actioneers.forEach(act -> act.actionPerformed(aev)); }

    public HTMLPage() {
        this(new StyleSheet());
    }
    public HTMLPage(StyleSheet styles) {
        // BUFFER_SIZE_DEFAULT, inherited from AbstractDocument, sets the initial gap buffer size.
        this(new GapContent(BUFFER_SIZE_DEFAULT), styles);
    }
    public HTMLPage(AbstractDocument.Content c, StyleSheet styles) {
        super(c, styles); 
    }

    @Override
    public void styleChanged(Style s) {
        super.styleChanged(s);
    }
    
    /**
     * While this is null, both getReader overloads return the plain reader unchanged.
     */
    GetReaderPrecheck readerChecker = null;
    void setGetReaderPrecheck(GetReaderPrecheck checker) { this.readerChecker = checker; }
    
    @Override
    public HTMLEditorKit.ParserCallback getReader(int pos) {
        // Depths 0, 0 and a null insert tag are the defaults for a plain read at pos.
        HTMLEditorKit.ParserCallback fromSuper = getSuperReader(pos, 0, 0, null);
        if (readerChecker == null) return fromSuper;
        return readerChecker.getReader(fromSuper, pos);
    }

    @Override
    public HTMLEditorKit.ParserCallback getReader(int pos, int popDepth, int pushDepth, HTML.Tag insertTag) {
        HTMLEditorKit.ParserCallback fromSuper = getSuperReader(pos, popDepth, pushDepth, insertTag);
        if (readerChecker == null) return fromSuper;
        return readerChecker.getReader(fromSuper, pos, popDepth, pushDepth, insertTag);
    }

    public HTMLEditorKit.ParserCallback getSuperReader(int pos, int popDepth, int pushDepth, HTML.Tag insertTag) {
       // A URL stream description becomes the base for resolving relative links, so it is set
       // before the reader starts building elements.
       Object desc = getProperty(Document.StreamDescriptionProperty);
        if (desc instanceof URL) {
            setBase((URL)desc);
        }
        HTMLReader reader = new HTMLReader(pos, popDepth, pushDepth, insertTag) {
            @Override
            protected void addSpecialElement(HTML.Tag t, MutableAttributeSet a) {
                // Comment tags are skipped so they never become elements; every other special tag
                // goes through the normal path.
                if (t == HTML.Tag.COMMENT) return;
                super.addSpecialElement(t, a);
            }
        };
        return reader;
    }

    /**
     * Inserts a fixed text as the block's first content, then removes children from the end until
     * one is left. If the insert fails, the failure is only reported and the trimming still runs.
     */
    public void nbsp(HTMLDocument.BlockElement e) {
        try {
                insertAfterStart(e, "XYXYX");
        } catch (BadLocationException | IOException ex) { badLocation(ex); }
        int cnt;
        while ((cnt = e.getElementCount()) > 1) {
            removeElement(e.getElement(cnt-1));
        }
    }
//
// geometry
//
    public static Rectangle getViewRectangle(Element e, JTextComponent txt) throws BadLocationException {
        // The box is the union of the caret rectangles at both ends plus every child's box found
        // recursively, so a block that wraps across two lines covers both rows.
        int sOff = e.getStartOffset();
        int eOff = e.getEndOffset();

        Rectangle sRect = txt.modelToView(sOff);
        Rectangle eRect = txt.modelToView(eOff);
        Rectangle r = sRect.union(eRect);

        for (int i = 0; i < e.getElementCount(); ++i) {
            Element kid = e.getElement(i);
            r = r.union(getViewRectangle(kid, txt));
        }

        return r;
    }
//
// attribute fiddling
//
    public void setElementAttribute(Element elt, Object key, Object val) {
        // The cast relies on the element's attribute set being mutable, as the attribute set of an
        // AbstractElement is.
        MutableAttributeSet attr = (MutableAttributeSet) elt.getAttributes();
        Object oldval = attr.getAttribute(key);
        // Clearing a key that is already absent fires no event.
        if (val == null && oldval == null) return; // nothing to do
        
        int start = elt.getStartOffset();
        int end = elt.getEndOffset();
        int length = end - start;

	DefaultDocumentEvent changes =
	    new DefaultDocumentEvent(start, length, DocumentEvent.EventType.CHANGE);
    
        try {
            writeLock();

            // Each edit copies the element's attributes as they are before the change, for undo.
            SimpleAttributeSet s = new SimpleAttributeSet();
            // A non-null value is recorded as an added attribute. A null value is recorded as a
            // replacing edit, and s stays empty, so the net effect is that the key is removed.
            if (val != null) {
                s.addAttribute(key, val);
                changes.addEdit(new DefaultStyledDocument.AttributeUndoableEdit(elt, s, false));
            }
            else {
                changes.addEdit(new DefaultStyledDocument.AttributeUndoableEdit(elt, attr, true));
            }
            if (oldval != null)
		attr.removeAttribute(key);
            attr.addAttributes(s);
        } finally {
            writeUnlock();
        }
        // The event is closed and fired only after the lock is released, and it spans the
        // element's whole offset range.
        changes.end();
        fireChangedUpdate(changes);
    }
    
    public String getColor(int dot) {
        // The character element at dot is the leaf holding that position; its CSS color is
        // returned as text, or null if it has none.
        AbstractElement belt = (AbstractElement) getCharacterElement(dot);
        Object styleAttr = belt.getAttribute(CSS.Attribute.COLOR);
        if (styleAttr == null) return null;
        return styleAttr.toString();
    }

    /**
     * Keys are matched by string form, so the name "color" finds CSS.Attribute.COLOR as well as a
     * plain String key; the first match wins.
     */
    public static String getAttrString(AttributeSet attrs, Object name) {
        if (attrs == null) return null;
        for (Enumeration<?> attrNames = attrs.getAttributeNames(); attrNames.hasMoreElements(); ) {
            Object key = attrNames.nextElement();
            if (key.toString().equals(name.toString())) return attrs.getAttribute(key).toString();
        }
        return null;    
    }

    /**
     * Returns -999 for a null set, a missing key or text that won't parse. Text starting with "#"
     * is read as hex, so "#ff" gives 255, while "12" gives 12. name is compared with equals
     * against the key's text, so it matches only when it equals that String.
     */
    public static int getAttrInt(AttributeSet attrs, Object name) {
        if (attrs == null) return -999;
        for (Enumeration<?> attrNames = attrs.getAttributeNames(); attrNames.hasMoreElements(); ) {
            Object key = attrNames.nextElement();
            if (name.equals(key.toString())) {
                String sint = attrs.getAttribute(key).toString();
                try {
                    if (sint.startsWith("#")) return Integer.parseInt(sint.substring(1), 16);
                    return Integer.parseInt(sint);
                } catch (NumberFormatException ex) { return -999; }
            }
        }    
        
        return -999;
    }

    /**
     * Reports through Message and returns normally, so callers go on after the failure.
     */
    static void badLocation(Exception ex) {
        Message.exception("impossible", ex);
    }
        
    /**
     * Walks from elt up through its parents, so the nearest element that carries the attribute
     * decides the value.
     */
    public static String getCoveringAttr(Element elt, Object name) {
        while (elt != null) {
            AttributeSet attrs = elt.getAttributes();
            if (attrs != null) {
                String val = getAttrString(attrs, name);
                if (val != null) return val;
            }
            elt = elt.getParentElement();
        }
        return null;
    }

    public static void copyElement(HTMLDocument.BlockElement src, HTMLDocument.BlockElement dest) {
        HTMLPage srcDoc = (HTMLPage) src.getDocument();
        HTMLPage destDoc = (HTMLPage) dest.getDocument();

        int srcStart = src.getStartOffset();
        int srcEnd = src.getEndOffset();

        try {
            destDoc.writeLock();
            
            String srcText = srcDoc.getText(srcStart, srcEnd - srcStart);
            int destOff = dest.getStartOffset();
            // An element's end offset can exceed the document length by one for the implicit final
            // newline, so it is clipped before the replace.
            int destEnd = Math.min(dest.getEndOffset(), destDoc.getLength());
            
            destDoc.replace(destOff, destEnd - destOff, srcText, null);
            // A single temporary leaf holds the new text while copyElementStructure inserts the
            // copied children in front of it.
            dest.replace(0, dest.getChildCount(), new Element[] { destDoc.createLeafElement(dest, null, destOff, srcText.length()) });
            dest.removeAttributes(dest.getAttributes());
            dest.addAttributes(src.getAttributes());

            int finalOff = copyElementStructure(src, dest, destOff);
            // The copied leaves must cover exactly the copied text. For example, source offsets
            // 10..25 copied to destOff 40 must end at 55.
            if (finalOff != destOff + srcEnd - srcStart) throw new RuntimeException("insertion offset failure");
            // The temporary leaf has been pushed to the last index by the inserts, so removing the
            // last child discards it.
            dest.replace(dest.getChildCount() - 1, 1, new Element[0]);

        } catch (BadLocationException ex) { badLocation(ex); }
        finally { destDoc.writeUnlock(); }
    }

    /**
     * Leaves keep their source attributes and lengths and are laid end to end from destOff.
     * Branches get the source attributes and are filled recursively. The result is the offset just
     * past the last copied leaf.
     */
    private static int copyElementStructure(HTMLDocument.BlockElement srcElt, HTMLDocument.BlockElement destElt, int destOff) throws BadLocationException {
        HTMLPage destDoc = (HTMLPage) destElt.getDocument();
        
        int eltCnt = srcElt.getElementCount();
        
        for (int i = 0; i < eltCnt; ++i) {
            AbstractElement srcKid = (AbstractElement) srcElt.getElement(i);
            if (srcKid.isLeaf()) {
                int kidLen = srcKid.getEndOffset() - srcKid.getStartOffset();
                destElt.replace(i, 0, new Element[] { destDoc.createLeafElement(destElt, srcKid.getAttributes(), destOff, destOff+kidLen) });
                destOff += kidLen;
            } else {
                AttributeSet srcAttrs = srcKid.getAttributes();
                HTMLDocument.BlockElement destKid = (HTMLDocument.BlockElement) destDoc.createBranchElement(destElt, srcAttrs);
                destElt.replace(i, 0, new Element[] { destKid });
                // the recursive call returns the offset just past the copied branch
                destOff = copyElementStructure((HTMLDocument.BlockElement) srcKid, destKid, destOff);
            }

        }
        return destOff;
    }

    /**
     * Depth-first in pre-order: stops at the first element that fails pred and returns false, and
     * returns true only if every element in the subtree passes.
     */
    public boolean visitDescendants(Element dad, Predicate<Element> pred) {
        dad.getAttributes();
        
        if (!pred.test(dad)) return false;
        
        for (int i = 0; i < dad.getElementCount(); ++i) {
            if (!visitDescendants(dad.getElement(i), pred)) return false;
        }
        return true;
    }

    ArrayList<HTMLKit.BlockViewPlus> managedDIVviews = new ArrayList<>();

    /**
     * Keyed by group name; putChoiceGroup replaces an existing entry.
     */
    HashMap<String, HTMLPane.ChoiceGroup> choiceGroups = new HashMap<>();

    HashMap<String, Embed> embeds = new HashMap<>();
    ArrayList<EmbedListener> embedListeners = new ArrayList<>();

    ArrayList<ActionListener> actioneers = new ArrayList<>();

    /**
     * Receives the reader already built as choice along with the original arguments; whatever it
     * returns is the callback used for parsing.
     */
    interface GetReaderPrecheck {
        HTMLEditorKit.ParserCallback getReader(HTMLEditorKit.ParserCallback choice, int pos);
        HTMLEditorKit.ParserCallback getReader(HTMLEditorKit.ParserCallback choice, int pos, int popDepth, int pushDepth, HTML.Tag t);       
    }

    /**
     * Called by registerEmbed after the embed has been stored under enm.
     */
    public interface EmbedListener {
        void embedded(Embed e, String enm);
    }
}
