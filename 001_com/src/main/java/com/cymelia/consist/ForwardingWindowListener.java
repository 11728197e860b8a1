/*
 * Window adapter that handles only windowClosing, passing the event unchanged to onWindowClosing
 * of its EditorOrarioMultiplo owner.
 */
package com.cymelia.consist;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ForwardingWindowListener extends WindowAdapter {
   final EditorOrarioMultiplo owner;
   ForwardingWindowListener(EditorOrarioMultiplo owner) {
      this.owner = owner;
   }
   @Override
   public void windowClosing(WindowEvent e) {
      owner.onWindowClosing(e);
   }
}
