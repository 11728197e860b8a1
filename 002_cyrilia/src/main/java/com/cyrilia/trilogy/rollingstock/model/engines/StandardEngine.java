/*
 * Models an engine whose pulling force comes from one speed-to-effort curve per power supply, plus
 * fixed weight, length and rolling resistance figures. Each force query looks up the curve for the
 * requested power supply. When no curve is registered it answers zero, or infinity for top speed;
 * otherwise it caps the curve value at the adhesion limit that MotionEquations derives from the
 * adhesive weight. The weight setters keep tare, gross and net consistent and report changes
 * through the inherited propertyChangeSupport. The weight used for resistance sits in a separate
 * transient field, set when copying and refilled from gross weight after deserialization.
 */
package com.cyrilia.trilogy.rollingstock.model.engines;

import com.cyrilia.trilogy.MotionEquations;
import com.cyrilia.trilogy.ValidationResults;
import com.cyrilia.trilogy.regulations.powersupplies.model.PowerSupply;
import com.cyrilia.trilogy.rollingstock.TrainsetPart;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class StandardEngine extends Engine {

    /**
     * Starting values for a new engine; both copy constructors take the source's values instead.
     */
    public static final double DEFAULT_WIND_SPEED = 4.1666667d;
    public static final double DEFAULT_RESISTANCE_FACTOR = 3.3d;
    public static final double DEFAULT_RESISTANCE_COEFFICIENT = 0.03d;
    public static final double DEFAULT_ROTATING_MASS_COEFFICIENT = 1.06d;

    /**
     * Event names sent to property listeners. PROP_TRACTIVEEFFORTS is also used as the field name
     * for the XStream local converter, so it must keep matching the tractiveEfforts field.
     */
    public static final String PROP_TAREWEIGHT = "tareWeight";
    public static final String PROP_ADHESIVEWEIGHT = "adhesiveWeight";
    public static final String PROP_LENGTH = "length";
    public static final String PROP_WINDSPEED = "windSpeed";
    public static final String PROP_RESISTANCEFACTOR = "resistanceFactor";
    public static final String PROP_RESISTANCECOEFFICIENT = "resistanceCoefficient";
    public static final String PROP_ROTATINGMASSCOEFFICIENT = "rotatingMassCoefficient";
    public static final String PROP_TRACTIVEEFFORTS = "tractiveEfforts";
    public static final String PROP_GROSSWEIGHT = "grossWeight";
    public static final String PROP_NETWEIGHT = "netWeight";

    /**
     * Transient, so serialization skips it; readResolve and the copy constructors fill it. No
     * weight setter changes it, so getWeight and getRollingResistance keep the value set at copy
     * or load time.
     */
    @SuppressWarnings("TransientFieldInNonSerializableClass")
    protected transient double weight;
    protected double tareWeight;
    protected double grossWeight;
    protected double adhesiveWeight;
    protected double length;
    protected double windSpeed = DEFAULT_WIND_SPEED;
    protected double resistanceFactor = DEFAULT_RESISTANCE_FACTOR;
    protected double resistanceCoefficient = DEFAULT_RESISTANCE_COEFFICIENT;
    protected double rotatingMassCoefficient = DEFAULT_ROTATING_MASS_COEFFICIENT;
    /**
     * A LinkedHashMap keeps insertion order. getSupportedPowerSupplies sorts a separate list, so
     * this order never reaches callers of that method.
     */
    protected Map<PowerSupply, TractiveEffort> tractiveEfforts = new LinkedHashMap<>();

    public StandardEngine() {
        super();
    }

    public StandardEngine(String uuid, String name) {
        super(uuid, name);
    }

    /**
     * Creates a copy under a new identity, using a net weight fraction of 1.0 for the effective
     * weight. Each TractiveEffort is copied, so editing the copy's curves leaves the source alone,
     * while the PowerSupply keys stay shared.
     */
    protected StandardEngine(String uuid, String name, StandardEngine that) {
        super(uuid, name, that);
        this.tareWeight = that.tareWeight;
        this.grossWeight = that.grossWeight;
        this.weight = TrainsetPart.calculateWeight(that, 1.0D);
        this.adhesiveWeight = that.adhesiveWeight;
        this.length = that.length;
        this.windSpeed = that.windSpeed;
        this.resistanceFactor = that.resistanceFactor;
        this.resistanceCoefficient = that.resistanceCoefficient;
        this.rotatingMassCoefficient = that.rotatingMassCoefficient;

        Set<Entry<PowerSupply, TractiveEffort>> oldTractiveEfforts = that.tractiveEfforts.entrySet();
        for (Entry<PowerSupply, TractiveEffort> e : oldTractiveEfforts) {
            this.tractiveEfforts.put(e.getKey(), new TractiveEffort(e.getValue()));
        }
    }

    /**
     * Keeps the source's uuid and name. It differs from the other copy constructor only in the
     * fraction passed to TrainsetPart.calculateWeight.
     */
    protected StandardEngine(StandardEngine that, double netWeightFraction) {
        super(that.uuid, that.name, that);
        this.tareWeight = that.tareWeight;
        this.grossWeight = that.grossWeight;
        this.weight = TrainsetPart.calculateWeight(that, netWeightFraction);
        this.adhesiveWeight = that.adhesiveWeight;
        this.length = that.length;
        this.windSpeed = that.windSpeed;
        this.resistanceFactor = that.resistanceFactor;
        this.resistanceCoefficient = that.resistanceCoefficient;
        this.rotatingMassCoefficient = that.rotatingMassCoefficient;

        Set<Entry<PowerSupply, TractiveEffort>> oldTractiveEfforts = that.tractiveEfforts.entrySet();
        for (Entry<PowerSupply, TractiveEffort> e : oldTractiveEfforts) {
            this.tractiveEfforts.put(e.getKey(), new TractiveEffort(e.getValue()));
        }
    }

    @Override
    public TrainsetPart overrideNetWeightFraction(double netWeightFractionOverride) {
        // Returns a new engine and leaves this one unchanged.
        return new StandardEngine(this, netWeightFractionOverride);
    }

    @Override
    public StandardEngine copy(String uuid, String name) {
        return new StandardEngine(uuid, name, this);
    }

    @Override
    public double getTractiveEffort(double speed, double adhesionFactor, PowerSupply powerSupply) {
        // Without a curve for this supply the engine adds no force, so the adhesion limit is not
        // computed.
        if (!tractiveEfforts.containsKey(powerSupply)) {
            return 0.0D;
        }

        double maximumAdhesion = MotionEquations.maximumAdhesion(speed, adhesionFactor, adhesiveWeight);
        double tractiveEffortValue = tractiveEfforts.get(powerSupply).getTractiveEffort(speed);

        // The result is whichever is lower, the grip the wheels allow or what the curve delivers.
        return Math.min(maximumAdhesion, tractiveEffortValue);
    }

    @Override
    public double getTractiveEffort(double speed, double driverPerformance, double adhesionPercentage, PowerSupply powerSupply) {
        if (!tractiveEfforts.containsKey(powerSupply)) {
            return 0.0D;
        }

        TractiveEffort tractiveEffort = tractiveEfforts.get(powerSupply);
        double maximumAdhesion = MotionEquations.maximumAdhesion(speed, adhesionPercentage, adhesiveWeight);
        // Scales the curve before the cap. Example: curve 200 kN, driverPerformance 0.5 and
        // adhesion limit 150 kN give min(150, 100) = 100 kN.
        double tractiveEffortValue = tractiveEffort.getTractiveEffort(speed) * driverPerformance;

        return Math.min(maximumAdhesion, tractiveEffortValue);
    }

    @Override
    public double getPower(PowerSupply powerSupply) {
        if (!tractiveEfforts.containsKey(powerSupply)) {
            return 0.0D;
        }

        TractiveEffort tractiveEffort = tractiveEfforts.get(powerSupply);
        // Power is read from the curve's highest-speed point, not its peak effort.
        return tractiveEffort.getPowerAtMaximumTractionSpeed();
    }

    @Override
    public double getMaximumTractionSpeed(PowerSupply powerSupply) {
        if (!tractiveEfforts.containsKey(powerSupply)) {
            // An unsupported supply reports an unlimited speed, so this engine imposes no speed
            // cap for it.
            return Double.POSITIVE_INFINITY;
        }

        return tractiveEfforts.get(powerSupply).getMaximumTractionSpeed();
    }

    @Override
    public double getRollingResistance(double speed) {
        // Uses the effective weight field rather than the gross weight.
        return MotionEquations.engineRollingResistance(weight, speed, windSpeed, resistanceFactor, resistanceCoefficient);
    }

    @Override
    public double getWeight() {
        return weight;
    }

    @Override
    public double getLength() {
        return length;
    }

    @Override
    public List<PowerSupply> getSupportedPowerSupplies() {
        List<PowerSupply> supportedPowerSupplies = new ArrayList<>(tractiveEfforts.keySet());
        // Sorts non-autonomous supplies first, because false sorts before true. Ties go to the
        // higher top speed and then to the higher power, both negated to sort descending, and
        // finally to the name. Example: two electric supplies with top speeds 40 and 30 m/s come
        // out in the order 40, 30, ahead of any autonomous one.
        supportedPowerSupplies.sort(Comparator.<PowerSupply, Boolean>comparing(PowerSupply::isAutonomous)
                .thenComparingDouble(ps -> -tractiveEfforts.get(ps).getMaximumTractionSpeed())
                .thenComparingDouble(ps -> -tractiveEfforts.get(ps).getPowerAtMaximumTractionSpeed())
                .thenComparing(PowerSupply::getName));

        return supportedPowerSupplies;
    }

    @Override
    public double getRotatingMassCoefficient() {
        return rotatingMassCoefficient;
    }

    @Override
    public boolean validate(ValidationResults validationResults) {
        // Each check runs on its own, so one call can add several messages.
        if (this.length < 1.0D) {
            validationResults.add("Engine '" + this.name + "' too short");
        }

        if (this.grossWeight < 1.0D) {
            validationResults.add("Engine '" + this.name + "' too lightweight");
        }

        if (this.adhesiveWeight < 1.0D) {
            validationResults.add("Engine '" + this.name + "' has not enough adhesion weight");
        }

        // A tare weight equal to the gross weight passes, giving a net weight of zero.
        if (this.tareWeight > this.grossWeight) {
            validationResults.add("Engine '" + this.name + "': tare weight must be less than or equal to the gross weight");
        }

        return validationResults.isValid();
    }

    @Override
    public double getGrossWeight() {
        return grossWeight;
    }

    /**
     * Changes only gross weight, so net weight moves with it. Example: tare 20 and gross 80 give
     * net 60; setting gross to 90 makes net 70 and fires netWeight 60→70, then grossWeight 80→90.
     */
    public void setGrossWeight(double grossWeight) {
        double oldGrossWeight = this.grossWeight;
        double oldNetWeight = this.grossWeight - this.tareWeight;

        this.grossWeight = grossWeight;

        double netWeight = this.grossWeight - this.tareWeight;
        // PropertyChangeSupport fires nothing when the old and new values are equal.
        propertyChangeSupport.firePropertyChange(PROP_NETWEIGHT, oldNetWeight, netWeight);
        propertyChangeSupport.firePropertyChange(PROP_GROSSWEIGHT, oldGrossWeight, grossWeight);
    }

    @Override
    public double getTareWeight() {
        return tareWeight;
    }

    /**
     * Keeps net weight fixed by moving gross weight with tare. Example: tare 20 and gross 80 (net
     * 60); setting tare to 30 makes gross 90.
     */
    public void setTareWeight(double tareWeight) {
        double oldGrossWeight = this.grossWeight;
        double oldTareWeight = this.tareWeight;
        double oldNetWeight = this.grossWeight - this.tareWeight;

        this.tareWeight = tareWeight;
        // Gross must be recomputed from the old net weight taken before the tare change; using the
        // current fields would give the old gross back.
        this.grossWeight = oldNetWeight + tareWeight;

        propertyChangeSupport.firePropertyChange(PROP_TAREWEIGHT, oldTareWeight, tareWeight);
        propertyChangeSupport.firePropertyChange(PROP_GROSSWEIGHT, oldGrossWeight, grossWeight);
    }

    public double getNetWeight() {
        return this.grossWeight - this.tareWeight;
    }

    /**
     * Tare stays put and gross absorbs the change. Example: tare 20 and net set to 50 give gross
     * 70.
     */
    public void setNetWeight(double netWeight) {
        double oldGrossWeight = this.grossWeight;
        double oldNetWeight = this.grossWeight - this.tareWeight;

        this.grossWeight = netWeight + this.tareWeight;
        propertyChangeSupport.firePropertyChange(PROP_NETWEIGHT, oldNetWeight, netWeight);
        propertyChangeSupport.firePropertyChange(PROP_GROSSWEIGHT, oldGrossWeight, grossWeight);
    }

    public double getAdhesiveWeight() {
        return adhesiveWeight;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public double getResistanceFactor() {
        return resistanceFactor;
    }

    public double getResistanceCoefficient() {
        return resistanceCoefficient;
    }

    /**
     * Returns the live map, so changes made through it fire no property event.
     */
    public Map<PowerSupply, TractiveEffort> getTractiveEfforts() {
        return tractiveEfforts;
    }

    public void setAdhesiveWeight(double adhesiveWeight) {
        double oldAdhesiveWeight = this.adhesiveWeight;
        this.adhesiveWeight = adhesiveWeight;
        propertyChangeSupport.firePropertyChange(PROP_ADHESIVEWEIGHT, oldAdhesiveWeight, adhesiveWeight);
    }

    public void setLength(double length) {
        double oldLength = this.length;
        this.length = length;
        propertyChangeSupport.firePropertyChange(PROP_LENGTH, oldLength, length);
    }

    public void setWindSpeed(double windSpeed) {
        double oldWindSpeed = this.windSpeed;
        this.windSpeed = windSpeed;
        propertyChangeSupport.firePropertyChange(PROP_WINDSPEED, oldWindSpeed, windSpeed);
    }

    public void setResistanceFactor(double resistanceFactor) {
        double oldResistanceFactor = this.resistanceFactor;
        this.resistanceFactor = resistanceFactor;
        propertyChangeSupport.firePropertyChange(PROP_RESISTANCEFACTOR, oldResistanceFactor, resistanceFactor);
    }

    public void setResistanceCoefficient(double resistanceCoefficient) {
        double oldResistanceCoefficient = this.resistanceCoefficient;
        this.resistanceCoefficient = resistanceCoefficient;
        propertyChangeSupport.firePropertyChange(PROP_RESISTANCECOEFFICIENT, oldResistanceCoefficient, resistanceCoefficient);
    }

    public void setRotatingMassCoefficient(double rotatingMassCoefficient) {
        double oldRotatingMassCoefficient = this.rotatingMassCoefficient;
        this.rotatingMassCoefficient = rotatingMassCoefficient;
        propertyChangeSupport.firePropertyChange(PROP_ROTATINGMASSCOEFFICIENT, oldRotatingMassCoefficient, rotatingMassCoefficient);
    }

    /**
     * Stores the given map itself, not a copy, so later changes by the caller show up in this
     * engine.
     */
    public void setTractiveEfforts(Map<PowerSupply, TractiveEffort> tractiveEfforts) {
        Map<PowerSupply, TractiveEffort> oldTractiveEfforts = this.tractiveEfforts;
        this.tractiveEfforts = tractiveEfforts;
        propertyChangeSupport.firePropertyChange(PROP_TRACTIVEEFFORTS, oldTractiveEfforts, tractiveEfforts);
    }

    /**
     * After deserialization the transient weight is 0, so it falls back to the gross weight. Any
     * engine whose weight really is 0 gets the same treatment.
     */
    @Override
    public Object readResolve() {
        if (weight == 0.0D) {
            weight = grossWeight;
        }

        return super.readResolve();
    }
}
