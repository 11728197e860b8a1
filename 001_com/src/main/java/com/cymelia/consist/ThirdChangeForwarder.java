/*
 * Change listener that passes each ChangeEvent unchanged to onFrenaturaChanged of the
 * EditorOrarioMultiplo given at construction.
 */
package com.cymelia.consist;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ThirdChangeForwarder implements ChangeListener {
   final EditorOrarioMultiplo owner;
   ThirdChangeForwarder(EditorOrarioMultiplo owner) {
      this.owner = owner;
   }
   @Override
   public void stateChanged(ChangeEvent e) {
      owner.onFrenaturaChanged(e);
   }
}
