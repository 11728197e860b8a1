package com.cymelia.database;
import com.cymelia.core.operators.CompositionRepository;
import com.cymelia.core.operators.RangoRepository;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.editing.TrainCompositionStore;
import com.cymelia.strutture.DatiCambioComposizioneTreno;
import com.cymelia.strutture.DatiCategoriaTreno;
import com.cymelia.strutture.DatiRotabiliTreno;
import com.cymelia.strutture.DatiTrenoFamiglia;
import com.cymelia.strutture.IDatiComposizione;
import com.cymelia.strutture.IDatiFamigliaTreni;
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

public class ScenarioStore {

    private Connection connection;

    private int scenarioId;
    private boolean historyEnabled;

    private Statement statement;

    private OrarioListener calendarContext;

    private Semaphore transactionLock = new Semaphore(1);

    /**
     * A shared zero-length array. Being empty, it cannot be changed by anyone who holds it.
     */
    public static final boolean[] EMPTY_BOOLEANS = new boolean[0];

    /**
     * Loads every train of the given family in three passes. It builds the composition changes per
     * train, attaches rolling stock to them, then creates one DatiTrenoFamiglia per train row. The
     * returned map is keyed by a TrenoRiferimento built with false, and the train rows read here
     * are never marked as new.
     */
    protected Map<TrenoRiferimento, DatiTrenoFamiglia> loadTreniFamiglia(IDatiFamigliaTreni famiglia, CompositionRepository compositions, TrainCompositionStore rotabili, RangoRepository ranghi) throws SQLException {
        // Every public entry point requires the caller to hold the single permit of
        // transactionLock. An available permit means no transaction is open, so the call is
        // refused before any query runs.
        if (transactionLock.availablePermits() > 0) {
            throw new RuntimeException("Devo prima iniziare una transazione!");
        }

        // Lookup tables by ID so result rows can be resolved without repeated scans. If two
        // entries share an ID, the later one wins. An ID that is absent resolves to null in the
        // built objects.
        Map<Integer, IDatiComposizione> composizioni = new HashMap<Integer, IDatiComposizione>();

        for (IDatiComposizione datiComposizione : compositions.getAll()) {
            composizioni.put(datiComposizione.getID(), datiComposizione);
        }

        Map<Integer,IDatiRotabile> rotabiliListToMap = new HashMap<Integer, IDatiRotabile>();

        for (IDatiRotabile datiRotabile:rotabili.listRotabili()){
            rotabiliListToMap.put(datiRotabile.getID(),datiRotabile);
        }

        Map<Integer, IDatiRango> ranghiMap = new HashMap<Integer, IDatiRango>();

        for (IDatiRango rango : ranghi.getAll()) {
            ranghiMap.put(rango.getID(), rango);
        }

        //1. isolo ogni car class change per ogni treno

        Map<Integer, List<DatiCambioComposizioneTreno>> cambiComposizione = new HashMap<Integer, List<DatiCambioComposizioneTreno>>();

        // The ORDER BY on IDTreno and then DaPassaggio is what makes the successor chain below
        // follow passage order. Without it, setSuccessivo would link changes in arbitrary order.
        PreparedStatement statement = connection.prepareStatement("SELECT \"tblComposizioneTreno\".\"IDTreno\", \"DaPassaggio\", \"IDComposizione\", \"IDRango\", \"PesoTrailer\", \"LunghezzaTrailer\", \"PesoTotale\", \"LunghezzaTotale\", \"VelocitaMassima\" FROM \"tblComposizioneTreno\" JOIN \"tblTrenoFamiglia\" ON (\"tblTrenoFamiglia\".\"IDTreno\" = \"tblComposizioneTreno\".\"IDTreno\") WHERE \"IDFamiglia\"=? ORDER BY \"tblComposizioneTreno\".\"IDTreno\", \"DaPassaggio\";");
        statement.setInt(1, famiglia.getID());

        ResultSet rs = statement.executeQuery();

        while (rs.next()) {
            // The next rows check wasNull because getDouble returns 0 for a SQL NULL. Without the
            // check, a missing weight or length would read as a real 0.0.
            int idTreno = rs.getInt(1);

            Double pesoTrailer = rs.getDouble(5);
            if (rs.wasNull()) {
                pesoTrailer = null;
            }

            Double lunghezzaTrailer = rs.getDouble(6);
            if (rs.wasNull()) {
                lunghezzaTrailer = null;
            }

            Double pesoTotale = rs.getDouble(7);
            if (rs.wasNull()) {
                pesoTotale = null;
            }

            Double lunghezzaTotale = rs.getDouble(8);
            if (rs.wasNull()) {
                lunghezzaTotale = null;
            }

            Double velocitaMassima = rs.getDouble(9);
            if (rs.wasNull()) {
                velocitaMassima = null;
            }

            // IDComposizione and IDRango come through getInt, which yields 0 for NULL. Such a row
            // gets whatever the maps hold for key 0, usually null.
            DatiCambioComposizioneTreno datiCambioComposizioneTreno = new DatiCambioComposizioneTreno(rs.getInt(2), null, composizioni.get(rs.getInt(3)), ranghiMap.get(rs.getInt(4)), pesoTrailer, lunghezzaTrailer, pesoTotale, lunghezzaTotale, velocitaMassima);

            List<DatiCambioComposizioneTreno> c = cambiComposizione.get(idTreno);

            if (c == null) {
                c = new ArrayList<DatiCambioComposizioneTreno>();
                cambiComposizione.put(idTreno, c);
            }

            // Each new change becomes the successor of the previous change of the same train. For
            // passages 1, 5 and 9, the chain runs 1→5 and 5→9, and 9 has no successor.
            if (!c.isEmpty()) {
                c.get(c.size()-1).setSuccessivo(datiCambioComposizioneTreno);
            }

            c.add(datiCambioComposizioneTreno);
        }

        rs.close();
        statement.close();

        //2. inserisco ogni cambio rotabile nei car class changes esistenti

        statement = connection.prepareStatement("SELECT \"tblRotabileTreno\".\"IDTreno\", \"DaPassaggio\", \"Progressivo\", \"IDRotabile\" FROM \"tblRotabileTreno\" JOIN \"tblTrenoFamiglia\" ON (\"tblTrenoFamiglia\".\"IDTreno\" = \"tblRotabileTreno\".\"IDTreno\") WHERE \"IDFamiglia\"=? ORDER BY \"tblRotabileTreno\".\"IDTreno\", \"DaPassaggio\";");
        statement.setInt(1, famiglia.getID());

        rs = statement.executeQuery();

        while (rs.next()) {
            int idTreno = rs.getInt(1);

            List<DatiCambioComposizioneTreno> datiCambiComposizione = cambiComposizione.get(idTreno);

            if (datiCambiComposizione == null) {
                datiCambiComposizione = new LinkedList<DatiCambioComposizioneTreno>();
                cambiComposizione.put(idTreno, datiCambiComposizione);
            }

            int daPassaggio = rs.getInt(2);

            boolean trovato = false;

            // The loop does not stop at the first match. Every change with the same DaPassaggio
            // receives the rolling stock, and each row replaces any rolling stock set by an
            // earlier row for that passage.
            for (DatiCambioComposizioneTreno datiCambioComposizioneTreno : datiCambiComposizione) {
                if (datiCambioComposizioneTreno.getDaPassaggio() == daPassaggio) {
                    IDatiRotabile tipoRotabile = rotabiliListToMap.get(rs.getInt(4));
                    datiCambioComposizioneTreno.setRotabile(new DatiRotabiliTreno(rs.getInt(3), tipoRotabile));
                    trovato = true;
                }
            }

            // A rolling stock row with no matching change still needs a holder. A change is
            // created at that passage with no composition and no rank, and it is appended to the
            // train's list.
            if (!trovato) {
                DatiCambioComposizioneTreno datiCambioComposizioneTreno = new DatiCambioComposizioneTreno(daPassaggio, null, null);

                IDatiRotabile tipoRotabile = rotabiliListToMap.get(rs.getInt(4));
                datiCambioComposizioneTreno.setRotabile(new DatiRotabiliTreno(rs.getInt(3), tipoRotabile));

                datiCambiComposizione.add(datiCambioComposizioneTreno);
            }
        }

        rs.close();
        statement.close();

        //3. creo i treni

        Map<TrenoRiferimento, DatiTrenoFamiglia> treniFamiglia = new HashMap<TrenoRiferimento, DatiTrenoFamiglia>();

        // The join also matches on Tipo, so a family row only pairs with a train of the same type.
        statement = connection.prepareStatement("SELECT \"tblTreno\".\"IDTreno\", \"tblTreno\".\"IDVersione\", \"IDFamiglia\", \"IDCollezione\", \"Nome\", \"Attivo\", \"ProgressivaTrenoFamiglia\", \"ProgressivaTrenoFamigliaSimmetrico\", \"DaPassaggioFamiglia\", \"APassaggioFamiglia\",\"Numero\", \"Colore\" FROM \"tblTrenoFamiglia\" JOIN \"tblTreno\" ON (\"tblTrenoFamiglia\".\"IDTreno\"=\"tblTreno\".\"IDTreno\" AND \"tblTrenoFamiglia\".\"Tipo\"=\"tblTreno\".\"Tipo\") WHERE \"IDFamiglia\"=?;");
        statement.setInt(1, famiglia.getID());

        rs = statement.executeQuery();

        while (rs.next()) {
            int idTreno = rs.getInt("IDTreno");

            // A train with no composition or rolling stock rows gets a null change list here, not
            // an empty one.
            DatiTrenoFamiglia trenoFamiglia = new DatiTrenoFamiglia(famiglia, cambiComposizione.get(idTreno));
            trenoFamiglia.idFamiglia = rs.getInt("IDFamiglia");
            trenoFamiglia.progressivaTrenoFamiglia = rs.getInt("ProgressivaTrenoFamiglia");

            // wasNull refers to the column read just before it, so each check must stay directly
            // after its own getter.
            if (rs.wasNull()) {
                trenoFamiglia.progressivaTrenoFamiglia = null;
            }

            trenoFamiglia.progressivaTrenoFamigliaSimmetrico = rs.getInt("ProgressivaTrenoFamigliaSimmetrico");

            if (rs.wasNull()) {
                trenoFamiglia.progressivaTrenoFamigliaSimmetrico = null;
            }

            trenoFamiglia.idTreno = idTreno;
            trenoFamiglia.idVersione = rs.getInt("IDVersione");
            trenoFamiglia.nome = rs.getString("Nome");

            if (rs.wasNull()) {
                trenoFamiglia.nome = null;
            }

            trenoFamiglia.attivo = rs.getBoolean("Attivo");

            trenoFamiglia.idCollezione = rs.getInt("IDCollezione");

            // A NULL collection is stored as 0. The save path maps 0 back to NULL, so 0 must not
            // be used as a real collection ID.
            if (rs.wasNull()) {
                trenoFamiglia.idCollezione = 0;
            }

            trenoFamiglia.daPassaggioFamiglia = rs.getInt("DaPassaggioFamiglia");
            trenoFamiglia.aPassaggioFamiglia = rs.getInt("APassaggioFamiglia");

            trenoFamiglia.numeroTreno = rs.getString("Numero");

            if (rs.wasNull()) {
                trenoFamiglia.numeroTreno = null;
            }

            String color = rs.getString("Colore");
            // The color is set only when the column is not NULL, so the object keeps its default
            // color otherwise.
            if (!rs.wasNull()) {
                trenoFamiglia.setColor(DatiCategoriaTreno.daStringaAColore(color));
            }

            treniFamiglia.put(new TrenoRiferimento(trenoFamiglia, false), trenoFamiglia);
        }

        rs.close();
        statement.close();

        return treniFamiglia;
    }

