package com.cymelia.database;

import com.cymelia.fondamentali.PassageTimesTable;
import com.cymelia.strutture.DatiCambioComposizioneFamiglia;
import com.cymelia.strutture.DatiCategoriaTreno;
import com.cymelia.strutture.DatiFamigliaPercorsoArco;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiFamigliaTreni;
import com.cymelia.strutture.DatiTrenoFamiglia;
import com.cymelia.strutture.IDatiComposizione;
import com.cymelia.strutture.IDatiFamigliaTreni;
import com.cymelia.strutture.IDatiRango;
import com.cymelia.strutture.TipoPassaggio;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

public class ScenarioStore {


    private Semaphore transactionLock = new Semaphore(1);
    private int scenarioId;
    private OrarioListener calendarContext;
    
    private Connection connection;
    private Statement statement;
    public static final boolean[] EMPTY_BOOLEANS = new boolean[0];

    private IdGenerator auxFactory;

    private long lastEditingTime;

    private final LinkedList<Integer> idQueue = new LinkedList<>();
    private final LinkedList<Integer> pendingIds = new LinkedList<>();

    public Map<Integer, PassageTimesTable> loadStationMatrices(InterfacciaOrario orario, OrarioListener listener)
            throws SQLException {
        // A free permit means no transaction has been started; every loader requires the caller to
        // already hold the single permit of transactionLock, otherwise it refuses to touch the
        // connection.
        if (transactionLock.availablePermits() > 0)
            throw new RuntimeException("Devo prima iniziare una transazione!");

        Map<Integer, PassageTimesTable> matrici = new HashMap<>();

        // Rows come sorted by location and then by priority, so each matrix receives its tracks in
        // ascending priority order through addTime.
        PreparedStatement statement_matrici = connection.prepareStatement(
                "SELECT \"tblMatriceStazione\".\"IDLocalita\", \"IDArcoIngresso\", \"IDBinarioStazione\", \"IDArcoUscita\", \"TipoPassaggio\", \"Priorita\" "
                        +
                        "FROM \"tblMatriceStazione\" " +
                        "JOIN \"tblLocalita\" ON (\"tblMatriceStazione\".\"IDLocalita\"=\"tblLocalita\".\"IDLocalita\")"
                        +
                        "WHERE \"IDScenario\"=? ORDER BY \"tblMatriceStazione\".\"IDLocalita\",\"Priorita\";");
        statement_matrici.setInt(1, scenarioId);
        ResultSet rs_matrici = statement_matrici.executeQuery();
        while (rs_matrici.next()) {
            int idLocalita = rs_matrici.getInt(1);
            // One matrix per location is created lazily on the first row seen for it; locations
            // with no rows get no entry in the returned map.
            PassageTimesTable matrice = matrici.get(idLocalita);
            if (matrice == null) {
                matrice = new PassageTimesTable(idLocalita, orario, null);
                matrici.put(idLocalita, matrice);
            }

            // inserisce la fermata nella matrice
            Integer arcoIngresso = rs_matrici.getInt(2);
            // An arc id of 0 is the stored form of "no arc" and becomes null here; the save method
            // writes null arcs back as 0, so the two must stay in step.
            if (arcoIngresso == 0)
                arcoIngresso = null;
            Integer arcoUscita = rs_matrici.getInt(4);
            if (arcoUscita == 0)
                arcoUscita = null;
            String tipoPassaggio = rs_matrici.getString(5);
            // A two-space passage type is read as the empty type, which is one of the types the
            // save method iterates over.
            if (tipoPassaggio.equals("  "))
                tipoPassaggio = "";
            // A missing entry arc forces type PN whatever is stored. A missing exit arc then
            // forces AN, so a row with both arcs at 0 ends up as AN.
            if (arcoIngresso == null)
                tipoPassaggio = "PN";
            if (arcoUscita == null)
                tipoPassaggio = "AN";
            // Priority is passed before the track id, which is the reverse of their column order.
            matrice.addTime(arcoIngresso, arcoUscita, tipoPassaggio, rs_matrici.getInt(6),
                    rs_matrici.getInt(3));
        }
        rs_matrici.close();
        statement_matrici.close();

        // setta il listener per ogni matrice
        for (PassageTimesTable matrice : matrici.values())
            matrice.setListener(listener);

        return matrici;
    }

