/*
 * Reads a requirements workbook and turns it into per-line requirement sets for inbound trips
 * (from a station to the datiUnionStation location) and outbound trips (the reverse). readData
 * walks the sheets in workbook order. A "Frequencies" sheet fills a map from hourly frequency to
 * journey spacing. Depending on isRegularTrains, it then reads either direction-specific
 * stop-count sheets, or "FR" frequency sheets and "MD" maximum-duration sheets, matching headers
 * against named service periods in timeData and station names against the lookup in io. Sheet
 * order matters: the Frequencies sheet must precede FR sheets, and an MD sheet reuses and reads
 * the raw requirements that an earlier FR sheet with the same line ID built. Afterwards, stations
 * claimed by more than one line are removed from every such line, and callers read the results
 * through the two getters.
 */
package com.cymelia.compliancycheck.Toronto;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.compliancycheck.DurataMassima;
import com.cymelia.compliancycheck.FrequenzaServizio;
import com.cymelia.compliancycheck.NumeroFermate;
import com.cymelia.format.TimeFormatter;
import com.cymelia.fondamentali.ParserLogFrame2;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.IDatiLocalita;
import com.cymelia.strutture.IDatiTipoCodice;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Each instance is bound to one file and to the filters given to the constructor; the two result
 * maps are filled only by readData.
 */
public class TorontoRequirementsFileReader {

    private File file;
    /**
     * Source of named service periods, looked up by name separately for the inbound and the
     * outbound direction.
     */
    private TorontoTimeData timeData;
    /**
     * Searched for in the lower-cased row-0 header of each FR and MD column, and only matching
     * columns produce requirements; because only the header is lower-cased, an identifier
     * containing upper-case letters never matches.
     */
    private String phaseIdentifier;
    /**
     * Selects the sheet layout: false reads per-direction stop-count sheets, true reads FR and MD
     * sheets; the Frequencies sheet is read in both cases.
     */
    private boolean isRegularTrains;
    /**
     * Provides the station lookup used to turn a sheet's station name into an ID for the
     * tipoCodice code type, and that ID into a DatiLocalita.
     */
    private InterfacciaOrario io;
    /**
     * Code type used both to look up station names and to produce the getDescrizione strings
     * stored in every requirement.
     */
    private IDatiTipoCodice tipoCodice;
    /**
     * Fixed end of every requirement built here: the destination for inbound requirements and the
     * origin for outbound ones.
     */
    private IDatiLocalita datiUnionStation;
    private int giornata;
    /**
     * Compared with the "days restriction" row of FR sheets: columns marked "business" are read
     * only when true, columns marked "weekend" only when false.
     */
    private boolean isCheckBusinessDay;
    /**
     * Hour at which the 24-hour window for time-banded duration requirements starts; passed on as
     * dayBreakHour.
     */
    private int oraInizioGiornata;
    /**
     * Receives a message for every cell, column or sheet that is skipped; reading continues after
     * each message.
     */
    private ParserLogFrame2 log;

    /**
     * Keyed by line ID; only requirement sets that report isRequisitiDefiniti are stored, and a
     * later sheet with the same line ID replaces an earlier entry.
     */
    private Map<String, TorontoLineRequirements> mapInboundRequirements;
    private Map<String, TorontoLineRequirements> mapOutboundRequirements;
    /**
     * Maps an hourly frequency to the maximum spacing handed to FrequenzaServizio; a TreeMap so
     * getJourneyFrequency can find the largest key.
     */
    private TreeMap<Float, Float> mapJourneyFrequencies;

    /**
     * Used only to print seconds-of-day values in console and log messages.
     */
    private TimeFormatter timeFormatter = new TimeFormatter("HH:mm:ss");

    /**
     * Only stores its arguments and creates empty maps; no file is read until readData is called.
     */
    public TorontoRequirementsFileReader(File requirementsFile, TorontoTimeData timeData, String phaseIdentifier, boolean isRegularTrains, InterfacciaOrario io, IDatiTipoCodice tipoCodice, IDatiLocalita datiUnionStation, int giornata, boolean isCheckBusinessDay, int oraInizioGiornata, ParserLogFrame2 log) {
        this.file = requirementsFile;
        this.timeData = timeData;
        this.phaseIdentifier = phaseIdentifier;
        this.isRegularTrains = isRegularTrains;
        this.io = io;
        this.tipoCodice = tipoCodice;
        this.datiUnionStation = datiUnionStation;
        this.giornata = giornata;
        this.isCheckBusinessDay = isCheckBusinessDay;
        this.oraInizioGiornata = oraInizioGiornata;
        this.log = log;

        mapInboundRequirements = new HashMap<>();
        mapOutboundRequirements = new HashMap<>();
        mapJourneyFrequencies = new TreeMap<>();
    }

