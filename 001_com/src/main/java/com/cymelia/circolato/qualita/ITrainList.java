/*
 * Contract for a train list: its name, whether it is detailed, its station names, and an execute
 * step that computes the given statistics over the given scenarios, sending errors and statistic
 * values to the two sinks.
 */
package com.cymelia.circolato.qualita;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.strutture.DatiScenario;

import java.util.Collection;
import java.util.List;

public interface ITrainList {

  String getName();
  boolean isDetailed();

  Collection<String> getStationNames();

  void execute(InterfacciaOrario db, DatiScenario datiScenarioFissi, DBConnector dbc, List<AnalisiRitardiScenario> scenari, List<AnalisiRitardiStatistic> stats, Integer stationNumber, int arrDep, ErrorSink errorSink, StatisticsSink statisticsSink);

}
