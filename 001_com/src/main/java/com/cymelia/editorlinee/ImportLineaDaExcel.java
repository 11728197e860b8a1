package com.cymelia.editorlinee;

import com.cymelia.core.operators.DescrizioneColorata;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.fondamentali.Pair;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiTipoDiLocalita;
import com.cymelia.strutture.DatiTipoDiLocalita.TipoDiLocalita;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.IDatiTipoDiArco;
import com.cymelia.strutture.IDatiTipoDiLocalita;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

// content of the "Points" sheet is imported into this table model
// each row of the sheet is treated as a different line point
// rows that are stations become macro line points, and macro-info (location type, edge type)
// is taken from the micro rows around them
// throws ImportLineeException listing all the errors found
class ImportLineaDaExcel {

	private InterfacciaOrario timetable;
	private IDatiTipoCodice tipoCodice;
	private List<Pair<Boolean, Boolean>> listCollegamentiMicroStazioni;
	
	public ImportLineaDaExcel(InterfacciaOrario timetable, IDatiTipoCodice tipoCodice) {
		this.timetable = timetable;
		this.tipoCodice = tipoCodice;		
	}

	// check whether the header has both the signal down name and signal up name columns
	private boolean hasSignalNames(XSSFRow row) {		
		boolean downFound = false;
		boolean upFound = false;
		for (int j = 0; j < row.getLastCellNum(); j++) {
			try {
				String cellValue = getStringValue(row.getCell(j));
				if (cellValue.trim().isEmpty()) {
					break;
				}				
				if (cellValue != null && cellValue.equals("Signal down name")) {
					downFound = true;
				} else if (cellValue != null && cellValue.equals("Signal up name")) {
					upFound = true;
				}			
			} catch (Exception e) {
				break;
			}
		}
		return downFound && upFound;
	}
	
	/**
	 * Unlike hasSignalNames this scans the whole header row, gaps included.
	 */
	private boolean hasInfoColumns(XSSFRow row) {
		boolean upFound = false;
		boolean downFound = false;
		for (int j = 0; j < row.getLastCellNum(); j++) {
			String cellValue = getStringValue(row.getCell(j));
			if (cellValue != null && cellValue.equals("Info up")) {
				upFound = true;
			} else if (cellValue != null && cellValue.equals("Info down")) {
				downFound = true;
			}			
		}
		return upFound && downFound;
	}
	
	/**
	 * Returns one past the index of the last header cell that is "Signal up", "Signal up name" or
	 * "Info up", so with all optional columns present it counts up to "Info up". Scanning stops at
	 * the first blank header cell; null means none of those headers was found before it.
	 */
	private Integer getNCols(XSSFRow row) {
		List<String> colonneFisse = new ArrayList<>();
		colonneFisse.add("Signal up");
		colonneFisse.add("Signal up name");
		colonneFisse.add("Info up");
		Integer res = null;
		for (int j = 0; j < row.getLastCellNum(); j++) {
			String cellValue = getStringValue(row.getCell(j));
			if (cellValue != null && !cellValue.trim().isEmpty()) { 
				if (colonneFisse.contains(cellValue.trim())) {
					res = j + 1;
				}
			} else {
				break;
			}			
		}
		return res;
	}
	
