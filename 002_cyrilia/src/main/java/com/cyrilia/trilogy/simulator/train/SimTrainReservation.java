/*
 * A reserved span with start and end positions: it is opened at a time, its bounds are moved by
 * deltas, and it is closed at a time.
 */
package com.cyrilia.trilogy.simulator.train;

public interface SimTrainReservation {
    
    void open(double time, double start, double end);
    
    void incrementStart(double time, double delta);
    
    void decrementStart(double time, double delta);
    
    void incrementEnd(double time, double delta);
    
    void close(double time);

    double getEnd();

    double getStart();

}
