/*
 * Holds the rows of one diagnostics table as fifteen parallel lists, one per column, where index i
 * of every list belongs to row i. Rows are appended with aggiungiEntry while the diagnostics are
 * computed. The table sees none of them until setLoadingCompleted sets a flag and fires a full
 * refresh. Columns 0 to 4 carry the train number, occurrences, arc, line and end station. Columns
 * 5 to 14 carry Doubles whose headers and tooltips depend on tabella1: TDP and Stop groups for the
 * first table, Sosta and Start groups for the second.
 */
package com.cymelia.graforete;

import com.cymelia.fondamentali.stato.DataTableModel;

import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

@SuppressWarnings("serial")
public class DiagnosticaReteTM extends AbstractTableModel implements DataTableModel {
    /**
     * Column 0; like all fifteen lists it must hold exactly one element per row, which
     * aggiungiEntry keeps by adding to every list at once.
     */
    private ArrayList<String> numeriTreno;
    /**
     * Column 1, stored boxed from the int passed to aggiungiEntry.
     */
    private ArrayList<Integer> occorrenze;
    /**
     * Column 2; its size is the row count reported once loading is complete.
     */
    private ArrayList<String> archi;
    private ArrayList<String> linee;
    private ArrayList<String> stazioniFineLinea;
    /**
     * Columns 5 to 14 in field order, liTDP being column 5 and lsumArr column 14; entries may be
     * null, which the renderer shows as "--".
     */
    private ArrayList<Double> liTDP;
    private ArrayList<Double> lmTDP;
    private ArrayList<Double> lmnnTDP;
    private ArrayList<Double> lfTDP;
    private ArrayList<Double> lsumTDP;
    private ArrayList<Double> liArr;
    private ArrayList<Double> lmArr;
    private ArrayList<Double> lmnnArr;
    private ArrayList<Double> lfArr;
    private ArrayList<Double> lsumArr;
    /**
     * Source of header and tooltip texts; a missing key makes getString throw
     * MissingResourceException.
     */
    private ResourceBundle testi;
    /**
     * Chooses the header and tooltip keys for columns 5 to 14; data lists and column classes are
     * the same for both tables.
     */
    private boolean tabella1;
    /**
     * False until setLoadingCompleted; while false getRowCount reports 0, so rows added during
     * loading stay hidden.
     */
    private boolean isLoadingCompleted = false;

    /**
     * Costruttore
     * 
     * @param testi i testi localizzati
     * @param tabella1 true per la prima tabella, false per la seconda
     */
    public DiagnosticaReteTM(ResourceBundle testi, boolean tabella1) {
        this.testi = testi;
        this.tabella1 = tabella1;
        numeriTreno = new ArrayList<String>();
        occorrenze = new ArrayList<Integer>();
        archi = new ArrayList<String>();
        linee = new ArrayList<String>();
        stazioniFineLinea = new ArrayList<String>();
        liTDP = new ArrayList<Double>();
        lmTDP = new ArrayList<Double>();
        lmnnTDP = new ArrayList<Double>();
        lfTDP = new ArrayList<Double>();
        lsumTDP = new ArrayList<Double>();
        liArr = new ArrayList<Double>();
        lmArr = new ArrayList<Double>();
        lmnnArr = new ArrayList<Double>();
        lfArr = new ArrayList<Double>();
        lsumArr = new ArrayList<Double>();
    }

