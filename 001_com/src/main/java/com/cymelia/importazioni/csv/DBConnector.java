/*
 * Writes train timing deviations into tblCircolato, keyed by train, passage and day, and reads the
 * simulation areas of one scenario, all over the single JDBC connection given at construction.
 * Deviations are written in one of three ways: one at a time with a select followed by an insert
 * or update, in multi-row upsert statements of up to 1000 rows for one column, or as a JDBC batch
 * upsert inside its own transaction. startTransaction, commit and rollback share the transaction
 * flag, so callers can group several single or bulk writes into one unit. commit and rollback do
 * nothing unless startTransaction succeeded first. mapAreeSimulazione builds the areas with their
 * localities and polygon points, filtered by the scenario id.
 */
package com.cymelia.importazioni.csv;

import com.cymelia.importazioni.DatiScostamento;
import com.cymelia.importazioni.DatiScostamentoBatch;
import com.cymelia.ot.AreaSimulazione;
import com.cymelia.ot.Posizione;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.postgresql.util.PSQLException;

public class DBConnector {
    private Connection con;
    /**
     * Scenario id used only to filter the simulation area queries; no deviation write uses it.
     */
    private int idScenario;

    /**
     * Set by startTransaction and cleared by a successful commit or rollback, or by a failed
     * commit; while it is false, commit and rollback return true without touching the connection.
     */
    private boolean transaction = false;

    public DBConnector(Connection c, int idScenario) {
        this.con = c;
        this.idScenario = idScenario;
    }

