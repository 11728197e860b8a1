/*
 * Forwards every item state change of the component it is registered on to the import dialog's
 * onAutoTipoCodiceChanged.
 */
package com.cymelia.railml;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class AutoTipoCodiceListener implements ItemListener {

    @Override
    public void itemStateChanged(ItemEvent e) {
        owner.onAutoTipoCodiceChanged(e);
    }

    final RailMLImportDialog owner;
    AutoTipoCodiceListener (final RailMLImportDialog owner) {this.owner = owner;}

}
