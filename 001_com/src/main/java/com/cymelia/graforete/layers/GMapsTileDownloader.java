/*
 * Keeps a disk cache of 256-pixel map tiles for three map styles and fetches missing ones over
 * HTTP on its own worker thread, while serving decoded images from memory. getTileAt reads a tile
 * file from the cache directory when it is there; otherwise it queues the tile for download and
 * falls back to a scaled image of the tile one zoom level up. run waits on listSem, which
 * addToQueue and changeMapType release, then drains the queue under workSem. Each download is
 * written to a .part file, renamed into place, and followed by a listener notification. Two helper
 * threads started in the constructor share the in-memory caches, which are guarded by localSem and
 * scaleSem.
 */
package com.cymelia.graforete.layers;

import com.cymelia.fondamentali.ConnectionOpener;
import com.cymelia.fondamentali.projection.Coordinate;
import com.cymelia.fondamentali.projection.MercatorEllipsoidalProjection;
import com.cymelia.graforete.EastNorthing;
import com.cymelia.main.TrenoMain;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

public class GMapsTileDownloader extends TileDownloader {

    /**
     * Maps a remote tile address to its file on disk, or to null when the download failed or the
     * zoom is above maxZoom; run skips any address already present as a key.
     */
    private Map<String, File> tileCache;
    /**
     * Tiles waiting for run; it is a synchronized list because painting threads add to it while
     * the worker removes from it.
     */
    private List<GMapsTileData> queue;
    /**
     * Held by run around each tile it processes and by changeMapType, so a map type switch waits
     * until the current tile is finished.
     */
    private Semaphore workSem;
    /**
     * Wake-up signal for run: addToQueue releases one permit per tile, and run takes a permit
     * before each pass over the queue.
     */
    private Semaphore listSem;
    private static final String baseDirectory = TrenoMain.baseDir + "cache/";

    private LayerChangeListener layerChangeListener = null;
    private LocalImageLoaderThread localImageLoaderThread = null;

    private int maxZoom;
    private String cacheDirectory;
    private String mapType;
    /**
     * Decoded tiles keyed by toAdresss(mapType); listaImmaginiCache holds the same keys with the
     * least recently used first, for eviction.
     */
    private Map<String, Image> cacheImmagini = new HashMap<String, Image>();
    private Map<String, Image> cacheImmaginiRidimensionate = new HashMap<String, Image>();
    private LinkedList<String> listaImmaginiCache = new LinkedList<String>();
    private LinkedList<String> listaImmaginiCacheRidimensionate = new LinkedList<String>();
    ScaleImageThread scaleImageThread = null;
    private boolean interrupted = false;
    /**
     * localSem guards the original-size caches shared with localImageLoaderThread, and scaleSem
     * guards the resized caches shared with scaleImageThread.
     */
    Semaphore localSem;
    Semaphore scaleSem;

    public enum GMapName {

        roadmap, satellite, hybrid
    }

    public GMapsTileDownloader(LayerChangeListener layerChangeListener) {
        tileDimension = 256;
        localSem = new Semaphore(1);
        scaleSem = new Semaphore(1);
        
        tileCache = Collections.synchronizedMap(new HashMap<String, File>());
        queue = Collections.synchronizedList(new LinkedList<GMapsTileData>());
        workSem = new Semaphore(1);
        listSem = new Semaphore(1);
        // Sets cacheDirectory, mapType and maxZoom before any lookup; layerChangeListener is still
        // null here, so no notification fires during construction.
        changeMapType(GMapName.roadmap);
        coordTransform = new MercatorEllipsoidalProjection();
        localImageLoaderThread = new LocalImageLoaderThread(cacheImmagini, listaImmaginiCache, layerChangeListener, localSem);
        localImageLoaderThread.start();
        scaleImageThread = new ScaleImageThread(cacheImmaginiRidimensionate, listaImmaginiCacheRidimensionate, layerChangeListener, scaleSem);
        scaleImageThread.start();
        this.layerChangeListener = layerChangeListener;
    }

    @Override
    public void closeThreads() {
        if (localImageLoaderThread != null) {
            localImageLoaderThread.setInterrupted();
        }
        if (scaleImageThread != null) {
            scaleImageThread.setInterrupted();
        }
        setInterrupted(true);
        clearCache();
    }

    @Override
    public void clearCache() {
        localSem.acquireUninterruptibly();
        cacheImmagini.clear();
        listaImmaginiCache.clear();
        localSem.release();
        scaleSem.acquireUninterruptibly();
        cacheImmaginiRidimensionate.clear();
        listaImmaginiCacheRidimensionate.clear();
        scaleSem.release();
    }

