/*
 * Forwards each item state change from the component it is registered on, unchanged, to the import
 * dialog's jCheckBoxLogSuFileItemStateChanged method, which handles it.
 */
package com.cymelia.importazioni.rhb;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ImportaCircolatoDaRHBClosure6 implements ItemListener {

    final ImportaCircolatoDaRHB importaDaRHB;

    ImportaCircolatoDaRHBClosure6(ImportaCircolatoDaRHB importaDaRHB) {
        this.importaDaRHB = importaDaRHB;
    }

    @Override
    public void itemStateChanged(ItemEvent evt) {
        importaDaRHB.jCheckBoxLogSuFileItemStateChanged(evt);
    }

}
