package com.cymelia.editor;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Forwards every item event to the editor's code-type handler, both select and deselect.
 */
class ItemStateRelay implements ItemListener {

    final ArchiEditor target;

    ItemStateRelay(ArchiEditor target) {
        this.target = target;
    }

    @Override
    public void itemStateChanged(ItemEvent event) {
        // Any check on getStateChange is left to onTipoCodiceChanged, which receives every event.
        target.onTipoCodiceChanged(event);
    }
}
