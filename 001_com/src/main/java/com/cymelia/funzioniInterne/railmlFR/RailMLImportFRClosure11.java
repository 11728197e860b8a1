/*
 * Listens for item-state changes and passes each event unchanged to the owner's
 * jCheckBoxFiltraPerSource22ItemStateChanged handler.
 */
package com.cymelia.funzioniInterne.railmlFR;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class RailMLImportFRClosure11 implements ItemListener {
   final RailMLImportFR owner;

   RailMLImportFRClosure11(RailMLImportFR owner) {
      this.owner = owner;
   }

   public void itemStateChanged(ItemEvent event) {
      this.owner.jCheckBoxFiltraPerSource22ItemStateChanged(event);
   }
}
