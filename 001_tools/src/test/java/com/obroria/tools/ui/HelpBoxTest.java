/*
 * Checks that HelpBox scrolls its help page to anchors in three ways: through a clicked link,
 * through scrollToTarget, and through a component passed to sensitize when the mouse enters it. A
 * page long enough to scroll is written to a temporary file. Each step runs in its own
 * invokeAndWait, so events queued by the step before are handled before the viewport is read.
 */
package com.obroria.tools.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HelpBoxTest {
    @Test
    void scrollsToAnchors(@TempDir Path dir) throws Exception {
        // The top link points to the far anchor, which comes after 60 filler paragraphs and has 30
        // more below it, so there is room to scroll.
        StringBuilder html = new StringBuilder("<html><body><p><a id=top href='#far'>to the far part</a></p>");
        for (int i = 0; i < 60; i++)
            html.append("<p>filler ").append(i).append("</p>");
        html.append("<p><a id=far>the far part</a></p>");
        for (int i = 0; i < 30; i++)
            html.append("<p>more ").append(i).append("</p>");
        Path file = dir.resolve("help.html");
        Files.writeString(file, html.append("</body></html>"));

        HelpBox[] hb = new HelpBox[1];
        SwingUtilities.invokeAndWait(() -> {
            hb[0] = HelpBox.create(HelpBoxTest.class, file.toString(), null);
            hb[0].setScreenBounds(0, 0, 400, 200);
            hb[0].showHelpBox(HelpBox.NO_GRAB_MOUSE);
        });
        SwingUtilities.invokeAndWait(() -> {
            HelpBox box = hb[0];
            box.getWindow().validate();
            assertEquals(0, box.getViewport().getViewPosition().y);
            try {
                HTMLPaneTest.clickFirstLink(box.getHelpViewer());
            } catch (Exception ex) {
                throw new AssertionError(ex);
            }
        });
        SwingUtilities.invokeAndWait(() -> {
            HelpBox box = hb[0];
            int far = box.getViewport().getViewPosition().y;
            assertTrue(far > 500, "link scrolled to " + far);

            box.scrollToTarget("top");
            assertTrue(box.getViewport().getViewPosition().y < 20);
            JButton b = new JButton("sensitized");
            box.sensitize(b, "far");
            // A synthetic mouse-enter on the sensitized button must by itself bring the far anchor
            // back into view.
            b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_ENTERED, 0, 0, 5, 5, 0, false));
            assertEquals(far, box.getViewport().getViewPosition().y);

            // the view's pixel position at the anchor's text offset is not the anchor's place
            int offset = box.offsetFor("far");
            box.getViewport().setViewPosition(new Point(0, offset));
            box.scrollToTarget("far");
            assertEquals(far, box.getViewport().getViewPosition().y);
            box.getWindow().dispose();
        });
    }
}
