/*
 * Forwards each item state change unchanged to the frame's refreshTipoCodiceEnabled; the listener
 * keeps no state beyond its owner.
 */
package com.cymelia.railml;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ItemSelectionListener implements ItemListener {
    final RailMLExportFrame owner;


    ItemSelectionListener ( RailMLExportFrame candidate ) {
        owner = candidate;
    }


    @Override
    public void itemStateChanged ( ItemEvent event ) {
        owner.refreshTipoCodiceEnabled( event);
    }
}
