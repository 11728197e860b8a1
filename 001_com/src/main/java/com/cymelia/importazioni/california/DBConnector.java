/*
 * Upserts actual-running deviations into the tblCircolato table, one train passage per call, over
 * a connection and scenario id given by the caller. The caller passes the row with its neighbours,
 * and those neighbours decide whether the row is the first or last passage of its train day. At
 * those ends, one side takes the value of the other. Each write runs with auto-commit off and is
 * committed at once, and the connection's earlier auto-commit setting is then restored.
 */
package com.cymelia.importazioni.california;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DBConnector {
    private Connection con;
    private int idScenario;

    public DBConnector(Connection con, int idScenario) {
        this.con = con;
        this.idScenario = idScenario;
    }

    /**
     * next and previous may be null; a null newData returns before the connection is touched.
     */
    void insertActualData(CaliforniaRow newData, CaliforniaRow next, CaliforniaRow previous) {
        try {
            if (newData == null)
                return;
            boolean autoCommit = con.getAutoCommit();
            // Auto-commit is turned off so that the commit below is explicit. The finally block
            // restores the value read just above, even on the early return.
            con.setAutoCommit(false);
            try {
                Integer differenzaArrivo = newData.getDifferenzaArrivo();
                Integer differenzaPartenza = newData.getDifferenzaPartenza();

                // At the first passage of a train day, the arrival deviation is replaced by the
                // departure one; for example, arrival 5 and departure 7 become 7 and 7.
                if (previous == null || !previous.isSameTrainDay(newData)) {
                    differenzaArrivo = differenzaPartenza;
                }

                // At the last passage, the departure takes the arrival value, which was already
                // replaced above if the row is also first. A lone row with arrival 5 and departure
                // 7 therefore ends as 7 and 7.
                if (next == null || !next.isSameTrainDay(newData))
                    differenzaPartenza = differenzaArrivo;

                // Nothing is written when both deviations end up null.
                if (differenzaArrivo == null && differenzaPartenza == null)
                    return;

                // Parameters 1 to 5 fill the insert, and 6 to 10 fill the update on a duplicate
                // train, passage and day with the same values. A repeated call for the same key
                // therefore overwrites the stored deviations.
                PreparedStatement st = con.prepareStatement("" +
                        "INSERT INTO \"tblCircolato\" (" +
                        "\"IDTreno\", " +
                        "\"Passaggio\", " +
                        "\"Giornata\", " +
                        "\"DifferenzaArrivo\", " +
                        "\"DifferenzaPartenza\"" +
                        ") VALUES (" +
                        "?, " +
                        "?, " +
                        "?, " +
                        "?, " +
                        "?" +
                        ")" +
                        "ON CONFLICT(\"IDTreno\", \"Passaggio\", \"Giornata\") DO UPDATE SET " +
                        "\"IDTreno\" = ?, " +
                        "\"Passaggio\"=?, " +
                        "\"Giornata\"=?, " +
                        "\"DifferenzaArrivo\"=?, " +
                        "\"DifferenzaPartenza\"=?;");
                st.setInt(1, newData.getIdTreno());
                st.setInt(6, newData.getIdTreno());
                st.setInt(2, newData.getPassaggio());
                st.setInt(7, newData.getPassaggio());
                st.setInt(3, newData.getGiornata());
                st.setInt(8, newData.getGiornata());
                // Null deviations are bound as SQL NULL in both halves of the statement.
                if (differenzaArrivo == null) {
                    st.setNull(4, Types.INTEGER);
                    st.setNull(9, Types.INTEGER);
                } else {
                    st.setInt(4, differenzaArrivo);
                    st.setInt(9, differenzaArrivo);
                }
                if (differenzaPartenza == null) {
                    st.setNull(5, Types.INTEGER);
                    st.setNull(10, Types.INTEGER);
                } else {
                    st.setInt(5, differenzaPartenza);
                    st.setInt(10, differenzaPartenza);
                }
                st.execute();
                con.commit();
                st.close();
            } catch (SQLException exception) {
                // Statement errors are logged and not rethrown, so the caller carries on with the
                // next row.
                Logger.getLogger("mainLogger").log(Level.SEVERE, null, exception);
            } finally {
                con.setAutoCommit(autoCommit);
            }
        } catch (SQLException ex) {
            // Errors reading or restoring auto-commit are logged and rethrown unchecked.
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
            throw new RuntimeException(ex);
        }
    }
}
