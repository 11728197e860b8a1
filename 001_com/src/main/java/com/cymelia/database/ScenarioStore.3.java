package com.cymelia.database;

import com.cymelia.core.operators.CategoriaTrenoCollection;
import com.cymelia.core.operators.CodeTypeRegistry;
import com.cymelia.core.operators.CompositionPartManager;
import com.cymelia.core.operators.RangoManager;
import com.cymelia.core.operators.TractionSystemStore;
import com.cymelia.strutture.DatiCategoriaTreno;
import com.cymelia.strutture.DatiParteComposizione;
import com.cymelia.strutture.DatiRango;
import com.cymelia.strutture.DatiSistemaTrazione;
import com.cymelia.strutture.DatiTipoDiArco;
import com.cymelia.strutture.IDatiParteComposizione.VehicleCategory;
import com.cymelia.strutture.IDatiTipoCodice;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.Semaphore;

public class ScenarioStore
{
    private Connection connection;
    private int scenarioId;
    private boolean historyEnabled;
    private OrarioListener calendarContext;
    private IdGenerator auxFactory;
    private boolean externalTransaction;
    private int currentVersionId;
    private long lastEditMark;
    private long lastEditingTime;
    private Statement statement;
    /**
     * There is one permit. The composition-part methods read a taken permit as a sign that a
     * transaction is in progress.
     */
    private Semaphore transactionLock = new Semaphore(1);
    public static final boolean[] EMPTY_BOOLEANS = new boolean[0];
    public static final Boolean[] EMPTY_BOOLEAN_OBJECTS = new Boolean[0];

    /**
     * These are part IDs reserved from the sequence by reservePartIds and consumed by nextPartId.
     */
    private final LinkedList<Integer> deletedIds = new LinkedList<>();
    private final LinkedList<Integer> idQueue = new LinkedList<>();

    private final LinkedList<Integer> cachedBinarioIds = new LinkedList<>();
    private final LinkedList<Integer> pendingIds = new LinkedList<>();
    private final LinkedList<Integer> arcoIdCache = new LinkedList<>();
    private final LinkedList<Integer> cachedCorrispondenzaIds = new LinkedList<>();

    /**
     * Carica in memoria le categorie di treno.
     * @param codici codici linea funzionali
     * @param interfaccia interfaccia globale del programma
     * @return le categorie di treno
     * @throws SQLException eccezione disco
     */
    public CategoriaTrenoCollection loadCategories(CodeTypeRegistry codici, InterfacciaOrario interfaccia) throws SQLException
    {
        Map<Integer, HashMap<IDatiTipoCodice, String>> map = new HashMap<>();
        // Every code row is read first, so that each category row below can find its descriptions
        // in a single lookup.
        ResultSet rsCodici = statement.executeQuery("SELECT * FROM \"tblCategoriaTrenoCodice\" ORDER BY \"IDCategoriaTreno\";");
        while (rsCodici.next())
        {
            int id = rsCodici.getInt("IDCategoriaTreno");
            HashMap<IDatiTipoCodice, String> map1 = map.get(id);
            if (map1 == null)
            {
                map1 = new HashMap<>();
                map.put(id, map1);
            }

            // Rows are grouped per category. If the same code type appears twice for one category,
            // the later row overwrites the earlier one in the map.
            map1.put(codici.getTipoCodice(rsCodici.getInt("IDTipoCodice")), rsCodici.getString("Descrizione"));
        }
        rsCodici.close();

        HashSet<DatiCategoriaTreno> categorie = new HashSet<>();
        ResultSet rsCategorie = statement.executeQuery("SELECT * FROM \"tblCategoriaTreno\" ORDER BY \"IDCategoriaTreno\";");
        while (rsCategorie.next())
        {
            int id = rsCategorie.getInt("IDCategoriaTreno");
            Map<IDatiTipoCodice, String> map1 = map.get(id);
            // A category with no code rows is skipped and never reaches the collection. This
            // matches saveCategory, which writes nothing for a category with an empty description
            // map.
            if (map1 != null)
            {
                categorie.add(new DatiCategoriaTreno(id,
                        rsCategorie.getString("Colore"), rsCategorie.getBoolean("Merci"),
                        rsCategorie.getBoolean("Vuoto"), map1, calendarContext, false));
            }
        }
        rsCategorie.close();

        return new CategoriaTrenoCollection(categorie, codici, calendarContext, interfaccia, auxFactory);
    }

