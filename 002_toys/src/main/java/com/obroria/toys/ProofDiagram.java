/*
 * Interactive Swing panel that redraws a two-ball bounce as four right triangles, one per inbound
 * and outbound velocity arrow, whose legs are each arrow's horizontal and vertical extents.
 * setVisible(true) reads the arrows from the shared BounceDiagram, sizes the triangles and lays
 * them out around the center origin, with the two inbound ones overlapping and the outbound ones
 * side by side below. Hovering an outbound triangle highlights matching labels and overlays yellow
 * arrows on the inbound legs it borrows; clicking it slides a copy of its hypotenuse onto the same
 * ball's inbound triangle. Dragging the ball or its caption changes ball B's start in the bounce
 * model, which is re-solved before the triangles are rebuilt.
 */
package com.obroria.toys;

import com.obroria.tools.ui.Arrow;
import com.obroria.tools.ui.Embed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Every child is stretched over the whole panel in setBounds, so triangles, arrows and the ball
 * draw and hit-test in the panel's own coordinates, and mouse positions compare with them
 * directly.
 */
class ProofDiagram extends SpeedsConverge.Diagram implements MouseListener, MouseMotionListener {
    static SpeedsConverge.NamedClip whistlup = new SpeedsConverge.NamedClip("findsounds-whistlup-clipped.wav");
    static final int FRAMES_PER_SEC = 35;
    /**
     * Vertical gap added below the taller outbound triangle when aligning the outbound bottoms in
     * setVisible.
     */
    static final int LABEL_SP = 17;
    /**
     * Ball radius; keeps triangles clear of the ball at the origin, bounds drags, and sets the
     * ball's hit box to BALL_R+3 each way.
     */
    static final int BALL_R = 16;
    static final int LIP = 2;

  Dimension prefSize;

  {
    prefSize = new Dimension(500, 500);
  }

  double x = 140.0  * Math.sin(Math.toRadians(45.0));
  double y = 140.0 * Math.cos(Math.toRadians(45.0));
  BounceDiagram bouncer;
  boolean showClick = true;

  Triangle leftIn;
  Triangle leftOut;
  Triangle rightIn;
  Triangle rightOut;

  /**
   * Panel center, set in setBounds; the ball's location and the drag offsets are measured from it.
   */
  BounceDiagram.Pt origin = new BounceDiagram.Pt();
  DragBall dragger = new DragBall(origin);
  /**
   * Hit area of the caption; stays empty until the first paint measures the text, so it cannot
   * start a drag before then.
   */
  Rectangle dragMeRect = new Rectangle();
  /**
   * Pointer offset from the ball center at press time, subtracted during the drag so the ball
   * doesn't jump to the pointer.
   */
  int xOff;
  int yOff;
  boolean dragging = false;
  /**
   * Set by a "marry" query; the next setVisible(true) animates the inbound triangles and clears
   * it.
   */
  boolean needMarried = false;
  MArrow movableHypotenuse;
  SpeedsConverge.Mover hypMover = null;
  enum Highlight { NONE, LEFT, RIGHT };
  /**
   * Which outbound triangle the pointer is over; adjustHighlight reads it to undo the old
   * highlight before storing the new one.
   */
  Highlight hilit = Highlight.NONE;
  Highlighter highlightArrows = new Highlighter();
  JLabel instructionsLabel = new JLabel("<html>Click v'<sub>A</sub> or v'<sub>B</sub>");
  JButton closeButton;

