/*
 * ItemListener tied to one idCat value that keeps it in or out of the GBTT's categoriePermesse,
 * following each selection change.
 */
package com.cymelia.workingTimeTable.gbtt;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class GBTTClosure26 implements ItemListener {
   final Integer idCat;
   final GBTT gbtt;

   GBTTClosure26(GBTT gbtt, Integer idCat) {
      this.gbtt = gbtt;
      this.idCat = idCat;
   }

   @Override
   public void itemStateChanged(ItemEvent event) {
      // A state of 1 is ItemEvent.SELECTED, which adds idCat; any other state, such as DESELECTED
      // (2), removes it.
      if (event.getStateChange() == 1) {
         this.gbtt.categoriePermesse.add(this.idCat);
      } else {
         this.gbtt.categoriePermesse.remove(this.idCat);
      }

   }
}
