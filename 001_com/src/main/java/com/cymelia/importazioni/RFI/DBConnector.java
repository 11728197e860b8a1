package com.cymelia.importazioni.RFI;

import com.cymelia.importazioni.DatiScostamento;
import com.cymelia.ot.AreaSimulazione;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.postgresql.util.PSQLException;

public class DBConnector {

    /** Risorsa di connessione al database */
    private Connection con;

    /** id dello scenario su cui eseguo le creazioni di circolato */
    private final int idScenario;

    /** Id dell'ultimo scenario associato alla località */
    private int ultimoScenarioLocalita;

    /** Id dell'ultimo tipo codice associato alla località */
    private int ultimoTipoCodiceLocalita;

    protected DBConnector(Connection con, int idScenario) {
        this.con = con;
        this.idScenario = idScenario;
        ultimoScenarioLocalita=-1;
        ultimoTipoCodiceLocalita=-1;
    }
    
    /**
     * Legge le aree di simulazione dello scenario insieme alle località comprese in ognuna di esse
     * 
     * @return mappa delle aree di simulazione per id
     */
    public Map<Integer, AreaSimulazione> leggiAreeSimulazione() {
        Map<Integer, AreaSimulazione> mapAreeSimulazione = new HashMap<>();
        try {
            // In questa query leggo tutte le aree di simulazione dello scenario
            Statement st = con.createStatement();
            // idScenario is an int, so concatenating it into the SQL keeps the query numeric.
            ResultSet rs = st.executeQuery("SELECT * FROM \"tblAreaSimulazione\" WHERE \"IDScenario\"="+idScenario+";");
            while (rs.next()) {
                AreaSimulazione as = new AreaSimulazione();
                as.descrizione=rs.getString("Descrizione");
                as.idArea=rs.getInt("IDAreaSimulazione");
                mapAreeSimulazione.put(as.idArea, as);
            }
            rs.close();
            
            rs = st.executeQuery("SELECT \"IDLocalita\", \"tblLocalitaAreaSimulazione\".\"IDAreaSimulazione\" "
                    + "FROM \"tblLocalitaAreaSimulazione\" JOIN \"tblAreaSimulazione\" "
                    + "ON (\"tblLocalitaAreaSimulazione\".\"IDAreaSimulazione\"=\"tblAreaSimulazione\".\"IDAreaSimulazione\")"
                    + " WHERE \"IDScenario\"="+idScenario+";");
            // Compongo l'hashmap con le varie aree di simulazione
            while (rs.next()) {
                // Assumes every joined area was loaded by the first query; an unknown id would
                // throw a NullPointerException.
                mapAreeSimulazione.get(rs.getInt(2)).localitaComprese.add(rs.getInt(1));
            }
            rs.close();
            
            st.close();
        } catch (SQLException ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE,null,ex);
        }
        return mapAreeSimulazione;
    }
    
    
    
    /**
     * Scrive nel database lo scostamento del treno nel passaggio e nella giornata indicati.
     * Se esiste già un record per (idTreno, passaggio, giornata) lo aggiorna mantenendo l'altro
     * scostamento già presente, altrimenti lo inserisce.
     *
     * @param scos lo scostamento da scrivere
     * @return true se la scrittura è riuscita
     */
    protected boolean inserisciScostamento(DatiScostamento scos) {
        try {
            Integer arrivo=null, partenza=null;
            boolean esiste=false;
            // Predispongo una query per trovare se ci sono già i valori inseriti
            PreparedStatement ps = con.prepareStatement("SELECT \"DifferenzaArrivo\", \"DifferenzaPartenza\""
                    + " FROM \"tblCircolato\""
                    + " WHERE (\"IDTreno\"=? AND \"Passaggio\"=? AND \"Giornata\"=?)");
            ps.setInt(1, scos.idTreno);
            ps.setInt(2, scos.passaggio);
            ps.setInt(3, scos.giornata);
            ResultSet rs=ps.executeQuery();
            // wasNull is needed because getInt returns 0 for SQL NULL, which is indistinguishable
            // from a deviation of zero.
            if (rs.next()) {
                esiste=true;
                arrivo = rs.getInt(1);
                if (rs.wasNull()) arrivo=null;
                partenza = rs.getInt(2);
                if (rs.wasNull()) partenza=null;
            }
            ps.close();
            /* Se non c'è la riga inserisco un nuovo record (mettendoci anche il binario)
             * altrimenti aggiorno quello esistente
             */
            if (!esiste) {
                ps = con.prepareStatement("INSERT INTO \"tblCircolato\""
                        + "(\"IDTreno\", \"Passaggio\", \"Giornata\", "
                        + "\"DifferenzaArrivo\", \"DifferenzaPartenza\", \"IDBinarioStazione\")"
                        + " VALUES (?, ?, ?, ?, ?, ?);");
                ps.setInt(1, scos.idTreno);
                ps.setInt(2, scos.passaggio);
                ps.setInt(3, scos.giornata);
                if (scos.partenza) partenza=scos.differenza;
                else arrivo=scos.differenza;
                if (arrivo!=null) ps.setInt(4,arrivo);
                else ps.setNull(4, Types.INTEGER);
                if (partenza!=null) ps.setInt(5,partenza);
                else ps.setNull(5, Types.INTEGER);
                if (scos.idBinarioPiazzamento==null) ps.setNull(6, Types.INTEGER);
                else ps.setInt(6, scos.idBinarioPiazzamento);
                ps.execute();
                ps.close();
                return true;
            }
            
            // Query solo di aggiornamento
            ps = con.prepareStatement("UPDATE \"tblCircolato\""
                        + " SET \"DifferenzaArrivo\"=?, \"DifferenzaPartenza\"=?, \"IDBinarioStazione\"=?"
                        + " WHERE (\"IDTreno\"=? AND \"Passaggio\"=? AND \"Giornata\"=?);");
            // The key parameters are set at positions 4-6 because the SET clause uses positions
            // 1-3.
            ps.setInt(4, scos.idTreno);
            ps.setInt(5, scos.passaggio);
            ps.setInt(6, scos.giornata);
            if (scos.partenza) partenza=scos.differenza;
            else arrivo=scos.differenza;
            if (arrivo!=null) ps.setInt(1,arrivo);
            else ps.setNull(1, Types.INTEGER);
            if (partenza!=null) ps.setInt(2,partenza);
            else ps.setNull(2, Types.INTEGER);
            // The track is overwritten, and set to NULL when this deviation carries none.
            if (scos.idBinarioPiazzamento==null) ps.setNull(3, Types.INTEGER);
            else ps.setInt(3, scos.idBinarioPiazzamento);
            ps.execute();
            ps.close();
            return true;
        } catch (PSQLException ex) { 
            Logger.getLogger("mainLogger").log(Level.SEVERE,
                    "Passaggio: "+scos.passaggio+" treno coinvolto: "+scos.idTreno+" giornata "+scos.giornata, ex);
            return false;
        } catch (SQLException ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE,null,ex);
        }
        return false;
    }
    
    
}