    /**
     * Reads every sheet, fills the two requirement maps, then removes shared stations; any
     * exception is printed and rethrown, and the workbook package is reverted either way.
     */
    public void readData() throws IOException, InvalidFormatException {
        XSSFWorkbook wb = null;
        try {
            // Opening from a File can throw InvalidFormatException; the finally block below
            // releases the package.
            wb = new XSSFWorkbook(file);
            for(int i = 0; i < wb.getNumberOfSheets(); i++) {
                XSSFSheet sheet = wb.getSheetAt(i);
                // The name match is exact and case-sensitive. Row 0 is a header, and reading stops
                // at the first row whose first two cells are not both numeric.
                if(sheet.getSheetName().equals("Frequencies")) {
                    //journey frequency mapping
                    for(int j = 1; j < sheet.getPhysicalNumberOfRows(); j++) {
                        Row row = sheet.getRow(j);
                        if(row.getCell(0).getCellType() != CellType.NUMERIC ||
                                row.getCell(1).getCellType() != CellType.NUMERIC)
                            break;
                        // Keys are stored as float and later matched exactly; a repeated frequency
                        // overwrites the earlier row's spacing.
                        mapJourneyFrequencies.put((float)row.getCell(0).getNumericCellValue(),(float)row.getCell(1).getNumericCellValue());
                    }
                } else if(!isRegularTrains) {
                	//irregular trains
                	String lineID;
                	boolean isInbound;
                	// A sheet named "ms" in any case and with surrounding spaces takes this
                	// branch.
                	boolean isMainLine = sheet.getSheetName().trim().toLowerCase().equals("ms");
                	if(isMainLine) {
                		//main line sheet: rows are only scanned, no requirements are created
                		System.out.println("*** Sheet " + sheet.getSheetName() + " ***");
                		// Rows are checked only until the first row with a missing or non-text
                		// station or frequency cell; nothing from them is stored.
                		for(int rIndex = 1; rIndex < sheet.getPhysicalNumberOfRows(); rIndex++) {
                			Row row = sheet.getRow(rIndex);
                			if(row == null)
                				break;
                			
                			Cell cellStation = row.getCell(0);
                			Cell cellInboundFrequency = row.getCell(1);
                			if(cellStation == null || cellInboundFrequency == null ||
                					cellStation.getCellType() != CellType.STRING ||
                					cellInboundFrequency.getCellType() != CellType.STRING)
                				break;
                		}
                		
                	} else {
	                	// Any sheet not starting with "inbound" (case-insensitive) is treated as
	                	// outbound.
	                	isInbound = sheet.getSheetName().trim().toLowerCase().startsWith("inbound");
	                	// The prefix length includes the following space: "Inbound LW" gives
	                	// substring(8) = "LW", and "Outbound LW" gives substring(9) = "LW".
	                	lineID = sheet.getSheetName().trim().substring(isInbound ? 8 : 9);
	                	
	                	System.out.println("*** Sheet " + sheet.getSheetName() + " ***");
	                	
	                	//identify columns
	                	Integer stationCol = null;
	                	Map<Integer, String> timePeriodCols = new TreeMap<>();
	                    // Header cells before the station column are candidate service-period
	                    // columns, so the station column must come after them.
	                    for (int col = 0; col < sheet.getRow(0).getPhysicalNumberOfCells(); col++) { //first row is titles
	                        Cell cell = sheet.getRow(0).getCell(col);
	                        if (cell == null)
	                            continue;
	
	                        String columnName = cell.getStringCellValue();
	                        if (columnName.toLowerCase().trim().equals("station")) {
	                            stationCol = col;
	                            break; //columns after the station column are ignored
	                        }
	                        
	                        // A column is kept if its name is a period in either direction; the
	                        // direction-specific lookup further down drops it for the direction
	                        // where it is undefined.
	                        if(timeData.getInboundServicePeriodByName(columnName) == null && timeData.getOutboundServicePeriodByName(columnName) == null) {
	                        	log.logMessage("Unknown service period " + columnName + " found in sheet " + sheet.getSheetName() + ". The corresponding column will be skipped.");
	                        	continue;
	                        }
	                        timePeriodCols.put(col, columnName);
	                    }
	                    
	                    // The continue moves on to the next sheet, so no requirements come from a
	                    // sheet without a station header.
	                    if(stationCol == null) {
	                    	log.logMessage("Unable to determine station column in sheet " + sheet.getSheetName() + ". The entire sheet will be skipped.");
	                    	continue;
	                    }
	                    
	                    //get stations positions
	                	Map<Integer, DatiLocalita> mapStationRowsToLocalita = new TreeMap<>(); //sort by row number
	                	// The station list ends at the first row whose station cell is missing or
	                	// not text. Names not found are left out of the map, so their rows are
	                	// never read for requirements.
	                	for(int rIndex = 1; rIndex < sheet.getPhysicalNumberOfRows(); rIndex++) {
	                		Row row = sheet.getRow(rIndex);
	                		
	                		Cell cellStation = row.getCell(stationCol);
	                		if(cellStation == null || cellStation.getCellType() != CellType.STRING)
	                			break;
	                		
	                		String stationName = row.getCell(stationCol).getStringCellValue();
	                		
	                		// The name-to-ID map is fetched again for each row; the lookup key is
	                		// the raw cell text, untrimmed.
	                		Map<String,Integer> mapStationIds = io.getStationLookup().getIdLocalitaPerCodice(tipoCodice.getID());
	                		Integer stationId = mapStationIds.get(stationName); 
	                		if(stationId == null) {
	                			log.logMessage("Station name " + stationName + " from sheet " + sheet.getSheetName() + " not found: corresponding requirements will not be verified");
	                		} else {
	                			// Keying by row index in a TreeMap keeps stations in sheet order,
	                			// which is the order passed to TorontoLineRequirements.
	                			mapStationRowsToLocalita.put(rIndex, io.getStationLookup().getLocalita().get(stationId));
	                		}
	                	}
	                	
	                	//initialize service requirements
	                	TorontoLineRequirements lineRequirements = new TorontoLineRequirements(lineID, isInbound, new ArrayList<>(mapStationRowsToLocalita.values()));
	                	
	                	//process requirements
	                    for(int col : timePeriodCols.keySet()) {
	                        // Columns are visited in ascending index order because timePeriodCols
	                        // is a TreeMap.
	                        String timePeriodName = timePeriodCols.get(col);
	                        for(int rIndex : mapStationRowsToLocalita.keySet()) {
	                        	DatiLocalita localita = mapStationRowsToLocalita.get(rIndex);
	                        	
	                        	Cell cell = sheet.getRow(rIndex).getCell(col);
	                        	if(cell == null)
	                        		continue;
	                        	Integer numeroFermate;
	                        	// The numeric value is truncated, so 2.9 becomes 2 stops.
	                        	if(cell.getCellType() == CellType.NUMERIC) {
	                        		numeroFermate = (int)cell.getNumericCellValue();
	                        	} else if(cell.getCellType() == CellType.STRING) {
	                        		try {
	                        			// Text must be a whole number: "3" parses, while "3.5"
	                        			// fails and is logged.
	                        			numeroFermate = Integer.parseInt(cell.getStringCellValue());
	                        		} catch(Exception e) {
	                        			log.logMessage("Unable to process requirement at cell " + getIthLetter(col) + (rIndex+1) + " of sheet " + sheet.getSheetName() + ": could not parse value");
	                        			continue;
	                        		}
	                        	} else if(cell.getCellType() == CellType.BLANK) {
	                        		continue;
	                        	} else {
	                        		log.logMessage("Unable to process requirement at cell " + getIthLetter(col) + (rIndex+1) + " of sheet " + sheet.getSheetName() + ": unknown cell type");
	                        		continue;
	                        	}
	                        	
	                        	// A zero count means no requirement for this station and period.
	                        	if(numeroFermate == 0)
	                        		continue;
	                        	
	                        	//create time period requirements
	                        	TorontoTimeSet periodo;
	                        	if(isInbound)
	                        		periodo = timeData.getInboundServicePeriodByName(timePeriodName);
	                        	else
	                        		periodo = timeData.getOutboundServicePeriodByName(timePeriodName);

	                        	// Null here means the column names a period defined only for the
	                        	// other direction.
	                        	if(periodo == null)
	                        		continue;

	                        	// Each period in the set is split further, and every resulting
	                        	// sub-period gets its own NumeroFermate with the same count.
	                        	for(TorontoTimePeriod fullPeriodo : periodo.getListaOre()) {
		                        	for(TorontoTimePeriod subPeriodo : fullPeriodo.getHourlyPeriodsEveryHalfHourIfNotUnique()) {
			                            if(isInbound) {
			                                // Inbound runs from the row's station to
			                                // datiUnionStation, with the false/false flags; the
			                                // outbound branch swaps the ends and passes true/true.
			                                lineRequirements.addRequisito(new NumeroFermate(mapStationRowsToLocalita.get(rIndex).getDescrizione(tipoCodice), datiUnionStation.getDescrizione(tipoCodice), false, false, numeroFermate, subPeriodo.getInizio(), subPeriodo.getFine(), 0, false));
			                            } else {
			                                lineRequirements.addRequisito(new NumeroFermate(datiUnionStation.getDescrizione(tipoCodice), mapStationRowsToLocalita.get(rIndex).getDescrizione(tipoCodice), true, true, numeroFermate, subPeriodo.getInizio(), subPeriodo.getFine(), 0, false));
			                            }

			                            System.out.println("Frequency requirement at " + mapStationRowsToLocalita.get(rIndex).getDescrizione(tipoCodice) + " from " + timeFormatter.formatSecondOfDay(subPeriodo.getInizio()) + " to " + timeFormatter.formatSecondOfDay(subPeriodo.getFine()) + " is " + numeroFermate);
		                        	}
	                        	}
	                        }
	                    }
	                    
	                    // Lines without any requirement are not stored; a later sheet with the
	                    // same direction and line ID overwrites an earlier one.
	                    if(lineRequirements.isRequisitiDefiniti()) {
	                    	if(isInbound)
	                    		mapInboundRequirements.put(lineID, lineRequirements);
	                    	else
	                    		mapOutboundRequirements.put(lineID, lineRequirements);
	                    }
                	}
                } else {
                    // Case-sensitive prefix test; sheets matching neither "FR" nor "MD" are
                    // ignored.
                    if(sheet.getSheetName().startsWith("FR")) {
                        //read single sheet
                        System.out.println("*** Sheet " + sheet.getSheetName() + " ***");

                        // The length of the first space-separated word is the cut point: "FR LW"
                        // gives 2, so substring(2).trim() is "LW".
                        int indiceIQuestaRiga = sheet.getSheetName().split(" ")[0].length();
                        String lineIDTimetable = sheet.getSheetName().substring(indiceIQuestaRiga).trim();

                        Map<Integer, DatiLocalita> mapStationRowsToLocalita = new TreeMap<>(); //get rows for stations - sort by row number

                        Integer rowException, rowPeriodStart, rowPeriodEnd, rowServiceDays, rowDirection;

                        // Each metadata row stays null unless its keyword is found; the column
                        // loop reads only rows that were found.
                        rowException = rowPeriodStart = rowPeriodEnd = rowServiceDays = rowDirection = null;
                        // Row 0 holds the phase identifier of each column and row 1 the service
                        // period name; station and metadata rows lie below.
                        int firstRowToProcess = 0;

                        // Rows are scanned bottom-up from index getPhysicalNumberOfRows() - 1
                        // until a "period" or "phase" label, or a non-text label, stops the scan.
                        for(int j = sheet.getPhysicalNumberOfRows() - 1; j >= firstRowToProcess; j--) {
                        	if(sheet.getRow(j) == null)
                        		continue;
                            Cell cell = sheet.getRow(j).getCell(0);
                            if(cell.getCellType() == CellType.BLANK)
                                continue;
                            // A numeric or other non-text label in column 0 ends the scan, so
                            // stations above it are not read.
                            if(cell.getCellType() != CellType.STRING)
                            	break;
                            
                            boolean processed = false;
                            String cellValue = cell.getStringCellValue().trim().toLowerCase();

                            // Keywords are matched after trimming and lower-casing, so "Days
                            // Restriction " is recognised.
                            switch (cellValue) {
		                        case "exception":
		                            rowException = j;
		                            processed = true;
		                            break;
		                        case "period start restriction":
		                            rowPeriodStart = j;
		                            processed = true;
		                            break;
		                        case "period end restriction":
		                            rowPeriodEnd = j;
		                            processed = true;
		                            break;
		                        case "days restriction":
		                            rowServiceDays = j;
		                            processed = true;
		                            break;
		                        case "direction restriction":
		                            rowDirection = j;
		                            processed = true;
		                            break;	
		                        default:
		                        	break;
                            }

                            if(processed)
                                continue;

                            // The label row marks the top of the station block; rows above it are
                            // never examined.
                            if(cellValue.equals("period") || cellValue.equals("phase")) { //this contains the upper limit for reading
                                break;
                            }

                            //not one of the ones we know - then it is a station

                            Map<String,Integer> mapStationIds = io.getStationLookup().getIdLocalitaPerCodice(tipoCodice.getID());
                            // Unlike the keyword test, the station lookup uses the untrimmed,
                            // original-case cell text.
                            Integer stationId = mapStationIds.get(cell.getStringCellValue()); 
                            if(stationId == null) {
                            	log.logMessage("Station name " + cell.getStringCellValue() + " from sheet " + sheet.getSheetName() + " not found: corresponding requirements will not be verified");
                            } else {
                            	// Keyed by row so the TreeMap yields stations in top-to-bottom
                            	// order.
                            	mapStationRowsToLocalita.put(j, io.getStationLookup().getLocalita().get(stationId));
                            }
                        }

                        // MT holds inbound and TM outbound requirements for the same line ID and
                        // station list.
                        TorontoLineRequirements requisitiMT = new TorontoLineRequirements(lineIDTimetable, true, new ArrayList<>(mapStationRowsToLocalita.values()));
                        TorontoLineRequirements requisitiTM = new TorontoLineRequirements(lineIDTimetable, false, new ArrayList<>(mapStationRowsToLocalita.values()));

                        //read requirements for each service period (column)
                        int maxServicePeriodColToCycle = getLastColNumberToCycle(sheet, firstRowToProcess+1);
                        // Columns run from 1 to the last header column found; when column 1 fails
                        // the header test, the bound is 0 and no column is read.
                        for(int j = firstRowToProcess+1; j <= maxServicePeriodColToCycle; j++) {

                            //read requirement metadata
                            Set<String> exceptionServicePeriodNames = new HashSet<>();
                            // A text cell such as "A, B" yields the exception names {"A", "B"};
                            // non-text cells leave the set empty.
                            if (rowException != null) {
                                Cell cell = sheet.getRow(rowException).getCell(j);
                                if(cell != null && cell.getCellType() == CellType.STRING) {
                                    String[] alleExceptions = cell.getStringCellValue().split(",");
                                    for(String exception : alleExceptions)
                                        exceptionServicePeriodNames.add(exception.trim());
                                }
                            }

                            Integer periodStartRestriction = null;
                            // A blank start cell counts as no start restriction.
                            if (rowPeriodStart != null) {
                                Cell cell = sheet.getRow(rowPeriodStart).getCell(j);
                                if (cell != null && cell.getCellType() != CellType.BLANK)
                                    periodStartRestriction = TorontoTimeFileReader.getTimeFromCell(cell);
                            }

                            Integer periodEndRestriction = null;
                            if (rowPeriodEnd != null) {
                                XSSFCell cell = sheet.getRow(rowPeriodEnd).getCell(j);
                                // The end cell is read whenever it exists, even when blank.
                                if (cell != null) {
                                    periodEndRestriction = TorontoTimeFileReader.getTimeFromCell(cell);
                                }
                            }
                            
                            // Exactly one bound defined makes the column invalid, and the whole
                            // column is skipped; both or neither defined passes.
                            if((periodStartRestriction == null) ^ (periodEndRestriction == null)) {
                                log.logMessage("Invalid period restriction at column " + getIthLetter(j) + ": start time is " + (periodStartRestriction == null ? "not " : "") + "defined, while end time is " + (periodEndRestriction == null ? "not " : "") + "defined. Corresponding requirements will not be verified");
                                continue;
                        	}
                            
                            if (rowServiceDays != null) {
                                Cell cell = sheet.getRow(rowServiceDays).getCell(j);
                                if(cell != null && cell.getCellType() == CellType.STRING) {
                                	boolean skipService = false;
                                	switch(cell.getStringCellValue().trim().toLowerCase()) {
	                                	case "business":
	                                		// "business" columns are skipped unless business days
	                                		// are being checked; "weekend" columns are the
	                                		// reverse.
	                                		skipService = !isCheckBusinessDay;
	                                		break;
	                                	case "weekend":
	                                		skipService = isCheckBusinessDay;
	                                		break;
	                                	// An empty text cell applies the column to both kinds of
	                                	// day.
	                                	case "":
	                                		skipService = false;
	                                		break;
	                                	default:
	                                		// Any other text skips the column, after the message
	                                		// is logged.
	                                		skipService = true;
	                                		log.logMessage("Invalid days restriction value " + cell.getStringCellValue() + " at column " + getIthLetter(j) + ". Corresponding requirements will not be verified");
                                	}
                                	
                                	if(skipService)
                                		continue;
                                }
                            }

                            // Null means the column applies to both directions; true keeps only
                            // inbound and false only outbound.
                            Boolean isServiceDirectionMT = null;
                            if(rowDirection != null) {
                                Cell cell = sheet.getRow(rowDirection).getCell(j);
                                if(cell != null) {
                                	switch(cell.getStringCellValue().trim().toLowerCase()) {
		                            	case "inbound":
		                            		isServiceDirectionMT = true;
		                            		break;
		                            	case "outbound":
		                            		isServiceDirectionMT = false;
		                            		break;
		                            	case "":
		                            		break;
		                            	default:
		                            		log.logMessage("Invalid direction restriction value " + cell.getStringCellValue() + " at column " + getIthLetter(j) + ". Corresponding requirements will not be verified");
		                            		// This continue is inside the switch but targets the
		                            		// column loop, so an unknown direction value skips the
		                            		// whole column.
		                            		continue;
                                	}
                                }
                            }

                            String idProgettoProcesso = sheet.getRow(firstRowToProcess).getCell(j).getStringCellValue();

                            // Columns for other phases are skipped without a message.
                            if(idProgettoProcesso.toLowerCase().contains(phaseIdentifier)) {
                                //read the requirements for each line
                                String servicePeriodName = sheet.getRow(firstRowToProcess+1).getCell(j).getStringCellValue();

                                //read time period set
                                List<TorontoTimePeriod> serviceSetMT = new ArrayList<>(); //list of time periods for this requirement
                                List<TorontoTimePeriod> serviceSetTM = new ArrayList<>(); //list of time periods for this requirement
                                // An empty period name leaves both period lists empty, so the
                                // station cells are still parsed but produce no requirements.
                                if(!servicePeriodName.trim().isEmpty()) {
                                	// A literal range such as "7:00-9:30" takes priority over a
                                	// named period.
                                	TorontoTimePeriod explicitPeriod = getExplicitTimePeriod(servicePeriodName);
                                	if(explicitPeriod != null) {
                                		// The direction restriction is applied only to explicit
                                		// ranges; named periods are taken for whichever directions
                                		// define them.
                                		if(isServiceDirectionMT == null || isServiceDirectionMT == true)
                                			serviceSetMT.add(explicitPeriod);
                                		if(isServiceDirectionMT == null || isServiceDirectionMT == false)
                                			serviceSetTM.add(explicitPeriod);
                                	} else {
                                		TorontoTimeSet serviceSetMTApp = timeData.getInboundServicePeriodByName(servicePeriodName);
	                                    TorontoTimeSet serviceSetTMApp = timeData.getOutboundServicePeriodByName(servicePeriodName);
	                                    
	                                    // A name unknown in both directions skips the column
	                                    // without a message.
	                                    if(serviceSetMTApp == null && serviceSetTMApp == null) //this service period is not defined, skip
	                                    	continue;
	                                    
                                		if(serviceSetMTApp != null)
                                			serviceSetMT.addAll(serviceSetMTApp.getListaOre());
                                		if(serviceSetTMApp != null)
                                			serviceSetTM.addAll(serviceSetTMApp.getListaOre());
                                	}

                                    // Exception windows are resolved per direction; a name unknown
                                    // in a direction is dropped there, and in that direction cells
                                    // behave as if no exception matched.
                                    Map<String, TorontoTimeSet> exceptionServiceSetsMT = new HashMap<>();
                                    Map<String, TorontoTimeSet> exceptionServiceSetsTM = new HashMap<>();
                                    
                                    for (String exceptionServicePeriod : exceptionServicePeriodNames) {
                                        TorontoTimeSet servicePeriodException = timeData.getInboundServicePeriodByName(exceptionServicePeriod);
                                        if(servicePeriodException != null) {
                                       		exceptionServiceSetsMT.put(exceptionServicePeriod, servicePeriodException);
                                        }
                                        
                                        servicePeriodException = timeData.getOutboundServicePeriodByName(exceptionServicePeriod);
                                        if(servicePeriodException != null) {
                                       		exceptionServiceSetsTM.put(exceptionServicePeriod, servicePeriodException);
                                        }
                                    }

                                    // Every mapped station row is read for this column; the
                                    // frequency variables are reset for each row.
                                    for (int k : mapStationRowsToLocalita.keySet()) {
                                        Double frequenzaServizio = null;
                                        Double frequenzaEccezioniServizio = null;
                                        Double frequenzaServizioNelPomeriggio = null;

                                        Cell cell = sheet.getRow(k).getCell(j);
                                        if(cell == null)
                                        	continue;
                                        // A plain number is the regular hourly frequency for every
                                        // window.
                                        if (cell.getCellType() == CellType.NUMERIC) {
                                            frequenzaServizio = cell.getNumericCellValue();
                                        } else if(cell.getCellType() == CellType.STRING) {
                                            // "4(2)" means 4 per hour normally and 2 during
                                            // exception windows.
                                            if(cell.getStringCellValue().contains("(")) { //the first value is regular service, the value in parentheses is the exception
                                                // Only the exception names are checked here; names
                                                // that resolved to no time set still pass.
                                                if(exceptionServicePeriodNames.isEmpty()) { //no exception for this service period
                                                    log.logMessage("Unable to process requirement at cell " + getIthLetter(j) + (k+1) + " of sheet " + sheet.getSheetName() + ": no exception rule found for this column");
                                                    continue;
                                                }
                                                String frequenzaServizioString = cell.getStringCellValue();
                                                frequenzaServizioString = frequenzaServizioString.replace(")","");
                                                // "4(2)" becomes "4(2" and splits into ["4", "2"];
                                                // "(2)" splits into ["", "2"], which is still two
                                                // parts.
                                                String[] regularFrequencies = frequenzaServizioString.split("\\(");
                                                if(regularFrequencies.length != 2) {
                                                    log.logMessage("Unable to process requirement at cell " + getIthLetter(j) + (k+1) + " of sheet " + sheet.getSheetName() + ": could not parse exception value");
                                                    continue;
                                                }
                                                // A blank regular part leaves frequenzaServizio
                                                // null, so only exception windows can produce
                                                // requirements.
                                                if(regularFrequencies[0].trim().length() > 0) {
                                                    try {
                                                        frequenzaServizio = Double.parseDouble(regularFrequencies[0].trim());
                                                    } catch(NumberFormatException e) {
                                                        log.logMessage("Unable to process requirement at cell " + getIthLetter(j) + (k+1) + " of sheet " + sheet.getSheetName() + ": could not parse regular value");
                                                        continue;
                                                    }
                                                }
                                                try {
                                                    frequenzaEccezioniServizio = Double.parseDouble(regularFrequencies[1].trim());
                                                } catch(NumberFormatException e) {
                                                    log.logMessage("Unable to process requirement at cell " + getIthLetter(j) + (k+1) + " of sheet " + sheet.getSheetName() + ": could not parse exception value");
                                                    continue;
                                                }
                                            } else if(cell.getStringCellValue().contains("/")) { //service is split into am/pm
                                                // "4/2" sets the regular value to 4 and the
                                                // afternoon value to 2; createServiceRequirements
                                                // skips morning windows when an afternoon value is
                                                // set.
                                                String sAMPMFreq = cell.getStringCellValue();
                                                String[] frequenzeAMPMSplit = sAMPMFreq.split("/");
                                                if(frequenzeAMPMSplit.length != 2) {
                                                    log.logMessage("Unable to process requirement at cell " + getIthLetter(j) + (k+1) + " of sheet " + sheet.getSheetName() + ": could not parse PM value");
                                                    continue;
                                                }
                                                if(frequenzeAMPMSplit[0].trim().length() > 0) {
                                                    try {
                                                        frequenzaServizio = Double.parseDouble(frequenzeAMPMSplit[0].trim());
                                                    } catch(NumberFormatException e) {
                                                        log.logMessage("Unable to process requirement at cell " + getIthLetter(j) + (k+1) + " of sheet " + sheet.getSheetName() + ": could not parse regular value");
                                                        continue;
                                                    }
                                                }
                                                try {
                                                    frequenzaServizioNelPomeriggio = Double.parseDouble(frequenzeAMPMSplit[1].trim());
                                                } catch(NumberFormatException e) {
                                                    log.logMessage("Unable to process requirement at cell " + getIthLetter(j) + (k+1) + " of sheet " + sheet.getSheetName() + ": could not parse PM value");
                                                    continue;
                                                }
                                            } else if(!cell.getStringCellValue().trim().equals("-")) { //"-" means no requirement value
                                                try {
                                                    frequenzaServizio = Double.parseDouble(cell.getStringCellValue().trim());
                                                } catch(NumberFormatException e) {
                                                    log.logMessage("Unable to process requirement at cell " + getIthLetter(j) + (k+1) + " of sheet " + sheet.getSheetName() + ": could not parse value");
                                                    continue;
                                                }
                                            }
                                        }

                                        // The same parsed values go to both directions; each call
                                        // uses that direction's period list and exception sets.
                                        createServiceRequirements(k, serviceSetMT, requisitiMT, exceptionServiceSetsMT, mapStationRowsToLocalita, frequenzaServizio, frequenzaEccezioniServizio, frequenzaServizioNelPomeriggio, true);
                                        createServiceRequirements(k, serviceSetTM, requisitiTM, exceptionServiceSetsTM, mapStationRowsToLocalita, frequenzaServizio, frequenzaEccezioniServizio, frequenzaServizioNelPomeriggio, false);
                                    }
                                }
                            }
                        }

                        // Only sets with at least one requirement are stored, replacing any
                        // earlier set for this line ID.
                        if(requisitiMT.isRequisitiDefiniti())
                            mapInboundRequirements.put(lineIDTimetable, requisitiMT);
                        if(requisitiTM.isRequisitiDefiniti())
                            mapOutboundRequirements.put(lineIDTimetable, requisitiTM);
                    } else if(sheet.getSheetName().startsWith("MD")) {
                        //read single sheet
                        System.out.println("*** Sheet " + sheet.getSheetName() + " ***");

                        // Every "MD" substring is removed, not only the prefix: "MD LW" gives
                        // "LW".
                        String lineIDTimetable = sheet.getSheetName().replace("MD","").trim();

                        Map<Integer, DatiLocalita> mapStationRowsToLocalita = new TreeMap<>(); //get rows for stations - sort by row number

                        Integer rowTPHRestriction;

                        // Stays null when no "tph restriction" row exists, which disables the
                        // congestion banding below.
                        rowTPHRestriction = null;
                        int firstRowToProcess = 0;

                        // Same bottom-up scan as for FR sheets, but the upper limit is a "station
                        // name" label.
                        for(int j = sheet.getPhysicalNumberOfRows() - 1; j >= firstRowToProcess; j--) {
                        	if(sheet.getRow(j) == null)
                        		continue;
                            Cell cell = sheet.getRow(j).getCell(0);
                            if(cell.getCellType() == CellType.BLANK)
                                continue;
                            if(cell.getCellType() != CellType.STRING)
                            	break;
                            
                            boolean processed = false;

                            String cellValue = cell.getStringCellValue().trim().toLowerCase();
                            switch (cellValue) {
	                            case "tph restriction":
	                                rowTPHRestriction = j;
	                                processed = true;
	                                break;
	                        	default:
	                        		break;
                            }


                            if(processed)
                                continue;

                            if(cellValue.equals("station name")) { //this contains the upper limit for reading
                                break;
                            }

                            //not one of the ones we know - then it is a station

                            Map<String,Integer> mapStationIds = io.getStationLookup().getIdLocalitaPerCodice(tipoCodice.getID());
                            // Station names must match exactly, including case and spaces, since
                            // the raw cell text is used.
                            Integer stationId = mapStationIds.get(cell.getStringCellValue()); 
                            if(stationId == null) {
                            	log.logMessage("Station name " + cell.getStringCellValue() + " from sheet " + sheet.getSheetName() + " not found: corresponding requirements will not be verified");
                            } else {
                            	mapStationRowsToLocalita.put(j, io.getStationLookup().getLocalita().get(stationId));
                            }
                        }
                        
                        // An FR sheet placed earlier in the workbook with the same line ID
                        // supplies the object, so its raw stop counts feed the TPH banding. Its
                        // station list is kept even if this sheet lists different stations; the
                        // new object's list is used only when no earlier set exists.
                        TorontoLineRequirements requisitiMT = mapInboundRequirements.getOrDefault(lineIDTimetable, new TorontoLineRequirements(lineIDTimetable, true, new ArrayList<>(mapStationRowsToLocalita.values()))); //may already be defined by an earlier sheet
                        TorontoLineRequirements requisitiTM = mapOutboundRequirements.getOrDefault(lineIDTimetable, new TorontoLineRequirements(lineIDTimetable, false, new ArrayList<>(mapStationRowsToLocalita.values())));

                        //read requirements for each service period (column)
                        int maxServicePeriodColToCycle = getLastColNumberToCycle(sheet, firstRowToProcess+1);
                        // Row 0 of each column again holds the phase identifier.
                        for(int j = firstRowToProcess+1; j <= maxServicePeriodColToCycle; j++) {

                            //read requirement metadata

                            String idProgettoProcesso = sheet.getRow(firstRowToProcess).getCell(j).getStringCellValue();

                            if(idProgettoProcesso.toLowerCase().contains(phaseIdentifier)) {
                            	System.out.println("- " + phaseIdentifier + " -");
                                //read the requirements for each line

                            	//check TPH restriction
                            	Double tphRestriction = null;
                            	// Numeric and parseable text cells set the threshold; blank,
                            	// unparseable and other cell types leave it null.
                            	if (rowTPHRestriction != null) {
                                    Cell cell = sheet.getRow(rowTPHRestriction).getCell(j);
                                    if (cell != null) {
                                    	if(cell.getCellType() == CellType.NUMERIC) {
                                    		tphRestriction = cell.getNumericCellValue();
                                    	} else if(cell.getCellType() == CellType.BLANK) {
                                    		tphRestriction = null;
                                    	} else if(cell.getCellType() == CellType.STRING) {
                                    		try {
                                    			tphRestriction = Double.parseDouble(cell.getStringCellValue());
                                    		} catch(Exception e) {
                                    			log.logMessage("Unable to parse tph restriction value from column " + getIthLetter(j) + " in sheet " + sheet.getSheetName() + ". Restriction will not be applied.");
                                    			tphRestriction = null;
                                    		}
                                    	}
                                    }
                                }
                            	
                            	
                            	//Service period time is given by TPH restriction data, if multiple
                            	Map<String, TorontoTimeSet> mapMTServicePeriod = new HashMap<>(); 
                            	Map<String, TorontoTimeSet> mapTMServicePeriod = new HashMap<>(); 
                            	// With a threshold, each station gets the time set of half hours
                            	// whose raw inbound or outbound count reaches it;
                            	// createDurationRequirements uses those sets as congestion
                            	// windows.
                            	if(tphRestriction != null) {
                            		//reduce basic requirements
                            		
                            		//fill mtServicePeriod
                            		HashMap<String, HashSet<NumeroFermate>> mapMTtoRemove = new HashMap<>();
                            		// Raw entries come from the FR sheet, one per half-hour
                            		// window, holding the floor of the frequency; with no earlier
                            		// FR sheet the list yields nothing.
                            		for(NumeroFermate nf : requisitiMT.getListRequisitiNumeroFermateGrezze()) {
                            			// With a threshold of 4, a raw count of 4 adds its half
                            			// hour and a count of 3 marks it for removal.
                            			if(nf.getNumeroFermate() >= tphRestriction) {
                            				// Inbound raw entries start at the station, so
                            				// stazioneA names the station, matching the lookup key
                            				// used in createDurationRequirements.
                            				TorontoTimeSet ts = mapMTServicePeriod.getOrDefault(nf.getStazioneA(), new TorontoTimeSet(nf.getStazioneA(), true));
                            				ts.addTimePeriod(nf.getOrarioInizio(), nf.getOrarioFine());
                            				mapMTServicePeriod.put(nf.getStazioneA(), ts);
                            			} else {
                            				if(!mapMTtoRemove.containsKey(nf.getStazioneA()))
                            					mapMTtoRemove.put(nf.getStazioneA(), new HashSet<>());
                            				mapMTtoRemove.get(nf.getStazioneA()).add(nf);
                            			}
                            		}
                            		
                            		// Removals run after all additions, so a half hour that falls
                            		// below the threshold in any raw entry for the station is
                            		// excluded even if another entry added it.
                            		for(String stationA : mapMTtoRemove.keySet()) {
                            			TorontoTimeSet ts = mapMTServicePeriod.get(stationA);
                    					if(ts != null) {
                                			
                    						for(NumeroFermate nf : mapMTtoRemove.get(stationA)) {
                                				// The 1800-second span equals the span each raw
                                				// entry was created with.
                                				ts.removeTimePeriod(nf.getOrarioInizio(), nf.getOrarioInizio() + 1800);
                    						}
                    					
                                		}
                            		}
                            		
                            		//fill tmServicePeriod
                            		HashMap<String, HashSet<NumeroFermate>> mapTMtoRemove = new HashMap<>();
                            		for(NumeroFermate nf : requisitiTM.getListRequisitiNumeroFermateGrezze()) {
                            			if(nf.getNumeroFermate() >= tphRestriction) {
                            				// Outbound raw entries end at the station, so
                            				// stazioneB is the key here.
                            				TorontoTimeSet ts = mapTMServicePeriod.getOrDefault(nf.getStazioneB(), new TorontoTimeSet(nf.getStazioneB(), false));
                            				ts.addTimePeriod(nf.getOrarioInizio(), nf.getOrarioFine());
                            				mapTMServicePeriod.put(nf.getStazioneB(), ts);
                            			} else {
                            				if(!mapTMtoRemove.containsKey(nf.getStazioneB()))
                            					mapTMtoRemove.put(nf.getStazioneB(), new HashSet<>());
                            				mapTMtoRemove.get(nf.getStazioneB()).add(nf);
                            			}
                            		}
                            		
                            		for(String stationB : mapTMtoRemove.keySet()) {
                            			TorontoTimeSet ts = mapTMServicePeriod.get(stationB);
                    					if(ts != null) {
                                			
                    						for(NumeroFermate nf : mapTMtoRemove.get(stationB)) {
                                				// Same half-hour removal as for the inbound sets.
                                				ts.removeTimePeriod(nf.getOrarioInizio(), nf.getOrarioInizio() + 1800);
                    						}
                    					
                                		}
                            		}
                            		
                            	}
                            	
                                //duration requirements for each station
                                for (int k : mapStationRowsToLocalita.keySet()) {
                                    Double frequenzaServizio = null;
                                    Double frequenzaServizioCongestione = null;

                                    Cell cell = sheet.getRow(k).getCell(j);
                                    if(cell == null)
                                    	continue;
                                    // A plain number is the regular maximum duration, in seconds
                                    // as the printed messages show.
                                    if (cell.getCellType() == CellType.NUMERIC) {
                                        frequenzaServizio = cell.getNumericCellValue();
                                    } else if(cell.getCellType() == CellType.STRING) {
                                        // "2400/3000" gives a regular duration of 2400 and a
                                        // congestion duration of 3000 for the TPH-restricted
                                        // windows.
                                        if(cell.getStringCellValue().contains("/")) { //service is split into tph restriction
                                            String frequencyString = cell.getStringCellValue();
                                            String[] frequencySplit = frequencyString.split("/");
                                            if(frequencySplit.length != 2) {
                                                log.logMessage("Unable to process requirement at cell " + getIthLetter(j) + (k+1) + " of sheet " + sheet.getSheetName() + ": could not parse tph restricted value");
                                                continue;
                                            }
                                            // A blank first part leaves the regular duration null,
                                            // and createDurationRequirements then adds nothing, so
                                            // "/3000" produces no requirement.
                                            if(frequencySplit[0].trim().length() > 0) {
                                                try {
                                                    frequenzaServizio = Double.parseDouble(frequencySplit[0].trim());
                                                } catch(NumberFormatException e) {
                                                    log.logMessage("Unable to process requirement at cell " + getIthLetter(j) + (k+1) + " of sheet " + sheet.getSheetName() + ": could not parse regular value");
                                                    continue;
                                                }
                                            }
                                            try {
                                                frequenzaServizioCongestione = Double.parseDouble(frequencySplit[1].trim());
                                            } catch(NumberFormatException e) {
                                                log.logMessage("Unable to process requirement at cell " + getIthLetter(j) + (k+1) + " of sheet " + sheet.getSheetName() + ": could not parse tph restricted value");
                                                continue;
                                            }

                                        } else if(!cell.getStringCellValue().trim().equals("-")) { //"-" means no requirement value
                                    		try {
                                    			frequenzaServizio = Double.parseDouble(cell.getStringCellValue().trim());
                                    		} catch(NumberFormatException e) {
                                    			log.logMessage("Unable to process requirement at cell " + getIthLetter(j) + (k+1) + " of sheet " + sheet.getSheetName() + ": could not parse value");
                                    			continue;
                                    		}
                                        }
                                    }

                                    // Both directions use the same cell values; each looks up the
                                    // station in its own direction's congestion map.
                                    createDurationRequirements(k, mapMTServicePeriod, requisitiMT, mapStationRowsToLocalita, frequenzaServizio, frequenzaServizioCongestione, true, oraInizioGiornata);
                                    createDurationRequirements(k, mapTMServicePeriod, requisitiTM, mapStationRowsToLocalita, frequenzaServizio, frequenzaServizioCongestione, false, oraInizioGiornata);
                                }
                            }
                        }

                        // The set is stored again even when it was reused from an FR sheet; a
                        // reused set that is still undefined stays in the map.
                        if(requisitiMT.isRequisitiDefiniti())
                            mapInboundRequirements.put(lineIDTimetable, requisitiMT);
                        if(requisitiTM.isRequisitiDefiniti())
                            mapOutboundRequirements.put(lineIDTimetable, requisitiTM);
                    } //other sheets are ignored
                }
            }
        } catch (Exception e) {
            // The stack trace is printed before rethrowing, and the shared-station pass below is
            // not reached.
            e.printStackTrace();
            throw(e);
        } finally {
            // revert releases the package without writing anything back to the file.
            if (wb != null)
                wb.getPackage().revert();
        }

        //check stations are not shared between services
        Map<DatiLocalita, Set<String>> mapStationLineB = new HashMap<>();
        
        //inbound
        for(String lineID : mapInboundRequirements.keySet()) {
        	// Line IDs are gathered per station into a set, so a station in both directions of one
        	// line counts once.
        	for(DatiLocalita ld : mapInboundRequirements.get(lineID).getListLocalita()) {
        		if(!mapStationLineB.containsKey(ld))
        			mapStationLineB.put(ld, new HashSet<>());
        		mapStationLineB.get(ld).add(lineID);
        	}
        }
        
        //outbound
        for(String lineID : mapOutboundRequirements.keySet()) {
        	for(DatiLocalita ld : mapOutboundRequirements.get(lineID).getListLocalita()) {
        		if(!mapStationLineB.containsKey(ld))
        			mapStationLineB.put(ld, new HashSet<>());
        		mapStationLineB.get(ld).add(lineID);
        	}
        }
        
        // A station used by two line IDs, for example "LW" and "LE", is removed from both lines in
        // both directions.
        for(DatiLocalita ld : mapStationLineB.keySet()) {
        	if(mapStationLineB.get(ld).size() > 1) {
        		for(String lineID : mapStationLineB.get(ld)) {
        			if(mapInboundRequirements.containsKey(lineID))
        				mapInboundRequirements.get(lineID).removeLocalita(ld);
        			if(mapOutboundRequirements.containsKey(lineID))
        				mapOutboundRequirements.get(lineID).removeLocalita(ld);
        		}
        	}
        }
    }

