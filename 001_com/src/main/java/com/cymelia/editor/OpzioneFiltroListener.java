/*
 * Forwards every item state change it receives to the target platform table frame's
 * onOpzioneFiltroChanged, passing the event on unchanged.
 */
package com.cymelia.editor;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class OpzioneFiltroListener implements ItemListener {
    final PlatformTableFrame target;

    OpzioneFiltroListener(PlatformTableFrame target) {
        this.target = target;
    }

    @Override
    public void itemStateChanged(ItemEvent ev) {
        target.onOpzioneFiltroChanged(ev);
    }
}
