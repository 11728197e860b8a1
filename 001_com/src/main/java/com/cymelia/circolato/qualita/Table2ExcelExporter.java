/*
 * Writes a worksheet that compares scenarios side by side. export collects the distinct statistics
 * and scenarios in order of first appearance and indexes every value by train list name, station,
 * train number, statistic, value name and scenario. It then writes two header rows and one data
 * row per distinct list, station and train triple. getRowCount and getColumnCount derive the same
 * dimensions from the same distinct sets, so they must change together with export.
 */
package com.cymelia.circolato.qualita;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * Scenarios side by side: one row per train list, station and train number, and for each value of
 * each statistic one column per scenario.
 */
public class Table2ExcelExporter implements ExcelExporter.ExcelWorksheetExporter {

    @Override
    public String getName() {
        return "Table 2";
    }

    /** Train list, station, train number of each row. */
    private static List<List<String>> righe(List<StatisticsValue> data) {
        // distinct on the lists compares by content, so rows follow the first appearance of each
        // triple, and a null train number forms a row of its own.
        return data.stream().map(v -> java.util.Arrays.asList(v.getNomeTrainList(), v.getStationName(), v.getTrainNumber()))
                .distinct().collect(Collectors.toList());
    }

    @Override
    public int getRowCount(List<StatisticsValue> data) {
        return 2 + righe(data).size();
    }

    @Override
    public int getColumnCount(List<StatisticsValue> data) {
        long scenari = data.stream().map(StatisticsValue::getScenario).distinct().count();
        int valori = data.stream().map(StatisticsValue::getStatistic).distinct().mapToInt(s -> s.getDescriptors().size()).sum();
        // Three key columns plus one column per scenario for every descriptor of every statistic;
        // e.g. 2 statistics with 1 and 3 descriptors and 2 scenarios give 3 + 4 * 2 = 11.
        return 3 + (int) (valori * scenari);
    }

    @Override
    public void export(List<StatisticsValue> data, Sheet sheet, CellStyle headerCellStyle) {
        List<AnalisiRitardiStatistic> statistics = data.stream().map(StatisticsValue::getStatistic).distinct().collect(Collectors.toList());
        List<AnalisiRitardiScenario> scenarios = data.stream().map(StatisticsValue::getScenario).distinct().collect(Collectors.toList());
        // On duplicate keys the first value is kept; statistic and scenario inside the key are
        // compared with their own equals.
        Map<List<Object>, StatisticsValue> valori = data.stream().collect(Collectors.toMap(
                v -> java.util.Arrays.asList(v.getNomeTrainList(), v.getStationName(), v.getTrainNumber(), v.getStatistic(), v.getValuename(), v.getScenario()),
                v -> v, (a, b) -> a));

        Row gruppi = sheet.createRow(0);
        Row intestazione = sheet.createRow(1);
        int colonna = 0;
        for (String titolo : new String[]{"Train list", "Station", "Train number"}) {
            cella(intestazione, colonna++, titolo, headerCellStyle);
        }
        List<Object[]> colonne = new ArrayList<>();
        for (AnalisiRitardiStatistic statistic : statistics) {
            for (StatisticsDescriptor descriptor : statistic.getDescriptors()) {
                // The group title goes only above the first scenario column of each block in row
                // 0; the cells above the other scenarios stay empty.
                cella(gruppi, colonna, statistic.columnGroupHeader() + " " + descriptor.getValueName(), headerCellStyle);
                for (AnalisiRitardiScenario scenario : scenarios) {
                    cella(intestazione, colonna++, scenario.getName(), headerCellStyle);
                    colonne.add(new Object[]{statistic, descriptor.getValueName(), scenario});
                }
            }
        }
        int riga = 2;
        for (List<String> chiave : righe(data)) {
            Row row = sheet.createRow(riga++);
            colonna = 0;
            for (String campo : chiave) {
                row.createCell(colonna++).setCellValue(campo == null ? "" : campo);
            }
            for (Object[] c : colonne) {
                // The fields must be listed in the same order as the map key built above, or every
                // lookup misses.
                StatisticsValue v = valori.get(java.util.Arrays.asList(chiave.get(0), chiave.get(1), chiave.get(2), c[0], c[1], c[2]));
                Cell cell = row.createCell(colonna++);
                // A missing value or NaN, such as the SD of an empty delay map, becomes an empty
                // text cell rather than a number.
                if (v == null || Float.isNaN(v.getValue())) {
                    cell.setCellValue("");
                } else {
                    cell.setCellValue(v.getValue());
                }
            }
        }
        // Keeps the three key columns and both header rows in view while scrolling.
        sheet.createFreezePane(3, 2);
    }

    static void cella(Row row, int colonna, String testo, CellStyle stile) {
        Cell cell = row.createCell(colonna);
        cell.setCellValue(testo);
        cell.setCellStyle(stile);
    }
}