    /**
     * carica la matrice per la localita espressa
     */
    public PassageTimesTable loadStationMatrix(int idLocalita, InterfacciaOrario orario, OrarioListener listener)
            throws SQLException {
        // Same transaction requirement as the bulk loader: the caller must hold the permit.
        if (transactionLock.availablePermits() > 0)
            throw new RuntimeException("Devo prima iniziare una transazione!");

        // The matrix is returned even when the location has no rows, in which case it is empty
        // rather than null.
        PassageTimesTable matrice = new PassageTimesTable(idLocalita, orario, null);

        // query per le matrici
        PreparedStatement statement_matrici = connection.prepareStatement(
                "SELECT \"IDArcoIngresso\", \"IDBinarioStazione\", \"IDArcoUscita\", \"TipoPassaggio\", \"Priorita\" "
                        + "FROM \"tblMatriceStazione\" WHERE \"IDLocalita\" = ? ORDER BY \"Priorita\";");
        statement_matrici.setInt(1, idLocalita);
        ResultSet rs_matrici = statement_matrici.executeQuery();
        while (rs_matrici.next()) {

            // inserisce la fermata nella matrice
            Integer arcoIngresso = rs_matrici.getInt(1);
            // Same decoding as the bulk loader: arc 0 means null, two spaces mean the empty type,
            // and a missing entry or exit arc overrides the type with PN or AN, AN winning when
            // both are missing.
            if (arcoIngresso == 0)
                arcoIngresso = null;
            Integer arcoUscita = rs_matrici.getInt(3);
            if (arcoUscita == 0)
                arcoUscita = null;
            String tipoPassaggio = rs_matrici.getString(4);
            if (tipoPassaggio.equals("  "))
                tipoPassaggio = "";
            if (arcoIngresso == null)
                tipoPassaggio = "PN";
            if (arcoUscita == null)
                tipoPassaggio = "AN";
            matrice.addTime(arcoIngresso, arcoUscita, tipoPassaggio, rs_matrici.getInt(5),
                    rs_matrici.getInt(2));
        }

        rs_matrici.close();
        statement_matrici.close();

        // setta il listener per la matrice
        matrice.setListener(listener);

        return matrice;
    }

    /**
     * salva le matrici nel database
     */
    public void saveStationMatrices(Map<Integer, PassageTimesTable> matrici) throws SQLException {
        // tipi di occupazioni possibili
        String[] tipi = new String[] { "PN", "AN", "TN", "FN", "" };

        // carica le seguenti queries preparate
        PreparedStatement statement_delete_matrici = connection
                .prepareStatement("DELETE FROM \"tblMatriceStazione\" WHERE (\"IDLocalita\"=?);");
        PreparedStatement statement_insert_matrici = connection.prepareStatement(
                "INSERT INTO \"tblMatriceStazione\"( \"IDLocalita\", \"IDArcoIngresso\", \"IDBinarioStazione\", \"IDArcoUscita\", \"TipoPassaggio\", \"Priorita\") VALUES (?, ?, ?, ?, ?, ?);");

        // Every location in the map is first deleted and then rewritten, so saving replaces that
        // location's rows completely. A null matrix only deletes, which clears the location.
        for (Map.Entry<Integer, PassageTimesTable> entry : matrici.entrySet()) {
            int idLocalita = entry.getKey();
            PassageTimesTable matrice = entry.getValue();

            // inserisce la eliminazione delle matrici di quella localita
            statement_delete_matrici.setInt(1, idLocalita);
            statement_delete_matrici.addBatch();

            // Every pair of entry and exit arcs is combined with every type; pairs with no list
            // for a type are skipped.
            if (matrice != null) {
                // ora scrive tutti i binari della matrice
                for (Integer arcoIngresso : matrice.origins)
                    for (Integer arcoUscita : matrice.destinations)
                        for (String tipo : tipi) {
                            // Priority restarts at 1 for each entry arc, exit arc and type, and
                            // null tracks are skipped without consuming a number. For example a
                            // list of 5, null, 7 is stored as track 5 with priority 1 and track 7
                            // with priority 2.
                            LinkedList<Integer> list = matrice.getTimes(arcoIngresso, arcoUscita, tipo, true);
                            if (list == null)
                                continue;
                            int priorita = 1;
                            for (Integer binario : list) {
                                if (binario == null)
                                    continue;
                                statement_insert_matrici.setInt(1, idLocalita);
                                // Null arcs are stored as 0, which the loaders turn back into
                                // null.
                                statement_insert_matrici.setInt(2, arcoIngresso == null ? 0 : arcoIngresso);
                                statement_insert_matrici.setInt(3, binario);
                                statement_insert_matrici.setInt(4, arcoUscita == null ? 0 : arcoUscita);
                                statement_insert_matrici.setString(5, tipo);
                                statement_insert_matrici.setInt(6, priorita);
                                statement_insert_matrici.addBatch();

                                priorita++; // va alla prossima priorita
                            }
                        }
            }
        }
        // Deletes run before inserts so the new rows are not removed by the delete for their own
        // location.
        statement_delete_matrici.executeBatch();
        statement_delete_matrici.close();
        statement_insert_matrici.executeBatch();
        statement_insert_matrici.close();
    }

