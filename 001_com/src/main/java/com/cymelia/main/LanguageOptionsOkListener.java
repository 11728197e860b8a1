/*
 * Routes the OK button's action to LanguageOptionsDialog.applyLanguage, which checks the selection
 * and may store it and restart.
 */
package com.cymelia.main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LanguageOptionsOkListener implements ActionListener {

   final LanguageOptionsDialog owner;
   
   LanguageOptionsOkListener(LanguageOptionsDialog owner) {
      this.owner = owner;
   }
   
   public void actionPerformed(ActionEvent evt) {
      owner.applyLanguage(evt);
   }
   
}
