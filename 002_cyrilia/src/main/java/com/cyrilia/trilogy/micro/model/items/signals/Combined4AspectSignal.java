/*
 * Models a main signal with four aspects that also warns of the next StopSignal ahead. It reports
 * that signal among its related objects, looks three routes ahead and carries distant information.
 * It finds paths to the next signal with the WarningSignalTrait default.
 */
package com.cyrilia.trilogy.micro.model.items.signals;

import com.cyrilia.trilogy.common.traversal.Traverser;
import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.items.Edge;
import com.cyrilia.trilogy.micro.model.items.Vertex;
import com.cyrilia.trilogy.regulations.signalling.SignalFunction;
import com.cyrilia.trilogy.regulations.signalling.SignalType;

import java.util.function.Consumer;

public class Combined4AspectSignal extends MainSignal implements WarningSignalTrait<StopSignal> {
    public Combined4AspectSignal(MicroModel model, Vertex vertex, SignalFunction function) {
        super(model, vertex, function);
    }

    public Combined4AspectSignal(MicroModel model, Vertex vertex, SignalFunction function,
            boolean keepClosedForStationStop) {
        super(model, vertex, function, keepClosedForStationStop);
    }

    public Combined4AspectSignal(StopSignal o) {
        super(o);
    }

    @Override
    public SignalType getType() {
        return SignalType.COMBINED_4_ASPECTS;
    }

    @Override
    public Traverser<Vertex, Edge> getPathsToNextSignal() {
        // Explicitly picks the WarningSignalTrait default for finding paths to the next StopSignal
        // instead of the version inherited through MainSignal. Combined3AspectSignal has no such
        // override.
        return WarningSignalTrait.super.getPathsToNextSignal();
    }

    @Override
    public void applyToRelatedObjects(Consumer<Object> consumer) {
        super.applyToRelatedObjects(consumer);

        applyToNextSignal(consumer);
    }

    @Override
    public Class<StopSignal> getNextSignalClass() {
        return StopSignal.class;
    }

    @Override
    public int getLookaheadRoutes() {
        // This is one route more than the three-aspect variant (2) and two more than
        // Main2AspectSignal (1).
        return 3;
    }

    @Override
    public boolean hasDistantInfo() {
        return true;
    }
}
