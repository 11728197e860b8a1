/*
 * Action listener forwarding every action event to
 * EditorLinee.jMenuItemCambiaTipoDiArcoActionPerformed, so the handling stays in EditorLinee.
 */
package com.cymelia.editorlinee;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditorLineeClosure7 implements ActionListener {
  final EditorLinee editorLinee;

  EditorLineeClosure7(EditorLinee editorLinee) {
    this.editorLinee = editorLinee;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    editorLinee.jMenuItemCambiaTipoDiArcoActionPerformed(e);
  }
}
