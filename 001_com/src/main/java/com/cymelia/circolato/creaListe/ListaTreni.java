package com.cymelia.circolato.creaListe;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.core.operators.DescrizioneColorata;
import com.cymelia.core.operators.ElencoDescrizioni;
import com.cymelia.editor.MainWindowController;
import com.cymelia.fondamentali.GlobPatterns;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiCollezione;
import com.cymelia.strutture.DatiLinea;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TipoPassaggio;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * Parametri di una lista di treni.
 */
class ListaTreni {
	/**
	 * Il simbolo (tutte le categorie, origini, destinazioni, giornate, ecc.).
	 */
	private static final String TUTTE = "(ALL)";
	
	/**
	 * Simbolo (destinazioni).
	 */
	private static final String STOP_DESTINATION = "Destination";
	/**
	 * Simbolo (tutte le fermate).
	 */
	private static final String STOP_ALL_STOPS = "All stops";
	/**
	 * Simbolo (tutti i punti).
	 */
	private static final String STOP_ALL_OCP = "All OCP";
	
	/**
	 * Simbolo.
	 */
	private static final String ORDER_ORIGIN = "Origin";
	/**
	 * Simbolo.
	 */
	private static final String ORDER_DESTINATION = "Destination";
	/**
	 * Simbolo.
	 */
	private static final String ORDER_REF_ORIGIN = "Origin ref";
	/**
	 * Simbolo.
	 */
	private static final String ORDER_REF_DESTINATION = "Destination ref";
	
	/**
	 * Simbolo.
	 */
	private static final String STOP_REQ_PASS = "Pass";
	/**
	 * Simbolo.
	 */
	private static final String STOP_REQ_NONE = "None";
	/**
	 * Simbolo.
	 */
	private static final String STOP_REQ_BOTH = "Both";
	/**
	 * Simbolo.
	 */
	private static final String STOP_REQ_DIRECT = "Direct";
	/**
	 * Simbolo.
	 */
	private static final String STOP_REQ_START = "Start";
	/**
	 * Simbolo.
	 */
	private static final String STOP_REQ_END = "End";
	
	/**
	 * Dati della lista di treni (convertiti per l'utilizzo da programma).
	 */
	private DatiListaTreni datiConvertiti;
	/**
	 * Dati della lista di treni (non convertiti).
	 */
	private Map<TipoDatoCreaListe,String> datiGrezzi;
	
	/**
	 * I treni della lista calcolata.
	 */
	private List<TrenoRiferimento> listaTreni;
	
	/**
	 * Id delle stazioni interessate dalla lista calcolata.
	 */
	private List<Integer> listaStazioni;
	
	/**
	 * Interfaccia di input/output.
	 */
	private InterfacciaOrario io;
	/**
	 * Il banco di lavoro.
	 */
	private MainWindowController tb;
	/**
	 * Tipo di codice usato per i nomi delle stazioni/categorie/gestori/linee.
	 */
	private IDatiTipoCodice tipoCodice;
	/**
	 * Mappa delle linee correnti.
	 */
	private Map<Integer,DatiLinea> mapLinee;
	/**
	 * Mappa delle descrizioni dei gestori correnti.
	 */
	private ElencoDescrizioni datiGestori;
	
	/**
	 * Settaggi iniziali, formattati il base al banco attivo.
	 * @param io l'interfaccia per l'input/output
	 * @param tb il banco
	 * @param tipoCodice il tipo di codice delle stazioni/categorie/gestori/linee
	 * @param mapLinee mappa delle linee
	 * @param datiGestori mappa delle descrizioni dei gestori
	 */
	ListaTreni(InterfacciaOrario io, MainWindowController tb, IDatiTipoCodice tipoCodice, Map<Integer,DatiLinea> mapLinee, ElencoDescrizioni datiGestori) {
		this.io = io;
		this.tb = tb;
		this.tipoCodice = tipoCodice;
		this.mapLinee = mapLinee;
		this.datiGestori = datiGestori;
		
		datiConvertiti = new DatiListaTreni();
		definisciDatiGrezziVuoti();
		aggiornaDatiConvertiti();
		
		listaTreni = new ArrayList<TrenoRiferimento>();
		listaStazioni = new ArrayList<Integer>();
	}
	
	/**
	 * Settaggi dai dati grezzi dati in input.
	 * @param io l'interfaccia per l'input/output
	 * @param tb il banco
	 * @param daticsv i dati della lista treni, stringa per stringa
	 * @param tipoCodice il tipo di codice delle stazioni/categorie/gestori/linee
	 * @param mapLinee mappa delle linee
	 * @param datiGestori mappa delle descrizioni dei gestori
	 */
	ListaTreni(InterfacciaOrario io, MainWindowController tb, List<String> daticsv, IDatiTipoCodice tipoCodice, Map<Integer,DatiLinea> mapLinee, ElencoDescrizioni datiGestori) {
		this.io = io;
		this.tb = tb;
		this.tipoCodice = tipoCodice;
		this.mapLinee = mapLinee;
		this.datiGestori = datiGestori;
		
		datiConvertiti = new DatiListaTreni();
		definisciDatiGrezzi(daticsv);
		aggiornaDatiConvertiti();
		
		listaTreni = new ArrayList<TrenoRiferimento>();
		listaStazioni = new ArrayList<Integer>();
	}
	
	/**
	 * Imposta i parametri della lista ai valori predefiniti.
	 */
	private void definisciDatiGrezziVuoti() {
		// A LinkedHashMap keeps the insertion order of the fields.
		datiGrezzi = new LinkedHashMap<TipoDatoCreaListe,String>();
		
		datiGrezzi.put(TipoDatoCreaListe.SELEZIONE, "true");
		datiGrezzi.put(TipoDatoCreaListe.CARTELLA, "folder");
		datiGrezzi.put(TipoDatoCreaListe.BUNDLE, "bundle");
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
		// The default date is the scenario start date, in the same dd/MM/yyyy form that
		// aggiornaData parses.
		datiGrezzi.put(TipoDatoCreaListe.DATA, format.format(tb.scenario.dataInizio));
		datiGrezzi.put(TipoDatoCreaListe.CATEGORIE, TUTTE);
		datiGrezzi.put(TipoDatoCreaListe.SERVICECODE, TUTTE);
		datiGrezzi.put(TipoDatoCreaListe.LINEE, TUTTE);
		datiGrezzi.put(TipoDatoCreaListe.GESTORI, TUTTE);
		datiGrezzi.put(TipoDatoCreaListe.RIF_ORIGINE, TUTTE);
		datiGrezzi.put(TipoDatoCreaListe.RIF_DESTINAZIONE, TUTTE);
		datiGrezzi.put(TipoDatoCreaListe.VIA_STAZIONE, TUTTE);
		datiGrezzi.put(TipoDatoCreaListe.REQ_FERMATE, STOP_REQ_NONE);
		datiGrezzi.put(TipoDatoCreaListe.RIF_INIZIO, "03:00:00");
		datiGrezzi.put(TipoDatoCreaListe.RIF_FINE, "23:00:00");
		datiGrezzi.put(TipoDatoCreaListe.ORIGINI, TUTTE);
		datiGrezzi.put(TipoDatoCreaListe.DESTINAZIONI, TUTTE);
		datiGrezzi.put(TipoDatoCreaListe.TIPO_PUNTI, STOP_ALL_OCP);
		datiGrezzi.put(TipoDatoCreaListe.ORDINE, ORDER_ORIGIN);
	}
	
