/*
 * XStream single-value converter between double fractions and percent text.
 */
package com.cyrilia.trilogy;

import com.thoughtworks.xstream.converters.SingleValueConverter;

public class PercentageSingleValueConverter implements SingleValueConverter {

    @Override
    public String toString(Object obj) {
        // Multiplies by 100 and keeps one decimal, e.g. 0.125 becomes "12.5%"; any argument that
        // is not a Double fails the cast.
        return String.format("%2.1f%%", ((Double) obj) * 100);
    }

    @Override
    public Object fromString(String text) {
        text = text.trim();
        if (text.endsWith("%")) {
            // A leading sign means a change relative to 1, so "+10%" gives 1.1 and "-10%" gives
            // 0.9. "25%" gives 0.25, and text without % is parsed as is.
            if (text.startsWith("+") || text.startsWith("-")) {
                double sign = text.startsWith("+")?+1:-1;
                double deltaFactor = (Double.parseDouble(text.substring(1, text.length() - 1))) / 100.0;
                return 1 + sign * deltaFactor;
            } else {
                double factor = Double.parseDouble(text.substring(0, text.length() - 1)) / 100.0;
                return factor;
            }            
        } else {
            return Double.parseDouble(text);
        }        
    }

    @Override
    public boolean canConvert(Class type) {
        return double.class.equals(type) || Double.class.equals(type);
    }
    
}
