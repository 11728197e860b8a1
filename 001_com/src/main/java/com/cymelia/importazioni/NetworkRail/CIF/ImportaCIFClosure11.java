/*
 * Item listener that hands each item state change, event included, to
 * owner.jCheckBoxScriviCRSItemStateChanged and keeps no state beyond the owner reference.
 */
package com.cymelia.importazioni.NetworkRail.CIF;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ImportaCIFClosure11 implements ItemListener {
    final ImportaCIF owner;

    ImportaCIFClosure11(ImportaCIF owner) {
        this.owner = owner;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        owner.jCheckBoxScriviCRSItemStateChanged(e);
    }
}
