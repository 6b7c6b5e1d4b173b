package com.obroria.tools.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/** A rudimentary GUI component used to adjust a rectangular region of an existing component,
 * much like the tool for cropping images.  The DragRect is drawn on the
 * layered pane above its substrate component and is shown or hidden
 * with {@link #setOn(boolean)}.  The edges of the rectangle can be
 * dragged with the mouse.
 */

public class DragRect extends JComponent implements MouseListener, MouseMotionListener
{
	/** If this long in msec or faster, click.  Else, drag. */
	static final int CLICK_MAX_MSEC = 300;
	
	/** Or if this many steps or more, drag.  Else, click. */
	static final int CLICK_MAX_STEPS = 7;
	
	/** The currently selected DragRect, if any. */
	static DragRect selected = null;
	
	/** If non-null, started when a DragRect is selected.
	 * If the timer expires, listeners are told and the selection is cleared.
	 */
	static Timer selectionTimer = null;
	
	/** How far from mouse to still get something done. */
	static int aura = 4;
	
	/** The component this DragRect hovers over. */
	JComponent substrate = null;
	
	/** By comparing this to a later call to {@link JComponent#getLocation()}, we can
	 * see if the substrate has moved.
	 */
	Point substrateLocation = null;
	
	/** How many DragRect's have been created; used in their names. */
	static int count = 0;
	
	/** Required to put string on drag rect. */
	JLabel titleLabel = new JLabel((String) null);
	
	/** Reminder: is on, have we added self and label to palette? */
	boolean added = false;
	
	/** Is _this_ on? */
	boolean switchedOn = false;
	
	/** Are MouseListeners listening? */
	boolean awake = false;
	
	/**
	 * The rectangle in substrate coordinates. rOuter is this rectangle grown by aura.
	 */
	private final Rectangle rInSubstrate = new Rectangle();
	
	/** Base color of the edges. */
	Color rColor;
	
	/** Indexed by mouse down, isSelected, hasActive flags. */
	Color[][] segColor;
	
	/** Four 1-pixel strokes with staggered dash phases,
	 * one for each line drawn along an edge.
	 */
	Stroke[] rStroke = new BasicStroke[4];
	
	/**
	 * Values of 0 or less mean no selection timer.
	 */
	int selectionTimeout = -1; // milliseconds
	
	KeyStroke selectionReportKey = null;
	
	/** If non-null, draw an X inside of the rectangle. */ 
	Stroke xStroke = null;
	Color xColor = Color.BLACK;
	
	Color fillColor = null;
	
	/** If mousing down */
	boolean mouseIsDown = false;
	
	/** Includes aura margin for perimeters */
	final Rectangle rOuter = new Rectangle();
	
	/** If the DragRect has been chosen by a MousePress, an up or a click
	 * can't cause it to emit an event.  Although the multi-click sequence
	 * is a single thing, the first press makes it ineligible.
	 */
	boolean tellEligible = false;
	
	/** Has the rectangle been dragged since it was last set? */
	boolean moved = false;
	
	/** Used with {@link #mouseClicked(MouseEvent)} to differentiate a
	 * Single click from a drag giving rise to a click.
	 */
	long mouseDownMillis;
	
	/** Used with {@link #mouseClicked(MouseEvent)} to differentiate a
	 * Single click from a drag giving rise to a click.
	 */
	int prevX;
	/** Used with {@link #mouseClicked(MouseEvent)} to differentiate a
	 * Single click from a drag giving rise to a click.
	 */
	int prevY;
	/** Used with {@link #mouseClicked(MouseEvent)} to differentiate a
	 * Single click from a drag giving rise to a click.
	 */
	int steps;
	
	/** Copies the rectangle, in substrate coordinates, into rCopy. */
	public void copyRectInto(Rectangle rCopy) { 
		rCopy.setRect(rInSubstrate);
	}

	/** Sets the rectangle, in substrate coordinates. */
	public void setRect(Rectangle2D rIn)
	{
		// The casts truncate toward zero.
		setRect((int) rIn.getX(), (int) rIn.getY(), (int) rIn.getWidth(), (int) rIn.getHeight());
	}
	