  /**
   * Each outbound triangle's bottom label names the other ball's x, while its side and hypotenuse
   * labels stay with its own ball. Add order sets the starting z-order: Swing paints lower indices
   * last, so the moving hypotenuse, highlights and ball sit above the triangles.
   */
  ProofDiagram(BounceDiagram bounce) {
    setLayout(null);
    bouncer = bounce;

    leftIn = new Triangle(SpeedsConverge.KLR.InboundL, SpeedsConverge.KLR.InboundLarea, "<html>x<sub>A</sub></html>",
        "<html>y<sub>A</sub></html>", "<html>v<sub>A</sub></html>");
    rightIn = new Triangle(SpeedsConverge.KLR.InboundR, SpeedsConverge.KLR.InboundRarea,"<html>x<sub>B</sub></html>",
        "<html>y<sub>B</sub></html>", "<html>v<sub>B</sub></html>");
    leftOut = new Triangle(SpeedsConverge.KLR.OutboundL, SpeedsConverge.KLR.OutboundLarea,
        "<html>= x<sub><i><b><font color='red'>B</font></b></i></sub></html>", "<html>= y<sub>A</sub></html>", "<html>v'<sub>A</sub></html>");
    rightOut = new Triangle(SpeedsConverge.KLR.OutboundR, SpeedsConverge.KLR.OutboundRarea,
        "<html>= x<sub><i><b><font color='red'>A</font></b></i></sub></html>", "<html>= y<sub>B</sub></html>", "<html>v'<sub>B</sub></html>");
    leftIn.setName("leftIn");
    leftOut.setName("leftOut");
    rightIn.setName("rightIn");
    rightOut.setName("rightOut");
    movableHypotenuse = new MArrow(leftOut.hypot);

    instructionsLabel.setOpaque(true);
    instructionsLabel.setBackground(SpeedsConverge.KLR.LabelHighlight.color);


    add(movableHypotenuse);
    add(highlightArrows);
    add(dragger);
    add(leftIn);
    add(rightIn);
    add(instructionsLabel);
    add(leftOut);
    add(rightOut);
    addMouseListener(this);
    addMouseMotionListener(this);
  }

  /**
   * Opacity must follow the background, since a JLabel paints its background only when opaque.
   */
  void setHighlights(boolean on, JLabel... label) {
    for (JLabel lab : label) {
      if (!on) {
        lab.setBackground(null);
        lab.setOpaque(false);
      }
      else {
        lab.setBackground(SpeedsConverge.KLR.LabelHighlight.color);
        lab.setOpaque(true);
      }
    }
  }

  /**
   * For LEFT the four labels are leftOut's two legs plus the inbound legs they equal, leftIn's
   * side and rightIn's bottom; RIGHT mirrors this. hilit is assigned before reset because the
   * Highlighter reads it. Runs on every mouse move, even when the state is unchanged.
   */
  void adjustHighlight(Highlight target) {
    switch (hilit) {
      case LEFT: setHighlights(false, leftOut.left.getLabel(), leftOut.bottom.getLabel(),
          leftIn.left.getLabel(), rightIn.bottom.getLabel()); break;
      case RIGHT: setHighlights(false, rightOut.left.getLabel(), rightOut.bottom.getLabel(),
          rightIn.left.getLabel(), leftIn.bottom.getLabel()); break;
    }
    hilit = target;
    switch (hilit){
      case LEFT: setHighlights(true, leftOut.left.getLabel(), leftOut.bottom.getLabel(),
          leftIn.left.getLabel(), rightIn.bottom.getLabel()); break;
      case RIGHT: setHighlights(true, rightOut.left.getLabel(), rightOut.bottom.getLabel(),
          rightIn.left.getLabel(), leftIn.bottom.getLabel()); break;
    }
    highlightArrows.reset();
  }

  /**
   * Overlay drawing thick yellow double-headed copies of the two inbound legs that match the
   * highlighted outbound triangle, or nothing for NONE.
   */
  class Highlighter extends JComponent {
    Arrow left = null;
    Arrow bottom = null;
    void reset() {
      switch(hilit) {
        case NONE:
          left = null;
          bottom = null;
          repaint();
          return;
        case LEFT:
          // Copies are taken from the edges as they are now, so they follow the triangles only
          // when reset runs again.
          left = new Arrow(leftIn.left);
          bottom = new Arrow(rightIn.bottom);
          break;
        case RIGHT:
          left = new Arrow(rightIn.left);
          bottom = new Arrow(leftIn.bottom);
          break;
      }
      left.setColor(Color.yellow);
      left.setArrowWidth(4);
      left.setArrowEnds(true, true);
      bottom.setColor(Color.yellow);
      bottom.setArrowWidth(4);
      bottom.setArrowEnds(true, true);
      repaint();
    }

    public void paintComponent(Graphics g) {
      if (left != null) left.paintComponent(g);
      if (bottom != null) bottom.paintComponent(g);
    }
  }


  void startDragging() {
    dragging = true;
  }

