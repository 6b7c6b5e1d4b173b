/*
 * Paints a 200×200 Draw panel onto an image filled red and expects the pixel at (190, 190) to show
 * the panel's background. paintComponent must therefore cover the whole area, not just the figure.
 */
package com.obroria.toys.colin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class DrawTest {
    @Test
    void paintsItsBackgroundUnderTheFigure() {
        Draw d = new Draw();
        d.setSize(200, 200);
        BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setColor(Color.RED); // what an earlier, larger paint left there
        g.fillRect(0, 0, 200, 200);
        d.paintComponent(g);
        g.dispose();
        assertEquals(d.getBackground().getRGB(), img.getRGB(190, 190));
    }
}
