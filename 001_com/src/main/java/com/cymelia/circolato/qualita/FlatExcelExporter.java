/*
 * Writes every statistic value as one row of the "List" sheet under a bold header row. A train
 * number column is added only when at least one value has a non-null train number, and
 * getColumnCount and export use the same test so the size check matches the sheet written. Column
 * widths are fitted and the header row is frozen.
 */
package com.cymelia.circolato.qualita;

import java.util.List;
import java.util.Objects;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

public class FlatExcelExporter implements ExcelExporter.ExcelWorksheetExporter {

  @Override
  public String getName() {
    return "List";
  }

  @Override
  public int getRowCount(List<StatisticsValue> values) {
    // One header row plus one row per value, e.g. 10 values give 11.
    return values.size() + 1;
  }

  @Override
  public int getColumnCount(List<StatisticsValue> values) {
    // Seven fixed columns plus one optional column, e.g. 8 when any train number is set.
    return 7 + (values.stream().map(StatisticsValue::getTrainNumber)
        .anyMatch(Objects::nonNull) ? 1 : 0);
  }

  @Override
  public void export(List<StatisticsValue> values, Sheet sheet, CellStyle headerStyle) {
    boolean showTrainNumber = values.stream().map(StatisticsValue::getTrainNumber)
        .anyMatch(Objects::nonNull);
    Row header = sheet.createRow(0);
    // outCol ends at the header's column count, which the styling loop below uses.
    int outCol = 0;
    header.createCell(outCol++).setCellValue("Scenario");
    header.createCell(outCol++).setCellValue("Train list");
    if (showTrainNumber){
      header.createCell(outCol++).setCellValue("Train number");
    }
    header.createCell(outCol++).setCellValue("Station");
    header.createCell(outCol++).setCellValue("Statistic group");
    header.createCell(outCol++).setCellValue("Statistic name");
    header.createCell(outCol++).setCellValue("Value");
    header.createCell(outCol++).setCellValue("Measure unit");

    for (int i = 0; i < outCol; ++i) {
      header.getCell(i).setCellStyle(headerStyle);
    }

    for (int i = 0; i < values.size(); ++i) {
      Row row = sheet.createRow(i + 1);
      StatisticsValue value = values.get(i);
      // Data columns follow the same order and optional train number column as the header.
      outCol = 0;

      row.createCell(outCol++).setCellValue(value.getNomeScenario());
      row.createCell(outCol++).setCellValue(value.getNomeTrainList());
      if (showTrainNumber){
        row.createCell(outCol++).setCellValue(value.getTrainNumber());
      }
      row.createCell(outCol++).setCellValue(value.getStationName());
      row.createCell(outCol++).setCellValue(value.getStatistic().columnGroupHeader());
      row.createCell(outCol++).setCellValue(value.getValuename());
      Cell valueCell = row.createCell(outCol++);
      // NaN is written as an empty text cell instead of a number.
      if (Float.isNaN(value.getValue())) {
        valueCell.setCellValue("");
      } else {
        valueCell.setCellValue(value.getValue());
      }
      row.createCell(outCol++).setCellValue(value.getMeasureUnit());
    }
    // Freezes row 0 so the header stays visible while scrolling.
    sheet.createFreezePane(0, 1);
    // Iterating the header covers every used column, since data rows never have more cells.
    for (Cell cell : header) {
      sheet.autoSizeColumn(cell.getColumnIndex(), true);
    }
  }

}
