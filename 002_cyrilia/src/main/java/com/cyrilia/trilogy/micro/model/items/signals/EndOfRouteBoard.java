/*
 * Models an exit main signal that marks the end of a route. It always keeps closed for a station
 * stop, allows pass-through routes, looks one route ahead and never counts as an inner or common
 * exit signal. Its related objects include the next StopSignal ahead, reported through both
 * consumer forms. Route fetching uses its own evaluator. That evaluator marks a found stop signal
 * as ignored unless the path holds at least two StopSignals that are not end of route boards.
 */
package com.cyrilia.trilogy.micro.model.items.signals;

import com.cyrilia.trilogy.common.traversal.Path;
import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.micro.model.items.Edge;
import com.cyrilia.trilogy.micro.model.items.Signal;
import com.cyrilia.trilogy.micro.model.items.Vertex;
import com.cyrilia.trilogy.regulations.signalling.SignalFunction;
import com.cyrilia.trilogy.regulations.signalling.SignalType;
import com.cyrilia.trilogy.regulations.signalling.SignallingSystem;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

public class EndOfRouteBoard extends MainSignal implements WarningSignalTrait<StopSignal> {
    public EndOfRouteBoard(MicroModel model, Vertex vertex) {
        super(model, vertex, SignalFunction.EXIT);
    }

    public EndOfRouteBoard(StopSignal o) {
        super(o);
    }

    @Override
    public SignalType getType() {
        return SignalType.MAIN_2_ASPECTS;
    }

    @Override
    public int getLookaheadRoutes() {
        return 1;
    }

    @Override
    public boolean isKeepClosedForStationStop() {
        return true;
    }

    @Override
    public boolean isAllowPassThroughRoutes() {
        return true;
    }

    @Override
    public void applyToRelatedObjects(Consumer<Object> consumer) {
        super.applyToRelatedObjects(consumer);

        applyToNextSignal(realSignal -> {
            consumer.accept(realSignal);
        });
    }

    @Override
    public void applyToRelatedObjects(BiConsumer<Object, Object> consumer) {
        super.applyToRelatedObjects(consumer);

        applyToNextSignal(realSignal -> {
            // The two-argument form has no second object to pair with the next signal, so it
            // passes null.
            consumer.accept(realSignal, null);
        });
    }

    @Override
    public boolean hasDistantInfo() {
        return false;
    }

    @Override
    public Class<StopSignal> getNextSignalClass() {
        return StopSignal.class;
    }

    @Override
    protected RouteFetcherEvaluator createRouteFetcherEvaluator(SignallingSystem signallingSystem) {
        return new EndOfRouteBoardRouteFetcherEvaluator(signallingSystem);
    }

    @Override
    public boolean isCommonExitSignal() {
        return false;
    }

    @Override
    public boolean isCommonExitSignal(MicroRoute route) {
        return false;
    }

    @Override
    protected boolean calculateInnerSignal() {
        return false;
    }

    @Override
    public boolean isInnerSignalAvailable() {
        return false;
    }

    /**
     * createRouteFetcherEvaluator returns this evaluator in place of the default one whenever
     * route fetching starts from an end of route board.
     */
    private static class EndOfRouteBoardRouteFetcherEvaluator extends RouteFetcherEvaluator {
        public EndOfRouteBoardRouteFetcherEvaluator(SignallingSystem signallingSystem) {
            super(signallingSystem);
        }

        @Override
        protected boolean isIgnored(StopSignal stopSignal, Path<Vertex, Edge> path) {
            // Counts only StopSignals that are not end of route boards, so boards on the path are
            // skipped. Example: a path whose nodes carry one main signal and two boards counts 1,
            // so isIgnored returns true. With two main signals the count is 2 and it returns
            // false.
            int normalSignals = 0;
            for(Vertex vertex : path.nodes()) {
                Signal signal = vertex.getSignal();
                if (signal instanceof StopSignal && !(signal instanceof EndOfRouteBoard)) {
                    normalSignals++;
                }
            }

            return normalSignals <= 1;
        }
    }
}
