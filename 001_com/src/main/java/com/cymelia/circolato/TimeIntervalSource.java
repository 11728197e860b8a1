package com.cymelia.circolato;

import com.cymelia.strutture.TimeInterval;

import java.util.Date;

/**
 * Where an analysis window takes its period from: the date and time window, the first and last
 * day of the running data (and their dates) and the weekdays chosen.
 */
public interface TimeIntervalSource {

    /**
     * The chosen date. getOraInizio and getDurata give the time window on it as text.
     */
    Date getData();

    String getOraInizio();

    String getDurata();

    Date getDataInizio();

    Date getDataFine();

    /**
     * Monday to Sunday, at indexes 0 to 6.
     */
    boolean[] getEnabledDays();

    int getGiornoInizioCircolato();

    int getGiornoFineCircolato();

    TimeInterval getTimeInterval();
}
