/*
 * ActionListener that forwards each action event unchanged to
 * jCheckBoxVisualizzaOrigineDestinazioneActionPerformed on the GBTT instance supplied when it was
 * constructed.
 */
package com.cymelia.workingTimeTable.gbtt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GBTTClosure19 implements ActionListener {
   final GBTT gbtt;

   GBTTClosure19(GBTT gbtt) {
      this.gbtt = gbtt;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      this.gbtt.jCheckBoxVisualizzaOrigineDestinazioneActionPerformed(event);
   }
}