    public int nextCategoryId() throws SQLException
    {
        // nextval uses up the value even if the ID is never saved, so IDs can have gaps.
        ResultSet rs = statement.executeQuery("SELECT nextval('public.\"tblCategoriaTreno_idCategoriaTreno_seq\"')");
        rs.next();
        int id = rs.getInt(1);
        rs.close();
        return id;
    }

    public void saveCategory(DatiCategoriaTreno categoria) throws SQLException
    {
        // With no descriptions, nothing is inserted and the category is not marked as not new, so
        // a later save will try again.
        if (categoria.getMappaDescrizioni().isEmpty())
        {
            return;
        }

        PreparedStatement insertCategoria = connection.prepareStatement("INSERT INTO \"tblCategoriaTreno\"(\"IDCategoriaTreno\", \"Colore\", \"Merci\", \"Vuoto\") VALUES (?, ?, ?, ?);");
        // The colour is stored as decimal components joined by comma and space. For example, red
        // 255, green 128, blue 0 gives "255, 128, 0". updateCategory writes the same format.
        String colore = categoria.colore.getRed() + ", " + categoria.colore.getGreen() + ", " + categoria.colore.getBlue();
        insertCategoria.setInt(1, categoria.getID());
        insertCategoria.setString(2, colore);
        insertCategoria.setBoolean(3, categoria.isMerci);
        insertCategoria.setBoolean(4, categoria.isVuoto);
        insertCategoria.executeUpdate();
        insertCategoria.close();

        PreparedStatement insertCodice = connection.prepareStatement("INSERT INTO \"tblCategoriaTrenoCodice\" (\"IDCategoriaTreno\", \"IDTipoCodice\", \"Descrizione\") VALUES (?, ?, ?);");
        // The category ID is bound once. JDBC keeps a bound parameter across executions, so only
        // the code type and the description change on each row.
        insertCodice.setInt(1, categoria.idCategoriaTreno);
        for (Map.Entry<IDatiTipoCodice, String> entry : categoria.getMappaDescrizioni().entrySet())
        {
            insertCodice.setInt(2, entry.getKey().getID());
            insertCodice.setString(3, entry.getValue());
            insertCodice.executeUpdate();
        }
        insertCodice.close();
    }

    public void updateCategory(DatiCategoriaTreno categoria) throws SQLException
    {
        PreparedStatement updateCategoria = connection.prepareStatement("UPDATE \"tblCategoriaTreno\" SET \"Colore\"=?, \"Merci\"=?, \"Vuoto\"=? WHERE \"IDCategoriaTreno\"=?");
        updateCategoria.setString(1, categoria.colore.getRed() + ", " + categoria.colore.getGreen() + ", " + categoria.colore.getBlue());
        updateCategoria.setBoolean(2, categoria.isMerci);
        updateCategoria.setBoolean(3, categoria.isVuoto);
        updateCategoria.setInt(4, categoria.idCategoriaTreno);
        updateCategoria.executeUpdate();
        updateCategoria.close();

        // Codes are replaced as a whole: the old rows are deleted and the current map is inserted
        // again. Code types removed from the map are therefore dropped.
        PreparedStatement deleteCodice = connection.prepareStatement("DELETE FROM \"tblCategoriaTrenoCodice\" WHERE \"IDCategoriaTreno\"=?;");
        deleteCodice.setInt(1, categoria.idCategoriaTreno);
        deleteCodice.executeUpdate();
        deleteCodice.close();
        PreparedStatement insertCodice = connection.prepareStatement("INSERT INTO \"tblCategoriaTrenoCodice\" (\"IDCategoriaTreno\", \"IDTipoCodice\", \"Descrizione\") VALUES (?, ?, ?);");
        insertCodice.setInt(1, categoria.idCategoriaTreno);
        for (Map.Entry<IDatiTipoCodice, String> entry : categoria.getMappaDescrizioni().entrySet())
        {
            insertCodice.setInt(2, entry.getKey().getID());
            insertCodice.setString(3, entry.getValue());
            insertCodice.executeUpdate();
        }
        insertCodice.close();

        // The category is marked as not new only after all its rows have been written.
        categoria.setNonNuovo();
    }