  /**
   * Outbound triangles take precedence: a press on either one's interior, hypotenuse line or
   * hypotenuse label animates that hypotenuse to the top corner of the same ball's inbound
   * triangle. Otherwise a drag starts on the caption or within BALL_R+3 of the ball center on both
   * axes, e.g. up to 19 pixels off in x and y.
   */
  public void mousePressed(MouseEvent e) {
    int mx = e.getX();
    int my = e.getY();
    if (leftOut.hypNearBy(mx, my) || leftOut.contains(mx, my) || leftOut.hypot.getLabel().getBounds().contains(mx, my)) {
      moveHypot(leftOut, leftIn.topX, leftIn.topY);
    }
    else if (rightOut.hypNearBy(mx, my) || rightOut.contains(mx, my) || rightOut.hypot.getLabel().getBounds().contains(mx, my)) {
      moveHypot(rightOut, rightIn.topX, rightIn.topY);
    }
    else {
      // Offsets are stored even when no drag starts; they are read only once dragging is set.
      xOff = (int) (mx - (dragger.location.x + origin.x));
      yOff = (int) (my - (dragger.location.y + origin.y));
      if (dragMeRect.contains(mx, my))  {
        startDragging();
      }
      else if (Math.abs(xOff) <= BALL_R+3 && Math.abs(yOff) <= BALL_R+3) {
        startDragging();
      }
    }
  }

  /**
   * Right is tested first, so where the two outbound hit areas overlap, right wins; any other
   * position clears the highlight.
   */
  public void mouseMoved(MouseEvent e) {
    Highlight newH = Highlight.NONE;
    int mx = e.getX();
    int my = e.getY();
    if (rightOut.contents.contains(mx, my) || rightOut.hypot.getLabel().getBounds().contains(mx, my) || rightOut.hypNearBy(mx, my)) {
      newH = Highlight.RIGHT;
    }
    else if (leftOut.contents.contains(mx, my) || leftOut.hypot.getLabel().getBounds().contains(mx, my) || leftOut.hypNearBy(mx, my)) {
      newH = Highlight.LEFT;
    }
    adjustHighlight(newH);
  }

  public void mouseDragged(MouseEvent e) {
    if (!dragging) return;
    int ex = e.getX();
    int ey = e.getY();
    // Clamps the ball to x >= BALL_R + 1, one past B's impact point as in BounceDiagram, and
    // y <= 0 relative to origin. The same clamped point is given to the ball and to the bounce
    // model, so they stay in step.
    dragger.place(Math.max(ex - xOff - origin.x, BALL_R + 1), Math.min(ey - yOff - origin.y, 0));
    bouncer.right.setInitial(Math.max(ex - origin.x - xOff, BALL_R + 1), Math.min(ey - origin.y - yOff, 0));
    bouncer.reflect();
    bouncer.bounceResult();
    // setVisible(true) rebuilds every triangle from the updated bounce arrows, and the nesting is
    // then chosen from the new ones.
    setVisible(true);
    setInboundNest();
    repaint();
  }

  public void mouseEntered(MouseEvent e) {}

  public void mouseExited(MouseEvent e) {}

  public void mouseClicked(MouseEvent e) {}

  /**
   * Ends any drag; presses that started none leave the flag false anyway.
   */
  public void mouseReleased(MouseEvent e) {dragging = false;}

  /**
   * A running animation and its sound are stopped first so only one mover drives a hypotenuse. A
   * fresh copy of tri's hypotenuse goes to z-index 0, above everything, and its head travels from
   * its current spot to (x, y) over 1400 ms.
   */
  void moveHypot(Triangle tri, int x, int y) {
    if (hypMover != null && hypMover.animator.isRunning()) {
      hypMover.stop(); whistlup.stop();
    }
    SpeedsConverge.Pt start = new SpeedsConverge.Pt(tri.hypot.getHead());
    SpeedsConverge.Pt end = new SpeedsConverge.Pt(x, y);
    int now = SpeedsConverge.msec();
    final int planTime = 1400;
    remove(movableHypotenuse);
    movableHypotenuse = new MArrow(tri.hypot);
    add(movableHypotenuse, 0);
    movableHypotenuse.setVisible(true);
    hypMover = new SpeedsConverge.Mover(movableHypotenuse, start, now, end, now + planTime);
    hypMover.start();
    whistlup.play();
  }

