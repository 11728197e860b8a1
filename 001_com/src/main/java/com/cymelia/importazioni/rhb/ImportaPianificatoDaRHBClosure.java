/*
 * Forwards the window-closing event of the window it is registered on, unchanged, to the
 * planned-import dialog's formWindowClosing method, which handles it.
 */
package com.cymelia.importazioni.rhb;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ImportaPianificatoDaRHBClosure extends WindowAdapter {

    final ImportaPianificatoDaRHB importaDaRHB;

    ImportaPianificatoDaRHBClosure(ImportaPianificatoDaRHB importaDaRHB) {
        this.importaDaRHB = importaDaRHB;
    }

    @Override
    public void windowClosing(WindowEvent evt) {
        importaDaRHB.formWindowClosing(evt);
    }
}
