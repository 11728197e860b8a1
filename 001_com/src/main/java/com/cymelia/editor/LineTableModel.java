/*
 * Swing table model that shows lines as rows: ID, UUID, one description column per code type, then
 * origin and terminus localities looked up through the frame's maps. The visible rows come from
 * the source list narrowed by three filters (selected corridor, station substring, line-name
 * substring). applyFilters recomputes them whenever a filter or the source list changes, then
 * fires a full data change. As a selection listener it gathers the arcs of the selected lines and
 * sends them to TrenoFareListener listeners. Description cells become editable only while fastEdit
 * is on.
 */
package com.cymelia.editor;

import com.cymelia.events.TrenoFareListener;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiCorridoioArco;
import com.cymelia.strutture.DatiLinea;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.IDatiCorridoio;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

// Modello della tabella delle linee, filtrabile per corridoio, stazione e nome linea.
class LineTableModel extends javax.swing.table.AbstractTableModel implements javax.swing.event.ListSelectionListener {
    
    /**
     * Code type used for the origin and terminus descriptions and for station matching; it stays
     * null until setTipoCodice is called.
     */
    private IDatiTipoCodice tipoCodice;
    private TrenoBase trenoBase;
    private Map<Integer, DatiLocalita> mapDatiLocalita;

    private List<DatiLinea> listaDatiLinee;
    /**
     * Rows currently shown. The same list object is cleared and refilled by applyFilters, so every
     * row index used by this model refers to it.
     */
    List<DatiLinea> listaLineeFiltrate;
    private javax.swing.JTable jTable;

    /**
     * A null or non-positive ID means no corridor filter.
     */
    private Integer idCorridoioSelezionato;

    private String filtroStazione;
    private String filtroNomeLinea;

    private List<IDatiTipoCodice> listaTipiCodice;
    private boolean edited = false;
    
    /**
     * Gates isCellEditable; starts false, so the table is read-only until setFastEdit(true).
     */
    private boolean fastEdit;
    
    final LineeFrame lineeFrame;

    public LineTableModel(LineeFrame lineeFrame, TrenoBase trenoBase, javax.swing.JTable jTable, Map mapDatiLocalita, List listaDatiLinee, List listaTipiCodice) {
        super();
        this.lineeFrame = lineeFrame;
        this.trenoBase = trenoBase;
        this.mapDatiLocalita = mapDatiLocalita;
        this.listaDatiLinee = listaDatiLinee;
        this.jTable = jTable;

        // Starts empty, so the table has no rows until a filter setter or setListaDatiLinee runs
        // applyFilters.
        this.listaLineeFiltrate = new LinkedList();

        this.listaTipiCodice = listaTipiCodice;
        
        fastEdit = false;
    }

    public int getRowCount() {
        return listaLineeFiltrate.size();
    }

    public int getColumnCount() {
        // Column layout is 0 ID, 1 UUID, 2..n+1 code types, n+2 origin, n+3 terminus; with 3 code
        // types that gives 7 columns, origin at 5 and terminus at 6.
        return listaTipiCodice.size()+4;
    }
    
    public Object getValueAt(int row, int col) {
        // An out-of-range row yields the text "error" instead of throwing.
        if (row<0 || row>=listaLineeFiltrate.size()) return "error";
        try {
            DatiLinea datiLinea=listaLineeFiltrate.get(row);
            // Code-type columns are offset by 2, so column 2 reads listaTipiCodice.get(0). Origin
            // and terminus map the line ID to a locality ID through lineeFrame and show "-" when
            // none is recorded.
            if (col==0) return datiLinea.getID();
            else if (col==1) return datiLinea.getUUID();
            else if (col>=2 && col<=listaTipiCodice.size()+1) return datiLinea.getDescrizione(listaTipiCodice.get(col-2));
            
            else if (col==listaTipiCodice.size()+2) // origine
                if(lineeFrame.mapProvenienze.get(datiLinea.getID())==null)
                    return "-";
                else
                    return mapDatiLocalita.get(lineeFrame.mapProvenienze.get(datiLinea.getID())).getDescrizione(tipoCodice);
            else if (col==listaTipiCodice.size()+3)
                if(lineeFrame.mapDestinazioni.get(datiLinea.getID())==null)
                    return "-";
                else
                    return mapDatiLocalita.get(lineeFrame.mapDestinazioni.get(datiLinea.getID())).getDescrizione(tipoCodice);
            else
                return "";

        } catch (NullPointerException e) {
            // Any NullPointerException, for example a locality ID missing from mapDatiLocalita,
            // shows as an empty cell.
            return "";
        }
    }
    
