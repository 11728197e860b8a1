/*
 * Swing change listener that passes each ChangeEvent unchanged to onFrenaturaMaxChanged of the
 * EditorOrarioMultiplo given at construction.
 */
package com.cymelia.consist;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class FourthChangeForwarder implements ChangeListener {
   final EditorOrarioMultiplo owner;
   FourthChangeForwarder(EditorOrarioMultiplo owner) {
      this.owner = owner;
   }
   @Override
   public void stateChanged(ChangeEvent e) {
      owner.onFrenaturaMaxChanged(e);
   }
}