    /**
     * Eliminazione di una categoria di treno.
     * @param id ID di salvataggio riga su disco della categoria di treno.
     * @return true se è in uso, false altrimenti
     * @throws SQLException eccezione disco
     */
    public boolean deleteCategory(int id) throws SQLException
    {
        // A category referenced by a train family or a single train is reported as in use (true)
        // and left untouched.
        ResultSet rsFamiglie = statement.executeQuery("SELECT * FROM \"tblFamigliaTreni\" WHERE \"IDCategoriaTreno\"=" + id);
        if (rsFamiglie.next())
        {
            rsFamiglie.close();
            return true;
        }
        rsFamiglie.close();

        ResultSet rsTreni = statement.executeQuery("SELECT * FROM \"tblTrenoSingolo\" WHERE \"IDCategoriaTreno\"=" + id);
        if (rsTreni.next())
        {
            // Non si può eliminare
            rsTreni.close();
            return true;
        }
        rsTreni.close();

        // Dependent rows in the peak-hour, minimum-TDS and code tables are deleted before the
        // category row. This order keeps the category row in place until no shown table refers to
        // it.
        PreparedStatement deleteOrePunta = connection.prepareStatement("DELETE FROM \"tblOreDiPunta\" WHERE (\"IDCategoriaTreno\"=?);");
        deleteOrePunta.setInt(1, id);
        deleteOrePunta.executeUpdate();
        deleteOrePunta.close();

        PreparedStatement deleteTdsMinimo = connection.prepareStatement("DELETE FROM \"tblTDSMinimo\" WHERE (\"IDCategoriaTreno\"=?);");
        deleteTdsMinimo.setInt(1, id);
        deleteTdsMinimo.executeUpdate();
        deleteTdsMinimo.close();

        PreparedStatement deleteCodice = connection.prepareStatement("DELETE FROM \"tblCategoriaTrenoCodice\" WHERE (\"IDCategoriaTreno\"=?);");
        deleteCodice.setInt(1, id);
        deleteCodice.executeUpdate();
        deleteCodice.close();

        PreparedStatement deleteCategoria = connection.prepareStatement("DELETE FROM \"tblCategoriaTreno\" WHERE (\"IDCategoriaTreno\"=?);");
        deleteCategoria.setInt(1, id);
        deleteCategoria.executeUpdate();
        deleteCategoria.close();

        return false;
    }

    /**
     * Carica i ranghi salvati in memoria.
     * @param codici codici linea funzionali
     * @param interfaccia interfaccia globale di gestione
     * @return rango manager costruito
     * @throws SQLException eccezione disco
     */
    public RangoManager loadRanges(CodeTypeRegistry codici, InterfacciaOrario interfaccia) throws SQLException
    {
        Map<Integer, HashMap<IDatiTipoCodice, String>> map = new HashMap<>();
        // Rows are grouped per rank in the same way as for categories. A rank without code rows is
        // skipped.
        ResultSet rsCodici = statement.executeQuery("SELECT * FROM \"tblRangoCodice\" ORDER BY \"IDRango\";");
        while (rsCodici.next())
        {
            int id = rsCodici.getInt("IDRango");
            HashMap<IDatiTipoCodice, String> map1 = map.get(id);
            if (map1 == null)
            {
                map1 = new HashMap<>();
                map.put(id, map1);
            }

            map1.put(codici.getTipoCodice(rsCodici.getInt("IDTipoCodice")), rsCodici.getString("Descrizione"));
        }
        rsCodici.close();

        HashSet<DatiRango> ranghi = new HashSet<>();
        ResultSet rsRanghi = statement.executeQuery("SELECT * FROM \"tblRango\" ORDER BY \"IDRango\";");
        while (rsRanghi.next())
        {
            int id = rsRanghi.getInt("IDRango");
            Map<IDatiTipoCodice, String> map1 = map.get(id);
            if (map1 != null)
            {
                ranghi.add(new DatiRango(id, rsRanghi.getString("UUID"), map1, calendarContext, false));
            }
        }
        rsRanghi.close();

        return new RangoManager(ranghi, codici, calendarContext, interfaccia, auxFactory);
    }

