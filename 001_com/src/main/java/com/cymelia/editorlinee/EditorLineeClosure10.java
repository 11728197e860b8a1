/*
 * Focus listener for its EditorLinee: when the watched component loses focus, the event goes
 * unchanged to placeHolderTextFieldNomeLineaFocusLost.
 */
package com.cymelia.editorlinee;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class EditorLineeClosure10 extends FocusAdapter {
  final EditorLinee editorLinee;

  EditorLineeClosure10(EditorLinee editorLinee) {
    this.editorLinee = editorLinee;
  }

  @Override
  public void focusLost(FocusEvent e) {
    editorLinee.placeHolderTextFieldNomeLineaFocusLost(e);
  }
}
