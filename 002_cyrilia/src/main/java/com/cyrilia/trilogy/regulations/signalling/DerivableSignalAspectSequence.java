/*
 * Chooses which aspect sequence applies to a signal by testing rules, each pairing a predicate
 * over the signal's type and the next signal's aspect with a target sequence. The with... methods
 * and the builder returned by when add rules to two insertion-ordered maps: derive reads one and
 * repeat reads the other. Each lookup walks its map in registration order and hands off to the
 * first matching rule's sequence by calling its derive method. When no rule matches, the result is
 * this sequence itself. The static factories build matchers, and when joins them into a single
 * rule.
 */
package com.cyrilia.trilogy.regulations.signalling;

import com.google.common.base.Preconditions;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;

/**
 * Representation of a signal aspect sequence that can be automatically derived
 * from the aspect of another signal.
 *
 */
public class DerivableSignalAspectSequence extends StandardSignalAspectSequence {

    /**
     * Rules for derive, kept in registration order so earlier rules win. Most keys are fresh
     * lambdas, so registering the same condition twice through the typed overloads adds a second
     * entry, and the first one always shadows it.
     */
    private final Map<BiFunction<SignalType, SignalAspect, Boolean>, StandardSignalAspectSequence> derivedSequences = new LinkedHashMap<>();
    /**
     * Rules for repeat, tested in the same first-match, registration order as derivedSequences.
     */
    private final Map<BiFunction<SignalType, SignalAspect, Boolean>, StandardSignalAspectSequence> repeatedSequences = new LinkedHashMap<>();

    public DerivableSignalAspectSequence(String code, String name, SignallingSystem signallingSystem, SignalAspect... aspects) {
        super(code, name, signallingSystem, aspects);
    }

    public DerivableSignalAspectSequence(String name, SignallingSystem signallingSystem, SignalAspect... aspects) {
        super(name, signallingSystem, aspects);
    }

    public DerivableSignalAspectSequence withDerivedSequence(SignalAspectType requiredSignalAspectType, SignalAspectType nextAspectType, StandardSignalAspectSequence fallbackSequence) {
        // The signal type must offer the required aspect type, and the next aspect's type must be
        // nextAspectType, compared by identity.
        derivedSequences.put(
                (signalType, aspect) -> signalType.isAspectTypePresent(requiredSignalAspectType) && aspect.getType() == nextAspectType,
                fallbackSequence);
        return this;
    }

    public DerivableSignalAspectSequence withDerivedSequence(SignalType requiredSignalType, StandardSignalAspectSequence fallbackSequence) {
        derivedSequences.put((signalType, aspect) -> signalType.equals(requiredSignalType), fallbackSequence);
        return this;
    }

    public DerivableSignalAspectSequence withDerivedSequence(SignalType requiredSignalType, SignalAspect nextSignalAspect, StandardSignalAspectSequence fallbackSequence) {
        derivedSequences.put((signalType, aspect) -> signalType.equals(requiredSignalType) && aspect.matches(nextSignalAspect), fallbackSequence);
        return this;
    }

    public DerivableSignalAspectSequence withDerivedSequence(SignalAspect nextSignalAspect, StandardSignalAspectSequence fallbackSequence) {
        derivedSequences.put((signalType, aspect) -> aspect.matches(nextSignalAspect), fallbackSequence);
        return this;
    }

    public DerivableSignalAspectSequence withDerivedSequence(SignalAspectType nextSignalAspectType, StandardSignalAspectSequence fallbackSequence) {
        derivedSequences.put((signalType, aspect) -> aspect.getType().equals(nextSignalAspectType), fallbackSequence);
        return this;
    }

    /**
     * The given predicate is the key itself. Passing the same predicate instance again replaces
     * its target but keeps its original place in the order.
     */
    public DerivableSignalAspectSequence withDerivedSequence(BiFunction<SignalType, SignalAspect, Boolean> predicate, StandardSignalAspectSequence fallbackSequence) {
        derivedSequences.put(predicate, fallbackSequence);
        return this;
    }

    public DerivableSignalAspectSequence withRepeatedSequence(SignalAspectType requiredSignalAspectType, SignalAspectType nextAspectType, StandardSignalAspectSequence repeatedSequence) {
        repeatedSequences.put((signalType, nextSignalAspect) -> signalType.isAspectTypePresent(requiredSignalAspectType) && nextSignalAspect.getType() == nextAspectType, repeatedSequence);
        return this;
    }

    public DerivableSignalAspectSequence withRepeatedSequence(SignalType requiredSignalType, StandardSignalAspectSequence fallbackSequence) {
        repeatedSequences.put((signalType, nextSignalAspect) -> signalType.equals(requiredSignalType), fallbackSequence);
        return this;
    }

    public DerivableSignalAspectSequence withRepeatedSequence(SignalAspect nextSignalAspect, StandardSignalAspectSequence fallbackSequence) {
        repeatedSequences.put((type, aspect) -> aspect.matches(nextSignalAspect), fallbackSequence);
        return this;
    }

    public DerivableSignalAspectSequence withRepeatedSequence(SignalAspectType nextSignalAspectType, StandardSignalAspectSequence fallbackSequence) {
        repeatedSequences.put((type, aspect) -> aspect.getType().equals(nextSignalAspectType), fallbackSequence);
        return this;
    }

