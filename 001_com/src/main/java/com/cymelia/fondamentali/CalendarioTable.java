/*
 * Shows one month as a fixed grid of dates and colours the days whose periodicity flag is set. The
 * flags are indexed by days counted from the start date given at construction. The month shown can
 * change through setMeseVisualizzato. The model and the renderer both map a cell to its date
 * through dateAt.
 */
package com.cymelia.fondamentali;

import java.awt.Color;
import java.awt.Component;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * One month as a calendar table, Monday first; days on which the periodicity runs are shown
 * marked. The periodicity is a flag per day from the start date.
 */
public class CalendarioTable extends JTable {

    private final LocalDate dataInizio;
    private LocalDate primoDelMese;
    private boolean[] periodicita = new boolean[0];

    public CalendarioTable(Date dataInizio) {
        // java.sql.Date does not support toInstant, so it is converted with toLocalDate; other
        // dates go through the system time zone.
        this.dataInizio = dataInizio instanceof java.sql.Date ? ((java.sql.Date) dataInizio).toLocalDate()
                : dataInizio.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        this.primoDelMese = this.dataInizio.withDayOfMonth(1);
        setModel(new AbstractTableModel() {
            @Override
            public int getRowCount() {
                // Six weeks fit any month: a 31-day month starting on Sunday needs 6 blank cells
                // plus 31, 37 of the 42 cells.
                return 6;
            }

            @Override
            public int getColumnCount() {
                return 7;
            }

            @Override
            public String getColumnName(int column) {
                // DayOfWeek.of(1) is MONDAY, so column 0 is Monday; the names follow the table's
                // locale.
                return DayOfWeek.of(column + 1).getDisplayName(TextStyle.SHORT, getLocale());
            }

            @Override
            public Object getValueAt(int row, int column) {
                LocalDate d = dateAt(row, column);
                return d == null ? "" : String.valueOf(d.getDayOfMonth());
            }
        });
        setCellSelectionEnabled(true);
        getTableHeader().setReorderingAllowed(false);
        setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                setHorizontalAlignment(SwingConstants.CENTER);
                LocalDate d = dateAt(row, column);
                // Days before the start date give a negative index, and cells outside the month
                // give -1, so neither is marked. Example: with a start of 3 March, the cell for 5
                // March reads flag 2.
                long i = d == null ? -1 : ChronoUnit.DAYS.between(CalendarioTable.this.dataInizio, d);
                // Selected cells keep the selection colour that super set.
                if (!isSelected) {
                    setBackground(i >= 0 && i < periodicita.length && periodicita[(int) i] ? new Color(120, 200, 120) : table.getBackground());
                }
                return this;
            }
        });
    }

    /** @return the date in the cell, null for cells outside the month */
    public LocalDate dateAt(int row, int column) {
        // Example: a month starting on Wednesday has offset 2, so row 0 column 2 gives day 0+2-2+1
        // = 1, and columns 0 and 1 stay blank.
        int offset = primoDelMese.getDayOfWeek().getValue() - 1;
        int day = row * 7 + column - offset + 1;
        return day >= 1 && day <= primoDelMese.lengthOfMonth() ? primoDelMese.withDayOfMonth(day) : null;
    }

    /** @param mese month, 0 for January */
    public void setMeseVisualizzato(int mese, int anno) {
        // mese is 0-based, hence the +1 for LocalDate; a month out of range throws
        // DateTimeException. The change event makes the table read every cell again.
        primoDelMese = LocalDate.of(anno, mese + 1, 1);
        ((AbstractTableModel) getModel()).fireTableDataChanged();
    }

    /** @param periodicita a flag per day, from the start date */
    public void setPeriodicita(boolean[] periodicita) {
        // null becomes an empty array, so the renderer's length check marks nothing. The array is
        // kept, not copied, and a repaint is enough because the dates in the cells do not change.
        this.periodicita = periodicita == null ? new boolean[0] : periodicita;
        repaint();
    }
}
