/*
 * Backs the Swing table that edits one train family's timetable. Each row is one location of the
 * family route, and the columns cover location, line or arcs, passage type, times, the two
 * platform placements, stop and running time components, asymmetries, published times, speeds,
 * service codes and average speed. Reads come from the cached route list; writes go through the
 * families and timetable services of interfacciaOrario, and fireTableDataChanged reloads the route
 * afterwards. Optional columns shift later indices, so each column method first normalises the
 * index by incrementing it when a column is absent. With a train selected, times are converted per
 * train and rows are reversed for a symmetric train.
 */
package com.cymelia.consist;

import com.google.common.base.Preconditions;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.ErroreComposizione;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.ErroreParametro;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.fondamentali.PlatformLookup;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.stato.AutoComboCellEditor;
import com.cymelia.fondamentali.stato.DataTableModel;
import com.cymelia.micro.RTCState;
import com.cymelia.micro.TrilogyManager;
import com.cymelia.strutture.DatiAllungamentoPercorso;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita.TipologiaPiazzamento;
import com.cymelia.strutture.DatiItinerarioDrittaBivio;
import com.cymelia.strutture.DatiLinea;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoPiazzamento;
import com.cymelia.strutture.DatiTipoAllungamento;
import com.cymelia.strutture.DatiTrenoCorrispondente;
import com.cymelia.strutture.IDatiCambioComposizioneTreno;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TipoPassaggio;

import java.awt.Color;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.swing.table.AbstractTableModel;

public class FamilyTimetableTableModel extends AbstractTableModel implements CellColorProvider, RowPermissionCheck, DataTableModel {

    /**
     * Localized texts taken from the editor. Column titles, tooltips and passage type names come
     * from here, and passage type edits are matched against these same strings, so a combo item
     * and its stored value must use the same key.
     */
    private ResourceBundle testi;

    /**
     * Owning editor. It supplies the time parser, the parent for dialogs and the text fields that
     * updateTotals fills.
     */
    private EditorOrarioFamiglia editorOrario;
    private InterfacciaOrario interfacciaOrario;

    /**
     * Code type that chooses which description of locations, arcs, lines and tracks is shown, and
     * which description typed text is matched against.
     */
    protected IDatiTipoCodice tipoCodice;

    protected int idFamiglia;

    /**
     * Infrastructure snapshots loaded by loadData. They are not refreshed by fireTableDataChanged,
     * which reloads only the route.
     */
    private Map<Integer, DatiLocalita> mapLocalita;
    protected Map<Integer, DatiArco> mapArchi;
    /**
     * Arcs grouped by origin location, built in loadData. A location with no outgoing arc has no
     * key here, so a get on it returns null.
     */
    protected Map<Integer, LinkedList<DatiArco>> mapArchiUscenti;
    /**
     * Stop and running extension types; their sizes shift every column index that follows them. In
     * the code here they are only created empty in the constructor.
     */
    private LinkedList<DatiTipoAllungamento> listaAllungamentiSosta;
    private LinkedList<DatiTipoAllungamento> listaAllungamentiPercorrenza;
    /**
     * Default track per route entry, indexed by stored position (list 1 for the forward direction,
     * list 2 for the reverse one). Null means the lists must be rebuilt; setValueAt and a route of
     * a different size set them to null.
     */
    private LinkedList<Integer> listaPiazzamentiDefault1, listaPiazzamentiDefault2;
    /**
     * Per stored route entry, extension values keyed by extension type id, read by the extension
     * columns.
     */
    protected LinkedList<DatiAllungamentoPercorso> listaAllungamentiPercorso;
    protected Set<Integer> progressiveSimmetria;
    /**
     * Location description to id, for the current code type; the sorted key set feeds the location
     * combo of a one-row route.
     */
    private Map<String, Integer> mappaDatiLocalitaInverso;
    /**
     * Route entries in stored family order. Code throughout reads entry passaggio - 1 as the
     * location with that passaggio, so passaggio is used as the 1-based stored position.
     */
    private LinkedList<DatiFamigliaPercorsoLocalita> percorso;
    /**
     * Train of the family being shown, or null for the plain family view. A train with a family
     * progressive runs in the family direction; one with only a symmetric progressive runs the
     * other way.
     */
    protected TrenoRiferimento idOrarioTrenoVisualizzato;

    /**
     * When true, display columns 2 and 3 hold the forward and inverse arc. When false, one line
     * column sits at 2, and index normalisation adds one so later branches use the same numbers in
     * both modes.
     */
    protected boolean visualizzaArchi = false;

    protected boolean editabile = true;

    /**
     * Passed to setArrivalTime and setDepartureTime, and it turns off the confirmation about a
     * departure earlier than arrival.
     */
    protected boolean allungaTDP = false;

    /**
     * When true, running time cells of a non-interpolated row show the sum over the following
     * interpolated rows, and interpolated rows show "#".
     */
    protected boolean visualizzaTotali = true;

    /**
     * Combo editor that receives the choices for each cell as that cell is read. Some branches
     * check it for null and others do not.
     */
    private AutoComboCellEditor autoComboCellEditor;

    private Map<Integer, DatiLinea> datiLinee;

    /**
     * Two-decimal format used only by the average speed column.
     */
    private final NumberFormat doubleFormatter = new DecimalFormat("#0.00");

    /**
     * True while the connected-train question from checkConnectedTrain is open; setValueAt drops
     * any edit that arrives during that time.
     */
    private boolean isWaitingForUserFeedback = false;

    /**
     * The speed extension lists are created before loadData because getColumnCount reads their
     * sizes. loadData runs last, since it needs interfacciaOrario, tipoCodice and idFamiglia to be
     * set already.
     */
    public FamilyTimetableTableModel(EditorOrarioFamiglia editorOrario, InterfacciaOrario interfacciaOrario, Integer idFamiglia, IDatiTipoCodice tipoCodice) {
        testi = editorOrario.testi;
        this.editorOrario = editorOrario;
        this.tipoCodice = tipoCodice;
        this.interfacciaOrario = interfacciaOrario;

        listaAllungamentiSosta = new LinkedList<DatiTipoAllungamento>();
        listaAllungamentiPercorrenza = new LinkedList<DatiTipoAllungamento>();


        this.idFamiglia = idFamiglia;

        loadData();
    }

    /**
     * Reloads lines, locations, descriptions and arcs, rebuilds the outgoing arc index, and then
     * loads the route. A second call replaces all of these maps.
     */
    void loadData() {
        datiLinee = interfacciaOrario.getInfrastructure().getLines();
        mapLocalita = interfacciaOrario.getInfrastructure().getLocations();
        mappaDatiLocalitaInverso = interfacciaOrario.getInfrastructure().getLocationIdsByDescription(tipoCodice.getID());
        mapArchi = interfacciaOrario.getInfrastructure().getArcs();
        mapArchiUscenti = new HashMap<Integer, LinkedList<DatiArco>>();
        // Each arc is appended to the list of its origin, so arcs sharing an origin stay in the
        // iteration order of mapArchi.values().
        for (DatiArco datiArco : mapArchi.values()) {
            if (!mapArchiUscenti.containsKey(datiArco.idLocalitaProvenienza)) {
                mapArchiUscenti.put(datiArco.idLocalitaProvenienza, new LinkedList<DatiArco>());
            }
            mapArchiUscenti.get(datiArco.idLocalitaProvenienza).add(datiArco);
        }
        // The route is set last, after the maps it will be read against are in place.
        setPercorso(interfacciaOrario.getFamilies().getRoute(idFamiglia));
    }

    @Override
    public void fireTableDataChanged() {
        // The route is fetched again before listeners are told, so the repaint reads the entries
        // as they are after the last edit.
        setPercorso(interfacciaOrario.getFamilies().getRoute(idFamiglia));
        super.fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
        return percorso.size();
    }

    @Override
    public int getColumnCount() {
        // 28 columns remain with arcs hidden and neither percentage mode. For example, arcs shown,
        // both percentage modes, two stop extensions and one running extension give 28 + 1 + 1 + 1
        // + 2 + 1 = 34.
        int numeroColonne = 28;
        if (visualizzaArchi) {
            numeroColonne++;
        }
        if (interfacciaOrario.getFamilies().isAdditionalTimePercentage(idFamiglia)) {
            numeroColonne++;
        }
        if (interfacciaOrario.getFamilies().isSupplementaryTimePercentage(idFamiglia)) {
            numeroColonne++;
        }
        return numeroColonne + listaAllungamentiSosta.size() + listaAllungamentiPercorrenza.size();
    }

    /**
     * The bounds are checked on the display row, and then the row is mapped to its stored entry.
     * For example, a symmetric train on a 10-row route reads entry 9 for row 0. Out-of-range rows
     * give -1.
     */
    public int getIdLocalita(int row) {
        if (row >= 0 && row < percorso.size()) {
            return percorso.get(toInternalIndex(row)).idLocalita;
        } else {
            return -1;
        }
    }

