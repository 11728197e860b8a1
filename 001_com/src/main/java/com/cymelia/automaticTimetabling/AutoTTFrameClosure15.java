/*
 * Action listener that forwards every action event unchanged to the frame's
 * jButtonExportHeadwaysActionPerformed, via the frame reference kept since construction.
 */
package com.cymelia.automaticTimetabling;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AutoTTFrameClosure15
  implements ActionListener {
  AutoTTFrameClosure15(AutoTTFrame autoTTFrame) {

    this.frame = autoTTFrame;
  }

  public void actionPerformed(ActionEvent actionevent) {
    frame.jButtonExportHeadwaysActionPerformed(actionevent);
  }

  final AutoTTFrame frame;
}
