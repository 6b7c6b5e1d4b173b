/*
 * Checks where Pointer puts its arrow ends and hooks. One test places boxes in nested null-layout
 * panels, shows them in a frame with a Pointer over the content, and expects the tail at one box's
 * bottom right and the head at the other's top left, in the content's coordinates. The other test
 * reads a hook point in the component's own space and calls manageVisibility with only a tail set.
 */
package com.obroria.tools.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Point;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class PointerTest {
    @Test
    void pointsIntoSubPanelsOnceTheBoxesAreInAWindow() throws Exception {
        Point[] ends = new Point[2];
        SwingUtilities.invokeAndWait(() -> {
            JPanel content = new JPanel(null);
            JPanel a = new JPanel(), sub = new JPanel(null), b = new JPanel();
            a.setBounds(60, 60, 40, 40);
            sub.setBounds(400, 250, 200, 150);
            b.setBounds(80, 40, 40, 40);
            sub.add(b);
            new Pointer(a, b); // built before its boxes are in a window: left alone
            content.add(a);
            content.add(sub);
            Pointer p = new Pointer();
            p.overlayParent();
            content.add(p, 0);
            JFrame f = new JFrame();
            f.setContentPane(content);
            f.setSize(700, 500);
            f.setVisible(true);
            p.setTail(a);
            p.setHead(b);
            p.repositionArrow();
            ends[0] = p.getTail();
            ends[1] = p.getHead();
            f.dispose();
        });
        // a's corner is at 60 + 40 = 100 each way, and b at (80, 40) inside sub at (400, 250) is
        // at (480, 290).
        assertEquals(new Point(100, 100), ends[0]); // a's bottom right
        assertEquals(new Point(480, 290), ends[1]); // b's top left, in the content's coordinates
    }

    @Test
    void hooksAreOnTheComponentAndOneEndIsNoArrow() {
        JPanel c = new JPanel();
        c.setBounds(50, 30, 40, 20);
        Pointer.Attachment at = new Pointer.Attachment(c);
        at.latch = Pointer.Hook.BR;
        assertEquals(new Point(40, 20), at.getHookPoint()); // in c's own space
        Pointer p = new Pointer();
        p.setTail(c);
        p.manageVisibility(); // no head yet: nothing to do
    }
}
