/*
 * Maps longitude and latitude in radians on the set ellipsoid to planar metres about the central
 * meridian and back, using series truncated in powers of the eccentricity. project adds the
 * meridian arc to powers of the scaled longitude difference. unproject first finds the footpoint
 * latitude from the northing, then corrects latitude and longitude with powers of the easting over
 * the prime vertical radius. Both read the ellipsoid and centralMeridian fields, so a subclass
 * must set them before either call; the results carry no scale factor or false origin.
 */
package com.cymelia.fondamentali.projection;

/**
 * Transverse Mercator on the ellipsoid (Snyder's series), without scale factor and false
 * origin: subclasses apply those. Coordinates in radians and metres.
 */
public abstract class TransverseMercatorProjection extends Projection
	{
	/** Central meridian, in radians. */
	protected double centralMeridian;

	public void setCentralMeridian(double centralMeridian)
		{
		this.centralMeridian = centralMeridian;
		}

	public void setEllipsoid(Ellipsoid ellipsoid)
		{
		this.ellipsoid = ellipsoid;
		}

	/** Length of the meridian arc from the equator to latitude phi. */
	private double meridianArc(double phi)
		{
		// The result is in the units of the ellipsoid's a. At phi 0 every term is zero, so the arc
		// is 0, which puts the equator at y 0.
		double e2 = ellipsoid.eccSquared, e4 = e2 * e2, e6 = e4 * e2;
		return ellipsoid.a * ((1 - e2 / 4 - 3 * e4 / 64 - 5 * e6 / 256) * phi
				- (3 * e2 / 8 + 3 * e4 / 32 + 45 * e6 / 1024) * Math.sin(2 * phi)
				+ (15 * e4 / 256 + 45 * e6 / 1024) * Math.sin(4 * phi)
				- (35 * e6 / 3072) * Math.sin(6 * phi));
		}

	@Override
	public Coordinate project(Coordinate geographicCoordinate)
		{
		double phi = geographicCoordinate.getY();
		double e2 = ellipsoid.eccSquared;
		double ep2 = e2 / (1 - e2);
		double sin = Math.sin(phi), cos = Math.cos(phi), tan = Math.tan(phi);
		double n = ellipsoid.a / Math.sqrt(1 - e2 * sin * sin);
		double t = tan * tan;
		double c = ep2 * cos * cos;
		// a is the longitude difference scaled by cos(phi). For a point on the central meridian a
		// is 0, so x is 0 and y is just meridianArc(phi).
		double a = (geographicCoordinate.getX() - centralMeridian) * cos;
		double x = n * (a + (1 - t + c) * Math.pow(a, 3) / 6 + (5 - 18 * t + t * t + 72 * c - 58 * ep2) * Math.pow(a, 5) / 120);
		double y = meridianArc(phi) + n * tan * (a * a / 2 + (5 - t + 9 * c + 4 * c * c) * Math.pow(a, 4) / 24
				+ (61 - 58 * t + t * t + 600 * c - 330 * ep2) * Math.pow(a, 6) / 720);
		return new Coordinate(x, y);
		}

	@Override
	public Coordinate unproject(Coordinate planarCoordinate)
		{
		double e2 = ellipsoid.eccSquared, e4 = e2 * e2, e6 = e4 * e2;
		double ep2 = e2 / (1 - e2);
		// mu divides the northing by the leading coefficient of meridianArc times a. So y 0 gives
		// mu 0 and, through the series below, a footpoint latitude phi1 of 0.
		double mu = planarCoordinate.getY() / (ellipsoid.a * (1 - e2 / 4 - 3 * e4 / 64 - 5 * e6 / 256));
		double e1 = (1 - Math.sqrt(1 - e2)) / (1 + Math.sqrt(1 - e2));
		double phi1 = mu + (3 * e1 / 2 - 27 * Math.pow(e1, 3) / 32) * Math.sin(2 * mu)
				+ (21 * e1 * e1 / 16 - 55 * Math.pow(e1, 4) / 32) * Math.sin(4 * mu)
				+ (151 * Math.pow(e1, 3) / 96) * Math.sin(6 * mu)
				+ (1097 * Math.pow(e1, 4) / 512) * Math.sin(8 * mu);
		double sin = Math.sin(phi1), cos = Math.cos(phi1), tan = Math.tan(phi1);
		double c1 = ep2 * cos * cos;
		double t1 = tan * tan;
		double n1 = ellipsoid.a / Math.sqrt(1 - e2 * sin * sin);
		double r1 = ellipsoid.a * (1 - e2) / Math.pow(1 - e2 * sin * sin, 1.5);
		// d is the easting over the prime vertical radius at the footpoint. With x 0 both
		// corrections vanish, which gives back phi1 and the central meridian.
		double d = planarCoordinate.getX() / n1;
		double phi = phi1 - (n1 * tan / r1) * (d * d / 2 - (5 + 3 * t1 + 10 * c1 - 4 * c1 * c1 - 9 * ep2) * Math.pow(d, 4) / 24
				+ (61 + 90 * t1 + 298 * c1 + 45 * t1 * t1 - 252 * ep2 - 3 * c1 * c1) * Math.pow(d, 6) / 720);
		double lambda = centralMeridian + (d - (1 + 2 * t1 + c1) * Math.pow(d, 3) / 6
				+ (5 - 2 * c1 + 28 * t1 - 3 * c1 * c1 + 8 * ep2 + 24 * t1 * t1) * Math.pow(d, 5) / 120) / cos;
		return new Coordinate(lambda, phi);
		}
	}
