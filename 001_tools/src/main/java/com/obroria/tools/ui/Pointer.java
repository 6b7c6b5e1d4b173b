package com.obroria.tools.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.SwingUtilities;

/** A pointer is an arrow that points from one component to another.
 * This class manages the pair of components
 * that this pointer attaches to.
 */
public class Pointer extends Arrow implements ComponentListener {

    /** The component at the tail of the arrow */
    public void setTail(Component c) {
	// The listener is removed from the old component so that its moves no longer reposition this
	// arrow. The arrow is not repositioned here; the two-component constructor does that after
	// both ends are set.
	if (tailAttach != null) {
	    tailAttach.comp.removeComponentListener(this);
	    tailAttach = null;
	}
	if (c != null) {
	    tailAttach = new Attachment(c);
	    c.addComponentListener(this);
	}
    }
    /** The component at the head of the arrow */
    public void setHead(Component c) {
	if (headAttach != null) {
	    headAttach.comp.removeComponentListener(this);
	    headAttach = null;
	}
	if (c != null) {
	    headAttach = new Attachment(c);
	    c.addComponentListener(this);
	}
    }
    /** Create an arrow.
     * The tail and head can be set by calling
     * {@link #setTail(java.awt.Component) setTail},
     * {@link #setHead(java.awt.Component) setHead},
     * or both.
     *
     */
    public Pointer() {
    }
    /** Create an arrow from tail to head.
     *
     * @param tail The component at the tail end of the arrow (unpointy end).
     * @param head The component at the point end of the arrow.
     */
    public Pointer(Component tail, Component head) {
	setTail(tail);
	setHead(head);
	repositionArrow();
    }

    @Override
    public void componentMoved(ComponentEvent e) {
	repositionArrow();
    }

    @Override
    public void componentResized(ComponentEvent e) {
	repositionArrow();
    }

    @Override
    public void componentHidden(ComponentEvent e) {
	manageVisibility();
    }

    @Override
    public void componentShown(ComponentEvent e) {
	manageVisibility();
    }

    /** Check if the components are visible.
     * If both components are visible, then this arrow is also visible,
     * but if either component is not visible,
     * then this pointer is hidden also.
     */
    public void manageVisibility() {
	// Until both tail and head are set there is nothing to show or hide.
	if (tailAttach == null || headAttach == null) {
	    return;
	}
	setVisible(tailAttach.comp.isVisible() && headAttach.comp.isVisible());
	if (isVisible()) {
	    repositionArrow();
	}
    }

    /** Working variables for component and shape attachment. */
    static public class Attachment {
	/** The Component that is linked to an object. */
	Component comp;
	/** The hook being used on the Component to attach them. */
	Hook latch;
	/** True if the object is attached at the center of the component. */
	boolean attachCenter = false;
	/** Current point of attachment.
	 * This variable is shared to keep from allocating points all the time.
	 */
	Point xy = new Point();
	/** Constructor specifying the component to attach to.
	 * @param c The Component that is being attached to.
	 */
	public Attachment(Component c) {
	    comp = c;
	}
	/** Set whether the arrow attaches at the component's center.
	 *
	 * @param center True if the arrow attaches to its component's center.
	 */
	public void setCenterAttachment(boolean center) {
	     attachCenter = center;
	}
	/** The attachment to a component can be at its center.
	 * @return true if this arrow is currently attached at the center of the component.
	 */
	public boolean isAttachCenter() {
	    return attachCenter;
	}
	/** Get the attachment point on the current component.
	 * The Hook latch must be non-null prior to this call.
	 * @return The shared point, mutated to give the attachment point.
	 */
	public Point getHookPoint() {
	    // The latch yields a screen point, which is then converted into comp's coordinate space.
	    // The same Point is returned on every call, so callers must read it before the next call
	    // on this Attachment.
	    latch.getAttachmentPoint(xy, comp);
	    SwingUtilities.convertPointFromScreen(xy, comp);
	    return xy;
	}
    }

    Attachment tailAttach = null;
    Attachment headAttach = null;

    // Candidate points on each side of a component.
    // The middle candidate of a side gets its distance reduced slightly,
    // so it is preferred when the distances are close.
    Hook[] candidatesRight = {Hook.BR, Hook.R, Hook.TR};
    Hook[] candidatesLeft = {Hook.BL, Hook.L, Hook.TL};
    Hook[] candidatesTop = {Hook.TR, Hook.T, Hook.TL};
    Hook[] candidatesBottom = {Hook.BR, Hook.B, Hook.BL};

    /**
     * These must stay final with constant initializers, because their sums serve as case labels in
     * repositionArrow.
     */
    final int leftInx = 1;
    final int rightInx = 2;
    final int overInx = 4;
    final int underInx = 8;

