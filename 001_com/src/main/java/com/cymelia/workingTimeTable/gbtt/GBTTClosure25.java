/*
 * Swing AbstractAction holding a GBTT reference; its actionPerformed body is empty, so triggering
 * it changes nothing.
 */
package com.cymelia.workingTimeTable.gbtt;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class GBTTClosure25 extends AbstractAction {
   final GBTT gbtt;

   GBTTClosure25(GBTT gbtt) {
      this.gbtt = gbtt;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
   }
}
