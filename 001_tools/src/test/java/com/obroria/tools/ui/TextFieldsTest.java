/*
 * Checks TextFields on the two fields of page.html. Fields are read by name, and setText fires one
 * property change carrying the new value. Edits made directly to the document reach only the
 * writable field.
 */
package com.obroria.tools.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.Document;

import org.junit.jupiter.api.Test;

class TextFieldsTest {
    @Test
    void findsFieldsAndGuardsUnwritableOnes() throws Exception {
        HTMLPane pane = new HTMLPane();
        pane.loadDocument(TextFieldsTest.class, "resource:page.html");
        TextFields tf = new TextFields(pane);
        assertEquals(2, tf.getFields().length);
        TextFields.Field name = tf.getField("name");
        TextFields.Field number = tf.getField("number");
        assertEquals("Bob", name.getText());
        assertEquals("42", number.getText());

        List<Object> heard = new ArrayList<>();
        name.addPropertyChangeListener(e -> heard.add(e.getNewValue()));
        name.setText("Alice");
        assertEquals("Alice", name.getText());
        assertEquals(List.of("Alice"), heard);

        // typing goes through the document: only writable fields take it
        Document doc = pane.getDocument();
        // span().left + 1 puts the insertion inside each field's text. The number field keeps 42,
        // while the name field takes the x after its first letter.
        doc.insertString(number.span().left + 1, "x", null);
        assertEquals("42", number.getText());
        doc.insertString(name.span().left + 1, "x", null);
        assertEquals("Axlice", name.getText());
        name.setText("A");
        assertFalse(name.isIsEmpty()); // one character is not empty
    }
}