	List<RigaModello> parsaFile(File file) throws ImportLineeException {		
		List<RigaModello> res = new ArrayList<>();
		XSSFWorkbook wb;
		try {
			wb = new XSSFWorkbook(file);
		} catch (IOException | InvalidFormatException e) {		
			throw new ImportLineeException(e.getMessage());
		}		
		XSSFSheet sheet = wb.getSheet("Points");
		if (sheet == null) {
			closeAndThrowException(wb, "Sheet named \"Points\" not found");
		}
		List<String> errors = new ArrayList<>();
		List<RigaImportMicro> recordsMicro = new ArrayList<>();
		// check up/down columns about speed types
		XSSFRow rowTitle = sheet.getRow(0);
		Integer nCols = getNCols(rowTitle);
		if (nCols == null) {
			closeAndThrowException(wb, "Table does not contain valid headers, please make sure you are using the correct template");
		}
		List<String> speedTypesName = new ArrayList<>();
		int nOtherCols = 0;
		// Info columns are only ever present together with the signal name columns, hence 4 extra
		// columns in that case.
		if (hasInfoColumns(rowTitle)) {
			nOtherCols = 4; 		// up/down signal name + up/down info
		} else if (hasSignalNames(rowTitle)) {
			nOtherCols = 2; 		// up/down signal name
		}		
		// Each speed type takes one down and one up column, and 14 fixed columns exist besides
		// them: 12 leading ones plus signal down and signal up. Example: header ends with "Info
		// up" at index 21, so nCols = 22, nOtherCols = 4, nSpeedTypes = (22 - 14 - 4) / 2 = 2.
		int nSpeedTypes = (nCols - 14 - nOtherCols) / 2;
		// Down speed columns start right after the 12 fixed leading columns; the up columns follow
		// them in the same order, so only the down headers are read to get the names.
		for (int j = 12; j < 12 + nSpeedTypes; j++) {
			String cellValue = getStringValue(rowTitle.getCell(j));
			if (!cellValue.endsWith(" down")) {
				errors.add("Unexpected value at row 1, cell " + j + ": must be a down speed type!");
			} else {
				// Strips the trailing " down" (5 characters), so "Fast down" yields the speed type
				// name "Fast".
				speedTypesName.add(cellValue.substring(0, cellValue.length() - 5));
			}
		}
		if (!errors.isEmpty()) {
			closeAndThrowException(wb, getErrorsMessage(errors));
		}
		// Row count is one past the last row holding any non-blank cell within the first nCols
		// columns, so trailing blank rows are ignored while blank rows in between are reported as
		// errors.
		int nRighe = getNRows(sheet, nCols);
		for (int j = 1; j < nRighe; j++) {
			XSSFRow row = sheet.getRow(j);
			if (row == null) {
				errors.add("Row " + j + " is empty");
				continue;				
			}			
			RigaImportMicro rigaMicro = new RigaImportMicro();						
			String stazione = getStringValue(row.getCell(0));
			rigaMicro.setStation(stazione);				
			String stazioneGroup = getStringValue(row.getCell(1));
			if (stazioneGroup != null) {
				// Row numbers in messages are j + 1 so they match the 1-based row numbers shown by
				// the spreadsheet.
				if (timetable.getAnagrafica().getTipiDiLocalita().findByCodiceDescrizione(tipoCodice, stazioneGroup) == null) {
					errors.add("Station group " + stazioneGroup + " at row " + (j + 1) + " not found");					
				} else {
					if (stazione == null) {
						errors.add("Cannot specify station group outside of a station, error at row " + (j + 1));
					}
				}
			}
			rigaMicro.setStationGroup(stazioneGroup);													
			Integer kmPoint = getIntegerValue(row.getCell(2));
			if (kmPoint == null) {
				errors.add("Unable to parse km point at row " + (j + 1));
			} else {
				rigaMicro.setKmPoint(kmPoint);
			}
			Integer kmPointChange = getIntegerValue(row.getCell(3));
			if (kmPointChange != null) {
				rigaMicro.setKmPointChange(kmPointChange);
			}
			String type = getStringValue(row.getCell(4));
			if (type != null && timetable.getAnagrafica().getTipiDiArco().findByCodiceDescrizione(tipoCodice, type) == null) {
				errors.add("Edge type " + type + " at row " + (j + 1) + " not found");
			} else {
				rigaMicro.setEdgeType(type);
			}
			String exists = getStringValue(row.getCell(5));
			// Any non-empty text in the "exists" cell counts as true, whatever it says.
			rigaMicro.setExists(exists != null && !exists.isEmpty());
			String infrastructureManager = getStringValue(row.getCell(6));
			if (infrastructureManager != null && timetable.getAnagrafica().getGestori().cerca(tipoCodice, infrastructureManager) == null) {
				errors.add("Infrastructure manager " + infrastructureManager + " at row " + (j + 1) + " not found");
			} else {
				rigaMicro.setInfrastructureManager(infrastructureManager);
			}
			Double latitude = getDoubleValue(row.getCell(7));
			if (latitude != null) {
				rigaMicro.setLatitude(latitude);				
			}
			Double longitude = getDoubleValue(row.getCell(8));
			if (longitude != null) {
				rigaMicro.setLongitude(longitude);
			}
			Double gradientDown = getDoubleValue(row.getCell(9));
			if (gradientDown != null) {
				rigaMicro.setGradientDown(gradientDown);
			}
			Double curveRadius = getDoubleValue(row.getCell(10));
			if (curveRadius != null) {
				rigaMicro.setCurveRadius(curveRadius);
			}
			Double resistance = getDoubleValue(row.getCell(11));
			if (resistance != null) {
				rigaMicro.setTunnelResistance(resistance);				
			}
			int adder = 12;
			Map<String, Integer> speedTypesDown = new HashMap<>();
			for (int k = adder; k < adder + nSpeedTypes; k++) {
				Integer value = getIntegerValue(row.getCell(k));				
				if (value != null) {
					// k - 12 maps the column back to its position in speedTypesName; the up loop
					// below also subtracts nSpeedTypes for the same reason.
					speedTypesDown.put(speedTypesName.get(k - 12), value);				
				}
			}
			rigaMicro.setMapSpeedTypesDown(speedTypesDown);
			adder += nSpeedTypes;
			Map<String, Integer> speedTypesUp = new HashMap<>();
			for (int k = adder; k < adder + nSpeedTypes; k++) {
				Integer value = getIntegerValue(row.getCell(k));
				if (value != null) {
					speedTypesUp.put(speedTypesName.get(k - 12 - nSpeedTypes), value);					
				}				
			}
			rigaMicro.setMapSpeedTypesUp(speedTypesUp);
			adder += nSpeedTypes;
			// Signal down and signal up always sit right after the speed columns; only the
			// optional name and info columns that follow may be absent.
			String signalDown = getStringValue(row.getCell(adder));
			if (signalDown != null) {
				if (!ImportLineaTemplateCreator.getNomiSegnaliConsentiti().contains(signalDown)) {
					errors.add("Unsupported signal down " + signalDown + " found at row " + (j + 1));
				} else {
					rigaMicro.setSignalDown(signalDown);
				}				
			}
			adder++;
			String signalUp = getStringValue(row.getCell(adder));
			if (signalUp != null) {
				if (!ImportLineaTemplateCreator.getNomiSegnaliConsentiti().contains(signalUp)) {
					errors.add("Unsupported signal up " + signalUp + " found at row " + (j + 1));
				} else {
					rigaMicro.setSignalUp(signalUp);
				}				
			}
			adder++;
			// check if table is missing one or more columns (signal down name, signal up name, info down, info up)
			// since missing columns can only happen at the end, if one column is missing there is no need to continue the check
			// compare column number with number of last possible column (adder + 1)
			if (nCols > adder) {
				String key = getStringValue(row.getCell(adder));
				if (key != null) {
					rigaMicro.setSignalDownName(key);					
				}
				adder++;
			}
			if (nCols > adder) {
				String key = getStringValue(row.getCell(adder));
				if (key != null) {
					rigaMicro.setSignalUpName(key);
				}
				adder++;
			}
			if (nCols > adder) {
				String key = getStringValue(row.getCell(adder));
				if (key != null) {
					rigaMicro.setInfoDown(key);
				}
				adder++;
			}
			if (nCols > adder) {
				String key = getStringValue(row.getCell(adder));
				if (key != null) {
					rigaMicro.setInfoUp(key);
				}
				adder++;
			}
			recordsMicro.add(rigaMicro);
		}
		// The workbook is closed before row errors are reported; close failures are ignored so
		// they cannot hide the import errors.
		try {
			wb.close();
		} catch (Exception e) {
		}
		if (!errors.isEmpty()) {
			throw new ImportLineeException(getErrorsMessage(errors));
		}
		// Macro conversion runs only once every row parsed without error, so recordsMicro here
		// holds only fully validated rows.
		res = parseMicroToMacro(recordsMicro, tipoCodice);		
		return res;
	}
	
