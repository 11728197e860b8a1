/*
 * Mouse adapter that handles only clicks, forwarding each to the frame's jTableMRTMouseClicked;
 * every other mouse event keeps the inherited empty handler.
 */
package com.cymelia.automaticTimetabling;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class AutoTTFrameClosure16 extends MouseAdapter {
  AutoTTFrameClosure16(AutoTTFrame autoTTFrame) {

    this.frame = autoTTFrame;
  }

  public void mouseClicked(MouseEvent mouseevent) {
    frame.jTableMRTMouseClicked(mouseevent);
  }

  final AutoTTFrame frame;
}
