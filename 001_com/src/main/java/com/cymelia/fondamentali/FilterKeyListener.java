package com.cymelia.fondamentali;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Forwards typing in the filter field to the logger window.
 */
class FilterKeyListener extends KeyAdapter {
    final AdvancedLoggerFrame frame;

    FilterKeyListener(AdvancedLoggerFrame frame) {
        this.frame = frame;
    }

    @Override
    public void keyTyped(KeyEvent e) {
        // The typed key is passed on unchanged. The frame decides what it means.
        frame.onFilterKeyTyped(e);
    }
}
