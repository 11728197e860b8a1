/*
 * Forwards every action event of the import button it is registered on to the import dialog's
 * onImportClick.
 */
package com.cymelia.railml;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImportButtonListener implements ActionListener {

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.onImportClick(e);
    }

    final RailMLImportDialog owner;
    ImportButtonListener (final RailMLImportDialog owner) {this.owner = owner;}

}