    @Override
    public Image getTileAt(TileData t, int approssimazione) {
        if (approssimazione <= 0) {
            return null;
        }
        GMapsTileData tile = (GMapsTileData) t;
        if (tile.zoom < 0) {
            return null;
        }
        String indirizzo = tile.toAdresss(mapType);

        // Cache miss: first try a tile file that is already on disk.
        if (!cacheImmagini.containsKey(indirizzo)) {
            File f = getTile(tile);
            if (f != null) {
                try {
                    BufferedImage img = ImageIO.read(f);
                    // Once 600 images are held, the least recently used key is evicted before
                    // inserting, which keeps the map near that size.
                    if (cacheImmagini.size() >= 600) {
                        if (!listaImmaginiCache.isEmpty()) {
                            cacheImmagini.remove(listaImmaginiCache.removeFirst());
                        }
                    }
                    cacheImmagini.put(indirizzo, img);
                    if (!listaImmaginiCache.contains(indirizzo)) {
                        listaImmaginiCache.addLast(indirizzo);
                    }
                    return img;

                } catch (Exception exc) {
                    // A file that fails to decode falls through to the download and parent-tile
                    // path below.
                    System.out.println("not found");
                }
            }
            // Tiles outside 0 to 2^zoom-1 on either axis do not exist and are never queued; at
            // zoom 3, for example, valid indices are 0 to 7.
            if ((tile.xtile < 0) || (tile.xtile >= Math.pow(2, tile.zoom))) {
                return null;
            }
            if ((tile.ytile < 0) || (tile.ytile >= Math.pow(2, tile.zoom))) {
                return null;
            }
            // Queues the real tile for download, then looks for the parent tile that covers it.
            // Integer halving maps tile (5,3) at zoom 3 to (2,1) at zoom 2.
            addToQueue(tile);
            GMapsTileData parTile = new GMapsTileData();
            parTile.zoom = (tile.zoom - 1);
            parTile.xtile = (tile.xtile / 2);
            parTile.ytile = (tile.ytile / 2);
            Image parent = getTileAt(parTile, approssimazione - 1);
            if (parent != null) {
                return getScaledImage(parent, tile);
            }
            return null;
        } else {
            // Cache hit: the key moves to the tail so eviction treats it as the most recently
            // used.
            if (listaImmaginiCache.contains(indirizzo)) {
                listaImmaginiCache.remove(indirizzo);
                listaImmaginiCache.addLast(indirizzo);
            }
            Image img = cacheImmagini.get(indirizzo);
            return img;
        }
    }

    private Image getScaledImage(Image source, GMapsTileData topLeft) {
        // Resized images are keyed with the extra true flag, so they never collide with the
        // original-size keys.
        if (cacheImmaginiRidimensionate.containsKey(topLeft.toAdresss(mapType, true))) {
            return cacheImmaginiRidimensionate.get(topLeft.toAdresss(mapType, true));
        }
        return scaleImageThread.getImmagine(topLeft, source, mapType);
    }

    public File getTile(GMapsTileData tile) {
        // Only resolves the path under the current map type's directory and returns null when no
        // such file exists; it never downloads.
        String fileName = cacheDirectory + tile.getTileDir() + ".png";
        File f = new File(fileName);
        if (f.exists()) {
            return f;
        } else {
            return null;
        }
    }

    @Override
    public TileData findCentralTile(Coordinate gg, double scala, boolean cambio_zoom_se_possibile) {
        int zoom = 1;
        GMapsTileData tile = null, tilePrecedente = null;
        while (true) {
            tilePrecedente = tile;
            tile = GMapsTileData.getTileNumber(gg.getY(), gg.getX(), zoom);
            BoundingBox bb = tile.tile2boundingBox();
            // The bounding box is in degrees and the projection takes radians; de is the
            // north-east corner and um the south-west corner.
            Coordinate de = new Coordinate(Math.toRadians(bb.east), Math.toRadians(bb.north));
            Coordinate um = new Coordinate(Math.toRadians(bb.west), Math.toRadians(bb.south));
            EastNorthing deMercator = new EastNorthing(coordTransform.project(de));
            EastNorthing umMercator = new EastNorthing(coordTransform.project(um));
            double Xpixel = (deMercator.getX() - umMercator.getX()) / scala;
            double Ypixel = (deMercator.getY() - umMercator.getY()) / scala;
            // stop at the first zoom whose tile fits within the tile dimension on screen
            if (Xpixel <= tile.getTileDimension() && Ypixel <= tile.getTileDimension()) {
                if (cambio_zoom_se_possibile) {
                    if (tilePrecedente != null) {
                        return tilePrecedente;
                    }
                }
                return tile;
            }
            zoom++;
        }
    }

