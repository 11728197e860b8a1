/*
 * Listens for action events and passes each one unchanged to the owner's jButtonOKActionPerformed
 * handler on RailMLImportFR.
 */
package com.cymelia.funzioniInterne.railmlFR;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RailMLImportFRClosure3 implements ActionListener {
   final RailMLImportFR owner;

   RailMLImportFRClosure3(RailMLImportFR owner) {
      this.owner = owner;
   }

   public void actionPerformed(ActionEvent event) {
      this.owner.jButtonOKActionPerformed(event);
   }
}
