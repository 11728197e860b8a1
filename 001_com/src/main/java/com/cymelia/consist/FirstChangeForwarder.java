/*
 * Swing change listener that passes each ChangeEvent unchanged to onAccelerazioneChanged of the
 * EditorOrarioMultiplo given at construction.
 */
package com.cymelia.consist;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class FirstChangeForwarder implements ChangeListener {
   final EditorOrarioMultiplo owner;
   FirstChangeForwarder(EditorOrarioMultiplo owner) {
      this.owner = owner;
   }
   @Override
   public void stateChanged(ChangeEvent e) {
      owner.onAccelerazioneChanged(e);
   }
}
