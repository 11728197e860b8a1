package com.cymelia.database;

import com.cymelia.core.operators.CacheEntry;
import com.cymelia.core.operators.CodeTypeRegistry;
import com.cymelia.core.operators.ConflictChecker;
import com.cymelia.core.operators.GestoriCollection;
import com.cymelia.core.operators.StationLoadFactorStore;
import com.cymelia.core.operators.SwitchHandler;
import com.cymelia.strutture.DatiCategoriaTreno;
import com.cymelia.strutture.DatiStationLoadFactor;
import com.cymelia.strutture.DatiTipoDiArco;
import com.cymelia.strutture.DatiTipoDiLocalita;
import com.cymelia.strutture.DatiTipoDiLocalita.TipoDiLocalita;
import com.cymelia.strutture.IDatiTipoCodice;
import java.awt.Color;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;

/**
 * Raccoglie tutti i metodi di accesso al database associati ad uno scenario
 */
public class ScenarioStore {

    private Connection connection;

    private int scenarioId;

    private boolean transactionActive;

    private CalendarContext calendarContext;

    private AuxFactory auxFactory;

    private Semaphore transactionLock = new Semaphore(1);

    /** Contesto per eseguire i comandi SQL */
    private Statement statement = null;

    public static final boolean [] EMPTY_BOOLEANS = new boolean [0];
    public static final Boolean [] EMPTY_BOOLEAN_OBJECTS = new Boolean [0];

    private static final long MC = 2147483646L ;
    private final LinkedList<Integer> getComposizioneID = new LinkedList<Integer>() ;
	private final LinkedList<Integer> CancellaIDConta = new LinkedList<Integer>();
	private final LinkedList<Integer> getIDConta = new LinkedList<Integer>();

    

