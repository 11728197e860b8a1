/*
 * ItemListener that forwards each item state change, unchanged, to
 * jComboBoxTipiCodiceItemStateChanged on the GBTT instance supplied at construction.
 */
package com.cymelia.workingTimeTable.gbtt;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class GBTTClosure2 implements ItemListener {
   final GBTT gbtt;

   GBTTClosure2(GBTT gbtt) {
      this.gbtt = gbtt;
   }

   @Override
   public void itemStateChanged(ItemEvent event) {
      this.gbtt.jComboBoxTipiCodiceItemStateChanged(event);
   }
}
