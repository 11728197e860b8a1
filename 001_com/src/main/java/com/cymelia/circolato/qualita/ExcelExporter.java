/*
 * Writes statistics to an .xlsx workbook with one sheet per enabled worksheet exporter. The
 * constructor keeps, in a fixed order, the table, table 2, table 3 and flat exporters that the
 * configuration enables by name. export shares one bold, centred header style across sheets and
 * writes a single-cell error sheet for an exporter whose reported size exceeds the Excel 2007
 * limits, then saves the workbook to the destination file.
 */
package com.cymelia.circolato.qualita;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.ss.SpreadsheetVersion;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelExporter implements AnalisiRitardiExporter {

  private final List<ExcelWorksheetExporter> worksheetExporters;

  public ExcelExporter(AnalisiRitardiConfiguration configuration){
    this.worksheetExporters = new ArrayList<>();
    for (ExcelWorksheetExporter exporter : Arrays.asList(
        new TableExcelExporter(),
        new Table2ExcelExporter(),
        new Table3ExcelExporter(),
        new FlatExcelExporter()
    )){
      // Sheets are checked by exporter name, so the configuration must use the names returned by
      // getName.
      if (configuration.isWorksheetEnabled(exporter.getName())){
        this.worksheetExporters.add(exporter);
      }
    }
  }

  @Override
  public void export(List<StatisticsValue> values, File dest) throws IOException {
    Workbook wb = new XSSFWorkbook();
    // One style shared by every sheet's header cells.
    CellStyle headerStyle = wb.createCellStyle();
    Font boldFont = wb.createFont();
    boldFont.setBold(true);
    headerStyle.setFont(boldFont);
    headerStyle.setAlignment(HorizontalAlignment.CENTER);

    for (ExcelWorksheetExporter exporter : this.worksheetExporters){
      // Excel 2007 allows 1,048,576 rows and 16,384 columns; an exporter relying on the default
      // count of 0 always passes both checks.
      if (exporter.getRowCount(values) > SpreadsheetVersion.EXCEL2007.getMaxRows()){
        // The error sheet takes the exporter's name, so the workbook keeps the same sheet list and
        // order whether or not data fit.
        writeErrorSheet(wb, exporter, "Error! Too many rows!");
        continue;
      }
      if (exporter.getColumnCount(values) > SpreadsheetVersion.EXCEL2007.getMaxColumns()){
        writeErrorSheet(wb, exporter, "Error! Too many columns!");
        continue;
      }
      System.out.printf("Exporting sheet '%s' (%d rows x %d columns)%n", exporter.getName(), exporter.getRowCount(values), exporter.getColumnCount(values));
      exporter.export(values, wb.createSheet(exporter.getName()), headerStyle);
    }

    // The stream is closed by try-with-resources even if writing fails.
    try( FileOutputStream fout = new FileOutputStream(dest) ){
      wb.write(fout);
    }
  }

  public void writeErrorSheet(Workbook wb, ExcelWorksheetExporter exporter, String msg){
    Sheet sheet = wb.createSheet(exporter.getName());
    Row row = sheet.createRow(0);
    Cell cell = row.createCell(0);
    cell.setCellValue(msg);
  }

  public interface ExcelWorksheetExporter {
    String getName();

    /**
     * Size estimates used only for the limit checks in export; the defaults of 0 skip them.
     */
    default int getRowCount(List<StatisticsValue> values) {
      return 0;
    }

    default int getColumnCount(List<StatisticsValue> values) {
      return 0;
    }

    void export(List<StatisticsValue> values, Sheet sheet, CellStyle headerStyle);
  }

}
