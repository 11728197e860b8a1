/*
 * Models the plain two-aspect main signal. It looks one route ahead, carries no distant
 * information and, unlike the combined signals, doesn't report a next stop signal. Its
 * constructors forward the function and an optional keep-closed flag, or convert another
 * StopSignal.
 */
package com.cyrilia.trilogy.micro.model.items.signals;

import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.items.Vertex;
import com.cyrilia.trilogy.regulations.signalling.SignalFunction;
import com.cyrilia.trilogy.regulations.signalling.SignalType;

public class Main2AspectSignal extends MainSignal {
    public Main2AspectSignal(MicroModel model, Vertex vertex, SignalFunction function) {
        super(model, vertex, function);
    }

    public Main2AspectSignal(MicroModel model, Vertex vertex, SignalFunction function, boolean keepClosedForStationStop) {
        super(model, vertex, function, keepClosedForStationStop);
    }

    public Main2AspectSignal(StopSignal o) {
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
    public boolean hasDistantInfo() {
        return false;
    }
}
