/*
 * Forwards every item state change of the component it is registered on to the import dialog's
 * onPeriodicitaFamigliaChanged.
 */
package com.cymelia.railml;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class PeriodicitaFamigliaListener implements ItemListener {

    @Override
    public void itemStateChanged(ItemEvent e) {
        owner.onPeriodicitaFamigliaChanged(e);
    }

    final RailMLImportDialog owner;
    PeriodicitaFamigliaListener (final RailMLImportDialog owner) {this.owner = owner;}

}
