/*
 * Renders the cells of the two diagnostics tables. Double values get three decimals and nulls show
 * as "--". When colours are enabled, each value column from 5 to 14 gets its background from one
 * of ten per-row colour lists. aggiungiEntry fills those lists, one call per model row in the
 * model's own row order. The render method reads them back by model row, after converting the view
 * row through the optional sorter. A selected cell skips the colouring and keeps the look given by
 * DefaultTableCellRenderer.
 */
package com.cymelia.graforete;

import java.awt.Color;
import java.awt.Component;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

public class DiagnosticaReteCellRenderer extends DefaultTableCellRenderer {
    /**
     * Un eventuale sorter
     */
    private RowSorter<? extends TableModel> rowSorter;

    /**
     * Se true consenti i colori altrimenti no
     */
    private boolean isColoriAbilitati;
    private boolean tabella1;
    /**
     * Background colours per model row, one list for each coloured column; all ten lists grow
     * together in aggiungiEntry, so index i in each belongs to the same row.
     */
    private ArrayList<Color> liTDP;
    private ArrayList<Color> lmTDP;
    private ArrayList<Color> lmnnTDP;
    private ArrayList<Color> lfTDP;
    private ArrayList<Color> lsumTDP;
    private ArrayList<Color> liArr;
    private ArrayList<Color> lmArr;
    private ArrayList<Color> lmnnArr;
    private ArrayList<Color> lfArr;
    private ArrayList<Color> lsumArr;
    /**
     * Pattern "#0.000" prints at least one integer digit and exactly three decimals with the
     * default locale's symbols: 0.5 becomes "0.500" and 12.34567 becomes "12.346".
     */
    private final DecimalFormat format = new DecimalFormat("#0.000");

    /**
     * The rowSorter may be null, in which case view rows are taken as model rows; tabella1 tells
     * which of the two tables the renderer serves.
     */
    public DiagnosticaReteCellRenderer(final RowSorter<? extends TableModel> rowSorter, boolean tabella1, boolean isColoriAbilitati) {
        this.rowSorter = rowSorter;
        this.isColoriAbilitati = isColoriAbilitati;
        liTDP = new ArrayList<Color>();
        lmTDP = new ArrayList<Color>();
        lmnnTDP = new ArrayList<Color>();
        lfTDP = new ArrayList<Color>();
        lsumTDP = new ArrayList<Color>();
        liArr = new ArrayList<Color>();
        lmArr = new ArrayList<Color>();
        lmnnArr = new ArrayList<Color>();
        lfArr = new ArrayList<Color>();
        lsumArr = new ArrayList<Color>();
        this.tabella1 = tabella1;
    }

    /**
     * Appends one colour per coloured column for the next model row; a null colour is allowed and
     * is painted white. Calls must follow the model's row order, because the render method looks
     * colours up by model row index.
     */
    protected void aggiungiEntry(Color liTDP, Color lmTDP, Color lmnnTDP, Color lfTDP, Color lsumTDP,
            Color liArr, Color lmArr, Color lmnnArr, Color lfArr, Color lsumArr) {
        this.liTDP.add(liTDP);
        this.lmTDP.add(lmTDP);
        this.lmnnTDP.add(lmnnTDP);
        this.lfTDP.add(lfTDP);
        this.lsumTDP.add(lsumTDP);
        this.liArr.add(liArr);
        this.lmArr.add(lmArr);
        this.lmnnArr.add(lmnnArr);
        this.lfArr.add(lfArr);
        this.lsumArr.add(lsumArr);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean cellSelezionata,
            boolean hasFocus, int row, int column) {
        // Selected cells return straight after formatting, so the selection colours set by the
        // superclass are kept and no colour lookup happens.
        if (cellSelezionata) {
            Object palValue;
            if (value == null) {
                palValue = "--";
            } else if (value instanceof Double) {
                palValue = format.format(value);
            } else {
                palValue = value;
            }
            return super.getTableCellRendererComponent(table, palValue, cellSelezionata, hasFocus, row, column);
        } else {
            // Called with the raw value so that the superclass resets colours, border and font for
            // this cell; the text is replaced at the end.
            super.getTableCellRendererComponent(table, value, cellSelezionata, hasFocus, row, column);
        }

        if (this.isColoriAbilitati) {
            Color bkgColor = null;
            // Converte l'indice di riga della vista in quello del modello, per tenere conto
            // di un eventuale ordinamento
            int pal = row;
            // Colours are stored in model order, so with a sorter the view row must be converted:
            // after sorting, view row 0 may be model row 7, whose colours sit at index 7.
            if (rowSorter != null) {
                pal = rowSorter.convertRowIndexToModel(row);
            }
            try {
                // In both tables the colour columns are the model's value columns 5 to 14; the same
                // ten lists are read either way.
                if (tabella1) {
                    switch (column) {
                        case 5:
                            bkgColor = liTDP.get(pal);
                            break;
                        case 6:
                            bkgColor = lmTDP.get(pal);
                            break;
                        case 7:
                            bkgColor = lmnnTDP.get(pal);
                            break;
                        case 8:
                            bkgColor = lfTDP.get(pal);
                            break;
                        case 9:
                            bkgColor = lsumTDP.get(pal);
                            break;
                        case 10:
                            bkgColor = liArr.get(pal);
                            break;
                        case 11:
                            bkgColor = lmArr.get(pal);
                            break;
                        case 12:
                            bkgColor = lmnnArr.get(pal);
                            break;
                        case 13:
                            bkgColor = lfArr.get(pal);
                            break;
                        case 14:
                            bkgColor = lsumArr.get(pal);
                            break;
                    }
                } else {
                    switch (column) {
                        case 5:
                            bkgColor = liTDP.get(pal);
                            break;
                        case 6:
                            bkgColor = lmTDP.get(pal);
                            break;
                        case 7:
                            bkgColor = lmnnTDP.get(pal);
                            break;
                        case 8:
                            bkgColor = lfTDP.get(pal);
                            break;
                        case 9:
                            bkgColor = lsumTDP.get(pal);
                            break;
                        case 10:
                            bkgColor = liArr.get(pal);
                            break;
                        case 11:
                            bkgColor = lmArr.get(pal);
                            break;
                        case 12:
                            bkgColor = lmnnArr.get(pal);
                            break;
                        case 13:
                            bkgColor = lfArr.get(pal);
                            break;
                        case 14:
                            bkgColor = lsumArr.get(pal);
                            break;
                    }
                }
            } catch (IndexOutOfBoundsException e) {
            }
            // Columns 0 to 4 match no case and end here too, so they are painted white; the
            // background is set on every call because the same component draws every cell and
            // would otherwise keep the previous cell's colour.
            if (bkgColor == null) {
                bkgColor = Color.white;
            }
            this.setBackground(bkgColor);
            this.setForeground(Color.BLACK);
        }
        // Only null and Double values get custom text; Integer and String values keep the text set
        // by the superclass.
        if (value == null) {
            super.setText("--");
        } else if (value instanceof Double) {
            super.setText(format.format(value));
        }
        return this;
    }
}
