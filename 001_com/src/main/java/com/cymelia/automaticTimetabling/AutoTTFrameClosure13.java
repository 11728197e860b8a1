/*
 * Action listener that passes every event unchanged to the frame's
 * jButtonImportHeadwaysOverwriteActionPerformed, holding the frame reference received at
 * construction.
 */
package com.cymelia.automaticTimetabling;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AutoTTFrameClosure13
  implements ActionListener {
  AutoTTFrameClosure13(AutoTTFrame autoTTFrame) {

    this.frame = autoTTFrame;
  }

  public void actionPerformed(ActionEvent actionevent) {
    frame.jButtonImportHeadwaysOverwriteActionPerformed(actionevent);
  }

  final AutoTTFrame frame;
}
