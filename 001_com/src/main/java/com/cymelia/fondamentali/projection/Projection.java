/*
 * Contract for map projections. project maps geographic coordinates to planar ones, unproject maps
 * them back, and subclasses set the public ellipsoid field.
 */
package com.cymelia.fondamentali.projection;

public abstract class Projection
	{
	public Projection() { }

	public Ellipsoid ellipsoid;

	public abstract Coordinate project(Coordinate geographicCoordinate);
	public abstract Coordinate unproject(Coordinate planarCoordinate);
	public abstract boolean isInBounds(Coordinate planarCoordinate);
	public abstract String name();
	public abstract String code();
	}