    /**
     * Inserisce uno scostamento nel db.
     * @param datiScostamento lo scostamento
     * @return true se e solo se riesce ad inserire i dati
     */
    protected boolean inserisciScostamento(DatiScostamento datiScostamento) {
        // The existing row is read first so that writing one side keeps the side already stored.
        // The new differenza replaces only the column chosen by partenza, and the other column is
        // written back with the value read, or NULL. Example: a row with DifferenzaArrivo 3 and
        // DifferenzaPartenza NULL that receives a departure deviation of 5 becomes 3 and 5.
        try {
            //Prima di inserire faccio una select per vedere se ho già inserito arrivo o partenza per il passaggio indicato
            Integer differenzaArrivo = null;
            Integer differenzaPartenza = null;
            boolean esiste = false;
            PreparedStatement psSel = con.prepareStatement("SELECT \"DifferenzaArrivo\", \"DifferenzaPartenza\" FROM \"tblCircolato\" WHERE (\"IDTreno\"=? AND \"Passaggio\"=? AND \"Giornata\"=?)");
            //setto i parametri per la select
            psSel.setInt(1, datiScostamento.idTreno);
            psSel.setInt(2, datiScostamento.passaggio);
            psSel.setInt(3, datiScostamento.giornata);
            // Only the first matching row is read; if none matches, both differences stay null and
            // esiste stays false.
            ResultSet rsPassaggio = psSel.executeQuery();

            if (rsPassaggio.next()) {
                esiste = true;
                differenzaArrivo = rsPassaggio.getInt(1);
                //Se il campo è null mette zero, ma io devo capire se c'è stato l'inserimento, quindi controllo se è nullo
                if (rsPassaggio.wasNull()){
                    differenzaArrivo = null;
                }
                differenzaPartenza = rsPassaggio.getInt(2);
                if (rsPassaggio.wasNull()){
                    differenzaPartenza = null;
                }
            }
            psSel.close();

            //Se non c'è la riga corrispondente nel circolato faccio l'inserimento
            if (!esiste) {
                PreparedStatement psIns = con.prepareStatement("INSERT INTO \"tblCircolato\"(\"IDTreno\", \"Passaggio\", \"Giornata\", \"DifferenzaArrivo\", \"DifferenzaPartenza\", \"IDBinarioStazione\") VALUES (?, ?, ?, ?, ?, ?);");
                //setto i parametri per l'inserimento
                psIns.setInt(1, datiScostamento.idTreno);
                psIns.setInt(2, datiScostamento.passaggio);
                psIns.setInt(3, datiScostamento.giornata);

                if (datiScostamento.partenza) {
                    differenzaPartenza = datiScostamento.differenza;
                } else {
                    differenzaArrivo = datiScostamento.differenza;
                }

                // A null difference here means it is neither stored nor being written now, so
                // setNull keeps the column NULL instead of writing zero.
                if(differenzaArrivo != null) {
                    psIns.setInt(4, differenzaArrivo);
                }
                else {
                    psIns.setNull(4, Types.INTEGER);
                }
                if(differenzaPartenza != null) {
                    psIns.setInt(5, differenzaPartenza);
                }
                else {
                    psIns.setNull(5, Types.INTEGER);
                }
                if(datiScostamento.idBinarioPiazzamento == null) {
                    psIns.setNull(6, Types.INTEGER);
                }
                else {
                    psIns.setInt(6, datiScostamento.idBinarioPiazzamento);
                }

                psIns.execute();
                psIns.close();
            }
            //Se invece la tupla è già presente allora faccio l'update sostituendo lo scostamento relativo (arrivo o partenza)
            //Se sostituisco la differenza relativa alla partenza quella dell'arrivo resta invariata, e viceversa.
            else {
                // The update rewrites both differences and also IDBinarioStazione, so a null
                // idBinarioPiazzamento sets the stored track to NULL even when the row already had
                // one.
                PreparedStatement pssUp=con.prepareStatement("UPDATE \"tblCircolato\" SET \"DifferenzaArrivo\"=?, \"DifferenzaPartenza\"=?, \"IDBinarioStazione\"=? WHERE (\"IDTreno\"=? AND \"Passaggio\"=? AND \"Giornata\"=?);");
                pssUp.setInt(4, datiScostamento.idTreno);
                pssUp.setInt(5, datiScostamento.passaggio);
                pssUp.setInt(6, datiScostamento.giornata);

                if (datiScostamento.partenza) {
                    differenzaPartenza = datiScostamento.differenza;
                } else {
                    differenzaArrivo = datiScostamento.differenza;
                }

                if(differenzaArrivo != null) {
                    pssUp.setInt(1, differenzaArrivo);
                }
                else {
                    pssUp.setNull(1, Types.INTEGER);
                }
                if(differenzaPartenza != null) {
                    pssUp.setInt(2, differenzaPartenza);
                }
                else {
                    pssUp.setNull(2, Types.INTEGER);
                }
                if(datiScostamento.idBinarioPiazzamento == null) {
                    pssUp.setNull(3, Types.INTEGER);
                }
                else {
                    pssUp.setInt(3, datiScostamento.idBinarioPiazzamento);
                }

                pssUp.execute();
                pssUp.close();
             }
        } catch (PSQLException ex) {
            // PSQLException is caught before the general SQLException so that the train, passage
            // and day appear in the log; both branches report failure as false instead of
            // throwing.
            Logger.getLogger("mainLogger").log(Level.SEVERE, "Passaggio: " +datiScostamento.passaggio+" treno coinvolto: "+ datiScostamento.idTreno + " giornata "+ datiScostamento.giornata, ex);
            return  false;
        } catch (SQLException ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
            return false;
        }
        return true;
    }

