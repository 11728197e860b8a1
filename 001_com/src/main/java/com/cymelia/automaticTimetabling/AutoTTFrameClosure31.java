/*
 * Action listener that hands each event unchanged to the frame's
 * jRadioButtonMargineDaOrarioActionPerformed, using the frame reference stored by its constructor.
 */
package com.cymelia.automaticTimetabling;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AutoTTFrameClosure31
  implements ActionListener {
  AutoTTFrameClosure31(AutoTTFrame autoTTFrame) {

    this.frame = autoTTFrame;
  }

  public void actionPerformed(ActionEvent actionevent) {
    frame.jRadioButtonMargineDaOrarioActionPerformed(actionevent);
  }

  final AutoTTFrame frame;
}
