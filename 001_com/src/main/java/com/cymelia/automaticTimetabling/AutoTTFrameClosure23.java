/*
 * Action listener that forwards every action event unchanged to the frame's
 * jButtonImportPenalisationsActionPerformed, through the frame reference saved at construction.
 */
package com.cymelia.automaticTimetabling;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AutoTTFrameClosure23
  implements ActionListener {
  AutoTTFrameClosure23(AutoTTFrame autoTTFrame) {

    this.frame = autoTTFrame;
  }

  public void actionPerformed(ActionEvent actionevent) {
    frame.jButtonImportPenalisationsActionPerformed(actionevent);
  }

  final AutoTTFrame frame;
}
