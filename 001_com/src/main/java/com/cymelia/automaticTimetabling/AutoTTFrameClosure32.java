/*
 * Action listener that forwards every event unchanged to the frame's
 * datePickerUltimoGiornoActionPerformed, through the frame reference that was received at
 * construction.
 */
package com.cymelia.automaticTimetabling;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AutoTTFrameClosure32
  implements ActionListener {
  AutoTTFrameClosure32(AutoTTFrame autoTTFrame) {

    this.frame = autoTTFrame;
  }

  public void actionPerformed(ActionEvent actionevent) {
    frame.datePickerUltimoGiornoActionPerformed(actionevent);
  }

  final AutoTTFrame frame;
}
