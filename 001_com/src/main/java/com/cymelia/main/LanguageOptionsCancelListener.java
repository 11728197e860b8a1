/*
 * Routes the Cancel button's action to LanguageOptionsDialog.closeDialog, which saves the window
 * placement and disposes the dialog.
 */
package com.cymelia.main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LanguageOptionsCancelListener implements ActionListener {

   final LanguageOptionsDialog owner;
   
   LanguageOptionsCancelListener(LanguageOptionsDialog owner) {
      this.owner = owner;
   }
   
   public void actionPerformed(ActionEvent evt) {
      owner.closeDialog(evt);
   }
   
}
