package com.cymelia.ot;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

/**
 * Table model of search results. Column 3 is editable, and each edit is also recorded in
 * listaModifiche.
 */
public class LocalizzazionePrecedenzeTM extends AbstractTableModel {
    private LinkedList<LocalizzazionePrecedenzeReport> listConflitti;
    private DBConnector con;
    private InterfacciaOrario interfacciaOrario;
    private Map<Integer,DatiLocalitaFileSimulazione> mDLZS;
    private int idTipoCodice;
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
        return "aa";
    }
    
    protected void setReport(Set<LocalizzazionePrecedenzeReport> lcr,int idTipoCodice){
        // The set is copied into a list, so the row order follows the set's iteration order.
        this.listConflitti=new LinkedList<LocalizzazionePrecedenzeReport>(lcr);
        this.idTipoCodice=idTipoCodice;
        this.mDLZS=DatiLocalitaFileSimulazione.leggiLocalitaOrario(interfacciaOrario, idTipoCodice);
        this.fireTableDataChanged();
    }
    
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex){
        if (columnIndex==3)
            return true;
        return false;
    }
    
    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex){
        // The new value is read but not stored; editing only sets the placement to zero.
        String value=aValue.toString();
        LocalizzazionePrecedenzeReport lpr=listConflitti.get(rowIndex);
        int cl=lpr.idLocalita;
        TrenoRiferimento t1=lpr.idTreno1;
        lpr.piazzamentoStimato=0;
        // The recorded change copies only the first train and the passage value; the location and
        // the second train are not copied.
        LocalizzazionePrecedenzeReport lpr1=new LocalizzazionePrecedenzeReport();
        lpr1.passaggio1=lpr.passaggio1;
        lpr1.idTreno1=t1;
        lpr1.piazzamentoStimato=0;
        listaModifiche.add(lpr1);
        
        this.fireTableDataChanged();
    }
    
    /**
     * Goes through the recorded changes without doing anything, and does not clear the list.
     */
    protected void salva(){
        for (LocalizzazionePrecedenzeReport lpr:listaModifiche) {
        }
    }
}
