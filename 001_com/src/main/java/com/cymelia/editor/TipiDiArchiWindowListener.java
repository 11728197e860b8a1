/*
 * Routes the window closing event to the frame's onWindowClosing, so column layout and placement
 * are saved before the window is disposed.
 */
package com.cymelia.editor;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class TipiDiArchiWindowListener extends WindowAdapter {
    final TipiDiArchiFrame frame;

    TipiDiArchiWindowListener(TipiDiArchiFrame frame)
    {
        this.frame = frame;
    }

    public void windowClosing(WindowEvent evt)
    {
        frame.onWindowClosing(evt);
    }
}
