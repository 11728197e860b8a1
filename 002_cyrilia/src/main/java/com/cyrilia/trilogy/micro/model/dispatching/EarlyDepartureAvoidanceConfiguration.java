/*
 * Holds the three tunable settings of the early-departure-avoidance algorithm, each with a
 * default. Every setter stores the new value, then passes the old value, the new value and a
 * reference to itself to the superclass's propertyChangeSupport under the matching PROP_ name.
 * readResolve runs after deserialization, refills advanceThreshold and signalOpenTime if they came
 * back null, and then hands over to the superclass.
 */
package com.cyrilia.trilogy.micro.model.dispatching;

public class EarlyDepartureAvoidanceConfiguration extends DispatchingAlgorithmConfiguration {

    private static final int DEFAULT_SIGNAL_OPEN_TIME = 60;
    private static final int DEFAULT_ADVANCE_THRESHOLD = 300;
    private static final boolean DEFAULT_BLOCK_AT_HOME = false;

    /**
     * Boxed rather than int, so a value missing after loading shows up as null and can be
     * defaulted in readResolve; the int getters unbox it and depend on that having happened.
     */
    private Integer advanceThreshold = DEFAULT_ADVANCE_THRESHOLD;
    private Integer signalOpenTime = DEFAULT_SIGNAL_OPEN_TIME;
    private boolean blockAtHome = DEFAULT_BLOCK_AT_HOME;

    public static final String PROP_ADVANCE_THRESHOLD = "advanceThreshold";
    public static final String PROP_SIGNAL_OPEN_TIME = "signalOpenTime";
    public static final String PROP_BLOCK_AT_HOME = "blockAtHome";

    public EarlyDepartureAvoidanceConfiguration(String algorithmName) {
        super(algorithmName);
    }

    public int getAdvanceThreshold() {
        return advanceThreshold;
    }

    public void setAdvanceThreshold(int advanceThreshold) {
        // The old value is captured before the assignment so that the change event carries both
        // values.
        int oldAdvanceThreshold = this.advanceThreshold;
        this.advanceThreshold = advanceThreshold;
        propertyChangeSupport.firePropertyChange(PROP_ADVANCE_THRESHOLD, oldAdvanceThreshold, advanceThreshold, this::setAdvanceThreshold);
    }

    public int getSignalOpenTime() {
        return signalOpenTime;
    }

    public void setSignalOpenTime(int signalOpenTime) {
        int oldSignalOpenTime = this.signalOpenTime;
        this.signalOpenTime = signalOpenTime;
        propertyChangeSupport.firePropertyChange(PROP_SIGNAL_OPEN_TIME, oldSignalOpenTime, signalOpenTime, this::setSignalOpenTime);
    }

    public boolean isBlockAtHome() {
        return blockAtHome;
    }

    public void setBlockAtHome(boolean blockAtHome) {
        boolean oldBlockAtHome = this.blockAtHome;
        this.blockAtHome = blockAtHome;
        propertyChangeSupport.firePropertyChange(PROP_BLOCK_AT_HOME, oldBlockAtHome, blockAtHome, this::setBlockAtHome);
    }

    @Override
    public Object readResolve() {
        // blockAtHome is a primitive and cannot be null, so only the two boxed fields need a
        // fallback here; a loaded file without advanceThreshold ends up with 300.
        if (advanceThreshold == null) {
            advanceThreshold = DEFAULT_ADVANCE_THRESHOLD;
        }

        if (signalOpenTime == null) {
            signalOpenTime = DEFAULT_SIGNAL_OPEN_TIME;
        }

        return super.readResolve();
    }
}