    /**
     * Removes a code type from the scenario. Every association table is cleared before
     * tblTipoCodice itself, so no association row points at the code once it is gone.
     */
    public void deleteTipoCodice(int idTipoCodice) throws SQLException {
        // Rimuove le associazioni
        statement.executeUpdate("DELETE FROM \"tblArcoCodice\" " +
         "WHERE \"IDTipoCodice\"="+idTipoCodice );
        statement.executeUpdate("DELETE FROM \"tblBinarioStazioneCodice\" " +
         "WHERE \"IDTipoCodice\"="+idTipoCodice );
        statement.executeUpdate("DELETE FROM \"tblCategoriaTrenoCodice\" " +
         "WHERE \"IDTipoCodice\"="+idTipoCodice );
        statement.executeUpdate("DELETE FROM \"tblParteComposizioneCodice\" " +
         "WHERE \"IDTipoCodice\"="+idTipoCodice );
        statement.executeUpdate("DELETE FROM \"tblComposizioneCodice\" " + 
         "WHERE \"IDTipoCodice\"="+idTipoCodice );
        statement.executeUpdate("DELETE FROM \"tblGestoreCodice\" " + 
         "WHERE \"IDTipoCodice\"="+idTipoCodice );
        statement.executeUpdate("DELETE FROM \"tblLineaCodice\" " +
         "WHERE \"IDTipoCodice\"="+idTipoCodice );
        statement.executeUpdate("DELETE FROM \"tblLocalitaCodice\" " + 
         "WHERE \"IDTipoCodice\"="+idTipoCodice );
        statement.executeUpdate("DELETE FROM \"tblRangoCodice\" " +
         "WHERE \"IDTipoCodice\"="+idTipoCodice );
        statement.executeUpdate("DELETE FROM \"tblSistemaTrazioneCodice\" " +
         "WHERE \"IDTipoCodice\"="+idTipoCodice );
        statement.executeUpdate("DELETE FROM \"tblTipoArcoCodice\" " +
         "WHERE \"IDTipoCodice\"="+idTipoCodice );
        statement.executeUpdate("DELETE FROM \"tblTipoLocalitaCodice\" " +
         "WHERE \"IDTipoCodice\"="+idTipoCodice );

        // Rimuove il codice
        statement.executeUpdate("DELETE FROM \"tblTipoCodice\" " +
         "WHERE \"IDTipoCodice\"="+idTipoCodice );

        // Controlla l'esistenza di elementi privi di descrizione
        LinkedList<String> queries = new LinkedList<String>();
        queries.add("SELECT * FROM \"tblBinarioStazione\" WHERE \"IDBinarioStazione\" NOT IN "
                    + "(SELECT \"IDBinarioStazione\" FROM \"tblBinarioStazioneCodice\")");
        queries.add("SELECT * FROM \"tblCategoriaTreno\" WHERE \"IDCategoriaTreno\" NOT IN "
                    + "(SELECT \"IDCategoriaTreno\" FROM \"tblCategoriaTrenoCodice\")");
        queries.add("SELECT * FROM \"tblParteComposizione\" WHERE \"IDParteComposizione\" NOT IN "
                    + "(SELECT \"IDParteComposizione\" FROM \"tblParteComposizioneCodice\")");
        queries.add("SELECT * FROM \"tblComposizione\" WHERE \"IDComposizione\" NOT IN "
                    + "(SELECT \"IDComposizione\" FROM \"tblComposizioneCodice\")");
        queries.add("SELECT * FROM \"tblGestore\" WHERE \"IDGestore\" NOT IN "
                    + "(SELECT \"IDGestore\" FROM \"tblGestoreCodice\")");
         queries.add("SELECT * FROM \"tblLinea\" WHERE \"IDLinea\" NOT IN "
                    + "(SELECT \"IDLinea\" FROM \"tblLineaCodice\")");
        queries.add("SELECT * FROM \"tblLocalita\" WHERE \"IDLocalita\" NOT IN "
                    + "(SELECT \"IDLocalita\" FROM \"tblLocalitaCodice\")");
        queries.add("SELECT * FROM \"tblRango\" WHERE \"IDRango\" NOT IN "
                    + "(SELECT \"IDRango\" FROM \"tblRangoCodice\")");
        queries.add("SELECT * FROM \"tblSistemaTrazione\" WHERE \"IDSistemaTrazione\" NOT IN "
                    + "(SELECT \"IDSistemaTrazione\" FROM \"tblSistemaTrazioneCodice\")");
         queries.add("SELECT * FROM \"tblTipoArco\" WHERE \"IDTipoArco\" NOT IN "
                    + "(SELECT \"IDTipoArco\" FROM \"tblTipoArcoCodice\")");
        queries.add("SELECT * FROM \"tblTipoLocalita\" WHERE \"IDTipoLocalita\" NOT IN "
                    + "(SELECT \"IDTipoLocalita\" FROM \"tblTipoLocalitaCodice\")");
        // Stops at the first table with such an element. Every delete above has already run on
        // this connection, so it stays applied unless the caller rolls back.
        for (String s : queries) {
            ResultSet rs = statement.executeQuery(s);
            if (rs.next()) {
                rs.close();
                // A row means some element has lost its last description. Elements without
                // descriptions are dropped on the next load, so this is reported as an error.
                throw new SQLException("Rimangono elementi senza descrizione");
            }
            rs.close();
        }
    }

    //
    // ----- METODI PER LA GESTIONE TIPI LOCALITA' -----
    //

    // METODI DI LETTURA

