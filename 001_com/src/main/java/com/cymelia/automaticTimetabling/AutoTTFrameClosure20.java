/*
 * Action listener that passes every event unchanged to the frame's
 * jButtonExportMinRunningTimesActionPerformed, holding the frame reference received at
 * construction.
 */
package com.cymelia.automaticTimetabling;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AutoTTFrameClosure20
  implements ActionListener {
  AutoTTFrameClosure20(AutoTTFrame autoTTFrame) {

    this.frame = autoTTFrame;
  }

  public void actionPerformed(ActionEvent actionevent) {
    frame.jButtonExportMinRunningTimesActionPerformed(actionevent);
  }

  final AutoTTFrame frame;
}
