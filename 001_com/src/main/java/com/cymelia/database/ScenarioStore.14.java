package com.cymelia.database;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiPercorsoArco;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiTreno;
import com.cymelia.strutture.TipoPassaggio;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.Semaphore;

public class ScenarioStore {
    // value of "IDVersioneOrarioA" for history rows that are still valid
    private static final long MAX_ID = Integer.MAX_VALUE - 1;
    private int scenarioId;
	private boolean historyEnabled;
    private Statement statement;
    private Semaphore transactionLock = new Semaphore(1);
    
    public static final boolean[] EMPTY_BOOLEANS = {};
    public static final Boolean[] EMPTY_BOOLEAN_OBJECTS = {};

	/**
	 * Removes a train family, its trains and everything hanging off them, inside a transaction the
	 * caller has already begun. With history enabled, the matching history rows are closed at
	 * versione-1 instead of removed.
	 */
	public void deleteFamiglia(int familyId, int versione) throws SQLException {
        // A free permit means no transaction has been started, because starting one takes the
        // single permit. Every public data method checks this before touching the statement.
        if (transactionLock.availablePermits() > 0) {
            throw new RuntimeException("Devo prima iniziare una transazione!");
        }
        //1) cancello i treni associati
        //select all the trains that belong to the train families selected
        ResultSet rs = statement.executeQuery("SELECT \"IDTreno\" FROM \"tblTrenoFamiglia\" WHERE \"IDFamiglia\"="+familyId);
        HashSet<Integer> idTreni = new HashSet<Integer>();
        while(rs.next()) {
            idTreni.add(rs.getInt(1));
        }
        rs.close();
        // With no trains the ARRAY[] literal would be empty, so all train-level deletes and
        // history updates are skipped and only the family tables are cleared.
        if ( ! idTreni.isEmpty()) {
            // Builds a comma-separated id list such as "3, 7, 12" for the ARRAY[...] literal. The
            // set removes duplicate ids returned by the link table.
            StringBuilder str = new StringBuilder();
            Iterator<Integer> iter = idTreni.iterator();
            while (iter.hasNext()) {
                Integer val = iter.next();
                str.append(val);
                if (iter.hasNext()) {
                    str.append(", ");
                }
            }
            
            
            //2) remove everything related to the trains
            statement.executeUpdate("DELETE FROM \"tblTrenoCorrispondente\" WHERE \"IDTreno\"=ANY(ARRAY["+str.toString()+"])");
            statement.executeUpdate("DELETE FROM \"tblFamigliaTrenoPiazzamento\" WHERE \"IDTreno\"=ANY(ARRAY["+str.toString()+"])");
            statement.executeUpdate("DELETE FROM \"tblRotabileTreno\" WHERE \"IDTreno\"=ANY(ARRAY["+str.toString()+"])");
            statement.executeUpdate("DELETE FROM \"tblComposizioneTreno\" WHERE \"IDTreno\"=ANY(ARRAY["+str.toString()+"])");
            // The link rows must be read before this delete, because step 1 relies on
            // tblTrenoFamiglia to find the trains.
            statement.executeUpdate("DELETE FROM \"tblTrenoFamiglia\" WHERE \"IDTreno\"=ANY(ARRAY["+str.toString()+"])");
            statement.executeUpdate("DELETE FROM \"tblTreno\" WHERE \"IDTreno\"=ANY(ARRAY["+str.toString()+"])");                
            
            if (historyEnabled) {
                //update the history tables
                statement.executeUpdate("UPDATE \"tblFamigliaTrenoPiazzamento_Storico\" SET \"IDVersioneOrarioA\"="+(versione-1)+" WHERE (\"IDTreno\"=ANY(ARRAY["+str.toString()+"]) AND \"IDVersioneOrarioDa\"<"+versione+" AND \"IDVersioneOrarioA\"="+MAX_ID+")");
                statement.executeUpdate("UPDATE \"tblRotabileTreno_Storico\" SET \"IDVersioneOrarioA\"="+(versione-1)+" WHERE (\"IDTreno\"=ANY(ARRAY["+str.toString()+"]) AND \"IDVersioneOrarioDa\"<"+versione+" AND \"IDVersioneOrarioA\"="+MAX_ID+")");
                statement.executeUpdate("UPDATE \"tblComposizioneTreno_Storico\" SET \"IDVersioneOrarioA\"="+(versione-1)+" WHERE (\"IDTreno\"=ANY(ARRAY["+str.toString()+"]) AND \"IDVersioneOrarioDa\"<"+versione+" AND \"IDVersioneOrarioA\"="+MAX_ID+")");
                statement.executeUpdate("UPDATE \"tblTrenoFamiglia_Storico\" SET \"IDVersioneOrarioA\"="+(versione-1)+" WHERE (\"IDTreno\"=ANY(ARRAY["+str.toString()+"]) AND \"IDVersioneOrarioDa\"<"+versione+" AND \"IDVersioneOrarioA\"="+MAX_ID+")");
                statement.executeUpdate("UPDATE \"tblTreno_Storico\" SET \"IDVersioneOrarioA\"="+(versione-1)+" WHERE (\"IDTreno\"=ANY(ARRAY["+str.toString()+"]) AND \"IDVersioneOrarioDa\"<"+versione+" AND \"IDVersioneOrarioA\"="+MAX_ID+")");                
            }
        }
        
        //3) delete the data associated to the train family
        statement.executeUpdate("DELETE FROM \"tblFamigliaPerditempiStazione\" WHERE \"IDFamiglia\"="+familyId);
        statement.executeUpdate("DELETE FROM \"tblFamigliaPercorsoArcoAllungamento\" WHERE \"IDFamiglia\"="+familyId);
        statement.executeUpdate("DELETE FROM \"tblFamigliaPercorsoLocalitaAllungamento\" WHERE \"IDFamiglia\"="+familyId);
        statement.executeUpdate("DELETE FROM \"tblFamigliaPercorsoArco\" WHERE \"IDFamiglia\"="+familyId);
        statement.executeUpdate("DELETE FROM \"tblFamigliaPercorsoLocalita\" WHERE \"IDFamiglia\"="+familyId);
        statement.executeUpdate("DELETE FROM \"tblPeriodicitaFamiglia\" WHERE \"IDFamiglia\"="+familyId);
        statement.executeUpdate("DELETE FROM \"tblComposizioneFamiglia\" WHERE \"IDFamiglia\"="+familyId);
        statement.executeUpdate("DELETE FROM \"tblFamigliaTreni\" WHERE \"IDFamiglia\"="+familyId);
        
        if (historyEnabled) {
            //update the history tables
            statement.executeUpdate("UPDATE \"tblFamigliaPerditempiStazione_Storico\" SET \"IDVersioneOrarioA\"="+(versione-1)+" WHERE (\"IDFamiglia\"="+familyId+" AND \"IDVersioneOrarioDa\"<"+versione+" AND \"IDVersioneOrarioA\"="+MAX_ID+")");
            statement.executeUpdate("UPDATE \"tblFamigliaPercorsoArcoAllungamento_Storico\" SET \"IDVersioneOrarioA\"="+(versione-1)+" WHERE (\"IDFamiglia\"="+familyId+" AND \"IDVersioneOrarioDa\"<"+versione+" AND \"IDVersioneOrarioA\"="+MAX_ID+")");
            statement.executeUpdate("UPDATE \"tblFamigliaPercorsoLocalitaAllungamento_Storico\" SET \"IDVersioneOrarioA\"="+(versione-1)+" WHERE (\"IDFamiglia\"="+familyId+" AND \"IDVersioneOrarioDa\"<"+versione+" AND \"IDVersioneOrarioA\"="+MAX_ID+")");
            statement.executeUpdate("UPDATE \"tblFamigliaPercorsoArco_Storico\" SET \"IDVersioneOrarioA\"="+(versione-1)+" WHERE (\"IDFamiglia\"="+familyId+" AND \"IDVersioneOrarioDa\"<"+versione+" AND \"IDVersioneOrarioA\"="+MAX_ID+")");
            statement.executeUpdate("UPDATE \"tblFamigliaPercorsoLocalita_Storico\" SET \"IDVersioneOrarioA\"="+(versione-1)+" WHERE (\"IDFamiglia\"="+familyId+" AND \"IDVersioneOrarioDa\"<"+versione+" AND \"IDVersioneOrarioA\"="+MAX_ID+")");
            statement.executeUpdate("UPDATE \"tblPeriodicitaFamiglia_Storico\" SET \"IDVersioneOrarioA\"="+(versione-1)+" WHERE (\"IDFamiglia\"="+familyId+" AND \"IDVersioneOrarioDa\"<"+versione+" AND \"IDVersioneOrarioA\"="+MAX_ID+")");
            statement.executeUpdate("UPDATE \"tblComposizioneFamiglia_Storico\" SET \"IDVersioneOrarioA\"="+(versione-1)+" WHERE (\"IDFamiglia\"="+familyId+" AND \"IDVersioneOrarioDa\"<"+versione+" AND \"IDVersioneOrarioA\"="+MAX_ID+")");
            statement.executeUpdate("UPDATE \"tblFamigliaTreni_Storico\" SET \"IDVersioneOrarioA\"="+(versione-1)+" WHERE (\"IDFamiglia\"="+familyId+" AND \"IDVersioneOrarioDa\"<"+versione+" AND \"IDVersioneOrarioA\"="+MAX_ID+")");            
        }
    }

