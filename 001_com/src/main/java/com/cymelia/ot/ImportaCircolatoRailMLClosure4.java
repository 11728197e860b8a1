/*
 * Forwards each action event to the frame's jButtonGoActionPerformed handler, passing the event
 * unchanged to the frame fixed at construction.
 */
package com.cymelia.ot;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImportaCircolatoRailMLClosure4 implements ActionListener {
   final ImportaCircolatoRailML frame;

   ImportaCircolatoRailMLClosure4(ImportaCircolatoRailML frame) {
      this.frame = frame;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      this.frame.jButtonGoActionPerformed(event);
   }
}
