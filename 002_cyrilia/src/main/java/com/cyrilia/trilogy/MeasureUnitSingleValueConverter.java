/*
 * Converts a double to its decimal text, and parses text into a double through
 * MeasureUnitConversion, targeting the destination unit given at construction.
 */
package com.cyrilia.trilogy;

import com.thoughtworks.xstream.converters.SingleValueConverter;
import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;

public class MeasureUnitSingleValueConverter implements SingleValueConverter {

    private final String destinationUnit;
    /**
     * Passed unchanged to MeasureUnitConversion.fromString; the one-argument constructor leaves it
     * null.
     */
    private final String hint;
    
    public MeasureUnitSingleValueConverter(String destinationUnit, String hint) {
        this.destinationUnit = destinationUnit;
        this.hint = hint;
    }

    public MeasureUnitSingleValueConverter(String destinationUnit) {
        this.destinationUnit = destinationUnit;
        this.hint = null;
    }
    
    @Override
    public String toString(Object obj) {
        // Written without a unit, as Double.toString gives it, so 1.5 becomes "1.5".
        return Double.toString(((Double) obj).doubleValue());
    }

    @Override
    public Object fromString(String str) {
        return MeasureUnitConversion.fromString(str, destinationUnit, hint);
    }

    @Override
    public boolean canConvert(Class type) {
        return double.class.equals(type) || Double.class.equals(type);
    }

}
