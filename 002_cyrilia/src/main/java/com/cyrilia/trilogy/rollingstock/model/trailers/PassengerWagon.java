/*
 * Models a passenger wagon whose rolling resistance is computed by MotionEquations from the
 * inherited per-wagon weight, three coefficients and a wind speed. A new wagon starts from the
 * DEFAULT_ constants. The two copying constructors, reached through copy and override, carry the
 * coefficients and wind speed over, while Wagon decides the weight. Single-value setters fire
 * property change events through the inherited propertyChangeSupport, so listeners see each edit.
 */
package com.cyrilia.trilogy.rollingstock.model.trailers;

import com.cyrilia.trilogy.MotionEquations;

import java.awt.datatransfer.DataFlavor;

public class PassengerWagon extends Wagon {

    public static final String MIME_TYPE = "text/pwagon+xml";
    public static final DataFlavor DATA_FLAVOR = new DataFlavor(PassengerWagon.class, "PassengerWagon");

    public static final String PROP_C1 = "sauthoffCoefficient1";
    public static final String PROP_C2 = "sauthoffCoefficient2";
    public static final String PROP_C3 = "sauthoffCoefficient3";
    public static final String PROP_WIND_SPEED = "windSpeed";

    public static final double DEFAULT_C1 = 1.9;
    public static final double DEFAULT_C2 = 0.0025;
    public static final double DEFAULT_C3 = 0.00696;

    public static final double DEFAULT_WIND_SPEED = 4.1666667;

    public static final double DEFAULT_C1_STEP = 0.01;
    public static final double DEFAULT_C2_STEP = 0.0001;
    public static final double DEFAULT_C3_STEP = 0.00001;

    private double windSpeed;
    //Coefficienti Sauthoff
    private double c1;
    private double c2;
    private double c3;

    /**
     * Starts with the default coefficients and wind speed. Length and weights stay at zero until
     * they are set, which WagonBuilder does before create.
     */
    public PassengerWagon(String uuid, String name) {
        super(uuid, name);
        this.c1 = DEFAULT_C1;
        this.c2 = DEFAULT_C2;
        this.c3 = DEFAULT_C3;
        this.windSpeed = DEFAULT_WIND_SPEED;
    }

    /**
     * @deprecated Use un costruttore parametrico
     */
    @Deprecated
    public PassengerWagon() {
        // Leaves uuid and name null; only the coefficient and wind speed defaults are applied
        // here.
        this.c1 = DEFAULT_C1;
        this.c2 = DEFAULT_C2;
        this.c3 = DEFAULT_C3;
        this.windSpeed = DEFAULT_WIND_SPEED;
    }

    /**
     * Reached through copy. The Wagon constructor gives the copy the full gross weight, as a net
     * fraction of 1.0.
     */
    protected PassengerWagon(String uuid, String name, PassengerWagon that) {
        super(uuid, name, that);
        this.c1 = that.c1;
        this.c2 = that.c2;
        this.c3 = that.c3;
        this.windSpeed = that.windSpeed;
    }

    /**
     * Reached through override. Wagon scales the net load by netWeightFraction: tare 40, gross 60
     * and fraction 0.25 give weight 40 + 20 * 0.25 = 45.
     */
    public PassengerWagon(String uuid, String name, double netWeightFraction, PassengerWagon that) {
        super(uuid, name, netWeightFraction, that);
        this.c1 = that.c1;
        this.c2 = that.c2;
        this.c3 = that.c3;
        this.windSpeed = that.windSpeed;
    }

    @Override
    public PassengerWagon copy(String uuid, String name) {
        return new PassengerWagon(uuid, name, this);
    }

    @Override
    public PassengerWagon override(double netWeightFractionOverride) {
        // Keeps this wagon's uuid and name, so the result equals the original under Wagon.equals
        // while carrying a different working weight.
        return new PassengerWagon(uuid, name, netWeightFractionOverride, this);
    }

    @Override
    public double getRollingResistance(double speed, double numberOfWagons) {
        // Passes the total weight of numberOfWagons identical wagons together with the count
        // itself, e.g. weight 50 and 8 wagons give 400.
        return MotionEquations.passengerCarsRollingResistance(weight * numberOfWagons, numberOfWagons, speed, windSpeed, c1, c2, c3);
    }

    @Override
    public double getTailRollingResistance(double speed) {
        // The tail term uses only speed, wind speed and the third coefficient; weight plays no
        // part.
        return MotionEquations.passengerTailRollingResistance(speed, windSpeed, c3);
    }

    @Override
    public boolean isPassengerWagon() {
        return true;
    }

    public void setWindSpeed(double windSpeed) {
        final double oldWindSpeed = this.windSpeed;
        this.windSpeed = windSpeed;
        propertyChangeSupport.firePropertyChange(PROP_WIND_SPEED, oldWindSpeed, windSpeed);
    }

    public void setSauthoffCoefficients(double c1, double c2, double c3) {
        // Sets all three at once and, unlike the single-coefficient setters, fires no property
        // change events.
        this.c1 = c1;
        this.c2 = c2;
        this.c3 = c3;
    }

    public void setSauthoffCoefficient1(double c1) {
        final double oldC1 = this.c1;
        this.c1 = c1;
        propertyChangeSupport.firePropertyChange(PROP_C1, oldC1, c1);
    }

    public void setSauthoffCoefficient2(double c2) {
        final double oldC2 = this.c2;
        this.c2 = c2;
        propertyChangeSupport.firePropertyChange(PROP_C2, oldC2, c2);
    }

    public void setSauthoffCoefficient3(double c3) {
        final double oldC3 = this.c3;
        this.c3 = c3;
        propertyChangeSupport.firePropertyChange(PROP_C3, oldC3, c3);
    }

    public double getSauthoffCoefficient1() {
        return c1;
    }

    public double getSauthoffCoefficient2() {
        return c2;
    }

    public double getSauthoffCoefficient3() {
        return c3;
    }

    public double getWindSpeed() {
        return windSpeed;
    }
}
