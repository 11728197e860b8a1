/*
 * Writes statistics values to an Apache POI sheet as one flat table. The table has two header
 * rows, then one data row for each train list, station label, scenario and distinct train number
 * found for that list and scenario. The first header row holds each statistic's group header,
 * merged over its descriptor columns. The second holds the fixed column names and each
 * descriptor's value name. getRowCount and getColumnCount size the table from the same data with
 * the same grouping that export uses, so the three must change together. Each cell's value is
 * found by rebuilding its StatisticsValue.Key from the loop variables and looking it up in a map
 * grouped by key.
 */
package com.cymelia.circolato.qualita;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;

public class TableExcelExporter implements ExcelExporter.ExcelWorksheetExporter {

    @Override
    public String getName() {
        return "Table 1";
    }

    @Override
    public int getRowCount(List<StatisticsValue> data) {
        // Two header rows come before the data; each train list and scenario pair then adds one
        // row per distinct train number for every station label, as export's nested loops do.
        // Example: a list with 3 station labels and a scenario with 2 distinct train numbers gives
        // 2 + 3 × 2 = 8 rows.
        int result = 2;  /* Righe di intestazione. */
        List<AnalisiRitardiScenario> scenarios = data.stream().map(StatisticsValue::getScenario)
                .distinct().collect(Collectors.toList());
        List<ITrainList> trainLists = data.stream().map(StatisticsValue::getTrainList)
                .distinct().collect(Collectors.toList());
        for (ITrainList trainList : trainLists) {
            for (AnalisiRitardiScenario scenario : scenarios) {
                // Train list and scenario are matched by identity (==), the same test export uses
                // when it picks the train numbers.
                result += (int)data.stream()
                        .filter(value -> value.getTrainList() == trainList && value.getScenario() == scenario)
                        .map(StatisticsValue::getTrainNumber).distinct().count()
                        * trainList.getStationNames().size();
            }
        }
        return result;
    }

    @Override
    public int getColumnCount(List<StatisticsValue> data) {
        // Three fixed columns, one more for the train number when any list is detailed, then one
        // per descriptor of each distinct statistic. Example: a detailed list with a
        // ThresholdStatistic on default flags (N and %) and a TotalDelayBeyondThresholdStatistic
        // (T) gives 3 + 1 + 2 + 1 = 7.
        int result = 3;  /* Train list, Station, Scenario. */
        boolean detailed = data.stream().map(StatisticsValue::getTrainList).anyMatch(ITrainList::isDetailed);
        if (detailed)
            result++;
        for (AnalisiRitardiStatistic statistic : data.stream().map(StatisticsValue::getStatistic)
                .distinct().collect(Collectors.toList())) {
            result += statistic.getDescriptors().size();
        }
        return result;
    }

