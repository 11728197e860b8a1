/*
 * Builds a signal aspect by chained configuration rather than by subclassing. The static factories
 * fix the aspect type, and the with methods each add to the aspect's own collections and return
 * the same instance, so calls can be chained after creation. getFallback reads the two fallback
 * maps, and isAvailableOnRoute combines the route predicates. The collections are filled after
 * construction, so an aspect is only complete once its chain of with calls has run.
 */
package com.cyrilia.trilogy.regulations.signalling;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * A signal aspect defined through fallbacks, components and route conditions, without the need of subtypes of the
 * {@link SignalAspect} interface. The {@link #deriveNextAspect(SignalType, SignalAspect, SignallingRoute) derivation
 * method} always selects the best signal allowed, and the aspect is
 * {@link #isAvailableOnRoute(SignallingRoute) available on a route} only if all its conditions are met.<br>
 * Fallbacks by signal type are checked before fallbacks by aspect type.
 */
public class StandardSignalAspect extends AbstractSignalAspect implements SignalAspect {

    /**
     * This constructor takes no separate code and is the one used by the name-only factory methods
     * below.
     */
    protected StandardSignalAspect(String name, SignalAspectType type, int priority, SignallingSystem signallingSystem) {
        super(name, type, priority, signallingSystem);
    }

    public StandardSignalAspect(String code, String name, SignalAspectType type, int priority, SignallingSystem signallingSystem) {
        super(code, name, type, priority, signallingSystem);
    }

    public static StandardSignalAspect stop(String name, int priority, SignallingSystem signallingSystem) {
        return new StandardSignalAspect(name, SignalAspectType.STOP, priority, signallingSystem);
    }

    public static StandardSignalAspect proceed(String name, int priority, SignallingSystem signallingSystem) {
        return new StandardSignalAspect(name, SignalAspectType.PROCEED, priority, signallingSystem);
    }

    public static StandardSignalAspect approach(String name, int priority, SignallingSystem signallingSystem) {
        return new StandardSignalAspect(name, SignalAspectType.APPROACH, priority, signallingSystem);
    }

    public static StandardSignalAspect advancedApproach(String name, int priority, SignallingSystem signallingSystem) {
        return new StandardSignalAspect(name, SignalAspectType.ADVANCED_APPROACH, priority, signallingSystem);
    }

    public static StandardSignalAspect stop(String code, String name, int priority, SignallingSystem signallingSystem) {
        return new StandardSignalAspect(code, name, SignalAspectType.STOP, priority, signallingSystem);
    }

    public static StandardSignalAspect proceed(String code, String name, int priority, SignallingSystem signallingSystem) {
        return new StandardSignalAspect(code, name, SignalAspectType.PROCEED, priority, signallingSystem);
    }

    public static StandardSignalAspect approach(String code, String name, int priority, SignallingSystem signallingSystem) {
        return new StandardSignalAspect(code, name, SignalAspectType.APPROACH, priority, signallingSystem);
    }

    public static StandardSignalAspect advancedApproach(String code, String name, int priority, SignallingSystem signallingSystem) {
        return new StandardSignalAspect(code, name, SignalAspectType.ADVANCED_APPROACH, priority, signallingSystem);
    }

    /**
     * Returns the best allowed aspect unchanged, ignoring the signal type and the route, so the
     * aspect shown is exactly what the caller already selected.
     */
    @Override
    public SignalAspect deriveNextAspect(SignalType signalType, SignalAspect bestAllowedAspect, SignallingRoute outgoingRoute) {
        return bestAllowedAspect;
    }

    /**
     * LinkedHashMap keeps registration order, which decides which aspect-type fallback wins in
     * getFallback; registering a key again replaces its value but keeps its original position.
     */
    private final Map<SignalAspectType, SignalAspect> fallbacksByAspectType = new LinkedHashMap<>();
    private final Map<SignalType, SignalAspect> fallbacksBySignalType = new LinkedHashMap<>();
    /**
     * Sets ignore duplicate components and have no defined order.
     */
    private final Set<SignalAspect> components = new HashSet<>();
    private final Set<SignalAspect> cabSignallingComponents = new HashSet<>();
    /**
     * Predicates are kept by identity, so two separately written lambdas with the same logic are
     * both kept and both tested.
     */
    private final Set<Predicate<SignallingRoute>> conditions = new HashSet<>();

    /**
     * A second call with the same aspect type replaces the earlier fallback.
     */
    public StandardSignalAspect withFallback(SignalAspectType requiredSignalAspectType, SignalAspect signalAspect) {
        fallbacksByAspectType.put(requiredSignalAspectType, signalAspect);
        return this;
    }

    public StandardSignalAspect withFallback(SignalType requiredSignalType, SignalAspect signalAspect) {
        fallbacksBySignalType.put(requiredSignalType, signalAspect);
        return this;
    }

    public StandardSignalAspect withComponent(SignalAspect component) {
        components.add(component);
        return this;
    }

    /**
     * Passing no arguments leaves the components unchanged.
     */
    public StandardSignalAspect withComponents(SignalAspect... components) {
        for (SignalAspect component : components) {
            this.components.add(component);
        }
        return this;
    }

    public StandardSignalAspect withCabSignallingComponent(SignalAspect component) {
        cabSignallingComponents.add(component);
        return this;
    }

    public StandardSignalAspect withCabSignallingComponents(SignalAspect... components) {
        for (SignalAspect component : components) {
            this.cabSignallingComponents.add(component);
        }
        return this;
    }

    public StandardSignalAspect withCondition(Predicate<SignallingRoute> condition) {
        conditions.add(condition);
        return this;
    }

    /**
     * Returns the internal set itself, so any change made through it alters this aspect.
     */
    @Override
    public Set<SignalAspect> getComponents() {
        return components;
    }

    @Override
    public Set<SignalAspect> getCabSignallingComponents() {
        return cabSignallingComponents;
    }

    /**
     * Exact signal-type fallbacks win first; otherwise the first registered aspect-type fallback
     * whose type the signal can show is returned. For example, with fallbacks registered for
     * APPROACH then STOP and a signal type showing both, the APPROACH fallback is returned. With a
     * null signal type, the first loop finds nothing and the second throws NullPointerException as
     * soon as any aspect-type fallback exists.
     */
    @Override
    public SignalAspect getFallback(SignalType signalType) {
        for (Map.Entry<SignalType, SignalAspect> entry : fallbacksBySignalType.entrySet()) {
            if (entry.getKey().equals(signalType)) {
                return entry.getValue();
            }
        }
        for (Map.Entry<SignalAspectType, SignalAspect> entry : fallbacksByAspectType.entrySet()) {
            if (signalType.isAspectTypePresent(entry.getKey()))
                return entry.getValue();
        }
        return null;
    }

    @Override
    public boolean isAvailableOnRoute(SignallingRoute outgoingRoute) {
        // All predicates must pass; with no conditions the aspect is available on every route.
        // Testing stops at the first failure, in the set's unspecified order.
        for (Predicate<SignallingRoute> condition : conditions) {
            if (!condition.test(outgoingRoute)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Always false for this type.
     */
    @Override
    public boolean isPartOfSequence() {
        return false;
    }

}
