/*
 * Fans one sender out to many: init, send and close are forwarded to every added sender in the
 * order they were added. Additions are refused with IllegalStateException once init has run.
 */
package com.cyrilia.trilogy.ant.sender;

import com.cyrilia.trilogy.simulator.state.SimulationStateSender;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SimulationStateSenderMultiplexer implements SimulationStateSender
{
    private boolean initialized = false;
    private final List<SimulationStateSender> senders = new ArrayList<>();
    
    @Override
    public void init(double initialTime)
    {
        initialized = true;
        for(SimulationStateSender sender : this.senders)
        {
            sender.init(initialTime);
        }
    }

    public boolean add(SimulationStateSender e)
    {
        if(initialized)
        {
            throw new IllegalStateException("Already initialized!");
        }
        
        return senders.add(e);
    }

    @Override
    public void send(double time, Serializable payload)
    {
        for(SimulationStateSender sender : this.senders)
        {
            // The same payload object goes to each sender; an exception from one sender stops
            // delivery to those after it.
            sender.send(time, payload);
        }
    }

    @Override
    public void close()
    {
        for(SimulationStateSender sender : this.senders)
        {
            sender.close();
        }
    }
}