	public void setRect(int x, int y, int w, int h) 
	{
		// A negative size is flipped around its edge: x=10, w=-4 becomes x=6, w=4.
		if (w < 0)
		{
			x += w; w = -w;
		}
		if (h < 0)
		{
			y+= h; h = -h;
		}
		rInSubstrate.setBounds(x,y,w,h);
		rOuter.setBounds(rInSubstrate);
		rOuter.grow(aura, aura);
		configureLabel();
		moved = false;
		if (added)
		{
			Point subLoc = substrate.getLocation();
			JLayeredPane layer = substrate.getRootPane().getLayeredPane();
			// Computed the same way as in paintComponent, so the two points compare equal until
			// the substrate moves.
			substrateLocation = SwingUtilities.convertPoint(substrate, subLoc, layer);
	
			Point originInLayeredPane = 
				SwingUtilities.convertPoint(substrate, rOuter.x, rOuter.y, layer);
			// The component covers rOuter, so the rectangle itself lies at (aura, aura) in local
			// coordinates.
			setBounds(originInLayeredPane.x, originInLayeredPane.y, rOuter.width, rOuter.height);
		}
	}
	
	/** Is the DragRect showing? */
	public boolean isOn() { return switchedOn; }
	
	/** Adds to parent or removes from it when appropriate. */
	public void setOn(boolean vis) 
	{ 
		switchedOn = vis;
		adjustVisibility(vis ? "setOn(t)" : "setOn(f)" );
		setAwake(vis);
	}
	
	/** If true, its listeners are added */
	public boolean isAwake() { return awake; }
	/** If true, its listeners are added.  If changed, add or remove self.  */
	public void setAwake(boolean beAwake)
	{ 
		if (beAwake == awake)
			return; // Nothing to do
		awake = beAwake;
		if (awake)
		{
			addMouseListener(this); 
			addMouseMotionListener(this); 
		} else
		{
			removeMouseListener(this);
			removeMouseMotionListener(this); 
		}
	}

	public Color getColor() { return rColor; }

	/** Fully transparent color, for edge lines that are not drawn. */
	public final static Color NO_COLOR = new Color(0xde,0xff,0xff,0);
	static Color black = Color.BLACK;
	static Color yellow = Color.YELLOW;
	static Color red = Color.RED;
	
	/** Sets the edge color and rebuilds the table of edge segment colors. */
	public void setColor(Color col) 
	{ 
		rColor = col;
		// Rows are indexed by HAS_ACTIVE + IS_SELECTED + MOUSE_DOWN, 0 to 7, as Edge.draw computes
		// them. Entry 0 is the outermost line and entry 3 is the line one pixel inside the edge.
		// This rebuild discards any colors set with setEdgeSegmentColors.
		segColor = new Color[][] {
				{NO_COLOR, rColor, rColor, NO_COLOR},
				{NO_COLOR, rColor, rColor, NO_COLOR},

				{   black,  yellow, rColor, NO_COLOR},
				{   black,  yellow, rColor, NO_COLOR},

				{NO_COLOR,  rColor, rColor, rColor},
				{NO_COLOR, NO_COLOR, rColor,NO_COLOR},

				{black, red, rColor, rColor},
				{black, rColor, rColor,rColor}
		};
	}
	
	/** Returns the Label drawn atop the dragrect while adjusting. */	
	public JLabel getTitleLabel() { return titleLabel; }
	
	/** Returns one of the strokes */
	public Stroke getStroke() { return rStroke[1]; }
	
	/** We draw  couple of rectangles with the same stroke but offset.
	 * Try to alleviate color alias poblems.
	 */
	 public void setStroke(BasicStroke sk) 
	 { 
		for (int j=0; j<4; j++)
			rStroke[j] = new BasicStroke(
					1.0f, // line width
					sk.getEndCap(),
					sk.getLineJoin(),
					sk.getMiterLimit(),
					sk.getDashArray(),
					sk.getDashPhase() + 4 - j); // stagger those internal strokes
	}
	
