/*
 * Forwards every action event, unchanged, to its ConfirmDialog's onCopy handler.
 */
package com.cymelia.fondamentali.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DelegatingActionListener implements ActionListener {
    DelegatingActionListener(ConfirmDialog win){
        this.target = win;
    }
    @Override
    public void actionPerformed(ActionEvent e)
    {
        this.target.onCopy(e);
    }
    final ConfirmDialog target;
}
