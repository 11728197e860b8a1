/*
 * Converts a point given in radians into a web-map tile index at a zoom level, turns an index back
 * into lat/lon degree bounds, and builds tile paths and Google tile URLs from the public xtile,
 * ytile and zoom fields.
 */
package com.cymelia.graforete.layers;

/**
 * 
 * Rappresenta un tile in coordinate Google
 *
 */
public class GMapsTileData implements TileData
{

	public int xtile, ytile, zoom;

	public String getTileDir()
	{
		return
				zoom+"/"+xtile+"/"+ytile;
	}

	public String toAdresss(String formato)
	{
		return zoom+"/"+xtile+"/"+ytile+"/"+formato;
	}



	/**
	 * Genera l'indirizzo di un tile google
	 * 
	 * @param formato
	 *            tipo di layer richiesto
	 * @return l'indirizzo del tile
	 */
	public String toGMapsAddress(String formato)
	{
		// Only "h" maps to a fixed layer string; any other format is inserted into the URL.
		if (formato.equals("h"))
			return "http://mt0.google.com/vt/lyrs=t@130,r@207509194&hl=en&x="+xtile+"&y="+ytile+"&z="+zoom;

		else
			return "http://mt0.google.com/vt/lyrs="+formato+"@169000000&hl=en&x="+xtile+"&y="+ytile+"&z="+zoom;
	}

	public static GMapsTileData getTileNumber(final double lat,final  double lon,final  int zoom)
	{
		GMapsTileData gmtd = new GMapsTileData();
		// Both lat and lon are read as radians; lon 0 at zoom 1 gives (0+180)/360*2 = 1.
		gmtd.xtile = (int) Math.floor((Math.toDegrees(lon)+180)/360*(1<<zoom));
		gmtd.ytile = (int) Math.floor((1-Math.log(Math.tan(lat)+1/Math.cos(lat))/Math.PI)/2*(1<<zoom));
		gmtd.zoom = zoom;
		return gmtd;
	}

	@Override
	public BoundingBox tile2boundingBox()
	{
		BoundingBox bb = new BoundingBox();
		bb.north = tile2lat(ytile,zoom);
		// Tile y grows southward, so the next row's top edge is this tile's south edge.
		bb.south = tile2lat(ytile+1,zoom);
		bb.west = tile2lon(xtile,zoom);
		bb.east = tile2lon(xtile+1,zoom);
		return bb;
	}

	public static double tile2lon(int x,int z)
	{
		// For x=1, z=1: 1/2*360-180 = 0 degrees.
		return x/Math.pow(2.0,z)*360.0-180;
	}

	public static double tile2lat(int y,int z)
	{
		double n = Math.PI-(2.0*Math.PI*y)/Math.pow(2.0,z);
		return Math.toDegrees(Math.atan(Math.sinh(n)));
	}

	@Override
	public int getTileDimension()
	{
		return 256;
	}

	@Override
	public int getX()
	{
		return xtile;
	}

	@Override
	public int getY()
	{
		return ytile;
	}

	@Override
	public int getZoom()
	{
		return zoom;
	}

	@Override
	public String toAdresss(String formato, boolean incrociParita)
	{
		if (incrociParita)
		{
			return zoom+"/"+xtile+"/"+ytile+"/"+formato+"/"+xtile%2+"/2"+ytile%2;
		}
		else
			return toAdresss(formato);
	}

}
