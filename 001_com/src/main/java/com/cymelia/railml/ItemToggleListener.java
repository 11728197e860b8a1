/*
 * Forwards each item state change unchanged to the frame's refreshTipoCodiceEnabled2; the listener
 * keeps no state beyond its owner.
 */
package com.cymelia.railml;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ItemToggleListener implements ItemListener {
    final RailMLExportFrame owner;


    ItemToggleListener ( RailMLExportFrame candidate ) {
        owner = candidate;
    }


    @Override
    public void itemStateChanged ( ItemEvent event ) {
        owner.refreshTipoCodiceEnabled2( event);
    }
}
