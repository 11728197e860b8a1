/*
 * Forwards every action event of the component it is registered on to the import dialog's
 * onTipoCodiceCategoriaChanged.
 */
package com.cymelia.railml;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TipoCodiceCategoriaListener implements ActionListener {

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.onTipoCodiceCategoriaChanged(e);
    }

    final RailMLImportDialog owner;
    TipoCodiceCategoriaListener (final RailMLImportDialog owner) {this.owner = owner;}

}
