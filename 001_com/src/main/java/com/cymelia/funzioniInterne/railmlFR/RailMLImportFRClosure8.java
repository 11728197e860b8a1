/*
 * Listens for action events and passes each one unchanged to the owner's
 * jCheckBoxImportaPeriodicita22ActionPerformed handler on RailMLImportFR.
 */
package com.cymelia.funzioniInterne.railmlFR;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RailMLImportFRClosure8 implements ActionListener {
   final RailMLImportFR owner;

   RailMLImportFRClosure8(RailMLImportFR owner) {
      this.owner = owner;
   }

   public void actionPerformed(ActionEvent event) {
      this.owner.jCheckBoxImportaPeriodicita22ActionPerformed(event);
   }
}
