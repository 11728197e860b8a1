/*
 * Document listener that calls EditorLinee.cercaTesto on every insert, removal or attribute
 * change, so each edit of the watched document reruns it.
 */
package com.cymelia.editorlinee;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class EditorLineeClosure implements DocumentListener {
  final EditorLinee editorLinee;

  EditorLineeClosure(EditorLinee editorLinee) {
    this.editorLinee = editorLinee;
  }

  @Override
  public void insertUpdate(DocumentEvent e) {
    editorLinee.cercaTesto();
  }

  @Override
  public void removeUpdate(DocumentEvent e) {
    editorLinee.cercaTesto();
  }

  @Override
  public void changedUpdate(DocumentEvent e) {
    editorLinee.cercaTesto();
  }
}
