/*
 * Mouse adapter that overrides only mouseClicked, forwarding each click to the frame's
 * jTableHeadwaysMouseClicked; other mouse events keep MouseAdapter's empty defaults.
 */
package com.cymelia.automaticTimetabling;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class AutoTTFrameClosure11 extends MouseAdapter {
  AutoTTFrameClosure11(AutoTTFrame autoTTFrame) {

    this.frame = autoTTFrame;
  }

  public void mouseClicked(MouseEvent mouseevent) {
    frame.jTableHeadwaysMouseClicked(mouseevent);
  }

  final AutoTTFrame frame;
}
