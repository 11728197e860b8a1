/*
 * Item listener that passes every item event, both selections and deselections, to the frame's
 * jCheckBoxUseTrainGroupDataItemStateChanged handler and keeps no state of its own.
 */
package com.cymelia.micro;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class MultipleMicroRTCalculatorFrameClosure4 implements ItemListener {
   final MultipleMicroRTCalculatorFrame frame;

   MultipleMicroRTCalculatorFrameClosure4(MultipleMicroRTCalculatorFrame frame) {
      this.frame = frame;
   }

   @Override
   public void itemStateChanged(ItemEvent evt) {
      this.frame.jCheckBoxUseTrainGroupDataItemStateChanged(evt);
   }
}
