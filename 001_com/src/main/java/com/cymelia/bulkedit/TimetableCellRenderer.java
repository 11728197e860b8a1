/*
 * Paints timetable cells so that cells holding an explicit user value stand out from cells whose
 * rows keep their own values. The default renderer builds the component first, then the cell's
 * EditableTimeValue picks the colours.
 */
package com.cymelia.bulkedit;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

public class TimetableCellRenderer extends DefaultTableCellRenderer {
    static final Color SELECTED_EDITED_BACKGROUND_COLOR = new Color(0, 0x88, 0);

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Component rv = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        // Values that are not EditableTimeValue, including null, are painted like range-mode
        // cells.
        boolean useRange = true;
        if (value instanceof EditableTimeValue) {
            useRange = ((EditableTimeValue) value).isUseRange();
        }

        if (useRange) {
            if (isSelected || hasFocus) {
                rv.setBackground(table.getSelectionBackground());
                rv.setForeground(table.getSelectionForeground());
            }
            else {
                Color foreground = table.getForeground();
                rv.setForeground(foreground);
                if (row % 2 == 0) {
                    // Even rows take the look-and-feel table background, copied into a new opaque
                    // Color from its RGB value; odd rows use the alternate row colour.
                    java.awt.Color bg = javax.swing.UIManager.getDefaults().getColor("Table:\"Table.cellRenderer\".background");
                    rv.setBackground(new java.awt.Color(bg.getRGB()));
                }
                else {
                    rv.setBackground(UIManager.getDefaults().getColor("Table.alternateRowColor"));
                }
            }
        }
        else {
            // Edited cells keep the selection background when selected but show lighter green
            // text; unselected, they get the green background with normal text.
            if (isSelected || hasFocus) {
                rv.setBackground(table.getSelectionBackground());
                rv.setForeground(SELECTED_EDITED_BACKGROUND_COLOR.brighter());
            }
            else {
                Color foreground = table.getForeground();
                rv.setForeground(foreground);
                rv.setBackground(SELECTED_EDITED_BACKGROUND_COLOR);
            }
        }

        return rv;
    }
}
