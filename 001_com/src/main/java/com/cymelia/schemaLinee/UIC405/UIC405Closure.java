/*
 * Window listener that passes each windowClosing event to the owning UIC405's formWindowClosing
 * method and ignores other window events.
 */
package com.cymelia.schemaLinee.UIC405;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class UIC405Closure extends WindowAdapter {

    final UIC405 owner;

    UIC405Closure(UIC405 uic405) {
        this.owner = uic405;
    }

    @Override
    public void windowClosing(WindowEvent windowevent) {
        this.owner.formWindowClosing(windowevent);
    }
}
