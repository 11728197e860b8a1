/*
 * Action listener that hands each event, unchanged, to the frame's jButtonImportaActionPerformed,
 * using the frame reference that was stored at construction.
 */
package com.cymelia.automaticTimetabling;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AutoTTFrameClosure9
  implements ActionListener {
  AutoTTFrameClosure9(AutoTTFrame autoTTFrame) {

    this.frame = autoTTFrame;
  }

  public void actionPerformed(ActionEvent actionevent) {
    frame.jButtonImportaActionPerformed(actionevent);
  }

  final AutoTTFrame frame;
}