    /**
     * Writes one family train. A new train is inserted into tblTreno and tblTrenoFamiglia. An
     * existing one is updated in place. When history is enabled, the change is also recorded as
     * versioned rows in the _Storico tables.
     */
    public void saveTrenoFamiglia(TrenoRiferimento idTreno, int idFamiglia, int idVersioneOrarioDa, DatiTrenoFamiglia trenoFamiglia) throws SQLException {
        if (transactionLock.availablePermits() > 0) {
            throw new RuntimeException("Devo prima iniziare una transazione!");
        }

        // For a new train, the tblTreno row must be inserted before the tblTrenoFamiglia row that
        // references the same IDTreno.
        if (idTreno.isNuovo()) {
            PreparedStatement statement = connection.prepareStatement("INSERT INTO \"tblTreno\"(\"IDTreno\", \"IDVersione\", \"IDScenario\", \"Tipo\", \"IDCollezione\", \"Nome\", \"Attivo\", \"Colore\") VALUES (?, ?, ?, ?, ?, ?, ?, ?);");
            statement.setInt(1, idTreno.getIDTreno());
            statement.setInt(2, idVersioneOrarioDa);
            statement.setInt(3, scenarioId);
            // Trains written here always carry type "G". The load query joins on Tipo, so the type
            // decides whether the train is found again.
            statement.setString(4, "G");

            if (trenoFamiglia.idCollezione == 0) {
                statement.setNull(5, Types.INTEGER);
            } else {
                statement.setInt(5, trenoFamiglia.idCollezione);
            }

            statement.setString(6, trenoFamiglia.nome);

            statement.setBoolean(7,trenoFamiglia.attivo);

            if (trenoFamiglia.getColor(false) == null) {
                statement.setNull(8, Types.VARCHAR);
            } else {
                statement.setString(8, DatiCategoriaTreno.daColoreAStringa(trenoFamiglia.getColor(false)));
            }

            statement.executeUpdate();
            statement.close();

            // The reference is marked as no longer new right after the tblTreno insert. A later
            // save of the same reference then takes the update path.
            idTreno.setNonNuovo();

            statement = connection.prepareStatement("INSERT INTO \"tblTrenoFamiglia\"(\"IDTreno\", \"IDFamiglia\", \"ProgressivaTrenoFamiglia\", \"ProgressivaTrenoFamigliaSimmetrico\", \"DaPassaggioFamiglia\", \"APassaggioFamiglia\", \"Numero\") VALUES (?, ?, ?, ?, ?, ?, ?);");
            statement.setInt(1, trenoFamiglia.idTreno);
            statement.setInt(2, idFamiglia);

            if (trenoFamiglia.progressivaTrenoFamiglia == null) {
                statement.setNull(3, Types.INTEGER);
            } else {
                statement.setInt(3, trenoFamiglia.progressivaTrenoFamiglia);
            }

            if (trenoFamiglia.progressivaTrenoFamigliaSimmetrico == null) {
                statement.setNull(4, Types.INTEGER);
            } else {
                statement.setInt(4, trenoFamiglia.progressivaTrenoFamigliaSimmetrico);
            }

            statement.setInt(5, trenoFamiglia.daPassaggioFamiglia);
            statement.setInt(6, trenoFamiglia.aPassaggioFamiglia);

            if (trenoFamiglia.numeroTreno == null) {
                statement.setNull(7, Types.VARCHAR);
            } else {
                statement.setString(7, trenoFamiglia.numeroTreno);
            }

            statement.executeUpdate();
            statement.close();

            // With history enabled, a new train gets one open history row for its train data and
            // one for its family assignment. Both start at idVersioneOrarioDa.
            if (historyEnabled) {
                //Creo il record nello storico per il treno
                statement = connection.prepareStatement("INSERT INTO \"tblTreno_Storico\"(\"IDVersioneOrarioDa\", \"IDVersioneOrarioA\", \"IDTreno\", \"IDScenario\", \"Tipo\", \"IDCollezione\", \"Nome\", \"Attivo\", \"Colore\") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?);");
                statement.setInt(1, idVersioneOrarioDa);
                // Integer.MAX_VALUE-1 marks a history row that is still open, with no end version
                // yet. Closing a row and finding the current one both compare against this exact
                // value.
                statement.setLong(2, Integer.MAX_VALUE-1);
                statement.setInt(3, trenoFamiglia.idTreno);
                statement.setInt(4, scenarioId);
                statement.setString(5, "G");

                if (trenoFamiglia.idCollezione == 0) {
                    statement.setNull(6, Types.INTEGER);
                } else {
                    statement.setInt(6, trenoFamiglia.idCollezione);
                }

                statement.setString(7, trenoFamiglia.nome);
                statement.setBoolean(8, trenoFamiglia.attivo);

                if (trenoFamiglia.getColor(false) == null) {
                    statement.setNull(9, Types.VARCHAR);
                } else {
                    statement.setString(9, DatiCategoriaTreno.daColoreAStringa(trenoFamiglia.getColor(false)));
                }

                statement.executeUpdate();
                statement.close();

                //Creo il record nello storico per l'assegnazione alla famiglia
                statement = connection.prepareStatement("INSERT INTO \"tblTrenoFamiglia_Storico\"(\"IDVersioneOrarioDa\", \"IDVersioneOrarioA\", \"IDTreno\", \"IDFamiglia\", \"ProgressivaTrenoFamiglia\", \"ProgressivaTrenoFamigliaSimmetrico\", \"DaPassaggioFamiglia\", \"APassaggioFamiglia\", \"Numero\") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?);");
                statement.setInt(1, idVersioneOrarioDa);
                statement.setLong(2, Integer.MAX_VALUE-1);
                statement.setInt(3, trenoFamiglia.idTreno);
                statement.setInt(4, idFamiglia);

                if (trenoFamiglia.progressivaTrenoFamiglia == null) {
                    statement.setNull(5, Types.INTEGER);
                } else {
                    statement.setInt(5, trenoFamiglia.progressivaTrenoFamiglia);
                }

                if (trenoFamiglia.progressivaTrenoFamigliaSimmetrico == null) {
                    statement.setNull(6, Types.INTEGER);
                } else {
                    statement.setInt(6, trenoFamiglia.progressivaTrenoFamigliaSimmetrico);
                }

                statement.setInt(7, trenoFamiglia.daPassaggioFamiglia);
                statement.setInt(8, trenoFamiglia.aPassaggioFamiglia);

                if (trenoFamiglia.numeroTreno == null) {
                    statement.setNull(9, Types.VARCHAR);
                } else {
                    statement.setString(9, trenoFamiglia.numeroTreno);
                }

                statement.executeUpdate();
                statement.close();
            }
        } else {
            if (historyEnabled) {
                //Vecchio treno
                this.statement.executeUpdate("UPDATE \"tblTreno_Storico\" SET \"IDVersioneOrarioA\"=" + (idVersioneOrarioDa-1) + " WHERE (\"IDTreno\"=" + trenoFamiglia.idTreno + " AND \"IDVersioneOrarioDa\"<" + idVersioneOrarioDa + " AND \"IDVersioneOrarioA\"=" + (Integer.MAX_VALUE-1) + ")");

                PreparedStatement statement = connection.prepareStatement("INSERT INTO \"tblTreno_Storico\"(\"IDVersioneOrarioDa\", \"IDVersioneOrarioA\", \"IDTreno\", \"IDScenario\", \"Tipo\", \"IDCollezione\", \"Nome\", \"Attivo\", \"Colore\") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?);");
                statement.setInt(1, idVersioneOrarioDa);
                statement.setLong(2, Integer.MAX_VALUE-1);
                statement.setInt(3, trenoFamiglia.idTreno);
                statement.setInt(4, scenarioId);
                statement.setString(5, "G");

                if (trenoFamiglia.idCollezione == 0) {
                    statement.setNull(6, Types.INTEGER);
                } else {
                    statement.setInt(6, trenoFamiglia.idCollezione);
                }

                statement.setString(7, trenoFamiglia.nome);
                statement.setBoolean(8, trenoFamiglia.attivo);

                if (trenoFamiglia.getColor(false) == null) {
                    statement.setNull(9, Types.VARCHAR);
                } else {
                    statement.setString(9, DatiCategoriaTreno.daColoreAStringa(trenoFamiglia.getColor(false)));
                }

                statement.executeUpdate();
                statement.close();

                //Vecchio treno - Assegnazione alla famiglia
                this.statement.executeUpdate("UPDATE \"tblTrenoFamiglia_Storico\" SET \"IDVersioneOrarioA\"=" + (idVersioneOrarioDa-1) + " WHERE (\"IDTreno\"=" + trenoFamiglia.idTreno + " AND \"IDVersioneOrarioDa\"<" + idVersioneOrarioDa + " AND \"IDVersioneOrarioA\"=" + (Integer.MAX_VALUE-1) + ")");

                //Nuovo treno - Assegnazione alla famiglia
                statement = connection.prepareStatement("INSERT INTO \"tblTrenoFamiglia_Storico\"(\"IDVersioneOrarioDa\", \"IDVersioneOrarioA\", \"IDTreno\", \"IDFamiglia\", \"ProgressivaTrenoFamiglia\", \"ProgressivaTrenoFamigliaSimmetrico\", \"DaPassaggioFamiglia\", \"APassaggioFamiglia\", \"Numero\") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?);");
                statement.setInt(1, idVersioneOrarioDa);
                statement.setLong(2, Integer.MAX_VALUE-1);
                statement.setInt(3, trenoFamiglia.idTreno);
                statement.setInt(4, idFamiglia);

                if (trenoFamiglia.progressivaTrenoFamiglia == null) {
                    statement.setNull(5, Types.INTEGER);
                } else {
                    statement.setInt(5, trenoFamiglia.progressivaTrenoFamiglia);
                }

                if (trenoFamiglia.progressivaTrenoFamigliaSimmetrico == null) {
                    statement.setNull(6, Types.INTEGER);
                } else {
                    statement.setInt(6, trenoFamiglia.progressivaTrenoFamigliaSimmetrico);
                }

                statement.setInt(7, trenoFamiglia.daPassaggioFamiglia);
                statement.setInt(8, trenoFamiglia.aPassaggioFamiglia);

                if (trenoFamiglia.numeroTreno == null) {
                    statement.setNull(9, Types.VARCHAR);
                } else {
                    statement.setString(9, trenoFamiglia.numeroTreno);
                }

                statement.executeUpdate();
                statement.close();
            }

            // The current tables keep only the latest state. IDVersione moves to the version being
            // saved, while the older values survive only in the history rows written above.
            PreparedStatement statement = connection.prepareStatement("UPDATE \"tblTreno\" SET \"IDVersione\"=?, \"Tipo\"=?, \"IDCollezione\"=?, \"Nome\"=?, \"Attivo\"=?, \"Colore\"=? WHERE \"IDTreno\"=?;");
            statement.setInt(1, idVersioneOrarioDa);
            statement.setString(2, "G");

            if (trenoFamiglia.idCollezione == 0) {
                statement.setNull(3, Types.INTEGER);
            } else {
                statement.setInt(3, trenoFamiglia.idCollezione);
            }

            statement.setString(4, trenoFamiglia.nome);
            statement.setBoolean(5, trenoFamiglia.attivo);

            if (trenoFamiglia.getColor(false) == null) {
                statement.setNull(6, Types.VARCHAR);
            } else {
                statement.setString(6, DatiCategoriaTreno.daColoreAStringa(trenoFamiglia.getColor(false)));
            }

            statement.setInt(7, trenoFamiglia.idTreno);
            statement.executeUpdate();
            statement.close();

            // The family row is matched by IDTreno alone, so its IDFamiglia is not changed by an
            // update. Only the progressive values, the passage range and the number are rewritten.
            statement = connection.prepareStatement("UPDATE \"tblTrenoFamiglia\" SET \"ProgressivaTrenoFamiglia\"=?, \"ProgressivaTrenoFamigliaSimmetrico\"=?, \"DaPassaggioFamiglia\"=?, \"APassaggioFamiglia\"=?, \"Numero\"=? WHERE \"IDTreno\"=?;");

            if (trenoFamiglia.progressivaTrenoFamiglia == null) {
                statement.setNull(1, Types.INTEGER);
            } else {
                statement.setInt(1, trenoFamiglia.progressivaTrenoFamiglia);
            }

            if (trenoFamiglia.progressivaTrenoFamigliaSimmetrico == null) {
                statement.setNull(2, Types.INTEGER);
            } else {
                statement.setInt(2, trenoFamiglia.progressivaTrenoFamigliaSimmetrico);
            }

            statement.setInt(3, trenoFamiglia.daPassaggioFamiglia);
            statement.setInt(4, trenoFamiglia.aPassaggioFamiglia);

            if (trenoFamiglia.numeroTreno == null) {
                statement.setNull(5, Types.VARCHAR);
            } else {
                statement.setString(5, trenoFamiglia.numeroTreno);
            }

            statement.setInt(6, trenoFamiglia.idTreno);
            statement.executeUpdate();
            statement.close();
        }
    }
}