	/**
	 * Numeric cells yield their raw stored text rather than a formatted value; empty strings
	 * become null so callers test only for null.
	 */
	private String getStringValue(XSSFCell cell) {
		if (cell == null) {
			return null;
		}
		String res;
		if (cell.getCellType() == CellType.NUMERIC) {
			res = cell.getRawValue();
		} else {
			res = cell.getStringCellValue();
		}
		if (res != null && res.isEmpty()) {
			res = null;
		}
		return res;
	}
	
	/**
	 * Numeric cells are truncated toward zero by the int cast; text cells are parsed, and
	 * unparsable text gives null instead of an error.
	 */
	private Integer getIntegerValue(XSSFCell cell) {
		if (cell == null) {
			return null;
		}
		Integer res = null;
		if (cell.getCellType() == CellType.BLANK) {
			return null;
		}
		try {			
			res = (int)cell.getNumericCellValue();
		} catch (Exception e) {
			try {
				res = Integer.parseInt(cell.getStringCellValue());
			} catch (Exception ex) {

			}			
		}			
		return res;
	}

	private Double getDoubleValue(XSSFCell cell) {
		if (cell == null) {
			return null;
		}
		if (cell.getCellType() == CellType.BLANK) {
			return null;
		}
		Double res = null;
		try {			
			res = cell.getNumericCellValue();
		} catch (Exception e) {
			try {
				res = Double.parseDouble(cell.getStringCellValue());
			} catch (Exception ex) {

			}			
		}			
		return res;
	}

