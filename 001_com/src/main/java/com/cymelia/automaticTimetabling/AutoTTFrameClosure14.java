/*
 * Action listener that hands each event, unchanged, to the frame's
 * jButtonImportHeadwaysDoNotOverwriteActionPerformed, using the frame stored by its constructor.
 */
package com.cymelia.automaticTimetabling;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AutoTTFrameClosure14
  implements ActionListener {
  AutoTTFrameClosure14(AutoTTFrame autoTTFrame) {

    this.frame = autoTTFrame;
  }

  public void actionPerformed(ActionEvent actionevent) {
    frame.jButtonImportHeadwaysDoNotOverwriteActionPerformed(actionevent);
  }

  final AutoTTFrame frame;
}
