/*
 * Passes each item state change, selection or deselection, to the import panel's
 * refreshCategoriaEnabled.
 */
package com.cymelia.railml;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class CategoriaEnabledListener implements ItemListener {

    @Override
    public void itemStateChanged(ItemEvent e) {
        owner.refreshCategoriaEnabled(e);
    }

    final RailMLImportPanel owner;
    CategoriaEnabledListener (final RailMLImportPanel owner) {this.owner = owner;}

}
