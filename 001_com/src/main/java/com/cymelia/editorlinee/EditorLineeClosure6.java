/*
 * Action listener forwarding every action event to
 * EditorLinee.jMenuItemRimuoviRigheVuoteActionPerformed, so the handling stays in EditorLinee.
 */
package com.cymelia.editorlinee;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditorLineeClosure6 implements ActionListener {
  final EditorLinee editorLinee;

  EditorLineeClosure6(EditorLinee editorLinee) {
    this.editorLinee = editorLinee;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    editorLinee.jMenuItemRimuoviRigheVuoteActionPerformed(e);
  }
}
