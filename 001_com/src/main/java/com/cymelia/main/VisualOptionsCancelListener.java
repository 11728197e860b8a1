/*
 * Routes the Annulla button's action to VisualOptionsDialog.closeDialog, which saves the
 * placement, disposes the window and clears the owner's reference.
 */
package com.cymelia.main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class VisualOptionsCancelListener implements ActionListener {

   final VisualOptionsDialog owner;
   
   VisualOptionsCancelListener(VisualOptionsDialog owner) {
      this.owner = owner;
   }
   
   public void actionPerformed(ActionEvent evt) {
      owner.closeDialog(evt);
   }
   
}
