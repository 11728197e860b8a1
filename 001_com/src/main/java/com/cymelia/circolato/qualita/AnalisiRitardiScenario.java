package com.cymelia.circolato.qualita;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.strutture.DatiScenario;

import java.util.SortedMap;

public interface AnalisiRitardiScenario {

    String getName();

    /**
     * Date strings in the dd/MM/yyyy form when the implementation is
     * AnalisiRitardiScenarioDatabase.
     */
    String getFromDate();

    String getToDate();

    String getDetails();

    /** {@code true} if the scenario is enabled and to be processed, {@code false} if it is ignored */
    boolean isEnabled();

    SortedMap<Integer, Integer> getOccorrenzeDeviazione(InterfacciaOrario timetable, DatiScenario scenario, DBConnector dbConnector, String trainNumber, int idx, int idPercorso,
                                                        Event event, ErrorSink errorSink);

    SortedMap<Integer, Integer> getOccorrenzeDeviazione(InterfacciaOrario timetable, DatiScenario scenario, DBConnector dbConnector, String trainNumber, int idx, int idPercorso,
                                                        int idx2, int idPercorso2, ErrorSink errorSink);

    /**
     * Number of days in the scenario range that count towards the analysis.
     */
    int getDaysCount();

    /** Notifies the start of a train list.
     *
     * The default implementation is empty. */
    default public void trainListStart() {}
    /** Notifies the end of a train list.
     *
     * The default implementation is empty. */
    default public void trainListDone() {}

    /** Notifies the start of an export.
     *
     * The default implementation is empty. */
    default public void exportStart() {}
    /** Notifies the end of an export.
     *
     * The default implementation is empty. */
    default public void exportDone() {}

}
