/*
 * Change listener that passes each ChangeEvent unchanged to onAderenzaChanged of the
 * EditorOrarioMultiplo given at construction.
 */
package com.cymelia.consist;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class FifthChangeForwarder implements ChangeListener {
   final EditorOrarioMultiplo owner;
   FifthChangeForwarder(EditorOrarioMultiplo owner) {
      this.owner = owner;
   }
   @Override
   public void stateChanged(ChangeEvent e) {
      owner.onAderenzaChanged(e);
   }
}
