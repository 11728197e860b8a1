/*
 * Forwards each action event to the frame's jRadioButtonFilesActionPerformed handler, passing the
 * event unchanged to the frame fixed at construction.
 */
package com.cymelia.ot;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImportaCircolatoRailMLClosure9 implements ActionListener {
   final ImportaCircolatoRailML frame;

   ImportaCircolatoRailMLClosure9(ImportaCircolatoRailML frame) {
      this.frame = frame;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      this.frame.jRadioButtonFilesActionPerformed(event);
   }
}
