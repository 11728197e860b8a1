/*
 * Forwards the window-closing event to the target platform table frame's onWindowClosing; the
 * other window events keep WindowAdapter's empty handlers.
 */
package com.cymelia.editor;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class PlatformTableFrameWindowListener extends WindowAdapter {
    final PlatformTableFrame target;

    PlatformTableFrameWindowListener(PlatformTableFrame target) {
        this.target = target;
    }

    @Override
    public void windowClosing(WindowEvent ev) {
        target.onWindowClosing(ev);
    }
}