    /**
     * Maps the display row to the stored index i, then walks the column index through the optional
     * columns, adding one for each one that is absent. Many branches also push combo choices to
     * autoComboCellEditor, so reading a cell prepares its editor list. Any NullPointerException
     * from a missing lookup is printed and the cell shows "CRITICAL ERROR".
     */
    @Override
    public Object getValueAt(int row, int col) {
        int indiceColonna = col;

        try {
            int i = toInternalIndex(row);

            // Reversed view: the shown train runs against the family direction. The arrival and
            // departure columns, the arc pair and the asymmetry and published columns are then
            // swapped or mirrored.
            boolean rovesciato = idOrarioTrenoVisualizzato != null && idOrarioTrenoVisualizzato.getProgressivaTrenoFamigliaSimmetrico() != null;

            DatiFamigliaPercorsoLocalita localita = percorso.get(i);

            // The combo offers the number with and without the star, so picking one makes
            // setValueAt switch interpolation on or off for the row.
            if (indiceColonna == 0) {

                LinkedList<String> lista = new LinkedList<String>();
                lista.add((row + 1) + " *");
                lista.add(Integer.toString(row + 1));

                if (autoComboCellEditor != null) {
                    autoComboCellEditor.setItems(row, col, lista);
                }

                if (localita.orarioInterpolato) {
                    return (row + 1) + " *";
                } else {
                    return row + 1;
                }
            }
            // Only the first and last rows get a combo list here, matching isCellEditable, which
            // allows the location to change only at the ends of the route.
            if (indiceColonna == 1) {

                String output = null;

                // Last row. If it is also the first (a one-row route), it offers every known name
                // sorted case-insensitively; otherwise it offers the names of locations that an
                // arc from the previous row's location reaches.
                if (row == percorso.size() - 1) {
                    LinkedList<String> lista = new LinkedList<String>();

                    if (row == 0) {

                        ArrayList<String> listaArray = new ArrayList<String>();
                        for (String nomeLocalita : mappaDatiLocalitaInverso.keySet()) {
                            if (nomeLocalita != null) {
                                listaArray.add(nomeLocalita);
                            }
                        }
                        Collections.sort(listaArray, String.CASE_INSENSITIVE_ORDER);

                        // The loop leaves output holding the last name in sorted order; it is
                        // shown below only when the row's own location id is not in mapLocalita.
                        for (String nomeLocalita : listaArray) {
                            output = nomeLocalita;
                            lista.add(nomeLocalita);
                        }
                    } else {
                        int idp = percorso.get(row - 1).idLocalita;

                        // A set, so that a destination reached by several arcs appears once.
                        HashSet<String> descrizioni = new HashSet<String>();
                        for (DatiArco arco : mapArchi.values()) {
                            if (arco.idLocalitaProvenienza == idp) {
                                output = mapLocalita.get(arco.idLocalitaDestinazione).getDescrizione(tipoCodice);
                                if (output != null) {
                                    descrizioni.add(output);
                                }
                            }
                        }
                        LinkedList<String> listaStringhe = new LinkedList<String>(descrizioni);
                        Collections.sort(listaStringhe);
                        for (String nomeLocalita : listaStringhe) {
                            lista.add(nomeLocalita);
                        }
                    }

                    if (autoComboCellEditor != null) {
                        autoComboCellEditor.setItems(row, col, lista);
                    }
                } else if (row == 0) {
                    LinkedList<String> lista = new LinkedList<String>();
                    int idp = percorso.get(1).idLocalita;
                    for (DatiArco arco : mapArchi.values()) {
                        if (arco.idLocalitaDestinazione == idp) {
                            output = mapLocalita.get(arco.idLocalitaProvenienza).getDescrizione(tipoCodice);
                            lista.add(output);
                        }
                    }
                    if (autoComboCellEditor != null) {
                        autoComboCellEditor.setItems(row, col, lista);
                    }
                }

                // The row's own location description wins. The candidate in output is a fallback
                // for an unknown id, and an empty string is used when there is neither.
                if (mapLocalita.get(localita.idLocalita) == null && output != null) {
                    return formatCell(output, localita.orarioInterpolato);
                } else if (mapLocalita.get(localita.idLocalita) != null) {
                    return formatCell(mapLocalita.get(localita.idLocalita).getDescrizione(tipoCodice), localita.orarioInterpolato);
                } else {
                    return "";
                }

            } else if (visualizzaArchi) {

                if(indiceColonna==2){

                    // The last row has no following location, so there is no arc to show. "#"
                    // marks the cell as not applicable and the combo is cleared.
                    if (percorso.size() <= row + 1) {
                        autoComboCellEditor.setItems(row, col, (List<String>) null);
                        return formatCell("#", localita.orarioInterpolato);
                    }

                    int indiceSuccessiva = toInternalIndex(row + 1);
                    DatiFamigliaPercorsoLocalita localita2 = percorso.get(indiceSuccessiva);


                    // Forward arc between this row and the next in display order. In the normal
                    // view it is this entry's arc. In the reversed view the next display row is
                    // the earlier stored entry, so its inverse arc is the one running in display
                    // order.
                    int idArco = rovesciato ? localita2.datiFamigliaPercorsoArco.idArcoInverso : localita.datiFamigliaPercorsoArco.idArco;

                    String nomeArco = "";
                    LinkedList<String> lista = new LinkedList<String>();


                    String descrizioneArco;
                    int idlp, idld;
                    idlp = localita.idLocalita;
                    idld = localita2.idLocalita;

                    // Lists every arc from this row's location to the next one that has a
                    // description in the current code type, and marks the stored one as the shown
                    // value. If no arc matches, the cell is empty.
                    for (DatiArco arco : mapArchiUscenti.get(idlp)) {
                        if (arco.idLocalitaDestinazione == idld) {
                            descrizioneArco = arco.mappaDescrizioni.get(tipoCodice.getID());
                            if (descrizioneArco != null) {
                                lista.add(descrizioneArco);
                                if (arco.idArco == idArco) {
                                    nomeArco = descrizioneArco;
                                }
                            }
                        }
                    }

                    autoComboCellEditor.setItems(row, col, lista);

                    return formatCell(nomeArco, localita.orarioInterpolato);


                }

                else if(indiceColonna==3){

                    if (percorso.size() <= row + 1) {
                        autoComboCellEditor.setItems(row, col, (List<String>) null);
                        return "#";
                    }

                    int indiceSuccessiva = toInternalIndex(row + 1);
                    DatiFamigliaPercorsoLocalita localita2 = percorso.get(indiceSuccessiva);


                    // Inverse arc, running from the next display row back to this one: the swap of
                    // localita and localita2 below mirrors the forward column.
                    int idArco = rovesciato ? localita2.datiFamigliaPercorsoArco.idArco : localita.datiFamigliaPercorsoArco.idArcoInverso;

                    String nomeArco = "";
                    LinkedList<String> lista = new LinkedList<String>();


                    String descrizioneArco;
                    int idlp, idld;
                    idlp = localita2.idLocalita;
                    idld = localita.idLocalita;

                    for (DatiArco arco : mapArchiUscenti.get(idlp)) {
                        if (arco.idLocalitaDestinazione == idld) {
                            descrizioneArco = arco.mappaDescrizioni.get(tipoCodice.getID());
                            if (descrizioneArco != null) {
                                lista.add(descrizioneArco);
                                if (arco.idArco == idArco) {
                                    nomeArco = descrizioneArco;
                                }
                            }
                        }
                    }

                    autoComboCellEditor.setItems(row, col, lista);

                    return formatCell(nomeArco, localita.orarioInterpolato);
                }


            }
            else{

                // Line column, shown instead of the arcs. Its choices are the distinct lines of
                // every arc joining this location to the next one, and the shown line is the line
                // of the stored forward arc.
                if (indiceColonna == 2) {

                    if (percorso.size() <= row + 1) {
                        autoComboCellEditor.setItems(row, col, (List<String>) null);
                        return "#";
                    }

                    int indiceSuccessiva = toInternalIndex(row + 1);
                    DatiFamigliaPercorsoLocalita localita2 = percorso.get(indiceSuccessiva);


                    int idArco = rovesciato ? localita2.datiFamigliaPercorsoArco.idArcoInverso : localita.datiFamigliaPercorsoArco.idArco;

                    String nomeLinea = "";
                    LinkedList<String> lista = new LinkedList<String>();

                    DatiLinea datiLinea;
                    String descrizioneLinea;
                    int idlp, idld;
                    idlp = localita.idLocalita;
                    idld = localita2.idLocalita;

                    // Arcs without a line are skipped, so a pair joined only by such arcs offers
                    // no choice.
                    HashSet<Integer> idLinee = new HashSet<Integer>();
                    if (mapArchiUscenti.containsKey(idlp)) {
                        for (DatiArco arco : mapArchiUscenti.get(idlp)) {
                            if (arco.idLocalitaDestinazione == idld) {
                                if (arco.idLinea != null) {
                                    idLinee.add(arco.idLinea);
                                }
                            }
                        }
                    }

                    // If the stored arc id is not in mapArchi, no line is marked and the cell
                    // stays empty.
                    Integer idLineaArcoScelto = mapArchi.containsKey(idArco) ? mapArchi.get(idArco).idLinea : null;
                    for (int id : idLinee) {
                        datiLinea = datiLinee.get(id);
                        descrizioneLinea = datiLinea.mappaDescrizioni.get(tipoCodice.getID());
                        if (descrizioneLinea != null) {
                            lista.add(descrizioneLinea);
                        }
                        if (idLineaArcoScelto != null && datiLinea.getID() == idLineaArcoScelto) {
                            nomeLinea = descrizioneLinea;
                        }
                    }

                    autoComboCellEditor.setItems(row, col, lista);

                    return formatCell(nomeLinea, localita.orarioInterpolato);

                }

                // With arcs hidden, display column 3 onward is shifted by one here, so the checks
                // below use the arc-mode numbers (4 = passage type and so on).
                indiceColonna++;
            }


            if (indiceColonna == 4) {
                LinkedList<String> lista = new LinkedList<String>();
                // At a route end that is not a border station, no intermediate passage type is
                // offered. Transit is withheld when any family train changes composition, starts,
                // ends or has a connection here, as decided by hasCompositionChange.
                if (!isTerminalNotBorder(localita)) {
                    if (!hasCompositionChange(localita)) {
                        lista.add(testi.getString("OrarioTrenoTableModel.transito"));
                    }
                    lista.add(testi.getString("OrarioTrenoTableModel.fermata"));
                    lista.add(testi.getString("OrarioTrenoTableModel.fermataServizio"));
                    lista.add(testi.getString("OrarioTrenoTableModel.fermataSalita"));
                    lista.add(testi.getString("OrarioTrenoTableModel.fermataDiscesa"));
                    lista.add(testi.getString("OrarioTrenoTableModel.fermataSenzaOrario"));
                }
                // The first stored location also offers departure and the last offers arrival. In
                // the reversed view these are swapped, because the shown train starts where the
                // family ends.
                if (localita.passaggio == 1) {
                    if (rovesciato) {
                        lista.add(testi.getString("OrarioTrenoTableModel.arrivo"));
                    } else {
                        lista.add(testi.getString("OrarioTrenoTableModel.partenza"));
                    }
                }
                if (localita.passaggio == percorso.size()) {
                    if (rovesciato) {
                        lista.add(testi.getString("OrarioTrenoTableModel.partenza"));
                    } else {
                        lista.add(testi.getString("OrarioTrenoTableModel.arrivo"));
                    }
                }
                if (autoComboCellEditor != null) {
                    autoComboCellEditor.setItems(row, col, lista);
                }
                if (localita.tipoPassaggio != null) {
                    // The stored type is family-oriented; inverting it makes a family departure
                    // read as an arrival for a symmetric train.
                    TipoPassaggio tipoPassaggio = rovesciato ? TipoPassaggio.inverti(localita.tipoPassaggio) : localita.tipoPassaggio;
                    String valore = "error";
                    switch (tipoPassaggio) {
                        case PARTENZA:
                            valore = testi.getString("OrarioTrenoTableModel.partenza");
                            break;
                        case TRANSITO:
                            valore = testi.getString("OrarioTrenoTableModel.transito");
                            break;
                        case ARRIVO:
                            valore = testi.getString("OrarioTrenoTableModel.arrivo");
                            break;
                        case FERMATA:
                            valore = testi.getString("OrarioTrenoTableModel.fermata");
                            break;
                        case FERMATA_SERVIZIO:
                            valore = testi.getString("OrarioTrenoTableModel.fermataServizio");
                            break;
                        case FERMATA_SALITA:
                            valore = testi.getString("OrarioTrenoTableModel.fermataSalita");
                            break;
                        case FERMATA_DISCESA:
                            valore = testi.getString("OrarioTrenoTableModel.fermataDiscesa");
                            break;
                        case FERMATA_SENZA_ORARIO:
                            valore = testi.getString("OrarioTrenoTableModel.fermataSenzaOrario");
                            break;
                    }
                    return formatCell(valore, localita.orarioInterpolato);
                }
            }
            // Arrival sits at 5 and departure at 6 in the normal view. In the reversed view they
            // trade places, because a family arrival is a departure of the symmetric train.
            if (indiceColonna == 5 + (rovesciato ? 1 : 0)) {
                // A departure-type location has no arrival. The cached entry is cleared directly,
                // not through the families service, so the cell shows an empty time.
                if (localita.tipoPassaggio.isPartenza()) {
                    localita.oraArrivo = null;
                }
                if (localita.oraArrivo == null) {
                    return editorOrario.oraParser.emptyTime();
                } else {
                    // The stored family time is shifted to the shown train before formatting; with
                    // no train selected it passes through unchanged.
                    Integer valore = toDisplayTime(idOrarioTrenoVisualizzato, idFamiglia, localita.passaggio, localita.oraArrivo, false);
                    return formatCell(editorOrario.oraParser.format(valore), localita.orarioInterpolato);
                }
            }
            if (indiceColonna == 6 - (rovesciato ? 1 : 0)) {
                if (localita.tipoPassaggio.isArrivo()) {
                    localita.oraPartenza = null;
                }
                if (localita.oraPartenza == null) {
                    return editorOrario.oraParser.emptyTime();
                } else {
                    Integer valore = toDisplayTime(idOrarioTrenoVisualizzato, idFamiglia, localita.passaggio, localita.oraPartenza, true);
                    return formatCell(editorOrario.oraParser.format(valore), localita.orarioInterpolato);
                }
            } else if (indiceColonna == 7 || indiceColonna == 8) {

                // Column 7 is the placement for trains in the family direction and column 8 for
                // symmetric trains. The default list is indexed by stored position i and is
                // rebuilt when missing or shorter than needed.
                boolean primoPiazzamento = indiceColonna == 7;

                List<Integer> listaPiazzamenti = primoPiazzamento ? listaPiazzamentiDefault1 : listaPiazzamentiDefault2;

                if (listaPiazzamenti == null || listaPiazzamenti.size() <= i) {
                    rebuildDefaultPlacements();

                    listaPiazzamenti = primoPiazzamento ? listaPiazzamentiDefault1 : listaPiazzamentiDefault2;
                }

                Map<Integer, DatiBinario> binariLocalita = interfacciaOrario.getInfrastructure().getTracks(localita.idLocalita);
                if (binariLocalita != null && !binariLocalita.isEmpty()) {

                    Integer progressivaDefault = listaPiazzamenti.get(i);
                    // 0 marks a straight route through a junction, found by
                    // rebuildDefaultPlacements, where no platform applies.
                    if (progressivaDefault != null && progressivaDefault == 0) {
                        return "#";
                    }

                    // Tracks are ordered by their posizione value, so the combo lists them in
                    // physical order and not by id.
                    TreeMap<Object, DatiBinario> binariLocalitaOrdinatiPerPosizione = new TreeMap<>(binariLocalita.values().stream().collect(Collectors.toMap(it -> it.posizione, it -> it)));

                    // The default track is looked up by the id from the default list; a null or
                    // unknown id leaves binarioDefault null, shown as "-".
                    DatiBinario binarioDefault = binariLocalita.get(listaPiazzamenti.get(i));

                    boolean piazzamentoDefault = primoPiazzamento ? localita.isPiazzamentoDefault1() : localita.isPiazzamentoDefault2();
                    boolean piazzamentoStatico = primoPiazzamento ? localita.isPiazzamentoStatico1() : localita.isPiazzamentoStatico2();
                    boolean piazzamentoDiverso = primoPiazzamento ? localita.isPiazzamentoDiverso1() : localita.isPiazzamentoDiverso2();
                    Integer piazzamento = primoPiazzamento ? localita.getPiazzamento1() : localita.getPiazzamento2();

                    List<String> piazzamenti = new ArrayList<>();

                    // Family view choices: first the default (between '#', or "-" when there is
                    // none), then every track by name, and when trains already differ, every track
                    // in brackets. setValueAt reads these markers: '#' sets the default, brackets
                    // a per-train placement, plain text a static track.
                    if (idOrarioTrenoVisualizzato == null) {
                        if (binarioDefault == null) {
                            piazzamenti.add("-");
                        } else {
                            piazzamenti.add("#" + binarioDefault.getDescrizione(tipoCodice) + "#");
                        }
                        piazzamenti.addAll(binariLocalitaOrdinatiPerPosizione.values().stream().map(it -> it.getDescrizione(tipoCodice)).collect(Collectors.toList()));

                        if (piazzamentoDiverso) {
                            piazzamenti.addAll(binariLocalitaOrdinatiPerPosizione.values().stream().map(it -> "(" + it.getDescrizione(tipoCodice) + ")").collect(Collectors.toList()));
                        }
                    } else {
                        // Counts the family trains of this placement's direction: a train with a
                        // family progressive belongs to placement 1, one without belongs to
                        // placement 2.
                        long numeroTrenoSelezionabile = interfacciaOrario.getFamilies().getTrains(idFamiglia).stream()
                                .filter(treno -> ((treno.getProgressivaTrenoFamiglia() != null) == primoPiazzamento))
                                .count();

                        if (binarioDefault == null) {
                            piazzamenti.add("-");

                            // With no default track, plain track names are offered only when a
                            // single train uses this placement.
                            if (numeroTrenoSelezionabile == 1) {
                                piazzamenti.addAll(binariLocalitaOrdinatiPerPosizione.values().stream().map(it -> it.getDescrizione(tipoCodice)).collect(Collectors.toList()));
                            }
                        } else {
                            piazzamenti.add("#" + binarioDefault.getDescrizione(tipoCodice) + "#");
                            piazzamenti.addAll(binariLocalitaOrdinatiPerPosizione.values().stream().map(it -> it.getDescrizione(tipoCodice)).collect(Collectors.toList()));

                            if (piazzamentoDiverso) {

                                if (piazzamento == null) {
                                    piazzamenti.add("(#" + binariLocalita.get(binarioDefault.idBinario).getDescrizione(tipoCodice) + "#)");
                                } else {
                                    piazzamenti.add("(" + binariLocalita.get(piazzamento).getDescrizione(tipoCodice) + ")");
                                }
                            }
                        }

                        // With more than one train in this direction, starred names let the user
                        // set a track for the shown train alone (the "*name*" branch of
                        // setValueAt).
                        if (numeroTrenoSelezionabile > 1) {
                            piazzamenti.addAll(binariLocalitaOrdinatiPerPosizione.values().stream().map(it -> "*" + it.getDescrizione(tipoCodice) + "*").collect(Collectors.toList()));
                        }
                    }

                    if (autoComboCellEditor != null) {
                        autoComboCellEditor.setItems(row, col, piazzamenti);
                    }

                    // With a train shown, the placement of the other direction is not its own, so
                    // it shows "#". Only column 7 for a forward train and column 8 for a symmetric
                    // train fall through.
                    if (idOrarioTrenoVisualizzato != null && !(idOrarioTrenoVisualizzato.getProgressivaTrenoFamiglia() != null && primoPiazzamento) && !(idOrarioTrenoVisualizzato.getProgressivaTrenoFamigliaSimmetrico() != null && !primoPiazzamento)) {
                        return formatCell("#", localita.orarioInterpolato);
                    } else if (piazzamentoDefault || (piazzamentoStatico && piazzamento == null)) {
                        if (binarioDefault == null) {
                            return formatCell("-", localita.orarioInterpolato);
                        } else {
                            return formatCell("#" + binarioDefault.getDescrizione(tipoCodice) + "#", localita.orarioInterpolato);
                        }
                    } else if (piazzamentoStatico) {
                        // A static placement with a track shows the plain track name, without the
                        // formatCell hook.
                        return binariLocalita.get(piazzamento).getDescrizione(tipoCodice);
                    } else {

                        // Per-train placement. If the shown train has its own track at this
                        // passage and it differs from the family track (or from the default when
                        // there is none), that track is shown between stars. Otherwise the family
                        // choice is shown in brackets.
                        String output = null;

                        if (idOrarioTrenoVisualizzato != null) {
                            Map<Integer, DatiPercorsoPiazzamento> piazzamentiFermate = interfacciaOrario.getTreni().getPlatformAssignments(idOrarioTrenoVisualizzato);
                            // Assignments of the shown train are looked up by the family passage
                            // number of this entry.
                            if (piazzamentiFermate != null && piazzamentiFermate.containsKey(localita.passaggio)) {
                                Integer idBinario = piazzamentiFermate.get(localita.passaggio).idBinario;
                                Integer idBinarioDaVerificare = piazzamento != null ? piazzamento : binarioDefault == null ? null : binarioDefault.idBinario;
                                if (idBinario != null && !idBinario.equals(idBinarioDaVerificare)) {
                                    output = "*" + interfacciaOrario.getInfrastructure().getTrackName(localita.idLocalita, idBinario, tipoCodice.getID()) + "*";
                                }
                            }
                        }

                        if (output == null) {
                            if (piazzamento != null) {
                                output = "(" + binariLocalita.get(piazzamento).getDescrizione(tipoCodice) + ")";
                            } else {
                                if (binarioDefault == null) {
                                    output = "-";
                                } else {
                                    output = "(#" + binariLocalita.get(binarioDefault.idBinario).getDescrizione(tipoCodice) + "#)";
                                }
                            }
                        }

                        return formatCell(output, localita.orarioInterpolato);

                    }
                } else {
                    // A location without tracks has nothing to place, so the combo is cleared and
                    // "#" shown.
                    autoComboCellEditor.setItems(row, col, (List<String>) null);
                    return formatCell("#", localita.orarioInterpolato);
                }
            } else if (indiceColonna == 9) {
                // Dwell time from the stored times, with wrap at midnight (see
                // computeStopDuration); non-stops show "#".
                return formatCell(computeStopDuration(i, percorso), localita.orarioInterpolato);
            } else if (indiceColonna == 10) {
                // Minimum, additional and supplementary stop times only apply to stops. A stop
                // with no value shows an empty cell, and any other passage type shows "#".
                if (localita.tipoPassaggio.isFermata()) {
                    if (localita.tempoDiSostaMinimo != null) {
                        return formatCell(Integer.toString(localita.tempoDiSostaMinimo), localita.orarioInterpolato);
                    } else {
                        return formatCell("", localita.orarioInterpolato);
                    }
                } else {
                    return formatCell("#", localita.orarioInterpolato);
                }
            } else if (indiceColonna == 11) {

                if (localita.tipoPassaggio.isFermata()) {
                    if (localita.tempoDiSostaAddizionale == null) {
                        return formatCell("", localita.orarioInterpolato);
                    } else {
                        return formatCell(Integer.toString(localita.tempoDiSostaAddizionale), localita.orarioInterpolato);
                    }
                } else {
                    return formatCell("#", localita.orarioInterpolato);
                }

            } else if (indiceColonna == 12) {

                if (localita.tipoPassaggio.isFermata()) {
                    if (localita.tempoDiSostaSupplementare == null) {
                        return formatCell("", localita.orarioInterpolato);
                    } else {
                        return formatCell(Integer.toString(localita.tempoDiSostaSupplementare), localita.orarioInterpolato);
                    }
                } else {
                    return formatCell("#", localita.orarioInterpolato);
                }

            } else if (indiceColonna > 12 && indiceColonna < 13 + listaAllungamentiSosta.size()) {

                if (localita.tipoPassaggio.isFermata()) {
                    // The extension value for this column's type is read from the stored entry's
                    // map. A type with no value there unboxes null and ends in the
                    // NullPointerException handler.
                    DatiTipoAllungamento allungamento = listaAllungamentiSosta.get(indiceColonna - 13);
                    return formatCell(Integer.toString(listaAllungamentiPercorso.get(i).allungamentiSosta.get(allungamento.idTipoAllungamento)), localita.orarioInterpolato);
                } else {
                    return formatCell("#", localita.orarioInterpolato);
                }

            } else if (indiceColonna == 13 + listaAllungamentiSosta.size()) {

                // Scheduled running time up to the next non-interpolated row. For example,
                // departure 28800 and the next real arrival 29550 give 750 seconds, formatted by
                // the time parser. In the reversed view, times run backwards, so this row's
                // arrival minus the next row's departure is used. If either time is missing, the
                // cell shows "NP".
                if (row < percorso.size() - 1 && !localita.orarioInterpolato) {
                    DatiFamigliaPercorsoLocalita l1 = percorso.get(toInternalIndex(row + 1));
                    int successivaIndex = row + 2;
                    while (l1.orarioInterpolato) {
                        l1 = percorso.get(toInternalIndex(successivaIndex));
                        successivaIndex++;
                    }
                    if (rovesciato) {
                        if (l1.oraPartenza != null && localita.oraArrivo != null) {
                            return formatCell(editorOrario.oraParser.format(localita.oraArrivo - l1.oraPartenza), localita.orarioInterpolato);
                        } else {
                            return formatCell("NP", localita.orarioInterpolato);
                        }
                    } else {
                        if (l1.oraArrivo != null && localita.oraPartenza != null) {
                            return formatCell(editorOrario.oraParser.format(l1.oraArrivo - localita.oraPartenza), localita.orarioInterpolato);
                        } else {
                            return formatCell("NP", localita.orarioInterpolato);
                        }
                    }
                } else {
                    // The last row and interpolated rows have no segment of their own, so they
                    // show an empty time.
                    return formatCell(editorOrario.oraParser.emptyTime(), localita.orarioInterpolato);
                }

            } else if (indiceColonna == 14 + listaAllungamentiSosta.size()) {
                if (row >= percorso.size() - 1) {
                    return formatCell("#", localita.orarioInterpolato);
                } else {
                    // The arc data for a display row lives on that row's entry in the normal view,
                    // and on the next display row (the earlier stored entry) in the reversed view.
                    DatiFamigliaPercorsoLocalita l1 = localita;
                    if (rovesciato) {
                        l1 = percorso.get(toInternalIndex(row + 1));
                    }
                    if (l1.datiFamigliaPercorsoArco != null) {
                        if (l1.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo == null) {
                            return formatCell("", localita.orarioInterpolato);
                        }

                        // Totals. The row's minimum running time plus those of the following
                        // interpolated rows. For example, 120 followed by interpolated 45 and 30
                        // gives 195. Interpolated rows themselves show "#", because they are
                        // already counted in the row above.
                        if (visualizzaTotali) {
                            if (localita.orarioInterpolato) {
                                return formatCell("#", localita.orarioInterpolato);
                            }

                            int totale = l1.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo;
                            // In the reversed view, when the arc holder is the first stored entry,
                            // nothing lies beyond it, so no summing is done.
                            if (l1.passaggio > 1 || (!rovesciato)) {
                                int successivaIndex = row + 1;
                                DatiFamigliaPercorsoLocalita l2;
                                // In the reversed view the arc of display row k sits on display
                                // row k + 1, so the walk reads one row further on.
                                if (rovesciato) {
                                    l2 = percorso.get(toInternalIndex(successivaIndex + 1));
                                } else {
                                    l2 = percorso.get(toInternalIndex(successivaIndex));
                                }
                                while (l2.orarioInterpolato) {
                                    totale += (l2.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo != null ? l2.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo.intValue() : 0);
                                    successivaIndex++;
                                    if (rovesciato) {
                                        l2 = percorso.get(toInternalIndex(successivaIndex + 1));
                                    } else {
                                        l2 = percorso.get(toInternalIndex(successivaIndex));
                                    }
                                }
                            }
                            return formatCell(Integer.toString(totale), localita.orarioInterpolato);
                        } else {
                            return formatCell(Integer.toString(l1.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo), localita.orarioInterpolato);
                        }

                    } else {
                        return formatCell("error", localita.orarioInterpolato);
                    }
                }

            }else if (interfacciaOrario.getFamilies().isAdditionalTimePercentage(idFamiglia)) {
                // Percentage mode packs two numbers into tempoPercorrenzaAddizionale: hundreds
                // shown here and units in the next column. For example, 1205 shows 12 and 5.
                // Without a minimum running time the cell shows "-", and with a zero minimum or no
                // value it stays empty.
                if (indiceColonna == 15 + listaAllungamentiSosta.size()) {
                    if (row >= percorso.size() - 1) {
                        return formatCell("#", localita.orarioInterpolato);
                    } else {
                        DatiFamigliaPercorsoLocalita l1 = localita;
                        if (rovesciato) {
                            l1 = percorso.get(toInternalIndex(row + 1));
                        }
                        if (l1.datiFamigliaPercorsoArco != null) {
                            if (l1.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo == null) {
                                return formatCell("-", localita.orarioInterpolato);
                            }
                            if (l1.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale == null || l1.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo == 0) {
                                return formatCell("", localita.orarioInterpolato);
                            } else {
                                return formatCell(Integer.toString(l1.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale / 100), localita.orarioInterpolato);
                            }
                        } else {
                            return "error";
                        }
                    }
                } else if (indiceColonna == 16 + listaAllungamentiSosta.size()) {

                    if (row >= percorso.size() - 1) {
                        return formatCell("#", localita.orarioInterpolato);
                    } else {
                        DatiFamigliaPercorsoLocalita l1 = localita;
                        if (rovesciato) {
                            l1 = percorso.get(toInternalIndex(row + 1));
                        }
                        if (l1.datiFamigliaPercorsoArco != null) {
                            if (l1.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo == null) {
                                return formatCell("-", localita.orarioInterpolato);
                            }
                            if (l1.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale == null || l1.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo == 0) {
                                return formatCell("", localita.orarioInterpolato);
                            } else {
                                return formatCell(Integer.toString(l1.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale % 100), localita.orarioInterpolato);
                            }
                        } else {
                            return "error";
                        }
                    }
                }
            } else {
                // Absolute additional running time, with the same totals rule as the minimum
                // running time: the sum over following interpolated rows.
                if (indiceColonna == 15 + listaAllungamentiSosta.size()) {

                    if (row >= percorso.size() - 1) {
                        return formatCell("#", localita.orarioInterpolato);
                    } else {
                        DatiFamigliaPercorsoLocalita l1 = localita;
                        if (rovesciato) {
                            l1 = percorso.get(toInternalIndex(row + 1));
                        }
                        if (l1.datiFamigliaPercorsoArco != null) {
                            if (l1.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale == null) {
                                return formatCell("", localita.orarioInterpolato);
                            }
                            if (visualizzaTotali) {
                                if (localita.orarioInterpolato) {
                                    return formatCell("#", localita.orarioInterpolato);
                                }


                                int totale = l1.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale;
                                if (l1.passaggio > 1 || (!rovesciato)) {
                                    int successivaIndex = row + 1;
                                    DatiFamigliaPercorsoLocalita l2;
                                    if (rovesciato) {
                                        l2 = percorso.get(toInternalIndex(successivaIndex + 1));
                                    } else {
                                        l2 = percorso.get(toInternalIndex(successivaIndex));
                                    }
                                    while (l2.orarioInterpolato) {
                                        totale += (l2.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale != null ? l2.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale.intValue() : 0);
                                        successivaIndex++;
                                        if (rovesciato) {
                                            l2 = percorso.get(toInternalIndex(successivaIndex + 1));
                                        } else {
                                            l2 = percorso.get(toInternalIndex(successivaIndex));
                                        }
                                    }
                                }
                                return formatCell(Integer.toString(totale), localita.orarioInterpolato);
                            } else {
                                return formatCell(Integer.toString(l1.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale), localita.orarioInterpolato);
                            }
                        } else {
                            return "error";
                        }
                    }
                }
                // Skips the second percentage index, so the supplementary columns below use the
                // same numbers in both modes.
                indiceColonna++;
            }
            // Supplementary running time, packed and split the same way as the additional
            // percentage: hundreds and then units.
            if (interfacciaOrario.getFamilies().isSupplementaryTimePercentage(idFamiglia)) {
                if (indiceColonna == 17 + listaAllungamentiSosta.size()) {
                    if (row >= percorso.size() - 1) {
                        return formatCell("#", localita.orarioInterpolato);
                    } else {

                        DatiFamigliaPercorsoLocalita l1 = localita;
                        if (rovesciato) {
                            l1 = percorso.get(toInternalIndex(row + 1));
                        }
                        if (l1.datiFamigliaPercorsoArco != null) {
                            if (l1.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo == null) {
                                return formatCell("-", localita.orarioInterpolato);
                            }
                            if (l1.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare == null || l1.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo == 0) {
                                return formatCell("", localita.orarioInterpolato);
                            } else {
                                return formatCell(Integer.toString(l1.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare / 100), localita.orarioInterpolato);
                            }
                        } else {
                            return "error";
                        }
                    }
                } else if (indiceColonna == 18 + listaAllungamentiSosta.size()) {
                    if (row >= percorso.size() - 1) {
                        return formatCell("#", localita.orarioInterpolato);
                    } else {

                        DatiFamigliaPercorsoLocalita l1 = localita;
                        if (rovesciato) {
                            l1 = percorso.get(toInternalIndex(row + 1));
                        }
                        if (l1.datiFamigliaPercorsoArco != null) {
                            if (l1.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo == null) {
                                return formatCell("-", localita.orarioInterpolato);
                            }
                            if (l1.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare == null || l1.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo == 0) {
                                return formatCell("", localita.orarioInterpolato);
                            } else {
                                return formatCell(Integer.toString(l1.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare % 100), localita.orarioInterpolato);
                            }
                        } else {
                            return "error";
                        }
                    }
                }
            } else {
                // Absolute supplementary running time with totals. A missing value returns ""
                // directly, without the formatCell hook.
                if (indiceColonna == 17 + listaAllungamentiSosta.size()) {
                    if (row >= percorso.size() - 1) {
                        return formatCell("#", localita.orarioInterpolato);
                    } else {
                        DatiFamigliaPercorsoLocalita l1 = localita;
                        if (rovesciato) {
                            l1 = percorso.get(toInternalIndex(row + 1));
                        }
                        if (l1.datiFamigliaPercorsoArco != null) {
                            if (l1.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare == null) {
                                return "";
                            }

                            if (visualizzaTotali) {
                                if (localita.orarioInterpolato) {
                                    return formatCell("#", localita.orarioInterpolato);
                                }
                                int totale = l1.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare;
                                if (l1.passaggio > 1 || (!rovesciato)) {
                                    int successivaIndex = row + 1;
                                    DatiFamigliaPercorsoLocalita l2;
                                    if (rovesciato) {
                                        l2 = percorso.get(toInternalIndex(successivaIndex + 1));
                                    } else {
                                        l2 = percorso.get(toInternalIndex(successivaIndex));
                                    }
                                    while (l2.orarioInterpolato) {
                                        totale += (l2.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare != null ? l2.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare.intValue() : 0);
                                        successivaIndex++;
                                        if (rovesciato) {
                                            l2 = percorso.get(toInternalIndex(successivaIndex + 1));
                                        } else {
                                            l2 = percorso.get(toInternalIndex(successivaIndex));
                                        }
                                    }
                                }
                                return formatCell(Integer.toString(totale), localita.orarioInterpolato);
                            } else {
                                return formatCell(Integer.toString(l1.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare), localita.orarioInterpolato);
                            }

                        } else {
                            return "error";
                        }
                    }
                }
                // Skips the second supplementary percentage index, so the numbers below are the
                // same in both modes.
                indiceColonna++;
            }

            // Running extension columns. The value for this column's type is read from the stored
            // entry's extension map, and the last row shows "#".
            if (indiceColonna > 19 + listaAllungamentiSosta.size() && indiceColonna < 20 + listaAllungamentiPercorrenza.size() + listaAllungamentiSosta.size()) {

                if (row >= percorso.size() - 1) {
                    return formatCell("#", localita.orarioInterpolato);
                } else {
                    DatiTipoAllungamento allungamento = listaAllungamentiPercorrenza.get(indiceColonna - 19 - listaAllungamentiSosta.size());
                    return formatCell(Integer.toString(listaAllungamentiPercorso.get(i).allungamentiPercorrenza.get(allungamento.idTipoAllungamento)), localita.orarioInterpolato);
                }

            } else if (indiceColonna == 19 + listaAllungamentiPercorrenza.size() + listaAllungamentiSosta.size()) {

                if (row >= percorso.size() - 1) {
                    return formatCell("#", localita.orarioInterpolato);
                }

                DatiFamigliaPercorsoLocalita l1 = localita;
                if (rovesciato) {
                    l1 = percorso.get(toInternalIndex(row + 1));
                }
                if (l1.datiFamigliaPercorsoArco != null) {
                    if (l1.datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore == null) {
                        return "";
                    }

                    if (visualizzaTotali) {

                        if (localita.orarioInterpolato) {
                            return formatCell("#", localita.orarioInterpolato);
                        }

                        int totale = l1.datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore;
                        if (l1.passaggio > 1 || (!rovesciato)) {
                            int successivaIndex = row + 1;
                            DatiFamigliaPercorsoLocalita l2;
                            if (rovesciato) {
                                l2 = percorso.get(toInternalIndex(successivaIndex + 1));
                            } else {
                                l2 = percorso.get(toInternalIndex(successivaIndex));
                            }
                            while (l2.orarioInterpolato) {
                                totale += (l2.datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore != null ? l2.datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore.intValue() : 0);
                                successivaIndex++;
                                if (rovesciato) {
                                    l2 = percorso.get(toInternalIndex(successivaIndex + 1));
                                } else {
                                    l2 = percorso.get(toInternalIndex(successivaIndex));
                                }
                            }
                        }

                        return formatCell(Integer.toString(totale), localita.orarioInterpolato);
                    } else {
                        return formatCell(Integer.toString(l1.datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore), localita.orarioInterpolato);
                    }

                } else {
                    return "error";
                }

            } else if (indiceColonna == 20 + listaAllungamentiPercorrenza.size() + listaAllungamentiSosta.size() + (rovesciato ? 1 : 0)) {
                return formatCell(Integer.toString(localita.assimmetriaArrivo), localita.orarioInterpolato);
            } else if (indiceColonna == 21 + listaAllungamentiPercorrenza.size() + listaAllungamentiSosta.size() - (rovesciato ? 1 : 0)) {
                return formatCell(Integer.toString(localita.assimmetriaPartenza), localita.orarioInterpolato);
            } else if (indiceColonna == 22 + listaAllungamentiPercorrenza.size() + listaAllungamentiSosta.size() + (rovesciato ? 1 : 0)) {
                if (localita.arrivoPubblicato == null) {
                    return formatCell(editorOrario.oraParser.emptyTime(), localita.orarioInterpolato);
                } else {
                    Integer valore = toDisplayTime(idOrarioTrenoVisualizzato, idFamiglia, localita.passaggio, localita.arrivoPubblicato, false);
                    return formatCell(editorOrario.oraParser.format(valore), localita.orarioInterpolato);
                }
            } else if (indiceColonna == 23 + listaAllungamentiPercorrenza.size() + listaAllungamentiSosta.size() - (rovesciato ? 1 : 0)) {
                if (localita.partenzaPubblicata == null) {
                    return formatCell(editorOrario.oraParser.emptyTime(), localita.orarioInterpolato);
                } else {
                    Integer valore = toDisplayTime(idOrarioTrenoVisualizzato, idFamiglia, localita.passaggio, localita.partenzaPubblicata, true);
                    return formatCell(editorOrario.oraParser.format(valore), localita.orarioInterpolato);
                }
            } else if (indiceColonna == 24 + listaAllungamentiPercorrenza.size() + listaAllungamentiSosta.size()) {

                // Forward-arc values (setting speed, maximum speed, service code) belong to the
                // family direction, so a symmetric train shows "#" for them.
                if (idOrarioTrenoVisualizzato != null && idOrarioTrenoVisualizzato.getProgressivaTrenoFamigliaSimmetrico() != null) {
                    return "#";
                }
                if (localita.datiFamigliaPercorsoArco != null) {
                    if (localita.datiFamigliaPercorsoArco.getVelocitaImpostazione() == null) {
                        return formatCell("", localita.orarioInterpolato);
                    } else {
                        return formatCell(localita.datiFamigliaPercorsoArco.getVelocitaImpostazione().toString(), localita.orarioInterpolato);
                    }
                } else {
                    return "-";
                }
            } else if (indiceColonna == 25 + listaAllungamentiPercorrenza.size() + listaAllungamentiSosta.size()) {

                // Inverse-arc values are hidden ("#") for a train in the family direction.
                if (idOrarioTrenoVisualizzato != null && idOrarioTrenoVisualizzato.getProgressivaTrenoFamiglia() != null) {
                    return "#";
                }

                // The normal view reads entry passaggio - 1, the row's own arc. The reversed view
                // reads entry passaggio - 2, the previous stored entry whose arc ends here. In the
                // reversed view the first stored row has no such entry and shows "-".
                if (localita.passaggio <= 1 - (rovesciato ? 0 : 1)) {
                    return "-";
                }
                DatiFamigliaPercorsoLocalita l2 = percorso.get(localita.passaggio - 2 + (rovesciato ? 0 : 1));
                if (l2 != null && l2.datiFamigliaPercorsoArco != null) {
                    if (l2.datiFamigliaPercorsoArco.getVelocitaImpostazioneInversa() == null) {
                        return formatCell("", l2.orarioInterpolato);
                    } else {
                        return formatCell(l2.datiFamigliaPercorsoArco.getVelocitaImpostazioneInversa().toString(), l2.orarioInterpolato);
                    }
                } else {
                    return "-";
                }
            } else if (indiceColonna == 26 + listaAllungamentiPercorrenza.size() + listaAllungamentiSosta.size()) {

                if (idOrarioTrenoVisualizzato != null && idOrarioTrenoVisualizzato.getProgressivaTrenoFamigliaSimmetrico() != null) {
                    return "#";
                }
                if (localita.datiFamigliaPercorsoArco != null) {
                    if (localita.datiFamigliaPercorsoArco.getVelocitaMassima() == null) {
                        return formatCell("", localita.orarioInterpolato);
                    } else {
                        return formatCell(localita.datiFamigliaPercorsoArco.getVelocitaMassima().toString(), localita.orarioInterpolato);
                    }
                } else {
                    return "-";
                }
            } else if (indiceColonna == 27 + listaAllungamentiPercorrenza.size() + listaAllungamentiSosta.size()) {

                if (idOrarioTrenoVisualizzato != null && idOrarioTrenoVisualizzato.getProgressivaTrenoFamiglia() != null) {
                    return "#";
                }
                if (localita.passaggio <= 1 - (rovesciato ? 0 : 1)) {
                    return "-";
                }
                DatiFamigliaPercorsoLocalita l2 = percorso.get(localita.passaggio - 2 + (rovesciato ? 0 : 1));
                if (l2 != null && l2.datiFamigliaPercorsoArco != null) {
                    if (l2.datiFamigliaPercorsoArco.getVelocitaMassimaInversa() == null) {
                        return formatCell("", l2.orarioInterpolato);
                    } else {
                        return formatCell(l2.datiFamigliaPercorsoArco.getVelocitaMassimaInversa().toString(), l2.orarioInterpolato);
                    }
                } else {
                    return "-";
                }
            } else if (indiceColonna == 28 + listaAllungamentiPercorrenza.size() + listaAllungamentiSosta.size()) {

                if (idOrarioTrenoVisualizzato != null && idOrarioTrenoVisualizzato.getProgressivaTrenoFamigliaSimmetrico() != null) {
                    return "#";
                }
                if (localita.datiFamigliaPercorsoArco != null) {
                    // A missing service code returns "" and a missing arc "-". Both are returned
                    // without the formatCell hook.
                    return localita.datiFamigliaPercorsoArco.getServiceCode() == null ? "" : localita.datiFamigliaPercorsoArco.getServiceCode();
                } else {
                    return "-";
                }
            } else if (indiceColonna == 29 + listaAllungamentiPercorrenza.size() + listaAllungamentiSosta.size()) {

                if (idOrarioTrenoVisualizzato != null && idOrarioTrenoVisualizzato.getProgressivaTrenoFamiglia() != null) {
                    return "#";
                }
                if (localita.passaggio <= 1 - (rovesciato ? 0 : 1)) {
                    return "-";
                }
                DatiFamigliaPercorsoLocalita l2 = percorso.get(localita.passaggio - 2 + (rovesciato ? 0 : 1));
                if (l2 != null && l2.datiFamigliaPercorsoArco != null) {
                    return l2.datiFamigliaPercorsoArco.getServiceCodeInverso() == null ? "" : l2.datiFamigliaPercorsoArco.getServiceCodeInverso();
                } else {
                    return "-";
                }
            } else if (indiceColonna == 30 + listaAllungamentiPercorrenza.size() + listaAllungamentiSosta.size()) {

                double velocita;
                // The last row has no segment of its own, so it shows "-".
                if (row >= percorso.size() - 1) {
                    return "-";
                }
                // 3.6 times length over seconds. For example, length 6000 run in 300 seconds gives
                // 3.6 × 20 = 72.00. The reversed view uses the previous stored entry's arc and the
                // segment from that entry's departure to this location's arrival.
                if (rovesciato) {
                    velocita = 3.6 * interfacciaOrario.getInfrastructure().getArcs().get(percorso.get(localita.passaggio - 2).datiFamigliaPercorsoArco.idArco).lunghezza / (percorso.get(localita.passaggio - 1).oraArrivo - percorso.get(localita.passaggio - 2).oraPartenza);
                } else {
                    velocita = 3.6 * interfacciaOrario.getInfrastructure().getArcs().get(localita.datiFamigliaPercorsoArco.idArco).lunghezza / (percorso.get(localita.passaggio).oraArrivo - localita.oraPartenza);
                }
                return doubleFormatter.format(velocita);

            } else {
                return "";
            }


        } catch (NullPointerException np) {
            // Any missing map entry or unset time in the branches above lands here, so one bad row
            // does not stop the table from painting.
            np.printStackTrace();
            return "CRITICAL ERROR";
        }


    }

