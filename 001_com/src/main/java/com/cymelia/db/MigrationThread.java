/*
 * Runs Flyway's migrate on a SwingWorker background thread and hands the outcome to
 * DBMigration.migrationDone on the Swing event thread. A FlywayException is returned as the
 * result, not thrown, and done passes it, or any failure of get, on, with null meaning success.
 */
package com.cymelia.db;

import javax.swing.SwingWorker;

import org.flywaydb.core.Flyway;
import org.flywaydb.core.api.FlywayException;

class MigrationThread extends SwingWorker {

    private DBMigration parent;
    private Flyway flyway;
    
    MigrationThread(DBMigration parent,Flyway flyway) {
        this.parent = parent;
        this.flyway = flyway;
    }

    @Override
    protected Object doInBackground() {
        try {
            flyway.migrate();
            return null;
        } catch (FlywayException ex) {
            ex.printStackTrace();
            return ex;
        }
    }

    @Override
    protected void done() {
        Exception ex = null;
        try {
            ex=(FlywayException)get();
        } catch (Exception ex1) {
            ex=ex1;
        }
        parent.migrationDone(ex);
    }
    
}
