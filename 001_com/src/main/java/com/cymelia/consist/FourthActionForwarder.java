/*
 * Swing action listener that passes each ActionEvent unchanged to onSingleTrainsetToggle of the
 * EditorOrarioMultiplo given at construction.
 */
package com.cymelia.consist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FourthActionForwarder implements ActionListener {
   final EditorOrarioMultiplo owner;
   FourthActionForwarder(EditorOrarioMultiplo owner) {
      this.owner = owner;
   }
   @Override
   public void actionPerformed(ActionEvent e) {
      owner.onSingleTrainsetToggle(e);
   }
}
