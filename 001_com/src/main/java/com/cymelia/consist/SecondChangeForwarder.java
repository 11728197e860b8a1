/*
 * Swing change listener that passes each ChangeEvent unchanged to onAccelerazioneMaxChanged of the
 * EditorOrarioMultiplo given at construction.
 */
package com.cymelia.consist;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class SecondChangeForwarder implements ChangeListener {
   final EditorOrarioMultiplo owner;
   SecondChangeForwarder(EditorOrarioMultiplo owner) {
      this.owner = owner;
   }
   @Override
   public void stateChanged(ChangeEvent e) {
      owner.onAccelerazioneMaxChanged(e);
   }
}
