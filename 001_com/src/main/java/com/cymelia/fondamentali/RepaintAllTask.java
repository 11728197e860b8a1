/*
 * A task that asks every open AWT window to repaint itself.
 */
package com.cymelia.fondamentali;

import java.awt.Window;

final class RepaintAllTask implements Runnable {

    @Override
    public void run() {
        for (Window window: Window.getWindows()) {
            window.repaint();
        }
    }
}