    /**
     * Call once all rows are added; the refresh makes the table ask getRowCount again and show
     * every row at once. Nothing sets the flag back to false.
     */
    void setLoadingCompleted() {
        this.isLoadingCompleted = true;
        this.fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
        // Reading archi alone relies on all lists having the same size, which aggiungiEntry keeps.
        if (isLoadingCompleted) {
            return archi.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getColumnCount() {
        // Fixed at 15: five descriptive columns plus ten Double columns, matching the cases in
        // getValueAt and getColumnClass.
        return 15;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // The classes let JTable and the row sorter treat values by type: column 1 sorts
        // numerically as Integer, columns 5 to 14 as Double; indices outside 0 to 14 also fall to
        // Double.
        switch (columnIndex) {
            case 0:
                return String.class;
            case 1:
                return Integer.class;
            case 2:
                return String.class;
            case 3:
                return String.class;
            case 4:
                return String.class;
            default:
                return Double.class;
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // The row index is a model index; a row past the end throws IndexOutOfBoundsException from
        // the list.
        switch (columnIndex) {
            case 0:
                return numeriTreno.get(rowIndex);
            case 1:
                return occorrenze.get(rowIndex);
            case 2:
                return archi.get(rowIndex);
            case 3:
                return linee.get(rowIndex);
            case 4:
                return stazioniFineLinea.get(rowIndex);
            case 5:
                return liTDP.get(rowIndex);
            case 6:
                return lmTDP.get(rowIndex);
            case 7:
                return lmnnTDP.get(rowIndex);
            case 8:
                return lfTDP.get(rowIndex);
            case 9:
                return lsumTDP.get(rowIndex);
            case 10:
                return liArr.get(rowIndex);
            case 11:
                return lmArr.get(rowIndex);
            case 12:
                return lmnnArr.get(rowIndex);
            case 13:
                return lfArr.get(rowIndex);
            case 14:
                return lsumArr.get(rowIndex);
        }
        // Reached only for column indices outside 0 to 14.
        return "err";
    }

    /**
     * Appends one row by adding to every list, keeping them the same length. Parameters follow
     * column order, e.g. the eleventh argument liArr lands in column 10. The int occorrenze is
     * boxed, and the Double arguments may be null.
     */
    protected void aggiungiEntry(String numTreno, int occorrenze, String arco, String linea,
            String stazioneFineLinea, Double liTDP, Double lmTDP, Double lmnnTDP, Double lfTDP,
            Double lsumTDP, Double liArr, Double lmArr, Double lmnnArr, Double lfArr, Double lsumArr) {
        numeriTreno.add(numTreno);
        this.occorrenze.add(occorrenze);
        archi.add(arco);
        linee.add(linea);
        stazioniFineLinea.add(stazioneFineLinea);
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

        // Fired for every row, but until loading completes getRowCount still answers 0, so the
        // table shows nothing yet; after completion each added row appears at once.
        this.fireTableDataChanged();
    }

    /**
     * Ottiene il valore di Header per la colonna specificata
     * 
     * @param index l'indice di colonna
     * @return il valore di Header
     */
    @Override
    public String getColumnName(int index) {
        // Columns 0 to 4 use the same keys in both tables; only columns 5 to 14 differ.
        if (tabella1) {
            switch (index) {
                case 0:
                    return testi.getString("DiagnosticaReteForm.trenoC"); // numero treno
                case 1:
                    return testi.getString("DiagnosticaReteForm.occorrenzeC"); // occorrenze
                case 2:
                    return testi.getString("DiagnosticaReteForm.arcoC"); // arco
                case 3:
                    return testi.getString("DiagnosticaReteForm.lineaC"); // linea
                case 4:
                    return testi.getString("DiagnosticaReteForm.stazioneFineLinea"); // stazione di
                                                                                     // fine linea
                case 5:
                    return testi.getString("DiagnosticaReteForm.iTDPC"); // TDP_i
                case 6:
                    return testi.getString("DiagnosticaReteForm.mTDPC"); // TDP_m
                case 7:
                    return testi.getString("DiagnosticaReteForm.mnnTDPC"); // TDP_mnn
                case 8:
                    return testi.getString("DiagnosticaReteForm.fTDPC"); // TDP_f
                case 9:
                    return testi.getString("DiagnosticaReteForm.sumTDPC"); // TDP_sum
                case 10:
                    return testi.getString("DiagnosticaReteForm.iStopC"); // Stop_i
                case 11:
                    return testi.getString("DiagnosticaReteForm.mStopC"); // Stop_m
                case 12:
                    return testi.getString("DiagnosticaReteForm.mnnStopC"); // Stop_mnn
                case 13:
                    return testi.getString("DiagnosticaReteForm.fStopC"); // Stop_f
                case 14:
                    return testi.getString("DiagnosticaReteForm.sumStopC"); // Stop_sum
            }
        } else {
            switch (index) {
                case 0:
                    return testi.getString("DiagnosticaReteForm.trenoC"); // numero treno
                case 1:
                    return testi.getString("DiagnosticaReteForm.occorrenzeC"); // occorrenze
                case 2:
                    return testi.getString("DiagnosticaReteForm.arcoC"); // arco
                case 3:
                    return testi.getString("DiagnosticaReteForm.lineaC"); // linea
                case 4:
                    return testi.getString("DiagnosticaReteForm.stazioneFineLinea"); // stazione di
                                                                                     // fine linea
                case 5:
                    return testi.getString("DiagnosticaReteForm.iSostaC"); // Sosta_i
                case 6:
                    return testi.getString("DiagnosticaReteForm.mSostaC"); // Sosta_m
                case 7:
                    return testi.getString("DiagnosticaReteForm.mnnSostaC"); // Sosta_mnn
                case 8:
                    return testi.getString("DiagnosticaReteForm.fSostaC"); // Sosta_f
                case 9:
                    return testi.getString("DiagnosticaReteForm.sumSostaC"); // Sosta_sum
                case 10:
                    return testi.getString("DiagnosticaReteForm.iStartC"); // Start_i
                case 11:
                    return testi.getString("DiagnosticaReteForm.mStartC"); // Start_m
                case 12:
                    return testi.getString("DiagnosticaReteForm.mnnStartC"); // Start_mnn
                case 13:
                    return testi.getString("DiagnosticaReteForm.fStartC"); // Start_f
                case 14:
                    return testi.getString("DiagnosticaReteForm.sumStartC"); // Start_sum
            }
        }
        // Returned for indices outside 0 to 14, giving an empty header.
        return "";
    }

    /**
     * Ottiene il tooltip per la colonna specificata
     * 
     * @param index l'indice di colonna
     * @return il valore del tooltip
     */
    @Override
    public String getColumnToolTip(int index) {
        // Same layout as getColumnName but with the keys ending in L instead of C, and a separate
        // tooltip key for column 4.
        if (tabella1) {
            switch (index) {
                case 0:
                    return testi.getString("DiagnosticaReteForm.trenoL"); // numero treno
                case 1:
                    return testi.getString("DiagnosticaReteForm.occorrenzeL"); // occorrenze
                case 2:
                    return testi.getString("DiagnosticaReteForm.arcoL"); // arco
                case 3:
                    return testi.getString("DiagnosticaReteForm.lineaL"); // linea
                case 4:
                    return testi.getString("DiagnosticaReteForm.stazioneFineLineaTooltip"); // stazione
                                                                                            // di
                                                                                            // fine
                                                                                            // linea
                case 5:
                    return testi.getString("DiagnosticaReteForm.iTDPL"); // TDP_i
                case 6:
                    return testi.getString("DiagnosticaReteForm.mTDPL"); // TDP_m
                case 7:
                    return testi.getString("DiagnosticaReteForm.mnnTDPL"); // TDP_mnn
                case 8:
                    return testi.getString("DiagnosticaReteForm.fTDPL"); // TDP_f
                case 9:
                    return testi.getString("DiagnosticaReteForm.sumTDPL"); // TDP_sum
                case 10:
                    return testi.getString("DiagnosticaReteForm.iStopL"); // Stop_i
                case 11:
                    return testi.getString("DiagnosticaReteForm.mStopL"); // Stop_m
                case 12:
                    return testi.getString("DiagnosticaReteForm.mnnStopL"); // Stop_mnn
                case 13:
                    return testi.getString("DiagnosticaReteForm.fStopL"); // Stop_f
                case 14:
                    return testi.getString("DiagnosticaReteForm.sumStopL"); // Stop_sum
            }
        } else {
            switch (index) {
                case 0:
                    return testi.getString("DiagnosticaReteForm.trenoL"); // numero treno
                case 1:
                    return testi.getString("DiagnosticaReteForm.occorrenzeL"); // occorrenze
                case 2:
                    return testi.getString("DiagnosticaReteForm.arcoL"); // arco
                case 3:
                    return testi.getString("DiagnosticaReteForm.lineaL"); // linea
                case 4:
                    return testi.getString("DiagnosticaReteForm.stazioneFineLineaTooltip"); // stazione
                                                                                            // di
                                                                                            // fine
                                                                                            // linea
                case 5:
                    return testi.getString("DiagnosticaReteForm.iSostaL"); // Sosta_i
                case 6:
                    return testi.getString("DiagnosticaReteForm.mSostaL"); // Sosta_m
                case 7:
                    return testi.getString("DiagnosticaReteForm.mnnSostaL"); // Sosta_mnn
                case 8:
                    return testi.getString("DiagnosticaReteForm.fSostaL"); // Sosta_f
                case 9:
                    return testi.getString("DiagnosticaReteForm.sumSostaL"); // Sosta_sum
                case 10:
                    return testi.getString("DiagnosticaReteForm.iStartL"); // Start_i
                case 11:
                    return testi.getString("DiagnosticaReteForm.mStartL"); // Start_m
                case 12:
                    return testi.getString("DiagnosticaReteForm.mnnStartL"); // Start_mnn
                case 13:
                    return testi.getString("DiagnosticaReteForm.fStartL"); // Start_f
                case 14:
                    return testi.getString("DiagnosticaReteForm.sumStartL"); // Start_sum
            }
        }
        // An empty tooltip for any index outside 0 to 14.
        return "";
    }

}
