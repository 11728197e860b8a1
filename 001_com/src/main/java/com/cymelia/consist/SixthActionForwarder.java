/*
 * Swing action listener that passes each ActionEvent unchanged to updateRecoveryMarginEnabled of
 * the EditorOrarioMultiplo given at construction.
 */
package com.cymelia.consist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SixthActionForwarder implements ActionListener {
   final EditorOrarioMultiplo owner;
   SixthActionForwarder(EditorOrarioMultiplo owner) {
      this.owner = owner;
   }
   @Override
   public void actionPerformed(ActionEvent e) {
      owner.updateRecoveryMarginEnabled(e);
   }
}
