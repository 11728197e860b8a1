/*
 * Holds one option for the crossing keeper algorithm, an integer threshold for keeping crossing
 * order, defaulting to zero. The setter fires a property change with old and new values and a
 * reference to itself. readResolve restores the default when the value is missing after
 * deserialization.
 */
package com.cyrilia.trilogy.micro.model.dispatching;

public class SingleTrackStationCrossingKeeperAlgorithmConfiguration extends DispatchingAlgorithmConfiguration {
    
    private static final int DEFAULT_KEEP_CROSSING_ORDER_THRESHOLD = 0;
    
    /**
     * Boxed so that readResolve can detect a value missing from the stored XML.
     */
    private Integer keepCrossingOrderThreshold = DEFAULT_KEEP_CROSSING_ORDER_THRESHOLD;
    
    public static final String PROP_KEEP_CROSSING_THRESHOLD = "keepCrossingOrderThreshold";
    
    public SingleTrackStationCrossingKeeperAlgorithmConfiguration(String algorithmName) {
        super(algorithmName);
    }

    @Override
    public boolean isAlternateTrackAware()
    {
        return true;
    }
    
    public int getKeepCrossingOrderThreshold() {
        // Unboxing throws NullPointerException while the field is null; readResolve prevents that
        // for deserialized objects.
        return keepCrossingOrderThreshold;
    }

    public void setKeepCrossingOrderThreshold(int keepCrossingOrderThreshold) {
        int oldKeepCrossingOrderThreshold = this.keepCrossingOrderThreshold;
        this.keepCrossingOrderThreshold = keepCrossingOrderThreshold;
        propertyChangeSupport.firePropertyChange(PROP_KEEP_CROSSING_THRESHOLD, oldKeepCrossingOrderThreshold, keepCrossingOrderThreshold, this::setKeepCrossingOrderThreshold);
    }
    
    @Override
    public Object readResolve() {
        // Null means the attribute was absent, so the threshold falls back to 0.
        if (keepCrossingOrderThreshold == null) {
            keepCrossingOrderThreshold = DEFAULT_KEEP_CROSSING_ORDER_THRESHOLD;
        }
        return super.readResolve();
    }
    
}
