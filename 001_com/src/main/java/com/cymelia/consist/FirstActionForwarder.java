/*
 * Action listener that passes each ActionEvent unchanged to onCancel of the EditorOrarioMultiplo
 * given at construction.
 */
package com.cymelia.consist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FirstActionForwarder implements ActionListener {
   final EditorOrarioMultiplo owner;
   FirstActionForwarder(EditorOrarioMultiplo owner) {
      this.owner = owner;
   }
   @Override
   public void actionPerformed(ActionEvent e) {
      owner.onCancel(e);
   }
}
