/*
 * Forwards a window-closing event to the owning ImportaOrarioRuteplanJBV's formWindowClosing.
 * Other window events fall to WindowAdapter's empty methods and are ignored.
 */
package com.cymelia.importazioni.JBV;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ImportaOrarioRuteplanJBVClosure extends WindowAdapter {
    final ImportaOrarioRuteplanJBV owner;

    ImportaOrarioRuteplanJBVClosure(ImportaOrarioRuteplanJBV jbv) {
        super();
        this.owner = jbv;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        this.owner.formWindowClosing(event);
    }
}
