package com.obroria.tools.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.HierarchyEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * An arrow from a tail point to a head point, which can have arrow tips at neither, either or both
 * ends.  Definable colors and arrow tip sizes.  The arrow can also have a label attached.  All
 * position coordinates are absolute, from the upper-left corner of the parent component.
 *
 */
public class Arrow extends JComponent {

    /**
     * LAB_CORNER_DIST is the gap in pixels between line and label. ORTHOG_DELTA is the fraction of
     * a quarter turn (about 11 degrees) within which the label snaps to a side instead of a
     * corner.
     */
    final static double LAB_CORNER_DIST = 3;
    final static double ORTHOG_DELTA = 0.12;

    /** Base (tail) point of arrow. */
    Point tail = new Point();

    /** Tip point of arrow. */
    Point head = new Point();

    /** Width of arrow tail. */
    int arrowWidth;

    /** Size of the arrow tip (length, width). */
    Dimension headSize = new Dimension(0,0);

    /** Color of the arrow. */
    Color clr = Color.BLACK;

    /** Whether to draw an arrow head at the end. */
    boolean headArrow = true;

    /** Whether to draw an arrow head at the tail. */
    boolean tailArrow = false;

    /** Optional component to attach to the arrow. */
    JLabel label = null;

    /** Whether the label is to be on the left side (relative to head). */
    boolean labelOnLeft = true;

    /** Whether to force this component to the same size and location as the parent. */
    boolean overlayingParent = false;

    /** Reference to the overlaid parent. */
    Component overlayParent = null;

    /** When {@link #overlayingParent}, this tracks changes in the parent. */
    ComponentListener dadListener = new ComponentAdapter() {
        @Override
        public void componentResized (final ComponentEvent e) {
            setToParentBounds();
        }
    };

    /**
     * Default constructor -- a line from the upper-left corner to (30,30).
     */
    public Arrow () {
        this(0,0,30,30);
    }

    /**
     * Pass in tail and head points.
     * @param tail {@link Point}: Base point of the arrow.
     * @param head {@link Point}: Arrow head point.
     */
    public Arrow (final Point tail, final Point head) {
        this(tail.x,tail.y,head.x,head.y);
    }

    /**
     * Copy constructor.  Does not copy an associated JComponent.
     * @param a {@link Arrow} to be copied.
     */
    public Arrow (final Arrow a) {
        // Label, label side and overlay state are not copied. arrowWidth is set directly and
        // headSize is copied afterwards, so the source's head size replaces the default set by the
        // chained constructor.
        this(a.tail.x,a.tail.y,a.head.x,a.head.y);
        arrowWidth = a.arrowWidth;
        headSize = new Dimension(a.getHeadSize().width,a.getHeadSize().height);
        clr = a.getColor();
        tailArrow = a.getTailEnd();
        headArrow = a.getHeadEnd();
    }

    public Arrow (final int xt, final int yt, final int xh, final int yh) {
        move(xt,yt,xh,yh);
        // Also resets headSize from sizeTable, so a later setHeadSize must come after this.
        setArrowWidth(2);
    }

    /**
     * Set new logical line endpoints.
     * @param xt Tail x-coordinate.
     * @param yt Tail y-coordinate.
     * @param xh Head x-coordinate.
     * @param yh Head y-coordinate.
     * @return this Arrow for chaining.
     */
    public Arrow move (final int xt, final int yt, final int xh, final int yh) {
        setTail(xt,yt);
        setHead(xh,yh);
        return this;
    }

    public boolean isOverlayingParent () { return overlayingParent; }

    /**
     * Effectively remove our layout manager and just put us on top of our parent,
     * filling its entire visible area.  OK, we can still be sized by others, but
     * see the overloaded setBounds later in this class.  Note:  Added the hierarchy
     * listener to track the parent, since the typical situation is that we're added
     * to the parent after construction.
     */
    public void overlayParent () {
        overlayingParent = true;
        // Fires on every hierarchy change. The resize listener moves from the old parent to the
        // new one, so only the current parent is tracked.
        addHierarchyListener((final HierarchyEvent he)-> {
            final Component dad = this.getParent();
            if (dad != overlayParent) {
                if (overlayParent != null) overlayParent.removeComponentListener(dadListener);
                if (dad != null) dad.addComponentListener(dadListener);
                overlayParent = dad;
            }
        this.setToParentBounds();
        });
        setToParentBounds();
    }

    protected void setToParentBounds () {
        if (getParent() == null) return;
        final Dimension dim = getParent().getSize();
        // Calls super.setBounds because the override below calls back here while overlaying and
        // would recurse without end.
        super.setBounds(0,0,dim.width,dim.height);
        repaint();
    }

