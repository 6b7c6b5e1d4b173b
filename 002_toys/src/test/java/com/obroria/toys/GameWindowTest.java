package com.obroria.toys;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;

import org.junit.jupiter.api.Test;

class GameWindowTest {
    @Test
    void preferredSizeHoldsTheButton() {
        GameWindow gw = new GameWindow();
        Dimension panel = gw.getPreferredSize(), button = gw.clickme.getPreferredSize();
        assertTrue(panel.width > button.width && panel.height > button.height, panel + " for " + button);
    }
}
