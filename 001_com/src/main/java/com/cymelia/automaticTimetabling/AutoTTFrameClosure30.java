/*
 * Action listener that passes every event, unchanged, to the frame's
 * jRadioButtonMinPctMarginActionPerformed, through the frame reference held since construction.
 */
package com.cymelia.automaticTimetabling;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AutoTTFrameClosure30
  implements ActionListener {
  AutoTTFrameClosure30(AutoTTFrame autoTTFrame) {

    this.frame = autoTTFrame;
  }

  public void actionPerformed(ActionEvent actionevent) {
    frame.jRadioButtonMinPctMarginActionPerformed(actionevent);
  }

  final AutoTTFrame frame;
}
