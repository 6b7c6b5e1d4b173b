/*
 * Checks that LatLong formats and parses with a decimal point even when the default locale, here
 * German, writes decimals with a comma. The old locale is restored in finally so that other tests
 * run under it.
 */
package com.obroria.tools.geomaps;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class LatLongTest {
    @Test
    void formatsWithAPointInEveryLocale() {
        Locale was = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY); // before LatLong makes its formatter
        try {
            LatLong ll = new LatLong(45.5, -122.25);
            assertEquals("45.50000000", ll.latString());
            LatLong back = new LatLong(ll.latString() + ", " + ll.longString());
            assertEquals(-122.25, back.lng);
        } finally {
            Locale.setDefault(was);
        }
    }
}
