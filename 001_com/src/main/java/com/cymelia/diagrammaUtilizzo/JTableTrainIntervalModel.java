package com.cymelia.diagrammaUtilizzo;

import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

import org.jfree.data.category.DefaultCategoryDataset;

/***
 * Classe per gestione tabella interstazi
 */
public class JTableTrainIntervalModel extends AbstractTableModel {
    private final DefaultCategoryDataset dataset;
    private final ResourceBundle testi;
    private final Map<String, String> nomiLocalita;
    private final TrainInterval trainInterval;
    /**
     * Static, so the select-all state is shared by every instance of this model.
     */
    private static boolean isSelectAllEnabled = true;

    /***
     * Costruttore
     * @param testi ResourceBundle lingua
     * @param dataset DefaultCategoryDataset dataset
     * @param nomiLocalita Map nomi localita'
     * @param trainInterval classe richiamante
     */
    JTableTrainIntervalModel(ResourceBundle testi, DefaultCategoryDataset dataset, Map<String, String> nomiLocalita, TrainInterval trainInterval) {
        this.testi = testi;
        this.dataset = dataset;
        this.nomiLocalita = nomiLocalita;
        this.trainInterval = trainInterval;
    }

    /***
     * Restituisce il numero di righe della tabella
     * @return int numero di righe
     */
    @Override
    public int getRowCount() {
        // One extra row after the stations holds the totals and the select-all checkbox.
        return dataset.getRowCount() + 1;
    }

    /***
     * Restituisce il numero di colonne della tabella
     * @return int numero di colonne
     */
    @Override
    public int getColumnCount() {
        // Column 0 is the draw checkbox, column 1 the station name, dataset columns start at 2,
        // and the last column holds the row sums.
        return dataset.getColumnCount() + 2 + 1;
    }

    /***
     * Restituisce la classe contenuta nella colonna
     * @param columnIndex colonna alla quale restituire la classe
     * @return Class classe contenuta
     */
    @Override
    public Class getColumnClass(int columnIndex) {
        switch (columnIndex) {
            case 1:
                return String.class;
            default:
                // The type is taken from row 0, so column 0 reports Boolean and the others follow
                // the first row's value.
                return getValueAt(0, columnIndex).getClass();
        }
    }

    /***
     * Restituisce il contenuto di una cella nella tabella
     * @param rowIndex riga alla quale restituire il dato
     * @param columnIndex colonna alla quale restituire il dato
     * @return Object contenuto della cella
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (columnIndex == 1 && rowIndex == dataset.getRowCount())
            return "Tot.";
        else if (columnIndex == 1) {
            Comparable key = dataset.getRowKey(rowIndex);
            // Gives null when the key has no entry in nomiLocalita.
            return nomiLocalita.get(key.toString());
        } else if (columnIndex == 0) {
            // With no stations every checkbox reads false.
            if (dataset.getRowKeys().isEmpty() || rowIndex > dataset.getRowKeys().size() + 1)
                return false;
            else if (dataset.getRowKeys().size() == rowIndex)
                return isSelectAllEnabled;
            else {
                Comparable key = dataset.getRowKey(rowIndex);
                return !trainInterval.isStationHidden(key.toString());
            }
        } else if (rowIndex == dataset.getRowCount() && columnIndex == dataset.getColumnCount() + 2)
            return "-";
        else if (rowIndex == dataset.getRowCount()) {
            // Sum of one dataset column over all stations; null cells count as zero.
            int sum = 0;
            for (int i = 0; i < dataset.getRowCount(); i++) {
                Number n = dataset.getValue(i, columnIndex - 2);
                if (n != null)
                    sum += n.intValue();
            }
            return sum;
        } else if (columnIndex == dataset.getColumnCount() + 2) {
            // Sum of one station's row over all dataset columns; null cells count as zero.
            int sum = 0;
            for (int i = 0; i < dataset.getColumnCount(); i++) {
                Number n = dataset.getValue(rowIndex, i);
                if (n != null)
                    sum += n.intValue();
            }
            return sum;
        } else {
            Number num = dataset.getValue(rowIndex, columnIndex - 2);
            return (num == null ? "" : num.intValue());
        }
    }

    /***
     * Salva il contenuto di una cella nella tabella
     * @param aValue Object che contiene il valore da salvare
     * @param rowIndex riga corrispondente da salvare il dato
     * @param columnIndex colonna corrispondente da salvare il dato
     */
    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // Only column 0 is editable, so the value is expected to be a Boolean from the checkbox.
        boolean value = (Boolean) aValue;

        if (columnIndex == 0 && dataset.getRowKeys().size() > rowIndex) {
            Comparable key = dataset.getRowKey(rowIndex);
            trainInterval.showStationOnGraph(key.toString(), value);
            // Select-all stays ticked only while no station is hidden.
            isSelectAllEnabled = trainInterval.getHiddenStationsSize() == 0;
            trainInterval.autoWidthColumns(0, 1);
        } else if (columnIndex == 0 && dataset.getRowKeys().size() == rowIndex) {
            if (!dataset.getRowKeys().isEmpty()) {
                isSelectAllEnabled = !isSelectAllEnabled;
                // Every station is updated with the last argument false, then the first station
                // again with true, so that last flag is set true exactly once per select-all.
                for (Object el : dataset.getRowKeys())
                    trainInterval.showStationOnGraph(el.toString(), value, false);
                trainInterval.showStationOnGraph(dataset.getRowKeys().get(0).toString(), value, true);
            }
            trainInterval.autoWidthColumns(0, 1);
        }
    }

    /***
     * Restituisce il nome di una colonna
     * @param columnIndex colonna alla quale restituire il nome
     * @return String nome colonna
     */
    @Override
    public String getColumnName(int columnIndex) {
        if (columnIndex == 0)
            return testi.getString("TrainInterval.disegna");
        else if (columnIndex == 1)
            return "-";
        else if (columnIndex == dataset.getColumnCount() + 1 + 1)
            return "Tot.";
        else
            return dataset.getColumnKey(columnIndex - 2).toString();
    }

    /***
     * Restituisce se una cella puo' essere modificata
     * @param rowIndex riga corrispondente
     * @param columnIndex colonna alla quale restituire il dato
     * @return boolean se la cella puo' essere modificata
     */
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Only the draw checkbox column can be edited, the totals row included, where it acts as
        // select-all.
        return rowIndex >= 0 && columnIndex == 0;
    }
}
