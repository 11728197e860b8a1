/*
 * Wires simulation-state streaming into a simulation run. registerListeners gathers sender,
 * processor and source factories from this element and from the output configurations found under
 * configurationReference. It then builds one SimulationStateOutput around a sender multiplexer and
 * a processor pipeline. The output listens for simulation lifecycle events, and sources push
 * entity changes into it through the sink methods. Each change passes the processor pipeline and
 * is collected into a per-step SimulationStateUpdate, which goes to all senders when a step
 * completes, while the full current state is kept under the output's own monitor for senders that
 * read it as a provider.
 */
package com.cyrilia.trilogy.ant.sender;

import com.google.common.eventbus.Subscribe;
import com.cyrilia.trilogy.ant.GlobalOutputType;
import com.cyrilia.trilogy.simulation.state.SimulationBeginEvent;
import com.cyrilia.trilogy.simulation.state.SimulationBreakpoint;
import com.cyrilia.trilogy.simulation.state.SimulationEndEvent;
import com.cyrilia.trilogy.simulation.state.SimulationEntityReference;
import com.cyrilia.trilogy.simulation.state.SimulationEntityStateDTO;
import com.cyrilia.trilogy.simulation.state.SimulationEntityTimeSeriesDTO;
import com.cyrilia.trilogy.simulation.state.SimulationInitialState;
import com.cyrilia.trilogy.simulation.state.SimulationStateUpdate;
import com.cyrilia.trilogy.simulation.state.SimulationSummaryItemDTO;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistry;
import com.cyrilia.trilogy.simulator.SimulationAbortedException;
import com.cyrilia.trilogy.simulator.events.SimFinishedEvent;
import com.cyrilia.trilogy.simulator.events.SimFinishingEvent;
import com.cyrilia.trilogy.simulator.events.SimStartedEvent;
import com.cyrilia.trilogy.simulator.events.SimStepEvent;
import com.cyrilia.trilogy.simulator.state.SimulationStateProcessor;
import com.cyrilia.trilogy.simulator.state.SimulationStateProcessorAdapter;
import com.cyrilia.trilogy.simulator.state.SimulationStateProcessorFactory;
import com.cyrilia.trilogy.simulator.state.SimulationStateProvider;
import com.cyrilia.trilogy.simulator.state.SimulationStateSender;
import com.cyrilia.trilogy.simulator.state.SimulationStateSenderFactory;
import com.cyrilia.trilogy.simulator.state.SimulationStateSink;
import com.cyrilia.trilogy.simulator.state.SimulationStateSource;
import com.cyrilia.trilogy.simulator.state.SimulationStateSourceFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.openide.util.Lookup;

/**
 * ANT element to define the streaming of simulation state updates to the configured senders.
 * 
 */
public class SimulationStateOutputType extends GlobalOutputType
{
    /**
     * Names the external output configurations whose factories are used after this element's own;
     * starts at the configuration class's default reference.
     */
    protected String configurationReference = SimulationStateOutputConfiguration.DEFAULT_REFERENCE;
    
    /**
     * Filled by the overloaded add methods below, chosen by argument type; insertion order here
     * becomes the order of senders, processors and sources.
     */
    private final List<SimulationStateSenderFactory> simulationStateSenderFactories = new ArrayList<>();
    private final List<SimulationStateProcessorFactory> simulationStateProcessorFactories = new ArrayList<>();
    private final List<SimulationStateSourceFactory> simulationStateSourceFactories = new ArrayList<>();

    public void setConfigurationReference(String configurationReference)
    {
        this.configurationReference = configurationReference;
    }
    
    public void add(SimulationStateSenderFactory factory)
    {
        this.simulationStateSenderFactories.add(factory);
    }

    public void add(SimulationStateProcessorFactory factory)
    {
        this.simulationStateProcessorFactories.add(factory);
    }

    public void add(SimulationStateSourceFactory factory)
    {
        this.simulationStateSourceFactories.add(factory);
    }

