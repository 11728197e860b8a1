/*
 * Editable table of every composition part in the timetable's registry, one sorted row per part
 * plus a trailing empty row for adding a new part. Column 0 is the part id, then there is one
 * column per code type holding the part's description for that type, and the last column is the
 * vehicle category. Edits write straight back to the registry; adding a part reloads the rows so
 * it appears in its sorted place. setCellOptionsSink must be called before any category cell is
 * read, because getValueAt pushes that cell's combo options into the editor.
 */
package com.cymelia.editor;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.fondamentali.stato.AutoComboCellEditor;
import com.cymelia.strutture.IDatiParteComposizione;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

class CompositionPartsTableModel extends AbstractTableModel {

    private InterfacciaOrario interfacciaOrario;
    private ResourceBundle testi;
    private boolean editabile;
    private AutoComboCellEditor acbce;
    /**
     * Read once in the constructor. The column count and every column-to-code-type mapping depend
     * on it.
     */
    private List<IDatiTipoCodice> listaDatiTipoCodice;
    protected List<IDatiParteComposizione> listPartiComposizioneVisualizzate;
    protected HashSet<Integer> rimossi;

    public CompositionPartsTableModel(InterfacciaOrario interfacciaOrario, ResourceBundle testi, boolean editabile) {
        this.interfacciaOrario = interfacciaOrario;
        this.testi = testi;
        this.editabile = editabile;
        this.listaDatiTipoCodice = interfacciaOrario.getAnagrafica().getTipiCodice();
        rimossi = new HashSet<Integer>();
        reloadParts();
    }

    protected final void reloadParts() {
        // Replaces the shown rows with a fresh sorted list and redraws the whole table.
        listPartiComposizioneVisualizzate = interfacciaOrario.getAnagrafica().getPartiComposizione().getAll();
        Collections.sort(listPartiComposizioneVisualizzate);
        fireTableDataChanged();
    }

    protected void setCellOptionsSink(AutoComboCellEditor acbce) {
        this.acbce = acbce;
    }

    @Override
    public Object getValueAt(int row, int col) {
        // The extra row after the last part is blank in every column.
        if (row == listPartiComposizioneVisualizzate.size()) {
            return "";
        }
        IDatiParteComposizione parteCorr = listPartiComposizioneVisualizzate.get(row);
        if (col == 0) {
            return parteCorr.getID();
        } else if (col > 0 && col <= listaDatiTipoCodice.size()) {
            IDatiTipoCodice tipo = listaDatiTipoCodice.get(col - 1);
            return parteCorr.getDescrizione(tipo);
        } else if (col == 1 + listaDatiTipoCodice.size()) {
            // An empty choice plus each category name is re-sent to the cell editor for this row
            // and column on every read.
            List<String> options = new LinkedList<String>();
            options.add("");
            options.add(IDatiParteComposizione.VehicleCategory.coach.name());
            options.add(IDatiParteComposizione.VehicleCategory.motorCoach.name());
            options.add(IDatiParteComposizione.VehicleCategory.controlCabCoach.name());
            options.add(IDatiParteComposizione.VehicleCategory.motorVehicles.name());
            options.add(IDatiParteComposizione.VehicleCategory.freightWagon.name());
            acbce.setItems(row, col, options);
            // A missing category is shown as blank, which matches the empty combo option.
            if (parteCorr.getVehicleCategory() == null) {
                return "";
            } else {
                return parteCorr.getVehicleCategory();
            }
        } else {
            return "error";
        }
    }

    @Override
    public int getColumnCount() {
        // One id column, one category column and one column per code type.
        return 2 + listaDatiTipoCodice.size();
    }

    // one extra empty row at the end is used to add a new part
    @Override
    public int getRowCount() {
        return listPartiComposizioneVisualizzate.size() + 1;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        if (!editabile) {
            return false;
        }
        // The id column is never editable; every other cell, including those in the add row, is
        // editable only when the model was built as editable.
        if (columnIndex > 0) {
            return true;
        }
        return false;
    }

    @Override
    public String getColumnName(int column) {
        if (column == 0) {
            return "#";
        } else if (column > 0 && column <= listaDatiTipoCodice.size()) {
            IDatiTipoCodice tipo = listaDatiTipoCodice.get(column - 1);
            return tipo.getDescrizione();
        } else if (column == 1 + listaDatiTipoCodice.size()) {
            return testi.getString("PartiComposizione.categoriaVeicolo");
        } else {
            return "error";
        }
    }

    @Override
    public void setValueAt(Object aValue, int row, int column) {
        if (!editabile) {
            return;
        }
        // Rows past the add row are ignored.
        if (row > listPartiComposizioneVisualizzate.size()) {
            return;
        }
        if (row == listPartiComposizioneVisualizzate.size()) {
            try {
                String parte = aValue.toString().trim();
                // Blank input in the add row creates nothing.
                if (parte.equals("")) {
                    return;
                }
                // Only description columns create a part from the add row; a category entered
                // there is ignored. After adding, the rows are reloaded, the new part moves into
                // its sorted place and a fresh add row appears.
                if (column > 0 && column <= listaDatiTipoCodice.size()) {
                    IDatiTipoCodice tipo = listaDatiTipoCodice.get(column - 1);
                    interfacciaOrario.getAnagrafica().getPartiComposizione().aggiungiParte(tipo,
                            parte);
                    reloadParts();
                }
            } catch (NullPointerException ee) {
                System.err.println("Errore in aggiunta nuova parte composizione");
            }
        } else {
            IDatiParteComposizione parteCorr = listPartiComposizioneVisualizzate.get(row);
            if (column > 0 && column <= listaDatiTipoCodice.size()) {
                IDatiTipoCodice tipo = listaDatiTipoCodice.get(column - 1);
                parteCorr.setDescrizione(tipo, aValue.toString().trim());
            }
            if (column == 1 + listaDatiTipoCodice.size()) {
                // A blank category clears it. Any other text must exactly match a VehicleCategory
                // constant name, or valueOf throws IllegalArgumentException.
                if (aValue.toString().trim().isEmpty()) {
                    interfacciaOrario.getAnagrafica().getPartiComposizione().impostaCategoria(parteCorr, null);
                } else {
                    IDatiParteComposizione.VehicleCategory vc = IDatiParteComposizione.VehicleCategory.valueOf(aValue.toString().trim());
                    interfacciaOrario.getAnagrafica().getPartiComposizione().impostaCategoria(parteCorr, vc);
                }
            }
        }
    }
}
