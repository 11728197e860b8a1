/*
 * Forwards each action event from the component it is registered on to deleteSelectedParti of the
 * PartiComposizioneFrame given at construction.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PartiDeleteListener implements ActionListener {

    final PartiComposizioneFrame owner;

    PartiDeleteListener(PartiComposizioneFrame owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.deleteSelectedParti(e);
    }
}
