/*
 * Paces simulation output against the wall clock before handing it to an inner sender. Timing runs
 * from an anchor pair, a simulation time and the wall time it was fixed at, set by init and
 * re-based by setRatio and jumpTo. send sleeps until the anchor plus elapsed simulation time times
 * ratio, then forwards. Another thread can change the ratio or jump while send sleeps and
 * interrupts the sleeper so the wait is recomputed; a breakpoint update sets the ratio to
 * infinity, holding the next later update until the ratio changes.
 */
package com.cyrilia.trilogy.ant.sender;

import com.cyrilia.trilogy.ant.CancellationFlag;
import com.cyrilia.trilogy.simulation.state.SimulationUpdateEvent;
import com.cyrilia.trilogy.simulator.state.SimulationStateSender;

import java.io.Serializable;
import java.util.Objects;

public class TimeWarpSimulationStateSender implements SimulationStateSender
{
    private final SimulationStateSender inner;
    private final CancellationFlag cancellationFlag;
    
    private double ratio;
    private double initialSimulationTime;
    private double initialWallTime;
    private double currentSimulationTime;
    
    /**
     * The thread currently waiting in send, so setRatio and jumpTo can wake it.
     */
    private volatile Thread sleepingThread = null;
    
    public static TimeWarpSimulationStateSender ratio(SimulationStateSender inner, double ratio, CancellationFlag cancellationFlag)
    {
        return new TimeWarpSimulationStateSender(inner, ratio, cancellationFlag);
    }

    public static TimeWarpSimulationStateSender speedup(SimulationStateSender inner, int speedup, CancellationFlag cancellationFlag)
    {
        // Speedup 4 gives ratio 0.25, so 100 s of simulation take 25 s of wall time.
        return new TimeWarpSimulationStateSender(inner, 1.0 / speedup, cancellationFlag);
    }
    
    private TimeWarpSimulationStateSender(SimulationStateSender inner, double ratio, CancellationFlag cancellationFlag) 
    {
        this.inner = Objects.requireNonNull(inner);
        this.ratio = ratio;
        this.cancellationFlag = cancellationFlag;
    }
    
    @Override
    public void init(double initialTime)
    {
        this.initialSimulationTime = initialTime;
        this.initialWallTime = System.currentTimeMillis() / 1000d;
        inner.init(initialTime);
    }
    
    public double getRatio()
    {
        return ratio;
    }
    
    /** Set the simulation rate ratio, in seconds wall clock / seconds simulation. */
    public synchronized void setRatio (double ratio)
    {
        this.ratio = ratio;
        // Re-basing at the last sent time keeps already elapsed simulation time from being
        // re-timed at the new ratio.
        this.initialSimulationTime = currentSimulationTime;
        this.initialWallTime = System.currentTimeMillis() / 1000d;
        if (sleepingThread != null)
        {
            sleepingThread.interrupt();
        }
    }
    
    public synchronized void jumpTo(double time)
    {
        // With infinite ratio and the anchor at time, updates at or before time go out without
        // delay: 0 times infinity is NaN and a negative times infinity is negative infinity,
        // neither greater than the wall time. The first later update gets an infinite due time and
        // waits until the ratio is changed.
        this.ratio = Double.POSITIVE_INFINITY;
        this.initialSimulationTime = time;
        this.initialWallTime = System.currentTimeMillis() / 1000d;
        if (sleepingThread != null)
        {
            sleepingThread.interrupt();
        }
    }
    
    private synchronized double calculateExpectedWallTime(double time)
    {
        // calculate expected wall-clock time of new simulation update
        double elapsedSimulationTime = time - initialSimulationTime;
        // Example: anchor at simulation 100 s and wall 1000 s with ratio 0.5 puts an update at 160
        // s due at wall 1030 s.
        double expectedElapsedWallTime = elapsedSimulationTime * ratio;
        return initialWallTime + expectedElapsedWallTime;
    }

    @Override
    public void send(double time, Serializable payload)
    {
        // Wait for the expected wall-clock time of the update while the ratio is positive.
        while (true)
        {
            double currentWallTime = System.currentTimeMillis() / 1000d;
            double expectedWallTime = calculateExpectedWallTime(time);
            
            // No wait when the ratio is zero or negative, or when the due time has already passed.
            if (!(ratio > 0d && expectedWallTime > currentWallTime)) break;
            
            try
            {
                this.sleepingThread = Thread.currentThread();
                // Recompute after registering, in case the ratio changed before registration.
                if (calculateExpectedWallTime(time) != expectedWallTime) continue;
                // An infinite due time casts to Long.MAX_VALUE milliseconds, so the thread sleeps
                // until interrupted.
                Thread.sleep((long) ((expectedWallTime - currentWallTime) * 1000L));
                break;
            }
            catch (InterruptedException ex)
            {
                // An interrupt without cancellation loops back and recomputes with the new ratio;
                // with cancellation the wait ends and the payload is still forwarded.
                if(cancellationFlag != null && cancellationFlag.get())
                {
                    break;
                }
            }
            finally
            {
                this.sleepingThread = null;
            }
        }
        
        inner.send(time, payload);
        this.currentSimulationTime = time;
        
        if(payload instanceof SimulationUpdateEvent)
        {
            SimulationUpdateEvent updateEvent = (SimulationUpdateEvent)payload;
            if(updateEvent.isBreakpoint())
            {
                // Pauses after a breakpoint; setRatio re-bases the anchor at this update's time.
                setRatio(Double.POSITIVE_INFINITY);
            }
        }
    }

    @Override
    public void close()
    {
        inner.close();
    }
}
