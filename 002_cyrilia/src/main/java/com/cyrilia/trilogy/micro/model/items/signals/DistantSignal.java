/*
 * Base for signals that announce the next StopSignal ahead instead of stopping trains themselves.
 * Function, control, distant info, the next-signal class and related-object reporting are final.
 * So every subclass is automatic, has the DISTANT function and is linked to the next StopSignal,
 * and subclasses choose only the signal type. There is no stop aspect, so asking for the stop
 * aspect sequence is refused. No route starts here either: the signal only reports routes that
 * pass its vertex.
 */
package com.cyrilia.trilogy.micro.model.items.signals;

import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.micro.model.items.Vertex;
import com.cyrilia.trilogy.regulations.signalling.SignalAspectSequence;
import com.cyrilia.trilogy.regulations.signalling.SignalControl;
import com.cyrilia.trilogy.regulations.signalling.SignalFunction;

import java.util.Collections;
import java.util.function.Consumer;

public abstract class DistantSignal extends MovementAuthoritySignal implements WarningSignalTrait<StopSignal> {
    public DistantSignal(MicroModel model, Vertex vertex) {
        super(model, vertex);
    }

    public DistantSignal(DistantSignal o) {
        super(o);
    }

    @Override
    public final boolean hasDistantInfo() {
        return true;
    }

    @Override
    public boolean isRepeatNextSignalAspect() {
        return false;
    }

    @Override
    public boolean isInnerSignal() {
        return false;
    }

    @Override
    public final SignalFunction getFunction() {
        return SignalFunction.DISTANT;
    }

    @Override
    public final SignalControl getControl() {
        return SignalControl.AUTOMATIC;
    }

    @Override
    public final SignalAspectSequence getStopAspectSequence() {
        // Callers must check the signal kind first, because asking any distant signal for a stop
        // aspect always throws.
        throw new UnsupportedOperationException("STOP aspect not available");
    }

    @Override
    public final void applyToRelatedObjects(Consumer<Object> consumer) {
        super.applyToRelatedObjects(consumer);

        applyToNextSignal(consumer);
    }

    @Override
    public final Class<StopSignal> getNextSignalClass() {
        return StopSignal.class;
    }

    @Override
    public Iterable<MicroRoute> doFindOutgoingMicroRoutes() {
        // No route begins at a distant signal, so this is always an empty set. Route lookups for
        // it rely on the passing routes below.
        return Collections.emptySet();
    }

    @Override
    public Iterable<MicroRoute> doFindPassingMicroRoutes() {
        // The routes running through this signal's vertex are the ones it stands on.
        return vertex.findPassingRoutes();
    }
}
