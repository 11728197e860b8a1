/*
 * Publishes simulation state to a JGroups cluster and accepts commands from it. The constructor
 * joins the cluster at once, so init does nothing. send multicasts each payload, incoming
 * SimulationCommand messages go to the given command sink, and members that request state receive
 * the provider's current state.
 */
package com.cyrilia.trilogy.ant.sender;

import com.cyrilia.trilogy.simulation.SimulationCommand;
import com.cyrilia.trilogy.simulation.SimulationCommandSink;
import com.cyrilia.trilogy.simulation.state.SimulationInitialState;
import com.cyrilia.trilogy.simulator.state.SimulationStateProvider;
import com.cyrilia.trilogy.simulator.state.SimulationStateSender;

import java.io.DataOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.jgroups.BytesMessage;
import org.jgroups.JChannel;
import org.jgroups.Message;
import org.jgroups.Receiver;
import org.jgroups.util.Util;
import org.openide.util.Exceptions;

public class JGroupsSimulationStateSender implements SimulationStateSender {

    private final JChannel channel;

    public JGroupsSimulationStateSender(String clusterName, final SimulationStateProvider simulationStateProvider, final SimulationCommandSink simulationCommandSink) {
        try {
            // A JChannel built with no arguments uses JGroups' default protocol stack; any failure
            // while creating or connecting it is rethrown unchecked.
            this.channel = new JChannel();
            channel.setReceiver(new Receiver() {
                @Override
                public void receive(Message msg) {
                    // Messages are deserialized with this class's class loader; payloads other
                    // than SimulationCommand are dropped.
                    Object payload = ((BytesMessage) msg).getObject(JGroupsSimulationStateSender.class.getClassLoader());
                    if (payload instanceof SimulationCommand) {
                        simulationCommandSink.sendCommand((SimulationCommand) payload);
                    }
                }

                @Override
                public void getState(OutputStream output) throws Exception {
                    // Holding the provider's monitor excludes any other code synchronized on the
                    // same provider while the state is serialized; a null state writes nothing.
                    synchronized (simulationStateProvider) {
                        SimulationInitialState currentState = simulationStateProvider.getCurrentState();
                        if (currentState != null) {
                            Util.objectToStream(currentState, new DataOutputStream(output));
                        }
                    }
                }
            });
            channel.connect(clusterName);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void init(double initialTime) {
    }

    @Override
    public void send(double time, Serializable payload) {
        try {
            // A null destination sends to every cluster member. The time argument is unused, and
            // failures are only printed, not thrown.
            Message message = new BytesMessage(null, payload);
            channel.send(message);
        } catch (Exception ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    @Override
    public void close() {
        channel.close();
    }

}
