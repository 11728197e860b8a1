package com.cymelia.editor;

import com.cymelia.core.operators.DescrizioneColorata;
import com.cymelia.core.operators.ElencoDescrizioni;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

/**
 * Table model of the operators.
 * Columns: 0 = ID of the operator, 1 = colour, 2 and 3 = flags,
 * then one column for each description type (dynamic descriptions).
 * The last row is empty and is used to add a new operator.
 */
class GestoriTableModel extends AbstractTableModel {

    private final ResourceBundle testi;
    private final InterfacciaOrario interfacciaOrario;
    /**
     * Maps a description column, counted from 0 after the four fixed columns, to its code type;
     * column 4 reads key 0, column 5 key 1, and so on.
     */
    private final Map<Integer, IDatiTipoCodice> mapColonnaTipoCodice = new HashMap<>();
    private List<DescrizioneColorata> gestoriOrdinati; //ordered list of operators and descriptions
    private final boolean editabile;

    public GestoriTableModel(ResourceBundle testi, InterfacciaOrario interfacciaOrario, boolean editabile) {

        this.editabile = editabile;
        this.testi = testi;
        this.interfacciaOrario = interfacciaOrario; //conserva riferimenti all'interfaccia con il modello dati
        aggiornaDati(); //aggiorna i dati dei gestori e le intestazioni delle colonne delle descrizioni
    }

    /**
     * ricarica i dati dei gestori e le intestazioni delle colonne delle descrizioni
     */
    public final void aggiornaDati() {

        gestoriOrdinati = interfacciaOrario.getAnagrafica().getGestori().getAll(); //gestori ordinati

        //Mantiene i nomi delle colonne
        Map<Integer, IDatiTipoCodice> mapColonnaTipoCodice_ = new HashMap<>();
        int indice = 0;
        for (IDatiTipoCodice nomeTipoCodice : interfacciaOrario.getAnagrafica().getTipiCodice()) {
            mapColonnaTipoCodice_.put(indice, nomeTipoCodice);
            indice++;
        }
        // Comparing against the previous mapping decides whether only cell values changed or the
        // column set did; a structure change makes the table rebuild its columns, which drops
        // custom widths.
        if (mapColonnaTipoCodice_.equals(mapColonnaTipoCodice)) {
            //(descrizioni senza modifiche strutturali)
            fireTableDataChanged();
        }
        else {
            //(le descrizioni sono state aggiunte/rimosse)
            mapColonnaTipoCodice.clear();
            // The map is refilled in place rather than replaced, so the field keeps the same
            // instance for every reader.
            mapColonnaTipoCodice.putAll(mapColonnaTipoCodice_);
            fireTableStructureChanged();
        }

    }