    /**
     * Parses a literal "start-end" range of H, H:MM or H:MM:SS parts into seconds of day; it
     * returns null when the text is not in that form.
     */
    private TorontoTimePeriod getExplicitTimePeriod(String symbol) {
    	if(symbol == null || symbol.trim().isEmpty())
    		return null;
    	
    	// "7:00-9:30" splits into "7:00" and "9:30", giving 25200 and 34200 seconds.
    	String[] arr = symbol.trim().split("-");
    	if(arr.length != 2)
    		return null;
    	
    	try {
    		int second1 = 0;
    		
        	String[] arrStart = arr[0].trim().split(":");
        	// There is no range check on the hour part, so values of 24 and above are accepted.
        	second1 = 3600 * Integer.parseInt(arrStart[0]);
        	if(arrStart.length > 1)
        		second1 += 60 * Integer.parseInt(arrStart[1]);
        	if(arrStart.length > 2)
        		second1 += Integer.parseInt(arrStart[2]);
        	// The part count is checked only after the first three parts parse; four parts return
        	// null.
        	if(arrStart.length > 3)
        		return null;
        	
        	int second2 = 0;
        	String[] arrEnd = arr[1].trim().split(":");
        	second2 = 3600 * Integer.parseInt(arrEnd[0]);
        	if(arrEnd.length > 1)
        		second2 += 60 * Integer.parseInt(arrEnd[1]);
        	if(arrEnd.length > 2)
        		second2 += Integer.parseInt(arrEnd[2]);
        	if(arrEnd.length > 3)
        		return null;
        	
        	return new TorontoTimePeriod(second1, second2, true);
        	
    	} catch(Exception e) {
    		// Any parse failure returns null, so a name with one hyphen and non-numeric text falls
    		// back to the named period lookup.
    		return null;
    	}
    }
    