    /**
     * restituisce la lista di tutti i treni che fanno parte della famiglia specificata
     */
    public List<DatiTrenoFamiglia> loadTrainFamilies(IDatiFamigliaTreni famiglia, int idVersioneOrario) throws SQLException {
        // The caller must hold the transaction permit.
        if (transactionLock.availablePermits() > 0)
            throw new RuntimeException("Devo prima iniziare una transazione!");

        List<DatiTrenoFamiglia> treniFamiglia = new LinkedList<>();

        // The history tables are joined on train id, type and starting timetable version, so only
        // train records belonging to the requested version are returned.
        PreparedStatement statement_famiglie_treni = connection.prepareStatement(
                "SELECT \"tblTreno_Storico\".\"IDTreno\", "
                        + "\"IDFamiglia\", "
                        + "\"IDCollezione\", "
                        + "\"Nome\", "
                        + "\"Attivo\", "
                        + "\"ProgressivaTrenoFamiglia\", "
                        + "\"ProgressivaTrenoFamigliaSimmetrico\", "
                        + "\"DaPassaggioFamiglia\", "
                        + "\"APassaggioFamiglia\","
                        + "\"Numero\", "
                        + "\"Colore\" "
                        + "FROM \"tblTrenoFamiglia_Storico\" "
                        + "JOIN \"tblTreno_Storico\" ON (\"tblTrenoFamiglia_Storico\".\"IDTreno\"=\"tblTreno_Storico\".\"IDTreno\" AND \"tblTrenoFamiglia_Storico\".\"Tipo\"=\"tblTreno_Storico\".\"Tipo\" AND \"tblTrenoFamiglia_Storico\".\"IDVersioneOrarioDa\"=\"tblTreno_Storico\".\"IDVersioneOrarioDa\") "
                        + "WHERE (\"IDFamiglia\"=? AND \"tblTrenoFamiglia_Storico\".\"IDVersioneOrarioDa\"=?);");
        statement_famiglie_treni.setInt(1, famiglia.getID());
        statement_famiglie_treni.setInt(2, idVersioneOrario);
        ResultSet rs_famiglie_treni = statement_famiglie_treni.executeQuery();
        while (rs_famiglie_treni.next()) {
            // Each train row gets its own object bound to the given family.
            DatiTrenoFamiglia famigliaTreni = new DatiTrenoFamiglia(famiglia);
            famigliaTreni.idTreno = rs_famiglie_treni.getInt("IDTreno");
            famigliaTreni.idFamiglia = rs_famiglie_treni.getInt("IDFamiglia");
            // Each wasNull check refers to the getter just before it and must stay directly after
            // it; the two progressive numbers, name and number keep null, while a null collection
            // id becomes 0.
            famigliaTreni.progressivaTrenoFamiglia = rs_famiglie_treni.getInt("ProgressivaTrenoFamiglia");
            if (rs_famiglie_treni.wasNull())
                famigliaTreni.progressivaTrenoFamiglia = null;
            famigliaTreni.progressivaTrenoFamigliaSimmetrico = rs_famiglie_treni
                    .getInt("ProgressivaTrenoFamigliaSimmetrico");
            if (rs_famiglie_treni.wasNull())
                famigliaTreni.progressivaTrenoFamigliaSimmetrico = null;
            famigliaTreni.nome = rs_famiglie_treni.getString("Nome");
            if (rs_famiglie_treni.wasNull())
                famigliaTreni.nome = null;
            famigliaTreni.attivo = rs_famiglie_treni.getBoolean("Attivo");
            famigliaTreni.idCollezione = rs_famiglie_treni.getInt("IDCollezione");
            if (rs_famiglie_treni.wasNull())
                famigliaTreni.idCollezione = 0;
            // These two columns are read without a null check, so a null value arrives as 0.
            famigliaTreni.daPassaggioFamiglia = rs_famiglie_treni.getInt("DaPassaggioFamiglia");
            famigliaTreni.aPassaggioFamiglia = rs_famiglie_treni.getInt("APassaggioFamiglia");
            famigliaTreni.numeroTreno = rs_famiglie_treni.getString("Numero");
            if (rs_famiglie_treni.wasNull())
                famigliaTreni.numeroTreno = null;
            
            // carica il colore
            String colore = rs_famiglie_treni.getString("Colore");
            // The colour is set only when the column is not null, so trains with no colour keep
            // whatever default the object has.
            if (!rs_famiglie_treni.wasNull())
                famigliaTreni.setColor(DatiCategoriaTreno.daStringaAColore(colore));
            
            // aggiunge il treno alla lista
            treniFamiglia.add(famigliaTreni);
        }
        rs_famiglie_treni.close();
        statement_famiglie_treni.close();

        return treniFamiglia;
    }
    
