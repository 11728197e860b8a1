package com.cymelia.fondamentali.projection;

import java.io.Serializable;

/**
 * Utility class for representing an Ellipsoid.  Only holds the
 * minimal parameters needed to compute conversions.
 */
public class Ellipsoid implements Serializable
	{
	/** Returns a default ellipsoid: WGS-84. */
	public static Ellipsoid defaultEllipsoid() {
		return wgs84();
	}

	/** A string referring to a standard, known, or recognized name. */
	public String name = null;

	/** Semi-major axis */
	public double a;
	/** Semi-minor axis */
	public double b;
	/**
	 * The flattening.
	 * <p>The flattening (f) relates the minor semi-axis, <b>b</b>,
	 * and the major semi-axis, <b>a</b>:  <b>f = (a - b)/a</b>.
	 * There are several named parameters that can be used to figure out
	 * properties of ellipsoids.  The flattening helps to convert between
	 * the length of the major and minor semi-axes.
	 */
	public double f;
	/** eccentricity */
	public double ecc;
	/** eccentricity squared */
	public double eccSquared;
	/**
	 * Stores whatever identifier the caller passes; both factories here pass -1.
	 */
	public int id;

	// define WGS84 constants
	// WGS = World Geodetic System
	public static double WGS84_A = 6378137.0;
	public static double WGS84_INVF = 298.257223563;

	/**
	 * Creates a new Ellipsoid from its semi-major axis and inverse flattening.
	 */
	public Ellipsoid(String ellipsoidName, int id, double a, double invf) {
		// A null ellipsoidName throws here, so every ellipsoid made by this constructor has a
		// name.
		name = new String(ellipsoidName);
		this.id = id;
		this.a = a;
		// Derived values for WGS84: f = 1/298.257223563 about 0.00335281, b about 6356752.314 m,
		// eccSquared = 2f - f² about 0.00669438.
		f = 1.0 / invf;
		b = this.a - this.a * f;
		eccSquared = 2.0 * f - f * f;
		ecc = Math.sqrt(eccSquared);
	}

	/**
	 * Copies fields one by one, ecc included.
	 */
	public Ellipsoid(Ellipsoid ell) {
		name = new String(ell.name);
		id = ell.id;
		a = ell.a;
		b = ell.b;
		f = ell.f;
		eccSquared = ell.eccSquared;
		ecc = ell.ecc;
	}

	/**
	 * returns a String representation.  Single line.
	 * @return a String representation.
	 */
	@Override
	public String toString() {
		if (name != null)
			return "Ellipsoid: " + name + " [a = " + a +
				", b = " + b + ", f = " + f +
				", eccSquared = " + eccSquared + "]";
		return "Ellipsoid: (unnamed) " + "[ a = " + a +
			", b = " + b + ", f = " + f +
			", eccSquared = " + eccSquared + "]";
	}

	/** Returns an ellipsoid representation for WGS-84. */
	public static Ellipsoid wgs84() {
		return new Ellipsoid("WGS84", -1, WGS84_A, WGS84_INVF);
	}

	public static Ellipsoid international1909() {
		return new Ellipsoid("International 1909 (Hayford/Intl 1924)", -1, 6378388.0, 297.0);
	}
}
