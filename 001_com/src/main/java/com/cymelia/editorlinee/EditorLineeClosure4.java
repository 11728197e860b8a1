/*
 * Action listener forwarding every action event to
 * EditorLinee.jMenuItemEliminaRigheActionPerformed, so the handling stays in EditorLinee.
 */
package com.cymelia.editorlinee;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditorLineeClosure4 implements ActionListener {
  final EditorLinee editorLinee;

  EditorLineeClosure4(EditorLinee editorLinee) {
    this.editorLinee = editorLinee;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    editorLinee.jMenuItemEliminaRigheActionPerformed(e);
  }
}
