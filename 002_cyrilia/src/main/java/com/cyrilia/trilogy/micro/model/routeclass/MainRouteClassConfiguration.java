/*
 * Per-route settings of the main route class: the parent's delayed-proceed settings, starting with
 * no proceed trigger, plus an auto step-up flag. Whether the configuration counts as default
 * depends only on the trigger being NONE. Reverting clears the trigger, the trigger distance and
 * the proceed delay, but leaves the auto step-up flag as it is.
 */
package com.cyrilia.trilogy.micro.model.routeclass;

import com.cyrilia.trilogy.micro.model.MicroRoute;

public class MainRouteClassConfiguration extends AbstractDelayedRouteClassConfiguration {

    public static final String PROP_AUTO_STEP_UP = "autoStepUp";    
    private boolean autoStepUp;

    public MainRouteClassConfiguration(String routeClassName, MicroRoute owner) {
        super(routeClassName, owner, DelayedRouteProceedTrigger.NONE);
    }

    public boolean isAutoStepUp() {
        return autoStepUp;
    }

    public void setAutoStepUp(boolean autoStepUp) {
        boolean oldAutoStepUp = this.autoStepUp;
        this.autoStepUp = autoStepUp;
        propertyChangeSupport.firePropertyChange(PROP_AUTO_STEP_UP, oldAutoStepUp, autoStepUp, this::setAutoStepUp);
    }
    
    @Override
    public boolean isDefaultConfiguration() {
        // While the trigger is NONE, a set distance, delay or auto step-up flag does not make this
        // false.
        return (getProceedTrigger() == DelayedRouteProceedTrigger.NONE);
    }
    
    @Override
    protected void revertToDefault() {
        setProceedTrigger(DelayedRouteProceedTrigger.NONE);
        setProceedTriggerDistance(null);
        setProceedDelay(null);
    }    
    
    @Override
    public int hashCode() {
        int hash = super.hashCode();
        // Adds 1 or 0 for the flag, so two configurations that differ only in auto step-up get
        // different hashes.
        hash = 29 * hash + (this.autoStepUp ? 1 : 0);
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
        if (getClass() != obj.getClass()) {
            return false;
        }
        if (!super.equals(obj)) {
            return false;
        }
        final MainRouteClassConfiguration other = (MainRouteClassConfiguration) obj;
        if (this.autoStepUp != other.autoStepUp) {
            return false;
        }
        return true;
    }
    
}
