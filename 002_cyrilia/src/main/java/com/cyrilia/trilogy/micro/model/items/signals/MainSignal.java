/*
 * Abstract stop signal that can start routes. Its constructors pass straight through to
 * StopSignal. It adds one search, getPathsToNextSignal, which calls the class-parameter form with
 * MainSignal.class as the kind of signal to stop at.
 */
package com.cyrilia.trilogy.micro.model.items.signals;

import com.cyrilia.trilogy.common.traversal.Traverser;
import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.items.Edge;
import com.cyrilia.trilogy.micro.model.items.Vertex;
import com.cyrilia.trilogy.regulations.signalling.SignalFunction;

/**
 * A stop signal that can start routes.
 */
public abstract class MainSignal extends StopSignal {

    public MainSignal(MicroModel model, Vertex vertex, SignalFunction function) {
        super(model, vertex, function);
    }

    public MainSignal(MicroModel model, Vertex vertex, SignalFunction function, boolean keepClosedForStationStop) {
        super(model, vertex, function, keepClosedForStationStop);
    }

    public MainSignal(StopSignal o) {
        super(o);
    }

    /**
     * The paths from this signal to the nearest main signals ahead.
     */
    public Traverser<Vertex, Edge> getPathsToNextSignal() {
        // Passing MainSignal.class stops each path at the first main signal ahead rather than at
        // any other signal kind.
        return getPathsToNextSignal(MainSignal.class);
    }
}
