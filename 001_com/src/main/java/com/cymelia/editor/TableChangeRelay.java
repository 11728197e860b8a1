package com.cymelia.editor;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Refreshes the row count label of the timetable frame whenever its table model changes.
 */
class TableChangeRelay implements TableModelListener {

    final TimetableFrame frame;

    TableChangeRelay(TimetableFrame frame) {
        this.frame = frame;
    }

    @Override
    public void tableChanged(TableModelEvent e) {
        // Every kind of change refreshes the label; the event itself is not examined.
        frame.refreshRowCountLabel();
    }
}
