/*
 * Reads and writes one scenario's timetabling constraint tables over a shared JDBC connection:
 * headways between pairs of compositions on an arc, minimum running times per composition on an
 * arc, and per-location penalties by train category. None of these tables holds the scenario id,
 * so every statement filters through the arc table or the location table. Each scrivi method
 * deletes the scenario's rows and then inserts the given list in batches of 1000 inside a manual
 * transaction; each rimuovi method only deletes. SQL errors are logged and swallowed, so readers
 * return whatever rows were collected before the failure and writers return normally.
 */
package com.cymelia.automaticTimetabling;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.TipoPassaggio;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DBConnector
{

    /**
     * The scrivi methods switch this connection out of auto-commit and, in their finally blocks,
     * set it back to true rather than to whatever mode it had before, so a caller sharing the
     * connection sees auto-commit on afterwards.
     */
    private Connection con;
    /**
     * Every statement binds this as its only parameter, so all reads, deletes and inserts are
     * limited to this one scenario.
     */
    private int idScenario;

    public DBConnector(Connection con, int idScenario)
    {
        this.con = con;
        this.idScenario = idScenario;
    }

    /**
     * Builds one Headway per row; the column indices passed to the ResultSet getters follow the
     * order of the SELECT list, so adding or reordering a selected column means shifting every
     * index below.
     */
    public List<Headway> leggiHeadways()
    {
        List<Headway> hwList = new ArrayList<Headway>();
        try
        {
            PreparedStatement stm = con.prepareStatement("SELECT TH.\"IDArco\", TH.\"IDComposizione1\", TH.\"IDComposizione2\", "
                    + "TH.\"DaTipoPassaggio1\", TH.\"DaTipoPassaggio2\", TH.\"ATipoPassaggio1\", TH.\"ATipoPassaggio2\", "
                    + "TH.\"IDBinarioProvenienza1\", TH.\"IDBinarioProvenienza2\", TH.\"IDBinarioDestinazione1\", TH.\"IDBinarioDestinazione2\", "
                    + "TH.\"Distanziamento\" FROM \"tblHeadway\" TH JOIN \"tblArco\" TA ON TH.\"IDArco\" = TA.\"IDArco\" "
                    + "WHERE TA.\"IDScenario\" = ?");
            stm.setInt(1, idScenario);

            ResultSet rs = stm.executeQuery();

            while (rs.next())
            {
                Integer idBinarioProvenienza1;
                Integer idBinarioProvenienza2;
                Integer idBinarioDestinazione1;
                Integer idBinarioDestinazione2;

                // getInt returns 0 for SQL NULL, so wasNull is what tells a missing track apart
                // from a track with id 0; a missing track becomes a null Integer, which
                // scriviHeadways writes back as SQL NULL.
                idBinarioProvenienza1 = rs.getInt(8);
                if (rs.wasNull())
                {
                    idBinarioProvenienza1 = null;
                }
                idBinarioProvenienza2 = rs.getInt(9);
                if (rs.wasNull())
                {
                    idBinarioProvenienza2 = null;
                }
                idBinarioDestinazione1 = rs.getInt(10);
                if (rs.wasNull())
                {
                    idBinarioDestinazione1 = null;
                }
                idBinarioDestinazione2 = rs.getInt(11);
                if (rs.wasNull())
                {
                    idBinarioDestinazione2 = null;
                }
                // TipoPassaggio.valueOf throws IllegalArgumentException on unknown text and
                // NullPointerException on a NULL column; neither is an SQLException, so they
                // propagate to the caller instead of being logged.
                hwList.add(new Headway(rs.getInt(1), rs.getInt(2), rs.getInt(3), TipoPassaggio.valueOf(rs.getString(4)),
                        TipoPassaggio.valueOf(rs.getString(5)), TipoPassaggio.valueOf(rs.getString(6)),
                        TipoPassaggio.valueOf(rs.getString(7)), idBinarioProvenienza1, idBinarioProvenienza2,
                        idBinarioDestinazione1, idBinarioDestinazione2, rs.getInt(12)));
            }
            stm.close();
        } catch (SQLException ex)
        {
			ex.printStackTrace();
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
        }
        return hwList;
    }

    /**
     * Replaces all headways of the scenario with hwList. The delete runs before auto-commit is
     * turned off, so it is committed on its own; if an insert then fails, the inserts are rolled
     * back and the scenario is left with none.
     */
    public void scriviHeadways(List<Headway> hwList)
    {
        PreparedStatement stm;
        try
        {
            stm = con.prepareStatement("DELETE FROM \"tblHeadway\" WHERE \"IDArco\" "
                    + "IN (SELECT \"IDArco\" FROM \"tblArco\" WHERE \"IDScenario\" = ?);");
            stm.setInt(1, idScenario);
            stm.executeUpdate();

            // Rows are sent whenever 1000 are queued, and the remainder after the loop: for
            // example, 2500 headways go as batches of 1000, 1000 and then 500.
            int batchSize = 1000;
            int counter = 0;
            try (PreparedStatement bulkStm = con.prepareStatement("INSERT INTO \"tblHeadway\" (\"IDArco\", \"IDComposizione1\", \"IDComposizione2\", "
                        + "\"DaTipoPassaggio1\", \"DaTipoPassaggio2\", \"ATipoPassaggio1\", \"ATipoPassaggio2\", \"IDBinarioProvenienza1\",  \"IDBinarioProvenienza2\", "
                        + "\"IDBinarioDestinazione1\", \"IDBinarioDestinazione2\", \"Distanziamento\") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);"))
            {
                // Turning auto-commit off inside the try means the finally below turns it back on
                // even when an insert fails.
                con.setAutoCommit(false);
                for (Headway hw : hwList)
                {
                    bulkStm.setInt(1, hw.getIdArco());
                    bulkStm.setInt(2, hw.getIdComposizione1());
                    bulkStm.setInt(3, hw.getIdComposizione2());
                    // Passage types are stored as enum constant names, the form leggiHeadways
                    // parses back with valueOf.
                    bulkStm.setString(4, hw.getDaTipoPassaggio1().toString());
                    bulkStm.setString(5, hw.getDaTipoPassaggio2().toString());
                    bulkStm.setString(6, hw.getATipoPassaggio1().toString());
                    bulkStm.setString(7, hw.getATipoPassaggio2().toString());
                    // Nullable track ids must go through setNull; passing a null Integer to setInt
                    // would unbox it and throw NullPointerException.
                    if (hw.getIdBinarioProvenienza1() == null)
                    {
                        bulkStm.setNull(8, java.sql.Types.INTEGER);
                    } else
                    {
                        bulkStm.setInt(8, hw.getIdBinarioProvenienza1());
                    }
                    if (hw.getIdBinarioProvenienza2() == null)
                    {
                        bulkStm.setNull(9, java.sql.Types.INTEGER);
                    } else
                    {
                        bulkStm.setInt(9, hw.getIdBinarioProvenienza2());
                    }
                    if (hw.getIdBinarioDestinazione1() == null)
                    {
                        bulkStm.setNull(10, java.sql.Types.INTEGER);
                    } else
                    {
                        bulkStm.setInt(10, hw.getIdBinarioDestinazione1());
                    }
                    if (hw.getIdBinarioDestinazione2() == null)
                    {
                        bulkStm.setNull(11, java.sql.Types.INTEGER);
                    } else
                    {
                        bulkStm.setInt(11, hw.getIdBinarioDestinazione2());
                    }
                    bulkStm.setInt(12, hw.getDistanziamento());
                    bulkStm.addBatch();
                    counter++;
                    if (counter >= batchSize)
                    {
                        bulkStm.executeBatch();
                        counter = 0;
                    }
                }
                if (counter > 0)
                {
                    bulkStm.executeBatch();
                }
                // All batches become visible together only here; until then they belong to the
                // open transaction.
                con.commit();
            } catch (SQLException e)
            {
                // Undoes only the inserts, then rethrows so the outer catch logs the error; the
                // caller is not told that the write failed.
                con.rollback();
                throw e;
            } finally
            {
                con.setAutoCommit(true);
            }
        } catch (SQLException ex)
        {
			ex.printStackTrace();
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Deletes the scenario's headways in whatever commit mode the connection is in; nothing is
     * inserted afterwards.
     */
    public void rimuoviHeadways()
    {
        PreparedStatement stm;
        try
        {
            stm = con.prepareStatement("DELETE FROM \"tblHeadway\" WHERE \"IDArco\" "
                    + "IN (SELECT \"IDArco\" FROM \"tblArco\" WHERE \"IDScenario\" = ?);");
            stm.setInt(1, idScenario);
            stm.executeUpdate();
        } catch (SQLException ex)
        {
			ex.printStackTrace();
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Same mapping pattern as leggiHeadways; column 7 becomes the MRT value that
     * ExportFamiglieAutoTTThread compares against planned running times between stops.
     */
    public List<MRT> leggiMRTs()
    {
        List<MRT> mrts = new ArrayList<MRT>();
        try
        {
            PreparedStatement stm = con.prepareStatement("SELECT TM.\"IDArco\", TM.\"IDComposizione\", TM.\"DaTipoPassaggio\", "
                    + "TM.\"ATipoPassaggio\", TM.\"IDBinarioProvenienza\", TM.\"IDBinarioDestinazione\", TM.\"TDPMinimo\" FROM \"tblTDPMinimo\" TM "
                    + "JOIN \"tblArco\" TA ON TM.\"IDArco\" = TA.\"IDArco\" WHERE TA.\"IDScenario\" = ?;");
            stm.setInt(1, idScenario);
            ResultSet rs = stm.executeQuery();
            while (rs.next())
            {
                Integer idBinarioProvenienza;
                Integer idBinarioDestinazione;
                // NULL track columns become null Integers; ExportFamiglieAutoTTThread falls back
                // to MRTs whose two tracks are both null when no track-specific entry matches.
                idBinarioProvenienza = rs.getInt(5);
                if (rs.wasNull())
                {
                    idBinarioProvenienza = null;
                }
                idBinarioDestinazione = rs.getInt(6);
                if (rs.wasNull())
                {
                    idBinarioDestinazione = null;
                }
                mrts.add(new MRT(rs.getInt(1), rs.getInt(2), TipoPassaggio.valueOf(rs.getString(3)),
                        TipoPassaggio.valueOf(rs.getString(4)), idBinarioProvenienza, idBinarioDestinazione,
                        rs.getInt(7)));
            }
            stm.close();
        } catch (SQLException ex)
        {
			ex.printStackTrace();
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
        }
        return mrts;
    }

    /**
     * Replaces the scenario's minimum running times. The same delete-then-insert order applies, so
     * an insert failure leaves the scenario with none.
     */
    public void scriviMRTs(List<MRT> mrts)
    {
        PreparedStatement stm;
        try
        {
            stm = con.prepareStatement("DELETE FROM \"tblTDPMinimo\" WHERE \"IDArco\" "
                    + "IN (SELECT \"IDArco\" FROM \"tblArco\" WHERE \"IDScenario\" = ?);");
            stm.setInt(1, idScenario);
            stm.executeUpdate();

            int batchSize = 1000;
            int counter = 0;
            try (PreparedStatement bulkStm = con.prepareStatement("INSERT INTO \"tblTDPMinimo\" "
                        + "(\"IDArco\", \"IDComposizione\", \"DaTipoPassaggio\", \"ATipoPassaggio\", \"IDBinarioProvenienza\", "
                        + "\"IDBinarioDestinazione\", \"TDPMinimo\") VALUES (?, ?, ?, ?, ?, ?, ?);"))
            {
                // Same transaction handling as scriviHeadways: auto-commit goes off inside the
                // try, batches are sent every 1000 rows, and the finally turns auto-commit back
                // on.
                con.setAutoCommit(false);
                for (MRT mrt : mrts)
                {
                    bulkStm.setInt(1, mrt.getIdArco());
                    bulkStm.setInt(2, mrt.getIdComposizione());
                    bulkStm.setString(3, mrt.getDaTipoPassaggio().toString());
                    bulkStm.setString(4, mrt.getATipoPassaggio().toString());
                    if (mrt.getIdBinarioProvenienza() == null)
                    {
                        bulkStm.setNull(5, java.sql.Types.INTEGER);
                    } else
                    {
                        bulkStm.setInt(5, mrt.getIdBinarioProvenienza());
                    }
                    if (mrt.getIdBinarioDestinazione() == null)
                    {
                        bulkStm.setNull(6, java.sql.Types.INTEGER);
                    } else
                    {
                        bulkStm.setInt(6, mrt.getIdBinarioDestinazione());
                    }
                    bulkStm.setInt(7, mrt.getMrt());
                    bulkStm.addBatch();
                    counter++;
                    if (counter >= batchSize)
                    {
                        bulkStm.executeBatch();
                        counter = 0;
                    }
                }
                if (counter > 0)
                {
                    bulkStm.executeBatch();
                }
                bulkStm.executeBatch();
                con.commit();
            } catch (SQLException e)
            {
                con.rollback();
                throw e;
            } finally
            {
                con.setAutoCommit(true);
            }
        } catch (SQLException ex)
        {
			ex.printStackTrace();
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Deletes the scenario's minimum running times, with no insert afterwards.
     */
    public void rimuoviMRTs()
    {
        PreparedStatement stm;
        try
        {
            stm = con.prepareStatement("DELETE FROM \"tblTDPMinimo\" WHERE \"IDArco\" "
                    + "IN (SELECT \"IDArco\" FROM \"tblArco\" WHERE \"IDScenario\" = ?);");
            stm.setInt(1, idScenario);
            stm.executeUpdate();
        } catch (SQLException ex)
        {
			ex.printStackTrace();
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Groups rows by location: the first row for a given IDLocalita creates a
     * StationTrackPenalisations from the location data in io, and every row then sets one
     * category's penalty on it. For example, rows (5, 2, 30) and (5, 3, 45) give a single entry
     * for location 5 with category 2 at 30 and category 3 at 45.
     */
    public List<StationTrackPenalisations> leggiPenalisations(InterfacciaOrario io)
    {
        List<StationTrackPenalisations> penalisations = new ArrayList<StationTrackPenalisations>();
        try
        {
            PreparedStatement stm = con.prepareStatement("SELECT TP.\"IDLocalita\", TP.\"IDCategoriaTreno\", TP.\"Penalizzazione\" "
                    + "FROM \"tblPenalizzazioneBinarioAlternativo\" TP JOIN \"tblLocalita\" TL ON TP.\"IDLocalita\" = TL.\"IDLocalita\" "
                    + "WHERE TL.\"IDScenario\" = ?;");
            stm.setInt(1, idScenario);
            ResultSet rs = stm.executeQuery();
            while (rs.next())
            {
                int idLocalita = rs.getInt(1);
                int idCategoriaTreno = rs.getInt(2);
                int penalisation = rs.getInt(3);
                // The list is searched for an entry with the same location id, so rows for one
                // location need not be adjacent in the result set.
                Optional<StationTrackPenalisations> existingPenalisations = penalisations.stream()
                        .filter(elem -> elem.getDatiLocalita().idLocalita == idLocalita).findFirst();
                if (!existingPenalisations.isPresent())
                {
                    StationTrackPenalisations stationPenalisations = new StationTrackPenalisations(
                            io.getGestoreLocalita().getMappaLocalita().get(idLocalita));
                    penalisations.add(stationPenalisations);
                    existingPenalisations = Optional.of(stationPenalisations);
                }
                existingPenalisations.get().setCategoryPenalisation(idCategoriaTreno, penalisation);
            }
            stm.close();
        } catch (SQLException ex)
        {
			ex.printStackTrace();
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
        }
        return penalisations;
    }

    /**
     * Flattens each location's penalties into one row per category, after deleting the scenario's
     * existing rows. As in the other writers, the delete is committed before auto-commit is turned
     * off, so an insert failure leaves the scenario with no penalties.
     */
    public void scriviPenalisations(List<StationTrackPenalisations> penalisations)
    {
        PreparedStatement stm;
        try
        {
            stm = con.prepareStatement("DELETE FROM \"tblPenalizzazioneBinarioAlternativo\" WHERE \"IDLocalita\" "
                + "IN (SELECT \"IDLocalita\" FROM \"tblLocalita\" WHERE \"IDScenario\" = ?);");
            stm.setInt(1, idScenario);
            stm.executeUpdate();

            int batchSize = 1000;
            int counter = 0;
            try (PreparedStatement bulkStm = con.prepareStatement("INSERT INTO \"tblPenalizzazioneBinarioAlternativo\" "
                        + "(\"IDLocalita\", \"IDCategoriaTreno\", \"Penalizzazione\") VALUES (?, ?, ?);"))
            {
                con.setAutoCommit(false);
                for (StationTrackPenalisations item : penalisations)
                {
                    // The batch counter runs across all locations, so a batch of 1000 can end
                    // partway through one location's categories.
                    for (int categoryId : item.getDefinedCategoryIds())
                    {
                        bulkStm.setInt(1, item.getDatiLocalita().idLocalita);
                        bulkStm.setInt(2, categoryId);
                        bulkStm.setInt(3, item.getPenalisationByCategory(categoryId));
                        bulkStm.addBatch();
                        counter++;
                        if (counter >= batchSize)
                        {
                            bulkStm.executeBatch();
                            counter = 0;
                        }
                    }
                }
                if (counter > 0)
                {
                    bulkStm.executeBatch();
                }
                bulkStm.executeBatch();
                con.commit();
            } catch (SQLException e)
            {
                con.rollback();
                throw e;
            } finally
            {
                con.setAutoCommit(true);
            }
        } catch (SQLException ex)
        {
			ex.printStackTrace();
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Deletes the scenario's penalties through the location table, with no insert afterwards.
     */
    public void rimuoviPenalisations()
    {
        PreparedStatement stm;
        try
        {
            stm = con.prepareStatement("DELETE FROM \"tblPenalizzazioneBinarioAlternativo\" WHERE \"IDLocalita\" "
                + "IN (SELECT \"IDLocalita\" FROM \"tblLocalita\" WHERE \"IDScenario\" = ?);");
            stm.setInt(1, idScenario);
            stm.executeUpdate();
        } catch (SQLException ex)
        {
			ex.printStackTrace();
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
        }
    }
}
