/*
 * ActionListener that forwards each action event, unchanged, to
 * jButtonEliminaUltimoCorridoioActionPerformed on the GBTT instance supplied at construction.
 */
package com.cymelia.workingTimeTable.gbtt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GBTTClosure7 implements ActionListener {
   final GBTT gbtt;

   GBTTClosure7(GBTT gbtt) {
      this.gbtt = gbtt;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      this.gbtt.jButtonEliminaUltimoCorridoioActionPerformed(event);
   }
}
