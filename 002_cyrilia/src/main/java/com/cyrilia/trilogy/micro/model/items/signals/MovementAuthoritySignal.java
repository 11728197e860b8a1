/*
 * Base for signals that give movement authority. Each one has a main signalling system, taken at
 * construction from the model's editable system for its type or from the default when there is no
 * model. It may also support a set of additional systems. The supported systems are the main one
 * first, then the additional ones; adding a system that is new fires a change event. The route and
 * path callbacks are empty hooks, and the public route searches delegate to abstract methods.
 */
package com.cyrilia.trilogy.micro.model.items.signals;

import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.MicroPath;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.micro.model.items.Signal;
import com.cyrilia.trilogy.micro.model.items.Vertex;
import com.cyrilia.trilogy.regulations.signalling.SignalAspect;
import com.cyrilia.trilogy.regulations.signalling.SignallingSignal;
import com.cyrilia.trilogy.regulations.signalling.SignallingSystem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * A signal giving movement authority to trains: it has a main signalling system, may support
 * further ones, and shows the aspects of the routes it starts or lies on.
 */
public abstract class MovementAuthoritySignal extends Signal implements SignallingSignal {

    public static final String PROP_MAIN_SIGNALLING_SYSTEM = "mainSignallingSystem";
    public static final String PROP_ADDITIONAL_SIGNALLING_SYSTEMS = "additionalSignallingSystems";

    /**
     * Also returned by getSignallingSystem, so the two getters always agree.
     */
    protected SignallingSystem mainSignallingSystem;

    /**
     * Replaced by a new set, not changed in place, when a system is added, so the old set handed
     * to listeners stays as it was.
     */
    private Set<SignallingSystem> additionalSignallingSystems = new HashSet<>();

    protected boolean virtual;

    /**
     * Zero unless set elsewhere.
     */
    private int sightDistance;

    private List<CustomAspectSequence> customAspectSequences = new ArrayList<>();

    public MovementAuthoritySignal(MicroModel model, Vertex vertex) {
        super(model, vertex);
        // Without a model the default system is used; otherwise the model supplies the editable
        // system for this signal's type.
        mainSignallingSystem = model == null ? SignallingSystem.getDefault() : model.getEditableSignallingSystem(getType());
    }

    public MovementAuthoritySignal(MovementAuthoritySignal o) {
        super(o);
        mainSignallingSystem = o.mainSignallingSystem;
        // Goes through the getter, so a null set on the source copies as empty.
        additionalSignallingSystems.addAll(o.getAdditionalSignallingSystems());
        virtual = o.virtual;
        sightDistance = o.sightDistance;
    }

    @Override
    public Object readResolve() {
        if (additionalSignallingSystems == null) {
            additionalSignallingSystems = new HashSet<>();
        }
        if (customAspectSequences == null) {
            customAspectSequences = new ArrayList<>();
        }
        return super.readResolve();
    }

    public SignallingSystem getMainSignallingSystem() {
        return mainSignallingSystem;
    }

    @Override
    public SignallingSystem getSignallingSystem() {
        return mainSignallingSystem;
    }

    public boolean hasMainSignallingSystem(SignallingSystem signallingSystem) {
        return Objects.equals(mainSignallingSystem, signallingSystem);
    }

    private Set<SignallingSystem> getAdditionalSignallingSystems() {
        // Gives an empty set for null, but returns the live field when it is present.
        return additionalSignallingSystems == null ? new HashSet<>() : additionalSignallingSystems;
    }

    /**
     * The main signalling system first, then the additional ones.
     */
    public Set<SignallingSystem> getSupportedSignallingSystems() {
        // A LinkedHashSet keeps the main system first; a main system also listed as additional
        // appears only once.
        Set<SignallingSystem> signallingSystems = new LinkedHashSet<>();
        if (mainSignallingSystem != null) {
            signallingSystems.add(mainSignallingSystem);
        }
        signallingSystems.addAll(getAdditionalSignallingSystems());
        return signallingSystems;
    }

    public boolean isSignallingSystemSupported(SignallingSystem signallingSystem) {
        return getSupportedSignallingSystems().contains(signallingSystem);
    }

    public void addAdditionalSignallingSystem(SignallingSystem signallingSystem) {
        // Example: main X, additional {Y}. Adding X or Y does nothing. Adding Z fires old {Y} and
        // new {Y, Z}.
        if (!isSignallingSystemSupported(signallingSystem)) {
            Set<SignallingSystem> oldAdditionalSignallingSystems = new HashSet<>(getAdditionalSignallingSystems());
            additionalSignallingSystems = new HashSet<>(oldAdditionalSignallingSystems);
            additionalSignallingSystems.add(signallingSystem);
            propertyChangeSupport.firePropertyChange(PROP_ADDITIONAL_SIGNALLING_SYSTEMS, oldAdditionalSignallingSystems,
                    new HashSet<>(additionalSignallingSystems));
        }
    }

    /**
     * The main signalling system can't be taken away from the signal.
     */
    public boolean isSignallingSystemRequired(SignallingSystem signallingSystem) {
        // Only the main system counts; additional systems are never required.
        return hasMainSignallingSystem(signallingSystem);
    }

    @Override
    public boolean isVirtual() {
        return virtual;
    }

    /**
     * The distance from which the signal can be seen by a driver.
     */
    public int getSightDistance() {
        return sightDistance;
    }

    public MacroStation getMacroStation() {
        // Null when the signal is not placed on a vertex.
        return vertex == null ? null : vertex.getMacroStation();
    }

    /**
     * Whether the aspect tells also about the next signal.
     */
    public abstract boolean hasDistantInfo();

    public abstract Iterable<MicroRoute> doFindOutgoingMicroRoutes();

    public abstract Iterable<MicroRoute> doFindPassingMicroRoutes();

    /**
     * Public entry points that delegate to the subclass searches.
     */
    public Iterable<MicroRoute> findOutgoingMicroRoutes() {
        return doFindOutgoingMicroRoutes();
    }

    public Iterable<MicroRoute> findPassingMicroRoutes() {
        return doFindPassingMicroRoutes();
    }

    /**
     * Hooks with empty bodies, for subclasses to override.
     */
    public void routeAdded(MicroRoute microRoute) {
    }

    public void routeModified(MicroRoute microRoute) {
    }

    public void routeDeleted(MicroRoute microRoute) {
    }

    public void pathAdded(MicroPath microPath) {
    }

    public void pathModified(MicroPath microPath) {
    }

    public void pathDeleted(MicroPath microPath) {
    }

    /**
     * An aspect shown by the signal on a route, depending on the aspect of the next signal, other
     * than the ones of its signalling system.
     */
    public static class CustomAspectSequence {
        private long routeId;
        private SignalAspect nextSignalAspect;
        private SignalAspect nextSignalCustomAspect;
        private SignalAspect signalAspect;

        public long getRouteId() {
            return routeId;
        }

        public SignalAspect getNextSignalAspect() {
            return nextSignalAspect;
        }

        public SignalAspect getNextSignalCustomAspect() {
            return nextSignalCustomAspect;
        }

        public SignalAspect getSignalAspect() {
            return signalAspect;
        }
    }
}
