/*
 * Lists family names with the user holding each family's lock, for a two-column permissions table.
 * refreshRows rebuilds a name list, sorted case-insensitively, and a name-to-id map, and can mark
 * locked-out rows red in a PermessiCellRenderer's coloredRows, keyed by sorted row index.
 * applyPermissionChange resolves selected model rows through the same list and map, then locks,
 * releases or force-releases families through the lock control.
 */
package com.cymelia.consist;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.fondamentali.dialogs.Dialogs;

import java.awt.Color;
import java.util.Collections;

import javax.swing.table.AbstractTableModel;

/**
 * Table model for the Permissions dialog.
 */
class PermissionFamilyTableModel extends AbstractTableModel {
    private InterfacciaOrario interfacciaOrario;
    private java.util.ResourceBundle testi;
    private java.util.LinkedList<String> listaNomiFamiglie;
    /**
     * If two families share a name, the list holds the name twice, but both rows resolve to the id
     * put last.
     */
    private java.util.Map<String, Integer> mapNomiFamiglie;
    private PermessiCellRenderer permessiTableCellRenderer;
    
    /**
     * Creates a new permissions table model.
     */
    PermissionFamilyTableModel(InterfacciaOrario interfacciaOrario, java.util.ResourceBundle testi) {
        this.interfacciaOrario = interfacciaOrario;
        this.testi = testi;
        listaNomiFamiglie = new java.util.LinkedList<String>();
        mapNomiFamiglie = new java.util.HashMap<String, Integer>();
        // A null renderer loads the rows without touching any row colours.
        refreshRows((PermessiCellRenderer) null);
    }
    
    /** Reloads the families and marks in red the rows that cannot be edited. */
    public final void refreshRows(PermessiCellRenderer permessiTableCellRenderer) {
        // Replaces the stored renderer even with null; applyPermissionChange later uses it to
        // clear a row's red mark.
        this.permessiTableCellRenderer = permessiTableCellRenderer;
        
        java.util.Set<Integer> setFamiglie = interfacciaOrario.getFamilies().getFamilyIds();
        
        listaNomiFamiglie.clear();
        mapNomiFamiglie.clear();
        
        for (Integer fam : setFamiglie) {
            String nomeFamiglia = interfacciaOrario.getFamilies().getFamilyTdpData(fam);
            listaNomiFamiglie.add(nomeFamiglia);
            mapNomiFamiglie.put(nomeFamiglia, fam);
        }
        // Row order depends only on names, case ignored: "beta", "Alpha" becomes "Alpha", "beta".
        Collections.sort(listaNomiFamiglie, String.CASE_INSENSITIVE_ORDER);
        
        fireTableDataChanged();
        if (permessiTableCellRenderer != null)
            for (int i=0; i < listaNomiFamiglie.size(); i++) {
                String nomeFamiglia  = listaNomiFamiglie.get(i);
                int fam = mapNomiFamiglie.get(nomeFamiglia);
                // Available families drop any colour at their row index and unavailable ones are
                // set to red, so each refresh rewrites the colour of every current row.
                if (interfacciaOrario.getLockControl().isFamilyAvailable(fam))
                    permessiTableCellRenderer.coloredRows.remove(i);
                else
                    permessiTableCellRenderer.coloredRows.put(i, Color.red);
            }
        
        
    }
    
    public int getRowCount() {
        return listaNomiFamiglie.size();
    }
    
    public int getColumnCount() {
        
        return 2;
    }
    
    public Object getValueAt(int rowIndex, int columnIndex) {
        String nome = listaNomiFamiglie.get(rowIndex);
        if (columnIndex == 0)
            return nome;
        // Every column other than 0 shows the lock holder, or an empty string when nobody holds
        // the lock.
        int id = mapNomiFamiglie.get(nome);
        String utente = interfacciaOrario.getLockControl().getFamilyLockUser(id);
        if (utente == null)
            return "";
        return utente;
    }
    
    public String getColumnName(int column) {
        switch (column) {
            case 0: return testi.getString("Permessi.nomeFamiglia");
            case 1: return testi.getString("Permessi.utenteBlocco");
            default: return "error";
        }
    }
    
    
    /**
     * The selection holds model row indices into the sorted name list; a null or empty selection
     * does nothing and fires no event.
     */
    void applyPermissionChange(java.util.Set<Integer> selezionati) {
        
        if (selezionati != null && !selezionati.isEmpty()) {
            
            if (selezionati.size() == 1) {
                String nomeFamiglia = listaNomiFamiglie.get(selezionati.iterator().next());
                int idFamiglia = mapNomiFamiglie.get(nomeFamiglia);
                // With one row selected, only an unavailable family is acted on: the user is asked
                // whether to force the change, and a yes force-releases the lock and clears that
                // row's red mark.
                if (!interfacciaOrario.getLockControl().isFamilyAvailable(idFamiglia))
                {
                    // ask whether the change should be forced
                    int scelta = Dialogs.askChoiceWithOptions(null, testi.getString("Permessi.forzareModifica"),
                            "", Dialogs.YES_NO_OPTION_TYPE, Dialogs.ERROR_MESSAGE_TYPE);
                    if (scelta == Dialogs.YES_RESULT) {
                        interfacciaOrario.getLockControl().releaseFamily(idFamiglia, true);
                        permessiTableCellRenderer.coloredRows.remove(selezionati.iterator().next());
                    }
                }
            }
            else {
                // tuttiSbloccati stays true only if every selected family is available;
                // tuttiBloccati becomes true if at least one has a lock user.
                boolean tuttiSbloccati = true;
                boolean tuttiBloccati = false;
                for (int riga : selezionati) {
                    String nomeFamiglia = listaNomiFamiglie.get(riga);
                    int idFamiglia = mapNomiFamiglie.get(nomeFamiglia);
                    tuttiSbloccati &= interfacciaOrario.getLockControl().isFamilyAvailable(idFamiglia);
                    tuttiBloccati  |= interfacciaOrario.getLockControl().getFamilyLockUser(idFamiglia) != null;
                }
                
                // If all are available, the whole selection is released when any one has a lock
                // user, and locked otherwise. Example: rows 2 and 5 are both available and only
                // row 2 has a lock user, so both are released. If any is unavailable, nothing
                // changes and an error is shown.
                if (tuttiSbloccati) {
                    for (int riga : selezionati) {
                        String nomeFamiglia = listaNomiFamiglie.get(riga);
                        int idFamiglia = mapNomiFamiglie.get(nomeFamiglia);
                        if (tuttiBloccati)
                            interfacciaOrario.getLockControl().releaseFamily(idFamiglia, false);
                        else
                            interfacciaOrario.getLockControl().lockFamily(idFamiglia);
                    }
                }
                else
                    Dialogs.showMessageWithType(null, testi.getString("Permessi.noDirittiModifica"),
                            "", Dialogs.ERROR_MESSAGE_TYPE);
            }
            // Fired for every non-empty selection so the lock-user column is re-read; row colours
            // are not recomputed here.
            fireTableDataChanged();
        }
    }

    
    

    
}
