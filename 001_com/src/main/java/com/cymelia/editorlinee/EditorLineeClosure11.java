/*
 * Key listener that forwards each key-release event, unchanged, to
 * EditorLinee.jComboBoxNuovaLocalitaKeyReleased; key presses and typed keys are ignored.
 */
package com.cymelia.editorlinee;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class EditorLineeClosure11 extends KeyAdapter {
  final EditorLinee editorLinee;

  EditorLineeClosure11(EditorLinee editorLinee) {
    this.editorLinee = editorLinee;
  }

  @Override
  public void keyReleased(KeyEvent e) {
    editorLinee.jComboBoxNuovaLocalitaKeyReleased(e);
  }
}
