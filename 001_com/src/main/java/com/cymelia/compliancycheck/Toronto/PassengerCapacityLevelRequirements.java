/*
 * Loads passenger capacity requirements from an xlsx workbook into a map by year, line and
 * direction, plus the ordered set of stations found on each line. readData must run before the
 * getters. It resolves station names against the network localities by their description, and
 * period column titles against the inbound or outbound service periods of the time data. Each
 * numeric cell becomes one LivelloPasseggeri per time interval of its period.
 * getRequisitiPasseggeriLinea returns only the year given to the constructor, while
 * getNomiLineePerAnno accepts any year.
 */
package com.cymelia.compliancycheck.Toronto;

import com.cymelia.compliancycheck.LivelloPasseggeri;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.fondamentali.ParserLogFrame2;
import com.cymelia.strutture.IDatiLocalita;
import com.cymelia.strutture.IDatiTipoCodice;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Passenger capacity level requirements of each line, read from a workbook laid out like the
 * requirements file: one sheet per line and direction, named "Inbound LINE" or "Outbound LINE".
 * Row 0 holds the titles: a "Year" column, a "Station" column and one column per service period
 * of the time data; each cell below is the number of passengers the trains must be able to carry
 * at that station in that period, on sitting or standing places as the station type says.
 */
public class PassengerCapacityLevelRequirements {

    private final TorontoTimeData timeData;
    private final int anno;
    private final Map<IDatiLocalita, PassengerCapacityLevelStationType> mapStationTypes;
    private final InterfacciaOrario io;
    private final IDatiTipoCodice tipoCodice;
    private final ParserLogFrame2 log;

    /** Requirements by year, line and direction (true for inbound). */
    private final Map<Integer, Map<String, Map<Boolean, List<LivelloPasseggeri>>>> requisiti = new HashMap<>();
    /** Stations of each line, in the order of the sheets. */
    private final Map<String, Set<IDatiLocalita>> lineStations = new HashMap<>();

    public PassengerCapacityLevelRequirements(TorontoTimeData timeData, String phaseIdentifier, int anno,
            Map<IDatiLocalita, PassengerCapacityLevelStationType> mapStationTypes, InterfacciaOrario io,
            IDatiTipoCodice tipoCodice, ParserLogFrame2 log) {
        this.timeData = timeData;
        this.anno = anno;
        this.mapStationTypes = mapStationTypes;
        this.io = io;
        this.tipoCodice = tipoCodice;
        this.log = log;
    }

