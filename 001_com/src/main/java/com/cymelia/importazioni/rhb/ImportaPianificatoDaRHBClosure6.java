/*
 * Forwards each item state change from the component it is registered on, unchanged, to the
 * planned-import dialog's jCheckBoxLogSuFileItemStateChanged method, which handles it.
 */
package com.cymelia.importazioni.rhb;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ImportaPianificatoDaRHBClosure6 implements ItemListener {

    final ImportaPianificatoDaRHB importaDaRHB;

    ImportaPianificatoDaRHBClosure6(ImportaPianificatoDaRHB importaDaRHB) {
        this.importaDaRHB = importaDaRHB;
    }

    @Override
    public void itemStateChanged(ItemEvent evt) {
        importaDaRHB.jCheckBoxLogSuFileItemStateChanged(evt);
    }
}
