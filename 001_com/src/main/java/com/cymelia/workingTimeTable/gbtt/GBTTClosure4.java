/*
 * ActionListener that forwards each action event, unchanged, to
 * jButtonSelezionaGruppoActionPerformed on the GBTT instance supplied at construction.
 */
package com.cymelia.workingTimeTable.gbtt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GBTTClosure4 implements ActionListener {
   final GBTT gbtt;

   GBTTClosure4(GBTT gbtt) {
      this.gbtt = gbtt;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      this.gbtt.jButtonSelezionaGruppoActionPerformed(event);
   }
}