    @Override
    public Class getColumnClass(int columnIndex) {

        //colore e checkbox
        if (columnIndex == 1) {
            return java.awt.Color.class;
        }
        else if (columnIndex == 2 || columnIndex == 3) {
            return Boolean.class;
        }
        else {
            return super.getColumnClass(columnIndex);
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {

        // Any row at or past the list size is the trailing blank row; it shows nulls for colour
        // and flags so the renderers draw empty cells.
        if (rowIndex >= gestoriOrdinati.size()) {
            //Empty row to add new operators
            if (columnIndex >= 1 && columnIndex <= 3) {
                return null; //colori e checkbox vuoti
            }
            else {
                return "";
            }

        }
        else {

            DescrizioneColorata gestore = gestoriOrdinati.get(rowIndex);
            if (columnIndex == 0) {
                return gestore.getID(); //Primary key of operator
            }
            else if (columnIndex == 1) {
                return gestore.getColor();
            }
            else if (columnIndex == 2) {
                return gestore.isVisibile();
            }
            else if (columnIndex == 3) {
                return gestore.isModificabile();
            }
            else {
                //Descrizioni personalizzabili
                return gestore.getDescrizione(mapColonnaTipoCodice.get(columnIndex - 4));
            }
        }

    }

    @Override
    public int getColumnCount() {
        return mapColonnaTipoCodice.size() + 4;
    }

    @Override
    public int getRowCount() {
        // The count comes from the live collection, not from the cached list, so it can differ
        // from gestoriOrdinati until aggiornaDati runs again; the extra 1 is the blank row.
        return interfacciaOrario.getAnagrafica().getGestori().size() + 1;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        if (!editabile) {
            return false;
        }
        else {
            // The ID column is never editable; every other column, including those of the blank
            // row, is editable when the model was built as editable.
            if (columnIndex > 0) {
                return true;
            }
            else {
                //Colonna id
                return false;
            }
        }

    }

    @Override
    public String getColumnName(int columnIndex) {

        if (columnIndex == 0) {
            return "#";
        }
        else if (columnIndex == 1) {
            return testi.getString("Gestori.colore");
        }
        //checkbox
        else if (columnIndex == 2) {
            return testi.getString("Gestori.im");
        }
        else if (columnIndex == 3) {
            return testi.getString("Gestori.toc");
        }
        else {
            IDatiTipoCodice nomeColonna = mapColonnaTipoCodice.get(columnIndex - 4);
            if (nomeColonna != null) {
                return nomeColonna.getDescrizione();
            }
            else {
                return "";
            }
        }

    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {

        if (!editabile) {
            return;
        }
        ElencoDescrizioni descrizioniColorate = interfacciaOrario.getAnagrafica().getGestori();
        // Rows beyond the blank row are ignored; the row equal to the collection size is the blank
        // row and creates a new operator.
        if (rowIndex > descrizioniColorate.size()) {
            return;
        }
        //Empty (add new operator)
        if (rowIndex == descrizioniColorate.size()) {
            if (columnIndex > 3) {
                //New description
                String testo = aValue.toString();
                IDatiTipoCodice tipoCodice = mapColonnaTipoCodice.get(columnIndex - 4);
                // A null result from creaNuovo is treated as a duplicate description and reported
                // to the user, with no new row created.
                if (null == descrizioniColorate.creaNuovo(tipoCodice, testo, true, true, null)) {
                    Dialogs.showMessageWithType(null, testi.getString("Generic.descrizioneDuplicata"), "", Dialogs.INFORMATION_MESSAGE_TYPE);
                }
            }
            else {
                //descrizioneColorata vuoto senza codice
                descrizioniColorate.creaSenzaCodice(true, true, null);
            }
        }
        else {

            DescrizioneColorata descrizioneColorata = gestoriOrdinati.get(rowIndex);

            //Color change
            if (columnIndex == 1 && aValue instanceof Color) {
                descrizioneColorata.setColor((Color) aValue);
            }
            //Checkbox changed
            if ((columnIndex == 2 || columnIndex == 3) && aValue instanceof Boolean) {
                boolean valore = (boolean) aValue;
                // Column 2 sets the visible (infrastructure manager) flag and column 3 the
                // modifiable (TOC) flag, as getValueAt reads them.
                if (columnIndex == 2) {
                    descrizioneColorata.setVisibile(valore);
                }
                if (columnIndex == 3) {
                    descrizioneColorata.setModificabile(valore);
                }
            }

            //Field not id
            if (columnIndex > 3) {
                String testo = aValue.toString();
                IDatiTipoCodice tipoCodice = mapColonnaTipoCodice.get(columnIndex - 4);
                boolean success;
                // An empty text is passed on as null, so clearing a cell removes the description
                // instead of storing an empty string.
                if (testo.equals("")) {
                    testo = null;
                    success = descrizioneColorata.setDescrizione(tipoCodice, testo);
                }
                else {
                    success = descrizioneColorata.setDescrizione(tipoCodice, testo);
                }
                if (!success) {
                    Dialogs.showMessageWithType(null, testi.getString("Generic.descrizioneDuplicata"), "", Dialogs.INFORMATION_MESSAGE_TYPE);
                    return;
                }
            }
        }

    }

    //****************************************************************************************************************************************************************************
    /**
     * Returns the operator at the given row, or null for the empty last row
     *
     * @param rowIndex
     * @return
     */
    DescrizioneColorata getGestoreAt(int rowIndex) {
        // Null marks the blank row; callers must check for it before using the result.
        if (rowIndex >= gestoriOrdinati.size()) {
            return null;
        }
        else {
            return gestoriOrdinati.get(rowIndex);
        }
    }
}
