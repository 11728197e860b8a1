/*
 * Action listener that hands each event, unchanged, to the frame's
 * jButtonExportPenalisationsActionPerformed, using the frame reference stored by its constructor.
 */
package com.cymelia.automaticTimetabling;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AutoTTFrameClosure22
  implements ActionListener {
  AutoTTFrameClosure22(AutoTTFrame autoTTFrame) {

    this.frame = autoTTFrame;
  }

  public void actionPerformed(ActionEvent actionevent) {
    frame.jButtonExportPenalisationsActionPerformed(actionevent);
  }

  final AutoTTFrame frame;
}