    /**
     * True when any family train has a connection at this location, starts or ends here away from
     * the route ends, or has a composition change starting here other than at its first passage.
     * Passage type uses this to withhold transit, since a train cannot pass through where these
     * happen.
     */
    private boolean hasCompositionChange(DatiFamigliaPercorsoLocalita localita) {
        for (TrenoRiferimento trenoRiferimento : interfacciaOrario.getFamilies().getTrains(idFamiglia)) {

            // Converts the family passage to the train's own numbering for the connection and
            // composition checks, while first and last passages are compared with the family
            // number.
            int passaggio = interfacciaOrario.getTreni().convertPassage(trenoRiferimento, localita.passaggio);

            if (interfacciaOrario.getConnectionService().getCorrispondenzaDi(trenoRiferimento, passaggio) != null) {
                return true;
            }
            Integer primoPassaggio = interfacciaOrario.getTrainTimetables().getFirstPassage(trenoRiferimento);
            if (primoPassaggio != null && primoPassaggio == localita.passaggio && primoPassaggio != 1) {
                return true;
            }
            Integer ultimoPassaggio = interfacciaOrario.getTrainTimetables().getLastPassage(trenoRiferimento);
            if (ultimoPassaggio != null && ultimoPassaggio == localita.passaggio && ultimoPassaggio != interfacciaOrario.getFamilies().getRoute(idFamiglia).size()) {
                return true;
            }
            // Composition changes are only scanned for trains that still run at or past this
            // passage.
            if (interfacciaOrario.getTrainTimetables().getLastPassage(trenoRiferimento) >= localita.passaggio) {

                for (IDatiCambioComposizioneTreno cambio : interfacciaOrario.getTreni().getCompositionChanges(trenoRiferimento, true)) {

                    if (cambio.getDaPassaggio() == passaggio && cambio.getDaPassaggio() != 1) {
                        return true;
                    }

                }

            }
        }
        return false;
    }

