package com.cymelia.railml;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Rechecks which source controls are enabled on every item state change.
 */
class SourceEnabledListener implements ItemListener {

    @Override
    public void itemStateChanged(ItemEvent arg0) {
        owner.refreshSourceEnabled(arg0);
    }

    final RailMLImportPanel owner;
    SourceEnabledListener (final RailMLImportPanel owner) {this.owner = owner;}

}
