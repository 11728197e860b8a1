/*
 * Forwards every action event of the component it is registered on to the import dialog's
 * onImportaPeriodicitaChanged.
 */
package com.cymelia.railml;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImportaPeriodicitaListener implements ActionListener {

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.onImportaPeriodicitaChanged(e);
    }

    final RailMLImportDialog owner;
    ImportaPeriodicitaListener (final RailMLImportDialog owner) {this.owner = owner;}

}
