package com.cymelia.fondamentali.grafica.geo;

/**
 * A map tile in the web Mercator tiling: zoom level, column and row, and the map it belongs to.
 */
public abstract class TileIndex {
    public int zoom;
    public int tileX;
    public int tileY;
    protected final String mapCode;

    protected TileIndex(int zoom, int tileX, int tileY, String mapCode) {
        this.zoom = zoom;
        this.tileX = tileX;
        this.tileY = tileY;
        this.mapCode = mapCode;
    }

    /** @return where to download the tile, null if it is drawn locally */
    public abstract String getUrl();

    /** @return where the tile is kept on disk, null if it is not */
    public abstract String getFilePath(TileMapLayer layer);

    /** Side of the tile image, in pixels. */
    public abstract int getTileSize();

    /** @return a key unique to this tile of this map */
    public abstract String getKey();

    /** Latitude and longitude (degrees) covered by the tile. */
    public GeoBounds getBounds() {
        // Tiles per side at this zoom, 2^zoom, e.g. 4 at zoom 2.
        double n = Math.pow(2, zoom);
        GeoBounds b = new GeoBounds();
        // Longitude is linear in the column, e.g. at zoom 1 column 1 spans 0° to 180°.
        b.left = tileX / n * 360.0 - 180.0;
        b.right = (tileX + 1) / n * 360.0 - 180.0;
        // Inverse Mercator, atan(sinh(π(1 − 2y/n))). Row 0 at zoom 0 tops out near 85.05°.
        b.top = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * tileY / n))));
        b.bottom = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * (tileY + 1) / n))));
        return b;
    }
}
