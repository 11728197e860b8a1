/*
 * Swing change listener that passes each ChangeEvent unchanged to onVMaxConvoglioChanged of the
 * EditorOrarioMultiplo given at construction.
 */
package com.cymelia.consist;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class SeventhChangeForwarder implements ChangeListener {
   final EditorOrarioMultiplo owner;
   SeventhChangeForwarder(EditorOrarioMultiplo owner) {
      this.owner = owner;
   }
   @Override
   public void stateChanged(ChangeEvent e) {
      owner.onVMaxConvoglioChanged(e);
   }
}
