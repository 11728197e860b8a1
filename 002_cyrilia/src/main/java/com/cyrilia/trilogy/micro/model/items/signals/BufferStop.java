/*
 * Models the virtual exit signal at a buffer stop vertex: a main signal fixed to the EXIT function
 * that reports type BUFFER_STOP, has no lookahead routes or distant information, and whose route
 * search rejects every path. Construction, deserialization and validation each force its settings
 * back into that shape before deferring to MainSignal.
 */
package com.cyrilia.trilogy.micro.model.items.signals;

import com.cyrilia.trilogy.common.traversal.Evaluation;
import com.cyrilia.trilogy.common.traversal.Path;
import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.MicroModelEntity;
import com.cyrilia.trilogy.micro.model.items.Edge;
import com.cyrilia.trilogy.micro.model.items.Vertex;
import com.cyrilia.trilogy.regulations.signalling.SignalFunction;
import com.cyrilia.trilogy.regulations.signalling.SignalType;
import com.cyrilia.trilogy.regulations.signalling.SignallingSystem;

import java.util.function.BiConsumer;

/**
 * Virtual exit signal for simulating reaching a buffer stop.
 * <ul>
 * <li> Owner: the vertex of the buffer stop itself. </li>
 * </ul>
 */
public class BufferStop
        extends MainSignal {

    public BufferStop(MicroModel model, Vertex owner) {
        super(model, owner, SignalFunction.EXIT, false);
        setName(Bundle.bufferStop_DN());
    }

    /**
     * Converting from a StopSignal keeps its inherited state but overrides pass-through, function,
     * station-stop closing and aspect repeating with the buffer-stop values.
     */
    public BufferStop(StopSignal original) {
        super(original);
        super.setAllowPassThroughRoutes(false);
        super.setFunction(SignalFunction.EXIT);
        super.setKeepClosedForStationStop(false);
        super.setRepeatNextSignalAspect(false);
    }

    @Override
    public int getLookaheadRoutes() {
        return 0;
    }

    @Override
    public SignalType getType() {
        return SignalType.BUFFER_STOP;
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
                // Every path is excluded and pruned, so the route search neither keeps nor extends
                // any path and yields no routes.
                return Evaluation.EXCLUDE_AND_PRUNE;
            }

        };
    }

    @Override
    public Object readResolve() {
        super.readResolve();
        // Restores EXIT when a deserialized instance carries no function.
        if (getFunction() == null) {
            setFunction(SignalFunction.EXIT);
        }
        return this;
    }

    @Override
    public boolean validateAndFix(BiConsumer<MicroModelEntity, String> errorSink) {
        // Pass-through is cleared when the signal sits at a route boundary, and keep-closed is
        // cleared when unavailable, before MainSignal validation runs.
        if (isAllowPassThroughRoutes() && isAtRouteBoundary()) {
            if (isAtRouteBoundary()) {
                setAllowPassThroughRoutes(false);
            } else {
                errorSink.accept(this, "Buffer stop should not have passing routes.");
            }
        }
        if (!isKeepClosedForStationStopAvailable()) {
            setKeepClosedForStationStop(false);
        }
        return super.validateAndFix(errorSink);
    }

}
