/*
 * Holds an ordered list of aspects in which each given aspect is wrapped together with a
 * back-reference to this sequence and its position. getNextAspect uses those positions to step
 * through the list, and it stays on the last aspect once that aspect is reached. Equality and
 * hashing depend only on the code and the signalling system.
 */
package com.cyrilia.trilogy.regulations.signalling;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class StandardSignalAspectSequence implements SignalAspectSequence {

    protected final String code;
    protected final String displayName;
    protected final SignallingSystem signallingSystem;
    protected final List<SignalAspectFromSequence> aspects;

    public StandardSignalAspectSequence(String code, String displayName, SignallingSystem signallingSystem, SignalAspect... aspects) {
        this.code = code;
        this.displayName = displayName;
        this.signallingSystem = signallingSystem;
        // Each wrapper records index i, which getNextAspect later reads to find its successor.
        this.aspects = new ArrayList<>(aspects.length);
        for (int i = 0; i < aspects.length; i++) {
            this.aspects.add(new SignalAspectFromSequence(aspects[i], this, i));
        }
    }

    /**
     * The name serves as both code and display name.
     */
    public StandardSignalAspectSequence(String name, SignallingSystem signallingSystem, SignalAspect... aspects) {
        this(name, name, signallingSystem, aspects);
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public SignallingSystem getSignallingSystem() {
        return signallingSystem;
    }

    @Override
    public SignalAspectFromSequence getFirstAspect() {
        // Throws IndexOutOfBoundsException if the sequence was built with no aspects.
        return aspects.get(0);
    }

    @Override
    public List<SignalAspectFromSequence> getAspects() {
        return aspects;
    }

    /**
     * With three aspects, the aspect at index 0 gives index 1, and the aspect at index 2 gives
     * itself again, so the last aspect repeats. The membership check compares by identity, so an
     * aspect from a different but equal sequence is rejected with IllegalArgumentException.
     */
    public SignalAspectFromSequence getNextAspect(SignalAspectFromSequence previousAspect) {
        Preconditions.checkArgument(previousAspect != null, "previousAspect cannot be null");
        Preconditions.checkArgument(previousAspect.getSequence() == this, "previousAspect must belong to this sequence");
        int previousAspectIndex = previousAspect.getAspectIndex();
        if (previousAspectIndex + 1 >= aspects.size()) {
            return previousAspect;
        } else {
            return aspects.get(previousAspectIndex + 1);
        }
    }

    @Override
    public String toString() {
        // Code X with aspect codes A and B gives "X (A, B)"; an empty sequence gives "X ()".
        return code + aspects.stream().map(AbstractSignalAspect::getCode).collect(Collectors.joining(", ", " (", ")"));
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, keeping the two methods consistent; the display name
        // and aspects are ignored.
        int hash = 5;
        hash = 97 * hash + Objects.hashCode(this.code);
        hash = 97 * hash + Objects.hashCode(this.signallingSystem);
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
        // Comparing exact classes means a subclass instance never equals a base instance with the
        // same code.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final StandardSignalAspectSequence other = (StandardSignalAspectSequence) obj;
        if (!Objects.equals(code, other.code)) {
            return false;
        }
        if (!Objects.equals(signallingSystem, other.signallingSystem)) {
            return false;
        }
        return true;
    }

    
}
