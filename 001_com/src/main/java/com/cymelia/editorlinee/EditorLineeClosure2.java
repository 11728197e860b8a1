/*
 * Document listener that calls setModificato(true) on its EditorLinee for any insert, removal or
 * attribute change, so every edit of the watched document sets the flag; it never sets it back to
 * false.
 */
package com.cymelia.editorlinee;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class EditorLineeClosure2 implements DocumentListener {
  final EditorLinee editorLinee;

  EditorLineeClosure2(EditorLinee editorLinee) {
    this.editorLinee = editorLinee;
  }

  @Override
  public void insertUpdate(DocumentEvent e) {
    editorLinee.setModificato(true);
  }

  @Override
  public void removeUpdate(DocumentEvent e) {
    editorLinee.setModificato(true);
  }

  @Override
  public void changedUpdate(DocumentEvent e) {
    editorLinee.setModificato(true);
  }
}