    /**
     * Returns null when no family row exists for the id and version. If more rows match, the last
     * one read wins, and every object built shares the same list of composition changes.
     */
    public DatiFamigliaTreni loadFamigliaTreni(int idFamiglia, int idVersioneOrario, InterfacciaOrario orario) throws SQLException{
        // The caller must hold the transaction permit.
        if (transactionLock.availablePermits() > 0)
            throw new RuntimeException("Devo prima iniziare una transazione!");

        DatiFamigliaTreni famiglia = null;
        
        // carica prima le mappe delle composizioni e rango
        Map<Integer, IDatiComposizione> composizioni = new HashMap<>();
        for (IDatiComposizione composizione: orario.getAnagrafica().getComposizioni().elenco())
            composizioni.put(composizione.getID(), composizione);
        Map<Integer, IDatiRango> ranghi = new HashMap<>();
        for (IDatiRango rango: orario.getAnagrafica().getRanghi().elenco())
            ranghi.put(rango.getID(), rango);
        
        // ottiene l'elenco dei cambi di composizione
        LinkedList<DatiCambioComposizioneFamiglia> cambiComposizione = new LinkedList<>();
        // Changes are ordered by starting passage, so each one is linked to the next in that
        // order.
        PreparedStatement statement_composizioneFamiglia = connection.prepareStatement(
                "SELECT \"DaPassaggio\", \"IDComposizione\", \"IDRango\", \"PesoTrailer\", \"LunghezzaTrailer\", \"PesoTotale\", \"LunghezzaTotale\", \"VelocitaMassima\" FROM \"tblComposizioneFamiglia_Storico\" WHERE (\"IDFamiglia\"=? AND \"IDVersioneOrarioDa\"=?) ORDER BY \"DaPassaggio\";");
        statement_composizioneFamiglia.setInt(1, idFamiglia);
        statement_composizioneFamiglia.setInt(2, idVersioneOrario);
        ResultSet rs_composizioneFamiglia = statement_composizioneFamiglia.executeQuery();
        while (rs_composizioneFamiglia.next()){
            // Each numeric value is checked for null straight after it is read, so a null column
            // stays null instead of turning into 0.0.
            Double pesoTrailer = rs_composizioneFamiglia.getDouble(4);
            if (rs_composizioneFamiglia.wasNull()) pesoTrailer = null;
            Double lunghezzaTrailer = rs_composizioneFamiglia.getDouble(5);
            if (rs_composizioneFamiglia.wasNull()) lunghezzaTrailer = null;
            Double pesoTotale = rs_composizioneFamiglia.getDouble(6);
            if (rs_composizioneFamiglia.wasNull()) pesoTotale = null;
            Double lunghezzaTotale = rs_composizioneFamiglia.getDouble(7);
            if (rs_composizioneFamiglia.wasNull()) lunghezzaTotale = null;
            Double velocitaMassima = rs_composizioneFamiglia.getDouble(8);
            if (rs_composizioneFamiglia.wasNull()) velocitaMassima = null;
            DatiCambioComposizioneFamiglia cambio = new DatiCambioComposizioneFamiglia(
                    rs_composizioneFamiglia.getInt(1), // daPassaggio
                    null,
                    composizioni.get(rs_composizioneFamiglia.getInt(2)),
                    ranghi.get(rs_composizioneFamiglia.getInt(3)),
                    pesoTrailer, lunghezzaTrailer, pesoTotale, lunghezzaTotale, velocitaMassima);
            // Each new change is set as the successor of the previous one, building the chain from
            // the first passage onwards; the last change has no successor.
            if (!cambiComposizione.isEmpty()) cambiComposizione.getLast().setSuccessivo(cambio);
            cambiComposizione.add(cambio);
        }
        rs_composizioneFamiglia.close();
        statement_composizioneFamiglia.close();
        
        // carica ora i dati della famiglia
        PreparedStatement statement_famiglia = connection.prepareStatement(
                "SELECT * FROM \"tblFamigliaTreni_Storico\" WHERE (\"IDFamiglia\"=? AND \"IDVersioneOrarioDa\"=?);");
        statement_famiglia.setInt(1, idFamiglia);
        statement_famiglia.setInt(2, idVersioneOrario);
        ResultSet rs_famiglia = statement_famiglia.executeQuery();
        while (rs_famiglia.next()){
            famiglia = new DatiFamigliaTreni(cambiComposizione, false);
            famiglia.idFamiglia = rs_famiglia.getInt("IDFamiglia");
            famiglia.cadenza = rs_famiglia.getInt("Cadenza");
            famiglia.idCategoria = rs_famiglia.getInt("IDCategoriaTreno");
            famiglia.idGestore = rs_famiglia.getInt("IDGestore");
            if (rs_famiglia.wasNull())
                famiglia.idGestore = null;
            famiglia.descrizione = rs_famiglia.getString("DescrizioneFamiglia");
            famiglia.datiCalcoloTDP = rs_famiglia.getString("DatiCalcoloTDP");
            famiglia.partenzaPrimoTreno = rs_famiglia.getInt("PartenzaPrimoTreno");
            famiglia.numeroCorse = rs_famiglia.getInt("NumeroCorse");
            famiglia.partenzaPrimoTrenoSimmetrico = rs_famiglia.getInt("PartenzaPrimoTrenoSimmetrico");
            famiglia.numeroCorseSimmetrico = rs_famiglia.getInt("NumeroCorseSimmetrico");
            try {
                // When the array column is null the getArray call fails with a
                // NullPointerException, which is caught to leave the symmetry list empty.
                Integer[] ab = (Integer[]) rs_famiglia.getArray("ProgressiveSimmetria").getArray();
                famiglia.progressiveSimmetria.clear();
                famiglia.progressiveSimmetria.addAll(Arrays.asList(ab));
            } catch (NullPointerException ex) {
                famiglia.progressiveSimmetria.clear();
            }
            famiglia.bufferPrima = rs_famiglia.getInt("BufferPrima");
            if (rs_famiglia.wasNull())
                famiglia.bufferPrima = null;
            // A null collection id becomes 0 here, matching how train rows are read.
            famiglia.idCollezione = rs_famiglia.getInt("IDCollezione");
            if (rs_famiglia.wasNull())
                famiglia.idCollezione = 0;
            famiglia.numeroPrimoTreno = rs_famiglia.getInt("NumeroPrimoTreno");
            if (rs_famiglia.wasNull())
                famiglia.numeroPrimoTreno = null;
            famiglia.shiftSimmetrico = rs_famiglia.getInt("ShiftSimmetrico");
            if (rs_famiglia.wasNull())
                famiglia.shiftSimmetrico = null;
            famiglia.stepSomma = rs_famiglia.getInt("StepSomma");
            if (rs_famiglia.wasNull())
                famiglia.stepSomma = null;
            // The boolean flags have no null check; the JDBC getter returns false for a null
            // column.
            famiglia.allungamentiObbigatori = rs_famiglia.getBoolean("AllungamentiObbligatori");
            famiglia.allungamentiCalcolati = rs_famiglia.getBoolean("AllungamentiCalcolati");
            famiglia.allungamentiPercentualiAdd = rs_famiglia.getBoolean("AllungamentiPercentualiAdd");
            famiglia.allungamentiPercentualiSupp = rs_famiglia.getBoolean("AllungamentiPercentualiSupp");
            famiglia.utenteBlocco = rs_famiglia.getString("UtenteBlocco");
            if (rs_famiglia.wasNull())
                famiglia.utenteBlocco = null;
            famiglia.commento = rs_famiglia.getBytes("Commento");
            if (rs_famiglia.wasNull())
                famiglia.commento = null;
            
            // carica i dati del colore
            String colore = rs_famiglia.getString("Colore");
            if (!rs_famiglia.wasNull())
                famiglia.setColor(DatiCategoriaTreno.daStringaAColore(colore));
            
            // carica i dati di tempo del calcolo RTC
            Long rtcTDPCalculationTime = rs_famiglia.getLong("RTCTime");
            // The calculation time and folder are set only when both are present; a time without a
            // folder is ignored.
            if (!rs_famiglia.wasNull()){
                String rtcTDPCalculationFolder = rs_famiglia.getString("RTCFolder");
                if (!rs_famiglia.wasNull())
                    famiglia.setRTCCalculationTimeAndFolder(rtcTDPCalculationTime, rtcTDPCalculationFolder);
            }
        }
        rs_famiglia.close();
        statement_famiglia.close();
        
        return famiglia;
    }
    
