/*
 * Defines fixed signals, each enum constant supplying its own function, control and signal type.
 * The methods at the end give the same values for every constant: no stop sequence, not virtual,
 * not repeating, not inner, and the default signalling system. Since no stop sequence is set,
 * SignallingSystem.getSequenceForStop always falls back to getDefaultSequenceForStop for these
 * signals.
 */
package com.cyrilia.trilogy.regulations.signalling;

public enum StandardSignallingSignals implements SignallingSignal {
    EXIT_2_ASPECTS {
        @Override
        public SignalFunction getFunction() {
            return SignalFunction.EXIT;
        }
        @Override
        public SignalControl getControl() {
            return SignalControl.CONTROLLED;
        }
        @Override
        public SignalType getType() {
            return SignalType.MAIN_2_ASPECTS;
        }
    },

    /**
     * Returns the same function, control and type as EXIT_2_ASPECTS, so the two differ only as
     * enum constants.
     */
    MAIN_2_ASPECTS {
        @Override
        public SignalFunction getFunction() {
            return SignalFunction.EXIT;
        }
        @Override
        public SignalControl getControl() {
            return SignalControl.CONTROLLED;
        }
        @Override
        public SignalType getType() {
            return SignalType.MAIN_2_ASPECTS;
        }
    },

    /**
     * The only automatic constant; as a route's starting signal it yields a default release time
     * of 3 seconds instead of the 6 given for controlled signals.
     */
    DISTANT {
        @Override
        public SignalFunction getFunction() {
            return SignalFunction.DISTANT;
        }
        @Override
        public SignalControl getControl() {
            return SignalControl.AUTOMATIC;
        }
        @Override
        public SignalType getType() {
            return SignalType.DISTANT;
        }
    },

    COMBINED_3_ASPECTS {
        @Override
        public SignalFunction getFunction() {
            return SignalFunction.EXIT;
        }
        @Override
        public SignalControl getControl() {
            return SignalControl.CONTROLLED;
        }
        @Override
        public SignalType getType() {
            return SignalType.COMBINED_3_ASPECTS;
        }
    },

    COMBINED_4_ASPECTS {
        @Override
        public SignalFunction getFunction() {
            return SignalFunction.EXIT;
        }
        @Override
        public SignalControl getControl() {
            return SignalControl.CONTROLLED;
        }
        @Override
        public SignalType getType() {
            return SignalType.COMBINED_4_ASPECTS;
        }
    };

    @Override
    public SignalAspectSequence getStopAspectSequence() {
        // Returning null makes getSequenceForStop use the signalling system's default stop
        // sequence.
        return null;
    }

    @Override
    public boolean isVirtual() {
        return false;
    }

    @Override
    public boolean isRepeatNextSignalAspect() {
        return false;
    }

    @Override
    public boolean isInnerSignal() {
        return false;
    }

    @Override
    public SignallingSystem getSignallingSystem() {
        // Every constant belongs to the default signalling system, so the stop sequence chosen for
        // these signals comes from that system.
        return SignallingSystem.getDefault();
    }
}
