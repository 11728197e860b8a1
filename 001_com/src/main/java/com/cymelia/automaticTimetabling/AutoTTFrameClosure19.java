/*
 * Action listener that passes each event on, unchanged, to the frame's
 * jButtonImportMRTDoNotOverwriteActionPerformed, using the frame kept since construction.
 */
package com.cymelia.automaticTimetabling;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AutoTTFrameClosure19
  implements ActionListener {
  AutoTTFrameClosure19(AutoTTFrame autoTTFrame) {

    this.frame = autoTTFrame;
  }

  public void actionPerformed(ActionEvent actionevent) {
    frame.jButtonImportMRTDoNotOverwriteActionPerformed(actionevent);
  }

  final AutoTTFrame frame;
}
