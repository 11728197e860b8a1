/*
 * Action listener that passes each action event from the component it is registered on to the
 * frame's jButtonCalculateAndReviewActionPerformed handler and keeps no state of its own.
 */
package com.cymelia.micro;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MultipleMicroRTCalculatorFrameClosure3 implements ActionListener {
   final MultipleMicroRTCalculatorFrame frame;

   MultipleMicroRTCalculatorFrameClosure3(MultipleMicroRTCalculatorFrame frame) {
      this.frame = frame;
   }

   @Override
   public void actionPerformed(ActionEvent evt) {
      this.frame.jButtonCalculateAndReviewActionPerformed(evt);
   }
}
