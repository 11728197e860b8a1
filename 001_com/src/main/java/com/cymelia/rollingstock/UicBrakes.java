package com.cymelia.rollingstock;

/**
 * Simple UIC trainset brakes implementation.
 */
public class UicBrakes implements Brakes {

    /**
     * UIC braking coefficient c1.
     */
    public double firstCoefficient;
    
    /**
     * UIC braking coefficient c2.
     */
    public double secondCoefficient;
    
    /**
     * UIC braking weight percentage.
     */
    public double brakeWeightPercentage;

}
