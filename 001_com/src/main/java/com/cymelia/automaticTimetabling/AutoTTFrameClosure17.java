/*
 * Action listener that sends each event straight on to the frame's jButtonClearMRTActionPerformed,
 * through the frame stored at construction.
 */
package com.cymelia.automaticTimetabling;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AutoTTFrameClosure17
  implements ActionListener {
  AutoTTFrameClosure17(AutoTTFrame autoTTFrame) {

    this.frame = autoTTFrame;
  }

  public void actionPerformed(ActionEvent actionevent) {
    frame.jButtonClearMRTActionPerformed(actionevent);
  }

  final AutoTTFrame frame;
}