	/**
	 * Calcola i dati convertiti a partire dalla situazione corrente dei dati grezzi.
	 */
	private void aggiornaDatiConvertiti() {
		if(datiGrezzi == null) { return; }
		
		// selezionata
		try {
			// A missing or unparsable value leaves the selection as it was.
			aggiornaSelezione(CreaListe.parseBoolean(datiGrezzi.getOrDefault(TipoDatoCreaListe.SELEZIONE,null)));
		} catch (Exception e) {
		}
		
		// cartella
		String datoGrezzo = datiGrezzi.get(TipoDatoCreaListe.CARTELLA);
		if(datoGrezzo != null) { aggiornaCartella(datoGrezzo); }
		
		// bundle
		datoGrezzo = datiGrezzi.get(TipoDatoCreaListe.BUNDLE);
		if(datoGrezzo != null) { aggiornaBundle(datoGrezzo); }
		
		// data
		datoGrezzo = datiGrezzi.get(TipoDatoCreaListe.DATA);
		if(datoGrezzo != null) { aggiornaData(datoGrezzo); }
		
		// categorie
		datoGrezzo = datiGrezzi.get(TipoDatoCreaListe.CATEGORIE);
		if(datoGrezzo != null) { aggiornaCategorie(datoGrezzo); }
		
		// service code
		datoGrezzo = datiGrezzi.get(TipoDatoCreaListe.SERVICECODE);
		if(datoGrezzo != null) { aggiornaServiceCode(datoGrezzo); }
		
		// linee
		datoGrezzo = datiGrezzi.get(TipoDatoCreaListe.LINEE);
		if(datoGrezzo != null) { aggiornaLinee(datoGrezzo); }
		
		// gestori
		datoGrezzo = datiGrezzi.get(TipoDatoCreaListe.GESTORI);
		if(datoGrezzo != null) { aggiornaGestori(datoGrezzo); }
		
		// rif origine
		datoGrezzo = datiGrezzi.get(TipoDatoCreaListe.RIF_ORIGINE);
		if(datoGrezzo != null) { aggiornaRiferimentoOrigine(datoGrezzo); }
		
		// rif destinazione
		datoGrezzo = datiGrezzi.get(TipoDatoCreaListe.RIF_DESTINAZIONE);
		if(datoGrezzo != null) { aggiornaRiferimentoDestinazione(datoGrezzo); }
		
		// via stazioni
		datoGrezzo = datiGrezzi.get(TipoDatoCreaListe.VIA_STAZIONE);
		if(datoGrezzo != null) { aggiornaViaStazione(datoGrezzo); }
		
		// req stazioni
		datoGrezzo = datiGrezzi.get(TipoDatoCreaListe.REQ_FERMATE);
		if(datoGrezzo != null) { aggiornaRequisitoStazioni(datoGrezzo); }
		
		// rif inizio
		datoGrezzo = datiGrezzi.get(TipoDatoCreaListe.RIF_INIZIO);
		if(datoGrezzo != null) { aggiornaRiferimentoInizio(datoGrezzo); }
		
		// rif fine
		datoGrezzo = datiGrezzi.get(TipoDatoCreaListe.RIF_FINE);
		if(datoGrezzo != null) { aggiornaRiferimentoFine(datoGrezzo); }
		
		// origini
		datoGrezzo = datiGrezzi.get(TipoDatoCreaListe.ORIGINI);
		if(datoGrezzo != null) { aggiornaOrigini(datoGrezzo); }
		
		// destinazioni
		datoGrezzo = datiGrezzi.get(TipoDatoCreaListe.DESTINAZIONI);
		if(datoGrezzo != null) { aggiornaDestinazioni(datoGrezzo); }
		
		// tipo punti
		datoGrezzo = datiGrezzi.get(TipoDatoCreaListe.TIPO_PUNTI);
		if(datoGrezzo != null) { aggiornaTipoPunti(datoGrezzo); }
		
		// ordine
		datoGrezzo = datiGrezzi.get(TipoDatoCreaListe.ORDINE);
		if(datoGrezzo != null) { aggiornaOrdine(datoGrezzo); }
	}
	
	/**
	 * Setta i parametri grezzi a partire da dati formattati forniti.
	 * @param daticsv la stringa csv da cui calcolare i parametri
	 */
	private void definisciDatiGrezzi(List<String> daticsv) {
		definisciDatiGrezziVuoti();
		// Fewer than 18 fields keeps all the defaults; fields are read by fixed position, in the
		// same order that getStringaOutput writes them.
		if(daticsv.size() < 18) { return; }
		
		boolean v = true;
		try {
			v = CreaListe.parseBoolean(daticsv.get(0));
		} catch (Exception e) {
		}
		aggiornaSelezione(v);
		aggiornaCartella(daticsv.get(1));
		aggiornaBundle(daticsv.get(2));
		aggiornaData(daticsv.get(3));
		aggiornaCategorie(daticsv.get(4));
		aggiornaServiceCode(daticsv.get(5));
		aggiornaLinee(daticsv.get(6));
		aggiornaGestori(daticsv.get(7));
		aggiornaRiferimentoOrigine(daticsv.get(8));
		aggiornaRiferimentoDestinazione(daticsv.get(9));
		aggiornaViaStazione(daticsv.get(10));
		aggiornaRequisitoStazioni(daticsv.get(11));
		aggiornaRiferimentoInizio(daticsv.get(12));
		aggiornaRiferimentoFine(daticsv.get(13));
		aggiornaOrigini(daticsv.get(14));
		aggiornaDestinazioni(daticsv.get(15));
		aggiornaTipoPunti(daticsv.get(16));
		aggiornaOrdine(daticsv.get(17));
	}
	
	/**
	 * Restituisce il dato grezzo richiesto.
	 * @param t il tipo di dato
	 * @return il dato grezzo richiesto
	 */
	String getDatoGrezzo(TipoDatoCreaListe t) {
		if(datiGrezzi == null) { return ""; }
		if(!datiGrezzi.containsKey(t)) { return ""; }
		return datiGrezzi.get(t);
	}
	
	/**
	 * @return la cartella corrente
	 */
	String getCartella() {
		return datiConvertiti.getCartella();
	}
	
	/**
	 * @return il bundle corrente
	 */
	String getBundle() {
		return datiConvertiti.getBundle();
	}
	
	/**
	 * @return la stringa che descrive la lista treni
	 */
	String getDescrizioneListaTreni() {
		String descr = "";
		
		for(TrenoRiferimento t : listaTreni) {
			if(!descr.isEmpty()) {
				descr = descr + ", ";
			}
			
			descr = descr + io.getDatiTreni().getNumeroTreno(t);
		}
		
		return descr;
	}
	
	/**
	 * @return la stringa che descrive la lista stazioni
	 */
	String getDescrizioneListaStazioni() {
		String descr = "";
		
		for(Integer i : listaStazioni) {
			if(!descr.isEmpty()) {
				descr = descr + ", ";
			}
			
			descr = descr + io.getDatiLocalita().getCodiceLocalita(i,tipoCodice.getID());
		}
		
		return descr;
	}
	
	/**
	 * @return la stringa formattata con i parametri e le liste calcolate, separati da punto e virgola
	 */
	String getStringaOutput() {
		if(datiGrezzi == null) { return null; }
		
		String stringa = "";
		
		boolean v = true;
		try {
			// Boolean.parseBoolean does not throw; any text other than "true" (ignoring case) is
			// written out as false.
			v = Boolean.parseBoolean(datiGrezzi.getOrDefault(TipoDatoCreaListe.SELEZIONE,"true"));
		} catch(Exception e) {
		}
		stringa = stringa + (v ? "true" : "false") + ";";
		
		String datoGrezzo = datiGrezzi.get(TipoDatoCreaListe.CARTELLA);
		stringa = stringa + (datoGrezzo != null ? datoGrezzo : "") + ";";
		
		datoGrezzo = datiGrezzi.get(TipoDatoCreaListe.BUNDLE);
		stringa = stringa + (datoGrezzo != null ? datoGrezzo : "") + ";";
		
		datoGrezzo = datiGrezzi.get(TipoDatoCreaListe.DATA);
		stringa = stringa + (datoGrezzo != null ? datoGrezzo : "") + ";";
		
		datoGrezzo = datiGrezzi.get(TipoDatoCreaListe.CATEGORIE);
		stringa = stringa + (datoGrezzo != null ? datoGrezzo : "") + ";";
		
		datoGrezzo = datiGrezzi.get(TipoDatoCreaListe.SERVICECODE);
		stringa = stringa + (datoGrezzo != null ? datoGrezzo : "") + ";";
		
		datoGrezzo = datiGrezzi.get(TipoDatoCreaListe.LINEE);
		stringa = stringa + (datoGrezzo != null ? datoGrezzo : "") + ";";
		
		datoGrezzo = datiGrezzi.get(TipoDatoCreaListe.GESTORI);
		stringa = stringa + (datoGrezzo != null ? datoGrezzo : "") + ";";
		
		datoGrezzo = datiGrezzi.get(TipoDatoCreaListe.RIF_ORIGINE);
		stringa = stringa + (datoGrezzo != null ? datoGrezzo : "") + ";";
		
		datoGrezzo = datiGrezzi.get(TipoDatoCreaListe.RIF_DESTINAZIONE);
		stringa = stringa + (datoGrezzo != null ? datoGrezzo : "") + ";";
		
		datoGrezzo = datiGrezzi.get(TipoDatoCreaListe.VIA_STAZIONE);
		stringa = stringa + (datoGrezzo != null ? datoGrezzo : "") + ";";
		
		datoGrezzo = datiGrezzi.get(TipoDatoCreaListe.REQ_FERMATE);
		stringa = stringa + (datoGrezzo != null ? datoGrezzo : "") + ";";

		datoGrezzo = datiGrezzi.get(TipoDatoCreaListe.RIF_INIZIO);
		stringa = stringa + (datoGrezzo != null ? datoGrezzo : "") + ";";

		datoGrezzo = datiGrezzi.get(TipoDatoCreaListe.RIF_FINE);
		stringa = stringa + (datoGrezzo != null ? datoGrezzo : "") + ";";

		datoGrezzo = datiGrezzi.get(TipoDatoCreaListe.ORIGINI);
		stringa = stringa + (datoGrezzo != null ? datoGrezzo : "") + ";";

		datoGrezzo = datiGrezzi.get(TipoDatoCreaListe.DESTINAZIONI);
		stringa = stringa + (datoGrezzo != null ? datoGrezzo : "") + ";";

		datoGrezzo = datiGrezzi.get(TipoDatoCreaListe.TIPO_PUNTI);
		stringa = stringa + (datoGrezzo != null ? datoGrezzo : "") + ";";

		datoGrezzo = datiGrezzi.get(TipoDatoCreaListe.ORDINE);
		stringa = stringa + (datoGrezzo != null ? datoGrezzo : "") + ";";

		// The computed trains and stations follow the 18 fields, without a trailing semicolon.
		stringa = stringa + getDescrizioneListaTreni() + ";" + getDescrizioneListaStazioni();
		
		return stringa;
	}
	
