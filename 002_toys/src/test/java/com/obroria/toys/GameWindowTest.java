/*
 * Checks GameWindow's sizing and painting without showing it on screen. Its preferred size must
 * exceed the clickme button's, and paintComponent must cover old pixels with the panel's
 * background.
 */
package com.obroria.toys;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class GameWindowTest {
    @Test
    void preferredSizeHoldsTheButton() {
        GameWindow gw = new GameWindow();
        Dimension panel = gw.getPreferredSize(), button = gw.clickme.getPreferredSize();
        // Both dimensions must be strictly larger, and the message prints both sizes when they are
        // not.
        assertTrue(panel.width > button.width && panel.height > button.height, panel + " for " + button);
    }

    @Test
    void paintsItsBackgroundUnderTheName() {
        GameWindow gw = new GameWindow();
        gw.setSize(gw.getPreferredSize());
        BufferedImage img = new BufferedImage(gw.getWidth(), gw.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setColor(Color.RED); // what an earlier name left there
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        gw.paintComponent(g);
        g.dispose();
        // The pixel one in from the left and two up from the bottom must show the background
        // rather than the red fill.
        assertEquals(gw.getBackground().getRGB(), img.getRGB(1, img.getHeight() - 2));
    }
}
