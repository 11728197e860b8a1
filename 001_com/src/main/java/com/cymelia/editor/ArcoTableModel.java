/*
 * Backs a Swing table of network arcs read from InterfacciaOrario. The network's arc ids are kept
 * sorted and narrowed by a text and line filter into the row list, and each cell is looked up live
 * from the network by row. There are four fixed columns, then one per code-type description in
 * alphabetical order, then operator, type, length and line. Edits to description and length cells
 * build an updated DatiArco and hand it to the network's aggiornaArco. updateFilter re-reads the
 * arc ids, while refreshFilter reapplies the last filter to the ids already held.
 */
package com.cymelia.editor;

import com.google.common.base.Objects;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiCorridoioArco;
import com.cymelia.strutture.IDatiCorridoio;
import com.cymelia.strutture.IDatiLinea;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

class ArcoTableModel extends AbstractTableModel {

    private InterfacciaOrario interfacciaOrario;
    /**
     * Ids of all arcs known at the last constructor or updateFilter call, sorted ascending; the
     * filter only chooses from these.
     */
    protected LinkedList<Integer> archiVisualizzabili;
    /**
     * Sorted ids of the arcs currently shown; model row i is element i of this list.
     */
    private LinkedList<Integer> archiFiltrati;
    private MainWindowController trenoBase;
    /**
     * Code types from the registry; their count N fixes the layout, with description columns 4 to
     * N+3 and the trailing columns at N+4 to N+7.
     */
    private List<IDatiTipoCodice> tipiCodiciOrdinati;
    /**
     * Code type used to name locations, lines, operator and arc type, and for the text filter's
     * location and line matches.
     */
    private IDatiTipoCodice tipoCodice;
    /**
     * Gate for editing; it starts false, so every cell is read-only until it is set.
     */
    protected boolean modificabile;
    /**
     * Last filter arguments, kept so refreshFilter can rerun the same filter.
     */
    private String filtroTesto;
    private IDatiLinea filtroLinea;

    public ArcoTableModel(MainWindowController trenoBase, InterfacciaOrario interfacciaOrario) {
        this.trenoBase = trenoBase;
        this.interfacciaOrario = interfacciaOrario;

        modificabile = false;

        tipiCodiciOrdinati = interfacciaOrario.getAnagrafica().getTipiCodice();
        archiVisualizzabili = new LinkedList(interfacciaOrario.getNetwork().getArchi().keySet());

        Collections.sort(archiVisualizzabili);

        // Created before applyFilter runs, since that method clears and refills this list.
        archiFiltrati = new LinkedList();

        // With no text and no line, every arc id is shown.
        applyFilter(null, null);
    }

    @Override
    public Object getValueAt(int rowIndex, int column) {

        int idArco = getArcoIdAt(rowIndex);

        DatiArco arco = interfacciaOrario.getNetwork().getArchi().get(idArco);

        if (column == 0) {
            return arco.idArco;

        } else if (column == 1) {
            return arco.uuid;

        } else if (column == 2) {

            // A missing location entry, or any null along this chain, yields the placeholder "-"
            // instead of an error; column 3 does the same for the destination.
            try {
                return interfacciaOrario.getNetwork().getLocalita().get(arco.idLocalitaProvenienza).getDescrizione(tipoCodice);

            } catch (NullPointerException e) {
                return "-";
            }

        } else if (column == 3) {

            try {
                return interfacciaOrario.getNetwork().getLocalita().get(arco.idLocalitaDestinazione).getDescrizione(tipoCodice);

            } catch (NullPointerException e) {
                return "-";
            }

        } else if (column > 3 && column < tipiCodiciOrdinati.size() + 4) {

            // Description columns follow the alphabetical order of code-type descriptions, not the
            // registry order. Types sharing a description collapse into one name, so trailing
            // columns in this range can be blank. Example: N = 3 with two types both described "A"
            // gives two names, and column 6 returns "".
            List<String> nomiCodici = getSortedCodeNames();
            if (column - 4 >= nomiCodici.size()) {
                return "";
            }
            String nomeCodice = nomiCodici.get(column - 4);
            IDatiTipoCodice codice = getCodiciMap().get(nomeCodice);

            return arco.getDescrizione(codice);

        } else if (column == tipiCodiciOrdinati.size() + 4) {
            return interfacciaOrario.getAnagrafica().getGestori().getDescrizioneByIds(arco.idGestore, tipoCodice.getID());
        } else if (column == tipiCodiciOrdinati.size() + 5) {
            return arco.getTipo().getDescrizione(tipoCodice);
        } else if (column == tipiCodiciOrdinati.size() + 6) {
            return arco.lunghezza;
        } else if (column == tipiCodiciOrdinati.size() + 7) {

            // An arc with no line shows "-", while a failure while resolving its line shows
            // "error".
            try {
                if (arco.idLinea != null) {
                    return interfacciaOrario.getNetwork().getLineaById(arco.idLinea).getDescrizione(tipoCodice);
                } else {
                    return "-";
                }

            } catch (Exception e) {
                return "error";
            }

        }

        // Columns outside 0 to N+7 fall through to "error".
        return "error";
    }

