/*
 * Restores a pg_restore archive into a newly created PostgreSQL database in the background and
 * reports a RestoreResult to the dialog. doInBackground works in order: it lists the archive to
 * detect an unreadable dump version, compares the server version with the pg_restore tool's
 * version, creates the target database, then runs pg_restore into it and scans its output. Each
 * failing step returns its own status and skips the rest. Once the database exists, a failed
 * restore drops it again, and done hands the result to onRestoreFinished.
 */
package com.cymelia.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingWorker;

public class DatabaseRestoreWorker extends SwingWorker {
    
    private final RestoreDatabaseDialog listener;
    private final String pgRestorePath;
    private final String dumpFile;
    private final String databaseName;
    private final String host;
    private final String port;
    private final String user;
    private final String password;
    
    public DatabaseRestoreWorker(RestoreDatabaseDialog listener, String pgRestorePath, String dumpFile, String databaseName, String host, String port, String user, String password) {
        this.listener = listener;
        this.pgRestorePath = pgRestorePath;
        this.dumpFile = dumpFile;
        this.databaseName = databaseName;
        this.host = host;
        // A null port falls back to 5432, the PostgreSQL default, which both JDBC URLs and the
        // restore command then use.
        this.port = port==null? "5432" : port;
        this.user = user;
        this.password = password;
    }
    
    @Override
    protected Object doInBackground() throws IOException, InterruptedException {
        
        Process p;
        String dump_version = "";
        ProcessBuilder pb;
        //start to find out what is the dump_version
        pb = new ProcessBuilder(this.pgRestorePath, "--list", this.dumpFile);
        // Merges stderr into stdout so the archiver's error line reaches the same reader as the
        // listing.
        pb.redirectErrorStream(true);
        p = pb.start();
        
        // The first pattern takes the version from the listing header; the second catches the
        // error pg_restore prints when it cannot read that version.
        Pattern dump_version_pattern = Pattern.compile("^;     Dump Version: (.+)$");
        Pattern unsupported_version_pattern = Pattern.compile("^pg_restore: \\[archiver\\] unsupported version \\((.+)\\) in file header$");

        
        try ( BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            String line;
            while ((line = br.readLine())!=null) {
                Matcher unsupported_version_matcher = unsupported_version_pattern.matcher(line);
                if (unsupported_version_matcher.matches()) {
                    dump_version = unsupported_version_matcher.group(1);
                }
                
                Matcher dump_version_matcher = dump_version_pattern.matcher(line);
                if (dump_version_matcher.matches()) {
                    dump_version = dump_version_matcher.group(1);
                }
            }
        }
        
        // Exit code 1 is taken as an unreadable archive. dump_version then holds the last version
        // matched, or stays empty if no line matched.
        if (p.waitFor() == 1) {
            return new RestoreResult(RestoreStatus.UNSUPPORTED_DUMP_VERSION, dump_version);
        }
        
        Connection conn = null;
        Statement st = null;
        boolean checked = false;
        boolean done = false;
        RestoreResult restore_result = null;
        
        try {
            //start to create the destination DB
            DriverManager.setLoginTimeout(5);
            Class.forName("org.postgresql.Driver");
            String serverUrl = "jdbc:postgresql://" + this.host + ":" + this.port + "/postgres";
            // Connects to the postgres database because the target database does not exist yet.
            conn = DriverManager.getConnection(serverUrl + "?ssl=true&sslmode=allow", this.user, this.password);
            st = conn.createStatement();
            ResultSet rs = st.executeQuery("SHOW server_version");
            String target_version = null;
            if (rs.next()) {
                target_version = rs.getString(1);
            }
            
            p = new ProcessBuilder(this.pgRestorePath, "--version").start();
            String source_version = "";
            try ( BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                String line;
                while ((line = br.readLine())!=null) {
                    // Keeps the last space-separated token of the last output line, so "pg_restore
                    // (PostgreSQL) 15.4" yields "15.4".
                    source_version = line.split(" ")[line.split(" ").length - 1];
                }
            }
            
            // An incompatible pair leaves checked false and records both versions for the dialog,
            // so no database is created.
            if (RuntimeFolderNamer.isCompatible(source_version, target_version)) {
                checked = true;
            } else {
                restore_result = new RestoreResult(RestoreStatus.INVALID_VERSION, source_version, target_version);
            }
            
            if (checked) {
                st.executeUpdate("CREATE DATABASE \"" + escapeIdentifier(this.databaseName) + "\"");
                done = true;
            }
        } catch (Exception ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
            restore_result = new RestoreResult(RestoreStatus.EXCEPTION_DB_CREATION);
        } finally {
            // Either handle can still be null when an earlier step threw; the resulting exception
            // is swallowed like any failure to close.
            try {
                st.close();
            } catch (Exception ex) {
            }
            try {
                conn.close();
            } catch (Exception ex) {
            }
        }

        //if we got an abnormal result then exit
        if (restore_result != null) {
            return restore_result;
        }

        if (!done) {
            return new RestoreResult(RestoreStatus.FAILED_DB_CREATION);
        }

        //start to restore the DATABASE backup
        try {
            // -c with --if-exists drops each object before recreating it without erroring on
            // absent ones. --no-password makes pg_restore read the password from PGPASSWORD
            // instead of prompting.
            pb = new ProcessBuilder(this.pgRestorePath, "--host", this.host, "--port", this.port==null? "5432" : this.port, "--username", this.user, "--no-password",   "-c", "--if-exists", "--no-privileges", "--no-owner", "--dbname", this.databaseName, this.dumpFile);
            pb.environment().put("PGPASSWORD", this.password);
            pb.redirectErrorStream(true);
            p = pb.start();
            
            List<String> errors = new ArrayList<>();
            List<String> create_alter_table_errors = new ArrayList<>();
            int ignored = 0;
            Pattern error_matcher = Pattern.compile("^pg_restore: error: (.+)$");
            Pattern table_matcher = Pattern.compile("^Command was: (CREATE|ALTER) TABLE (.+)$");
            Pattern ignored_matcher = Pattern.compile("^pg_restore: warning: errors ignored on restore: ([0-9]+)$");
            
            try ( BufferedReader restore_output_reader = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                String line;
                while ((line = restore_output_reader.readLine())!=null) {
                    // Echoes every line to standard error, because only a status, not the log,
                    // goes back to the dialog.
                    System.err.println(line);
                    Matcher m = error_matcher.matcher(line);
                    if (m.matches()) {
                        errors.add(m.group(1));
                    }
                    if (table_matcher.matcher(line).matches()) {
                        create_alter_table_errors.add(line);
                    }
                    m = ignored_matcher.matcher(line);
                    if (m.matches()) {
                        ignored = Integer.parseInt(m.group(1));
                    }
                }
            }
            
            // Fails on a nonzero exit with fewer ignored errors than error lines, or on any echoed
            // CREATE or ALTER TABLE command. Example: exit 1 with 3 error lines and "errors
            // ignored on restore: 3" passes, but one "Command was: CREATE TABLE" line fails.
            if (((p.waitFor() > 0) && (ignored < errors.size())) || ((create_alter_table_errors.size() > 0))) {
                dropDatabase(this.databaseName, this.host, this.user, this.password);
                return new RestoreResult(RestoreStatus.ERROR_RESTORE);
            }
        } catch (Exception ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
            dropDatabase(this.databaseName, this.host, this.user, this.password);
            return new RestoreResult(RestoreStatus.EXCEPTION_RESTORE);
        }

        return new RestoreResult(RestoreStatus.SUCCESS);
        
    }
    