    void repositionArrow() {
	if (tailAttach == null || headAttach == null) {
	    return;
	}
	// An arrow from a component to itself is never positioned.
	if (tailAttach.comp == headAttach.comp) {
	    return;
	}
	Component tRoot = SwingUtilities.getRoot(tailAttach.comp);
	Component hRoot = SwingUtilities.getRoot(headAttach.comp);
	// Do nothing when the tailhook and headhook are in separate dialog boxes, or not in one yet:
	if (tRoot != hRoot || tRoot == null) { return; }
	// Both boxes are in the same Window, which lets us compute the bounds,
	// which we do now:
	Rectangle tRect = tailAttach.comp.getBounds();
	// Both rectangles are converted into the shared root's space so they can be compared.
	tRect = SwingUtilities.convertRectangle(tailAttach.comp.getParent(), tRect, tRoot);
	Rectangle hRect = headAttach.comp.getBounds();
	hRect = SwingUtilities.convertRectangle(headAttach.comp.getParent(), hRect, hRoot);
	// If the components overlap, or either has zero width or height, the arrow is left unchanged.
	if (tRect.isEmpty() || hRect.isEmpty() || tRect.intersects(hRect)) {
	    return;
	}
	// Strict comparisons mean rectangles whose edges touch get no flag on that axis. With no flag
	// at all, the default case leaves the arrow where it was.
	boolean tLeft = (tRect.x + tRect.width) < hRect.x;
	boolean tRight = tRect.x > (hRect.x + hRect.width);
	boolean tOver = (tRect.y + tRect.height) < hRect.y;
	boolean tUnder = tRect.y > (hRect.y + hRect.height);
	// The flags are distinct powers of two, so each sum names one case. Left and right, or over
	// and under, cannot both be set.
	int index = (tLeft ? leftInx : 0)
		+ (tRight ? rightInx : 0)
		+ (tOver ? overInx : 0)
		+ (tUnder ? underInx : 0);
	switch (index) {
	// A tail spanning x 0 to 50 and a head spanning x 100 to 150, with overlapping heights, sets
	// only leftInx, so the tail's right side joins the head's left side.
	case leftInx: {
	    overlap(tRect, candidatesRight, hRect, candidatesLeft);
	    break;
	}
	case rightInx: {
	    overlap(tRect, candidatesLeft, hRect, candidatesRight);
	    break;
	}
	case overInx: {
	    overlap(tRect, candidatesBottom, hRect, candidatesTop);
	    break;
	}
	case underInx: {
	    // tRect is under hRect
	    overlap(tRect, candidatesTop, hRect, candidatesBottom);
	    break;
	}
	// In the diagonal cases the facing corners are used directly instead of searching the
	// candidates.
	case leftInx + overInx: {
	    tailAttach.latch = Hook.BR;
	    headAttach.latch = Hook.TL;
	    break;
	}
	case rightInx + overInx: {
	    tailAttach.latch = Hook.BL;
	    headAttach.latch = Hook.TR;
	    break;
	}
	case leftInx + underInx: {
	    tailAttach.latch = Hook.TR;
	    headAttach.latch = Hook.BL;
	    break;
	}
	case rightInx + underInx: {
	    tailAttach.latch = Hook.TL;
	    headAttach.latch = Hook.BR;
	    break;
	}
	default: return;
	}
	// the hooks on the root's rectangles, in this arrow's own coordinates
	Point t = SwingUtilities.convertPoint(tRoot, tailAttach.latch.getRectPoint(tRect), this);
	Point h = SwingUtilities.convertPoint(hRoot, headAttach.latch.getRectPoint(hRect), this);
	move(t.x, t.y, h.x, h.y);
    } // end repositionArrow

    /** Positions on the component for attachment.
     * The center, the four corners, and the midpoints of the four edges,
     * given as fractions of the width and height.
     * Only a subset is used for a given attachment.
     */
    public enum Hook {
	C(0.5,0.5),
	TL(0.0,0.0), BL(0.0,1.0), BR(1.0,1.0), TR(1.0,0.0),
	L(0.0,0.5), T(0.5,0.0), R(1.0,0.5), B(0.5,1.0);

	Hook(double x, double y) { xOff = x; yOff = y; }
	double xOff;
	double yOff;

	void getAttachmentPoint(Point val, Component c) {
	    Dimension pref = c.getSize();
	    // The point is in c's own space, which convertPointToScreen takes from c's location.
	    val.x = (int)(xOff * pref.width);
	    val.y = (int)(yOff * pref.height);
	    SwingUtilities.convertPointToScreen(val, c);
	}

	Point getRectPoint(Rectangle r) {
	    // Offsets are fractions of the size, so BR on a 100 by 40 rectangle at (10, 20) gives
	    // (110, 60). Fractional parts are truncated toward zero.
	    return new Point( r.x + (int) (xOff * r.width), r.y + (int) (yOff * r.height));
	}
    }
    /**
     * The length of val sets how many points are filled, so cands needs at least that many
     * entries.
     */
    private void getRectPoints(Rectangle rect, Hook[] cands, Point[] val) {
	for (int i = 0; i < val.length; ++i) {
	    val[i] = cands[i].getRectPoint(rect);
	}
    }
    private String rectPtsString(String where, Point[] pts) {
	StringBuilder val = new StringBuilder(100);
	val.append(where).append(" x ");
	for (Point p: pts) { val.append(p.x).append(" "); }
	val.append("\n").append(where).append(" y ");
	for (Point p: pts) { val.append(p.y).append(" "); }
	val.append("\n");
	return val.toString();
    }

    /**
     * These are shared by all Pointer instances and overwritten by every call to overlap.
     */
    static Point[] tPts = {new Point(), new Point(), new Point()};
    static Point[] hPts = {new Point(), new Point(), new Point()};
    static final double ORTHOG_FUDGE = 0.3;

    void overlap(Rectangle tRect, Hook[] tCands, Rectangle hRect, Hook[] hCands) {
	getRectPoints(tRect, tCands, tPts);
	getRectPoints(hRect, hCands, hPts);
	int min = Integer.MAX_VALUE;
	for (int i = 0; i < 3; ++i)
	for (int j = 0; j < 3; ++j)
	{
	    double dist = tPts[i].distance(hPts[j]);
	    // Index 1 of each candidate array must be the edge midpoint, since the 0.95 factor applies
	    // to index 1. When both midpoints are chosen the distance is scaled by 0.9025.
	    if (i == 1) { dist = 0.95 * dist; }
	    if (j == 1) { dist = 0.95 * dist; }
	    // Use this to choose the most direct route:
	    if (dist < min) {
		tailAttach.latch = tCands[i];
		headAttach.latch = hCands[j];
		min = (int)dist;
	    }
	}
    } // end overlap
}