    @Override
    public void export(List<StatisticsValue> data, Sheet sheet, CellStyle headerCellStyle) {
        List<AnalisiRitardiStatistic> statistics = data.stream().map(StatisticsValue::getStatistic)
                .distinct().collect(Collectors.toList());
        List<AnalisiRitardiScenario> scenarios = data.stream().map(StatisticsValue::getScenario)
                .distinct().collect(Collectors.toList());
        List<ITrainList> trainLists = data.stream().map(StatisticsValue::getTrainList)
                .distinct().collect(Collectors.toList());
        boolean detailed = trainLists.stream().anyMatch(ITrainList::isDetailed);
        // Group headers start right after the fixed columns: at 4 when the train number column is
        // shown, otherwise at 3.
        int rownum = 0, colnum = detailed ? 4 : 3;
        Row firstHeaderRow = sheet.createRow(rownum);
        for (AnalisiRitardiStatistic statistic: statistics) {
            Cell cell = firstHeaderRow.createCell(colnum);
            cell.setCellStyle(headerCellStyle);
            cell.setCellValue(statistic.columnGroupHeader());
            int descriptorCount = statistic.getDescriptors().size();
            // Only groups of two or more descriptors get a merged region; a one-column group keeps
            // its plain cell.
            if (descriptorCount > 1) {
                sheet.addMergedRegion(new CellRangeAddress(rownum, rownum, colnum, colnum + descriptorCount - 1));
            }
            // Advancing by the descriptor count keeps each group header above the value-name cells
            // the second row writes for that statistic.
            colnum += descriptorCount;
        }
        rownum++;
        colnum = 0;
        Row headerRow = sheet.createRow(rownum);
        Cell cell = headerRow.createCell(colnum++);
        cell.setCellValue("Train list");
        cell.setCellStyle(headerCellStyle);
        cell = headerRow.createCell(colnum++);
        cell.setCellValue("Station");
        cell.setCellStyle(headerCellStyle);
        cell = headerRow.createCell(colnum++);
        cell.setCellValue("Scenario");
        cell.setCellStyle(headerCellStyle);
        if (detailed) {
            cell = headerRow.createCell(colnum++);
            cell.setCellValue("Train number");
            cell.setCellStyle(headerCellStyle);
        }
        for (AnalisiRitardiStatistic statistic : statistics) {
            for (StatisticsDescriptor descriptor : statistic.getDescriptors()) {
                cell = headerRow.createCell(colnum++);
                cell.setCellValue(descriptor.getValueName());
                cell.setCellStyle(headerCellStyle);
            }
        }
        // Freezes the fixed columns and both header rows so they stay in view while scrolling.
        sheet.createFreezePane(detailed ? 4 : 3, 2);

        // Grouping by key lets each cell below be found with one lookup, using a key built from
        // its row and column.
        Map<StatisticsValue.Key, List<StatisticsValue>> map = data.stream()
                .collect(Collectors.groupingBy(StatisticsValue::getKey));
        for (ITrainList trainList : trainLists) {
            for (String stationName: trainList.getStationNames()) {
                for (AnalisiRitardiScenario scenario: scenarios) {
                    // Train numbers come from all data for this list and scenario, so every
                    // station label gets the same rows for a scenario; a row whose key has no
                    // values stays blank past the fixed columns.
                    for (String trainNumber : data.stream()
                            .filter(value -> value.getTrainList() == trainList && value.getScenario() == scenario)
                            .map(StatisticsValue::getTrainNumber)
                            .distinct().collect(Collectors.toList())) {
                        // rownum is 1 after the header rows, so the first data row lands at index
                        // 2.
                        rownum++;
                        colnum = 0;
                        Row row = sheet.createRow(rownum);
                        Cell cell2 = row.createCell(colnum++);
                        cell2.setCellValue(trainList.getName());
                        cell2 = row.createCell(colnum++);
                        cell2.setCellValue(stationName);
                        cell2 = row.createCell(colnum++);
                        cell2.setCellValue(scenario.getName());
                        if (detailed) {
                            cell2 = row.createCell(colnum++);
                            cell2.setCellValue(trainNumber);
                        }
                        for (AnalisiRitardiStatistic statistic : statistics) {
                            for (StatisticsDescriptor descriptor : statistic.getDescriptors()) {
                                // The station label must match the one the values were stored
                                // under; for TrainList this is the 'station [event abbreviation]'
                                // form that getStationNames returns and execute passes to its
                                // value sinks.
                                StatisticsValue.Key key = new StatisticsValue.Key(scenario, trainList,
                                        trainNumber, stationName, statistic, descriptor.getValueName());
                                // A missing key leaves its cell empty; with more than one value for
                                // a key the last one is kept in the same cell.
                                for (StatisticsValue value : map.getOrDefault(key, Collections.emptyList())) {
                                    float v = value.getValue();
                                    // NaN is written as an empty string, so the cell shows blank
                                    // instead of a number.
                                    if (Float.isNaN(v)) {
                                        cell2 = row.createCell(colnum);
                                        cell2.setCellValue("");
                                    } else {
                                        cell2 = row.createCell(colnum);
                                        cell2.setCellValue(v);
                                    }
                                }
                                // Advance once per descriptor even when no value exists, so later
                                // values stay under their headers.
                                colnum++;
                            }
                        }
                    }
                }
            }
        }
    }
}
