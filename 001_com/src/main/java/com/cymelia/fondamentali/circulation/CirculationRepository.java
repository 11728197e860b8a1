/*
 * Reads and writes passage rows in the tblCircolato and tblCircolatoFine tables over one JDBC
 * connection, tied to a scenario id fixed at construction. The load methods filter rows by trains,
 * days and locations, resolve each passage against the train's path from InterfacciaOrario, and
 * push arrival and departure offsets plus absolute times into a HeadwayCalculator. The write
 * methods go the other way, reading grids and rows back out of the calculator. isFreeOfCirculation
 * looks for tblCircolato rows not already mirrored in tblCircolatoFine, and expandDays widens a
 * day set backwards by how far times can spill past a day boundary. Most SQL errors are logged to
 * the "mainLogger" logger rather than thrown.
 */
package com.cymelia.fondamentali.circulation;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiPercorsoLocalita;

import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CirculationRepository {

    private Connection connection;
    /**
     * Bound into the queries of loadPassages, loadFinished and insertFinished, and into
     * deleteFinishedRows only when no train filter is given; findBusiestDay, isFreeOfCirculation
     * and expandDayWindow do not filter by it.
     */
    private int scenarioId;

    public CirculationRepository(Connection connection, int scenarioId) {
        this.connection = connection;
        this.scenarioId = scenarioId;
    }

    /**
     * The query runs once for the union of all days in the map, then each row is kept only if its
     * own train maps to its day. Example: {A:{1}, B:{2}} queries trains A and B on days {1,2},
     * then drops A's day-2 rows and B's day-1 rows.
     */
    protected void loadPassages(InterfacciaOrario tt, HeadwayCalculator dh, Map<TrenoRiferimento, Set<Integer>> tr) {
        Set<TrenoRiferimento> allTrains = tr.keySet();

        // recupero i giorni
        Set<Integer> allDays = new HashSet<Integer>();
        for (Set<Integer> setDays : tr.values()) {
            allDays.addAll(setDays);
        }

        // chiamo la funzione che effettua effettivamente la query
        loadPassages(tt, dh, allTrains, allDays, null, tr);
    }

    /**
     * Has no per-train day filter. A non-null locations set drops, before querying, any train
     * whose path touches none of those locations.
     */
    protected void loadPassages(InterfacciaOrario tt, HeadwayCalculator dh, Collection<TrenoRiferimento> trains, Set<Integer> days, Set<Integer> locations) {
        loadPassages(tt, dh, trains, days, locations, null);
    }

    /**
     * Builds a query on tblCircolato joined to tblTreno, with optional ANY(?) array filters for
     * trains and days and a scenario filter that is always added. Each usable row is streamed into
     * dh.putPassageTimes with the last flag false.
     */
    private void loadPassages(InterfacciaOrario tt, HeadwayCalculator dh, Collection<TrenoRiferimento> trains, Set<Integer> days, Set<Integer> locations, Map<TrenoRiferimento, Set<Integer>> tr) {

        // se l'insieme dei giorni è vuoto, esci
        if ((days != null) && days.isEmpty()) {
            return;
        }

        // se l'insieme delle localita è vuoto, esci
        if ((locations != null) && locations.isEmpty()) {
            return;
        }

        String query;
        int idx = 1;
        // next numbers the array placeholders in the order they appear, and idx ends one past the
        // last of them, so scenarioId always binds last. Example: with trains and days both
        // present, the arrays take 1 and 2 and the scenario takes 3.
        int next = 0;
        Integer arrayTrains = null;
        Integer arrayDays = null;
        try {

            query = "SELECT TC.\"IDTreno\", TC.\"Passaggio\", TC.\"Giornata\", "
                    + "TC.\"DifferenzaArrivo\", TC.\"DifferenzaPartenza\", TC.\"IDBinarioStazione\" FROM \"tblCircolato\" TC";

            query += " JOIN \"tblTreno\" TT ON TC.\"IDTreno\" = TT.\"IDTreno\"";

            boolean trainsPresent = false, daysPresent = false;

            List<Integer> dbTrainIds = new ArrayList<Integer>();
            // If the location check skips every train, the array is still bound but empty, so ANY
            // matches nothing and no rows load.
            if ((trains != null) && !trains.isEmpty()) {
                trainsPresent = true;
                query += " WHERE TC.\"IDTreno\" = ANY (?)";
                for (TrenoRiferimento t : trains) {
                    //se le localita richieste non sono toccate dal treno, salto!
                    if (locations != null && !touchesAnyLocation(tt, t, locations)) {
                        continue;
                    }
                    dbTrainIds.add(t.getIDTreno());
                }
                arrayTrains = ++next;
                idx = arrayTrains + 1;
            }

            if ((days != null) && !days.isEmpty()) {
                daysPresent = true;
                if (!trainsPresent) {
                    query += " WHERE";
                } else {
                    query += " AND";
                }
                query += " TC.\"Giornata\" = ANY (?)";
                arrayDays = ++next;
                idx = arrayDays + 1;
            }

            // With neither filter, the scenario is the only placeholder, at index 1.
            if (!trainsPresent && !daysPresent) {
                query += " WHERE TT.\"IDScenario\" = ?";
                idx = 1;
            }else {
                query += " AND TT.\"IDScenario\" = ?";
            }

            PreparedStatement statement = connection.prepareStatement(query);
            if (arrayTrains != null) {
                statement.setArray(arrayTrains, connection.createArrayOf("integer", dbTrainIds.toArray()));
            }
            if (arrayDays != null) {
                statement.setArray(arrayDays, connection.createArrayOf("integer", days.toArray()));
            }
            statement.setInt(idx, scenarioId);

            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    TrenoRiferimento train = tt.getTrain(rs.getInt(1));
                    Integer pass = rs.getInt(2);
                    Integer day = rs.getInt(3);
                    Integer arr = rs.getInt(4);
                    // getInt returns 0 for SQL NULL, so wasNull must be checked right after each
                    // read; this keeps a missing offset null instead of turning it into a zero
                    // offset.
                    if (rs.wasNull()) {
                        arr = null;
                    }
                    Integer dep = rs.getInt(5);
                    if (rs.wasNull()) {
                        dep = null;
                    }
                    // A row with neither offset carries no time and is skipped.
                    if (arr == null && dep == null) {
                        continue;
                    }
                    Integer mainTrackId = rs.getInt(6);
                    // A track id of 0 is treated the same as NULL.
                    if (mainTrackId.equals(0) || rs.wasNull()) {
                        mainTrackId = null;
                    }

                    DatiPercorsoLocalita start = null;
                    // Passaggio is 1-based, so pass 3 reads path index 2. A pass of 0 or below
                    // leaves start null and the row is skipped. An index past the end of the path
                    // is printed to stderr with the path size and then rethrown.
                    try {
                        if (pass > 0) {
                            start = tt.getTrains().getPercorsoTreno(train).get(pass - 1);
                        }
                    } catch (Exception e) {
                        System.err.println("Train " + tt.getTrains().getNumeroTreno(train) + " is looking for pass " + pass + ", but its path only has " + tt.getTrains().getPercorsoTreno(train).size() + " elements");
                        throw e;
                    }
                    if (start == null) {
                        continue;
                    }
                    //filtro per esclusioni
                    if (tr != null && (!tr.containsKey(train) || !tr.get(train).contains(day))) {
                        continue;
                    }

                    // Absolute times are the path's scheduled time plus the stored offset. For
                    // example, oraArrivo 36000 with an offset of 120 gives 36120.
                    dh.putPassageTimes(train, day, pass, arr, dep, sumOffsets(start.oraArrivo, arr), sumOffsets(start.oraPartenza, dep), mainTrackId, false);
                }
            }
            statement.close();

        } catch (SQLException ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns null if either value is null, so missing data stays missing instead of defaulting to
     * 0.
     */
    private Integer sumOffsets(Integer t, Integer dt) {
        if (t != null && dt != null) {
            return t + dt;
        }
        return null;
    }

    /**
     * Returns true at the first path stop whose idLocalita is in the set. An empty path gives
     * false.
     */
    private boolean touchesAnyLocation(InterfacciaOrario tt, TrenoRiferimento t, Collection<Integer> locations) {
        for (DatiPercorsoLocalita d : tt.getTrains().getPercorsoTreno(t)) {
            if (locations.contains(d.idLocalita)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the day with the most tblCircolato rows, with no scenario filter, and breaks ties
     * toward the lowest day number. It returns 0 when the table has no rows and null on an SQL
     * error.
     */
    protected Integer findBusiestDay() {
        try {
            String query = "SELECT \"Giornata\"\nFROM \"tblCircolato\"\nGROUP BY \"Giornata\"\nORDER BY COUNT(\"IDTreno\") DESC, \"Giornata\" ASC\nLIMIT 1";
            PreparedStatement statement = connection.prepareStatement(query);
            ResultSet rs = statement.executeQuery();
            if (rs.next()) {
                int day = rs.getInt(1);
                statement.close();
                return day;
            }
        } catch (SQLException ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
            return null;
        }
        return 0;
    }

    /**
     * Runs one prepared DELETE per train, reusing the statement. Any exception ends the loop and
     * is logged, and deletions already executed are not undone.
     */
    protected void deleteTrains(Set<TrenoRiferimento> trains) {
        try {
            PreparedStatement statement = connection.prepareStatement("DELETE FROM \"tblCircolato\" WHERE \"IDTreno\" = ?;");
            for (TrenoRiferimento tr : trains) {
                statement.clearParameters();
                statement.setInt(1, tr.getIDTreno());
                statement.execute();
            }
            statement.close();
        } catch (Exception ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The map is train to day to set of passages. Rows that fail to insert are skipped one by one,
     * so one bad row does not stop the rest.
     */
    protected void insertPassages(Map<TrenoRiferimento, Map<Integer, Set<Integer>>> tr, HeadwayCalculator dh) {
        try {
            PreparedStatement statement = connection.prepareStatement("INSERT INTO \"tblCircolato\"(\"IDTreno\", \"Passaggio\", \"Giornata\", "
                    + "\"DifferenzaArrivo\", \"DifferenzaPartenza\")  VALUES (?, ?, ?, ?, ?);");
            for (TrenoRiferimento t : tr.keySet()) {
                // The train's grid from dh supplies the rows and cells whose start and end are
                // stored as the arrival and departure offsets.
                Grid ms = dh.getTrainSchedule(t);
                for (Integer p : tr.get(t).keySet()) {
                    Row2 r = ms.getRow(p);
                    for (Integer d : tr.get(t).get(p)) {
                        Cell2 c = r.getCell(d);
                        statement.clearParameters();
                        statement.setInt(1, t.getIDTreno());
                        // markPending keys the map by day, then passage, so p is a day and d a
                        // passage: d is bound to the Passaggio slot and p to Giornata.
                        statement.setInt(2, d);
                        statement.setInt(3, p);
                        // Binding with Types.INTEGER lets a null start or end be stored as SQL
                        // NULL.
                        statement.setObject(4, c.start, java.sql.Types.INTEGER);
                        statement.setObject(5, c.end, java.sql.Types.INTEGER);
                        try {
                            statement.execute();
                        } catch (SQLException ex) {
                            // le righe che non si possono inserire vengono saltate
                        }
                    }
                }
            }
            statement.close();
        } catch (Exception ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Delegates to isFreeOfCirculation.
     */
    protected boolean isFree(InterfacciaOrario tt, Collection<TrenoRiferimento> trains, Set<Integer> locations, Set<Integer> days) {
        return isFreeOfCirculation(tt, trains, locations, days);
    }

    /**
     * Returns true when no tblCircolato row matches the train and day filters, excluding train/day
     * pairs already in tblCircolatoFine. A found row or an SQL error gives false. The arrays are
     * collected in a TreeMap keyed by placeholder index, so they are bound in ascending order once
     * the SQL text is complete.
     */
    protected boolean isFreeOfCirculation(InterfacciaOrario tt, Collection<TrenoRiferimento> trains, Set<Integer> locations, Set<Integer> days) {
        try {
            String query;
            int param = 0;

            query = "SELECT * FROM \"tblCircolato\" TC WHERE ";

            //per controllare il gruppo di trains e il gruppo di days
            TreeMap<Integer, Array> trainsAndDays = new TreeMap<Integer, Array>();
            List<Integer> dbTrainIds = null;
            List<Integer> dbDays = null;

            if ((trains != null) && !trains.isEmpty()) {
                query += "TC.\"IDTreno\" = ANY (?) ";
                dbTrainIds = new ArrayList<Integer>();
                for (TrenoRiferimento t : trains) {
                    //se le localita richieste non sono toccate dal treno, salto!
                    if (locations != null && !touchesAnyLocation(tt, t, locations)) {
                        continue;
                    }
                    dbTrainIds.add(t.getIDTreno());
                }
                trainsAndDays.put(++param, connection.createArrayOf("integer", dbTrainIds.toArray()));
            }

            if ((days != null) && !days.isEmpty()) {
                if (!trainsAndDays.isEmpty()) {
                    query += "AND ";
                }
                query += "\"Giornata\" = ANY (?) ";
                dbDays = new ArrayList<Integer>();
                for (Integer day : days) {
                    dbDays.add(day);
                }
                // size()+1 is the next free index, so the days array lands at 2 after a train
                // array, or at 1 on its own.
                trainsAndDays.put(trainsAndDays.size() + 1, connection.createArrayOf("integer", dbDays.toArray()));
            }

            //escludo circolati di quei treni
            if (!trainsAndDays.isEmpty()) {
                // The subquery repeats the same train and day arrays, so they are bound again at
                // the following indices. With both filters, the four placeholders are 1 to 4.
                query += "AND (\"IDTreno\", \"Giornata\") NOT IN (SELECT DISTINCT \"IDTreno\", \"Giornata\" FROM \"tblCircolatoFine\" ";
                boolean added = false;
                if (dbTrainIds != null) {
                    added = true;
                    query += "WHERE \"IDTreno\" = ANY (?) ";
                    trainsAndDays.put(trainsAndDays.size() + 1, connection.createArrayOf("integer", dbTrainIds.toArray()));
                }
                if (dbDays != null) {
                    if (added) {
                        query += "AND ";
                    } else {
                        query += "WHERE ";
                    }
                    query += "\"Giornata\" = ANY (?) ";
                    trainsAndDays.put(trainsAndDays.size() + 1, connection.createArrayOf("integer", dbDays.toArray()));
                }
                // Only the existence of a row matters, so LIMIT 1 stops at the first match.
                query += ") LIMIT 1;";
            }
            
            PreparedStatement statement = connection.prepareStatement(query);

            for (Map.Entry<Integer, Array> pair : trainsAndDays.entrySet()) {
                statement.setArray(pair.getKey(), pair.getValue());
            }

            ResultSet rs = statement.executeQuery();
            if (rs.next()) {
                //ci sono risultati, quindi si sovrappone
                statement.close();
                return false;
            }
            statement.close();

        } catch (SQLException ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
            return false;
        }
        return true;
    }

    /**
     * Null or empty input is returned unchanged. Otherwise the result is a new set built by
     * expandDayWindow, and SQL errors propagate to the caller.
     */
    protected Set<Integer> expandDays(Set<Integer> days) throws SQLException {
        if (days == null || days.isEmpty()) {
            return days;
        }
        Set<Integer> expanded = new HashSet<Integer>();
        //espando giorni
        expanded.addAll(expandDayWindow(days));
        return expanded;
    }

    /**
     * For each day, adds that day and the m days before it. m is the number of whole 86400 spans
     * covered by the largest stored offset plus the latest path arrival time. Example: a max
     * offset of 3600 and a max Arrivo of 90000 give m = 93600 / 86400 = 1, so day 5 yields {5, 4}.
     */
    private Set<Integer> expandDayWindow(Set<Integer> days) throws SQLException {
        Set<Integer> expanded = new HashSet<Integer>();
        if (days == null || days.isEmpty()) {
            return expanded;
        }

        int m1 = 0;
        String query = "SELECT GREATEST(MAX(\"DifferenzaPartenza\"), MAX(\"DifferenzaArrivo\")) FROM \"tblCircolato\";";
        PreparedStatement statement = connection.prepareStatement(query);
        ResultSet rs = statement.executeQuery();
        if (rs.next()) {
            // A negative maximum counts as 0, and so does a NULL one, because getInt returns 0 for
            // NULL.
            m1 = Math.max(0, rs.getInt(1));
        }
        statement.close();

        int m2 = 0;
        query = "SELECT MAX(\"Arrivo\") FROM \"tblPercorsoLocalita\";";
        statement = connection.prepareStatement(query);
        rs = statement.executeQuery();
        if (rs.next()) {
            m2 = rs.getInt(1);
        }
        statement.close();

        // numero di giorni precedenti da includere
        int m = (m1 + m2) / 86400;
        for (Integer day : days) {
            for (int i = 0; i <= m; i++) {
                // Counting down stops at day 0, so no negative day is ever added.
                if (day - i >= 0) {
                    expanded.add(day - i);
                } else {
                    break;
                }
            }
        }
        return expanded;
    }

    /**
     * Deletes tblCircolatoFine rows matching the train array (after the location check), the day
     * array, or both. The scenario condition is added only when there is no train filter; it then
     * takes placeholder 1 and pushes the days array to 2.
     */
    private void deleteFinishedRows(InterfacciaOrario tt, Collection<TrenoRiferimento> trains, Set<Integer> locations, Set<Integer> days) {
        try {
            int param = 0;
            String query = "DELETE FROM \"tblCircolatoFine\"";
            TreeMap<Integer, Array> trainsAndDays = new TreeMap<Integer, Array>();

            List<Integer> dbTrainIds = null;
            List<Integer> dbDays = null;
            if ((trains != null) && !trains.isEmpty()) {
                query = query + " WHERE \"IDTreno\" = ANY (?) ";
                dbTrainIds = new ArrayList<Integer>();
                for (TrenoRiferimento t : trains) {
                    //se le localita richieste non sono toccate dal treno, salto!
                    if (locations != null && !touchesAnyLocation(tt, t, locations)) {
                        continue;
                    }
                    dbTrainIds.add(t.getIDTreno());
                }
                trainsAndDays.put(++param, connection.createArrayOf("integer", dbTrainIds.toArray()));
            }

            if (!(days.isEmpty())) {
                if (!trainsAndDays.isEmpty()) {
                    query += " AND ";
                } else {
                    query += " WHERE \"IDScenario\" = ? AND ";
                    // Reserves index 1 for scenarioId, which is bound after the statement is
                    // prepared.
                    param++;
                }
                query = query + "\"Giornata\" = ANY (?) ";
                dbDays = new ArrayList<Integer>();
                for (Integer day : days) {
                    dbDays.add(day);
                }
                trainsAndDays.put(++param, connection.createArrayOf("integer", dbDays.toArray()));
            }
            query = query + ";";
            PreparedStatement statement = connection.prepareStatement(query);
            if ((dbTrainIds == null) && (dbDays != null)) {
                statement.setInt(1, scenarioId);
            }

            for (Map.Entry<Integer, Array> entry : trainsAndDays.entrySet()) {
                statement.setArray(entry.getKey(), entry.getValue());
            }
            statement.executeUpdate();
            statement.close();

        } catch (SQLException ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
        }
    }

    protected void clearFinished(InterfacciaOrario tt, Collection<TrenoRiferimento> trains, Set<Integer> locations, Set<Integer> days) {
        deleteFinishedRows(tt, trains, locations, days);
    }

    /**
     * Prints and logs an SQLException from insertFinished instead of throwing it.
     */
    protected void saveFinished(InterfacciaOrario tt, HeadwayCalculator dh, Collection<TrenoRiferimento> trains, Set<Integer> days) {
        try {
            insertFinished(tt, dh, trains, days);
        } catch (SQLException ex) {
            ex.printStackTrace();
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Writes dh's passage data into tblCircolatoFine as multi-row INSERTs, with ten placeholders
     * per passage. When trains is null or empty, it uses every train reference in the timetable. A
     * batch is flushed after 10 train-days that have data, and any remainder is flushed at the
     * end.
     */
    private void insertFinished(InterfacciaOrario tt, HeadwayCalculator dh, Collection<TrenoRiferimento> trains, Set<Integer> days) throws SQLException {
        String query = null;
        String prefix = "INSERT INTO \"tblCircolatoFine\" (\"IDTreno\", \"Passaggio\", \"Giornata\", "
                + "\"DifferenzaArrivo\", \"DifferenzaPartenza\", \"OraArrivo\", "
                + "\"OraPartenza\", \"IDBinarioStazione\", \"IDScenario\", \"Interpolato\") VALUES ";

        // limite dell'inserimento (in treni)
        int batchLimit = 10;
        int batchCount = 0;

        List<Object> values = new ArrayList<Object>();

        for (TrenoRiferimento t : ((trains != null) && !trains.isEmpty()) ? trains : tt.getTrains().getTrainReferences()) {
    	    
            for (int day : days) {
                Row2 r = dh.getPassageData(t, day);
                
                if (r != null) {
                    batchCount++;
                    // Each listed pass appends one VALUES tuple and ten values in the same order
                    // as the column list.
                    for (int pass : r.listColumns(true)) {
                        if (query == null) {
                            query = prefix;
                        }
                        query += (values.isEmpty() ? "" : ", ") + "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                        // Passes are 1-based indexes into the train's path, as in loadPassages.
                        DatiPercorsoLocalita d = tt.getTrains().getPercorsoTreno(t).get(pass - 1);
                        Cell2 c = r.getCell(pass);
                        values.add(t.getIDTreno());
                        values.add(pass);
                        values.add(day);
                        values.add(c.start);
                        values.add(c.end);
                        // OraArrivo and OraPartenza are the scheduled time plus the offset, and
                        // are null when either part is missing.
                        if (c.start == null || d.oraArrivo == null) {
                            values.add(null);
                        } else {
                            values.add(d.oraArrivo + c.start);
                        }
                        if (c.end == null || d.oraPartenza == null) {
                            values.add(null);
                        } else {
                            values.add(d.oraPartenza + c.end);
                        }
                        // Following the column list, c.offset fills IDBinarioStazione and c.hidden
                        // fills Interpolato.
                        values.add(c.offset);
                        values.add(scenarioId);
                        values.add(c.hidden);
                    }

                    if (batchCount == batchLimit) {
                        query = query + ";";
                        if (!values.isEmpty()) {
                            PreparedStatement stat = connection.prepareStatement(query);
                            for (int i = 0; i < values.size(); i++) {
                                // Values are bound by their runtime type: null as a typed NULL,
                                // Boolean with setBoolean, and anything else cast to Integer.
                                if (values.get(i) == null) {
                                    stat.setNull(i + 1, 4); // 4 = tipo integer
                                } else if (values.get(i) instanceof Boolean) {
                                    stat.setBoolean(i + 1, (Boolean) values.get(i));
                                } else {
                                    stat.setInt(i + 1, (Integer) values.get(i));
                                }
                            }
                            stat.executeUpdate();
                            stat.close();
                        }
                        // Resetting these starts the next batch with fresh SQL text, fresh values
                        // and a zero count.
                        query = null;
                        values.clear();
                        batchCount = 0;
                    }
                }
            }
        }
        // Flushes whatever is left of the last partial batch. When no values are pending, no
        // statement is prepared.
        query = query + ";";
        if (!values.isEmpty()) {
            PreparedStatement stat = connection.prepareStatement(query);
            for (int i = 0; i < values.size(); i++) {
                if (values.get(i) == null) {
                    stat.setNull(i + 1, 4); // 4 = tipo integer
                } else if (values.get(i) instanceof Boolean) {
                    stat.setBoolean(i + 1, (Boolean) values.get(i));
                } else {
                    stat.setInt(i + 1, (Integer) values.get(i));
                }
            }
            stat.executeUpdate();
            stat.close();
        }
    }
    
    /**
     * Loads this scenario's tblCircolatoFine rows, optionally limited to the given trains and
     * days; rows with a NULL IDTreno pass the train filter too. The stored absolute times go
     * straight to dh.putPassageTimes with the flag true instead of being recomputed from the path.
     */
    protected void loadFinished(InterfacciaOrario tt, HeadwayCalculator dh, Collection<TrenoRiferimento> trains, Set<Integer> days) {

        String query = "SELECT \"IDTreno\", \"Passaggio\", \"Giornata\", \"DifferenzaArrivo\", \"DifferenzaPartenza\", \"OraArrivo\", \"OraPartenza\", \"IDBinarioStazione\", \"Interpolato\" FROM \"tblCircolatoFine\" WHERE \"IDScenario\" = ?";

        if ((trains != null) && !trains.isEmpty()) {
            query += " AND (";
            query += "\"IDTreno\" = ANY (?) OR ";
            query += "\"IDTreno\" IS NULL)";
        }

        if ((days != null) && !days.isEmpty()) {
            query += " AND \"Giornata\" = ANY (?)";
        }
        query = query + ";";
        PreparedStatement statement;
        try {
            statement = connection.prepareStatement(query);

            statement.setInt(1, scenarioId);
            // scenarioId sits at index 1, so the arrays take 2 and then 3, or 2 alone.
            int idx = 1;
            if ((trains != null) && !trains.isEmpty()) {
                List<Integer> dbTrains = new ArrayList<Integer>();
                for (TrenoRiferimento t : trains) {
                    dbTrains.add(t.getIDTreno());
                }
                statement.setArray(++idx, connection.createArrayOf("integer", dbTrains.toArray()));
            }
            if ((days != null) && !days.isEmpty()) {
                List<Integer> dbDays = new ArrayList<>();
                dbDays.addAll(days);
                statement.setArray(++idx, connection.createArrayOf("integer", dbDays.toArray()));
            }

            ResultSet rs = statement.executeQuery();
            while (rs.next()) {

                Integer IDTreno = rs.getInt(1);		//"IDTreno"
                int pass = rs.getInt(2);				//"Passaggio"
                int day = rs.getInt(3);					//"Giornata"
                Integer arr = rs.getInt(4);
                if (rs.wasNull()) {
                    arr = null;
                }
                Integer dep = rs.getInt(5);
                if (rs.wasNull()) {
                    dep = null;
                }

                Integer oraArr = rs.getInt(6);
                if (rs.wasNull()) {
                    oraArr = null;
                }
                Integer oraDep = rs.getInt(7);
                if (rs.wasNull()) {
                    oraDep = null;
                }
                // Unlike loadPassages, a track id of 0 is passed through as 0 here; only NULL
                // becomes null.
                Integer IDBinStaz = rs.getInt(8);
                if (rs.wasNull()) {
                    IDBinStaz = null;
                }

                // passo i valori all'headway calculator
                dh.putPassageTimes(tt.getTrain(IDTreno), day, pass, arr, dep, oraArr, oraDep, IDBinStaz, true);

            }
            statement.close();

        } catch (SQLException ex) {
            ex.printStackTrace();
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
        }
    }

}
