/*
 * Item listener that hands each item state change, event included, to
 * owner.jCheckBoxRestringiAreaItemStateChanged and keeps no state beyond the owner reference.
 */
package com.cymelia.importazioni.NetworkRail.CIF;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ImportaCIFClosure14 implements ItemListener {
    final ImportaCIF owner;

    ImportaCIFClosure14(ImportaCIF owner) {
        this.owner = owner;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        owner.jCheckBoxRestringiAreaItemStateChanged(e);
    }
}
