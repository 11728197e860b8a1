package com.cymelia.database;

import com.cymelia.database.CompositionSet;
import com.cymelia.core.operators.RangoRepository;
import com.cymelia.editing.TrainCompositionStore;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiCambioComposizioneTreno;
import com.cymelia.strutture.DatiCambioNumero;
import com.cymelia.strutture.DatiCategoriaTreno;
import com.cymelia.strutture.DatiFamigliaTreni;
import com.cymelia.strutture.DatiRotabiliTreno;
import com.cymelia.strutture.DatiTrenoFamiglia;
import com.cymelia.strutture.DatiTrenoSingolo;
import com.cymelia.strutture.IDatiComposizione;
import com.cymelia.strutture.IDatiRango;
import com.cymelia.strutture.IDatiRotabile;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

/**
 * Writes single trains and their train-number changes, and loads family trains for the scenario
 * given by scenarioId. Every public method here needs a transaction already begun, shown by
 * transactionLock having no free permit.
 */
public class ScenarioStore {
    private Connection connection;
    private int scenarioId;
    private boolean historyEnabled;
    private OrarioListener calendarContext;
    private Statement statement;

    /**
     * A single permit. While it is taken a transaction is open, so availablePermits() > 0 means no
     * transaction and the methods below throw.
     */
    private Semaphore transactionLock = new Semaphore(1);
    public final static boolean[] EMPTY_BOOLEANS = new boolean[0];
    public final static Boolean[] EMPTY_BOOLEAN_OBJECTS = new Boolean[0];