    public DerivableSignalAspectSequence withRepeatedSequence(BiFunction<SignalType, SignalAspect, Boolean> predicate, StandardSignalAspectSequence fallbackSequence) {
        repeatedSequences.put(predicate, fallbackSequence);
        return this;
    }

    public DerivableSignalAspectSequence withForwardSequence(StandardSignalAspectSequence forwardSequence) {
        // Matches any next aspect whenever the signal type is distant. It goes into the derive
        // map, so it competes with the withDerivedSequence rules purely by registration order.
        derivedSequences.put((signalType, nextSignalAspect) -> signalType.isDistant(), forwardSequence);
        return this;
    }

    @Override
    public SignalAspectSequence derive(SignalType signalType, SignalAspect nextSignalAspect) {
        // Example: after withDerivedSequence(APPROACH type, A) and then withForwardSequence(B), a
        // distant signal facing an APPROACH aspect gets A.derive(...), because the first rule is
        // tested first.
        for (Map.Entry<BiFunction<SignalType, SignalAspect, Boolean>, StandardSignalAspectSequence> entry : derivedSequences.entrySet()) {
            if (entry.getKey().apply(signalType, nextSignalAspect)) {
                return entry.getValue().derive(signalType, nextSignalAspect);
            }
        }
        return this;
    }

    @Override
    public SignalAspectSequence repeat(SignalType signalType, SignalAspect nextSignalAspect) {
        for (Map.Entry<BiFunction<SignalType, SignalAspect, Boolean>, StandardSignalAspectSequence> entry : repeatedSequences.entrySet()) {
            if (entry.getKey().apply(signalType, nextSignalAspect)) {
                // The matched target is called through its derive method with the same arguments,
                // as in derive above.
                return entry.getValue().derive(signalType, nextSignalAspect);
            }
        }
        return this;
    }

    /**
     * Starts a rule whose matchers must all hold. The rule only takes effect once sequence(...) is
     * called on the returned builder. Giving no matchers fails the builder's argument check with
     * IllegalArgumentException.
     */
    public DerivableSignalAspectSequenceBuilder when(DerivableSignalAspectSequenceMatcher ... matchers) {
        return new DerivableSignalAspectSequenceBuilder(matchers);
    }

    /**
     * Matches when the signal type is identical to one of types. With no types given, it never
     * matches.
     */
    public static DerivableSignalAspectSequenceMatcher signalType(SignalType ... types) {
        return (t, u) -> {
            for (SignalType type: types) {
                if (t == type) {
                    return true;
                }
            }
            return false;
        };
    }

    /**
     * Matches only next aspects that are SignalAspectFromSequence instances whose sequence is this
     * exact object. Every other kind of aspect gives false.
     */
    public static DerivableSignalAspectSequenceMatcher sequence(SignalAspectSequence sequence) {
        return (t, u) -> {
            if (u instanceof SignalAspectFromSequence) {
                return ((SignalAspectFromSequence) u).getSequence() == sequence;
            } else {
                return false;
            }
        };
    }

    /**
     * True when the next aspect matches any listed aspect through matches. An empty list always
     * gives false.
     */
    public static DerivableSignalAspectSequenceMatcher nextSignalAspect(SignalAspect ... aspects) {
        return (t, u) -> {
            for (SignalAspect aspect: aspects) {
                if (u.matches(aspect)) {
                    return true;
                }
            }
            return false;
        };
    }

    public static DerivableSignalAspectSequenceMatcher nextSignalAspectType(SignalAspectType ... types) {
        return (t, u) -> {
            for (SignalAspectType type: types) {
                if (u.getType() == type) {
                    return true;
                }
            }
            return false;
        };
    }

    @FunctionalInterface public interface DerivableSignalAspectSequenceMatcher extends BiFunction<SignalType, SignalAspect, Boolean> { }

    /**
     * An inner, non-static class, so each builder writes into the derive map of the sequence whose
     * when call created it.
     */
    public class DerivableSignalAspectSequenceBuilder {

        private final BiFunction<SignalType, SignalAspect, Boolean> matcher;

        public DerivableSignalAspectSequenceBuilder(BiFunction<SignalType, SignalAspect, Boolean> matcher) {
            this.matcher = matcher;
        }

        public DerivableSignalAspectSequenceBuilder(DerivableSignalAspectSequenceMatcher ... matchers) {
            Preconditions.checkArgument(matchers.length >= 1);
            this.matcher = createMatcher(matchers);
        }

        /**
         * A single matcher is used as is. Several are joined into an AND that stops at the first
         * false, so the matchers after it are not evaluated.
         */
        private BiFunction<SignalType, SignalAspect, Boolean> createMatcher(DerivableSignalAspectSequenceMatcher ... matchers) {
            Preconditions.checkArgument(matchers.length >= 1);
            if (matchers.length == 1) {
                return matchers[0];
            }
            return (t, u) -> {
                for (DerivableSignalAspectSequenceMatcher matcher: matchers) {
                    if (!matcher.apply(t, u)) {
                        return false;
                    }
                }
                return true;
            };
        }

        /**
         * Registers the combined matcher as a derive rule, then returns the enclosing sequence so
         * that chained with... calls continue on it.
         */
        public DerivableSignalAspectSequence sequence(StandardSignalAspectSequence derivedSequence) {
            derivedSequences.put(matcher, derivedSequence);
            return DerivableSignalAspectSequence.this;
        }
    }

}