    /**
     * The second argument is used as the first column index checked in row 0. The method returns
     * the last index before the first missing, blank, non-text or empty header cell, or 0 if the
     * first checked cell fails.
     */
    private int getLastColNumberToCycle(XSSFSheet sheet, int firstRowToProcess) {
        //last column of the first row, read until the first empty or non-text header cell
        int lastCol = 0;
        // getLastCellNum is one past the last cell, so the final index reads a missing cell and
        // stops the loop.
        for(int jCheck = firstRowToProcess; jCheck <= sheet.getRow(0).getLastCellNum(); jCheck++) {
        	Cell cell = sheet.getRow(0).getCell(jCheck);
            if(cell == null)
                break;
            if(cell.getCellType() == CellType.BLANK)
                break;
            if(cell.getCellType() != CellType.STRING)
                break;
            if(cell.getStringCellValue().trim().isEmpty())
                break;
            lastCol = jCheck;
        }
        
        return lastCol;
    }

    /**
     * Null-safe overload that forwards a time set's periods to the list version.
     */
    private void createServiceRequirements(int k, TorontoTimeSet serviceSet, TorontoLineRequirements requisiti, Map<String, TorontoTimeSet> exceptionServiceSets, Map<Integer, DatiLocalita> mapStationRowsToLocalita, Double frequenzaServizio, Double frequenzaEccezioniServizio, Double frequenzaServizioNelPomeriggio, boolean isMTRequisiti) {
        if(serviceSet != null)
            createServiceRequirements(k, serviceSet.getListaOre(), requisiti, exceptionServiceSets, mapStationRowsToLocalita, frequenzaServizio, frequenzaEccezioniServizio, frequenzaServizioNelPomeriggio, isMTRequisiti);
    }

