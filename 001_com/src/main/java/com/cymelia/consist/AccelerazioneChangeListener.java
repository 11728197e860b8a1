package com.cymelia.consist;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Forwards change events of the acceleration control to the owning editor's onAccelerazioneChanged
 * handler.
 */
class AccelerazioneChangeListener implements ChangeListener {
    final EditorOrarioMultiplo owner;

    AccelerazioneChangeListener(EditorOrarioMultiplo owner) {
        this.owner = owner;
    }

    @Override
    public void stateChanged(ChangeEvent evt) {
        owner.onAccelerazioneChanged(evt);
    }
}
