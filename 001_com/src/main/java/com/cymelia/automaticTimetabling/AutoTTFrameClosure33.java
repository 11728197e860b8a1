/*
 * Action listener that passes each event, unchanged, to the frame's
 * datePickerPrimoGiornoActionPerformed, using the frame reference that was kept since it was
 * built.
 */
package com.cymelia.automaticTimetabling;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AutoTTFrameClosure33
  implements ActionListener {
  AutoTTFrameClosure33(AutoTTFrame autoTTFrame) {

    this.frame = autoTTFrame;
  }

  public void actionPerformed(ActionEvent actionevent) {
    frame.datePickerPrimoGiornoActionPerformed(actionevent);
  }

  final AutoTTFrame frame;
}