    /**
     * Loads the route locations of every single train in the scenario, keyed by train. Non-single
     * trains in the map get no entry at all.
     */
    public HashMap<TrenoRiferimento, LinkedList<DatiPercorsoLocalita>> loadLocalitaPerScenario(HashMap<TrenoRiferimento, ? extends DatiTreno> treniMap) throws SQLException {
        if (transactionLock.availablePermits() > 0) {
            throw new RuntimeException("Devo prima iniziare una transazione!");
        }
        HashMap<TrenoRiferimento, LinkedList<DatiPercorsoLocalita>> localitaPerTreno = new HashMap<TrenoRiferimento, LinkedList<DatiPercorsoLocalita>>();
        Map<Integer, TrenoRiferimento> idTrenoSingolo = new HashMap<Integer, TrenoRiferimento>();
        for (TrenoRiferimento treno : treniMap.keySet()) {
            if (treno.isTrenoSingolo()) {
                idTrenoSingolo.put(treno.getIDTreno(), treno);
                localitaPerTreno.put(treno, new LinkedList<DatiPercorsoLocalita>());
            }
        }
        // Ordering by train and passage keeps each list in route order, so addLast builds the
        // sequence directly. The LEFT JOIN leaves the arc columns null for a location with no
        // following arc.
        String sql = "SELECT \"tblPercorsoLocalita\".\"IDTreno\", \"tblPercorsoLocalita\".\"Passaggio\", \"TipoPassaggio\", \"IDLocalita\", \"IDBinario\", \"Arrivo\", \"Partenza\", \"ArrivoPubblicato\", \"PartenzaPubblicata\", \"TempoDiSostaMinimo\", \"TempoDiSostaAddizionale\", \"TempoDiSostaSupplementare\", \"IDArco\", \"TempoPercorrenzaMinimo\", \"TempoPercorrenzaAggiunto\", \"TempoPercorrenzaSupplementare\", \"TempoPercorrenzaUlteriore\", \"OrarioInterpolato\", \"VelocitaImpostazione\", \"VelocitaMassima\", \"ServiceCode\" "+
        		"FROM \"tblTreno\" "+
        		"JOIN \"tblPercorsoLocalita\" ON (\"tblPercorsoLocalita\".\"IDTreno\" = \"tblTreno\".\"IDTreno\") "+
        		"LEFT JOIN \"tblPercorsoArco\" ON (\"tblPercorsoLocalita\".\"IDTreno\" = \"tblPercorsoArco\".\"IDTreno\" AND \"tblPercorsoLocalita\".\"Passaggio\"=\"tblPercorsoArco\".\"Passaggio\") "+
        		"WHERE \"IDScenario\"="+scenarioId+" ORDER BY \"IDTreno\",\"Passaggio\";";
        ResultSet rs = statement.executeQuery(sql);
        while (rs.next()) {
            DatiPercorsoLocalita pLoc = new DatiPercorsoLocalita();
            // The train reference is looked up from the ids collected above, not read from the
            // row.
            pLoc.idTreno = idTrenoSingolo.get(rs.getInt("IDTreno"));
            pLoc.passaggio = rs.getInt("Passaggio");
            // valueOf throws IllegalArgumentException on a type string with no matching constant,
            // or NullPointerException on null.
            pLoc.tipoPassaggio = TipoPassaggio.valueOf(rs.getString("TipoPassaggio"));
            pLoc.idLocalita = rs.getInt("IDLocalita");
            // getInt returns 0 for SQL NULL, so wasNull is checked straight after each read to
            // keep a real 0 apart from a missing value.
            pLoc.idBinarioPiazzamento = rs.getInt("IDBinario");
            if (rs.wasNull()) {
                pLoc.idBinarioPiazzamento = null;
            }
            pLoc.oraArrivo = rs.getInt("Arrivo");
            if (rs.wasNull()) {
                pLoc.oraArrivo = null;
            }
            pLoc.oraPartenza = rs.getInt("Partenza");
            if (rs.wasNull()) {
                pLoc.oraPartenza = null;
            }
            pLoc.arrivoPubblicato = rs.getInt("ArrivoPubblicato");
            if (rs.wasNull()) {
                pLoc.arrivoPubblicato = null;
            }
            pLoc.partenzaPubblicata = rs.getInt("PartenzaPubblicata");
            if (rs.wasNull()) {
                pLoc.partenzaPubblicata = null;
            }
            pLoc.tempoDiSostaMinimo = rs.getInt("TempoDiSostaMinimo");
            if (rs.wasNull()) {
                pLoc.tempoDiSostaMinimo = null;
            }
            pLoc.tempoDiSostaAddizionale = rs.getInt("TempoDiSostaAddizionale");
            if (rs.wasNull()) {
                pLoc.tempoDiSostaAddizionale = null;
            }
            pLoc.tempoDiSostaSupplementare = rs.getInt("TempoDiSostaSupplementare");
            if (rs.wasNull()) {
                pLoc.tempoDiSostaSupplementare = null;
            }
            // A null IDArco means the LEFT JOIN found no arc, and then datiPercorsoArco stays
            // unset.
            int idArco = rs.getInt("IDArco");
            if (!rs.wasNull()) {
                DatiPercorsoArco tempoPercorrenza = new DatiPercorsoArco();
                tempoPercorrenza.idTreno = pLoc.idTreno;
                tempoPercorrenza.passaggio = pLoc.passaggio;
                pLoc.datiPercorsoArco = tempoPercorrenza;
                tempoPercorrenza.idArco = idArco;
                tempoPercorrenza.tempoPercorrenzaMinimo = rs.getInt("TempoPercorrenzaMinimo");
                if (rs.wasNull()) {
                    tempoPercorrenza.tempoPercorrenzaMinimo = null;
                }
                // The column is named TempoPercorrenzaAggiunto but it fills the Addizionale field.
                tempoPercorrenza.tempoPercorrenzaAddizionale = rs.getInt("TempoPercorrenzaAggiunto");
                if (rs.wasNull()) {
                    tempoPercorrenza.tempoPercorrenzaAddizionale = null;
                }
                tempoPercorrenza.tempoPercorrenzaSupplementare = rs.getInt("TempoPercorrenzaSupplementare");
                if (rs.wasNull()) {
                    tempoPercorrenza.tempoPercorrenzaSupplementare = null;
                }
                tempoPercorrenza.tempoPercorrenzaUlteriore = rs.getInt("TempoPercorrenzaUlteriore");
                if (rs.wasNull()) {
                    tempoPercorrenza.tempoPercorrenzaUlteriore = null;
                }
                Integer velocitaImpostazione = rs.getInt("VelocitaImpostazione");
                if (rs.wasNull()) {
                    velocitaImpostazione = null;
                }
                tempoPercorrenza.setVelocitaImpostazione(velocitaImpostazione);
                Integer velocitaMassima = rs.getInt("VelocitaMassima");
                if (rs.wasNull()) {
                    velocitaMassima = null;
                }
                tempoPercorrenza.setVelocitaMassima(velocitaMassima);
                String serviceCode = rs.getString("ServiceCode");
                if (rs.wasNull()) {
                    serviceCode = null;
                }
                tempoPercorrenza.setServiceCode(serviceCode);
            }
            pLoc.orarioInterpolato = rs.getBoolean("OrarioInterpolato");
            // Only trains flagged as single are given a list above, so a row whose train is not in
            // that set (or is not single) finds no list here and throws a NullPointerException.
            // The query returns every train of the scenario, so the map passed in must cover all
            // of them.
            localitaPerTreno.get(pLoc.idTreno).addLast(pLoc);

        }
        rs.close();
        // After loading, the first stop of a departing train and the last stop of an arriving
        // train get a null minimum dwell time. getFirst and getLast throw NoSuchElementException
        // when a single train in the map has no route rows, so every listed train must have at
        // least one location row.
        Collection<LinkedList<DatiPercorsoLocalita>> colListe = localitaPerTreno.values();
        for (LinkedList<DatiPercorsoLocalita> locPerTreno : colListe) {
            if(locPerTreno.getFirst().tipoPassaggio.isPartenza()){//! l'ora di sosta della prima localita' deve essere uguale a null
                locPerTreno.getFirst().tempoDiSostaMinimo = null;
            }
            if(locPerTreno.getLast().tipoPassaggio.isArrivo()){    // se siamo arrivati all'ultima localita', anche in questo caso il tempo di sosta è nullo!
                locPerTreno.getLast().tempoDiSostaMinimo = null;
            }
        }
        return localitaPerTreno;
    }

