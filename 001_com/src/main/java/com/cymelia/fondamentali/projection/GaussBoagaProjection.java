/*
 * Builds the Gauss-Boaga projection on the inherited transverse Mercator, with angles in radians.
 * setZone picks the central meridian (9° or 15°) and the false easting. project scales the
 * parent's output by 0.9996 and adds the easting. unproject removes both before calling the
 * parent.
 */
package com.cymelia.fondamentali.projection;

public class GaussBoagaProjection extends TransverseMercatorProjection
	{
	protected static double firstMeridianOffset = 0.05235987755982989;		// 3°
	protected static double zoneBaseLongitude = 0.0;							// 0°
	protected static double zoneWidth = 0.10471975511965978;					// 6°
	protected static double scaleFactor = 0.9996;
	protected static double falseEasting = 1500000.0;							// 1500 km
	/**
	 * Zone 2 uses its own false easting, so its eastings stay apart from zone 1's 1500 km values.
	 */
	protected static double falseEastingZone2 = 2520000.0;						// 2520 km

	/**
	 * Only setZone assigns this field, so it stays 0 until setZone is called. Call setZone before
	 * project or unproject.
	 */
	protected double easting;
	protected int zone;

	public GaussBoagaProjection()
		{
		zone = 1;
		setCentralMeridian(meridianOf(zone));			// 9°
		setEllipsoid(Ellipsoid.international1909());
		}

	public GaussBoagaProjection(int zone)
		{
		this.zone = zone;
		setCentralMeridian(meridianOf(zone));				// meridians: 9°, 15°
		}

	public void setZone(int zone)
		{
		// Only zones 1 and 2 are accepted; any other value throws before any state changes.
		if(zone<1 || zone>2)
			{
			throw new RuntimeException("Zone value out of range: " + zone);
			}

		this.zone = zone;
		setCentralMeridian(meridianOf(zone));				// meridians: 9°, 15°
		if(zone == 1) easting = falseEasting;
		if(zone == 2) easting = falseEastingZone2;
		}

	public int getZone()
		{
		return zone;
		}

	/**
	 * Example: 0.2 rad / 0.10472 ≈ 1.91, which truncates to zone 1.
	 */
	public static int zoneOf(double lon)
		{
		// Casting to int truncates toward zero, so longitudes just west of 0 radians also fall in zone
		// 0.
		return (int)((lon - zoneBaseLongitude) / zoneWidth);
		}


	@Override
	public Coordinate project(Coordinate geographicCoordinate)
		{
		Coordinate coordinate = super.project(geographicCoordinate);
		// Scales both axes, then offsets only X. unproject below reverses these steps in the
		// opposite order.
		coordinate.setLocation(coordinate.getX()*scaleFactor + easting, coordinate.getY()*scaleFactor);

		return coordinate;
		}

	@Override
	public Coordinate unproject(Coordinate planarCoordinate)
		{
		double x = planarCoordinate.getX();
		double y = planarCoordinate.getY();
		// Example for zone 1: x = 1500000 + 0.9996·1000 gives (x − 1500000) / 0.9996 = 1000.
		x = (x - easting) / scaleFactor;
		y = y / scaleFactor;
		return super.unproject(new Coordinate(x, y));
		}

	/**
	 * Zone 1: 0.05236 + 0.10472 = 0.15708 rad (9°). Zone 2: 0.26180 rad (15°).
	 */
	protected final double meridianOf(double zone)
		{
		return firstMeridianOffset + (zone*zoneWidth);
		}


	@Override
	public String name()
		{
		return "Gauss-Boaga (Italy)";
		}

	@Override
	public String code()
		{
		return "GaussBoaga";
		}

	@Override
	public boolean isInBounds(Coordinate planarCoordinate)
		{
		throw new UnsupportedOperationException("Not supported yet.");
		}
	}
