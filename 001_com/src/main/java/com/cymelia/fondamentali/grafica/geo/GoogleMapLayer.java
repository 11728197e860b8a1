/*
 * Tile layer for Google map tiles. setMapType turns a GoogleMapType into a type string. setType
 * then points the layer at a tile subfolder, map code and maximum zoom for that type, and reloads
 * the tiles.
 */
package com.cymelia.fondamentali.grafica.geo;

import javax.swing.JPanel;

public class GoogleMapLayer extends TileMapLayer {
    
    public GoogleMapLayer(JPanel panel, TileUpdateListener ouch) {super(panel, ouch);}

    /**
     * A GoogleMapType with no matching case leaves tileMapType null, so nothing changes.
     */
    public void setMapType(GoogleMapType mapType)
    {
                String tileMapType = null;

            switch (mapType)
            {
                case ROAD_MAP:
                    tileMapType = "roadmap";
                    break;
                case SATELLITE:
                    tileMapType = "satellite";
                    break;
                case HYBRID:
                    tileMapType = "hybrid";
                    break;
            }

        if (null != tileMapType)
            setType(tileMapType);

    }                                                          


    @Override
    public void setType(String mapType)
    { 
        // The settings are changed while the config lock is held, after clearTiles. A string that
        // matches no case still clears the tiles but keeps the previous folder, code and zoom.
        getConfigLock().acquireUninterruptibly();
        clearTiles();
              
        switch(mapType)
        {
            case "roadmap":
                setTileFolder(getBaseFolder()+"groadmap/");
                setMapCode("m");
                setMaxZoom(18);
                break;
            case "satellite":
                setTileFolder(getBaseFolder()+"gsatellite/");
                setMapCode("s");
                setMaxZoom(18);
                break;
            case "hybrid":
                setTileFolder(getBaseFolder()+"ghybrid/");
                setMapCode("h");
                setMaxZoom(18);
                break;
        }
        // reloadTiles is called only after both the config lock and the loader semaphore are
        // released.
        getConfigLock().release();
        getLoaderSemaphore().release();
        reloadTiles();
    } 

    @Override
    public TileIndex createTile() {
        // Template tile at zoom 0, tile 0,0, holding the layer's current map code.
        return new GoogleTileSource(0,0,0, getMapCode());
    }

}
