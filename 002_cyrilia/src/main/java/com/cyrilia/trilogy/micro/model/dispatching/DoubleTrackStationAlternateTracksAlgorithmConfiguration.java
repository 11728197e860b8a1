/*
 * Keeps one delay threshold for the alternate-tracks algorithm. The setter fires a property
 * change, and readResolve restores the default when a load leaves the value null.
 */
package com.cyrilia.trilogy.micro.model.dispatching;

public class DoubleTrackStationAlternateTracksAlgorithmConfiguration extends DispatchingAlgorithmConfiguration {

    /**
     * 5 * 60 gives 300, used both as the initial value and as the fallback in readResolve.
     */
    private static final int DEFAULT_DELAY_TRESHOLD = 5 * 60;

    private Integer delayThreshold = DEFAULT_DELAY_TRESHOLD;

    public static final String PROP_DELAY_THRESHOLD = "delayThreshold";

    public DoubleTrackStationAlternateTracksAlgorithmConfiguration(String algorithmName) {
        super(algorithmName);
    }

    @Override
    public boolean isAlternateTrackAware() {
        return true;
    }

    /**
     * Unboxes the Integer field; readResolve ensures the field is non-null after loading.
     */
    public int getDelayThreshold() {
        return delayThreshold;
    }

    public void setDelayThreshold(int delayThreshold) {
        int oldDelayThreshold = this.delayThreshold;
        this.delayThreshold = delayThreshold;
        propertyChangeSupport.firePropertyChange(PROP_DELAY_THRESHOLD, oldDelayThreshold, delayThreshold, this::setDelayThreshold);
    }

    @Override
    public Object readResolve() {
        if (this.delayThreshold == null) {
            this.delayThreshold = DEFAULT_DELAY_TRESHOLD;
        }
        return super.readResolve();
    }

}