    @Override
    public void setValueAt(Object valueAt, int row, int col) {
        // Only code-type columns are written and other columns are ignored. A null or empty value
        // clears that description by storing null.
        if (col >= 2 && col <= listaTipiCodice.size() + 1) {
            DatiLinea datiLinea = listaLineeFiltrate.get(row);
            if(valueAt!=null && !valueAt.toString().isEmpty())
                datiLinea.setDescrizione(listaTipiCodice.get(col - 2), valueAt.toString());
            else
                datiLinea.setDescrizione(listaTipiCodice.get(col - 2), null);
        }
    }
    
    @Override
    public String getColumnName(int col) {
        // Headers for fixed columns come from the localized bundle; code-type headers use each
        // type's own description.
        if (col==0) return "#";
        else if (col==1) return trenoBase.bundle.getString("Generic.UUID");
        else if (col>=2 && col<=listaTipiCodice.size()+1) return listaTipiCodice.get(col-2).getDescrizione();
        else if (col==listaTipiCodice.size()+2) return trenoBase.bundle.getString("Linee.origine");
        else if (col==listaTipiCodice.size()+3) return trenoBase.bundle.getString("Linee.termine");


        return "";
    }

    public void setTipoCodice(IDatiTipoCodice tipoCodice) {
        this.tipoCodice=tipoCodice;
        // Repaints every row so the origin and terminus columns pick up the new code type.
        fireTableDataChanged();
    }
    
    public void setListaDatiLinee(List<DatiLinea> listaDatiLinee) {
        this.listaDatiLinee=listaDatiLinee;
        
        // Setting the current corridor to itself only serves to rerun applyFilters on the new
        // list.
        setIdCorridoioSelezionato(idCorridoioSelezionato);
    }
    
    @Override
    public void valueChanged(javax.swing.event.ListSelectionEvent event) {
        // Notifica gli archi appartenenti alle linee selezionate.
        {
            Set<Integer> idLinee=new HashSet<Integer>();
            Set<Integer> idArchi=new HashSet<Integer>();

            // Selected rows are view indices; they are mapped through the row sorter before
            // indexing listaLineeFiltrate, so a RowSorter must be installed on jTable.
            int rows[]=jTable.getSelectedRows();
            for(int i=0;i<rows.length;i++) {
                int row=rows[i];
                int convertedRow=jTable.getRowSorter().convertRowIndexToModel(row);
                idLinee.add(listaLineeFiltrate.get(convertedRow).getID());
            }

            // Collects every arc whose idLinea belongs to a selected line. An empty selection
            // still sends an empty set, which lets listeners clear their highlight.
            Collection <DatiArco> listaArchi=lineeFrame.interfacciaOrario.getRete().getMappaArchi().values();
            for (DatiArco datiArco : listaArchi) {
                if (idLinee.contains(datiArco.idLinea)) {
                    idArchi.add(datiArco.idArco);
                }
            }

        trenoBase.trenoMain.notifyListeners(TrenoFareListener.class, idArchi);
        }
    }
    
    /**
     * Imposta il corridoio selezionato e applica il filtro.
     */
    protected void setIdCorridoioSelezionato(Integer idCorridoio) {
        this.idCorridoioSelezionato = idCorridoio;
        applyFilters();
    }

    /**
     * Restituisce le linee passanti per il corridoio selezionato.
     */
    private List<DatiLinea> getLineeCorridoioSelezionato() {
        List<DatiLinea> listaDatiLinee = new ArrayList<>();
        listaDatiLinee.clear();
        // Both the arc and its inverse are collected, so a line running in either direction along
        // the corridor is kept.
        if (idCorridoioSelezionato != null && idCorridoioSelezionato > 0) {
            IDatiCorridoio datiCorridoio = lineeFrame.mapCorridoi.get(idCorridoioSelezionato);
            LinkedList<DatiCorridoioArco> listaArchiCorridoio = datiCorridoio.getDatiCorridoioArchi();
            Set<Integer> idArchi = new HashSet<>(); // ID degli archi nel corridoio.
            for (DatiCorridoioArco datiArco : listaArchiCorridoio) {
                idArchi.add(datiArco.idArco);
                idArchi.add(datiArco.idArcoInverso);
            }
            Set<Integer> idLinee = new HashSet<>(); // ID delle linee corrispondenti agli archi nel corridoio.
            Collection<DatiArco> listaArchi = lineeFrame.interfacciaOrario.getRete().getMappaArchi().values();
            for (DatiArco arco: listaArchi) {
                if (idArchi.contains(arco.idArco)) {
                    // Arcs without a line cannot contribute a line ID.
                    if (arco.idLinea != null) {
                        idLinee.add(arco.idLinea);
                    }
                }
            }
            // Output keeps the order of the source list, which applyFilters relies on for row
            // order.
            for(DatiLinea datiLinea: this.listaDatiLinee) {
                if (idLinee.contains(datiLinea.getID())) {
                    listaDatiLinee.add(datiLinea);
                }
            }
        } else { // Se non è selezionato alcun corridoio mostra tutte le linee.
            listaDatiLinee.addAll(this.listaDatiLinee);
        }
        return listaDatiLinee;
    }
    
