/*
 * Publishes each train's macro reservation as an entity snapshot. The subscriber runs once per
 * reservation change event and fills a fresh DTO. It copies the absolute start and end distances,
 * the edge the train is on, and the start and end edges with their partial distances. It then
 * hands the DTO to the sink, keyed by the train's reference.
 */
package com.cyrilia.trilogy.ant.sender;

import com.google.common.eventbus.Subscribe;
import com.cyrilia.trilogy.simulation.state.MacroTrainPathEdgeTrackReference;
import com.cyrilia.trilogy.simulation.state.SimulationEntityReference;
import com.cyrilia.trilogy.simulation.state.SimulationTrainReservationDTO;
import com.cyrilia.trilogy.simulator.state.AbstractSimulationStateSource;
import com.cyrilia.trilogy.simulator.state.SimulationStateSink;
import com.cyrilia.trilogy.simulator.state.SimulationStateSource;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.events.SimTrainMacroReservationChangedEvent;

public class ReservationStateOutputType extends SimulationStateSourceType {
  @Override
  public SimulationStateSource createSource(SimulationStateSink sink) {
    return new ReservationStateOutput(sink);
  }

  private static class ReservationStateOutput extends AbstractSimulationStateSource {

    public ReservationStateOutput(SimulationStateSink sink) {
      super(sink);
    }

    @Subscribe
    public void onReservationChanged(SimTrainMacroReservationChangedEvent reservationEvent) {
      SimTrain simTrain = reservationEvent.getTrain();
      final SimulationEntityReference reference = simTrain.getReference();

      // Update reservation
      SimulationTrainReservationDTO stateDTO = new SimulationTrainReservationDTO();
      // The DTO keeps two forms of distance: absolute totals here, and below, partial distances
      // measured within the start and end edges, each paired with its edge reference.
      stateDTO.setReservationStartTotalDistance(reservationEvent.getStartAbsoluteDistance());
      stateDTO.setReservationEndTotalDistance(reservationEvent.getEndAbsoluteDistance());
      stateDTO.setTrainTrack(new MacroTrainPathEdgeTrackReference(reservationEvent.getTrainEdge()));
      stateDTO.setReservationStartTrack(new MacroTrainPathEdgeTrackReference(reservationEvent.getStartEdge()));
      stateDTO.setReservationStartPartialDistance(reservationEvent.getStartPartialDistance());
      stateDTO.setReservationEndTrack(new MacroTrainPathEdgeTrackReference(reservationEvent.getEndEdge()));
      stateDTO.setReservationEndPartialDistance(reservationEvent.getEndPartialDistance());

      // Unlike updateState in the sibling sources, this passes no event time or entity object,
      // only the reference and the DTO.
      addEntitySnapshot(reference, stateDTO);
    }
  }
}