    /**
     * Builds NumeroFermate, raw NumeroFermate and FrequenzaServizio requirements for one station
     * row across every window of the given periods, choosing the exception, afternoon or regular
     * frequency per window.
     */
    private void createServiceRequirements(int k, List<TorontoTimePeriod> listaOre, TorontoLineRequirements requisiti, Map<String, TorontoTimeSet> exceptionServiceSets, Map<Integer, DatiLocalita> mapStationRowsToLocalita, Double frequenzaServizio, Double frequenzaEccezioniServizio, Double frequenzaServizioNelPomeriggio, boolean isMTRequisiti) {
        //Create requirement
        if(listaOre == null)
            return;
        for(TorontoTimePeriod fasciaCompleta : listaOre) {
        	// Windows are handled independently; a window skipped for any reason does not stop the
        	// later ones.
        	for(TorontoTimePeriod fasciaOraria : fasciaCompleta.getHourlyPeriodsEveryHalfHourIfNotUnique()) {
	            //check for exceptions - we look at the half hour interval
        		boolean isException = false;
        		// Exception sets are consulted only when an exception value was parsed for this
        		// cell.
        		if(frequenzaEccezioniServizio != null) {
		            for(TorontoTimeSet exceptionServiceSet : exceptionServiceSets.values()) {
		                // The test point is 1800 seconds after the window start, the middle of an
		                // hour-long window.
		                if(exceptionServiceSet.containsTime(fasciaOraria.getInizio() + 1800)) {
		                	isException = true;
		                	break;
		                }
		            }
        		}
	            // A window ending at 12:30 (45000 s) is afternoon; one ending exactly at 12:00
	            // (43200 s) is not, because the test is strictly greater.
	            boolean isPM = fasciaOraria.getFine() % (3600*24) > 12 * 3600;
	            
	            //with an AM/PM split, only afternoon periods are processed
	            if(!isPM && frequenzaServizioNelPomeriggio != null)
	            	continue;
	            
	            Float frequenza;
	            // Exception windows take priority, then afternoon windows, and otherwise the
	            // regular value applies.
	            if(isException) {
	                frequenza = frequenzaEccezioniServizio == null ? null : frequenzaEccezioniServizio.floatValue();
	            } else if(frequenzaServizioNelPomeriggio != null && isPM) {
	                frequenza = frequenzaServizioNelPomeriggio == null ? null : frequenzaServizioNelPomeriggio.floatValue();
	            } else {
	                frequenza = frequenzaServizio == null ? null : frequenzaServizio.floatValue();
	            }

	            // A null or zero frequency gives no requirement for this window; later windows of
	            // this station and set are still processed.
	            if(frequenza == null || frequenza == 0)
	            	continue;

            	// Values within 0.05 of an integer round to it: 4.03 gives 4 stops with no
            	// stretching.
            	int numeroFermate = Math.round(frequenza);
            	double fattoreStretchingFrequenzaReale = 1; //a fractional frequency is rounded up and the period is stretched by the same ratio
            	// 2.5 differs from its rounded value 3 by 0.5, so it gives 3 stops and a factor of
            	// 1.2.
            	if(Math.abs((frequenza) - Math.round(frequenza)) > 0.05) {
            		numeroFermate = (int)Math.ceil(frequenza);
            		fattoreStretchingFrequenzaReale = Math.ceil(frequenza) / frequenza;
            	}
            	
            	// For a 3600-second window and a factor of 1.2, the end moves 720 seconds later,
            	// requiring 3 stops in 72 minutes.
            	int oraFine = fasciaOraria.getFine() + (int)Math.round((fasciaOraria.getFine() - fasciaOraria.getInizio()) * (fattoreStretchingFrequenzaReale - 1));
            	
		        if(frequenza != null) {
		        	// A null result means the frequency has no spacing mapping; then the whole
		        	// window, including its NumeroFermate, is skipped.
		        	Float frequenzaServizioPercorsa = getJourneyFrequency(frequenza);
		        	if(frequenzaServizioPercorsa == null) {
		        		log.logMessage("Invalid hourly journey frequency value " + frequenza + " on line " + requisiti.getLineName() + " at " + mapStationRowsToLocalita.get(k).getDescrizione(tipoCodice) + " from " + timeFormatter.formatSecondOfDay(fasciaOraria.getInizio()) + " to " + timeFormatter.formatSecondOfDay(oraFine) + ": cannot be mapped to a maximum journey time");
		        		continue;
		        	} 
		        		
		        	if(isMTRequisiti) {
		            	// The inbound stop-count requirement runs from the station to
		            	// datiUnionStation over the possibly stretched window.
		            	requisiti.addRequisito(new NumeroFermate(mapStationRowsToLocalita.get(k).getDescrizione(tipoCodice), datiUnionStation.getDescrizione(tipoCodice), false, false, numeroFermate, fasciaOraria.getInizio(), oraFine, 0, false));
		                
        				// The raw copy holds the unrounded floor and covers only the first half
        				// hour; MD sheets read these raw entries for TPH banding.
        				requisiti.addRequisitoGrezzo(new NumeroFermate(mapStationRowsToLocalita.get(k).getDescrizione(tipoCodice), datiUnionStation.getDescrizione(tipoCodice), false, false, (int)Math.floor(frequenza), fasciaOraria.getInizio(), fasciaOraria.getInizio() + 1800, 0, false));
        				
	                    // The spacing requirement at datiUnionStation covers only the first half
	                    // hour and is added only for periods that are not unique.
	                    if(!fasciaCompleta.isUniqueTimePeriod()) {
		                    requisiti.addRequisito(new FrequenzaServizio(datiUnionStation.getDescrizione(tipoCodice), datiUnionStation.getDescrizione(tipoCodice), false, fasciaOraria.getInizio(), fasciaOraria.getInizio() + 1800, false, false, frequenzaServizioPercorsa, 0, true));
	                    }
		                System.out.println("Frequency requirement at " + mapStationRowsToLocalita.get(k).getDescrizione(tipoCodice) + " from " + timeFormatter.formatSecondOfDay(fasciaOraria.getInizio()) + " to " + timeFormatter.formatSecondOfDay(oraFine) + " is " + numeroFermate);
		            } else {
		                // The outbound requirement mirrors the inbound one, from datiUnionStation
		                // to the station with the true flags.
		                requisiti.addRequisito(new NumeroFermate(datiUnionStation.getDescrizione(tipoCodice), mapStationRowsToLocalita.get(k).getDescrizione(tipoCodice), true, true, numeroFermate, fasciaOraria.getInizio(), oraFine, 0, false));
		                
		                requisiti.addRequisitoGrezzo(new NumeroFermate(datiUnionStation.getDescrizione(tipoCodice), mapStationRowsToLocalita.get(k).getDescrizione(tipoCodice), true, true, (int)Math.floor(frequenza), fasciaOraria.getInizio(), fasciaOraria.getInizio() + 1800, 0, false));
		                
		                if(!fasciaCompleta.isUniqueTimePeriod()) {
		                    requisiti.addRequisito(new FrequenzaServizio(datiUnionStation.getDescrizione(tipoCodice), datiUnionStation.getDescrizione(tipoCodice), true, fasciaOraria.getInizio(), fasciaOraria.getInizio() + 1800, false, false, frequenzaServizioPercorsa, 0, true));
		                }
		                System.out.println("Frequency requirement at " + mapStationRowsToLocalita.get(k).getDescrizione(tipoCodice) + " from " + timeFormatter.formatSecondOfDay(fasciaOraria.getInizio()) + " to " + timeFormatter.formatSecondOfDay(oraFine) + " is " + numeroFermate);
		            }
		            
		            System.out.println("Spacing requirement at " + datiUnionStation.getDescrizione(tipoCodice) + " from " + timeFormatter.formatSecondOfDay(fasciaOraria.getInizio()) + " to " + timeFormatter.formatSecondOfDay(oraFine) + " is at most " + frequenzaServizioPercorsa + " both inbound and outbound");
		        }
        	}
        }
    }