    /**
     * Carica tutti i tipi di localita'
     */
    public ConflictChecker loadTipiLocalita(CodeTypeRegistry codeTypes,
            TimetableInterface parentTimetable) throws SQLException {
        // Carica le mappe dei codici per ogni tipo di localita'
        HashMap<Integer,HashMap<IDatiTipoCodice,String>> codeMaps =
                    new HashMap<Integer,HashMap<IDatiTipoCodice,String>>();
        // Carica i codici
        ResultSet rs = statement.executeQuery("SELECT * FROM \"tblTipoLocalitaCodice\" "
                + "ORDER BY \"IDTipoLocalita\";");
        // Groups the rows by type id. If the same code type appears twice for one type, the later
        // description replaces the earlier one.
        while (rs.next()) {
            int idTipo = rs.getInt("IDTipoLocalita"); 
            HashMap<IDatiTipoCodice,String> map =
                    codeMaps.get(idTipo);
            if (map==null) {
                map = new HashMap<IDatiTipoCodice,String>();
                codeMaps.put(idTipo,map);
            }
            IDatiTipoCodice dtc = codeTypes.getTipoCodice(rs.getInt("IDTipoCodice"));
            map.put(dtc,rs.getString("Descrizione"));
        }
        rs.close();
        // Carica i tipi
        Set<DatiTipoDiLocalita> setTipi = new HashSet<DatiTipoDiLocalita>();
        // This second pass needs the complete code maps built above, which is why the code table
        // is read first.
        rs = statement.executeQuery("SELECT * FROM \"tblTipoLocalita\" ORDER BY \"IDTipoLocalita\"");
        while (rs.next()) {
            int idTipo = rs.getInt("IDTipoLocalita");
            Map<IDatiTipoCodice,String> map = codeMaps.get(idTipo);
            // Types with no description row are skipped here and never reach the ConflictChecker.
            if (map!=null) {
                // The stored "Tipo" text must match a TipoDiLocalita constant name exactly.
                // Otherwise valueOf throws IllegalArgumentException.
                setTipi.add(new DatiTipoDiLocalita (
                    idTipo,rs.getString("Carattere"),
                    TipoDiLocalita.valueOf(rs.getString("Tipo")),
                    map, parentTimetable, calendarContext, false));
            }
        }
        rs.close();
        return new ConflictChecker(setTipi, codeTypes, 
                   calendarContext,parentTimetable,auxFactory);
    }

    /**
     * Every call advances the sequence. In PostgreSQL the value is used up even if no row is ever
     * inserted with it.
     */
    public int nextIdTipoLocalita() throws SQLException {
        ResultSet rset = statement.executeQuery(
                "SELECT nextval('public.\"tblTipoLocalita_IDTipoLocalita_seq\"')");
        rset.next();
        int ans = rset.getInt(1);
        rset.close();
        return ans;
    }

    public void insertTipoLocalita(DatiTipoDiLocalita d) throws SQLException {
        // A type with an empty map would be skipped on load anyway. Returning here also skips
        // setNonNuovo, so the element is still marked as new.
        if (d.getMappaDescrizioni().isEmpty()) {
            // Non inserire elementi privi dei dati essenziali
            return;
        }
        // Tabella tipo di localita'
        PreparedStatement pstmt = connection.prepareStatement("INSERT INTO \"tblTipoLocalita\""
                + " (\"IDTipoLocalita\", \"Carattere\",\"Tipo\") VALUES (?, ?, ?);");
        // The type row is written before its description rows, which carry the same id.
        pstmt.setInt(1, d.idTipo);
        pstmt.setString(2, d.getCarattere());
        pstmt.setString(3, d.getTipo().toString());
        pstmt.executeUpdate();
        pstmt.close();
        // Tabella delle associazioni con le descrizioni
        PreparedStatement s = connection.prepareStatement("INSERT INTO \"tblTipoLocalitaCodice\" "
                    + "(\"IDTipoLocalita\", \"IDTipoCodice\", \"Descrizione\") "
                    + "VALUES (?, ?, ?);");
        // The id parameter is set once and stays bound while the loop changes only the code and
        // the text.
        s.setInt(1, d.idTipo);
        for (Map.Entry<IDatiTipoCodice,String> e : d.getMappaDescrizioni().entrySet()) {
            s.setInt(2, e.getKey().getID());
            s.setString(3, e.getValue());
            s.executeUpdate();
        }
        s.close();
        // Marked as not new only after every row has been inserted. If an exception is thrown
        // earlier, the flag stays unchanged.
        d.setNonNuovo();
    }

