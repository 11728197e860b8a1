/*
 * Forwards every action event of the component it is registered on to the import dialog's
 * onBrowseLogFile.
 */
package com.cymelia.railml;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BrowseLogFileListener implements ActionListener {

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.onBrowseLogFile(e);
    }

    final RailMLImportDialog owner;
    BrowseLogFileListener (final RailMLImportDialog owner) {this.owner = owner;}

}
