package com.cymelia.rollingstock;

/**
 * A point on a tractive effort curve.
 */
public class TractivePoint {

    /**
     * Speed in km/h.
     */
    public double speed;

    /**
     * Tractive effort at this point.
     */
    public double tractiveEffort;

    /**
     * Whether the curve is linear between the previous point and this point.
     */
    public boolean linear;
    
}
