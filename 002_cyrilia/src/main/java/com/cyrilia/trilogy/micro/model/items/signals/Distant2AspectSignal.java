/*
 * Concrete two-aspect distant signal whose behaviour comes entirely from DistantSignal; only the
 * reported type, DISTANT, is fixed here, and the copy constructor converts any other
 * DistantSignal.
 */
package com.cyrilia.trilogy.micro.model.items.signals;

import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.items.Vertex;
import com.cyrilia.trilogy.regulations.signalling.SignalType;

public class Distant2AspectSignal extends DistantSignal {
    public Distant2AspectSignal(MicroModel model, Vertex vertex) {
        super(model, vertex);
    }

    public Distant2AspectSignal(DistantSignal o) {
        super(o);
    }

    @Override
    public SignalType getType() {
        return SignalType.DISTANT;
    }
}
