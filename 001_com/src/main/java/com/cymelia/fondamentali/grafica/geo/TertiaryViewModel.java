/*
 * Switches a tile layer between four tile styles. Each style fixes the server address, an optional
 * key parameter, a cache folder under the base folder named after the style code, the map code and
 * a maximum zoom of 19. The cached tiles are then cleared and reloaded. New tiles are built with
 * the current map code.
 */
package com.cymelia.fondamentali.grafica.geo;

import com.cymelia.fondamentali.grafica.LayerPanel;

/**
 * OpenStreetMap tiles, from the tile server of the chosen style. Styles served with a key take
 * it from the system property "treno.tiles.apikey".
 */
public class TertiaryViewModel extends TileMapLayer {

    /** Tile server address, ending with "/", to which "zoom/x/y.png" is appended. */
    String baseUrl;
    /** Query string added to each tile address, null for none. */
    String urlParameters;

    public TertiaryViewModel(LayerPanel panel, TileUpdateListener listener) {
        super(panel, listener);
        setMapType(OpenStreetMapType.MAPNIK);
    }

    public void setMapType(OpenStreetMapType type) {
        // Each enum value maps to the short code setType expects; the layer starts with the first
        // one.
        switch (type) {
            case MAPNIK:
                setType("mapnik");
                break;
            case OPEN_CYCLE_MAP:
                setType("cycle");
                break;
            case OPEN_CYCLE_MAP_TRANSPORT:
                setType("transport");
                break;
            case OPEN_RAILWAY_MAP:
                setType("railway");
                break;
        }
    }

    @Override
    public void setType(String type) {
        // All settings change while the config lock is held. The lock is released before the
        // loader semaphore is released and the tiles are reloaded, in that order.
        getConfigLock().acquireUninterruptibly();
        clearTiles();
        String key = System.getProperty("treno.tiles.apikey");
        switch (type) {
            case "mapnik":
                baseUrl = "https://tile.openstreetmap.org/";
                urlParameters = null;
                break;
            case "cycle":
                baseUrl = "https://tile.thunderforest.com/cycle/";
                // Without the property, the tile requests carry no key.
                urlParameters = key == null ? null : "apikey=" + key;
                break;
            case "transport":
                baseUrl = "https://tile.thunderforest.com/transport/";
                urlParameters = key == null ? null : "apikey=" + key;
                break;
            case "railway":
                baseUrl = "https://tiles.openrailwaymap.org/standard/";
                urlParameters = null;
                break;
            default:
                break;
        }
        setTileFolder(getBaseFolder() + "osm" + type + "/");
        setMapCode(type);
        setMaxZoom(19);
        getConfigLock().release();
        getLoaderSemaphore().release();
        reloadTiles();
    }

    @Override
    public TileIndex createTile() {
        return new OpenStreetMapTileSource(0, 0, 0, getMapCode(), this);
    }
}
