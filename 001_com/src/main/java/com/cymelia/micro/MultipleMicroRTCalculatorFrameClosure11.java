/*
 * Change listener that passes each state change of the component it is registered on to the
 * frame's jSpinnerRegimeMaxStateChanged handler and keeps no state of its own.
 */
package com.cymelia.micro;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class MultipleMicroRTCalculatorFrameClosure11 implements ChangeListener {
   final MultipleMicroRTCalculatorFrame frame;

   MultipleMicroRTCalculatorFrameClosure11(MultipleMicroRTCalculatorFrame frame) {
      this.frame = frame;
   }

   @Override
   public void stateChanged(ChangeEvent evt) {
      this.frame.jSpinnerRegimeMaxStateChanged(evt);
   }
}
