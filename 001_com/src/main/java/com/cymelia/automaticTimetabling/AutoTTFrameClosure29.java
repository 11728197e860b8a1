/*
 * Action listener that hands every event unchanged to the frame's
 * jComboBoxMoveCalculatedTrainGroupsToCollectionActionPerformed, using the frame reference that
 * was stored by its constructor.
 */
package com.cymelia.automaticTimetabling;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AutoTTFrameClosure29
  implements ActionListener {
  AutoTTFrameClosure29(AutoTTFrame autoTTFrame) {

    this.frame = autoTTFrame;
  }

  public void actionPerformed(ActionEvent actionevent) {
    frame.jComboBoxMoveCalculatedTrainGroupsToCollectionActionPerformed(actionevent);
  }

  final AutoTTFrame frame;
}
