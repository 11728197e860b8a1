/*
 * Swing action listener that passes each ActionEvent unchanged to onReplaceTrainsetToggle of the
 * EditorOrarioMultiplo given at construction.
 */
package com.cymelia.consist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ThirdActionForwarder implements ActionListener {
   final EditorOrarioMultiplo owner;
   ThirdActionForwarder(EditorOrarioMultiplo owner) {
      this.owner = owner;
   }
   @Override
   public void actionPerformed(ActionEvent e) {
      owner.onReplaceTrainsetToggle(e);
   }
}
