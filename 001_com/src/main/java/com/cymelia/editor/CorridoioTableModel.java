package com.cymelia.editor;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiCorridoioArco;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.IDatiCorridoio;
import com.cymelia.strutture.IDatiLocalita;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

/**
 * Modello per la tabella dei corridoi
 */
class CorridoioTableModel extends AbstractTableModel {
    private InterfacciaOrario io;
    private ResourceBundle testi;
    
    /** Usata per localizzare le stazioni */
    private Map<Integer, DatiLocalita> mapDatiLocalita = new HashMap<>();
    /** Usata per localizzare le stazioni */
    private Map<Integer, DatiArco> mapArchi = new HashMap<>();
    
    private IDatiTipoCodice tipoCodice;
    
    /** Elenco dei corridoi da visualizzare (potrebbe essere un sottoinsieme) */
    private List<CorridoioRiga> corridoi;

    /** Se <b>true</b> evita che refresh() faccia nulla */
    public boolean bloccoRefresh;

    /** Scritto a mano; se vuoto accetta tutto */
    private String filtro;
    
    /**
     * The constructor already calls refresh(), so the row list and the station maps are filled
     * before the table first asks for data.
     */
    public CorridoioTableModel(InterfacciaOrario io, ResourceBundle testi) {
        this.io = io;
        this.testi = testi;
        corridoi = new ArrayList<>();
        bloccoRefresh = false;
        
        filtro = "";
        
        refresh();
    }
    
    /**
     * Imposta un filtro sui nomi delle localita'
     * 
     * @param filtro  Il filtro (riga scritta a mano dall'utente); se vuoto o
     *                null accetta tutti i corridoi
     */
    public final void setFiltro(String filtro) {
        this.filtro = filtro;
        if (this.filtro == null)
            this.filtro = "";
        rebuildCorridoi();
    }
    
    public final void refresh() {
        if (bloccoRefresh == true)
            return;
        
        // Both maps are replaced by those of the current network; rebuildCorridoi() and the filter
        // read station names through them.
        mapDatiLocalita = io.getRete().getMapLocalita();
        mapArchi = io.getRete().getMapArchi();
        
        rebuildCorridoi();
    }

    /**
     * Rebuilds the rows from every corridor in the network that passes the filter. Corridors with
     * no arcs are left out, so each row has a first and a last station.
     */
    private void rebuildCorridoi() {
        corridoi.clear();
        for (IDatiCorridoio c : io.getRete().getMapCorridoi().values()) {
            if (corridoioMatches(c)) {
                LinkedList<DatiCorridoioArco> archi = c.getDatiCorridoioArchi();
                if (!archi.isEmpty()) {
                    DatiCorridoioArco aPrimo = archi.getFirst();
                    DatiCorridoioArco aUltimo = archi.getLast();
                    // The first station is the origin of the first arc and the last station is the
                    // destination of the last arc. An arc id missing from mapArchi makes this
                    // throw.
                    IDatiLocalita loPartenza = mapDatiLocalita.get(mapArchi.get(aPrimo.idArco).idLocalitaProvenienza);
                    IDatiLocalita loArrivo = mapDatiLocalita.get(mapArchi.get(aUltimo.idArco).idLocalitaDestinazione);
                    CorridoioRiga cr = new CorridoioRiga(c, loPartenza, loArrivo);
                    corridoi.add(cr);
                }
            }
        }
        
        // Row count and contents may both change, so the whole table is notified rather than
        // single rows.
        fireTableDataChanged();
    }
    
    /**
     * Verifica se un corridoio matcha il filtro.
     * @param c  Corridoio da testare
     * @return   Vero se matcha
     */
    private boolean corridoioMatches(IDatiCorridoio c) {
        // Se non c'è filtro tutto accettare
        if (filtro.isEmpty())
            return true;
        
        // A null corridor only gets here when a filter is set; with an empty filter it is accepted
        // before this check.
        if (c == null)
            return false;
        List<DatiCorridoioArco> archi = c.getDatiCorridoioArchi();
        if (archi.isEmpty())
            return false;
        
        // Verifica la prima stazione e la destinazione di ogni arco
        if (localitaMatches(mapArchi.get(archi.get(0).idArco).idLocalitaProvenienza, filtro))
            return true;
        // The origin of the first arc plus the destination of every arc covers each station on the
        // corridor exactly once, in travel order.
        for (DatiCorridoioArco a : archi)
            if (localitaMatches(mapArchi.get(a.idArco).idLocalitaDestinazione, filtro))
                return true;
        
        // Se arriva qui, non ha matchato
        return false;
    }
    
    /**
     * Verifica se una localita' matcha il filtro.
     * @param idLocalita  Localita' da testare
     * @param filtro      Testo da cercare, senza distinzione di maiuscole
     * @return            Vero se la descrizione contiene il filtro
     */
    private boolean localitaMatches(int idLocalita, String filtro) {
        // The name depends on tipoCodice, so the same filter can match different corridors after
        // setTipoCodice(). A null name counts as no match.
        String nome = mapDatiLocalita.get(idLocalita).getDescrizione(tipoCodice);
        if (nome == null)
            return false;
        return nome.toLowerCase().contains(filtro.toLowerCase());
    }
    
    /**
     * Imposta il tipo di codice usato per mostrare i nomi delle localita'.
     * 
     * @param tipoCodice  Tipo di codice da usare
     */
    public void setTipoCodice(IDatiTipoCodice tipoCodice) {
        this.tipoCodice = tipoCodice;
        // Only the displayed names change here; the rows are not filtered again, so the current
        // filter keeps the matches made under the previous code type.
        fireTableDataChanged();
    }
    
    @Override
    public int getRowCount() {
        return corridoi.size();
    }

    @Override
    public int getColumnCount() {
        // Matches the five cases handled in getValueAt() and getColumnName().
        return 5;
    }
    
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        CorridoioRiga corridoioRiga = getCorridoio(rowIndex);
        switch (columnIndex) {
            case 0:
                return corridoioRiga.getCorridoio().getID();
            case 1:
                return corridoioRiga.getCorridoio().getUUID();
            case 2:
                return corridoioRiga.getNomeCorridoio();
            case 3:
                return corridoioRiga.getInizio().getDescrizione(tipoCodice);
            case 4:
                return corridoioRiga.getFine().getDescrizione(tipoCodice);
            default:
                return "";
        }
    }
    
    public CorridoioRiga getCorridoio(int i) {
        return corridoi.get(i);
    }
    
    @Override
    public String getColumnName(int col) {
        switch (col) {
            case 0:
                return "#";
            case 1:
                return testi.getString("Generic.UUID");
            case 2:
                return testi.getString("Corridoi.nome");
            case 3:
                return testi.getString("Corridoi.primaStazione");
            case 4:
                return testi.getString("Corridoi.ultimaStazione");
        }
        return "";
    }
}
