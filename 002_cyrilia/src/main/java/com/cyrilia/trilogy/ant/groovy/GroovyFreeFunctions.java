/*
 * Static helpers for Groovy scripts. The m, mm and v overloads format and parse measured values
 * through the default MeasureUnitConversion, and any optional hint is passed straight through to
 * it. t and s convert between whole seconds and "HH:MM:SS" text and undo each other. The pad
 * methods format numbers and objects as text of a fixed width. The two interpolator methods turn a
 * map or a table of sample points into Commons Math functions that can be evaluated at any point.
 */
package com.cyrilia.trilogy.ant.groovy;

import com.google.common.base.Strings;
import com.google.common.collect.Table;
import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;

import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import org.apache.commons.math3.analysis.BivariateFunction;
import org.apache.commons.math3.analysis.UnivariateFunction;
import org.apache.commons.math3.analysis.interpolation.BicubicInterpolator;
import org.apache.commons.math3.analysis.interpolation.BivariateGridInterpolator;
import org.apache.commons.math3.analysis.interpolation.LinearInterpolator;
import org.apache.commons.math3.analysis.interpolation.UnivariateInterpolator;
import org.codehaus.groovy.runtime.StringGroovyMethods;

public class GroovyFreeFunctions {

    /**
     * The one-argument form passes a null hint, so it behaves like the two-argument form called
     * with null.
     */
    public static String m(final String originalUnit) {
        return MeasureUnitConversion.getDefault().suffix(originalUnit, null);
    }

    public static String m(final String originalUnit, final String hint) {
        return MeasureUnitConversion.getDefault().suffix(originalUnit, hint);
    }

    /**
     * Convert a value and label it.
     *
     * @param originalValue value to convert, in units of measure
     * @param originalUnit original unit of measure
     * @return value converted to text, with a unit of measure.
     */
    public static String m(final Number originalValue, final String originalUnit) {
        // originalValue is unboxed with doubleValue before the converter is reached, so a null
        // value throws NullPointerException here.
        return MeasureUnitConversion.getDefault().editingText(originalValue.doubleValue(), originalUnit);
    }

    public static String m(final Number originalValue, final String originalUnit, final String hint) {
        return MeasureUnitConversion.getDefault().editingText(originalValue.doubleValue(), originalUnit, hint);
    }

    /**
     * mm goes through displayText, while m with a value goes through editingText; the hinted and
     * hint-less variants differ only in the extra argument.
     */
    public static String mm(final Number originalValue, final String originalUnit) {
        return MeasureUnitConversion.getDefault().displayText(originalValue.doubleValue(), originalUnit);
    }

    public static String mm(final Number originalValue, final String originalUnit, final String hint) {
        return MeasureUnitConversion.getDefault().displayText(originalValue.doubleValue(), originalUnit, hint);
    }

    /**
     * v works in the other direction from m: it parses edited text given in originalUnit back to a
     * double through editedValue.
     */
    public static double v(final String text, final String originalUnit) {
        return MeasureUnitConversion.getDefault().editedValue(text, originalUnit);
    }

    public static double v(final String text, final String originalUnit, final String hint) {
        return MeasureUnitConversion.getDefault().editedValue(text, originalUnit, hint);
    }

    public static String t(final Number time) {
        // intValue truncates any fraction, so 90.9 gives "00:01:30". Hours do not wrap at 24, so
        // 90000 gives "25:00:00".
        int t = time.intValue();
        // A negative time is formatted as its absolute value with a leading minus; -60 gives
        // "-00:01:00".
        if (t < 0)
            return  "-" + t(-t);
        else
            return String.format("%02d:%02d:%02d", t / 3600, (t / 60) % 60, t % 60);
    }

    /**
     * s is the inverse of t, so "-00:01:00" gives -60. It needs at least three colon-separated
     * fields and ignores any fields after the third. Fewer fields throw
     * ArrayIndexOutOfBoundsException, and spaces inside a field throw NumberFormatException.
     */
    public static double s(String time) {
        time = time.trim();
        if (time.startsWith("-"))
            return -s(time.substring(1));
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Integer.parseInt(parts[2]);
    }

    public static String pad(final Integer self, int digits) {
        // padStart only adds leading zeros and never truncates, so pad(7, 3) gives "007" and
        // pad(1234, 2) gives "1234". A null self fails on unboxing.
        return Strings.padStart(Integer.toString(self), digits, '0');
    }

    public static String padLeft(final Object self, int numberOfCharacters, String padding) {
        // Objects.toString turns a null self into the text "null", which is then padded like any
        // other string.
        return StringGroovyMethods.padLeft(Objects.toString(self), numberOfCharacters, padding);
    }

    public static String padLeft(final Object self, int numberOfCharacters) {
        return StringGroovyMethods.padLeft(Objects.toString(self), numberOfCharacters);
    }

    public static String padRight(final Object self, int numberOfCharacters, String padding) {
        return StringGroovyMethods.padRight(Objects.toString(self), numberOfCharacters, padding);
    }

    public static String padRight(final Object self, int numberOfCharacters) {
        return StringGroovyMethods.padRight(Objects.toString(self), numberOfCharacters);
    }

    /**
     * Keys become x values in the map's iteration order. LinearInterpolator requires at least two
     * points with strictly increasing x, so the map must iterate in ascending key order. The
     * function it returns throws for arguments outside the key range.
     */
    public static UnivariateFunction interpolator(Map<Number, Number> points) {
        final UnivariateInterpolator interpolator = new LinearInterpolator();

        double[] xval = new double[points.size()];
        double[] yval = new double[points.size()];

        int i = 0;
        for (Map.Entry<Number, Number> entry : points.entrySet()) {
            xval[i] = entry.getKey().doubleValue();
            yval[i] = entry.getValue().doubleValue();
            i++;
        }

        // For example, {0: 0, 10: 100} gives a function whose value at 2.5 is 25.
        return interpolator.interpolate(xval, yval);
    }

    public static BivariateFunction interpolator(Table<Number, Number, Number> points) {
        final BivariateGridInterpolator interpolator = new BicubicInterpolator();
        // The grid axes are sorted because the bicubic interpolator needs strictly increasing
        // coordinates. Sorting uses natural ordering, so mixing key types such as Integer and
        // Double throws ClassCastException.
        final Number[] rows = points.rowKeySet().stream().sorted().toArray(Number[]::new);
        final Number[] columns = points.columnKeySet().stream().sorted().toArray(Number[]::new);
        final double[] xval = Stream.of(rows).mapToDouble(it -> it.doubleValue()).toArray();
        final double[] yval = Stream.of(columns).mapToDouble(it -> it.doubleValue()).toArray();
        final double[][] fval = new double[xval.length][yval.length];

        for (int x = 0; x < xval.length; x++)
            for (int y = 0; y < yval.length; y++) {
                final Number val = points.get(rows[x], columns[y]);
                // A sparse table is filled out to the full grid. Each missing cell becomes 0 and
                // pulls the surface toward zero near that cell.
                if (val != null) {
                    fval[x][y] = val.doubleValue();
                } else {
                    fval[x][y] = 0F;
                }
            }

        return interpolator.interpolate(xval, yval, fval);
    }

}
