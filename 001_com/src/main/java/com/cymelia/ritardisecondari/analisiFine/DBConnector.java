/*
 * Reads and deletes one day's running records for a set of trains through a single JDBC
 * connection. Both readers map train IDs to train objects and send the map's keys as one integer
 * array to a query filtered by day. Each reader then groups the ordered rows into one list per
 * train. getCircolatoFineGrezzo runs a second query for secondary delays and attaches each delay
 * to the record with the same train and passage that the first query built, so that query must run
 * first. eliminaCircolatoFine deletes secondary delays before fine running rows. SQL errors are
 * logged and swallowed, and callers receive whatever was gathered before the failure.
 */
package com.cymelia.ritardisecondari.analisiFine;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.ritardisecondari.RitardoSecondario;
import com.cymelia.ritardisecondari.TipoCausaRitardo;
import com.cymelia.strutture.TipoPassaggio;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DBConnector {
    
    private Connection con;
    
    private int idScenario;
    
    public DBConnector(Connection con, int idScenario) {
        this.con = con;
        this.idScenario = idScenario;
    }
    
    /**
     * Returns each train's fine running records in ascending passage order, with their secondary
     * delays attached as arrival or departure delays. A null or empty list returns an empty map
     * without touching the database. A train with no rows for the day gets no key at all, rather
     * than an empty list.
     */
    public Map<TrenoRiferimento, List<CircolatoFineRecordGrezzo>> getCircolatoFineGrezzo(InterfacciaOrario timetable, List<TrenoRiferimento> listaTreni, int giornata) {
        Map<TrenoRiferimento, List<CircolatoFineRecordGrezzo>> result = new HashMap<>();
        if (listaTreni==null || listaTreni.isEmpty())
            return result;
        
        // Costruzione mappa IDTreno->Treno
        Map<Integer, TrenoRiferimento> m = new HashMap<>();
        // If the list holds two trains with the same ID, the later one replaces the earlier, so
        // only that object can appear as a key in the result.
        for (TrenoRiferimento t : listaTreni)
            m.put(t.getIDTreno(), t);
        
        try {
            PreparedStatement ps = con.prepareStatement(
                "SELECT TCF.\"IDTreno\", TCF.\"Passaggio\", TCF.\"DifferenzaArrivo\", TCF.\"DifferenzaPartenza\", "
                + "TCF.\"OraArrivo\", TCF.\"OraPartenza\", TCF.\"IDBinarioStazione\", TCF.\"TipoPassaggio\", TCF.\"Interpolato\" "
                + "FROM \"tblCircolatoFine\" TCF "
                + "WHERE TCF.\"IDTreno\" = ANY(?) AND TCF.\"Giornata\" = ? "
                + "ORDER BY TCF.\"IDTreno\", TCF.\"Passaggio\";");
            // The array comes from the map's key set, so each ID is sent once, and "= ANY(?)"
            // matches a row whose ID is any element of that array.
            ps.setArray(1, con.createArrayOf("integer", m.keySet().toArray()));
            ps.setInt(2, giornata);
            
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                TrenoRiferimento t = m.get(rs.getInt(1));
                int passaggio = rs.getInt(2);
                // getInt returns 0 for SQL NULL, so wasNull must be checked right after each read,
                // before the next column is read, to turn a NULL into null instead of 0.
                Integer diffArr = rs.getInt(3);
                if (rs.wasNull()) diffArr=null;
                Integer diffPar = rs.getInt(4);
                if (rs.wasNull()) diffPar=null;
                Integer oraArr = rs.getInt(5);
                if (rs.wasNull()) oraArr=null;
                Integer oraPar = rs.getInt(6);
                if (rs.wasNull()) oraPar=null;
                Integer binario = rs.getInt(7);
                if (rs.wasNull()) binario=null;
                String codiceTipoPassaggio = rs.getString(8);
                TipoPassaggio tipoPassaggio = null;
                // A NULL pass-type code leaves the type null instead of calling valueOfCircolato.
                if (!rs.wasNull())
                    tipoPassaggio = TipoPassaggio.valueOfCircolato(codiceTipoPassaggio);
                // getBoolean yields false for a NULL, so a NULL Interpolato is read as not
                // interpolated.
                boolean interpolato = rs.getBoolean(9);
                // Rows arrive sorted by IDTreno and Passaggio, so each train's list grows in
                // ascending passage order.
                if (!result.containsKey(t))
                    result.put(t, new ArrayList<>());
                result.get(t).add(new CircolatoFineRecordGrezzo(passaggio, diffArr, diffPar,
                        oraArr, oraPar, binario, tipoPassaggio, interpolato));
            }
            
            // Ritardi secondari
            ps = con.prepareStatement(
                  "SELECT TRS.\"IDTreno\", TRS.\"Passaggio\", TRS.\"TipoMovimento\", "
                + "TRS.\"PosizioneRitardoSecondario\", TRS.\"RitardoSecondario\", "
                + "TRS.\"IDTrenoCausaRitardo\", TRS.\"GiornataTrenoCausaRitardo\", TRS.\"TipoCausaRitardo\" "
                + "FROM \"tblRitardiSecondari\" TRS "
                + "WHERE TRS.\"IDTreno\" = ANY(?) AND TRS.\"Giornata\" = ? "
                + "ORDER BY TRS.\"IDTreno\", TRS.\"Passaggio\";");
            ps.setArray(1, con.createArrayOf("integer", m.keySet().toArray()));
            ps.setInt(2, giornata);
            rs = ps.executeQuery();
            while (rs.next()) {
                // Every delay row has an IDTreno from the requested set, yet a train with no fine
                // running rows has no list here, so its delay rows are skipped below.
                TrenoRiferimento t = m.get(rs.getInt(1));
                int passaggio = rs.getInt(2);
                String tipoMovimento = rs.getString(3);
                int posizioneRitardoSecondario = rs.getInt(4);
                int ritardoSecondario = rs.getInt(5);
                // The causing train is resolved from the timetable by its ID, and its own day is
                // read separately from column 7.
                TrenoRiferimento treno = timetable.getTrain(rs.getInt(6));
                int giornataTrenoCausaRitardo = rs.getInt(7);
                String tipoCausaRitardo = rs.getString(8);
                
                CircolatoFineRecordGrezzo recordGrezzo=null;
                if (!result.containsKey(t))
                    continue;
                // This is a linear scan that takes the first record with a matching passage, so if
                // a passage number appears twice, only the first record receives delays.
                for (CircolatoFineRecordGrezzo r : result.get(t)) {
                    if (r.getPassaggio()==passaggio) {
                        recordGrezzo = r;
                        break;
                    }
                }
                // Nessun record di circolato per il passaggio: ritardo ignorato
                if (recordGrezzo==null)
                    continue;
                // Only the code "A" makes an arrival delay, with the flag true; every other value
                // is stored as a departure delay with the flag false.
                if (tipoMovimento.equals("A"))
                    recordGrezzo.addRitardoSecondarioArrivo(new RitardoSecondario(t, passaggio, ritardoSecondario, posizioneRitardoSecondario, treno, giornataTrenoCausaRitardo, TipoCausaRitardo.getCausaRitardoDaCodice(tipoCausaRitardo), true));
                else
                    recordGrezzo.addRitardoSecondarioPartenza(new RitardoSecondario(t, passaggio, ritardoSecondario, posizioneRitardoSecondario, treno, giornataTrenoCausaRitardo, TipoCausaRitardo.getCausaRitardoDaCodice(tipoCausaRitardo), false));
            }
        }
        catch (SQLException ex) {
            // The try spans both queries. A failure in the delay query therefore leaves the
            // records already read in the result, but without their delays.
            ex.printStackTrace();
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
        }
        
        return result;
    }
    
    /**
     * Same per-train grouping as the fine reader, but it reads the base running table, which has
     * no times and no interpolation flag. No delays are attached, so no timetable is needed. A
     * null or empty list returns an empty map without querying.
     */
    public Map<TrenoRiferimento, List<CircolatoRecordGrezzo>> getCircolatoGrezzo(List<TrenoRiferimento> listaTreni, int giornata) {
        Map<TrenoRiferimento, List<CircolatoRecordGrezzo>> result = new HashMap<>();
        if (listaTreni==null || listaTreni.isEmpty())
            return result;
        
        // Costruzione mappa IDTreno->Treno
        Map<Integer, TrenoRiferimento> m = new HashMap<>();
        for (TrenoRiferimento t : listaTreni)
            m.put(t.getIDTreno(), t);
        
        try {
            PreparedStatement ps = con.prepareStatement(
                "SELECT \"IDTreno\", \"Passaggio\", \"DifferenzaArrivo\", \"DifferenzaPartenza\", \"IDBinarioStazione\", \"TipoPassaggio\" "
                + "FROM \"tblCircolato\" "
                + "WHERE \"IDTreno\" = ANY(?) AND \"Giornata\" = ? "
                + "ORDER BY \"IDTreno\", \"Passaggio\";");
            ps.setArray(1, con.createArrayOf("integer", m.keySet().toArray()));
            ps.setInt(2, giornata);
            
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                TrenoRiferimento t = m.get(rs.getInt(1));
                int passaggio = rs.getInt(2);
                Integer diffArr = rs.getInt(3);
                if (rs.wasNull()) diffArr=null;
                Integer diffPar = rs.getInt(4);
                if (rs.wasNull()) diffPar=null;
                Integer binario = rs.getInt(5);
                if (rs.wasNull()) binario=null;
                String codiceTipoPassaggio = rs.getString(6);
                TipoPassaggio tipoPassaggio = null;
                if (!rs.wasNull())
                    tipoPassaggio = TipoPassaggio.valueOfCircolato(codiceTipoPassaggio);
                if (!result.containsKey(t))
                    result.put(t, new ArrayList<>());
                result.get(t).add(new CircolatoRecordGrezzo(passaggio, diffArr, diffPar,
                        binario, tipoPassaggio));
            }
        }
        catch (SQLException ex) {
            ex.printStackTrace();
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
        }
        
        return result;
    }
    
    /**
     * Deletes the given trains' secondary delays first and their fine running rows second, for the
     * one day. Both deletes share one try, so if the first throws, the second never runs. An empty
     * collection sends an empty array, which matches no rows.
     */
    void eliminaCircolatoFine(Collection<TrenoRiferimento> listaTreni, int giornata) {
        List<Integer> trains = new ArrayList<>();
        for (TrenoRiferimento treno : listaTreni)
            trains.add(treno.getIDTreno());
        try {
            PreparedStatement ps = con.prepareStatement(
                "DELETE FROM \"tblRitardiSecondari\" WHERE \"IDTreno\" = ANY(?) AND \"Giornata\" = ?;");
            ps.setArray(1, con.createArrayOf("integer", trains.toArray()));
            ps.setInt(2, giornata);
            ps.executeUpdate();
            ps = con.prepareStatement(
                "DELETE FROM \"tblCircolatoFine\" WHERE \"IDTreno\" = ANY(?) AND \"Giornata\" = ?;");
            ps.setArray(1, con.createArrayOf("integer", trains.toArray()));
            ps.setInt(2, giornata);
            ps.executeUpdate();
        }
        catch (SQLException ex) {
            ex.printStackTrace();
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
        }
    }
       
}
