/*
 * Wraps the transverse Mercator series with the zone's central meridian and adds scale factor and
 * false origin. These are applied after project and removed before unproject, so setNorthern must
 * match for a round trip.
 */
package com.cymelia.fondamentali.projection;

/**
 * Universal Transverse Mercator on WGS84: 6° zones, scale 0.9996, false easting 500 km and, in
 * the southern hemisphere, false northing 10000 km.
 */
public class UtmProjection extends TransverseMercatorProjection
	{
	private static final double SCALE = 0.9996;
	private static final double FALSE_EASTING = 500000.0;
	private static final double FALSE_NORTHING_SOUTH = 10000000.0;

	private int zone = 1;
	private boolean northern = true;

	public UtmProjection()
		{
		// setZone(1) is needed here because the zone field's initialiser sets only the number, not
		// the central meridian.
		setEllipsoid(Ellipsoid.wgs84());
		setZone(1);
		}

	public void setZone(int zone)
		{
		if (zone < 1 || zone > 60)
			{
			throw new RuntimeException("Zone value out of range: " + zone);
			}
		this.zone = zone;
		// Zone 1 gives a central meridian of -177 degrees, zone 32 gives 9 and zone 60 gives 177.
		setCentralMeridian(Math.toRadians(zone * 6 - 183));
		}

	public void setNorthern(boolean northern)
		{
		this.northern = northern;
		}

	@Override
	public Coordinate project(Coordinate geographicCoordinate)
		{
		Coordinate c = super.project(geographicCoordinate);
		// A point on the central meridian at the equator comes out as 500000, 0 in the north and
		// as 500000, 10000000 with northern false.
		c.setLocation(c.getX() * SCALE + FALSE_EASTING, c.getY() * SCALE + (northern ? 0 : FALSE_NORTHING_SOUTH));
		return c;
		}

	@Override
	public Coordinate unproject(Coordinate planarCoordinate)
		{
		double x = (planarCoordinate.getX() - FALSE_EASTING) / SCALE;
		double y = (planarCoordinate.getY() - (northern ? 0 : FALSE_NORTHING_SOUTH)) / SCALE;
		return super.unproject(new Coordinate(x, y));
		}

	@Override
	public boolean isInBounds(Coordinate planarCoordinate)
		{
		return planarCoordinate.getX() >= 100000 && planarCoordinate.getX() <= 900000
				&& planarCoordinate.getY() >= 0 && planarCoordinate.getY() <= FALSE_NORTHING_SOUTH;
		}

	@Override
	public String name()
		{
		return "UTM zone " + zone + (northern ? "N" : "S");
		}

	@Override
	public String code()
		{
		return "UTM";
		}
	}
