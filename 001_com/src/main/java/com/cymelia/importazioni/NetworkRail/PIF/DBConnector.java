package com.cymelia.importazioni.NetworkRail.PIF;

import com.cymelia.editor.ScenarioRepository;

import java.sql.Connection;

/**
 * Adds no behaviour of its own; both constructors only pass their arguments to ScenarioRepository.
 */
public class DBConnector extends ScenarioRepository {

    public DBConnector(Connection con) {
        super(con);
    }

    public DBConnector(Connection con, int logenabledMask) {
        super(con, logenabledMask);
    }

}
