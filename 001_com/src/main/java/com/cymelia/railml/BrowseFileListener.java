/*
 * Forwards every action event of the component it is registered on to the import dialog's
 * onBrowseFile.
 */
package com.cymelia.railml;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BrowseFileListener implements ActionListener {

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.onBrowseFile(e);
    }

    final RailMLImportDialog owner;
    BrowseFileListener (final RailMLImportDialog owner) {this.owner = owner;}

}
