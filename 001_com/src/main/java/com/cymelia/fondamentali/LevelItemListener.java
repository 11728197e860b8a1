package com.cymelia.fondamentali;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Forwards the choice of the log level to the logger window.
 */
class LevelItemListener implements ItemListener {
    final AdvancedLoggerFrame frame;

    LevelItemListener(AdvancedLoggerFrame frame) {
        this.frame = frame;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        // A combo box fires this twice per choice: once for the deselected item and once for the
        // selected one.
        frame.onLevelChanged(e);
    }
}
