/*
 * Models a main signal with three aspects that also warns of the next StopSignal ahead, so besides
 * its own related objects it reports that next stop signal. It looks two routes ahead and reports
 * distant information, unlike Main2AspectSignal, which looks one route ahead and has none.
 */
package com.cyrilia.trilogy.micro.model.items.signals;

import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.items.Vertex;
import com.cyrilia.trilogy.regulations.signalling.SignalFunction;
import com.cyrilia.trilogy.regulations.signalling.SignalType;

import java.util.function.Consumer;

public class Combined3AspectSignal extends MainSignal implements WarningSignalTrait<StopSignal> {
    public Combined3AspectSignal(MicroModel model, Vertex vertex, SignalFunction function) {
        super(model, vertex, function);
    }

    public Combined3AspectSignal(MicroModel model, Vertex vertex, SignalFunction function, boolean keepClosedForStationStop) {
        super(model, vertex, function, keepClosedForStationStop);
    }

    public Combined3AspectSignal(StopSignal o) {
        super(o);
    }

    @Override
    public SignalType getType() {
        return SignalType.COMBINED_3_ASPECTS;
    }

    @Override
    public void applyToRelatedObjects(Consumer<Object> consumer) {
        super.applyToRelatedObjects(consumer);

        // Adds the next StopSignal ahead, as found through WarningSignalTrait, to the objects
        // handed to the consumer.
        applyToNextSignal(consumer);
    }

    @Override
    public Class<StopSignal> getNextSignalClass() {
        return StopSignal.class;
    }

    @Override
    public int getLookaheadRoutes() {
        return 2;
    }

    @Override
    public boolean hasDistantInfo() {
        return true;
    }
}
