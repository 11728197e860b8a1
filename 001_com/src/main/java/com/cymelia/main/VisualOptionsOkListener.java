/*
 * Routes the OK button's action to VisualOptionsDialog.applySettings, which compares the choices
 * and may store them and restart.
 */
package com.cymelia.main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class VisualOptionsOkListener implements ActionListener {

   final VisualOptionsDialog owner;
   
   VisualOptionsOkListener(VisualOptionsDialog owner) {
      this.owner = owner;
   }
   
   public void actionPerformed(ActionEvent evt) {
      owner.applySettings(evt);
   }
   
}
