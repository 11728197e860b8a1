/*
 * Models a stop signal that marks the limit of shunting movements. It is an exit signal that keeps
 * closed for station stops, allows pass-through routes and gets a localized default name. Its
 * route fetcher rejects every path, and it looks no routes ahead and carries no distant
 * information. Loaded instances that lack a function are given EXIT.
 */
package com.cyrilia.trilogy.micro.model.items.signals;

import com.cyrilia.trilogy.common.traversal.Evaluation;
import com.cyrilia.trilogy.common.traversal.Path;
import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.items.Edge;
import com.cyrilia.trilogy.micro.model.items.Vertex;
import com.cyrilia.trilogy.regulations.signalling.SignalFunction;
import com.cyrilia.trilogy.regulations.signalling.SignalType;
import com.cyrilia.trilogy.regulations.signalling.SignallingSystem;

public class LimitOfShuntSignal extends StopSignal {
    public LimitOfShuntSignal(MicroModel model, Vertex vertex) {
        super(model, vertex, SignalFunction.EXIT, true);
        setAllowPassThroughRoutes(true);
        setName(Bundle.limitOfShunt_DN());
    }

    public LimitOfShuntSignal(StopSignal o) {
        // Converting another stop signal replaces its settings with this kind's fixed ones: EXIT
        // function, kept closed for station stops, and no repeating of the next signal's aspect.
        super(o);
        super.setFunction(SignalFunction.EXIT);
        super.setKeepClosedForStationStop(true);
        super.setRepeatNextSignalAspect(false);
    }

    @Override
    public int getLookaheadRoutes() {
        return 0;
    }

    @Override
    public SignalType getType() {
        return SignalType.LIMIT_OF_SHUNT;
    }

    @Override
    public boolean hasDistantInfo() {
        return false;
    }

    @Override
    protected RouteFetcherEvaluator createRouteFetcherEvaluator(SignallingSystem signallingSystem) {
        return new RouteFetcherEvaluator(signallingSystem) {
            @Override
            public Evaluation evaluate(Path<Vertex, Edge> path) {
                // Every path is excluded and pruned, so a route search starting from this signal
                // collects no path and goes no further.
                return Evaluation.EXCLUDE_AND_PRUNE;
            }
        };
    }

    @Override
    public Object readResolve() {
        super.readResolve();

        // Data loaded without a function comes back null, and this restores the EXIT value the
        // constructors set.
        if (getFunction() == null) {
            setFunction(SignalFunction.EXIT);
        }

        return this;
    }
}
