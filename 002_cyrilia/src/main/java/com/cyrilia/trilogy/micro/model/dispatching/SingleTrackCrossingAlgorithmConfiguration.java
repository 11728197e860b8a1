/*
 * Holds the user-settable options for the single-track crossing algorithm: which track the first
 * train takes at a crossing, and whether the rule also applies at segment boundaries. Each setter
 * stores the new value and then fires a property change carrying the old value, the new value and
 * a reference to the setter itself. readResolve fills any field left null after deserialization
 * with its default before handing over to the superclass.
 */
package com.cyrilia.trilogy.micro.model.dispatching;

public class SingleTrackCrossingAlgorithmConfiguration extends DispatchingAlgorithmConfiguration {

    /**
     * toString returns the readable description rather than the constant name, so any list or
     * combo box showing these constants displays that text.
     */
    public enum CrossingSide {
        FIRST_TRAIN_ON_DEFAULT("First train on main line track"),
        FIRST_TRAIN_ON_ALTERNATE("First train on secondary track"),
        PLANNED_CROSSING_ON_PLANNED_TRACKS("Planned crossings on planned tracks");
        
        private final String description;

        CrossingSide(String description) {
            this.description = description;
        }

        @Override
        public String toString() {
            return description;
        }
    }
    
    private static final CrossingSide DEFAULT_CROSSING_SIDE = CrossingSide.FIRST_TRAIN_ON_ALTERNATE;
    private static final boolean DEFAULT_APPLY_TO_SEGMENT_BOUNDARIES = false;
    
    private CrossingSide crossingSide = DEFAULT_CROSSING_SIDE;
    /**
     * Boxed so that readResolve can detect a value that was never set, for example when
     * deserialization skips the field initializer.
     */
    private Boolean applyToSegmentBoundaries = DEFAULT_APPLY_TO_SEGMENT_BOUNDARIES;

    public static final String PROP_CROSSING_SIDE = "crossingSide";
    public static final String PROP_APPLY_TO_SEGMENT_BOUNDARIES = "applyToSegmentBoundaries";

    public SingleTrackCrossingAlgorithmConfiguration(String algorithmName) {
        super(algorithmName);
    }

    /**
     * Always true for this configuration.
     */
    @Override
    public boolean isAlternateTrackAware() {
        return true;
    }

    public CrossingSide getCrossingSide() {
        return crossingSide;
    }

    public void setCrossingSide(CrossingSide crossingSide) {
        CrossingSide oldCrossingSide = this.crossingSide;
        this.crossingSide = crossingSide;
        propertyChangeSupport.firePropertyChange(PROP_CROSSING_SIDE, oldCrossingSide, crossingSide, this::setCrossingSide);
    }

    public boolean isApplyToSegmentBoundaries() {
        // Unboxing throws NullPointerException while the field is null; readResolve prevents that
        // for deserialized objects.
        return applyToSegmentBoundaries;
    }

    public void setApplyToSegmentBoundaries(boolean applyToSegmentBoundaries) {
        // The old value is unboxed before the field is replaced, so it too relies on the field not
        // being null.
        boolean oldApplyToSegmentBoundaries = this.applyToSegmentBoundaries;
        this.applyToSegmentBoundaries = applyToSegmentBoundaries;
        propertyChangeSupport.firePropertyChange(PROP_APPLY_TO_SEGMENT_BOUNDARIES, oldApplyToSegmentBoundaries, applyToSegmentBoundaries, this::setApplyToSegmentBoundaries);
    }
    
    @Override
    public Object readResolve() {
        // Null here means the attribute was absent from the stored XML, so the default side is
        // used.
        if (crossingSide == null) {
            crossingSide = DEFAULT_CROSSING_SIDE;
        }
        if (applyToSegmentBoundaries == null) {
            applyToSegmentBoundaries = DEFAULT_APPLY_TO_SEGMENT_BOUNDARIES;
        }
        return super.readResolve();
    }
    
}