    /**
     * Upserts every element in one JDBC batch committed as a single transaction. Unlike the
     * single-row method, the ON CONFLICT clause uses COALESCE, so a null difference or track in
     * the input keeps the value already stored. Example: a row with arrival 3, given an element
     * with arrival null and departure 5, ends with arrival 3 and departure 5.
     */
    public void inserisciScostamentoBatch(List<DatiScostamentoBatch> dated) {
        try {
            String sql = "INSERT INTO \"tblCircolato\" (\"IDTreno\", \"Passaggio\", \"Giornata\", \"DifferenzaArrivo\", \"DifferenzaPartenza\", \"IDBinarioStazione\")\n" +
                    "VALUES (?, ?, ?, ?, ?, ?)\n" +
                    "ON CONFLICT (\"IDTreno\", \"Passaggio\", \"Giornata\") DO UPDATE SET\n" +
                    "\"DifferenzaArrivo\" =  COALESCE(EXCLUDED.\"DifferenzaArrivo\", \"tblCircolato\".\"DifferenzaArrivo\"),\n" +
                    "\"DifferenzaPartenza\" = COALESCE(EXCLUDED.\"DifferenzaPartenza\", \"tblCircolato\".\"DifferenzaPartenza\"),\n" +
                    "\"IDBinarioStazione\" = COALESCE(EXCLUDED.\"IDBinarioStazione\", \"tblCircolato\".\"IDBinarioStazione\")";

            // Salva lo stato corrente della transazione per ripristinarlo nel finally
            boolean autoCommit = con.getAutoCommit();
            // The previous auto-commit value is restored in the finally block even on failure.
            // Because con.commit() commits everything pending on the connection, calling this
            // while startTransaction is active also commits the caller's earlier work.
            try (PreparedStatement ps = con.prepareStatement(sql, PreparedStatement.NO_GENERATED_KEYS)) {

                // Disabilita il commit automatico per gestire la transazione manualmente
                con.setAutoCommit(false);
                // An empty list still runs an empty batch followed by a commit.
                for (DatiScostamentoBatch datiScostamento : dated) {
                    ps.setInt(1, datiScostamento.getIdTreno());
                    ps.setInt(2, datiScostamento.getPassaggio());
                    ps.setInt(3, datiScostamento.getGiornata());

                    Integer differenzaArrivo = datiScostamento.getDifferenzaArrivo();
                    Integer differenzaPartenza = datiScostamento.getDifferenzaPartenza();

                    // Assegna la differenza di arrivo/partenza solo se è definita
                    if (differenzaArrivo != null) {
                        ps.setInt(4, differenzaArrivo);
                    } else {
                        ps.setNull(4, Types.INTEGER);
                    }

                    if (differenzaPartenza != null) {
                        ps.setInt(5, differenzaPartenza);
                    } else {
                        ps.setNull(5, Types.INTEGER);
                    }
                    // Assegna l'ID del binario di piazzamento se presente
                    if (datiScostamento.getIdBinarioPiazzamento() != null) {
                        ps.setInt(6, datiScostamento.getIdBinarioPiazzamento());
                    } else {
                        ps.setNull(6, Types.INTEGER);
                    }

                    // Aggiungi alla batch
                    ps.addBatch();
                }

                // Esegui tutte le operazioni in batch
                ps.executeBatch();
                // Conferma la transazione
                con.commit();

            }finally {
                // Ripristina il commit automatico al valore originale
                con.setAutoCommit(autoCommit);
            }

        } catch (SQLException ex) {
            // Any SQL failure, including one from executeBatch or commit, is logged and rethrown
            // unchecked, while the other write methods return false instead.
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
            throw new RuntimeException(ex);
        }

    }
    /**
     * Inserisce una lista di scostamenti nel db.
     *
     * @param datiScostamenti la lista di scostamenti da inserire nel db
     * @param partenza true per aggiornare la differenza di partenza, false per quella di arrivo
     * @return true se e solo se riesce ad inserire i dati
     */
    protected boolean inserisciScostamentiBulk(List<DatiScostamento> datiScostamenti, boolean partenza) {
        // A null or empty list counts as success and touches no table.
        if (datiScostamenti == null || datiScostamenti.isEmpty()) {
            return true; // Non ho niente da inserire
        }
        // Controllo quali siano i duplicati
        List<DatiScostamento> senzaDuplicati = new ArrayList<>();
        // The list is walked from the end, and an element is kept only if no kept element has the
        // same train, day and passage. As a result the last occurrence of each key wins and the
        // kept list is reversed: entries A1, B, A2, where A1 and A2 share a key, give A2, B. Each
        // key must appear only once because PostgreSQL rejects an ON CONFLICT DO UPDATE statement
        // that would change the same row twice. The nested scan grows quadratically with the list
        // size.
        for (int i = datiScostamenti.size() - 1; i >= 0; i--) {
            DatiScostamento d = datiScostamenti.get(i);
            boolean duplicato = false;

            for (DatiScostamento s : senzaDuplicati) {
                if (s.idTreno == d.idTreno && s.giornata == d.giornata && s.passaggio == d.passaggio) {
                    duplicato = true;
                    break;
                }
            }

            if (!duplicato) {
                senzaDuplicati.add(d);
            }
        }
        // Determina la colonna giusta in base al parametro partenza
        String parteColonna = partenza ? "\"DifferenzaPartenza\"" : "\"DifferenzaArrivo\"";

        // Definisci il numero massimo di righe per batch INSERT
        int step = 1000;

        try {
            // Processa l'inserimento in blocchi bulk
            for (int i = 0; i < senzaDuplicati.size(); i += step) {
                // Crea la stringa SQL per questo blocco di inserimenti
                String query = "INSERT INTO \"tblCircolato\"(\"IDTreno\", \"Passaggio\", \"Giornata\", " + parteColonna + ", \"IDBinarioStazione\") VALUES ";
                // Aggiungi i valori e parametri per ciascun record
                for (int j = i; j < i + step && j < senzaDuplicati.size(); j++) {
                    // A separator goes before every tuple except the first of the chunk, so a
                    // chunk of 3 rows yields three comma-separated (?,?,?,?,?) groups. With step
                    // 1000, a chunk holds at most 5000 placeholders.
                    if (j != i) {
                        query += ", ";
                    }

                    query += "(?,?,?,?,?)";
                }

                // On conflict only the chosen difference column is overwritten. The other
                // difference and IDBinarioStazione of an existing row stay unchanged, so the track
                // id is written only for new rows.
                query += " ON CONFLICT (\"IDTreno\", \"Passaggio\", \"Giornata\") DO UPDATE SET " + parteColonna + " = EXCLUDED." + parteColonna + ";";

                // Prepara lo statement per questo blocco
                PreparedStatement psIns = con.prepareStatement(query);

                // Imposta i parametri per ciascun record nel blocco
                final int n_colonne = 5;
                // Parameter indices restart from 1 in each chunk, and the row at offset j - i uses
                // indices (j - i) * 5 + 1 to + 5. Example: in the second chunk (i = 1000), row j =
                // 1002 takes indices 11 to 15.
                for (int j = i; j < i + step && j < senzaDuplicati.size(); j++) {
                    DatiScostamento datiScostamento = senzaDuplicati.get(j);

                    psIns.setInt((j - i) * n_colonne + 1, datiScostamento.idTreno);
                    psIns.setInt((j - i) * n_colonne + 2, datiScostamento.passaggio);
                    psIns.setInt((j - i) * n_colonne + 3, datiScostamento.giornata);
                    Integer differenzaArrivo = null;
                    Integer differenzaPartenza = null;
                    if (datiScostamento.partenza) {
                        differenzaArrivo = datiScostamento.differenza;
                    } else {
                        differenzaPartenza = datiScostamento.differenza;
                    }
                    if (partenza) {
                        if (differenzaArrivo != null) {
                            psIns.setInt((j - i) * n_colonne + 4, differenzaArrivo);
                        } else {
                            psIns.setNull((j - i) * n_colonne + 4, Types.INTEGER);
                        }
                    } else {
                        if (differenzaPartenza != null) {
                            psIns.setInt((j - i) * n_colonne + 4, differenzaPartenza);
                        } else {
                            psIns.setNull((j - i) * n_colonne + 4, Types.INTEGER);
                        }
                    }

                    if (datiScostamento.idBinarioPiazzamento == null) {
                        psIns.setNull((j - i) * n_colonne + 5, Types.INTEGER);
                    } else {
                        psIns.setInt((j - i) * n_colonne + 5, datiScostamento.idBinarioPiazzamento);
                    }
                }

                // Esegui la query
                psIns.execute();
                // Each chunk is a separate statement, so when a later chunk fails, earlier chunks
                // have already been executed. They are undone only if the caller started a
                // transaction and then calls rollback.
                psIns.close();
            }

            return true;
        } catch (PSQLException ex) {
            // Both catch branches log and return false; only the PSQLException branch uses the
            // driver message as the log text.
            Logger.getLogger("mainLogger").log(Level.SEVERE, ex.getMessage(), ex);
            return false;
        } catch (SQLException ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
            return false;
        }
    }

