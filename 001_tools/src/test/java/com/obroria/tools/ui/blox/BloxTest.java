/*
 * Checks the Blox layout on rows of fixed boxes whose minimum and preferred widths are given, with
 * the maximum equal to the preferred. The helper layout sizes the Blox, lays it out and reports
 * each component as x+width. The tests cover preferred and minimum sums, glue taking spare room,
 * shrinking toward the minimum, a strut resized after layout, a hidden child, and the orientation
 * fallback.
 */
package com.obroria.tools.ui.blox;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

class BloxTest {
    static JPanel box(int min, int pref) {
        JPanel p = new JPanel();
        p.setMinimumSize(new Dimension(min, 10));
        p.setPreferredSize(new Dimension(pref, 10));
        p.setMaximumSize(new Dimension(pref, 10));
        return p;
    }

    static String layout(Blox b, int width, Component... comps) {
        b.setSize(width, 10);
        b.doLayout();
        StringBuilder s = new StringBuilder();
        for (Component c : comps)
            s.append(c.getX()).append('+').append(c.getWidth()).append(' ');
        return s.toString().trim();
    }

    @Test
    void tilesGrowsGlueAndShrinks() {
        JPanel a = box(10, 30), b = box(20, 40), c = box(30, 50);
        Blox row = Blox.createHorizontalBlox(a, b, Blox.glue(), c);
        // The preferred width is 30 + 40 + 50 = 120 and the minimum is 10 + 20 + 30 = 60, so the
        // glue adds nothing to either.
        assertEquals(120, row.getPreferredSize().width);
        assertEquals(60, row.getMinimumSize().width);

        assertEquals("0+30 30+40 70+50", layout(row, 120, a, b, c));
        // 50 to spare: all of it goes to the glue, between b and c
        assertEquals("0+30 30+40 120+50", layout(row, 170, a, b, c));
        // 30 short of preferred, half the way to minimum: each gives up half its play
        assertEquals("0+20 20+30 50+40", layout(row, 90, a, b, c));
    }

    @Test
    void strutTakesItsNewLength() {
        JPanel a = box(10, 30), b = box(10, 30);
        Blox.StrutNote gap = Blox.strut(10);
        Blox row = Blox.createHorizontalBlox(a, gap, b);
        // The strut's 10 pixels sit between a and b, so b starts at 30 + 10 = 40. After setLength
        // it starts at 30 + 25 = 55.
        assertEquals("0+30 40+30", layout(row, 100, a, b));
        gap.setLength(25);
        assertEquals("0+30 55+30", layout(row, 100, a, b));
    }

    @Test
    void laysOutBesideAHiddenBloxNeverSized() {
        JPanel a = box(10, 30);
        Blox hidden = Blox.createHorizontalBlox(box(10, 30));
        hidden.setVisible(false);
        Blox column = Blox.createVerticalBlox(a, hidden);
        column.setSize(100, 40);
        column.doLayout();
        assertEquals(30, a.getWidth());
    }

    @Test
    void orientationFallsBackWhereReflectionIsClosed() {
        assertEquals(ComponentOrientation.LEFT_TO_RIGHT, Blox.componentOrientationFactory(false, true));
    }
}
