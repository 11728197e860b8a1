package com.cymelia.railml;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Rechecks which code type controls are enabled on every item state change.
 */
class TipoCodiceEnabledListener implements ItemListener {

    @Override
    public void itemStateChanged(ItemEvent arg0) {
        owner.refreshTipoCodiceEnabled(arg0);
    }

    final RailMLImportPanel owner;
    TipoCodiceEnabledListener (final RailMLImportPanel owner) {this.owner = owner;}

}
