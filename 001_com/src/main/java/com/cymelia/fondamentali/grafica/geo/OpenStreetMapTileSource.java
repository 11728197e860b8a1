/*
 * OpenStreetMap tile whose URL comes from a TertiaryViewModel's baseUrl and optional
 * urlParameters.
 */
package com.cymelia.fondamentali.grafica.geo;

public class OpenStreetMapTileSource extends TileIndex {
    TertiaryViewModel server=null;
    public OpenStreetMapTileSource(int zoom, int tileX, int tileY, String map) {super(zoom, tileX, tileY, map);}

    public OpenStreetMapTileSource(int zoom, int tileX, int tileY, String map, TertiaryViewModel server) {
        super(zoom, tileX, tileY, map);
        this.server=server;
    }

    @Override
    public String getUrl() {
        // A tile built without a server has no URL.
        if (server==null) return null;
        // Example: zoom 3, x 4, y 2 gives baseUrl+"3/4/2.png". When urlParameters is set,
        // "?"+urlParameters is added after ".png".
        if (server.urlParameters==null)
            return(server.baseUrl +zoom+ "/" +tileX+ "/" +tileY+".png");
        return(server.baseUrl +zoom+ "/" +tileX+ "/" +tileY+".png?" +server.urlParameters);
    }

    @Override
    public String getFilePath(TileMapLayer tl) {
        // The cache path always ends in .png, whatever the URL is.
        return tl.getTileFolder()+zoom+"/"+tileX+"/"+tileY+".png";
    }

    @Override
    public int getTileSize() { return 256; }

    @Override
    public String getKey(){ return "OSM"+tileX+","+tileY+","+zoom; }
}