    /**
     * Overloaded to ignore external settings, for the case that we're set to overlay
     * our parent.
     */
    @Override
    public void setBounds (final int x, final int y, final int w, final int h) {
        if (overlayingParent) setToParentBounds();
        else super.setBounds(x, y, w, h);
    }

    public Point getTail () { return new Point(tail); }
    /**
     * Set a new point for the base of the arrow.
     * @param x Horizontal position of the tail point in compound coordinates (location of arrow component).
     * @param y Vertical position of the tail point in compound coordinates.
     * @return {@link Arrow} so calls can be chained.
     */
    public Arrow setTail (final int x, final int y) {
        tail.x = x;
        tail.y = y;
        repaint();
        return this;
    }

    public Point getHead () { return new Point(head); }
    /**
     * Set a new point for the tip of the arrow.
     * @param x Horizontal position of the arrow point in compound coordinates (location of arrow component).
     * @param y Vertical position of the arrow point in compound coordinates.
     * @return {@link Arrow} so calls can be chained.
     */
    public Arrow setHead (final int x, final int y) {
        head.x = x;
        head.y = y;
        repaint();
        return this;
    }

    /**
     * Returns the live Dimension; changing it does not repaint.
     */
    public Dimension getHeadSize () { return headSize; }
    public Arrow setHeadSize (final int length, final int width) {
        // height is the tip length and width its full span; painting halves the width.
        headSize.height = length;
        headSize.width = width;
        repaint();
        return this;
    }

    public Color getColor () { return clr; }
    public Arrow setColor (final Color c) {
        clr = c;
        repaint();
        return this;
    }

    public int getArrowWidth () { return arrowWidth; }
    public Arrow setArrowWidth (final int wd) {
        arrowWidth = wd;
        repaint();
        // Width 0 gives no tip, and 7 and up a fixed 6x11 tip. A negative width throws
        // ArrayIndexOutOfBoundsException.
        if (wd <= 6) headSize = new Dimension(sizeTable[wd]);
        else headSize = new Dimension(6,11);
        return this;
    }

    public boolean getTailEnd () { return tailArrow; }
    public boolean getHeadEnd () { return headArrow; }
    public Arrow setArrowEnds (final boolean tHead, final boolean hHead) {
        tailArrow = tHead;
        headArrow = hHead;
        repaint();
        return this;
    }

    public JLabel getLabel () { return label; }
    public Arrow setLabel (final JLabel lab) {
        // The old label is removed first, so only one is attached.
        if (label != null) remove(label);
        label = lab;
        if (label != null) add(label);
        repaint();
        return this;
    }
    public boolean getLabelOnLeft () { return labelOnLeft; }
    public Arrow setLabelOnLeft (final boolean left) {
        labelOnLeft = left;
        return this;
    }

    @Override
    public void paintComponent (final Graphics gin) {
        // Draws on a copy, so antialiasing and color do not change the caller's Graphics.
        final Graphics2D g2 = (Graphics2D)gin.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(clr);
        if (headArrow) {
            final Shape arrowImage = createArrowShape(
                tail,head,arrowWidth,headSize.height,headSize.width/2,tailArrow && headArrow ? 4 : 0
            );
            g2.fill(arrowImage);
        }
        if (tailArrow) {
            final Shape arrowImage = createArrowShape(
                head,tail,arrowWidth,headSize.height,headSize.width/2,tailArrow && headArrow ? 4 : 0
            );
            g2.fill(arrowImage);
        }
        // A plain stroked line is drawn only when neither end has a tip.
        if (!tailArrow & !headArrow) {
            g2.setStroke(new BasicStroke(arrowWidth));
            g2.draw(new Line2D.Float(tail.x,tail.y,head.x,head.y));
        }
        if (label != null) {
            final double theta = Math.atan2(tail.y-head.y, tail.x-head.x);
            final double perpTheta = labelOnLeft ? theta + Math.PI/2 : theta - Math.PI/2;
            // Integer division before widening: (3+4)/2 gives 3.
            final double midX = (tail.x+head.x)/2;
            final double midY = (tail.y+head.y)/2;
            // Split the angle into eighths, snapping to the orthogonal direction when close to it.
            double dincl = 4 - (theta+Math.PI)/(Math.PI/2);
            if (dincl < 0) dincl += 4;
            final double fincl = Math.floor(dincl);
            int incl = (int)(2*fincl+1);
            final double rem = dincl-fincl;
            if (rem < ORTHOG_DELTA) incl--;
            else if (rem > 1-ORTHOG_DELTA) incl++;
            // Snapping up from dincl near 4 yields 8, which wraps to 0.
            incl %= 8;
            final Corner corn = labelOnLeft ? leftSideAttachments[incl] : rightSideAttachments[incl];
            // arrowWidth/2 is integer division: width 3 gives dist 4, or 3.2 for corners.
            double dist = LAB_CORNER_DIST + arrowWidth/2;
            if (corn.isCorner) dist *= 0.8;
            final double perpX = dist * Math.cos(perpTheta);
            final double perpY = dist * Math.sin(perpTheta);
            corn.relocate(label,(int)(perpX+midX),(int)(perpY+midY));
        }
        g2.dispose();
    }

