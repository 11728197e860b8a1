package com.cymelia.fondamentali.grafica.tween;

/**
 * Computes a value along a path through control points.
 */
public interface Interpolator {

    /**
     * @param t position along the path, from 0 to 1
     * @param points the control points
     * @param pointsCount how many points of the array are used
     */
    float interpolate(float t, float[] points, int pointsCount);
}
