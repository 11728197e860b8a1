/*
 * Holds the state every wagon shares: identity, length, tare and gross weight (net is their
 * difference), the rotating mass coefficient, and a separate working weight used by the resistance
 * formulas in subclasses. Setters keep tare, gross and net consistent and fire a property change
 * event for each value that moves. Copies and overrides go through the protected constructors,
 * which compute the weight as tare plus a fraction of net. A wagon built with the plain
 * constructor gets its weight only when readResolve runs, either on deserialization or from
 * WagonBuilder.create. Equality and hashing use the uuid alone.
 */
package com.cyrilia.trilogy.rollingstock.model.trailers;

import com.cyrilia.trilogy.UUIDIdentifiable;
import com.cyrilia.trilogy.ValidableTrait;
import com.cyrilia.trilogy.ValidationResults;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Objects;

public abstract class Wagon implements UUIDIdentifiable, ValidableTrait {

    public static final double DEFAULT_ROTATING_MASS_COEFFICIENT = 1.06;
    public static final double DEFAULT_ROTATING_MASS_COEFFICIENT_STEP = 0.01;

    public static final double MINIMUM_WEIGHT = 1;
    public static final double MINIMUM_LENGTH = 1;

    public static final String PROP_NAME = "name";
    public static final String PROP_TAREWEIGHT = "tareWeight";
    public static final String PROP_LENGTH = "length";
    public static final String PROP_GROSSWEIGHT = "grossWeight";
    public static final String PROP_NETWEIGHT = "netWeight";
    public static final String PROP_ROTATINGMASSCOEFFICIENT = "rotatingMassCoefficient";

    protected String uuid;
    protected String name;
    /**
     * Working weight for resistance. It is transient, so it is not stored and is rebuilt by
     * readResolve or the copying constructors; none of the setters below change it.
     */
    protected transient double weight;
    protected double length;
    /**
     * Net weight is not stored; it is always grossWeight minus tareWeight.
     */
    private double tareWeight;
    private double grossWeight;
    protected double rotatingMassCoefficient = DEFAULT_ROTATING_MASS_COEFFICIENT;
    /**
     * Also transient, so it must be recreated after loading, which readResolve does.
     */
    protected transient PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    public abstract boolean isPassengerWagon();

    public abstract double getRollingResistance(double speed, double numberOfWagons);
    
    public abstract double getTailRollingResistance(double speed);

    /**
     * Leaves the weight at zero; it becomes the gross weight only once readResolve runs.
     */
    public Wagon(String uuid, String name) {
        this.uuid = uuid;
        this.name = name;
    }

    protected Wagon(String uuid, String name, Wagon that) {
        this.uuid = uuid;
        this.name = name;
        this.length = that.length;
        this.grossWeight = that.grossWeight;
        this.tareWeight = that.tareWeight;
        // A fraction of 1.0 gives the full gross weight, tare + net.
        this.weight = calculateWeight(that, 1.0);
        this.rotatingMassCoefficient = that.rotatingMassCoefficient;
        // A fresh support object, so listeners of the source wagon are not carried over.
        this.propertyChangeSupport = new PropertyChangeSupport(this);
    }

    /**
     * Override del <tt>Wagon</tt> originale.
     *
     * @param that carrozza da override
     * @param netWeightFractionOverride frazione del peso netto da considerare
     */
    protected Wagon(String uuid, String name, double netWeightFractionOverride, Wagon that) {
        this.uuid = uuid;
        this.name = name;
        this.length = that.length;
        this.grossWeight = that.grossWeight;
        this.tareWeight = that.tareWeight;
        // E.g. tare 40, gross 60 and fraction 0.5 give 40 + 20 * 0.5 = 50. Gross and tare
        // themselves are copied unchanged.
        this.weight = calculateWeight(that, netWeightFractionOverride);
        this.rotatingMassCoefficient = that.rotatingMassCoefficient;
        this.propertyChangeSupport = new PropertyChangeSupport(this);
    }

    /**
     * @deprecated Usare un costruttore parametrico.
     */
    @Deprecated
    public Wagon() {
    }

    /**
     *
     * @return una copia del vagone
     */
    public abstract Wagon copy(String uuid, String name);

    protected abstract Wagon override(double netWeightFractionOverride);

    public boolean isNetWeightOverridable() {
        // True only when the wagon has a non-zero net load to scale.
        return grossWeight != tareWeight;
    }

    @Override
    public String getUUID() {
        return uuid;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        final String oldName = this.name;
        this.name = name;
        propertyChangeSupport.firePropertyChange(PROP_NAME, oldName, name);
    }

