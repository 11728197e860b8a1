/*
 * Mouse adapter that overrides only mouseClicked and forwards each click to the frame's
 * jTablePenalisationsMouseClicked; other mouse events are ignored by default.
 */
package com.cymelia.automaticTimetabling;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class AutoTTFrameClosure21 extends MouseAdapter {
  AutoTTFrameClosure21(AutoTTFrame autoTTFrame) {

    this.frame = autoTTFrame;
  }

  public void mouseClicked(MouseEvent mouseevent) {
    frame.jTablePenalisationsMouseClicked(mouseevent);
  }

  final AutoTTFrame frame;
}
