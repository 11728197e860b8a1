/*
 * Forwards only mouse-entered events to TrenoMain's onMouseEvent; other mouse events keep
 * MouseAdapter's empty handlers.
 */
package com.cymelia.main;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class TrenoMainMouseHandler extends MouseAdapter {
    final TrenoMain adaptee;
    TrenoMainMouseHandler(TrenoMain adaptee) {
        this.adaptee = adaptee;
    }
    @Override
    public void mouseEntered(MouseEvent e) {
        adaptee.onMouseEvent(e);
    }
}
