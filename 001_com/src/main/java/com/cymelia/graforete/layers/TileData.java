package com.cymelia.graforete.layers;

/**
 * One map tile of a tile server, by column, row and zoom level.
 */
public interface TileData {

	/**
	 * The geographic area that this tile covers at its zoom level.
	 */
	BoundingBox tile2boundingBox();

	int getTileDimension();

	int getX();

	int getY();

	int getZoom();

	String toAdresss(String formato, boolean incrociParita);
}
