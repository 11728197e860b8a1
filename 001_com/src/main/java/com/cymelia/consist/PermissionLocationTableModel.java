/*
 * Lists the localities of one type code with the user holding each one's lock, for a two-column
 * permissions table. refreshRows takes the name-to-id map for that type from the network, sorts
 * its names case-insensitively as rows, and can mark locked-out rows red in a PermessiCellRenderer
 * keyed by row index. applyPermissionChange maps selected model rows back to ids and locks,
 * releases or force-releases them through the lock control, then fires a data change.
 */
package com.cymelia.consist;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.fondamentali.dialogs.Dialogs;

import java.awt.Color;
import java.util.Collections;

import javax.swing.table.AbstractTableModel;

/**
 * Table model with the information for the permissions for the locations of a certain type.
 */
class PermissionLocationTableModel extends AbstractTableModel {
    private InterfacciaOrario interfacciaOrario;
    private java.util.ResourceBundle testi;
    private int idTipoCodice;
    private PermessiCellRenderer permessiTableCellRenderer;
    private java.util.LinkedList<String> listaNomiLocalita;
    private java.util.Map<String, Integer> mapNomiLocalita;
    
    /**
     * Creates a new table model, using the specified interface.
     */
    PermissionLocationTableModel(InterfacciaOrario interfacciaOrario, java.util.ResourceBundle testi) {
        this.interfacciaOrario = interfacciaOrario;
        this.testi = testi;
        listaNomiLocalita = new java.util.LinkedList<String>();
        // Starts with type code 0 and no renderer, so no row colours are set.
        refreshRows(0, (PermessiCellRenderer) null);
    }
    
    public final void refreshRows(int idTipoCodice, PermessiCellRenderer permessiTableCellRenderer) {
        this.idTipoCodice = idTipoCodice;
        
        // The map is replaced, not cleared, by the network's map for this type code, and the list
        // is rebuilt from its keys.
        mapNomiLocalita = interfacciaOrario.getRete().getIdLocalitaPerNome(idTipoCodice);
        listaNomiLocalita.clear();
        listaNomiLocalita.addAll(mapNomiLocalita.keySet());
        
        // Case is ignored in ordering, so "beta", "Alpha" becomes "Alpha", "beta".
        Collections.sort(listaNomiLocalita, String.CASE_INSENSITIVE_ORDER);
        fireTableDataChanged();
        if (permessiTableCellRenderer != null) {
            // Stored only when non-null, so a later refresh with null keeps the earlier renderer
            // and leaves all colours as they were.
            this.permessiTableCellRenderer = permessiTableCellRenderer;
            for (int i=0; i < listaNomiLocalita.size(); i++) {
                String nomeLocalita  = listaNomiLocalita.get(i);
                int loc = mapNomiLocalita.get(nomeLocalita);
                // Available localities lose any colour at their row index and unavailable ones
                // become red.
                if (interfacciaOrario.getLockControl().isLocalityAvailable(loc))
                    permessiTableCellRenderer.coloredRows.remove(i);
                else
                    permessiTableCellRenderer.coloredRows.put(i, Color.red);
            }
        }
    }
    
    public int getRowCount() {
        return listaNomiLocalita.size();
    }
    
    public int getColumnCount() {
        
        return 2;
    }
    
    public Object getValueAt(int rowIndex, int columnIndex) {
        String nome = listaNomiLocalita.get(rowIndex);
        if (columnIndex == 0)
            return nome;
        // Every column other than 0 shows the lock holder, or an empty string when nobody holds
        // the lock.
        int id = mapNomiLocalita.get(nome);
        String utente = interfacciaOrario.getLockControl().getLocalityLockUser(id);
        if (utente == null)
            return "";
        return utente;
    }
    
    public String getColumnName(int column) {
        switch (column) {
            case 0: return testi.getString("Permessi.nomeLocalita");
            case 1: return testi.getString("Permessi.utenteBlocco");
            default: return "error";
        }
    }
    
    void applyPermissionChange(java.util.Set<Integer> selezionati) {
        // The selection holds model row indices; a null or empty selection does nothing and fires
        // no event.
        if (selezionati != null && !selezionati.isEmpty()) {
            
            if (selezionati.size() == 1) {
                String nomeLocalita = listaNomiLocalita.get(selezionati.iterator().next());
                int idLoc = mapNomiLocalita.get(nomeLocalita);
                // An available single locality is toggled: with no lock user it is locked,
                // otherwise its lock is released without forcing.
                if (interfacciaOrario.getLockControl().isLocalityAvailable(idLoc)) {
                    if (interfacciaOrario.getLockControl().getLocalityLockUser(idLoc) == null)
                        interfacciaOrario.getLockControl().lockLocality(idLoc);
                    else
                        interfacciaOrario.getLockControl().releaseLocality(idLoc, false);
                }
                else {
                    // ask whether the change should be forced
                    int scelta = Dialogs.askChoiceWithOptions(null, testi.getString("Permessi.forzareModifica"),
                            "", Dialogs.YES_NO_OPTION_TYPE, Dialogs.ERROR_MESSAGE_TYPE);
                    // Only a yes answer force-releases the lock and removes the red mark for that
                    // row index; any other answer leaves everything unchanged.
                    if (scelta == Dialogs.YES_RESULT) {
                        interfacciaOrario.getLockControl().releaseLocality(idLoc, true);
                        permessiTableCellRenderer.coloredRows.remove(selezionati.iterator().next());
                    }
                }
            }
            else {
                // tuttiSbloccati stays true only if every selected locality is available;
                // tuttiBloccati becomes true if any has a lock user.
                boolean tuttiSbloccati = true;
                boolean tuttiBloccati = false;
                for (int riga : selezionati) {
                    String nomeLocalita = listaNomiLocalita.get(riga);
                    int idLoc = mapNomiLocalita.get(nomeLocalita);
                    tuttiSbloccati &= interfacciaOrario.getLockControl().isLocalityAvailable(idLoc);
                    tuttiBloccati  |= interfacciaOrario.getLockControl().getLocalityLockUser(idLoc) != null;
                }
                
                // If all are available, every selected locality is released when any has a lock
                // user, and locked otherwise. Example: rows 1 and 4 are available and only row 4
                // has a lock user, so both are released. If any is unavailable, an error is shown
                // instead.
                if (tuttiSbloccati) {
                    for (int riga : selezionati) {
                        String nomeLocalita = listaNomiLocalita.get(riga);
                        int idLoc = mapNomiLocalita.get(nomeLocalita);
                        if (tuttiBloccati)
                            interfacciaOrario.getLockControl().releaseLocality(idLoc, false);
                        else
                            interfacciaOrario.getLockControl().lockLocality(idLoc);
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
