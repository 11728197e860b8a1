/*
 * Holds the editable settings of a route class whose proceed aspect is delayed: which approach
 * aspect sequence to show, how long to wait, what event triggers the proceed, and at what
 * distance. Each setter stores the new value first and then fires a property change through the
 * inherited propertyChangeSupport. That change carries the old value, the new value and a
 * reference to the same setter. The available and default approach sequences come from the owning
 * route's signalling system, which must support approach control. Equality and hashing extend the
 * parent's over all four settings.
 */
package com.cyrilia.trilogy.micro.model.routeclass;

import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.regulations.signalling.SignalAspectSequence;
import com.cyrilia.trilogy.regulations.signalling.SignallingSystemWithApproachControl;

import java.util.List;
import java.util.Objects;

public class AbstractDelayedRouteClassConfiguration extends RouteClassConfiguration {

    public static final String PROP_APPROACHASPECTSEQUENCE = "approachAspectSequence";
    public static final String PROP_PROCEED_DELAY = "proceedDelay";
    public static final String PROP_PROCEED_TRIGGER = "proceedTrigger";
    public static final String PROP_PROCEED_TRIGGER_DISTANCE = "proceedTriggerDistance";

    private SignalAspectSequence approachAspectSequence;
    private Integer proceedDelay = null;
    /**
     * Starts as LAST_RELEASE_GROUP unless the three-argument constructor supplies another default;
     * delay and distance start null.
     */
    private DelayedRouteProceedTrigger proceedTrigger = DelayedRouteProceedTrigger.LAST_RELEASE_GROUP;
    private Integer proceedTriggerDistance = null;

    public AbstractDelayedRouteClassConfiguration(final String routeClassName,
            final MicroRoute owner) {
        super(routeClassName, owner);
    }

    public AbstractDelayedRouteClassConfiguration(final String routeClassName,
            final MicroRoute owner, final DelayedRouteProceedTrigger defaultProceedTrigger) {
        super(routeClassName, owner);
        this.proceedTrigger = defaultProceedTrigger;
    }

    /**
     * The cast throws ClassCastException when the owner's signalling system does not implement
     * SignallingSystemWithApproachControl, so call this only for owners whose system has approach
     * control.
     */
    public List<? extends SignalAspectSequence> getAvailableApproachAspectSequences() {
        return ((SignallingSystemWithApproachControl) getOwner().getSignallingSystem())
                .getSequencesForApproach();
    }

    /**
     * Asks the signalling system for its default approach sequence for this particular owner route
     * and returns only that sequence's display name, not the sequence itself.
     */
    public String getDefaultApproachAspectSequenceName() {
        return ((SignallingSystemWithApproachControl) getOwner().getSignallingSystem())
                .getDefaultSequenceForApproach(getOwner()).getDisplayName();
    }

    public SignalAspectSequence getApproachAspectSequence() {
        return approachAspectSequence;
    }

    public void setApproachAspectSequence(final SignalAspectSequence signalAspectSequence) {
        // The old value is read before the assignment so the event can report both; the other
        // three setters follow the same order.
        final SignalAspectSequence oldSignalAspectSequence = approachAspectSequence;
        approachAspectSequence = signalAspectSequence;
        propertyChangeSupport.firePropertyChange(PROP_APPROACHASPECTSEQUENCE, oldSignalAspectSequence,
                signalAspectSequence, this::setApproachAspectSequence);
    }

    public Integer getProceedDelay() {
        return proceedDelay;
    }

    public void setProceedDelay(final Integer proceedDelay) {
        final Integer oldProceedDelay = this.proceedDelay;
        this.proceedDelay = proceedDelay;
        propertyChangeSupport.firePropertyChange(PROP_PROCEED_DELAY, oldProceedDelay, proceedDelay,
                this::setProceedDelay);
    }

    public DelayedRouteProceedTrigger getProceedTrigger() {
        return proceedTrigger;
    }

    public void setProceedTrigger(final DelayedRouteProceedTrigger proceedTrigger) {
        final DelayedRouteProceedTrigger oldProceedTrigger = this.proceedTrigger;
        this.proceedTrigger = proceedTrigger;
        propertyChangeSupport.firePropertyChange(PROP_PROCEED_TRIGGER, oldProceedTrigger,
                proceedTrigger, this::setProceedTrigger);
    }

    public Integer getProceedTriggerDistance() {
        return proceedTriggerDistance;
    }

    public void setProceedTriggerDistance(final Integer proceedTriggerDistance) {
        final Integer oldProceedTriggerDistance = this.proceedTriggerDistance;
        this.proceedTriggerDistance = proceedTriggerDistance;
        propertyChangeSupport.firePropertyChange(PROP_PROCEED_TRIGGER_DISTANCE, oldProceedTriggerDistance,
                proceedTriggerDistance, this::setProceedTriggerDistance);
    }

    public boolean isTriggeredByDistance() {
        return proceedTrigger == DelayedRouteProceedTrigger.DISTANCE;
    }

    public boolean isTriggeredByTrainEvent() {
        // Three of the five triggers count as train events; NONE and DISTANCE do not, so at most
        // one of isTriggeredByDistance and isTriggeredByTrainEvent is true.
        return proceedTrigger == DelayedRouteProceedTrigger.FIRST_RELEASE_GROUP || proceedTrigger == DelayedRouteProceedTrigger.LAST_RELEASE_GROUP || proceedTrigger == DelayedRouteProceedTrigger.TRAIN_STOP;
    }

    /**
     * NONE is the only untriggered value; a null trigger, which setProceedTrigger accepts, counts
     * as triggered here and as neither a distance nor a train event.
     */
    public boolean isTriggered() {
        return proceedTrigger != DelayedRouteProceedTrigger.NONE;
    }

    public boolean isNotTriggered() {
        return proceedTrigger == DelayedRouteProceedTrigger.NONE;
    }

    /**
     * Starts from the parent hash and folds in each field with multiplier 53, using the same
     * fields equals compares, so equal objects hash alike.
     */
    @Override
    public int hashCode() {
        int hash = super.hashCode();
        hash = 53 * hash + Objects.hashCode(this.approachAspectSequence);
        hash = 53 * hash + Objects.hashCode(this.proceedDelay);
        hash = 53 * hash + Objects.hashCode(this.proceedTrigger);
        hash = 53 * hash + Objects.hashCode(this.proceedTriggerDistance);
        return hash;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class match: a CallOnRouteClassConfiguration never equals a plain instance of this
        // class, even when every field is identical.
        if (getClass() != obj.getClass()) {
            return false;
        }
        if (!super.equals(obj)) {
            return false;
        }
        final AbstractDelayedRouteClassConfiguration other = (AbstractDelayedRouteClassConfiguration) obj;
        if (!Objects.equals(this.approachAspectSequence, other.approachAspectSequence)) {
            return false;
        }
        if (!Objects.equals(this.proceedDelay, other.proceedDelay)) {
            return false;
        }
        // Enum constants are singletons, so identity comparison is enough and also treats two null
        // triggers as equal.
        if (this.proceedTrigger != other.proceedTrigger) {
            return false;
        }
        if (!Objects.equals(this.proceedTriggerDistance, other.proceedTriggerDistance)) {
            return false;
        }
        return true;
    }
}