    /**
     * Builds one object per passage of the family in passage order, each with its arc data when an
     * arc row exists for the same passage and version.
     */
    public LinkedList<DatiFamigliaPercorsoLocalita> loadFamilyPathLocations(int idFamiglia, int idVersioneOrario) throws SQLException {
        
        // The caller must hold the transaction permit.
        if (transactionLock.availablePermits() > 0)
            throw new RuntimeException("Devo prima iniziare una transazione!");
        
        LinkedList<DatiFamigliaPercorsoLocalita> percorsiLocalita = new LinkedList<>();
        
        DatiFamigliaPercorsoLocalita percorsoLocalita;
        
        String query = "SELECT "
                + "\"tblFamigliaPercorsoLocalita_Storico\".\"IDFamiglia\", \"tblFamigliaPercorsoLocalita_Storico\".\"Passaggio\", \"TipoPassaggio\", \"IDLocalita\", \"Arrivo\", \"Partenza\", \"TempoDiSostaMinimo\", \"TempoDiSostaAddizionale\", \"TempoDiSostaSupplementare\", \"AssimmetriaArrivo\", \"AssimmetriaPartenza\", \"TipologiaPiazzamento1\", \"IDBinario1\", \"TipologiaPiazzamento2\", \"IDBinario2\", \"ArrivoPubblicato\", \"PartenzaPubblicata\", \"TempoDiSostaMassimo\", \"OrarioInterpolato\", \"IDArco\", \"IDArcoInverso\", \"TempoPercorrenzaMinimo\", \"TempoPercorrenzaAggiunto\", \"TempoPercorrenzaSupplementare\", \"TempoPercorrenzaUlteriore\", \"VelocitaImpostazione\", \"VelocitaImpostazioneInversa\", \"VelocitaMassima\", \"VelocitaMassimaInversa\", \"ServiceCode\", \"ServiceCodeInverso\""
                + " FROM \"tblFamigliaPercorsoLocalita_Storico\""
                + " LEFT JOIN \"tblFamigliaPercorsoArco_Storico\" ON (\"tblFamigliaPercorsoLocalita_Storico\".\"IDFamiglia\" = \"tblFamigliaPercorsoArco_Storico\".\"IDFamiglia\" AND \"tblFamigliaPercorsoLocalita_Storico\".\"Passaggio\"=\"tblFamigliaPercorsoArco_Storico\".\"Passaggio\" AND \"tblFamigliaPercorsoLocalita_Storico\".\"IDVersioneOrarioDa\"=\"tblFamigliaPercorsoArco_Storico\".\"IDVersioneOrarioDa\")"
                + " WHERE (\"tblFamigliaPercorsoLocalita_Storico\".\"IDFamiglia\"=" + idFamiglia + " AND \"tblFamigliaPercorsoLocalita_Storico\".\"IDVersioneOrarioDa\"=" + idVersioneOrario + ") ORDER BY \"tblFamigliaPercorsoLocalita_Storico\".\"IDFamiglia\",\"tblFamigliaPercorsoLocalita_Storico\".\"Passaggio\";";

        // This runs on the shared statement rather than a prepared one, and the ids are placed
        // directly into the query text.
        ResultSet rs_percorso = statement.executeQuery(query);
        while (rs_percorso.next()) {
            
            // crea il percorso localita di base
            percorsoLocalita = new DatiFamigliaPercorsoLocalita();
            
            percorsoLocalita.idFamiglia = rs_percorso.getInt("IDFamiglia");
            percorsoLocalita.passaggio = rs_percorso.getInt("Passaggio");
            // valueOf requires the stored text to match a constant of the enum exactly; any other
            // value throws.
            percorsoLocalita.tipoPassaggio = TipoPassaggio.valueOf(rs_percorso.getString("TipoPassaggio"));
            percorsoLocalita.idLocalita = rs_percorso.getInt("IDLocalita");
            percorsoLocalita.oraArrivo = rs_percorso.getInt("Arrivo");
            if (rs_percorso.wasNull())
                percorsoLocalita.oraArrivo = null;
            percorsoLocalita.oraPartenza = rs_percorso.getInt("Partenza");
            if (rs_percorso.wasNull())
                percorsoLocalita.oraPartenza = null;
            percorsoLocalita.tempoDiSostaMinimo = rs_percorso.getInt("TempoDiSostaMinimo");
            if (rs_percorso.wasNull())
                percorsoLocalita.tempoDiSostaMinimo = null;
            percorsoLocalita.tempoDiSostaAddizionale = rs_percorso.getInt("TempoDiSostaAddizionale");
            if (rs_percorso.wasNull())
                percorsoLocalita.tempoDiSostaAddizionale = null;
            percorsoLocalita.tempoDiSostaSupplementare = rs_percorso.getInt("TempoDiSostaSupplementare");
            if (rs_percorso.wasNull())
                percorsoLocalita.tempoDiSostaSupplementare = null;
            // The two asymmetry values are read without a null check, so a null column gives 0.
            percorsoLocalita.assimmetriaArrivo = rs_percorso.getInt("AssimmetriaArrivo");
            percorsoLocalita.assimmetriaPartenza = rs_percorso.getInt("AssimmetriaPartenza");
            
            // The track id is read before its placement type so wasNull refers to the track
            // column.
            int idBinario = rs_percorso.getInt("IDBinario1");
            if (rs_percorso.wasNull())
                percorsoLocalita.setPiazzamento1(null);
            else
                percorsoLocalita.setPiazzamento1(idBinario);

            // The placement type text must match an enum constant exactly, as for the passage
            // type.
            percorsoLocalita.setTipologiaPiazzamento1(DatiFamigliaPercorsoLocalita.TipologiaPiazzamento.valueOf(rs_percorso.getString("TipologiaPiazzamento1")));

            idBinario = rs_percorso.getInt("IDBinario2");
            if (rs_percorso.wasNull())
                percorsoLocalita.setPiazzamento2(null);
            else
                percorsoLocalita.setPiazzamento2(idBinario);

            percorsoLocalita.setTipologiaPiazzamento2(DatiFamigliaPercorsoLocalita.TipologiaPiazzamento.valueOf(rs_percorso.getString("TipologiaPiazzamento2")));

            
            percorsoLocalita.tempoDiSostaMassimo = rs_percorso.getInt("TempoDiSostaMassimo");
            if (rs_percorso.wasNull())
                percorsoLocalita.tempoDiSostaMassimo = null;
            percorsoLocalita.arrivoPubblicato = rs_percorso.getInt("ArrivoPubblicato");
            if (rs_percorso.wasNull())
                percorsoLocalita.arrivoPubblicato = null;
            percorsoLocalita.partenzaPubblicata = rs_percorso.getInt("PartenzaPubblicata");
            if (rs_percorso.wasNull())
                percorsoLocalita.partenzaPubblicata = null;
            percorsoLocalita.orarioInterpolato = rs_percorso.getBoolean("OrarioInterpolato");
            
            int idArco = rs_percorso.getInt("IDArco");
            // Arc data is built only when the join found an arc for this passage; otherwise the
            // location keeps no arc object.
            if (!rs_percorso.wasNull()) {
                // imposta il percorso di arco relativo
                DatiFamigliaPercorsoArco percorsoArco = new DatiFamigliaPercorsoArco();

                // The arc copies family and passage from the location row, since the join makes
                // them equal.
                percorsoArco.idFamiglia = percorsoLocalita.idFamiglia;
                percorsoArco.passaggio = percorsoLocalita.passaggio;

                percorsoLocalita.datiFamigliaPercorsoArco = percorsoArco;

                percorsoArco.idArco = idArco;
                // The inverse arc id has no null check, so a null value gives 0.
                percorsoArco.idArcoInverso = rs_percorso.getInt("IDArcoInverso");
                
                percorsoArco.tempoPercorrenzaMinimo = rs_percorso.getInt("TempoPercorrenzaMinimo");
                if (rs_percorso.wasNull())
                    percorsoArco.tempoPercorrenzaMinimo = null;
                percorsoArco.tempoPercorrenzaAddizionale = rs_percorso.getInt("TempoPercorrenzaAggiunto");
                if (rs_percorso.wasNull())
                    percorsoArco.tempoPercorrenzaAddizionale = null;
                percorsoArco.tempoPercorrenzaSupplementare = rs_percorso.getInt("TempoPercorrenzaSupplementare");
                if (rs_percorso.wasNull())
                    percorsoArco.tempoPercorrenzaSupplementare = null;
                percorsoArco.tempoPercorrenzaUlteriore = rs_percorso.getInt("TempoPercorrenzaUlteriore");
                if (rs_percorso.wasNull())
                    percorsoArco.tempoPercorrenzaUlteriore = null;

                // Speeds and service codes go through their setters with null kept, so an absent
                // value is passed on as null rather than 0.
                Integer velocitaImpostazione = rs_percorso.getInt("VelocitaImpostazione");
                if (rs_percorso.wasNull())
                    velocitaImpostazione = null;
                percorsoArco.setVelocitaImpostazione(velocitaImpostazione);

                Integer velocitaImpostazioneInversa = rs_percorso.getInt("VelocitaImpostazioneInversa");
                if (rs_percorso.wasNull())
                    velocitaImpostazioneInversa = null;
                percorsoArco.setVelocitaImpostazioneInversa(velocitaImpostazioneInversa);

                Integer velocitaMassima = rs_percorso.getInt("VelocitaMassima");
                if (rs_percorso.wasNull())
                    velocitaMassima = null;
                percorsoArco.setVelocitaMassima(velocitaMassima);

                Integer velocitaMassimaInversa = rs_percorso.getInt("VelocitaMassimaInversa");
                if (rs_percorso.wasNull())
                    velocitaMassimaInversa = null;
                percorsoArco.setVelocitaMassimaInversa(velocitaMassimaInversa);

                String serviceCode = rs_percorso.getString("ServiceCode");
                if (rs_percorso.wasNull())
                    serviceCode = null;
                percorsoArco.setServiceCode(serviceCode);

                String serviceCodeInverso = rs_percorso.getString("ServiceCodeInverso");
                if (rs_percorso.wasNull())
                    serviceCodeInverso = null;
                percorsoArco.setServiceCodeInverso(serviceCodeInverso);
            }
            
            
            // aggiunge il percorso di localita creato
            percorsiLocalita.addLast(percorsoLocalita);
        }
        rs_percorso.close();
        
        return percorsiLocalita;
    }
    
}
