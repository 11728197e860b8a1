/*
 * WindowAdapter that passes the window-closing event to GBTT.formWindowClosing; every other window
 * callback keeps WindowAdapter's empty default.
 */
package com.cymelia.workingTimeTable.gbtt;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class GBTTClosure extends WindowAdapter {
   final GBTT gbtt;

   GBTTClosure(GBTT gbtt) {
      this.gbtt = gbtt;
   }

   @Override
   public void windowClosing(WindowEvent event) {
      this.gbtt.formWindowClosing(event);
   }
}
