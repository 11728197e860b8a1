/*
 * Backs the precedence results table with four columns: both train numbers, the location name and
 * the description of the row's placement track. setReport replaces the rows; editing column 3
 * picks a track by name, updates the row and queues a change, which salva later writes to the
 * timetable.
 */
package com.cymelia.ot;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiBinario;
import com.cymelia.data.model.ErroreComposizione;
import com.cymelia.data.model.ErroreFamigliaNonValida;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

public class LocalizzazionePrecedenzeTM extends AbstractTableModel {
    /**
     * Null until the first setReport, which getRowCount treats as zero rows.
     */
    private LinkedList<LocalizzazionePrecedenzeReport> listConflitti;
    private DBConnector con;
    private InterfacciaOrario interfacciaOrario;
    /**
     * Locations and code type used for names, both set together in setReport.
     */
    private Map<Integer,DatiLocalitaFileSimulazione> mDLZS;
    private int idTipoCodice;
    /**
     * Edits waiting to be saved; kept across setReport calls and emptied only by salva.
     */
    private List<LocalizzazionePrecedenzeReport> listaModifiche;    
    public LocalizzazionePrecedenzeTM(DBConnector con, InterfacciaOrario interfacciaOrario) {
        this.con=con;
        this.interfacciaOrario=interfacciaOrario;
        listaModifiche=new LinkedList<LocalizzazionePrecedenzeReport>();
    }

    @Override
    public int getRowCount() {
        if (listConflitti==null) return 0;
        return listConflitti.size();
    }

    @Override
    public int getColumnCount() {
        return 4;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex){
        LocalizzazionePrecedenzeReport lpr=listConflitti.get(rowIndex);
        if (columnIndex==0) return interfacciaOrario.getTreni().getNumeroTreno(lpr.idTreno1);
        if (columnIndex==1) return interfacciaOrario.getTreni().getNumeroTreno(lpr.idTreno2);
        if (columnIndex==2) return mDLZS.get(lpr.idLocalita).descrizione;
        // Column 3 and any higher index: the track of this location whose id is
        // piazzamentoStimato, named in the current code type.
        return interfacciaOrario.getRete().getBinari(lpr.idLocalita).get(lpr.piazzamentoStimato).mappaDescrizioniBinario.get(idTipoCodice);
    }
    
    protected void setReport(Set<LocalizzazionePrecedenzeReport> lcr,int idTipoCodice){
        // The set is copied into a list so rows have a stable index; the row order is the set's
        // iteration order.
        this.listConflitti=new LinkedList<LocalizzazionePrecedenzeReport>(lcr);
        this.idTipoCodice=idTipoCodice;
        this.mDLZS=DatiLocalitaFileSimulazione.leggiLocalitaOrario(interfacciaOrario, idTipoCodice);
        this.fireTableDataChanged();
    }
    
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex){
        // Only the track column can be edited; the trains and the location are fixed.
        if (columnIndex==3)
            return true;
        return false;
    }
    
    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex){
        // The typed value is matched by its description to a track of the row's location; an
        // unknown name changes nothing.
        String value=aValue.toString();
        LocalizzazionePrecedenzeReport lpr=listConflitti.get(rowIndex);
        int cl=lpr.idLocalita;
        TrenoRiferimento t1=lpr.idTreno1;
        for (DatiBinario b:interfacciaOrario.getRete().getBinari(cl).values()) {
            // Every track whose name matches is recorded; with more than one match, each queues a
            // change and the row keeps the last.
            if (!value.equals(b.mappaDescrizioniBinario.get(idTipoCodice))) continue;
            lpr.piazzamentoStimato=b.idBinario;
            // The queued entry carries only the fields salva uses: first train, passaggio1 and
            // track.
            LocalizzazionePrecedenzeReport lpr1=new LocalizzazionePrecedenzeReport();
            lpr1.passaggio1=lpr.passaggio1;
            lpr1.idTreno1=t1;
            lpr1.piazzamentoStimato=b.idBinario;
            listaModifiche.add(lpr1);
        }
        
        // The whole table is redrawn so column 3 shows the new track name.
        this.fireTableDataChanged();
    }
    
    /**
     * Writes each recorded change as the placement track of the first train's passage, then clears
     * the list.
     */
    protected void salva() throws ErroreFamigliaNonValida, ErroreComposizione {
        for (LocalizzazionePrecedenzeReport lpr:listaModifiche) {
            interfacciaOrario.getTreni().setBinarioPiazzamento(lpr.idTreno1, lpr.passaggio1, lpr.piazzamentoStimato);
        }
        listaModifiche.clear();
    }
}
