/*
 * Opens the workbook read-only and streams its first sheet through the binary-sheet handler,
 * collecting each row as a map from row number to cell texts. The inner handler builds each row's
 * list as the parser reports it, filling gaps so that a cell's list index equals its column index.
 * All reading happens in the constructor, and the getter returns the collected map.
 */
package com.cymelia.importazioni.queenslandrail;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.openxml4j.opc.PackageAccess;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.xssf.binary.XSSFBSharedStringsTable;
import org.apache.poi.xssf.binary.XSSFBSheetHandler;
import org.apache.poi.xssf.eventusermodel.XSSFBReader;
import org.apache.poi.xssf.eventusermodel.XSSFSheetXMLHandler.SheetContentsHandler;
import org.apache.poi.xssf.usermodel.XSSFComment;

/**
 * Legge il primo foglio di un file Excel binario (.xlsb): per ogni riga (da 0) i testi delle
 * celle come mostrati nel foglio, con "" per le celle vuote intermedie.
 */
class XLSBReader {

    /**
     * Sorted by row number; rows the parser never reports have no key.
     */
    private final TreeMap<Integer, List<String>> output = new TreeMap<>();

    XLSBReader(String path) throws Exception {
        try (OPCPackage pkg = OPCPackage.open(path, PackageAccess.READ)) {
            XSSFBReader reader = new XSSFBReader(pkg);
            XSSFBSharedStringsTable sst = new XSSFBSharedStringsTable(pkg);
            XSSFBReader.SheetIterator it = (XSSFBReader.SheetIterator) reader.getSheetsData();
            // A workbook with no sheets leaves the output empty.
            if (!it.hasNext()) {
                return;
            }
            try (InputStream is = it.next()) {
                new XSSFBSheetHandler(is, reader.getXSSFBStylesTable(), it.getXSSFBSheetComments(), sst,
                        new Raccoglitore(), new DataFormatter(), false).parse();
            }
        }
    }

    TreeMap<Integer, List<String>> getOutput() {
        return output;
    }

    private class Raccoglitore implements SheetContentsHandler {

        private List<String> riga;

        @Override
        public void startRow(int rowNum) {
            riga = new ArrayList<>();
            output.put(rowNum, riga);
        }

        @Override
        public void endRow(int rowNum) {
            riga = null;
        }

        @Override
        public void cell(String cellReference, String formattedValue, XSSFComment comment) {
            // Pads skipped columns so the value lands at its column index. For D5 after only A5,
            // two empty strings fill B and C, then the value goes at index 3. Trailing empty cells
            // add nothing, so rows can differ in length.
            int colonna = new CellReference(cellReference).getCol();
            while (riga.size() < colonna) {
                riga.add("");
            }
            riga.add(formattedValue == null ? "" : formattedValue);
        }
    }
}
