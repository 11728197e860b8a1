/*
 * Forwards window closing to VisualOptionsDialog.onWindowClosing, so the title bar behaves like
 * the Annulla button.
 */
package com.cymelia.main;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class VisualOptionsWindowListener extends WindowAdapter {

   final VisualOptionsDialog owner;
   
   VisualOptionsWindowListener(VisualOptionsDialog owner) {
      this.owner = owner;
   }
   
   @Override public void windowClosing(WindowEvent evt) {
      owner.onWindowClosing(evt);
   }
   
}
