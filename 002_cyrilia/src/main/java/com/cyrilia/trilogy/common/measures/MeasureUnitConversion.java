/*
 * Defines how a measured value stored in an original unit is turned into display text and editing
 * text and back again. Implementations are registered in the NetBeans lookup folder named by PATH.
 * The static helpers resolve the active conversion: the global Lookup instance if one exists,
 * otherwise the calling thread's bound one, which starts as metric. fromString parses user text by
 * stripping the first matching unit suffix among the registered conversions and delegating to that
 * conversion, falling back to a plain number. Overloads without hint or normalize pass null or
 * skip normalization.
 */
package com.cyrilia.trilogy.common.measures;

import com.cyrilia.trilogy.common.measures.impl.ImperialMeasureUnitConversion;
import com.cyrilia.trilogy.common.measures.impl.MetricMeasureUnitConversion;
import com.cyrilia.trilogy.common.measures.spi.MeasureUnitConverter;

import java.util.Objects;

import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;

public interface MeasureUnitConversion {
    String getName();
    /**
     * Returns a text to display
     * @param originalValue in original/specified unit
     * @param originalUnit
     * @param hint
     * @return
     */
    String displayText(double originalValue,String originalUnit,String hint);

    default String displayText(double originalValue,String originalUnit){
        return displayText(originalValue,originalUnit,null);
    }

    static String toString(double originalValue,String originalUnit) {
        return getDefault().displayText(originalValue,originalUnit);
    }

    static String toString(double originalValue,String originalUnit,String hint) {
        return getDefault().displayText(originalValue,originalUnit,hint);
    }

    static double fromString(String string, String destinationUnit) {
        return fromString(string,destinationUnit,null);
    }

    static double fromString(String string, String destinationUnit, String hint) {
        // The text is lowercased first, so a suffix matches only if the conversion returns it in
        // lower case; the error message also shows the lowercased text.
        string = string.toLowerCase();
        // The first registered conversion, in lookup order, whose suffix ends the text wins, and
        // the remaining ones are not tried.
        for (MeasureUnitConversion measureUnitConversion : Lookups.forPath(PATH).lookupAll(MeasureUnitConversion.class)) {
            String suffix = measureUnitConversion.suffix(destinationUnit,hint);
            if (string.endsWith(suffix)) {
                // For "12.5 km" with suffix "km", "12.5" is parsed by that conversion and returned
                // in destinationUnit.
                string = string.substring(0,string.length()-suffix.length()).trim();
                return measureUnitConversion.editedValue(string,destinationUnit,hint);
            }
        }

        // When no suffix matched, the text must be a plain number, and it is returned unconverted
        // as a value in destinationUnit.
        try {
            return Double.parseDouble(string);
        }catch(NumberFormatException ex) {
            throw new NumberFormatException("\"" + string + "\" is not a valid value for unit '" + destinationUnit + "'");
        }
    }
    /**
     * Returns text to be used in editing fields
     * @param originalValue in original/specified unit
     * @param originalUnit
     * @param hint
     * @return
     */
    String editingText(double originalValue,String originalUnit,String hint);
    default String editingText(double originalValue,String originalUnit) {
        return editingText(originalValue,originalUnit,null);
    }
    /**
     * Returns edited value converted to original unit
     * @param text
     * @param originalUnit
     * @param hint
     * @return
     */
    double editedValue(String text,String originalUnit,String hint);

    /**
     * With normalize set, the parsed value is also rounded through normalize to the precision of
     * the editing text.
     */
    default double editedValue(String text,String originalUnit,String hint, boolean normalize){
       if (normalize) {
           return normalize(editedValue(text,originalUnit,hint),originalUnit,hint);
       } else {
           return editedValue(text, originalUnit, hint);
       }
    }


    default double editedValue(String text,String originalUnit){
        return editedValue(text,originalUnit,null);
    }

    default double editedValue(String text,String originalUnit, boolean normalize){
        return editedValue(text,originalUnit,null,normalize);
    }

    /**
     * Converts original value to whatever value you will display
     * @param originalValue in original/specified unit
     * @param originalUnit
     * @param hint
     * @return
     */
    double displayValue(double originalValue,String originalUnit,String hint);
    default double displayValue(double originalValue,String originalUnit){
        return displayValue(originalValue,originalUnit,null);
    }
    /**
     * Converts value to original unit
     * @param displayValue
     * @param originalUnit
     * @param hint
     * @return
     */
    double originalValue(double displayValue,String originalUnit,String hint);
    default double originalValue(double displayValue,String originalUnit){
        return originalValue(displayValue,originalUnit,null);
    }
    /**
     * Returns original value normalized, i.e. limited to precision
     * @param originalValue
     * @param originalUnit
     * @param hint
     * @return
     */
    default double normalize(double originalValue,String originalUnit,String hint){
        // Round-trips through the editing text, so precision is whatever editingText keeps: if it
        // shows two decimals, 1.23456 becomes "1.23" and parses back to 1.23.
        return editedValue(editingText(originalValue,originalUnit,hint),originalUnit,hint);
    }
    default double normalize(double originalValue,String originalUnit){
        return normalize(originalValue,originalUnit,null);
    }

    String suffix(String destinationUnit, String hint);

    MeasureUnitConverter getConverter(String originalUnit,String destinationUnit);
    MeasureUnitConverter getConverter(String unit);

    /**
     * A conversion in the given lookup takes precedence; otherwise the default is used.
     */
    static MeasureUnitConversion fromLookup(Lookup lookup){
        MeasureUnitConversion res = lookup.lookup(MeasureUnitConversion.class);
        if (res!=null) {
            return res;
        }
        return getDefault();
    }

    /**
     * Matches on toString(), not getName(); a null name returns the first registered conversion,
     * and an unknown name throws IllegalArgumentException.
     */
    static MeasureUnitConversion byName(String measureUnitConversionName) {
        for (MeasureUnitConversion measureUnitConversion : Lookups.forPath(PATH).lookupAll(MeasureUnitConversion.class)) {
            if (measureUnitConversionName==null || measureUnitConversionName.equals(measureUnitConversion.toString())) {
                return measureUnitConversion;
            }
        }
        throw new IllegalArgumentException("Unknown MeasureUnitConversion '" + measureUnitConversionName + "'");
    }

    String PATH =  "MeasureUnitConversion";

    /**
     * A globally registered instance overrides the thread-bound one, so setDefault changes the
     * result only when the global Lookup has none.
     */
    static MeasureUnitConversion getDefault() {
        MeasureUnitConversion defaultInstance = Lookup.getDefault().lookup(MeasureUnitConversion.class);
        if (defaultInstance!=null) {
            return defaultInstance;
        }
        return ThreadBoundMeasureUnitConversion.get();
    }

    /**
     * Affects only the current thread and threads it creates afterwards; null is rejected with a
     * NullPointerException.
     */
    static void setDefault(MeasureUnitConversion measureUnitConversion) {
        ThreadBoundMeasureUnitConversion.set(Objects.requireNonNull(measureUnitConversion));
    }

    /**
     * Sets current MeasureUnitConversion by name
     */
    static void setDefault(String measureUnitConversionName) {
        setDefault(byName(measureUnitConversionName));
    }

    /**
     * Shared constants created when the interface is initialized; they are separate instances from
     * the thread-bound default.
     */
    MeasureUnitConversion METRIC = new MetricMeasureUnitConversion();
    MeasureUnitConversion UK = new ImperialMeasureUnitConversion();
}
