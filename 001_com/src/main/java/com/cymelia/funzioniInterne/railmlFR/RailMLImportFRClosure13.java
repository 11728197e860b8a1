/*
 * Listens for item-state changes and passes each event unchanged to the owner's
 * jCheckBoxForzaImportFamiglieSenzaPeriodicita22ItemStateChanged handler on RailMLImportFR.
 */
package com.cymelia.funzioniInterne.railmlFR;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class RailMLImportFRClosure13 implements ItemListener {
   final RailMLImportFR owner;

   RailMLImportFRClosure13(RailMLImportFR owner) {
      this.owner = owner;
   }

   public void itemStateChanged(ItemEvent event) {
      this.owner.jCheckBoxForzaImportFamiglieSenzaPeriodicita22ItemStateChanged(event);
   }
}
