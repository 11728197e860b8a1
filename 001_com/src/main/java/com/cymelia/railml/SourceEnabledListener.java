/*
 * Passes each item state change, selection or deselection, to the import panel's
 * refreshSourceEnabled.
 */
package com.cymelia.railml;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class SourceEnabledListener implements ItemListener {

    @Override
    public void itemStateChanged(ItemEvent e) {
        owner.refreshSourceEnabled(e);
    }

    final RailMLImportPanel owner;
    SourceEnabledListener (final RailMLImportPanel owner) {this.owner = owner;}

}
