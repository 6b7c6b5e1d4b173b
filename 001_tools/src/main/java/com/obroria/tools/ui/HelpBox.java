package com.obroria.tools.ui;

import com.obroria.tools.IOUtils;
import com.obroria.tools.Message;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

public class HelpBox extends JScrollPane {
    public static final KeyStroke F1 = KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0);
    public static final String NAMEKEY = "HelpboxName";
    public static final boolean GRAB_MOUSE = true;
    public static final boolean NO_GRAB_MOUSE = false;

    HTMLPane helpViewer = new HTMLPane();
    public static final int BOX_HEIGHT = 260;
    public static final int BOX_WIDTH = 900;

    public HTMLPane getHelpViewer() {
        return helpViewer;
    }

    private JFrame window = null;
    Rectangle screenBounds = null;

    public JFrame getWindow() {
        return window;
    }

    // Use one of the create() methods to make a HelpBox.
    private HelpBox(){
    }

    /**
     * Keyed by anchor name. Entries are added on lookup and never removed.
     */
    protected HashMap<String, AnchorInfo> anchorTable = new HashMap<>();
    Object prevScrollTarget = null;
    boolean isScrolledToTarget = false;
    /**
     * Null means no leash. Otherwise this holds the bounds given to leashTo.
     */
    Rectangle leash = null;
    static final int LEASHLENGTH = 25;
    static final String HELPBOX_F1_ACTION_NAME = "helpboxF1trigger";

    /** Construct a HelpBox with three small initializations, for Builders. */
    public static HelpBox create() {
        HelpBox val = new HelpBox();
        val.setViewportView(val.helpViewer);
        val.setHorizontalScrollBarPolicy(HORIZONTAL_SCROLLBAR_NEVER);
        val.setVerticalScrollBarPolicy(VERTICAL_SCROLLBAR_AS_NEEDED);
        val.setName("help-box");
        // Links in the help text: #name scrolls to that anchor, others open the browser.
        val.helpViewer.setEditable(false);
        val.helpViewer.addHyperlinkListener(val::helpTextHyperlinkUpdate);
        // The HelpBox lives in its own frame, hidden rather than disposed on close.
        JFrame frame = new JFrame("Mouse-driven Context Help");
        frame.setName("help-box-frame");
        frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        frame.pack();
        val.window = frame;
        frame.add(val);

        // Any scrolling of the viewport means we are no longer
        // sitting at the last scroll target.
        val.getViewport().addChangeListener(ev -> val.isScrolledToTarget = false);
        return val;
    }

    /** Like create(), then loads the document and fills the anchor table. */
    public static HelpBox create (Class<?> aClass, String locator, URL base) {
        HelpBox val = create();
        HTMLPane view = val.getHelpViewer();
        view.loadDocument(aClass, locator, base);
        // fixAnchorTable adds to indoc on every call, so it runs once per loaded document; a
        // second call would double every count.
        val.fixAnchorTable();
        return val;
    }

    public JFrame getFrame() {
        return window;
    }

    public void processHTMLFrameHyperlinkEvent(@SuppressWarnings("unused") HTMLFrameHyperlinkEvent e) {
        System.out.println("HyperlinkEvent Happened");
    }

    // //////////////////////////////// Sensitization //////////////////////
    protected class AnchorInfo implements Comparable<AnchorInfo> {
        String name;
        int offset = -1; // -1 means "entry not made"
        // offset is modelOffset in HTML doc.
        int sensitized = 0; // times sensitize() is called on it
        int indoc = 0; // times an A ID= name appears in the doc
        int triggered = 0; // times the mouse gets near that name

        AnchorInfo(String nm) {
            name = nm;
        }

        String ought1 (int i) {
            // Flags any count other than exactly 1 with " ***", e.g. 2 gives "2 ***". oughtPlus
            // flags only 0.
            return "" + i + ((i == 1) ? "" : " ***");
        }

        String oughtPlus (int i) {
            return "" + i + ((i > 0) ? "" : " ***");

        }

        @Override public String toString() {
            return name + "\t" + ought1(sensitized) + '\t'
                    + ought1(indoc) + '\t' + oughtPlus(triggered);
        }

        /** Sort by name. */
        @Override public int compareTo (AnchorInfo o) {
            return this.name.compareTo(o.name);
        }
    }

    /**
     * Any lookup creates the entry if it is missing. Names asked for by sensitize or offsetFor but
     * absent from the document therefore stay in the table with offset -1 and appear in the dump.
     */
    AnchorInfo getAnchorInfo(String name) {
        AnchorInfo anch = anchorTable.get(name);
        if (anch != null) {
            return anch;
        }
        // Didn't find it, must make it.
        anch = new AnchorInfo(name);
        anchorTable.put(name, anch);
        return anch;
    }

    /** Puts anchor offsets into the anchor table. Only do this once. */
    public void fixAnchorTable () {
        HTMLPage doc = (HTMLPage) helpViewer.getDocument();
        HTMLDocument.Iterator it = doc.getIterator(HTML.Tag.A);
        for (; it.isValid(); it.next()) {
            AttributeSet attrs = it.getAttributes();
            Object attr = attrs.getAttribute(HTML.Attribute.ID);
            // IDs starting with '#' are skipped. If an ID appears twice, offset keeps the last
            // occurrence and indoc counts both, which shows as " ***" in the dump.
            if ((attr != null) && (((String) attr).charAt(0) != '#')) {
                AnchorInfo anch = getAnchorInfo((String) attr);
                anch.offset = it.getStartOffset();
                anch.indoc++;
            }
        }
    }

    /**
     * Add one HelpTrigger to c for anchor name n. The MouseListener enables
     * scrolling to position.
     */

    public void sensitize (Component c, String n) {
        AnchorInfo anch = getAnchorInfo(n);
        // Counted on every call, even when the trigger is already attached, so the dump shows
        // repeated sensitize calls as a count above 1.
        anch.sensitized++;

        // Look for previous sensitizations with this anch:
        MouseListener [] oldears = c.getMouseListeners();
        for (MouseListener ml : Arrays.asList(oldears)) {
            if (ml instanceof HelpTrigger) {
                AnchorInfo a = ((HelpTrigger) ml).anch;
                // Matched by object identity. The table gives one AnchorInfo per name, so this is
                // also a match by name. A component may still carry triggers for several different
                // anchors.
                if (a == anch)
                    return; // Already done, leave.
            }
        }

        // There was no previous, make it.
        c.addMouseListener(this.new HelpTrigger(anch));
    }

    /**
     * Call sensitize with the same anch on c and all its nested children,
     * and their kids, and so on.
     */
    public void sensitizeTree (Component c, String n) {
        sensitize(c, n);
        if (c instanceof Container) { // Note: a JComponent is a Container.
            for (Component sub : ((Container) c).getComponents())
                sensitizeTree(sub, n);
        }
    }

    /**
     * A MouseListener that (unless leashed) scrolls the HelpBox to the help
     * topic named in anch.
     */
    class HelpTrigger extends MouseAdapter {
        final AnchorInfo anch;

        HelpTrigger(AnchorInfo a){
            anch = a;
        }

        @Override public void mouseEntered(MouseEvent me) {
            if (isLeashed(me.getX(), me.getY()))
                return;

            // otherwise...
            anch.triggered++;
            if (anch.offset == -1) {
                // No such anchor in the document.
                return;
            }
            scrollToOffset(anch.offset);
        }
    }

    /**
     * Is the point inside the leash area? Removes the leash if not, so a
     * leash holds only until the mouse first leaves it.
     */
    public boolean isLeashed(int x, int y) {
        if (leash == null) {
            return false;
        }
        // The zone reaches LEASHLENGTH past the left, right and bottom edges, but not above the
        // top. Example: leash (100,50,80,20) holds x 75..205 and y 50..95.
        if ((x >= (leash.x - LEASHLENGTH))
                && (x <= (leash.x + leash.width + LEASHLENGTH))
                && (y >= leash.y)
                && (y <= (leash.y + leash.height + LEASHLENGTH))) {
            return true;
        }
        // else ...
        leash = null; // Leashes once only!
        return false;
    }

    private void helpTextHyperlinkUpdate (HyperlinkEvent evt) {
        if (evt.getEventType() != HyperlinkEvent.EventType.ACTIVATED) {
            return;
        }
        String frag = evt.getDescription();
        int hashLoc = frag.indexOf('#');

        if (hashLoc < 0) {
            IOUtils.browse(frag);

        } else {
            scrollToTarget(frag.substring(hashLoc + 1));
        }
    }

    public void scrollToTarget(String name) {
        if ((name == prevScrollTarget) && isScrolledToTarget)
            return;
        // now obviously it's a new name or we've scrolled away!

        prevScrollTarget = name;
        scrollToOffset(offsetFor(name));
        // Set only after the scroll. scrollToOffset moves the viewport, which fires the change
        // listener and clears this flag, so setting it earlier would be undone at once.
        isScrolledToTarget = true;
    }

    public int offsetFor(String name) {
        AnchorInfo anch = getAnchorInfo(name);
        // Every lookup counts as a trigger. The result is -1 when the name has no anchor, and
        // scrollToOffset ignores -1.
        anch.triggered++;
        return anch.offset;
    }

    /** Scroll the helpViewer so position off is visible. */
    protected void scrollToOffset(int off) {
        if (off == -1) {
            return;
        }

        Rectangle r = null;
        try {
            r = helpViewer.modelToView(off);
        } catch (BadLocationException ex) {
            Message.impossible("scrollToOffset('" + off + "') {"
                    + ex.getMessage() + "}");
        }
        // modelToView can return null before the text has been laid out. This is silent while the
        // window is hidden, and beeps only when a visible box fails to scroll.
        if (r == null) {
            Window win = SwingUtilities.getWindowAncestor(this);
            if (win != null && win.isVisible()) {
                String name = this.getName();
                Message.beep("NO R" + (name == null ? "" : " for " + name));
                return;
            }
            return;

        }
        // Is this a no-op? The anchor's place in the view is compared with the view's position.
        Point pos = getViewport().getViewPosition();
        if (Math.abs(r.y - pos.y) < 6)
            return;

        // else we have to move something
        JViewport vp = getViewport();
        // The rectangle is as tall as the viewport, so it can only be fully shown by putting its
        // top at the top of the view. The anchor then lands at the top of the box, not the bottom,
        // except near the end of the document.
        r.height = vp.getHeight();
        getHelpViewer().scrollRectToVisible(r);
    } // scrollToOffset

    /** Show a list of the anches and states. */
    public void dumpAnchorTable (PrintStream outstr) {
        AnchorInfo [] anchs = anchorTable.values().toArray(new AnchorInfo[0]);
        // Arrays.asList is backed by anchs, so sorting the list sorts the array in place.
        Collections.sort(Arrays.asList(anchs)); // now they are alpha-sorted,
        // still all the same AnchorInfos
        outstr.println("name\tregis\tindoc\ttriggered");
        for (AnchorInfo info : anchs) {
            outstr.println(info.toString());
        }
    } // dumpAnchorTable

    /**
     * Sets the screen bounds used when the window is shown, and applies
     * them to the window right away.
     */
    public void setScreenBounds(int x, int y, int width, int height) {
        screenBounds = new Rectangle(x, y, width, height);
        if (window != null) {
            window.setBounds(screenBounds);
            window.repaint();
        }
    }

    /**
     * screenBounds stays null until setScreenBounds or the first showHelpBox, and null is returned
     * until then. A copy is returned, so callers cannot move the box through it.
     */
    public Rectangle getScreenBounds() {
        return screenBounds == null ? null : new Rectangle(screenBounds);
    }

    public void grabMouse() {
        try {

            if (!isVisible())
                return;

            // else
            Robot robbie = new Robot();
            Point where = getLocationOnScreen();
            // Puts the pointer 20 pixels inside the box's top-left corner, so it enters the help
            // text.
            robbie.mouseMove(where.x + 20, where.y + 20);
        } catch (AWTException ex) {
            System.out.println("Robbie sez, oh no, " + ex);
        }
    }

    /** Leash a helpbox to a (menu item's) bounds. */
    public void leashTo(Rectangle r) {
        leash = r;
    }

    // ///////////////////////////////////////////////////////////////////

    // // Methods for putting a single Help menu item on
    // // any menu that you want to be able to take you to
    // // the help topic for that menu.

    /**
     * Add the standard HELP menu item to the menu.
     */
    public JMenuItem addHelpMenuItem(JMenu h) {
        JMenuItem hi = new JMenuItem();
        // The action keeps a reference to its menu item, so opening help can leash the box to that
        // item's bounds.
        HelpBoxAction hba = createHBAction(hi);
        hi.setAction(hba);
        h.add(hi);
        return hi;
    } // addHelpMenuItem

    HelpBoxAction createHBAction(JMenuItem mi) {
        HelpBoxAction val = new HelpBoxAction();
        val.putValue(Action.SHORT_DESCRIPTION, "Open the mouse-driven conceptual-help window");
        val.putValue(HelpBox.NAMEKEY, "HelpboxMenuItem");
        val.putValue(Action.MNEMONIC_KEY, (int) 'H');
        val.homeMenuItem = mi;
        return val;
    }

    class HelpBoxAction extends AbstractAction {
        JMenuItem homeMenuItem = null;

        HelpBoxAction() {
            super("Show Help");
        }

        @Override public void actionPerformed(ActionEvent e) {
            if (homeMenuItem != null) {
                leashTo(homeMenuItem.getBounds());
            }
            showHelpBox(NO_GRAB_MOUSE);
            Message.show("Point to an area for help about it."
                    + "  F1 jumps the mouse to the Help window."
            );

            Object o = e.getSource();
            if (!(o instanceof JComponent)) {
                return;
            }

            // Bring the window the action came from back to the front.
            Window w = SwingUtilities.getWindowAncestor((JComponent) o);
            // For a menu item the window ancestor may be null. The popup's invoker then gives the
            // window to bring forward.
            if (w == null) { // Not get it? Maybe this is a menu item.
                Component opa = ((JComponent) o).getParent();
                if (opa instanceof JPopupMenu) {
                    w = SwingUtilities.getWindowAncestor(((JPopupMenu) opa).getInvoker());
                }
            }
            if (w != null) {
                w.toFront();
            }
        } // actionPerformed
    } // HelpBoxAction

    final Action helpboxF1Action = new AbstractAction("Show Help F1") {
        @Override public void actionPerformed(ActionEvent e) {
            showHelpBox(true);
        }
    };

    /**
     * Add actions and maps to the JComponent so the comp will bring up the
     * helpbox, grabbing the mouse, on hitting the F1 key.
     *
     * The F1 key is bound to HELPBOX_F1_ACTION_NAME in all three of the
     * component's input maps.
     */
    public void addF1(JComponent comp) {
        comp.getActionMap().put(HELPBOX_F1_ACTION_NAME, helpboxF1Action);
        // Binding F1 in all three maps makes it work whether focus is on comp, inside comp, or
        // anywhere else in comp's window.
        comp.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(F1, HELPBOX_F1_ACTION_NAME);
        comp.getInputMap(JComponent.WHEN_FOCUSED).put(F1,
                HELPBOX_F1_ACTION_NAME);
        comp.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
                .put(F1, HELPBOX_F1_ACTION_NAME);
    } // addF1


    /**
     * Return the dimensions of the screen in the device configuration to
     * which comp is bound as a Dimension.
     *
     * Return null if the component doesn't know
     * its screen.
     */
    public static Dimension getScreenSize (Component comp) {
        GraphicsConfiguration grafig = comp.getGraphicsConfiguration();
        if (grafig == null) { return null; }
        // Uses the bounds of comp's own screen, so on a multi-screen setup the size is that
        // screen's, not the default screen's.
        Rectangle bnds = grafig.getBounds();
        return new Dimension(bnds.width,bnds.height);
    }

    /**
     * Show the help-box and maybe grab the mouse to move it.
     * Calls showHelpBox(grabMouse, -1)
     */
    public void showHelpBox(boolean grab) {
        this.showHelpBox(grab, -1);
    }

    /**
     * <p>
     * Shows the helpBox's frame at its screen bounds (by default a strip
     * along the bottom of the screen), and grabs the
     * mouse if you pass <code>true</code>.
     * </p>
     * <p>
     * Also can scroll the panel to show an offset.
     * Pass -1 to leave the scroll position alone.
     * </p>
     */
    public void showHelpBox(boolean grab, int scrollPos) {
        if (this.screenBounds == null) {
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            // By default the box is a 900x260 strip at the bottom-left of the default screen. With
            // a 1080-pixel-high screen it starts at y=820.
            this.screenBounds = new Rectangle(0, screenSize.height-BOX_HEIGHT,
                    BOX_WIDTH, BOX_HEIGHT);
        }
        window.setBounds(this.screenBounds);
        // Bounds are applied now, but showing, mouse grabbing and scrolling run later on the event
        // thread.
        SwingUtilities.invokeLater(() -> {
            window.setVisible(true);
            if (grab) this.grabMouse();

            // Scroll later, once the shown window has been laid out.
            if (scrollPos >= 0) {
                SwingUtilities.invokeLater (() -> this.scrollToOffset(scrollPos));
            }
        });
    }

    /**
     * Show a default helpbox for testing
     *
     * @param args
     */
    public static void main(String[] args) {
        URL helpURL = null;
        File helpFile = null;
        try {
            File ixrDot = new File("../apps/indexgofer/.");
            helpFile = new File(ixrDot,
                    "distsrc/documents/IndexGoferCompanion.html");

            URI helpURI = helpFile.toURI();
            helpURL = helpURI.toURL();

        } catch (MalformedURLException ex) {
            Message.fileException("reading ContextHelp", ex);
        }

        HelpBox hb = HelpBox.create(HelpBox.class, helpFile.getAbsolutePath(),
                helpURL);
        hb.showHelpBox(GRAB_MOUSE,0);

    }

    // /////////////////////////////////////////////////////

} // HelpBox
