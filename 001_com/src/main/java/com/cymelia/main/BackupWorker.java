/*
 * Runs a pg_dump backup off the event thread. It first reads the tool version and the server
 * version and stops with INVALID_VERSION if they do not match. Otherwise it runs the dump in
 * custom format and maps the exit code to a BackupResult. done(), which SwingWorker calls on the
 * event thread, hands the result to the dialog's onBackupFinished.
 */
package com.cymelia.main;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import javax.swing.SwingWorker;

/** Esegue pg_dump in un thread e comunica l'esito al dialogo di backup. */
class BackupWorker extends SwingWorker<BackupResult, Void> {

    private final BackupDatabaseDialog listener;
    private final String pgDumpPath;
    private final String backupFile;
    private final String databaseName;
    private final String host;
    private final String port;
    private final String user;
    private final String password;

    BackupWorker(BackupDatabaseDialog listener, String pgDumpPath, String backupFile, String databaseName, String host, String port, String user, String password) {
        this.listener = listener;
        this.pgDumpPath = pgDumpPath;
        this.backupFile = backupFile;
        this.databaseName = databaseName;
        this.host = host;
        // A null port falls back to the PostgreSQL default, so both the version check and the dump
        // get a concrete port.
        this.port = port == null ? "5432" : port;
        this.user = user;
        this.password = password;
    }

    @Override
    protected BackupResult doInBackground() {
        String serverVersion = PgsqlRuntimeManager.detectServerVersion(host, port, user, password);
        String toolVersion = "";
        try {
            Process p = new ProcessBuilder(pgDumpPath, "--version").start();
            try (BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                String line;
                while ((line = br.readLine()) != null) {
                    // Keeps the last word of the last output line; for "pg_dump (PostgreSQL) 14.5"
                    // the version is "14.5".
                    toolVersion = line.substring(line.lastIndexOf(' ') + 1);
                }
            }
        } catch (Exception ex) {
            return new BackupResult(BackupResult.Status.EXCEPTION_VERSION_VERIFICATION);
        }
        // If the server cannot be reached, the server version is null and isCompatible returns
        // false, so this path also reports INVALID_VERSION with "null" as a detail.
        if (!RuntimeFolderNamer.isCompatible(toolVersion, serverVersion)) {
            return new BackupResult(BackupResult.Status.INVALID_VERSION, toolVersion, String.valueOf(serverVersion));
        }
        try {
            ProcessBuilder pb = new ProcessBuilder(pgDumpPath, "--host", host, "--port", port, "--username", user, "--no-password",
                    "--format", "custom", "--file", backupFile, databaseName);
            pb.environment().put("PGPASSWORD", password);
            // Standard error is merged so one reader drains all output; reading it to the end
            // before waitFor keeps the process from blocking on a full pipe.
            pb.redirectErrorStream(true);
            Process p = pb.start();
            try (BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                String line;
                while ((line = br.readLine()) != null) {
                    System.err.println(line);
                }
            }
            return p.waitFor() == 0 ? new BackupResult(BackupResult.Status.SUCCESS) : new BackupResult(BackupResult.Status.ERROR_BACKUP);
        } catch (Exception ex) {
            return new BackupResult(BackupResult.Status.EXCEPTION_RESTORE);
        }
    }

    @Override
    protected void done() {
        try {
            // get() throws if doInBackground failed or the task was cancelled, and that case is
            // reported as EXCEPTION_GENERIC.
            listener.onBackupFinished(get());
        } catch (Exception ex) {
            listener.onBackupFinished(new BackupResult(BackupResult.Status.EXCEPTION_GENERIC));
        }
    }
}
