/*
 * Action listener that forwards every event unchanged to the frame's
 * jButtonEsportaActionPerformed, holding the frame reference given to its constructor.
 */
package com.cymelia.automaticTimetabling;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AutoTTFrameClosure4
  implements ActionListener {
  AutoTTFrameClosure4(AutoTTFrame autoTTFrame) {

    this.frame = autoTTFrame;
  }

  public void actionPerformed(ActionEvent actionevent) {
    frame.jButtonEsportaActionPerformed(actionevent);
  }

  final AutoTTFrame frame;
}
