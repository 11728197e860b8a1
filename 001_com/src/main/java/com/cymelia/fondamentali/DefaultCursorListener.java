/*
 * Puts the window's cursor back to the default cursor each time the mouse enters it;
 * WindowPlacement attaches it to every window it restores.
 */
package com.cymelia.fondamentali;

import java.awt.Cursor;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class DefaultCursorListener extends MouseAdapter {

  final Window window;

  DefaultCursorListener(Window window) {
    this.window = window;
  }

  /**
   * Invoked when the mouse enters a component.
   */
  @Override
  public void mouseEntered(MouseEvent e) {
    window.setCursor(Cursor.getDefaultCursor());
  }
}
