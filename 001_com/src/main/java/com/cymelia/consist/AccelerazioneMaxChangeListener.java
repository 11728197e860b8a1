package com.cymelia.consist;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Forwards change events of the maximum acceleration control to the owning editor's
 * onAccelerazioneMaxChanged handler.
 */
class AccelerazioneMaxChangeListener implements ChangeListener {
    final EditorOrarioMultiplo owner;

    AccelerazioneMaxChangeListener(EditorOrarioMultiplo owner) {
        this.owner = owner;
    }

    @Override
    public void stateChanged(ChangeEvent evt) {
        owner.onAccelerazioneMaxChanged(evt);
    }
}
