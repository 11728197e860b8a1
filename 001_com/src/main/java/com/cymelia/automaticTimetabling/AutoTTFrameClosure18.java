/*
 * Action listener that forwards every event unchanged to the frame's
 * jButtonImportMRTOverwriteActionPerformed, using the frame reference passed to its constructor.
 */
package com.cymelia.automaticTimetabling;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AutoTTFrameClosure18
  implements ActionListener {
  AutoTTFrameClosure18(AutoTTFrame autoTTFrame) {

    this.frame = autoTTFrame;
  }

  public void actionPerformed(ActionEvent actionevent) {
    frame.jButtonImportMRTOverwriteActionPerformed(actionevent);
  }

  final AutoTTFrame frame;
}
