/*
 * Action listener that forwards each event, unchanged, to the frame's
 * jRadioButtonChangeCalculatedTrainGroupsCollectionsActionPerformed, through the frame reference
 * kept since it was built.
 */
package com.cymelia.automaticTimetabling;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AutoTTFrameClosure28
  implements ActionListener {
  AutoTTFrameClosure28(AutoTTFrame autoTTFrame) {

    this.frame = autoTTFrame;
  }

  public void actionPerformed(ActionEvent actionevent) {
    frame.jRadioButtonChangeCalculatedTrainGroupsCollectionsActionPerformed(actionevent);
  }

  final AutoTTFrame frame;
}