	/**
	 * Joins the messages with newlines; returns null for an empty list.
	 */
	private String getErrorsMessage(List<String> errors) {
		String res = null;
		for (String s: errors) {
			res = res == null ? "" : res + "\n";			
			res += s;
		}
		return res;
	}
	
	/**
	 * Always throws; callers rely on this so that code after the call never runs with a null sheet
	 * or header.
	 */
	private void closeAndThrowException(XSSFWorkbook wb, String msg) throws ImportLineeException {
		try {
			wb.close();
		} catch (Exception ex) {
		}
		throw new ImportLineeException(msg);
	}
	
	private List<RigaModello> parseMicroToMacro(List<RigaImportMicro> recordsMicro, IDatiTipoCodice tipoCodice) throws ImportLineeException {
		List<String> errors = new ArrayList<>();
		if (recordsMicro.isEmpty()) {
			errors.add("Empty table");
		}
		int k = 0;
		int nStations = 0;
		Integer indexFirstStation = null;
		Integer indexLastStation = null;
		while (k < recordsMicro.size()) {
			if (recordsMicro.get(k).getStation() != null) {
				nStations++;
				if (indexFirstStation == null) {
					indexFirstStation = k;
				}
				indexLastStation = k;				
			}			
			k++;
		}
		if (nStations < 2) {
			errors.add("A minimum of two stations must be present");
		}
		// the checks below need at least two stations
		if (!errors.isEmpty()) {
			throw new ImportLineeException(getErrorsMessage(errors));
		}
		// memorize locations of the timetable
		Map<String, DatiLocalita> mapLocalita = new HashMap<>();
		for (DatiLocalita aLocalita : timetable.getRete().getLocalita().values()) {
			// Keyed by description in tipoCodice; if two locations share a description the last
			// one iterated wins.
			mapLocalita.put(aLocalita.getDescrizione(tipoCodice), aLocalita);
		}
		// first location type of kind halt
		IDatiTipoDiLocalita elemHal = null;
		for (IDatiTipoDiLocalita elemJunct : timetable.getAnagrafica().getTipiDiLocalita().getAll()) {
			if (elemJunct.getTipo() == DatiTipoDiLocalita.TipoDiLocalita.HAL) {
				elemHal = elemJunct;
				break;
			}
		}
		// first location type of kind station
		IDatiTipoDiLocalita elemSta = null;
		for (IDatiTipoDiLocalita elemStation : timetable.getAnagrafica().getTipiDiLocalita().getAll()) {
			if (elemStation.getTipo() == DatiTipoDiLocalita.TipoDiLocalita.STA) {
				elemSta = elemStation;
				break;
			}
		}
		// check if the type of the first station corresponds to that of a station/junction
		DatiLocalita localitaPrimaRiga = mapLocalita.get(recordsMicro.get(indexFirstStation).getStation());
		TipoDiLocalita loc1;
		if (localitaPrimaRiga != null) {
			loc1 = localitaPrimaRiga.getTipo().getTipo();
		} else {
			if (recordsMicro.get(indexFirstStation).getStationGroup() != null) {
				// Station groups were checked to exist while parsing rows, so this lookup finds a
				// type.
				loc1 = timetable.getAnagrafica().getTipiDiLocalita().findByCodiceDescrizione(tipoCodice, recordsMicro.get(indexFirstStation).getStationGroup()).getTipo();
			} else {
				loc1 = DatiTipoDiLocalita.TipoDiLocalita.STA;
			}
		}
		if (localitaPrimaRiga != null && loc1 != DatiTipoDiLocalita.TipoDiLocalita.STA && loc1 != DatiTipoDiLocalita.TipoDiLocalita.JUN) {
			// station is already present, but it is neither a station nor a junction
			errors.add("The type of the first station along the line is neither station nor junction");
		} else if (localitaPrimaRiga == null && loc1 != DatiTipoDiLocalita.TipoDiLocalita.STA) {
			// first station is a new station, but associated to a station group that is not of type station
			errors.add("The first station of the line is new, and it is associated to a station group that is not of type station");
		}
		// analyze the last station, check if the type corresponds to that of a station/junction
		DatiLocalita localitaUltimaRiga = mapLocalita.get(recordsMicro.get(indexLastStation).getStation());	
		if (localitaUltimaRiga != null) {
			loc1 = localitaUltimaRiga.getTipo().getTipo();			
		} else {
			if (recordsMicro.get(indexLastStation).getStationGroup() != null) {
				loc1 = timetable.getAnagrafica().getTipiDiLocalita().findByCodiceDescrizione(tipoCodice, recordsMicro.get(indexLastStation).getStationGroup()).getTipo();
			} else {
				loc1 = DatiTipoDiLocalita.TipoDiLocalita.STA;
			}
		}		
		if (localitaUltimaRiga != null && loc1 != DatiTipoDiLocalita.TipoDiLocalita.STA && loc1 != DatiTipoDiLocalita.TipoDiLocalita.JUN) {
			// station is already present, but it is neither a station nor a junction
			errors.add("The type of the last station along the line is neither station nor junction");
		} else if (localitaUltimaRiga == null && loc1 != DatiTipoDiLocalita.TipoDiLocalita.STA) {
			// last station is a new station, but associated to a station group that is not of type station
			errors.add("The last station of the line is new, and it is associated to a station group that is not of type station");
		}				
		List<RigaModello> res = new ArrayList<>();
		int totalKmPoints = 0;
		Integer precKmPointChange = null;		
		IDatiTipoDiArco tipoDiArco;		
		// Used for new stations whose row names no infrastructure manager; requires at least one
		// manager in the list.
		DescrizioneColorata defaultInfrastructureManager = timetable.getAnagrafica().getGestori().getAll().get(0);
		IDatiTipoDiArco defaultEdgeType = null;
		for (IDatiTipoDiArco elemArco : timetable.getAnagrafica().getTipiDiArco().getAll()) {
			if (elemArco.getTipo().isSemplice()) {
				defaultEdgeType = elemArco;
				break;
			}
		}
		Integer indexSecondStation = null;
		Integer indexPenultimateStation = null;
		Integer prev = null;
		// After this loop prev is the last station and indexPenultimateStation the station before
		// it.
		for (k = 0; k < recordsMicro.size(); k++) {			
			if (recordsMicro.get(k).getStation() != null) {
				if (prev != null && indexSecondStation == null) {
					indexSecondStation = k;
				}				
				indexPenultimateStation = prev;
				prev = k;				
			}			
		}		
		if (indexSecondStation != null && indexPenultimateStation != null) {
			for (int j = indexSecondStation; j <= indexPenultimateStation; j++) {
				if (recordsMicro.get(j).isExists()) {
					// Row numbers here are j + 2: one for the header row and one for 1-based
					// numbering.
					errors.add("Intermediate point at row " + (j + 2) + " is marked as existing, which is not allowed");
				}
			}									
		}
		// Before the second station the rows must be a run of existing rows followed only by
		// non-existing ones; rowEsiste is true once a non-existing row has been seen.
		boolean rowEsiste = recordsMicro.get(0).isExists() ? false : true; 
		for (int j = 1; j < indexSecondStation; j++) {
			if (rowEsiste && recordsMicro.get(j).isExists()) {
				errors.add("Row " + (j + 2) + " is marked as existing, after a row has been marked as not existing");
			} else {
				rowEsiste = recordsMicro.get(j).isExists() ? false : true;
			}
		}		
		// The same rule is checked mirrored from the last row back to the penultimate station.
		if (indexPenultimateStation > 0) {
			// going back from the end, no row may be existing before a row marked as not existing
			rowEsiste = recordsMicro.get(recordsMicro.size() - 1).isExists() ? false : true;
			for (int j = recordsMicro.size() - 2; j >= indexPenultimateStation; j--) {
				if (rowEsiste && recordsMicro.get(j).isExists()) {
					errors.add("Row " + (j + 2) + " is marked as existing, preceding a row has been marked as not existing");
				} else {
					rowEsiste = recordsMicro.get(j).isExists() ? false : true;
				}
			}
		}
		listCollegamentiMicroStazioni = new ArrayList<>();
		k = 0;		
		IDatiTipoDiArco precTipoDiArco = null;
		for (RigaImportMicro rigaMicro : recordsMicro) {			
			// Distance is accumulated from the previous micro row's km point change, or its km
			// point when no change is given, to this row's km point; station rows do not update
			// that reference.
			if (precKmPointChange != null) {
				int kmPoint = rigaMicro.getKmPoint();
				totalKmPoints += Math.abs(precKmPointChange - kmPoint);
			}
			if (rigaMicro.getStation() != null) {
				// station or junction				
				RigaModello rigaModello = new RigaModello();
				rigaModello.descrizioneLocalita = rigaMicro.getStation();
				// check if the location is already present in the timetable
				DatiLocalita localitaEsistente = mapLocalita.get(rigaMicro.getStation());
				// if the macro station is located between the first and the last macro station of the line,
				// then it MUST be a new macro station: it MUST not exist yet in the timetable
				if (localitaEsistente != null && k != indexFirstStation && k != indexLastStation) {
					errors.add("Intermediate station " + rigaMicro.getStation() 
						+ " already exists: not allowed, only stations at extreme line points may be already existing");
				}				
				String descrInfrastructureManager;
				if (localitaEsistente != null) {
					descrInfrastructureManager = timetable.getAnagrafica().getGestori().getGestore(localitaEsistente.idGestore).getDescrizione(tipoCodice);
				} else {
					descrInfrastructureManager = rigaMicro.getInfrastructureManager() != null ? rigaMicro.getInfrastructureManager() : defaultInfrastructureManager.getDescrizione(tipoCodice);
				}				
				rigaModello.gestore = descrInfrastructureManager;
				rigaModello.gestoreMem = descrInfrastructureManager;
				// if the station already exists with a latitude or longitude,
				// the ones that are present in the timetable take precedence over the table's
				Double longitude = null;
				Double latitude = null;
				if (localitaEsistente != null && (localitaEsistente.latitudine != null || localitaEsistente.longitudine != null)) {				
					latitude = localitaEsistente.latitudine;
					longitude = localitaEsistente.longitudine;
				} else {
					latitude = rigaMicro.getLatitude();
					longitude = rigaMicro.getLongitude();
				}
				rigaModello.latitudine = latitude;
				rigaModello.latitudineMem = latitude;
				rigaModello.longitudine = longitude;
				rigaModello.longitudineMem = longitude;
				// assign information from milestones to the station and edges
				tipoDiArco = getTipoDiArcoMacroARigaMicro(recordsMicro, k, defaultEdgeType);
				// The last row has no outgoing edge, so its edge type is left unset.
				if (k + 1 < recordsMicro.size()) {
					// if the k-th row is the last one, the station does not have an outgoing edge					
					rigaModello.tipoDiArco = rigaModello.tipoDiArcoMem = tipoDiArco.getDescrizione(tipoCodice);
				}
				Boolean arcoMicroEntranteDoppio = isArcoMicroEntranteDoppio(recordsMicro, k);
				Boolean arcoMicroUscenteDoppio = isArcoMicroUscenteDoppio(recordsMicro, k);
				listCollegamentiMicroStazioni.add(new Pair<>(arcoMicroEntranteDoppio, arcoMicroUscenteDoppio));
				String stationGroup = rigaMicro.getStationGroup();
				if (stationGroup == null) {
					// Stations without a group become the first STA type at the line ends and the
					// first HAL type in between.
					if (k == indexFirstStation || k == indexLastStation) {
						stationGroup = elemSta.getDescrizione(tipoCodice);
					} else {
						stationGroup = elemHal.getDescrizione(tipoCodice);
					}
				}				
				rigaModello.tipoDiLocalita = localitaEsistente != null ? localitaEsistente.getTipo().getDescrizione(tipoCodice) : stationGroup;
				rigaModello.tipoDiLocalitaMem = rigaModello.tipoDiLocalita;
				// check if location type is allowed
				IDatiTipoDiLocalita tipoDiGroup = timetable.getAnagrafica().getTipiDiLocalita().findByCodiceDescrizione(tipoCodice, rigaModello.tipoDiLocalitaMem);				
				if (tipoDiGroup == null) {
					errors.add("Unknown station group " + rigaModello.tipoDiLocalitaMem + " at row " + (k + 1));
				} else {
					// precTipoDiArco is null for the first station, so that station is never
					// checked for an edge type change.
					if (tipoDiArco != null && precTipoDiArco != null) {
						if (tipoDiGroup.getTipo() != DatiTipoDiLocalita.TipoDiLocalita.STA && tipoDiGroup.getTipo() != DatiTipoDiLocalita.TipoDiLocalita.JUN) {
							// do not allow consecutive edges of different type when 
							// the location of the line point is neither a station nor a junction
							if (tipoDiArco.getTipo().equals(precTipoDiArco.getTipo()) == false) {
								errors.add("Cannot change edge type at " + rigaModello.descrizioneLocalita + ", whose type is neither station nor junction");
							}
						}
					}
				}
				precTipoDiArco = tipoDiArco;
				rigaModello.progressivaMem = rigaModello.progressiva = rigaMicro.getKmPoint();
				rigaModello.nuovaProgressivaMem = rigaModello.nuovaProgressiva = rigaMicro.getKmPointChange();
				res.add(rigaModello);
			} else {
				precKmPointChange = rigaMicro.getKmPointChange();
				if (precKmPointChange == null) {
					precKmPointChange = rigaMicro.getKmPoint();
				}
			}			
			k++;
		}	
		if (!errors.isEmpty()) {
			throw new ImportLineeException(getErrorsMessage(errors));
		}
		return res;
	}

