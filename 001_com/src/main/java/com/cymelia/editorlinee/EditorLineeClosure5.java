/*
 * Action listener forwarding every action event to
 * EditorLinee.jMenuItemShiftProgressiveActionPerformed, so the handling stays in EditorLinee.
 */
package com.cymelia.editorlinee;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditorLineeClosure5 implements ActionListener {
  final EditorLinee editorLinee;

  EditorLineeClosure5(EditorLinee editorLinee) {
    this.editorLinee = editorLinee;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    editorLinee.jMenuItemShiftProgressiveActionPerformed(e);
  }
}
