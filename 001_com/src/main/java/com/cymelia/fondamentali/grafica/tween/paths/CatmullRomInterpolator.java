/*
 * Evaluates a Catmull-Rom spline through the control values at t from 0 to 1, splitting t evenly
 * over pointsCount - 1 segments and blending each segment with a cubic Hermite formula.
 */
package com.cymelia.fondamentali.grafica.tween.paths;

import com.cymelia.fondamentali.grafica.tween.Interpolator;

/* 
 *
 *interpola la rotta dei punti di controllo utilizzando lo splines di Catmull-Rom
 */
public class CatmullRomInterpolator implements Interpolator
{

	public CatmullRomInterpolator()
	{
	}

	@Override
	public float interpolate(float t, float[] points, int pointsCount)
	{
		// Segment index clamped to 0 through pointsCount - 2; with 5 points, t 0.6 gives 2.4, so c
		// is 2 and mu is 0.4, while t 1 gives 4, clamped to 3 with mu 1, returning the last point.
		int c = Math.min(Math.max((int) Math.floor((pointsCount - 1) * t), 0), pointsCount - 2);

		// End segments repeat the first or last point as the missing neighbour; this branch reads
		// points[2], so at least three points are needed.
		if (c == 0)
		{
			return hermite(points[0], points[0], points[1], points[2],
					t * (pointsCount - 1) - c);
		} else if (c == pointsCount - 2)
		{
			return hermite(points[pointsCount - 3], points[pointsCount - 2],
					points[pointsCount - 1], points[pointsCount - 1],
					t * (pointsCount - 1) - c);
		} else
		{
			return hermite(points[c - 1], points[c], points[c + 1],
					points[c + 2], t * (pointsCount - 1) - c);
		}
	}

	private float hermite(float y0, float y1, float y2, float y3, float mu)
	{

		// The tangents at y1 and y2 are half the differences of their neighbours, (y2 - y0) / 2
		// and (y3 - y1) / 2.
		return (y1 * (2f * mu * mu * mu - 3f * mu * mu + 1f)
				+ y2 * (-2f * mu * mu * mu + 3f * mu * mu) + (y2 - y0) * .5f
				* (mu * mu * mu - 2f * mu * mu + mu) + (y3 - y1) * .5f
				* (mu * mu * mu - mu * mu));
	}
}
