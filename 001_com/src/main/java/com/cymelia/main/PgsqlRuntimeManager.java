/*
 * Locates and copies PostgreSQL client programs for the server's major version.
 * detectServerVersion asks a live server for its version, and RuntimeFolderNamer reduces that to a
 * folder name. defaultRuntimeDirectory maps the name to the usual bin path for the operating
 * system, and installRuntime copies that folder into the program's base directory.
 */
package com.cymelia.main;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

/** Trova i programmi PostgreSQL (pg_dump, pg_restore) della versione del server. */
final class PgsqlRuntimeManager {

    private PgsqlRuntimeManager() {
    }

    /** Cartella bin dell'installazione PostgreSQL di questa versione. */
    static String defaultRuntimeDirectory(String pgVersion) {
        // For "14.5" this gives C:\Program Files\PostgreSQL\14\bin on Windows and
        // /usr/lib/postgresql/14/bin elsewhere; "9.6.24" maps to folder 9.6.
        String ver = RuntimeFolderNamer.folderName(pgVersion);
        if (System.getProperty("os.name").toLowerCase().contains("win")) {
            return "C:\\Program Files\\PostgreSQL\\" + ver + "\\bin";
        }
        return "/usr/lib/postgresql/" + ver + "/bin";
    }

    /** @return la versione del server (SHOW server_version), null se non raggiungibile */
    static String detectServerVersion(String host, String port, String user, String password) {
        try {
            DriverManager.setLoginTimeout(5);
            String url = "jdbc:postgresql://" + host + ":" + (port == null ? "5432" : port) + "/postgres";
            try (Connection c = DriverManager.getConnection(url, user, password);
                 Statement st = c.createStatement();
                 ResultSet rs = st.executeQuery("SHOW server_version")) {
                return rs.next() ? rs.getString(1) : null;
            }
        } catch (Exception ex) {
            // Any failure, from an unreachable host to bad credentials, yields null instead of an
            // exception.
            return null;
        }
    }

    /** Copia in baseDir/pgbin{ver} i programmi dell'installazione PostgreSQL locale di quella versione. */
    static void installRuntime(String ver) {
        File source = new File(defaultRuntimeDirectory(ver));
        // ver is usually already a folder name, and folderName leaves it unchanged ("9.6" stays
        // "9.6"). "pgbin" is appended to baseDir with no separator.
        File target = new File(TrenoMain.baseDir + "pgbin" + ver);
        File[] files = source.listFiles();
        // A missing or unreadable source folder returns before the target folder is created.
        if (files == null) {
            return;
        }
        target.mkdirs();
        try {
            for (File f : files) {
                // Only regular files are copied, not subfolders. The first failed copy stops the
                // loop and is only logged.
                if (f.isFile()) {
                    Files.copy(f.toPath(), new File(target, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } catch (IOException ex) {
            System.err.println(ex);
        }
    }
}
