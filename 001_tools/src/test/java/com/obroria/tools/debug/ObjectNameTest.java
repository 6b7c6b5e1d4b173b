package com.obroria.tools.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.HierarchyEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.text.StyleConstants;

import org.junit.jupiter.api.Test;

class ObjectNameTest {
    @Test
    void namesControlCharactersAndMouseModifiers() {
        assertEquals("^A", ObjectName.unicodeToString('\u0001'));
        MouseEvent shiftClick = new MouseEvent(new JButton(), MouseEvent.MOUSE_CLICKED, 0,
                InputEvent.SHIFT_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON1);
        String s = ObjectName.awtEvent(shiftClick);
        assertTrue(s.contains("<5,5>(Shift)"), s);
    }

    @Test
    void namesEventsWithoutFlagsAndHiddenStyleKeys() {
        JPanel p = new JPanel();
        String moved = ObjectName.awtEvent(new HierarchyEvent(p, HierarchyEvent.ANCESTOR_MOVED, p, new JPanel()));
        assertTrue(moved.startsWith("ANCESTOR_MOVED[]"), moved);
        // Java 17 keeps the key's name private: the class name and id stand in for it
        assertTrue(ObjectName.object(StyleConstants.Bold).startsWith("javax.swing.text.StyleConstants"));
    }
}
