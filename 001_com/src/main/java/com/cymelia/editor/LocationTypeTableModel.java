/*
 * Presents the registered location types as an editable Swing table with an ID column, one
 * description column per type code, a character column and a location-kind column, plus a trailing
 * entry row for creating types. Rows come from the location type repository on every call; columns
 * come from a position-indexed copy of the type code registry that rebuildColumns refreshes.
 * Reading the kind cell refreshes the choices of the combo editor given to setChoiceEditor, so
 * that call must come first. Writing the kind cell converts the type and reports a refused
 * conversion.
 */
package com.cymelia.editor;

import com.cymelia.core.operators.LocationTypeRepository;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.stato.AutoComboCellEditor;
import com.cymelia.strutture.ConversioneTipoDiLocalitaException;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.IDatiTipoDiLocalita;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

/**
 * Model for the location type table.
 */
class LocationTypeTableModel extends AbstractTableModel {
    private final InterfacciaOrario interfacciaOrario;
    /**
     * Key k holds the type code shown in column k+1; its size fixes where the character (n+1) and
     * kind (n+2) columns fall.
     */
    private final Map<Integer, IDatiTipoCodice> mapColonnaTipoCodice = new HashMap<>();
    private final TrenoBase trenoBase;
    /**
     * Null until setChoiceEditor is called; getValueAt uses it for the kind column.
     */
    private AutoComboCellEditor choiceEditor;

    public LocationTypeTableModel(TrenoBase trenoBase, InterfacciaOrario interfacciaOrario) {
        this.trenoBase = trenoBase;
        this.interfacciaOrario = interfacciaOrario;
        // Builds the column map before any table queries the column count.
        rebuildColumns();
    }

    /**
     * Rebuilds the table structure.
     * Call if the structure of loc types code (gui columns) is changed
     */
    public final void rebuildColumns() {
        Map<Integer, IDatiTipoCodice> nuovaMap = new HashMap<>();
        int i = 0;
        for (IDatiTipoCodice tipo : interfacciaOrario.getAnagrafica().getRegistroTipiCodice().getAll()) {
            nuovaMap.put(i, tipo);
            i++;
        }

        // Only a different code at some position or a different count fires a structure change; an
        // identical map just refreshes the cell values.
        if (!nuovaMap.equals(mapColonnaTipoCodice)) {
            mapColonnaTipoCodice.clear();
            mapColonnaTipoCodice.putAll(nuovaMap);
            this.fireTableStructureChanged();
        } else {
            this.fireTableDataChanged();
        }
    }

    /**
     * Must be called before the kind column is first read.
     */
    public void setChoiceEditor(AutoComboCellEditor choiceEditor) {
        this.choiceEditor = choiceEditor;
    }


    /*
     * Number of columns, dynamic based on how many type codes exist
     */
    @Override
    public int getColumnCount() {
        // With 3 type codes this gives 6 columns: ID, three descriptions, character, kind.
        return mapColonnaTipoCodice.size() + 3;
    }

    @Override
    public int getRowCount() {
        // The extra row is the blank entry row where a new location type is created.
        return interfacciaOrario.getAnagrafica().getTipiDiLocalita().getAll().size() + 1;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // A non-editable scenario locks every cell; otherwise the ID and character columns stay
        // read-only.
        if (!trenoBase.scenario.editabile) return false;
        if (columnIndex == 0) {
            return false;
        }
        if (columnIndex == mapColonnaTipoCodice.size() + 1) {
            return false;
        }
        return true;

    }