    public int nextRangeId() throws SQLException
    {
        return nextSequenceValue("tblRango_IDRango_seq");
    }

    /**
     * Salva un rango nel database.
     * @param rango rango da salvare
     * @throws SQLException eccezione disco
     */
    public void saveRange(DatiRango rango) throws SQLException
    {
        // With no descriptions, nothing is written and the rank stays flagged as new.
        if (rango.getDescrizioni().isEmpty())
        {
            return;
        }

        PreparedStatement insertRango = connection.prepareStatement("INSERT INTO \"tblRango\"(\"IDRango\", \"UUID\") VALUES (?, ?);");
        insertRango.setInt(1, rango.getID());
        insertRango.setString(2, rango.getUUID());
        insertRango.executeUpdate();
        insertRango.close();

        PreparedStatement insertCodice = connection.prepareStatement("INSERT INTO \"tblRangoCodice\" (\"IDRango\", \"IDTipoCodice\", \"Descrizione\") VALUES (?, ?, ?);");
        insertCodice.setInt(1, rango.idRango);
        for (Map.Entry<IDatiTipoCodice, String> entry : rango.getDescrizioni().entrySet())
        {
            insertCodice.setInt(2, entry.getKey().getID());
            insertCodice.setString(3, entry.getValue());
            insertCodice.executeUpdate();
        }
        insertCodice.close();

        rango.setNonNuovo();
    }

    /**
     * Salvataggio di un rango già esistente.
     * @param rango rango già esistente
     * @throws SQLException eccezione disco
     */
    public void updateRange(DatiRango rango) throws SQLException
    {
        // Codes are replaced as a whole. The UUID in tblRango is not rewritten here.
        PreparedStatement deleteCodice = connection.prepareStatement("DELETE FROM \"tblRangoCodice\" WHERE \"IDRango\"=?;");
        deleteCodice.setInt(1, rango.idRango);
        deleteCodice.executeUpdate();
        deleteCodice.close();
        PreparedStatement insertCodice = connection.prepareStatement("INSERT INTO \"tblRangoCodice\" (\"IDRango\", \"IDTipoCodice\", \"Descrizione\") VALUES (?, ?, ?);");
        insertCodice.setInt(1, rango.idRango);
        for (Map.Entry<IDatiTipoCodice, String> entry : rango.getDescrizioni().entrySet())
        {
            insertCodice.setInt(2, entry.getKey().getID());
            insertCodice.setString(3, entry.getValue());
            insertCodice.executeUpdate();
        }
        insertCodice.close();

    }

    /**
     * Elimina un rango dalla memoria di disco.
     * @param id ID del rango da eliminare
     * @return sempre false
     * @throws SQLException eccezione disco
     */
    public boolean deleteRange(int id) throws SQLException
    {
        // Code rows go first, then the rank row. The method checks for no references and always
        // returns false.
        PreparedStatement deleteCodice = connection.prepareStatement("DELETE FROM \"tblRangoCodice\" WHERE (\"IDRango\"=?);");
        deleteCodice.setInt(1, id);
        deleteCodice.executeUpdate();
        deleteCodice.close();

        PreparedStatement deleteRango = connection.prepareStatement("DELETE FROM \"tblRango\" WHERE (\"IDRango\"=?);");
        deleteRango.setInt(1, id);
        deleteRango.executeUpdate();
        deleteRango.close();

        return false;
    }

