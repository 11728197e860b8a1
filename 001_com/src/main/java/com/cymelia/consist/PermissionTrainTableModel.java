/*
 * Lists single trains by number with the user holding each train's lock, for a two-column
 * permissions table. refreshRows keeps only references that are single trains, sorts their number
 * strings case-insensitively as rows, maps each number back to its TrenoRiferimento, and can mark
 * locked-out rows red in a PermessiCellRenderer. applyPermissionChange resolves selected model
 * rows through the list and map and locks, releases or force-releases trains through the lock
 * control.
 */
package com.cymelia.consist;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.fondamentali.dialogs.Dialogs;

import java.awt.Color;
import java.util.Collections;

import javax.swing.table.AbstractTableModel;

/**
 * Table model for the Permissions dialog.
 */
class PermissionTrainTableModel extends AbstractTableModel {
    private InterfacciaOrario interfacciaOrario;
    private java.util.ResourceBundle testi;
    private java.util.LinkedList<String> listaNumeriTreno;
    /**
     * If two single trains share a number string, both rows resolve to the reference put last.
     */
    private java.util.Map<String, TrenoRiferimento> mapNumeriTreno;
    private PermessiCellRenderer permessiTableCellRenderer;
    
    /**
     * Creates a new permissions table model.
     */
    PermissionTrainTableModel(InterfacciaOrario interfacciaOrario, java.util.ResourceBundle testi) {
        this.interfacciaOrario = interfacciaOrario;
        this.testi = testi;
        listaNumeriTreno = new java.util.LinkedList<String>();
        mapNumeriTreno = new java.util.HashMap<String, TrenoRiferimento>();
        refreshRows((PermessiCellRenderer) null);
    }
    
    /** Reloads the single trains and marks in red the rows that cannot be edited. */
    public final void refreshRows(PermessiCellRenderer permessiTableCellRenderer) {
        // Replaces the stored renderer even with null; the forced release below uses it to clear a
        // row's mark.
        this.permessiTableCellRenderer = permessiTableCellRenderer;
        
        java.util.Set<TrenoRiferimento> setTreni = interfacciaOrario.getTrains().getTrainReferences();
        
        listaNumeriTreno.clear();
        mapNumeriTreno.clear();
        
        for (TrenoRiferimento trn : setTreni) {
            // References that are not single trains are skipped and get no row.
            if (trn.isTrenoSingolo()) {
                String numeroTreno = interfacciaOrario.getTrains().getNumeroTreno(trn);
                listaNumeriTreno.add(numeroTreno);
                mapNumeriTreno.put(numeroTreno, trn);
            }
        }
        // The sort is by string, not by number, so "9", "10" becomes "10", "9".
        Collections.sort(listaNumeriTreno, String.CASE_INSENSITIVE_ORDER);
        
        fireTableDataChanged();
        if (permessiTableCellRenderer != null)
            for (int i=0; i < listaNumeriTreno.size(); i++) {
                String nomeTreno  = listaNumeriTreno.get(i);
                TrenoRiferimento tri = mapNumeriTreno.get(nomeTreno);
                // Available trains lose any colour at their row index and unavailable ones become
                // red.
                if (interfacciaOrario.getLockControl().isTrainAvailable(tri))
                    permessiTableCellRenderer.coloredRows.remove(i);
                else
                    permessiTableCellRenderer.coloredRows.put(i, Color.red);
            }
    }
    
    public int getRowCount() {
        return listaNumeriTreno.size();
    }
    
    public int getColumnCount() {
        
        return 2;
    }
    
    public Object getValueAt(int rowIndex, int columnIndex) {
        String nome = listaNumeriTreno.get(rowIndex);
        if (columnIndex == 0)
            return nome;
        // Every column other than 0 shows the lock holder, or an empty string when nobody holds
        // the lock.
        TrenoRiferimento tri = mapNumeriTreno.get(nome);
        String utente = interfacciaOrario.getLockControl().getTrainLockUser(tri);
        if (utente == null)
            return "";
        return utente;
    }
    
    public String getColumnName(int column) {
        switch (column) {
            case 0: return testi.getString("Permessi.numeroTreno");
            case 1: return testi.getString("Permessi.utenteBlocco");
            default: return "error";
        }
    }
    
    
    void applyPermissionChange(java.util.Set<Integer> selezionati) {
        // The selection holds model row indices; a null or empty selection does nothing and fires
        // no event.
        if (selezionati != null && !selezionati.isEmpty()) {
            
            if (selezionati.size() == 1) {
                String nomeTreno = listaNumeriTreno.get(selezionati.iterator().next());
                TrenoRiferimento trn = mapNumeriTreno.get(nomeTreno);
                // With one row selected, only an unavailable train is acted on, after the user is
                // asked whether to force the change.
                if (!interfacciaOrario.getLockControl().isTrainAvailable(trn))
                {
                    // ask whether the change should be forced
                    int scelta = Dialogs.askChoiceWithOptions(null, testi.getString("Permessi.forzareModifica"),
                            "", Dialogs.YES_NO_OPTION_TYPE, Dialogs.ERROR_MESSAGE_TYPE);
                    if (scelta == Dialogs.YES_RESULT) {
                        // A yes answer force-releases the lock and clears the red mark at that row
                        // index.
                        interfacciaOrario.getLockControl().releaseTrain(trn, true);
                        permessiTableCellRenderer.coloredRows.remove(selezionati.iterator().next());
                    }
                }
            }
            else {
                // tuttiSbloccati stays true only if every selected train is available;
                // tuttiBloccati becomes true if any has a lock user.
                boolean tuttiSbloccati = true;
                boolean tuttiBloccati = false;
                for (int riga : selezionati) {
                    String nomeTreno = listaNumeriTreno.get(riga);
                    TrenoRiferimento trn = mapNumeriTreno.get(nomeTreno);
                    tuttiSbloccati &= interfacciaOrario.getLockControl().isTrainAvailable(trn);
                    tuttiBloccati  |= interfacciaOrario.getLockControl().getTrainLockUser(trn) != null;
                }
                
                // If all are available, every selected train is released when any has a lock user,
                // and locked otherwise; if any is unavailable, an error is shown and nothing
                // changes.
                if (tuttiSbloccati) {
                    for (int riga : selezionati) {
                        String nomeTreno = listaNumeriTreno.get(riga);
                        TrenoRiferimento trn = mapNumeriTreno.get(nomeTreno);
                        if (tuttiBloccati)
                            interfacciaOrario.getLockControl().releaseTrain(trn, false);
                        else
                            interfacciaOrario.getLockControl().lockTrain(trn);
                    }
                }
                else
                    Dialogs.showMessageWithType(null, testi.getString("Permessi.noDirittiModifica"),
                            "", Dialogs.ERROR_MESSAGE_TYPE);
            }
            // Fired for every non-empty selection so the lock-user column is re-read; colours are
            // not recomputed.
            fireTableDataChanged();
        }
    }

    
    

    
}
