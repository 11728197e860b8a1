/*
 * Forwards each action event to the frame's jCheckBoxOrarioSeparatoActionPerformed handler,
 * passing the event unchanged to the frame fixed at construction.
 */
package com.cymelia.ot;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImportaCircolatoRailMLClosure7 implements ActionListener {
   final ImportaCircolatoRailML frame;

   ImportaCircolatoRailMLClosure7(ImportaCircolatoRailML frame) {
      this.frame = frame;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      this.frame.jCheckBoxOrarioSeparatoActionPerformed(event);
   }
}