	public int getSelectionTimeout() { return selectionTimeout; }
	/** Values <= 0 mean no timeout.
	 * Set to >0 and selecting a rectangle will start a timer. 
	 * React to the timer manually (i.e. not from key)
	 * and the event you get back from {@link #addActionListener(ActionListener)}
	 * should have the next value as the action command:
	 */
	public final Object timerCommand;
	public void setSelectionTimeout(int t) 
	{ 
		selectionTimeout = t;
		if (selectionTimer != null)
		{
			selectionTimer.stop();
			selectionTimer = null;
		}
		if (t > 0)
		{
			// The timer is static, so it is shared by all DragRects and replaced here for all of
			// them. It fires once and reports on whatever is selected then.
			selectionTimer = new Timer(t,e -> tellListeners(timerCommand));
			selectionTimer.setRepeats(false);
		}
	}

	/** How many pixels does the mouse have to be away to stop
	 * dragging an edge.
	 */
	public int getAura() { return aura; }
	
	public void setAura(int dist) 
	{ 
		// Static: changes the hit distance of every DragRect. The bounds of each one are regrown
		// only on its next setRect.
		aura = dist;
	}

	protected  Action dragRectSelectAction;
	protected static final String DRAG_RECT_SELECT_ACTION_KEY = "DragRectActionkey";
	
	/** Flags combined into the index for the edge segment colors. */
	public static final int MOUSE_DOWN = 1;
	public static final int IS_SELECTED = 2;
	public static final int HAS_ACTIVE = 4;
	
	public KeyStroke getSelectionReportKey() { return selectionReportKey; }
	public void setSelectionReportKey(KeyStroke selectionReportKey) 
	{ 	
		KeyStroke previousKey = this.selectionReportKey;
		this.selectionReportKey = selectionReportKey; 
		// Requires a substrate, so this must follow initialize.
		InputMap imap = substrate.getInputMap();
		if (selectionReportKey == null)
		{
			if (previousKey != null)
				imap.remove(previousKey);
		}
		else
			imap.put(selectionReportKey, DRAG_RECT_SELECT_ACTION_KEY);
	}

	/** If non-null, draws an X on the rect. */
	public Stroke getXStroke() { return xStroke; }
	public void setXStroke(Stroke xStroke) { this.xStroke = xStroke; }
	public Color getXColor() { return xColor; }
	public void setXColor(Color xColor) { 	if (xColor != null)	this.xColor = xColor; else this.xColor = Color.BLACK;}

	/** If non-null, DragRect fills with this before the edges. */ 
	public Color getFillColor() { return fillColor; }
	public void setFillColor(Color fillColor) { this.fillColor = fillColor; }

	/** Has the DragRect been edited?  */
	public boolean hasMoved() { return moved; }

	
	public DragRect()
	{
		setColor(Color.red);
		setStroke(new BasicStroke());
		ears = new ArrayList<ActionListener>();
		clickCommand = "quick click";
		keyCommand = "key";
		otherCommand = "click other";
		timerCommand = "timer";
		
		dragRectSelectAction = new AbstractAction()
		{
			@Override public void actionPerformed(ActionEvent e)
			{
				tellListeners(keyCommand);
			}
		};

		titleLabel.addPropertyChangeListener(
				evt -> configureLabel());
		titleLabel.setFont(new Font("Dialog", Font.BOLD, 10));
	}
	
	public DragRect(JComponent subs)
	{
		this();
		initialize(subs);
	}

	/** Attaches this DragRect to its substrate.
	 * Does nothing if a substrate is already set.
	 */
	public void initialize(JComponent subs)
    {
    	if (substrate != null)
    		return;
    	
    	substrate = subs;
    	// count increases only on the first attach.
    	setName("DragRect-" + count++);
    	
    	adjustVisibility("construct");
    }
	
