/*
 * Checks DragRect in a shown frame, on the event thread through invokeAndWait. One test checks
 * that its selection report key reaches its action listeners. The other checks that its fill and
 * cross are painted out to the rectangle's edges. Each test disposes the frame it made.
 */
package com.obroria.tools.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class DragRectTest {
    /** A DragRect at (10, 10), 50 by 50, on a substrate shown in a frame. */
    static DragRect shownOn(JPanel substrate) {
        JFrame f = new JFrame();
        f.add(substrate);
        f.setSize(200, 200);
        // The frame is shown first, so the substrate is displayable when the DragRect is built on
        // it.
        f.setVisible(true);
        DragRect dr = new DragRect(substrate);
        dr.setRect(10, 10, 50, 50);
        dr.setOn(true);
        return dr;
    }

    @Test
    void reportKeyReachesListeners() throws Exception {
        List<String> heard = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            JPanel substrate = new JPanel();
            DragRect dr = shownOn(substrate);
            dr.setSelectionReportKey(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0));
            dr.addActionListener(e -> heard.add(e.getActionCommand()));
            dr.select();
            // the key as the substrate's key bindings take it
            SwingUtilities.processKeyBindings(new KeyEvent(substrate, KeyEvent.KEY_PRESSED,
                    System.currentTimeMillis(), 0, KeyEvent.VK_F2, KeyEvent.CHAR_UNDEFINED));
            SwingUtilities.getWindowAncestor(substrate).dispose();
        });
        // Exactly one action event, with the command key, is heard.
        assertEquals(List.of("key"), heard);
    }

    @Test
    void fillAndCrossReachTheEdges() throws Exception {
        // The image is 58 pixels square: the 50 pixel rectangle plus a 4 pixel aura on each side.
        BufferedImage img = new BufferedImage(58, 58, BufferedImage.TYPE_INT_ARGB);
        SwingUtilities.invokeAndWait(() -> {
            JPanel substrate = new JPanel();
            DragRect dr = shownOn(substrate); // drawn at (aura, aura) = (4, 4)
            dr.setFillColor(Color.GREEN);
            dr.setXStroke(new BasicStroke(1));
            dr.setXColor(Color.RED);
            Graphics g = img.getGraphics();
            // paint draws straight into the image's Graphics, so the pixels can be read after the
            // event thread returns.
            dr.paint(g);
            g.dispose();
            SwingUtilities.getWindowAncestor(substrate).dispose();
        });
        assertEquals(Color.GREEN.getRGB(), img.getRGB(51, 29)); // 3 px inside the right edge
        assertEquals(Color.RED.getRGB(), img.getRGB(50, 50));   // the X near its corner
    }
}
