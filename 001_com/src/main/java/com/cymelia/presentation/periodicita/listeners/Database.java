/*
 * Opens an embedded H2 database kept under the program's base directory in PostgreSQL
 * compatibility mode, and makes sure its two tables exist before any query runs. The constructor
 * runs the table check and turns a failure into a DatabaseException, so any Database object that
 * exists has found or created both tables. Queries go through commons-dbutils QueryRunner
 * instances built on the shared data source, and row handlers turn result rows into Location and
 * TimingLink objects.
 */
package com.cymelia.presentation.periodicita.listeners;

import com.cymelia.main.TrenoMain;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.dbutils.QueryRunner;
import org.h2.jdbcx.JdbcDataSource;

class Database {
    private JdbcDataSource dataSource;

    public Database() throws DatabaseException {
        dataSource = new JdbcDataSource();
        // The data source only stores the URL here; no connection is opened until ensureTables
        // asks for one.
        dataSource.setUrl("jdbc:h2:file:" + TrenoMain.baseDir + File.separator + "srt/srt.h2;MODE=PostgreSQL");

        // False means no connection could be obtained or a missing table could not be created; the
        // exception carries a message code rather than text.
        if (!ensureTables()) {
            throw new DatabaseException("Srt.UnableToSetUpDatabase");
        }
    }

    /**
     * Loads the whole LOC table, sorted by location code, one Location per row.
     */
    List<Location> findAllLocations() throws SQLException {
        QueryRunner queryRun = new QueryRunner(dataSource);
        return queryRun.query(
            "SELECT tiploc, name FROM loc ORDER BY tiploc",
            new LocationListHandler(this)
        );
    }

    /**
     * Returns the timing links whose origin and destination are both among the given codes. For
     * codes [A, B, C] each IN list becomes "?, ?, ?" and the bound values are A, B, C, A, B, C, so
     * the parameter array must hold the list twice in this order.
     */
    List<TimingLink> findTimingLinks(List<String> tiplocs) throws SQLException {
        QueryRunner queryRun = new QueryRunner(dataSource);
        // The location codes are bound once for each IN list
        List<Object> params = new ArrayList<>(tiplocs);
        params.addAll(tiplocs);
        return queryRun.query(
            "SELECT originlocation, destinationlocation, runninglinecode, " +
            "tractiontype, speed, trailingload, ragauge, runningtime, " +
            "haltonorigin, haltondestination " +
            "FROM tlk " +
            "WHERE originlocation IN (" + placeholderList(tiplocs) + ") " +
            "AND destinationlocation IN (" + placeholderList(tiplocs) + ")",
            new TimingLinkListHandler(this),
            params.toArray()
        );
    }

    /**
     * Builds one comma-separated placeholder per element, e.g. three codes give "?, ?, ?"; only
     * the number of elements matters, never their values.
     */
    private String placeholderList(Collection<String> tiplocs) {
        String tiplocsString = "";
        for (String tiploc : tiplocs) {
            if (!tiplocsString.isEmpty()) {
                tiplocsString += ", ";
            }
            tiplocsString += "?";
        }
        return tiplocsString;
    }

    /**
     * Probes each table with a one-row SELECT and takes any SQLException as meaning the table is
     * absent, then creates it with its primary key and, for TLK, its indexes. Returns false as
     * soon as a connection cannot be had or any creation statement fails, which makes the
     * constructor throw.
     */
    private boolean ensureTables() {
        Connection connection;
        try {
            connection = dataSource.getConnection();
        } catch (SQLException e) {
            return false;
        }

        try {
            connection.createStatement().execute("SELECT * FROM TLK LIMIT 1");
        } catch (SQLException e) {
            try {
                connection.createStatement().execute("CREATE CACHED TABLE TLK(originlocation VARCHAR(7) NOT NULL, " +
                    "destinationlocation VARCHAR(7) NOT NULL, runninglinecode VARCHAR(3) NOT NULL, " +
                    "tractiontype VARCHAR(6) NOT NULL, speed INTEGER NOT NULL, " +
                    "trailingload INTEGER NOT NULL, ragauge VARCHAR(3) NOT NULL, " +
                    "runningtime INTEGER NOT NULL, haltonorigin BOOLEAN NOT NULL, " +
                    "haltondestination BOOLEAN NOT NULL)");
                // The primary key spans all ten TLK columns, so an insert is refused as a
                // duplicate only when every value matches an existing row.
                connection.createStatement().execute("ALTER TABLE TLK  ADD CONSTRAINT TLK_PKEY " +
                    " PRIMARY KEY (originlocation, destinationlocation, " +
                    "runninglinecode, tractiontype, speed, trailingload, ragauge, runningtime, " +
                    "haltonorigin, haltondestination)");
                connection.createStatement().execute("CREATE INDEX \"haltOnOriginTractionTypeIdx\"  " +
                    "ON TLK (HALTONORIGIN ASC, TRACTIONTYPE ASC)");
                connection.createStatement().execute("CREATE INDEX \"haltOnOriginIdx\"  " +
                    "ON TLK (HALTONORIGIN ASC)");
                connection.createStatement().execute("CREATE INDEX \"timingLinkTractionTypeIdx\"  " +
                    "ON TLK (ORIGINLOCATION ASC, DESTINATIONLOCATION ASC, RUNNINGLINECODE ASC, " +
                    "HALTONORIGIN ASC, HALTONDESTINATION ASC, RUNNINGTIME ASC, TRACTIONTYPE ASC)");
                connection.createStatement().execute("CREATE INDEX \"tractionTypeIdx\"  " +
                    "ON TLK (TRACTIONTYPE ASC)");
                connection.createStatement().execute("CREATE INDEX \"timingLinkIdx\"  " +
                    "ON TLK (ORIGINLOCATION ASC, DESTINATIONLOCATION ASC, RUNNINGLINECODE ASC, " +
                    "HALTONORIGIN ASC, HALTONDESTINATION ASC, RUNNINGTIME ASC)");
                connection.createStatement().execute("CREATE INDEX \"originLocationIdx\"  " +
                    "ON TLK (HALTONORIGIN ASC, ORIGINLOCATION ASC)");
            } catch (SQLException e1) {
                return false;
            }
        }

        try {
            connection.createStatement().execute("SELECT * FROM LOC LIMIT 1");
        } catch (SQLException e) {
            try {
                connection.createStatement().execute("CREATE TABLE LOC(TIPLOC VARCHAR(7) NOT NULL, " +
                    "NAME VARCHAR(255) NOT NULL)");
                // LOC is keyed by location code alone, so a second row with the same code is
                // refused whatever its name.
                connection.createStatement().execute("ALTER TABLE LOC  ADD CONSTRAINT LOC_PKEY\n" +
                    " PRIMARY KEY (TIPLOC)");
            } catch (SQLException e1) {
                return false;
            }
        }

        return true;
    }

    /**
     * Obtains a connection from the data source and closes it; any SQLException on the way is
     * ignored.
     */
    void close2() {
        try {
            dataSource.getConnection().close();
        } catch (SQLException e) {
            // NOP
        }
    }

    /**
     * Gives callers the same data source the queries use, for work done over their own
     * connections.
     */
    JdbcDataSource getDataSource() {
        return dataSource;
    }
}
