/*
 * Action listener that forwards each event unchanged to the frame's
 * jComboBoxTypeNameActionPerformed, using the frame reference passed at construction.
 */
package com.cymelia.automaticTimetabling;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AutoTTFrameClosure3
  implements ActionListener {
  AutoTTFrameClosure3(AutoTTFrame autoTTFrame) {

    this.frame = autoTTFrame;
  }

  public void actionPerformed(ActionEvent actionevent) {
    frame.jComboBoxTypeNameActionPerformed(actionevent);
  }

  final AutoTTFrame frame;
}
