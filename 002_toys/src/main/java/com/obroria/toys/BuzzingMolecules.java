package com.obroria.toys;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.Random;

import javax.swing.Timer;

/** Many molecules buzzing in a box of air. They start with very different speeds;
 * every collision between two of them exchanges the parts of their velocities
 * along the line between their centres, as in BounceDiagram, so the slowest
 * speed rises and the fastest falls: the speeds converge.
 */
class BuzzingMolecules extends SpeedsConverge.Diagram {

   static final int N_MOLECULES = 10;
   static final int MOL_R = 12;            // molecule radius, pixels
   static final int MARGIN = 40;           // between the diagram's edge and the box of air
   static final double DT = 1.0 / SpeedsConverge.FRAMES_PER_SEC;   // seconds per step

   /** a molecule: its centre and its velocity in pixels per second */
   static class Molecule {

      SpeedsConverge.Pt p, v;

      Molecule(double x, double y, double vx, double vy) {
         p = new SpeedsConverge.Pt(x, y);
         v = new SpeedsConverge.Pt(vx, vy);
      }

      double speed() {
         return Math.hypot(v.x, v.y);
      }
   }

   Molecule[] mols = new Molecule[N_MOLECULES];
   Random rander = new Random();
   double elapsed = 0;                     // seconds since the start
   Timer animator = new Timer(1000 / SpeedsConverge.FRAMES_PER_SEC, e -> step());

   BuzzingMolecules() {
      setLayout(null);
      restart();
   }

   /** any query starts the molecules afresh */
   @Override
   String query(String q) {
      restart();
      return null;
   }

   /** the molecules move only while the diagram is shown */
   @Override
   public void setVisible(boolean viz) {
      super.setVisible(viz);
      if (viz) {
         animator.start();
      } else {
         animator.stop();
      }
   }

   /** place the molecules on a grid in the box, with speeds from nothing to twice
    * PIXELS_PER_SEC, most of them slow and a few fast, each in a random direction
    */
   void restart() {
      int w = Math.max(getWidth(), SpeedsConverge.BALL_AREA_W) - 2 * MARGIN;
      int h = Math.max(getHeight(), SpeedsConverge.BALL_AREA_H) - 2 * MARGIN;
      int cols = (int) Math.ceil(Math.sqrt(N_MOLECULES));
      for (int i = 0; i < N_MOLECULES; i++) {
         double speed = 2 * SpeedsConverge.PIXELS_PER_SEC * Math.pow(i / (N_MOLECULES - 1.0), 3);
         double dir = 2 * Math.PI * rander.nextDouble();
         mols[i] = new Molecule(MARGIN + w * (i % cols + 0.5) / cols,
                                MARGIN + h * (i / cols + 0.5) / cols,
                                speed * Math.cos(dir), speed * Math.sin(dir));
      }
      elapsed = 0;
      repaint();
   }

   /** equal masses meeting: exchange the velocity components along the line
    * between the centres, keep the rest; momentum and energy are kept
    */
   static void collide(Molecule a, Molecule b) {
      double dx = b.p.x - a.p.x, dy = b.p.y - a.p.y;
      double d = Math.hypot(dx, dy);
      if (d == 0) {
         return;
      }
      double nx = dx / d, ny = dy / d;
      double an = a.v.x * nx + a.v.y * ny, bn = b.v.x * nx + b.v.y * ny;
      a.v.move(a.v.x + (bn - an) * nx, a.v.y + (bn - an) * ny);
      b.v.move(b.v.x + (an - bn) * nx, b.v.y + (an - bn) * ny);
   }

   /** one frame: move, bounce off the walls, collide the pairs that meet */
   void step() {
      if (!isDisplayable()) {          // the window is gone
         animator.stop();
         return;
      }
      double left = MARGIN + MOL_R, top = MARGIN + MOL_R,
             right = getWidth() - MARGIN - MOL_R, bottom = getHeight() - MARGIN - MOL_R;
      for (Molecule m : mols) {
         m.p.move(m.p.x + m.v.x * DT, m.p.y + m.v.y * DT);
         if ((m.p.x < left && m.v.x < 0) || (m.p.x > right && m.v.x > 0)) {
            m.v.x = -m.v.x;
         }
         if ((m.p.y < top && m.v.y < 0) || (m.p.y > bottom && m.v.y > 0)) {
            m.v.y = -m.v.y;
         }
      }
      for (int i = 0; i < mols.length; i++) {
         for (int j = i + 1; j < mols.length; j++) {
            Molecule a = mols[i], b = mols[j];
            double dx = b.p.x - a.p.x, dy = b.p.y - a.p.y;
            // touching and still closing in
            if (dx * dx + dy * dy < 4 * MOL_R * MOL_R
                    && (b.v.x - a.v.x) * dx + (b.v.y - a.v.y) * dy < 0) {
               collide(a, b);
            }
         }
      }
      elapsed += DT;
      repaint();
   }

   @Override
   public void paintComponent(Graphics graphics) {
      Graphics2D g = (Graphics2D) graphics.create();
      g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      int w = getWidth(), h = getHeight();
      g.setColor(SpeedsConverge.KLR.Background.color);
      g.fillRect(0, 0, w, h);
      g.setColor(SpeedsConverge.KLR.Air.color);
      g.fillRect(MARGIN, MARGIN, w - 2 * MARGIN, h - 2 * MARGIN);
      g.setColor(Color.blue);
      g.drawRect(MARGIN, MARGIN, w - 2 * MARGIN, h - 2 * MARGIN);

      double slowest = Double.MAX_VALUE, fastest = 0;
      for (Molecule m : mols) {
         double s = m.speed();
         slowest = Math.min(slowest, s);
         fastest = Math.max(fastest, s);
      }
      g.setStroke(BounceDiagram.BALL_STROKE);
      for (Molecule m : mols) {
         double s = m.speed();
         // the slowest and the fastest are picked out in the colours of the text below
         g.setColor(s == slowest ? SpeedsConverge.KLR.InboundL.color
                    : s == fastest ? SpeedsConverge.KLR.OutboundL.color : Color.gray);
         g.fillOval((int) m.p.x - MOL_R, (int) m.p.y - MOL_R, 2 * MOL_R, 2 * MOL_R);
      }
      g.setFont(BounceDiagram.TEXT_FONT);
      g.setColor(SpeedsConverge.KLR.InboundL.color);
      g.drawString("slowest " + SpeedsConverge.fmt1(slowest), MARGIN, h - MARGIN / 2);
      g.setColor(SpeedsConverge.KLR.OutboundL.color);
      g.drawString("fastest " + SpeedsConverge.fmt1(fastest), MARGIN + 130, h - MARGIN / 2);
      g.setColor(Color.black);
      g.drawString("pixels a second, after " + SpeedsConverge.fmt1(elapsed) + " s", MARGIN + 260, h - MARGIN / 2);
      g.dispose();
   }
}
