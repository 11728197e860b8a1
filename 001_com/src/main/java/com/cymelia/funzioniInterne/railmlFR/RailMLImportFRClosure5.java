/*
 * Listens for action events and passes each one unchanged to the owner's
 * jButtonFileLogActionPerformed handler on RailMLImportFR.
 */
package com.cymelia.funzioniInterne.railmlFR;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RailMLImportFRClosure5 implements ActionListener {
   final RailMLImportFR owner;

   RailMLImportFRClosure5(RailMLImportFR owner) {
      this.owner = owner;
   }

   public void actionPerformed(ActionEvent event) {
      this.owner.jButtonFileLogActionPerformed(event);
   }
}