    @Override
    public TileData newTileData(int xtile, int ytile, int zoom) {
        GMapsTileData tile = new GMapsTileData();
        tile.xtile = xtile;
        tile.ytile = ytile;
        tile.zoom = zoom;
        return tile;
    }

    public final void changeMapType(GMapName tipo) {
        // Runs under workSem so run is never in the middle of a tile when the directory and type
        // change. Queued tiles and download records are discarded because both depend on mapType.
        workSem.acquireUninterruptibly();
        tileCache.clear();
        queue.clear();
        tileDimension = 256;
        switch (tipo) {
            case roadmap:
                cacheDirectory = baseDirectory + "groadmap/";
                mapType = "m";
                maxZoom = 18;
                break;
            case satellite:
                cacheDirectory = baseDirectory + "gsatellite/";
                mapType = "s";
                maxZoom = 18;
                break;
            case hybrid:
                cacheDirectory = baseDirectory + "ghybrid/";
                mapType = "h";
                maxZoom = 18;
                break;
            default:
                break;
        }
        workSem.release();
        // Wakes run, then asks the listener to repaint with the new map type.
        listSem.release();
        if (layerChangeListener != null) {
            layerChangeListener.layerChanged();
        }
    }

    void setInterrupted(boolean b) {
        interrupted = b;
        // Releases one permit for each thread waiting on listSem, so a worker blocked in run
        // wakes, sees the flag and leaves its loop.
        listSem.release(listSem.getQueueLength());
    }

    public void addToQueue(GMapsTileData tile) {
        // Tiles above maxZoom are recorded in tileCache with a null file instead of being queued,
        // so run never fetches them. In both cases one permit is released.
        if (tile.zoom <= maxZoom) {
            queue.add(tile);
        } else {
            tileCache.put(tile.toGMapsAddress(mapType), null);
        }
        listSem.release();
    }

    @Override
    public void run() {
        while (!interrupted) {
            try {
                try {
                    if (!interrupted) {
                        listSem.acquire(); //attendi
                    }
                } catch (InterruptedException ex) {
                }
                // Emptiness is checked again after taking workSem because changeMapType may have
                // cleared the queue while this thread was waiting.
                while (!queue.isEmpty() && !interrupted) {
                    workSem.acquireUninterruptibly();
                    if (!queue.isEmpty() && !interrupted) {
                        GMapsTileData tile = queue.remove(0);
                        // Addresses already recorded, whether downloaded or failed, are not
                        // fetched again.
                        if (!tileCache.containsKey(tile.toGMapsAddress(mapType))) {
                            try {
                                String fullName = cacheDirectory + tile.getTileDir() + ".png";
                                File f = new File(fullName);
                                // An existing file counts as downloaded; only its tileCache entry
                                // gets recorded.
                                if (!f.exists()) {
                                    //controllo se esiste altrimenti scarico
                                    new File(f.getParent()).mkdirs();
                                    URLConnection uc = ConnectionOpener.openConnection(tile.toGMapsAddress(mapType));
                                    uc.setAllowUserInteraction(false);
                                    uc.setDoOutput(true);
                                    uc.addRequestProperty("User-Agent", 
                                        "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:8.0) Gecko/20100101 Firefox/8.0");

                                    System.out.println("GMapsTileDownloader " + tile.xtile + ", " + tile.ytile + ", " + tile.zoom);
                                    InputStream r = uc.getInputStream();

                                    // Bytes go to a .part file and are renamed to the final name
                                    // only after the stream ends, so getTile does not find the
                                    // tile until it is fully written. If the rename fails, the
                                    // partial file is deleted.
                                    File tmp = new File(fullName + ".part");
                                    FileOutputStream fos = new FileOutputStream(tmp);

                                    byte[] buf = new byte[1024];
                                    int bytes;
                                    while ((bytes = r.read(buf)) != -1) {
                                        fos.write(buf, 0, bytes);
                                    }
                                    r.close();
                                    fos.close();
                                    if (!tmp.renameTo(f)) {
                                        tmp.delete();
                                    }
                                }
                                tileCache.put(tile.toGMapsAddress(mapType), f);
                            } catch (IOException ex) {
                                // An I/O failure records null for the address, so the tile is not
                                // retried until changeMapType clears tileCache.
                                tileCache.put(tile.toGMapsAddress(mapType), null);
                            }
                        }
                    }
                    workSem.release();
                    // A repaint is requested after each tile, so the next paint can read the newly
                    // stored file.
                    layerChangeListener.layerChanged();
                }
            } catch (Exception exc) {
                Logger.getLogger("mainLogger").log(Level.SEVERE, null, exc);
            }
        }
    }
}
