/*
 * Action listener that forwards each event unchanged to the frame's
 * jButtonSaveSettingsActionPerformed, using the frame reference passed to its constructor.
 */
package com.cymelia.automaticTimetabling;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AutoTTFrameClosure7
  implements ActionListener {
  AutoTTFrameClosure7(AutoTTFrame autoTTFrame) {

    this.frame = autoTTFrame;
  }

  public void actionPerformed(ActionEvent actionevent) {
    frame.jButtonSaveSettingsActionPerformed(actionevent);
  }

  final AutoTTFrame frame;
}
