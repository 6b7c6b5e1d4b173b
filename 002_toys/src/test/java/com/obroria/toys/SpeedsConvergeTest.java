/*
 * Opens the SpeedsConverge lesson window and walks through its four sections. It checks the
 * diagram each section shows, the bounce diagram's arrows and Reset button position, the Next
 * button, a text link back to section 1, and that leaving the molecules section stops its
 * animator. The second test opens the proof section and checks two things: the document's embedded
 * close button is the diagram's own and sits in section 3's text, and dragging point B far off the
 * panel keeps the momentum labels finite. Checks after the link click run in a later
 * invokeAndWait, so event-thread tasks queued by the click have run first.
 */
package com.obroria.toys;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;

import org.junit.jupiter.api.Test;

import com.obroria.tools.ui.Embed;

class SpeedsConvergeTest {
    SpeedsConverge sc;

    /**
     * Gives the current diagram's simple class name and the viewed section number, e.g.
     * "OneDDiagram 1".
     */
    String showing() {
        return sc.currentDiagram.getClass().getSimpleName() + " " + sc.lesson.viewingSection.sectionNumber;
    }

    @Test
    void sectionsShowTheirDiagrams() throws Exception {
        // A one-element array lets the lambda hand the frame back to the test thread.
        JFrame[] frame = new JFrame[1];
        SwingUtilities.invokeAndWait(() -> frame[0] = SpeedsConverge.openWindows()[0]);
        SwingUtilities.invokeAndWait(() -> {
            sc = (SpeedsConverge) frame[0].getContentPane().getComponent(0);
            List<JButton> sectionButtons = new ArrayList<>();
            // Section buttons are every direct JButton child of the button bar except Next.
            for (Component c : sc.buttons.getComponents())
                if (c instanceof JButton b && b != sc.buttons.nextButton)
                    sectionButtons.add(b);
            assertEquals(4, sc.lesson.sections.size());
            assertEquals(4, sectionButtons.size());

            assertEquals("OneDDiagram 1", showing());
            String[] diagrams = { "OneDDiagram", "BounceDiagram", "ProofDiagram", "BuzzingMolecules" };
            // Button i shows diagram i in section i + 1, since section numbers start at 1.
            for (int i = 0; i < 4; i++) {
                sectionButtons.get(i).doClick();
                assertEquals(diagrams[i] + " " + (i + 1), showing());
            }
            sectionButtons.get(1).doClick();
            // the left ball's outgoing arrow starts at its own impact point, and Reset stays in the
            // bounce diagram wherever the diagram sits
            BounceDiagram bounce = (BounceDiagram) sc.currentDiagram;
            // The arrows are checked after one paint into an off-screen image of the diagram's
            // size.
            bounce.paintComponent(new BufferedImage(bounce.getWidth(), bounce.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics());
            assertEquals(bounce.xa.getHead().x, bounce.xpa.getTail().x);
            bounce.setBounds(bounce.getX(), bounce.getY() + 40, bounce.getWidth(), bounce.getHeight());
            // After moving the diagram down 40 px, Reset's y in the diagram's own coordinates is
            // still 72 px above the diagram's bottom edge.
            assertEquals(bounce.getHeight() - 72, bounce.resetButton.getY());
            // Next from section 2 leads to section 3.
            sc.buttons.nextButton.doClick();
            assertEquals("ProofDiagram 3", showing());
            // Section 4 is shown before the link so that the later check covers leaving the
            // molecules diagram.
            sectionButtons.get(3).doClick();
            try {
                // the text's link back to the first section, as the pane reports a click on it
                sc.lesson.fireHyperlinkUpdate(new HyperlinkEvent(sc.lesson, HyperlinkEvent.EventType.ACTIVATED,
                        new URL(sc.lesson.doc.getBase(), "#Section1")));
            } catch (MalformedURLException ex) {
                throw new AssertionError(ex);
            }
        });
        SwingUtilities.invokeAndWait(() -> {
            assertEquals("OneDDiagram 1", showing());
            // The BuzzingMolecules instance stays cached in loadedDiagrams after the jump, and its
            // animator must no longer be running.
            assertFalse(((BuzzingMolecules) sc.loadedDiagrams.get("BuzzingMolecules")).animator.isRunning());
            frame[0].dispose();
        });
    }

    @Test
    void proofSectionWiresItsCloseButtonAndKeepsDragsFinite() throws Exception {
        JFrame[] frame = new JFrame[1];
        SwingUtilities.invokeAndWait(() -> frame[0] = SpeedsConverge.openWindows()[0]);
        SwingUtilities.invokeAndWait(() -> {
            sc = (SpeedsConverge) frame[0].getContentPane().getComponent(0);
            // jumpTo takes section numbers counted from 1, as showing() then reports 3.
            sc.lesson.jumpTo(2);
            sc.lesson.jumpTo(3);
            assertEquals("ProofDiagram 3", showing());
            ProofDiagram proof = (ProofDiagram) sc.currentDiagram;
            Embed close = sc.lesson.doc.getEmbed("closebutton");
            // The document's "closebutton" embed must hold the very closeButton instance of the
            // proof diagram.
            assertSame(close.getComponent(), proof.closeButton);
            int at = close.getElt().getStartOffset();
            // sections is indexed from 0, so get(2) and get(3) are sections 3 and 4.
            assertTrue(sc.lesson.sections.get(2).element.getStartOffset() < at
                    && at < sc.lesson.sections.get(3).element.getStartOffset(), "the button is in section 3's text");

            // drag B from where it is into the bottom-left corner
            int bx = (int) (proof.dragger.location.x + proof.origin.x), by = (int) (proof.dragger.location.y + proof.origin.y);
            proof.mousePressed(new MouseEvent(proof, MouseEvent.MOUSE_PRESSED, 0, 0, bx, by, 1, false));
            // Drags to x 0 and 500 px below the panel's bottom edge.
            proof.mouseDragged(new MouseEvent(proof, MouseEvent.MOUSE_DRAGGED, 0, 0, 0, proof.getHeight() + 500, 1, false));
            for (String id : new String[] { "leftInboundMom", "rightInboundMom", "leftOutboundMom", "rightOutboundMom" }) {
                String speed = ((JLabel) sc.lesson.doc.getEmbed(id).getComponent()).getText();
                // Each label's text must parse as a finite double, so neither NaN nor infinity is
                // accepted.
                assertTrue(Double.isFinite(Double.parseDouble(speed)), id + " " + speed);
            }
            frame[0].dispose();
        });
    }
}
