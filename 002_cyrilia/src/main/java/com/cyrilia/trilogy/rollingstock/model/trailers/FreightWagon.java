/*
 * Defines a single freight wagon type whose rolling resistance uses three Strahl coefficients on
 * top of the data held by Wagon. Each constructor either sets the coefficients to the defaults or
 * copies them from another wagon. copy and override build new instances rather than changing this
 * one. The single-coefficient setters notify property-change listeners, so bound editors see each
 * change. Static constants give the XML MIME type, a transfer flavor for the class, property names
 * matching the setters, defaults equal to FreightBaseTrailer's, and step sizes for the three
 * coefficients.
 */
package com.cyrilia.trilogy.rollingstock.model.trailers;

import com.cyrilia.trilogy.MotionEquations;

import java.awt.datatransfer.DataFlavor;

/**
 * Detailed definition of freight wagon, with parameters like tare weight,
 * resistance coefficient, length, net weight fraction (used for partial cargo
 * loading).
 *
 */
public class FreightWagon extends Wagon {

    /**
     * A new wagon always starts with the default coefficients 80, 38 and 0.00032.
     */
    public FreightWagon(final String uuid, final String name) {
        super(uuid, name);
        c1 = DEFAULT_C1;
        c2 = DEFAULT_C2;
        c3 = DEFAULT_C3;
    }

    @Deprecated
    public FreightWagon() {
        c1 = DEFAULT_C1;
        c2 = DEFAULT_C2;
        c3 = DEFAULT_C3;
    }
    
    /**
     * Builds a copy under a new uuid and name; Wagon copies its own state, and the three
     * coefficients are copied here.
     */
    protected FreightWagon(final String uuid, final String name, final FreightWagon that) {
        super(uuid, name, that);
        this.c1 = that.c1;
        this.c2 = that.c2;
        this.c3 = that.c3;
    }
    
    /**
     * Like the copy constructor, but passes a net weight fraction to Wagon so the copy can carry a
     * partial load.
     */
    public FreightWagon(final String uuid, final String name,
            final double netWeightFraction, final FreightWagon that) {
        super(uuid, name, netWeightFraction, that);
        this.c1 = that.c1;
        this.c2 = that.c2;
        this.c3 = that.c3;
    }
    
    @Override
    public FreightWagon copy(final String uuid, final String name) {
        return new FreightWagon(uuid, name, this);
    }
    
    @Override
    public FreightWagon override(final double netWeightFractionOverride) {
        // The overridden wagon keeps this wagon's uuid and name; only the net weight fraction
        // differs.
        return new FreightWagon(uuid, name, netWeightFractionOverride, this);
    }

    @Override
    public double getRollingResistance(double speed, double numberOfWagons) {
        // Resistance for the whole group is found by scaling the weight field by the count before
        // the formula is applied; 3 wagons of weight 20 pass 60 as the weight.
        return MotionEquations.freightCarsRollingResistance(weight * numberOfWagons, speed, c1, c2, c3);
    }

    @Override
    public double getTailRollingResistance(double speed) {
        // Freight wagons contribute no tail resistance, so this always returns 0.
        return 0.0;
    }

    @Override
    public boolean isPassengerWagon() {
        return false;
    }
    
    /**
     * Sets all three coefficients at once and fires no property change events, unlike the single
     * setters below.
     */
    public void setStrahlCoefficients(double c1, double c2, double c3) {
        this.c1 = c1;
        this.c2 = c2;
        this.c3 = c3;
    }

    /**
     * Sets Strahl's resistance coefficient c1.
     */
    public void setStrahlCoefficient1(double c1) {
        // The old value is saved before the assignment so listeners receive both the old and the
        // new value.
        final double oldC1 = this.c1;
        this.c1 = c1;
        propertyChangeSupport.firePropertyChange(PROP_C1, oldC1, c1);
    }

    /**
     * Sets Strahl's resistance coefficient c2.
     */
    public void setStrahlCoefficient2(double c2) {
        final double oldC2 = this.c2;
        this.c2 = c2;
        propertyChangeSupport.firePropertyChange(PROP_C2, oldC2, c2);
    }

    /**
     * Sets Strahl's resistance coefficient c3.
     */
    public void setStrahlCoefficient3(double c3) {
        final double oldC3 = this.c3;
        this.c3 = c3;
        propertyChangeSupport.firePropertyChange(PROP_C3, oldC3, c3);
    }

    public double getStrahlCoefficient1() {
        return c1;
    }

    public double getStrahlCoefficient2() {
        return c2;
    }

    public double getStrahlCoefficient3() {
        return c3;
    }

    private double c1;
    private double c2;
    private double c3;
    
    public static final String MIME_TYPE = "text/fwagon+xml";
    /**
     * A transfer flavor whose representation class is FreightWagon, labelled "FreightWagon".
     */
    public static final DataFlavor DATA_FLAVOR = new DataFlavor(FreightWagon.class, "FreightWagon");
    
    /**
     * These property names are the ones passed to the setters' change events, so listeners must
     * compare against these constants.
     */
    public static final String PROP_C1 = "strahlCoefficient1";
    public static final String PROP_C2 = "strahlCoefficient2";
    public static final String PROP_C3 = "strahlCoefficient3";
    
    public static final double DEFAULT_C1 = 80;
    public static final double DEFAULT_C2 = 38;
    public static final double DEFAULT_C3 = 0.00032;
    
    public static final double DEFAULT_C1_STEP = 0.1;
    public static final double DEFAULT_C2_STEP = 0.0001;
    public static final double DEFAULT_C3_STEP = 0.00001;
    
}