    /**
     * The descriptions are replaced as a whole. A code removed from the map loses its row, and an
     * empty map leaves the type with no descriptions, so the next load skips it.
     */
    public void updateTipoLocalita(DatiTipoDiLocalita d) throws SQLException {
        // Tabella tipo di localita'
        PreparedStatement s = connection.prepareStatement("UPDATE \"tblTipoLocalita\" "
                + "SET \"Carattere\"=?, \"Tipo\"=? WHERE \"IDTipoLocalita\"=?;");
        s.setString(1, d.getCarattere());
        s.setString(2, d.getTipo().toString());
        s.setInt(3, d.getID());
        s.executeUpdate();
        s.close();
        // Tabella delle associazioni con le descrizioni
        // Primo passaggio: cancella soltanto le vecchie associazioni
        s = connection.prepareStatement("DELETE FROM \"tblTipoLocalitaCodice\" WHERE \"IDTipoLocalita\"=?");
        s.setInt(1, d.getID());
        s.executeUpdate();
        s.close();
        // Secondo passaggio: inserisce le nuove associazioni
        s = connection.prepareStatement("INSERT INTO \"tblTipoLocalitaCodice\"("
                + "\"IDTipoLocalita\", \"IDTipoCodice\", \"Descrizione\") "
                + "VALUES (?, ?, ?);");
        s.setInt(1, d.getID());
        for (Map.Entry<IDatiTipoCodice,String> e : d.getMappaDescrizioni().entrySet()) {
            s.setInt(2, e.getKey().getID());
            s.setString(3, e.getValue());
            s.executeUpdate();
        }
        s.close();
    }

    /**
     * Description rows go first, then the type row they belong to.
     */
    public void deleteTipoLocalita(int id) throws SQLException {
        // Rimuove le associazioni con le descrizioni
        PreparedStatement s = connection.prepareStatement("DELETE FROM \"tblTipoLocalitaCodice\" WHERE (\"IDTipoLocalita\"=?);");
        s.setInt(1, id);
        s.executeUpdate();
        s.close();
        // Rimuove il tipo di localita'
        s = connection.prepareStatement("DELETE FROM \"tblTipoLocalita\" WHERE (\"IDTipoLocalita\"=?);");
        s.setInt(1, id);
        s.executeUpdate();
        s.close();
    }

    //
    // ----- METODI PER LA STATION LOAD FACTOR -----
    //

    /**
     * Carica tutti gli Station Load Factor
     */
    public StationLoadFactorStore loadStationLoadFactors(TimetableInterface tb) throws SQLException {
        // Each row becomes one element. Column 1 is the id and column 2 the description, in the
        // order of the SELECT below.
        Set<DatiStationLoadFactor> s = new HashSet<DatiStationLoadFactor>();
        // Carica i Station Load Factor
        ResultSet rs = statement.executeQuery("SELECT "
                + "\"IDStationLoadFactor\", "
                + "\"Descrizione\" "
                + "FROM \"tblStationLoadFactor\" "
                + "ORDER BY \"IDStationLoadFactor\";");
        while (rs.next()) {
            s.add(DatiStationLoadFactor.creaDaLetturaDb(rs.getInt(1),rs.getString(2)));
        }
        rs.close();
        return new StationLoadFactorStore(s,calendarContext,auxFactory);
    }

    int nextIdStationLoadFactor() throws SQLException {
        // Each call takes a fresh value from the sequence, whether or not it is later used.
        return nextSequenceValue("tblStationLoadFactor_IDStationLoadFactor_seq");
    }

