/*
 * Listens for action events and passes each one unchanged to the owner's
 * jComboBoxTipoCodiceCategorie22ActionPerformed handler on RailMLImportFR.
 */
package com.cymelia.funzioniInterne.railmlFR;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RailMLImportFRClosure7 implements ActionListener {
   final RailMLImportFR owner;

   RailMLImportFRClosure7(RailMLImportFR owner) {
      this.owner = owner;
   }

   public void actionPerformed(ActionEvent event) {
      this.owner.jComboBoxTipoCodiceCategorie22ActionPerformed(event);
   }
}
