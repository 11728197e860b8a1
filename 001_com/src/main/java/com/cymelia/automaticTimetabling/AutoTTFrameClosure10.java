/*
 * Action listener that passes each event unchanged to the frame's jButtonRunACOActionPerformed,
 * using the frame reference supplied when it was built.
 */
package com.cymelia.automaticTimetabling;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AutoTTFrameClosure10
  implements ActionListener {
  AutoTTFrameClosure10(AutoTTFrame autoTTFrame) {

    this.frame = autoTTFrame;
  }

  public void actionPerformed(ActionEvent actionevent) {
    frame.jButtonRunACOActionPerformed(actionevent);
  }

  final AutoTTFrame frame;
}
