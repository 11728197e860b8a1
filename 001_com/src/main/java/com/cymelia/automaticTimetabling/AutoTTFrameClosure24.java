/*
 * Action listener that passes each event unchanged to the frame's
 * jRadioButtonKeepOriginalTrainGroupsCollectionsActionPerformed, using the frame reference that
 * was supplied to its constructor.
 */
package com.cymelia.automaticTimetabling;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AutoTTFrameClosure24
  implements ActionListener {
  AutoTTFrameClosure24(AutoTTFrame autoTTFrame) {

    this.frame = autoTTFrame;
  }

  public void actionPerformed(ActionEvent actionevent) {
    frame.jRadioButtonKeepOriginalTrainGroupsCollectionsActionPerformed(actionevent);
  }

  final AutoTTFrame frame;
}