	/** Adds to parent or removes from it when appropriate. */
	protected void adjustVisibility(String where)
	{
		JRootPane rootpane = substrate.getRootPane();
		// Without a root pane the substrate is not displayed yet, so nothing is added.
		if (rootpane == null)
		{
			added = false;
			return;
		}
		JLayeredPane m = rootpane.getLayeredPane();
		Point ovr = SwingUtilities.convertPoint(substrate, 0,0, rootpane.getLayeredPane());
		Dimension r = substrate.getSize();
		
		moved = false;
		if (switchedOn)
		{
			if (!added)
			{
				// Both go on the palette layer, above ordinary content.
				m.add(this, JLayeredPane.PALETTE_LAYER);
				m.add(titleLabel, JLayeredPane.PALETTE_LAYER);
				if (DRAG_RECT_SELECT_ACTION_KEY != null)
					substrate.getActionMap().put(DRAG_RECT_SELECT_ACTION_KEY, dragRectSelectAction);
				repaint();
				added = true;
			}
			setRect(rInSubstrate);
		} else
		{
			if (added)
			{
				m.remove(this);
				m.remove(titleLabel);
				if (DRAG_RECT_SELECT_ACTION_KEY != null)
					substrate.getActionMap().remove(DRAG_RECT_SELECT_ACTION_KEY);
				added = false;
				if (awake)
				{
					removeMouseListener(this);
					removeMouseMotionListener(this); 
				}
			}
		}
		configureLabel();
	}
	void configureLabel()
	{
		if (!added)
			return;
		Dimension titleLabelSize = titleLabel.getPreferredSize();
		// Places the label above the top-left corner, its bottom one pixel above the drawn top
		// edge at getY() + aura.
		titleLabel.setBounds(getX() + aura, 
				getY() - titleLabelSize.height + aura -1, 
				titleLabelSize.width, 
				titleLabelSize.height);
	}
	
	
	/** The four sides of the rectangle, each drawn and hit-tested independently. */
	protected enum Side 
	{
		/**
		 * Each mask is one bit: LEFT 8, TOP 4, RIGHT 2, BOTTOM 1. The four flags tell whether each
		 * endpoint coordinate adds the width or the height.
		 */
		LEFT(8,0,0,0,1), TOP(4,0,0,1,0), RIGHT(2,1,0,1,1), BOTTOM(1,0,1,1,1);
		int mask; boolean x1Add, y1Add, x2Add, y2Add;
		Rectangle surround = new Rectangle(); // for optimization
		
		protected void draw(Graphics2D g2, Rectangle r, Color col, int j)
		{
			g2.setColor(col);
			// Offset j pushes the line outward by j pixels and also lengthens it by j past both
			// corners.
			g2.drawLine(
				r.x + (x1Add ? r.width + j : -j), r.y + (y1Add ? r.height + j: -j),
				r.x + (x2Add ? r.width + j : -j), r.y + (y2Add ? r.height + j: -j));
		}
		protected int hit(Point p, Rectangle r)
		{
			// An edge is vertical when both endpoints have the same x.
			if (x1Add == x2Add) // vertical
			{
				int x = r.x + (x1Add ? r.width : 0);
				// A 1-pixel strip along the edge, grown by aura. With aura 4 the hit band is 9
				// pixels wide and reaches 4 pixels past each corner. surround is shared by every
				// DragRect using this Side.
				surround.setBounds(x, r.y, 1, r.height);
			} else
			{
				int y = r.y + (y1Add ? r.height : 0);
				surround.setBounds(r.x, y, r.width, 1);				
			}
			surround.grow(aura,aura);
			return surround.contains(p) ? mask : 0;
		}
		Side(int bit, int x1, int y1, int x2, int y2)
		{
			mask=bit;
			x1Add = x1!=0; y1Add=y1!=0;
			x2Add = x2!=0; y2Add=y2!=0;
		}
	}
	
