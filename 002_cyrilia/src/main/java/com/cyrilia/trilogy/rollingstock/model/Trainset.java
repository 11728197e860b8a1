/*
 * Models a train made of ordered parts and answers the questions a run simulation asks of it:
 * tractive effort, power, resistances, clamped acceleration, and braking figures for a chosen
 * braking system. Weights, length, supported power supplies, traction speed limits per supply, the
 * rotating mass coefficient and the capability view are derived from the parts and capabilities.
 * They are kept in transient fields that initializeTransientFields rebuilds after construction,
 * deserialization, setParts and setCapabilities. Brakes are resolved by name, then from named
 * brakes, then from lookup factories, and cached per braking system until any brake change clears
 * the cache. Setters fire property change events. Identity rests on the UUID alone.
 */
package com.cyrilia.trilogy.rollingstock.model;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicates;
import com.cyrilia.trilogy.MotionEquations;
import com.cyrilia.trilogy.UUIDIdentifiable;
import com.cyrilia.trilogy.ValidableTrait;
import com.cyrilia.trilogy.ValidationResults;
import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;
import com.cyrilia.trilogy.regulations.braking.Brakes;
import com.cyrilia.trilogy.regulations.braking.BrakingSystem;
import com.cyrilia.trilogy.regulations.capabilities.Capability;
import com.cyrilia.trilogy.regulations.capabilities.ETCSL2Capability;
import com.cyrilia.trilogy.regulations.capabilities.SuppliedCapabilities;
import com.cyrilia.trilogy.regulations.powersupplies.model.PowerSupply;
import com.cyrilia.trilogy.regulations.speedtypes.model.SpeedType;
import com.cyrilia.trilogy.rollingstock.TrainsetPart;
import com.cyrilia.trilogy.rollingstock.model.brakes.BrakesFactory;
import com.cyrilia.trilogy.rollingstock.model.brakes.ETCSBrakesModel;
import com.cyrilia.trilogy.rollingstock.model.brakes.NamedBrakes;
import com.cyrilia.trilogy.rollingstock.model.motionresistance.CurveResistance;
import com.cyrilia.trilogy.rollingstock.model.motionresistance.InitialResistance;
import com.cyrilia.trilogy.rollingstock.model.motionresistance.RollingResistance;
import com.cyrilia.trilogy.rollingstock.model.trailers.Wagon;
import com.cyrilia.trilogy.rollingstock.model.trailers.Wagoned;

import java.awt.datatransfer.DataFlavor;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.openide.util.Lookup;

/**
 * Stored fields hold the configuration that is copied and persisted; every transient field is a
 * derived value or a cache and is valid only after initializeTransientFields has run on the
 * current parts and capabilities.
 */
public class Trainset implements UUIDIdentifiable, ValidableTrait {
    public static final String MIME_TYPE = "text/trainset+xml";
    /**
     * Transfer flavor whose representation class is Trainset, so whole trainset objects can be
     * carried by AWT clipboard or drag-and-drop transfers under the human-readable name
     * "Trainset".
     */
    public static final DataFlavor DATA_FLAVOR = new DataFlavor(Trainset.class,
            "Trainset");
    /**
     * Property names used as event names by the setters below, so listeners can tell which value
     * changed.
     */
    public static final String PROP_MAXIMUMSPEED = "maximumSpeed";
    public static final String PROP_MAXIMUMACCELERATION = "maximumAcceleration";
    public static final String PROP_MAXIMUMDECELERATION = "maximumDeceleration";
    public static final String PROP_ROLLINGRESISTANCE = "rollingResistance";
    public static final String PROP_GRADIENTRESISTANCE = "gradientResistance";
    public static final String PROP_CURVERESISTANCE = "curveResistance";
    public static final String PROP_INITIALRESISTANCE = "initialResistance";
    public static final String PROP_BRAKES = "brakes";
    public static final String PROP_BRAKEAPPLICATIONTIME = "brakeApplicationTime";
    public static final String PROP_BRAKERELEASETIME = "brakeReleaseTime";
    public static final String PROP_BRAKERELEASETIMEGRADIENTHRESHOLD = "brakeReleaseTimeGradientThreshold";
    public static final String PROP_DISTANZAANTICIPOLIMITEVELOCITA = "distanzaAnticipoLimiteVelocita";
    public static final String PROP_SPEEDTYPE = "speedType";
    public static final String PROP_SUPPORTEDPOWERSUPPLIES = "supportedPowerSupplies";
    public static final String PROP_ROTATINGMASSCOEFFICIENT = "rotatingMassCoefficient";
    public static final String PROP_BRAKE_APPLICATION = "brakeApplication";

