/*
 * Holds one spreadsheet row of actual running data read through Apache POI: the service date,
 * train number, stop key, and scheduled and actual arrival and departure times. Instances are
 * built only by fromRow and never change after that. The natural ordering groups rows by date and
 * then by train, and orders each train's stops by scheduled departure. isSameTrain compares the
 * same two grouping keys, date and train number.
 */
package com.cymelia.importazioni.rhb;

import java.util.Date;
import java.util.Objects;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;

final class ImportaCircolatoDaRHBRiga implements Comparable<ImportaCircolatoDaRHBRiga> {

    /**
     * One shared formatter turns the train number and stop key cells into the text they display,
     * whatever the cell type.
     */
    private static final DataFormatter formatter;

    static {
        formatter = new DataFormatter();
    }

    private final Date date;
    private final String trainNumber;
    private final String stopKey;
    private final Date scheduledArrival;
    private final Date actualArrival;
    private final Date scheduledDeparture;
    private final Date actualDeparture;

    private ImportaCircolatoDaRHBRiga(
        Date date, String trainNumber, String stopKey,
        Date scheduledArrival, Date actualArrival,
        Date scheduledDeparture, Date actualDeparture
    ) {
        this.date = date;
        this.trainNumber = trainNumber;
        this.stopKey = stopKey;
        this.scheduledArrival = scheduledArrival;
        this.actualArrival = actualArrival;
        this.scheduledDeparture = scheduledDeparture;
        this.actualDeparture = actualDeparture;
    }

    /**
     * Column 0 must hold a date cell; columns 1 and 2 are read as display text, and columns 3 to 6
     * as optional times.
     */
    static ImportaCircolatoDaRHBRiga fromRow(Row row) {
        Date date = row.getCell(0).getDateCellValue();
        String trainNumber = formatter.formatCellValue(row.getCell(1));
        String stopKey = formatter.formatCellValue(row.getCell(2));
        Date scheduledArrival = getDateOrNull(row.getCell(3));
        Date actualArrival = getDateOrNull(row.getCell(4));
        Date scheduledDeparture = getDateOrNull(row.getCell(5));
        Date actualDeparture = getDateOrNull(row.getCell(6));
        return new ImportaCircolatoDaRHBRiga(
                date, trainNumber, stopKey,
                scheduledArrival, actualArrival,
                scheduledDeparture, actualDeparture
        );
    }

    /**
     * Returns a date only for a numeric cell with a date format; blank, missing or text cells give
     * null instead of an exception.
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

    public Date getActualArrival() {
        return actualArrival;
    }

    public Date getScheduledDeparture() {
        return scheduledDeparture;
    }

    public Date getActualDeparture() {
        return actualDeparture;
    }

    @Override
    public int compareTo(ImportaCircolatoDaRHBRiga o) {
        // Orders by date, then by train number as text, so train 10 sorts before train 9, then by
        // scheduled departure with nulls last. Example: one train's stops departing at 08:00, at
        // none and at 07:30 come out as 07:30, 08:00, none. Stop key and the other times are
        // ignored, so distinct stops can compare as 0.
        int compareDates = this.date.compareTo(o.date);
        if (compareDates != 0) return compareDates;
        int compareTrainNumbers = this.trainNumber.compareTo(o.trainNumber);
        if (compareTrainNumbers != 0) return compareTrainNumbers;
        if (this.scheduledDeparture == null && o.scheduledDeparture != null) return 1; // null scheduledDepartures go at the back
        if (this.scheduledDeparture != null && o.scheduledDeparture == null) return -1; // null scheduledDepartures go at the back
        if (this.scheduledDeparture == null && o.scheduledDeparture == null) return 0; // null scheduledDepartures are considered equal
        return this.scheduledDeparture.compareTo(o.scheduledDeparture);
    }

    public boolean isSameTrain(ImportaCircolatoDaRHBRiga o) {
        // True only for a non-null row with an equal date and train number; stops and times are
        // not compared.
        return o != null
                && Objects.equals(this.date, o.date)
                && Objects.equals(this.trainNumber, o.trainNumber);
    }
}