    public void insertStationLoadFactor(DatiStationLoadFactor d) throws SQLException {
        // A null element, a null description or an empty description is ignored without inserting
        // anything. setSalvato is then not called, so the element keeps its unsaved state.
        if (d==null) { return; }
        if (d.getDescrizione()==null) { return; }
        if (d.getDescrizione().isEmpty()) { return; }
        PreparedStatement pstmt = connection.prepareStatement("INSERT INTO \"tblStationLoadFactor\""
                + " (\"IDStationLoadFactor\", \"Descrizione\") VALUES (?, ?);");
        pstmt.setInt(1, d.getID());
        pstmt.setString(2, d.getDescrizione());
        pstmt.executeUpdate();
        pstmt.close();
        d.setSalvato();
    }

    /**
     * Only the description changes. The id is the key and is never updated.
     */
    public void updateStationLoadFactor(DatiStationLoadFactor d) throws SQLException {
        PreparedStatement pstmt = connection.prepareStatement("UPDATE \"tblStationLoadFactor\" "
            + "SET \"Descrizione\"=? WHERE \"IDStationLoadFactor\"=?;");
        pstmt.setString(1,d.getDescrizione());
        pstmt.setInt(2,d.getID());
        pstmt.executeUpdate();
        pstmt.close();
    }

    public void deleteStationLoadFactor(int id) throws SQLException {
        PreparedStatement s = connection.prepareStatement("DELETE FROM \"tblStationLoadFactor\" WHERE (\"IDStationLoadFactor\"=?);");
        s.setInt(1, id);
        s.executeUpdate();
        s.close();
    }

    //
    // ----- METODI PER LA GESTIONE DEI TIPI ARCO -----
    //

    public SwitchHandler loadTipiArco(CodeTypeRegistry codeTypes, TimetableInterface parentTimetable) throws SQLException {
        // Carica le mappe dei codici per ogni tipo di arco
        HashMap<Integer,HashMap<IDatiTipoCodice,String>> codeMaps =
                    new HashMap<Integer,HashMap<IDatiTipoCodice,String>>();
        // Carica i codici
        ResultSet rs = statement.executeQuery("SELECT * FROM \"tblTipoArcoCodice\" "
                + "ORDER BY \"IDTipoArco\";");
        // Same grouping as for location types: one description map per arc type id, and a later
        // duplicate code replaces the earlier text.
        while (rs.next()) {
            int idTipo = rs.getInt("IDTipoArco"); 
            HashMap<IDatiTipoCodice,String> map =
                    codeMaps.get(idTipo);
            if (map==null) {
                map = new HashMap<IDatiTipoCodice,String>();
                codeMaps.put(idTipo,map);
            }
            IDatiTipoCodice dtc = codeTypes.getTipoCodice(rs.getInt("IDTipoCodice"));
            map.put(dtc,rs.getString("Descrizione"));
        }
        rs.close();
        // Carica i tipi
        Set<DatiTipoDiArco> setTipi = new HashSet<DatiTipoDiArco>();
        rs = statement.executeQuery("SELECT * FROM \"tblTipoArco\" ORDER BY \"IDTipoArco\"");
        while (rs.next()) {
            int idTipo = rs.getInt("IDTipoArco");
            Map<IDatiTipoCodice,String> map = codeMaps.get(idTipo);
            // Arc types without any description row are not loaded.
            if (map!=null) {
                setTipi.add(new DatiTipoDiArco(idTipo,rs.getString("ColoreRGB"),
                    rs.getString("Tipo"),
                    map, calendarContext,false));
            }
        }
        rs.close();
        return new SwitchHandler(setTipi, codeTypes, calendarContext, parentTimetable, auxFactory);
    }

    public int nextIdTipoArco() throws SQLException {
        // Arc type ids come from the tblTipoRamo_IDTipoRamo_seq sequence, read the same way as the
        // other id sequences.
        ResultSet rs2 = statement.executeQuery("SELECT nextval('public.\"tblTipoRamo_IDTipoRamo_seq\"')");
        rs2.next();
        int ans = rs2.getInt(1);
        rs2.close();
        return ans;
    }

