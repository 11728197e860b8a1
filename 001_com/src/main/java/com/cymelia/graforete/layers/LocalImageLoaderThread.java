/*
 * Background thread that decodes image files into a cache map shared with its creator. addToQueue
 * appends a file and its cache key to two parallel lists and releases listSem; run waits on that
 * semaphore. Then, holding the caller-supplied workSem that also guards the shared map, it reads
 * each file and stores the image under its key. Entries are evicted oldest first at 400, and the
 * listener is notified after each one. setInterrupted ends the loop.
 */
package com.cymelia.graforete.layers;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

public class LocalImageLoaderThread extends Thread {

    boolean interrupted = false;
    Map<String, Image> cacheImmagini;
    LayerChangeListener layerChangeListener;
    LinkedList<String> listaImmaginiCache;
    private Semaphore workSem;
    private Semaphore listSem;
    List<File> queue = Collections.synchronizedList(new LinkedList<File>());
    /**
     * Cache keys parallel to queue: entry i belongs to file i, so both lists are added to and
     * removed from together.
     */
    List<String> queueSTR = Collections.synchronizedList(new LinkedList<String>());

    public LocalImageLoaderThread(Map<String, Image> cacheImmagini, LinkedList<String> listaImmaginiCache,
            LayerChangeListener layerChangeListener, Semaphore workSem) {
        this.cacheImmagini = cacheImmagini;
        this.layerChangeListener = layerChangeListener;
        this.listaImmaginiCache = listaImmaginiCache;
        this.workSem = workSem;
        listSem = new Semaphore(1);
    }

    void setInterrupted() {
        interrupted = true;
        // Wakes any thread blocked on listSem so it sees the flag and stops.
        listSem.release(listSem.getQueueLength());
    }

    public void addToQueue(File f, String indirizzo) {
        queue.add(f);
        queueSTR.add(indirizzo);
        listSem.release();
    }

    @Override
    public void run() {
        while (!interrupted) {
            try {
                try {                    
                    if (!interrupted) {
                        listSem.acquire();
                    }
                } catch (InterruptedException ex) {
                }
                while (!queue.isEmpty() && !interrupted) {
                    System.out.println("LocalImageLoader");
                    workSem.acquireUninterruptibly();
                    // Emptiness is checked again after taking workSem, since the interrupted flag
                    // may have been set while this thread waited.
                    if (!queue.isEmpty() && !interrupted) {
                        try {
                            File f = queue.remove(0);
                            String indirizzo = queueSTR.remove(0);
                            BufferedImage img = ImageIO.read(f);
                            if (cacheImmagini.size() >= 400) {
                                if (!listaImmaginiCache.isEmpty()) {
                                    cacheImmagini.remove(listaImmaginiCache.removeFirst());
                                }
                            }
                            cacheImmagini.put(indirizzo, img);
                            if (!listaImmaginiCache.contains(indirizzo)) {
                                listaImmaginiCache.addLast(indirizzo);
                            }
                        } catch (IOException ex) {
                            System.out.println("ioexc: " + ex.getMessage());                           
                        }                        
                        catch(OutOfMemoryError err){
                            // On memory exhaustion all decoded images are dropped to free heap,
                            // and the loop carries on with the next file.
                            cacheImmagini.clear();
                        }
                    }
                    workSem.release();
                    // A repaint is requested after each file, even when decoding failed.
                    layerChangeListener.layerChanged();

                }
            } catch (Exception exc) {
                Logger.getLogger("mainLogger").log(Level.SEVERE, null, exc);
            }
        }
    }
}
