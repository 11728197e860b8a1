/*
 * Supplies map tiles without any imagery: each requested tile is a new 256-pixel square, left
 * transparent or filled black according to the selected NoMapMapName. Tile numbering, the zoom
 * search in findCentralTile and newTileData all use OSMTileData with a
 * MercatorEllipsoidalProjection, so callers address this layer the same way as the downloading
 * layer. The only state shared with other code is the static tileDimension in TileDownloader.
 */
package com.cymelia.graforete.layers;

import com.cymelia.fondamentali.projection.Coordinate;
import com.cymelia.fondamentali.projection.MercatorEllipsoidalProjection;
import com.cymelia.graforete.EastNorthing;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

public class NoMapTileDownloader extends TileDownloader {
    private LayerChangeListener layerChangeListener = null;
    private NoMapMapName mapName;

    @Override
    public void closeThreads() {
    }

    public NoMapTileDownloader(LayerChangeListener layerChangeListener) {
        // This runs before the listener field is assigned, so construction itself never fires
        // layerChanged.
        changeMapType(NoMapMapName.White);
        coordTransform = new MercatorEllipsoidalProjection();
        this.layerChangeListener = layerChangeListener;
    }

    @Override
    public void clearCache() {
    }

    public final void changeMapType(NoMapMapName mapName) {
        this.mapName = mapName;
        // tileDimension is static on TileDownloader, so this sets the size for every downloader
        // instance at once.
        tileDimension = 256;
        if (layerChangeListener != null) {
            layerChangeListener.layerChanged();
        }
    }

    @Override
    public Image getTileAt(TileData tileData, int quality) {
        // A new BufferedImage starts with all pixels zero, which in this ABGR type is fully
        // transparent. The quality argument is ignored and nothing is cached.
        BufferedImage bi = new BufferedImage(tileDimension, tileDimension, BufferedImage.TYPE_4BYTE_ABGR);
        if (mapName == NoMapMapName.Black) {
            Graphics g = bi.getGraphics();
            g.setColor(Color.black);
            g.fillRect(0, 0, tileDimension, tileDimension);
        }
        return bi;
    }

    @Override
    public TileData findCentralTile(Coordinate ev, double metersToPixels, boolean minus1) {
        OSMTileData old = null, ret = null;
        double width = 0, height = 0;
        int zoom = 1;
        do {
            old = ret;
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

    public enum NoMapMapName {
        White, Black
    }
}
