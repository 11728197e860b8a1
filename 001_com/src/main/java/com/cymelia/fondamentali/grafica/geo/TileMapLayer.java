package com.cymelia.fondamentali.grafica.geo;

import com.cymelia.fondamentali.ConnectionOpener;
import com.cymelia.fondamentali.projection.Coordinate;
import com.cymelia.fondamentali.projection.Projection;
import com.cymelia.main.TrenoMain;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.Semaphore;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

/**
 * A map drawn from tiles. Tiles come from memory, else from the disk cache, else they are
 * downloaded by a loader thread, which tells the listener when one arrives.
 */
public abstract class TileMapLayer {

    /** Most tiles kept in memory. */
    private static final int MEMORY_TILES = 200;

    public Projection projection;
    private final TileUpdateListener listener;
    /**
     * One permit, used as a mutex between the config setters and the loader's reads of the tile
     * path and URL.
     */
    private final Semaphore configLock = new Semaphore(1);
    /**
     * Starts with no permits, so the loader blocks until a tile is asked for or the layer is
     * disposed.
     */
    private final Semaphore loaderSemaphore = new Semaphore(0);
    /**
     * Most recent request at the front, so the tiles the view asked for last are loaded first.
     */
    private final Deque<TileIndex> queue = new LinkedList<>();
    /**
     * Access order plus removeEldestEntry make this an LRU cache: past 200 entries, the least
     * recently read tile is dropped.
     */
    private final Map<String, BufferedImage> tiles = new LinkedHashMap<String, BufferedImage>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, BufferedImage> eldest) {
            return size() > MEMORY_TILES;
        }
    };
    private String tileFolder;
    private String mapCode = "";
    private int maxZoom = 18;
    /**
     * Volatile so the loader thread sees dispose() without holding a lock.
     */
    private volatile boolean disposed = false;

    protected TileMapLayer(JPanel panel, TileUpdateListener listener) {
        this.listener = listener;
        tileFolder = getBaseFolder();
        // Daemon thread, so it never keeps the JVM alive on exit.
        Thread loader = new Thread(this::loadTiles, "TileLoader");
        loader.setDaemon(true);
        loader.start();
    }

    /** Selects the map style by name. */
    public abstract void setType(String type);

    /** @return a tile of this map, to be placed by setting zoom and indices */
    public abstract TileIndex createTile();

    protected String getBaseFolder() {
        return TrenoMain.baseDir + "cache/tiles/";
    }

    public String getTileFolder() {
        return tileFolder;
    }

    protected void setTileFolder(String tileFolder) {
        this.tileFolder = tileFolder;
    }

    protected String getMapCode() {
        return mapCode;
    }

    protected void setMapCode(String mapCode) {
        this.mapCode = mapCode;
    }

    protected void setMaxZoom(int maxZoom) {
        this.maxZoom = maxZoom;
    }

    /** Held while folder, code and zoom change, so the loader never sees them half set. */
    protected Semaphore getConfigLock() {
        return configLock;
    }

    /** Released to wake the loader. */
    protected Semaphore getLoaderSemaphore() {
        return loaderSemaphore;
    }

    /** Forgets the tiles in memory and those waiting to be loaded. */
    public void clearTiles() {
        // Each collection is guarded by its own monitor, and the two are never held together.
        synchronized (queue) {
            queue.clear();
        }
        synchronized (tiles) {
            tiles.clear();
        }
    }

    /** Has the view drawn again, so the tiles it needs are asked anew. */
    protected void reloadTiles() {
        listener.onTileUpdate();
    }

    /**
     * @param geographic longitude (x) and latitude (y) in radians
     * @param metersPerPixel the view's scale
     * @param detailed one zoom level more than the scale asks
     * @return the tile holding the point, at the zoom level matching the scale
     */
    public TileIndex getTileAt(Coordinate geographic, double metersPerPixel, boolean detailed) {
        TileIndex t = createTile();
        // Equatorial circumference of the Web Mercator sphere, about 40,075,017 m.
        double worldMeters = 2 * Math.PI * 6378137.0;
        // Zoom where one tile pixel matches the scale: at 1 m/px with 256 px tiles, log2(40075017
        // / 256) ≈ 17.3, so z = 17. The 1e-9 floor avoids dividing by zero.
        int z = (int) Math.round(Math.log(worldMeters / (t.getTileSize() * Math.max(metersPerPixel, 1e-9))) / Math.log(2));
        z = Math.max(0, Math.min(maxZoom, z + (detailed ? 1 : 0)));
        double n = Math.pow(2, z);
        double lat = geographic.getY();
        t.zoom = z;
        // Longitude -180..180 degrees maps to 0..n; at z = 1, longitude 0 gives tileX 1.
        t.tileX = (int) Math.floor((Math.toDegrees(geographic.getX()) + 180.0) / 360.0 * n);
        // Mercator y: latitude 0 gives n / 2, and northern points give smaller values. Results are
        // not clamped, so latitudes near the poles fall outside 0..n-1.
        t.tileY = (int) Math.floor((1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * n);
        return t;
    }

    /** Draws the tile scaled by the given factor, from the current origin. */
    public void drawTile(Graphics2D g, TileIndex t, int width, int height, double scale) {
        paint(g, t, width, height, scale);
    }

    public void paint(Graphics2D g, TileIndex t, int width, int height, double alfa) {
        BufferedImage image = getTileImage(t);
        if (image != null) {
            // The transform is restored, so the scale does not carry over to later drawing.
            AffineTransform at = g.getTransform();
            g.scale(alfa, alfa);
            g.drawImage(image, 0, 0, width, height, null);
            g.setTransform(at);
        }
    }

    /** @return the tile's image, or null while it is being loaded */
    public BufferedImage getTileImage(TileIndex t) {
        synchronized (tiles) {
            // containsKey rather than a null check: failed loads are stored as null, and such a
            // tile is not asked for again until evicted or cleared.
            if (tiles.containsKey(t.getKey())) {
                return tiles.get(t.getKey());
            }
        }
        synchronized (queue) {
            // A repeated request is moved to the front instead of being queued twice.
            queue.removeIf(q -> q.getKey().equals(t.getKey()));
            queue.addFirst(t);
        }
        // One permit per request, so permits can outnumber queued tiles.
        loaderSemaphore.release();
        return null;
    }

    /** Loader thread: reads each asked tile from disk, or downloads it into the disk cache. */
    private void loadTiles() {
        while (!disposed) {
            try {
                loaderSemaphore.acquire();
            } catch (InterruptedException e) {
                return;
            }
            TileIndex t;
            synchronized (queue) {
                t = queue.pollFirst();
            }
            // Extra permits, and the one from dispose(), find the queue empty.
            if (t == null) {
                continue;
            }
            // Path and URL are read together under the lock, so they belong to the same map
            // settings.
            configLock.acquireUninterruptibly();
            String path = t.getFilePath(this);
            String url = t.getUrl();
            configLock.release();
            BufferedImage image = null;
            try {
                File file = path == null ? null : new File(path);
                if (file != null && !file.exists() && url != null) {
                    file.getParentFile().mkdirs();
                    // The download goes to a .part file and is moved into place afterwards, so an
                    // interrupted download is never taken as a cached tile.
                    File part = new File(file.getPath() + ".part");
                    try (InputStream in = ConnectionOpener.openConnection(url).getInputStream()) {
                        Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                    Files.move(part.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                if (file != null && file.exists()) {
                    image = ImageIO.read(file);
                }
            } catch (Exception ex) {
                // Any failure leaves image null, and that null is still cached below.
                System.err.println("Tile " + t.getKey() + ": " + ex);
            }
            synchronized (tiles) {
                tiles.put(t.getKey(), image);
            }
            // The view is told only about tiles that actually arrived.
            if (image != null) {
                listener.onTileUpdate();
            }
        }
    }

    /** Stops the loader. */
    public void dispose() {
        // The release wakes a loader blocked in acquire, so it can see the flag and exit.
        disposed = true;
        loaderSemaphore.release();
    }
}
