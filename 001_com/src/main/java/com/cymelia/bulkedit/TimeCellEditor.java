package com.cymelia.bulkedit;

import java.util.List;
import java.util.ResourceBundle;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

/**
 * Edits a stop type cell by choosing one of the options.
 */
class TimeCellEditor extends DefaultCellEditor {
    private final ResourceBundle testi;

    TimeCellEditor(ResourceBundle testi, List<TimeValue> options) {
        // The combo lists the options in the given order; with TimeValue.buildOptions the keep
        // option comes first.
        super(new JComboBox<>(options.toArray(new TimeValue[0])));
        this.testi = testi;
    }
}
