/*
 * Action listener that passes every event, unchanged, to the frame's
 * jButtonCalculateMissingHeadwaysAndMRTsActionPerformed, through the frame reference received when
 * built.
 */
package com.cymelia.automaticTimetabling;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AutoTTFrameClosure6
  implements ActionListener {
  AutoTTFrameClosure6(AutoTTFrame autoTTFrame) {

    this.frame = autoTTFrame;
  }

  public void actionPerformed(ActionEvent actionevent) {
    frame.jButtonCalculateMissingHeadwaysAndMRTsActionPerformed(actionevent);
  }

  final AutoTTFrame frame;
}
