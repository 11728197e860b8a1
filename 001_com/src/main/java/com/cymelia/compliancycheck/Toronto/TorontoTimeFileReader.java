/*
 * Reads one sheet of an Excel timetable workbook and turns its rows into service periods and
 * service hours collected in a TorontoTimeData. readData picks the sheet by the businessDay flag
 * and walks the rows from the third one. For each row it converts the start and end cells to
 * seconds after midnight with getTimeFromCell and moves times that pass midnight onto the next
 * day. Every comma-separated name in columns 2 to 5 is then given the window from one minute
 * before start to end. Rows marked "UP Express" are left out unless includeAll is set, and errors
 * carry the sheet name and the cell position reached.
 */
package com.cymelia.compliancycheck.Toronto;

import java.io.File;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class TorontoTimeFileReader {

    private File file;

    public TorontoTimeFileReader(File file) {
        this.file = file;
    }

    /**
     * i and j are boxed and start as null so the error handler can tell whether the loop had
     * reached a cell; they hold the current row and column index.
     */
    public TorontoTimeData readData(boolean businessDay, boolean includeAll) throws Exception {
        XSSFSheet sheet = null;
        Integer i = null;
        Integer j = null;
        XSSFWorkbook workbook = null;
        try {
            // The finally block reverts the workbook's package, which closes it without writing
            // anything back to the file.
            workbook = new XSSFWorkbook(file);
            String sheetName = businessDay ? "Business Day" : "Weekend Day";
            sheet = workbook.getSheet(sheetName);
            if (sheet == null)
                throw new Exception("Sheet " + sheetName + " not found");
            TorontoTimeData result = new TorontoTimeData();
            Integer lastEnd = null;
            // Rows 0 and 1 are skipped; the loop stops at the first missing row or after the
            // last row.
            i = 2;
            while (i <= sheet.getLastRowNum()) {
                Row row = sheet.getRow(i);
                if (row == null) {
                    break;
                }
                int start = getTimeFromCell(row.getCell(0));
                int end = getTimeFromCell(row.getCell(1));
                //se qualche orario è minore di quelli precedenti, è inteso che sia sul giorno successivo
                if (lastEnd != null) {
                    // Example: with lastEnd 84600 (23:30), a row 00:10–00:40 (600–2400) has start
                    // below lastEnd, so it becomes 87000–88800; a row 23:50–00:20 (85800–1200)
                    // keeps its start and only the end becomes 87600.
                    if (start < lastEnd) {
                        start += 24 * 3600;
                        end += 24 * 3600;
                    } else if (end < lastEnd) {
                        end += 24 * 3600;
                    }
                    // lastEnd keeps the smallest end seen so far rather than the latest, so each
                    // later row is compared with that earliest end.
                    lastEnd = Math.min(lastEnd, end);
                } else
                    lastEnd = end;
                // j is set before each cell read so that a failure on that cell is reported with
                // its column.
                j = 2;
                // A cell such as "A, B" yields two names; the spaces are trimmed when the names
                // are added.
                String[] inboundServicePeriods = row.getCell(j).getStringCellValue().split(",");
                j = 3;
                String[] outboundServicePeriods = row.getCell(j).getStringCellValue().split(",");
                j = 4;
                String[] inboundServiceHours = row.getCell(j).getStringCellValue().split(",");
                j = 5;
                String[] outboundServiceHours = row.getCell(j).getStringCellValue().split(",");
                j = 6;
                // The three checks run in order and stop at the first false one, so the seventh
                // cell is read as text only when the row has at least seven cells and that cell is
                // not blank.
                boolean notUpExpress = !(row.getPhysicalNumberOfCells() >= 7 && row.getCell(j).getCellType() != CellType.BLANK && row.getCell(j).getStringCellValue().equals("UP Express"));
                if (notUpExpress || includeAll) {
                    // Each window opens 60 seconds before start: start 25200 (07:00) and end 28800
                    // give 25140 to 28800.
                    for (int k = 0; k < inboundServicePeriods.length; k++)
                        result.addInboundServicePeriod(inboundServicePeriods[k].trim(), start - 60, end);
                    for (int k = 0; k < outboundServicePeriods.length; k++)
                        result.addOutboundServicePeriod(outboundServicePeriods[k].trim(), start - 60, end);
                    for (int k = 0; k < inboundServiceHours.length; k++)
                        result.addInboundServiceHour(inboundServiceHours[k].trim(), start - 60, end);
                    for (int k = 0; k < outboundServiceHours.length; k++)
                        result.addOutboundServiceHour(outboundServiceHours[k].trim(), start - 60, end);
                }
                i++;
            }
            return result;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            throw e;//sottoclasse di exception, dunque va catchata prima
        } catch (Exception e) {
            e.printStackTrace();
            // The position is added only once the sheet was found and a column was reached: the
            // sheet name, the label getIthLetter gives for j, then the row index i.
            if (sheet != null && i != null && j != null)
                throw new Exception(sheet.getSheetName() + " @ " + TorontoRequirementsFileReader.getIthLetter(j) + i + "-"
                        + e.getMessage());
            else
                throw e;
        } finally {
            if (workbook != null)
                workbook.getPackage().revert();
        }
    }

    //ritorna un orario sotto forma di numero di secondi dall'inizio del giorno (mezzanotte)
    static Integer getTimeFromCell(Cell cell) {
        // A numeric cell holds a fraction of a day, so 0.5 gives 0.5 × 86400 = 43200 (noon); the
        // cast drops any part of a second.
        if (cell.getCellType() == CellType.NUMERIC)
            return (int) (cell.getNumericCellValue() * 24 * 3600);
        String stringCellValue = cell.getStringCellValue();
        // A blank text cell gives null instead of a time.
        if (stringCellValue.trim().isEmpty())
            return null;
        // The text must contain exactly one colon: "7:30" gives 7×3600 + 30×60 = 27000, while
        // "7:30:00" splits into three parts and is rejected.
        String[] s = stringCellValue.split(":");
        if (s.length != 2)
            throw new IllegalArgumentException("Invalid time string " + stringCellValue);
        // Parse failures are turned into the same IllegalArgumentException as a malformed string.
        try {
            return Integer.parseInt(s[0]) * 3600 + Integer.parseInt(s[1]) * 60;
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid time string " + stringCellValue);
        }
    }

}
