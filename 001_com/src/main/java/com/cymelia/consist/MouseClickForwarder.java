/*
 * Mouse adapter that handles only mouseClicked, passing the event unchanged to onColorClick of its
 * owner.
 */
package com.cymelia.consist;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class MouseClickForwarder extends MouseAdapter {
   final EditorOrarioMultiplo owner;
   MouseClickForwarder(EditorOrarioMultiplo owner) {
      this.owner = owner;
   }
   @Override
   public void mouseClicked(MouseEvent e) {
      owner.onColorClick(e);
   }
}
