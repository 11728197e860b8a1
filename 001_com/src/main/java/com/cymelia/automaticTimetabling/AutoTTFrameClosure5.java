/*
 * Action listener that hands each event unchanged to the frame's
 * jButtonCalculateAllHeadwaysAndMRTsActionPerformed, using the frame reference stored at
 * construction.
 */
package com.cymelia.automaticTimetabling;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AutoTTFrameClosure5
  implements ActionListener {
  AutoTTFrameClosure5(AutoTTFrame autoTTFrame) {

    this.frame = autoTTFrame;
  }

  public void actionPerformed(ActionEvent actionevent) {
    frame.jButtonCalculateAllHeadwaysAndMRTsActionPerformed(actionevent);
  }

  final AutoTTFrame frame;
}