  /**
   * Expects the document to hold an embed named "closebutton" of the EButton kind, or the cast
   * fails; pressing it ends the whole JVM.
   */
  public void setPane(SpeedsConverge.DocPane pane) {
    super.setPane(pane);
    Embed.EButton closeEmbed = (Embed.EButton) pane.doc.getEmbed("closebutton");
    closeButton = closeEmbed.getComponent();
    closeButton.addActionListener(e -> System.exit(0));

  }

  /**
   * Entries are matched by prefix: any starting with "inst" shows the instructions, which are
   * otherwise hidden, and one starting with "marry" arms the inbound animation. Other entries are
   * ignored, and the result is always null. E.g. "inst,marry" does both.
   */
  String query(String q) {
    String[] specs = q.split(",");
    boolean flag = false;
    for (String s : specs) {
      if (s.startsWith("inst")) {
        flag = true;
      }
      else if (s.startsWith("marry")) {
        needMarried = true;
      }
    }
    instructionsLabel.setVisible(flag);
    return null;
  }

  /**
   * Origin becomes the panel center, e.g. (250, 250) for 500x500. The instructions label is
   * resized after the loop, which stretches it like every other child, to its preferred size,
   * centered and 20 pixels above the bottom.
   */
  public void setBounds(int x, int y, int w, int h) {
    super.setBounds(x, y, w, h);
    origin.setLocation(w/2, h/2);
    for (Component c : getComponents()) c.setBounds(0, 0, w, h);
    Dimension d = instructionsLabel.getPreferredSize();
    instructionsLabel.setBounds(w/2 - d.width/2, h - 20 - d.height, d.width, d.height);
  }

  /**
   * Each triangle's legs are the absolute x and y extents of one bounce arrow, so direction signs
   * are dropped. The hypotenuse copy is hidden even when the panel is being hidden.
   */
  public void setVisible(boolean viz) {
    super.setVisible(viz);
    movableHypotenuse.reset();
    if (!viz) return;
    int x0 = (int) origin.x;
    int y0 = (int) origin.y;
    Point linHead = bouncer.left.ingo.getHead();
    Point linTail = bouncer.left.ingo.getTail();
    Point loutHead = bouncer.left.outgo.getHead();
    Point loutTail = bouncer.left.outgo.getTail();

    Point rinHead = bouncer.right.ingo.getHead();
    Point rinTail = bouncer.right.ingo.getTail();
    Point routHead = bouncer.right.outgo.getHead();
    Point routTail = bouncer.right.outgo.getTail();

    leftIn.setCorners(Math.abs(linHead.x - linTail.x), Math.abs(linTail.y - linHead.y));
    leftOut.setCorners(Math.abs(loutHead.x - loutTail.x), Math.abs(loutTail.y - loutHead.y));
    rightIn.setCorners(Math.abs(rinHead.x - rinTail.x), Math.abs(rinTail.y - rinHead.y));
    rightOut.setCorners(Math.abs(routHead.x - routTail.x), Math.abs(routTail.y - routHead.y));

    dragger.setMark("B");
    // The ball sits at the tail of B's inbound arrow, converted to origin-relative coordinates.
    dragger.place(rinTail.x - x0, rinTail.y - y0);

    // Both inbound triangles share one left x, centering the wider one, and their bottoms sit
    // BALL_R above the origin, so they share the right-angle corner.
    int goalX = getWidth()/2 - Math.max(leftIn.wd, rightIn.wd)/2;
    leftIn.moveTo(goalX, y0 - leftIn.ht - BALL_R);
    rightIn.moveTo(goalX, y0 - rightIn.ht - BALL_R);
    // Outbound bottoms align at the taller one's height plus LABEL_SP below the origin. E.g.
    // origin y 250, heights 60 and 40: outBottom 327, tops 267 and 287.
    int outBottom = y0 + Math.max(leftOut.ht, rightOut.ht) + LABEL_SP;
    leftOut.moveTo(x0 - BALL_R - leftOut.wd, outBottom - leftOut.ht);
    rightOut.moveTo(x0 + BALL_R, outBottom - rightOut.ht);

    if (needMarried) {
      startMovingInboundTriangles();
    }
  }

