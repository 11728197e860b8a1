/*
 * ActionListener that forwards each action event unchanged to
 * jButtonAggiungiStazioniCorridoioActionPerformed on the GBTT instance supplied when it was
 * constructed.
 */
package com.cymelia.workingTimeTable.gbtt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GBTTClosure12 implements ActionListener {
   final GBTT gbtt;

   GBTTClosure12(GBTT gbtt) {
      this.gbtt = gbtt;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      this.gbtt.jButtonAggiungiStazioniCorridoioActionPerformed(event);
   }
}
