/*
 * Passes each action event unchanged to onFamigliaInFamigliaChanged on the DuplicaTreniDialog2 it
 * holds, keeping no state between events.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FamigliaInFamigliaActionListener implements ActionListener {
    
    final DuplicaTreniDialog2 target;
    
    FamigliaInFamigliaActionListener(DuplicaTreniDialog2 target) {
        this.target = target;
    }
    
    @Override
    public void actionPerformed(ActionEvent evt) {
        target.onFamigliaInFamigliaChanged(evt);
    }
}
