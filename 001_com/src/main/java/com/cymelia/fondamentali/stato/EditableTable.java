package com.cymelia.fondamentali.stato;

import javax.swing.JTable;

/**
 * Table for editing: typing starts editing the selected cell, and an edit is committed when the
 * table loses focus.
 */
public class EditableTable extends JTable {

    public EditableTable() {
        super();
        setSurrendersFocusOnKeystroke(true);
        putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
    }
}
