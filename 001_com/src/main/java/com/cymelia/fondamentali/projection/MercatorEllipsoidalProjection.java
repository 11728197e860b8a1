/*
 * Ellipsoidal Mercator in both directions, with X as longitude and Y as latitude in radians.
 * project computes northing from a conformal factor that includes the ellipsoid eccentricity.
 * unproject recovers latitude with a fixed number of iterations.
 */
package com.cymelia.fondamentali.projection;

public class MercatorEllipsoidalProjection extends Projection
	{
	/**
	 * No method in this class changes these fields, so the offsets stay 0 and the scale stays 1.
	 * centralMeridian is in degrees and is converted with toRadians where it is used.
	 */
	private double falseEasting = 0;
	private double falseNorthing = 0;
	private double centralMeridian = 0;
	private double scale = 1;


	public MercatorEllipsoidalProjection() { ellipsoid = Ellipsoid.defaultEllipsoid(); }
	public MercatorEllipsoidalProjection(Ellipsoid e) { ellipsoid = e; }


	@Override
	public Coordinate project(Coordinate geographicCoordinate)
		{
		Coordinate coordinate = new Coordinate();
		double phi, lambda;
		
		phi = geographicCoordinate.getY();
		lambda = geographicCoordinate.getX() - Math.toRadians(centralMeridian);

		double cf = conformalFactor(phi, Math.sin(phi), ellipsoid.ecc);
		// Example: φ = 0 gives sinφ = 0, so b = 1 and cf = tan(π/4) = 1, and lnE = 0 puts the
		// equator at y = 0.
		double lnE = -Math.log(cf);

		double x = ellipsoid.a * scale * lambda;
		double y = ellipsoid.a * scale * lnE;
		
		coordinate.setY(y + falseNorthing);
		coordinate.setX(x + falseEasting);

		return coordinate;
		}

	/**
	 * Computes tan(π/4 − φ/2) divided by ((1 − e·sinφ)/(1 + e·sinφ))^(e/2). With eccentricity 0
	 * this is just the tangent term.
	 */
	private double conformalFactor(double phi, double sinPhi, double eccentricity)
		{
		double v, a, b, c;
		double fact1;

		a = sinPhi * eccentricity;
		b = (1.0 - a) / (1.0 + a);
		c = Math.pow(b, (eccentricity / 2.0));
		fact1 = Math.tan((Math.PI / 4.0) - (phi / 2.0));
		v = fact1 / c;

		return v;
		}

	@Override
	public Coordinate unproject(Coordinate planarCoordinate)
		{
		Coordinate coordinate = new Coordinate();
		double phi, lambda;

		double x = (planarCoordinate.getX() - falseEasting) / (ellipsoid.a * scale);
		lambda = x + Math.toRadians(centralMeridian);

		double y = (planarCoordinate.getY() - falseNorthing) / (ellipsoid.a * scale);
		// Passes exp(y), not exp(−y), so inverseLatitude works on the negated latitude and negates
		// the result back.
		double e = Math.exp(y);
		phi = inverseLatitude(e, ellipsoid.ecc);

		coordinate.setY(phi);
		coordinate.setX(lambda);

		return coordinate;
		}

	private double inverseLatitude(double conformalFactor, double eccentricity)
		{
		double eccOver2, newphi, diff, s, con, N, v1, v2;
		int i;

		eccOver2 = eccentricity / 2.0;
		// first stab at phi:
		newphi = -(Math.PI / 2.0) + 2.0*Math.atan(conformalFactor);
		// Runs a fixed 15 passes with no convergence test.
		N = 15;
		for(i=0; i<N; i++)
			{
			s = eccentricity * Math.sin(newphi);
			con = (1.0 - s) / (1.0 + s);
			v1 = Math.pow(con, eccOver2);
			v1 = conformalFactor * v1;
			v2 = (Math.PI / 2.0) - 2.0*Math.atan(v1);
			diff = v2 - newphi;
			// This sets newphi to v2. At the value the loop settles to, newphi is the negated
			// latitude.
			newphi = newphi + diff;
			}

		// Example: conformalFactor 1 gives newphi = 0 and v2 = π/2 − 2·π/4 = 0, so latitude 0 is
		// returned.
		return -newphi;
		}

	@Override
	public String name() { return "Mercator (elliptic)"; }

	@Override
	public String code() { return "MercatorEll"; }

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
