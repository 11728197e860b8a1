package com.cymelia.fondamentali.stato;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * Table for editing: typing starts editing the selected cell, and an edit is committed when the
 * table loses focus.
 */
public class EditableTable extends JTable {

    public EditableTable() {
        super();
        setSurrendersFocusOnKeystroke(true);
        // Commits the edit in progress when focus leaves the table, instead of leaving the editor
        // open.
        putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
    }

    public EditableTable(TableModel model) {
        this();
        setModel(model);
    }
}