    /**
     * Loads the route of one train in passage order. It returns null, not an empty list, for a
     * train that is not single, and an empty list when the train has no rows. Unlike the scenario
     * load, it does not clear the first and last dwell times.
     */
    protected LinkedList<DatiPercorsoLocalita> loadLocalitaPerTreno(TrenoRiferimento idTreno) throws SQLException {
        if (transactionLock.availablePermits() > 0) {
            throw new RuntimeException("Devo prima iniziare una transazione!");
        }
        if ( ! idTreno.isTrenoSingolo()) {
            return null;
        }
        LinkedList<DatiPercorsoLocalita> list = new LinkedList<DatiPercorsoLocalita>();
        String sql = "SELECT \"tblPercorsoLocalita\".\"IDTreno\", \"tblPercorsoLocalita\".\"Passaggio\", \"TipoPassaggio\", \"IDLocalita\", \"IDBinario\", \"Arrivo\", \"Partenza\", \"ArrivoPubblicato\", \"PartenzaPubblicata\", \"TempoDiSostaMinimo\", \"TempoDiSostaAddizionale\", \"TempoDiSostaSupplementare\", \"IDArco\", \"TempoPercorrenzaMinimo\", \"TempoPercorrenzaAggiunto\", \"TempoPercorrenzaSupplementare\", \"TempoPercorrenzaUlteriore\", \"OrarioInterpolato\", \"VelocitaImpostazione\", \"VelocitaMassima\", \"ServiceCode\" "+
        		"FROM \"tblTreno\" "+
        		"JOIN \"tblPercorsoLocalita\" ON (\"tblPercorsoLocalita\".\"IDTreno\" = \"tblTreno\".\"IDTreno\") "+
        		"LEFT JOIN \"tblPercorsoArco\" ON (\"tblPercorsoLocalita\".\"IDTreno\" = \"tblPercorsoArco\".\"IDTreno\" AND \"tblPercorsoLocalita\".\"Passaggio\"=\"tblPercorsoArco\".\"Passaggio\") "+
        		"WHERE \"tblPercorsoLocalita\".\"IDTreno\"="+idTreno.getIDTreno()+" ORDER BY \"tblPercorsoLocalita\".\"IDTreno\",\"Passaggio\";";
        ResultSet rs = statement.executeQuery(sql);
        while (rs.next()) {
            DatiPercorsoLocalita pLoc = new DatiPercorsoLocalita();
            // Every row belongs to the requested train, so the caller's reference is reused.
            pLoc.idTreno = idTreno;
            pLoc.passaggio = rs.getInt("Passaggio");
            pLoc.tipoPassaggio = TipoPassaggio.valueOf(rs.getString("TipoPassaggio"));
            pLoc.idLocalita = rs.getInt("IDLocalita");
            pLoc.idBinarioPiazzamento = rs.getInt("IDBinario");
            if (rs.wasNull()) {
                pLoc.idBinarioPiazzamento = null;
            }
            pLoc.oraArrivo = rs.getInt("Arrivo");
            if (rs.wasNull()) {
                pLoc.oraArrivo = null;
            }
            pLoc.oraPartenza = rs.getInt("Partenza");
            if (rs.wasNull()) {
                pLoc.oraPartenza = null;
            }
            pLoc.arrivoPubblicato = rs.getInt("ArrivoPubblicato");
            if (rs.wasNull()) {
                pLoc.arrivoPubblicato = null;
            }
            pLoc.partenzaPubblicata = rs.getInt("PartenzaPubblicata");
            if (rs.wasNull()) {
                pLoc.partenzaPubblicata = null;
            }
            pLoc.tempoDiSostaMinimo = rs.getInt("TempoDiSostaMinimo");
            if (rs.wasNull()) {
                pLoc.tempoDiSostaMinimo = null;
            }
            pLoc.tempoDiSostaAddizionale = rs.getInt("TempoDiSostaAddizionale");
            if (rs.wasNull()) {
                pLoc.tempoDiSostaAddizionale = null;
            }
            pLoc.tempoDiSostaSupplementare = rs.getInt("TempoDiSostaSupplementare");
            if (rs.wasNull()) {
                pLoc.tempoDiSostaSupplementare = null;
            }
            int idArco = rs.getInt("IDArco");
            if (!rs.wasNull()) {
                DatiPercorsoArco tempoPercorrenza = new DatiPercorsoArco();
                tempoPercorrenza.idTreno = pLoc.idTreno;
                tempoPercorrenza.passaggio = pLoc.passaggio;
                pLoc.datiPercorsoArco = tempoPercorrenza;
                tempoPercorrenza.idArco = idArco;
                tempoPercorrenza.tempoPercorrenzaMinimo = rs.getInt("TempoPercorrenzaMinimo");
                if (rs.wasNull()) {
                    tempoPercorrenza.tempoPercorrenzaMinimo = null;
                }
                tempoPercorrenza.tempoPercorrenzaAddizionale = rs.getInt("TempoPercorrenzaAggiunto");
                if (rs.wasNull()) {
                    tempoPercorrenza.tempoPercorrenzaAddizionale = null;
                }
                tempoPercorrenza.tempoPercorrenzaSupplementare = rs.getInt("TempoPercorrenzaSupplementare");
                if (rs.wasNull()) {
                    tempoPercorrenza.tempoPercorrenzaSupplementare = null;
                }
                tempoPercorrenza.tempoPercorrenzaUlteriore = rs.getInt("TempoPercorrenzaUlteriore");
                if (rs.wasNull()) {
                    tempoPercorrenza.tempoPercorrenzaUlteriore = null;
                }
                Integer velocitaImpostazione = rs.getInt("VelocitaImpostazione");
                if (rs.wasNull()) {
                    velocitaImpostazione = null;
                }
                tempoPercorrenza.setVelocitaImpostazione(velocitaImpostazione);
                Integer velocitaMassima = rs.getInt("VelocitaMassima");
                if (rs.wasNull()) {
                    velocitaMassima = null;
                }
                tempoPercorrenza.setVelocitaMassima(velocitaMassima);
                String serviceCode = rs.getString("ServiceCode");
                if (rs.wasNull()) {
                    serviceCode = null;
                }
                tempoPercorrenza.setServiceCode(serviceCode);
            }
            pLoc.orarioInterpolato = rs.getBoolean("OrarioInterpolato");
            list.addLast(pLoc);

        }
        rs.close();
        return list;
    }
}
