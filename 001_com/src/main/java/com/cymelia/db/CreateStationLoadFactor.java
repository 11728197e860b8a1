/*
 * Applies a one-time schema change to a PostgreSQL database over a JDBC connection, all inside one
 * transaction. It creates the tblStationLoadFactor table and its sequence and fills it with
 * location-type ids and the descriptions for the mandatory code type with the lowest id. Every
 * tblLocalita row is then pointed at the load-factor row whose id equals its location type. The
 * location-type column of tblTDSMinimo and tblTDSMinimo_Storico is renamed, and the tblTDSMinimo
 * foreign key is moved to the new table. create returns true after commit; on an SQLException it
 * logs, rolls back, closes the connection and returns false.
 */
package com.cymelia.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CreateStationLoadFactor {

    private Connection con;
    /**
     * Holds the connection's auto-commit setting from before the transaction, so that both commit
     * and rollback restore it.
     */
    private boolean wasAutoCommit;

    public CreateStationLoadFactor(Connection con) {
        this.con = con;
    }

    //false se non va a buon fine
    public boolean create() {

        try {
            
            // This must come first so that every statement below, DDL included, belongs to the
            // single transaction the rollback undoes.
            iniziaTransazione();
            
            Statement sequenceStatement = con.createStatement();
            sequenceStatement.execute("CREATE SEQUENCE public.\"tblStationLoadFactor_IDStationLoadFactor_seq\" START WITH 1 INCREMENT BY 1 NO MINVALUE NO MAXVALUE CACHE 1;");
            sequenceStatement.close();

            Statement tableStatement = con.createStatement();
            tableStatement.execute("CREATE TABLE \"tblStationLoadFactor\" (\"IDStationLoadFactor\" integer DEFAULT nextval('\"tblStationLoadFactor_IDStationLoadFactor_seq\"'::regclass) NOT NULL, \"Descrizione\" text NOT NULL, CONSTRAINT \"tblStationLoadFactor_pkey\" PRIMARY KEY (\"IDStationLoadFactor\"));");
            tableStatement.close();

            Statement queryStatement = con.createStatement();
            ResultSet linkTypes = queryStatement.executeQuery("SELECT TTL.\"IDTipoLocalita\", TTLC.\"Descrizione\" FROM \"tblTipoLocalita\" TTL JOIN \"tblTipoLocalitaCodice\" TTLC ON TTL.\"IDTipoLocalita\" = TTLC.\"IDTipoLocalita\" WHERE TTLC.\"IDTipoCodice\" = (SELECT \"IDTipoCodice\" FROM \"tblTipoCodice\" WHERE \"Obbligatorio\" = TRUE ORDER BY \"IDTipoCodice\" LIMIT 1)");
            
            boolean read = false;
            
            while (linkTypes.next()) {
                read = true;
                int id = linkTypes.getInt(1);
                String description = linkTypes.getString(2);
                // Ids are copied from tblTipoLocalita explicitly instead of taken from the
                // sequence default, so location-type ids stay valid as load-factor ids.
                PreparedStatement stationLoadFactorInsertStatement = con.prepareStatement("INSERT INTO \"tblStationLoadFactor\" VALUES (?, ?);");
                stationLoadFactorInsertStatement.setInt(1, id);
                stationLoadFactorInsertStatement.setString(2, description);
                stationLoadFactorInsertStatement.executeUpdate();
                stationLoadFactorInsertStatement.close();
            }
            
            queryStatement.close();
            
            // setval moves the sequence to the highest copied id, so after ids 1, 2 and 5 the next
            // default is 6; this is skipped when no row was copied.
            if (read) {  // Se è stato inserito qualcosa, aggiorna la sequence
                Statement setValStatement = con.createStatement();
                setValStatement.execute("SELECT setval('\"tblStationLoadFactor_IDStationLoadFactor_seq\"', MAX(\"IDStationLoadFactor\")) FROM public.\"tblStationLoadFactor\";");
                setValStatement.close();
            }
            

            Statement alterLocalitaStatement = con.createStatement();
            // The column is added without NOT NULL so that existing rows can be filled before that
            // constraint is set.
            alterLocalitaStatement.execute("ALTER TABLE \"tblLocalita\" ADD COLUMN \"IDStationLoadFactor\" integer;");
            alterLocalitaStatement.close();

            Statement localitaQuery = con.createStatement();
            ResultSet locations = localitaQuery.executeQuery("SELECT \"IDLocalita\", \"IDTipoLocalita\" FROM \"tblLocalita\"");
            while (locations.next()) {
                int id = locations.getInt(1);
                int idLinkType = locations.getInt(2);
                PreparedStatement locationUpdateStatement = con.prepareStatement("UPDATE \"tblLocalita\" SET \"IDStationLoadFactor\" = ? WHERE \"IDLocalita\" = ?;");
                // Each location gets its own type id; the foreign key added later only holds if
                // every such type was copied, since only types with a code of the chosen code type
                // are copied.
                locationUpdateStatement.setInt(1, idLinkType);
                locationUpdateStatement.setInt(2, id);
                locationUpdateStatement.executeUpdate();
                locationUpdateStatement.close();
            }

            localitaQuery.close();


            Statement notNullStatement = con.createStatement();
            // Set only after every row has a value, otherwise the ALTER fails on null rows.
            notNullStatement.execute("ALTER TABLE \"tblLocalita\" ALTER COLUMN \"IDStationLoadFactor\" SET NOT NULL;");
            notNullStatement.close();

            Statement constraintStatement = con.createStatement();
            constraintStatement.execute("ALTER TABLE \"tblLocalita\" ADD CONSTRAINT \"tblLocalita_IDStationLoadFactor_fkey\" FOREIGN KEY (\"IDStationLoadFactor\") REFERENCES \"tblStationLoadFactor\"(\"IDStationLoadFactor\");");
            constraintStatement.close();


            Statement renameStatement = con.createStatement();
            // Renaming keeps the stored values, so the old location-type ids are now read as
            // load-factor ids.
            renameStatement.execute("ALTER TABLE \"tblTDSMinimo\" RENAME COLUMN \"IDTipoLocalita\" TO \"IDStationLoadFactor\";");
            renameStatement.close();

            Statement renameHistoryStatement = con.createStatement();
            renameHistoryStatement.execute("ALTER TABLE \"tblTDSMinimo_Storico\" RENAME COLUMN \"IDTipoLocalita\" TO \"IDStationLoadFactor\";");
            renameHistoryStatement.close();


            Statement dropStatement = con.createStatement();
            // The old foreign key to the location types is dropped before the new one to
            // tblStationLoadFactor is added.
            dropStatement.execute("ALTER TABLE \"tblTDSMinimo\" DROP CONSTRAINT \"tblTDSMinimo_IDTipoLocalita_fkey\";");
            dropStatement.close();

            Statement newconstraintStatement = con.createStatement();
            newconstraintStatement.execute("ALTER TABLE \"tblTDSMinimo\" ADD CONSTRAINT \"tblTDSMinimo_IDStationLoadFactor_fkey\" FOREIGN KEY (\"IDStationLoadFactor\") REFERENCES \"tblStationLoadFactor\"(\"IDStationLoadFactor\");;");
            newconstraintStatement.close();
            
            terminaTransazione();
            
        } catch (SQLException e) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
            try {
                rollback();
                // After a failure the connection is closed, so the caller cannot reuse it.
                con.close();
            } catch (SQLException ex) {
                Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
            }
            return false;
        }

        return true;
    }

    // Inizia una transazione
    private void iniziaTransazione() throws SQLException {
        wasAutoCommit = con.getAutoCommit();
        con.setAutoCommit(false);
    }

    // Finisce la transazione
    private void terminaTransazione() throws SQLException {
        con.commit();
        con.setAutoCommit(wasAutoCommit);
    }

    // Annulla le modifiche fatte dopo l'inizio della transazione
    private void rollback() throws SQLException {
        con.rollback();
        con.setAutoCommit(wasAutoCommit);
    }
}
