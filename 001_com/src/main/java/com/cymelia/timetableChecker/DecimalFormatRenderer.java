package com.cymelia.timetableChecker;

import java.text.DecimalFormat;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows numbers right aligned with two decimals; other values are shown as they are.
 */
class DecimalFormatRenderer extends DefaultTableCellRenderer {

    /**
     * DecimalFormat is not thread safe, and this shared instance assumes all calls come from the
     * Swing event thread.
     */
    private static final DecimalFormat FORMAT = new DecimalFormat("0.00");

    DecimalFormatRenderer() {
        setHorizontalAlignment(SwingConstants.RIGHT);
    }

    @Override
    protected void setValue(Object value) {
        // Null shows as an empty cell rather than the text "null".
        setText(value instanceof Number ? FORMAT.format(value) : (value == null ? "" : value.toString()));
    }
}