    /**
     * Caricamento dei sistemi di trazione nel database.
     * @param codici interfaccia dei codici linea funzionali
     * @param interfaccia interfaccia globale
     * @return interfaccia dei sistemi di trazione
     * @throws SQLException eccezione disco
     */
    public TractionSystemStore loadTractionSystems(CodeTypeRegistry codici, InterfacciaOrario interfaccia) throws SQLException
    {
        Map<Integer, HashMap<IDatiTipoCodice, String>> map = new HashMap<>();
        // Rows are grouped per traction system. A system without code rows is skipped.
        ResultSet rsCodici = statement.executeQuery("SELECT * FROM \"tblSistemaTrazioneCodice\" ORDER BY \"IDSistemaTrazione\";");
        while (rsCodici.next())
        {
            int id = rsCodici.getInt("IDSistemaTrazione");
            HashMap<IDatiTipoCodice, String> map1 = map.get(id);
            if (map1 == null)
            {
                map1 = new HashMap<>();
                map.put(id, map1);
            }

            map1.put(codici.getTipoCodice(rsCodici.getInt("IDTipoCodice")), rsCodici.getString("Descrizione"));
        }
        rsCodici.close();

        HashSet<DatiSistemaTrazione> trazioni = new HashSet<>();
        ResultSet rsTrazioni = statement.executeQuery("SELECT * FROM \"tblSistemaTrazione\" ORDER BY \"IDSistemaTrazione\";");
        while (rsTrazioni.next())
        {
            int id = rsTrazioni.getInt("IDSistemaTrazione");
            Map<IDatiTipoCodice, String> map1 = map.get(id);
            if (map1 != null)
            {
                trazioni.add(new DatiSistemaTrazione(id, rsTrazioni.getString("UUID"), rsTrazioni.getString("Colore"), map1, calendarContext, false));
            }
        }
        rsTrazioni.close();

        return new TractionSystemStore(trazioni, codici, calendarContext, interfaccia, auxFactory);
    }

    public int nextTractionSystemId() throws SQLException
    {
        return nextSequenceValue("tblSistemaTrazione_IDSistemaTrazione_seq");
    }

    /**
     * Salvataggio di un nuovo sistema di trazione sul database.
     * @param trazione sistema di trazione da salvare
     * @throws SQLException eccezione disco
     */
    public void saveTractionSystem(DatiSistemaTrazione trazione) throws SQLException
    {
        // With no descriptions, nothing is written and the system stays flagged as new.
        if (trazione.getDescrizioni().isEmpty())
        {
            return;
        }

        PreparedStatement insertTrazione = connection.prepareStatement("INSERT INTO \"tblSistemaTrazione\"(\"IDSistemaTrazione\", \"Colore\", \"UUID\") VALUES (?, ?, ?);");
        insertTrazione.setInt(1, trazione.getID());
        // The colour goes through DatiTipoDiArco.daColoreAStringa, the same conversion that
        // updateTractionSystem uses.
        insertTrazione.setString(2, DatiTipoDiArco.daColoreAStringa(trazione.getColore()));
        insertTrazione.setString(3, trazione.getUUID());
        insertTrazione.executeUpdate();
        insertTrazione.close();

        PreparedStatement insertCodice = connection.prepareStatement("INSERT INTO \"tblSistemaTrazioneCodice\" (\"IDSistemaTrazione\", \"IDTipoCodice\", \"Descrizione\") VALUES (?, ?, ?);");
        insertCodice.setInt(1, trazione.getID());
        for (Map.Entry<IDatiTipoCodice, String> entry : trazione.getDescrizioni().entrySet())
        {
            insertCodice.setInt(2, entry.getKey().getID());
            insertCodice.setString(3, entry.getValue());
            insertCodice.executeUpdate();
        }
        insertCodice.close();

        trazione.setNonNuovo();
    }

