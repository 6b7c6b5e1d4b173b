package com.obroria.tools.geomaps;

import com.obroria.tools.IOUtils;
import com.obroria.tools.Message;

import jaolho.data.lma.LMA;
import jaolho.data.lma.LMAMultiDimFunction;

import java.awt.Point;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Create the converters between a map image and gps coordinates.  Convert back & forth
 * between GPS (degrees lat/long) and image pixels.  Input with class methods <em>unserialize</em>;
 * generate with <em>computeMap</em>.
 *
 */
public class PixGrid implements Serializable {

    /**
     * Changing this value makes earlier serialized files fail to load, and unserialize then
     * returns null.
     */
    static final long serialVersionUID = 1;

    /**
     * Each row is an affine map, e.g. x = xGlatMul*lat + xGlongMul*long + xGcon.
     */
    public double xGlatMul,xGlongMul,xGcon;  // map GPS to X
    public double yGlatMul,yGlongMul,yGcon;  // map GPS to Y
    public double latXMul,latYMul,latCon;  // map XY to Lat
    public double longXMul,longYMul,longCon;  // map XY to Long

    public PixGrid () {
    }

    /**
     * Convert gps coordinates into pixel position.  Note returned point will not
     * be exact, but rounded to integer values.
     * @param gpsLat Latitude in degrees.
     * @param gpsLong Longitude in degrees.
     * @return {@link java.awt.Point}
     */
    public Point pixel (double gpsLat, double gpsLong) {
        // The int cast truncates toward zero, so 12.9 becomes 12 and -0.5 becomes 0.
        return new Point(
            (int)(xGlatMul*gpsLat + xGlongMul*gpsLong + xGcon),
            (int)(yGlatMul*gpsLat + yGlongMul*gpsLong + yGcon)
        );
    }

    /**
     * Convert gps coordinates into pixel position.  Note returned point will not
     * be exact, but rounded to integer values.
     * @param ll gps position in degrees lat/long.
     * @return {@link java.awt.Point}
     */
    public Point pixel (LatLong ll) {
        return pixel(ll.lat,ll.lng);
    }

    /**
     * Convert points in the image into GPS positions.
     * @param x Horizontal position in image pixels (integer value).
     * @param y Vertical position in image pixels (integer value).
     * @return {@link LatLong}
     */
    public LatLong latlong (int x, int y) {
        // Not range-checked; pixels outside the calibrated area extrapolate linearly.
        return new LatLong(
            latXMul*x + latYMul*y + latCon,
            longXMul*x + longYMul*y + longCon
        );
    }

    /**
     * Read in a serialized set of parameters for mapping between pixel and gps coordinates.
     * @param clazz A class used to find the file partly for resource searching.  However, this
     *   argument can be null for ordinary file retrieval.
     * @param locator    File path (relative to directory containing clazz, or an absolute URL.
     * @return {@link PixGrid} object, or null if file is missing or error occurs.
     */
    public static PixGrid unserialize (final Class<?> clazz, final String locator) {
        try (final InputStream istr = IOUtils.getInputStream(clazz,locator)) {
            // The stream is closed here. IO and class errors become null, but a ClassCastException
            // from some other stored object still propagates.
            return unserialize(istr);
        }
        catch (IOException|ClassNotFoundException ex) {
            return null;
        }
    }

