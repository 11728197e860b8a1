/*
 * Swing change listener that passes each ChangeEvent unchanged to onVMaxConvoglioMaxChanged of the
 * EditorOrarioMultiplo given at construction.
 */
package com.cymelia.consist;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class EighthChangeForwarder implements ChangeListener {
   final EditorOrarioMultiplo owner;
   EighthChangeForwarder(EditorOrarioMultiplo owner) {
      this.owner = owner;
   }
   @Override
   public void stateChanged(ChangeEvent e) {
      owner.onVMaxConvoglioMaxChanged(e);
   }
}