    @Override
    public boolean isCellEditable(int row, int col) {
        // With fastEdit off nothing is editable; with it on, only the code-type columns are.
        if(!fastEdit) return false;
        else return (col >= 2 && col <= listaTipiCodice.size() + 1);
    }
    
    void setFastEdit(boolean fastEdit) {
        this.fastEdit=fastEdit;
    }

    void setFiltroStazione(String filtroStazione) {
        this.filtroStazione=filtroStazione;
        applyFilters();
    }

    /**
     * A blank filter keeps every line. Otherwise each line is tested with matchesStazione, which
     * scans all arcs, so cost grows with lines times arcs.
     */
    private List<DatiLinea> filterByStazione() {
        List<DatiLinea> listaDatiLinea = new ArrayList<>();
        if (filtroStazione == null || filtroStazione.isEmpty()) {
            listaDatiLinea.addAll(listaDatiLinee);
        } else {
            for (DatiLinea datiLinea : listaDatiLinee) {
                if (matchesStazione(datiLinea.getID(), filtroStazione)) {
                    listaDatiLinea.add(datiLinea);
                }
            }
        }
        return listaDatiLinea;
    }

    final void setFiltroNomeLinea(String filtroNomeLinea) {
        this.filtroNomeLinea=filtroNomeLinea;
        applyFilters();
    }

    /**
     * A blank filter keeps every line; otherwise each line is tested against all its descriptions.
     */
    private List<DatiLinea> filterByNomeLinea() {
        List<DatiLinea> listaDatiLinea = new ArrayList<>();
        if (filtroNomeLinea == null || filtroNomeLinea.isEmpty()) {
            listaDatiLinea.addAll(listaDatiLinee);
        } else {
            for (DatiLinea datiLinea : listaDatiLinee) {
                if (matchesNomeLinea(datiLinea.getID(), filtroNomeLinea)) {
                    listaDatiLinea.add(datiLinea);
                }
            }
        }
        return listaDatiLinea;
    }

    /**
     * Each filter runs independently over the full source list and the results are intersected.
     * Example: corridor {A,B,C}, station {B,C,D}, name {C,D}; station∩name is {C,D}, then
     * {A,B,C}∩{C,D} leaves {C}, in corridor-list order.
     */
    private void applyFilters() {
        listaLineeFiltrate.clear();
        List<DatiLinea> listaDatiLinea = getLineeCorridoioSelezionato(); 
        List<DatiLinea> listaDatiLineaStazione = filterByStazione();
        List<DatiLinea> listaDatiLineaNomeLinea = filterByNomeLinea();
        listaDatiLineaStazione.retainAll(listaDatiLineaNomeLinea);
        listaDatiLinea.retainAll(listaDatiLineaStazione);
        listaLineeFiltrate.addAll(listaDatiLinea);
        fireTableDataChanged();
    }
    
    private boolean matchesStazione(int idLinea, String stazione) {
        if (stazione.isEmpty()) return true;
        for (DatiArco arco: lineeFrame.interfacciaOrario.getRete().getMappaArchi().values()) {
            // idLinea is an Integer, so equals with the boxed int compares by value and skips arcs
            // of other lines.
            if (arco.idLinea == null || !arco.idLinea.equals(idLinea)) {
                continue; //arco has no idLinea or it's of a different linea.
            }
            // A line matches when either endpoint's description contains the text, ignoring case.
            if (matchesLocalitaDescrizione(arco.idLocalitaDestinazione, stazione) ||
                matchesLocalitaDescrizione(arco.idLocalitaProvenienza, stazione)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matching is case-insensitive and spans every stored description of the line, including code
     * types not shown as columns.
     */
    private boolean matchesNomeLinea(int idLinea, String nomeLinea) {
        if (nomeLinea.isEmpty()) return true;
        Set<Integer> idTipiCodice;
        for (DatiLinea datiLinea: listaDatiLinee) {
            if (datiLinea.getID() != idLinea) continue; // Un'altra linea.
            idTipiCodice = datiLinea.mappaDescrizioni.keySet();
            for (Integer tipoCodice: idTipiCodice) {
                String descrizione = datiLinea.mappaDescrizioni.get(tipoCodice);
                if (descrizione.toUpperCase().contains(nomeLinea.toUpperCase())) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean matchesLocalitaDescrizione(int idLocalita, String descrizione) {
        DatiLocalita localita = mapDatiLocalita.get(idLocalita);
        // A locality absent from the map or lacking a description for tipoCodice never matches.
        if (localita == null) return false;
        String descrizioneLocalita = mapDatiLocalita.get(idLocalita).getDescrizione(tipoCodice);
        if (descrizioneLocalita == null) return false;
        return descrizioneLocalita.toLowerCase().contains(descrizione.toLowerCase());
    }

}
