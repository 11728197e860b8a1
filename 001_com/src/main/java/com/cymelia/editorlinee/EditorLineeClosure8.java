/*
 * Window listener that passes only window-closing events to EditorLinee.formWindowClosing; other
 * window events keep WindowAdapter's empty defaults.
 */
package com.cymelia.editorlinee;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class EditorLineeClosure8 extends WindowAdapter {
  final EditorLinee editorLinee;

  EditorLineeClosure8(EditorLinee editorLinee) {
    this.editorLinee = editorLinee;
  }

  @Override
  public void windowClosing(WindowEvent e) {
    editorLinee.formWindowClosing(e);
  }
}
