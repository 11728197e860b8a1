/*
 * Identifies one tile by column, row and zoom in the Web Mercator tile grid, where zoom z has 2^z
 * tiles per side, numbered from the north-west corner. getTileNumber turns a point given in
 * radians into such a tile. tile2boundingBox turns a tile back into edge coordinates in degrees.
 * The toAdresss variants build the slash-separated keys and paths that the downloaders use for
 * caches and files.
 */
package com.cymelia.graforete.layers;

public class OSMTileData implements TileData {

    public int xtile;
    public int ytile;
    public int zoom;

    @Override
    public String toAdresss(String mapType, boolean forCache) {
        if (forCache) {
            // For example, zoom 3, tile (5, 2) and type "a" give "3/5/2/a/1/20"; the last part is
            // the literal "2" followed by ytile % 2.
            return "" + zoom + '/' + xtile + '/' + ytile + '/' + mapType + '/' + xtile % 2 + "/2" + ytile % 2;
        } else {
            return toAdresss(mapType);
        }
    }

    public String toAdresss(String mapType) {
        return "" + zoom + '/' + xtile + '/' + ytile + '/' + mapType;
    }

    public String toAdresss() {
        return "" + zoom + '/' + xtile + '/' + ytile;
    }

    @Override
    public int getTileDimension() {
        return 256;
    }

    @Override
    public BoundingBox tile2boundingBox() {
        BoundingBox boundingBox = new BoundingBox();
        boundingBox.north = tile2lat(ytile, zoom);
        boundingBox.south = tile2lat(ytile + 1, zoom);
        boundingBox.west = tile2lon(xtile, zoom);
        boundingBox.east = tile2lon(xtile + 1, zoom);
        return boundingBox;
    }

    public static double tile2lon(int x, int z) {
        return x / Math.pow(2.0, z) * 360.0 - 180;
    }

    public static double tile2lat(int y, int z) {
        double n = Math.PI - (2.0 * Math.PI * y) / Math.pow(2.0, z);
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }

    /**
     * Tile containing the given point at the given zoom level.
     *
     * @param lat latitude in radians
     * @param lon longitude in radians
     * @param zoom zoom level
     * @return tile
     */
    public static OSMTileData getTileNumber(double lat, double lon, int zoom) {
        OSMTileData data = new OSMTileData();
        data.xtile = (int) Math.floor((Math.toDegrees(lon) + 180) / 360 * (1 << zoom));
        // Example at zoom 1 with lat 0 and lon 0: x = 180/360*2 = 1 and y = (1 - ln(1)/pi)/2*2 =
        // 1.
        data.ytile = (int) Math.floor((1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * (1 << zoom));
        data.zoom = zoom;
        return data;
    }

    @Override
    public int getX() {
        return xtile;
    }

    @Override
    public int getY() {
        return ytile;
    }

    @Override
    public int getZoom() {
        return zoom;
    }

}
