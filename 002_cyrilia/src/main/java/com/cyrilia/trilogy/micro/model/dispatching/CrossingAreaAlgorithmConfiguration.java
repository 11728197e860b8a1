/*
 * Holds the editable settings of the crossing-area algorithm: two strings and a nullable
 * threshold. Each setter notifies listeners through the inherited propertyChangeSupport, and
 * readResolve repairs strings left null after an XStream load.
 */
package com.cyrilia.trilogy.micro.model.dispatching;

public class CrossingAreaAlgorithmConfiguration extends DispatchingAlgorithmConfiguration {

    /**
     * Starts as "", and readResolve puts back "" when a loaded document leaves it null, so after a
     * load the getter yields "" unless a setter later stores null.
     */
    private String crossingAreaName = "";

    private String divergingPaths = "";

    /**
     * Null means no value is set; readResolve leaves it alone, so it can stay null after loading.
     */
    private Integer keepOrderDelayThreshold = null;

    public static final String PROP_CROSSING_AREA_NAME = "crossingAreaName";

    public CrossingAreaAlgorithmConfiguration(String algorithmName) {
        super(algorithmName);
    }

    @Override
    public boolean isAlternateTrackAware() {
        return true;
    }

    public String getCrossingAreaName() {
        return crossingAreaName;
    }

    public void setCrossingAreaName(String crossingAreaName) {
        String oldCrossingAreaName = this.crossingAreaName;
        this.crossingAreaName = crossingAreaName;
        // The old value is captured before the assignment so listeners receive both old and new
        // values; the setter itself is passed along as well.
        propertyChangeSupport.firePropertyChange(PROP_CROSSING_AREA_NAME, oldCrossingAreaName, crossingAreaName, this::setCrossingAreaName);
    }

    public String getDivergingPaths() {
        return divergingPaths;
    }

    public void setDivergingPaths(String divergingPaths) {
        String oldDivergingPaths = this.divergingPaths;
        this.divergingPaths = divergingPaths;
        propertyChangeSupport.firePropertyChange("divergingPaths", oldDivergingPaths, divergingPaths, this::setDivergingPaths);
    }

    public Integer getKeepOrderDelayThreshold() {
        return keepOrderDelayThreshold;
    }

    public void setKeepOrderDelayThreshold(Integer keepOrderDelayThreshold) {
        Integer oldKeepOrderDelayThreshold = this.keepOrderDelayThreshold;
        this.keepOrderDelayThreshold = keepOrderDelayThreshold;
        propertyChangeSupport.firePropertyChange("keepOrderDelayThreshold", oldKeepOrderDelayThreshold, keepOrderDelayThreshold, this::setKeepOrderDelayThreshold);
    }

    @Override
    public Object readResolve() {
        if (this.crossingAreaName == null) {
            this.crossingAreaName = "";
        }
        if (this.divergingPaths == null) {
            this.divergingPaths = "";
        }
        return super.readResolve();
    }

}
