/*
 * Tile index for NoMapLayer. It has null URL and file path, so only its size and "nomap" key carry
 * data.
 */
package com.cymelia.fondamentali.grafica.geo;

public class NoMapTileSource extends TileIndex {

    public NoMapTileSource(int zoom, int tileX, int tileY, String map) {super(zoom, tileX, tileY, map);}

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getFilePath(TileMapLayer tl) {
        return null;
    }

    @Override
    public int getTileSize() { return 256; }

    @Override
    public String getKey(){ return "nomap"+tileX+","+tileY+","+zoom; }
}
