/*
 * Holds one spreadsheet row of planned timetable data read through Apache POI: the service date,
 * train number, stop key, and scheduled arrival and departure. Instances are built only by fromRow
 * and never change after that. Rows are ordered by date, then train number, then scheduled
 * departure, and isSameTrain checks the first two of those keys.
 */
package com.cymelia.importazioni.rhb;

import java.util.Date;
import java.util.Objects;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;

final class ImportaPianificatoDaRHBRiga implements Comparable<ImportaPianificatoDaRHBRiga> {

    private static final DataFormatter formatter;

    static {
        formatter = new DataFormatter();
    }

    private final Date date;
    private final String trainNumber;
    private final String stopKey;
    private final Date scheduledArrival;
    private final Date scheduledDeparture;

    private ImportaPianificatoDaRHBRiga(
        Date date, String trainNumber, String stopKey,
        Date scheduledArrival, Date scheduledDeparture
    ) {
        this.date = date;
        this.trainNumber = trainNumber;
        this.stopKey = stopKey;
        this.scheduledArrival = scheduledArrival;
        this.scheduledDeparture = scheduledDeparture;
    }

    /**
     * Column 0 must hold a date cell; columns 1 and 2 are read as display text, column 3 as
     * arrival and column 5 as departure, while columns 4 and 6 are not read.
     */
    static ImportaPianificatoDaRHBRiga fromRow(Row row) {
        Date date = row.getCell(0).getDateCellValue();
        String trainNumber = formatter.formatCellValue(row.getCell(1));
        String stopKey = formatter.formatCellValue(row.getCell(2));
        Date scheduledArrival = getDateOrNull(row.getCell(3));
        Date scheduledDeparture = getDateOrNull(row.getCell(5));
        return new ImportaPianificatoDaRHBRiga(
                date, trainNumber, stopKey,
                scheduledArrival, scheduledDeparture
        );
    }

    /**
     * Returns a date only for a numeric cell with a date format; blank, missing or text cells give
     * null.
     */
    private static Date getDateOrNull(Cell cell) {
        if (cell != null && cell.getCellType() == CellType.NUMERIC && DateUtil.isCellDateFormatted(cell)) {
            return cell.getDateCellValue();
        }
        return null;
    }

    public Date getDate() {
        return date;
    }

    public String getTrainNumber() {
        return trainNumber;
    }

    public String getStopKey() {
        return stopKey;
    }

    public Date getScheduledArrival() {
        return scheduledArrival;
    }

    public Date getScheduledDeparture() {
        return scheduledDeparture;
    }

    @Override
    public int compareTo(ImportaPianificatoDaRHBRiga o) {
        // Train numbers compare as text, so train 10 sorts before train 9; within one train,
        // departures at 08:00, at none and at 07:30 are ordered 07:30, 08:00, none.
        int compareDates = this.date.compareTo(o.date);
        if (compareDates != 0) return compareDates;
        int compareTrainNumbers = this.trainNumber.compareTo(o.trainNumber);
        if (compareTrainNumbers != 0) return compareTrainNumbers;
        if (this.scheduledDeparture == null && o.scheduledDeparture != null) return 1; // null scheduledDepartures go at the back
        if (this.scheduledDeparture != null && o.scheduledDeparture == null) return -1; // null scheduledDepartures go at the back
        if (this.scheduledDeparture == null && o.scheduledDeparture == null) return 0; // null scheduledDepartures are considered equal
        return this.scheduledDeparture.compareTo(o.scheduledDeparture);
    }

    public boolean isSameTrain(ImportaPianificatoDaRHBRiga o) {
        // o must not be null, because its fields are read directly; only the date and train number
        // are compared.
        return Objects.equals(this.date, o.date)
                && Objects.equals(this.trainNumber, o.trainNumber);
    }
}
