/*
 * Listens for item-state changes and passes each event unchanged to the owner's
 * jCheckBoxImportaFamiglie22ItemStateChanged handler on RailMLImportFR.
 */
package com.cymelia.funzioniInterne.railmlFR;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class RailMLImportFRClosure9 implements ItemListener {
   final RailMLImportFR owner;

   RailMLImportFRClosure9(RailMLImportFR owner) {
      this.owner = owner;
   }

   public void itemStateChanged(ItemEvent event) {
      this.owner.jCheckBoxImportaFamiglie22ItemStateChanged(event);
   }
}