    /**
     * Builds a fresh output on each call. All senders are created and added here, before the start
     * event, because the multiplexer refuses additions once init has run; each sender gets the
     * output itself as its state provider. For senders, processors and sources alike, this
     * element's factories come first, then those of each external configuration in list order, so
     * processors defined here transform a value before externally configured ones.
     */
    @Override
    public void registerListeners(SimEventsListenerRegistry registry, Lookup context)
    {
        List<SimulationStateOutputConfiguration> externalConfigurations = 
            SimulationStateOutputConfiguration.provideConfigurationsList(getProject(), configurationReference);
        
        SimulationStateProcessorPipeline processorPipeline = new SimulationStateProcessorPipeline();
        SimulationStateSenderMultiplexer senderMultiplexer = new SimulationStateSenderMultiplexer();
        
        SimulationStateOutput simulationStateOutput = new SimulationStateOutput(senderMultiplexer, processorPipeline);
        
        for(SimulationStateSenderFactory factory : this.simulationStateSenderFactories)
        {
            senderMultiplexer.add(factory.createSender(simulationStateOutput));
        }
        
        for(SimulationStateOutputConfiguration simulationStateOutputConfiguration : externalConfigurations)
        {
            for(SimulationStateSenderFactory factory : simulationStateOutputConfiguration.getSimulationStateSenderFactories())
            {
                senderMultiplexer.add(factory.createSender(simulationStateOutput));
            }
        }
        
        for(SimulationStateProcessorFactory factory : this.simulationStateProcessorFactories)
        {
            processorPipeline.add(factory.createProcessor());
        }
        
        for(SimulationStateOutputConfiguration simulationStateOutputConfiguration : externalConfigurations)
        {
            for(SimulationStateProcessorFactory factory : simulationStateOutputConfiguration.getSimulationStateProcessorFactories())
            {
                processorPipeline.add(factory.createProcessor());
            }
        }
        
        // The output is registered before any source registers its own listeners, and each source
        // gets this same object as its sink.
        registry.register(simulationStateOutput);
        
        for(SimulationStateSourceFactory factory : this.simulationStateSourceFactories)
        {
            SimulationStateSource simulationStateSource = factory.createSource(simulationStateOutput);
            simulationStateSource.registerListeners(registry, context);
        }
        
        for(SimulationStateOutputConfiguration simulationStateOutputConfiguration : externalConfigurations)
        {
            for(SimulationStateSourceFactory factory : simulationStateOutputConfiguration.getSimulationStateSourceFactories())
            {
                SimulationStateSource simulationStateSource = factory.createSource(simulationStateOutput);
                simulationStateSource.registerListeners(registry, context);
            }
        }
    }

    /**
     * Serves as provider to senders and as sink to sources. currentState exists from begin to
     * close and is only touched inside synchronized blocks, so readers on other threads see a
     * consistent state; currentUpdate collects one step's changes and is replaced after each send.
     */
    public static class SimulationStateOutput implements SimulationStateProvider, SimulationStateSink
    {
        private final SimulationStateSender sender;
        private final SimulationStateProcessor processor;
        /**
         * Latest summary item per name: a repeated name replaces the value but keeps its first
         * position, so items are handed on in first-seen order.
         */
        private final Map<String, SimulationSummaryItemDTO> summaryItems = new LinkedHashMap<>();

        /**
         * Never null, because the constructor and stepDone each install a fresh update.
         */
        private SimulationStateUpdate currentUpdate;
        private SimulationInitialState currentState;
        /**
         * Set by end so that summary items added after finishing still reach the finishing event.
         */
        private SimFinishingEvent curentFinishingEvent;
        /**
         * Set by abortSimulation; from then on every step event is asked to abort with this
         * reason.
         */
        private String abortReason;
        
        /**
         * Uses a pass-through processor adapter when no pipeline is supplied.
         */
        public SimulationStateOutput(SimulationStateSender sender)
        {
            this(sender, new SimulationStateProcessorAdapter());
        }
        
        public SimulationStateOutput(SimulationStateSender sender, SimulationStateProcessor processor)
        {
            this.currentUpdate = new SimulationStateUpdate();
            
            this.sender = sender;
            this.processor = processor;
        }
        
        /**
         * Returns null before begin and after close.
         */
        @Override
        public SimulationInitialState getCurrentState()
        {
            synchronized (this)
            {
                return currentState;
            }
        }
        