    /**
     * Aggiornamento di un sistema di trazione sulla memoria di disco.
     * Non prevede la possibilità di sostituire l'ID.
     * @param trazione sistema di trazione da salvare
     * @throws SQLException eccezione disco
     */
    public void updateTractionSystem(DatiSistemaTrazione trazione) throws SQLException
    {
        // Salvataggio tblSistemaTrazione
        PreparedStatement updateTrazione = connection.prepareStatement("UPDATE \"tblSistemaTrazione\" SET \"Colore\"=?, \"UUID\"=? WHERE \"IDSistemaTrazione\"=?");
        updateTrazione.setString(1, DatiTipoDiArco.daColoreAStringa(trazione.getColore()));
        updateTrazione.setString(2, trazione.getUUID());
        updateTrazione.setInt(3, trazione.getID());
        updateTrazione.executeUpdate();
        updateTrazione.close();

        // Salvataggio sistema di trazione codice
        PreparedStatement deleteCodice = connection.prepareStatement("DELETE FROM \"tblSistemaTrazioneCodice\" WHERE \"IDSistemaTrazione\"=?;");
        deleteCodice.setInt(1, trazione.getID());
        deleteCodice.executeUpdate();
        deleteCodice.close();
        PreparedStatement insertCodice = connection.prepareStatement("INSERT INTO \"tblSistemaTrazioneCodice\" (\"IDSistemaTrazione\", \"IDTipoCodice\", \"Descrizione\") VALUES (?, ?, ?);");
        insertCodice.setInt(1, trazione.getID());
        for (Map.Entry<IDatiTipoCodice, String> entry : trazione.getDescrizioni().entrySet())
        {
            insertCodice.setInt(2, entry.getKey().getID());
            insertCodice.setString(3, entry.getValue());
            insertCodice.executeUpdate();
        }
        insertCodice.close();
    }

    /**
     * Eliminazione di un sistema di trazione dal disco.
     * @param id ID di salvataggio riga su disco del sistema di trazione.
     * @return sempre false
     * @throws SQLException eccezione disco
     */
    public boolean deleteTractionSystem(int id) throws SQLException
    {
        // Code rows are deleted before the system row. The method does not check whether the
        // system is in use.
        PreparedStatement deleteCodice = connection.prepareStatement("DELETE FROM \"tblSistemaTrazioneCodice\" WHERE (\"IDSistemaTrazione\"=?);");
        deleteCodice.setInt(1, id);
        deleteCodice.executeUpdate();
        deleteCodice.close();

        PreparedStatement deleteTrazione = connection.prepareStatement("DELETE FROM \"tblSistemaTrazione\" WHERE (\"IDSistemaTrazione\"=?);");
        deleteTrazione.setInt(1, id);
        deleteTrazione.executeUpdate();
        deleteTrazione.close();

        return false;
    }

    /**
     * Carica le parti di composizione nel manager di parti di composizione.
     * @param codici interfaccia dei codici linea
     * @param interfaccia interfaccia globale di controllo del programma
     * @return manager delle parti di composizione
     * @throws SQLException eccezione disco
     */
    public CompositionPartManager loadCompositionParts(CodeTypeRegistry codici, InterfacciaOrario interfaccia) throws SQLException
    {
        // Loading needs an open transaction. The single permit of transactionLock is held while a
        // transaction is open, so a free permit means none has been started and the call fails
        // with a RuntimeException before any query runs.
        if (transactionLock.availablePermits() > 0)
        {
            throw new RuntimeException("Devo prima iniziare una transazione!");
        }

        Map<Integer, HashMap<IDatiTipoCodice, String>> map = new HashMap<>();
        ResultSet rsCodici = statement.executeQuery("SELECT * FROM \"tblParteComposizioneCodice\" ORDER BY \"IDParteComposizione\";");
        while (rsCodici.next())
        {
            int id = rsCodici.getInt("IDParteComposizione");
            HashMap<IDatiTipoCodice, String> map1 = map.get(id);
            if (map1 == null)
            {
                map1 = new HashMap<>();
                map.put(id, map1);
            }

            map1.put(codici.getTipoCodice(rsCodici.getInt("IDTipoCodice")), rsCodici.getString("Descrizione"));
        }
        rsCodici.close();

        HashSet<DatiParteComposizione> parti = new HashSet<>();
        ResultSet rsParti = statement.executeQuery("SELECT * FROM \"tblParteComposizione\" ORDER BY \"IDParteComposizione\";");
        while (rsParti.next())
        {
            int id = rsParti.getInt("IDParteComposizione");
            String categoria = rsParti.getString("CategoriaVeicolo");
            VehicleCategory category = null;
            // wasNull refers to the getString just above, so it must stay right after that read. A
            // NULL column leaves the category null. A stored name that matches no VehicleCategory
            // constant makes valueOf throw IllegalArgumentException and stops the whole load.
            if (!rsParti.wasNull())
            {
                category = VehicleCategory.valueOf(categoria);
            }
            // Unlike the other loaders, a part with no code rows is still loaded, and map.get
            // returns null for it. DatiParteComposizione therefore receives null descriptions
            // rather than being skipped.
            parti.add(new DatiParteComposizione(id, map.get(id), category, calendarContext, false));
        }
        rsParti.close();

        return new CompositionPartManager(parti, codici, calendarContext, interfaccia, auxFactory);
    }

