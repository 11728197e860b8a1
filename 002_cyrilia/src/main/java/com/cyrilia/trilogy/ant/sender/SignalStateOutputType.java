/*
 * Reports signal state to the sink from three event kinds: aspect changes, a train gaining or
 * losing sight of a signal, and creation of a signal entity, which seeds its initial aspect.
 * Aspect-based DTOs go through signalStatePool and share one aspect-to-status mapping. Visibility
 * updates carry a separate DTO type and skip the pool.
 */
package com.cyrilia.trilogy.ant.sender;

import com.google.common.eventbus.Subscribe;
import com.cyrilia.trilogy.SimpleCache;
import com.cyrilia.trilogy.regulations.signalling.SignalAspect;
import com.cyrilia.trilogy.simulation.state.SignalStateDTO;
import com.cyrilia.trilogy.simulation.state.SignalVisibilityStateDTO;
import com.cyrilia.trilogy.simulation.state.SimulationEntityReference;
import com.cyrilia.trilogy.simulator.factory.events.SimEntityCreatedEvent;
import com.cyrilia.trilogy.simulator.interlocking.events.SimSignalAspectChangedEvent;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimSignal;
import com.cyrilia.trilogy.simulator.state.AbstractSimulationStateSource;
import com.cyrilia.trilogy.simulator.state.SimulationStateSink;
import com.cyrilia.trilogy.simulator.state.SimulationStateSource;
import com.cyrilia.trilogy.simulator.train.events.SimTrainSignalSightEvent;

public class SignalStateOutputType extends SimulationStateSourceType {
  @Override
  public SimulationStateSource createSource(SimulationStateSink sink) {
    return new SignalStateOutput(sink);
  }

  private static class SignalStateOutput extends AbstractSimulationStateSource {
    private final SimpleCache.Pool<SignalStateDTO> signalStatePool = new SimpleCache.Pool<>();

    public SignalStateOutput(SimulationStateSink sink) {
      super(sink);
    }

    @Subscribe
    public void onAspectChanged(SimSignalAspectChangedEvent aspectChangedEvent) {
      final double time = aspectChangedEvent.getTime();
      final SimSignal signal = aspectChangedEvent.getSignal();
      final SimulationEntityReference signalReference = signal.getReference();

      // Besides the derived status, the DTO records the signalling system code and the aspect
      // code.
      final SignalAspect aspect = aspectChangedEvent.getAspect();
      updateState(
          time,
          signal,
          signalReference,
          signalStatePool.get(new SignalStateDTO(
              getStatusFromAspect(aspect),
              aspect.getSignallingSystem().getCode(),
              aspect.getCode()
          ))
      );
    }

    @Subscribe
    public void onVisibilityChanged(SimTrainSignalSightEvent signalSightEvent) {
      final double time = signalSightEvent.getTime();
      final SimSignal signal = signalSightEvent.getSignal();
      final SimulationEntityReference signalReference = signal.getReference();
      // The visibility flag maps through ofVisible, and the update is keyed to the same signal
      // reference as the aspect updates.
      final boolean visible = signalSightEvent.isVisible();

      updateState(
          time,
          signal,
          signalReference,
          new SignalVisibilityStateDTO(SignalVisibilityStateDTO.SignalVisibilityStatus.ofVisible(visible))
      );
    }

    @Subscribe
    public void onEntityCreated(SimEntityCreatedEvent entityCreatedEvent) {
      // Only signals are handled, and other created entities are ignored. The signal's current
      // aspect is sent at time 0, so a signal that never changes aspect still has a reported
      // state.
      if (entityCreatedEvent.getOut() instanceof SimSignal) {
        SimSignal signal = (SimSignal) entityCreatedEvent.getOut();
        final SimulationEntityReference signalReference = signal.getReference();
        final SignalAspect aspect = signal.getAspect();

        updateState(
            0,
            signal,
            signalReference,
            signalStatePool.get(new SignalStateDTO(
                getStatusFromAspect(aspect),
                aspect.getSignallingSystem().getCode(),
                aspect.getCode()
            ))
        );
      }
    }

    private SignalStateDTO.SignalStatus getStatusFromAspect(SignalAspect aspect) {
      // The checks run in order, so a stop aspect gives CLOSED even if it also counts as an
      // approach aspect. Approach and advanced approach both give WARNING, and anything else is
      // OPEN.
      if (aspect.isStopAspect()) {
        return SignalStateDTO.SignalStatus.CLOSED;
      } else if (aspect.isApproachAspect() || aspect.isAdvancedApproachAspect()) {
        return SignalStateDTO.SignalStatus.WARNING;
      } else {
        return SignalStateDTO.SignalStatus.OPEN;
      }
    }
  }
}