    /**
     * There is no empty-map check here, unlike insertTipoLocalita. A type with no descriptions is
     * still written, but loadTipiArco will skip it.
     */
    public void insertTipoArco(DatiTipoDiArco d) throws SQLException {
        PreparedStatement pstmt = connection.prepareStatement("INSERT INTO \"tblTipoArco\""
                + " (\"IDTipoArco\", \"ColoreRGB\", \"Tipo\") VALUES (?, ?, ?);");
        // The colour is stored as text through daColoreAStringa. The loader passes the stored
        // string straight to the DatiTipoDiArco constructor.
        String s = DatiTipoDiArco.daColoreAStringa(d.getColore());
        pstmt.setInt(1, d.getID());
        pstmt.setString(2, s);
        pstmt.setString(3, d.getTipo().toString());
        pstmt.executeUpdate();
        pstmt.close();
        pstmt = connection.prepareStatement("INSERT INTO \"tblTipoArcoCodice\""
                + " (\"IDTipoArco\", \"IDTipoCodice\", \"Descrizione\") VALUES (?, ?, ?);");
        // d.idTipo is bound here, while the type row above used d.getID().
        pstmt.setInt(1, d.idTipo);
        for (Map.Entry<IDatiTipoCodice, String> e : d.getMappaDescrizioni().entrySet()) {
            pstmt.setInt(2, e.getKey().getID());
            pstmt.setString(3, e.getValue());
            pstmt.executeUpdate();
        }
        pstmt.close();
        d.setNonNuovo();
    }

    /**
     * Full replacement of the description rows follows the same delete-then-insert order as
     * updateTipoLocalita.
     */
    public void updateTipoArco(DatiTipoDiArco d) throws SQLException {
        PreparedStatement s = connection.prepareStatement("UPDATE \"tblTipoArco\" SET \"ColoreRGB\" = ?, "
                + "\"Tipo\"=? WHERE (\"IDTipoArco\" = ?);");
        s.setString(1,DatiTipoDiArco.daColoreAStringa(d.getColore()));
        s.setString(2,d.getTipo().toString());
        s.setInt(3,d.getID());
        s.executeUpdate();
        s.close();
        // Tabella delle associazioni con le descrizioni
        // Primo passaggio: cancella soltanto le vecchie associazioni
        s = connection.prepareStatement("DELETE FROM \"tblTipoArcoCodice\" WHERE \"IDTipoArco\"=?");
        s.setInt(1, d.getID());
        s.executeUpdate();
        s.close();
        // Secondo passaggio: inserisce le nuove associazioni
        s = connection.prepareStatement("INSERT INTO \"tblTipoArcoCodice\""
                + " (\"IDTipoArco\", \"IDTipoCodice\", \"Descrizione\") VALUES (?, ?, ?);");
        s.setInt(1, d.getID());
        for (Map.Entry<IDatiTipoCodice,String> e : d.getMappaDescrizioni().entrySet()) {
            s.setInt(2, e.getKey().getID());
            s.setString(3, e.getValue());
            s.executeUpdate();
        }
        s.close();
    }

    /**
     * Description rows are removed before the arc type row.
     */
    public void deleteTipoArco(int id) throws SQLException {
        // Rimuove le associazioni con le descrizioni
        PreparedStatement s = connection.prepareStatement("DELETE FROM \"tblTipoArcoCodice\" WHERE (\"IDTipoArco\"=?);");
        s.setInt(1, id);
        s.executeUpdate();
        s.close();
        // Rimuove il tipo di arco
        s = connection.prepareStatement("DELETE FROM \"tblTipoArco\" WHERE (\"IDTipoArco\"=?);");
        s.setInt(1, id);
        s.executeUpdate();
        s.close();
    }

    //
    // ----- METODI PER LA GESTIONE DEI GESTORI -----
    //

