/*
 * Action listener whose sole job is to pass each event on to the frame's
 * jButtonClearHeadwaysActionPerformed, using the frame given to its constructor.
 */
package com.cymelia.automaticTimetabling;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AutoTTFrameClosure12
  implements ActionListener {
  AutoTTFrameClosure12(AutoTTFrame autoTTFrame) {

    this.frame = autoTTFrame;
  }

  public void actionPerformed(ActionEvent actionevent) {
    frame.jButtonClearHeadwaysActionPerformed(actionevent);
  }

  final AutoTTFrame frame;
}
