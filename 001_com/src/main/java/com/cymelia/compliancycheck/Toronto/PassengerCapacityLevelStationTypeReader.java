/*
 * Reads the first sheet of an xlsx workbook and builds a map from network location to SITTING or
 * STANDING. Station names are matched against each location's description in the given code type.
 * Pairs that are not two string cells are skipped, as are type codes other than SI and ST and
 * unknown names; unknown names also get a log message. The workbook package is reverted at the
 * end, whether or not reading succeeds.
 */
package com.cymelia.compliancycheck.Toronto;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.fondamentali.ParserLogFrame2;
import com.cymelia.strutture.IDatiLocalita;
import com.cymelia.strutture.IDatiTipoCodice;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class PassengerCapacityLevelStationTypeReader {

    // Each row holds pairs of cells: station name followed by "SI" (sitting) or "ST" (standing)
    static Map<IDatiLocalita, PassengerCapacityLevelStationType> readData(File f, IDatiTipoCodice tipo, InterfacciaOrario timetableInterface) throws IOException, InvalidFormatException {
        Map<IDatiLocalita, PassengerCapacityLevelStationType> map = new HashMap<>();
        // Collects messages for station names that match no location, so the import goes on
        // instead of failing.
        ParserLogFrame2 log = new ParserLogFrame2();

        // Looks stations up by their description in the given code type. If two locations share a
        // description, the first one met is kept.
        Map<String, IDatiLocalita> locationsByName = timetableInterface.getDatiRete().getMapLocalita().values().stream().collect(Collectors.toMap((l) -> l.getDescrizione(tipo), Function.identity(), (a, b) -> a));

        XSSFWorkbook workbook = new XSSFWorkbook(f);
        try {
        // get the first sheet from file
        XSSFSheet sheet = workbook.getSheetAt(0);

        // getLastRowNum is an index, so the loop uses <=. Rows never created come back null, and
        // rows with fewer than two cells cannot hold a pair.
        for (int i = 0; i <= sheet.getLastRowNum(); i++) {
            Row theRow = sheet.getRow(i);
            if (theRow == null || theRow.getLastCellNum() < 2) {
                continue;
            }
            // getLastCellNum is one past the last cell, and integer division drops an unpaired
            // trailing cell. For example, a value of 5 (cells 0 to 4) gives the pairs (0,1) and
            // (2,3) and ignores cell 4.
            for (int j = 0; j < (theRow.getLastCellNum() / 2); j++) {
                Cell stationNameCell = theRow.getCell(2 * j);
                Cell typeCell = theRow.getCell((2 * j) + 1);
                if (stationNameCell == null || stationNameCell.getCellType() != CellType.STRING || typeCell == null || typeCell.getCellType() != CellType.STRING) {
                    continue;
                }
                Boolean sittingStanding = null;
                // The code is trimmed but matched case-sensitively; any other text leaves
                // sittingStanding null, and the pair is skipped without a message.
                switch (typeCell.getStringCellValue().trim()) {
                    case "SI": {
                        sittingStanding = true;
                        break;
                    }
                    case "ST": {
                        sittingStanding = false;
                        break;
                    }
                }
                if (sittingStanding != null) {
                    // The name is looked up exactly as written, with no trimming, so stray spaces
                    // make a known station count as unknown.
                    if (!locationsByName.containsKey(stationNameCell.getStringCellValue())) {
                        log.logMessage("Unknown station name " + stationNameCell.getStringCellValue() + ", sitting/standing station data not imported for this station");
                        continue;
                    }
                    IDatiLocalita loc = locationsByName.get(stationNameCell.getStringCellValue());
                    // A station listed more than once keeps the type from its last occurrence.
                    map.put(loc, sittingStanding ? PassengerCapacityLevelStationType.SITTING : PassengerCapacityLevelStationType.STANDING);
                }
            }
        }
        return map;
        } finally {
            // Runs on success and on exception, closing the package the workbook opened without
            // saving any changes.
            workbook.getPackage().revert();
        }
    }

}