    /**
     * Prenota un certo numero di ID parte.
     * @param count numero di ID parte da prenotare
     * @throws SQLException eccezione disco
     */
    public void reservePartIds(int count) throws SQLException
    {
        // Reserved IDs are queued in deletedIds in the order the sequence returned them.
        // nextPartId hands them out before it goes back to the sequence, so a batch of new parts
        // can take consecutive IDs without one query each.
        deletedIds.addAll(nextSequenceValues("tblParteComposizione_IDParteComposizione_seq", count));
    }

    /**
     * Ottiene un nuovo ID per una parte di composizione.
     * @return nuovo ID parte
     * @throws SQLException eccezione disco
     */
    public int nextPartId() throws SQLException
    {
        // Queued IDs come first, oldest first. The sequence is only queried once the queue is
        // empty, so an ID is never taken from both sources.
        if (deletedIds.size() > 0)
        {
            return deletedIds.removeFirst();
        }

        ResultSet rs = statement.executeQuery("SELECT nextval('public.\"tblParteComposizione_IDParteComposizione_seq\"')");
        rs.next();
        int id = rs.getInt(1);
        rs.close();
        return id;
    }

    /**
     * Aggiunge nuove parti di composizione al database.
     * @param composizioni iterabile dati parti di composizione
     * @throws SQLException eccezione disco
     */
    public void saveCompositionParts(Iterable<DatiParteComposizione> composizioni) throws SQLException
    {
        // This needs the same open transaction as loadCompositionParts.
        if (transactionLock.availablePermits() > 0)
        {
            throw new RuntimeException("Devo prima iniziare una transazione!");
        }

        PreparedStatement insertParte = connection.prepareStatement("INSERT INTO \"tblParteComposizione\" (\"IDParteComposizione\", \"CategoriaVeicolo\") VALUES (?, ?);");
        PreparedStatement insertCodice = connection.prepareStatement("INSERT INTO \"tblParteComposizioneCodice\" (\"IDParteComposizione\", \"IDTipoCodice\", \"Descrizione\") VALUES (?, ?, ?);");
        for (DatiParteComposizione composizione : composizioni)
        {
            insertParte.setInt(1, composizione.getID());
            if (composizione.getVehicleCategory() == null)
            {
                insertParte.setNull(2, Types.VARCHAR);
            }
            else
            {
                insertParte.setString(2, composizione.getVehicleCategory().toString());
            }
            // Nothing is sent until executeBatch. An empty iterable runs empty batches and changes
            // no rows.
            insertParte.addBatch();

            insertCodice.setInt(1, composizione.getID());
            for (Map.Entry<IDatiTipoCodice, String> entry : composizione.getDescrizioni().entrySet())
            {
                insertCodice.setInt(2, entry.getKey().getID());
                insertCodice.setString(3, entry.getValue());
                insertCodice.addBatch();
            }
            // The part is flagged as not new while its rows are only batched, not yet written. If
            // a later executeBatch throws, parts already flagged will not be retried as inserts.
            composizione.setNonNuovo();
        }

        // The parts batch runs before the codes batch, so each code row is written after the
        // parent row it refers to.
        insertParte.executeBatch();
        insertParte.close();

        insertCodice.executeBatch();
        insertCodice.close();
    }

