/*
 * Forwards a window-closing event to the owning ImportaOrarioJBVOTFormat's formWindowClosing.
 * Other window events fall to WindowAdapter's empty methods and are ignored.
 */
package com.cymelia.importazioni.JBV;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ImportaOrarioJBVOTFormatClosure extends WindowAdapter {
    final ImportaOrarioJBVOTFormat owner;

    ImportaOrarioJBVOTFormatClosure(ImportaOrarioJBVOTFormat owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        this.owner.formWindowClosing(event);
    }
}