	protected enum Moving
	{
		ALL(Side.LEFT.mask + Side.TOP.mask + Side.RIGHT.mask + Side.BOTTOM.mask),
		L(Side.LEFT.mask), T(Side.TOP.mask), R(Side.RIGHT.mask), B(Side.BOTTOM.mask),
		LT(Side.LEFT.mask + Side.TOP.mask), RT(Side.TOP.mask + Side.RIGHT.mask), RB(Side.RIGHT.mask + Side.BOTTOM.mask), LB(Side.LEFT.mask + Side.BOTTOM.mask),
		NONE(0);
		int  activate;
		Moving(int a) {activate = a;}
	}
	
	public static void scaleRect(Rectangle2D in, Rectangle2D out, double scale) 
	{
		out.setRect(
			in.getX() * scale,
			in.getY() * scale,
			in.getWidth() * scale,
			in.getHeight() * scale);
		}
	
	/**
	 * For example, a 10x20 rectangle at (3,4) named "r" gives "r:10x20@(3,4)".
	 */
	public static String fmtRect(String name, Rectangle r)
	{
		return name + ":" + r.width + "x" + r.height + "@(" + r.x + "," + r.y +")";		
	}
	
	public static int clamp(int x, int min, int max)
	{
		// The result lies in min to max when min <= max.
		return Math.max(min, Math.min(x, max));
	}
	
	protected class Edge
	{
		boolean active = false;	// only when active can the mouse grab
		Side dir;
		
		protected Edge(Side d)
		{
			dir = d;
		}
		protected int hit(Point p)
		{
			return dir.hit(p, rInSubstrate);
		}
		/** Adjust only when active */
		protected void adjust(int dX, int dY)
		{
			int left = rInSubstrate.x;
			int right = (int) rInSubstrate.getMaxX();
			int top = rInSubstrate.y;
			int bottom = (int) rInSubstrate.getMaxY();
			// Values never outside JComponent
			if (!active)
				return;
			switch (dir)
			{
			case LEFT:
				// Only the coordinate for this edge changes, clamped to 0 through the substrate
				// size. Since LEFT runs before RIGHT, ALL moves each side in turn and so
				// translates the rectangle, except where clamping stops one side.
				left = clamp(left + dX, 0, substrate.getWidth());
				break;
			case RIGHT:
				right = clamp(right + dX, 0, substrate.getWidth());
				break;
			case TOP: 
				top = clamp(top + dY, 0, substrate.getHeight());
				break;
			case BOTTOM: 
				bottom = clamp(bottom + dY, 0, substrate.getHeight());
				break;
			}
			rInSubstrate.setLocation(left, top);
			rInSubstrate.setSize(
					right - left, // width
					bottom - top); // height
		}
		protected void draw(Graphics2D localG, Rectangle dest)
		{
			int index = 
				(active ? 4 : 0) +
				(DragRect.this == DragRect.selected ? 2 : 0) +
				(mouseIsDown ? 1 : 0);
			
			Color[] colors = segColor[index];
			// j runs from -1 (one pixel inside) to 2 (two pixels outside), so colors[2-j] takes
			// entry 0 for the outermost line and rStroke[j+1] takes strokes 0 to 3.
			for (int j=-1; j<3; j++)
			{
				localG.setStroke(rStroke[j + 1]);
				dir.draw(localG, dest, colors[2-j],j);
			}
		}
	}
	
	/** Maps the sum of hit side masks to the edges that become active. */
	protected Moving[] activeToMoving = {Moving.ALL,Moving.B,Moving.R,Moving.RB,
			Moving.T, Moving.B, Moving.RT, Moving.R,
			Moving.L, Moving.LB, Moving.L, Moving.B, 
			Moving.LT, Moving.L, Moving.T, Moving.RB};

	protected Edge[] edges = {
			new Edge(Side.LEFT), new Edge(Side.RIGHT),
			new Edge(Side.TOP), new Edge(Side.BOTTOM)};
	