    /**
     * Maps an hourly frequency to its spacing value. With keys {2, 4}, a frequency of 4 returns
     * the value for 4, 6 also returns the value for 4, and 3 returns null.
     */
    private Float getJourneyFrequency(Float frequenza) {   	
    	// An empty map, for example when the Frequencies sheet comes after the FR sheets, makes
    	// every window fail here.
    	if(frequenza == null || mapJourneyFrequencies.isEmpty())
    		return null;
    	
    	// The match is exact float equality; 2.5 read from a sheet cell matches a key of 2.5.
    	if(mapJourneyFrequencies.containsKey(frequenza))
    		return mapJourneyFrequencies.get(frequenza);
    	
    	if(mapJourneyFrequencies.lastKey() < frequenza)
    		return mapJourneyFrequencies.get(mapJourneyFrequencies.lastKey());
    	
    	return null;
	}

	/**
	 * Turns a zero-based column index into spreadsheet letters for messages: 0 gives "A", 26 gives
	 * "AA", 52 gives "BA".
	 */
	static String getIthLetter(int i) {
        String result = "";

        do{
        	// After the first letter, digits are offset by one: for 26, the first pass gives 'A'
        	// and i = 1, and the second pass gives 'A' + 1 - 1 = 'A'.
        	int delta = result.isEmpty() ? 0 : 1;
            char letra = (char)('A' + i%26 - delta);
            result = letra + result;
            i = i/26;
        } while(i>0);

        return result;
    }