    /**
     * Uses its own connection to the postgres database and swallows every error, so a failed drop
     * leaves the database in place without notice.
     */
    private void dropDatabase(String databaseName, String host, String user, String password) {
        try {
            DriverManager.setLoginTimeout(5);
            Class.forName("org.postgresql.Driver");
            String serverUrl = "jdbc:postgresql://" + host + ":" + this.port + "/postgres";
            Connection c = DriverManager.getConnection(serverUrl + "?ssl=true&sslmode=allow", user, password);
            Statement dropdb_st = c.createStatement();
            dropdb_st.execute("DROP DATABASE \"" + escapeIdentifier(databaseName) + "\"");
            dropdb_st.close();
            c.close();
        } catch (Exception ex) {
        }
    }
    
    /** doubles the double quotes so the name stays inside a quoted SQL identifier */
    private static String escapeIdentifier(String name) {
        return name == null ? null : name.replace("\"", "\"\"");
    }
    
    @Override
    protected void done(){
        try {
            // Runs on the event dispatch thread. get rethrows any exception from doInBackground,
            // and that case is reported as EXCEPTION_GENERIC.
            this.listener.onRestoreFinished((RestoreResult) this.get());
        } catch (Exception ex) {
            this.listener.onRestoreFinished(new RestoreResult(RestoreStatus.EXCEPTION_GENERIC));
        }
    }
}