    public void readData(File file) throws IOException, InvalidFormatException {
        Map<String, IDatiLocalita> stationsByName = new HashMap<>();
        // Names are locality descriptions for the given code type; if two localities share a
        // description, the one put last wins.
        for (IDatiLocalita l : io.getDatiRete().getMapLocalita().values())
            stationsByName.put(l.getDescrizione(tipoCodice), l);

        try (XSSFWorkbook wb = new XSSFWorkbook(file)) {
            for (int i = 0; i < wb.getNumberOfSheets(); i++) {
                XSSFSheet sheet = wb.getSheetAt(i);
                String sheetName = sheet.getSheetName().trim();
                // The case-insensitive prefix includes the trailing space, so the 8 and 9 below
                // are the lengths of "inbound " and "outbound "; e.g. "Outbound L1" gives line
                // "L1".
                boolean isInbound = sheetName.toLowerCase().startsWith("inbound ");
                if (!isInbound && !sheetName.toLowerCase().startsWith("outbound "))
                    continue; //other sheets are ignored
                String lineID = sheetName.substring(isInbound ? 8 : 9).trim();

                //identify columns
                Row titles = sheet.getRow(0);
                if (titles == null)
                    continue;
                Integer yearCol = null;
                Integer stationCol = null;
                // The TreeMap keeps period columns in sheet order, which fixes the order in which
                // each row's requirements are added.
                Map<Integer, TorontoTimeSet> periodCols = new TreeMap<>();
                for (int col = 0; col < titles.getLastCellNum(); col++) {
                    Cell cell = titles.getCell(col);
                    // Title cells that are not text are skipped, so the year and station columns
                    // need text headers to be found.
                    if (cell == null || cell.getCellType() != CellType.STRING)
                        continue;
                    String columnName = cell.getStringCellValue().trim();
                    if (columnName.equalsIgnoreCase("year"))
                        yearCol = col;
                    else if (columnName.equalsIgnoreCase("station"))
                        stationCol = col;
                    else {
                        // Periods are looked up only in the sheet's direction, so a name known
                        // only as an inbound period is logged and skipped in an outbound sheet.
                        TorontoTimeSet periodo = isInbound ? timeData.getInboundServicePeriodByName(columnName) : timeData.getOutboundServicePeriodByName(columnName);
                        if (periodo == null)
                            log.logMessage("Unknown service period " + columnName + " found in sheet " + sheetName + ". The corresponding column will be skipped.");
                        else
                            periodCols.put(col, periodo);
                    }
                }
                if (yearCol == null || stationCol == null) {
                    log.logMessage("Unable to determine year and station columns in sheet " + sheetName + ". The entire sheet will be skipped.");
                    continue;
                }

                // The station set is created as soon as the sheet's columns are found, even if no
                // row yields a station, and both direction sheets of a line add to the same set.
                Set<IDatiLocalita> stations = lineStations.computeIfAbsent(lineID, k -> new LinkedHashSet<>());
                for (int rIndex = 1; rIndex <= sheet.getLastRowNum(); rIndex++) {
                    Row row = sheet.getRow(rIndex);
                    if (row == null)
                        continue;
                    Integer year = getInteger(row.getCell(yearCol));
                    Cell cellStation = row.getCell(stationCol);
                    // Rows with no readable year or no text station name are skipped without a log
                    // message.
                    if (year == null || cellStation == null || cellStation.getCellType() != CellType.STRING)
                        continue;
                    IDatiLocalita station = stationsByName.get(cellStation.getStringCellValue().trim());
                    if (station == null) {
                        log.logMessage("Station name " + cellStation.getStringCellValue() + " from sheet " + sheetName + " not found: corresponding requirements will not be verified");
                        continue;
                    }
                    stations.add(station);
                    // A station with no type in the map gives null, which is not STANDING, so it
                    // counts as sitting.
                    boolean standing = mapStationTypes.get(station) == PassengerCapacityLevelStationType.STANDING;
                    // The year comes from each row, so one sheet can hold several years; the
                    // direction key comes from the sheet name.
                    List<LivelloPasseggeri> livelli = requisiti.computeIfAbsent(year, k -> new HashMap<>())
                            .computeIfAbsent(lineID, k -> new HashMap<>()).computeIfAbsent(isInbound, k -> new ArrayList<>());
                    for (Map.Entry<Integer, TorontoTimeSet> e : periodCols.entrySet()) {
                        Integer passeggeri = getInteger(row.getCell(e.getKey()));
                        if (passeggeri == null)
                            continue;
                        // One requirement per time interval of the period; e.g. a period with two
                        // intervals and 300 passengers adds two entries, each with 300.
                        for (TorontoTimePeriod periodo : e.getValue().getListaOre())
                            livelli.add(new LivelloPasseggeri(station.getDescrizione(tipoCodice), e.getValue().getName(),
                                    periodo.getInizio(), periodo.getFine(), passeggeri, standing, isInbound));
                    }
                }
            }
        }
    }

    /** A number in the cell, or null for a blank or unreadable cell. */
    private static Integer getInteger(Cell cell) {
        if (cell == null)
            return null;
        // Numeric cells are truncated toward zero, so 12.9 becomes 12.
        if (cell.getCellType() == CellType.NUMERIC)
            return (int) cell.getNumericCellValue();
        if (cell.getCellType() == CellType.STRING) {
            try {
                // Text is parsed after trimming; anything that is not an integer, such as "12.5",
                // gives null.
                return Integer.parseInt(cell.getStringCellValue().trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /** The lines with requirements in the given year, sorted by name. */
    public Set<String> getNomiLineePerAnno(int year) {
        Map<String, Map<Boolean, List<LivelloPasseggeri>>> linee = requisiti.get(year);
        // Returns a new sorted copy, so changing it leaves the stored lines untouched; an unknown
        // year gives an empty set.
        return linee == null ? new TreeSet<>() : new TreeSet<>(linee.keySet());
    }

    /** The requirements of the line in one direction, for the year given at construction. */
    public List<LivelloPasseggeri> getRequisitiPasseggeriLinea(String nomeLinea, boolean inbound) {
        Map<String, Map<Boolean, List<LivelloPasseggeri>>> linee = requisiti.get(anno);
        if (linee == null || !linee.containsKey(nomeLinea) || !linee.get(nomeLinea).containsKey(inbound))
            return new ArrayList<>();
        // Returns the stored list itself, so a caller adding to it changes the loaded
        // requirements; a missing year, line or direction gives a fresh empty list instead.
        return linee.get(nomeLinea).get(inbound);
    }

    public Set<IDatiLocalita> getLineStations(String nomeLinea) {
        // An unknown line gives a new empty set that is not stored in the map.
        return lineStations.getOrDefault(nomeLinea, new LinkedHashSet<>());
    }
}