  /**
   * With a shared bottom corner, the triangle whose top is lower is the shorter; it labels on the
   * left and moves to z-index 3, in front of the other, which labels on the right. Equal tops put
   * leftIn in front.
   */
  void setInboundNest() {
    if (leftIn.topY < rightIn.topY) {
      leftIn.setLabelsOnLeft(false);
      rightIn.setLabelsOnLeft(true);
      setComponentZOrder(rightIn, 3);
    }
    else {
      leftIn.setLabelsOnLeft(true);
      rightIn.setLabelsOnLeft(false);
      setComponentZOrder(leftIn, 3);
    }

  }

  /**
   * Must follow placement, since the triangles' current topX/topY are the end points. Each starts
   * beside the ball and slides in; the farther horizontal trip sets a pace of 160 pixels per
   * second, e.g. trips of 100 and 60 pixels give 1000*100/160 = 625 ms for both.
   */
  void startMovingInboundTriangles() {
    int x0 = (int) origin.x;
    int y0 = (int) origin.y;
    setInboundNest();
    int startLx = x0 - leftIn.wd - BALL_R;
    int startRx = x0 + BALL_R;
    int now = SpeedsConverge.msec();
    int planTime = (int)(1000 * Math.max(leftIn.topX - startLx, startRx - rightIn.topX)/160.0);
    SpeedsConverge.Mover movL = new SpeedsConverge.Mover(leftIn, new SpeedsConverge.Pt(startLx, y0 - leftIn.ht - 17), now,
        new SpeedsConverge.Pt(leftIn.topX, leftIn.topY), now + planTime);
    SpeedsConverge.Mover movR = new SpeedsConverge.Mover(rightIn, new SpeedsConverge.Pt(startRx, y0 - rightIn.ht - 17), now,
        new SpeedsConverge.Pt(rightIn.topX, rightIn.topY), now + planTime);
    movL.start();
    movR.start();
    needMarried = false;
  }

  /**
   * Right angle at bottom left: a vertical edge down from (topX, topY), a bottom edge rightward
   * and a hypotenuse joining the far ends; contents holds the same corners for filling and hit
   * tests.
   */
  static class Triangle extends JComponent implements SpeedsConverge.Movable {
    Edge left;
    Edge bottom;
    Arrow hypot;
    int wd = 100;
    int ht = 100;
    int topX = 0;
    int topY = 0;
    Color fill;
    Color hyColor;
    Polygon contents = new Polygon();
    Triangle(SpeedsConverge.KLR hyKlr, SpeedsConverge.KLR fillKlr,  String botLbl, String leftLbl, String hyLbl) {
      fill = fillKlr.color;
      hyColor = hyKlr.color;
      left = new Edge(leftLbl);
      bottom = new Edge(botLbl);
      hypot = new Arrow();
      hypot.setColor(hyColor);
      hypot.setArrowEnds(false, false);
      hypot.setArrowWidth(3);
      setLabelsOnLeft(false);
      hypot.setLabel(new JLabel(hyLbl));

      add(left);
      add(bottom);
      add(hypot);
    }
    public void setBounds(int x, int y, int w, int h) {
      super.setBounds(x, y, w, h);
      for (Component c : getComponents()) c.setBounds(0, 0, w, h);
    }

    void setLabelsOnLeft(boolean onLeft) {
      left.setLabelOnLeft(onLeft);
      bottom.setLabelOnLeft(onLeft);
      hypot.setLabelOnLeft(onLeft);
    }

    /**
     * Changes the size and keeps the top corner, while moveTo does the reverse; both rebuild edges
     * and polygon.
     */
    void setCorners(int width, int height) {
      wd = width; ht = height; setEdgeEnds();}

    void setEdgeEnds() {
      left.setEnds(topX, topY, topX, topY + ht);
      bottom.setEnds(topX, topY + ht, topX + wd, topY + ht);
      hypot.move(topX + wd, topY + ht, topX, topY);
      contents.reset();
      contents.addPoint(topX, topY);
      contents.addPoint(topX, topY + ht);
      contents.addPoint(topX + wd, topY + ht);
      // Drops the cached bounding box so contains uses the new points.
      contents.invalidate();
    }

