/*
 * A task queued on the event thread that packs a window, centers it on the screen, and then
 * repaints every open window.
 */
package com.cymelia.fondamentali;

import java.awt.Window;

final class  PackAndCenterTask implements Runnable {

    final Window finestra;

    PackAndCenterTask(Window finestra) {
        this.finestra = finestra;
    }

    @Override
    public void run() {
        finestra.pack();
        finestra.setLocationRelativeTo(null);
        for (Window finestra1: Window.getWindows()) {
            finestra1.repaint();
        }
    }
}
