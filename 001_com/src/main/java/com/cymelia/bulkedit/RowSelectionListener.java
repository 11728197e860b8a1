package com.cymelia.bulkedit;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Relays every selection change to the family editor so the interpolated list follows the
 * selected rows.
 */
class RowSelectionListener implements ListSelectionListener {

    final FamigliaBulkEditor target;

    /**
     * Runs for every selection event, including those fired while a drag is still adjusting, so
     * the refresh can run many times per gesture.
     */
    RowSelectionListener(FamigliaBulkEditor target) {
        this.target = target;
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        target.refreshInterpolatedSelection();
    }
}
