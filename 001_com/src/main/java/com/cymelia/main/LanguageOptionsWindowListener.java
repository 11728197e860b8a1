/*
 * Forwards the window-closing event to LanguageOptionsDialog.onWindowClosing, giving title-bar
 * closing the same saving path as Cancel.
 */
package com.cymelia.main;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class LanguageOptionsWindowListener extends WindowAdapter {

   final LanguageOptionsDialog owner;
   
   LanguageOptionsWindowListener(LanguageOptionsDialog owner) {
      this.owner = owner;
   }
   
   @Override public void windowClosing(WindowEvent evt) {
      owner.onWindowClosing(evt);
   }
   
}
