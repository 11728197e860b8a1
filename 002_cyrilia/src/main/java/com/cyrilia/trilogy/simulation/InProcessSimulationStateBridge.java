/*
 * Routes simulation state payloads and simulation commands within one JVM through two static
 * registries keyed by string id: one for state receivers and one for command receivers. A receiver
 * must be registered under an id before sendState or sendCommand targets that id. Each id holds at
 * most one receiver per registry until it is unregistered. Sending looks the receiver up and calls
 * it directly on the caller's thread.
 */
package com.cyrilia.trilogy.simulation;

import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class InProcessSimulationStateBridge {

    private static final Logger logger = LoggerFactory.getLogger(InProcessSimulationStateBridge.class);

    /**
     * ConcurrentHashMap lets registration and sending happen from different threads, and it
     * rejects a null id with NullPointerException.
     */
    private static final Map<String, StateReceiver> stateReceivers = new ConcurrentHashMap<>();
    private static final Map<String, CommandReceiver> commandReceivers = new ConcurrentHashMap<>();

    public static boolean isStateReceiverRegistered(String id) {
        return stateReceivers.containsKey(id);
    }

    public static boolean isCommandReceiverRegistered(String id) {
        return commandReceivers.containsKey(id);
    }

    public static void registerStateReceiver(String id, StateReceiver stateReceiver) {
        // A duplicate id fails with IllegalArgumentException before anything is stored, so an
        // existing receiver is never silently replaced.
        Preconditions.checkArgument(!stateReceivers.containsKey(id), "StateReceiver already registered: %s", id);
        logger.debug("Registering new state receiver with id {}", id);
        stateReceivers.put(id, stateReceiver);
    }

    public static void registerCommandReceiver(String id, CommandReceiver commandReceiver) {
        Preconditions.checkArgument(!commandReceivers.containsKey(id), "CommandReceiver already registered: %s", id);
        logger.debug("Registering new command receiver with id {}", id);
        commandReceivers.put(id, commandReceiver);
    }

    public static void unregisterStateReceiver(String id) {
        // Unregistering an unknown id fails with IllegalArgumentException rather than being
        // ignored.
        Preconditions.checkArgument(stateReceivers.containsKey(id), "StateReceiver not registered: %s", id);
        logger.debug("Unregistering state receiver with id {}", id);
        stateReceivers.remove(id);
    }

    public static void unregisterCommandReceiver(String id) {
        Preconditions.checkArgument(commandReceivers.containsKey(id), "CommandReceiver not registered: %s", id);
        logger.debug("Unregistering command receiver with id {}", id);
        commandReceivers.remove(id);
    }

    public static void sendState(String id, Serializable payload) {
        // Sending to an unknown id is an IllegalStateException, unlike the
        // IllegalArgumentException thrown by register and unregister.
        Preconditions.checkState(stateReceivers.containsKey(id), "Unknown StateReceiver: %s", id);
        logger.trace("Sending state to the state receiver with id {}", id);
        // receive runs synchronously, so any exception it throws propagates back to the sender.
        stateReceivers.get(id).receive(payload);
    }

    public static void sendCommand(String id, SimulationCommand payload) {
        Preconditions.checkState(commandReceivers.containsKey(id), "Unknown CommandReceiver: %s", id);
        logger.trace("Sending command to the command receiver with id {}", id);
        commandReceivers.get(id).receive(payload);
    }

    public interface StateReceiver {
        void receive(Serializable payload);
    }

    public interface CommandReceiver {
        void receive(SimulationCommand payload);
    }
}