    /**
     * The various 8 side relative locations a component can take (or at least getting close to).
     */
    static public enum Corner {
        /**
         * xOff and yOff are fractions of the preferred size taken off the anchor. BR with a 40x20
         * label at anchor (100,50) puts its top-left at (60,30), so its bottom-right touches the
         * anchor.
         */
        TL(0,0,true),BL(0,-1,true),BR(-1,-1,true),TR(-1,0,true),
        L (0,-0.5,false),T(-0.5,0,false),R(-1,-0.5,false),B(-0.5,-1,false);

        final double xOff, yOff;
        final boolean isCorner;
        Corner (final double x, final double y, final boolean corner) {
            xOff=x; yOff=y; isCorner=corner;
        }
        /**
         * Calculate and reposition the given component
         * @param comp Component to translate.
         * @param anchorX Scaling anchor.
         * @param anchorY Scaling anchor.
         */
        void relocate (final JComponent comp, final double anchorX, final double anchorY) {
            final Dimension pref = comp.getPreferredSize();
            comp.setBounds((int)(anchorX + xOff*pref.width), (int)(anchorY + yOff*pref.height), pref.width, pref.height);
        }
    };

    Corner[] leftSideAttachments = {
        Corner.B, Corner.BR, Corner.R, Corner.TR, Corner.T, Corner.TL, Corner.L, Corner.BL
    };
    /**
     * Indexed by incl; each entry is the opposite of the left-side entry at the same index.
     */
    Corner[] rightSideAttachments = {
        Corner.T, Corner.TL, Corner.L, Corner.BL, Corner.B, Corner.BR, Corner.R, Corner.TR
    };

    /** Table of headSize's for various arrow widths. */
    protected Dimension[] sizeTable = {
        new Dimension(0,0),new Dimension(13,11),new Dimension(10,11),
        new Dimension(8,11),new Dimension(8,11),new Dimension(7,11),new Dimension(7,11)
    };

    /**
     * Utility for making an arrowhead.  Create the arrow as a polygon, then
     * apply rotation and scaling.
     * @param fromPt Point at base (back) of the arrow.
     * @param toPt Point at the arrow’s tip.
     * @param width Width of the body of the arrow.
     * @param headLen Length of the arrow tip.
     * @param headWidth Width of the arrow tip, in the direction orthogonal to its length.
     * @param reduceTail Optionally shorten the tail to provide a tiny bit of separation between this
     *   arrow and another.
     * @return {@link Shape}
     */
    public static Shape createArrowShape (final Point fromPt, final Point toPt, double width, int headLen, int headWidth, int reduceTail) {
        final Polygon arrowPolygon = new Polygon();
        final double ptDistance = fromPt.distance(toPt);
        final double rotate = Math.atan2(toPt.y - fromPt.y, toPt.x - fromPt.x);
        // The body is at least 8 pixels long, so short arrows still reach past the shoulder at x =
        // -7.
        final int tailLen = Math.max(8,(int)Math.round(ptDistance)-reduceTail);

        // Make an arrow pointing along the x axis and then rotate and position it later.
        arrowPolygon.addPoint(1,0);
        // The y values are scaled by width/2 below, so the tip widens with the body: width 2 with
        // a tip span of 10 stays 10 px across, and width 4 with a span of 8 becomes 16 px.
        arrowPolygon.addPoint(-headLen, -headWidth);
        arrowPolygon.addPoint(-7, -1);
        arrowPolygon.addPoint(-tailLen, -1);
        arrowPolygon.addPoint(-tailLen, 1);
        arrowPolygon.addPoint(-7, 1);
        arrowPolygon.addPoint(-headLen,  headWidth);

        // Create the affine transform
        final AffineTransform transform = new AffineTransform();
        // These apply to the polygon in reverse order: scale, then rotate, then move the tip to
        // toPt.
        transform.translate(toPt.x, toPt.y);
        transform.rotate(rotate);
        transform.scale(1.0, width/2);
        return transform.createTransformedShape(arrowPolygon);
    }
}
