package com.cyrilia.trilogy.micro.model.items;

import com.cyrilia.trilogy.regulations.speedtypes.model.SpeedType;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The speed limits of one direction of an edge, by speed type. A speed type without an entry
 * takes the speed of its nearest ancestor that has one.
 */
public class Speeds extends LinkedHashMap<SpeedType, Double> {

    public static final String PROP_SPEED = "speed";

    private final transient PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    public Speeds() {
    }

    public Speeds(Map<SpeedType, Double> speeds) {
        super(speeds);
    }

    @Override
    public Double put(SpeedType speedType, Double speed) {
        // No event when the speed is unchanged, because PropertyChangeSupport skips equal non-null
        // values.
        Double oldSpeed = super.put(speedType, speed);
        propertyChangeSupport.firePropertyChange(PROP_SPEED, oldSpeed, speed);
        return oldSpeed;
    }

    @Override
    public Double remove(Object speedType) {
        Double oldSpeed = super.remove(speedType);
        // Removing a type that has no entry fires nothing.
        if (oldSpeed != null) {
            propertyChangeSupport.firePropertyChange(PROP_SPEED, oldSpeed, null);
        }
        return oldSpeed;
    }

    public boolean isDefined(SpeedType speedType) {
        return containsKey(speedType);
    }

    /**
     * The speed of the type or of its nearest ancestor; 0 when none is defined.
     */
    public double getEffectiveSpeed(SpeedType speedType) {
        Double speed = speedType.extract(this);
        return speed == null ? 0.0 : speed;
    }

    public double getMaximumSpeed() {
        // Only defined entries count, not inherited speeds. An empty map gives 0.
        return values().stream().mapToDouble(Double::doubleValue).max().orElse(0.0);
    }

    public double getMinimumSpeed() {
        return values().stream().mapToDouble(Double::doubleValue).min().orElse(0.0);
    }

    /**
     * True when both give the same effective speed for every speed type defined in either.
     */
    public boolean isSameSpeed(Speeds other) {
        // Effective speeds are compared, so {A: 80} and {A: 80, B: 80}, with B a child of A, are
        // the same.
        Set<SpeedType> speedTypes = new HashSet<>(keySet());
        speedTypes.addAll(other.keySet());
        for (SpeedType speedType : speedTypes) {
            if (getEffectiveSpeed(speedType) != other.getEffectiveSpeed(speedType)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Receives a speed type whose speed changes, with the speeds before and after the change.
     */
    public interface SpeedChangeConsumer {
        void onSpeedChange(SpeedType speedType, double speedFrom, double speedTo);
    }

    /**
     * Calls the consumer for each speed type, defined in either, whose effective speed differs
     * from the one in the other speeds.
     */
    public void withSpeedChanges(Speeds other, SpeedChangeConsumer c) {
        // A LinkedHashSet puts this map's types first, in insertion order, followed by the types
        // found only in the other speeds. The consumer sees changes in that order.
        Set<SpeedType> speedTypes = new LinkedHashSet<>(keySet());
        speedTypes.addAll(other.keySet());
        for (SpeedType speedType : speedTypes) {
            double speedFrom = getEffectiveSpeed(speedType);
            double speedTo = other.getEffectiveSpeed(speedType);
            if (speedFrom != speedTo) {
                c.onSpeedChange(speedType, speedFrom, speedTo);
            }
        }
    }

    /**
     * Removes the entries equal to the speed their parent type would give anyway.
     */
    public void removeRedundantSpeeds() {
        // Iterates over a copy because entries are removed inside the loop. Example: parent A at
        // 80 and child B at 80 means B is removed; B at 60 stays.
        for (SpeedType speedType : new HashSet<>(keySet())) {
            SpeedType parent = speedType.getParent();
            if (parent != null) {
                Double parentSpeed = parent.extract(this);
                if (parentSpeed != null && parentSpeed.equals(get(speedType))) {
                    remove(speedType);
                }
            }
        }
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }
}