    /**
     * Maps each code type's description to the type, rebuilt on every call; a later type with the
     * same description replaces an earlier one.
     */
    private Map<String, IDatiTipoCodice> getCodiciMap() {

        Map<String, IDatiTipoCodice> res = new HashMap();

        for (IDatiTipoCodice tipoCodice : tipiCodiciOrdinati) {
            res.put(tipoCodice.getDescrizione(), tipoCodice);
        }

        return res;
    }

    /**
     * Sorted descriptions from getCodiciMap; this order decides which code type sits in each
     * column from 4 onward.
     */
    private List<String> getSortedCodeNames() {

        List<String> res = new ArrayList(getCodiciMap().keySet());
        Collections.sort(res);

        return res;
    }

    @Override
    public int getColumnCount() {
        // Four leading and four trailing fixed columns plus one per code type: with N = 3 the
        // count is 11, and the line is column 10.
        return 8 + tipiCodiciOrdinati.size();
    }

    @Override
    public int getRowCount() {
        return archiFiltrati.size();
    }

    @Override
    public boolean isCellEditable(int row, int col) {

        if (!modificabile) {
            return false;
        }

        // Only the code-description columns and the length column (N+6) can be edited; ids,
        // locations, operator, type and line stay read-only.
        if (col > 3 && col < tipiCodiciOrdinati.size() + 4) {
            return true;
        } else if (col == tipiCodiciOrdinati.size() + 6) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int column) {

        // A null value leaves the arc and the table untouched, without firing a change.
        if (value == null) {
            return;
        }

        int arcoId = getArcoIdAt(rowIndex);

        DatiArco dato = interfacciaOrario.getNetwork().getArchi().get(arcoId);
        // Edits go into newDato, built from the stored arc, and reach the network only through
        // aggiornaArco.
        DatiArco newDato = new DatiArco(dato);
        String newStr = value.toString();

        // The last check matches getValueAt: a column with no sorted name behind it is ignored.
        if (column > 3 && column < tipiCodiciOrdinati.size() + 4 && column - 4 < getSortedCodeNames().size()) {

            String nomeCodice = getSortedCodeNames().get(column - 4);
            IDatiTipoCodice codice = getCodiciMap().get(nomeCodice);

            // An empty string clears the description by storing null rather than "".
            if (newStr.isEmpty()) {
                newDato.setDescrizione(codice, null);
            } else {
                newDato.setDescrizione(codice, newStr);
            }

            interfacciaOrario.getNetwork().aggiornaArco(newDato);
        }

        if (column == tipiCodiciOrdinati.size() + 6) {
            // Non-numeric text such as "12a" makes parseInt throw, so nothing is stored and the
            // old length stays.
            try {
                newDato.lunghezza = Integer.parseInt(newStr);
                interfacciaOrario.getNetwork().aggiornaArco(newDato);
            } catch (NumberFormatException e) {
                // Nothing to do.
            }
        }

        // Fires even when no branch changed anything, so the table redraws after every non-null
        // edit.
        fireTableDataChanged();
    }

    @Override
    public String getColumnName(int col) {

        // Fixed headers come from the controller's resource bundle; description headers are the
        // code-type descriptions, in the same sorted order as the cells.
        if (col == 0) {
            return "#";
        } else if (col == 1) {
            return trenoBase.bundle.getString("Generic.UUID");
        } else if (col == 2) {
            return trenoBase.bundle.getString("Archi.localitaPartenza");
        } else if (col == 3) {
            return trenoBase.bundle.getString("Archi.localitaArrivo");
        } else if (col > 3 && col < tipiCodiciOrdinati.size() + 4) {
            List<String> nomiCodici = getSortedCodeNames();
            return col - 4 < nomiCodici.size() ? nomiCodici.get(col - 4) : "";
        } else if (col == tipiCodiciOrdinati.size() + 4) {
            return trenoBase.bundle.getString("Archi.nomeGestore");
        } else if (col == tipiCodiciOrdinati.size() + 5) {
            return trenoBase.bundle.getString("Archi.tipoArco");
        } else if (col == tipiCodiciOrdinati.size() + 6) {
            return trenoBase.bundle.getString("Archi.lunghezza");
        } else if (col == tipiCodiciOrdinati.size() + 7) {
            return trenoBase.bundle.getString("Archi.lineaAppartenenza");
        }

        return "error";
    }

    public void setTipoCodice(IDatiTipoCodice tipoCodice) {
        this.tipoCodice = tipoCodice;
    }

    public void updateFilter(String str, IDatiLinea linea) {

        // Re-reading the key set picks up arcs added to or removed from the network since the last
        // call.
        archiVisualizzabili = new LinkedList(interfacciaOrario.getNetwork().getArchi().keySet());

        Collections.sort(archiVisualizzabili);

        applyFilter(str, linea);
    }

