/*
 * Drives a Swing table that lays out a timetable with trains as columns and stations as rows,
 * computing every cell on demand from the train data in InterfacciaOrario. The first rows are
 * optional header rows (train number, operator, origin, destination, composition, service days,
 * rolling stock), chosen by display flags; after them comes one row per LocalitaTipo entry. Column
 * 0 holds station names or header labels, column 1 the arrival/departure marker, and each later
 * column one ColonnaGBTT. setData loads rows, columns, lookup maps and flags together and must run
 * before cells are read; setTipoCodice picks which description code is shown. A train cell is
 * resolved in a fixed order: transit bar, unrounded-time warning, continuation arrow, connection
 * time, then the published or working time.
 */
package com.cymelia.workingTimeTable.gbtt;

import com.google.common.base.Preconditions;
import com.cymelia.editor.MainWindowController;
import com.cymelia.format.HourMinuteFormat;
import com.cymelia.format.TimeFormat;
import com.cymelia.periodicita.PeriodicityCode;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.core.operators.ElencoDescrizioni;
import com.cymelia.localita.StationStop;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiLinea;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiPeriodicitaTreno;
import com.cymelia.strutture.DatiTrenoCorrispondente;
import com.cymelia.strutture.IDatiCambioComposizioneTreno;
import com.cymelia.strutture.IDatiRotabiliTreno;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TipoPassaggio;
import com.cymelia.strutture.TrenoPassaggioCorrispondenza;
import com.cymelia.workingTimeTable.LocalitaTipo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

public class GBTTTableModel extends AbstractTableModel {

    private ResourceBundle testi;
    private InterfacciaOrario interfacciaOrario;

    private MainWindowController tb;
    /**
     * Station rows in display order; the same station id can appear in more than one row, for
     * example once as an arrival row and once as a departure row.
     */
    private List<LocalitaTipo> righeTabella;
    /**
     * Train columns in display order; the same train can occupy several columns, which the arrow
     * logic in getValueAt relies on.
     */
    private List<ColonnaGBTT> colonneTabella;
    /**
     * Stop lists per train, read only by getDatiPercorsoRigaColonna.
     */
    private Map<TrenoRiferimento, LinkedList<StationStop>> mapVisualizzazioni;
    private Map<Integer, DatiLocalita> mapLocalita;
    private IDatiTipoCodice tipoCodice;
    private boolean visualizzaFrecce = true;
    private boolean abbreviazioni = true;
    private boolean abbreviazioniOD = true;
    private TimeFormat oraParser = new HourMinuteFormat("HH");
    private TimeFormat minutiParser = new HourMinuteFormat("mm");
    /**
     * Station ids where a time gets the "x" marker in formatOrarioCella; setData replaces this
     * list.
     */
    private List<Integer> localitaFermataRichiesta;
    private GestoreCoincidenze gestoreCoincidenze;
    /**
     * Display flags; the header-row flags change getRowHeaders and so shift the index of every
     * station row.
     */
    private boolean visualizzaNumeroTreno = true, visualizzaOD = true, visualizzaTrainset = true, visualizzaDiagram = true,
            visualizzaTOC = true, visualizzaBarreTransiti = true, usaWorkingSePubblicatoMancante = true,
			consideraTempiNonArrotondati = false, visualizzaPeriodicita = false;
    /**
     * One of the four patterns from getSupportedTimeFormatDescriptions; any other value falls back
     * to the HHmm layout in formatTime.
     */
    private String formatoOrario = "HHmm";
    private Map<Integer, LinkedList<DatiArco>> mappaArchiUscenti;
    private Map<Integer, DatiArco> mapArchi;
    private Map<Integer, DatiLinea> mapLinee;
    /**
     * Label per connection record, appended in brackets to matching times when noteAbilitate is
     * true.
     */
    private Map<DatiTrenoCorrispondente, String> identificativiGiri;
    private ElencoDescrizioni datiGestori;
    private boolean noteAbilitate;
    /**
     * EMPTY is a constant expression, so it can serve as a case label in the header switch of
     * getValueAt.
     */
    private final String EMPTY = "";
    /**
     * Four spaces put before the names of secondary stations in column 0.
     */
    private final String TABULATION = "    ";

    public GBTTTableModel(ResourceBundle testi, InterfacciaOrario interfacciaOrario, MainWindowController tb, ElencoDescrizioni datiGestori,
                          boolean noteAbilitate) {
        this.testi = testi;
        this.interfacciaOrario = interfacciaOrario;
        this.datiGestori = datiGestori;
        this.tb = tb;
        this.noteAbilitate = noteAbilitate;
        // Groups every network arc by the station it leaves from, giving one list of outgoing arcs
        // per station id.
        mappaArchiUscenti = new HashMap<Integer, LinkedList<DatiArco>>();
        mapArchi = interfacciaOrario.getRete().getMapArchi();
        for (DatiArco o : mapArchi.values()) {
            LinkedList<DatiArco> listaArchi = mappaArchiUscenti.get(o.idLocalitaProvenienza);
            if (listaArchi == null) {
                listaArchi = new LinkedList<DatiArco>();
                mappaArchiUscenti.put(o.idLocalitaProvenienza, listaArchi);
            }
            listaArchi.add(o);
        }
        mapLinee = interfacciaOrario.getRete().getMapLinee();
        localitaFermataRichiesta = new LinkedList<Integer>();
    }

