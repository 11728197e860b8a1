/*
 * ActionListener that hands every action event, as received, to
 * jButtonCorridoioEliminaActionPerformed on the GBTT instance captured by its constructor.
 */
package com.cymelia.workingTimeTable.gbtt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GBTTClosure11 implements ActionListener {
   final GBTT gbtt;

   GBTTClosure11(GBTT gbtt) {
      this.gbtt = gbtt;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      this.gbtt.jButtonCorridoioEliminaActionPerformed(event);
   }
}
