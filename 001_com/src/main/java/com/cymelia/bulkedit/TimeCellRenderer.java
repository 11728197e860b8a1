package com.cymelia.bulkedit;

import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.JTable;

/**
 * Paints a stop type cell: the kept stop types as a summary, a chosen type in the edited colour.
 */
class TimeCellRenderer extends TimetableCellRenderer {
    private final ResourceBundle testi;

    TimeCellRenderer(ResourceBundle testi) {
        this.testi = testi;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Component rv = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // Only a chosen stop type gets the edited colour. A kept summary, null or any other value
        // keeps the base renderer's background.
        if (value instanceof TimeValue && !((TimeValue) value).isUnchanged())
            rv.setBackground(SELECTED_EDITED_BACKGROUND_COLOR);
        return rv;
    }
}
