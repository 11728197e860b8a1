/*
 * Describes signal heads where each light has one fixed on/off color pair, so an aspect only
 * decides which positions are on, off or flashing. A shape holds its colors in position order and
 * maps each aspect to one state per position. Public methods take positions counted from 1 and
 * subtract one to index the lists. An aspect not registered directly is resolved on first use by
 * merging the states of its components, and the result is cached in the same map. isSupported
 * combines signal and route predicates with an aspect check that matches by code and by
 * signalling-system ancestry.
 */
package com.cyrilia.trilogy.regulations.signalling;

import com.google.common.base.Preconditions;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.apache.commons.math3.util.ArithmeticUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of a signal shape where the colors of each light are known in
 * advance (and then not influenced by the aspect used)
 */
public class FixedColorsSignalShapeSource<T extends SignallingSystem> extends AbstractSignalShapeSource<FixedColorsSignalShapeSource.FixedColorsSignalShape, T> implements SignalShapeSource {

    private final static Logger logger = LoggerFactory.getLogger(FixedColorsSignalShapeSource.class);

    protected FixedColorsSignalShapeSource(T signallingSystem) {
        super(signallingSystem);
    }

    protected final FixedColorsSignalShape addShape(String name, String displayName, String shortDescription) {
        return addShape(new FixedColorsSignalShape(name, displayName, shortDescription));
    }

    /**
     * Writes states straight into the list it was given, which withAspect then stores, so every
     * call edits that aspect's states.
     */
    private static class LightStateSetterImpl implements LightStateSetter {

        private final List<SignallingSignalLightState> statesList;

        public LightStateSetterImpl(List<SignallingSignalLightState> statesList) {
            this.statesList = statesList;
        }

        @Override
        public LightStateSetter on(int ... positions) {
            return set(SignallingSignalLightState.ON, positions);
        }

        @Override
        public LightStateSetter off(int ... positions) {
            return set(SignallingSignalLightState.OFF, positions);
        }

        @Override
        public LightStateSetter flashing(int ... positions) {
            return set(SignallingSignalLightState.FLASHING, positions);
        }

        /**
         * Positions are 1-based: position 1 sets index 0, and 0 or any number above the list
         * length throws IndexOutOfBoundsException. A later call overwrites an earlier one for the
         * same position.
         */
        public LightStateSetter set(SignallingSignalLightState state, int ... positions) {
            for (int position: positions) {
                statesList.set(position - 1, state);
            }
            return this;
        }

    }

    public static class FixedColorsSignalShape implements SignalShape {

        private final String code;
        private final String displayName;
        private final String shortDescription;

        /**
         * Holds only aspects registered through withAspect. Composite aspects computed later are
         * cached in aspectLightStates but are not added here.
         */
        private final Set<SignalAspect> displayableAspects = new HashSet<>();
        private final List<SignallingSignalLightColor> lightColors = new ArrayList<>();
        /**
         * One list per aspect, meant to be as long as lightColors, with index i holding position
         * i+1. It also caches the states computed for composite aspects.
         */
        private final Map<SignalAspect, List<SignallingSignalLightState>> aspectLightStates = new HashMap<>();
        /**
         * Every predicate must pass for a signal to be supported, so each further forTypes call
         * narrows the accepted types rather than widening them.
         */
        private final Set<Predicate<SignallingSignal>> signalPredicates = new HashSet<>();
        private final Set<Predicate<SignallingRoute>> routePredicates = new HashSet<>();

        protected FixedColorsSignalShape(String name, String displayName, String shortDescription) {
            this.code = name;
            this.displayName = displayName;
            this.shortDescription = shortDescription;
        }

        /**
         * Replaces all previous colors. Positions are numbered from 1 in the order given.
         */
        public FixedColorsSignalShape withLightColors(SignallingSignalLightColor ... colors) {
            lightColors.clear();
            lightColors.addAll(Arrays.asList(colors));
            return this;
        }

        public FixedColorsSignalShape withAspect(SignalAspect aspect, List<SignallingSignalLightState> states) {
            // Throws IllegalStateException if the aspect already has states, including states that
            // getLightStates cached earlier for a composite aspect. The list length is not checked
            // against the color count.
            Preconditions.checkState(!aspectLightStates.containsKey(aspect), "Duplicate aspect %s for shape %s", aspect, this.code);
            displayableAspects.add(aspect);
            aspectLightStates.put(aspect, states);
            return this;
        }

