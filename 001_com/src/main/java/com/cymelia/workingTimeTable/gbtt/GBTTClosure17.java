/*
 * ItemListener that forwards each item state change, unchanged, to
 * jCheckBoxNoteAttiveItemStateChanged on the GBTT instance supplied at construction.
 */
package com.cymelia.workingTimeTable.gbtt;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class GBTTClosure17 implements ItemListener {
   final GBTT gbtt;

   GBTTClosure17(GBTT gbtt) {
      this.gbtt = gbtt;
   }

   @Override
   public void itemStateChanged(ItemEvent event) {
      this.gbtt.jCheckBoxNoteAttiveItemStateChanged(event);
   }
}
