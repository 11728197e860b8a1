/*
 * Loads a gzip-compressed, tab-separated text file into the LOC and TLK tables on a SwingWorker
 * background thread, reporting progress and the final outcome to the frame. doInBackground can
 * first empty both tables, then reads the file once to count its lines and a second time to insert
 * rows, sending a percentage to the frame each time it changes. done then reads the Boolean result
 * and calls onImportFinished. Rows refused as duplicates are skipped silently, other insert errors
 * are printed and skipped, and any other failure ends the import with false.
 */
package com.cymelia.presentation.periodicita.listeners;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.zip.GZIPInputStream;

import javax.swing.SwingWorker;

import org.h2.jdbcx.JdbcDataSource;

class ImportWorker extends SwingWorker {
    private final JdbcDataSource dataSource;
    private final File file;
    private final SectionalRunningTimesFrame dialog;
    /**
     * When true, both tables are emptied before any row is read, so the import replaces the data
     * instead of adding to it.
     */
    private final boolean truncateFirst;

    public ImportWorker(SectionalRunningTimesFrame dialog, JdbcDataSource dataSource,
                        File file, boolean truncateFirst) {
        this.dataSource = dataSource;
        this.file = file;
        this.dialog = dialog;
        this.truncateFirst = truncateFirst;
    }

    @Override
    protected Object doInBackground() {
        try {
            Connection connection = dataSource.getConnection();

            if (truncateFirst) {
                dialog.onImportMessage("Srt.DeletingOldTimingLinks");
                connection.createStatement().executeUpdate("TRUNCATE TABLE TLK");

                dialog.onImportMessage("Srt.DeletingOldLocations");
                connection.createStatement().executeUpdate("TRUNCATE TABLE LOC");
            }

            // Both statements are prepared once and reused for every row, with only their
            // parameters changing.
            PreparedStatement locationInsertStatement = connection.prepareStatement(
                "INSERT INTO LOC (TIPLOC, NAME) VALUES (?,?)"
            );

            PreparedStatement timingLinkInsertStatement = connection.prepareStatement(
                "INSERT INTO TLK (ORIGINLOCATION, DESTINATIONLOCATION, RUNNINGLINECODE, " +
                    "TRACTIONTYPE, RAGAUGE, TRAILINGLOAD, SPEED, HALTONORIGIN, HALTONDESTINATION, " +
                    "RUNNINGTIME) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
            );

            int lines = 0;
            String ln;

            // The first pass only counts lines, giving the total the progress percentage is
            // measured against.
            try (BufferedReader lnr = new BufferedReader(new InputStreamReader(new GZIPInputStream(
                new FileInputStream(file)
            )))) {
                while ((ln = lnr.readLine()) != null) {
                    lines++;
                }
            }

            int curLine = 0;

            // The second pass opens the file again from the start, because the first reader has
            // been consumed and closed.
            try (BufferedReader lnr = new BufferedReader(new InputStreamReader(new GZIPInputStream(
                new FileInputStream(file)
            )))) {
                // -1 is never a computed percentage, so the first line always sends a progress
                // update.
                int lastPercent = -1;

                while ((ln = lnr.readLine()) != null) {
                    curLine++;

                    int percent = (int) Math.floor((double) curLine / (double) lines * 100);

                    if (percent != lastPercent) {
                        dialog.onImportProgress(percent);
                        lastPercent = percent;
                    }

                    // Fields are split on tabs, dropping any spaces around each tab; field 0 is
                    // the record type, lines of any other type are ignored, and field 1 is never
                    // read.
                    String[] pieces = ln.split(" *\t *");
                    switch (pieces[0]) {
                        case "LOC":
                            try {
                                // A LOC line with fewer than four fields throws outside the
                                // SQLException handler, which ends the whole import with false.
                                String tiploc = pieces[2];
                                String name = pieces[3];
                                locationInsertStatement.setString(1, tiploc);
                                locationInsertStatement.setString(2, name);
                                locationInsertStatement.execute();
                            } catch (SQLException e) {
                                // Exclude duplicate key exceptions
                                if (e.getErrorCode() != 23505) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        case "TLK":
                            try {
                                String originLocation = pieces[2];
                                String destinationLocation = pieces[3];
                                String runningLineCode = pieces[4];
                                String tractionType = pieces[5];
                                // An empty load or speed field is stored as -1, since these
                                // columns are NOT NULL; a non-numeric one throws and ends the
                                // import.
                                int trailingLoad = pieces[6].isEmpty() ? -1 : Integer.parseInt(pieces[6]);
                                int speed = pieces[7].isEmpty() ? -1 : Integer.parseInt(pieces[7]);
                                String ragauge = pieces[8];
                                // A halt flag is true only when its field is exactly "0"; any
                                // other text, an empty field included, gives false.
                                boolean haltOnOrigin = "0".equals(pieces[9]);
                                boolean haltOnDestination = "0".equals(pieces[10]);
                                // Field 13 holds the running time as text and is stored as whole
                                // minutes, see parseTime.
                                int runningTime = parseTime(pieces[13]);

                                // Parameter positions follow the INSERT's column list, which puts
                                // RAGAUGE before TRAILINGLOAD and SPEED, not the table's column
                                // order.
                                timingLinkInsertStatement.setString(1, originLocation);
                                timingLinkInsertStatement.setString(2, destinationLocation);
                                timingLinkInsertStatement.setString(3, runningLineCode);
                                timingLinkInsertStatement.setString(4, tractionType);
                                timingLinkInsertStatement.setString(5, ragauge);
                                timingLinkInsertStatement.setInt(6, trailingLoad);
                                timingLinkInsertStatement.setInt(7, speed);
                                timingLinkInsertStatement.setBoolean(8, haltOnOrigin);
                                timingLinkInsertStatement.setBoolean(9, haltOnDestination);
                                timingLinkInsertStatement.setInt(10, runningTime);
                                timingLinkInsertStatement.execute();
                            } catch (SQLException e) {
                                // Exclude duplicate key exceptions
                                if (e.getErrorCode() != 23505) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Runs on the Swing event thread after doInBackground returns; failing to obtain the result,
     * for example after cancellation, is reported as false.
     */
    @Override
    protected void done() {
        boolean success;

        try {
            success = (Boolean) get();
        } catch (Exception e) {
            success = false;
        }

        dialog.onImportFinished(success);
    }

    /**
     * Hours are read from after the first character up to the last three, and minutes from the
     * last two, e.g. "+01:30" gives 1 * 60 + 30 = 90. The first character and the one before the
     * minutes are skipped whatever they are; text shorter than five characters throws.
     */
    private int parseTime(String timeText) {
        int hours = Integer.parseInt(timeText.substring(1, timeText.length() - 3));
        int minutes = Integer.parseInt(timeText.substring(timeText.length() - 2));
        return hours * 60 + minutes;
    }
}
