package com.obroria.toys;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Component;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;

import org.junit.jupiter.api.Test;

class SpeedsConvergeTest {
    SpeedsConverge sc;

    String showing() {
        return sc.currentDiagram.getClass().getSimpleName() + " " + sc.lesson.viewingSection.sectionNumber;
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
                // the text's link back to the first section, as the pane reports a click on it
                sc.lesson.fireHyperlinkUpdate(new HyperlinkEvent(sc.lesson, HyperlinkEvent.EventType.ACTIVATED,
                        new URL(sc.lesson.doc.getBase(), "#Section1")));
            } catch (MalformedURLException ex) {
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
