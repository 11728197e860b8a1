package com.cyrilia.trilogy.simulator.train.events;

import com.cyrilia.trilogy.micro.train.MicroTrainPathEdge;
import com.cyrilia.trilogy.simulator.train.SimTrain;

/**
 * Reservation change expressed both as absolute path distances and as edge plus offset pairs. The
 * offsets are in micro units, and the macro getters convert them on demand.
 */
public class SimTrainMacroReservationChangedEvent {
    private final double time;
    private final SimTrain train;
    private final MicroTrainPathEdge trainEdge;
    private final double absoluteStart;
    private final double absoluteEnd;
    private final MicroTrainPathEdge startEdge;
    private final double startPartialDistance;
    private final MicroTrainPathEdge endEdge;
    private final double endPartialDistance;

    /**
     * The absolute bounds and the edge and offset pairs describe the same span, but nothing here
     * checks that they agree, or that start is not past end.
     */
    public SimTrainMacroReservationChangedEvent(double time, SimTrain train, MicroTrainPathEdge trainEdge, double absoluteStart, double absoluteEnd, MicroTrainPathEdge startEdge, double startPartialDistance, MicroTrainPathEdge endEdge, double endPartialDistance) {
        this.time = time;
        this.train = train;
        this.trainEdge = trainEdge;
        this.absoluteStart = absoluteStart;
        this.absoluteEnd = absoluteEnd;
        this.startEdge = startEdge;
        this.startPartialDistance = startPartialDistance;
        this.endEdge = endEdge;
        this.endPartialDistance = endPartialDistance;
    }

    public double getTime() {
        return time;
    }

    public SimTrain getTrain() {
        return train;
    }

    public MicroTrainPathEdge getTrainEdge() {
        return trainEdge;
    }

    public double getStartAbsoluteDistance() {
        return absoluteStart;
    }

    public double getEndAbsoluteDistance() {
        return absoluteEnd;
    }

    public MicroTrainPathEdge getStartEdge() {
        return startEdge;
    }

    /**
     * Partial distance of the start within the start edge in micro distance terms.
     */
    public double getStartPartialDistance() {
        return startPartialDistance;
    }

    /**
     * Partial distance of the start within the start edge in macro distance terms.
     */
    public double getStartPartialMacroDistance() {
        // Converted on each call through the start edge, so a null start edge throws here even
        // though the constructor accepted it.
        return startEdge.convertMicroToMacro(startPartialDistance);
    }

    public MicroTrainPathEdge getEndEdge() {
        return endEdge;
    }

    /**
     * Partial distance of the end within the end edge in micro distance terms.
     */
    public double getEndPartialDistance() {
        return endPartialDistance;
    }

    /**
     * Partial distance of the end within the end edge in macro distance terms.
     */
    public double getEndPartialMacroDistance() {
        // Same rule as the start: a null end edge throws, and the result depends on that edge's
        // own micro-to-macro mapping.
        return endEdge.convertMicroToMacro(endPartialDistance);
    }

    @Override
    public String toString() {
        // Prints only the absolute bounds; the edges and partial offsets are left out of the text.
        return String.format("Time %9.1f: Reservation changed for train %s: from %f to %f",
                time, train, absoluteStart, absoluteEnd);
    }
}