    @Override
    public String getColumnName(int column) {
        if (column == 0) {
            return "#";
        }
        if (column <= mapColonnaTipoCodice.size()) {
            IDatiTipoCodice tipoCodice = mapColonnaTipoCodice.get(column - 1);
            return tipoCodice.getDescrizione();
        }
        if (column == mapColonnaTipoCodice.size() + 1) {
            return trenoBase.bundle.getString("TipiDiLocalita.carattere");
        }

        if (column == mapColonnaTipoCodice.size() + 2) {
            return trenoBase.bundle.getString("TipiDiLocalita.tipoLocalita");
        }

        return "error";
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Column 0 is declared Integer; every other column, including character and kind, is
        // declared String.
        if (columnIndex == 0) {
            return Integer.class;
        }
        return String.class;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        if (!trenoBase.scenario.editabile) return;
        LocationTypeRepository tipiLocalita = interfacciaOrario.getAnagrafica().getTipiDiLocalita();
        List<IDatiTipoDiLocalita> listaTipi = tipiLocalita.getAll();

        //Assicuro di essere nel range
        if (rowIndex > listaTipi.size()) {
            // Rows past the entry row are ignored.
            return;
        }
        // On the entry row a description creates a new type; a duplicate creates nothing and is reported.
        if (rowIndex == listaTipi.size()) {
            // On the entry row only description columns create a type; other columns there are
            // dropped, and a null from crea means the description is taken.
            if (columnIndex > 0 && columnIndex <= mapColonnaTipoCodice.size()) {
                IDatiTipoCodice tipoCodice = mapColonnaTipoCodice.get(columnIndex - 1);
                if (tipiLocalita.crea(tipoCodice, aValue.toString()) == null) {
                    Dialogs.showMessageWithType(null, trenoBase.bundle.getString("Generic.descrizioneDuplicata"), "", Dialogs.INFORMATION_MESSAGE_TYPE);
                }
            }

        } else {
            IDatiTipoDiLocalita tipoLoc = listaTipi.get(rowIndex);

            if (columnIndex > 0 && columnIndex <= mapColonnaTipoCodice.size()) {
                IDatiTipoCodice tipoCodice = mapColonnaTipoCodice.get(columnIndex - 1);

                boolean res = false;
                String descrizione = aValue.toString();
                // An empty string clears this code's description by passing null; false signals a
                // duplicate description and stops here.
                if (descrizione.equals("")) {
                    res = tipoLoc.setDescrizione(tipoCodice, null);
                } else {
                    res = tipoLoc.setDescrizione(tipoCodice, descrizione);
                }
                if (res == false) {
                    Dialogs.showMessageWithType(null, trenoBase.bundle.getString("Generic.descrizioneDuplicata"), "", Dialogs.INFORMATION_MESSAGE_TYPE);
                    return;
                }
            }

            if (columnIndex == mapColonnaTipoCodice.size() + 1) {
                // Stores the value's text as the character.
                tipoLoc.setCarattere(aValue.toString());
            }

            if (columnIndex == mapColonnaTipoCodice.size() + 2) {
                String tipoLocalita = aValue.toString();

                try {
                    // The edited text is compared with each localized label; a match calls the
                    // matching converter, and no match leaves the type as it was.
                    if (tipoLocalita.equals(trenoBase.bundle.getString("TipiDiLocalita.stazione"))) {
                        tipoLoc.setStazione();
                    }
                    if (tipoLocalita.equals(trenoBase.bundle.getString("TipiDiLocalita.fermata"))) {
                        tipoLoc.setHalt();
                    }
                    if (tipoLocalita.equals(trenoBase.bundle.getString("TipiDiLocalita.bivio"))) {
                        tipoLoc.setBivio();
                    }
                    if (tipoLocalita.equals(trenoBase.bundle.getString("TipiDiLocalita.altro"))) {
                        tipoLoc.setOther();
                    }
                } catch (ConversioneTipoDiLocalitaException e) {
                    // Any of the converters may refuse by throwing
                    // ConversioneTipoDiLocalitaException, which is shown as an error dialog.
                    Dialogs.showMessageWithType(null, trenoBase.bundle.getString("TipiDiLocalita.conversioneImpossibile"), "", Dialogs.ERROR_MESSAGE_TYPE);
                }
            }
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        List<IDatiTipoDiLocalita> listaTipi = interfacciaOrario.getAnagrafica().getTipiDiLocalita().getAll();

        //new empty row
        if (rowIndex >= listaTipi.size() || rowIndex < 0) {
            // The entry row and any out-of-range row yield null for every column.
            return null;
        }

        IDatiTipoDiLocalita tipoLoc = listaTipi.get(rowIndex);
        if (columnIndex == 0) {
            return tipoLoc.getID();
        }
        if (columnIndex > 0 && columnIndex <= mapColonnaTipoCodice.size()) {
            IDatiTipoCodice tipoCodice = mapColonnaTipoCodice.get(columnIndex - 1);
            return tipoLoc.getDescrizione(tipoCodice);
        }

        if (columnIndex == mapColonnaTipoCodice.size() + 1) {
            return tipoLoc.getCarattere();
        }

        //Tipo di Localita
        if (columnIndex == mapColonnaTipoCodice.size() + 2) {
            List<String> l = new LinkedList<String>();
            l.add(trenoBase.bundle.getString("TipiDiLocalita.stazione"));
            l.add(trenoBase.bundle.getString("TipiDiLocalita.fermata"));
            l.add(trenoBase.bundle.getString("TipiDiLocalita.bivio"));
            l.add(trenoBase.bundle.getString("TipiDiLocalita.altro"));
            // Each read of this cell re-registers the four choices for exactly this row and
            // column.
            choiceEditor.setItems(rowIndex, columnIndex, l);

            // Tested in order station, halt, junction; a type that is none of these shows the
            // other label.
            if (tipoLoc.isStazione()) {
                return trenoBase.bundle.getString("TipiDiLocalita.stazione");
            } else if (tipoLoc.isFermata()) {
                return trenoBase.bundle.getString("TipiDiLocalita.fermata");
            } else if (tipoLoc.isBivio()) {
                return trenoBase.bundle.getString("TipiDiLocalita.bivio");
            } else {
                return trenoBase.bundle.getString("TipiDiLocalita.altro");
            }
        }
        
        // Reached only for column indices beyond the kind column.
        return null;
    }

    public IDatiTipoDiLocalita getLocationAt(int row) {
        List<IDatiTipoDiLocalita> listaTipi = interfacciaOrario.getAnagrafica().getTipiDiLocalita().getAll();

        if (row >= listaTipi.size() || row < 0) {
            // Returns null for the entry row or any index outside the list.
            return null;
        }

        return listaTipi.get(row);
    }
}
