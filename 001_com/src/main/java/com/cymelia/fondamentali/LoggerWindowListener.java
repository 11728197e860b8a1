package com.cymelia.fondamentali;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Forwards the closing of the logger window to it.
 */
class LoggerWindowListener extends WindowAdapter {
    final AdvancedLoggerFrame frame;

    LoggerWindowListener(AdvancedLoggerFrame frame) {
        this.frame = frame;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        // Closing follows the frame's default close operation, not this handler alone.
        frame.onWindowClosing(e);
    }
}
