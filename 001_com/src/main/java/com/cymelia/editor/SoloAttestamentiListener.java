/*
 * Forwards every item state change it receives to the target platform table frame's
 * onSoloAttestamentiChanged, passing the event on unchanged.
 */
package com.cymelia.editor;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class SoloAttestamentiListener implements ItemListener {
    final PlatformTableFrame target;

    SoloAttestamentiListener(PlatformTableFrame target) {
        this.target = target;
    }

    @Override
    public void itemStateChanged(ItemEvent ev) {
        target.onSoloAttestamentiChanged(ev);
    }
}
