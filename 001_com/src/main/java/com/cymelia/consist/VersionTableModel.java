/*
 * Supplies a three-column table of versions (description, user and timestamp) for one train or
 * family. loadVersions takes the list of version ids from the versions store, and each cell is
 * then looked up by version id through InterfacciaOrario. describeVersion marks the current
 * version by comparing each id with the current version number of the train or family.
 */
package com.cymelia.consist;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;

import java.text.MessageFormat;

import javax.swing.table.AbstractTableModel;

/**
 * Table model for the version dialog.
 */
class VersionTableModel extends AbstractTableModel {

    private InterfacciaOrario io;
    private java.util.ResourceBundle testi;
    
    /** List of available versions. */
    private java.util.LinkedList<Integer> listaVersioni;
    
    /**
     * Column 2 shows day/month/year followed by 24-hour time with seconds.
     */
    private java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    
    private TrenoRiferimento idTreno;
    private Integer idFamiglia;
    
    VersionTableModel(InterfacciaOrario io,java.util.ResourceBundle testi) {
        this.io = io;
        this.testi = testi;
    }
    
    
    public int getRowCount() {
        if (listaVersioni == null) return 0;
        return listaVersioni.size();
    }

    public int getColumnCount() {
        return 3;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        if (listaVersioni == null) return "error";
        
        int idVersione = listaVersioni.get(rowIndex);
        
        switch (columnIndex) {
            case 0: return describeVersion(idVersione);
            case 1: return io.getVersions().getVersionUser(idVersione);
            case 2: return sdf.format(io.getVersions().getVersionTimestamp(idVersione));
            
        }
        
        return "error";
    }
    
    @Override
    public String getColumnName(int column) {
        switch (column) {
            case 0: return testi.getString("VersioniOrario.versione");
            case 1: return testi.getString("VersioniOrario.utente");
            case 2: return testi.getString("VersioniOrario.timestamp");
        }
        
        return "error";
    }
    
    /** Loads the versions for a train, or for a family when no train is given. */
    void loadVersions(TrenoRiferimento idTreno, Integer idFamiglia) {
        // Kept so that describeVersion knows whose current version to compare with; idFamiglia is
        // used only when idTreno is null.
        this.idTreno = idTreno;
        this.idFamiglia = idFamiglia;
        if (idTreno != null)
            listaVersioni = io.getVersions().getTrainVersions(idTreno);
        else
            listaVersioni = io.getVersions().getFamilyVersions(idFamiglia);
    }
    
    /** Gets the identifier of the version in the specified row. */
    public int getVersionId(int iRiga) {
        // Expects a model row index; VersionHistoryDialog converts from the view index before
        // calling this.
        return listaVersioni.get(iRiga);
    }
    
    
    /**
     * If the current version is 7, row id 7 shows the versioneCorrente pattern filled with 7,
     * while row id 5 shows just "5".
     */
    private String describeVersion(int idVersione) {
        if (idTreno != null) { //single
            int nVersione = io.getTrains().getCurrentVersion(idTreno);
            if (nVersione == idVersione)
                return MessageFormat.format(testi.getString("VersioniOrario.versioneCorrente"), nVersione);
            else
                return Integer.toString(idVersione);
        }
        else {
            int nVersione = io.getFamilies().getCurrentVersion(idFamiglia);
            if (nVersione == idVersione)
                return MessageFormat.format(testi.getString("VersioniOrario.versioneCorrente"), nVersione);
            else
                return Integer.toString(idVersione);
        }
    }
}