    /**
     * Returns null for rows outside the filtered list, including any negative index.
     */
    public Integer getArcoIdAt(int rowIndex) {

        if (rowIndex >= 0 && rowIndex < archiFiltrati.size()) {
            return archiFiltrati.get(rowIndex);
        } else {
            return null;
        }
    }

    /**
     * Rebuilds archiFiltrati from archiVisualizzabili and fires a data change; the text and line
     * are stored first so refreshFilter can repeat them.
     */
    protected final void applyFilter(String str, IDatiLinea linea) {

        filtroTesto = str;
        filtroLinea = linea;

        archiFiltrati.clear();

        // With non-empty text, an arc matches when the text, compared case-insensitively, is a
        // substring of any of its own descriptions, of its origin or destination location name, or
        // of its line name; an empty string is treated like null.
        if (str != null && !str.isEmpty()) {

            // Matches are gathered in this local set, which shares the field's name, so the field
            // is reached as this.archiFiltrati below.
            HashSet<Integer> archiFiltrati = new HashSet<>();

            String textMinusc = str.toLowerCase();

            for (int arcoId : archiVisualizzabili) {

                boolean matches = false;

                DatiArco arco = interfacciaOrario.getNetwork().getArchi().get(arcoId);

                for (String descr : arco.mappaDescrizioni.values()) {
                    if (descr != null && descr.toLowerCase().contains(textMinusc.toLowerCase())) {
                        matches = true;
                    }
                }

                String desLocParten = interfacciaOrario.getNetwork().getLocalita().get(arco.idLocalitaProvenienza).getDescrizione(tipoCodice);

                if (desLocParten != null && desLocParten.toLowerCase().contains(textMinusc.toLowerCase())) {
                    matches = true;
                }

                String desLocArriv = interfacciaOrario.getNetwork().getLocalita().get(arco.idLocalitaDestinazione).getDescrizione(tipoCodice);

                if (desLocArriv != null && desLocArriv.toLowerCase().contains(textMinusc.toLowerCase())) {
                    matches = true;
                }

                if (arco.idLinea != null) {

                    String nomeLinea = interfacciaOrario.getNetwork().getLineaById(arco.idLinea).getDescrizione(tipoCodice);

                    // Like the location names, a missing line name is skipped.
                    if (nomeLinea != null && nomeLinea.toLowerCase().contains(textMinusc.toLowerCase())) {
                        matches = true;
                    }
                }

                if (matches && (linea == null || Objects.equal(arco.idLinea, linea.getID()))) {
                    archiFiltrati.add(arcoId);
                }
            }

            this.archiFiltrati.addAll(archiFiltrati);

        } else if (linea == null) {
            // No text and no line: every arc id is shown.
            this.archiFiltrati.addAll(archiVisualizzabili);

        } else {

            // Line only: keeps the arcs whose line id equals the chosen line's ID, arcs with no
            // line included only if that ID is null.
            for (int arcoId : archiVisualizzabili) {

                DatiArco arco = interfacciaOrario.getNetwork().getArchi().get(arcoId);

                if (Objects.equal(arco.idLinea, linea.getID())) {
                    this.archiFiltrati.add(arcoId);
                }
            }
        }

        // Sorting restores ascending id order, which the hash set in the text branch does not
        // keep.
        Collections.sort(archiFiltrati);

        fireTableDataChanged();
    }

    /**
     * Reapplies the stored text and line to archiVisualizzabili as it stands, without re-reading
     * the network's arc ids.
     */
    void refreshFilter() {
        applyFilter(filtroTesto, filtroLinea);
    }

    /**
     * Treats each entry of idViste as a model row and maps it to an arc. It returns the first arc
     * that has a line, is reported in use by the network, or appears in a corridor, and null when
     * none qualifies or the list is empty.
     */
    DatiArco findFirstVisibleArco(List<Integer> idViste) {

        for (Integer idVisibile : idViste) {

            int idArco = getArcoIdAt(idVisibile);
            DatiArco arco = interfacciaOrario.getNetwork().getArchi().get(idArco);

            if (arco.idLinea != null || interfacciaOrario.getNetwork().isArcoUtilizzato(idArco) || hasCorridoioArco(idArco)) {
                return arco;
            }
        }

        return null;
    }

    /**
     * Scans every corridor's arc entries and returns true when the id matches an entry's arc or
     * its inverse arc.
     */
    private boolean hasCorridoioArco(int idArco) {

        for (IDatiCorridoio corr : interfacciaOrario.getNetwork().getCorridoi().values()) {

            for (DatiCorridoioArco corrArco : corr.getDatiCorridoioArchi()) {

                if (corrArco.idArco == idArco || corrArco.idArcoInverso == idArco) {
                    return true;
                }
            }
        }

        return false;
    }
}
