/*
 * A Swing panel holding one "Click Me" button that, when pressed, asks its top-level window to
 * close, and that paints a fixed purple doodle of an oval, a rectangle, three quadrilaterals and a
 * greeting. openWindows builds the panel, puts it in a TestFrame and makes the frame visible later
 * on the event dispatch thread; main only calls openWindows.
 */
package com.obroria.toys.colin;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class Draw extends JPanel {
static final Color ROYAL_PURPLE = new Color(0x6b3fa0);
static final Stroke STROKE5 = new BasicStroke(5f);
static final Font FONT14 = new Font("Serif", Font.BOLD, 14);

boolean addButton = true;
JButton clickme;
static final int FUDGE = 7;

private void init() {
    clickme = new JButton("Click Me");
    if (addButton) {
        add(clickme, BorderLayout.CENTER);
    }
    // The button has not been laid out yet, so its width and height are 0 here and the preferred
    // size comes out as 20 by 50.
    setPreferredSize(new Dimension(
        clickme.getWidth() + 20, clickme.getHeight() + 50));
    // clicking the button closes the enclosing window
    clickme.addActionListener(e -> {
        Component root = SwingUtilities.getRoot(this);
        if (root instanceof Window) {
            // Posting WINDOW_CLOSING, rather than disposing directly, lets the window's own close
            // operation run; for a TestFrame that is DISPOSE_ON_CLOSE.
            Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(
                    new WindowEvent((Window) root, WindowEvent.WINDOW_CLOSING));
        }
    });
}

public Draw() {
    super();
    init();
}

@Override
public void paintComponent(Graphics g) {
    super.paintComponent(g);
    final Graphics2D g2 = (Graphics2D) g;

    int w = clickme.getWidth();
    int h = clickme.getHeight();

    new RoundRectangle2D.Double(
            (getWidth() - w - FUDGE - 1) / 2, (getHeight() - h - FUDGE - 1) / 2 - FUDGE,
            w + FUDGE + 1, h + FUDGE + 1, 10, 10);

    g2.setColor(ROYAL_PURPLE);
    int[] xPoints = {37, 123, 4, 56};
    int[] yPoints = {41, 70, 43, 50};
    int[] x2Points = {57, 3, 4, 90};
    int[] y2Points = {12, 70, 87, 59};
    int[] x3Points = {4, 3, 4, 97};
    int[] y3Points = {1, 70, 80, 50};
    int x = getWidth();
    int y = getHeight();

    // The oval's 7 by 7 bounding box starts at the panel's centre, so the circle sits just below
    // and right of it.
    g2.drawOval(x/2, y/2, 7, 7);
    g2.drawRect(5, 47, 9, 7);
    g2.drawPolygon(xPoints, yPoints, 4 );
    g2.drawPolygon(x2Points, y2Points, 4 );
    g2.drawPolygon(x3Points, y3Points, 4 );

    String hello = "Love U, Grandma";
    g2.drawString(hello, 20, 120);
}

public static class TestFrame extends JFrame {

    public static TestFrame create(JComponent contents) {
        TestFrame f = new TestFrame();
        f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        f.setLocation(30, 20);
        BorderLayout b = new BorderLayout();
        f.getContentPane().setLayout(b);
        f.add(BorderLayout.CENTER, contents);
        f.pack();
        // This fixed size replaces the one pack computed from the panel's preferred size.
        f.setSize(200, 200);
        return f;
    }
}

public static JFrame[] openWindows() {
    Draw frameContents = new Draw();
    TestFrame outer = TestFrame.create(frameContents);
    // Building happens on the calling thread; only showing the frame is queued onto the event
    // dispatch thread.
    EventQueue.invokeLater(() -> {
        outer.setVisible(true);
    });
    return new JFrame[]{outer};
}

public static void main(String[] args) {
    openWindows();
}


}
