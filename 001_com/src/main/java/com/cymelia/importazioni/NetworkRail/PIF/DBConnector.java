package com.cymelia.importazioni.NetworkRail.PIF;

import com.cymelia.editor.DataAccess;

import java.sql.Connection;

/**
 * Adds no behaviour of its own; both constructors only pass their arguments to DataAccess.
 */
public class DBConnector extends DataAccess {

    public DBConnector(Connection con) {
        super(con);
    }

    public DBConnector(Connection con, int logenabledMask) {
        super(con, logenabledMask);
    }

}
