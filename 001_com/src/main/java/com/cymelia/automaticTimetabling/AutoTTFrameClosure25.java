/*
 * Action listener that forwards every event, unchanged, to the frame's
 * jRadioButtonChangeOriginalTrainGroupsCollectionsActionPerformed, through the frame reference
 * stored when it was built.
 */
package com.cymelia.automaticTimetabling;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AutoTTFrameClosure25
  implements ActionListener {
  AutoTTFrameClosure25(AutoTTFrame autoTTFrame) {

    this.frame = autoTTFrame;
  }

  public void actionPerformed(ActionEvent actionevent) {
    frame.jRadioButtonChangeOriginalTrainGroupsCollectionsActionPerformed(actionevent);
  }

  final AutoTTFrame frame;
}
