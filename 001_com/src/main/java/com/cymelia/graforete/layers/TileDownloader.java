/*
 * Defines the common contract for tile sources. Each source is also a Thread, and the static
 * tileDimension is shared by every subclass and by ScaleImageThread.
 */
package com.cymelia.graforete.layers;

import com.cymelia.fondamentali.projection.Coordinate;
import com.cymelia.fondamentali.projection.Projection;

import java.awt.Image;

public abstract class TileDownloader extends Thread {
    public static int tileDimension;
    public Projection coordTransform;

    public abstract Image getTileAt(TileData tile, int quality);

    public abstract TileData findCentralTile(Coordinate ev, double metersToPixels, boolean minus1);

    public abstract TileData newTileData(int x, int y, int zoom);

    public abstract void clearCache();

    public abstract void closeThreads();

}
