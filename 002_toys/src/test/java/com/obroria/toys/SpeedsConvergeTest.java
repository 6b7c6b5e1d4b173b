package com.obroria.toys;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import org.junit.jupiter.api.Test;

class SpeedsConvergeTest {
    SpeedsConverge sc;

    String showing() {
        return sc.currentDiagram.getClass().getSimpleName() + " " + sc.lesson.viewingSection.sectionNumber;
    }

    /** Clicks the link in the text (not a section head) that goes to #SectionN, as the mouse would. */
    void clickLinkTo(int n) throws Exception {
        SpeedsConverge.DocPane pane = sc.lesson;
        HTMLDocument.Iterator a = pane.doc.getIterator(HTML.Tag.A);
        while (a.getAttributes().getAttribute(HTML.Attribute.ID) != null
                || !("#Section" + n).equals(a.getAttributes().getAttribute(HTML.Attribute.HREF)))
            a.next();
        Rectangle r = pane.modelToView2D(a.getStartOffset() + 1).getBounds();
        for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
            pane.dispatchEvent(new MouseEvent(pane, id, System.currentTimeMillis(),
                    id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0,
                    r.x, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
    }

    @Test
    void sectionsShowTheirDiagrams() throws Exception {
        JFrame[] frame = new JFrame[1];
        SwingUtilities.invokeAndWait(() -> frame[0] = SpeedsConverge.openWindows()[0]);
        SwingUtilities.invokeAndWait(() -> {
            sc = (SpeedsConverge) frame[0].getContentPane().getComponent(0);
            List<JButton> sectionButtons = new ArrayList<>();
            for (Component c : sc.buttons.getComponents())
                if (c instanceof JButton b && b != sc.buttons.nextButton)
                    sectionButtons.add(b);
            assertEquals(4, sc.lesson.sections.size());
            assertEquals(4, sectionButtons.size());

            assertEquals("OneDDiagram 1", showing());
            String[] diagrams = { "OneDDiagram", "BounceDiagram", "ProofDiagram", "BuzzingMolecules" };
            for (int i = 0; i < 4; i++) {
                sectionButtons.get(i).doClick();
                assertEquals(diagrams[i] + " " + (i + 1), showing());
            }
            sectionButtons.get(1).doClick();
            sc.buttons.nextButton.doClick();
            assertEquals("ProofDiagram 3", showing());
            sectionButtons.get(3).doClick();
            try {
                clickLinkTo(1);
            } catch (Exception ex) {
                throw new AssertionError(ex);
            }
        });
        SwingUtilities.invokeAndWait(() -> {
            assertEquals("OneDDiagram 1", showing());
            assertFalse(((BuzzingMolecules) sc.loadedDiagrams.get("BuzzingMolecules")).animator.isRunning());
            frame[0].dispose();
        });
    }
}
