/*
 * Extends the delayed route settings with the sequence and speed used for the call-on proceed
 * aspect. Its setters follow the parent's pattern: store the value, then fire a change with the
 * old value, the new value and the setter itself. Available and default proceed sequences are read
 * from the owner's signalling system, which must support entry in an occupied block. equals and
 * hashCode add both fields to the parent's.
 */
package com.cyrilia.trilogy.micro.model.routeclass;

import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.regulations.signalling.SignalAspectSequence;
import com.cyrilia.trilogy.regulations.signalling.SignallingSystemWithEntryInOccupiedBlock;

import java.util.List;
import java.util.Objects;

public class CallOnRouteClassConfiguration extends AbstractDelayedRouteClassConfiguration {

    public static final String PROP_PROCEEDASPECTSEQUENCE = "proceedAspectSequence";
    public static final String PROP_PROCEEDASPECTSEQUENCESPEED = "proceedAspectSequenceSpeed";

    private SignalAspectSequence proceedAspectSequence;
    private Double proceedAspectSequenceSpeed;

    public CallOnRouteClassConfiguration(final String routeClassName, final MicroRoute owner) {
        super(routeClassName, owner);
    }

    public SignalAspectSequence getProceedAspectSequence() {
        return proceedAspectSequence;
    }

    public void setProceedAspectSequence(final SignalAspectSequence signalAspectSequence) {
        final SignalAspectSequence oldSignalAspectSequence = proceedAspectSequence;
        proceedAspectSequence = signalAspectSequence;
        propertyChangeSupport.firePropertyChange(PROP_PROCEEDASPECTSEQUENCE, oldSignalAspectSequence,
                signalAspectSequence, this::setProceedAspectSequence);
    }

    /**
     * Throws ClassCastException when the owner's signalling system does not implement
     * SignallingSystemWithEntryInOccupiedBlock.
     */
    public List<? extends SignalAspectSequence> getAvailableProceedAspectSequences() {
        return ((SignallingSystemWithEntryInOccupiedBlock) getOwner().getSignallingSystem())
                .getSequencesForEntryInOccupiedBlock();
    }

    /**
     * Resolves the default sequence for this owner route and returns only its display name.
     */
    public String getDefaultProceedAspectSequenceName() {
        return ((SignallingSystemWithEntryInOccupiedBlock) getOwner().getSignallingSystem())
                .getDefaultSequenceForEntryInOccupiedBlock(getOwner()).getDisplayName();
    }

    /**
     * Null until a speed is set; the decorator in CallOnRouteClass passes this value on unchanged.
     */
    public Double getProceedAspectSequenceSpeed() {
        return proceedAspectSequenceSpeed;
    }

    public void setProceedAspectSequenceSpeed(final Double proceedAspectSequenceSpeed) {
        // Null clears the speed back to unset, as it starts, so undoing the first edit restores it.
        final Double oldProceedAspectSequenceSpeed = this.proceedAspectSequenceSpeed;
        this.proceedAspectSequenceSpeed = proceedAspectSequenceSpeed;
        propertyChangeSupport.firePropertyChange(PROP_PROCEEDASPECTSEQUENCESPEED, oldProceedAspectSequenceSpeed,
                proceedAspectSequenceSpeed, this::setProceedAspectSequenceSpeed);
    }

    @Override
    public int hashCode() {
        // Chains the parent hash, which already covers the four delayed settings, then adds both
        // fields with multiplier 23.
        int hash = super.hashCode();
        hash = 23 * hash + Objects.hashCode(this.proceedAspectSequence);
        hash = 23 * hash + Objects.hashCode(this.proceedAspectSequenceSpeed);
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
        if (getClass() != obj.getClass()) {
            return false;
        }
        // The parent check repeats the exact-class test and compares the approach sequence, delay,
        // trigger and distance.
        if (!super.equals(obj)) {
            return false;
        }
        final CallOnRouteClassConfiguration other = (CallOnRouteClassConfiguration) obj;
        if (!Objects.equals(this.proceedAspectSequence, other.proceedAspectSequence)) {
            return false;
        }
        if (!Objects.equals(this.proceedAspectSequenceSpeed, other.proceedAspectSequenceSpeed)) {
            return false;
        }
        return true;
    }
}