	/**
	 * Assegna il dato grezzo fornito.
	 * @param t il tipo di dato
	 * @param valore la stringa da assegnare come valore
	 */
	void setDatoGrezzo(TipoDatoCreaListe t, Object valore) {
		if(t == null) { return; }
		if(datiGrezzi == null) { definisciDatiGrezziVuoti(); }
		
		switch(t) {
		case SELEZIONE:
			if(valore instanceof Boolean) {
				aggiornaSelezione((boolean) valore);
			} else {
				// Anything that is not a Boolean is cast to String; another type throws
				// ClassCastException.
				aggiornaSelezione(Boolean.parseBoolean((String) valore));
			}
			break;
		case CARTELLA:
			aggiornaCartella((String) valore);
			break;
		case BUNDLE:
			aggiornaBundle((String) valore);
			break;
		case CATEGORIE:
			aggiornaCategorie((String) valore);
			break;
		case SERVICECODE:
			aggiornaServiceCode((String) valore);
			break;
		case LINEE:
			aggiornaLinee((String) valore);
			break;
		case GESTORI:
			aggiornaGestori((String) valore);
			break;
		case DATA:
			aggiornaData((String) valore);
			break;
		case DESTINAZIONI:
			aggiornaDestinazioni((String) valore);
			break;
		case ORDINE:
			aggiornaOrdine((String) valore);
			break;
		case ORIGINI:
			aggiornaOrigini((String) valore);
			break;
		case RIF_DESTINAZIONE:
			aggiornaRiferimentoDestinazione((String) valore);
			break;
		case RIF_FINE:
			aggiornaRiferimentoFine((String) valore);
			break;
		case RIF_INIZIO:
			aggiornaRiferimentoInizio((String) valore);
			break;
		case RIF_ORIGINE:
			aggiornaRiferimentoOrigine((String) valore);
			break;
		case TIPO_PUNTI:
			aggiornaTipoPunti((String) valore);
			break;
		case REQ_FERMATE:
			aggiornaRequisitoStazioni((String) valore);
			break;
		case VIA_STAZIONE:
			aggiornaViaStazione((String) valore);
			break;
		}
	}
	
	/**
	 * Setta il tipo di codice passato (categorie, linee, gestori e località vengono aggiornati).
	 * @param str il tipo di codice
	 */
	void aggiornaTipoCodice(IDatiTipoCodice str) {
		this.tipoCodice = str;
		
		// The stored raw codes are reinterpreted with the new code type, which can make lists that
		// were valid before invalid.
		aggiornaCategorie(datiGrezzi.get(TipoDatoCreaListe.CATEGORIE));
		aggiornaLinee(datiGrezzi.get(TipoDatoCreaListe.LINEE));
		aggiornaGestori(datiGrezzi.get(TipoDatoCreaListe.GESTORI));
		aggiornaRiferimentoOrigine(datiGrezzi.get(TipoDatoCreaListe.RIF_ORIGINE));
		aggiornaRiferimentoDestinazione(datiGrezzi.get(TipoDatoCreaListe.RIF_DESTINAZIONE));
		aggiornaOrigini(datiGrezzi.get(TipoDatoCreaListe.ORIGINI));
		aggiornaDestinazioni(datiGrezzi.get(TipoDatoCreaListe.DESTINAZIONI));
		aggiornaViaStazione(datiGrezzi.get(TipoDatoCreaListe.VIA_STAZIONE));
	}
	
	/**
	 * Setta la selezione.
	 * @param valore true/false
	 */
	private void aggiornaSelezione(boolean valore) {
		datiConvertiti.setIsSelected(valore);
		datiGrezzi.put(TipoDatoCreaListe.SELEZIONE, valore ? "true" : "false");
	}
	
	/**
	 * Setta la cartella.
	 * @param valore la cartella
	 */
	private void aggiornaCartella(String valore) {
		datiConvertiti.setCartella(valore);
		datiGrezzi.put(TipoDatoCreaListe.CARTELLA, valore);
	}
	
	/**
	 * Setta il bundle.
	 * @param valore il bundle
	 */
	private void aggiornaBundle(String valore) {
		datiConvertiti.setBundle(valore);
		datiGrezzi.put(TipoDatoCreaListe.BUNDLE, valore);
	}
	
	/**
	 * Setta le date da processare (le giornate vengono salvate come numeri interi).<br>La stringa va nella forma 01/01/2001,02/02/2002,... (separatori / oppure -, anno in testa o in coda).<br><code>(ALL)</code> indica tutte le date.
	 * @param valore la stringa con le date da processare
	 */
	private void aggiornaData(String valore) {
		List<Integer> giorni = new ArrayList<Integer>();
		datiGrezzi.put(TipoDatoCreaListe.DATA, valore);
		
		if(valore == null || valore.isEmpty()) {
			datiConvertiti.setGiornate(giorni);
			return;
		}
		
		if(valore.equals(TUTTE)) {
			giorni = new ArrayList<Integer>();
			// "(ALL)" lists every day index from 0 up to, but not including, the day of the
			// scenario end date.
			for(int i = 0; i < tb.scenario.giornoDaData(tb.scenario.dataFine); i++) {
				giorni.add(i);
			}
			datiConvertiti.setGiornate(giorni);
			return;
		}
		
		String[] date = valore.split(",");
		for(String d : date) {
			Integer p1 = null;
			Integer p2 = null;
			Integer p3 = null;
			Integer p4 = null;
			Integer p5 = null;
			Integer p6 = null;
			
			// Each date must contain exactly two separators, "/" or "-", possibly mixed; any
			// malformed entry empties the whole list, and isDataValido then reports it invalid.
			int pos1 = indexOfFirstSeparator(d);
			if(pos1 == -1) {
				giorni.clear();
				break;
			}
			// The offset is added back so pos2 is an index into d; if there is no second separator
			// the sum is pos1 and the entry is rejected.
			int pos2 = indexOfFirstSeparator(d.substring(pos1+1)) + pos1 + 1;
			if(pos2 == pos1) {
				giorni.clear();
				break;
			}
			int pos3 = indexOfFirstSeparator(d.substring(pos2+1));
			if(pos3 != -1) {
				giorni.clear();
				break;
			}
		
			// The four-digit year is either in front (yyyy/MM/dd) or at the end (dd/MM/yyyy); e.g.
			// "2001-02-03" gives year 2001, month 02, day 03.
			if(pos1 == 4) {
				p1 = 0;
				p2 = 4;
				p3 = pos1+1;
				p4 = pos2;
				p5 = pos2+1;
				p6 = d.length();
			} else
			if(pos2 == d.length() - 5) {
				p1 = pos2+1;
				p2 = d.length();
				p3 = pos1+1;
				p4 = pos2;
				p5 = 0;
				p6 = pos1;
			}
			
			if(p1 != null && p3 != null && p5 != null) {
				// The year must have 4 digits, and month and day 1 or 2 digits.
				if(p2 - p1 != 4 || p4 - p3 > 2 || p4 - p3 < 1 || p6 - p5 > 2 || p6 - p5 < 1) {
					giorni.clear();
					break;
				}
				try {
					Integer anno = Integer.parseInt(d.substring(p1,p2));
					Integer mese = Integer.parseInt(d.substring(p3,p4));
					Integer giorno = Integer.parseInt(d.substring(p5,p6));
					
					// The deprecated Date constructor takes year minus 1900 and a 0-based month;
					// out-of-range values roll over rather than failing.
					giorni.add(tb.scenario.giornoDaData(new Date(anno-1900, mese-1, giorno)));
				} catch (Exception e) {
					giorni.clear();
					break;
				}
			} else {
				giorni.clear();
				break;
			}
		}
		datiConvertiti.setGiornate(giorni);
	}

