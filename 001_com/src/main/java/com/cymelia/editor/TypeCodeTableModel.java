/*
 * Presents the type code registry as a four-column Swing table of ID, description, mandatory flag
 * and register, with one trailing entry row where a non-empty description adds a new code. Every
 * call reads the registry anew. Edits go through registry methods that return an Esito, and
 * showError turns refusal outcomes into messages over the owning window; removeCode follows the
 * same path for deletions.
 */
package com.cymelia.editor;

import com.cymelia.core.operators.Esito;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.List;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

/**
 * Model for the type code table.
 */
class TypeCodeTableModel extends AbstractTableModel {

    /**
     * Source of the column headers and of every message shown by showError.
     */
    private final ResourceBundle testi;
    private final InterfacciaOrario interfacciaOrario;
    /**
     * Parent window for the message dialogs.
     */
    private final TipoCodiceWindow frame;

    public TypeCodeTableModel(ResourceBundle testi, InterfacciaOrario interfacciaOrario, TipoCodiceWindow frame) {
        this.testi = testi;
        this.interfacciaOrario = interfacciaOrario;
        this.frame = frame;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        List<IDatiTipoCodice> listaTipoCodice = interfacciaOrario.getAnagrafica().getRegistroTipiCodice().getAll();

        //Assicuro di essere nel range
        if (rowIndex >= listaTipoCodice.size() || rowIndex < 0) {
            // On the entry row the Boolean column gets null rather than an empty String; the other
            // columns show blank text.
            if (columnIndex == 2) {
                return null;
            } else {
                return "";
            }
        }

        switch (columnIndex) {
            case 0:
                return listaTipoCodice.get(rowIndex).getID();
            case 1:
                return listaTipoCodice.get(rowIndex).getDescrizione();
            case 2:
                return listaTipoCodice.get(rowIndex).isObbligatorio();
            case 3:
                return listaTipoCodice.get(rowIndex).getRegister();
            default:
                return "";
        }
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Declaring Boolean lets a JTable render the mandatory flag as a checkbox.
        if (columnIndex == 2) {
            return Boolean.class;
        }
        return super.getColumnClass(columnIndex);
    }

    @Override
    public int getColumnCount() {
        return 4;
    }

    @Override
    public int getRowCount() {
        // The extra row is the entry row where a new code is typed.
        return interfacciaOrario.getAnagrafica().getRegistroTipiCodice().getAll().size() + 1;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Every column but the ID is editable on every row, entry row included.
        if (columnIndex > 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String getColumnName(int column) {
        switch (column) {
            case 0:
                return "#";
            case 1:
                return testi.getString("TipiCodice.descrizione");
            case 2:
                return testi.getString("TipiCodice.obbligatorio");
            case 3:
                return testi.getString("TipiCodice.register");
            default:
                return "";
        }
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        List<IDatiTipoCodice> listaTipoCodice = interfacciaOrario.getAnagrafica().getRegistroTipiCodice().getAll();
        //Ensure the row is within range
        if (rowIndex > listaTipoCodice.size()) {
            // Rows past the entry row are ignored.
            return;
        }

        if (columnIndex == 0) {
            return; //Codice is not changed
        }
        String aValueString = aValue.toString();

        //Insertion of a new row: only a description creates a new code
        if (rowIndex == listaTipoCodice.size()) {
            //Checking for empty description
            if (columnIndex == 1) {
                // An empty description on the entry row creates nothing.
                if (aValueString.isEmpty()) {
                    return;
                }
                try {
                    // The second argument is true only when the registry is still empty, that is
                    // for the first code added; an IllegalArgumentException from add is reported
                    // as a duplicate name.
                    interfacciaOrario.getAnagrafica().getRegistroTipiCodice().add(aValueString, listaTipoCodice.isEmpty());
                } catch (IllegalArgumentException e) {
                    showError(Esito.NOME_DUPLICATO);
                }
            }
            // Edits to any other column of the entry row are dropped.
            return;
        }

        //No new rows are being inserted
        IDatiTipoCodice tipoCodice = listaTipoCodice.get(rowIndex);
        if (columnIndex == 1) {
            // An empty description is ignored, so the old one is kept.
            if (aValueString.isEmpty()) {
                return;
            }
            Esito esito = interfacciaOrario.getAnagrafica().getRegistroTipiCodice().updateDescrizione(tipoCodice, aValueString);
            showError(esito);
        }
        if (columnIndex == 2) {
            //Checking for required elements
            Esito esito = interfacciaOrario.getAnagrafica().getRegistroTipiCodice().updateObbligatorio(tipoCodice, ((Boolean) aValue).booleanValue());
            showError(esito);
        }
        if (columnIndex == 3) {
            if (aValueString.isEmpty()) {
                // An empty register is passed as null, clearing it.
                aValueString = null;
            }
            Esito esito = interfacciaOrario.getAnagrafica().getRegistroTipiCodice().updateRegister(tipoCodice, aValueString);
            showError(esito);
        }
    }

    public IDatiTipoCodice getCodeAt(int row) {
        List<IDatiTipoCodice> codici = interfacciaOrario.getAnagrafica().getRegistroTipiCodice().getAll();
        // Returns null for the entry row or any index outside the list.
        if (row >= codici.size() || row < 0) {
            return null;
        }
        return codici.get(row);
    }

    public void removeCode(IDatiTipoCodice tipoCodice) {
        // A refused removal, such as CODICE_IN_USO, is reported through showError.
        Esito esito = interfacciaOrario.getAnagrafica().getRegistroTipiCodice().remove(tipoCodice);
        showError(esito);
    }

    private void showError(Esito esito) {

        // Only these four outcomes produce a message; any other Esito passes silently.
        switch (esito) {
            case CODICE_IN_USO:
                Dialogs.showMessageWithType(frame, testi.getString("TipiCodice.tipoCodiceInUso"), "", Dialogs.INFORMATION_MESSAGE_TYPE);
                break;
            case OBBLIGATORIO_NECESSARIO:
                Dialogs.showMessageWithType(frame, testi.getString("TipiCodice.erroreAlmenoUnObbligatorio"), "", Dialogs.INFORMATION_MESSAGE_TYPE);
                break;
            case NOME_DUPLICATO:
                Dialogs.showMessageWithType(frame, testi.getString("Generic.descrizioneDuplicata"), "", Dialogs.INFORMATION_MESSAGE_TYPE);
                break;
            case REGISTER_DUPLICATO:
                Dialogs.showMessageWithType(frame, testi.getString("TipiCodice.registerDuplicato"), "", Dialogs.INFORMATION_MESSAGE_TYPE);
                break;
            default:
        }
    }
}
