/*
 * Holds the per-route settings for a route class that allows entry into an occupied block: an
 * optional proceed aspect sequence and an optional proceed speed, both null until set. Each setter
 * stores the value and fires a property change through the inherited support, passing the old
 * value, the new value and the setter itself. The list of sequences to choose from and the default
 * sequence's name both come from the owning route's signalling system, which must implement
 * SignallingSystemWithEntryInOccupiedBlock.
 */
package com.cyrilia.trilogy.micro.model.routeclass;

import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.regulations.signalling.SignalAspectSequence;
import com.cyrilia.trilogy.regulations.signalling.SignallingSystemWithEntryInOccupiedBlock;

import java.util.List;
import java.util.Objects;

public class EntryInOccupiedBlockRouteClassConfiguration extends RouteClassConfiguration {

    public static final String PROP_PROCEEDASPECTSEQUENCE = "proceedAspectSequence";
    public static final String PROP_PROCEEDASPECTSEQUENCESPEED = "proceedAspectSequenceSpeed";

    /**
     * Null means no sequence has been chosen for this route.
     */
    private SignalAspectSequence proceedAspectSequence;
    private Double proceedAspectSequenceSpeed;

    public EntryInOccupiedBlockRouteClassConfiguration(String routeClassName, MicroRoute owner) {
        super(routeClassName, owner);
    }

    public SignalAspectSequence getProceedAspectSequence() {
        return proceedAspectSequence;
    }

    public void setProceedAspectSequence(SignalAspectSequence signalAspectSequence) {
        SignalAspectSequence oldSignalAspectSequence = this.proceedAspectSequence;
        this.proceedAspectSequence = signalAspectSequence;
        propertyChangeSupport.firePropertyChange(PROP_PROCEEDASPECTSEQUENCE, oldSignalAspectSequence, signalAspectSequence, this::setProceedAspectSequence);
    }

    public List<? extends SignalAspectSequence> getAvailableProceedAspectSequences() {
        // The cast throws ClassCastException if the owner's signalling system does not implement
        // SignallingSystemWithEntryInOccupiedBlock, so only call this for routes whose system
        // does.
        return ((SignallingSystemWithEntryInOccupiedBlock) getOwner().getSignallingSystem()).getSequencesForEntryInOccupiedBlock();
    }

    public String getDefaultProceedAspectSequenceName() {
        // The default is resolved per route, because the owner route itself is passed to the
        // signalling system; it goes through the same cast as the list of available sequences.
        return ((SignallingSystemWithEntryInOccupiedBlock) getOwner().getSignallingSystem()).getDefaultSequenceForEntryInOccupiedBlock(getOwner()).getDisplayName();
    }

    public Double getProceedAspectSequenceSpeed() {
        return proceedAspectSequenceSpeed;
    }

    public void setProceedAspectSequenceSpeed(Double proceedAspectSequenceSpeed) {
        // Null clears the speed back to unset, as it starts, so undoing the first edit restores it.
        Double oldProceedAspectSequenceSpeed = this.proceedAspectSequenceSpeed;
        this.proceedAspectSequenceSpeed = proceedAspectSequenceSpeed;
        propertyChangeSupport.firePropertyChange(PROP_PROCEEDASPECTSEQUENCESPEED, oldProceedAspectSequenceSpeed, proceedAspectSequenceSpeed, this::setProceedAspectSequenceSpeed);
    }

    @Override
    public int hashCode() {
        // Folds both settings into the parent hash, matching equals, which compares the same two
        // fields after the parent's.
        int hash = super.hashCode();
        hash = 67 * hash + Objects.hashCode(this.proceedAspectSequence);
        hash = 67 * hash + Objects.hashCode(this.proceedAspectSequenceSpeed);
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
        // Requires the exact same class, so an instance of a subclass never equals this one even
        // when every field matches.
        if (getClass() != obj.getClass()) {
            return false;
        }
        if (!super.equals(obj)) {
            return false;
        }
        final EntryInOccupiedBlockRouteClassConfiguration other = (EntryInOccupiedBlockRouteClassConfiguration) obj;
        if (!Objects.equals(this.proceedAspectSequence, other.proceedAspectSequence)) {
            return false;
        }
        if (!Objects.equals(this.proceedAspectSequenceSpeed, other.proceedAspectSequenceSpeed)) {
            return false;
        }
        return true;
    }
}