	/**
	 * Restituisce la posizione del primo separatore di data trovato.
	 * @param stringa la stringa in cui collocare i separatori
	 * @return la posizione del primo separatore di data, -1 se non lo trova
	 */
	private int indexOfFirstSeparator(String stringa) {
		int pos1 = stringa.indexOf("/");
		int pos2 = stringa.indexOf("-");
		if(pos1 == -1 && pos2 == -1) {
			return -1;
		}
		
		if(pos1 < 0 || pos2 < 0) {
			// If only one separator kind is present, the max picks its index over the -1 of the
			// other.
			return Integer.max(pos1, pos2);
		} else {
			return Integer.min(pos1, pos2);
		}
	}
	
	/**
	 * Aggiunge le categorie di treno da processare.<br>Vengono salvati gli ID delle categorie.<br>Se una categoria non è valida secondo il tipo di codice correntemente selezionato (descrizioni uniche, tutte le descrizioni sono definite) le categorie risultano non valide.<br><code>(ALL)</code> indica tutte le categorie.
	 * @param valore la stringa con le categorie da processare
	 */
	private void aggiornaCategorie(String valore) {
		// implementazione
		datiGrezzi.put(TipoDatoCreaListe.CATEGORIE, valore);
		
		if(valore == null) {
			datiConvertiti.setCategorie(null);
			return;
		}
		
		if(valore.equals(TUTTE)) {
			datiConvertiti.setCategorie(new LinkedList<Integer>());
			return;
		}
		
		String[] categorie = valore.split(",");
		Set<String> catPulite = new HashSet<String>();
		for(String c : categorie) {
			catPulite.add(c.trim());
		}
		
		// Duplicate names after trimming make the list invalid; the count check works because the
		// set collapses them.
		if(catPulite.size() != categorie.length) {
			datiConvertiti.setCategorie(null);
			return;
		}
		
		List<Integer> ids = new LinkedList<Integer>();
		
		for(IDatiCategoriaTreno cat : io.getDatiAnagrafici().getCategorieTreno().getElenco()) {
			if(cat == null) { continue; }
			
			String str = cat.getDescrizione(tipoCodice);
			if(str == null) { continue; }
			if(!catPulite.contains(str)) { continue; }
			
			if(!ids.contains(cat.getID())) {
				ids.add(cat.getID());
			}
		}
		
		// Each name must match exactly one category; a name with no match, or one shared by
		// several categories, makes the list invalid.
		if(catPulite.size() != ids.size()) {
			datiConvertiti.setCategorie(null);
			return;
		}
		
		datiConvertiti.setCategorie(ids);
	}
	
	/**
	 * Aggiunge i service code da processare.
	 * @param valore la stringa con i service code da processare
	 */
	private void aggiornaServiceCode(String valore) {
		// implementazione
		datiGrezzi.put(TipoDatoCreaListe.SERVICECODE, valore);
		
		if(valore == null) {
			datiConvertiti.setServiceCodes(null);
			return;
		}
		
		if(valore.equals(TUTTE)) {
			datiConvertiti.setServiceCodes(new ArrayList<String>());
			return;
		}
		
		String[] servicecode = valore.split(",");
		datiConvertiti.setServiceCodes(Arrays.asList(servicecode));
	}

	/**
	 * Aggiunge i gestori (utilizzando l'ID) da processare.<br>Se un codice non è definito secondo il tipo di codice correntemente selezionato i gestori risultano non validi.<br><code>(ALL)</code> indica tutti i gestori.
	 * @param valore la stringa con i gestori da processare
	 */
	private void aggiornaGestori(String valore) {
		// implementazione
		datiGrezzi.put(TipoDatoCreaListe.GESTORI, valore);
		
		if(valore == null) {
			datiConvertiti.setGestori(null);
			return;
		}
		
		if(valore.equals(TUTTE)) {
			datiConvertiti.setGestori(new LinkedList<Integer>());
			return;
		}
		
		String[] gestori = valore.split(",");
		
		List<Integer> ids = new LinkedList<Integer>();
		
		for(String codice : gestori) {
			codice = codice.trim();
			
			// Each code must resolve to a manager; one unknown code invalidates the whole list.
			DescrizioneColorata cat = datiGestori.findByCodiceDescrizione(tipoCodice, codice);
			if(cat == null) {
				datiConvertiti.setGestori(null);
				return;
			}
			ids.add(cat.getID());
		}
		
		if(ids.size() != gestori.length) {
			datiConvertiti.setGestori(null);
			return;
		}
		
		datiConvertiti.setGestori(ids);
	}
	
	/**
	 * Aggiunge le linee (utilizzando l'ID) da processare.<br>Se una linea non è valida secondo il tipo di codice correntemente selezionato le linee risultano non valide.<br>Il prefisso <code>&amp;&amp;</code> richiede che vengano attraversate tutte le linee.<br><code>(ALL)</code> indica tutte le linee.
	 * @param valore la stringa con le linee da processare
	 */
	private void aggiornaLinee(String valore) {
		// implementazione
		datiGrezzi.put(TipoDatoCreaListe.LINEE, valore);
		
		if(valore == null) {
			datiConvertiti.setLinee(null);
			return;
		}
		
		if(valore.equals(TUTTE)) {
			datiConvertiti.setLinee(new LinkedList<Integer>());
			return;
		}
		
		boolean soloAnd = false;
		// The "&&" prefix is removed before splitting and switches on AND mode, where every listed
		// line has to be crossed.
		if(valore.startsWith("&&")) {
			soloAnd = true;
			valore = valore.substring(2);
		}
		String[] linee = valore.split(",");
		Set<String> catPulite = new HashSet<String>();
		for(String c : linee) {
			catPulite.add(c.trim());
		}
		
		if(catPulite.size() != linee.length) {
			datiConvertiti.setLinee(null);
			return;
		}
		
		List<Integer> ids = new LinkedList<Integer>();
		
		for(Integer i : mapLinee.keySet()) {
			DatiLinea cat = mapLinee.get(i);
			if(cat == null) { continue; }
			
			String str = cat.getDescrizione(tipoCodice);
			if(str == null) { continue; }
			if(!catPulite.contains(str)) { continue; }
			
			if(!ids.contains(i)) {
				ids.add(i);
			}
		}
		
		if(catPulite.size() != ids.size()) {
			datiConvertiti.setLinee(null);
			return;
		}
		
		datiConvertiti.setLinee(ids);
		// The AND mode is updated only when the list is valid; on "(ALL)" or an error the previous
		// value stays.
		datiConvertiti.setModalitaLineeAnd(soloAnd);
	}
	
	/**
	 * Setta l'origine di riferimento (utilizzando l'ID).<br>Il codice usato va coerentemente col tipo di codice correntemente selezionato.<br><code>(ALL)</code> indica tutte le origini.
	 * @param valore la stringa con l'origine di riferimento da processare
	 */
	private void aggiornaRiferimentoOrigine(String valore) {
		datiGrezzi.put(TipoDatoCreaListe.RIF_ORIGINE, valore);
		// Throws on null, unlike convertiLuogoRiferimento; callers must pass a non-null value.
		datiConvertiti.setAnyRiferimentoOrigine(valore.equals(TUTTE));
		datiConvertiti.setRiferimentoOrigine(convertiLuogoRiferimento(valore));
	}
	