    /**
     * Inserts a new single train at version i into tblTreno and tblTrenoSingolo. When history is
     * on, it also opens history rows that run from version i with no end. The caller must have
     * begun a transaction, or a RuntimeException is thrown before anything is written.
     */
    public void insertTrain(TrenoRiferimento trenoRiferimento, int i, DatiTrenoSingolo singolo) throws SQLException {
        if(transactionLock.availablePermits() > 0) {
            throw new RuntimeException("Devo prima iniziare una transazione!");
        }

        /* Prima sistemo nella tabella principale */

        PreparedStatement stat = connection.prepareStatement("INSERT INTO \"tblTreno\"(\"IDTreno\", \"IDVersione\", \"IDScenario\", \"Tipo\", \"IDCollezione\", \"Nome\", \"Attivo\", \"Colore\") VALUES (?, ?, ?, ?, ?, ?, ?, ?);");
        stat.setInt(1, trenoRiferimento.getIDTreno());
        stat.setInt(2, i);
        stat.setInt(3, scenarioId);
        stat.setString(4, "S");
        // An idCollezione of 0 means no collection and is stored as NULL. loadFamilyTrains reads
        // NULL back as 0, so the two stay in step.
        if (singolo.idCollezione == 0) {
            stat.setNull(5, Types.INTEGER);
        } else {
            stat.setInt(5, singolo.idCollezione);
        }
        if(singolo.nome == null) {
            stat.setNull(6, Types.VARCHAR);
        } else {
            stat.setString(6, singolo.nome);
        }
        stat.setBoolean(7, singolo.attivo);
        // The color is written only when getColor(false) gives one. Otherwise the column is NULL,
        // and loading then leaves the color unset.
        if(singolo.getColor(false) == null) {
            stat.setNull(8, Types.VARCHAR);
        } else {
            stat.setString(8, DatiCategoriaTreno.daColoreAStringa(singolo.getColor(false)));
        }
        stat.executeUpdate();
        stat.close();
        // The reference is marked as no longer new once its tblTreno row exists. This happens
        // before the tblTrenoSingolo insert, so a failure after this point leaves the flag set.
        trenoRiferimento.setNonNuovo();

        stat = connection.prepareStatement("INSERT INTO \"tblTrenoSingolo\"(\"IDTreno\", \"IDCategoriaTreno\", \"IDGestore\", \"BufferPrima\", \"UtenteBlocco\", \"RTCTime\", \"RTCFolder\", \"DatiCalcoloTDP\", \"AllungamentiCalcolati\") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?);");
        stat.setInt(1, singolo.idTreno);
        stat.setInt(2, singolo.idCategoria);
        if(singolo.idGestore == null) {
            stat.setNull(3, Types.INTEGER);
        } else {
            stat.setInt(3, singolo.idGestore);
        }
        if(singolo.bufferPrima == null) {
            stat.setNull(4, Types.INTEGER);
        } else {
            stat.setInt(4, singolo.bufferPrima);
        }
        if(singolo.utenteBlocco == null) {
            stat.setNull(5, Types.VARCHAR);
        } else {
            stat.setString(5, singolo.utenteBlocco);
        }
        // The RTC time and folder are written as a pair. If there is no time, the folder is stored
        // as NULL even if one is set.
        if(singolo.getRTCCalculationTime() != null) {
            stat.setLong(6, singolo.getRTCCalculationTime());
            stat.setString(7, singolo.getRTCCalculationFolder());
        } else {
            stat.setNull(6, Types.BIGINT);
            stat.setNull(7, Types.VARCHAR);
        }
        if(singolo.getDatiCalcoloTDP() == null) {
            stat.setNull(8, Types.VARCHAR);
        } else {
            stat.setString(8, singolo.getDatiCalcoloTDP());
        }
        stat.setBoolean(9, singolo.isAllungamentiCalcolati());
        stat.executeUpdate();
        stat.close();

        /* Eventuale per lo storico */

        if(historyEnabled) {
            // Integer.MAX_VALUE - 1 in IDVersioneOrarioA marks a history row as still open.
            // updateTrain and saveNumberChanges find the row to close by that exact value, so it
            // must not change in one place only.
            stat = connection.prepareStatement("INSERT INTO \"tblTreno_Storico\"(\"IDVersioneOrarioDa\", \"IDVersioneOrarioA\", \"IDTreno\", \"IDScenario\", \"Tipo\", \"IDCollezione\", \"Nome\", \"Attivo\", \"Colore\") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?);");
            stat.setInt(1, i);
            stat.setLong(2, Integer.MAX_VALUE - 1);
            stat.setInt(3, singolo.idTreno);
            stat.setInt(4, scenarioId);
            stat.setString(5, "S");
            if (singolo.idCollezione == 0) {
                stat.setNull(6, Types.INTEGER);
            } else {
                stat.setInt(6, singolo.idCollezione);
            }
            // Here a null nome is passed straight to setString, while the main-table insert uses
            // setNull.
            stat.setString(7, singolo.nome);
            stat.setBoolean(8, singolo.attivo);
            if(singolo.getColor(false) == null) {
                stat.setNull(9, Types.VARCHAR);
            } else {
                stat.setString(9, DatiCategoriaTreno.daColoreAStringa(singolo.getColor(false)));
            }
            stat.executeUpdate();
            stat.close();

            stat = connection.prepareStatement("INSERT INTO \"tblTrenoSingolo_Storico\"(\"IDVersioneOrarioDa\", \"IDVersioneOrarioA\", \"IDTreno\", \"IDCategoriaTreno\", \"IDGestore\", \"BufferPrima\", \"UtenteBlocco\", \"RTCTime\", \"RTCFolder\", \"DatiCalcoloTDP\", \"AllungamentiCalcolati\") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
            stat.setInt(1, i);
            stat.setLong(2, Integer.MAX_VALUE - 1);
            stat.setInt(3, singolo.idTreno);
            stat.setInt(4, singolo.idCategoria);
            if (singolo.idGestore == null) {
                stat.setNull(5, Types.INTEGER);
            } else {
                stat.setInt(5, singolo.idGestore);
            }
            if (singolo.bufferPrima == null) {
                stat.setNull(6, Types.INTEGER);
            } else {
                stat.setInt(6, singolo.bufferPrima);
            }
            if (singolo.utenteBlocco == null) {
                stat.setNull(7, Types.VARCHAR);
            } else {
                stat.setString(7, singolo.utenteBlocco);
            }
            if(singolo.getRTCCalculationTime() != null) {
                stat.setLong(8, singolo.getRTCCalculationTime());
                stat.setString(9, singolo.getRTCCalculationFolder());
            } else {
                stat.setNull(8, Types.BIGINT);
                stat.setNull(9, Types.VARCHAR);
            }
            if(singolo.getDatiCalcoloTDP() == null) {
                stat.setNull(10, Types.VARCHAR);
            } else {
                stat.setString(10, singolo.getDatiCalcoloTDP());
            }
            stat.setBoolean(11, singolo.isAllungamentiCalcolati());
            stat.executeUpdate();
            stat.close();
        }
    }

    /**
     * Saves the train's current data at version idVersione. When history is on, the open history
     * rows are closed first and new open rows are added from idVersione. The main rows are then
     * overwritten in place, keyed by the train ID.
     */
    public void updateTrain(TrenoRiferimento trenoRiferimento, int idVersione, DatiTrenoSingolo singolo) throws SQLException {
        if(transactionLock.availablePermits() > 0) {
            throw new RuntimeException("Devo prima iniziare una transazione!");
        }
        if(historyEnabled) {
            /* ======== STORICO ========= */
            /* Dapprima, chiudo lo storico */
            statement.executeUpdate("UPDATE \"tblTreno_Storico\" SET \"IDVersioneOrarioA\"=" + (idVersione - 1) + " WHERE (\"IDTreno\"=" + trenoRiferimento.getIDTreno() + " AND \"IDVersioneOrarioDa\"<" + idVersione + " AND \"IDVersioneOrarioA\"=" + (Integer.MAX_VALUE - 1) + ")");
            /* Poi rimetto */
            PreparedStatement stat = connection.prepareStatement("INSERT INTO \"tblTreno_Storico\"(\"IDVersioneOrarioDa\", \"IDVersioneOrarioA\", \"IDTreno\", \"IDScenario\", \"Tipo\", \"IDCollezione\", \"Nome\", \"Attivo\", \"Colore\") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?);");
            stat.setInt(1, idVersione);
            stat.setLong(2, Integer.MAX_VALUE - 1);
            stat.setInt(3, trenoRiferimento.getIDTreno());
            stat.setInt(4, scenarioId);
            stat.setString(5, "S");
            if (singolo.idCollezione == 0) {
                stat.setNull(6, Types.INTEGER);
            } else {
                stat.setInt(6, singolo.idCollezione);
            }
            stat.setString(7, singolo.nome);
            stat.setBoolean(8, singolo.attivo);
            if(singolo.getColor(false) == null) {
                stat.setNull(9, Types.VARCHAR);
            } else {
                stat.setString(9, DatiCategoriaTreno.daColoreAStringa(singolo.getColor(false)));
            }
            stat.executeUpdate();
            stat.close();

            // Same closing rule as for tblTreno_Storico, applied to the single-train detail
            // history.
            statement.executeUpdate("UPDATE \"tblTrenoSingolo_Storico\" SET \"IDVersioneOrarioA\"=" + (idVersione - 1) + " WHERE (\"IDTreno\"=" + trenoRiferimento.getIDTreno() + " AND \"IDVersioneOrarioDa\"<" + idVersione + " AND \"IDVersioneOrarioA\"=" + (Integer.MAX_VALUE - 1) + ")");
            /* Poi rimetto */
            stat = connection.prepareStatement("INSERT INTO \"tblTrenoSingolo_Storico\"(\"IDVersioneOrarioDa\", \"IDVersioneOrarioA\", \"IDTreno\", \"IDCategoriaTreno\", \"IDGestore\", \"BufferPrima\", \"UtenteBlocco\", \"RTCTime\", \"RTCFolder\", \"DatiCalcoloTDP\", \"AllungamentiCalcolati\") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
            stat.setInt(1, idVersione);
            stat.setLong(2, Integer.MAX_VALUE - 1);
            stat.setInt(3, trenoRiferimento.getIDTreno());
            stat.setInt(4, singolo.idCategoria);
            if (singolo.idGestore == null) {
                stat.setNull(5, Types.INTEGER);
            } else {
                stat.setInt(5, singolo.idGestore);
            }
            if(singolo.bufferPrima == null) {
                stat.setNull(6, Types.INTEGER);
            } else {
                stat.setInt(6, singolo.bufferPrima);
            }
            if(singolo.utenteBlocco == null) {
                stat.setNull(7, Types.VARCHAR);
            } else {
                stat.setString(7, singolo.utenteBlocco);
            }
            if(singolo.getRTCCalculationTime() != null) {
                stat.setLong(8, singolo.getRTCCalculationTime());
                stat.setString(9, singolo.getRTCCalculationFolder());
            } else {
                stat.setNull(8, Types.BIGINT);
                stat.setNull(9, Types.VARCHAR);
            }
            if(singolo.getDatiCalcoloTDP() == null) {
                stat.setNull(10, Types.VARCHAR);
            } else {
                stat.setString(10, singolo.getDatiCalcoloTDP());
            }
            stat.setBoolean(11, singolo.isAllungamentiCalcolati());
            stat.executeUpdate();
            stat.close();
            /* ======== FINE STORICO ========= */
        }

        /* Sistemo nella tabella principale */

        PreparedStatement stat = connection.prepareStatement("UPDATE \"tblTreno\" SET \"IDVersione\"=?, \"Tipo\"=?, \"IDCollezione\"=?, \"Nome\"=?, \"Attivo\"=?, \"Colore\"=? WHERE \"IDTreno\"=?;");
        stat.setInt(1, idVersione);
        stat.setString(2, "S");
        if (singolo.idCollezione == 0) {
            stat.setNull(3, Types.INTEGER);
        } else {
            stat.setInt(3, singolo.idCollezione);
        }
        stat.setString(4, singolo.nome);
        stat.setBoolean(5, singolo.attivo);
        if(singolo.getColor(false) == null) {
            stat.setNull(6, Types.VARCHAR);
        } else {
            stat.setString(6, DatiCategoriaTreno.daColoreAStringa(singolo.getColor(false)));
        }
        stat.setInt(7, trenoRiferimento.getIDTreno());
        stat.executeUpdate();
        stat.close();

        stat = connection.prepareStatement("UPDATE \"tblTrenoSingolo\" SET \"IDCategoriaTreno\"=?, \"IDGestore\"=?, \"BufferPrima\"=?, \"UtenteBlocco\"=?, \"RTCTime\"=?, \"RTCFolder\"=?, \"DatiCalcoloTDP\"=?, \"AllungamentiCalcolati\"=? WHERE \"IDTreno\"=?;");
        stat.setInt(1, singolo.idCategoria);
        if (singolo.idGestore == null) {
            stat.setNull(2, Types.INTEGER);
        } else {
            stat.setInt(2, singolo.idGestore);
        }
        if(singolo.bufferPrima == null) {
            stat.setNull(3, Types.INTEGER);
        } else {
            stat.setInt(3, singolo.bufferPrima);
        }
        if (singolo.utenteBlocco == null) {
            stat.setNull(4, Types.VARCHAR);
        } else {
            stat.setString(4, singolo.utenteBlocco);
        }
        if(singolo.getRTCCalculationTime() != null) {
            stat.setLong(5, singolo.getRTCCalculationTime());
            stat.setString(6, singolo.getRTCCalculationFolder());
        } else {
            stat.setNull(5, Types.BIGINT);
            stat.setNull(6, Types.VARCHAR);
        }
        if(singolo.getDatiCalcoloTDP() == null) {
            stat.setNull(7, Types.VARCHAR);
        } else {
            stat.setString(7, singolo.getDatiCalcoloTDP());
        }
        stat.setBoolean(8, singolo.isAllungamentiCalcolati());
        stat.setInt(9, trenoRiferimento.getIDTreno());
        stat.executeUpdate();
        stat.close();
    }

    /**
     * Replaces all number changes of the train with the given list. An empty list leaves the train
     * with no rows in tblCambioNumero, and, when history is on, with its open history rows closed
     * and none reopened.
     */
    public void saveNumberChanges(TrenoRiferimento idTreno, LinkedList<DatiCambioNumero> list, int calendario) throws SQLException {
        if(transactionLock.availablePermits() > 0) {
            throw new RuntimeException("Devo prima iniziare una transazione!");
        }
        if(historyEnabled) {
            /* ======== STORICO ========= */
            /* Dapprima, chiudo lo storico */
            statement.executeUpdate("UPDATE \"tblCambioNumero_Storico\" SET \"IDVersioneOrarioA\"=" + (calendario - 1) + " WHERE (\"IDTreno\"=" + idTreno.getIDTreno() + " AND \"IDVersioneOrarioDa\"<" + calendario + " AND \"IDVersioneOrarioA\"=" + (Integer.MAX_VALUE - 1) + ")");
            /* Poi rimetto */
            PreparedStatement stat = connection.prepareStatement("INSERT INTO \"tblCambioNumero_Storico\"(\"IDVersioneOrarioDa\", \"IDVersioneOrarioA\", \"IDTreno\", \"Passaggio\", \"NumeroTreno\") VALUES (?, ?, ?, ?, ?);");
            stat.setInt(1, calendario);
            stat.setLong(2, Integer.MAX_VALUE - 1);
            stat.setInt(3, idTreno.getIDTreno());
            // One history row is inserted for each entry, all sharing the same version range and
            // train ID that were set once above.
            for (DatiCambioNumero m : list) {
                stat.setInt(4, m.daPassaggio);
                stat.setString(5, m.numero);
                stat.executeUpdate();
            }
            stat.close();
            /* ======== FINE STORICO ========= */
        }

        /* Rimuove tutto quel che c'era */
        statement.executeUpdate("DELETE FROM \"tblCambioNumero\" WHERE \"IDTreno\"=" + idTreno.getIDTreno());

        /* sistemo */
        PreparedStatement stat = connection.prepareStatement("INSERT INTO \"tblCambioNumero\"(\"IDTreno\", \"Passaggio\", \"NumeroTreno\") VALUES (?, ?, ?);");
        stat.setInt(1, idTreno.getIDTreno());
        for (DatiCambioNumero m : list) {
            // Each entry is bound to the train reference it was saved under.
            m.idTreno = idTreno;
            stat.setInt(2, m.daPassaggio);
            stat.setString(3, m.numero);
            stat.executeUpdate();
        }
        stat.close();
    }

    /**
     * Builds the family trains of the scenario, keyed by a new TrenoRiferimento. Compositions,
     * rolling stock and ranks are resolved through lookup maps. An ID that is not found yields
     * null in the built objects, not an error.
     */
    public HashMap<TrenoRiferimento,DatiTrenoFamiglia> loadFamilyTrains(Map<Integer,DatiFamigliaTreni> treniFam, CompositionSet c, TrainCompositionStore sci, final RangoRepository sdr) throws SQLException {
        if(transactionLock.availablePermits() > 0) {
            throw new RuntimeException("Devo prima iniziare una transazione!");
        }

        /* Prima di tutto, costruisco le tre mappe */

        final Map<Integer,IDatiComposizione> composizioni = new HashMap<>();
        for(IDatiComposizione ids : c.getComposizioni()) {
            composizioni.put(ids.getID(), ids);
        }

        final Map<Integer,IDatiRotabile> rotabili = new HashMap<>();
        for(IDatiRotabile idr : sci.listRotabili()) {
            rotabili.put(idr.getID(), idr);
        }

        final HashMap<Integer,IDatiRango> rangi = new HashMap<>();
        for(IDatiRango idr : sdr.getAll()) {
            rangi.put(idr.getID(), idr);
        }

        /* Poi costruisco mappa di ID treno a elenco comp. treno */

        final Map<Integer,List<DatiCambioComposizioneTreno>> cambiComp = new HashMap<>();

        PreparedStatement stati = connection.prepareStatement("SELECT \"tblComposizioneTreno\".\"IDTreno\", \"DaPassaggio\", \"IDComposizione\", \"IDRango\", \"PesoTrailer\", \"LunghezzaTrailer\", \"PesoTotale\", \"LunghezzaTotale\", \"VelocitaMassima\" FROM \"tblComposizioneTreno\" JOIN \"tblTreno\" ON (\"tblTreno\".\"IDTreno\" = \"tblComposizioneTreno\".\"IDTreno\") WHERE \"IDScenario\"=?;");
        stati.setInt(1, scenarioId);
        ResultSet rs = stati.executeQuery();
        while(rs.next()) {
            final int idTreno = rs.getInt(1);
            // getDouble returns 0 for SQL NULL, so wasNull() is checked to keep "no value" apart
            // from a real 0.
            Double pesoTrailer = rs.getDouble(5);
            if(rs.wasNull()) {
                pesoTrailer = null;
            }
            Double lunghezzaTrailer = rs.getDouble(6);
            if(rs.wasNull()) {
                lunghezzaTrailer = null;
            }
            Double pesoTotale = rs.getDouble(7);
            if(rs.wasNull()) {
                pesoTotale = null;
            }
            Double lunghezzaTotale = rs.getDouble(8);
            if(rs.wasNull()) {
                lunghezzaTotale = null;
            }
            Double velocita = rs.getDouble(9);
            if(rs.wasNull()) {
                velocita = null;
            }
            final DatiCambioComposizioneTreno dcct = new DatiCambioComposizioneTreno(rs.getInt(2),
                    null,
                    composizioni.get(rs.getInt(3)),
                    rangi.get(rs.getInt(4)),
                    pesoTrailer,
                    lunghezzaTrailer,
                    pesoTotale,
                    lunghezzaTotale,
                    velocita
            );
            List<DatiCambioComposizioneTreno> lista = cambiComp.get(idTreno);
            if(lista == null) {
                lista = new ArrayList<>();
                cambiComp.put(idTreno, lista);
            }
            // Each change is chained to the one read before it for the same train. The chain
            // therefore follows the row order of this query.
            if(!lista.isEmpty()) {
                lista.get(lista.size() - 1).setSuccessivo(dcct);
            }
            lista.add(dcct);
        }
        rs.close();
        stati.close();

        /* Poi assegno i rotabili */
        stati = connection.prepareStatement("SELECT \"tblRotabileTreno\".\"IDTreno\", \"DaPassaggio\", \"Progressivo\", \"IDRotabile\" FROM \"tblRotabileTreno\" JOIN \"tblTreno\" ON (\"tblTreno\".\"IDTreno\" = \"tblRotabileTreno\".\"IDTreno\") WHERE \"IDScenario\"=? ORDER BY \"tblRotabileTreno\".\"IDTreno\", \"DaPassaggio\";");
        stati.setInt(1, scenarioId);
        rs = stati.executeQuery();
        while(rs.next()) {
            final int idTreno = rs.getInt(1);
            List<DatiCambioComposizioneTreno> lista = cambiComp.get(idTreno);
            if(lista == null) {
                lista = new LinkedList<>();
                cambiComp.put(idTreno, lista);
            }
            final int passaggio = rs.getInt(2);
            boolean assegnato = false;
            // The rolling stock goes to every change whose DaPassaggio matches. With several
            // matching changes, each one receives it, and a later row for the same passage
            // replaces what an earlier one set.
            for(DatiCambioComposizioneTreno dcct : lista) {
                if(dcct.getDaPassaggio() == passaggio) {
                    /* Assegno a esso */
                    final IDatiRotabile idr = rotabili.get(rs.getInt(4));
                    dcct.setRotabile(new DatiRotabiliTreno(rs.getInt(3), idr));
                    assegnato = true;
                }
            }

            // A passage that has rolling stock but no composition row still gets an entry, with no
            // composition, appended at the end of the list. It is not chained to the previous
            // entry.
            if(!assegnato) {
                /* Ne creo uno nuovo */
                final DatiCambioComposizioneTreno dcct = new DatiCambioComposizioneTreno(passaggio, null, null);
                final IDatiRotabile idr = rotabili.get(rs.getInt(4));
                dcct.setRotabile(new DatiRotabiliTreno(rs.getInt(3), idr));
                lista.add(dcct);
            }
        }
        rs.close();
        stati.close();

        /* Dopodiché, carico le famiglie di treni */

        final HashMap<TrenoRiferimento,DatiTrenoFamiglia> dtfs = new HashMap<>();

        // The join also matches on Tipo, so only tblTreno rows whose type matches the family row
        // are returned.
        stati = connection.prepareStatement("SELECT \"tblTreno\".\"IDTreno\", \"tblTreno\".\"IDVersione\", \"IDFamiglia\", \"IDCollezione\", \"Nome\", \"Attivo\", \"ProgressivaTrenoFamiglia\", \"ProgressivaTrenoFamigliaSimmetrico\", \"DaPassaggioFamiglia\", \"APassaggioFamiglia\", \"Numero\", \"Colore\" FROM \"tblTrenoFamiglia\" JOIN \"tblTreno\" ON (\"tblTrenoFamiglia\".\"IDTreno\"=\"tblTreno\".\"IDTreno\" AND \"tblTrenoFamiglia\".\"Tipo\"=\"tblTreno\".\"Tipo\") WHERE \"IDScenario\"=?;");
        stati.setInt(1, scenarioId);
        rs = stati.executeQuery();
        while(rs.next()) {
            int idFamiglia = rs.getInt("IDFamiglia");
            int idTreno = rs.getInt("IDTreno");
            List<DatiCambioComposizioneTreno> lista = cambiComp.get(idTreno);
            // A train without any composition or rolling-stock rows gets an empty list rather than
            // null.
            DatiTrenoFamiglia dtf = new DatiTrenoFamiglia(treniFam.get(idFamiglia), lista == null ? new LinkedList<>() : lista);
            dtf.idTreno = idTreno;
            dtf.idFamiglia = idFamiglia;
            // The progressive fields stay null when the column is NULL, not 0, because of the
            // wasNull() checks.
            dtf.progressivaTrenoFamiglia = rs.getInt("ProgressivaTrenoFamiglia");
            if(rs.wasNull()) {
                dtf.progressivaTrenoFamiglia = null;
            }
            dtf.progressivaTrenoFamigliaSimmetrico = rs.getInt("ProgressivaTrenoFamigliaSimmetrico");
            if(rs.wasNull()) {
                dtf.progressivaTrenoFamigliaSimmetrico = null;
            }
            dtf.idVersione = rs.getInt("IDVersione");
            dtf.nome = rs.getString("Nome");
            // An empty name is treated the same as NULL. wasNull() is checked first, so isEmpty()
            // is never called on a null value.
            if(rs.wasNull() || dtf.nome.isEmpty()) {
                dtf.nome = null;
            }
            dtf.attivo = rs.getBoolean("Attivo");
            // A NULL collection becomes 0, the same "no collection" value that the insert and
            // update methods write back as NULL.
            dtf.idCollezione = rs.getInt("IDCollezione");
            if(rs.wasNull()) {
                dtf.idCollezione = 0;
            }
            dtf.daPassaggioFamiglia = rs.getInt("DaPassaggioFamiglia");
            // DaPassaggioFamiglia and APassaggioFamiglia are not checked with wasNull(), so a NULL
            // column reads as 0.
            dtf.aPassaggioFamiglia = rs.getInt("APassaggioFamiglia");
            dtf.numeroTreno = rs.getString("Numero");
            String colore = rs.getString("Colore");
            if(!rs.wasNull()) {
                dtf.setColor(DatiCategoriaTreno.daStringaAColore(colore));
            }

            // The key is a new reference built from the loaded data. The second argument is false,
            // while insertTrain marks references as no longer new through setNonNuovo.
            dtfs.put(new TrenoRiferimento(dtf, false), dtf);
        }
        rs.close();
        stati.close();

        return dtfs;
    }
}
