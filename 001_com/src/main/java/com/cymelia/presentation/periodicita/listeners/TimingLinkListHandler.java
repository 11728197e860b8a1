/*
 * Turns each TLK result row into a TimingLink, one per row, for the lists that findTimingLinks
 * returns; AbstractListHandler drives the per-row calls and collects their results.
 */
package com.cymelia.presentation.periodicita.listeners;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Duration;

import org.apache.commons.dbutils.handlers.AbstractListHandler;

class TimingLinkListHandler extends AbstractListHandler<TimingLink> {
    final Database database;

    TimingLinkListHandler(Database database) {
        super();
        this.database = database;
    }

    /**
     * Reads every column by name, so the column order in the query does not matter. The integer
     * runningtime column becomes a Duration by being taken as a number of seconds.
     */
    protected TimingLink mapTimingLink(ResultSet resultSet) throws SQLException {
        return new TimingLink(
                resultSet.getString("originlocation"),
                resultSet.getString("destinationlocation"),
                resultSet.getString("runninglinecode"),
                resultSet.getString("tractiontype"),
                resultSet.getInt("speed"),
                resultSet.getInt("trailingload"),
                resultSet.getString("ragauge"),
                Duration.ofSeconds(resultSet.getLong("runningtime")),
                resultSet.getBoolean("haltonorigin"),
                resultSet.getBoolean("haltondestination")
        );
    }

    @Override
    protected TimingLink handleRow(ResultSet resultSet) throws SQLException {
        return mapTimingLink(resultSet);
    }
}
