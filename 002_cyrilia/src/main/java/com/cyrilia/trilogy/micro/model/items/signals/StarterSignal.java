package com.cyrilia.trilogy.micro.model.items.signals;

import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.items.Vertex;
import com.cyrilia.trilogy.regulations.signalling.SignalType;

/**
 * Repeater of the main signal ahead placed where a train stops, e.g. at the start of a platform;
 * it marks a halt position for the trains it has room for.
 */
public class StarterSignal extends RepeaterSignal {

    /**
     * Null means no limit. It is compared with the trainset length in whatever unit that length
     * uses.
     */
    private Integer maximumTrainLength;

    public StarterSignal(final MicroModel model, final Vertex vertex) {
        super(model, vertex);
    }

    public StarterSignal(final MovementAuthoritySignal o) {
        super(o);
    }

    @Override
    public SignalType getType() {
        return SignalType.STARTER;
    }

    /**
     * Without a limit any trainset fits.
     */
    public boolean isAvailableForTrainsetLength(double trainsetLength) {
        // A trainset exactly as long as the limit fits. The Integer is unboxed and widened to
        // double for the comparison.
        return maximumTrainLength == null || maximumTrainLength >= trainsetLength;
    }
}