    /**
     * Aggiorna parti di composizioni già presenti sul disco.
     * @param composizioni iterabile dati parti di composizione.
     * @throws SQLException eccezione disco
     */
    public void updateCompositionParts(Iterable<DatiParteComposizione> composizioni) throws SQLException
    {
        // This needs the same open transaction as loadCompositionParts.
        if (transactionLock.availablePermits() > 0)
        {
            throw new RuntimeException("Devo prima iniziare una transazione!");
        }

        PreparedStatement updateParte = connection.prepareStatement("UPDATE \"tblParteComposizione\" SET \"CategoriaVeicolo\"=? WHERE \"IDParteComposizione\"=?;");
        PreparedStatement deleteCodice = connection.prepareStatement("DELETE FROM \"tblParteComposizioneCodice\" WHERE \"IDParteComposizione\"=?;");
        PreparedStatement insertCodice = connection.prepareStatement("INSERT INTO \"tblParteComposizioneCodice\" (\"IDParteComposizione\", \"IDTipoCodice\", \"Descrizione\") VALUES (?, ?, ?);");
        for (DatiParteComposizione composizione : composizioni)
        {
            if (composizione.getVehicleCategory() == null)
            {
                updateParte.setNull(1, Types.VARCHAR);
            }
            else
            {
                updateParte.setString(1, composizione.getVehicleCategory().toString());
            }
            updateParte.setInt(2, composizione.getID());
            updateParte.addBatch();

            // All codes of the part are replaced as a whole, so a code type dropped from the
            // descriptions disappears from the table.
            deleteCodice.setInt(1, composizione.getID());
            deleteCodice.addBatch();
            insertCodice.setInt(1, composizione.getID());
            for (Map.Entry<IDatiTipoCodice, String> entry : composizione.getDescrizioni().entrySet())
            {
                insertCodice.setInt(2, entry.getKey().getID());
                insertCodice.setString(3, entry.getValue());
                insertCodice.addBatch();
            }
        }

        // The order is update, then delete codes, then insert codes. The deletes must run before
        // the inserts, or the freshly inserted codes of the same part would be removed too.
        updateParte.executeBatch();
        updateParte.close();

        deleteCodice.executeBatch();
        deleteCodice.close();

        insertCodice.executeBatch();
        insertCodice.close();
    }

    /**
     * Elimina una parte di composizione dal database.
     * @param id ID di salvataggio riga della parte di composizione da eliminare
     * @return Se la parte è in uso o meno
     * @throws SQLException eccezione disco
     */
    public boolean deleteCompositionPart(int id) throws SQLException
    {
        // This needs the same open transaction as loadCompositionParts.
        if (transactionLock.availablePermits() > 0)
        {
            throw new RuntimeException("Devo prima iniziare una transazione!");
        }

        // A part still referenced by a composition is reported as in use (true), and nothing is
        // deleted.
        ResultSet rsComposizioni = statement.executeQuery("SELECT * FROM \"tblComposizioneParte\" WHERE \"IDParteComposizione\"=" + id);
        if (rsComposizioni.next())
        {
            // Non si può eliminare
            rsComposizioni.close();
            return true;
        }
        rsComposizioni.close();

        // Code rows are removed before the part row, so no code row is left pointing to a removed
        // part.
        statement.executeUpdate("DELETE FROM \"tblParteComposizioneCodice\" WHERE \"IDParteComposizione\"=" + id + ";");
        statement.executeUpdate("DELETE FROM \"tblParteComposizione\" WHERE \"IDParteComposizione\"=" + id + ";");
        return false;
    }
}