	/**
	 * Setta la destinazione di riferimento (utilizzando l'ID).<br>Il codice usato va coerentemente col tipo di codice correntemente selezionato.<br><code>(ALL)</code> indica tutte le destinazioni.
	 * @param valore la stringa con la destinazione di riferimento da processare
	 */
	private void aggiornaRiferimentoDestinazione(String valore) {
		datiGrezzi.put(TipoDatoCreaListe.RIF_DESTINAZIONE, valore);
		datiConvertiti.setAnyRiferimentoDestinazione(valore.equals(TUTTE));
		datiConvertiti.setRiferimentoDestinazione(convertiLuogoRiferimento(valore));
	}
	
	/**
	 * Setta le stazioni da attraversare (utilizzando l'ID).<br>Il codice usato va coerentemente col tipo di codice correntemente selezionato.
	 * @param valore la stringa con le stazioni da attraversare
	 */
	private void aggiornaViaStazione(String valore) {
		datiGrezzi.put(TipoDatoCreaListe.VIA_STAZIONE, valore);
		datiConvertiti.setViaStazioni(convertiListaLocalita(valore));
	}
	
	/**
	 * Converte il codice del luogo nel relativo id.<br>Il codice usato va coerentemente col tipo di codice correntemente selezionato.<br><code>(ALL)</code> corrisponde a id=-1.
	 * @param codice il codice del luogo
	 * @return l'id (-1 indica tutti i luoghi), null se non definito
	 */
	private Integer convertiLuogoRiferimento(String codice) {
		if(codice == null) { return null; }
		if(codice.equals(TUTTE)) { return -1; }
		Map<String,Integer> map = io.getDatiLocalita().getIdLocalitaPerCodice(tipoCodice.getID());
		if(map != null) {
			if(map.containsKey(codice)) {
				return map.get(codice);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
	
	/**
	 * Setta l'orario di riferimento iniziale.
	 * @param valore la stringa con l'orario di riferimento iniziale da processare
	 */
	private void aggiornaRiferimentoInizio(String valore) {
		datiGrezzi.put(TipoDatoCreaListe.RIF_INIZIO, valore);
		datiConvertiti.setRiferimentoInizio(convertiOrarioRiferimento(valore));
	}
	
	/**
	 * Setta l'orario di riferimento finale.<br>Se precede l'orario iniziale viene spostato al giorno successivo.
	 * @param valore la stringa con l'orario di riferimento finale da processare
	 */
	private void aggiornaRiferimentoFine(String valore) {
		datiGrezzi.put(TipoDatoCreaListe.RIF_FINE, valore);
		
		Integer dato = convertiOrarioRiferimento(valore);
		
		// An end earlier than the start is moved to the next day; e.g. start 22:00:00 and end
		// 02:00:00 gives 7200+86400 = 93600 s. The start must be set first for this to apply.
		if(dato != null && datiConvertiti.getRiferimentoInizio() != null && dato < datiConvertiti.getRiferimentoInizio()) {
			dato = dato + 1*24*3600;
		}
		
		datiConvertiti.setRiferimentoFine(dato);
	}
	
	/**
	 * Converte l'orario di riferimento nel formato HH:mm:ss (eventualmente con AM/PM) in sec.<br>Effettua controlli su ore/minuti/secondi.<br>Se l'ora non è valida torna null.
	 * @param ora l'ora da convertire
	 * @return l'orario convertito in sec
	 */
	private Integer convertiOrarioRiferimento(String ora) {
		// implementazione
		if(ora.trim().length() < 7) { return null; }
		
		Boolean am = null;
		
		ora = ora.trim();
		String ap = "";
		// Strips trailing non-digit characters to find an AM/PM suffix, with or without one
		// leading space.
		while(!ora.isEmpty()) {
			String c = ora.substring(ora.length()-1,ora.length());
			if(isInteger(c)) { break; }
			ap = c + ap;
			
			ora = ora.substring(0,ora.length()-1);
		}
		if(!ap.isEmpty()) {
			if(ap.length() == 2) {
				if(ap.toUpperCase().equals("PM")) {
					am = false;
				} else if(ap.toUpperCase().equals("AM")) {
					am = true;
				} else {
					return null;
				}
			} else if(ap.length() == 3) {
				if(ap.toUpperCase().equals(" PM")) {
					am = false;
				} else if(ap.toUpperCase().equals(" AM")) {
					am = true;
				} else {
					return null;
				}
			} else {
				return null;
			}
		}
		
		if(ora.length() < 7 || ora.length() > 11) {
			return null;
		}
		
		int o = 0;
		// Colon positions shift with the hour length: for "3:00:00" (length 7) o1 = 2, o2 = 5; for
		// "03:00:00" o1 = 3, o2 = 6. Hours longer than two digits are allowed, e.g. "100:00:00".
		int o1 = 3-(8-ora.length());
		int o2 = 6-(8-ora.length());
		
		if(ora.substring(o1-1,o1).equals(":") && ora.substring(o2-1,o2).equals(":")) {
			try {
				int ore = Integer.parseInt(ora.substring(o,o+2-(8 - ora.length())));
				int minuti = Integer.parseInt(ora.substring(o1,o1+2));
				int secondi = Integer.parseInt(ora.substring(o2,o2+2));
				
				if(ore < 0 || minuti < 0 || secondi < 0 || minuti > 59 || secondi > 59) {
					return null;
				}
				
				if(am != null) {
					// With AM/PM the hour must be 1..12; 12 AM becomes 0 and PM adds 12 except for
					// 12 PM.
					if(ore > 12 || ore == 0) {
						return null;
					} else if(ore == 12) {
						if(am) { ore = 0; }
					} else if(!am) {
						ore = ore+12;
					}
				}
				
				return ore*60*60 + minuti*60 + secondi;
			} catch (Exception e) {
				return null;
			}
		} else {
			return null;
		}
	}
	
	/**
	 * Setta le origini da considerare (utilizzando l'ID).<br>Il codice usato va coerentemente col tipo di codice correntemente selezionato.<br><code>(ALL)</code> indica tutte le origini
	 * @param valore la stringa con le origini da processare
	 */
	private void aggiornaOrigini(String valore) {
		datiGrezzi.put(TipoDatoCreaListe.ORIGINI, valore);
		datiConvertiti.setOrigini(convertiListaLocalita(valore));
	}
	
	/**
	 * Setta le destinazioni da considerare (utilizzando l'ID).<br>Il codice usato va coerentemente col tipo di codice correntemente selezionato.<br><code>(ALL)</code> indica tutte le destinazioni
	 * @param valore la stringa con le destinazioni da processare
	 */
	private void aggiornaDestinazioni(String valore) {
		datiGrezzi.put(TipoDatoCreaListe.DESTINAZIONI, valore);
		datiConvertiti.setDestinazioni(convertiListaLocalita(valore));
	}
	
	/**
	 * Converte la lista di luoghi nella relativa lista di ID.<br>Il codice usato va coerentemente col tipo di codice correntemente selezionato.<br><code>(ALL)</code> ritorna una lista vuota.
	 * @param codici la lista dei codici da convertire, separati da virgola
	 * @return la lista degli ID (lista vuota indica tutti i luoghi), null se la lista non è corretta
	 */
	private List<Integer> convertiListaLocalita(String codici) {
		// Throws on null input; "(ALL)" returns an empty list, which means no filter.
		List<Integer> ids = new LinkedList<Integer>();

		if(codici.equals(TUTTE)) {
			return ids;
		}
		
		String[] lista = codici.split(",");
		
		Map<String,Integer> map = io.getDatiLocalita().getIdLocalitaPerCodice(tipoCodice.getID());
		if(map != null) {
			for(String s : lista) {
				if(!map.containsKey(s.trim())) {
					return null;
				} else {
					if(!ids.contains(map.get(s.trim()))) {
						ids.add(map.get(s.trim()));
					}
				}
			}
		}
		
		// If the code map is missing, or nothing matched, the result is null and the list is
		// invalid.
		if(ids.isEmpty()) {
			return null;
		}
		
		return ids;
	}

	/**
	 * Aggiunge il tipo di punti da processare.
	 * @param valore la stringa con il tipo di punti da processare
	 */
	private void aggiornaTipoPunti(String valore) {
		datiGrezzi.put(TipoDatoCreaListe.TIPO_PUNTI, valore);
		
		if(valore == null) {
			datiConvertiti.setTipoPunti(null);
			return;
		}
		
		switch(valore) {
		case STOP_DESTINATION:
			datiConvertiti.setTipoPunti(TipoPunti.DEST);
			return;
		case STOP_ALL_OCP:
			datiConvertiti.setTipoPunti(TipoPunti.ALLOCP);
			return;
		case STOP_ALL_STOPS:
			datiConvertiti.setTipoPunti(TipoPunti.ALLSTOPS);
			return;
		default:
			datiConvertiti.setTipoPunti(null);
			return;
		}
	}
	
	/**
	 * Aggiunge il tipo di ordine da processare.
	 * @param valore la stringa con il tipo di ordine da processare
	 */
	private void aggiornaOrdine(String valore) {
		datiGrezzi.put(TipoDatoCreaListe.ORDINE, valore);
		
		if(valore == null) {
			datiConvertiti.setTipoOrdinamento(null);
			return;
		}
		
		switch(valore) {
		case ORDER_ORIGIN:
			datiConvertiti.setTipoOrdinamento(TipoOrdinamento.ORIGIN);
			return;
		case ORDER_DESTINATION:
			datiConvertiti.setTipoOrdinamento(TipoOrdinamento.DESTINATION);
			return;
		case ORDER_REF_ORIGIN:
			datiConvertiti.setTipoOrdinamento(TipoOrdinamento.REF_ORIGIN);
			return;
		case ORDER_REF_DESTINATION:
			datiConvertiti.setTipoOrdinamento(TipoOrdinamento.REF_DESTINATION);
			return;
		default:
			datiConvertiti.setTipoOrdinamento(null);
			return;
		}
	}
	
	/**
	 * Aggiunge il requisito per il transito/fermata in stazione da processare.
	 * @param valore la stringa con il requisito da processare
	 */
	private void aggiornaRequisitoStazioni(String valore) {
		datiGrezzi.put(TipoDatoCreaListe.REQ_FERMATE, valore);
		
		if(valore == null) {
			datiConvertiti.setRequisitoFermate(null);
			return;
		}
		
		switch(valore) {
		case STOP_REQ_PASS:
			datiConvertiti.setRequisitoFermate(TipoRequisitoFermate.PASS);
			return;
		case STOP_REQ_NONE:
			datiConvertiti.setRequisitoFermate(TipoRequisitoFermate.NONE);
			return;
		case STOP_REQ_BOTH:
			datiConvertiti.setRequisitoFermate(TipoRequisitoFermate.BOTH);
			return;
		case STOP_REQ_DIRECT:
			datiConvertiti.setRequisitoFermate(TipoRequisitoFermate.DIRECT);
			return;
		case STOP_REQ_START:
			datiConvertiti.setRequisitoFermate(TipoRequisitoFermate.START);
			return;
		case STOP_REQ_END:
			datiConvertiti.setRequisitoFermate(TipoRequisitoFermate.END);
			return;
		default:
			datiConvertiti.setRequisitoFermate(null);
			return;
		}
	}
	
	/**
	 * @param checkEnable controllare solo quando la selezione è attiva
	 * @return <code>true</code> se la cartella è valida
	 */
	boolean isCartellaValida(boolean checkEnable) {
		return !checkEnable || ((datiConvertiti.getCartella() != null) && !datiConvertiti.getCartella().isEmpty());
	}
	
	/**
	 * @param checkEnable controllare solo quando la selezione è attiva
	 * @return <code>true</code> se il bundle è valido
	 */
	boolean isBundleValido(boolean checkEnable) {
		return !checkEnable || ((datiConvertiti.getBundle() != null) && !datiConvertiti.getBundle().isEmpty());
	}
	
	/**
	 * @return <code>true</code> se la data è valida
	 */
	boolean isDataValido() {
		// A null day list counts as valid; an empty one, produced by a parse error, does not.
		return (datiConvertiti.getGiornate() == null || !datiConvertiti.getGiornate().isEmpty());
	}
	
	/**
	 * @return <code>true</code> se le categorie sono valide
	 */
	boolean isCategorieValido() {
		return datiConvertiti.getCategorie() != null;
	}

	/**
	 * @return <code>true</code> se i service code sono validi
	 */
	boolean isServiceCodeValido() {
		return datiConvertiti.getServiceCodes() != null;
	}
	
	/**
	 * @return <code>true</code> se i gestori sono validi
	 */
	boolean isGestoriValido() {
		return datiConvertiti.getGestori() != null;
	}
	
	/**
	 * @return <code>true</code> se le linee sono valide
	 */
	boolean isLineeValido() {
		return datiConvertiti.getLinee() != null;
	}
	
	/**
	 * @return <code>true</code> se il riferimento origine è valido
	 */
	boolean isRiferimentoOrigineValido() {
		// An "(ALL)" origin is valid only if the destination is also "(ALL)".
		return (datiConvertiti.getRiferimentoOrigine() != null) && (!datiConvertiti.isAnyRiferimentoOrigine() || datiConvertiti.isAnyRiferimentoOrigine() && datiConvertiti.isAnyRiferimentoDestinazione());
	}
	
	/**
	 * @return <code>true</code> se il riferimento destinazione è valido
	 */
	boolean isRiferimentoDestinazioneValido() {
		return (datiConvertiti.getRiferimentoDestinazione() != null) && (!datiConvertiti.isAnyRiferimentoDestinazione() || datiConvertiti.isAnyRiferimentoOrigine() && datiConvertiti.isAnyRiferimentoDestinazione());
	}
	
	/**
	 * @return <code>true</code> se il riferimento inizio è valido
	 */
	boolean isRiferimentoInizioValido() {
		return datiConvertiti.getRiferimentoInizio() != null;
	}
	
	/**
	 * @return <code>true</code> se il riferimento fine è valido
	 */
	boolean isRiferimentoFineValido() {
		return datiConvertiti.getRiferimentoFine() != null;
	}
	
	/**
	 * @return <code>true</code> se le origini sono valide
	 */
	boolean isOriginiValido() {
		return datiConvertiti.getOrigini() != null;
	}
	
	/**
	 * @return <code>true</code> se le destinazioni sono valide
	 */
	boolean isDestinazioniValido() {
		return datiConvertiti.getDestinazioni() != null;
	}
	
	/**
	 * @return <code>true</code> se il tipo di punti è valido
	 */
	boolean isTipoPuntiValido() {
		return datiConvertiti.getTipoPunti() != null;
	}
	
	/**
	 * @return <code>true</code> se il tipo di ordinamento è valido
	 */
	boolean isOrdineValido() {
		return datiConvertiti.getTipoOrdinamento() != null;
	}
	
	/**
	 * @return <code>true</code> se la via stazione è valida
	 */
	boolean isViaStazioneValido() {
		return datiConvertiti.getViaStazione() != null;
	}
	
	/**
	 * @return <code>true</code> se il requisito sulle fermate è valido
	 */
	boolean isRequisitoStazioniValido() {
		return datiConvertiti.getTipoRequisitoFermate() != null;
	}
	
	/**
	 * @param str la stringa da valutare
	 * @return <code>true</code> se la stringa è intera
	 */
	private boolean isInteger(String str) {
		try {
			Integer.parseInt(str);
		} catch (NumberFormatException e) {
			return false;
		}
		return true;
	}
	
	/**
	 * Seleziona i treni allineati coi parametri.
	 * @return sempre <code>true</code>
	 */
	boolean calcolaTreniEStazioni() {
		// calcolo i treni secondo ordine e il resto
		Map<Integer,Set<TrenoRiferimento>> mapTreni = new TreeMap<Integer,Set<TrenoRiferimento>>();
		Set<TrenoRiferimento> treniInMap = new HashSet<TrenoRiferimento>();		// Set dei treni attualmente in mapTreni
		
		listaStazioni.clear();

		// scorro tutti i treni del sistema per ogni giornata (e quelle adiacenti coperte dall'intervallo orario)
		for(int ind : datiConvertiti.getGiornate()) {
			// Besides the requested day, the scan also visits the previous day (never below day 0)
			// and as many following days as the end reference covers; e.g. end = 90000 s (25:00)
			// gives i from ind-1 to ind+1.
			for(int i = Math.max(ind-1,0); i <= ind + datiConvertiti.getRiferimentoFine()/(24*60*60); i++) {
				// Offset in seconds that shifts the times of day i onto the time axis of day ind;
				// e.g. i = ind-1 gives -86400.
				int offset = (i-ind)*(24*60*60);
				
				treni: for (TrenoRiferimento t : io.getDatiTreni().getTreni()) {
					if(i < io.getPeriodo().durata && io.getCircolazione().isPassageOnDay(t, i, 1) && io.isTrenoValido(t)) {
						// A train already accepted for an earlier day or offset is not
						// re-examined, so it appears at most once in the map and its sort key is
						// the first one found.
						if(!treniInMap.contains(t)) {
							// esclusione di treni di collezioni inattive
							int c = io.getDatiTreni().getCollezioneTreno(t);
							// A train whose collection is missing from the map or inactive is
							// discarded before any other filter.
							if(!io.getDatiCollezioni().getCollezioni().containsKey(c) || !io.getDatiCollezioni().getCollezioni().get(c).attivo) {
								continue treni;
							}
							
							// controlli base sul treno
							if(!datiConvertiti.getCategorie().isEmpty()) {
								Integer categoria = io.getDatiTreni().getCategoriaTreno(t);
								if(categoria == null || !datiConvertiti.getCategorie().contains(categoria)) {
									continue treni;
								}
							}
							
							if(!datiConvertiti.getServiceCodes().isEmpty()) {
								boolean risultato = false;
								// Each service code is a glob pattern; one matching arc anywhere
								// in the path is enough to keep the train.
								codici: for(String codice : datiConvertiti.getServiceCodes()) {
									Pattern pattern = GlobPatterns.compilePattern(codice);
									for(DatiPercorsoLocalita locTreno : io.getDatiTreni().getPercorso(t)) {
										if(locTreno.datiPercorsoArco != null && locTreno.datiPercorsoArco.getServiceCode() != null && pattern.matcher(locTreno.datiPercorsoArco.getServiceCode()).matches()) {
											risultato = true;
											break codici;
										}
									}
								}
								
								if(!risultato) {
									continue treni;
								}
							}
							
							if(!datiConvertiti.getGestori().isEmpty()) {
								if(io.getDatiTreni().getGestore(t) == null || !datiConvertiti.getGestori().contains(io.getDatiTreni().getGestore(t))) { continue treni; }
							}
							
							// controlli su luoghi di transito/fermata
							LinkedList<DatiPercorsoLocalita> tragitto = io.getDatiTreni().getPercorso(t);
							DatiPercorsoLocalita pStart = null;
							DatiPercorsoLocalita pEnd = null;
							
							// Both references are specific (or "(ALL)" as id -1 only for the
							// origin): a departure from the origin must be followed by a stop at
							// the destination, along allowed lines and within the time window.
							if(!datiConvertiti.isAnyRiferimentoOrigine() && !datiConvertiti.isAnyRiferimentoDestinazione()) {
								List<Integer> lineeDaAttraversare = datiConvertiti.getLinee();
								Integer orario = null;
								
								boolean btemp1 = false;
								Set<Integer> lineeAttraversate = new HashSet<Integer>();
								boolean fatto = false;
								for(DatiPercorsoLocalita p : tragitto) {
									// An origin reference of -1 ("(ALL)") makes every location
									// with a departure time a candidate start; each later match
									// restarts the segment from that point.
									if(datiConvertiti.getRiferimentoOrigine().equals(p.idLocalita) || datiConvertiti.getRiferimentoOrigine().equals(-1)) {
										if(p.oraPartenza != null) {
											// Once a departure falls after the end of the window,
											// later ones will too, so the scan stops.
											if(p.oraPartenza+offset > datiConvertiti.getRiferimentoFine()) {
												break;
											}
											orario = sum(p.oraPartenza,offset);
											pStart = p;
											// A new start clears the disallowed-line flag, so only
											// lines after the last start count.
											btemp1 = false;
										}
									}
									
									// Until a start has been found, nothing along the path is
									// evaluated.
									if(orario == null) {
										continue;
									}
									
									if(p.datiPercorsoArco != null) {
										if(!datiConvertiti.getRiferimentoDestinazione().equals(p.idLocalita)) {
											// controllo linee
											DatiArco datiLinea = io.getDatiLocalita().getArchi().get(p.datiPercorsoArco.idArco);
											if(!lineeDaAttraversare.isEmpty()) {
												if(datiLinea != null && datiLinea.idLinea != null && !lineeDaAttraversare.contains(datiLinea.idLinea)) {
													btemp1 = true;
												} else {
													// The arc's line id is recorded even when it is null
													// or the arc is missing; the AND mode compares only
													// the count of distinct ids with the requested
													// lines.
													lineeAttraversate.add(datiLinea.idLinea);
												}
											}
										}
									}
										
									// controllo che il percorso rientri nell'intervallo orario
									if(!fatto) {
										// The window check is sticky: once the arrival or the
										// start departure falls in the window, it stays satisfied
										// for the rest of the path, even after a reset.
										if(isOrarioCompresoTra(sum(p.oraArrivo,offset),datiConvertiti.getRiferimentoInizio(),datiConvertiti.getRiferimentoFine())
												|| isOrarioCompresoTra(orario,datiConvertiti.getRiferimentoInizio(),datiConvertiti.getRiferimentoFine())) {
											fatto = true;
										}
									}
									
									if(fatto && datiConvertiti.getRiferimentoDestinazione().equals(p.idLocalita)) {
										boolean ok = true;
										
										if(btemp1) {
											ok = false;
											// linea non ammessa
										} else if(datiConvertiti.isModalitaLineeAnd() && lineeAttraversate.size() != datiConvertiti.getLinee().size()) {
											ok = false;
										}
										
										if(ok) {
											pEnd = p;
											break;
										} else {
											// A rejected destination does not end the search: the
											// state is reset and the next departure from the
											// origin may start a new segment.
											btemp1 = false;
											lineeAttraversate.clear();
											orario = null;
											continue;
										}
									}
								}
								
								if(!fatto || pEnd == null) {
									continue treni;
								}
							} else {
								// riferimento qualsiasi: basta un orario nell'intervallo su una linea ammessa
								List<Integer> lineeDaAttraversare = datiConvertiti.getLinee();
								Integer linea = null;
								boolean condizioneSoddisfatta = false;
								for(DatiPercorsoLocalita p : tragitto) {
									// The arrival is tested against the line of the previous arc;
									// at the first point the line is still null, so with a line
									// filter the first arrival never counts.
									if(lineeDaAttraversare.isEmpty() || lineeDaAttraversare.contains(linea)) {
										if(isOrarioCompresoTra(sum(p.oraArrivo,offset),datiConvertiti.getRiferimentoInizio(),datiConvertiti.getRiferimentoFine())) {
											condizioneSoddisfatta = true;
											break;
										}
									}
									
									if(p.datiPercorsoArco == null) {
										continue;
									}
									
									// Assumes every arc id of the path is present in the arc map;
									// a missing one throws here.
									linea = io.getDatiLocalita().getArchi().get(p.datiPercorsoArco.idArco).idLinea;
									
									if(lineeDaAttraversare.isEmpty() || lineeDaAttraversare.contains(linea)) {
										if(isOrarioCompresoTra(sum(p.oraPartenza,offset),datiConvertiti.getRiferimentoInizio(),datiConvertiti.getRiferimentoFine())) {
											condizioneSoddisfatta = true;
											break;
										}
									}
								}
								
								if(!condizioneSoddisfatta) {
									continue treni;
								}
							}
							
							// attraverso città
							if(!datiConvertiti.getViaStazione().isEmpty()) {
								boolean fatto = false;
								
								for(DatiPercorsoLocalita dpl : tragitto) {
									if(datiConvertiti.getViaStazione().contains(dpl.idLocalita)) {
										fatto = true;
										break;
									}
								}
								
								if(!fatto) {
									continue treni;
								}
							}
							
							// Stop requirements apply only when both reference points were found,
							// which happens only in the branch with specific references.
							if(pStart != null && pEnd != null) {
								switch(datiConvertiti.getTipoRequisitoFermate()) {
								case PASS:
									if(pStart.tipoPassaggio != TipoPassaggio.TRANSITO || pEnd.tipoPassaggio != TipoPassaggio.TRANSITO) {
										continue treni;
									}
									break;
								case BOTH:
									if(pStart.tipoPassaggio == TipoPassaggio.TRANSITO || pEnd.tipoPassaggio == TipoPassaggio.TRANSITO) {
										continue treni;
									}
									break;
								case START:
									if(pStart.tipoPassaggio == TipoPassaggio.TRANSITO) {
										continue treni;
									}
									break;
								case END:
									if(pEnd.tipoPassaggio == TipoPassaggio.TRANSITO) {
										continue treni;
									}
									break;
								case DIRECT:
									// DIRECT requires a stop at both ends with only transits in
									// between; "passaggio" is treated as 1-based, so index-1 is
									// the position in the path.
									if(pStart.tipoPassaggio != TipoPassaggio.TRANSITO && pEnd.tipoPassaggio != TipoPassaggio.TRANSITO && pStart.passaggio < pEnd.passaggio) {
										boolean allPasses = true;
										for(int index = pStart.passaggio+1; index<pEnd.passaggio;index++) {
											if(tragitto.get(index-1).tipoPassaggio != TipoPassaggio.TRANSITO) {
												allPasses = false;
												break;
											}
										}
										if(allPasses) { break; }
									}
									// Every case of DIRECT that does not break out of the switch
									// rejects the train.
									continue treni;
								case NONE:
								default:
									break;
								}
							}
							
							// Empty origin/destination lists mean "(ALL)"; the train's real first
							// and last points are tested, not the reference points.
							if((datiConvertiti.getOrigini().isEmpty() || datiConvertiti.getOrigini().contains(tragitto.getFirst().idLocalita)) && (datiConvertiti.getDestinazioni().isEmpty() || datiConvertiti.getDestinazioni().contains(tragitto.getLast().idLocalita))) {
								// treno valido!
								Integer ordTemp = null;
								
								// The sort key is a time in seconds shifted by the day offset, so
								// trains from adjacent days sort before or after those of the
								// requested day.
								switch(datiConvertiti.getTipoOrdinamento()) {
								case DESTINATION:
									ordTemp = tragitto.getLast().oraArrivo + offset;
									break;
								case ORIGIN:
									ordTemp = tragitto.getFirst().oraPartenza + offset;
									break;
								case REF_DESTINATION:
									if(pEnd != null) {
										ordTemp = pEnd.oraArrivo + offset;
									} else {
										ordTemp = tragitto.getLast().oraArrivo + offset;
									}
									break;
								case REF_ORIGIN:
									if(pStart != null) {
										ordTemp = pStart.oraPartenza + offset;
									} else {
										ordTemp = tragitto.getFirst().oraPartenza + offset;
									}
									break;
								default:
									// impossibile
									break;
								}
								
								// Trains with the same key share a set; their order within that
								// key is not defined.
								if(!mapTreni.containsKey(ordTemp)) {
									mapTreni.put(ordTemp, new HashSet<TrenoRiferimento>());
								}
								mapTreni.get(ordTemp).add(t);
								
								treniInMap.add(t);
							} else {
								continue treni;
							}

							switch(datiConvertiti.getTipoPunti()) {
							case DEST:
								addStazioneAListaSenzaDuplicati(tragitto.getLast().idLocalita);
								break;
							case ALLOCP:
							case ALLSTOPS:
							default:
								for(DatiPercorsoLocalita dp : tragitto) {
									// For ALLSTOPS only stops, departures and arrivals are added;
									// ALLOCP adds every point of the path.
									if(!datiConvertiti.getTipoPunti().equals(TipoPunti.ALLOCP) && !dp.tipoPassaggio.isFermata() && !dp.tipoPassaggio.isPartenza() && !dp.tipoPassaggio.isArrivo()) {
										continue;
									}
									addStazioneAListaSenzaDuplicati(dp.idLocalita);
								}
								break;
							}
						}
					}
				}
			}
		}
		
		// The list is rebuilt in ascending key order, since the map is a TreeMap.
		listaTreni.clear();
		
		for(Integer key: mapTreni.keySet()) {
			for(TrenoRiferimento t : mapTreni.get(key)) {
				listaTreni.add(t);
			}
		}
		
		// le stazioni vengono ordinate secondo l'ordine in cui i treni le attraversano
		List<Integer> ord = getOrdinePuntiTreni(listaTreni);
		// The stations found are rebuilt following the overall path order, without duplicates.
		List<Integer> stazioniTrovate = new ArrayList<Integer>(listaStazioni);
		listaStazioni.clear();
		for(Integer id : ord) {
			if(stazioniTrovate.contains(id)) { addStazioneAListaSenzaDuplicati(id); }
		}
		
		return true;
	}

	/**
	 * Null-propagating sum: a missing time stays missing instead of throwing on unboxing.
	 */
	private Integer sum(Integer a, Integer b) {
		if(a == null || b == null) {
			return null;
		}
		
		return a+b;
	}
	
	/**
	 * A null bound means open on that side; a null time is never inside the window.
	 */
	private boolean isOrarioCompresoTra(Integer ora, Integer inizio, Integer fine) {
		if(ora == null) { return false; }
		if(inizio != null && ora < inizio) { return false; }
		if(fine != null && ora > fine) { return false; }
		
		return true;
	}
	
	/**
	 * Restituisce la lista dei passaggi di un treno soddisfatti.
	 * @param treno il treno da analizzare
	 * @return la lista dei passaggi (se il tipo di punto è <code>TIPO_PUNTI == null</code> la lista è vuota)
	 */
	public List<Integer> getPassaggiSoddisfattiTreno(TrenoRiferimento treno) {
		List<Integer> lista = new ArrayList<Integer>();
		
		if(datiConvertiti.getTipoPunti() == null) { return lista; }
		
		LinkedList<DatiPercorsoLocalita> dpl = io.getDatiTreni().getPercorso(treno);

		for(DatiPercorsoLocalita dp : dpl) {
			switch(datiConvertiti.getTipoPunti()) {
			case ALLOCP:
				lista.add(dp.passaggio);
				break;
			case ALLSTOPS:
				if(!dp.tipoPassaggio.isTransito()) {
					lista.add(dp.passaggio);
				}
				break;
			case DEST:
				// DEST keeps only the points marked ARRIVO.
				if(dp.tipoPassaggio == TipoPassaggio.ARRIVO) {
					lista.add(dp.passaggio);
				}
				break;
			default:
				break;
			}
		}
		
		return lista;
	}
	
	public IDatiTipoCodice getTipoCodice() {
		return tipoCodice;
	}
	
	/**
	 * Restituisce l'ordine complessivo dei punti attraversati dai treni in input.
	 * @param entrySetTreni i treni da ordinare
	 * @return la lista dei punti nell'ordine con cui vengono incontrati
	 */
	private List<Integer> getOrdinePuntiTreni(Collection<TrenoRiferimento> entrySetTreni) {
		// Merges the paths of all trains into a single sequence: points not yet known are inserted
		// just before the first known point that follows them, or appended at the end if none
		// follows.
		List<Integer> ordine = new LinkedList<Integer>();
		
		for(TrenoRiferimento t : entrySetTreni) {
			List<Integer> temp1 = new LinkedList<Integer>();
			for(DatiPercorsoLocalita d : io.getDatiTreni().getPercorso(t)) {
				temp1.add(d.idLocalita);
			}
			
			while(!temp1.isEmpty()) {
				Integer inserire = null;
				List<Integer> temp2 = new LinkedList<Integer>();
				for(Integer i : temp1) {
					if(ordine.contains(i)) {
						inserire = i;
						break;
					} else {
						temp2.add(i);
					}
				}
				
				if(inserire == null) {
					ordine.addAll(temp1);
					temp1.clear();
					continue;
				}
				
				int ind = ordine.indexOf(inserire);
				for(int j = temp2.size()-1; j >= 0; j--) {
					ordine.add(ind, temp2.get(j));
				}
				
				// removeAll drops every occurrence, so a point repeated in one path is placed only
				// once.
				temp1.removeAll(temp2);
				temp1.remove(inserire);
			}
		}
		
		return ordine;
	}
	
	private void addStazioneAListaSenzaDuplicati(int idStazione) {
		if(!listaStazioni.contains(idStazione)){ listaStazioni.add(idStazione); }
	}
	
	void resettaTreniEStazioni() {
		this.listaStazioni = new LinkedList<Integer>();
		this.listaTreni = new LinkedList<TrenoRiferimento>();
	}
	
	List<TrenoRiferimento> getTrainsList() {
		return listaTreni;
	}
	
	List<Integer> getStationsList() {
		return listaStazioni;
	}
	
	Integer getIDLocalitaRiferimentoOrigine() {
		if(datiConvertiti == null) {
			return null;
		}
		
		return datiConvertiti.getRiferimentoOrigine();
	}
	
	Integer getIDLocalitaRiferimentoDestinazione() {
		if(datiConvertiti == null) {
			return null;
		}
		
		return datiConvertiti.getRiferimentoDestinazione();
	}
	
	boolean isSelected() {
		return datiConvertiti.isSelected();
	}

	static boolean isOriginDestination(String criterio) {
		return(criterio != null && (criterio.equals(ORDER_DESTINATION) || criterio.equals(ORDER_ORIGIN)));
	}
}
