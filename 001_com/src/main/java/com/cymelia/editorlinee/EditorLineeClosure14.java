/*
 * Action listener forwarding every action event to
 * EditorLinee.jButtonFixSelectedStationsActionPerformed, so the handling stays in EditorLinee.
 */
package com.cymelia.editorlinee;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditorLineeClosure14 implements ActionListener {
  final EditorLinee editorLinee;

  EditorLineeClosure14(EditorLinee editorLinee) {
    this.editorLinee = editorLinee;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    editorLinee.jButtonFixSelectedStationsActionPerformed(e);
  }
}
