/*
 * Draws a background map layer from square tiles supplied by one of three tile sources, chosen
 * through the public tileDownloader field (the OSM source by default). Setting the scale or the
 * centre recomputes the central tile and its size on screen in pixels; painting then lays out
 * tiles around that tile. In fast-render mode the layer keeps an offscreen image three times the
 * viewport on each axis and redraws it only when updateNecessario is set. Between redraws it
 * shifts the image by how far the centre has moved. Tile sources call layerChanged when new tiles
 * arrive, which marks the image stale and forwards the notification.
 */
package com.cymelia.graforete.layers;

import com.cymelia.fondamentali.projection.Coordinate;
import com.cymelia.fondamentali.projection.Projection;
import com.cymelia.graforete.EastNorthing;
import com.cymelia.strutture.DatiTipoCodice;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.concurrent.Semaphore;

public class GeoLayer implements Layer, LayerChangeListener {

    /**
     * Map units per screen pixel, used as the divisor in every pixel conversion.
     */
    private double scala = 0;
    private EastNorthing puntoCentrale;
    /**
     * Copy of the centre taken on a scale change or on marcaUpdateNecessario; paintLayer offsets
     * the drawing by its distance from the current centre.
     */
    private EastNorthing puntoCentraleGeoMap;
    private TileData centralTile;
    private int tileSizeX;
    private int tileSizeY;
    /**
     * Projected north-east (p1) and south-west (p2) corners of the central tile.
     */
    private EastNorthing p1, p2;
    /**
     * Layer size in pixels; in fast-render mode it is three times the viewport on each axis.
     */
    private int width = 0, height = 0;
    public GMapsTileDownloader gMapstileDownloader;
    public OSMTileDownloader osmTileDownloader;
    public NoMapTileDownloader noMapTileDownloader;
    public TileDownloader tileDownloader;
    BufferedImage bufferedImageLayer = null;
    Graphics2D bilg2d = null;
    boolean updatePuntoCentraleGeoMap = false;
    /**
     * Set when the offscreen image must be redrawn, and cleared after the redraw in paintLayer.
     */
    boolean updateNecessario = true;
    private boolean approssimazioneZoom;
    private boolean fastRender;
    LayerChangeListener layerChangeListener;
    private Semaphore paintSem = new Semaphore(1);

    /**
     * Both network sources start their worker threads here, while the no-map source is only
     * constructed. The size stays 0 until setDimensioni, so paintLayer does nothing before then.
     */
    public GeoLayer(LayerChangeListener layerChangeListener) {
        puntoCentrale = new EastNorthing();
        puntoCentraleGeoMap = new EastNorthing();
        osmTileDownloader = new OSMTileDownloader(this);
        osmTileDownloader.start();
        tileDownloader = osmTileDownloader;
        gMapstileDownloader = new GMapsTileDownloader(this);
        gMapstileDownloader.start();
        noMapTileDownloader = new NoMapTileDownloader(this);
        this.layerChangeListener = layerChangeListener;
        fastRender = true;
    }

    public void updatePuntoCentraleGeoMap() {
        puntoCentraleGeoMap = new EastNorthing();
        puntoCentraleGeoMap.setX(puntoCentrale.getX());
        puntoCentraleGeoMap.setY(puntoCentrale.getY());
    }

