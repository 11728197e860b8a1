/*
 * Serves map tiles from three sources, tried in order: images read from the disk cache into
 * memory, tiles downloaded by this object's own thread, and, while a tile is still missing, its
 * parent tile enlarged through ScaleImageThread. getTileAt runs on the caller's thread, reads any
 * PNG already on disk and otherwise queues the tile key. run waits on listSem, downloads queued
 * tiles to disk while holding workSem, and notifies the LayerChangeListener after each key so the
 * view asks again. changeMapType swaps the source folder, URL and key suffix. closeThreads stops
 * both worker loops and empties the memory caches.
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
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

public class OSMTileDownloader extends TileDownloader {

    /**
     * Holds downloaded tiles keyed by "zoom/x/y" with no map type, which is why it is cleared on
     * every map change. A key mapped to null marks a tile that failed or lies beyond maxZoom, and
     * run never fetches such a key again.
     */
    private Map<String, BufferedImage> tileCache;
    //carica le maps in locale
    private Map<String, Image> cacheImmagini = new HashMap<>();
    //tiene una cache di immagini scalate, caricate su richiesta a ScaleImageThread
    private Map<String, Image> cacheImmaginiRidimensionate = new HashMap<>();
    /**
     * Holds keys "zoom/x/y" waiting for download. Duplicates can occur; run skips any key already
     * present in tileCache.
     */
    private List<String> queue;
    private static final String baseDirectory = TrenoMain.baseDir + "cache/";
    private String cacheDirectory;
    private String baseURL;
    private int maxZoom;
    /**
     * changeMapType holds workSem, and so does each download step, so the folder, URL and queue
     * never change in the middle of a download.
     */
    private Semaphore workSem;
    /**
     * listSem is the wake-up counter for run: each release lets one more pass of the download loop
     * proceed.
     */
    private Semaphore listSem;
    private String mapType;
    //utilizzo elementi gia inseriti di recente
    private LinkedList<String> listaImmaginiCache = new LinkedList<>();
    //utilizzo elementi di queue gia inseriti di recente
    private LinkedList<String> listaImmaginiCacheRidimensionate = new LinkedList<>();
    private LocalImageLoaderThread localImageLoaderThread = null;
    private ScaleImageThread scaleImageThread = null;
    private boolean interrupted = false;
    /**
     * localSem guards cacheImmagini and its list, and scaleSem guards the scaled cache and its
     * list. Each semaphore is also handed to the matching helper thread.
     */
    Semaphore localSem, scaleSem;
    private LayerChangeListener layerChangeListener = null;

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
    public void closeThreads() {
        if (localImageLoaderThread != null) {
            localImageLoaderThread.setInterrupted();
        }

        if (scaleImageThread != null) {
            scaleImageThread.setInterrupted();
        }
        // Stops this object's own run loop and wakes it if it is blocked on listSem.
        setInterrupted(true);
        clearCache();
    }

    public OSMTileDownloader(LayerChangeListener layerChangeListener) {
        tileDimension = 256;
        // Both tileCache and queue are used from the caller's thread in getTileAt and from run, so
        // they are wrapped as synchronized collections.
        tileCache = Collections.synchronizedMap(new HashMap<>());
        queue = Collections.synchronizedList(new LinkedList<>());
        localSem = new Semaphore(1);
        scaleSem = new Semaphore(1);
        workSem = new Semaphore(1);
        listSem = new Semaphore(1);
        // This runs before the listener field is set, so no layerChanged fires during
        // construction. It also adds one listSem permit.
        changeMapType(OSMMapName.OSMMapnik);
        coordTransform = new MercatorEllipsoidalProjection();

        localImageLoaderThread = new LocalImageLoaderThread(cacheImmagini, listaImmaginiCache, layerChangeListener, localSem);
        localImageLoaderThread.start();

        scaleImageThread = new ScaleImageThread(cacheImmaginiRidimensionate, listaImmaginiCacheRidimensionate, layerChangeListener, scaleSem);
        scaleImageThread.start();

        this.layerChangeListener = layerChangeListener;
    }

    public final void changeMapType(OSMMapName mapName) {
        workSem.acquireUninterruptibly();

        // Keys in tileCache and queue carry no map type, so entries from the previous source must
        // be removed. cacheImmagini keeps its entries because its keys end with the type letter.
        tileCache.clear();
        queue.clear();
        tileDimension = 256;
        switch (mapName) {
            case OSMMapnik:
                cacheDirectory = baseDirectory + "mapnik/";
                baseURL = "http://a.tile.openstreetmap.org/";
                mapType = "a";
                maxZoom = 18;
                break;
            case OpenCycleMap:
                cacheDirectory = baseDirectory + "opencyclemap/";
                baseURL = "http://a.tile.opencyclemap.org/cycle/";
                mapType = "b";
                maxZoom = 16;
                break;
            case OpenCycleMapTransport:
                cacheDirectory = baseDirectory + "opencyclemaptransport/";
                baseURL = "http://a.tile2.opencyclemap.org/transport/";
                mapType = "c";
                maxZoom = 18;
                break;
            default:
                break;
        }

        workSem.release();
        // Wakes run in case it is blocked, so it sees the emptied queue.
        listSem.release();

        if (layerChangeListener != null) {
            layerChangeListener.layerChanged();
        }

    }

    @Override
    public TileData findCentralTile(Coordinate ev, double metersToPixels, boolean minus1) {
        // Tries zoom 1, 2 and so on, and stops at the first tile around ev whose projected width
        // and height, divided by metersToPixels, are both at most tileDimension pixels. For
        // example, a span of 1000 with metersToPixels 2 is 500 px, which is too big; the next zoom
        // halves it to 250 px and the search stops. With minus1 set, the tile from the previous
        // zoom is returned instead, unless the first zoom already fit.
        OSMTileData old = null, ret = null;
        double width = 0, height = 0;
        int zoom = 1;
        do {
            old = ret;
            // ev is read with y as latitude and x as longitude, both in radians, matching how the
            // corner Coordinates are built below.
            ret = OSMTileData.getTileNumber(ev.getY(), ev.getX(), zoom);
            BoundingBox boundingBox = ret.tile2boundingBox();
            Coordinate up = new Coordinate(Math.toRadians(boundingBox.east), Math.toRadians(boundingBox.north));
            Coordinate down = new Coordinate(Math.toRadians(boundingBox.west), Math.toRadians(boundingBox.south));
            EastNorthing enUp = new EastNorthing(coordTransform.project(up));
            EastNorthing enDown = new EastNorthing(coordTransform.project(down));
            width = (enUp.getX() - enDown.getX()) / metersToPixels;
            height = (enUp.getY() - enDown.getY()) / metersToPixels;
            zoom++;
        } while (width > ret.getTileDimension() || height > ret.getTileDimension());
        if (minus1 && old != null) {
            return old;
        } else {
            return ret;
        }
    }

    @Override
    public TileData newTileData(int x, int y, int zoom) {
        OSMTileData ret = new OSMTileData();
        ret.xtile = x;
        ret.ytile = y;
        ret.zoom = zoom;
        return ret;
    }

    @Override
    public Image getTileAt(TileData tileData, int quality) {
        // quality is the number of parent levels getTileAt may still climb to find an image to
        // show while this tile is missing. Each recursion lowers it by one, and 0 ends the climb.
        if (quality <= 0) {
            return null;
        }
        OSMTileData data = (OSMTileData) tileData;
        // This is reached when the parent chain climbs past zoom 0.
        if (data.zoom < 0) {
            return null;
        }
        //se ho gia l'immagine la restituisco
        String adress = data.toAdresss(mapType);
        if (!cacheImmagini.containsKey(adress)) {//se ancora non e' in cache
            //carico immagine da file
            File f = getTileFile(data);
            if (f != null) {
                try {
                    // A PNG already in the disk cache takes priority over every other source, and
                    // it is decoded here on the caller's thread.
                    BufferedImage img = ImageIO.read(f);
                    // Once 400 images are held, the key at the head of the list, the one unused
                    // longest, is dropped before the new image is inserted.
                    if (cacheImmagini.size() >= 400 && !listaImmaginiCache.isEmpty()) {
                        cacheImmagini.remove(listaImmaginiCache.removeFirst());

                    }
                    cacheImmagini.put(adress, img);
                    if (!listaImmaginiCache.contains(adress)) {
                        listaImmaginiCache.addLast(adress);
                    }
                    return img;
                } catch (Exception e) {
                    System.out.println("not found");
                }
            }
            //altrimenti vedo se e' nella cache
            //e' nella cache
            BufferedImage pattern = tileCache.get(data.toAdresss());
            // A null here covers both a tile never fetched and one marked as failed. Both fall
            // through to queueing, and run then skips the failed key.
            if (pattern != null) {
                return pattern;
            }
            //non esiste o non e' ancora stata scaricata
            if (data.xtile < 0 || data.xtile >= Math.pow(2, data.zoom)) {
                return null;
            }
            if (data.ytile < 0 || data.ytile >= Math.pow(2, data.zoom)) {
                return null;
            }
            //si mette in download
            addToQueue(data);
            //nel mentre fornisce il tile sovrapposto al padre ingrandito 2 volte.
            //NB: Attenzione le TileDimension vanno da 0 a 255
            OSMTileData dataFather = new OSMTileData();
            // The parent is one zoom up and covers this tile and its three siblings; for example,
            // tile (5, 2) at zoom 3 has parent (2, 1) at zoom 2.
            dataFather.zoom = data.zoom - 1;
            dataFather.xtile = data.xtile / 2;
            dataFather.ytile = data.ytile / 2;
            // The recursion may itself queue the parent and climb further, up to quality - 1 more
            // levels.
            Image patternFather = getTileAt(dataFather, quality - 1);
            if (patternFather != null) {//se e' riuscito a scaricare il padre
                return getScaledImage(patternFather, data);
            }
            return null;
        } else {//se e' stata caricata
            if (listaImmaginiCache.contains(adress)) {//e nella lista
                listaImmaginiCache.remove(adress);//sposto l'elemento in coda alla lista (in modo che piu vicino piu difficilmente venga scartato)
                listaImmaginiCache.addLast(adress);
            }
            return cacheImmagini.get(adress);//restituisco l'immagine
        }
    }

    void setInterrupted(boolean interrupted) {
        this.interrupted = interrupted;
        // Releases one permit for each thread currently blocked on listSem, so run wakes and sees
        // the flag.
        listSem.release(listSem.getQueueLength());
    }

    private Image getScaledImage(Image patternFather, OSMTileData data) {
        // Scaled tiles are keyed with the parity suffix from toAdresss(mapType, true). On a miss,
        // the scaling runs synchronously on this thread through ScaleImageThread.getImmagine.
        if (cacheImmaginiRidimensionate.containsKey(data.toAdresss(mapType, true))) {
            return cacheImmaginiRidimensionate.get(data.toAdresss(mapType, true));
        } else {
            return scaleImageThread.getImmagine(data, patternFather, mapType);
        }
    }

    public File getTileFile(OSMTileData data) {
        // Uses the same path layout that run writes: cacheDirectory + "zoom/x/y.png".
        File f = new File(cacheDirectory + data.toAdresss() + ".png");
        if (f.exists()) {
            return f;
        } else {
            return null;
        }
    }

    public void addToQueue(OSMTileData data) {
        // Tiles deeper than the source serves are recorded as null in tileCache instead, so they
        // never reach the network.
        if (data.zoom <= maxZoom) {//controllo il massimo zoom
            queue.add(data.toAdresss());
        } else {
            tileCache.put(data.toAdresss(), null);
        }
        // Every call adds a listSem permit, even when nothing was queued.
        listSem.release();
    }

    @Override
    public void run() {
        BufferedImage tile = null;
        while (!interrupted) {
            try {
                try {
                    if (!interrupted) {
                        // Blocks until addToQueue, changeMapType or setInterrupted releases a
                        // permit. An InterruptedException is ignored, and the queue is checked
                        // anyway.
                        listSem.acquire();
                    }
                } catch (InterruptedException ex) {
                }
                while (!queue.isEmpty() && !interrupted) {
                    workSem.acquireUninterruptibly();
                    // This is checked again after taking workSem, because changeMapType may have
                    // emptied the queue in the meantime.
                    if (!queue.isEmpty() && !interrupted) {
                        String adress = queue.remove(0);
                        if (!tileCache.containsKey(adress)) {
                            try {
                                File f = new File(cacheDirectory + adress + ".png");
                                if (!f.exists()) {
                                    File dir = new File(f.getParent());
                                    dir.mkdirs();
                                    InputStream is = ConnectionOpener.openConnection(baseURL
                                            + adress + ".png").getInputStream();
                                    // Writing to a ".part" file and renaming it afterwards keeps
                                    // getTileFile from seeing a half-written PNG. If the rename
                                    // fails, the partial file is deleted, the read below throws,
                                    // and the tile is marked as failed.
                                    File tmp = new File(f.getPath() + ".part");
                                    FileOutputStream os = new FileOutputStream(tmp);
                                    System.out.println("OSMTileDownloader " + adress);
                                    byte[] buffer = new byte[1024];
                                    int r;
                                    while ((r = is.read(buffer)) != -1) {
                                        os.write(buffer, 0, r);
                                    }
                                    is.close();
                                    os.close();
                                    if (!tmp.renameTo(f)) {
                                        tmp.delete();
                                    }
                                }
                                tile = ImageIO.read(f);
                                // Stores the decoded image; getTileAt still checks the disk file
                                // first, and that file now exists.
                                tileCache.put(adress, tile);
                            } catch (IOException e) {
                                tileCache.put(adress, null);
                            }
                        }
                    }
                    workSem.release();
                    // Notifies after every processed key, including skipped ones, so the view asks
                    // again and finds the new tile.
                    layerChangeListener.layerChanged();
                }
            } catch (Exception ex) {
                // Any other exception is logged, and the outer loop carries on until interrupted.
                Logger.getLogger("mainLogger").log(
                        Level.SEVERE, null, ex);
            }
        }
    }

    public enum OSMMapName {
        OSMMapnik, OpenCycleMap, OpenCycleMapTransport
    }

}