    /**
     * Adds DurataMassima requirements for one station. With a congestion value and congestion
     * windows for the station, it splits the day into alternating regular and congestion bands;
     * otherwise it adds one unbounded requirement with the regular value.
     */
    private void createDurationRequirements(int k, Map<String, TorontoTimeSet> exceptionServiceSets, TorontoLineRequirements requisiti, Map<Integer, DatiLocalita> mapStationRowsToLocalita, Double regularDuration, Double congestionDuration, boolean isMTRequisiti, int dayBreakHour) {
        // Without a regular value nothing is added, even if a congestion value was given.
        if(regularDuration == null)
            return;
        if(congestionDuration != null) {
        	//alternate regular and congestion durations over the periods of the station's service set
        	TorontoTimeSet exceptionServiceSet = exceptionServiceSets.get(mapStationRowsToLocalita.get(k).getDescrizione(tipoCodice));
        	if(exceptionServiceSet != null) {
        		// A copy is walked, so removing periods below does not alter the stored time set.
        		List<TorontoTimePeriod> listaOre = new ArrayList<>(exceptionServiceSet.getListaOre());
	        	if(!listaOre.isEmpty()) {
	        		// Periods are put in their natural order so the bands follow each other in
	        		// time.
	        		Collections.sort(listaOre);
	        		// With dayBreakHour 4 and one congestion period 25200-32400, the bands are
	        		// 14400-25200 regular, 25200-32400 congestion, then 32400-100800 regular.
	        		int timeS = dayBreakHour * 3600;
	        		int jE = 0;
	        		do {
	        			// Even steps end at the next period's start and odd steps at its end; once
	        			// no periods remain, the band runs to the end of the 24-hour window.
	        			int timeE = (listaOre.isEmpty()) ? (dayBreakHour * 3600) + (3600*24) : (jE % 2 == 0 ? listaOre.get(0).getInizio() : listaOre.get(0).getFine());
            			float duration = (jE % 2 == 0 ? regularDuration.floatValue() : congestionDuration.floatValue());
            			// Empty or backward bands, as from overlapping periods, are not added.
            			if(timeS < timeE) {
            				if(isMTRequisiti) {
			        			requisiti.addRequisito(new DurataMassima(mapStationRowsToLocalita.get(k).getDescrizione(tipoCodice), datiUnionStation.getDescrizione(tipoCodice), duration, true, 100, timeS, timeE));
			        			System.out.println("Max duration requirement from " + mapStationRowsToLocalita.get(k).getDescrizione(tipoCodice) + " to " + datiUnionStation.getDescrizione(tipoCodice) + " between " + timeFormatter.formatSecondOfDay(timeS) + " and " + timeFormatter.formatSecondOfDay(timeE) + ": " + duration + "s");
            				} else {
			        			requisiti.addRequisito(new DurataMassima(datiUnionStation.getDescrizione(tipoCodice), mapStationRowsToLocalita.get(k).getDescrizione(tipoCodice), duration, true, 100, timeS, timeE));
			        			System.out.println("Max duration requirement from " + datiUnionStation.getDescrizione(tipoCodice) + " to " + mapStationRowsToLocalita.get(k).getDescrizione(tipoCodice) + " between " + timeFormatter.formatSecondOfDay(timeS) + " and " + timeFormatter.formatSecondOfDay(timeE) + ": " + duration + "s");
            				}
            			}
	        			// Odd steps consume the current period after its congestion band has been
	        			// written.
	        			timeS = timeE;
	        			//go to next period start time
	        			if(!listaOre.isEmpty() && jE % 2 == 1)
	        				listaOre.remove(0);
	        			jE++;
	        		} while(timeS < (dayBreakHour * 3600) + (3600*24));
	        		// The banded requirements replace the all-day requirement below.
	        		return;
	        	}
        	}
        }
        //otherwise use the regular duration
		if(isMTRequisiti) {
	    	// Reached when there is no congestion value, no time set for the station, or an empty
	    	// set; the requirement has no time bounds.
	    	requisiti.addRequisito(new DurataMassima(mapStationRowsToLocalita.get(k).getDescrizione(tipoCodice), datiUnionStation.getDescrizione(tipoCodice), regularDuration.floatValue(), true, 100));
	    	System.out.println("Max duration requirement from " + mapStationRowsToLocalita.get(k).getDescrizione(tipoCodice) + " to " + datiUnionStation.getDescrizione(tipoCodice) + ": " + regularDuration + "s");
		} else {
			requisiti.addRequisito(new DurataMassima(datiUnionStation.getDescrizione(tipoCodice), mapStationRowsToLocalita.get(k).getDescrizione(tipoCodice), regularDuration.floatValue(), true, 100));
			System.out.println("Max duration requirement from " + datiUnionStation.getDescrizione(tipoCodice) + " to " + mapStationRowsToLocalita.get(k).getDescrizione(tipoCodice) + ": " + regularDuration + "s");
		}
	}

	/**
	 * Returns the live map, so changes made by the caller are visible here; it is empty until
	 * readData has run.
	 */
	Map<String, TorontoLineRequirements> getInboundRequirements() {
        return mapInboundRequirements;
    }

    /**
     * Same as the inbound getter, for outbound requirements.
     */
    Map<String, TorontoLineRequirements> getOutboundRequirements() {
        return mapOutboundRequirements;
    }
}