    /**
     * validate rejects a value equal to its minimum, because each check uses "less than or equal",
     * so a trainset exactly 1 long or weighing exactly 1 is reported as invalid.
     */
    public static final double MINIMUM_WEIGHT = 1d;
    public static final double MINIMUM_ADHESION_WEIGHT = 1d;
    public static final double MINIMUM_SPEED = 0d;
    public static final int MINIMUM_LENGTH = 1;
    public static final double MINIMUM_BWP = 1d;
    protected String uuid;
    protected String name;
    protected double maximumSpeed;
    /**
     * A null limit means no clamping in getAcceleration; the setters accept only null or a
     * strictly positive value, and deceleration is stored as a positive magnitude.
     */
    protected Double maximumAcceleration;
    protected Double maximumDeceleration;
    /**
     * Final and exposed only as an unmodifiable view, so the only way to change the composition is
     * setParts, which keeps the derived fields in step.
     */
    protected final List<TrainsetPart> parts = new ArrayList<TrainsetPart>();
    protected RollingResistance rollingResistance;
    protected CurveResistance curveResistance;
    protected InitialResistance initialResistance;
    protected BrakeApplication brakeApplication;
    protected int brakeApplicationTime;
    protected int brakeReleaseTime;
    protected int brakeReleaseTimeGradientThreshold;
    protected Brakes brakes;
    /**
     * Alternative brake sets looked up by exact name; when names repeat, the first match in list
     * order wins in every lookup.
     */
    protected List<NamedBrakes> namedBrakes = new ArrayList<>();
    protected SpeedType speedType;
    /**
     * Raw capability set that is copied and persisted; callers read it through the derived
     * suppliedCapabilities, which is rebuilt from this set only by initializeTransientFields.
     */
    protected Set<Capability> capabilities = new HashSet<>();
    /**
     * Sums over all parts, recomputed rather than persisted.
     */
    private transient double weight;
    private transient double grossWeight;
    private transient double tareWeight;
    private transient double length;
    private transient Collection<PowerSupply> supportedPowerSupplies;
    /**
     * Per power supply, the lowest traction speed any part allows; supplies that no part lists are
     * absent.
     */
    private transient Map<PowerSupply, Double> maximumTractionSpeedByPowerSupply;
    /**
     * Weight-weighted average of the parts' coefficients, unless overwritten through
     * setRotatingMassCoefficient.
     */
    private transient double rotatingMassCoefficient;
    private transient SuppliedCapabilities suppliedCapabilities;

    /**
     * Derived fields stay at zero or null after this constructor until readResolve or setParts
     * recomputes them, although the field initializers still create the collections, the listener
     * support and the brake cache.
     */
    @Deprecated
    public Trainset() {
        // da usare solo per deserializzazione
    }

    /**
     * A new trainset starts with no parts, so every sum is 0 and no power supply is supported
     * until setParts is called.
     */
    public Trainset(String uuid, String name) {
        this.uuid = uuid;
        this.name = name;
        initializeTransientFields();
        propertyChangeSupport = new PropertyChangeSupport(this);
    }

    /**
     * Part objects, brakes and resistance models are shared by reference with the source, while
     * the part list, named brakes and capabilities get their own containers. Later adds or
     * removals on either trainset do not affect the other. Listeners and the brake cache are not
     * carried over.
     */
    protected Trainset(String uuid, String name, Trainset that) {
        this.uuid = uuid;
        this.name = name;
        this.maximumSpeed = that.maximumSpeed;
        this.maximumAcceleration = that.maximumAcceleration;
        this.maximumDeceleration = that.maximumDeceleration;
        this.parts.addAll(that.parts);
        this.rollingResistance = that.rollingResistance;
        this.curveResistance = that.curveResistance;
        this.initialResistance = that.initialResistance;
        this.brakeApplication = that.brakeApplication;
        this.brakeApplicationTime = that.brakeApplicationTime;
        this.brakeReleaseTime = that.brakeReleaseTime;
        this.brakeReleaseTimeGradientThreshold = that.brakeReleaseTimeGradientThreshold;
        this.brakes = that.brakes;
        this.namedBrakes = new ArrayList<>(that.namedBrakes);
        this.speedType = that.speedType;
        this.capabilities = new HashSet<>(that.capabilities);
        initializeTransientFields();
        propertyChangeSupport = new PropertyChangeSupport(this);
    }