        @Subscribe
        public void begin(SimStartedEvent event)
        {
            synchronized (this)
            {
                // A negative start time is clamped, e.g. -5.0 becomes 0.0, so sender init, the
                // initial state and the begin event all start at zero or later.
                double time = Math.max(0d, event.getTime());

                this.currentState = new SimulationInitialState(time);

                sender.init(time);
                SimulationBeginEvent beginEvent = SimulationBeginEvent.withDefaultState(time);
                sender.send(time, beginEvent);
            }
        }

        /**
         * Only steps with a non-negative time flush; after a negative-time step the changes stay
         * in currentUpdate and go out with the next flushed step. A new update object is installed
         * after sending, so the one handed to the sender is not modified again by this class.
         */
        @Subscribe
        public void stepDone(SimStepEvent event)
        {
            double time = event.getTime();
            if(time >= 0d)
            {
                currentUpdate.setTime(time);
                sender.send(time, currentUpdate);
                currentUpdate = new SimulationStateUpdate();
            }
            // Passes on the reason recorded by abortSimulation, in addition to the exception
            // thrown there.
            if(abortReason != null)
            {
                event.abort(abortReason);
            }
        }
        
        @Override
        public void updateState(double time, Object entity, SimulationEntityReference reference, SimulationEntityStateDTO stateValue)
        {
            // The processed value, not the raw one, goes into both the pending step update and the
            // full state. currentState must be non-null, so updates are expected between begin and
            // close.
            stateValue = processor.processEntityUpdate(time, entity, reference, stateValue);
            currentUpdate.addEntityUpdate(reference, stateValue);            
            synchronized (this)
            {
                currentState.update(reference, stateValue);
            }
        }
        
        @Override
        public void removeState(SimulationEntityReference reference)
        {
            // Removal is recorded in the step update and applied to the full state; like
            // updateState it needs begin to have run.
            currentUpdate.removeEntity(reference);
            synchronized (this)
            {
                currentState.remove(reference);
            }
        }
        
        /**
         * Snapshots, and breakpoints below, travel only with the next step update and are not kept
         * in currentState.
         */
        @Override
        public void addEntitySnapshot(SimulationEntityReference reference, SimulationEntityTimeSeriesDTO snapshot)
        {
            currentUpdate.addEntitySnapshot(reference, snapshot);
        }
        
        @Override
        public void addBreakpoint(SimulationBreakpoint breakpoint)
        {
            currentUpdate.addBreakpoint(breakpoint);
        }
        
        @Override
        public void addSummaryItem(SimulationSummaryItemDTO summaryItem)
        {
            currentUpdate.addSummaryItem(summaryItem);
            // The item is sent with this step, remembered for end, and forwarded at once if
            // finishing has already begun.
            summaryItems.put(summaryItem.getName(), summaryItem);
            if(curentFinishingEvent != null)
            {
                curentFinishingEvent.addSummaryItem(summaryItem);
            }
        }

        @Override
        public void abortSimulation(String reason)
        {
            // The reason is stored before throwing so that stepDone can still forward it to the
            // next step event.
            this.abortReason = reason;
            throw new SimulationAbortedException(reason);
        }

        
        /**
         * Copies every summary item gathered so far into the finishing event, then remembers the
         * event so later items are forwarded to it as well.
         */
        @Subscribe
        public void end(SimFinishingEvent event)
        {
            for(SimulationSummaryItemDTO summaryItem : summaryItems.values())
            {
                event.addSummaryItem(summaryItem);
            }
            this.curentFinishingEvent = event;
        }
        
        @Subscribe
        public void close(SimFinishedEvent event)
        {
            synchronized (this)
            {
                // A successful run ends with done, carrying the event's time and summary items;
                // otherwise aborted carries the errors. The end event is sent with time 0.0
                // whatever the finish time.
                SimulationEndEvent endEvent = event.isSuccessful() ? 
                        SimulationEndEvent.done(event.getTime(), event.getSummaryItems()) : SimulationEndEvent.aborted(event.getErrors());

                sender.send(0.0, endEvent);
                this.currentState = null;
            }
            // The sender is closed outside the lock, after the end event has been sent.
            sender.close();
        }

    }

}
