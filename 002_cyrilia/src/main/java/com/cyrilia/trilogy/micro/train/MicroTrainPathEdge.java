package com.cyrilia.trilogy.micro.train;

import com.cyrilia.trilogy.macro.train.MacroTrainPathEdge;

/**
 * An edge of the path of a train together with its length on the micro model (NaN when unknown).
 */
public class MicroTrainPathEdge extends MacroTrainPathEdge {

    private final double microLength;

    public MicroTrainPathEdge(MacroTrainPathEdge macroPathEdge, double microLength) {
        super(macroPathEdge);
        this.microLength = microLength;
    }

    public double getMicroLength() {
        return microLength;
    }

    /**
     * A distance along this edge on the micro model as a distance on the macro model, in
     * proportion to the two lengths; unchanged when the micro length is unknown or zero.
     */
    public double convertMicroToMacro(double microDistance) {
        // A NaN or zero micro length would make the ratio NaN or infinite, so the distance passes
        // through unchanged.
        if (Double.isNaN(microLength) || microLength == 0.0) {
            return microDistance;
        }
        // For example, with a macro length of 1000 and a micro length of 800, a micro distance of
        // 400 becomes 500.
        return microDistance * getMacroLength() / microLength;
    }
}