	int atMouse(Point p)
	{
		// Outside the aura margin no edge is grabbed.
		if (!rOuter.contains(p))
			return Moving.NONE.activate;
		int val=0;
		for (Edge e : edges)
			val += e.hit(p);
		return activeToMoving[val].activate; 
	}
	void becomeActive(int edgeFlags)
	{
		for (Edge e : edges)
			e.active = 0 != (edgeFlags & e.dir.mask);
	}
	
	/** @return in bits: which edges are active. */
	int computeActive()
	{
		int active = 0;
		// These bits follow the edges array order, LEFT=1, RIGHT=2, TOP=4, BOTTOM=8, which is not
		// the Side.mask order.
		int place = 1;
		for (Edge e : edges)
		{
			if (e.active)
				active = active | place;
			place <<= 1;
		}
		return active;
	}

	/** If NULL, do nothing.
	 * It looks like it would be confusing to ever have more than one thing selected. 
	 */
	protected void deselect()
	{
		if (selected == null)
			return;
		if (selectionTimer != null)
			selectionTimer.stop();
		selected.repaint();
		selected = null;
	}
	
	/** Makes this the selected DragRect, first telling the listeners of any other selection. */
	protected void select()
	{
		if (selected != this)
		{
			// The previously selected DragRect's listeners hear "click other", which also clears
			// that selection.
			if (selected != null)
				tellListeners(otherCommand); 
		}
		selected = this;
		// While the mouse is down the timer waits, and mouseReleased starts it.
		if (selectionTimer != null && !mouseIsDown)
			selectionTimer.start();
		repaint();
	}
	
	/** Action commands sent to the listeners. */
	public final Object clickCommand,
			keyCommand, otherCommand;
	
	@Override
	public void paintComponent(Graphics g) 
	{
		Point subLoc = substrate.getLocation();
		JLayeredPane layer = substrate.getRootPane().getLayeredPane();
		Point currSubstrLoc = SwingUtilities.convertPoint(substrate, subLoc, layer);
		
		// When the substrate has moved, this pass only repositions the rectangle and asks for
		// another paint.
		if (!currSubstrLoc.equals(substrateLocation))
		{	// recompute positions
			setRect(rInSubstrate);
			repaint();
			return;
		}
		
		Graphics2D g2 = (Graphics2D) g.create();
		Rectangle thisRect = new Rectangle(aura, aura, rInSubstrate.width, rInSubstrate.height);

		if (fillColor != null)
		{
			g2.setColor(fillColor);
			g2.fill(thisRect);
		}
		for (Edge e : edges)
			e.draw(g2, thisRect);
		
		if (xStroke != null)
		{
			g2.setColor(xColor);
			g2.setStroke(xStroke);
			// do not do anything about colors that alias
			g2.drawLine(aura + 1, aura + 1, aura + rInSubstrate.width - 2, aura + rInSubstrate.height - 2);
			g2.drawLine(aura + 1, aura + rInSubstrate.height - 2, aura + rInSubstrate.width - 2, aura + 1);
		}
	}

	/** Converts the mouse position to substrate coordinates. */
	Point subsHit(MouseEvent me)
	{
		return SwingUtilities.convertPoint(this, me.getPoint(), substrate);
	}
	/** Pick up clicks (a MouseDown followed immediately by Mouse up).  Ignores multiclick counts. */
	@Override
	public void mouseClicked(MouseEvent me) 
	{
		if (selected == null)
			return;
		// Among DragRects on the same substrate, only the selected one reports, and only if it was
		// selected before the press.
		if (selected.substrate == substrate) // All the children of a substrate are deselected except one
			if (selected != this)
				return;
			else
				if (! tellEligible)
					return;
		
		long elapsed = System.currentTimeMillis() - mouseDownMillis;
		Point inSubs = subsHit(me);
		steps += Math.abs(prevX - inSubs.x) + Math.abs(prevY - inSubs.y);
		// A click must last under 300 ms and move under 7 pixels in total Manhattan distance since
		// the press. Moving 3 across and 4 down already counts as 7 and is treated as a drag.
		if (elapsed < CLICK_MAX_MSEC && steps < CLICK_MAX_STEPS)
		{
			tellListeners(clickCommand);
		}
	}
	