    public boolean isNoteAbilitate() {
        return noteAbilitate;
    }

    public void setNoteAbilitate(boolean noteAbilitate) {
        this.noteAbilitate = noteAbilitate;
    }

    @Override
    public int getRowCount() {
        // There are no rows until setData has supplied the station list.
        if (righeTabella == null) return 0;
        return righeTabella.size() + getRowHeaders();
    }

    /**
     * Counts header rows; origin/destination takes two rows. Example: with every flag on except
     * periodicity, 1+2+1+1+1 = 6, so table row 6 is the first station.
     */
    public int getRowHeaders() {
        return (visualizzaNumeroTreno ? 1 : 0) +
                (visualizzaOD ? 2 : 0) +
                (visualizzaTrainset ? 1 : 0) +
                (visualizzaDiagram ? 1 : 0) +
                (visualizzaTOC ? 1 : 0) +
				(visualizzaPeriodicita ? 1 : 0);
    }

    /**
     * Maps a header row index to its kind, in the fixed order nt, toc, orig, dest, ts, days, diag,
     * with disabled kinds dropped; e.g. with train number hidden, row 0 becomes "toc". It must
     * yield as many entries as getRowHeaders counts.
     */
    private String getHeaderDescriptor(int row) {
        List<String> descr = new LinkedList<>();
        if (visualizzaNumeroTreno) descr.add("nt");
        if (visualizzaTOC) descr.add("toc");
        if (visualizzaOD) {
            descr.add("orig");
            descr.add("dest");
        }
        if (visualizzaTrainset) descr.add("ts");
		if (visualizzaPeriodicita) descr.add("days");
        if (visualizzaDiagram) descr.add("diag");

        // Past the last header kind the switch gets EMPTY and getValueAt returns null.
        if (row >= descr.size()) return EMPTY;
        return descr.get(row);
    }

    @Override
    public int getColumnCount() {
        if (colonneTabella == null) return 0;
        // Two fixed label columns come before the train columns, so train column k sits at table
        // column k + 2.
        return colonneTabella.size() + 2;
    }
    
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        //In questa funzione ho usato il termine numero, treno e orario per indicare le colonne usate per contenerli in tabella
        //riga e colonna invece li uso per verificare coordinate in tabella

