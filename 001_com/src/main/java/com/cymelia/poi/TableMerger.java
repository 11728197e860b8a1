/*
 * Merges several xlsx files into one new workbook. Each source sheet gets its own output sheet,
 * named after its file, with the sheet name added when the file has more than one sheet. mergeXlsx
 * opens the files in list order, makes a unique and valid sheet name with nomeLibero, and hands
 * each sheet to copiaFoglio. copiaFoglio copies row heights, cell values, styles, column widths
 * and merged regions. The output file is written once, after every source has been read.
 */
package com.cymelia.poi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Unisce piu' file xlsx in uno solo: ogni foglio di ogni file diventa un foglio del file di
 * uscita (nome del file, e del foglio se ce n'e' piu' d'uno), con valori, stili, larghezze delle
 * colonne e celle unite.
 */
public final class TableMerger {

    private TableMerger() {
    }

    public static void mergeXlsx(List<File> files, File output) throws IOException {
        try (Workbook out = new XSSFWorkbook()) {
            for (File f : files) {
                try (InputStream in = new FileInputStream(f); Workbook wb = new XSSFWorkbook(in)) {
                    // Styles are cloned into the output once per source style. The map is kept per
                    // file because a style belongs to its own workbook.
                    Map<CellStyle, CellStyle> stili = new HashMap<>();
                    // Only a trailing lowercase ".xlsx" is removed from the file name.
                    String base = f.getName().replaceFirst("\\.xlsx$", "");
                    for (int s = 0; s < wb.getNumberOfSheets(); s++) {
                        Sheet src = wb.getSheetAt(s);
                        String nome = wb.getNumberOfSheets() == 1 ? base : base + " " + src.getSheetName();
                        // createSafeSheetName fits the name to the sheet-name rules before the
                        // duplicate check.
                        copiaFoglio(src, out.createSheet(nomeLibero(out, WorkbookUtil.createSafeSheetName(nome))), stili);
                    }
                }
            }
            try (OutputStream os = new FileOutputStream(output)) {
                out.write(os);
            }
        }
    }

    private static String nomeLibero(Workbook wb, String nome) {
        String n = nome;
        // A taken name gets " (2)", " (3)" and so on, with the base cut so the result stays within
        // 31 characters; if "Orari" is taken, the next sheet becomes "Orari (2)".
        for (int i = 2; wb.getSheet(n) != null; i++) {
            String suffisso = " (" + i + ")";
            n = nome.substring(0, Math.min(nome.length(), 31 - suffisso.length())) + suffisso;
        }
        return n;
    }

    private static void copiaFoglio(Sheet src, Sheet dst, Map<CellStyle, CellStyle> stili) {
        int maxCol = 0;
        for (Row r : src) {
            Row nr = dst.createRow(r.getRowNum());
            nr.setHeight(r.getHeight());
            for (Cell c : r) {
                Cell nc = nr.createCell(c.getColumnIndex());
                maxCol = Math.max(maxCol, c.getColumnIndex());
                CellStyle st = stili.get(c.getCellStyle());
                if (st == null) {
                    st = dst.getWorkbook().createCellStyle();
                    st.cloneStyleFrom(c.getCellStyle());
                    stili.put(c.getCellStyle(), st);
                }
                nc.setCellStyle(st);
                // Only numeric, boolean, formula and string values are copied; other types leave
                // an empty styled cell. A formula is copied as text, without its cached result.
                switch (c.getCellType()) {
                    case NUMERIC:
                        nc.setCellValue(c.getNumericCellValue());
                        break;
                    case BOOLEAN:
                        nc.setCellValue(c.getBooleanCellValue());
                        break;
                    case FORMULA:
                        nc.setCellFormula(c.getCellFormula());
                        break;
                    case STRING:
                        nc.setCellValue(c.getRichStringCellValue().getString());
                        break;
                    default:
                        break;
                }
            }
        }
        // Widths are copied only for columns up to the rightmost cell used in any row.
        for (int i = 0; i <= maxCol; i++) {
            dst.setColumnWidth(i, src.getColumnWidth(i));
        }
        for (CellRangeAddress r : src.getMergedRegions()) {
            dst.addMergedRegion(r.copy());
        }
    }
}
