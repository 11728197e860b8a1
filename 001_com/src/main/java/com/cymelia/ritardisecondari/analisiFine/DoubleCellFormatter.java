/*
 * Swing table renderer that shows Double values with a fixed number of decimal places and hands
 * every other value to the default renderer unchanged.
 */
package com.cymelia.ritardisecondari.analisiFine;

import java.awt.Component;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class DoubleCellFormatter extends DefaultTableCellRenderer {
    
    private final NumberFormat doubleFormatter;
    
    /**
     * A negative count is clamped to 0. With 2 the pattern is "#0.00", so 3.14159 shows as "3.14"
     * and 0.5 as "0.50". With 0 the pattern is "#0", with no decimal point.
     */
    public DoubleCellFormatter(int numDecDigits) {
        if (numDecDigits<0)
            numDecDigits = 0;
        String pattern;
        if (numDecDigits>0)
            pattern = "#0.";
        else
            pattern = "#0";
        for (int i=0; i<numDecDigits; i++)
            pattern += "0";
        doubleFormatter = new DecimalFormat(pattern);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Null, Float, Integer and other non-Double values are rendered unformatted by the
        // superclass.
        if (value==null || !(value instanceof Double))
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        String newValue = doubleFormatter.format((Double)value);
        return super.getTableCellRendererComponent(table, newValue, isSelected, hasFocus, row, column);
    }
    
}
