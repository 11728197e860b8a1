/*
 * Action listener that passes every event unchanged to the frame's
 * jButtonLoadSettingsActionPerformed, through the frame reference kept since construction.
 */
package com.cymelia.automaticTimetabling;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AutoTTFrameClosure8
  implements ActionListener {
  AutoTTFrameClosure8(AutoTTFrame autoTTFrame) {

    this.frame = autoTTFrame;
  }

  public void actionPerformed(ActionEvent actionevent) {
    frame.jButtonLoadSettingsActionPerformed(actionevent);
  }

  final AutoTTFrame frame;
}
