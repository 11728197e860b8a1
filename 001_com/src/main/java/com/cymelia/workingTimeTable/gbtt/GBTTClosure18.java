/*
 * ActionListener that forwards each action event, unchanged, to jCheckBoxNoteAttiveActionPerformed
 * on the GBTT instance supplied at construction.
 */
package com.cymelia.workingTimeTable.gbtt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GBTTClosure18 implements ActionListener {
   final GBTT gbtt;

   GBTTClosure18(GBTT gbtt) {
      this.gbtt = gbtt;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      this.gbtt.jCheckBoxNoteAttiveActionPerformed(event);
   }
}
