package com.obroria.tools.geomaps;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>Simple object for holding lat/long coordinates and converting between them and strings.</p>
 * <p>Note java.text.DecimalFormat is rather slow! So, rather than create several on-the-fly
 * for each object, do them at init time and keep them around.</p>
 *
 */
public class LatLong {

    /** Latitude in decimal degrees. */
    public double lat;

    /** Longitude in decimal degrees. */
    public double lng;

    /** Decimal formatter for showing degrees for display, with a decimal point in every locale. */
    public final static DecimalFormat fmtLL = (DecimalFormat)NumberFormat.getInstance(Locale.ROOT);

    /** Static initializer for the formats. */
    static {
        // Always eight fractional digits and no grouping, e.g. 45.5 formats as 45.50000000. This
        // one formatter is shared by every instance, and DecimalFormat is not synchronized.
        fmtLL.applyPattern("##0.00000000");
    }

    /** Input format for lat/long coordinates. */
    static Pattern parseLL = Pattern.compile(
        "[^\\-+0-9]*([\\-+]?[0-9]+\\.[0-9]+)[^\\-+0-9]*([\\-+]?[0-9]+\\.[0-9]+)(\\z|[^0-9])");

    /**
     * Construct from a String consisting of two latitude & longitude values separated by a comma.
     * @param llin String to be parsed.
     */
    public LatLong (String llin) {
        Matcher m = parseLL.matcher(llin);
        // lookingAt anchors only at the start, so text after the second number is ignored. Both
        // numbers need a decimal point: "(45.5, -122.25)" parses, but "45,-122" does not.
        if (!m.lookingAt()) {
            // A failed parse leaves NaN rather than throwing, and valid() then returns false.
            lat = lng = Double.NaN;
        }
        else {
            lat = Double.parseDouble(m.group(1));
            lng = Double.parseDouble(m.group(2));
        }
    }

    /**
     * Construct from two strings for latitude & longitude.
     * @param latSin Latitude.
     * @param longSin Longitude.
     * @throws NumberFormatException
     */
    public LatLong (String latSin, String longSin) {
        // Throws NumberFormatException on bad text and NullPointerException on null.
        lat = Double.parseDouble(latSin);
        lng = Double.parseDouble(longSin);
    }

    /**
     * Construct from two positions for latitude & longitude.
     * @param latin Latitude.
     * @param longin Longitude.
     */
    public LatLong (double latin, double longin) {
        lat = latin;
        lng = longin;
    }

    public boolean valid () {
        // The bounds are inclusive. NaN fails every comparison, so an unparsed value is never
        // valid.
        return -90 <= lat && lat <= 90 && -180 <= lng && lng <= 180;
    }

    /**
     * Formatted latitude.
     * @return String
     */
    public String latString () {
        return fmtLL.format(lat);
    }

    /**
     * Formatted longitude.
     * @return String
     */
    public String longString () {
        return fmtLL.format(lng);
    }

    /**
     * Latitude in decimal degrees.
     * @return double
     */
    public double getLat() {
        return lat;
    }

    /**
     * Longitude in decimal degrees.
     * @return  double
     */
    public double getLong() {
        return lng;
    }

    /**
     * String representation as a string containing latitude & longitude separated by a comma.
     */
    @Override
    public String toString () {
        return latString() + "," + longString();
    }

    /**
     * A URL for opening a Google Maps viewer on this point.
     * @return String
     */
    public String toGoogleMap () {
        return "http://maps.google.com/?ll=" + toString() + "&t=h&z=17";
    }
}