    public GestoriCollection loadGestori(CodeTypeRegistry codeTypes, TimetableInterface parentTimetable) throws SQLException {
        // Carica i codici
        HashMap<Integer,HashMap<IDatiTipoCodice,String>> codeMaps =
                    new HashMap<Integer,HashMap<IDatiTipoCodice,String>>();
        // The description column in this table is "DescrizioneGestore", not "Descrizione" as in
        // the other code tables.
        ResultSet rs = statement.executeQuery("SELECT * FROM \"tblGestoreCodice\" "
                + "ORDER BY \"IDGestore\";");
        while (rs.next()) {
            int idOperatore = rs.getInt("IDGestore"); 
            HashMap<IDatiTipoCodice,String> map =
                    codeMaps.get(idOperatore);
            if (map==null) {
                map = new HashMap<IDatiTipoCodice,String>();
                codeMaps.put(idOperatore,map);
            }
            IDatiTipoCodice dtc = codeTypes.getTipoCodice(rs.getInt("IDTipoCodice"));
            map.put(dtc,rs.getString("DescrizioneGestore"));
        }
        rs.close();
        // Carica i gestori
        Set<CacheEntry> setTipi = new HashSet<CacheEntry>();
        rs = statement.executeQuery("SELECT * FROM \"tblGestore\" ORDER BY \"IDGestore\"");
        while (rs.next()) {
            int idGestore = rs.getInt("IDGestore");
            Map<IDatiTipoCodice,String> map = codeMaps.get(idGestore);
            // Operators with no description row are left out of the returned collection.
            if (map!=null) {
                // The colour text goes through the DatiCategoriaTreno conversion. insertGestore
                // and updateGestore use the matching daColoreAStringa, so stored values
                // round-trip.
                Color c = DatiCategoriaTreno.daStringaAColore(rs.getString("Colore"));
                setTipi.add(new CacheEntry(idGestore,
                    rs.getBoolean("GestoreInfrastruttura"),
                    rs.getBoolean("OperatoreFerroviario"),
                    c,map,
                    calendarContext, parentTimetable, false));
            }
        }
        return new GestoriCollection(setTipi, codeTypes, calendarContext, parentTimetable, auxFactory);
    }

    /**
     * Each call consumes one value of the tblGestore_IDGestore_seq sequence.
     */
    public int nextIdGestore() throws SQLException {
        ResultSet rs1 = statement.executeQuery("SELECT nextval('public.\"tblGestore_IDGestore_seq\"')");
        rs1.next();
        int ans = rs1.getInt(1);
        rs1.close();
        return ans;
    }

    /**
     * Verifica che un gestore risulti utilizzato.
     * @param idGestore
     * @return true se il gestore e' utilizzato, false altrimenti
     */
    public boolean isGestoreInUse(int idGestore) throws SQLException {
        // Tables are checked one at a time, and the method returns on the first reference found.
        // Their order changes only how many queries run, not the result.
        ResultSet rs = statement.executeQuery("SELECT \"IDGestore\" "
                + "FROM \"tblArco\" WHERE \"IDGestore\"=" + idGestore);
        if (rs.next()) {
            rs.close();
            return true;
        }
        rs.close();

        rs = statement.executeQuery("SELECT \"IDGestore\" "
                + "FROM \"tblComposizione\" WHERE \"IDGestore\"=" + idGestore);
        if (rs.next()) {
            rs.close();
            return true;
        }
        rs.close();

        rs = statement.executeQuery("SELECT \"IDGestore\" "
                + "FROM \"tblFamigliaTreni\" WHERE \"IDGestore\"=" + idGestore);
        if (rs.next()) {
            rs.close();
            return true;
        }
        rs.close();

        rs = statement.executeQuery("SELECT \"IDGestore\" "
                + "FROM \"tblLocalita\" WHERE \"IDGestore\"=" + idGestore);
        if (rs.next()) {
            rs.close();
            return true;
        }
        rs.close();

        rs = statement.executeQuery("SELECT \"IDGestore\" "
                + "FROM \"tblTrenoSingolo\" WHERE \"IDGestore\"=" + idGestore);
        if (rs.next()) {
            rs.close();
            return true;
        }
        rs.close();
        // Reached only when none of the five tables refers to this operator.
        return false;
    }

