/*
 * Forwards every item state change of the component it is registered on to the import dialog's
 * onForzaCategoriaChanged.
 */
package com.cymelia.railml;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ForzaCategoriaListener implements ItemListener {

    @Override
    public void itemStateChanged(ItemEvent e) {
        owner.onForzaCategoriaChanged(e);
    }

    final RailMLImportDialog owner;
    ForzaCategoriaListener (final RailMLImportDialog owner) {this.owner = owner;}

}
