/*
 * Reads train arcs between two localities of one scenario within a time window, optionally limited
 * to a set of train categories, and turns each row into a DatiCircolatoTrenoArco. Both queries are
 * prepared once in the constructor and reused by every call, which clears and rebinds the named
 * parameters before it executes. Any SQLException is rethrown as a RuntimeException, so callers
 * see no checked exceptions. close releases the two statements but leaves the connection to
 * whoever supplied it.
 */
package com.cymelia.circolato.analisiNonPianificato;

import com.cymelia.circolato.DatiCircolatoTrenoArco;
import com.cymelia.editor.NamedParameterStatement;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Calls on one instance must not overlap, because both overloads rebind the same shared statement
 * objects.
 */
public class DBConnectorAnalisiCircolatoNonPianificato implements AutoCloseable {

    private final Connection connection;
    private final int idScenario;
    private final NamedParameterStatement statement;
    private final NamedParameterStatement statementCategorie;

    /**
     * Preparing both statements here means a bad query surfaces as an SQLException from the
     * constructor, not from the first read.
     */
    public DBConnectorAnalisiCircolatoNonPianificato(Connection connection, int idScenario) throws SQLException {
        this.connection = connection;
        this.idScenario = idScenario;
        // The locality table is joined twice, once as origin and once as destination, so each row
        // is a pair of stops of the same train in the scenario. The strict < keeps only pairs
        // travelled from origin towards destination. With tempoInizio 100 and tempoFine 200, a
        // pair leaving at 120 and arriving at 180 is returned, but one leaving at 90 is not. A
        // train with several matching stop pairs yields one row per pair.
        statement = new NamedParameterStatement(this.connection,
                "SELECT\n"
                + "\t\"tblCircolatoTreno\".\"IDTrenoCircolato\" as \"IDTreno\",\n"
                + "\t\"tblCircolatoTreno\".\"Nome\",\n"
                + "\t\"localitaOrigine\".\"IDLocalita\" as \"IDLocalitaOrigine\",\n"
                + "\t\"localitaOrigine\".\"OraArrivo\" as \"OraArrivoOrigine\",\n"
                + "\t\"localitaOrigine\".\"OraPartenza\" as \"OraPartenzaOrigine\",\n"
                + "\t\"localitaDestinazione\".\"IDLocalita\" as \"IDLocalitaDestinazione\",\n"
                + "\t\"localitaDestinazione\".\"OraArrivo\" as \"OraArrivoDestinazione\",\n"
                + "\t\"localitaDestinazione\".\"OraPartenza\" as \"OraPartenzaDestinazione\",\n"
                + "\t\"tblCircolatoTreno\".\"GiornataInizio\" as \"Giornata\"\n"
                + "FROM \"tblCircolatoTreno\"\n"
                + "JOIN \"tblCircolatoTrenoLocalita\" \"localitaOrigine\"  ON \"tblCircolatoTreno\".\"IDTrenoCircolato\"=\"localitaOrigine\".\"IDCircolatoTreno\"\n" +
                "JOIN \"tblCircolatoTrenoLocalita\" \"localitaDestinazione\"  ON \"tblCircolatoTreno\".\"IDTrenoCircolato\"=\"localitaDestinazione\".\"IDCircolatoTreno\"\n"
                + "WHERE \n" +
                "            \"tblCircolatoTreno\".\"IDScenario\"= :idScenario\n"
                + "\tAND \"localitaOrigine\".\"IDLocalita\"= :idLocalitaOrigine\n"
                + "\tAND \"localitaDestinazione\".\"IDLocalita\"= :idLocalitaDestinazione\n"
                + "\tAND \"localitaOrigine\".\"OraPartenza\" < \"localitaDestinazione\".\"OraArrivo\"\n"
                + "\tAND \"localitaOrigine\".\"OraPartenza\" >= :tempoInizio \n"
                + "\tAND \"localitaDestinazione\".\"OraArrivo\" <= :tempoFine;",

                ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

        // The query is the same as above plus = ANY over the category parameter, which keeps only
        // trains whose category is in the collection. An empty array matches nothing in SQL, so an
        // empty collection returns no rows.
        statementCategorie = new NamedParameterStatement(this.connection,
                "SELECT\n"
                + "\t\"tblCircolatoTreno\".\"IDTrenoCircolato\" as \"IDTreno\",\n"
                + "\t\"tblCircolatoTreno\".\"Nome\",\n"
                + "\t\"localitaOrigine\".\"IDLocalita\" as \"IDLocalitaOrigine\",\n"
                + "\t\"localitaOrigine\".\"OraArrivo\" as \"OraArrivoOrigine\",\n"
                + "\t\"localitaOrigine\".\"OraPartenza\" as \"OraPartenzaOrigine\",\n"
                + "\t\"localitaDestinazione\".\"IDLocalita\" as \"IDLocalitaDestinazione\",\n"
                + "\t\"localitaDestinazione\".\"OraArrivo\" as \"OraArrivoDestinazione\",\n"
                + "\t\"localitaDestinazione\".\"OraPartenza\" as \"OraPartenzaDestinazione\",\n"
                + "\t\"tblCircolatoTreno\".\"GiornataInizio\" as \"Giornata\"\n"
                + "FROM \"tblCircolatoTreno\"\n"
                + "JOIN \"tblCircolatoTrenoLocalita\" \"localitaOrigine\"  ON \"tblCircolatoTreno\".\"IDTrenoCircolato\"=\"localitaOrigine\".\"IDCircolatoTreno\"\n" +
                "JOIN \"tblCircolatoTrenoLocalita\" \"localitaDestinazione\"  ON \"tblCircolatoTreno\".\"IDTrenoCircolato\"=\"localitaDestinazione\".\"IDCircolatoTreno\"\n"
                + "WHERE \n" +
                "            \"tblCircolatoTreno\".\"IDScenario\"= :idScenario\n"
                + "\tAND \"localitaOrigine\".\"IDLocalita\"= :idLocalitaOrigine\n"
                + "\tAND \"localitaDestinazione\".\"IDLocalita\"= :idLocalitaDestinazione\n"
                + "\tAND \"localitaOrigine\".\"OraPartenza\" < \"localitaDestinazione\".\"OraArrivo\"\n"
                + "\tAND \"localitaOrigine\".\"OraPartenza\" >= :tempoInizio\n       "
                + "\tAND \"localitaDestinazione\".\"OraArrivo\" <= :tempoFine\n        "
                + "AND \"tblCircolatoTreno\".\"IDCategoriaTreno\" = ANY(:idCategorie);",

                ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

    }

    /**
     * Returns arcs for every category, as a new list that is empty when no row matches.
     */
    protected Collection<DatiCircolatoTrenoArco> leggiArchi(int tempoInizio, int tempoFine, int idLocalitaOrigine, int idLocalitaDestinazione) {

        try {
            Collection<DatiCircolatoTrenoArco> result = new ArrayList<>();

            // Clearing first stops values bound by an earlier call from leaking into this one.
            statement.clearParameters();
            statement.setParameter("idScenario", idScenario);
            statement.setParameter("tempoInizio", tempoInizio);
            statement.setParameter("tempoFine", tempoFine);
            statement.setParameter("idLocalitaOrigine", idLocalitaOrigine);
            statement.setParameter("idLocalitaDestinazione", idLocalitaDestinazione);
            try (
                    ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    // The argument order must match the DatiCircolatoTrenoArco constructor: train
                    // id, name, starting day, origin and destination ids, origin arrival and
                    // departure, destination arrival and departure.
                    result.add(new DatiCircolatoTrenoArco(
                            resultSet.getInt("IDTreno"),
                            resultSet.getString("Nome"),
                            resultSet.getInt("Giornata"),
                            resultSet.getInt("IDLocalitaOrigine"),
                            resultSet.getInt("IDLocalitaDestinazione"),
                            resultSet.getInt("OraArrivoOrigine"),
                            resultSet.getInt("OraPartenzaOrigine"),
                            resultSet.getInt("OraArrivoDestinazione"),
                            resultSet.getInt("OraPartenzaDestinazione")));
                }
            }
            return result;
        } catch (SQLException e) {
            // The original exception is kept as the cause, and its message is copied into the new
            // text.
            throw new RuntimeException("Query error: " + e.getMessage(), e);
        }
    }

    /**
     * This works like the other overload but filters by train category. How the collection is
     * bound to the array parameter is left to NamedParameterStatement.
     */
    protected Collection<DatiCircolatoTrenoArco> leggiArchi(int tempoInizio, int tempoFine, int idLocalitaOrigine, int idLocalitaDestinazione, Collection<Integer> idCategorie) {

        try {
            Collection<DatiCircolatoTrenoArco> result = new ArrayList<>();

            statementCategorie.clearParameters();
            statementCategorie.setParameter("idScenario", idScenario);
            statementCategorie.setParameter("tempoInizio", tempoInizio);
            statementCategorie.setParameter("tempoFine", tempoFine);
            statementCategorie.setParameter("idLocalitaOrigine", idLocalitaOrigine);
            statementCategorie.setParameter("idLocalitaDestinazione", idLocalitaDestinazione);
            statementCategorie.setParameter("idCategorie",idCategorie);
            try (
                    ResultSet resultSet = statementCategorie.executeQuery()) {
                while (resultSet.next()) {
                    result.add(new DatiCircolatoTrenoArco(
                            resultSet.getInt("IDTreno"),
                            resultSet.getString("Nome"),
                            resultSet.getInt("Giornata"),
                            resultSet.getInt("IDLocalitaOrigine"),
                            resultSet.getInt("IDLocalitaDestinazione"),
                            resultSet.getInt("OraArrivoOrigine"),
                            resultSet.getInt("OraPartenzaOrigine"),
                            resultSet.getInt("OraArrivoDestinazione"),
                            resultSet.getInt("OraPartenzaDestinazione")));
                }
            }
            return result;
        } catch (SQLException e) {
            throw new RuntimeException("Query error: " + e.getMessage(), e);
        }
    }

    /**
     * Closes only the two statements, so the connection stays usable by its owner.
     */
    @Override
    public void close() {
        try {
            statement.close();
            statementCategorie.close();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
    
    
    
}
