package com.cymelia.diagrammaUtilizzo;

import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

import org.jfree.data.category.DefaultCategoryDataset;

/***
 * Classe per gestione tabella degli arrivi e delle partenze
 */
public class JTableArriviPartenzeTableModel extends AbstractTableModel {
    private final DefaultCategoryDataset dataset;
    private final ResourceBundle testi;
    private boolean mostraTotali = true;

    /***
     * Costruttore
     * @param testi ResourceBundle lingua
     * @param dataset DefaultCategoryDataset dataset
     */
    JTableArriviPartenzeTableModel(ResourceBundle testi, DefaultCategoryDataset dataset)
    {
        this.testi = testi;
        this.dataset = dataset;
    }

    /***
     * Restituisce il numero di righe della tabella
     * @return int numero di righe
     */
    @Override
    public int getRowCount() {
        // With totals shown, one extra row after the dataset rows holds the column sums.
        return dataset.getRowCount() + (mostraTotali ? 1 : 0);
    }

    /***
     * Restituisce il numero di colonne della tabella
     * @return int numero di colonne
     */
    @Override
    public int getColumnCount() {
        // Column 0 holds the row key, dataset columns start at 1, and with totals one last column
        // holds the row sums; 3 dataset columns give 5 table columns.
        return dataset.getColumnCount() + 1 + (mostraTotali ? 1 : 0);
    }

    /***
     * Restituisce il contenuto di una cella nella tabella
     * @param rowIndex riga alla quale restituire il dato
     * @param columnIndex colonna alla quale restituire il dato
     * @return Object contenuto della cella
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // The totals row is the one at index dataset.getRowCount(), so this check must come before
        // the plain row key lookup.
        if (columnIndex == 0 && mostraTotali && rowIndex == dataset.getRowCount())
            return "Tot.";
        else if (columnIndex == 0)
            return dataset.getRowKey(rowIndex);
        else if (mostraTotali && rowIndex == dataset.getRowCount() && columnIndex == dataset.getColumnCount() + 1)
            return "-";
        else if (mostraTotali && rowIndex == dataset.getRowCount()) {
            // Sum of one dataset column over all rows; null cells count as zero.
            int sum = 0;
            for (int i = 0; i < dataset.getRowCount(); i++) {
                Number n = dataset.getValue(i, columnIndex - 1);
                if (n != null)
                    sum += n.intValue();
            }
            return sum;
        } else if (mostraTotali && columnIndex == dataset.getColumnCount() + 1) {
            // Sum of one dataset row over all columns; null cells count as zero.
            int sum = 0;
            for (int i = 0; i < dataset.getColumnCount(); i++) {
                Number n = dataset.getValue(rowIndex, i);
                if (n != null)
                    sum += n.intValue();
            }
            return sum;
        } else {
            Number num = dataset.getValue(rowIndex, columnIndex - 1);
            // Empty cells show as an empty string, not as zero.
            return (num == null ? "" : num.intValue());
        }
    }

    /***
     * Restituisce il nome di una colonna
     * @param columnIndex colonna alla quale restituire il nome
     * @return String nome colonna
     */
    @Override
    public String getColumnName(int columnIndex) {
        // Data columns are named by their 1-based table index, not by the dataset column key.
        if (columnIndex == 0)
            return "-";
        else if (mostraTotali && columnIndex == dataset.getColumnCount() + 1)
            return "Tot.";
        else
            return String.valueOf(columnIndex);
    }

    /***
     * Restituisce se visualizzare i totali
     * @return boolean se visualizzare i totali
     */
    public boolean isMostraTotali() {
        return mostraTotali;
    }

    /***
     * Imposta se visualizzare i totali
     * @param mostraTotali boolean se visualizzare i totali
     */
    public void setMostraTotali(boolean mostraTotali) {
        this.mostraTotali = mostraTotali;
    }
}