    /**
     * The caller supplies the new identity; because equality is by UUID, reusing the source UUID
     * makes the copy equal to it.
     */
    public Trainset copy(String uuid, String name) {
        return new Trainset(uuid, name, this);
    }

    @Override
    public String getUUID() {
        return uuid;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Fires under the literal name "name", for which no PROP constant exists.
     */
    public void setName(String name) {
        String oldName = this.name;
        this.name = name;
        propertyChangeSupport.firePropertyChange("name", oldName, name);
    }

    /**
     * Returns the internal set itself rather than a read-only view, and it is replaced with a new
     * set on every recomputation.
     */
    public Collection<PowerSupply> getSupportedPowerSupplies() {
        return supportedPowerSupplies;
    }

    public SpeedType getSpeedType() {
        return speedType;
    }

    /**
     * True as soon as any single part reports freight; an empty trainset is not freight.
     */
    public boolean isFreight(){
        for(TrainsetPart part : getParts()){
            if(part.isFreight()){
                return true;
            }
        }

        return false;
    }

    public BrakeApplication getBrakeApplication() {
        return brakeApplication;
    }

    /**
     * Read-only view that reflects later setParts calls; trying to modify it throws
     * UnsupportedOperationException.
     */
    public List<TrainsetPart> getParts() {
        return Collections.unmodifiableList(parts);
    }

    public double getWeight() {
        return weight;
    }

    public double getGrossWeight() {
        return grossWeight;
    }

    public double getTareWeight() {
        return tareWeight;
    }

    /**
     * Computed on each call from the two stored sums rather than kept as a field of its own.
     */
    public double getNetWeight() {
        return grossWeight - tareWeight;
    }

    public double getLength() {
        return length;
    }

    public double getRotatingMassCoefficient() {
        return rotatingMassCoefficient;
    }

    /**
     * Runs after deserialization to fill in defaults for fields missing from older data and to
     * drop an ETCS L2 capability that has no usable brakes. It then rebuilds the transient state
     * and returns this same instance.
     */
    public Object readResolve() {
        if (capabilities == null) {
            capabilities = new HashSet<>();
        }
        if (namedBrakes == null) {
            namedBrakes = new ArrayList<>();
        }
        if (brakeApplication == null) {
            brakeApplication = BrakeApplication.P;
        }
        // The cache must exist before removeNamedBrakesByName is called below, because that method
        // clears it.
        brakesByBrakingSystem = new HashMap<>();
        // Three outcomes: a proper ETCS brakes model with positive BWP keeps both the capability
        // and the brakes; a model whose BWP is zero or less, or brakes of another type, lose both;
        // a missing "ETCS L2" entry loses only the capability.
        if (capabilities.contains(ETCSL2Capability.getInstance())) {
            // Checked first because getBrakes(String) throws IllegalArgumentException for an
            // unknown name.
            if (isBrakesSupported("ETCS L2")) {
                Brakes maybeETCSL2Brakes = getBrakes("ETCS L2");
                if (maybeETCSL2Brakes instanceof ETCSBrakesModel) {
                    ETCSBrakesModel etcsBrakesModel = (ETCSBrakesModel) maybeETCSL2Brakes;
                    if (etcsBrakesModel.getBWP() <= 0d) {
                        capabilities.remove(ETCSL2Capability.getInstance());
                        removeNamedBrakesByName("ETCS L2");
                    }
                } else {
                    // Brakes named ETCS L2 are not an ETCS brakes model:
                    // removing both the capability and those brakes
                    capabilities.remove(ETCSL2Capability.getInstance());
                    removeNamedBrakesByName("ETCS L2");
                }
            } else {
                // A train is ETCS-L2 capable but does not have an ETCS-L2
                // brakes model: removing capability
                capabilities.remove(ETCSL2Capability.getInstance());
            }
        }
        // Must follow the capability pruning so that suppliedCapabilities is built from the pruned
        // set.
        initializeTransientFields();
        propertyChangeSupport = new PropertyChangeSupport(this);
        return this;
    }

    /**
     * Final so that constructors can call it without a subclass changing what runs. Each derived
     * value is rebuilt from scratch, so calling it twice gives the same result.
     */
    protected final void initializeTransientFields() {
        weight = 0d;
        for (TrainsetPart part : parts) {
            weight += part.getWeight();
        }
        grossWeight = 0d;
        for (TrainsetPart part : parts) {
            grossWeight += part.getGrossWeight();
        }
        tareWeight = 0d;
        for (TrainsetPart part : parts) {
            tareWeight += part.getTareWeight();
        }
        length = 0d;
        for (TrainsetPart part : parts) {
            length += part.getLength();
        }
        // A LinkedHashSet drops duplicates and keeps first-seen order, so supplies appear in the
        // order of the first part that lists them.
        supportedPowerSupplies = new LinkedHashSet<>();
        for (TrainsetPart part : parts) {
            supportedPowerSupplies.addAll(part.getSupportedPowerSupplies());
        }
        // The whole trainset can go only as fast as its slowest part on that supply: parts
        // allowing 160 and 120 give 120. A part that reports 0 for a supply limits the whole
        // trainset to 0 on it.
        maximumTractionSpeedByPowerSupply = new HashMap<>();
        for (PowerSupply powerSupply : supportedPowerSupplies) {
            double maxSpeed = Double.POSITIVE_INFINITY;
            for (TrainsetPart part : parts) {
                maxSpeed = Math.min(maxSpeed, part.getMaximumTractionSpeed(powerSupply));
            }
            maximumTractionSpeedByPowerSupply.put(powerSupply, maxSpeed);
        }
        // Weighted average: parts of weight 60 with 1.10 and weight 40 with 1.05 give (66 + 42) /
        // 100 = 1.08.
        double rotatingMassCoefficientByWeight = 0d;
        for (TrainsetPart part : parts) {
            rotatingMassCoefficientByWeight += part.getRotatingMassCoefficient() * part.getWeight();
        }
        rotatingMassCoefficient = rotatingMassCoefficientByWeight /= weight;
        // Snapshot of the current capabilities; it changes only when this method runs again.
        suppliedCapabilities = SuppliedCapabilities.of(capabilities);
    }

    /**
     * Each part computes its own effort for the same speed, driver performance, adhesion and
     * supply, and the results are added; with no parts the result is 0.
     */
    public double getTotalTractiveEffort(double speed, double driverPerformance, double adhesionFactor, PowerSupply powerSupply) {
        double totalEffort = 0d;
        for (TrainsetPart part : parts) {
            totalEffort += part.getTractiveEffort(speed, driverPerformance, adhesionFactor, powerSupply);
        }
        return totalEffort;
    }

    /**
     * Summed per part for the given supply.
     */
    public double getTotalPower(PowerSupply powerSupply) {
        double totalPower = 0d;
        for (TrainsetPart part : parts) {
            totalPower += part.getPower(powerSupply);
        }
        return totalPower;
    }

    /**
     * The raw value from the motion equations is clamped to the configured limits. With
     * maximumAcceleration 1.0, a raw 1.3 returns 1.0; with maximumDeceleration 0.8, a raw -1.2
     * returns -0.8. When a limit is null, that side is not clamped.
     */
    public double getAcceleration(double force) {
        double acceleration = MotionEquations.inverseAccelerationResistance(weight, force, rotatingMassCoefficient);
        if ((maximumAcceleration != null) && (acceleration > maximumAcceleration)) {
            return maximumAcceleration;
        } else if ((maximumDeceleration != null) && (acceleration < -maximumDeceleration)) {
            return -maximumDeceleration;
        } else {
            return acceleration;
        }
    }

    @Override
    public String toString() {
        // Both forms return the name alone, so the unit conversion has no effect on the text.
        return toString(MeasureUnitConversion.getDefault());

    }

    public String toString(MeasureUnitConversion conversion) {
        return name;
    }

    /**
     * Every check runs and adds its message instead of stopping at the first problem. The default
     * brakes, each named brake set and each part also validate into the same results. The return
     * value is whatever the results report, including entries added before this call.
     */
    @Override
    public boolean validate(ValidationResults validationResults) {
        if (speedType == null) {
            validationResults.add("Speed type not set for trainset '" + name + "'");
        }
        // Reads the derived set, so it reflects the parts as of the last recomputation.
        if (supportedPowerSupplies.isEmpty()) {
            validationResults.add("Trainset '" + name + "' does not support any power supply");
        }
        if (getLength() <= MINIMUM_LENGTH) {
            validationResults.add("Trainset '" + name + "' too short");
        }
        if (getWeight() <= MINIMUM_WEIGHT) {
            validationResults.add("Trainset '" + name + "' too lightweight");
        }
        if (getMaximumSpeed() <= MINIMUM_SPEED) {
            validationResults.add("Maximum speed too low for trainset '" + name + "'");
        }
        if (brakes != null) {
            brakes.validate(validationResults);
        } else {
            validationResults.add("Default brakes not defined for trainset '" + name + "'");
        }
        for (NamedBrakes namedBrake : namedBrakes) {
            namedBrake.getBrakes().validate(validationResults);
        }
        for (TrainsetPart part : parts) {
            part.validate(validationResults);
        }
        return validationResults.isValid();
    }

    public double getMaximumSpeed() {
        return maximumSpeed;
    }

    /**
     * An unsupported supply yields 0 instead of an exception or infinity.
     */
    public double getMaximumTractionSpeed(PowerSupply powerSupply) {
        return maximumTractionSpeedByPowerSupply.getOrDefault(powerSupply, 0d);
    }

    public Double getMaximumAcceleration() {
        return maximumAcceleration;
    }

    public Double getMaximumDeceleration() {
        return maximumDeceleration;
    }

    public RollingResistance getRollingResistance() {
        return rollingResistance;
    }

    /**
     * Needs a rolling resistance model to be set; the model receives the parts and the current
     * total weight.
     */
    public double getTotalRollingResistance(double speed) {
        return rollingResistance.getTotalRollingResistance(parts, speed, weight);
    }

    /**
     * Uses the weight passed in, not this trainset's own weight.
     */
    public double getGradientResistance(double weight, double gradient) {
        return MotionEquations.gradientResistance(weight, gradient);
    }

    public CurveResistance getCurveResistance() {
        return curveResistance;
    }

    /**
     * Needs a curve resistance model to be set, unlike initial resistance below.
     */
    public double getCurveResistance(double weight, double radius) {
        return curveResistance.getCurveResistance(weight, radius);
    }

    public InitialResistance getInitialResistance() {
        return initialResistance;
    }

    /**
     * With no initial resistance model the contribution is 0.
     */
    public double getInitialResistance(double speed) {
        return initialResistance == null ? 0 : initialResistance.getInitialResistance(speed);
    }

    public Brakes getBrakes() {
        return brakes;
    }

    /**
     * Both braking figures go through the cached per-system lookup, so an unsupported system
     * throws IllegalArgumentException here.
     */
    public double getDeceleration(double speed, double performance, BrakingSystem brakingSystem) {
        return getBrakes(brakingSystem).getDeceleration(speed, performance);
    }

    public double getEstimatedBrakingDistance(double speed, double performance, double gradient,
                                              BrakingSystem brakingSystem) {
        return getBrakes(brakingSystem).getEstimatedBrakingDistance(speed, performance, gradient);
    }

    public int getBrakeApplicationTime() {
        return brakeApplicationTime;
    }

    public int getBrakeReleaseTime() {
        return brakeReleaseTime;
    }

    public int getBrakeReleaseTimeGradientThreshold() {
        return brakeReleaseTimeGradientThreshold;
    }

    /**
     * Transient like the derived fields, so the constructors and readResolve each assign a fresh
     * instance.
     */
    protected transient PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    public void notifySave() {
    }

    public void setMaximumSpeed(double maximumSpeed) {
        double oldMaximumSpeed = this.maximumSpeed;
        this.maximumSpeed = maximumSpeed;
        propertyChangeSupport.firePropertyChange(PROP_MAXIMUMSPEED, oldMaximumSpeed, maximumSpeed);
    }

    /**
     * Throws IllegalArgumentException for zero, negative or NaN values, because the positivity
     * test fails for each of them.
     */
    public void setMaximumAcceleration(Double maximumAcceleration) {
        Preconditions.checkArgument(maximumAcceleration == null || maximumAcceleration > 0,
                "Maximum acceleration must be a positive number or null");
        Double oldMaximumAcceleration = this.maximumAcceleration;
        this.maximumAcceleration = maximumAcceleration;
        propertyChangeSupport.firePropertyChange(PROP_MAXIMUMACCELERATION, oldMaximumAcceleration, maximumAcceleration);
    }

    public void setMaximumDeceleration(Double maximumDeceleration) {
        Preconditions.checkArgument(maximumDeceleration == null || maximumDeceleration > 0,
                "Maximum deceleration must be a positive number or null");
        Double oldMaximumDeceleration = this.maximumDeceleration;
        this.maximumDeceleration = maximumDeceleration;
        propertyChangeSupport.firePropertyChange(PROP_MAXIMUMDECELERATION, oldMaximumDeceleration, maximumDeceleration);
    }

    /**
     * Copies the given list, so later changes to the caller's list have no effect. It recomputes
     * every derived value but fires no property change event.
     */
    public void setParts(List<TrainsetPart> parts) {
        this.parts.clear();
        this.parts.addAll(parts);
        initializeTransientFields();
    }

    public void setRollingResistance(RollingResistance rollingResistance) {
        RollingResistance oldRollingResistance = this.rollingResistance;
        this.rollingResistance = rollingResistance;
        propertyChangeSupport.firePropertyChange(PROP_ROLLINGRESISTANCE, oldRollingResistance, rollingResistance);
    }

    public void setCurveResistance(CurveResistance curveResistance) {
        CurveResistance oldCurveResistance = this.curveResistance;
        this.curveResistance = curveResistance;
        propertyChangeSupport.firePropertyChange(PROP_CURVERESISTANCE, oldCurveResistance, curveResistance);
    }

    public void setInitialResistance(InitialResistance initialResistance) {
        InitialResistance oldInitialResistance = this.initialResistance;
        this.initialResistance = initialResistance;
        propertyChangeSupport.firePropertyChange(PROP_INITIALRESISTANCE, oldInitialResistance, initialResistance);
    }

    /**
     * Clearing the cache makes systems that resolve to the default brakes pick up the new object.
     */
    public void setBrakes(Brakes brakes) {
        Brakes oldBrakes = this.brakes;
        this.brakes = brakes;
        brakesByBrakingSystem.clear();
        propertyChangeSupport.firePropertyChange(PROP_BRAKES, oldBrakes, brakes);
    }

    /**
     * Adds without checking for a duplicate name; an earlier entry with the same name keeps
     * winning lookups.
     */
    public void addNamedBrakes(NamedBrakes nb) {
        namedBrakes.add(nb);
        brakesByBrakingSystem.clear();
    }

    /**
     * Removes every entry with that name, not only the first one.
     */
    public void removeNamedBrakesByName(String name) {
        namedBrakes.removeIf(it -> it.getName().equals(name));
        brakesByBrakingSystem.clear();
    }

    public void setBrakeApplicationTime(int brakeApplicationTime) {
        int oldBrakeApplicationTime = this.brakeApplicationTime;
        this.brakeApplicationTime = brakeApplicationTime;
        propertyChangeSupport.firePropertyChange(PROP_BRAKEAPPLICATIONTIME, oldBrakeApplicationTime,
                brakeApplicationTime);
    }

    public void setBrakeReleaseTime(int brakeReleaseTime) {
        int oldBrakeReleaseTime = this.brakeReleaseTime;
        this.brakeReleaseTime = brakeReleaseTime;
        propertyChangeSupport.firePropertyChange(PROP_BRAKERELEASETIME, oldBrakeReleaseTime, brakeReleaseTime);
    }

    public void setBrakeReleaseTimeGradientThreshold(int brakeReleaseTimeGradientThreshold) {
        int oldBrakeReleaseTimeGradientThreshold = this.brakeReleaseTimeGradientThreshold;
        this.brakeReleaseTimeGradientThreshold = brakeReleaseTimeGradientThreshold;
        propertyChangeSupport.firePropertyChange(PROP_BRAKERELEASETIMEGRADIENTHRESHOLD,
                oldBrakeReleaseTimeGradientThreshold, brakeReleaseTimeGradientThreshold);
    }

    public void setSpeedType(SpeedType speedType) {
        SpeedType oldSpeedType = this.speedType;
        this.speedType = speedType;
        propertyChangeSupport.firePropertyChange(PROP_SPEEDTYPE, oldSpeedType, speedType);
    }

    /**
     * The value set here is replaced by the weighted average whenever setParts, setCapabilities or
     * readResolve recomputes the derived fields.
     */
    public void setRotatingMassCoefficient(double rotatingMassCoefficient) {
        double oldRotatingMassCoefficient = this.rotatingMassCoefficient;
        this.rotatingMassCoefficient = rotatingMassCoefficient;
        propertyChangeSupport.firePropertyChange(PROP_ROTATINGMASSCOEFFICIENT, oldRotatingMassCoefficient,
                rotatingMassCoefficient);
    }

    public void setBrakeApplication(BrakeApplication brakeApplication) {
        BrakeApplication oldBrakeApplication = this.brakeApplication;
        this.brakeApplication = brakeApplication;
        propertyChangeSupport.firePropertyChange(PROP_BRAKE_APPLICATION, oldBrakeApplication, brakeApplication);
    }

    /**
     * Returns the derived view, not the raw set that matches and override work with.
     */
    public SuppliedCapabilities getCapabilities() {
        return suppliedCapabilities;
    }

    /**
     * Follows the same search order as doGetBrakes: the "Default" name, then named brakes, then
     * the registered factories. It answers without creating or caching any brakes.
     */
    public boolean isBrakesSupported(BrakingSystem brakingSystem) {
        Preconditions.checkArgument(brakingSystem != null);
        String brakesName = brakingSystem.getBrakesName();
        if ("Default".equals(brakesName)) {
            return true;
        }
        for (NamedBrakes namedBrake : namedBrakes) {
            if (namedBrake.getName().equals(brakesName)) {
                return true;
            }
        }
        // Factories are found through the NetBeans global lookup, so the answer depends on which
        // implementations are registered at run time.
        for (BrakesFactory brakesFactory : Lookup.getDefault().lookupAll(BrakesFactory.class)) {
            if (brakesFactory.isSupported(brakingSystem, this)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resolved once per braking system and cached, so a factory creates its brakes at most once
     * until the cache is cleared. Cache hits depend on BrakingSystem's equals and hashCode.
     */
    public Brakes getBrakes(BrakingSystem brakingSystem) {
        Preconditions.checkArgument(brakingSystem != null);
        return brakesByBrakingSystem.computeIfAbsent(brakingSystem, this::doGetBrakes);
    }

    /**
     * Checks only the "Default" name and named brakes; factories are not consulted, unlike the
     * overload that takes a braking system.
     */
    public boolean isBrakesSupported(String brakesName) {
        if ("Default".equals(brakesName)) {
            return true;
        }
        for (NamedBrakes namedBrake : namedBrakes) {
            if (namedBrake.getName().equals(brakesName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Not cached, and "Default" returns the brakes field even when it is null.
     */
    public Brakes getBrakes(String brakesName) {
        if ("Default".equals(brakesName)) {
            return brakes;
        }
        for (NamedBrakes namedBrake : namedBrakes) {
            if (namedBrake.getName().equals(brakesName)) {
                return namedBrake.getBrakes();
            }
        }
        throw new IllegalArgumentException("Unsupported brakes: " + brakesName);
    }

    /**
     * Named brakes take priority over factories, so a named entry with the same name hides any
     * factory result.
     */
    private Brakes doGetBrakes(BrakingSystem brakingSystem) {
        String brakesName = brakingSystem.getBrakesName();
        if ("Default".equals(brakesName)) {
            return brakes;
        }
        for (NamedBrakes namedBrake : namedBrakes) {
            if (namedBrake.getName().equals(brakesName)) {
                return namedBrake.getBrakes();
            }
        }
        // The first factory in lookup order that accepts the system creates the brakes, with this
        // trainset as context.
        for (BrakesFactory brakesFactory : Lookup.getDefault().lookupAll(BrakesFactory.class)) {
            if (brakesFactory.isSupported(brakingSystem, this)) {
                return brakesFactory.createBrakes(brakingSystem, this);
            }
        }
        throw new IllegalArgumentException("Unsupported braking system: " + brakesName);
    }


    /**
     * Emptied by setBrakes, addNamedBrakes, removeNamedBrakesByName and removeNamedBrakes;
     * changing parts or capabilities leaves it unchanged.
     */
    private transient Map<BrakingSystem, Brakes> brakesByBrakingSystem = new HashMap<>();

    /**
     * Replaces the contents of the set rather than the set itself, then recomputes so the
     * capability view reflects the change; no event is fired.
     */
    public void setCapabilities(Collection<Capability> capabilities) {
        this.capabilities.clear();
        this.capabilities.addAll(capabilities);
        initializeTransientFields();
    }

    public void removeNamedBrakes() {
        namedBrakes.clear();
        brakesByBrakingSystem.clear();
    }

    /**
     * Uses each part's equals.
     */
    public boolean hasTrainsetPart(TrainsetPart part) {
        return parts.contains(part);
    }

    /**
     * Only parts that carry a wagon are checked, and a match is decided by the wagon's equals.
     */
    public boolean hasWagon(Wagon wagon) {
        for (TrainsetPart part : parts) {
            if (part instanceof Wagoned) {
                Wagoned wagoned = (Wagoned) part;
                if (wagoned.getWagon().equals(wagon)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True only when exactly one part is trailer-overridable; zero or several give false.
     */
    public boolean isTrailerOverridable() {
        return parts.stream().filter(TrainsetPart::isTrailerOverridable).count() == 1;
    }

    /**
     * True when at least one part allows it.
     */
    public boolean isNetWeightOverridable() {
        return parts.stream().filter(TrainsetPart::isNetWeightOverridable).count() > 0;
    }

    /**
     * A plain trainset reports itself as not overridden.
     */
    public boolean isOverridden() {
        return false;
    }

    /**
     * The trailing figures and the engine figures split the parts by the same test, so together
     * they add up to the full weight and length.
     */
    public double getTrailingWeight() {
        return parts.stream().filter(TrainsetPart::isTrailerOverridable).mapToDouble(TrainsetPart::getWeight).sum();
    }

    public double getTrailingLength() {
        return parts.stream().filter(TrainsetPart::isTrailerOverridable).mapToDouble(TrainsetPart::getLength).sum();
    }

    public double getEnginesWeight() {
        return parts.stream().filter(Predicates.not(TrainsetPart::isTrailerOverridable)).mapToDouble(TrainsetPart::getWeight).sum();
    }

    public double getEnginesLength() {
        return parts.stream().filter(Predicates.not(TrainsetPart::isTrailerOverridable)).mapToDouble(TrainsetPart::getLength).sum();
    }

    /**
     * Checks whether this trainset equals the base with the given overrides applied. The UUID must
     * match and must not be null, or checkNotNull throws NullPointerException. A null argument
     * means that value was not overridden and is not compared. Doubles are compared exactly,
     * except the net weight fraction.
     */
    public boolean matches(String uuid, SpeedType speedTypeOverride, Double maximumSpeedOverride, Double trailingLengthOverride, Double trailingWeightOverride, Double totalLengthOverride, Double totalWeightOverride, Double netWeightFractionOverride, Set<Capability> addedCapabilities, Set<Capability> removedCapabilities) {
        Preconditions.checkNotNull(uuid);
        if (!Objects.equals(this.uuid, uuid)) {
            return false;
        }
        // Speed types are compared by reference, not with equals.
        if (speedTypeOverride != null && this.speedType != speedTypeOverride) {
            return false;
        }
        if (maximumSpeedOverride != null && this.maximumSpeed != maximumSpeedOverride) {
            return false;
        }
        // Every added capability must be present and every removed one absent.
        if (addedCapabilities != null) {
            for (Capability capability : addedCapabilities) {
                if (!capabilities.contains(capability)) {
                    return false;
                }
            }
        }
        if (removedCapabilities != null) {
            for (Capability capability : removedCapabilities) {
                if (capabilities.contains(capability)) {
                    return false;
                }
            }
        }
        // A total override takes precedence: when it is given, the trailing override for the same
        // quantity is ignored.
        if (totalLengthOverride != null) {
            if (getLength() != totalLengthOverride) {
                return false;
            }
        } else {
            if (trailingLengthOverride != null && getTrailingLength() != trailingLengthOverride) {
                return false;
            }
        }
        if (totalWeightOverride != null) {
            if (getWeight() != totalWeightOverride) {
                return false;
            }
        } else {
            if (trailingWeightOverride != null && getTrailingWeight() != trailingWeightOverride) {
                return false;
            }
        }
        // Fraction is payload over non-tare weight with a 0.01 tolerance: gross 400, tare 200 and
        // weight 450 give 200 / 250 = 0.8, so 0.805 matches but 0.82 does not.
        if (netWeightFractionOverride != null && Math.abs((grossWeight - tareWeight) / (this.weight - tareWeight) - netWeightFractionOverride) > 0.01) {
            return false;
        }
        return true;
    }

    /**
     * Returns a new TrainsetOverride built over this trainset with the same parameters that
     * matches checks; this trainset itself is not changed.
     */
    public Trainset override(SpeedType speedTypeOverride, Double maximumSpeedOverride, Double trailingLengthOverride, Double trailingWeightOverride, Double totalLengthOverride, Double totalWeightOverride, Double netWeightFractionOverride, Set<Capability> addedCapabilities, Set<Capability> removedCapabilities) {
        return new TrainsetOverride(this, speedTypeOverride, maximumSpeedOverride, trailingLengthOverride, trailingWeightOverride, totalLengthOverride, totalWeightOverride, netWeightFractionOverride, addedCapabilities, removedCapabilities);
    }


    /**
     * Consistent with equals because both use only the UUID.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 13 * hash + Objects.hashCode(this.uuid);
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
        // The exact class must match, so a Trainset and an instance of a subclass are never equal
        // even when they share a UUID.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Trainset other = (Trainset) obj;
        if (!Objects.equals(this.uuid, other.uuid)) {
            return false;
        }
        return true;
    }
}