    public double getLength() {
        return length;
    }

    public void setLength(double length) {
        double oldLength = this.length;
        this.length = length;
        propertyChangeSupport.firePropertyChange(PROP_LENGTH, oldLength, length);
    }

    public double getWeight() {
        return weight;
    }

    public double getTareWeight() {
        return tareWeight;
    }

    public void setTareWeight(double tareWeight) {
        final double oldGrossWeight = grossWeight;
        final double oldTareWeight = this.tareWeight;
        final double oldNetWeight = grossWeight - this.tareWeight;

        this.tareWeight = tareWeight;
        // Keeps the net load fixed: gross 60 and tare 40, then tare 45, give gross 65. No
        // netWeight event fires because net does not change.
        this.grossWeight = oldNetWeight + tareWeight;

        propertyChangeSupport.firePropertyChange(PROP_TAREWEIGHT, oldTareWeight, tareWeight);
        //Aggiornamento indiretto, dovuto ad aggiornamento di PROP_TAREWEIGHT
        propertyChangeSupport.firePropertyChange(PROP_GROSSWEIGHT, oldGrossWeight, grossWeight);
    }

    public double getGrossWeight() {
        return grossWeight;
    }

    public void setGrossWeight(double grossWeight) {
        final double oldGrossWeight = this.grossWeight;
        final double oldNetWeight = this.grossWeight - this.tareWeight;

        // Tare stays fixed, so the whole change lands on the net load.
        this.grossWeight = grossWeight;

        final double netWeight = this.grossWeight - this.tareWeight;

        propertyChangeSupport.firePropertyChange(PROP_NETWEIGHT, oldNetWeight, netWeight);
        propertyChangeSupport.firePropertyChange(PROP_GROSSWEIGHT, oldGrossWeight, grossWeight);
    }

    public double getNetWeight() {
        return grossWeight - tareWeight;
    }

    public void setNetWeight(double netWeight) {
        final double oldGrossWeight = grossWeight;
        final double oldNetWeight = grossWeight - tareWeight;

        // Tare stays fixed and gross follows, e.g. tare 40 and net 25 give gross 65.
        this.grossWeight = netWeight + tareWeight;

        propertyChangeSupport.firePropertyChange(PROP_NETWEIGHT, oldNetWeight, netWeight);
        propertyChangeSupport.firePropertyChange(PROP_GROSSWEIGHT, oldGrossWeight, grossWeight);
    }

    public double getRotatingMassCoefficient() {
        return rotatingMassCoefficient;
    }

    public void setRotatingMassCoefficient(double rotatingMassCoefficient) {
        final double oldRotatingMassCoefficient = this.rotatingMassCoefficient;
        this.rotatingMassCoefficient = rotatingMassCoefficient;
        propertyChangeSupport.firePropertyChange(PROP_ROTATINGMASSCOEFFICIENT, oldRotatingMassCoefficient, rotatingMassCoefficient);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    public Object readResolve() {
        // Replaces the transient support object, which also drops any listeners registered before
        // the call.
        propertyChangeSupport = new PropertyChangeSupport(this);

        //Peso non impostato: si usa il peso lordo
        if (weight == 0) {
            weight = grossWeight;
        }

        return this;
    }

    public void notifySave() {
    }

    @Override
    public boolean validate(ValidationResults validationResults) {

        // Each failing rule adds its own message, and all three rules are checked even after one
        // fails.
        if (length < MINIMUM_LENGTH) {
            validationResults.add("Wagon '" + name + "': length too small");
        }

        if (grossWeight < MINIMUM_WEIGHT) {
            validationResults.add("Wagon '" + name + "': gross weight too small");
        }

        if (tareWeight > grossWeight) {
            validationResults.add("Wagon '" + name + "': tare weight must be less than or equal to the gross weight");
        }

        // Returns the verdict of validationResults after these additions, not a local flag.
        return validationResults.isValid();
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        // Only uuid feeds the hash, matching equals.
        hash = 59 * hash + Objects.hashCode(this.uuid);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires an exact class match, so a passenger wagon and a freight wagon with the same
        // uuid are not equal.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Wagon other = (Wagon) obj;
        if (!Objects.equals(this.uuid, other.uuid)) {
            return false;
        }
        return true;
    }

    /**
     * Scales only the net load; the tare is always counted in full.
     */
    private static double calculateWeight(Wagon wagon, double netWeightFractionOverride) {
        final double gross = wagon.getGrossWeight();
        final double tare = wagon.getTareWeight();
        final double net = gross - tare;

        return tare + net * netWeightFractionOverride;
    }
}
