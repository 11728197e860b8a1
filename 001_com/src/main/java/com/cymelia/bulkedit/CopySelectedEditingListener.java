package com.cymelia.bulkedit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Hands the click to the family editor's copy command for the selected edited families.
 */
class CopySelectedEditingListener implements ActionListener {

    final FamigliaBulkEditor target;

    CopySelectedEditingListener(FamigliaBulkEditor target) {
        this.target = target;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Only forwards the event; the editor reads the current selection itself.
        target.copySelectedEditingList(e);
    }
}