    private void disegnaLayer(Graphics2D g2d) {
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        if (tileDownloader.coordTransform == null) {
            return;
        }

        // Pixel origin of the central tile: its west edge measured from the viewport's left edge,
        // and its north edge measured down from the top.
        int tileXOrigin = (int) Math.round((p2.getX() - (puntoCentrale.getX() - width * scala / 2.0)) / scala);
        int tileYOrigin = height - (int) Math.round((p1.getY() - (puntoCentrale.getY() - height * scala / 2.0)) / scala);
        int minXtile = centralTile.getX();
        int minYtile = centralTile.getY();
        int maxXtile = centralTile.getX();
        int maxYtile = centralTile.getY();
        // These loops count how many tiles fit from the middle to each edge. For width 900 and
        // tileSizeX 256, the left loop steps 450 then 194 and the right loop steps 450 then 706,
        // so x runs from centre-2 to centre+2.
        for (int x = width / 2; x > 0; x -= tileSizeX) {
            minXtile--;
        }
        for (int x = width / 2; x < width; x += tileSizeX) {
            maxXtile++;
        }
        for (int y = height / 2; y > 0; y -= tileSizeY) {
            minYtile--;
        }
        for (int y = height / 2; y < height; y += tileSizeY) {
            maxYtile++;
        }
        // Nothing is drawn once the range product reaches 1000, which caps the work when tiles
        // shrink to a few pixels.
        if (Math.abs((minXtile - maxXtile) * (minYtile - maxYtile)) < 1000) {
            for (int x = minXtile; x <= maxXtile; x += 1) {
                for (int y = minYtile; y <= maxYtile; y += 1) {
                    TileData t = tileDownloader.newTileData(x, y, centralTile.getZoom());
                    // Each tile is placed at its integer offset from the central tile multiplied
                    // by the tile size.
                    disegnaTile(g2d, t, tileXOrigin + tileSizeX * (x - centralTile.getX()),
                            tileYOrigin + tileSizeY * (y - centralTile.getY()));
                }
            }
        }
    }

    @Override
    public void paintLayer(Graphics2D g2d, boolean bestEffort) {
        if (width == 0 || height == 0) {
            return;
        }
        // If another thread is already waiting on paintSem, this paint is dropped rather than
        // queued behind it.
        if (paintSem.hasQueuedThreads()) {
            return;
        }
        paintSem.acquireUninterruptibly();
        if (fastRender) {
            // The oversized image starts one viewport left of and above the visible area, so the
            // viewport shows its middle third.
            g2d.translate(-width / 3, -height / 3);
        }
        if (updatePuntoCentraleGeoMap) {
            updatePuntoCentraleGeoMap = false;
            updatePuntoCentraleGeoMap();
        }
        // These reduce to (geo-map centre minus current centre)/scala on x and its negation on y,
        // because northing grows upward. A centre moved 10 pixels' worth east gives translateX of
        // -10.
        double translateX = (-width / 2 + (puntoCentraleGeoMap.getX() - (puntoCentrale.getX() - width * scala / 2.0)) / scala);
        double translateY = (height / 2 - (puntoCentraleGeoMap.getY() - (puntoCentrale.getY() - height * scala / 2.0)) / scala);

        if (fastRender) {
            if (updateNecessario) {
                if (bufferedImageLayer == null) {
                    bufferedImageLayer = new BufferedImage(width, height,
                            BufferedImage.TYPE_INT_ARGB);
                }
                bilg2d = bufferedImageLayer.createGraphics();
                bilg2d.setColor(Color.white);
                bilg2d.fillRect(0, 0, width, height);
                // Tiles are drawn shifted by -translate, so that when the image is pasted back at
                // +translate they land where disegnaLayer places them for the current centre.
                bilg2d.translate(-translateX, -translateY);
                disegnaLayer(bilg2d);
                bilg2d.translate(translateX, translateY);
                updateNecessario = false;
            }
            g2d.translate(translateX, translateY);
            g2d.drawImage(bufferedImageLayer, 0, 0, null);
            g2d.setColor(Color.red);
            g2d.drawRect(0, 0, bufferedImageLayer.getWidth(), bufferedImageLayer.getHeight());
            g2d.translate(-translateX, -translateY);
        }else
        disegnaLayer(g2d);


        if (fastRender) {
            g2d.translate(width / 3, height / 3);
        }
        paintSem.release();

    }

    private void disegnaTile(Graphics2D g2d, TileData tile, int x, int y) {
        // Depth 2 allows a scaled parent tile as a fallback; a null result leaves the background
        // unpainted there.
        Image img = tileDownloader.getTileAt(tile, 2);
        if (img != null) {
            g2d.drawImage(img, x, y, tileSizeX, tileSizeY, null);
        }
    }

    @Override
    public void setScale(double scala) {
        this.scala = scala;
        // The geo-map centre is re-copied on the next paint, but the offscreen image is only
        // redrawn once updateNecessario is set.
        updatePuntoCentraleGeoMap = true;
        cercaTileCentrale();
    }

    @Override
    public void impostaCentro(EastNorthing puntoCentrale) {
        // Only the central tile is recomputed; the existing offscreen image is shifted until
        // something sets updateNecessario.
        this.puntoCentrale = puntoCentrale;
        cercaTileCentrale();
    }