    public static PixGrid unserialize (final InputStream stream) throws IOException, ClassNotFoundException {
        // Does not close the stream; the caller owns it.
        final ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(stream));
        return (PixGrid)in.readObject();
    }

    public void serialize(final String fileName) throws IOException {
        // The stream opened here is closed by serialize(OutputStream).
        serialize(new FileOutputStream(fileName));
    }

    public void serialize(final File f) throws IOException {
        serialize(new FileOutputStream(f));
    }

    public void serialize (final OutputStream stream) throws IOException {
        // Closing the ObjectOutputStream flushes the buffer and also closes the caller's stream.
        try (final ObjectOutputStream ostr = new ObjectOutputStream(new BufferedOutputStream(stream))) {
            ostr.writeObject(this);
        }
    }

    @Override
    public String toString () {
        return
            "x from ll  \t" + xGlatMul + "\t" + xGlongMul + "\t" + xGcon + "\n" +
            "y from ll  \t" + yGlatMul + "\t" + yGlongMul + "\t" + yGcon + "\n" +
            "lat from xy\t" + latXMul + "\t" + latYMul + "\t" + latCon + "\n" +
            "lng from xy\t" + longXMul + "\t" + longYMul + "\t" + longCon + "\n"
            ;
    }

    static final double RADIANS_TO_DEGREES = 180/Math.PI;
    static final double TWOPI = 2*Math.PI;

    /**
     * Reduce an angle to the range (-2*PI,2*PI), keeping its sign.
     * @param angle The angle to be normalized.
     * @return double Angle (in radians).
     */
    public static double piedAngle (final double angle) {
        // Java's % keeps the dividend's sign, e.g. -7 gives about -0.717.
        return (angle < 0) ? -(-angle % TWOPI) : angle % TWOPI;
    }

    /**
     * Convert radians to an integer between 0 and 359.
     * @param rad Radians, not necessarily in range of [0,2*PI)
     * @return int
     */
    public static int intDeg (final double rad) {
        // Truncates toward zero before wrapping: -PI/2 gives 360-90 = 270, and the outer %360
        // turns an exact -2*PI (360) back into 0.
        return (rad < 0) ? (360-(int)(-rad * RADIANS_TO_DEGREES)%360)%360 : (int)(rad*RADIANS_TO_DEGREES)%360;
    }

    /**
     * Distance squared.
     * @param x1
     * @param y1
     * @param x2
     * @param y2
     * @return double
     */
    public static double distSq (final int x1, final int y1, final int x2, final int y2) {
        // Computed in int before widening, so a coordinate difference above 46340 overflows.
        return (x1-x2)*(x1-x2) + (y1-y2)*(y1-y2);
    }

    public static class Datum {
        public int pX,pY;
        LatLong g;
        public String comment;
        public static enum Col {X,Y,LAT,LONG};
        public Datum (final int x, final int y, final double lat, final double lng) {
            pX = x;
            pY = y;
            g = new LatLong(lat,lng);
        }
        public Datum (final int x, final int y, final LatLong ll) {
            pX = x;
            pY = y;
            g = ll;
        }
        public double col (final Col column) {
            switch (column) {
                case X: return pX;
                case Y: return pY;
                case LAT: return g.lat;
                case LONG: return g.lng;
            }
            // Reached only if Col gains a constant not handled above; a null column throws at the
            // switch.
            return Double.NaN;
        }
        public void setComment (final String s) {
            comment = s;
        }
        public String getComment () {
            return comment;
        }
        public String toString () {
            return "" + pX + " " + pY + " " + g.latString() + " " + g.longString();
        }
    }

    static class LocalLMA extends LMA {
        public LocalLMA (final LMAMultiDimFunction function, final double[] parameters, final double[][] dataPoints) {
            super(function,parameters,dataPoints);
        }
        protected double calculateIncrementedChi2 () {
            double c2 = super.calculateChi2(incrementedParameters);
            return c2;
        }
    };

    static class DoLMA extends LMAMultiDimFunction {
        /**
         * computeMap reads results from this array after each run, so the fit has to update it in
         * place.
         */
        double[] parms = new double[3];
        Datum[] data;
        DoLMA (final Datum[] input) { data = input; }
        void run(final Datum.Col resInx, final Datum.Col xInx, final Datum.Col yInx) {
            // Reset the start guess so one fit does not seed the next.
            parms[0] = 1; parms[1] = 1; parms[2] = 0;
            final double[][] input = new double[data.length][];
            for (int i=0; i<data.length; ++i)
                input[i] = new double[] {
                    data[i].col(resInx),
                    data[i].col(xInx),
                    data[i].col(yInx)};
            LMA lma = new LocalLMA(this,parms,input);
            lma.fit();
        }
        public double getY (final double[] x, final double[] a) {
            // A linear model with a[2] as the constant: a={2,3,1}, x={4,5} gives 2*4+3*5+1 = 24.
            return a[0]*x[0] + a[1]*x[1] + a[2];
        }
        public double getPartialDerivate (final double[] x, final double[] a, final int parameterIndex) {
            switch (parameterIndex) {
                case 0: return x[0];
                case 1: return x[1];
                case 2: return 1.0;
            }
            throw new RuntimeException("No such parameter index: " + parameterIndex);
        }
    };

    /**
     * Read in the data file, splitting it into points to create the maps, and
     * control points for error checking.
     * @param clazz The class relative to the directory from which the dataFile
     *   is loaded.  Can be null to be ignored.
     * @param dataFile Locator (relative path or absolute URL) of file containing data.
     * @param data ArrayList in which data points are accumulated to create the map.
     * @param tests ArrayList for test data points.
     */
    public static void readData (
        Class<?> clazz, final String dataFile, final ArrayList<Datum> data, final ArrayList<PixGrid.Datum> tests
    ) {
        // Pixel coordinates are unsigned integers and lat/long need a decimal point. A comment,
        // after whitespace, may follow the longitude; a line without one has a null comment.
        final Pattern inpat = Pattern.compile("\\s*(\\d+)\\s+(\\d+)\\s+([\\-+]?\\d+\\.\\d+)\\s+([\\-+]?\\d+\\.\\d+)(?:\\s+(.*))?");
        final Reader reader = IOUtils.getReader(clazz,dataFile);
        try (final BufferedReader brdr = new BufferedReader(reader)) {
            boolean readingTests = false;
            for (String line; (line=brdr.readLine()) != null;) {
                final Matcher m = inpat.matcher(line);
                if (!m.matches()) {
                    // The marker must be the whole line. Every matching line after it is a test
                    // point, with no way back.
                    if (line.equals("#tests")) readingTests = true;
                    continue;
                }
                // A digit run beyond int range throws NumberFormatException, which is not caught
                // here.
                final int x = Integer.parseInt(m.group(1));
                final int y = Integer.parseInt(m.group(2));
                final double gat = Double.parseDouble(m.group(3));
                final double gong = Double.parseDouble(m.group(4));
                final PixGrid.Datum d = new PixGrid.Datum(x,y,gat,gong);
                d.setComment(m.group(5));
                if (readingTests) tests.add(d);
                else data.add(d);
            }
        }
        catch (IOException ex) {
            // fatal always throws, so the lists may keep the lines read before the error.
            fatal(ex);
        }
    }

    /**
     * Always throws after the beep; the cause appears only in the beep text.
     */
    public static void fatal (final Exception ex) {
        Message.beep("Failed w/ " + ex.getLocalizedMessage());
        throw new IllegalStateException("Unexpected PixGrid finding");
    }

    /**
     * Given a set of data samples, perform non-linear least-squares to calculate the
     * parameters relating X&minus;Y pixels to latitude/longitude, in both directions.
     * @param data Sample data.
     * @return {@link PixGrid}
     */
    public static PixGrid computeMap(final ArrayList<PixGrid.Datum> data) {
        final PixGrid map = new PixGrid();
        PixGrid.Datum[] dataarray = new PixGrid.Datum[data.size()];
        PixGrid.DoLMA lma = new PixGrid.DoLMA(data.toArray(dataarray));
        // Each direction is fitted on its own, so pixel() and latlong() are close but not exact
        // inverses. Copy parms right after each run, because the next run overwrites it. At least
        // three points, not all on one line, are needed to fix three parameters.
        lma.run(PixGrid.Datum.Col.X,PixGrid.Datum.Col.LAT,PixGrid.Datum.Col.LONG);
        map.xGlatMul = lma.parms[0]; map.xGlongMul = lma.parms[1]; map.xGcon = lma.parms[2];
        lma.run(PixGrid.Datum.Col.Y,PixGrid.Datum.Col.LAT,PixGrid.Datum.Col.LONG);
        map.yGlatMul = lma.parms[0]; map.yGlongMul = lma.parms[1]; map.yGcon = lma.parms[2];
        lma.run(PixGrid.Datum.Col.LAT,PixGrid.Datum.Col.X,PixGrid.Datum.Col.Y);
        map.latXMul = lma.parms[0]; map.latYMul = lma.parms[1]; map.latCon = lma.parms[2];
        lma.run(PixGrid.Datum.Col.LONG,PixGrid.Datum.Col.X,PixGrid.Datum.Col.Y);
        map.longXMul = lma.parms[0]; map.longYMul = lma.parms[1]; map.longCon = lma.parms[2];
        return map;
    }

    public static ArrayList<String> toStrings (final ArrayList<PixGrid.Datum> data) {
        final ArrayList<String> val = new ArrayList<String>();
        for (PixGrid.Datum d: data)
            val.add(d.toString());
        return val;
    }
}
