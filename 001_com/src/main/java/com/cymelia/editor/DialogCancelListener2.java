/*
 * Action listener that forwards every event it receives to
 * UnisciGruppiTrenoFrame.onAnnullaClicked, so cancel handling lives in the frame.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogCancelListener2 implements ActionListener {
    DialogCancelListener2(UnisciGruppiTrenoFrame owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent evt) {
        owner.onAnnullaClicked(evt);
    }

    final UnisciGruppiTrenoFrame owner;
}
