/*
 * Spherical Mercator in both directions, with X as longitude and Y as latitude in radians. It uses
 * only the ellipsoid's semi-major axis as the sphere radius. The eccentricity is ignored, unlike
 * the ellipsoidal variant.
 */
package com.cymelia.fondamentali.projection;

public class MercatorSphericalProjection extends Projection
	{
	/**
	 * No method in this class changes these fields. centralMeridian is in degrees and is converted
	 * with toRadians where it is used.
	 */
	private double falseEasting = 0;
	private double falseNorthing = 0;
	private double centralMeridian = 0;
	private double scale = 1;


	public MercatorSphericalProjection() { ellipsoid = Ellipsoid.defaultEllipsoid(); }
	public MercatorSphericalProjection(Ellipsoid e) { ellipsoid = e; }


	@Override
	public Coordinate project(Coordinate geographicCoordinate)
		{
		Coordinate coordinate = new Coordinate();
		double phi, lambda;
		
		phi = geographicCoordinate.getY();
		lambda = geographicCoordinate.getX() - Math.toRadians(centralMeridian);

		// Example: φ = 0 gives tan(π/4) = 1 and ln 1 = 0, so y = 0. Near ±π/2 the tangent diverges
		// and y becomes unbounded.
		double t = Math.tan((Math.PI / 4.0) + (phi / 2.0));
		double lnt = Math.log(t);

		double x = ellipsoid.a * scale * lambda;
		double y = ellipsoid.a * scale * lnt;
		
		coordinate.setY(y + falseNorthing);
		coordinate.setX(x + falseEasting);

		return coordinate;
		}

	@Override
	public Coordinate unproject(Coordinate planarCoordinate)
		{
		Coordinate coordinate = new Coordinate();
		double phi, lambda;

		double x = (planarCoordinate.getX() - falseEasting) / (ellipsoid.a * scale);
		lambda = x + Math.toRadians(centralMeridian);

		double y = (planarCoordinate.getY() - falseNorthing) / (ellipsoid.a * scale);
		double e = Math.exp(y);
		// Exact inverse of project, with no iteration. y = 0 gives −π/2 + 2·π/4 = 0.
		phi = -(Math.PI / 2.0) + (2.0 * Math.atan(e));

		coordinate.setY(phi);
		coordinate.setX(lambda);

		return coordinate;
		}

	@Override
	public String name() { return "Mercator (spherical)"; }

	@Override
	public String code() { return "MercatorSph"; }

	/**
	 * Uses one fixed limit on both axes, whatever the ellipsoid, scale or offsets.
	 */
	@Override
	public boolean isInBounds(Coordinate planarCoordinate)
		{
		if(Math.abs(planarCoordinate.getX()) > 20037508.34279) return false;
		if(Math.abs(planarCoordinate.getY()) > 20037508.34279) return false;

		return true;
		}
	}
