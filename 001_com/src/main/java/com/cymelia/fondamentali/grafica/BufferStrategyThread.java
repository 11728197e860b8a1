package com.cymelia.fondamentali.grafica;

import java.awt.Rectangle;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.concurrent.Semaphore;

import javax.swing.RepaintManager;

/**
 * Draws the panel's frames off the event thread: each permit released by a repaint makes it
 * render one frame into the back image, which then becomes the image shown.
 */
class BufferStrategyThread extends Thread {

    private final LayerPanel panel;
    /**
     * Starts with no permits: nothing is drawn until a repaint asks for a frame.
     */
    private final Semaphore permits = new Semaphore(0);
    private volatile boolean running = true;
    private BufferedImage front;
    private BufferedImage back;

    BufferStrategyThread(LayerPanel panel) {
        super("BufferStrategyThread");
        this.panel = panel;
        // Daemon, so this thread never keeps the JVM alive.
        setDaemon(true);
    }

    /** (Re)creates the two images at the panel's size. */
    synchronized void createBuffers() {
        int w = Math.max(1, panel.getWidth());
        int h = Math.max(1, panel.getHeight());
        // The old front has the old size, so getImage returns null until a frame of the new size
        // is drawn.
        front = null;
        back = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    }

    /** @return the last frame rendered, null before the first one */
    synchronized BufferedImage getImage() {
        return front;
    }

    /** Asks for one more frame. */
    void releasePermit() {
        // At most one pending permit. Repaints that arrive while a frame is being drawn merge into
        // one more frame.
        if (permits.availablePermits() == 0) {
            permits.release();
        }
    }

    void shutdown() {
        running = false;
        interrupt();
    }

    @Override
    public void run() {
        while (running) {
            try {
                permits.acquire();
            } catch (InterruptedException e) {
                // shutdown interrupts the wait, which ends the thread at once.
                return;
            }
            BufferedImage img;
            synchronized (this) {
                img = back;
            }
            // Before createBuffers there is nothing to draw into, and the permit is spent.
            if (img == null) {
                continue;
            }
            Graphics2D g = img.createGraphics();
            g.setClip(new Rectangle(0, 0, img.getWidth(), img.getHeight()));
            panel.disegna(g);
            g.dispose();
            synchronized (this) {
                // If createBuffers replaced back while this frame was drawing, the frame has the
                // old size and is dropped.
                if (back == img) {
                    // The old front is reused as the next back when its size matches. Otherwise a
                    // new image is made.
                    back = front == null || front.getWidth() != img.getWidth() || front.getHeight() != img.getHeight()
                            ? new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB) : front;
                    front = img;
                }
            }
            // Shown through the repaint manager: LayerPanel.repaint() would ask for yet another frame.
            RepaintManager.currentManager(panel).addDirtyRegion(panel, 0, 0, panel.getWidth(), panel.getHeight());
        }
    }
}
