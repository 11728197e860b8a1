/*
 * Action listener that passes each ActionEvent unchanged to updatePerformanceEnabled of the
 * EditorOrarioMultiplo given at construction.
 */
package com.cymelia.consist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FifthActionForwarder implements ActionListener {
   final EditorOrarioMultiplo owner;
   FifthActionForwarder(EditorOrarioMultiplo owner) {
      this.owner = owner;
   }
   @Override
   public void actionPerformed(ActionEvent e) {
      owner.updatePerformanceEnabled(e);
   }
}
