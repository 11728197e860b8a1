/*
 * Relays every action event to onCancellaFamigliaInTreniChanged on the DuplicaTreniDialog2 given
 * at construction, adding no logic of its own.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancellaFamigliaInTreniActionListener implements ActionListener {
    
    final DuplicaTreniDialog2 target;
    
    CancellaFamigliaInTreniActionListener(DuplicaTreniDialog2 target) {
        this.target = target;
    }
    
    @Override
    public void actionPerformed(ActionEvent evt) {
        target.onCancellaFamigliaInTreniChanged(evt);
    }
}
