/*
 * Interpolates linearly between the two control values around t; for example, 3 points at t 0.75
 * select segment 1 and return the point halfway between points[1] and points[2].
 */
package com.cymelia.fondamentali.grafica.tween.paths;

import com.cymelia.fondamentali.grafica.tween.Interpolator;

/** 
 * Interpola linearmente i punti di controllo
 */
public class LinearInterpolator implements Interpolator {

    @Override
    public float interpolate(float t, float[] points, int pointsCount) {
        int c = Math.min(Math.max((int) Math.floor((pointsCount - 1) * t), 0), pointsCount - 2);
        float u = t * (pointsCount - 1) - c;
        return points[c] + u * (points[c + 1] - points[c]);
    }

}
