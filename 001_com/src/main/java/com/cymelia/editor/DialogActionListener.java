/*
 * Action listener that forwards every event it receives to UnisciGruppiTrenoFrame.onOkClicked, so
 * the handling stays in the frame.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogActionListener implements ActionListener {
    DialogActionListener(UnisciGruppiTrenoFrame owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent evt) {
        owner.onOkClicked(evt);
    }

    final UnisciGruppiTrenoFrame owner;
}
