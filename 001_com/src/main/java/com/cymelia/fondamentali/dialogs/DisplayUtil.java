package com.cymelia.fondamentali.dialogs;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Window;

/**
 * The screen a window is on.
 */
final class DisplayUtil {

    /**
     * Never instantiated; the class only holds the static lookup.
     */
    private DisplayUtil() {
    }

    /** @return the window's screen, or the default screen if it has none yet */
    static GraphicsDevice getGraphicsDevice(Window window) {
        GraphicsConfiguration gc = window.getGraphicsConfiguration();
        // A window without a configuration yet falls back to the default screen, so this never
        // returns null.
        return gc != null ? gc.getDevice() : GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
    }
}
