/*
 * Declares begin, commit and rollback; only commit and rollback may throw SQLException.
 */
package com.cymelia.transaction;

import java.sql.SQLException;

public interface TransactionControl {
    void begin();

    void commit() throws SQLException;

    void rollback() throws SQLException;
}
