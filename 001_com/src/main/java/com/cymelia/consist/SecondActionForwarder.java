/*
 * Action listener that passes each ActionEvent unchanged to onOk of the EditorOrarioMultiplo given
 * at construction.
 */
package com.cymelia.consist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SecondActionForwarder implements ActionListener {
   final EditorOrarioMultiplo owner;
   SecondActionForwarder(EditorOrarioMultiplo owner) {
      this.owner = owner;
   }
   @Override
   public void actionPerformed(ActionEvent e) {
      owner.onOk(e);
   }
}
