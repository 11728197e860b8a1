/*
 * Change listener that passes each state change of the component it is registered on to the
 * frame's jSpinnerVMaxConvoglioMaxStateChanged handler and keeps no state of its own.
 */
package com.cymelia.micro;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class MultipleMicroRTCalculatorFrameClosure15 implements ChangeListener {
   final MultipleMicroRTCalculatorFrame frame;

   MultipleMicroRTCalculatorFrameClosure15(MultipleMicroRTCalculatorFrame frame) {
      this.frame = frame;
   }

   @Override
   public void stateChanged(ChangeEvent evt) {
      this.frame.jSpinnerVMaxConvoglioMaxStateChanged(evt);
   }
}