        public FixedColorsSignalShape withAspect(SignalAspect aspect, SignallingSignalLightState ... states) {
            return withAspect(aspect, Arrays.asList(states));
        }
    
        public FixedColorsSignalShape withAspect(SignalAspect aspect, Consumer<LightStateSetter> c) {
            // The list is sized from the colors set so far, so withLightColors must be called
            // first. Every position starts OFF, and only the positions the consumer names change.
            List<SignallingSignalLightState> statesList = new ArrayList<>(Collections.nCopies(lightColors.size(), SignallingSignalLightState.OFF));
            c.accept(new LightStateSetterImpl(statesList));
            return withAspect(aspect, statesList);
        }

        public FixedColorsSignalShape withSignalPredicate(Predicate<SignallingSignal> signalPredicate) {
            signalPredicates.add(signalPredicate);
            return this;
        }

        public FixedColorsSignalShape withRoutePredicate(Predicate<SignallingRoute> routePredicate) {
            routePredicates.add(routePredicate);
            return this;
        }

        /**
         * Accepts a signal whose type is identical to one of signalTypes. With no types given, no
         * signal passes.
         */
        public FixedColorsSignalShape forTypes(SignalType ... signalTypes) {
            signalPredicates.add(signal -> {
                for (SignalType signalType: signalTypes) {
                    if (signalType == signal.getType()) {
                        return true;
                    }
                }
                return false;
            });
            return this;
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
        public String getShortDescription() {
            return shortDescription;
        }

        @Override public String toString() { return code; }

        @Override
        public int getPositionsCount() {
            return lightColors.size();
        }

        @Override
        public Color getOffColor(int position) {
            return getLightColor(position).getOff();
        }

        @Override
        public boolean isHidden(int position) {
            return lightColors.get(position - 1).isHidden();
        }

        /**
         * Without a phase, any state other than OFF counts as on, including both flashing states.
         */
        @Override
        public boolean isOn(SignalAspect aspect, int position) {
            SignallingSignalLightState state = getLightState(aspect, position);
            return state.isOn();
        }

        @Override
        public boolean isOn(SignalAspect aspect, int position, int phase) {
            SignallingSignalLightState state = getLightState(aspect, position);
            return state.isOn(phase);
        }

        public SignallingSignalLightColor getLightColor(int position) {
            return lightColors.get(position - 1);
        }

        public SignallingSignalLightState getLightState(SignalAspect aspect, int position) {
            return getLightStates(aspect).get(position - 1);
        }

        @Override
        public Color getColor(SignalAspect aspect, int position, int phase) {
            SignallingSignalLightColor color = getLightColor(position);
            SignallingSignalLightState state = getLightState(aspect, position);
            return state.getColor(color, phase);
        }

        /**
         * Takes the least common multiple of the per-position phase counts, which are 1 or 2, so
         * the result is 1 or 2. For [ON, FLASHING] it goes lcm(1,1)=1, then lcm(1,2)=2.
         */
        @Override
        public int getPhaseCount(SignalAspect aspect) {
            int phaseCount = 1;
            for (SignallingSignalLightState lightState: getLightStates(aspect)) {
                phaseCount = ArithmeticUtils.lcm(phaseCount, lightState.getPhaseCount());
            }
            return phaseCount;
        }

        public List<SignallingSignalLightColor> getLightColors() {
            return lightColors;
        }

        public Map<SignalAspect, List<SignallingSignalLightState>> getAspectLightStates() {
            return aspectLightStates;
        }

        /**
         * Returns the stored list itself. A missing entry is computed and cached, so a later
         * withAspect call for that aspect fails as a duplicate.
         */
        public List<SignallingSignalLightState> getLightStates(SignalAspect aspect) {
            List<SignallingSignalLightState> states = aspectLightStates.get(aspect);
            if (states == null) {
                states = computeLightState(aspect);
                aspectLightStates.put(aspect, states);
            }
            return states;
        }

        private List<SignallingSignalLightState> computeLightState(SignalAspect aspect) {
            // Only composite aspects can be derived. Any other unregistered aspect throws
            // IllegalArgumentException.
            if (aspect.isComposite()) {
                List<SignallingSignalLightState> resultLightStates = new ArrayList<>(Collections.nCopies(lightColors.size(), SignallingSignalLightState.OFF));
                for (SignalAspect component: aspect.getComponents()) {
                    // The lookup is recursive, so a component that is itself composite is resolved
                    // and cached as well.
                    List<SignallingSignalLightState> componentLightStates = getLightStates(component);
                    for (int i = 0; i < componentLightStates.size(); i++) {
                        SignallingSignalLightState componentLightState = componentLightStates.get(i);
                        // Merges position by position with mix. Components [ON, OFF] and [OFF,
                        // FLASHING] give [ON, FLASHING], while ON against FLASHING at the same
                        // position throws.
                        resultLightStates.set(i, resultLightStates.get(i).mix(componentLightState));
                    }
                }
                return resultLightStates;
            }
            throw new IllegalArgumentException("Unsupported aspect: " + aspect.getCode());
        }

        @Override
        public boolean isSupported(SignallingSystem signallingSystem, SignallingSignal signallingSignal, Iterable<? extends SignalAspect> requiredAspects) {
            // A null signal skips both predicate sets, leaving only the aspect check.
            if (signallingSignal != null) {
                for (Predicate<SignallingSignal> signalPredicate: signalPredicates) {
                    if (!signalPredicate.test(signallingSignal)) {
                        return false;
                    }
                }
                for (Predicate<SignallingRoute> routePredicate: routePredicates) {
                    // Each route predicate must hold for every route of the signal. A signal
                    // without routes passes all of them.
                    for (SignallingRoute signallingRoute: signallingSignal.getSignallingRoutes()) {
                        if (!routePredicate.test(signallingRoute)) {
                            return false;
                        }
                    }
                }
            }
            // Every required aspect must be supported. An empty iterable passes.
            for (SignalAspect requiredAspect: requiredAspects) {
                if (!isSupported(requiredAspect)) {
                    return false;
                }
            }
            return true;
        }

        public Set<SignalAspect> getDisplayableAspects() {
            return displayableAspects;
        }

        /**
         * A composite counts as supported when each of its direct components is displayable.
         * Components are not expanded any further.
         */
        private boolean isSupported(SignalAspect requiredAspect) {
            if (isDisplayable(requiredAspect)) {
                return true;
            }
            if (requiredAspect.isComposite()) {
                for (SignalAspect requiredAspectComponent: requiredAspect.getComponents()) {
                    if (!isDisplayable(requiredAspectComponent)) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }

        private boolean isDisplayable(SignalAspect requiredAspect) {
            for (SignalAspect displayableAspect: displayableAspects) {
                // Aspects match by code text, not by object identity. The required aspect's system
                // must be the displayable aspect's system or descend from it, so an aspect from a
                // child system can use a parent system's entry.
                if (requiredAspect.getCode().equals(displayableAspect.getCode())
                        && requiredAspect.getSignallingSystem().isSameOrChildOf(displayableAspect.getSignallingSystem())) {
                    return true;
                }
            }
            return false;
        }

    }
    
    public static enum SignallingSignalLightState {
        ON, OFF, FLASHING, REVERSE_FLASHING;

        /**
         * OFF is neutral: OFF mixed with X gives X, and equal states give themselves. Any two
         * different lit states, such as FLASHING and REVERSE_FLASHING, throw
         * IllegalArgumentException.
         */
        public SignallingSignalLightState mix(SignallingSignalLightState other) {
            if (this == other) {
                return this;
            }
            if (this == OFF) {
                return other;
            }
            if (other == OFF) {
                return this;
            }
            throw new IllegalArgumentException("Incompatible states: " + this + " + " + other);
        }

        public Color getColor(SignallingSignalLightColor lightColor, int phase) {
            if (isOn(phase)) {
                return lightColor.getOn();
            } else {
                return lightColor.getOff();
            }
        }

        public boolean isOn() {
            return this != OFF;
        }

        /**
         * FLASHING is lit in phase 0 and REVERSE_FLASHING in phase 1, so the two alternate. ON is
         * lit in every phase and OFF in none.
         */
        public boolean isOn(int phase) {
            return this == ON
                    || (this == FLASHING && phase == 0)
                    || (this == REVERSE_FLASHING && phase == 1);
        }

        /**
         * Agrees with isOn(int): the flashing states need phases 0 and 1, while steady states need
         * only one phase.
         */
        public int getPhaseCount() {
            return this == FLASHING || this == REVERSE_FLASHING ? 2 : 1;
        }
    }

    public static interface SignallingSignalLightColor {

        boolean isHidden();

        Color getOn();

        Color getOff();
    }

    public interface LightStateSetter {

        LightStateSetter flashing(int ... positions);

        LightStateSetter off(int ... positions);

        LightStateSetter on(int ... positions);
    }
}