    // distance from (x, y) to the line through the hypotenuse is under 8 pixels
    boolean hypNearBy(int x, int y) {
      // E.g. wd 30, ht 40, top at (0, 0): den is 50; (3, 0) gives 120/50 = 2.4, near, while (10,
      // 0) gives exactly 8, not near. With wd and ht both zero the division yields infinity or
      // NaN, so the result is false.
      double num = Math.abs(ht * x - wd * y + (topX + wd) * topY - (topY + ht) * topX);
      double den = (new Point(topX, topY)).distance(topX + wd, topY + ht);
      return num/den < 8;
    }

    public boolean contains(int x, int y) {
      return contents.contains(x, y);
    }

    /**
     * Only the fill is painted here; the edges are children drawn over it.
     */
    public void paintComponent(Graphics g) {

      g.setColor(fill);
      g.fillPolygon(contents);
    }


    void moveTo(int x, int y) {topX = x; topY = y; setEdgeEnds();}
    /**
     * Movable form, called by a Mover with each animation step.
     */
    public void moveTo(SpeedsConverge.Pt newLoc){moveTo(newLoc.getIx(), newLoc.getIy());}
    public void callRepaint() {repaint();}
    public void done() {}


    static class Edge extends OrthogArrow {
      Edge(String lbl) {
        super(lbl);
      }
      /**
       * Tail then head, so the side edge points down and the bottom edge points right.
       */
      void setEnds(int x0, int y0, int x1, int y1) {
        setTail(x0, y0);
        setHead(x1, y1);
      }
    }

    /**
     * Red one-pixel leg arrow carrying a text label, with arrow ends set to (false, true).
     */
    public static class OrthogArrow extends Arrow {
      JLabel lbl;
      public OrthogArrow(String text) {
        lbl = new JLabel(text);

        setColor(Color.red);
        setArrowWidth(1);
        setArrowEnds(false, true);
        overlayParent();
        setLabel(lbl);
      }
    }

  }

  static class DragBall extends BounceDiagram.Ball {

    DragBall(BounceDiagram.Pt orig) {
      super(orig);
    }
  }

  /**
   * Arrow copy a Mover can slide; created hidden and shown by moveHypot.
   */
  class MArrow extends Arrow implements SpeedsConverge.Movable {
    MArrow(Arrow src) {
      super(src);
      reset();
      overlayParent();
    }

    void reset() {
      setVisible(false);
    }

    public void callRepaint() {
      repaint();
    }
    public void done(){}
    /**
     * Treats newLoc as the new head and keeps the old tail-to-head offset, so length and angle
     * stay. E.g. tail (130,90), head (100,50), newLoc (20,30): passes (50,70) and (20,30).
     */
    public void moveTo(SpeedsConverge.Pt newLoc) {
      Point tail = getTail();
      Point head = getHead();
      int wd = tail.x - head.x;
      int ht = tail.y - head.y;
      int hx = newLoc.getIx();
      int hy = newLoc.getIy();
      move(hx + wd, hy+ht, hx, hy);
    }
  }

  /**
   * Paints on a disposable copy of the Graphics so the color and font set here don't carry over to
   * the children. The caption box is measured once, lazily, because it needs this Graphics' font
   * render context; later paints only move it with the ball.
   */
  public void paintComponent(Graphics gIn) {
    Graphics2D g = (Graphics2D) gIn.create();
    g.setColor(SpeedsConverge.KLR.Background.color);
    g.fillRect(0, 0, getWidth(), getHeight());
    if (dragMeRect.width == 0) {
      FontRenderContext frc = g.getFontRenderContext();
      Rectangle2D dragR =  BounceDiagram.TEXT_FONT.getStringBounds("drag me", frc);
      dragMeRect.width = (int) dragR.getWidth() + 10;
      dragMeRect.height = (int) dragR.getHeight() + 4;
    }
    // The caption is centered on the ball with its baseline BALL_R+9 above the center; dragMeRect
    // is then offset from that baseline for mousePressed.
    int dragMeX = (int) (dragger.location.x + origin.x  - dragMeRect.width/2);
    int dragMeY = (int) (dragger.location.y + origin.y - BALL_R - 8 - 1);
    dragMeRect.x = dragMeX - 4;
    dragMeRect.y = dragMeY - dragMeRect.height + 6;
    g.setColor(Color.BLACK);
    g.setFont(BounceDiagram.TEXT_FONT);
    g.drawString( "Drag me", dragMeX, dragMeY);
    g.dispose();
  }


}
