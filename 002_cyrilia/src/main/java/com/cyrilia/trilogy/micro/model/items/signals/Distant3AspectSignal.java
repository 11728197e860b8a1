/*
 * Concrete three-aspect distant signal whose behaviour comes entirely from DistantSignal; only the
 * reported type, DISTANT_3_ASPECT, is fixed here, and the copy constructor converts any other
 * DistantSignal.
 */
package com.cyrilia.trilogy.micro.model.items.signals;

import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.items.Vertex;
import com.cyrilia.trilogy.regulations.signalling.SignalType;

public class Distant3AspectSignal extends DistantSignal {
    public Distant3AspectSignal(MicroModel model, Vertex vertex) {
        super(model, vertex);
    }

    public Distant3AspectSignal(DistantSignal o) {
        super(o);
    }

    @Override
    public SignalType getType() {
        return SignalType.DISTANT_3_ASPECT;
    }
}
