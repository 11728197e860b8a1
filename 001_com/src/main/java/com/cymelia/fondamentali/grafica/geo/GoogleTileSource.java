/*
 * Google tile: builds the download URL and the cache path from the zoom, tile coordinates and map
 * code.
 */
package com.cymelia.fondamentali.grafica.geo;

public class GoogleTileSource extends TileIndex {

    public GoogleTileSource(int zoom, int tileX, int tileY, String map) {super(zoom, tileX, tileY, map);}

    @Override
    public String getUrl() {
        // Hybrid tiles use a fixed layer string; any other code is placed into the URL as given.
        if (mapCode.equals("h"))
        {
            return("http://mt0.google.com/vt/lyrs=t@130,r@207509194&hl=en&x=" +tileX+ "&y=" +tileY+"&z=" +zoom);
        }
        return("http://mt0.google.com/vt/lyrs=" +mapCode+ "@169000000&hl=en&x=" +tileX+ "&y=" +tileY+"&z=" +zoom);
    }

    @Override
    public String getFilePath(TileMapLayer tl) {
        String ext = "jpg";
        // Example: zoom 5, x 10, y 12 gives folder+"5/10/12.png" for "m" and folder+"5/10/12.jpg"
        // for "s".
        if ("m".equals(mapCode)) ext = "png"; 
        return tl.getTileFolder()+zoom+"/"+tileX+"/"+tileY+"."+ext;
    }

    @Override
    public int getTileSize() { return 256; }

    @Override
    public String getKey(){ return "GM"+tileX+","+tileY+","+zoom; }
}
