/*
 * Supplies the time-series sample of an entity when asked.
 */
package com.cyrilia.trilogy.simulation.state;

import java.io.Serializable;

public interface SimulationEntityTimeSeriesDTOProvider extends Serializable {

    SimulationEntityTimeSeriesDTO getTimeSeriesDTO();

}
