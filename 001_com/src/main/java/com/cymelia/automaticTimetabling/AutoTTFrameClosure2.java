/*
 * Window adapter that overrides only windowClosing, forwarding it to the frame's
 * formWindowClosing; other window events keep WindowAdapter's empty defaults.
 */
package com.cymelia.automaticTimetabling;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class AutoTTFrameClosure2 extends WindowAdapter {
  AutoTTFrameClosure2(AutoTTFrame autoTTFrame) {

    this.frame = autoTTFrame;
  }

  public void windowClosing(WindowEvent windowevent) {
    frame.formWindowClosing(windowevent);
  }

  final AutoTTFrame frame;
}
