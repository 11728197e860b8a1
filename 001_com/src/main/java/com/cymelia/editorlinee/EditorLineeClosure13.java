/*
 * Action listener forwarding every action event to EditorLinee.jButtonSalvaActionPerformed, so the
 * handling stays in EditorLinee.
 */
package com.cymelia.editorlinee;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditorLineeClosure13 implements ActionListener {
  final EditorLinee editorLinee;

  EditorLineeClosure13(EditorLinee editorLinee) {
    this.editorLinee = editorLinee;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    editorLinee.jButtonSalvaActionPerformed(e);
  }
}