        //Controllo se la riga(indice) è di quelle che mostrano gli OD oppure i numeri increscenti
        if (rowIndex < getRowHeaders()) {
            //Se è un numero allora restituisco corrispondente stringa/id di quel treno
            switch (getHeaderDescriptor(rowIndex)) { //Select a kind of headers
                // Reached only when a row index exceeds the header descriptors; the cell shows
                // nothing.
                case EMPTY:
                    return null;
                case "nt"://Train number heading
                    //ora processo i treni
                    if (columnIndex == 0) {
                        return testi.getString("WorkingTimeTable.numeroTreno");
                    } else if ((columnIndex - 2) >= 0 && ((columnIndex - 2) < colonneTabella.size())) {
                        TrenoRiferimento idTreno = colonneTabella.get(columnIndex - 2).getIdTreno();
                        return interfacciaOrario.getTreni().getNumeroTreno(idTreno);
                    }
                    break;
                case "toc":
                    if (columnIndex == 0) {
                        return testi.getString("GBTT.toc");
                    } else if ((columnIndex - 2) >= 0 && ((columnIndex - 2) < colonneTabella.size())) {
                        TrenoRiferimento idTreno = colonneTabella.get(columnIndex - 2).getIdTreno();
                        // The operator lookup is skipped when the train has no operator id, which
                        // leaves the cell empty.
                        return (interfacciaOrario.getTreni().getIdGestore(idTreno) == null) ? EMPTY :
                                datiGestori.findById(interfacciaOrario.getTreni().getIdGestore(idTreno)).getDescrizione(tipoCodice);
                    }
                    break;
                case "dept"://origin departure/scheduled
                    if (columnIndex == 0) {
                        return testi.getString("WorkingTimeTable.orarioPartenzaOrigine");
                    } else if (columnIndex >= 2) {
                        TrenoRiferimento idTreno = colonneTabella.get(columnIndex - 2).getIdTreno();
                        return formatTime(ColonneManager.getOrarioPubblicato(interfacciaOrario.getTreni().getPercorso(idTreno).getFirst(), true,
                                usaWorkingSePubblicatoMancante));
                    }
                    break;
                case "orig":
                    //Se sono nella colonna corrispondente (0) inserisco OD=Origin destination
                    if (columnIndex == 0) {
                        return testi.getString("WorkingTimeTable.da");
                    } else if (columnIndex >= 2) {
                        TrenoRiferimento idTreno = colonneTabella.get(columnIndex - 2).getIdTreno();
                        //Recupero i dati sull'origine del treno
                        DatiPercorsoLocalita dpl = interfacciaOrario.getTreni().getPercorso(idTreno).getFirst();

                        //Recupero la località di partenza e la stampo
                        String descrizione = mapLocalita.get(dpl.idLocalita).getDescrizione(tipoCodice);
                        if (descrizione == null) descrizione = EMPTY;
                        // Truncates to at most five characters, e.g. "Birmingham" becomes "Birmi";
                        // shorter names are unchanged.
                        if (abbreviazioniOD)
                            descrizione = descrizione.substring(0, Math.min(descrizione.length(), 5));
                        return descrizione;
                    }
                    break;
                case "dest"://destination arrival/sched
                    if (columnIndex == 0) {
                        return testi.getString("WorkingTimeTable.a");
                    } else if (columnIndex >= 2) {
                        TrenoRiferimento idTreno = colonneTabella.get(columnIndex - 2).getIdTreno();
                        //Recupero i dati sulla destinazione del treno
                        DatiPercorsoLocalita dpl = interfacciaOrario.getTreni().getPercorso(idTreno).getLast();
                        //Recupero la località di arrivo e la stampo
                        String descrizione = mapLocalita.get(dpl.idLocalita).getDescrizione(tipoCodice);
                        if (descrizione == null) descrizione = EMPTY;
                        if (abbreviazioniOD)
                            descrizione = descrizione.substring(0, Math.min(descrizione.length(), 5));
                        return descrizione;
                    }
                    break;
                case "ts":
                    //ora processo i trainset
                    if (columnIndex == 0) {
                        return testi.getString("WorkingTimeTable.trainset");
                    } else if ((columnIndex - 2) >= 0 && ((columnIndex - 2) < colonneTabella.size())) {
                        TrenoRiferimento idTreno = colonneTabella.get(columnIndex - 2).getIdTreno();
                        //Recupero le composizioni del treno
                        List<IDatiCambioComposizioneTreno> composizioniTreno = interfacciaOrario.getTreni().getCambiComposizione(idTreno, true);
                        if ((composizioniTreno == null) || (composizioniTreno.isEmpty())) {
                            return EMPTY;
                        }
                        // Each distinct composition name is printed once, in order of first
                        // appearance, joined by "/"; e.g. A, B, A gives "A/B".
                        Set<String> composizioniStampate = new HashSet<String>();
                        String descrizioneComposizioni = EMPTY;
                        for (IDatiCambioComposizioneTreno composizioneCorrente : composizioniTreno) {
                            String descrizioneComposizione = composizioneCorrente.getComposizione().getDescrizione(tipoCodice);
                            if (composizioniStampate.contains(descrizioneComposizione)) continue;
                            composizioniStampate.add(descrizioneComposizione);
                            if (!descrizioneComposizioni.isEmpty()) descrizioneComposizioni += "/";
                            descrizioneComposizioni += descrizioneComposizione;
                        }
                        return descrizioneComposizioni;
                    }
                    break;
                case "diag":
                    //ora processo i diagram
                    if (columnIndex == 0) {
                        return testi.getString("GBTT.numeroDiagramHeader");
                    } else if ((columnIndex - 2) >= 0 && ((columnIndex - 2) < colonneTabella.size())) {
                        TrenoRiferimento idTreno = colonneTabella.get(columnIndex - 2).getIdTreno();
                        //Recupero le composizioni del treno
                        List<IDatiCambioComposizioneTreno> composizioniTreno = interfacciaOrario.getTreni().getCambiComposizione(idTreno, true);
                        if ((composizioniTreno == null) || (composizioniTreno.isEmpty())) {
                            return EMPTY;
                        }
                        // Finds the first station row where this column has a path point, so the
                        // rolling stock shown is the one on the column's first displayed stretch.
                        DatiPercorsoLocalita pl0 = null;
                        for (int i = 0; i < getRowCount() - getRowHeaders(); i++) {
                            DatiPercorsoLocalita pl = getDatiPercorsoLocalitaRigaColonna(i, columnIndex - 2);
                            if (pl != null) {
                                pl0 = pl;
                                break;
                            }
                        }
                        if (pl0 == null) return EMPTY;
                        // Rolling stock names are joined with "+"; an empty list shows the
                        // localized empty-diagram text instead.
                        List<IDatiRotabiliTreno> rotabilis = interfacciaOrario.getTreni().getComposizioneTreno(idTreno, pl0.passaggio).getRotabili();
                        String descrizioneRotabili = EMPTY;
                        if (rotabilis.isEmpty()) {
                            descrizioneRotabili = testi.getString("GBTT.emptyDiagram");
                        } else {
                            for (IDatiRotabiliTreno r : rotabilis) {
                                if (!descrizioneRotabili.isEmpty()) descrizioneRotabili += "+";
                                descrizioneRotabili += r.getRotabile().getDescrizione();
                            }
                        }
                        return descrizioneRotabili;
                    }
                    break;
				case "days":
                    //ora processo le periodicità'
                    if (columnIndex == 0) {
                        return testi.getString("GBTT.periodicita");
                    } else if ((columnIndex - 2) >= 0 && ((columnIndex - 2) < colonneTabella.size())) {
                        TrenoRiferimento idTreno = colonneTabella.get(columnIndex - 2).getIdTreno();
                        //Recupero le periodicità del treno
                        List<DatiPeriodicitaTreno> l = interfacciaOrario.getTreni().getPeriodicita(idTreno);
                        // No periodicity gives an empty cell and more than one gives a fixed
                        // "multiple" text; a single one shows its service's short name.
                        if(l.isEmpty()) return "";
						else if(l.size() > 1) return testi.getString("GBTT.periodicitaMultipla");
                        else {
							Integer idServizio = l.get(0).idServizio;
							// A periodicity with no service id is matched against the weekly
							// patterns of known services; if none matches, a fixed bitmask text is
							// shown.
							if(idServizio == null) idServizio = getIDServizioTrenoVerosimile(idTreno);
							if(idServizio != null) 
								return interfacciaOrario.getServizi().getServizio(idServizio).getNomeBreve();
							else return testi.getString("GBTT.periodicitaBitmask");
						}
                    }
                    break;
            }
            // Reached when the column is 1, or outside the train list for the kinds that check
            // bounds.
            return EMPTY;
        }
        //Calcolo l'indice riga/colonna correspondente al treno/località secondo la modalità tabella normale (senza dati sopra, come gli OD)
        int rowIndex2 = rowIndex - getRowHeaders();
        if (columnIndex < 2) {//Se la colonna è inferiore a 2 allora si sta intervenendo sulle colonne relative ai dati sulla località
            if (!((rowIndex2 >= 0) && (rowIndex2 < righeTabella.size()))) return EMPTY;
            LocalitaTipo l = righeTabella.get(rowIndex2);//Recupero dati sulla località
            if (columnIndex == 0) { //Se mi trovo nella colonna 0 allora stampo il nome della località
                DatiLocalita dati = mapLocalita.get(l.getIdLocalita()); // Recupero i dati sulla località
                if (dati != null) {
                    //Recupero la descrizione di quella localita
                    String descrizioneStazione = dati.getDescrizione(tipoCodice);
                    // Secondary stations are indented with four spaces.
                    if (l.isSecondaria())
                        descrizioneStazione = TABULATION + descrizioneStazione;
                    if (descrizioneStazione != null)
                        return descrizioneStazione;
                }
            } else if (columnIndex == 1) {
                //Se mi trovo nella colonna 1 allora stampo se è una località di arrivo, partenza o di transito
                String suffix = EMPTY;
                // With abbreviations on, the resource key gets the "Sigla" suffix, which picks the
                // short arrival/departure label.
                if (abbreviazioni)
                    suffix = "Sigla";
                // Arrival wins when a row is marked both ways; a row with neither flag shows
                // nothing.
                if (l.isDatoArrivo())
                    return testi.getString("GBTT.arrivo" + suffix);
                else if (l.isDatoPartenza())
                    return testi.getString("GBTT.partenza" + suffix);
            }
            return EMPTY;
        } else {//Se la colonna è maggiore o uguale a 2, allora si sta intervenendo su colonne relative ai treni
            int columnIndex2 = columnIndex - 2;
            //Se la colonna e la riga sono dentro ai limiti
            if (((columnIndex2 >= 0) && (columnIndex2 < colonneTabella.size())) && ((rowIndex2 >= 0) && (rowIndex2 < righeTabella.size()))) {

                //recupero il treno presente in quella colonna
                TrenoRiferimento idTreno = colonneTabella.get(columnIndex2).getIdTreno();
                //Recupero i dati sulla località di quella riga
                LocalitaTipo l = righeTabella.get(rowIndex2);

                //Controllo se devo visualizzare una barra di transito (se ho il flag di visualizzazione abilitato)
                if ((visualizzaBarreTransiti) && (visualizzaTransitoTrenoLocalitaColonna(colonneTabella.get(columnIndex2), l.getIdLocalita())))
                    return "|";
                //Controllo se l'orario è un multiplo di 30 nella colonna corrispondente, in caso non lo è allora inserisce
                //un carattere di avviso (X). Il controllo dipende dal flag considera tempi non arrotondati
                if ((!consideraTempiNonArrotondati) && (isOrarioNonArrotondato(colonneTabella.get(columnIndex2), l)))
                    return "X";

                // The arrow logic runs only when the station is outside this column's station list
                // (matched by id) and the row is not a connection row.
                if (!isLocalitaInLista(colonneTabella.get(columnIndex2).getListLocalitaDati(), l)) {
                /* Controllo se la riga corrente non è dentro ai limiti della colonna di quel treno, nel caso più
                 * l'orario corrispondente a quella posizione non è fra quelli memorizzati per quel treno, controllo se
                 * sono presenti in prossimita i dati di quella colonna quella stessa riga, in tal caso stampo una freccia
                 * in modo da saltare la colonna "vuota" di dati dell'orario e passare a quelli successivi
                   (Corrisponde alla modalita freccia)*/
                    if (!l.isMostraConnessioni() && (visualizzaFrecce)) {
                        //Se io NON ho la rigaprima controllo la riga successiva (riga +1)
                        //Prendo le coordinate nella posizione successiva (riga verso il basso)
                        if ((rowIndex2 + 1 < righeTabella.size()) && (!colonneTabella.get(columnIndex2).getListLocalitaDati().isEmpty()) &&
                                (colonneTabella.get(columnIndex2).getListLocalitaDati().get(0).getIdLocalita() == righeTabella.get(rowIndex2 + 1).getIdLocalita()) &&
                                (righeTabella.get(rowIndex2).getIdLocalita() != righeTabella.get(rowIndex2 + 1).getIdLocalita())) {
                            int columnIndex3 = 0;
                            //Cerco la coordinata con quel treno
                            while ((columnIndex3 < colonneTabella.size()) && (!colonneTabella.get(columnIndex3).getIdTreno().equals(idTreno)))
                                columnIndex3++;
                            //Controllo se quel treno è sotto alla posizione che stava controllando, in tal caso stampo la freccia
                            if (columnIndex3 < columnIndex2) return "<-----";
                        }
                        //Stessa operazione di prima, pero' sulla riga precedente (verso l'alto)
                        if ((rowIndex2 - 1 >= 0) && (!colonneTabella.get(columnIndex2).getListLocalitaDati().isEmpty()) &&
                                (colonneTabella.get(columnIndex2).getListLocalitaDati().get(colonneTabella.get(columnIndex2).
                                        getListLocalitaDati().size() - 1).getIdLocalita() == righeTabella.get(rowIndex2 - 1).
                                        getIdLocalita()) && (righeTabella.get(rowIndex2).getIdLocalita() != righeTabella.get(rowIndex2 - 1).
                                getIdLocalita())) {
                            int columnIndex3 = colonneTabella.size() - 1;
                            while ((columnIndex3 >= 0) && (!colonneTabella.get(columnIndex3).getIdTreno().equals(idTreno)))
                                columnIndex3--;
                            if (columnIndex3 > columnIndex2) return "----->";
                        }
                    }
                }
                // Connection rows take their time from the connection manager instead of from the
                // train's own path.
                if (colonneTabella.get(columnIndex2).contieneConnessione(l.getIdLocalita(), l.isDatoPartenza())) {
                    if (gestoreCoincidenze.getLocalitaCoincidenza(idTreno, l, righeTabella) == null) return EMPTY;
                    Coincidenza co = gestoreCoincidenze.getCoincidenza(idTreno, l.getIdLocalita(), l.isDatoPartenza());
                    if (co == null) return EMPTY;
                    String start = "", end = "";
                    // A time that belongs to another train is shown in red italics through Swing's
                    // HTML rendering of label text.
                    if (!co.idTreno.equals(colonneTabella.get(columnIndex2).getIdTreno())) {
                        start = "<html><i><font color=#FF0000>";
                        end = "</font></i></html>";
                    }
                    // No train or passage is passed, so no note label and no path-type stop check
                    // is added.
                    return start + formatOrarioCella(null, 0, new OrarioGBTT(co.orario, l.isDatoPartenza()), l) + end;
                }

                getDatiPercorsoRigaColonna(rowIndex2, columnIndex2);
                // Path point for this column's passage at this station; null when the column does
                // not serve the station.
                DatiPercorsoLocalita pl2 = getDatiPercorsoLocalitaRigaColonna(rowIndex2, columnIndex2);

                // && binds tighter than ||, so a departure time is requested for departure rows,
                // and for arrival rows only when the whole bracketed condition holds.
                OrarioGBTT orario = ColonneManager.getOrarioPubblicato(interfacciaOrario, pl2, l.isDatoPartenza() || l.isDatoArrivo() &&
                        ((pl2 != null) && pl2.tipoPassaggio == TipoPassaggio.PARTENZA &&
                                soloPartenzaLocalitaInTabella(l.getIdLocalita(), righeTabella)),
                        usaWorkingSePubblicatoMancante);
                // When there is no time to show, including when there is no path point, the cell
                // stays empty.
                if (orario == null) return EMPTY;

                return formatOrarioCella(pl2.idTreno, pl2.passaggio, orario, l);
            } else {
                return EMPTY;
            }
        }
    }

    /**
     * Derives a weekly pattern from the train's first periodicity and returns the id of the first
     * service whose periodicity code equals it, or null. occorrenze is indexed by day in the same
     * way as scenario.dataDaGiornata.
     */
    private Integer getIDServizioTrenoVerosimile(TrenoRiferimento idTreno) {
    	if(idTreno.getIDTreno() == 273792) System.out.println("com.cymelia.workingTimeTable.gbtt.GBTTTableModel.getIDServizioTrenoVerosimile()");
    	boolean code[] = interfacciaOrario.getTreni().getPeriodicita(idTreno).getFirst().occorrenze;
		// Fewer than seven days cannot form a week, so no service is guessed.
		if(code.length < 7) return null;
		int start = 0;
		// start is the first running day, or 0 when the train never runs.
		for(int i=0; i < code.length; i++) if(code[i]) {
			start = i;
			break;
		}
		// Moves the window back so that seven days fit; e.g. length 10 with the first running day
		// at 8 gives start 3.
		if(start + 7 > code.length) start = code.length - 7;
		int pShift = 0;
		// pShift is the offset from start to the first Monday among the next seven dates, so the
		// pattern begins on Monday; it stays 0 when no Monday is found.
		for(int i=0; i < 7; i++) {
			Calendar c = Calendar.getInstance();
			c.setTime(tb.scenario.dataDaGiornata(start + i));
			if(c.get(Calendar.DAY_OF_WEEK)==Calendar.MONDAY) {
				pShift = i;
				break;
			}
		}
		boolean[] zs = new boolean[7];
		for(int i=0; i < 7; i++) {
			// Day indexes past the end wrap back one week; e.g. length 10, start 3, pShift 2: i =
			// 5 reads index 10, which becomes 3.
			zs[i] = code[start + i + pShift + (i + start + pShift >= code.length ? -7 : 0)];
		}
		// Every periodicity code of every service is compared element by element; the first equal
		// code in iteration order wins.
		for(int j: interfacciaOrario.getServizi().getMapServizi().values()) for(PeriodicityCode p: interfacciaOrario.getServizi().getServizio(j).getPeriodicitaCodici())
			if(Arrays.equals(p.getCodice(), zs)) return p.getIdServizio();
		return null;
	}

	/**
	 * Matches by station id only, ignoring whether the row is for arrival or departure.
	 */
	private boolean isLocalitaInLista(List<LocalitaTipo> listaLTC, LocalitaTipo localitaRiga) {
        for (LocalitaTipo ltc : listaLTC) {
            if (ltc.getIdLocalita() == localitaRiga.getIdLocalita())
                return true;
        }
        return false;
    }

    /**
     * Returns the path point of the column's train at the row's station, using the passage number
     * the column assigns to that station so that a station visited twice resolves to the right
     * visit. Returns null when the column has no passage there or the train has no path.
     */
    private DatiPercorsoLocalita getDatiPercorsoLocalitaRigaColonna(int rowIndex, int columnIndex) {

        //Ottengo le coordinate che mi interessano
        //Ottengo la riga in quella posizione
        LocalitaTipo localitaTipo = righeTabella.get(rowIndex);
        //Recupero i dati della colonna rispetto a quelle coordinate
        ColonnaGBTT colonnaGBTT = colonneTabella.get(columnIndex);
        //Recupero i dati del numero(treno) di quella colonna
        List<DatiPercorsoLocalita> l = interfacciaOrario.getTreni().getPercorso(colonnaGBTT.getIdTreno());

        Integer passaggioLocalita = colonnaGBTT.getPassaggioLocalita(localitaTipo.getIdLocalita());
        if (passaggioLocalita == null) return null;

        if (l == null) return null;
        //Ciclo per tutti gli orari di quel treno
        for (DatiPercorsoLocalita pl : l)
            //Se il dato (orario) è per quella riga (Località fra quelle disponibili per quella riga)
            if ((pl.idLocalita == localitaTipo.getIdLocalita())
                    && (pl.passaggio == passaggioLocalita)) {
            	return pl;
            }
        return null;
    }

    /**
     * Same lookup as getDatiPercorsoLocalitaRigaColonna, but over the stop lists given to setData,
     * matching both station and passage.
     */
    private StationStop getDatiPercorsoRigaColonna(int rowIndex, int columnIndex) {

        //Ottengo le coordinate che mi interessano
        //Ottengo la riga in quella posizione
        LocalitaTipo localitaTipo = righeTabella.get(rowIndex);
        //Recupero i dati della colonna rispetto a quelle coordinate
        ColonnaGBTT colonnaGBTT = colonneTabella.get(columnIndex);
        //Recupero i dati del numero(treno) di quella colonna
        LinkedList<StationStop> l = mapVisualizzazioni.get(colonnaGBTT.getIdTreno());

        Integer passaggioLocalita = colonnaGBTT.getPassaggioLocalita(localitaTipo.getIdLocalita());
        if (passaggioLocalita == null) return null;

        if (l == null) return null;
        //Ciclo per tutti gli orari di quel treno
        for (StationStop pl : l)
            //Se il dato (orario) è per quella riga (Località fra quelle disponibili per quella riga)
            if ((pl.station == localitaTipo.getIdLocalita())
                    && (pl.passage == passaggioLocalita)) {
                return pl;
            }
        return null;
    }

    /**
     * Two-digit remainder of the value modulo 60, zero-padded; e.g. 3725 gives "05".
     */
    private String getSecondi(int orario) {
        String out = "";
        if (orario % 60 < 10) out += "0";
        out += (orario % 60) % 60;
        return out;
    }

    /**
     * Builds the text from separate hour and minute formatters plus getSecondi, joined according
     * to formatoOrario; unknown patterns fall back to the HHmm layout.
     */
    private String formatTime(int time) {
        switch (formatoOrario) {
            case "HHmm":
                return oraParser.format(time) + minutiParser.format(time);
            case "HH:mm":
                return oraParser.format(time) + ":" + minutiParser.format(time);
            case "HHmmss":
                return oraParser.format(time) + minutiParser.format(time) + getSecondi(time);
            case "HH:mm:ss":
                return oraParser.format(time) + ":" + minutiParser.format(time) + ":" + getSecondi(time);
        }
        return oraParser.format(time) + minutiParser.format(time);
    }

    /**
     * Formats a time for a cell, adding "a" when an arrival time lands in a departure row and "d"
     * in the reverse case. idTreno may be null for connection cells, which skips the notes and the
     * path-type stop check.
     */
    private String formatOrarioCella(TrenoRiferimento idTreno, int pass , OrarioGBTT orario, LocalitaTipo l) {
        if (orario == null)
            return EMPTY;
        if(orario.getOrario() == null) return "";
		else {
			//Controllo che la partenza/arrivo combacino, se tutte e due sono avvenute in quel punto del percorso
			//allora scrivo quel dato. Rilevo il caso in cui sia in partenza in quel punto del percorso ma vuole mostrare in 
			//arrivo
			String suffix = EMPTY;
			if (l.isDatoPartenza() && !orario.isPartenza()) suffix = "a";
			else if (!l.isDatoPartenza() && orario.isPartenza()) suffix = "d";

			//Se non rientra nelle condizioni di prima non mostrare nulla
			if (!suffix.equals(EMPTY)) {
				// A mismatched time is hidden when the same station also has a row of the matching
				// kind, so the time shows only once, in the right row.
				for (LocalitaTipo lt : righeTabella)
					if ((lt.getIdLocalita() == l.getIdLocalita()) && (lt.isDatoPartenza() == orario.isPartenza()))
						return EMPTY;
			}
			// The note label, when there is one, is appended in brackets after a space.
			String idGiro = getIdentificativoConnessione(idTreno, pass);
			if (idGiro.length() > 0) idGiro = " (" + idGiro + ")";
			// pass is used as a 1-based position in the path, so passage n is element n-1. The
			// stop is marked imperative when its station is in localitaFermataRichiesta or the
			// path point is a stop without a time.
			boolean fermareImperativa = localitaFermataRichiesta.contains(l.getIdLocalita()) ||
					((idTreno != null) && (interfacciaOrario.getTreni().getPercorso(idTreno).get(pass - 1).tipoPassaggio == TipoPassaggio.FERMATA_SENZA_ORARIO));
			// The "x" marker is added only when no a/d suffix was set.
			return formatTime(orario.getOrario()) + suffix + (fermareImperativa && (suffix.length() == 0) ? "x" : "") + idGiro;
		}
    }

    /**
     * Returns the label of a connection record that lists this train with this passage among its
     * arriving or departing trains; if several match, the first in the map's iteration order wins.
     * Returns empty when notes are disabled, the train is null, or nothing matches.
     */
    private String getIdentificativoConnessione(TrenoRiferimento idTreno, int pass) {
        if (!noteAbilitate) return "";

        if (idTreno != null)
            for (DatiTrenoCorrispondente dt : identificativiGiri.keySet()) {
                String s = identificativiGiri.get(dt);
                if (dt.isInArrivo(idTreno) || dt.isInMezzo(idTreno)) {
                    for (TrenoPassaggioCorrispondenza tpc : dt.idTreniInArrivo)
                        if (tpc.getIDTreno().equals(idTreno) && tpc.getPassaggio() == pass)
                            return identificativiGiri.get(dt);
                }
                if (dt.isInPartenza(idTreno) || dt.isInMezzo(idTreno)) {
                    for (TrenoPassaggioCorrispondenza tpc : dt.idTreniInPartenza)
                        if (tpc.getIDTreno().equals(idTreno) && tpc.getPassaggio() == pass)
                            return identificativiGiri.get(dt);
                }
            }
        return EMPTY;
    }

    /**
     * Replaces all table contents and display options in one call, then fires a structure change
     * so the JTable rebuilds its columns. The lists and maps are stored by reference as given.
     */
    void setData(List<LocalitaTipo> righeTabella, List<ColonnaGBTT> colonneTreniSel, Map<DatiTrenoCorrispondente, String> identificativiGiri,
                 Map<TrenoRiferimento, LinkedList<StationStop>> mapVisualizzazioni, Map<Integer, DatiLocalita> mapLocalita,
                 List<Integer> localitaFermataRichiesta, GestoreCoincidenze gestoreCoincidenze, boolean visualizzaFrecce, boolean abbreviazioni,
                 boolean abbreviazioniOD, boolean visualizzaNumeroTreno, boolean visualizzaTOC, boolean visualizzaOD, boolean visualizzaTrainset,
                 boolean visualizzaDiagram, boolean visualizzaBarreTransiti, boolean usaWorkingSePubblicatoMancante,
                 boolean consideraTempiNonArrotondati, boolean visualizzaPeriodicita, String formatoOrario) {
        this.righeTabella = righeTabella;
        colonneTabella = colonneTreniSel;
        this.mapVisualizzazioni = mapVisualizzazioni;
        this.mapLocalita = mapLocalita;
        this.visualizzaFrecce = visualizzaFrecce;
        this.abbreviazioni = abbreviazioni;
        this.abbreviazioniOD = abbreviazioniOD;
        this.localitaFermataRichiesta = localitaFermataRichiesta;
        this.identificativiGiri = identificativiGiri;
        this.gestoreCoincidenze = gestoreCoincidenze;
        this.visualizzaNumeroTreno = visualizzaNumeroTreno;
        this.visualizzaTOC = visualizzaTOC;
        this.visualizzaOD = visualizzaOD;
        this.visualizzaTrainset = visualizzaTrainset;
        this.visualizzaDiagram = visualizzaDiagram;
        this.visualizzaBarreTransiti = visualizzaBarreTransiti;
        this.usaWorkingSePubblicatoMancante = usaWorkingSePubblicatoMancante;
        this.consideraTempiNonArrotondati = consideraTempiNonArrotondati;
        this.visualizzaPeriodicita = visualizzaPeriodicita;
		this.formatoOrario = formatoOrario;
		fireTableStructureChanged();
    }

    /**
     * Guava's Preconditions rejects null with an IllegalArgumentException; the chosen code drives
     * every description lookup, so the structure is refreshed.
     */
    void setTipoCodice(IDatiTipoCodice tipoCodice) {
        Preconditions.checkArgument(tipoCodice != null, "Type name is undefined");
        this.tipoCodice = tipoCodice;
        fireTableStructureChanged();
    }

    /**
     * Column headers are blank; the header rows inside the table take their place.
     */
    @Override
    public String getColumnName(int column) {
        return EMPTY;
    }

    /**
     * Walks the train's path from its start and returns true only if the station is reached at or
     * after the column's first station and its passage type is TRANSITO. Reaching the column's
     * last station first, or never finding the station, returns false.
     */
    private boolean visualizzaTransitoTrenoLocalitaColonna(ColonnaGBTT colonna, int idLocalitaTabella) {
        LinkedList<DatiPercorsoLocalita> l = interfacciaOrario.getTreni().getPercorso(colonna.getIdTreno());
        boolean passatoPrimaLocalita = false;
        for (DatiPercorsoLocalita dati : l) {
            if (colonna.getPrimaLocalita().getIdLocalita() == dati.idLocalita)
                passatoPrimaLocalita = true;
            if (dati.idLocalita == idLocalitaTabella) {
                if (!passatoPrimaLocalita) return false;
                return (dati.tipoPassaggio == TipoPassaggio.TRANSITO);
            } else if (colonna.getUltimaLocalita().getIdLocalita() == dati.idLocalita)
                return false;
        }
        return false;
    }

    /**
     * Uses the same walk as visualizzaTransitoTrenoLocalitaColonna. For stops (FERMATA or
     * FERMATA_SERVIZIO, or an arrival/departure end that matches the row kind) it returns true
     * when the published time is not a multiple of 30; e.g. 3645 leaves 15 and is flagged, while
     * 3630 is not.
     */
    private boolean isOrarioNonArrotondato(ColonnaGBTT colonna, LocalitaTipo l) {
        LinkedList<DatiPercorsoLocalita> listaPl = interfacciaOrario.getTreni().getPercorso(colonna.getIdTreno());
        boolean passatoPrimaLocalita = false;
        for (DatiPercorsoLocalita dati : listaPl) {
            if (colonna.getPrimaLocalita().getIdLocalita() == dati.idLocalita)
                passatoPrimaLocalita = true;
            if (dati.idLocalita == l.getIdLocalita()) {
                if (!passatoPrimaLocalita) return false;
                if (!((dati.tipoPassaggio == TipoPassaggio.FERMATA) || (dati.tipoPassaggio == TipoPassaggio.FERMATA_SERVIZIO ||
                        (dati.tipoPassaggio == TipoPassaggio.ARRIVO) && l.isDatoArrivo()) ||
                        (dati.tipoPassaggio == TipoPassaggio.PARTENZA) && l.isDatoPartenza()))
                    return false;

				// The row kind decides whether the departure or the arrival time is read; a
				// missing time is never flagged.
				Integer reference = ColonneManager.getOrarioPubblicato(dati, l.isDatoPartenza(), usaWorkingSePubblicatoMancante);
				if(reference == null) return false;
				return ((reference % 30) != 0);
            } else if (colonna.getUltimaLocalita().getIdLocalita() == dati.idLocalita)
                return false;
        }
        return false;
    }

    /**
     * True only if the station has at least one row and all its rows are departure rows; e.g. rows
     * dep, dep give true, while dep, arr give false.
     */
    private boolean soloPartenzaLocalitaInTabella(int idLocalitaTabella, List<LocalitaTipo> righeTabella) {
        boolean soloPartenza = false;
        for (LocalitaTipo lt : righeTabella) {
            if (lt.getIdLocalita() == idLocalitaTabella) {
                if (lt.isDatoPartenza())
                    soloPartenza = true;
                else return false;
            }
        }
        return soloPartenza;
    }

	/**
	 * Lists the patterns that formatTime handles, for choosing formatoOrario.
	 */
	static List<String> getSupportedTimeFormatDescriptions() {
		List<String> out = new ArrayList<>();
		out.add("HHmm");
		out.add("HH:mm");
		out.add("HHmmss");
		out.add("HH:mm:ss");
		return out;
    }

}