	/**
	 * One pair per macro station in res order: whether the entering and the exiting micro edge is
	 * double; either value is null when no known edge type lies before the station.
	 */
	public List<Pair<Boolean, Boolean>> getListCollegamentiMicroStazioni() {
		return listCollegamentiMicroStazioni;
	}		
	
	// get the type of the edge that goes from the station at index iStation of list recordsMicro
	// to the next macro-station
	// loop milestones of the macrostation until next macrostation is found
	private IDatiTipoDiArco getTipoDiArcoMacroARigaMicro(List<RigaImportMicro> recordsMicro, int iStation, IDatiTipoDiArco defaultTypeDiArco) {
		IDatiTipoDiArco tipoDiArco = null;
		for (int j = iStation; j < recordsMicro.size(); j++) {
			if (j > iStation && recordsMicro.get(j).getStation() != null) {
				// as soon as we find another macrostation after iStation, stop looking forward
				break;
			}
			String arcoStr = recordsMicro.get(j).getEdgeType();
			if (arcoStr != null) {
				IDatiTipoDiArco elem = timetable.getAnagrafica().getTipiDiArco().findByCodiceDescrizione(tipoCodice, arcoStr);				
				if (elem != null) {
					if (elem.isFSB()) {
						return elem;
					}
					if (tipoDiArco == null) {
						tipoDiArco = elem;
					}
				}
			}
		}
		// look back from iStation to the nearest known edge type: if it is FSB it is returned at once
		for (int j = iStation; j >= 0; j--) {
			String arcoStr = recordsMicro.get(j).getEdgeType();
			if (arcoStr != null) {
				IDatiTipoDiArco elem = timetable.getAnagrafica().getTipiDiArco().findByCodiceDescrizione(tipoCodice, arcoStr);				
				if (elem != null) {
					if (elem.isFSB()) {
						return elem;
					}
					if (tipoDiArco == null) {
						tipoDiArco = elem;
					}
					break;
				}
			}
		}
		if (tipoDiArco == null) {	
			// no edge type could be found, return default
			tipoDiArco = defaultTypeDiArco;
		}
		return tipoDiArco;
	}
	
