package com.cymelia.main;

/** Nomi delle cartelle dei programmi PostgreSQL, per versione principale. */
final class RuntimeFolderNamer {

    private RuntimeFolderNamer() {
    }

    /** Versione principale: "14" per "14.5", "9.6" per "9.6.24". */
    static String folderName(String version) {
        if (version == null) {
            return "";
        }
        String[] parts = version.trim().split("[^0-9]+");
        // Only 9.x releases keep the minor number: "9.6.24" gives "9.6", but "14.5" gives "14". A
        // leading non-digit gives an empty first part.
        if (parts.length > 1 && parts[0].equals("9")) {
            return parts[0] + "." + parts[1];
        }
        return parts[0];
    }

    /** pg_restore/pg_dump servono un server della stessa versione principale o precedente. */
    static boolean isCompatible(String toolVersion, String serverVersion) {
        try {
            // Compared as numbers so "9.6" ranks below "10". A null or unparsable version gives
            // false.
            return Double.parseDouble(folderName(toolVersion)) >= Double.parseDouble(folderName(serverVersion));
        } catch (NumberFormatException | NullPointerException e) {
            return false;
        }
    }
}
