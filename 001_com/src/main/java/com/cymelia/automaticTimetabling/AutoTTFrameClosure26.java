/*
 * Action listener that hands each event unchanged to the frame's
 * jComboBoxMoveOriginalTrainGroupsToCollectionActionPerformed, using the frame reference that was
 * given to its constructor.
 */
package com.cymelia.automaticTimetabling;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AutoTTFrameClosure26
  implements ActionListener {
  AutoTTFrameClosure26(AutoTTFrame autoTTFrame) {

    this.frame = autoTTFrame;
  }

  public void actionPerformed(ActionEvent actionevent) {
    frame.jComboBoxMoveOriginalTrainGroupsToCollectionActionPerformed(actionevent);
  }

  final AutoTTFrame frame;
}