    /**
     * Switches the connection to manual commit, so the following writes stay pending until commit
     * or rollback; the flag is set only if that switch succeeds.
     */
    protected boolean startTransaction() {
        try {
            con.setAutoCommit(false);
            transaction = true;
            return true;
        } catch (SQLException ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
            return false;
        }
    }

    /**
     * Discards the pending work and returns to auto-commit; without an active transaction it
     * returns true and does nothing.
     */
    protected boolean rollback() {
        if (!transaction) {
            return true;
        }

        try {
            con.rollback();
            con.setAutoCommit(true);
            transaction = false;
            return true;
        } catch (SQLException ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
            return false;
        }
    }

    /**
     * Commits the pending work and returns to auto-commit, returning true immediately when no
     * transaction was started.
     */
    protected boolean commit() {
        if (!transaction) {
            return true;
        }

        try {
            con.commit();
            con.setAutoCommit(true);
            transaction = false;
            return true;
        } catch (SQLException ex) {
            // After a failed commit this attempts a rollback, restores auto-commit and clears the
            // flag, ignoring any error in that cleanup. The result is false even when the cleanup
            // succeeds.
            try {
                con.rollback();
                con.setAutoCommit(true);
                transaction = false;
            } catch (SQLException ex2) {
                // errore ignorato: il commit è comunque fallito
            }
            return false;
        }
    }

