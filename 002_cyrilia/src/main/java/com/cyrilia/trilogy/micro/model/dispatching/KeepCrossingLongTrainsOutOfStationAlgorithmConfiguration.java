/*
 * Stores a single setting for the long-train crossing algorithm: a length threshold that defaults
 * to 500. setLengthThreshold reports the change through the superclass's propertyChangeSupport,
 * and readResolve restores the default if loading left the field null.
 */
package com.cyrilia.trilogy.micro.model.dispatching;

public class KeepCrossingLongTrainsOutOfStationAlgorithmConfiguration extends DispatchingAlgorithmConfiguration {

    private static final double DEFAULT_LENGTH_THRESHOLD = 500;

    /**
     * A boxed Double, so a value absent after deserialization is null; getLengthThreshold unboxes
     * it, so readResolve must have run first on loaded objects.
     */
    private Double lengthThreshold = DEFAULT_LENGTH_THRESHOLD;

    public static final String PROP_ADVANCE_THRESHOLD = "lengthThreshold";

    public KeepCrossingLongTrainsOutOfStationAlgorithmConfiguration(String algorithmName) {
        super(algorithmName);
    }

    public double getLengthThreshold() {
        return lengthThreshold;
    }

    public void setLengthThreshold(double lengthThreshold) {
        double oldPropertyThreshold = this.lengthThreshold;
        this.lengthThreshold = lengthThreshold;
        propertyChangeSupport.firePropertyChange(PROP_ADVANCE_THRESHOLD, oldPropertyThreshold, lengthThreshold, this::setLengthThreshold);
    }

    @Override
    public Object readResolve() {
        if (lengthThreshold == null) {
            lengthThreshold = DEFAULT_LENGTH_THRESHOLD;
        }

        return super.readResolve();
    }
}
