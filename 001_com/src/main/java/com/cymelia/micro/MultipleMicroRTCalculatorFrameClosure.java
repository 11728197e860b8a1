/*
 * Adapter that passes the window-closing event, raised when the user asks to close the window, to
 * the frame's formWindowClosing handler and ignores all other window events.
 */
package com.cymelia.micro;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class MultipleMicroRTCalculatorFrameClosure extends WindowAdapter {
   final MultipleMicroRTCalculatorFrame frame;

   MultipleMicroRTCalculatorFrameClosure(MultipleMicroRTCalculatorFrame frame) {
      this.frame = frame;
   }

   @Override
   public void windowClosing(WindowEvent evt) {
      this.frame.formWindowClosing(evt);
   }
}
