/*
 * Swing change listener that passes each ChangeEvent unchanged to onAderenzaMaxChanged of the
 * EditorOrarioMultiplo given at construction.
 */
package com.cymelia.consist;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class SixthChangeForwarder implements ChangeListener {
   final EditorOrarioMultiplo owner;
   SixthChangeForwarder(EditorOrarioMultiplo owner) {
      this.owner = owner;
   }
   @Override
   public void stateChanged(ChangeEvent e) {
      owner.onAderenzaMaxChanged(e);
   }
}
