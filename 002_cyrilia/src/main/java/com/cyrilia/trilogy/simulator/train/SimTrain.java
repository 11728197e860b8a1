/*
 * Contract for a simulated train: it spawns at an operation control point and exposes its speed
 * type, macro course, trainset, performances, driver state and current state. Optional
 * capabilities come from the abstract lookup(Class). The default helpers wrap that lookup and skip
 * or default when it returns null. Event listener methods and typed registries default to doing
 * nothing or being empty, so implementations must override them to take part.
 */
package com.cyrilia.trilogy.simulator.train;

import com.cyrilia.trilogy.Train;
import com.cyrilia.trilogy.macro.model.OperationControlPoint;
import com.cyrilia.trilogy.regulations.speedtypes.model.SpeedType;
import com.cyrilia.trilogy.simulation.MacroActualTrainCourse;
import com.cyrilia.trilogy.simulation.state.SimulationTrainReference;
import com.cyrilia.trilogy.simulator.ReferenceableSimEntity;
import com.cyrilia.trilogy.simulator.SimTypedEventsListenerRegistry;
import com.cyrilia.trilogy.simulator.TypedListenerRegistrySource;
import com.cyrilia.trilogy.simulator.train.dynamics.SimTrainset;

import java.util.Collections;
import java.util.function.Consumer;
import java.util.function.Function;

public interface SimTrain extends Train, ReferenceableSimEntity<SimulationTrainReference>, TypedListenerRegistrySource {
    
    void spawnTrain(double time, OperationControlPoint startPoint);
    
    SpeedType getSpeedType();
    
    MacroActualTrainCourse getMacroTrain();
    
    SimTrainset getCurrentTrainset();
    
    <T> T lookup(Class<T> resultType);
    
    default <T, U> U lookupApply(Class<T> resultType, Function<T, U> f) {
        T obj = lookup(resultType);
        // This returns null both when the lookup finds nothing and when f itself returns null, and
        // callers cannot tell the two apart.
        return (obj != null) ? f.apply(obj) : null;
    }
    
    default <T, U> U lookupApply(Class<T> resultType, Function<T, U> f, U defaultValue) {
        T obj = lookup(resultType);
        // defaultValue is used only when the lookup finds nothing; if f returns null, the result
        // is null.
        return (obj != null) ? f.apply(obj) : defaultValue;
    }
    
    default <T> void lookup(Class<T> resultType, Consumer<T> c) {
        T obj = lookup(resultType);
        // The consumer is never called when the capability is absent.
        if (obj != null)
            c.accept(obj);
    }
    
    String getDriverState();
    
    String getDriverStateDescription();
    
    SimTrainPerformances getPerformances();
    
    SimTrainState getCurrentState();
    
    @Override
    default Iterable<SimTypedEventsListenerRegistry> getTypedListenerRegistries() {
        return Collections.emptyList();
    }
    
    /**
     * The default discards the listener, so on an implementation that does not override it,
     * listeners such as the route checker receive no events.
     */
    default void addEventListener(SimTrainEventListener eventListener) {}
    
    default void removeEventListener(SimTrainEventListener eventListener) {}
    
    /**
     * All callbacks default to no-ops, so a listener overrides only the events it needs.
     */
    interface SimTrainEventListener {
        
        default void spawned(SimTrain self, double time) {}
        
        default void restarted(SimTrain self, double time) {}
        
        default void killed(SimTrain self, double time) {}
        
    }

}