	// find into recordsMicro if there is a double edge entering iStation
	// recordsMicro is analyzed until we find micro-station(s) before iStation that determine the 
	// edge type that enters iStation
	private Boolean isArcoMicroEntranteDoppio(List<RigaImportMicro> recordsMicro, int iStation) {
		// Starts one row before the station, so the station row's own edge type is not taken as
		// the entering edge.
		for (int j = iStation - 1; j >= 0; j--) {
			String arcoStr = recordsMicro.get(j).getEdgeType();
			if (arcoStr != null) {
				IDatiTipoDiArco elem = timetable.getAnagrafica().getTipiDiArco().findByCodiceDescrizione(tipoCodice, arcoStr);				
				if (elem != null) {
					return !elem.isFSB();
				}											
			}
		}
		return null;
	}

	// find into recordsMicro if there is a double edge exiting iStation
	private Boolean isArcoMicroUscenteDoppio(List<RigaImportMicro> recordsMicro, int iStation) {
		// Starts at the station row itself, since an edge type on that row describes the edge
		// leaving it.
		for (int j = iStation; j >= 0; j--) {
			String arcoStr = recordsMicro.get(j).getEdgeType();
			if (arcoStr != null) {
				IDatiTipoDiArco elem = timetable.getAnagrafica().getTipiDiArco().findByCodiceDescrizione(tipoCodice, arcoStr);				
				if (elem != null) {
					return !elem.isFSB();
				}							
			}
		}
		return null;
	}
	
	/**
	 * Scans from the last row upward and stops at the first row with content; returns 0 for an
	 * empty sheet.
	 */
	private int getNRows(XSSFSheet sheet, Integer nCols) {
		for (int k = sheet.getLastRowNum(); k >= 0; k--) {
			XSSFRow row = sheet.getRow(k);
			if (row == null) {
				continue;
			}
			for (int j = 0; j < nCols; j++) {
				XSSFCell cell = row.getCell(j);
				if (cell != null) {
					String kmStartString = getStringValue(cell);
					if (kmStartString != null && !kmStartString.trim().isEmpty()) {
						return k + 1;
					}
				}
			}
		}
		return 0;
	}

}
