/*
 * Mouse listener that passes each click event to EditorLinee.jTableLineaMouseClicked; other mouse
 * events keep MouseAdapter's empty defaults.
 */
package com.cymelia.editorlinee;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class EditorLineeClosure9 extends MouseAdapter {
  final EditorLinee editorLinee;

  EditorLineeClosure9(EditorLinee editorLinee) {
    this.editorLinee = editorLinee;
  }

  @Override
  public void mouseClicked(MouseEvent e) {
    editorLinee.jTableLineaMouseClicked(e);
  }
}
