package com.cymelia.bulkedit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Hands the click to the family editor's copy-all command for the edited families.
 */
class CopyAllEditingListener implements ActionListener {

    final FamigliaBulkEditor target;

    CopyAllEditingListener(FamigliaBulkEditor target) {
        this.target = target;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Only forwards the event; the editor decides which families and what to copy.
        target.copyAllEditingList(e);
    }
}
