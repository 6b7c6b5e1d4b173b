/*
 * Describes one component's minimum, preferred and maximum size along one axis, with a glue flag
 * and a link to the same component's requirement on the other axis. rawReqs fills such a pair from
 * the component's reported sizes; plus adds requirements end to end and maximize merges them side
 * by side. The static helpers build readable names and child-index paths for debug output.
 */
package com.obroria.tools.ui.blox;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.PrintStream;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

public class BloxReq {
    Component   comp    = null;
    /**
     * Kept as double so that sums of several unbounded maxima do not overflow.
     */
    double      minimum=0, preferred=0, maximum=0;
    protected boolean hasGlue = false;
    /**
     * The requirement on the other axis, set in pairs by rawReqs; it is null for entries built
     * with the four-argument constructor.
     */
    protected BloxReq orthogon;

    public static double noShortMax(int i) {
        // Short.MAX_VALUE, the usual AWT "no limit" maximum, is widened to Integer.MAX_VALUE:
        // 32767 becomes 2147483647, while 32766 stays as it is.
        if (i == Short.MAX_VALUE)
            return 0x7FFF_FFFFL;
         else
            return i; }

    public BloxReq(Component comp, int min, int pref, int max) {
        this.comp = comp;
        this.minimum= noShortMax(min);
        this.preferred = noShortMax(pref);
        this.maximum=noShortMax(max); }

    public BloxReq() {}

    public boolean checkSizeOrder(PrintStream dbg, String what) {
        // Reports and prints, but does not correct, a requirement whose min ≤ pref ≤ max order is
        // broken.
        if (minimum <= preferred && preferred <= maximum)
            return true;
        else {
            if (dbg != null)
                dbg.println("*** igl size nesting "+minimum+" "+preferred+" "+maximum+" of "+what+" at "+treeAddress(comp));
            return false; } }

    public void expandForPreferredSize() {
        // Ensures minimum <= preferred <= maximum
        minimum = Math.min(minimum, preferred);
        maximum = Math.max(maximum, preferred); }

    void plus(BloxReq other) {
        // Combines children laid end to end; the total has glue if any part has glue.
        minimum += other.minimum;
        preferred += other.preferred;
        maximum += other.maximum;
        hasGlue |= other.hasGlue; }

    void maximize(double min, double pref, double max) {
        // Combines children placed side by side: each bound is the larger of the two.
        minimum = Math.max(minimum, min);
        preferred = Math.max(preferred, pref);
        maximum = Math.max(maximum, max); }

    /* ============================= RAW REQUIREMENTS ============================= */

    static void rawReqs(Component comp, BloxReq rX, BloxReq rY) {
        // Each requirement links to the other before the sizes are read, so a pair always refers
        // to each other.
        rX.comp         = comp;
        rX.orthogon     = rY;
        rY.comp         = comp;
        rY.orthogon     = rX;
        Dimension size  = comp.getMinimumSize();
        rX.minimum      = noShortMax(size.width);
        rY.minimum      = noShortMax(size.height);
        size            = comp.getPreferredSize();
        rX.preferred    = noShortMax(size.width);
        rY.preferred    = noShortMax(size.height);
        size            = comp.getMaximumSize();
        rX.maximum      = noShortMax(size.width);
        rY.maximum      = noShortMax(size.height);
        rX.expandForPreferredSize();
        rY.expandForPreferredSize(); }

    @Override
    public String toString() {
        // Prints as <min:pref:max>, with * after pref for glue and MAX for an unbounded maximum.
        return  "<" + (int)minimum + ":" + (int)preferred + (hasGlue?"*":"")
                    + ":" + (Integer.MAX_VALUE == (int)maximum ? "MAX"
                                                               : (int)maximum) + ">"; }

    /* ============================= DEBUGGING ============================= */

    public static void beep(String msg) {
        Toolkit.getDefaultToolkit().beep();
        System.err.println("*** "+msg); }

    /**
     * Holds every object ever named, keyed by equals, so each one keeps the same number.
     */
    private static final HashMap<Object,Integer> OBJ_MAP = new HashMap<>();
    private static int nextID = 0;

    public static String disambiguator(Object object) {
        Integer disamb = OBJ_MAP.get(object);
        if (disamb == null) {
            // Numbers are given in order of first lookup: the first object seen gets "-0".
            disamb = nextID++;
            OBJ_MAP.put(object, disamb); }
        return "-"+disamb; }

    public static String objectName(Object object) {
        // A component's own name, marked "!", takes precedence over its label, button or text
        // content.
        if (object instanceof BloxReq) {
            Component comp = ((BloxReq)object).comp;
            return "/"+(comp==null ? "(null)" : objectName(comp)); }
        else if (object instanceof Component && ((Component)object).getName() != null)
            return "!"+((Component)object).getName();
        else if (object instanceof JLabel)
            return "JLabel \""+((JLabel)object).getText()+"\"";
        else if (object instanceof JButton)
            return "JButton \""+((JButton)object).getText()+"\"";
        else if (object instanceof JTextComponent) {
            String text = ((JTextComponent)object).getText();
            // Long text is cut to 20 characters so that debug lines stay short.
            if (text.length() > 20)
                text = text.substring(0, 20)+"...";
            return "JText \""+text+"\"";
        } else
            return object.getClass().getSimpleName()
                            + disambiguator(object); }
    public static String compID(Component comp) {
        return comp==null ? "(null)" : objectName(comp)
                                + " ("+treeAddress(comp)+") "; }

    public static String treeAddress(Component comp) {
        // Builds a space-separated path of child indexes from the top container down, for example
        // "2 0" for child 0 of child 2; a component without a parent gives an empty string.
        if (comp == null) return "no component";
        Container parent = comp.getParent();
        if (parent == null) return "";
        int i = parent.getComponentCount();
        while (--i >= 0)
            if (comp==parent.getComponent(i)) {
                String parentLoc = treeAddress(parent);
                return (parentLoc.isEmpty() ? "" : parentLoc+" ")
                            + i; }
        // Reached only when the parent does not list the component among its children.
        return "BROKEN"; }

    public static String componentLoc(Component comp) {
        return comp.getWidth()+"x"+comp.getHeight()
                    + "@"+comp.getX()+","+comp.getY(); }

    public static BloxReq findForComponent(Component want, BloxReq[] list) {
        // Matches by identity and returns the first hit, or null when no entry refers to the
        // component.
        for (BloxReq b : list)
            if (b.comp == want)
                return b;
        return null; }
}