    /**
     * Returns the scenario's areas keyed by IDAreaSimulazione. The three queries reuse one
     * Statement, and in JDBC a new query on a Statement closes its previous ResultSet, so each
     * result is read fully before the next query runs. On SQLException the error is logged and the
     * map filled so far is returned, possibly empty or partial.
     */
    public Map<Integer, AreaSimulazione> mapAreeSimulazione() {
        Map<Integer, AreaSimulazione> aree = new HashMap<>();

        Statement st = null;
        try {
            //prima scarico le aree di simulazione presenti nel db
            st = this.con.createStatement();
            //prendo solo le aree dello scenario corrente
            ResultSet res =   st.executeQuery("SELECT * FROM \"tblAreaSimulazione\" WHERE \"IDScenario\"=" + idScenario+";");

            while (res.next()) {
                AreaSimulazione area = new AreaSimulazione();
                area.descrizione = res.getString("Descrizione");
                area.idArea = res.getInt("IDAreaSimulazione");

                aree.put(area.idArea, area);
            }

            res.close();

            //prendo ora tutte le località comprese nelle aree di simulazione
            res = st.executeQuery("SELECT \"IDLocalita\", \"tblLocalitaAreaSimulazione\".\"IDAreaSimulazione\" FROM \"tblLocalitaAreaSimulazione\" JOIN \"tblAreaSimulazione\" ON (\"tblLocalitaAreaSimulazione\".\"IDAreaSimulazione\"=\"tblAreaSimulazione\".\"IDAreaSimulazione\") WHERE \"IDScenario\"=" + idScenario+";");

            while (res.next()) {
                // Both join queries filter on the same scenario as the first query, so each
                // IDAreaSimulazione read here belongs to an area loaded by the first loop.
                AreaSimulazione area = aree.get(res.getInt(2));
                area.localitaComprese.add(res.getInt(1));
            }

            res.close();

            //prendo ora tutti i poligoni
            res = st.executeQuery("SELECT \"Progressivo\", \"tblPoligonoAreaSimulazione\".\"IDAreaSimulazione\", \"Latitudine\", \"Longitudine\" FROM \"tblPoligonoAreaSimulazione\" JOIN \"tblAreaSimulazione\" ON (\"tblPoligonoAreaSimulazione\".\"IDAreaSimulazione\"=\"tblAreaSimulazione\".\"IDAreaSimulazione\") WHERE \"IDScenario\"=" + idScenario+" ORDER BY \"Progressivo\";");

            while (res.next()) {
                AreaSimulazione area = aree.get(res.getInt(2));
                Posizione punto = new Posizione();
                punto.latitudine = res.getDouble(3);
                punto.longitudine = res.getDouble(4);

                // Points are inserted at position Progressivo - 1, and rows arrive sorted by
                // Progressivo, so each area's numbers must run 1, 2, 3 without gaps. A gap such as
                // 1 followed by 3 asks for index 2 on a list of size 1 and throws
                // IndexOutOfBoundsException, which this method does not catch.
                area.polilinea.add(res.getInt(1) - 1, punto);
            }

            res.close();
            st.close();
        } catch (SQLException ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
        }

        return aree;
    }
}
