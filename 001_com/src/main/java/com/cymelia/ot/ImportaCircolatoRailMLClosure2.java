/*
 * Forwards each mouse click to the frame's jFileListMouseClicked handler, passing the event
 * unchanged to the frame fixed at construction.
 */
package com.cymelia.ot;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ImportaCircolatoRailMLClosure2 extends MouseAdapter {
   final ImportaCircolatoRailML frame;

   ImportaCircolatoRailMLClosure2(ImportaCircolatoRailML frame) {
      this.frame = frame;
   }

   @Override
   public void mouseClicked(MouseEvent event) {
      this.frame.jFileListMouseClicked(event);
   }
}
