/*
 * Writes a worksheet with one row per distinct train list name, station, train number, statistic
 * and value name: six label columns first, then one column per scenario in order of first
 * appearance. Values are looked up in a map keyed the same way as in Table2ExcelExporter. The unit
 * column is filled only after the scenario cells, from the last scenario that had a value.
 */
package com.cymelia.circolato.qualita;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * One row per train list, station, train number, statistic and value, one column per scenario.
 */
public class Table3ExcelExporter implements ExcelExporter.ExcelWorksheetExporter {

    @Override
    public String getName() {
        return "Table 3";
    }

    /** Train list, station, train number, statistic, value name of each row. */
    private static List<List<Object>> righe(List<StatisticsValue> data) {
        return data.stream().map(v -> Arrays.<Object>asList(v.getNomeTrainList(), v.getStationName(), v.getTrainNumber(), v.getStatistic(), v.getValuename()))
                .distinct().collect(Collectors.toList());
    }

    @Override
    public int getRowCount(List<StatisticsValue> data) {
        return 1 + righe(data).size();
    }

    @Override
    public int getColumnCount(List<StatisticsValue> data) {
        // Six label columns plus one per distinct scenario; e.g. 3 scenarios give 9 columns.
        return 6 + (int) data.stream().map(StatisticsValue::getScenario).distinct().count();
    }

    @Override
    public void export(List<StatisticsValue> data, Sheet sheet, CellStyle headerCellStyle) {
        List<AnalisiRitardiScenario> scenarios = data.stream().map(StatisticsValue::getScenario).distinct().collect(Collectors.toList());
        // On duplicate keys the first value is kept, as in Table 2.
        Map<List<Object>, StatisticsValue> valori = data.stream().collect(Collectors.toMap(
                v -> Arrays.asList(v.getNomeTrainList(), v.getStationName(), v.getTrainNumber(), v.getStatistic(), v.getValuename(), v.getScenario()),
                v -> v, (a, b) -> a));

        Row intestazione = sheet.createRow(0);
        int colonna = 0;
        for (String titolo : new String[]{"Train list", "Station", "Train number", "Statistic", "Value", "Unit"}) {
            Table2ExcelExporter.cella(intestazione, colonna++, titolo, headerCellStyle);
        }
        for (AnalisiRitardiScenario scenario : scenarios) {
            Table2ExcelExporter.cella(intestazione, colonna++, scenario.getName(), headerCellStyle);
        }
        int riga = 1;
        for (List<Object> chiave : righe(data)) {
            Row row = sheet.createRow(riga++);
            AnalisiRitardiStatistic statistic = (AnalisiRitardiStatistic) chiave.get(3);
            String unita = "";
            row.createCell(0).setCellValue(chiave.get(0) == null ? "" : (String) chiave.get(0));
            row.createCell(1).setCellValue(chiave.get(1) == null ? "" : (String) chiave.get(1));
            row.createCell(2).setCellValue(chiave.get(2) == null ? "" : (String) chiave.get(2));
            row.createCell(3).setCellValue(statistic.columnGroupHeader());
            row.createCell(4).setCellValue((String) chiave.get(4));
            // Column 5, the unit, is skipped here and written after the loop, once a unit is
            // known.
            colonna = 6;
            for (AnalisiRitardiScenario scenario : scenarios) {
                StatisticsValue v = valori.get(Arrays.asList(chiave.get(0), chiave.get(1), chiave.get(2), statistic, chiave.get(4), scenario));
                Cell cell = row.createCell(colonna++);
                if (v == null || Float.isNaN(v.getValue())) {
                    cell.setCellValue("");
                } else {
                    cell.setCellValue(v.getValue());
                    // Each scenario with a value overwrites the unit, so the row shows the unit of
                    // the last such scenario; if no scenario has a value the unit stays empty.
                    unita = v.getMeasureUnit();
                }
            }
            row.createCell(5).setCellValue(unita);
        }
        // Freezes the six label columns and the header row.
        sheet.createFreezePane(6, 1);
    }
}
