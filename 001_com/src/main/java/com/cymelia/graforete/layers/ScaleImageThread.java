/*
 * Builds an image for a missing tile by enlarging its parent tile to twice the size and cutting
 * out the quarter the child covers. The result goes into a 400-entry least-recently-used cache
 * shared with OSMTileDownloader. getImmagine does this immediately on the calling thread and
 * returns the image. run does the same for requests queued by addToQueue, waking on its own
 * listSem and notifying the LayerChangeListener after each one. The owner passes in the cache map
 * and its order list, and workSem is the owner's lock for them, which run holds while it updates
 * the cache.
 */
package com.cymelia.graforete.layers;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.logging.Level;
import java.util.logging.Logger;

//Thread che ricava un tile ingrandendo il quadrante corrispondente del tile padre
class ScaleImageThread extends Thread {

    Map<String, Image> cacheImmaginiRidimensionate;
    boolean interrupted = false;
    LinkedList<String> listaImmaginiCacheRidimensionate = new LinkedList<>();
    private Semaphore workSem;
    private Semaphore listSem;
    /**
     * queueIMG, queueTD and queueSTR are parallel lists: index i of each belongs to one request.
     * They stay aligned because every add and remove locks queueTD.
     */
    List<Image> queueIMG = Collections.synchronizedList(new LinkedList<Image>());
    List<TileData> queueTD = Collections.synchronizedList(new LinkedList<TileData>());
    List<String> queueSTR = Collections.synchronizedList(new LinkedList<String>());
    LayerChangeListener layerChangeListener;

    ScaleImageThread(Map<String, Image> cacheImmaginiRidimensionate, LinkedList<String> listaImmaginiCacheRidimensionate, LayerChangeListener layerChangeListener, Semaphore workSem) {
        this.cacheImmaginiRidimensionate = cacheImmaginiRidimensionate;
        this.listaImmaginiCacheRidimensionate = listaImmaginiCacheRidimensionate;
        this.layerChangeListener = layerChangeListener;
        this.workSem = workSem;
        // This private wake-up counter starts with one permit, so run makes one pass before the
        // first request arrives.
        listSem = new Semaphore(1);
    }

    void setInterrupted() {
        this.interrupted = true;
        // Releases one permit for each blocked thread, so run wakes and leaves its loop.
        listSem.release(listSem.getQueueLength());
    }

    public void addToQueue(TileData data, Image patternFather, String maptype) {
        synchronized (queueTD) {
            queueTD.add(data);
            queueIMG.add(patternFather);
            queueSTR.add(maptype);
        }
        listSem.release();
    }

    public Image getImmagine(TileData data, Image patternFather, String maptype) {
        try {
            Point p = new Point(data.getX(), data.getY());
            // For example, with tileDimension 256 the parent becomes 512 square. Child (5, 2) has
            // x % 2 = 1 and y % 2 = 0, so drawing at (-256, 0) places the parent's top-right
            // quarter in the 256 square.
            Image scaled = patternFather.getScaledInstance(TileDownloader.tileDimension * 2, TileDownloader.tileDimension * 2, Image.SCALE_AREA_AVERAGING);
            BufferedImage bi = new BufferedImage(TileDownloader.tileDimension, TileDownloader.tileDimension, BufferedImage.TYPE_4BYTE_ABGR);
            Graphics2D g2 = bi.createGraphics();
            g2.drawImage(scaled, -TileDownloader.tileDimension * (data.getX() % 2), -TileDownloader.tileDimension * (data.getY() % 2), null);
            g2.dispose();
            // At 400 entries, the head of the order list, the key inserted longest ago, is removed
            // before the new image is put.
            if (cacheImmaginiRidimensionate.size() >= 400) {
                if (listaImmaginiCacheRidimensionate.isEmpty() == false) {
                    cacheImmaginiRidimensionate.remove(listaImmaginiCacheRidimensionate.getFirst());
                    listaImmaginiCacheRidimensionate.removeFirst();
                }
            }
            // The key comes from toAdresss(maptype, true), for example "3/5/2/a/1/20". The
            // contains check keeps a replaced key from appearing twice in the order list.
            cacheImmaginiRidimensionate.put(data.toAdresss(maptype, true), bi);
            if (!listaImmaginiCacheRidimensionate.contains(data.toAdresss(maptype, true))) {
                listaImmaginiCacheRidimensionate.addLast(data.toAdresss(maptype, true));
            }
            return bi;
        } catch (OutOfMemoryError ex) {
            // When memory runs out, the whole scaled cache is dropped and the caller gets null, so
            // getTileAt returns null for this tile.
            cacheImmaginiRidimensionate.clear();
            System.out.println("oomerr: " + ex.getMessage());
            return null;
        }
    }

    @Override
    public void run() {
        Image patternFather = null;

        while (!interrupted) {
            try {
                try {
                    if (!interrupted) {
                        listSem.acquire();
                    }
                } catch (InterruptedException ex) {
                }
                while (!queueTD.isEmpty() && !interrupted) {
                    // run holds the owner's scaleSem while it touches the shared cache, so
                    // clearCache cannot empty the cache in the middle of an update. The finally
                    // block releases it even on error.
                    workSem.acquireUninterruptibly();
                    try {
                    System.out.println("ScaleImage thread");
                    if (!queueTD.isEmpty() && !interrupted) {
                        TileData data;
                        String maptype;
                        synchronized (queueTD) {
                            // All three entries of one request are removed under the queueTD lock,
                            // so a concurrent addToQueue cannot shift them apart.
                            data = queueTD.remove(0);
                            patternFather = queueIMG.remove(0);
                            maptype = queueSTR.remove(0);
                        }
                        try {
                            Point p = new Point(data.getX(), data.getY());
                            Image scaled = patternFather.getScaledInstance(TileDownloader.tileDimension * 2, TileDownloader.tileDimension * 2, Image.SCALE_AREA_AVERAGING);
                            BufferedImage bi = new BufferedImage(TileDownloader.tileDimension, TileDownloader.tileDimension, BufferedImage.TYPE_4BYTE_ABGR);
                            Graphics2D g2 = bi.createGraphics();
                            g2.drawImage(scaled, -TileDownloader.tileDimension * (data.getX() % 2), -TileDownloader.tileDimension * (data.getY() % 2), null);
                            g2.dispose();
                            if (cacheImmaginiRidimensionate.size() >= 400) {
                                if (listaImmaginiCacheRidimensionate.isEmpty() == false) {
                                    cacheImmaginiRidimensionate.remove(listaImmaginiCacheRidimensionate.getFirst());
                                    listaImmaginiCacheRidimensionate.removeFirst();
                                }
                            }
                            cacheImmaginiRidimensionate.put(data.toAdresss(maptype, true), bi);
                            if (!listaImmaginiCacheRidimensionate.contains(data.toAdresss(maptype, true))) {
                                listaImmaginiCacheRidimensionate.addLast(data.toAdresss(maptype, true));
                            }
                        } catch (OutOfMemoryError ex) {
                            cacheImmaginiRidimensionate.clear();
                            System.out.println("oomerr: " + ex.getMessage());
                        }
                    }
                    } finally {
                        workSem.release();
                    }
                    // Notifies after each request so the view repaints with the new image.
                    layerChangeListener.layerChanged();
                }
            } catch (Exception ex) {
                Logger.getLogger("mainLogger").log(
                        Level.SEVERE, null, ex);
            }
        }
    }
}