    @Override
    public BoundingBox getBoundingBox() {
        return null;
    }

    @Override
    public Projection setProjection(Projection proj) {
        // Returns null when the source already uses a projection of the same name, otherwise the
        // source's own projection; the layer never changes projection itself.
        if (tileDownloader.coordTransform.name().equals(proj.name())) {
            return null;
        }
        return tileDownloader.coordTransform;
    }

    private void cercaTileCentrale() {
        // Pixel sizes come from the projected corner spans divided by scala. A tile 2445 units
        // wide at scala 10 rounds to 245 px. Sizes are clamped to at least 1 so the loops in
        // disegnaLayer always advance.
        if (tileDownloader.coordTransform == null) {
            return;
        }
        Coordinate gg = tileDownloader.coordTransform.unproject(puntoCentrale);
        centralTile = tileDownloader.findCentralTile(gg, scala, approssimazioneZoom);
        BoundingBox bb = centralTile.tile2boundingBox();
        Coordinate de = new Coordinate(Math.toRadians(bb.east), Math.toRadians(bb.north));
        Coordinate um = new Coordinate(Math.toRadians(bb.west), Math.toRadians(bb.south));
        p1 = new EastNorthing(tileDownloader.coordTransform.project(de));
        p2 = new EastNorthing(tileDownloader.coordTransform.project(um));
        tileSizeX = (int) Math.round((p1.getX() - p2.getX()) / scala);
        tileSizeY = (int) Math.round((p1.getY() - p2.getY()) / scala);
        if (tileSizeX <= 0) {
            tileSizeX = 1;
        }
        if (tileSizeY <= 0) {
            tileSizeY = 1;
        }
    }

    public void setApprossimazioneZoom(boolean b) {
        // When true, findCentralTile picks the next coarser zoom, so tiles are drawn larger than
        // their native size.
        approssimazioneZoom = b;
        cercaTileCentrale();
    }

    @Override
    public void chiudiLayer() {
        osmTileDownloader.closeThreads();
        gMapstileDownloader.closeThreads();
        noMapTileDownloader.closeThreads();
    }

    @Override
    public void setFastRender(boolean fastRender) {
        // Brings the size back to viewport scale if the old mode was fast; setDimensioni then
        // re-applies the factor for the new mode.
        if (this.fastRender) {
            width /= 3;
            height /= 3;
        }
        this.fastRender = fastRender;
        setDimensioni(new Dimension(width, height));
    }

    @Override
    public boolean isFastRender() {
        return fastRender;
    }

    @Override
    public void paintLegenda(Graphics2D g2d) {
    }

    @Override
    public Object oggettoSelezionato(Point p) {
        return null;
    }

    @Override
    public void setDimensioni(Dimension d) {
        // d is the viewport size; in fast mode it is compared against the stored tripled size, so
        // repeated calls with the same viewport return early.
        if (fastRender) {
            if (width == d.width * 3 && height == d.height * 3) {
                return;
            }
        } else if (width == d.width && height == d.height) {
            return;
        }

        width = d.width;
        height = d.height;
        if (fastRender) {
            width *= 3;
            height *= 3;
            // A new image is allocated at the tripled size, with at least 1 pixel per axis.
            bufferedImageLayer = new BufferedImage(Math.max(1, width),
                    Math.max(1, height),
                    BufferedImage.TYPE_INT_ARGB);
        }
        updateNecessario = true;
    }

    @Override
    public void setTipoCodice(int LINEE_1_PUNTI_2) {
    }

    @Override
    public void addTipiCodice(DatiTipoCodice t) {
    }

    @Override
    public void marcaUpdateNecessario() {
        updatePuntoCentraleGeoMap = true;
        updateNecessario = true;
    }

    @Override
    public void layerChanged() {
        if (width <= 0 || height <= 0) {
            return;
        }
        if (bufferedImageLayer == null) {
            bufferedImageLayer = new BufferedImage(width, height,
                    BufferedImage.TYPE_INT_ARGB);
        }
        updateNecessario = true;
        if (layerChangeListener != null) {
            layerChangeListener.layerChanged();
        }
    }
}
