/*
 * Passes each item state change, selection or deselection, to the import panel's
 * refreshTipoCodiceEnabled.
 */
package com.cymelia.railml;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class TipoCodiceEnabledListener implements ItemListener {

    @Override
    public void itemStateChanged(ItemEvent e) {
        owner.refreshTipoCodiceEnabled(e);
    }

    final RailMLImportPanel owner;
    TipoCodiceEnabledListener (final RailMLImportPanel owner) {this.owner = owner;}

}
