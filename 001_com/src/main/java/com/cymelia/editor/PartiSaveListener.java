/*
 * Forwards each action event from the component it is registered on to onSaveAction of the
 * PartiComposizioneFrame given at construction.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PartiSaveListener implements ActionListener {

    final PartiComposizioneFrame owner;

    PartiSaveListener(PartiComposizioneFrame owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.onSaveAction(e);
    }
}
