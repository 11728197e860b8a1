/*
 * Single no-argument callback handed to tile map layer constructors.
 */
package com.cymelia.fondamentali.grafica.geo;

public interface TileUpdateListener {
    void onTileUpdate();
}