	@Override
	public void mousePressed(MouseEvent me) 
	{ 
		mouseIsDown = true;
		// Recorded before select changes the selection, so only a rectangle that was already
		// selected when pressed can report a click.
		tellEligible = selected == this;
		mouseDownMillis = System.currentTimeMillis();
		Point inSubs = subsHit(me);
		prevX = inSubs.x;
		prevY = inSubs.y;
		steps = 0;
		// A press outside every edge's band neither selects nor tells other listeners.
		int activate =  atMouse(inSubs);
		becomeActive(activate);
		if (activate == 0)
			return;
		if (selected != this)
			tellListeners(otherCommand);

		select();
		repaint();
	}
	@Override
	public void mouseReleased(MouseEvent me)
	{ 
		// Cleared before select so that select starts the selection timer.
		mouseIsDown = false;
		select();
		repaint();
	}
	
	@Override
	public void mouseDragged(MouseEvent me) 
	{
		if (this != selected)
			return;
		// Any drag makes the coming release ineligible to report a click.
		tellEligible = false;
		Point inSubs = subsHit(me);
		int x= inSubs.x, y= inSubs.y;
		int dX = x - prevX;
		int dY = y - prevY;
		for (Edge e : edges)
			e.adjust(dX, dY);
		steps += Math.abs(dX) + Math.abs(dY);
		prevX = x;
		prevY = y;
		// setRect runs after the edges move so that a crossed edge turns back into a positive
		// size, e.g. left 50, right 60, left dragged +20 gives width -10, then x=60, w=10. moved
		// must be set after it because setRect clears moved.
		setRect(rInSubstrate);
		moved = true;
		repaint();
	}
	@Override public void mouseMoved(MouseEvent me)
	{
		Point inSubs = subsHit(me);
		// Hovering activates edges so that they are drawn highlighted before a press.
		becomeActive(atMouse(inSubs));
		steps += Math.abs(prevX - inSubs.x) + Math.abs(prevY - inSubs.y);
		prevX = inSubs.x;
		prevY = inSubs.y;
		repaint();
	}
	@Override public void mouseEntered(MouseEvent me)
	{
	}
	@Override public void mouseExited(MouseEvent me)
	{
		// While dragging, the active edges stay active even when the mouse leaves.
		if (!mouseIsDown)
			becomeActive(0);
		repaint();
	}
	
	
	// LISTENER activity, sinkers for this DragRect
	ArrayList<ActionListener> ears;
	public void addActionListener(ActionListener listener)
	{
		ears.add(listener);
	}
	public void removeActionListener(ActionListener listener)
	{
		ears.remove(listener);
	}

	protected void tellListeners(Object why)
	{
		if (selected == null)
			return;	// already processed
		// Events go to the listeners of the currently selected DragRect, with that DragRect as
		// source, which need not be this one. The command is cast, so it must be a String.
		ActionEvent e = new ActionEvent(selected, ActionEvent.ACTION_PERFORMED, (String) why);
		for (ActionListener ear : selected.ears)
			ear.actionPerformed(e);
		// After reporting, nothing is selected, so a second report is dropped until something is
		// selected again.
		deselect();
	}

	/** Sets the four colors drawn along each edge, outermost line first.
	 * @param when  a combination of MOUSE_DOWN, IS_SELECTED and HAS_ACTIVE.
	 */
	public void setEdgeSegmentColors(Color[] colors, int when)
	{
		if (colors.length != 4)
			throw new IllegalArgumentException("First argument should have 4 colors.  It had " + colors.length);
		// The array is stored, not copied, and when must be 0 to 7.
		segColor[when] = colors;
	}
	/** Returns a copy of the four colors drawn along each edge, outermost line first.
	 * @param when  a combination of MOUSE_DOWN, IS_SELECTED and HAS_ACTIVE.
	 */
	public Color[] getEdgeSegmentColors(int when)
	{
		return segColor[when].clone();
	}

}
