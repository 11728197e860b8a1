package com.cymelia.fondamentali.projection;

/**
 * A geodetic datum: its ellipsoid and the Helmert shift (translations in metres, rotations in
 * arc seconds) that takes it to WGS84.
 */
public class Datum
	{
	private static final double ARCSEC = Math.PI / (180.0 * 3600.0);

	public final String name;
	private final Ellipsoid ellipsoid;
	private final double dx, dy, dz, rx, ry, rz;

	public Datum(String name, Ellipsoid ellipsoid, double dx, double dy, double dz, double rx, double ry, double rz)
		{
		this.name = name;
		this.ellipsoid = ellipsoid;
		this.dx = dx;
		this.dy = dy;
		this.dz = dz;
		// Rotations are kept in radians because the small-angle terms below need them: 1 arc
		// second becomes about 4.85e-6.
		this.rx = rx * ARCSEC;
		this.ry = ry * ARCSEC;
		this.rz = rz * ARCSEC;
		}

	/**
	 * @param c longitude (x) and latitude (y) in radians on this datum, at height 0
	 * @return longitude and latitude in radians on WGS84
	 */
	public Coordinate toWgs84(Coordinate c)
		{
		double lon = c.getX(), lat = c.getY();
		double e2 = ellipsoid.eccSquared;
		double n = ellipsoid.a / Math.sqrt(1 - e2 * Math.sin(lat) * Math.sin(lat));
		// Geocentric cartesian coordinates of the point at height 0 on this datum's ellipsoid.
		double x = n * Math.cos(lat) * Math.cos(lon);
		double y = n * Math.cos(lat) * Math.sin(lon);
		double z = n * (1 - e2) * Math.sin(lat);
		double x2 = dx + x - rz * y + ry * z;
		double y2 = dy + rz * x + y - rx * z;
		double z2 = dz - ry * x + rx * y + z;
		Ellipsoid w = Ellipsoid.wgs84();
		double p = Math.sqrt(x2 * x2 + y2 * y2);
		double lat2 = Math.atan2(z2, p * (1 - w.eccSquared));
		// Latitude and height are refined against each other a fixed ten times; the height is not
		// returned.
		for (int i = 0; i < 10; i++)
			{
			double n2 = w.a / Math.sqrt(1 - w.eccSquared * Math.sin(lat2) * Math.sin(lat2));
			double h = p / Math.cos(lat2) - n2;
			lat2 = Math.atan2(z2, p * (1 - w.eccSquared * n2 / (n2 + h)));
			}
		return new Coordinate(Math.atan2(y2, x2), lat2);
		}
	}