    /**
     * The operator row is written before its description rows. An empty description map still
     * stores the operator, but loadGestori will not load it.
     */
    public void insertGestore(CacheEntry g) throws SQLException {
        // Tabella dei gestori
        PreparedStatement pstmt = connection.prepareStatement("INSERT INTO \"tblGestore\""
                + "(\"IDGestore\", \"GestoreInfrastruttura\", \"OperatoreFerroviario\", \"Colore\") "
                + "VALUES (?, ?, ?, ?);");
        pstmt.setInt(1, g.getID());
        pstmt.setBoolean(2, g.isGestoreInfrastruttura());
        pstmt.setBoolean(3, g.isOperatoreFerroviario());
        pstmt.setString(4, DatiCategoriaTreno.daColoreAStringa(g.getColore()));
        pstmt.executeUpdate();
        pstmt.close();
        //Tabella dei gestori con base dei codici
        pstmt = connection.prepareStatement("INSERT INTO \"tblGestoreCodice\"(\"IDGestore\", "
                + "\"IDTipoCodice\", \"DescrizioneGestore\") VALUES (?, ?, ?);");
        pstmt.setInt(1, g.getID());
        for (Map.Entry<IDatiTipoCodice, String> e : g.getMappaDescrizioni().entrySet()) {
            pstmt.setInt(2, e.getKey().getID());
            pstmt.setString(3, e.getValue());
            pstmt.executeUpdate();
        }
        pstmt.close();
        // Marked as saved only after every description row has been inserted.
        g.setSalvato();
    }

    public void updateGestore(CacheEntry g) throws SQLException {
        PreparedStatement pstmt = connection.prepareStatement("UPDATE \"tblGestore\" SET "
                + "\"GestoreInfrastruttura\"=?, \"OperatoreFerroviario\"=?, \"Colore\"=? WHERE \"IDGestore\"=?;");
        pstmt.setBoolean(1, g.isGestoreInfrastruttura());
        pstmt.setBoolean(2, g.isOperatoreFerroviario());
        pstmt.setString(3, DatiCategoriaTreno.daColoreAStringa(g.getColore()));
        pstmt.setInt(4, g.getID());
        pstmt.executeUpdate();
        pstmt.close();

        // The old descriptions are cleared before the new set is inserted, so the map fully
        // replaces what was stored.
        statement.executeUpdate("DELETE FROM \"tblGestoreCodice\" "
                + "WHERE \"IDGestore\"="+g.getID()+";");
        pstmt = connection.prepareStatement("INSERT INTO \"tblGestoreCodice\"(\"IDGestore\", "
                + "\"IDTipoCodice\", \"DescrizioneGestore\") "
                + "VALUES (?, ?, ?);");
        pstmt.setInt(1, g.getID());
        for (Map.Entry<IDatiTipoCodice, String> e : g.getMappaDescrizioni().entrySet()) {
            pstmt.setInt(2, e.getKey().getID());
            pstmt.setString(3, e.getValue());
            pstmt.executeUpdate();
        }
        pstmt.close();
    }

    /**
     * The boxed id is unboxed by setInt, so a null id throws NullPointerException before anything
     * is deleted.
     */
    public void deleteGestore(Integer id) throws SQLException {
        // Rimuove le associazioni con le descrizioni
        PreparedStatement s = connection.prepareStatement("DELETE FROM \"tblGestoreCodice\" "
                + "WHERE (\"IDGestore\" = ?);");
        // Description rows are removed before the operator row.
        s.setInt(1, id);
        s.executeUpdate();
        s.close();
        // Rimuove il gestore
        s = connection.prepareStatement("DELETE FROM \"tblGestore\" WHERE (\"IDGestore\" = ?);");
        s.setInt(1, id);
        s.executeUpdate();
        s.close();
    }
}
