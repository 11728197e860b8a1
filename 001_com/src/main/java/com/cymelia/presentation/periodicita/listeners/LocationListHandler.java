/*
 * Maps each row of a LOC query to a Location built from its tiploc and name columns;
 * AbstractListHandler calls handleRow once per row and gathers the results into the list that
 * findAllLocations returns.
 */
package com.cymelia.presentation.periodicita.listeners;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.dbutils.handlers.AbstractListHandler;

class LocationListHandler extends AbstractListHandler<Location> {
    final Database database;

    LocationListHandler(Database database) {
        super();
        this.database = database;
    }

    protected Location mapLocation(ResultSet resultSet) throws SQLException {
        return new Location(
            resultSet.getString("tiploc"),
            resultSet.getString("name")
        );
    }

    @Override
    protected Location handleRow(ResultSet resultSet) throws SQLException {
        return mapLocation(resultSet);
    }
}
