/*
 * Relays every action event it receives to the target platform table frame's
 * onCollectionFilterChanged, which holds all of the handling logic.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CollectionFilterListener implements ActionListener {
    final PlatformTableFrame target;

    CollectionFilterListener(PlatformTableFrame target) {
        this.target = target;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        target.onCollectionFilterChanged(ev);
    }
}