    private boolean isTerminalNotBorder(DatiFamigliaPercorsoLocalita localita) {
        // Looks the location up again in the infrastructure. Only the first and last stored
        // passage count as terminals.
        if ((localita.passaggio == 1 || localita.passaggio == percorso.size()) && !interfacciaOrario.getInfrastructure().getLocations().get(localita.idLocalita).stazioneDiConfine) {
            return true;
        }

        return false;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int colIndex) {
        if (!editabile) {
            return false;
        }

        int r = rowIndex;

        DatiFamigliaPercorsoLocalita localita = percorso.get(toInternalIndex(r));

        if (colIndex == 0) {
            // Interpolation cannot be switched at the first or last row, so the route ends always
            // stay fixed points.
            if (r == 0 || r >= percorso.size() - 1) {
                return false;
            } else {
                return true;
            }
        } else if (colIndex == 1) {
            // The location can only be changed at the route ends; other rows fall through and end
            // at the final false.
            if (r == percorso.size() - 1 || r == 0) {
                return true;
            }
        } else if (visualizzaArchi) {

            if (colIndex >= 2 && colIndex <= 3) {
                return true;
            }

        } else {
            // The line exists only for rows with a following location; the increment maps display
            // columns to arc-mode numbers.
            if (colIndex == 2) {
                if (r < percorso.size() - 1) {
                    return true;
                }
            }

            colIndex++;
        }


        if (colIndex >= 4 && colIndex <= 6) {
            // Passage type and both times are locked on interpolated rows, whose times are
            // derived.
            return !localita.orarioInterpolato;
        } else if (colIndex == 7) {

            // Locations with a fixed placement or with no placement at all refuse manual
            // placements.
            if (interfacciaOrario.getInfrastructure().hasFixedPlacement(localita.idLocalita) || interfacciaOrario.getInfrastructure().hasNoPlacement(localita.idLocalita)) {
                return false;
            }

            if (listaPiazzamentiDefault1 == null) {
                rebuildDefaultPlacements();
            }

            // The default list is indexed by stored row, as in getValueAt.
            Integer progressivaDefault = listaPiazzamentiDefault1.get(toInternalIndex(rowIndex));
            if (progressivaDefault != null && progressivaDefault == 0) {
                return false;
            }

            Map<Integer, DatiBinario> binariLocalita = interfacciaOrario.getInfrastructure().getTracks(localita.idLocalita);
            if (binariLocalita != null && !binariLocalita.isEmpty()) {
                if (idOrarioTrenoVisualizzato == null) {
                    return true;
                } else if (toInternalIndex(rowIndex) == rowIndex) {
                    return true;
                }
            }
        } else if (colIndex == 8) {

            if (interfacciaOrario.getInfrastructure().hasFixedPlacement(localita.idLocalita) || interfacciaOrario.getInfrastructure().hasNoPlacement(localita.idLocalita)) {
                return false;
            }

            if (listaPiazzamentiDefault2 == null) {
                rebuildDefaultPlacements();
            }

            Integer progressivaDefault = listaPiazzamentiDefault2.get(toInternalIndex(rowIndex));
            if (progressivaDefault != null && progressivaDefault == 0) {
                return false;
            }

            Map<Integer, DatiBinario> binariLocalita = interfacciaOrario.getInfrastructure().getTracks(localita.idLocalita);
            if (binariLocalita != null && !binariLocalita.isEmpty()) {
                if (idOrarioTrenoVisualizzato == null) {
                    return true;
                } else if (toInternalIndex(rowIndex) != rowIndex) {
                    return true;
                }
            }
        } else if (colIndex >= 9 && colIndex <= 22 && localita.orarioInterpolato) {
            return false;
        } else if (colIndex == 9 || colIndex == 10) {
            if (localita.tipoPassaggio.isFermata()) {
                return true;
            }
        } else if (colIndex >= 9 && colIndex <= 12 + listaAllungamentiSosta.size()) {
            return localita.tipoPassaggio.isFermata();
        } else if ((colIndex == 14 + listaAllungamentiSosta.size() || colIndex == 15 + listaAllungamentiSosta.size()) && percorso.size() > toInternalIndex(r + 1)) {
            return !interfacciaOrario.getFamilies().isRunningTimeFixed(idFamiglia);
        } else if (colIndex >= 13 + listaAllungamentiSosta.size() && colIndex <= 14 + listaAllungamentiSosta.size() && percorso.size() > toInternalIndex(r + 1)) {
            return true;
        } else {

            // Skips the absent second additional-percentage column, as getValueAt does.
            if (!interfacciaOrario.getFamilies().isAdditionalTimePercentage(idFamiglia)) {
                colIndex++;
            }

            if (colIndex == 15 + listaAllungamentiSosta.size() + listaAllungamentiSosta.size() || colIndex == 16 + listaAllungamentiSosta.size() + listaAllungamentiSosta.size()) {
                return !localita.tipoPassaggio.isArrivo();
            } else {
                if (!interfacciaOrario.getFamilies().isSupplementaryTimePercentage(idFamiglia)) {
                    colIndex++;
                }

                if (colIndex == 17 + listaAllungamentiSosta.size() + listaAllungamentiSosta.size() || colIndex == 18 + listaAllungamentiSosta.size() + listaAllungamentiSosta.size()) {
                    return !localita.tipoPassaggio.isArrivo();
                } else if (colIndex == 19 + listaAllungamentiSosta.size() + listaAllungamentiPercorrenza.size()) {
                    return !localita.tipoPassaggio.isArrivo();
                } else if (colIndex >= 20 + listaAllungamentiSosta.size() + listaAllungamentiPercorrenza.size() && percorso.size() > r && colIndex <= 23 + listaAllungamentiSosta.size() + listaAllungamentiPercorrenza.size()) {
                    return true;
                }else if(colIndex==24+listaAllungamentiSosta.size()+listaAllungamentiPercorrenza.size()){
                    if(!(percorso.size()>r+1
                            &&
                            (idOrarioTrenoVisualizzato==null || idOrarioTrenoVisualizzato.getProgressivaTrenoFamiglia()!=null)
                            )){
                        return false;
                    }
                    return !localita.orarioInterpolato && !localita.tipoPassaggio.isArrivo();

                }else if(colIndex==25+listaAllungamentiSosta.size()+listaAllungamentiPercorrenza.size()){
                    if(!(percorso.size()>r+1
                            &&
                            (idOrarioTrenoVisualizzato==null || idOrarioTrenoVisualizzato.getProgressivaTrenoFamigliaSimmetrico()!=null)
                            )){
                        return false;
                    }
                    return !localita.orarioInterpolato && !localita.tipoPassaggio.isArrivo();
                }else if(colIndex==26+listaAllungamentiSosta.size()+listaAllungamentiPercorrenza.size()){
                    if(!(percorso.size()>r+1 && (idOrarioTrenoVisualizzato==null || idOrarioTrenoVisualizzato.getProgressivaTrenoFamiglia()!=null))){
                        return false;
                    }
                    return true;

                }else if(colIndex==27+listaAllungamentiSosta.size()+listaAllungamentiPercorrenza.size()){
                    if(!(percorso.size()>r+1 && (idOrarioTrenoVisualizzato==null || idOrarioTrenoVisualizzato.getProgressivaTrenoFamigliaSimmetrico()!=null))){
                        return false;
                    }
                    return true;

                }else if(colIndex==28+listaAllungamentiSosta.size()+listaAllungamentiPercorrenza.size()){
                    if(!(percorso.size()>r+1 && (idOrarioTrenoVisualizzato==null || idOrarioTrenoVisualizzato.getProgressivaTrenoFamiglia()!=null))){
                        return false;
                    }
                    return true;

                }else if(colIndex==29+listaAllungamentiSosta.size()+listaAllungamentiPercorrenza.size()){
                    if(!(percorso.size()>r+1 && (idOrarioTrenoVisualizzato==null || idOrarioTrenoVisualizzato.getProgressivaTrenoFamigliaSimmetrico()!=null))){
                        return false;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void setValueAt(Object o, int rowIndex, int colIndex) {

        if (isWaitingForUserFeedback) {
            return; //L'utente non ha ancora deciso il parametro da utilizzare
        }

        // Rows past the route, null values and cells that isCellEditable refuses are ignored
        // without a message.
        if (rowIndex >= percorso.size()) {
            return;
        }
        if (o == null) {
            return;
        }
        if (!isCellEditable(rowIndex, colIndex)) {
            return;
        }
        String testo = o.toString();

        int r = rowIndex;
        int i = toInternalIndex(r);

        boolean rovesciato = (idOrarioTrenoVisualizzato != null && idOrarioTrenoVisualizzato.getProgressivaTrenoFamigliaSimmetrico() != null);

        DatiFamigliaPercorsoLocalita localita = percorso.get(i);

        // Any edit may change arcs or passage types, so the default placements are rebuilt on the
        // next read.
        listaPiazzamentiDefault1 = null;
        listaPiazzamentiDefault2 = null;

        try {
            if (colIndex == 0) {

                // The "n *" combo item ends with a star; any other text turns interpolation off.
                if (testo.endsWith("*")) {
                    interfacciaOrario.getFamilies().setInterpolated(idFamiglia, localita.passaggio, true);
                } else {
                    interfacciaOrario.getFamilies().setInterpolated(idFamiglia, localita.passaggio, false);
                }
            }
            if (colIndex == 1) {

                // The description map is fetched fresh here, not from the cached copy. Text that
                // names no location writes nothing.
                Integer idlx = interfacciaOrario.getInfrastructure().getLocationIdsByDescription(tipoCodice.getID()).get(testo);
                if (idlx != null) {
                    interfacciaOrario.getFamilies().setFamilyPassageLocality(idFamiglia, localita.passaggio, idlx);
                    // Skipped courses are refreshed right after a location change; the return
                    // keeps later column checks from seeing this edit.
                    editorOrario.refreshSkippedCourses();
                    return;
                }

            } else if (visualizzaArchi) {

                if (colIndex == 2) {

                    // The arc is stored on the earlier stored entry of the pair (pl1), so in the
                    // reversed view the next display row becomes pl1.
                    DatiFamigliaPercorsoLocalita pl1 = rovesciato ? percorso.get(toInternalIndex(r + 1)) : localita;
                    DatiFamigliaPercorsoLocalita pl2 = rovesciato ? localita : percorso.get(toInternalIndex(r + 1));

                    for (DatiArco arco : mapArchiUscenti.get(pl1.idLocalita)) {
                        String descr = arco.mappaDescrizioni.get(tipoCodice.getID());
                        // Needs a description match and the exact origin and destination, since
                        // several arcs may join the same pair of locations.
                        if (descr != null && descr.equals(testo) && arco.idLocalitaProvenienza == pl1.idLocalita && arco.idLocalitaDestinazione == pl2.idLocalita) {
                            interfacciaOrario.getFamilies().setArc(idFamiglia, pl1.passaggio, arco.idArco);
                            return;
                        }
                    }

                } else if (colIndex == 3) {

                    DatiFamigliaPercorsoLocalita pl1 = rovesciato ? percorso.get(toInternalIndex(r + 1)) : localita;
                    DatiFamigliaPercorsoLocalita pl2 = rovesciato ? localita : percorso.get(toInternalIndex(r + 1));

                    // The inverse arc runs from pl2 back to pl1 but is still stored on pl1's
                    // passage.
                    for (DatiArco arco : mapArchiUscenti.get(pl2.idLocalita)) {
                        String descr = arco.mappaDescrizioni.get(tipoCodice.getID());
                        if (descr != null && descr.equals(testo) && arco.idLocalitaProvenienza == pl2.idLocalita && arco.idLocalitaDestinazione == pl1.idLocalita) {
                            interfacciaOrario.getFamilies().setInverseArc(idFamiglia, pl1.passaggio, arco.idArco);
                            return;
                        }
                    }


                }

            } else {

                if (colIndex == 2) {
                    // The last row has no segment, so a line cannot be set there.
                    if (percorso.size() <= r + 1) {
                        return;
                    }
                    DatiFamigliaPercorsoLocalita localita2 = percorso.get(toInternalIndex(r + 1));

                    int idp, idl;
                    idp = localita.idLocalita;
                    idl = localita2.idLocalita;
                    // The arc runs in family direction, so in the reversed view the locations are
                    // swapped.
                    if (rovesciato) {
                        idp = localita2.idLocalita;
                        idl = localita.idLocalita;
                    }

                    HashSet<DatiArco> archi = new HashSet<DatiArco>();

                    if (mapArchiUscenti.containsKey(idp)) {
                        for (DatiArco arco : mapArchiUscenti.get(idp)) {
                            if (arco.idLocalitaProvenienza == idp && arco.idLocalitaDestinazione == idl) {
                                if (arco.idLinea != null) {
                                    archi.add(arco);
                                }
                            }
                        }
                    }

                    // Reverse arcs are gathered so the inverse arc can be set to the arc of the
                    // same line running back.
                    HashSet<DatiArco> archi2 = new HashSet<DatiArco>();
                    if (mapArchiUscenti.containsKey(idl)) {
                        for (DatiArco arco : mapArchiUscenti.get(idl)) {
                            if (arco.idLocalitaProvenienza == idl && arco.idLocalitaDestinazione == idp) {
                                if (arco.idLinea != null) {
                                    archi2.add(arco);
                                }
                            }
                        }
                    }

                    for (DatiArco arco : archi) {
                        Integer idl1 = arco.idLinea;
                        if (idl1 != null && testo.equals(datiLinee.get(idl1).mappaDescrizioni.get(tipoCodice.getID()))) {

                            int idArco = arco.idArco;
                            int idArcoInverso = 0;
                            for (DatiArco arcoInverso : archi2) {
                                // If no reverse arc has the same line, idArcoInverso stays 0, and
                                // that 0 is written as the inverse arc.
                                if (arcoInverso.idLinea.intValue() == arco.idLinea.intValue() && arcoInverso.idLocalitaDestinazione == arco.idLocalitaProvenienza && arcoInverso.idLocalitaProvenienza == arco.idLocalitaDestinazione) {
                                    idArcoInverso = arcoInverso.idArco;
                                }
                            }

                            // Both arcs are written to the earlier stored entry of the pair.
                            if (rovesciato) {
                                interfacciaOrario.getFamilies().setArc(idFamiglia, localita2.passaggio, idArco);
                                interfacciaOrario.getFamilies().setInverseArc(idFamiglia, localita2.passaggio, idArcoInverso);
                            } else {
                                interfacciaOrario.getFamilies().setArc(idFamiglia, localita.passaggio, idArco);
                                interfacciaOrario.getFamilies().setInverseArc(idFamiglia, localita.passaggio, idArcoInverso);
                            }

                            return;
                        }
                    }
                }

                colIndex++;
            }


            if (colIndex == 4) {
                // The text is compared with each localized label, so at most one type is set. Text
                // that matches none changes nothing.
                if (testo.equals(testi.getString("OrarioTrenoTableModel.partenza"))) {
                    interfacciaOrario.getFamilies().setPassageType(idFamiglia, localita.passaggio, TipoPassaggio.PARTENZA);
                }
                if (testo.equals(testi.getString("OrarioTrenoTableModel.transito"))) {
                    interfacciaOrario.getFamilies().setPassageType(idFamiglia, localita.passaggio, TipoPassaggio.TRANSITO);
                }
                if (testo.equals(testi.getString("OrarioTrenoTableModel.fermata"))) {
                    interfacciaOrario.getFamilies().setPassageType(idFamiglia, localita.passaggio, TipoPassaggio.FERMATA);
                }
                if (testo.equals(testi.getString("OrarioTrenoTableModel.fermataServizio"))) {
                    interfacciaOrario.getFamilies().setPassageType(idFamiglia, localita.passaggio, TipoPassaggio.FERMATA_SERVIZIO);
                }
                if (testo.equals(testi.getString("OrarioTrenoTableModel.fermataSalita"))) {
                    interfacciaOrario.getFamilies().setPassageType(idFamiglia, localita.passaggio, TipoPassaggio.FERMATA_SALITA);
                }
                if (testo.equals(testi.getString("OrarioTrenoTableModel.fermataDiscesa"))) {
                    interfacciaOrario.getFamilies().setPassageType(idFamiglia, localita.passaggio, TipoPassaggio.FERMATA_DISCESA);
                }
                if (testo.equals(testi.getString("OrarioTrenoTableModel.fermataSenzaOrario"))) {
                    interfacciaOrario.getFamilies().setPassageType(idFamiglia, localita.passaggio, TipoPassaggio.FERMATA_SENZA_ORARIO);
                }
                if (testo.equals(testi.getString("OrarioTrenoTableModel.arrivo"))) {
                    interfacciaOrario.getFamilies().setPassageType(idFamiglia, localita.passaggio, TipoPassaggio.ARRIVO);
                }
            }
            if (colIndex == 5 + (rovesciato ? 1 : 0)) {
                // Arrival edit. The typed time is parsed and mapped from the shown train back to
                // family time, then moved forward by whole days. For example, current arrival
                // 86000 and typed 300 give a difference of 85700, which is more than 43200, so v
                // becomes 86700: just after midnight, not a day earlier.
                Integer orario = editorOrario.oraParser.parse(testo);
                if (orario != null) {
                    int v = toStoredTime(idOrarioTrenoVisualizzato, idFamiglia, localita.passaggio, orario, false);

                    // Moves the value forward by whole days until it is no more than half a day before the current arrival
                    Integer arrivoCorrente = interfacciaOrario.getFamilies().getRoute(idFamiglia).get(localita.passaggio - 1).oraArrivo;
                    while (arrivoCorrente != null && arrivoCorrente - v > 43200) {
                        v += 86400;
                    }

                    Integer ps = interfacciaOrario.getFamilies().getRoute(idFamiglia).get(localita.passaggio - 1).oraPartenza;

                    if (ps != null) {
                        if (allungaTDP) {
                            ps += (v - localita.oraPartenza);
                        }
                    }

                    Integer min = estimateDeparture(localita.passaggio);

                    // Asks before writing a time that is earlier than the estimate from the
                    // previous real location, but by no more than half a day. For example,
                    // estimate 36000 and v 35000 trigger the question; cancelling aborts the edit.
                    if (localita.passaggio > 1 && min != null && v < min && v + 86400 - min >= 43200) {
                        int resp = Dialogs.askChoiceWithOptions(editorOrario, testi.getString("OrarioFamigliaTableModel.confermaAggiuntaGiornataPerOrarioAntecedente"), testi.getString("OrarioFamigliaTableModel.confermaOperazionePericolosa"), Dialogs.OK_CANCEL_OPTION_TYPE, Dialogs.WARNING_MESSAGE_TYPE);
                        if (resp != Dialogs.OK_RESULT) {
                            return;
                        }
                    }

                    // Warns when an intermediate arrival would come after the stored departure,
                    // unless allungaTDP is on.
                    if (localita.passaggio > 1 && localita.passaggio < percorso.size() && ps != null && v > ps && !allungaTDP) {
                        int resp = Dialogs.askChoiceWithOptions(editorOrario, testi.getString("OrarioFamigliaTableModel.confermaAggiuntaGiornataPerFermataConPartenzaAntecedenteArrivo"), testi.getString("OrarioFamigliaTableModel.confermaOperazionePericolosa"), Dialogs.OK_CANCEL_OPTION_TYPE, Dialogs.WARNING_MESSAGE_TYPE);
                        if (resp != Dialogs.OK_RESULT) {
                            return;
                        }
                    }

                    // At the last family location of a symmetric train, the arrival is the train's
                    // first departure. So the family's symmetric first departure is set to the
                    // typed time minus progressive × cadence, instead of an arrival.
                    if (localita.passaggio == percorso.size() && !allungaTDP && idOrarioTrenoVisualizzato != null && idOrarioTrenoVisualizzato.getProgressivaTrenoFamigliaSimmetrico() != null) {
                        Integer theTest = orario - idOrarioTrenoVisualizzato.getProgressivaTrenoFamigliaSimmetrico() * interfacciaOrario.getFamilies().getCadence(idFamiglia);
                        interfacciaOrario.getFamilies().setFamilySymmetricFirstDeparture(idFamiglia, theTest);
                    } else {
                        interfacciaOrario.getFamilies().setArrivalTime(idFamiglia, localita.passaggio, v, allungaTDP);
                    }
                }
                return;
            }
            if (colIndex == 6 - (rovesciato ? 1 : 0)) {
                Integer orario = editorOrario.oraParser.parse(testo);
                if (orario != null) {
                    // Departure edit, with the same day wrap against the current departure as the
                    // arrival edit.
                    int v = toStoredTime(idOrarioTrenoVisualizzato, idFamiglia, localita.passaggio, orario, true);

                    // Moves the value forward by whole days until it is no more than half a day before the current departure
                    Integer partenzaCorrente = interfacciaOrario.getFamilies().getRoute(idFamiglia).get(localita.passaggio - 1).oraPartenza;
                    while (partenzaCorrente != null && partenzaCorrente - v > 43200) {
                        v += 86400;
                    }

                    Integer as = interfacciaOrario.getFamilies().getRoute(idFamiglia).get(localita.passaggio - 1).oraArrivo;

                    if (as != null) {
                        if (allungaTDP) {
                            as += (v - localita.oraPartenza);
                        }
                    }

                    Integer min = estimateDeparture(localita.passaggio);

                    // Same half-day check against the estimate as for arrivals, asked as yes/no.
                    if (localita.passaggio > 1 && min != null && v < min && v + 86400 - min >= 43200) {
                        if (Dialogs.askYesNo(editorOrario, testi.getString("OrarioFamigliaTableModel.confermaAggiuntaGiornataPerOrarioAntecedente"), testi.getString("OrarioFamigliaTableModel.conferma"), Dialogs.INPUT_TYPE) != Dialogs.OK_RESULT) {
                            return;
                        }
                    }

                    // Warns when an intermediate departure would come before the stored arrival,
                    // unless allungaTDP is on.
                    if (localita.passaggio > 1 && localita.passaggio < percorso.size() && as != null && as > v && !allungaTDP) {
                        if (Dialogs.askYesNo(editorOrario, testi.getString("OrarioFamigliaTableModel.confermaAggiuntaGiornataPerFermataConPartenzaAntecedenteArrivo"), testi.getString("OrarioFamigliaTableModel.conferma"), Dialogs.INPUT_TYPE) != Dialogs.OK_RESULT) {
                            return;
                        }
                    }

                    // At the first location of a forward train, the family offset becomes typed
                    // time minus progressive × cadence. For example, typed 33000, cadence 3600 and
                    // progressive 2 give 25800.
                    if (localita.passaggio == 1 && !allungaTDP && idOrarioTrenoVisualizzato != null && idOrarioTrenoVisualizzato.getProgressivaTrenoFamiglia() != null) {
                        Integer theTest = orario - idOrarioTrenoVisualizzato.getProgressivaTrenoFamiglia() * interfacciaOrario.getFamilies().getCadence(idFamiglia);
                        interfacciaOrario.getFamilies().setOffset(idFamiglia, theTest);
                    } else {
                        interfacciaOrario.getFamilies().setDepartureTime(idFamiglia, localita.passaggio, v, allungaTDP);
                    }
                }
                return;
            } else if (colIndex == 7 || colIndex == 8) {

                // getValueAt expects a display column, so the shift made above for hidden arcs is
                // undone here. Choosing the value already shown changes nothing.
                if (getValueAt(rowIndex, visualizzaArchi ? colIndex : colIndex - 1).equals(o)) {
                    return;
                }

                // True when the new text differs from the shown one only by the '#' wrapper, so
                // the connected-train question is skipped.
                boolean identici = equalsIgnoreHash((String) getValueAt(rowIndex, visualizzaArchi ? colIndex : colIndex - 1), (String) o);

                boolean primoPiazzamento = colIndex == 7;

                List<Integer> listaPiazzamenti = primoPiazzamento ? listaPiazzamentiDefault1 : listaPiazzamentiDefault2;

                if (listaPiazzamenti == null || listaPiazzamenti.size() <= i) {
                    rebuildDefaultPlacements();

                    listaPiazzamenti = primoPiazzamento ? listaPiazzamentiDefault1 : listaPiazzamentiDefault2;
                }

                Map<Integer, DatiBinario> binariLocalita = interfacciaOrario.getInfrastructure().getTracks(localita.idLocalita);
                // With no tracks, the placement goes back to default unless any family train has a
                // connection at this location. This call does not ask the user.
                if (binariLocalita == null || binariLocalita.isEmpty()) {
                    if (!checkConnectedTrains(idFamiglia, localita.idLocalita, false)) {
                        interfacciaOrario.getFamilies().setPlacementType(idFamiglia, localita.passaggio, TipologiaPiazzamento.DEFAULT, primoPiazzamento);
                    }
                    return;
                }

                DatiBinario binarioDefault = binariLocalita.get(listaPiazzamenti.get(i));

                // Choosing the default marker sets the DEFAULT type, after the user confirms any
                // connected trains.
                if (binarioDefault != null && testo.equals("#" + binarioDefault.getDescrizione(tipoCodice) + "#")) {
                    if (!identici && checkConnectedTrains(idFamiglia, localita.idLocalita, true)) {
                        return;
                    }

                    interfacciaOrario.getFamilies().setPlacementType(idFamiglia, localita.passaggio, TipologiaPiazzamento.DEFAULT, primoPiazzamento);
                } else if (testo.startsWith("(") && testo.endsWith(")")) {

                    if (!identici && checkConnectedTrains(idFamiglia, localita.idLocalita, true)) {
                        return;
                    }

                    String piazzamentoPerTreno = testo.substring(1, testo.length() - 1);
                    boolean treno = piazzamentoPerTreno.startsWith("#") && piazzamentoPerTreno.endsWith("#");
                    if (treno) {
                        piazzamentoPerTreno = testo.substring(1, testo.length() - 1);
                    }
                    DatiBinario binario = null;
                    if (!treno) {
                        final String piazzamentoPerTreno2 = piazzamentoPerTreno;
                        // get() on the Optional throws when no track has this name, and that
                        // exception is not caught in this method.
                        DatiBinario binarioTrovato = binariLocalita.values().stream()
                                .filter(it -> it.getDescrizione(tipoCodice).equals(piazzamentoPerTreno2))
                                .findFirst()
                                .get();
                        binario = binarioTrovato;
                    }

                    // Works out each train's platform before any write. A train keeps its own
                    // track unless it has none, has the family's current track, or is the shown
                    // train; then it takes the chosen track.
                    Map<TrenoRiferimento, Integer> cambi = new HashMap<>();
                    for (TrenoRiferimento trenoRiferimento : interfacciaOrario.getFamilies().getTrains(idFamiglia)) {
                        if ((trenoRiferimento.getProgressivaTrenoFamiglia() != null) != primoPiazzamento) {
                            continue;
                        }
                        Integer passaggioOrario = interfacciaOrario.getTreni().convertPassage(trenoRiferimento, localita.passaggio);
                        if (passaggioOrario != null) {
                            Integer binarioRiferimento;
                            try {
                                binarioRiferimento = interfacciaOrario.getTreni().getPercorsoTreno(trenoRiferimento).get(passaggioOrario - 1).idBinarioPiazzamento;
                            } catch (Exception ex) {
                                binarioRiferimento = null;
                            }
                            if (binarioRiferimento == null || binarioRiferimento.equals(primoPiazzamento ? localita.getPiazzamento1() : localita.getPiazzamento2()) || trenoRiferimento.equals(idOrarioTrenoVisualizzato)) {
                                binarioRiferimento = binario == null ? null : binario.idBinario;
                            }
                            cambi.put(trenoRiferimento, binarioRiferimento);
                        }
                    }
                    // The family track, the type and every train platform are written inside one
                    // change group of the change manager.
                    interfacciaOrario.getGestoreModifiche().beginGroup();
                    if (binario != null || binarioDefault != null) {
                        try {
                            interfacciaOrario.getFamilies().setPlacementTrack(idFamiglia, localita.passaggio, binario == null ? binarioDefault.idBinario : binario.idBinario, primoPiazzamento);
                        } catch (ErroreComposizione ex) {
                        }
                    }

                    interfacciaOrario.getFamilies().setPlacementType(idFamiglia, localita.passaggio, TipologiaPiazzamento.PERTRENO, primoPiazzamento);
                    for (TrenoRiferimento trenoRiferimento : interfacciaOrario.getFamilies().getTrains(idFamiglia)) {
                        if ((trenoRiferimento.getProgressivaTrenoFamiglia() != null) == primoPiazzamento) {
                            Integer passaggioOrario = interfacciaOrario.getTreni().convertPassage(trenoRiferimento, localita.passaggio);
                            if (passaggioOrario != null) {
                                try {
                                    interfacciaOrario.getTrainTimetables().setPlatform(trenoRiferimento, passaggioOrario, cambi.get(trenoRiferimento));
                                } catch (ErroreComposizione ex) {
                                }
                            }
                        }
                    }
                    interfacciaOrario.getGestoreModifiche().endGroup();
                } else if (idOrarioTrenoVisualizzato != null && testo.startsWith("*") && testo.endsWith("*")) {
                    if (!identici) {
                        if (checkConnectedTrain(idOrarioTrenoVisualizzato, localita.idLocalita, true)) {
                            return;
                        }
                    }

                    DatiBinario binario = binariLocalita.values().stream()
                            .filter(it -> it.getDescrizione(tipoCodice).equals(testo.substring(1, testo.length() - 1)))
                            .findFirst()
                            .get();
                    Integer passaggioOrario = interfacciaOrario.getTreni().convertPassage(idOrarioTrenoVisualizzato, localita.passaggio);
                    if (passaggioOrario != null) {
                        try {
                            interfacciaOrario.getTrainTimetables().setPlatform(idOrarioTrenoVisualizzato, passaggioOrario, binario.idBinario);
                        } catch (ErroreComposizione ex) {
                        }
                    }
                } else if (identici || !checkConnectedTrains(idFamiglia, localita.idLocalita, true)) {
                    Optional<DatiBinario> binarioOpzionale = binariLocalita.values().stream()
                            .filter(it -> it.getDescrizione(tipoCodice).equals(testo))
                            .findFirst();
                    if (binarioOpzionale.isPresent()) {
                        try {
                            interfacciaOrario.getGestoreModifiche().beginGroup();
                            interfacciaOrario.getFamilies().setPlacementType(idFamiglia, localita.passaggio, TipologiaPiazzamento.STATICO, primoPiazzamento);
                            interfacciaOrario.getFamilies().setPlacementTrack(idFamiglia, localita.passaggio, binarioOpzionale.get().idBinario, primoPiazzamento);
                            interfacciaOrario.getGestoreModifiche().endGroup();
                        } catch (ErroreComposizione ex) {
                        }
                    } else {
                        interfacciaOrario.getGestoreModifiche().beginGroup();
                        interfacciaOrario.getFamilies().setPlacementType(idFamiglia, localita.passaggio, TipologiaPiazzamento.DEFAULT, primoPiazzamento);
                        interfacciaOrario.getGestoreModifiche().endGroup();
                    }
                }
                return;
            } else if (colIndex == 9) {

                // Stop times are whole numbers written only for stops. Non-numeric text is
                // ignored.
                if (localita.tipoPassaggio.isFermata()) {

                    try {
                        int dif = Integer.parseInt(testo);
                        interfacciaOrario.getFamilies().setStopTime(idFamiglia, localita.passaggio, dif);
                    } catch (NumberFormatException nfe) {
                        return;
                    }

                }
                return;

            } else if (colIndex == 10) {

                if (localita.tipoPassaggio.isFermata()) {
                    try {
                        int dmin = Integer.parseInt(testo);
                        interfacciaOrario.getFamilies().setMinimumStopTime(idFamiglia, localita.passaggio, dmin);
                    } catch (NumberFormatException nfe) {
                        return;
                    }

                }
                return;

            } else if (colIndex == 11) {

                if (localita.tipoPassaggio.isFermata()) {
                    try {
                        int dadd = Integer.parseInt(testo);
                        interfacciaOrario.getFamilies().setAdditionalStopTime(idFamiglia, localita.passaggio, dadd);
                    } catch (NumberFormatException nfe) {
                        return;
                    }
                }
                return;

            } else if (colIndex == 12) {

                if (localita.tipoPassaggio.isFermata()) {
                    try {
                        int dsup = Integer.parseInt(testo);
                        interfacciaOrario.getFamilies().setSupplementaryStopTime(idFamiglia, localita.passaggio, dsup);
                    } catch (NumberFormatException nfe) {
                        return;
                    }

                }
                return;

            } else if (colIndex > 12 && colIndex < 13 + listaAllungamentiSosta.size()) {
                // Non consento modifiche a questi allungamenti
            }
            // Scheduled running time: a parsed time that must be positive, stored on the arc
            // holder, which is the next display row in the reversed view.
            if (colIndex == 13 + listaAllungamentiSosta.size()) {
                DatiFamigliaPercorsoLocalita l = localita;
                if (rovesciato) {
                    l = percorso.get(toInternalIndex(r + 1));
                }
                Integer dt = editorOrario.oraParser.parse(testo);
                if (dt != null && dt > 0) {
                    interfacciaOrario.getFamilies().setTempoOrario(idFamiglia, l.passaggio, dt);
                }
                return;
            } else if (colIndex == 14 + listaAllungamentiSosta.size()) {

                DatiFamigliaPercorsoLocalita l = localita;
                if (rovesciato) {
                    l = percorso.get(toInternalIndex(r + 1));
                }

                // Empty text clears the minimum running time; zero or negative numbers are
                // ignored.
                if (testo.isEmpty()) {
                    interfacciaOrario.getFamilies().setMinimumRunningTime(idFamiglia, l.passaggio, null);
                } else {
                    try {
                        int es = Integer.parseInt(testo);
                        if (es > 0) {
                            interfacciaOrario.getFamilies().setMinimumRunningTime(idFamiglia, l.passaggio, es);
                        }
                    } catch (NumberFormatException nfe) {
                        return;
                    }
                }
                return;

            } else if (interfacciaOrario.getFamilies().isAdditionalTimePercentage(idFamiglia)) {

                if (colIndex == 15 + listaAllungamentiSosta.size()) {
                    DatiFamigliaPercorsoLocalita l = localita;
                    if (rovesciato) {
                        l = percorso.get(toInternalIndex(r + 1));
                    }

                    if (l.datiFamigliaPercorsoArco == null || l.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo == null || l.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo == 0) {
                        return;
                    }

                    // The value keeps the two percentages as hundreds and units
                    try {
                        int dt = Math.round(Float.parseFloat(testo));
                        int dtn = l.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale == null ? 0 : l.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale % 100;

                        interfacciaOrario.getFamilies().setAdditionalRunningTime(idFamiglia, l.passaggio, dt * 100 + dtn);
                    } catch (NumberFormatException nfe) {
                        return;
                    }
                    return;
                } else if (colIndex == 16 + listaAllungamentiSosta.size()) {
                    DatiFamigliaPercorsoLocalita l = localita;
                    if (rovesciato) {
                        l = percorso.get(toInternalIndex(r + 1));
                    }
                    if (l.datiFamigliaPercorsoArco == null || l.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo == null || l.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo == 0) {
                        return;
                    }

                    try {
                        // The units part is capped at 99 so it cannot carry into the hundreds. For
                        // example, typed 120 with stored 1205 gives 1299.
                        int dn = Math.round(Float.parseFloat(testo));
                        int dt = l.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale == null ? 0 : l.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale / 100;
                        dn = Math.min(dn, 99);
                        interfacciaOrario.getFamilies().setAdditionalRunningTime(idFamiglia, l.passaggio, dt * 100 + dn);
                    } catch (NumberFormatException nfe) {
                        return;
                    }
                    return;
                }

            } else {
                if (colIndex == 15 + listaAllungamentiSosta.size()) {
                    DatiFamigliaPercorsoLocalita l = localita;
                    if (rovesciato) {
                        l = percorso.get(toInternalIndex(r + 1));
                    }

                    // Absolute mode: empty clears the value, and non-numeric text is ignored.
                    if (testo.isEmpty()) {
                        interfacciaOrario.getFamilies().setAdditionalRunningTime(idFamiglia, l.passaggio, null);
                    } else {
                        try {
                            int dtp = Integer.parseInt(testo);
                            interfacciaOrario.getFamilies().setAdditionalRunningTime(idFamiglia, l.passaggio, dtp);
                        } catch (NumberFormatException nfe) {
                        }
                    }
                    return;
                }

                colIndex++;
            }

            // Supplementary running time, using the same hundreds and units packing as the
            // additional percentage.
            if (interfacciaOrario.getFamilies().isSupplementaryTimePercentage(idFamiglia)) {
                if (colIndex == 17 + listaAllungamentiSosta.size()) {
                    DatiFamigliaPercorsoLocalita l = localita;
                    if (rovesciato) {
                        l = percorso.get(toInternalIndex(r + 1));
                    }

                    if (l.datiFamigliaPercorsoArco == null || l.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo == null || l.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo == 0) {
                        return;
                    }

                    try {
                        int dt = Math.round(Float.parseFloat(testo));
                        int dtn = l.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare == null ? 0 : l.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare % 100;
                        interfacciaOrario.getFamilies().setSupplementaryRunningTime(idFamiglia, l.passaggio, dt * 100 + dtn);
                    } catch (NumberFormatException nfe) {
                        return;
                    }
                } else if (colIndex == 18 + listaAllungamentiSosta.size()) {
                    DatiFamigliaPercorsoLocalita l = localita;
                    if (rovesciato) {
                        l = percorso.get(toInternalIndex(r + 1));
                    }

                    if (l.datiFamigliaPercorsoArco == null || l.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo == null || l.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo == 0) {
                        return;
                    }

                    try {
                        int dn = Math.round(Float.parseFloat(testo));
                        int dt = l.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare == null ? 0 : l.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare / 100;
                        dn = Math.min(dn, 99);
                        interfacciaOrario.getFamilies().setSupplementaryRunningTime(idFamiglia, l.passaggio, dt * 100 + dn);
                    } catch (NumberFormatException nfe) {
                        return;
                    }
                }

            } else {
                if (colIndex == 17 + listaAllungamentiSosta.size()) {
                    DatiFamigliaPercorsoLocalita l = localita;
                    if (rovesciato) {
                        l = percorso.get(toInternalIndex(r + 1));
                    }

                    if (testo.isEmpty()) {
                        interfacciaOrario.getFamilies().setSupplementaryRunningTime(idFamiglia, l.passaggio, null);
                    } else {
                        try {
                            int dtp2 = Integer.parseInt(testo);
                            interfacciaOrario.getFamilies().setSupplementaryRunningTime(idFamiglia, l.passaggio, dtp2);
                        } catch (NumberFormatException nfe) {
                        }
                    }
                }
                colIndex++;
            }

            // Further running time: empty clears it, and the value is stored on the arc holder as
            // for the other running times.
            if (colIndex == 19 + listaAllungamentiPercorrenza.size() + listaAllungamentiSosta.size()) {
                DatiFamigliaPercorsoLocalita l = localita;
                if (rovesciato) {
                    l = percorso.get(toInternalIndex(r + 1));
                }
                if (testo.isEmpty()) {
                    interfacciaOrario.getFamilies().setFurtherRunningTime(idFamiglia, l.passaggio, null);
                } else {
                    try {
                        int tpu = Integer.parseInt(testo);
                        interfacciaOrario.getFamilies().setFurtherRunningTime(idFamiglia, l.passaggio, tpu);
                    } catch (NumberFormatException nfe) {
                        return;
                    }
                }

            }
            // Asymmetry columns swap in the reversed view, matching getValueAt. Non-numeric text
            // is ignored.
            if (colIndex == 20 + listaAllungamentiPercorrenza.size() + listaAllungamentiSosta.size() + (rovesciato ? 1 : 0)) {
                try {
                    int aa = Integer.parseInt(testo);
                    interfacciaOrario.getFamilies().setArrivalAsymmetry(idFamiglia, localita.passaggio, aa);
                } catch (NumberFormatException nfe) {
                }
            }

            if (colIndex == 21 + listaAllungamentiPercorrenza.size() + listaAllungamentiSosta.size() - (rovesciato ? 1 : 0)) {
                try {
                    int ap = Integer.parseInt(testo);
                    interfacciaOrario.getFamilies().setDepartureAsymmetry(idFamiglia, localita.passaggio, ap);
                } catch (NumberFormatException nfe) {
                }
            }

            // Published times: empty clears; otherwise the parsed time is mapped back to family
            // time.
            if (colIndex == 22 + listaAllungamentiPercorrenza.size() + listaAllungamentiSosta.size() + (rovesciato ? 1 : 0)) {
                if (testo.equals("")) {
                    interfacciaOrario.getFamilies().setPublishedArrival(idFamiglia, localita.passaggio, (Integer) null);
                } else {
                    Integer orario = editorOrario.oraParser.parse(testo);
                    if (orario != null) {
                        interfacciaOrario.getFamilies().setPublishedArrival(idFamiglia, localita.passaggio, toStoredTime(idOrarioTrenoVisualizzato, idFamiglia, localita.passaggio, orario, false));
                    }
                }
            }
            if (colIndex == 23 + listaAllungamentiPercorrenza.size() + listaAllungamentiSosta.size() - (rovesciato ? 1 : 0)) {
                if (testo.equals("")) {
                    interfacciaOrario.getFamilies().setPublishedDeparture(idFamiglia, localita.passaggio, null);
                } else {
                    Integer orario = editorOrario.oraParser.parse(testo);
                    if (orario != null) {
                        interfacciaOrario.getFamilies().setPublishedDeparture(idFamiglia, localita.passaggio, toStoredTime(idOrarioTrenoVisualizzato, idFamiglia, localita.passaggio, orario, true));
                    }
                }
            }
            if (colIndex == 24 + listaAllungamentiPercorrenza.size() + listaAllungamentiSosta.size()) {

                // Forward speeds and service codes are not written from the reversed view.
                if (rovesciato) {
                    return;
                }

                if (testo.equals("")) {
                    interfacciaOrario.getFamilies().setSettingSpeed(idFamiglia, localita.passaggio, (Integer) null);
                } else {
                    try {
                        interfacciaOrario.getFamilies().setSettingSpeed(idFamiglia, localita.passaggio, Integer.parseInt(testo));
                    } catch (NumberFormatException nfe) {
                    }
                }


            } else if (colIndex == 25 + listaAllungamentiPercorrenza.size() + listaAllungamentiSosta.size()) {

                if (idOrarioTrenoVisualizzato != null && idOrarioTrenoVisualizzato.getProgressivaTrenoFamiglia() != null) {
                    return;
                }

                if (testo.equals("")) {
                    // Inverse values for the reversed view go to the previous passage, the same
                    // entry getValueAt reads them from.
                    interfacciaOrario.getFamilies().setInverseSettingSpeed(idFamiglia, localita.passaggio - (rovesciato ? 1 : 0), (Integer) null);
                } else {
                    try {
                        interfacciaOrario.getFamilies().setInverseSettingSpeed(idFamiglia, localita.passaggio - (rovesciato ? 1 : 0), Integer.parseInt(testo));
                    } catch (NumberFormatException nfe) {
                    }
                }
            } else if (colIndex == 26 + listaAllungamentiPercorrenza.size() + listaAllungamentiSosta.size()) {
                if (rovesciato) {
                    return;
                }

                if (testo.equals("")) {
                    interfacciaOrario.getFamilies().setMaximumSpeed(idFamiglia, localita.passaggio, (Integer) null);
                } else {
                    try {
                        interfacciaOrario.getFamilies().setMaximumSpeed(idFamiglia, localita.passaggio, Integer.parseInt(testo));
                    } catch (NumberFormatException nfe) {
                    }
                }

            } else if (colIndex == 27 + listaAllungamentiPercorrenza.size() + listaAllungamentiSosta.size()) {

                if (idOrarioTrenoVisualizzato != null && idOrarioTrenoVisualizzato.getProgressivaTrenoFamiglia() != null) {
                    return;
                }


                if (testo.equals("")) {
                    interfacciaOrario.getFamilies().setInverseMaximumSpeed(idFamiglia, localita.passaggio - (rovesciato ? 1 : 0), (Integer) null);
                } else {
                    try {
                        interfacciaOrario.getFamilies().setInverseMaximumSpeed(idFamiglia, localita.passaggio - (rovesciato ? 1 : 0), Integer.parseInt(testo));
                    } catch (NumberFormatException nfe) {
                    }
                }

            } else if (colIndex == 28 + listaAllungamentiPercorrenza.size() + listaAllungamentiSosta.size()) {
                if (rovesciato) {
                    return;
                }
                // Empty text stores no service code.
                interfacciaOrario.getFamilies().setServiceCode(idFamiglia, localita.passaggio, testo.isEmpty() ? null : testo);
            } else if (colIndex == 29 + listaAllungamentiPercorrenza.size() + listaAllungamentiSosta.size()) {

                if (idOrarioTrenoVisualizzato != null && idOrarioTrenoVisualizzato.getProgressivaTrenoFamiglia() != null) {
                    return;
                }

                interfacciaOrario.getFamilies().setInverseServiceCode(idFamiglia, localita.passaggio - (rovesciato ? 1 : 0), testo.isEmpty() ? null : testo);
            }

        } catch (ErroreFamigliaNonValida | ErroreParametro ex) {
            Dialogs.showMessageWithType(editorOrario, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
        }
    }

    // Departure of the closest preceding non-interpolated location, plus one second per location in between
    private Integer estimateDeparture(int i) {
        // Example: for passage 5, with passages 4 and 3 interpolated and passage 2 not, the
        // estimate is the departure at passage 2 plus 3 seconds. It returns null when i is past
        // the route or no earlier location is non-interpolated.
        if (percorso.size() < i) {
            return null;
        }

        Integer min = null;
        for (int j = i - 1; j >= 1; j--) {
            // Entry j - 1 holds passage j, so the loop scans back from passage i - 1.
            if (!percorso.get(j - 1).orarioInterpolato) {
                min = j;
                break;
            }
        }
        if (min != null) {
            return percorso.get(min - 1).oraPartenza + (i - min);
        } else {
            return null;
        }
    }

    /**
     * Strips the first and last character when the text starts with '#', so "#A1#" equals "A1".
     * Bracketed forms such as "(#A1#)" are not stripped.
     */
    private boolean equalsIgnoreHash(String str1, String str2) {
        str1 = str1.startsWith("#") ? str1.substring(1, str1.length() - 1) : str1;
        str2 = str2.startsWith("#") ? str2.substring(1, str2.length() - 1) : str2;
        return str1.equals(str2);
    }

    /**
     * Returns true when the change must stop: the train has a connection at this location, and
     * either no question is asked or the answer is not yes. The flag around the dialog makes
     * setValueAt drop edits while it is open.
     */
    private boolean checkConnectedTrain(TrenoRiferimento trenoRiferimento, int idLocalita, boolean interactive) {
        List<DatiTrenoCorrispondente> corrispondenze = interfacciaOrario.getConnectionService().getCorrispondenzeDi(trenoRiferimento);
        if (corrispondenze != null) {
            for (DatiTrenoCorrispondente datiTrenoCorrispondente : corrispondenze) {
                if (datiTrenoCorrispondente.idLocalita == idLocalita) {
                    if (interactive) {
                        isWaitingForUserFeedback = true;
                        int choice = Dialogs.askYesNo(editorOrario, MessageFormat.format(testi.getString("OrarioFamigliaTableModel.corsaConnessa"), interfacciaOrario.getTreni().getNumeroTreno(trenoRiferimento), interfacciaOrario.getInfrastructure().getLocations().get(idLocalita)), "", Dialogs.YES_NO_OPTION_TYPE);
                        isWaitingForUserFeedback = false;
                        return choice != Dialogs.YES_RESULT;
                    } else {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Stops at the first train whose check says stop, so at most one question is asked per edit.
     */
    private boolean checkConnectedTrains(int idFamiglia, int idLocalita, boolean interactive) {
        for (TrenoRiferimento trenoRiferimento : interfacciaOrario.getFamilies().getTrains(idFamiglia)) {
            if (checkConnectedTrain(trenoRiferimento, idLocalita, interactive)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getColumnName(int column) {
        if (column == 0) {
            return testi.getString("EditorOrario.posizioneC");
        }
        if (column == 1) {
            return testi.getString("EditorOrario.localitaC");
        }
        if (column == 2 && visualizzaArchi) {
            return testi.getString("EditorOrario.arcoC");
        }
        if (column == 3 && visualizzaArchi) {
            return testi.getString("EditorOrario.arcoInversoC");
        }
        if (column == 2 && !visualizzaArchi) {
            return testi.getString("EditorOrario.lineaC");
        }

        if (!visualizzaArchi) {
            column++;
        }

        if (column == 4) {
            return testi.getString("EditorOrario.tipoPassaggioC");
        }
        if (column == 5) {
            return testi.getString("EditorOrario.oraArrivoC");
        }
        if (column == 6) {
            return testi.getString("EditorOrario.oraPartenzaC");
        }
        if (column == 7) {
            return testi.getString("EditorOrario.piazzamento1C");
        }
        if (column == 8) {
            return testi.getString("EditorOrario.piazzamento2C");
        }
        if (column == 9) {
            return testi.getString("EditorOrario.TDSC");
        }
        if (column == 10) {
            return testi.getString("EditorOrario.TFminC");
        }
        if (column == 11) {
            return testi.getString("EditorOrario.TFaddC");
        }
        if (column == 12) {
            return testi.getString("EditorOrario.TFsuppC");
        }
        if (column > 12 && column < 13 + listaAllungamentiSosta.size()) {
            DatiTipoAllungamento allungamento = listaAllungamentiSosta.get(column - 13);
            return MessageFormat.format(testi.getString("EditorOrario.TDSextraC"), allungamento.descrizione);
        }
        if (column == 13 + listaAllungamentiSosta.size()) {
            return testi.getString("EditorOrario.TDPC");
        }
        if (column == 14 + listaAllungamentiSosta.size()) {
            return testi.getString("EditorOrario.TPtecC");
        }
        if (interfacciaOrario.getFamilies().isAdditionalTimePercentage(idFamiglia)) {

            if (column == 15 + listaAllungamentiSosta.size()) {
                return testi.getString("EditorOrario.TPaddPerc1C");
            } else if (column == 16 + listaAllungamentiSosta.size()) {
                return testi.getString("EditorOrario.TPaddPerc2C");
            }

        } else {
            if (column == 15 + listaAllungamentiSosta.size()) {
                return testi.getString("EditorOrario.TPaddC");
            }
            column++;
        }
        if (interfacciaOrario.getFamilies().isSupplementaryTimePercentage(idFamiglia)) {
            if (column == 17 + listaAllungamentiSosta.size()) {
                return testi.getString("EditorOrario.TPsuppPerc1C");
            } else if (column == 18 + listaAllungamentiSosta.size()) {
                return testi.getString("EditorOrario.TPsuppPerc2C");
            }
        } else {
            if (column == 17 + listaAllungamentiSosta.size()) {
                return testi.getString("EditorOrario.TPsuppC");
            }
            column++;
        }
        if (column > 18 + listaAllungamentiSosta.size() && column < 19 + listaAllungamentiPercorrenza.size() + listaAllungamentiSosta.size()) {
            DatiTipoAllungamento allungamento = listaAllungamentiPercorrenza.get(column - 19 - listaAllungamentiSosta.size());
            return MessageFormat.format(testi.getString("EditorOrario.TDPextraC"), allungamento.descrizione);
        }
        if (column == 19 + listaAllungamentiPercorrenza.size() + listaAllungamentiSosta.size()) {
            return testi.getString("EditorOrario.TPultC");
        }
        if (column == 20 + listaAllungamentiPercorrenza.size() + listaAllungamentiSosta.size()) {
            return testi.getString("EditorOrario.assimmetriaArrivoC");
        }
        if (column == 21 + listaAllungamentiPercorrenza.size() + listaAllungamentiSosta.size()) {
            return testi.getString("EditorOrario.assimmetriaPartenzaC");
        }
        if (column == 22 + listaAllungamentiPercorrenza.size() + listaAllungamentiSosta.size()) {
            return testi.getString("EditorOrario.arrivoPubblicatoC");
        }
        if (column == 23 + listaAllungamentiPercorrenza.size() + listaAllungamentiSosta.size()) {
            return testi.getString("EditorOrario.partenzaPubblicataC");
        }
        if (column == 24 + listaAllungamentiPercorrenza.size() + listaAllungamentiSosta.size()) {
            return testi.getString("EditorOrario.velocitaImpostazioneC");
        }
        if (column == 25 + listaAllungamentiPercorrenza.size() + listaAllungamentiSosta.size()) {
            return testi.getString("EditorOrario.velocitaImpostazioneInversaC");
        }
        if (column == 26 + listaAllungamentiPercorrenza.size() + listaAllungamentiSosta.size()) {
            return testi.getString("EditorOrario.velocitaMassimaC");
        }
        if (column == 27 + listaAllungamentiPercorrenza.size() + listaAllungamentiSosta.size()) {
            return testi.getString("EditorOrario.velocitaMassimaInversaC");
        }
        if (column == 28 + listaAllungamentiPercorrenza.size() + listaAllungamentiSosta.size()) {
            return testi.getString("EditorOrario.serviceCodeC");
        }
        if (column == 29 + listaAllungamentiPercorrenza.size() + listaAllungamentiSosta.size()) {
            return testi.getString("EditorOrario.serviceCodeInversoC");
        }
        if (column == 30 + listaAllungamentiPercorrenza.size() + listaAllungamentiSosta.size()) {
            return testi.getString("EditorOrario.velocitaMedia");
        }
        return "error";
    }

    // Running time columns whose negative values are highlighted
    private Set<Integer> getSpecialColumns() {
        int numeroColonna;
        Set<Integer> numeroColonne = new HashSet<>();
        numeroColonna = 14 + (visualizzaArchi ? 1 : 0);
        numeroColonne.add(numeroColonna);
        if (interfacciaOrario.getFamilies().isAdditionalTimePercentage(idFamiglia)) {
            numeroColonna++;
            numeroColonne.add(numeroColonna);
        }
        numeroColonna++;
        numeroColonne.add(numeroColonna);
        if (interfacciaOrario.getFamilies().isSupplementaryTimePercentage(idFamiglia)) {
            numeroColonna++;
            numeroColonne.add(numeroColonna);
        }
        return numeroColonne;
    }

    @Override
    public String getColumnToolTip(int column) {
        if (column == 0) {
            return testi.getString("EditorOrario.posizioneL");
        }
        if (column == 1) {
            return testi.getString("EditorOrario.localitaL");
        }
        if (column == 2 && visualizzaArchi) {
            return testi.getString("EditorOrario.arcoL");
        }
        if (column == 3 && visualizzaArchi) {
            return testi.getString("EditorOrario.arcoInversoL");
        }
        if (column == 2 && !visualizzaArchi) {
            return testi.getString("EditorOrario.lineaL");
        }

        if (!visualizzaArchi) {
            column++;
        }

        if (column == 4) {
            return testi.getString("EditorOrario.tipoPassaggioL");
        }
        if (column == 5) {
            return testi.getString("EditorOrario.oraArrivoL");
        }
        if (column == 6) {
            return testi.getString("EditorOrario.oraPartenzaL");
        }
        if (column == 7) {
            // Placement tooltips are two-line HTML: the column text, then the shared explanation
            // of the placement markers.
            return MessageFormat.format("<html>{0}<br/>{1}</html>", testi.getString("EditorOrario.piazzamento1L"), testi.getString("EditorOrario.spiegazionePiazzamenti"));
        }
        if (column == 8) {
            return MessageFormat.format("<html>{0}<br/>{1}</html>", testi.getString("EditorOrario.piazzamento2L"), testi.getString("EditorOrario.spiegazionePiazzamenti"));
        }
        if (column == 9) {
            return testi.getString("EditorOrario.TDSL");
        }
        if (column == 10) {
            return testi.getString("EditorOrario.TFminL");
        }
        if (column == 11) {
            return testi.getString("EditorOrario.TFaddL");
        }
        if (column == 12) {
            return testi.getString("EditorOrario.TFsuppL");
        }
        if (column > 12 && column < 13 + listaAllungamentiSosta.size()) {
            DatiTipoAllungamento allungamento = listaAllungamentiSosta.get(column - 13);
            return MessageFormat.format(testi.getString("EditorOrario.TDSextraL"), allungamento.descrizione);
        }
        if (column == 13 + listaAllungamentiSosta.size()) {
            return testi.getString("EditorOrario.TDPL");
        }
        if (column == 14 + listaAllungamentiSosta.size()) {
            return testi.getString("EditorOrario.TPtecL");
        }
        if (interfacciaOrario.getFamilies().isAdditionalTimePercentage(idFamiglia)) {

            if (column == 15 + listaAllungamentiSosta.size()) {
                return testi.getString("EditorOrario.TPaddPerc1L");
            } else if (column == 16 + listaAllungamentiSosta.size()) {
                return testi.getString("EditorOrario.TPaddPerc2L");
            }

        } else {
            if (column == 15 + listaAllungamentiSosta.size()) {
                return testi.getString("EditorOrario.TPaddL");
            }
            column++;
        }
        if (interfacciaOrario.getFamilies().isSupplementaryTimePercentage(idFamiglia)) {
            if (column == 17 + listaAllungamentiSosta.size()) {
                return testi.getString("EditorOrario.TPsuppPerc1L");
            } else if (column == 18 + listaAllungamentiSosta.size()) {
                return testi.getString("EditorOrario.TPsuppPerc2L");
            }
        } else {
            if (column == 17 + listaAllungamentiSosta.size()) {
                return testi.getString("EditorOrario.TPsuppL");
            }
            column++;
        }
        if (column > 18 + listaAllungamentiSosta.size() && column < 19 + listaAllungamentiPercorrenza.size() + listaAllungamentiSosta.size()) {
            DatiTipoAllungamento allungamento = listaAllungamentiPercorrenza.get(column - 19 - listaAllungamentiSosta.size());
            return MessageFormat.format(testi.getString("EditorOrario.TDPextraL"), allungamento.descrizione);
        }
        if (column == 19 + listaAllungamentiPercorrenza.size() + listaAllungamentiSosta.size()) {
            return testi.getString("EditorOrario.TPultL");
        }
        if (column == 20 + listaAllungamentiPercorrenza.size() + listaAllungamentiSosta.size()) {
            return testi.getString("EditorOrario.assimmetriaArrivoL");
        }
        if (column == 21 + listaAllungamentiPercorrenza.size() + listaAllungamentiSosta.size()) {
            return testi.getString("EditorOrario.assimmetriaPartenzaL");
        }
        if (column == 22 + listaAllungamentiPercorrenza.size() + listaAllungamentiSosta.size()) {
            return testi.getString("EditorOrario.arrivoPubblicatoL");
        }
        if (column == 23 + listaAllungamentiPercorrenza.size() + listaAllungamentiSosta.size()) {
            return testi.getString("EditorOrario.partenzaPubblicataL");
        }
        if (column == 24 + listaAllungamentiPercorrenza.size() + listaAllungamentiSosta.size()) {
            return testi.getString("EditorOrario.velocitaImpostazioneL");
        }
        if (column == 25 + listaAllungamentiPercorrenza.size() + listaAllungamentiSosta.size()) {
            return testi.getString("EditorOrario.velocitaImpostazioneInversaL");
        }
        if (column == 26 + listaAllungamentiPercorrenza.size() + listaAllungamentiSosta.size()) {
            return testi.getString("EditorOrario.velocitaMassimaL");
        }
        if (column == 27 + listaAllungamentiPercorrenza.size() + listaAllungamentiSosta.size()) {
            return testi.getString("EditorOrario.velocitaMassimaInversaL");
        }
        if (column == 28 + listaAllungamentiPercorrenza.size() + listaAllungamentiSosta.size()) {
            return testi.getString("EditorOrario.serviceCodeL");
        }
        if (column == 29 + listaAllungamentiPercorrenza.size() + listaAllungamentiSosta.size()) {
            return testi.getString("EditorOrario.serviceCodeInversoL");
        }
        if (column == 30 + listaAllungamentiPercorrenza.size() + listaAllungamentiSosta.size()) {
            return testi.getString("EditorOrario.velocitaMediaL");
        }
        return "error";
    }

    /**
     * Several getValueAt branches use this editor without a null check, so it should be set before
     * the table is shown.
     */
    public void setCellListener(AutoComboCellEditor autoComboCellEditor) {
        this.autoComboCellEditor = autoComboCellEditor;
    }

    /**
     * A single pass with l0 as the previous entry adds up length, running times, stop times and
     * extensions, then writes the editor's total fields. Any exception along the way resets the
     * fields to blank or placeholder text.
     */
    public void updateTotals() {
        try {
            if (percorso == null) {
                return;
            }

            int totaleKm = 0;
            int totaleMinimo = 0;
            int totaleSostaMinimo = 0;
            int totaleTdp = 0;
            int totaleSosta = 0;
            int totaleAllungamentoSosta = 0;
            int totaleAllungamentoPercorrenza = 0;
            int tptmp = 0;
            int tptmpsup = 0;

            DatiFamigliaPercorsoLocalita l0 = null;
            for (DatiFamigliaPercorsoLocalita l : percorso) {
                if (l.datiFamigliaPercorsoArco != null) {
                    DatiArco arco = mapArchi.get(l.datiFamigliaPercorsoArco.idArco);

                    if (arco == null) {
                        System.out.println("Arco " + l.datiFamigliaPercorsoArco.idArco + " inesistente?");
                    } else {
                        totaleKm += arco.lunghezza;
                    }
                }

                if (l0 != null) {
                    // Adding a day before the modulo handles midnight. For example, departure
                    // 86000 and arrival 400 give (400 - 86000 + 86400) % 86400 = 800.
                    totaleTdp += (l.oraArrivo - l0.oraPartenza + 86400) % 86400;
                    if (l0.datiFamigliaPercorsoArco != null) {
                        if (l0.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo != null) {
                            totaleMinimo += l0.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo;
                        } else {
                            // A segment with no minimum running time counts its actual running
                            // time in the minimum total.
                            totaleMinimo += ((l.oraArrivo - l0.oraPartenza + 86400) % 86400);
                        }
                        if (l0.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale != null) {
                            tptmpsup += l0.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale;
                        }
                    }
                    if (l0.tempoDiSostaMinimo != null) {
                        totaleSostaMinimo += l0.tempoDiSostaMinimo;
                    } else {
                        if (l0.oraPartenza != null && l0.oraArrivo != null) {
                            totaleSostaMinimo += ((l0.oraPartenza - l0.oraArrivo + 86400) % 86400);
                        }
                    }

                    if (l.tempoDiSostaAddizionale != null) {
                        tptmp += l.tempoDiSostaAddizionale;
                    }

                }

                if (l.oraPartenza != null && l.oraArrivo != null) {
                    totaleSosta += ((l.oraPartenza - l.oraArrivo + 86400) % 86400);
                }

                if (l.oraPartenza != null && l.oraArrivo != null && l.tempoDiSostaMinimo != null) {
                    // Stop extension is the actual dwell minus the minimum stop time. The running
                    // extension below is the actual running time minus the minimum running time.
                    totaleAllungamentoSosta += ((l.oraPartenza - l.oraArrivo) - l.tempoDiSostaMinimo);
                }

                if (l0 != null && l0.oraPartenza != null && l.oraArrivo != null && l0.datiFamigliaPercorsoArco != null && l0.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo != null) {
                    totaleAllungamentoPercorrenza += ((l.oraArrivo - l0.oraPartenza) - l0.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo);
                }

                l0 = l;
            }

            DecimalFormat df = new DecimalFormat("#.##");

            editorOrario.jTextTDPMinimo.setText(editorOrario.oraParser.format(totaleMinimo));
            // Commercial speed is total length over total time (running plus stops), times 3.6.
            // For example, 30000 over 1500 seconds gives 72.
            editorOrario.jTextVCommerciale.setText(df.format((((double) totaleKm) / (totaleTdp + totaleSosta)) * 3.6));
            editorOrario.jTextFieldMST.setText(editorOrario.oraParser.format(totaleSostaMinimo));
            editorOrario.jTextFieldTotTravelTime.setText(editorOrario.oraParser.format(totaleTdp + totaleSosta));

            editorOrario.jTextTotaleAllungamenti.setText(editorOrario.oraParser.format(totaleAllungamentoSosta + totaleAllungamentoPercorrenza));
            editorOrario.jTextTotaleAllungamentiS.setText(editorOrario.oraParser.format(totaleAllungamentoSosta));
            editorOrario.jTextTotaleAllungamentiP.setText(editorOrario.oraParser.format(totaleAllungamentoPercorrenza));


            // The radio button picks the base of the percentages: actual total times, or the
            // minimum running and stop times.
            if (editorOrario.jRadioButtonAllungamentoSuTotale.isSelected()) {
                editorOrario.jTextAllungamentoPercentuale.setText(df.format(((totaleAllungamentoSosta + totaleAllungamentoPercorrenza) * 100.0) / (totaleTdp + totaleSosta)));
                if (totaleSosta != 0) {
                    editorOrario.jTextAllungamentoPercentualeS.setText(df.format(((totaleAllungamentoSosta) * 100.0) / totaleSosta));
                } else {
                    editorOrario.jTextAllungamentoPercentualeS.setText("0");
                }

                editorOrario.jTextAllungamentoPercentualeP.setText(df.format(((totaleAllungamentoPercorrenza) * 100.0) / totaleTdp));
            } else {
                editorOrario.jTextAllungamentoPercentuale.setText(df.format(((totaleAllungamentoSosta + totaleAllungamentoPercorrenza) * 100.0) / (totaleMinimo + totaleSostaMinimo)));
                if (totaleSosta != 0) {
                    editorOrario.jTextAllungamentoPercentualeS.setText(df.format(((totaleAllungamentoSosta) * 100.0) / totaleSostaMinimo));
                } else {
                    editorOrario.jTextAllungamentoPercentualeS.setText("0");
                }

                editorOrario.jTextAllungamentoPercentualeP.setText(df.format(((totaleAllungamentoPercorrenza) * 100.0) / (totaleMinimo)));

            }

        } catch (Exception e) {
            editorOrario.jTextTDPMinimo.setText("hh:mm:ss");
            editorOrario.jTextVCommerciale.setText("");

            editorOrario.jTextTotaleAllungamenti.setText("");
            editorOrario.jTextAllungamentoPercentuale.setText("");

            editorOrario.jTextTotaleAllungamentiS.setText("");
            editorOrario.jTextAllungamentoPercentualeS.setText("");

            editorOrario.jTextTotaleAllungamentiP.setText("");
            editorOrario.jTextAllungamentoPercentualeP.setText("");
        }

    }

    /**
     * The index is the stored position. Dwell wraps at midnight: for example, arrival 86300 and
     * departure 100 give 200. Non-stops give "#", and a missing time gives "".
     */
    private String computeStopDuration(int passaggio, LinkedList<DatiFamigliaPercorsoLocalita> percorso) {
        DatiFamigliaPercorsoLocalita datiLocalita = percorso.get(passaggio);
        if (!datiLocalita.tipoPassaggio.isFermata()) {
            return "#";
        }

        if (datiLocalita.oraPartenza != null && datiLocalita.oraArrivo != null) {
            return Long.toString(((datiLocalita.oraPartenza - datiLocalita.oraArrivo) + 86400) % 86400);
        } else {
            return "";
        }
    }

    // Default tracks per route location, list 1 for the forward direction and list 2 for the reverse one;
    // 0 marks arcs that form a straight route through a junction
    private void rebuildDefaultPlacements() {
        // One pass along the route keeps the previous entry's arcs (the ...2 variables). Going
        // forward, a train enters on the previous arc and leaves on this one. Going backward, it
        // enters on this entry's inverse arc and leaves on the previous inverse arc, with the
        // passage type inverted.
        listaPiazzamentiDefault1 = new LinkedList<>();
        listaPiazzamentiDefault2 = new LinkedList<>();

        Integer idArcoAvanti1 = null, idArcoIndietro2 = null, idArcoAvanti2 = null, idArcoIndietro1 = null;
        for (DatiFamigliaPercorsoLocalita localita : percorso) {
            idArcoAvanti1 = null;
            idArcoIndietro1 = null;
            if (localita.datiFamigliaPercorsoArco != null) {
                idArcoAvanti1 = localita.datiFamigliaPercorsoArco.idArco;
                idArcoIndietro1 = localita.datiFamigliaPercorsoArco.idArcoInverso;
            }

            PlatformLookup platformLookup = interfacciaOrario.getInfrastructure().getPlatformLookup(localita.idLocalita);

            Integer progressiva = platformLookup.findDefaultTrack(idArcoAvanti2, idArcoAvanti1, localita.tipoPassaggio, false);

            // With no default track, a pair of arcs that forms a straight route through a junction
            // gets 0. If several routes match, the value is still 0.
            if (progressiva == null && idArcoAvanti2 != null && idArcoAvanti1 != null) {

                for (DatiItinerarioDrittaBivio itinerario : interfacciaOrario.getInfrastructure().getStraightJunctionRoutes(localita.idLocalita)) {
                    if (itinerario.idArcoIngresso == idArcoAvanti2.intValue() && itinerario.idArcoUscita == idArcoAvanti1.intValue()) {
                        progressiva = 0;
                    }
                }
            }
            listaPiazzamentiDefault1.addLast(progressiva);

            progressiva = platformLookup.findDefaultTrack(idArcoIndietro1, idArcoIndietro2, TipoPassaggio.inverti(localita.tipoPassaggio), false);
            if (progressiva == null && idArcoIndietro1 != null && idArcoIndietro2 != null) {
                for (DatiItinerarioDrittaBivio itinerario : interfacciaOrario.getInfrastructure().getStraightJunctionRoutes(localita.idLocalita)) {
                    if (itinerario.idArcoIngresso == idArcoIndietro1.intValue() && itinerario.idArcoUscita == idArcoIndietro2.intValue()) {
                        progressiva = 0;
                    }
                }
            }
            listaPiazzamentiDefault2.addLast(progressiva);

            idArcoAvanti2 = idArcoAvanti1;
            idArcoIndietro2 = idArcoIndietro1;
        }
    }

    protected TrenoRiferimento getIdOrarioTrenoVisualizzato() {
        return idOrarioTrenoVisualizzato;
    }

    protected void setIdOrarioTrenoVisualizzato(TrenoRiferimento idOrarioTrenoVisualizzato) {
        this.idOrarioTrenoVisualizzato = idOrarioTrenoVisualizzato;
        // Changing the shown train reloads the route and repaints, since rows, times and
        // editability all depend on it.
        fireTableDataChanged();
    }

    // Rows are shown in reverse order when the displayed train runs in the symmetric direction
    private int toInternalIndex(int x) {
        if (idOrarioTrenoVisualizzato == null) {
            return x;
        }
        if (idOrarioTrenoVisualizzato.getProgressivaTrenoFamiglia() != null) {
            return x;
        } else {
            return percorso.size() - x - 1;
        }
    }

    // Converts a family time into the time of the displayed train
    public int toDisplayTime(TrenoRiferimento idOrarioTreno, int idFamiglia, int passaggio, int t, boolean partenza) {
        if (idOrarioTreno == null) {
            return t;
        }

        if (idOrarioTreno.getIDFamiglia() != idFamiglia) {
            throw new UnsupportedOperationException("Il treno non appartiene alla famiglia corrente");
        }

        int cadenza = interfacciaOrario.getFamilies().getCadence(idFamiglia);
        Integer progressivaTrenoFamiglia = idOrarioTreno.getProgressivaTrenoFamiglia();
        if (progressivaTrenoFamiglia != null) {
            return t + interfacciaOrario.getFamilies().getOffset(idFamiglia) + cadenza * progressivaTrenoFamiglia;
        } else {
            Integer progressivaTrenoFamigliaSimmetrico = idOrarioTreno.getProgressivaTrenoFamigliaSimmetrico();
            int sim = interfacciaOrario.getFamilies().getFamilySymmetricFirstDeparture(idFamiglia);
            int pe = percorso.getLast().oraArrivo;
            DatiFamigliaPercorsoLocalita l = percorso.get(passaggio - 1);
            if (partenza) {
                return sim + pe - t + cadenza * progressivaTrenoFamigliaSimmetrico - l.assimmetriaPartenza;
            } else {
                return sim + pe - t + cadenza * progressivaTrenoFamigliaSimmetrico - l.assimmetriaArrivo;
            }
        }
    }

    // Converts a time of the displayed train back into the family time
    public int toStoredTime(TrenoRiferimento idOrarioTreno, int idFamiglia, int passaggio, int t, boolean partenza) {
        if (idOrarioTreno == null) {
            return t;
        }

        if (idOrarioTreno.getIDFamiglia() != idFamiglia) {
            throw new UnsupportedOperationException("Il treno non appartiene alla famiglia corrente");
        }

        int cadenza = interfacciaOrario.getFamilies().getCadence(idFamiglia);
        Integer progressivaTrenoFamiglia = idOrarioTreno.getProgressivaTrenoFamiglia();
        if (progressivaTrenoFamiglia != null) {
            return t - interfacciaOrario.getFamilies().getOffset(idFamiglia) - cadenza * progressivaTrenoFamiglia;
        } else {
            Integer progressivaTrenoFamigliaSimmetrico = idOrarioTreno.getProgressivaTrenoFamigliaSimmetrico();
            int sim = interfacciaOrario.getFamilies().getFamilySymmetricFirstDeparture(idFamiglia);
            int pe = percorso.getLast().oraArrivo;
            DatiFamigliaPercorsoLocalita l = percorso.get(passaggio - 1);
            if (partenza) {
                return pe + sim - t - cadenza * progressivaTrenoFamigliaSimmetrico + l.assimmetriaPartenza;
            } else {
                return pe + sim - t - cadenza * progressivaTrenoFamigliaSimmetrico + l.assimmetriaArrivo;
            }
        }
    }

    // Cell text hook; returns the text unchanged
    private String formatCell(String text, boolean orarioInterpolato) {
        return text;
    }

    @Override
    public boolean isRowAllowed(int rowIndex) {
        if (rowIndex < 0 || percorso == null || rowIndex >= percorso.size()) {
            return false;
        }
        return percorso.get(rowIndex).orarioInterpolato;
    }

    /**
     * Only the listed running time columns are checked. Text that is not a whole number, such as
     * "#", "" or "NP", never counts as negative.
     */
    private boolean isNegativeCell(int rowIndex, int columnIndex) {

        if (!getSpecialColumns().contains(columnIndex)) {
            return false;
        }

        String value = (String) getValueAt(rowIndex, columnIndex);

        if (value == null) {
            return false;
        }

        Integer tf;
        try {
            tf = Integer.parseInt(value);
        } catch (Exception e) {
            tf = null;
        }

        if (tf == null) {
            return false;
        }

        if (tf < 0) {
            return true;
        }

        return false;

    }

    @Override
    public Color getCellColor(int rowIndex, int columnIndex) {

        // The scheduled running time column of rows with a following location is coloured by the
        // running time calculation state of the previous, current and next locations: orange when
        // outdated and dark yellow when not calculated. These rows are read from a freshly fetched
        // route by display row.
        if (columnIndex == 13 + listaAllungamentiSosta.size() + (visualizzaArchi ? 1 : 0) && rowIndex < percorso.size() - 1) {
            Set<String> uuids = new HashSet<>();

            List<DatiFamigliaPercorsoLocalita> percorso = interfacciaOrario.getFamilies().getRoute(idFamiglia);
            if (rowIndex > 0) {
                uuids.add(interfacciaOrario.getInfrastructure().getLocations().get(percorso.get(rowIndex - 1).idLocalita).uuid);
            }
            uuids.add(interfacciaOrario.getInfrastructure().getLocations().get(percorso.get(rowIndex).idLocalita).uuid);
            uuids.add(interfacciaOrario.getInfrastructure().getLocations().get(percorso.get(rowIndex + 1).idLocalita).uuid);

            RTCState rtcState = TrilogyManager.getRTCState(uuids,
                    interfacciaOrario.getFamilies().getFamilyRtcCalculationFolder(idFamiglia),
                    interfacciaOrario.getFamilies().getFamilyRtcCalculationTime(idFamiglia));
            if (rtcState == RTCState.OUTDATED) {
                return new Color(255, 102, 0);
            } else if (rtcState == RTCState.UNCALCULATED) {
                return Color.YELLOW.darker();
            }
        }

        // Rows outside the shown train's run are darkened. Otherwise a negative value in a listed
        // column is red.
        if (idOrarioTrenoVisualizzato != null && (isOutsideTrain(rowIndex))) {
            return Color.red.darker().darker();
        }

        return isNegativeCell(rowIndex, columnIndex) ? Color.RED : null;
    }

    @Override
    public Color getRowColor(int rowIndex, int colIndex) {
        // Row background: grey outside the shown train's run, white behind negative values.
        if (idOrarioTrenoVisualizzato != null && (isOutsideTrain(rowIndex))) {
            return Color.gray.darker();
        }

        return isNegativeCell(rowIndex, colIndex) ? Color.WHITE : null;
    }

    /**
     * Forward train: row r is outside when passage r + 1 lies before its first or after its last
     * passage. For example, with passages 3 to 7, row 1 (passage 2) is outside. A symmetric train
     * mirrors both bounds from the route size. Callers check first that a train is shown.
     */
    private boolean isOutsideTrain(int rowIndex) {
        if (idOrarioTrenoVisualizzato.getProgressivaTrenoFamigliaSimmetrico() == null) {
            return (interfacciaOrario.getTrainTimetables().getFirstPassage(idOrarioTrenoVisualizzato) > rowIndex + 1) || (interfacciaOrario.getTrainTimetables().getLastPassage(idOrarioTrenoVisualizzato) < rowIndex + 1);
        } else {
            return (percorso.size() - interfacciaOrario.getTrainTimetables().getLastPassage(idOrarioTrenoVisualizzato) > rowIndex) || (percorso.size() - interfacciaOrario.getTrainTimetables().getFirstPassage(idOrarioTrenoVisualizzato) < rowIndex);
        }
    }

    protected LinkedList<DatiFamigliaPercorsoLocalita> getPercorso() {
        return percorso;
    }

    protected void setPercorso(LinkedList<DatiFamigliaPercorsoLocalita> percorso) {
        // A null route throws at once. A route of a new size drops the default placements, which
        // are indexed per entry; a same-size reload keeps them.
        Preconditions.checkNotNull(percorso);
        if (this.percorso != null && this.percorso.size() != percorso.size()) {
            listaPiazzamentiDefault1 = null;
            listaPiazzamentiDefault2 = null;
        }
        this.percorso = percorso;
    }
}
