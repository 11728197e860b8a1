package com.cymelia.database;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiCategoriaTreno;
import com.cymelia.strutture.DatiFamigliaTreni;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.concurrent.Semaphore;

public class ScenarioStore {
    private Connection connection;
    private int scenarioId;
    private boolean historyEnabled;
    private Statement statement;
    private Semaphore transactionLock = new Semaphore(1);
    public static final boolean[] EMPTY_BOOLEAN_ARRAY = new boolean[0];
    public static final Boolean[] EMPTY_BOOLEAN_OBJECT_ARRAY = new Boolean[0];

    /**
     * Writes one train family. When history is on, it first closes the family's open history row
     * and appends a new one for this version. It then overwrites the live row. Must be called
     * inside a transaction.
     */
    public void saveFamigliaTreni (DatiFamigliaTreni famigliaTreni, int version) throws SQLException {
        // The semaphore has one permit. Starting a transaction takes it, so zero available permits
        // means a transaction is open. Any free permit means no transaction, and the call is
        // refused before anything is written.
        if (transactionLock.availablePermits() > 0) // se trovo 0, la lock è "presa"
            throw new RuntimeException("Devo prima iniziare una transazione!");
        // storicizzazione!
        if (historyEnabled) {
            // History rows use 2147483646 in IDVersioneOrarioA to mean "still valid". The open row
            // is closed at the previous version. For example, saving at version 12 turns a row
            // with Da=5, A=2147483646 into Da=5, A=11. The test Da<version leaves a row already
            // opened at this same version untouched.
            statement.executeUpdate("UPDATE \"tblFamigliaTreni_Storico\" SET " +
                    "\"IDVersioneOrarioA\"=" + (version-1) + " " +
                    "WHERE (\"IDFamiglia\"=" + famigliaTreni.idFamiglia + " AND " +
                    "\"IDVersioneOrarioDa\"<" + version + " AND \"IDVersioneOrarioA\"=" + 2147483646L + ")");
            // The new history row starts at this version and is left open with the same 2147483646
            // marker. Its columns follow the live table's, with IDScenario added. Every value
            // index is therefore three higher than in the update below: Cadenza is 5 here and 2
            // there.
            PreparedStatement insertStoricizzazione = connection.prepareStatement("INSERT INTO \"tblFamigliaTreni_Storico\"(\"IDVersioneOrarioDa\", \"IDVersioneOrarioA\", \"IDFamiglia\", \"IDScenario\", \"Cadenza\", \"IDCategoriaTreno\", \"IDGestore\", \"DescrizioneFamiglia\", \"DatiCalcoloTDP\", \"PartenzaPrimoTreno\", \"NumeroCorse\", \"PartenzaPrimoTrenoSimmetrico\", \"NumeroCorseSimmetrico\", \"BufferPrima\", \"IDCollezione\", \"ProgressiveSimmetria\", \"NumeroPrimoTreno\", \"ShiftSimmetrico\", \"StepSomma\", \"AllungamentiObbligatori\", \"AllungamentiCalcolati\", \"AllungamentiPercentualiAdd\", \"AllungamentiPercentualiSupp\", \"UtenteBlocco\", \"Commento\", \"Colore\", \"RTCTime\", \"RTCFolder\") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
            insertStoricizzazione.setInt(1, version);
            insertStoricizzazione.setLong(2, 2147483646L);
            insertStoricizzazione.setInt(3, famigliaTreni.idFamiglia);
            insertStoricizzazione.setInt(4, scenarioId);
            insertStoricizzazione.setInt(5, famigliaTreni.cadenza);
            insertStoricizzazione.setInt(6, famigliaTreni.idCategoria);
            if (famigliaTreni.idGestore == null) {
                insertStoricizzazione.setNull(7, Types.INTEGER);
            }
            else {
                // An idGestore of zero or below is stored as NULL, the same as a missing one.
                if (famigliaTreni.idGestore > 0) {
                    insertStoricizzazione.setInt(7, famigliaTreni.idGestore);
                }
                else {
                    insertStoricizzazione.setNull(7, Types.INTEGER);
                }
            }
            // An empty description is stored as NULL rather than as an empty string.
            if (famigliaTreni.descrizione == null || (famigliaTreni.descrizione != null && famigliaTreni
                    .descrizione.isEmpty())) {
                insertStoricizzazione.setNull(8, Types.VARCHAR);
            }
            else {
                insertStoricizzazione.setString(8, famigliaTreni.descrizione);
            }
            if (famigliaTreni.datiCalcoloTDP == null) {
                insertStoricizzazione.setNull(9, Types.VARCHAR);
            }
            else {
                insertStoricizzazione.setString(9, famigliaTreni.datiCalcoloTDP);
            }
            insertStoricizzazione.setInt(10, famigliaTreni.partenzaPrimoTreno);
            insertStoricizzazione.setInt(11, famigliaTreni.numeroCorse);
            insertStoricizzazione.setInt(12, famigliaTreni.partenzaPrimoTrenoSimmetrico);
            insertStoricizzazione.setInt(13, famigliaTreni.numeroCorseSimmetrico);
            if (famigliaTreni.bufferPrima == null) {
                // A missing bufferPrima is written as 4, not NULL, so this column always has a
                // value.
                insertStoricizzazione.setInt(14, 4);
            }
            else {
                insertStoricizzazione.setInt(14, famigliaTreni.bufferPrima);
            }
            // An idCollezione of 0 is treated as "no collection" and stored as NULL.
            if (famigliaTreni.idCollezione == 0) {
                insertStoricizzazione.setNull(15, Types.INTEGER);
            }
            else {
                insertStoricizzazione.setInt(15, famigliaTreni.idCollezione);
            }
            // progressiveSimmetria must not be null. Its elements go into a Postgres int4 array.
            insertStoricizzazione.setArray(16, connection.createArrayOf(
                    "int4", famigliaTreni.progressiveSimmetria.toArray()));

            if (famigliaTreni.numeroPrimoTreno == null) {
                insertStoricizzazione.setNull(17, Types.INTEGER);
            }
            else {
                insertStoricizzazione.setInt(17, famigliaTreni.numeroPrimoTreno);
            }

            if (famigliaTreni.shiftSimmetrico == null) {
                insertStoricizzazione.setNull(18, Types.INTEGER);
            }
            else {
                insertStoricizzazione.setInt(18, famigliaTreni.shiftSimmetrico);
            }

            if (famigliaTreni.stepSomma == null) {
                insertStoricizzazione.setNull(19, Types.INTEGER);
            }
            else {
                insertStoricizzazione.setInt(19, famigliaTreni.stepSomma);
            }

            insertStoricizzazione.setBoolean(20, famigliaTreni.allungamentiObbigatori);
            insertStoricizzazione.setBoolean(21, famigliaTreni.allungamentiCalcolati);
            insertStoricizzazione.setBoolean(22, famigliaTreni.allungamentiPercentualiAdd);
            insertStoricizzazione.setBoolean(23, famigliaTreni.allungamentiPercentualiSupp);
            if (famigliaTreni.utenteBlocco == null)
                insertStoricizzazione.setNull(24, Types.VARCHAR);
            else
                insertStoricizzazione.setString(24, famigliaTreni.utenteBlocco);
            if (famigliaTreni.commento == null)
                insertStoricizzazione.setNull(25, Types.VARCHAR);
            else
                insertStoricizzazione.setBytes(25, famigliaTreni.commento);
            if (famigliaTreni.getColor() == null)
                insertStoricizzazione.setNull(26, Types.VARCHAR);
            else {
                insertStoricizzazione.setString(26, DatiCategoriaTreno.daColoreAStringa(
                        famigliaTreni.getColor()));
            }
            // The RTC time and folder are written as a pair. Without a time the folder is stored
            // as NULL even if it has a value.
            if (famigliaTreni.getRTCCalculationTime() != null) {
                insertStoricizzazione.setLong(27, famigliaTreni.getRTCCalculationTime());
                insertStoricizzazione.setString(28, famigliaTreni.getRTCCalculationFolder());
            }
            else {
                insertStoricizzazione.setNull(27, Types.BIGINT);
                insertStoricizzazione.setNull(28, Types.VARCHAR);
            }
            insertStoricizzazione.executeUpdate();
            insertStoricizzazione.close();
        } // storicizzazione

        // The live row is matched by IDFamiglia only and stamped with the new version. If no row
        // has that id, nothing is changed and no error is raised.
        PreparedStatement update = connection.prepareStatement("UPDATE \"tblFamigliaTreni\" SET \"IDVersione\"=?, \"Cadenza\"=?, \"IDCategoriaTreno\"=?, \"IDGestore\"=?, \"DescrizioneFamiglia\"=?, \"DatiCalcoloTDP\"=?, \"PartenzaPrimoTreno\"=?, \"NumeroCorse\"=?, \"PartenzaPrimoTrenoSimmetrico\"=?, \"NumeroCorseSimmetrico\"=?, \"BufferPrima\"=?, \"IDCollezione\"=?, \"ProgressiveSimmetria\"=?, \"NumeroPrimoTreno\"=?, \"ShiftSimmetrico\"=?, \"StepSomma\"=?, \"AllungamentiObbligatori\"=?, \"AllungamentiCalcolati\"=?, \"AllungamentiPercentualiAdd\"=?, \"AllungamentiPercentualiSupp\"=?, \"UtenteBlocco\"=?, \"Commento\"=?, \"Colore\"=?, \"RTCTime\"=?, \"RTCFolder\"=? WHERE \"IDFamiglia\"=?;");
        update.setInt(1, version);
        update.setInt(2, famigliaTreni.cadenza);
        update.setInt(3, famigliaTreni.idCategoria);
        if (famigliaTreni.idGestore == null) {
            update.setNull(4, Types.INTEGER);
        }
        else {
            if (famigliaTreni.idGestore > 0) {
                update.setInt(4, famigliaTreni.idGestore);
            }
            else {
                update.setNull(4, Types.INTEGER);
            }
        }
        if (famigliaTreni.descrizione == null || (famigliaTreni.descrizione != null && famigliaTreni
                .descrizione.isEmpty())) {
            update.setNull(5, Types.VARCHAR);
        }
        else {
            update.setString(5, famigliaTreni.descrizione);
        }
        if (famigliaTreni.datiCalcoloTDP == null) {
            update.setNull(6, Types.VARCHAR);
        }
        else {
            update.setString(6, famigliaTreni.datiCalcoloTDP);
        }
        update.setInt(7, famigliaTreni.partenzaPrimoTreno);
        update.setInt(8, famigliaTreni.numeroCorse);
        update.setInt(9, famigliaTreni.partenzaPrimoTrenoSimmetrico);
        update.setInt(10, famigliaTreni.numeroCorseSimmetrico);
        // The same default of 4 as in the history row, so the live and history values match.
        if (famigliaTreni.bufferPrima == null) {
            update.setInt(11, 4);
        }
        else {
            update.setInt(11, famigliaTreni.bufferPrima);
        }
        if (famigliaTreni.idCollezione == 0) {
            update.setNull(12, Types.INTEGER);
        }
        else {
            update.setInt(12, famigliaTreni.idCollezione);
        }
        update.setArray(13, connection.createArrayOf(
                "int4", famigliaTreni.progressiveSimmetria.toArray()));
        if (famigliaTreni.numeroPrimoTreno == null) {
            update.setNull(14, Types.INTEGER);
        }
        else {
            update.setInt(14, famigliaTreni.numeroPrimoTreno);
        }
        if (famigliaTreni.shiftSimmetrico == null) {
            update.setNull(15, Types.INTEGER);
        }
        else {
            update.setInt(15, famigliaTreni.shiftSimmetrico);
        }
        if (famigliaTreni.stepSomma == null) {
            update.setNull(16, Types.INTEGER);
        }
        else {
            update.setInt(16, famigliaTreni.stepSomma);
        }
        update.setBoolean(17, famigliaTreni.allungamentiObbigatori);
        update.setBoolean(18, famigliaTreni.allungamentiCalcolati);
        update.setBoolean(19, famigliaTreni.allungamentiPercentualiAdd);
        update.setBoolean(20, famigliaTreni.allungamentiPercentualiSupp);
        if (famigliaTreni.utenteBlocco == null)
            update.setNull(21, Types.VARCHAR);
        else
            update.setString(21, famigliaTreni.utenteBlocco);
        if (famigliaTreni.commento == null)
            update.setNull(22, Types.BINARY);
        else
            update.setBytes(22, famigliaTreni.commento);
        if (famigliaTreni.getColor() == null) {
            update.setNull(23, Types.VARCHAR);
        }
        else {
            update.setString(23, DatiCategoriaTreno.daColoreAStringa(famigliaTreni.getColor()));
        }
        if (famigliaTreni.getRTCCalculationTime() != null) {
            update.setLong(24, famigliaTreni.getRTCCalculationTime());
            update.setString(25, famigliaTreni.getRTCCalculationFolder());
        }
        else {
            update.setNull(24, Types.BIGINT);
            update.setNull(25, Types.VARCHAR);
        }

        // The key is the last parameter, after the 25 SET values.
        update.setInt(26, famigliaTreni.idFamiglia);
        update.executeUpdate();
        update.close();
    }

    /**
     * Removes a train and the rows keyed by its IDTreno. A single train and a family train clear
     * different child tables. Both then clear the rolling-stock, composition and train rows. With
     * history on, the matching open history rows are closed at version-1 and no new history row is
     * added. Must be called inside a transaction.
     */
    public void deleteTreno (TrenoRiferimento trenoRiferimento, int version) throws SQLException {
        if (transactionLock.availablePermits() > 0) // se trovo 0, la lock è "presa"
            throw new RuntimeException("Devo prima iniziare una transazione!");

        int idTreno = trenoRiferimento.getIDTreno();

        // A single train owns its own timing, route and periodicity rows. A non-single train is
        // tied to a family through placement and membership rows instead.
        if (trenoRiferimento.isTrenoSingolo()) {

            // Dependent rows are removed before tblTrenoSingolo, and that row before tblTreno at
            // the end. This keeps every delete in an order where a child row is gone before the
            // row it is keyed on.
            statement.executeUpdate("DELETE FROM \"tblTrenoCorrispondente\" " +
                    "WHERE \"IDTreno\"=" + trenoRiferimento.getIDTreno());

            statement.executeUpdate("DELETE FROM \"tblPeriodicitaTreno\" WHERE \"IDTreno\"=" + idTreno);
            statement.executeUpdate("DELETE FROM \"tblCambioNumero\" WHERE \"IDTreno\"=" + idTreno);

            // The allowance rows come before the route arcs and localities they belong to.
            statement.executeUpdate("DELETE FROM \"tblPercorsoArcoAllungamento\" WHERE \"IDTreno\"=" + idTreno);
            statement.executeUpdate("DELETE FROM \"tblPercorsoLocalitaAllungamento\" WHERE \"IDTreno\"=" + idTreno);
            statement.executeUpdate("DELETE FROM \"tblPercorsoArco\" WHERE \"IDTreno\"=" + idTreno);
            statement.executeUpdate("DELETE FROM \"tblPercorsoLocalita\" WHERE \"IDTreno\"=" + idTreno);

            statement.executeUpdate("DELETE FROM \"tblTrenoSingolo\" WHERE \"IDTreno\"=" + idTreno);
            // storicizzazione!

            if (historyEnabled) {
                // Each history table is closed the same way as in saveFamigliaTreni: open rows
                // created before this version get IDVersioneOrarioA = version-1.
                statement.executeUpdate("UPDATE \"tblPeriodicitaTreno_Storico\" SET " +
                        "\"IDVersioneOrarioA\"=" + (version-1) + " " +
                        "WHERE (\"IDTreno\"=" + trenoRiferimento.getIDTreno() + " AND " +
                        "\"IDVersioneOrarioDa\"<" + version + " AND \"IDVersioneOrarioA\"=" + 2147483646L + ")");

                statement.executeUpdate("UPDATE \"tblCambioNumero_Storico\" SET " +
                        "\"IDVersioneOrarioA\"=" + (version-1) + " " +
                        "WHERE (\"IDTreno\"=" + trenoRiferimento.getIDTreno() + " AND " +
                        "\"IDVersioneOrarioDa\"<" + version + " AND \"IDVersioneOrarioA\"=" + 2147483646L + ")");

                statement.executeUpdate("UPDATE \"tblPercorsoArcoAllungamento_Storico\" SET " +
                        "\"IDVersioneOrarioA\"=" + (version-1) + " " +
                        "WHERE (\"IDTreno\"=" + trenoRiferimento.getIDTreno() + " AND " +
                        "\"IDVersioneOrarioDa\"<" + version + " AND \"IDVersioneOrarioA\"=" + 2147483646L + ")");

                statement.executeUpdate("UPDATE \"tblPercorsoLocalitaAllungamento_Storico\" SET " +
                        "\"IDVersioneOrarioA\"=" + (version-1) + " " +
                        "WHERE (\"IDTreno\"=" + trenoRiferimento.getIDTreno() + " AND " +
                        "\"IDVersioneOrarioDa\"<" + version + " AND \"IDVersioneOrarioA\"=" + 2147483646L + ")");


                statement.executeUpdate("UPDATE \"tblPercorsoArco_Storico\" SET " +
                        "\"IDVersioneOrarioA\"=" + (version-1) + " " +
                        "WHERE (\"IDTreno\"=" + trenoRiferimento.getIDTreno() + " AND " +
                        "\"IDVersioneOrarioDa\"<" + version + " AND \"IDVersioneOrarioA\"=" + 2147483646L + ")");

                statement.executeUpdate("UPDATE \"tblPercorsoLocalita_Storico\" SET " +
                        "\"IDVersioneOrarioA\"=" + (version-1) + " " +
                        "WHERE (\"IDTreno\"=" + trenoRiferimento.getIDTreno() + " AND " +
                        "\"IDVersioneOrarioDa\"<" + version + " AND \"IDVersioneOrarioA\"=" + 2147483646L + ")");

                statement.executeUpdate("UPDATE \"tblTrenoSingolo_Storico\" SET " +
                        "\"IDVersioneOrarioA\"=" + (version-1) + " " +
                        "WHERE (\"IDTreno\"=" + trenoRiferimento.getIDTreno() + " AND " +
                        "\"IDVersioneOrarioDa\"<" + version + " AND \"IDVersioneOrarioA\"=" + 2147483646L + ")");
            } // storicizzazione

        }
        else { // treno non "singolo"
            // Only the family link is removed here. The family row itself is left as it is.
            statement.executeUpdate("DELETE FROM \"tblFamigliaTrenoPiazzamento\" WHERE \"IDTreno\"=" + idTreno);
            statement.executeUpdate("DELETE FROM \"tblTrenoFamiglia\" WHERE \"IDTreno\"=" + idTreno);

            // storicizzazione!
            if (historyEnabled) {
                statement.executeUpdate("UPDATE \"tblFamigliaTrenoPiazzamento_Storico\" SET " +
                        "\"IDVersioneOrarioA\"=" + (version-1) + " " +
                        "WHERE (\"IDTreno\"=" + trenoRiferimento.getIDTreno() + " AND " +
                        "\"IDVersioneOrarioDa\"<" + version + " AND \"IDVersioneOrarioA\"=" + 2147483646L + ")");

                statement.executeUpdate("UPDATE \"tblTrenoFamiglia_Storico\" SET " +
                        "\"IDVersioneOrarioA\"=" + (version-1) + " " +
                        "WHERE (\"IDTreno\"=" + trenoRiferimento.getIDTreno() + " AND " +
                        "\"IDVersioneOrarioDa\"<" + version + " AND \"IDVersioneOrarioA\"=" + 2147483646L + ")");
            } // storicizzazione
        }

        // These deletes run for both kinds of train. tblTreno goes last because every table above
        // is keyed on its IDTreno.
        statement.executeUpdate("DELETE FROM \"tblRotabileTreno\" WHERE \"IDTreno\"=" + idTreno);
        statement.executeUpdate("DELETE FROM \"tblComposizioneTreno\" WHERE \"IDTreno\"=" + idTreno);

        statement.executeUpdate("DELETE FROM \"tblTreno\" WHERE \"IDTreno\"=" + idTreno);


        // storicizzazione!
        if (historyEnabled) {
            statement.executeUpdate("UPDATE \"tblRotabileTreno_Storico\" SET " +
                    "\"IDVersioneOrarioA\"=" + (version-1) + " " +
                    "WHERE (\"IDTreno\"=" + trenoRiferimento.getIDTreno() + " AND " +
                    "\"IDVersioneOrarioDa\"<" + version + " AND \"IDVersioneOrarioA\"=" + 2147483646L + ")");

            statement.executeUpdate("UPDATE \"tblComposizioneTreno_Storico\" SET " +
                    "\"IDVersioneOrarioA\"=" + (version-1) + " " +
                    "WHERE (\"IDTreno\"=" + trenoRiferimento.getIDTreno() + " AND " +
                    "\"IDVersioneOrarioDa\"<" + version + " AND \"IDVersioneOrarioA\"=" + 2147483646L + ")");

            statement.executeUpdate("UPDATE \"tblTreno_Storico\" SET " +
                    "\"IDVersioneOrarioA\"=" + (version-1) + " " +
                    "WHERE (\"IDTreno\"=" + trenoRiferimento.getIDTreno() + " AND " +
                    "\"IDVersioneOrarioDa\"<" + version + " AND \"IDVersioneOrarioA\"=" + 2147483646L + ")");
        } // storicizzazione

    }
}
