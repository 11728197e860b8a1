/*
 * Computes headways and track-section capacity from the timetable's train families on a background
 * thread, and can also read back a results file it wrote earlier. A constructor captures the
 * infrastructure maps and the localities to analyse. caricaDatiECalcola or
 * calcolaIntertempiSemplificati store the parameters and start the thread. run picks the families
 * that touch the groups and builds the section model in elaboraModelloInfrastruttura.
 * calcolaIntertempi then exports running-time files, waits for their results, imports edge lock
 * and unlock times and computes a headway for each family-direction pair on each section. From
 * these, calcolaCapacita and calcolaTreniPerArco fill per-edge result maps, which are written as
 * semicolon-separated files; the result fields are shared state that the getters expose.
 */
package com.cymelia.schemaLinee.UIC405;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.cymelia.automaticTimetabling.AutoTTHeadway;
import com.cymelia.automaticTimetabling.AutoTTMinRunningTime;
import com.cymelia.automaticTimetabling.Headway;
import com.cymelia.automaticTimetabling.MRT;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.LoadingDialog;
import com.cymelia.editor.MainWindowController;
import com.cymelia.fondamentali.PlatformLookup;
import com.cymelia.fondamentali.Pair;
import com.cymelia.fondamentali.ParserLogFrame2;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.micro.DatiPrestazioneMicro;
import com.cymelia.micro.DatiTaglioPercorso;
import com.cymelia.micro.ExportUtils2;
import com.cymelia.micro.ImportUtils;
import com.cymelia.micro.ParserPrestazioniMicro;
import com.cymelia.micro.TempiOccupazioneEdge;
import com.cymelia.micro.TrilogyException;
import com.cymelia.micro.TrilogyManager;
import com.cymelia.micro.WatcherResult;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiArcoLocalita;
import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiLinea;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiTipoDiArco;
import com.cymelia.strutture.IDatiArco;
import com.cymelia.strutture.IDatiLocalita;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TimeInterval;
import com.cymelia.strutture.TipoPassaggio;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.WatchService;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.xml.transform.TransformerConfigurationException;

import org.xml.sax.SAXException;

/**
 * Runs as a Thread, and both entry points end in start(), so each instance can run only once; a
 * second start throws IllegalThreadStateException.
 */
public class CalcolatoreUIC405 extends Thread {

	/**
	 * Shared by parseDate to read the date column of the results file in year-month-day form.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private MainWindowController trenoBase;
	private InterfacciaOrario interfacciaOrario;
	/**
	 * Localized message texts; keys such as UIC405.erroreRTCMicro are read with getString and
	 * filled with MessageFormat.
	 */
	private final ResourceBundle testi;

	/**
	 * Chooses which code or description is used when localities, lines and compositions are named
	 * in output files and when names are matched while reading results back.
	 */
	private IDatiTipoCodice tipoCodice;

	// infrastruttura
	private Map<Integer, DatiLinea> mapLinee;
	private Map<Integer, DatiLocalita> mapLocalita;
	private Map<Integer, DatiArco> mapArchi;
	/**
	 * The first constructor fills this with every locality and the second with the endpoints of
	 * the chosen edges. An edge enters the set of edges used by trains only when its departure
	 * locality is in this set, and the set is also passed to calcolaTaglioPercorso to cut family
	 * routes.
	 */
	private HashSet<DatiLocalita> localitaDaCalcolare;		// nodi da considerare nel calcolo
	/**
	 * Null turns the long-train model off. Otherwise, long-train headways skip families whose
	 * first composition is no longer than this value, and it is the platform length threshold when
	 * single-track stations are merged out.
	 */
	private Integer lunghezzaTreniLunghi = null;
	/**
	 * When true and a length is set, each station's platform test uses the longest composition
	 * that passes through it instead of the fixed length.
	 */
	private boolean treniLunghiLunghezzaFissa = false;

	/**
	 * Passage times of the "Max" performance run for each family, one list per direction; they are
	 * cleared on each calcolaIntertempi call and consecutive differences become minimum running
	 * times.
	 */
	private Map<Integer, List<Integer>> mapMinRunningTimeDiretti = new HashMap<>();
	private Map<Integer, List<Integer>> mapMinRunningTimeInversi = new HashMap<>();

	// famiglie di treni calcolate, con il relativo taglio del percorso
	private HashMap<Integer, DatiTaglioPercorso> famiglieCalcolateDiretto = new HashMap<>();
	/**
	 * A key present in either map marks the family as computed in that direction, and the value is
	 * the route cut the export used for it.
	 */
	private HashMap<Integer, DatiTaglioPercorso> famiglieCalcolateInverso = new HashMap<>();
	/**
	 * Sections built by elaboraModelloInfrastruttura: runs of edges between two kept localities,
	 * holding the straight edges and, for paired single track, the opposite-direction edges.
	 */
	private HashSet<Tratta> trattePerTreniCorti;
	/**
	 * Stays null unless lunghezzaTreniLunghi is set; run then uses an empty headway set, so no
	 * long-train headway replaces a short one.
	 */
	private HashSet<Tratta> trattePerTreniLunghi;
	private Map<Integer, Set<Integer>> cacheBinariRoute;
	private Map<Integer, Set<Integer>> cacheRouteIncompatibili;

	//risultati
	private Map<IDatiArco, Double> mapArcoCapacita = null;				// calcolato per ogni singolo arco
	private Map<IDatiArco, Integer> mapArcoTreni = null;							// calcolato per ogni singolo arco
	/**
	 * Maps each edge of a section (in either direction) to its section, so callers can find which
	 * section an edge was merged into.
	 */
	private Map<IDatiArco, Tratta> mapArcoArchiCorti;
	private Map<IDatiArco, Tratta> mapArcoArchiLunghi;
	/**
	 * Several sections of the same group point to one shared RisultatoArco, so a capacity or train
	 * count set through one section is seen by all the others.
	 */
	private Map<Tratta, RisultatoArco> mapRisultatoArco;	// calcolato per ogni tratta
	/**
	 * One set of sections per group; calcolaCapacita uses each set's size to derive the number of
	 * tracks.
	 */
	private Set<Set<Tratta>> gruppiArco = null;

	// parametri UIC
	private Collection<Raggruppamento> raggruppamenti;
	/**
	 * Null means no time filter: every selected family is used and each family's run count is
	 * computed with a null interval.
	 */
	private TimeInterval timeInterval;
	/**
	 * bufferS and bufferD are fractions of the mean headway added in the single-track and
	 * double-track capacity formulas; supplemento is multiplied by the track count and by 60.
	 */
	private double bufferS;
	private double bufferD;
	private double supplemento;

	private  LoadingDialog jDialogCaricamento;
	/**
	 * Destination of the headway table, either the plain CSV or the aggregated format.
	 */
	private final File timesFile;
	/**
	 * When true, headways and minimum running times are aggregated by edge, composition, stop type
	 * and platform, and a headway pair with no result is stored as -1 instead of aborting the run.
	 */
	private final boolean autoTTOutputFormat;

	private final Set<Integer> setFamiglie;

	private boolean isCalcolaSoloIntertempi = false;
	/**
	 * Set only by calcolaIntertempiSemplificati; it makes every family count and builds the groups
	 * from the sections themselves.
	 */
	private boolean costruisciRaggruppamentiDefault = false;

	/**
	 * Null for the second constructor, in which case a failure is shown as a warning dialog and
	 * success is not reported.
	 */
	private final CalcolatoreUIC405Callback callback;

	/**
	 * Collects messages from the exporter callback; after the exports, any non-null entry makes
	 * calcolaIntertempi fail.
	 */
	private ArrayList<String> trenissimoMessageSink = new ArrayList<>();
	/**
	 * Both lists are allocated only in the constructor that enables the aggregated format, so
	 * otherwise their getters return null.
	 */
	private List<Headway> headways = null;
	private List<MRT> mrts = null;

	/**
	 * Builds a calculator over every locality with the long-train model turned off; families,
	 * output file, output format and completion callback come from the caller.
	 */
	public CalcolatoreUIC405(MainWindowController trenoBase, InterfacciaOrario interfacciaOrario,
			Set<Integer> setFamiglie, File timesFile, boolean autoTTOutputFormat,
			IDatiTipoCodice tipoCodice, CalcolatoreUIC405Callback callback)
	{
		this.mapLinee = interfacciaOrario.getInfrastruttura().getMapLinee();
		this.mapLocalita = interfacciaOrario.getInfrastruttura().getLocalita();
		this.mapArchi = interfacciaOrario.getInfrastruttura().getArchi();
		this.trenoBase = trenoBase;
		this.interfacciaOrario = interfacciaOrario;
		this.tipoCodice = tipoCodice;
		this.lunghezzaTreniLunghi = null;
		this.treniLunghiLunghezzaFissa = false;
		// Texts are loaded for the application language held in TrenoMain.lingua.
		this.testi = ResourceBundle.getBundle("com.cymelia.schemaLinee.UIC405.testi", TrenoMain.lingua);

		this.setFamiglie = setFamiglie;
		this.timesFile = timesFile;
		this.autoTTOutputFormat = autoTTOutputFormat;
		if (autoTTOutputFormat) {
			headways = new ArrayList<>();
			mrts = new ArrayList<>();
		}
		this.callback = callback;
		this.cacheBinariRoute = new HashMap<>();
		this.cacheRouteIncompatibili = new HashMap<>();
		// A LinkedHashSet keeps iteration in insertion order, so repeated runs visit localities in
		// the same order.
		this.localitaDaCalcolare = new LinkedHashSet<>(interfacciaOrario.getInfrastruttura().getLocalita().values());
	}

	/**
	 * Builds a calculator limited to the endpoints of the given edge ids, using every family and
	 * the default times file. Each id must exist in the edge map, because a missing id gives a
	 * null edge and a NullPointerException in the loop.
	 */
	public CalcolatoreUIC405(MainWindowController trenoBase, InterfacciaOrario interfacciaOrario, IDatiTipoCodice tipoCodice,
			Integer lunghezzaTreniLunghi, boolean treniLunghiLunghezzaFissa, Set<Integer> set, ResourceBundle testi) {
		this.mapLinee = interfacciaOrario.getInfrastruttura().getMapLinee();
		this.mapLocalita = interfacciaOrario.getInfrastruttura().getLocalita();
		this.trenoBase = trenoBase;
		this.interfacciaOrario = interfacciaOrario;
		this.tipoCodice = tipoCodice;
		this.lunghezzaTreniLunghi = lunghezzaTreniLunghi;
		this.treniLunghiLunghezzaFissa = treniLunghiLunghezzaFissa;
		this.testi = testi;
		this.setFamiglie = interfacciaOrario.getFamiglie().getIds();
		this.timesFile = new File(TrenoMain.baseDir + "UIC405Times.txt");
		this.autoTTOutputFormat = false;
		this.callback = null;

		// Must be assigned before the loop below, which resolves the given edge ids through this
		// map.
		this.mapArchi = interfacciaOrario.getInfrastruttura().getArchi();

		this.localitaDaCalcolare = new LinkedHashSet<>();
		for (int archiID : set) {
			DatiArco a = mapArchi.get(archiID);
			this.localitaDaCalcolare.add(mapLocalita.get(a.idLocalitaProvenienza));
			this.localitaDaCalcolare.add(mapLocalita.get(a.idLocalitaDestinazione));
		}

		this.cacheBinariRoute = new HashMap<>();
		this.cacheRouteIncompatibili = new HashMap<>();
	}

	/**
	 * Runs the whole calculation: family selection, section model, short-train headways, output,
	 * then (unless only headways were requested) long-train headways, capacity, train counts and
	 * the results file. The progress dialog moves through 5, 10, 10 to 80, 80, 90 and 100.
	 */
	@Override
	public void run() {

		// Brief pause so that the caller can show the loading dialog before progress updates
		// begin.
		try {
			sleep(10);
		} catch (InterruptedException e1) {}

		try {
			// Callers polling the getters see null until the calculation fills these maps; in
			// headway-only mode they stay null.
			mapArcoCapacita = null;		// segnala l'inizio del calcolo
			mapArcoTreni = null;

			mapRisultatoArco = new HashMap<>();

			HashSet<Integer> setFamiglieRaggruppamento = new LinkedHashSet<>();
			
			// se non ho raggruppamenti allora tutti i treni rientrano nel raggruppamento
			if (this.costruisciRaggruppamentiDefault) {
				setFamiglieRaggruppamento.addAll(setFamiglie);
			} else {
				// Without default groups, a family is kept only when it is valid, its collection
				// is active, and some edge of its route (or the inverse edge) belongs to a group;
				// with no groups at all, every family is kept without those checks.
				for (int idFamiglia : setFamiglie) {

					if (raggruppamenti == null) {
						setFamiglieRaggruppamento.add(idFamiglia);
						continue;
					}
					
					if (interfacciaOrario.getFamiglie().isValidFamiglia(idFamiglia)
							&& interfacciaOrario.getFiltroCollezioni().isCollezioneAttiva(interfacciaOrario.getFamiglie().getCollezioneFamiglia(idFamiglia))) {
						LinkedList<DatiFamigliaPercorsoLocalita> lista = interfacciaOrario.getFamiglie().getFamigliaPercorsoLocalita(idFamiglia);
						boolean rientraInRaggruppamento = false;
						for (DatiFamigliaPercorsoLocalita dfpl : lista) {
							if (dfpl.datiFamigliaPercorsoArco != null) {
								for (Raggruppamento r : raggruppamenti) {
									if (r.contieneArco(dfpl.datiFamigliaPercorsoArco.idArco) || r.contieneArco(dfpl.datiFamigliaPercorsoArco.idArcoInverso)) {
										rientraInRaggruppamento = true;
									}
								}
							}
						}
						if (rientraInRaggruppamento) {
							setFamiglieRaggruppamento.add(idFamiglia);
						}
					}
				}
			}

			if (jDialogCaricamento != null) {
				jDialogCaricamento.setValue(5);
			}

			// Costruisco il modello di infrastruttura
			elaboraModelloInfrastruttura(setFamiglieRaggruppamento);

			if (jDialogCaricamento != null) {
				jDialogCaricamento.setValue(10);
			}

			// Calcolo intertempi per treni corti
			Set<IntertempiTratta> setIntertempiTreniCorti = calcolaIntertempi(trattePerTreniCorti, false, setFamiglieRaggruppamento);
			if (setIntertempiTreniCorti == null) {
				return;
			}

			// Each edge of every computed section, straight or inverse, is mapped back to that
			// section.
			mapArcoArchiCorti = new HashMap<>();
			for (IntertempiTratta it : setIntertempiTreniCorti) {
				for (IDatiArco a : it.getTratta().getArchiDritti()) {
					mapArcoArchiCorti.put(a, it.getTratta());
				}
				for (IDatiArco a : it.getTratta().getArchiInversi()) {
					mapArcoArchiCorti.put(a, it.getTratta());
				}
			}

			// The aggregated format also writes the minimum running times and fills the headways
			// and mrts lists for the getters.
			if (autoTTOutputFormat) {
				scriviIntertempiAutoTTFormat(setIntertempiTreniCorti);
				scriviMinRunningTimeAutoTTFormat(mapMinRunningTimeDiretti, mapMinRunningTimeInversi);
			} else {
				scriviIntertempi(setIntertempiTreniCorti);
			}

			if (!isCalcolaSoloIntertempi) {
				// Calcolo capacità
				Set<IntertempiTratta> setIntertempiTreniLunghi;
				// The long-train pass repeats the headway calculation on sections that can run
				// through short single-track stations, keeping only families with long
				// compositions.
				if (this.trattePerTreniLunghi != null) {
					setIntertempiTreniLunghi = calcolaIntertempi(trattePerTreniLunghi, true, setFamiglieRaggruppamento);
					mapArcoArchiLunghi = new HashMap<>();
					for (IntertempiTratta it : setIntertempiTreniLunghi) {
						for (IDatiArco a : it.getTratta().getArchiDritti()) {
							mapArcoArchiLunghi.put(a, it.getTratta());
						}
						for (IDatiArco a : it.getTratta().getArchiInversi()) {
							mapArcoArchiLunghi.put(a, it.getTratta());
						}
					}
				} else {
					setIntertempiTreniLunghi = new HashSet<>();
				}

				if (jDialogCaricamento != null) {
					jDialogCaricamento.setValue(80);
				}

				// The capacity buffers and margin come from caricaDatiECalcola, or from
				// caricaRisultati when a results file was read.
				mapArcoCapacita = calcolaCapacita(setIntertempiTreniCorti, setIntertempiTreniLunghi, bufferS, bufferD, supplemento);

				if (jDialogCaricamento != null) {
					jDialogCaricamento.setValue(90);
				}

				mapArcoTreni = calcolaTreniPerArco(setIntertempiTreniCorti);

				// Writes the per-group results in the 17-column layout that caricaRisultati reads
				// back.
				scriviRisultatiUICRes(new File(TrenoMain.baseDir + "UIC405Data.txt"));
			}

			if (jDialogCaricamento != null) {
				jDialogCaricamento.setValue(100);
				// Hiding the dialog releases the modal setVisible call in caricaDatiECalcola.
				jDialogCaricamento.setVisible(false);
			}

		} catch (UIC405Exception e) {
			// A model or export error hides the dialog and goes to the callback or to a warning
			// dialog; the early return skips the completion callback.
			if (jDialogCaricamento != null) {
				jDialogCaricamento.setVisible(false);
			}

			if (callback != null) {
				callback.calcoloUIC405fallito(e);
			} else {
				Dialogs.showMessageWithType(null, e.getMessage(), "", JOptionPane.WARNING_MESSAGE);
			}
			return;
		} catch (RuntimeException e) {
			// Any other runtime error is printed, then wrapped into a UIC405Exception built from
			// its toString and reported the same way.
			e.printStackTrace();
			if (jDialogCaricamento != null) {
				jDialogCaricamento.setVisible(false);
			}

			UIC405Exception ex = new UIC405Exception(e.toString());
			if (callback != null) {
				callback.calcoloUIC405fallito(ex);
			} else {
				Dialogs.showMessageWithType(null, ex.getMessage(), "", JOptionPane.WARNING_MESSAGE);
			}
			return;
		}

		// Reached only when no exception occurred, so completion and failure are reported
		// exclusively.
		if (callback != null) {
			callback.calcoloUIC405completato();
		}
	}

	public Map<IDatiArco, Tratta> getMapArcoArchiCorti() {
		return this.mapArcoArchiCorti;
	}

	/**
	 * Null while a run is in progress and after a headway-only run; caricaRisultati fills it from
	 * a results file instead.
	 */
	public Map<IDatiArco, Double> getMapArcoCapacita() {
		return this.mapArcoCapacita;
	}

	public Map<IDatiArco, Integer> getMapArcoTreni() {
		return this.mapArcoTreni;
	}

	public List<Headway> getHeadways() {
		return this.headways;
	}

	public List<MRT> getMrts() {
		return this.mrts;
	}

	/**
	 * Stores the capacity parameters and starts the full calculation. The dialog must not be null,
	 * because setMaximum is called on it at once.
	 */
	public void caricaDatiECalcola(Collection<Raggruppamento> raggruppamenti, TimeInterval ti, double bufferS, double bufferD, double supplemento, LoadingDialog jDialogCaricamento) {

		// Salvataggio dei parametri UIC
		this.isCalcolaSoloIntertempi = false;
		this.costruisciRaggruppamentiDefault = false;
		this.raggruppamenti = raggruppamenti;
		this.timeInterval = ti;
		this.bufferS = bufferS;
		this.bufferD = bufferD;
		this.supplemento = supplemento;
		this.jDialogCaricamento = jDialogCaricamento;
		this.jDialogCaricamento.setMaximum(100);
		// The thread is started from the event queue, so it begins after the dialog is shown; if
		// the dialog is modal, this call blocks until run() hides it.
		SwingUtilities.invokeLater(this::start);
		jDialogCaricamento.setVisible(true);
	}

	/**
	 * Computes headways only, with groups built from the sections and no time filter. The -1
	 * buffers and margin are never used, because capacity is skipped; the thread starts at once
	 * with no progress dialog.
	 */
	public void calcolaIntertempiSemplificati() {
		this.isCalcolaSoloIntertempi = true;
		this.costruisciRaggruppamentiDefault = true;
		this.raggruppamenti = null;
		this.timeInterval = null;
		this.bufferS = -1.0;
		this.bufferD = -1.0;
		this.supplemento = -1.0;
		this.jDialogCaricamento = null;
		start();
	}

	/**
	 * Builds the section model in stages: collect train edges and visited localities, make
	 * one-edge sections between visited localities, pair single-track directions, merge sections
	 * through halts, service points and unconnected localities, check track consistency, build the
	 * groups, and optionally derive long-train sections. Model errors are thrown as
	 * UIC405Exception.
	 */
	private void elaboraModelloInfrastruttura(HashSet<Integer> setFamiglie) throws UIC405Exception {
		// Insieme degli archi dei treni che devono essere considerati per il modello UIC405
		HashSet<DatiArco> archiTreni = new LinkedHashSet<>();
		// insieme delle stazioni di transito dei treni. Include anche i capolinea delle tratte.
		HashSet<DatiLocalita> stazioniTransito = new LinkedHashSet<>();

		// Per-locality maximum composition length, collected only when the long-train threshold is
		// taken from the trains themselves.
		Map<DatiLocalita, Integer> nodoLunghezzaTreni = null;
		if (this.treniLunghiLunghezzaFissa && this.lunghezzaTreniLunghi != null) {
			nodoLunghezzaTreni = new HashMap<>();
		}

		// Creo l'insieme degli archi coinvolti nella distribuzione
		for (int idFamiglia : setFamiglie) {
			// A family contributes edges to archiTreni only if it has runs in at least one
			// direction, but every locality on its route still counts as visited.
			int numeroAndata = interfacciaOrario.getFamiglie().getNumeroCorse(idFamiglia);
			int numeroRitorno = interfacciaOrario.getFamiglie().getNumeroCorseSimmetrico(idFamiglia);
			LinkedList<DatiFamigliaPercorsoLocalita> listaDFPL = interfacciaOrario.getFamiglie().getFamigliaPercorsoLocalita(idFamiglia);
			// Only the first composition change is read, so the family's initial composition
			// stands for its length; the list must not be empty.
			Integer lunghezzaComposizione = interfacciaOrario.getFamiglie().getCambiComposizione(idFamiglia).get(0).getComposizione().getLunghezza();

			for (DatiFamigliaPercorsoLocalita dfpl : listaDFPL) {
				stazioniTransito.add(mapLocalita.get(dfpl.idLocalita));
				if (dfpl.datiFamigliaPercorsoArco != null) {	// per saltare l'arrivo
					// The edge and its inverse are both added, so either direction's edge marks
					// the track as used by trains.
					if (localitaDaCalcolare.contains(mapLocalita.get(dfpl.idLocalita))
							&& (numeroAndata > 0 || numeroRitorno > 0)) {		// e' uno dei nodi da analizzare
						archiTreni.add(mapArchi.get(dfpl.datiFamigliaPercorsoArco.idArco));
						archiTreni.add(mapArchi.get(dfpl.datiFamigliaPercorsoArco.idArcoInverso));
					}

				}
				// Keeps the longest composition seen at each locality: families of 200 and 350
				// passing the same station leave 350.
				if (nodoLunghezzaTreni != null && lunghezzaComposizione != null) {
					DatiLocalita localita = mapLocalita.get(dfpl.idLocalita);
					Integer lunghezzaMax = nodoLunghezzaTreni.get(localita);
					if (lunghezzaMax == null) {
						nodoLunghezzaTreni.put(localita, lunghezzaComposizione);
					} else if (lunghezzaMax < lunghezzaComposizione) {
						nodoLunghezzaTreni.put(localita, lunghezzaComposizione);
					}
				}
			}
			
		}

		// Creo le tratte del modello con gli archi tra stazioni di transito
		this.trattePerTreniCorti = new LinkedHashSet<>();
		// Every edge whose two endpoints are visited becomes a one-edge section. A DN edge goes
		// into the straight list and any other use into the inverse list; with groups, only edges
		// belonging to a group are taken.
		for (DatiArco a : mapArchi.values()) {
			if (stazioniTransito.contains(mapLocalita.get(a.idLocalitaProvenienza)) && stazioniTransito.contains(mapLocalita.get(a.idLocalitaDestinazione))) {
				if (this.raggruppamenti == null) {
					if (a.getUsoArco() == IDatiArco.UsoArco.DN) {
						Tratta tratta = new Tratta(mapLocalita.get(a.idLocalitaProvenienza), mapLocalita.get(a.idLocalitaDestinazione), Collections.singletonList(a), Collections.emptyList());
						this.trattePerTreniCorti.add(tratta);
					} else {
						Tratta tratta = new Tratta(mapLocalita.get(a.idLocalitaProvenienza), mapLocalita.get(a.idLocalitaDestinazione), Collections.emptyList(), Collections.singletonList(a));
						this.trattePerTreniCorti.add(tratta);
					}
				} else {
					for (Raggruppamento r : this.raggruppamenti) {
						if (r.contieneArco(a)) {
							if (a.getUsoArco() == IDatiArco.UsoArco.DN) {
								Tratta tratta = new Tratta(mapLocalita.get(a.idLocalitaProvenienza), mapLocalita.get(a.idLocalitaDestinazione), Collections.singletonList(a), Collections.emptyList());
								this.trattePerTreniCorti.add(tratta);
							} else {
								Tratta tratta = new Tratta(mapLocalita.get(a.idLocalitaProvenienza), mapLocalita.get(a.idLocalitaDestinazione), Collections.emptyList(), Collections.singletonList(a));
								this.trattePerTreniCorti.add(tratta);
							}
						}
					}
				}
			}
		}

		HashSet<Tratta> setTrattePendenti = new LinkedHashSet<>();

		// Separo le tratte a un binario
		Iterator<Tratta> it = trattePerTreniCorti.iterator();
		while (it.hasNext()) {
			Tratta t = it.next();
			// Each section holds exactly one edge at this point, which the pairing below relies
			// on.
			if (t.getArchiDritti().size() + t.getArchiInversi().size() <= 1) {
				// OK
			} else {
				throw new UIC405Exception("It is supposed to have 1 edge sections now");
			}
			// Sections on single-track (FSB) edges are moved out to be paired by direction; the
			// rest stay as they are.
			boolean fsb = false;


			for (IDatiArco a : t.getArchiDritti()) {
				if (a.getTipo().getTipo() == DatiTipoDiArco.TipoDiArco.FSB) {
					fsb = true;
				}
			}
			for (IDatiArco a : t.getArchiInversi()) {
				if (a.getTipo().getTipo() == DatiTipoDiArco.TipoDiArco.FSB) {
					fsb = true;
				}
			}
			if (fsb) {
				it.remove();
				setTrattePendenti.add(t);
			}
		}

		// Accoppio le tratte a binario unico percorse nei due sensi
		while (!setTrattePendenti.isEmpty()) {

			// Prendo la prossima tratta con archi dritti
			Iterator<Tratta> itFB = setTrattePendenti.iterator();
			// The first pending section with a straight edge is taken. If only inverse-only
			// sections remain, next() throws NoSuchElementException, which run reports as a
			// failure.
			Tratta tattaUsata = itFB.next();
			while (tattaUsata.getArchiDritti().isEmpty()) {
				tattaUsata = itFB.next();
			}

			Tratta tattaNuova = null;
			itFB.remove();
			it = setTrattePendenti.iterator();
			while (it.hasNext()) {
				Tratta t = it.next();
				// A partner must have swapped endpoints, an equal edge count and the same line.
				// For example, a DN edge A to B and an IN edge B to A on one line become a single
				// section A to B with both edges.
				if (tattaUsata.getLocalita1() == t.getLocalita2()
						&& tattaUsata.getLocalita2() == t.getLocalita1()
						&& tattaUsata.getArchiDritti().size() == t.getArchiInversi().size()
						&& Objects.equals(t.getIDLinea(), tattaUsata.getIDLinea())) {
					tattaNuova = t;
					it.remove();
				}
			}

			if (tattaNuova != null) {
				Tratta t = new Tratta(tattaUsata.getLocalita1(), tattaUsata.getLocalita2(), tattaUsata.getArchiDritti(), tattaNuova.getArchiInversi());
				trattePerTreniCorti.add(t);
			} else {
				// An unpaired single-track section is dropped from the model: it was already
				// removed from trattePerTreniCorti and is not added back.
				System.out.println("errore: arco orfano");
			}
		}

		// Scarto le fermate e le localita' di servizio, e le stazioni senza archi collegati
		Iterator<DatiLocalita> ilt = stazioniTransito.iterator();
		while(ilt.hasNext()) {
			DatiLocalita l = ilt.next();
			// Halts and service points are merged away but stay in stazioniTransito. A station
			// with no adjacent edges is merged away and also removed from that set.
			if (l.getTipo().isFermata() || l.getTipo().isOther()) {
				scartaLocalita(l, trattePerTreniCorti);
			} else {
				Map<?, DatiArcoLocalita> mapaAdiacenza = interfacciaOrario.getInfrastruttura().getArchiDiLocalita(l.getID());
				if (mapaAdiacenza == null || mapaAdiacenza.isEmpty()) {
					// errore: scarto nodo non collegato ad archi
					scartaLocalita(l, trattePerTreniCorti);
					ilt.remove();
				}
			}
		}


		//TEST: gli archi dritti di una tratta percorsa dai treni non devono mischiare binario unico e doppio binario
		for (Tratta t : trattePerTreniCorti) {
			// Only sections with at least one edge used by trains are checked; the error lists the
			// descriptions of all straight edges.
			boolean singolo = false;
			boolean doppio = false;
			boolean tracciato = false;
			for (IDatiArco a : t.getArchiDritti())  {
				if (archiTreni.contains(a)) {
					tracciato = true;
				}
				if (a.getTipo().getTipo() == DatiTipoDiArco.TipoDiArco.FSB) {
					singolo = true;
				} else {
					doppio = true;
				}
			}
			if (singolo && doppio && tracciato)  {
				final IDatiTipoCodice tipo = interfacciaOrario.getAnagrafica().getRegistroTipiCodice().getTipoCodiceDefault();
				String messaggio = testi.getString("UIC405.cambioLineaInHalt");
					
				// compongo la stringa di errore con gli archi della tratta
				StringJoiner sj = new StringJoiner(", ");
				for (IDatiArco a : t.getArchiDritti())  {
					sj.add(a.getDescrizione(tipo));
				}
				messaggio = MessageFormat.format(messaggio, sj.toString());
				throw new UIC405Exception(messaggio);
			}
		}

		// Creo i raggruppamenti richiesti e aggiungo le tratte
		this.gruppiArco = new LinkedHashSet<>();
		if (this.costruisciRaggruppamentiDefault) {
			this.raggruppamenti = creaRaggruppamentiDaArchi(this.trattePerTreniCorti);
		}
		// Each group collects every section that touches it through any edge. Such a section must
		// have all its straight edges inside the group, and every collected section must fall into
		// the result's AB or BA side, otherwise the model is rejected.
		for (Raggruppamento rg : this.raggruppamenti) {
			RisultatoArco r = new RisultatoArco();

			// Completo il raggruppamento con tutti gli archi
			Set<Tratta> setTratte = new LinkedHashSet<>();
			for (Tratta tratta : this.trattePerTreniCorti) {
				if (!rg.containsAny(tratta.getArchiDritti()) && !rg.containsAny(tratta.getArchiInversi())) {
					// non rientra
				} else {
					if (!rg.containsAll(tratta.getArchiDritti())) {
						// errore il grafo non e' distribuito sulle tratte
						throw new UIC405Exception(testi.getString("UIC405.modelloNonCompatibile"));
					}
					setTratte.add(tratta);
				}
			}

			// aggiungo il raggruppamento
			r.setRaggruppamento(setTratte);

			// aggiungo la mappa dell'arco alle tratte
			for (Tratta t : setTratte) {
				if (r.doesRaggruppamentoABContainTratta(t) || r.doesRaggruppamentoBAContainTratta(t)) {
					mapRisultatoArco.put(t, r);
				} else {
					throw new UIC405Exception(testi.getString("UIC405.problemiModelloInfrastruttura"));
				}
			}

			// aggiungo il raggruppamento alla lista dei raggruppamenti
			this.gruppiArco.add(setTratte);
		}

		// Se richiesto considero treni lunghi
		if (this.lunghezzaTreniLunghi != null) {

			// Localita' agli estremi dei raggruppamenti
			Set<IDatiLocalita> archiCorti = new LinkedHashSet<>();
			// Holds the localities at the ends of every group result; these stations are never
			// merged away for long trains.
			for (RisultatoArco archiDistribuzione : this.mapRisultatoArco.values()) {
				archiCorti.add(archiDistribuzione.getLocalita1());
				archiCorti.add(archiDistribuzione.getLocalita2());
			}
			trattePerTreniLunghi = new LinkedHashSet<>();
			for (Tratta t : trattePerTreniCorti) {
				// The long-train sections start from the short-train sections, built with the
				// Tratta copy constructor and false.
				trattePerTreniLunghi.add(new Tratta(t, false));
			}

			// scarto le stazioni con 4 archi percorsi, tutti a binario unico,
			// se nessun binario e' piu' lungo della lunghezza di riferimento dei treni lunghi
			for (DatiLocalita l : stazioniTransito)  {
				// A station is merged out for long trains only when exactly 4 adjacent edges carry
				// trains, every adjacent edge is single track, and no platform with a known length
				// exceeds the threshold. For example, with threshold 400, platforms of 350 and 380
				// merge it out, while a 450 platform keeps it.
				if (l.getTipo().isStazione() && !archiCorti.contains(l)) {
					Map<?, DatiArcoLocalita> mapaArchi = interfacciaOrario.getInfrastruttura().getArchiDiLocalita(l.getID());
					int numeroArchiOrari = 0;
					boolean raggiungibileConFSB = false;
					boolean raggiungibileSuCICorto = false;
					for (DatiArcoLocalita archoLocalita : mapaArchi.values()) {
						if (interfacciaOrario.getInfrastruttura().getArchi().get(archoLocalita.idArco).getTipo().getTipo() == DatiTipoDiArco.TipoDiArco.FSB) {
							raggiungibileConFSB = true;
						} else {
							raggiungibileSuCICorto = true;
						}
						DatiArco a = this.mapArchi.get(archoLocalita.idArco);
						if (archiTreni.contains(a)) {
							numeroArchiOrari++;
						}
					}
					if (numeroArchiOrari == 4
							&& (raggiungibileConFSB == true && raggiungibileSuCICorto == false)) {		// solo binari FSB
						// Uses the station's longest passing composition when per-node lengths
						// were collected, otherwise the fixed long-train length.
						int lunghezzaBinariCorti = this.lunghezzaTreniLunghi;
						if (nodoLunghezzaTreni != null && nodoLunghezzaTreni.get(l) != null) {
							lunghezzaBinariCorti = nodoLunghezzaTreni.get(l);
						}

						boolean tuttiIBinariPiccoli = true;
						Map<?, DatiBinario> binari = interfacciaOrario.getInfrastruttura().getBinari(l.getID());
						for (DatiBinario b : binari.values()) {
							if (b.lunghezza != null && b.lunghezza > lunghezzaBinariCorti) {
								tuttiIBinariPiccoli = false;
							}
						}
						if (tuttiIBinariPiccoli) {
							scartaLocalita(l, trattePerTreniLunghi);
						}
					}
				}
			}
		}
	}

	/**
	 * Builds default groups: each single-track section becomes its own group, and a double-track
	 * section forms a group with the first earlier unpaired double-track section on the same line
	 * with swapped endpoints. A double-track section that never finds a partner produces no group.
	 */
	@SuppressWarnings("null")
	Collection<Raggruppamento> creaRaggruppamentiDaArchi(Set<Tratta> trattePerRaggruppamenti) {
		Collection<Raggruppamento> result = new LinkedHashSet<>();
		Set<Tratta> input = new LinkedHashSet<>(trattePerRaggruppamenti);

		// Holds double-track sections waiting for their opposite-direction partner; a match is
		// removed from it when the pair is made.
		java.util.Set<Tratta> mezziRaggruppamenti = new LinkedHashSet<>();

		 // Cerco doppi binari tra tratte con stesso idLinea e stessa coppia di stazioni
		 for (Iterator<Tratta> itTratte = input.iterator(); itTratte.hasNext();) {
			 Tratta tratta = itTratte.next();

			 if (tratta.isDoppioBinario()) {
				 Tratta secondoBinario = null;
				 for (Iterator<Tratta> itTratte2 = mezziRaggruppamenti.iterator(); itTratte2.hasNext();) {
					Tratta tratta2 = itTratte2.next();

					 if (tratta2.getIDLinea().intValue() == tratta.getIDLinea().intValue()) {
						 if (tratta.getLocalita1() == tratta2.getLocalita2() && tratta.getLocalita2() == tratta2.getLocalita1()) {
							 secondoBinario = tratta2;
							 itTratte2.remove();
						 }
					 }
				 }
				 if (secondoBinario == null) {
					 mezziRaggruppamenti.add(tratta);
				 } else {
					 Raggruppamento r = new Raggruppamento(
							 Iterables.concat(tratta.getArchiDritti(), tratta.getArchiInversi(), secondoBinario.getArchiDritti(), secondoBinario.getArchiInversi()),
							 interfacciaOrario);
					 result.add(r);
				 }
			 } else {
				// Binario singolo
				 Raggruppamento raggruppamento = new Raggruppamento(Iterables.concat(tratta.getArchiDritti(), tratta.getArchiInversi()), interfacciaOrario);
				 result.add(raggruppamento);
			 }
			 // Removal affects only the local copy, so the caller's set of sections is left
			 // intact.
			 itTratte.remove();
		 }
		 return result;
	}

	/**
	 * Toglie la localita' dal modello unendo a due a due le tratte che vi arrivano,
	 * accoppiandole per idLinea
	 * @param localita
	 * @param localdistribution
	 * @throws UIC405Exception
	 */
	private void scartaLocalita(IDatiLocalita localita, HashSet<Tratta> localdistribution) throws UIC405Exception {
		// Tratte che toccano la localita'
		HashSet<Tratta> setArchiRimanenti = new LinkedHashSet<>();

		// Every section on a null line is collected here so that the whole locality is rejected
		// before any merging starts.
		Set<Tratta> errori = new LinkedHashSet<>();

		// Ricerca delle tratte della località
		Iterator<Tratta> it = localdistribution.iterator();
		// All sections touching the locality are taken out of the model, and only merged pairs are
		// put back, so a section left without a partner disappears.
		while (it.hasNext()) {
			Tratta tratta = it.next();

			if (tratta.getLocalita1() == localita || tratta.getLocalita2() == localita) {
				it.remove();
				setArchiRimanenti.add(tratta);

				if (tratta.getIDLinea() == null) {
					errori.add(tratta);
				}
			}
		}

		// verifico che non ho errori (linee non definite)
		if (!errori.isEmpty()) {
			throw new UIC405Exception(MessageFormat.format("UIC405 model calculator require all edges belong to a line", localita.getDescrizioneDefault()));
		}

		// The count is taken before pairing; with exactly two sections, a reversed copy of the
		// candidate is also tried, so two sections meeting head to head can still be joined.
		int archiInCurva = setArchiRimanenti.size();

		// Scorro le tratte della stazione per unirle a coppie sulla stessa linea
		while (!setArchiRimanenti.isEmpty()) {

			Tratta tratta2 = null;

			// Cerco la tratta adiacente di una stessa linea ferroviaria
			Iterator<Tratta> itt = setArchiRimanenti.iterator();
			Tratta tratta1 = itt.next();
			// Unboxing cannot meet null here, because sections without a line were rejected above.
			int idLinea = tratta1.getIDLinea();
			itt.remove();
			itt = setArchiRimanenti.iterator();
			// A candidate must continue from the first section's end without going back to its
			// start, or lead into its start without coming from its end, and must be on the same
			// line; the first such candidate is used.
			while (itt.hasNext() && tratta2 == null) {
				Tratta t = itt.next();
				int idLinea2 = t.getIDLinea();
				if (
						((t.getLocalita1() == tratta1.getLocalita2() && t.getLocalita2() != tratta1.getLocalita1())
							|| (t.getLocalita2() == tratta1.getLocalita1() && t.getLocalita1() != tratta1.getLocalita2()))
							&& idLinea == idLinea2) {
					tratta2 = t;
					itt.remove();
				}

				// con due sole tratte cerca anche la tratta in verso contrario
				if (archiInCurva == 2 && tratta2 == null) {
					Tratta nuovaTratta = new Tratta(t, true);
					if ((nuovaTratta.getLocalita1() == tratta1.getLocalita2() && nuovaTratta.getLocalita2() != tratta1.getLocalita1())
							|| (nuovaTratta.getLocalita2() == tratta1.getLocalita1() && nuovaTratta.getLocalita1() != tratta1.getLocalita2())) {
						if (Objects.equals(idLinea, idLinea2)) {
							tratta2 = nuovaTratta;
							itt.remove();
						}
					}
				}
			}

			if (tratta2 != null) {
				// Trovata la tratta adiacente, unisco le due tratte nella localita' scartata
				if (tratta1.getLocalita1() == tratta2.getLocalita2() && tratta1.getLocalita1() == localita) {
					// When tratta1 starts at the locality, the joined section runs from tratta2's
					// start to tratta1's end. Straight edges go in travel order and inverse edges
					// in reverse: X to L with [e1]/[f1] and L to Y with [e2]/[f2] give X to Y with
					// [e1, e2]/[f2, f1].
					Tratta nuovaTratta = new Tratta(tratta2.getLocalita1(), tratta1.getLocalita2(),
							new ImmutableList.Builder<IDatiArco>().addAll(tratta2.getArchiDritti()).addAll(tratta1.getArchiDritti()).build(),
							new ImmutableList.Builder<IDatiArco>().addAll(tratta1.getArchiInversi()).addAll(tratta2.getArchiInversi()).build()
					);
					localdistribution.add(nuovaTratta);
					tratta1 = null;
				} else if (tratta1.getLocalita2() == tratta2.getLocalita1() && tratta1.getLocalita2() == localita) {
					Tratta nuovaTratta = new Tratta(tratta1.getLocalita1(), tratta2.getLocalita2(),
							new ImmutableList.Builder<IDatiArco>().addAll(tratta1.getArchiDritti()).addAll(tratta2.getArchiDritti()).build(),
							new ImmutableList.Builder<IDatiArco>().addAll(tratta2.getArchiInversi()).addAll(tratta1.getArchiInversi()).build()
					);
					localdistribution.add(nuovaTratta);
					tratta1 = null;
				}
				// A pair whose shared end is not the locality being removed is reported and both
				// sections are dropped.
				if (tratta1 != null) {
					System.out.println("errore?");
				}
			} else {
				System.out.println("Errore: arco orfano");
			}
		}
	}

	/**
	 * Exports cut running-time files for each family and direction, waits for the results, imports
	 * passage and occupation times, then gives each section the headway of every ordered
	 * family-direction pair. The result holds one IntertempiTratta per section; export,
	 * calculation and model problems are thrown as UIC405Exception.
	 */
	private Set<IntertempiTratta> calcolaIntertempi(HashSet<Tratta> tratte, boolean considerazioniSuiTreniLunghi, HashSet<Integer> selezioneGrafi) throws UIC405Exception {
		Set<IntertempiTratta> intertempi = new HashSet<>();
		HashMap<Integer, LinkedList<TempiOccupazioneEdge>> occupazioniNormali = new HashMap<Integer, LinkedList<TempiOccupazioneEdge>>();
		HashMap<Integer, LinkedList<TempiOccupazioneEdge>> occupazioniInverse = new HashMap<Integer, LinkedList<TempiOccupazioneEdge>>();
		HashMap<Integer, LinkedList<Integer>> passaggiNormali = new HashMap<Integer, LinkedList<Integer>>();
		HashMap<Integer, LinkedList<Integer>> passaggiInversi = new HashMap<Integer, LinkedList<Integer>>();

		Set<Integer> famiglieTimeInterval;
		// With an interval, only families with a non-single running train in it that also belong
		// to the selection are used.
		if (timeInterval == null) {
			famiglieTimeInterval = selezioneGrafi;
		} else {
			famiglieTimeInterval = new HashSet<>();
			for (TrenoRiferimento f : interfacciaOrario.getPercorsi().findRunningTrains(timeInterval)) {
				// solo i non singoli e solo quelli che soddisfano anche la selezione grafi
				if (!f.isTrenoSingolo() && selezioneGrafi.contains(f.getIDFamiglia())) {
					famiglieTimeInterval.add(f.getIDFamiglia());
				}
			}
		}

		try {

			// The watch is created before any file is written and later passed to waitForFiles
			// together with the names of the files written.
			WatchService wCurveTable = TrilogyManager.createWatchKey();

			Set<String> setFilePerFamiglie = new LinkedHashSet<>();

			ExportUtils2 ef = new  ExportUtils2(TrilogyManager.getCurrentInputFolder(), interfacciaOrario, tipoCodice, message -> messageSink(message.getMessage()));
			for (int idFamiglia : famiglieTimeInterval) {
				// A family that changes line at a halt or service point stops the whole
				// calculation.
				Integer idLocalitaCambioLinea = getCambiLineainHaltOService(idFamiglia);

				// controllo di non avere cambi linea in fermata (UIC405 non lo gestisce, ritorno errore)
				if (idLocalitaCambioLinea != null) {
					throw new UIC405Exception("Train group " + interfacciaOrario.getFamiglie().getDescrizione(idFamiglia) + " has a line change in halt or service station " + mapLocalita.get(idLocalitaCambioLinea).getDescrizione(tipoCodice));
				}

				try {
					Map<String, String> prestazioni = ParserPrestazioniMicro.stringToMap(interfacciaOrario.getFamiglie().getDatiCalcoloTDP(idFamiglia));
					DatiPrestazioneMicro datiPrestazioneMicro = ParserPrestazioniMicro.prestazioniDaMap(prestazioni);

					if (datiPrestazioneMicro == null) {
						datiPrestazioneMicro = new DatiPrestazioneMicro();
					}

					// Both values default to 100. A missing key makes Double.parseDouble throw
					// NullPointerException, which is ignored, so whatever was parsed before the
					// missing key is kept.
					double aderenza = 100.0;
					double prestazioneMax = 100.0;
					try {
						aderenza = Double.parseDouble(prestazioni.get("Aderenza"));
						prestazioneMax = Double.parseDouble(prestazioni.get("PrestazioneMax"));
					} catch (NullPointerException e) {}

					// A second performance set feeds the "Max" files, whose passage times later
					// give the minimum running times.
					DatiPrestazioneMicro datiPrestazioneMicroTM = new DatiPrestazioneMicro(prestazioneMax, aderenza);

					// Each direction with runs gets a normal and a Max file, and its route cut is
					// remembered; an export failure becomes a message naming the family.
					if (interfacciaOrario.getFamiglie().getNumeroCorse(idFamiglia) > 0) {
						try {
							DatiTaglioPercorso tp = ef.calcolaTaglioPercorso(idFamiglia, true, localitaDaCalcolare);

							setFilePerFamiglie.add(ef.scriviFilePatternFermataNormaleTagliato(idFamiglia, datiPrestazioneMicro, tp));
							setFilePerFamiglie.add(ef.scriviFilePatternFermataNormaleMaxTagliato(idFamiglia, datiPrestazioneMicroTM, tp));
							famiglieCalcolateDiretto.put(idFamiglia, tp);
						} catch (RuntimeException e) {
							throw new UIC405Exception(MessageFormat.format(testi.getString("UIC405.erroreRTCMicro"), MessageFormat.format(testi.getString("UIC405.erroreArea"), interfacciaOrario.getFamiglie().getDescrizione(idFamiglia))));
						}
					}
					if (interfacciaOrario.getFamiglie().getNumeroCorseSimmetrico(idFamiglia) > 0) {
						try {
							DatiTaglioPercorso tp = ef.calcolaTaglioPercorso(idFamiglia, false, localitaDaCalcolare);

							setFilePerFamiglie.add(ef.scriviFilePatternFermataInversoTagliato(idFamiglia, datiPrestazioneMicro, tp));
							setFilePerFamiglie.add(ef.scriviFilePatternFermataInversoMaxTagliato(idFamiglia, datiPrestazioneMicroTM, tp));
							famiglieCalcolateInverso.put(idFamiglia, tp);
						} catch (RuntimeException e) {
							throw new UIC405Exception(MessageFormat.format(testi.getString("UIC405.erroreRTCMicro"), MessageFormat.format(testi.getString("UIC405.erroreArea"), interfacciaOrario.getFamiglie().getDescrizione(idFamiglia))));
						}
					}
				} catch (RuntimeException e) {
					throw new UIC405Exception(e.getMessage());
				}
			}

			List<WatcherResult> services;
			// With no files written there is nothing to wait for, and no result is read.
			if (!setFilePerFamiglie.isEmpty()) {
				services = TrilogyManager.waitForFiles(wCurveTable, setFilePerFamiglie);
			} else {
				services = new ArrayList<>();
			}

			// Exporter messages come first, then each failed result as descriptor and error; any
			// text at all aborts with the combined message.
			String errorMessage = "";
			for (String m : trenissimoMessageSink) {
				errorMessage += m == null ? "" : m + "\n";
			}

			for (WatcherResult wr : services) {
				if (!wr.isSuccess()) {
					errorMessage = errorMessage == null ? "" : errorMessage + "\n";
					errorMessage = errorMessage + wr.getTrainDescriptor() + ": " + wr.getErrorMessage();
				}
			}

			if (!errorMessage.isEmpty()) {
				throw new UIC405Exception(MessageFormat.format(testi.getString("UIC405.erroreRTCMicro"), errorMessage));
			}

			// Cancello la precedente lista
			mapMinRunningTimeDiretti.clear();
			// Only the families computed in this call keep minimum running times.
			mapMinRunningTimeInversi.clear();

			// Importa i tempi di lock e unlock
			ImportUtils im = new ImportUtils(TrilogyManager.getCurrentInputFolder(), interfacciaOrario);
			// Occupations are sorted with this comparator before slicing, because the slicing
			// below depends on that order.
			TempiOccupazioneEdgeComparator tempComparator = new TempiOccupazioneEdgeComparator();

			for (int idFamiglia : famiglieTimeInterval) {
				// Occupations are read only up to the family's last passage time. A family with an
				// empty passage list gets no entry, which later raises "Famiglia senza dati
				// transito calcolati".
				if (famiglieCalcolateDiretto.containsKey(idFamiglia)) {
					LinkedList<Integer> passaggiNormale = im.leggiPassaggiNormale(idFamiglia);
					if (passaggiNormale != null && !passaggiNormale.isEmpty()) {
						passaggiNormali.put(idFamiglia, passaggiNormale);
						LinkedList<TempiOccupazioneEdge> occupazioniNormale = im.leggiOccupazioniNormale(idFamiglia, passaggiNormale.getLast());
						Collections.sort(occupazioniNormale, tempComparator);
						occupazioniNormali.put(idFamiglia, occupazioniNormale);
					}

					LinkedList<Integer> passaggiNormaleMax = im.leggiPassaggiNormaleMax(idFamiglia);
					if (passaggiNormaleMax != null && !passaggiNormaleMax.isEmpty()) {
						mapMinRunningTimeDiretti.put(idFamiglia, passaggiNormaleMax);
					}
				}
				if (famiglieCalcolateInverso.containsKey(idFamiglia)) {
					LinkedList<Integer> passaggiInverso = im.leggiPassaggiInverso(idFamiglia);
					if (passaggiInverso != null && !passaggiInverso.isEmpty()) {
						passaggiInversi.put(idFamiglia, passaggiInverso);
						LinkedList<TempiOccupazioneEdge> occupazioniInverso = im.leggiOccupazioniInverso(idFamiglia, passaggiInverso.getLast());
						Collections.sort(occupazioniInverso, tempComparator);
						occupazioniInverse.put(idFamiglia, occupazioniInverso);
					}

					LinkedList<Integer> passaggiInversoMax = im.leggiPassaggiInversoMax(idFamiglia);
					if (passaggiInversoMax != null && !passaggiInversoMax.isEmpty()) {
						mapMinRunningTimeInversi.put(idFamiglia, passaggiInversoMax);
					}
				}
			}

		} catch (IOException | TrilogyException e) {
			e.printStackTrace(System.out);
			throw new UIC405Exception(MessageFormat.format(testi.getString("UIC405.erroreRTCMicro"), "error during reading/writing RTC files"));
		}

		int indexTratte = 0;
		for (Tratta tratta : tratte) {
			if (jDialogCaricamento != null) {
				// Progress covers 10 to 80 across the sections: with 5 sections, the third (index
				// 2) shows 10 + 140 / 5 = 38.
				jDialogCaricamento.setValue(10 + indexTratte * 70 / tratte.size());
			}
			IntertempiTratta it = new IntertempiTratta(tratta);
			intertempi.add(it);
			// One cut piece of route per family and direction that actually runs over this
			// section.
			HashMap<FamigliaDirezione, SpezzoneConsiderato> mappaSpezzoni = new HashMap<>();

			loop:
			for (int idFamiglia : famiglieTimeInterval) {
				Integer lunghezzaComposizione = interfacciaOrario.getFamiglie().getCambiComposizione(idFamiglia).get(0).getComposizione().getLunghezza();
				// The long-train pass drops families whose first composition has a known length no
				// longer than the threshold; unknown lengths are kept.
				if (considerazioniSuiTreniLunghi == true && lunghezzaComposizione != null && this.lunghezzaTreniLunghi != null && lunghezzaComposizione <= this.lunghezzaTreniLunghi) {
					continue loop;
				}
				LinkedList<DatiFamigliaPercorsoLocalita> famiglia = interfacciaOrario.getFamiglie().getFamigliaPercorsoLocalita(idFamiglia);

				if (famiglieCalcolateDiretto.containsKey(idFamiglia)) {
					LinkedList<Integer> pass = passaggiNormali.get(idFamiglia);
					if (pass == null) {
						throw new UIC405Exception("Famiglia senza dati transito calcolati #" + idFamiglia);
					}
					DatiTaglioPercorso tp = famiglieCalcolateDiretto.get(idFamiglia);

					// Creo lo spezzone che unisce i passaggi calcolati e la tratta
					SpezzoneConsiderato scDiretto = new SpezzoneConsideratoDiretto(famiglia, pass, tratta, tp, this.mapLocalita, this.mapArchi);
					// A piece with no start locality means the family does not cross this section
					// in that direction.
					if (scDiretto.getLocalitaInizio() == null) {
						// lo spezzone non è calcolabile
					} else {
						mappaSpezzoni.put(new FamigliaDirezione(idFamiglia, scDiretto.getSpezzonePercorso(), true), scDiretto);
					}
				}
				if (famiglieCalcolateInverso.containsKey(idFamiglia)) {
					LinkedList<Integer> pass = passaggiInversi.get(idFamiglia);
					if (pass == null) {
						throw new UIC405Exception("Famiglia senza dati transito calcolati #" + idFamiglia);
					}
					DatiTaglioPercorso tp = famiglieCalcolateInverso.get(idFamiglia);

					// Creo lo spezzone che unisce i passaggi calcolati e la tratta
					SpezzoneConsiderato scInverso = new SpezzoneConsideratoInverso(famiglia, pass, tratta, tp, this.mapLocalita, this.mapArchi);
					if (scInverso.getLocalitaFine() == null) {
						// lo spezzone non è calcolabile
					} else {
						// Inverse pieces also need non-negative planned and calculated start
						// times; otherwise a message is printed and the piece is dropped.
						if (scInverso.getTempoPianificatoStazioneInizio() >= 0 && scInverso.getTempoCalcolatoStazioneInizio() >= 0) {
							mappaSpezzoni.put(new FamigliaDirezione(idFamiglia, scInverso.getSpezzonePercorso(), false), scInverso);
						} else {
							System.out.println("TODO: errore non gestito, non dovrebbe succedere mai: scInverso.tempoBaseInizio<0");
						}
					}
				}
			}

			// In questa mappa alimento solo i treni che hanno occupazioni non vuote.
			HashMap<FamigliaDirezione, LinkedList<TempiOccupazioneEdge>> tempoOccupazioneFamigliaDirezione = new HashMap<FamigliaDirezione, LinkedList<TempiOccupazioneEdge>>();
			for (FamigliaDirezione fd : mappaSpezzoni.keySet()) {

				SpezzoneConsiderato sc = mappaSpezzoni.get(fd);
				// The run count is recorded for every piece, even one whose occupations turn out
				// to be missing.
				it.addNumeroCorse(fd, fd.calcolaNumeroCorse(interfacciaOrario, timeInterval));

				LinkedList<TempiOccupazioneEdge> tempiCompleti;
				if (fd.isDirezioneNormale()) {
					tempiCompleti = occupazioniNormali.get(fd.getIDFamiglia());
				} else {
					tempiCompleti = occupazioniInverse.get(fd.getIDFamiglia());
				}

				if (tempiCompleti != null) {
					LinkedList<TempiOccupazioneEdge> tempiSpezzone = tempoOccupazioneFamigliaDirezione.get(fd);
					if (tempiSpezzone == null) {
						tempiSpezzone = new LinkedList<TempiOccupazioneEdge>();
						tempoOccupazioneFamigliaDirezione.put(fd, tempiSpezzone);
					}
					boolean dopoInizio = false;
					for (TempiOccupazioneEdge tt : tempiCompleti) {
						// Keeps occupations from the first one that locks or unlocks at or after
						// the piece's calculated start, up to and including the first that locks
						// at or after its calculated end.
						if (tt.getTempoLock() >= sc.getTempoCalcolatoStazioneInizio() || tt.getTempoUnlock() >= sc.getTempoCalcolatoStazioneInizio()) {
							dopoInizio = true;
						}
						if (dopoInizio) {
							tempiSpezzone.add(tt);
						}
						if (tt.getTempoLock() >= sc.getTempoCalcolatoStazioneFine()) {	// fine spezzone
							break;		// exit for
						}
					}
				} else {
					// Provo a capire se doveva esserci ma non è stato calcolato
					if (interfacciaOrario.getFamiglie().getNumeroCorse(fd.getIDFamiglia()) > 0 && fd.isDirezioneNormale()) {
						// Missing occupations are only printed, and the pair takes no part in the
						// headways.
						System.out.println("Famiglia " + fd.getIDFamiglia() + " senza occupazioni?");
					}
					if (interfacciaOrario.getFamiglie().getNumeroCorseSimmetrico(fd.getIDFamiglia()) > 0 && fd.isDirezioneNormale() == false) {
						System.out.println("Famiglia " + fd.getIDFamiglia() + " senza occupazioni?");
					}
				}
			}

			// Calcolo gli intertempi famiglia-direzione per ogni binario della tratta
			for (FamigliaDirezione fd1 : tempoOccupazioneFamigliaDirezione.keySet()) {
				// Every ordered pair is computed, including a family-direction with itself, which
				// gives the headway between two of its own runs.
				for (FamigliaDirezione fd2 : tempoOccupazioneFamigliaDirezione.keySet()) {

					Integer minutiTraFD = calcolaIntertempoFamigliaDirezione(fd1, fd2, tempoOccupazioneFamigliaDirezione, mappaSpezzoni);

					// Without a headway, the aggregated format stores -1; any other format stops
					// with an error naming the section and both families.
					if (minutiTraFD == null) {
						if (this.autoTTOutputFormat) {
							it.addHeadway(fd1, fd2, -1);
						} else {
							String errore = MessageFormat.format(testi.getString("UIC405.erroreHeadways"), tratta.toString(), interfacciaOrario.getFamiglie().getDescrizione(fd1.getIDFamiglia()), interfacciaOrario.getFamiglie().getDescrizione(fd2.getIDFamiglia()));
							throw new UIC405Exception(errore);
						}
					} else {
						it.addHeadway(fd1, fd2, minutiTraFD);
					}
				}
			}

			indexTratte++;
		}
		return intertempi;
	}

	/**
	 * Returns the first halt or service point, skipping the first and last route entries, where
	 * the edge entering it and the edge leaving it are on different lines; returns null if there
	 * is none. Objects.equals makes a null line against a non-null one count as a change.
	 */
	Integer getCambiLineainHaltOService(int idFamiglia) {
		DatiFamigliaPercorsoLocalita dfpl_prec = null;
		LinkedList<DatiFamigliaPercorsoLocalita> famiglia = interfacciaOrario.getFamiglie().getFamigliaPercorsoLocalita(idFamiglia);
		for (DatiFamigliaPercorsoLocalita dfpl : famiglia) {
			if (dfpl_prec != null) {		// se no salto la partenza
				if (dfpl.datiFamigliaPercorsoArco != null		// se no salto l'arrivo
						&& (mapLocalita.get(dfpl.idLocalita).getTipo().isFermata() || mapLocalita.get(dfpl.idLocalita).getTipo().isOther())) {	// solo per fermate commerciali e di servizio
					Integer idLineaStart = mapArchi.get(dfpl_prec.datiFamigliaPercorsoArco.idArco).idLinea;
					Integer idLineaEnd = mapArchi.get(dfpl.datiFamigliaPercorsoArco.idArco).idLinea;
					if (!Objects.equals(idLineaStart, idLineaEnd)) {			// uso questa funzione per il null check
						// cambio di linea in fermata
						return dfpl.idLocalita;
					}
				}
			}
			dfpl_prec = dfpl;
		}
		return null;
	}

	/**
	 * Calcolo intertempo tra due coppie Famiglia-direzione grazie al tempo in
	 * cui le occupazioni avvengono sull'arco.
	 * @param famigliaDirezione1
	 * @param famigliaDirezione2
	 * @param mapTempiSpezzone
	 * @param mapSpezzoneCalcolato
	 * @return l'intertempo, o null se non trovato
	 */
	static Integer calcolaIntertempoFamigliaDirezione(FamigliaDirezione famigliaDirezione1, FamigliaDirezione famigliaDirezione2, HashMap<FamigliaDirezione, LinkedList<TempiOccupazioneEdge>> mapTempiSpezzone,
			HashMap<FamigliaDirezione, SpezzoneConsiderato> mapSpezzoneCalcolato)
	{
		// Both pieces must exist for the pair, since their calculated start times are subtracted
		// below.
		LinkedList<TempiOccupazioneEdge> tempiFamigliaDirezione1 = mapTempiSpezzone.get(famigliaDirezione1);
		LinkedList<TempiOccupazioneEdge> tempiFamigliaDirezione2 = mapTempiSpezzone.get(famigliaDirezione2);
		SpezzoneConsiderato spezzone1 = mapSpezzoneCalcolato.get(famigliaDirezione1);
		SpezzoneConsiderato spezzone2 = mapSpezzoneCalcolato.get(famigliaDirezione2);


		// a partire da ZERO, con passi di 100, poi 10, poi 1
		boolean conflictPT = true;
		// The search starts at offset 0 with a step of 100, then 10, then 1.
		int intertempoMinuti = 0;
		// Doubles as the step selector: 3 means steps of 100, 2 steps of 10, 1 steps of 1, and 0
		// ends the loop.
		int archiAdiacentiDisponibili = 3;

		// Tolgo il tempo di entrata nello spezzone

		// inizializzo prima la mappa con le occupazioni del primo treno
		Set<TempiOccupazioneEdge> edgeInUseTreno1 = new LinkedHashSet<>();
		// Occupation times are made relative to each piece's calculated start, so the offset
		// measures the gap between the two trains entering the section. The copies carry marker 1
		// here and 2 below.
		for (TempiOccupazioneEdge te : tempiFamigliaDirezione1) {
			TempiOccupazioneEdge nuovoTempi = new TempiOccupazioneEdge(te.getEdgeID(), te.getIDLocalita(), 1);
			nuovoTempi.setTempoLock(te.getTempoLock() - spezzone1.getTempoCalcolatoStazioneInizio());
			nuovoTempi.setTempoUnlock(te.getTempoUnlock() - spezzone1.getTempoCalcolatoStazioneInizio());
			edgeInUseTreno1.add(nuovoTempi);
		}

		// inizializzo con i tempi del secondo treno
		Map<String, TempiOccupazioneEdge> edgeInUseTreno2 = new HashMap<>();
		for (TempiOccupazioneEdge te : tempiFamigliaDirezione2) {
			TempiOccupazioneEdge nuovoTempi = new TempiOccupazioneEdge(te.getEdgeID(), te.getIDLocalita(), 2);
			nuovoTempi.setTempoLock(te.getTempoLock() - spezzone2.getTempoCalcolatoStazioneInizio());
			nuovoTempi.setTempoUnlock(te.getTempoUnlock() - spezzone2.getTempoCalcolatoStazioneInizio());
			// Keyed by edge id, so if the second train occupies an edge more than once, only its
			// last occupation in list order is kept.
			edgeInUseTreno2.put(te.getEdgeID(), nuovoTempi);
		}


		// Avanzo l'intertempo finche' ci sono conflitti, poi torno indietro di un passo e riduco il passo
		while (conflictPT && archiAdiacentiDisponibili > 0) {

			// Sposto il secondo treno dell'intertempo corrente
			for (TempiOccupazioneEdge t : edgeInUseTreno2.values()) {
				// setDiff applies the current offset to each of the second train's occupations
				// before the conflict check.
				t.setDiff(intertempoMinuti);
			}

			// per controllare compatibilità
			conflictPT = cercaConflittoCoppiaTreni(edgeInUseTreno1, edgeInUseTreno2);

			// While conflicts last, the offset grows by the current step; at the first free
			// offset, the search steps back one step and refines. A conflict up to 136 ends at
			// 137: 0 and 100 conflict, 200 is free, then from 100 by tens up to 140, back to 130,
			// then by ones up to 137.
			if (conflictPT) {
				switch (archiAdiacentiDisponibili) {
				case 3:		// passo 100
					intertempoMinuti += 100;
					break;
				case 2:		// passo 10
					intertempoMinuti += 10;
					break;
				case 1:		// passo 1
					intertempoMinuti += 1;
					break;
				default:
					return null;
				}
			}else {
				switch (archiAdiacentiDisponibili) {
				case 3:
					// riparte con aumento di precisione
					archiAdiacentiDisponibili = 2;
					intertempoMinuti -= 100;
					conflictPT = true;
					break;
				case 2:
					// riparte con aumento di precisione
					archiAdiacentiDisponibili = 1;
					intertempoMinuti -= 10;
					conflictPT = true;
					break;
				case 1:
					// esco
					archiAdiacentiDisponibili = 0;
					break;
				default:
					return null;
				}
			}
		}

		// When the two pieces share no edge, every offset is free, so the search ends at -110 and
		// null is returned.
		if (intertempoMinuti >= 0) {
			return intertempoMinuti;
		} else {
			return null;
		}
	}

	/**
	 * Returns true as soon as one shared edge has overlapping intervals for the two copies, with
	 * both ends inclusive: [10,20] and [20,30] conflict, while [10,19] and [20,30] do not.
	 */
	static boolean cercaConflittoCoppiaTreni(Set<TempiOccupazioneEdge> edgeInUseTreno1, Map<String, TempiOccupazioneEdge> edgeInUseTreno2) {

		// controllo valutando tutti gli archi del treno 1 se sono liberi per l'istante di tempo in cui passa il treno 2
		for (TempiOccupazioneEdge tpm1 : edgeInUseTreno1) {
			TempiOccupazioneEdge tpm2 = edgeInUseTreno2.get(tpm1.getEdgeID());
			if (tpm2 != null) {
				// Occupations carrying the same marker are never compared.
				if (tpm1.getIDFamiglia() != tpm2.getIDFamiglia()) {		// se fosse lo stesso treno ovviamente si incrocia su tutti gli archi
					if (tpm1.getTempoLock() >= tpm2.getTempoLock()) {
						if(tpm1.getTempoLock() <= tpm2.getTempoUnlock()) {
							return true;
						}
					}
					else {
						if(tpm1.getTempoUnlock() >= tpm2.getTempoLock()) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Deletes every file below the given path and leaves the directories; a missing path is
	 * ignored, and a file that cannot be deleted raises IOException.
	 */
	static void deleteRecursive(File file) throws IOException {
		if (!file.exists()) {
			return;
		}
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (File f : files) {
				deleteRecursive(f);
			}
		}
		// le cartelle non vengono cancellate
		if (!file.isDirectory() && !file.delete()) {
			throw new IOException("File cannot be deleted: " + file);
		}
	}

	/**
	 * Gives each edge of every section a capacity from its mean headway, and lowers the group
	 * results to the minimum capacity per direction. Capacity is duration / (mean + buffer × mean
	 * + margin × tracks × 60): 3600 s, mean 180, bufferD 0.2, margin 1 and one track give 3600 /
	 * 276 ≈ 13.04.
	 */
	private Map<IDatiArco, Double> calcolaCapacita(Set<IntertempiTratta> itCorti, Set<IntertempiTratta> itLunghi, double bufferS, double bufferD, double supplemento) {

		// Mappo quanti binari sono presenti nelle singole tratte
		Map<Tratta, Integer> numeroGrafiPerTratta = new HashMap<>();
		for (Set<Tratta> t : this.gruppiArco) {
			for (Tratta tratta : t) {
				// A paired single-track section counts the whole group size; a one-direction
				// section counts half of it, so a double-track group of two sections gives 1 track
				// each.
				if (!tratta.getArchiDritti().isEmpty() && !tratta.getArchiInversi().isEmpty()) {
					numeroGrafiPerTratta.put(tratta, t.size());
				} else {
					numeroGrafiPerTratta.put(tratta, (t.size() / 2));
				}
			}
		}

		Map<IDatiArco, Double> capacitaGruppi = new HashMap<>();

		// Calcolo l'intertempo medio per capacità
		for (IntertempiTratta itCorto : itCorti) {
			IntertempiTratta itLungo = cercaIntertempoLungoCorrispondente(itCorto.getTratta(), itLunghi);
			double intertempoMedio = calcolaIntertempoMedio(itCorto, itLungo);
			Integer numeroBinari = numeroGrafiPerTratta.get(itCorto.getTratta());

			// Sections without a positive mean headway or without a group get no capacity.
			if (intertempoMedio > 0 && numeroBinari != null) {
				RisultatoArco r = this.mapRisultatoArco.get(itCorto.getTratta());
				Double capacita;
				if (itCorto.isDoppioBinario()) {
					// The group keeps the lowest capacity of its sections for each direction the
					// section belongs to; single track sets both directions from one bufferS
					// value.
					capacita = (timeInterval.getSecondiDurata() / (intertempoMedio + (bufferD * intertempoMedio) + (supplemento * numeroBinari * 60)));
					if (r.doesRaggruppamentoABContainTratta(itCorto.getTratta())) {
						r.capacitaAB = Math.min(capacita, r.capacitaAB);
					}
					if (r.doesRaggruppamentoBAContainTratta(itCorto.getTratta())) {
						r.capacitaBA = Math.min(capacita, r.capacitaBA);
					}
				} else {
					capacita = (timeInterval.getSecondiDurata() / (intertempoMedio + (bufferS * intertempoMedio) + (supplemento * numeroBinari * 60)));
					r.capacitaAB = Math.min(capacita, r.capacitaAB);
					r.capacitaBA = Math.min(capacita, r.capacitaBA);
				}
				for (IDatiArco a : itCorto.getTratta().getArchiDritti()) {
					capacitaGruppi.put(a, capacita);
				}
				for (IDatiArco a : itCorto.getTratta().getArchiInversi()) {
					capacitaGruppi.put(a, capacita);
				}
			}
		}

		return capacitaGruppi;
	}

	/**
	 * Returns the first long-train entry that shares any straight edge or any inverse edge with
	 * the section, or null when none does.
	 */
	private IntertempiTratta cercaIntertempoLungoCorrispondente(Tratta tratta, Set<IntertempiTratta> itLunghi) {
		for (IntertempiTratta it : itLunghi) {
			if (Collections.disjoint(tratta.getArchiDritti(), it.getTratta().getArchiDritti()) && Collections.disjoint(tratta.getArchiInversi(), it.getTratta().getArchiInversi())) {
			} else {
				return it;
			}
		}
		return null;
	}

	/**
	 * Weights each pair's headway by the product of the two run counts, and uses the long-train
	 * headway for the same pair when one exists. Pairs of 120 with weight 2×2 and 200 with weight
	 * 2×1 give (480 + 400) / 6 ≈ 146.7; -1 means no input or zero weight.
	 */
	private double calcolaIntertempoMedio(IntertempiTratta it, IntertempiTratta itLungo) {
		if (it == null) {
			return -1.0;
		}

		double totale = 0d;
		double tempoTotale = 0d;
		for (Entry<CoppiaFamigliaDirezione, Integer> e1 : it.getHeadways().entrySet()) {
			CoppiaFamigliaDirezione fd = e1.getKey();
			Integer tempo = e1.getValue();
			// A family-direction with no recorded run count weighs 0 and drops out of the mean.
			int f1 = it.getNumeroCorse().getOrDefault(fd.getFamigliaDirezione1(), 0);
			int f2 = it.getNumeroCorse().getOrDefault(fd.getFamigliaDirezione2(), 0);
			Integer tempoTranciaPonderato = tempo;
			if (itLungo != null && itLungo.getHeadways() != null) {
				for (Entry<CoppiaFamigliaDirezione, Integer> e2 : itLungo.getHeadways().entrySet()) {
					if (fd.equals(e2.getKey())) {
						tempoTranciaPonderato = e2.getValue();
					}
				}
			}

			totale += (f1 * f2 * tempoTranciaPonderato.intValue());
			tempoTotale += (f1 * f2);
		}

		if (tempoTotale > 0) {
			return (totale / tempoTotale);
		}

		return -1.0;
	}

	/**
	 * Copies the per-edge train counts of each section, and raises its group's AB and BA counts to
	 * the highest count found on the straight and inverse edges.
	 */
	private Map<IDatiArco, Integer> calcolaTreniPerArco(Set<IntertempiTratta> itCorti) {
		//Completo anche il risultato del raggruppamento
		Map<IDatiArco, Integer> treniPerArco = new HashMap<>();
		for (IntertempiTratta it : itCorti) {

			Tratta tratta = it.getTratta();
			RisultatoArco dr = this.mapRisultatoArco.get(tratta);

			Map<IDatiArco, Integer> treniTrancia = it.calcolaTreniPerArco(this.mapArchi);

			int treniAB = 0;
			int treniBA = 0;

			if (dr != null) {
				treniAB = dr.numeroTreniAB;
				treniBA = dr.numeroTreniBA;
			}

			for (Entry<IDatiArco, Integer> e : treniTrancia.entrySet()) {
				treniPerArco.put(e.getKey(), e.getValue());
				if (it.getTratta().getArchiDritti().contains(e.getKey())) {
					treniAB = Math.max(treniAB, e.getValue());
				}
				if (it.getTratta().getArchiInversi().contains(e.getKey())) {
					treniBA = Math.max(treniBA, e.getValue());
				}
			}

			if (dr != null) {
				dr.numeroTreniAB = Math.max(dr.numeroTreniAB, treniAB);
				dr.numeroTreniBA = Math.max(dr.numeroTreniBA, treniBA);
			}
		}

		return treniPerArco;
	}
	
	private void scriviIntertempi(Set<IntertempiTratta> intertempiTreniCorti) {
		try {
			PrintStream pw = new PrintStream(new BufferedOutputStream(new FileOutputStream(this.timesFile)));

			// One row per section and ordered family-direction pair, with the headway in the last
			// column.
			pw.println("From;To;Line name;Track type;Train group 1; Train group 2;Time [s]");

			for (IntertempiTratta it : intertempiTreniCorti) {
				Tratta tratta = it.getTratta();
				String localita1 = tratta.getLocalita1().getDescrizione(tipoCodice);
				String localita2 = tratta.getLocalita2().getDescrizione(tipoCodice);
				String nomeLinea = "-";
				Integer idLinea = tratta.getIDLinea();
				if (idLinea != null) {
					String linea = mapLinee.get(idLinea).getDescrizione(tipoCodice);
					if (linea != null) {
						nomeLinea = linea;
					}
				}
				// A section holding both directions comes from paired single-track edges; one
				// holding only one direction is double track.
				String trackType = "Single track";
				if (tratta.getArchiDritti().isEmpty() || tratta.getArchiInversi().isEmpty()) {
					trackType = "Double track";
				}

				// Sections whose ends have no description for the chosen code are left out; A
				// marks the normal direction, R the inverse.
				if (localita1 != null && localita2 != null) {		// solo localita' con descrizione
					for (Entry<CoppiaFamigliaDirezione, Integer> i : it.getHeadways().entrySet()) {
						FamigliaDirezione fd1 = i.getKey().getFamigliaDirezione1();
						FamigliaDirezione fd2 = i.getKey().getFamigliaDirezione2();
						String descrizioneFD1 = interfacciaOrario.getFamiglie().getDescrizione(fd1.getIDFamiglia());
						descrizioneFD1 += fd1.isDirezioneNormale() ? "A" : "R";
						String descrizioneFD2 = interfacciaOrario.getFamiglie().getDescrizione(fd2.getIDFamiglia());
						descrizioneFD2 += fd2.isDirezioneNormale() ? "A" : "R";
						int intertempoMinuti;
						if (i.getValue() == null) {
							intertempoMinuti = -1;
						} else {
							intertempoMinuti = i.getValue().intValue();
						}
						pw.println(localita1 + ";"
								+ localita2 + ";"
								+ nomeLinea + ";"
								+ trackType + ";"
								+ descrizioneFD1 + ";"
								+ descrizioneFD2 + ";"
								+ intertempoMinuti);
					}
				}
			}

			pw.close();
		} catch (Exception e) {
					e.printStackTrace();
		}
	}

	/**
	 * Splits each section's headways down to the single edges that both trains use, and aggregates
	 * them by edge, compositions, stop types and platforms. Every match goes to a debug file,
	 * while the aggregated, sorted records go to the times file and to the headways list.
	 */
	private void scriviIntertempiAutoTTFormat(Set<IntertempiTratta> itCorti) {

		try {

			//EXPORT IN DEBUG
			File f = new File(TrenoMain.baseDir + "UIC405Times_debug.txt");
			PrintStream pw = new PrintStream(new BufferedOutputStream(new FileOutputStream(f)));
			pw.println("From;To;Line name;Track type;Train group 1;Train group 2;Trainset 1;Trainset 2;Stop type from 1;Stop type to 1;Stop type from 2;Stop type to 2;Time [s]");


			// intertempi per arco, composizioni, tipi di passaggio e binari
			List<AutoTTHeadway> autoTTHeadways = new ArrayList<>();

			for (IntertempiTratta it : itCorti) {
				Tratta tratta = it.getTratta();
				String localita1 = tratta.getLocalita1().getDescrizione(tipoCodice);
				String localita2 = tratta.getLocalita2().getDescrizione(tipoCodice);
				String nomeLinea = "-";
				// nomeLinea keeps the last non-null line name seen among the section's edges so
				// far.
				for (IDatiArco a : Iterables.concat(tratta.getArchiDritti(), tratta.getArchiInversi())) {
					Integer idLinea = a.getIDLinea();
					if (idLinea != null) {
						String linea = mapLinee.get(idLinea).getDescrizione(tipoCodice);
						if (linea != null) {
							nomeLinea = linea;
						}
					}
					String trackType = a.getTipo().isFSB() ? "Single track" : "Double track";

					if (localita1 != null && localita2 != null) {		// solo localita' con descrizione
						for (Entry<CoppiaFamigliaDirezione, Integer> i : it.getHeadways().entrySet()) {
							FamigliaDirezione fd1 = i.getKey().getFamigliaDirezione1();
							FamigliaDirezione fd2 = i.getKey().getFamigliaDirezione2();
							String descrizioneFD1 = interfacciaOrario.getFamiglie().getDescrizione(fd1.getIDFamiglia());
							descrizioneFD1 += fd1.isDirezioneNormale() ? "A" : "R";
							String descrizioneFD2 = interfacciaOrario.getFamiglie().getDescrizione(fd2.getIDFamiglia());
							descrizioneFD2 += fd2.isDirezioneNormale() ? "A" : "R";
							if (i.getValue() == null) {
								continue;
							} else {
								int intertempoMinuti = i.getValue().intValue();
								LinkedList<DatiFamigliaPercorsoLocalita> percorso1 = interfacciaOrario.getFamiglie().getFamigliaPercorsoLocalita(fd1.getIDFamiglia());
								LinkedList<DatiFamigliaPercorsoLocalita> percorso2 = interfacciaOrario.getFamiglie().getFamigliaPercorsoLocalita(fd2.getIDFamiglia());

								// cerco gli archi in comune tra i due treni
								for (int ii = 0; ii < Math.abs(fd1.getDaPassaggio() - fd1.getAPassaggio()); ii++) {		// scandisco tratta 1
									// Passage numbers are 1-based, so route entry rda - 1 belongs
									// to passage rda. Going forward, the edge leaves entry rda -
									// 1; going back from passage 5 to 4, entry 3's inverse edge is
									// used. The defaults -1 and -2 can never match each other.
									int departureNode1 = -1;
									int rda1;
									int ade1;
									if (fd1.isDirezioneNormale()) {
										rda1 = fd1.getDaPassaggio() + ii;
										ade1 = rda1 + 1;
										if (percorso1.size() > rda1) {
											departureNode1 = percorso1.get(rda1 - 1).datiFamigliaPercorsoArco.idArco;			// edge 1 è normale
										}
									} else {
										rda1 = fd1.getDaPassaggio() - ii;
										ade1 = rda1 - 1;
										if (percorso1.size() > ade1) {
											departureNode1 = percorso1.get(ade1 - 1).datiFamigliaPercorsoArco.idArcoInverso;	// edge 1 è inverso
										}
									}


									for (int jj = 0; jj < Math.abs(fd2.getDaPassaggio() - fd2.getAPassaggio()); jj++) {		// scandisco tratta 2
										int arrivalNode2 = -2;
										int rda2;
										int ade2;
										if (fd2.isDirezioneNormale()) {
											rda2 = fd2.getDaPassaggio() + jj;
											ade2 = rda2 + 1;
											if (percorso2.size() > rda2) {
												arrivalNode2 = percorso2.get(rda2 - 1).datiFamigliaPercorsoArco.idArco;			// edge 2 è normale
											}
										} else {
											rda2 = fd2.getDaPassaggio() - jj;
											ade2 = rda2 - 1;
											if (percorso2.size() > ade2) {
												arrivalNode2 = percorso2.get(ade2 - 1).datiFamigliaPercorsoArco.idArcoInverso;	// edge 2 è inverso
											}
										}
										// Both trains use the same edge, so stop types, platforms
										// and compositions are read at each train's own passages
										// for that edge.
										if (departureNode1 == arrivalNode2) {

											TipoPassaggio tipoPassaggioF1Prev = getPassStop(percorso1.get(rda1 - 1));
											TipoPassaggio tipoPassaggioT1Prev = getPassStop(percorso1.get(ade1 - 1));
											TipoPassaggio tipoPassaggioF2Prev = getPassStop(percorso2.get(rda2 - 1));
											TipoPassaggio tipoPassaggioT2Prev = getPassStop(percorso2.get(ade2 - 1));
											int idArco = departureNode1;
											Integer idBinarioFrom1 = getIdBinarioStazione(percorso1.get(rda1 - 1), fd1.isDirezioneNormale());
											Integer idBinarioTo1 = getIdBinarioStazione(percorso1.get(ade1 - 1), fd1.isDirezioneNormale());

											Integer idBinarioFrom2 = getIdBinarioStazione(percorso2.get(rda2 - 1), fd2.isDirezioneNormale());
											Integer idBinarioTo2 = getIdBinarioStazione(percorso2.get(ade2 - 1), fd2.isDirezioneNormale());

											AutoTTHeadway h = new AutoTTHeadway(idArco,
													interfacciaOrario.getFamiglie().getCambioComposizione(fd1.getIDFamiglia(), rda1).getComposizione(),
													interfacciaOrario.getFamiglie().getCambioComposizione(fd2.getIDFamiglia(), rda2).getComposizione(),
													tipoPassaggioF1Prev, tipoPassaggioT1Prev, tipoPassaggioF2Prev, tipoPassaggioT2Prev,
													idBinarioFrom1, idBinarioFrom2, idBinarioTo1, idBinarioTo2);

											// equals and indexOf find an existing record with the
											// same key; the headway is added to it, and
											// getMaximumHeadway is written later.
											boolean insert = true;
											if (autoTTHeadways.indexOf(h) != -1) {
												// intertempo gia' presente, lo aggiorno
												h = autoTTHeadways.get(autoTTHeadways.indexOf(h));
												insert = false;
											}
											h.addHeadway(intertempoMinuti);
											if (insert) {
												autoTTHeadways.add(h);
											}

											DatiArco arco = mapArchi.get(idArco);
											// The composition for the debug line is read one
											// passage earlier when running in the inverse
											// direction.
											String composizioneTreno1 = interfacciaOrario.getFamiglie().getCambioComposizione(fd1.getIDFamiglia(), rda1 - (fd1.isDirezioneNormale() ? 0 : 1)).getComposizione().getDescrizione(tipoCodice);
											String composizioneTreno2 = interfacciaOrario.getFamiglie().getCambioComposizione(fd2.getIDFamiglia(), rda2 - (fd2.isDirezioneNormale() ? 0 : 1)).getComposizione().getDescrizione(tipoCodice);

											//EXPORT IN DEBUG
											pw.println(interfacciaOrario.getInfrastruttura().getLocalita().get(arco.idLocalitaProvenienza).getDescrizione(tipoCodice) + ";"
													+ interfacciaOrario.getInfrastruttura().getLocalita().get(arco.idLocalitaDestinazione).getDescrizione(tipoCodice) + ";"
													+ nomeLinea + ";"
													+ trackType + ";"
													+ descrizioneFD1 + ";"
													+ descrizioneFD2 + ";"
													+ composizioneTreno1 + ";"
													+ composizioneTreno2 + ";"
													+ tipoPassaggioF1Prev + ";"
													+ tipoPassaggioT1Prev + ";"
													+ tipoPassaggioF2Prev + ";"
													+ tipoPassaggioT2Prev + ";"
													+ intertempoMinuti);
										}
									}
								}
							}
						}
					}
				}
			}
			pw.close();

			Collections.sort(autoTTHeadways);

			//EXPORT FILE
			PrintStream pw1 = new PrintStream(new BufferedOutputStream(new FileOutputStream(this.timesFile)));
			// A platform column and its separator are written only when the platform id is not
			// null.
			pw1.println("From;To;Line name;Track type;Trainset 1;Trainset 2;Stop type from 1;Stop type to 1;Stop type from 2;Stop type to 2;Time [s]");
			for (AutoTTHeadway h : autoTTHeadways) {
				DatiArco arco = mapArchi.get(h.getIdArco());
				pw1.println(interfacciaOrario.getInfrastruttura().getLocalita().get(arco.idLocalitaProvenienza).getDescrizione(tipoCodice) + ";"
						+ interfacciaOrario.getInfrastruttura().getLocalita().get(arco.idLocalitaDestinazione).getDescrizione(tipoCodice) + ";"
						+ (arco.idLinea == null ? "" : interfacciaOrario.getInfrastruttura().getLineaById(arco.idLinea).getDescrizione(tipoCodice)) + ";"
						+ arco.getTipo().getTipo() + ";"
						+ h.getComposizione1().getDescrizione(tipoCodice) + ";"
						+ h.getComposizione2().getDescrizione(tipoCodice) + ";"
						+ h.getTipoPassaggioFrom1().toCSV() + ";"
						+ h.getTipoPassaggioTo1().toCSV() + ";"
						+ h.getTipoPassaggioFrom2().toCSV() + ";"
						+ h.getTipoPassaggioTo2().toCSV() + ";"
						+ (h.getIdBinarioProvenienza1() == null ? "" : h.getIdBinarioProvenienza1() + ";")
						+ (h.getIdBinarioProvenienza2() == null ? "" : h.getIdBinarioProvenienza2() + ";")
						+ (h.getIdBinarioDestinazione1() == null ? "" : h.getIdBinarioDestinazione1() + ";")
						+ (h.getIdBinarioDestinazione2() == null ? "" : h.getIdBinarioDestinazione2() + ";")
						+ h.getMaximumHeadway());

				headways.add(new Headway(
						arco.idArco,
						h.getComposizione1().getID(),
						h.getComposizione2().getID(),
						h.getTipoPassaggioFrom1(),
						h.getTipoPassaggioFrom2(),
						h.getTipoPassaggioTo1(),
						h.getTipoPassaggioTo2(),
						h.getIdBinarioProvenienza1(),
						h.getIdBinarioProvenienza2(),
						h.getIdBinarioDestinazione1(),
						h.getIdBinarioDestinazione2(),
						h.getMaximumHeadway()
				));
			}
			pw1.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any passage that is not a transit counts as a stop.
	 */
	private static TipoPassaggio getPassStop(DatiFamigliaPercorsoLocalita d1) {
		return (d1.tipoPassaggio.isTransito() ? TipoPassaggio.TRANSITO : TipoPassaggio.FERMATA);
	}

	/**
	 * Rebuilds the section model from the given groups, then reads a results file written by
	 * scriviRisultatiUICRes and applies each row's train counts, capacities and usages to its
	 * edges and groups. Bad rows are logged and skipped; an I/O or runtime error ends reading and
	 * is printed.
	 */
	void caricaRisultati(Collection<Raggruppamento> raggruppamenti, File fileResults, ParserLogFrame2 parserlogframe) {
		// Costruisco il modello dai raggruppamenti, poi leggo i risultati da file
		try {
			// Empty result maps replace any previous ones before the model is rebuilt.
			this.raggruppamenti = raggruppamenti;
			this.mapArcoCapacita = new HashMap<>();
			this.mapArcoTreni = new HashMap<>();
			mapRisultatoArco = new HashMap<>();
			HashSet<Integer> tutteLeFamiglie = new LinkedHashSet<>();

			if (this.costruisciRaggruppamentiDefault) {
				tutteLeFamiglie.addAll(setFamiglie);
			} else {

				for (int idFamiglia : setFamiglie) {
					if (interfacciaOrario.getFamiglie().isValidFamiglia(idFamiglia)
							&& interfacciaOrario.getFiltroCollezioni().isCollezioneAttiva(interfacciaOrario.getFamiglie().getCollezioneFamiglia(idFamiglia))) {
						LinkedList<DatiFamigliaPercorsoLocalita> lista = interfacciaOrario.getFamiglie().getFamigliaPercorsoLocalita(idFamiglia);
						boolean rientraInRaggruppamento = false;
						for (DatiFamigliaPercorsoLocalita dfpl : lista) {
							if (dfpl.datiFamigliaPercorsoArco != null) {

								for (Raggruppamento r : raggruppamenti) {
									if (r.contieneArco(dfpl.datiFamigliaPercorsoArco.idArco) || r.contieneArco(dfpl.datiFamigliaPercorsoArco.idArcoInverso)) {
										rientraInRaggruppamento = true;
									}
								}
							}
						}
						if (rientraInRaggruppamento) {
							tutteLeFamiglie.add(idFamiglia);
						}
					}
				}
			}

			if (this.jDialogCaricamento != null) {
				jDialogCaricamento.setValue(5);
			}

			// Costruisco il modello di infrastruttura
			elaboraModelloInfrastruttura(tutteLeFamiglie);

			if (this.jDialogCaricamento != null) {
				jDialogCaricamento.setValue(10);
			}

			// Both edge-to-section maps are rebuilt from the model, as run does after computing.
			this.mapArcoArchiCorti = new HashMap<>();
			if (this.trattePerTreniCorti != null) {
				for (Tratta tratta : this.trattePerTreniCorti) {
					for (IDatiArco a : tratta.getArchiDritti()) {
						mapArcoArchiCorti.put(a, tratta);
					}
					for (IDatiArco a : tratta.getArchiInversi()) {
						mapArcoArchiCorti.put(a, tratta);
					}
				}
			}

			this.mapArcoArchiLunghi = new HashMap<>();
			if (this.trattePerTreniLunghi != null) {
				for (Tratta tratta : this.trattePerTreniLunghi) {
					for (IDatiArco a : tratta.getArchiDritti()) {
						mapArcoArchiLunghi.put(a, tratta);
					}
					for (IDatiArco a : tratta.getArchiInversi()) {
						mapArcoArchiLunghi.put(a, tratta);
					}
				}
			}
		} catch (UIC405Exception e) {
			Dialogs.showMessageWithType(null, e.getMessage(), "", JOptionPane.WARNING_MESSAGE);
			return;
		}

		try (BufferedReader br = new BufferedReader(new FileReader(fileResults))) {

			// skip della riga di intestazione
			br.readLine();

			String line;
			boolean caricatiParametri = false;

			while ((line = br.readLine()) != null) {
				String[] values = line.split(";");

				// String.split drops trailing empty fields, so a row ending in empty columns
				// counts fewer than 17 and is skipped.
				if (values.length != 17) {
					String messaggio = "Wrong number of elements (found " + values.length + ", expecting 17), skipping row: " + line;
					writeLog(parserlogframe, messaggio);
				} else {
					// Stations and lines are matched by their description under the chosen code,
					// and the first match wins.
					Optional<DatiLocalita> localita1 = mapLocalita.values().stream()
							.filter(l -> Objects.equals(l.getDescrizione(tipoCodice), values[0]))
							.findFirst();
					if (localita1 == null || !localita1.isPresent()) {
						String messaggio = "From station name " + values[0] + " not found, skipping row: " + line;
						writeLog(parserlogframe, messaggio);
						continue;
					}
					Optional<DatiLocalita> localita2 = mapLocalita.values().stream()
							.filter(l -> Objects.equals(l.getDescrizione(tipoCodice), values[1]))
							.findFirst();
					if (localita2 == null || !localita2.isPresent()) {
						String messaggio = "To station name " + values[1] + " not found, skipping row: " + line;
						writeLog(parserlogframe, messaggio);
						continue;
					}
					Optional<DatiLinea> linea = mapLinee.values().stream()
							.filter(l -> Objects.equals(l.getDescrizione(tipoCodice), values[2]))
							.findFirst();
					if (linea == null || !linea.isPresent()) {
						String messaggio = "Line name " + values[2] + " not found, skipping row: " + line;
						writeLog(parserlogframe, messaggio);
						continue;
					}
					// The numeric parsers return an empty Optional for "-" and null for
					// unparseable text; only null rejects the row.
					Optional<Integer> trainAB = parseInt(values[4]);
					if (trainAB == null || !trainAB.isPresent()) {		// obbligatorio
						String messaggio = "Cannot parse TrainAB value " + values[4] + " to integer, skipping row: " + line;
						writeLog(parserlogframe, messaggio);
						continue;
					}
					Optional<Double> capacityAB = parseDouble(values[5]);
					if (capacityAB == null || !capacityAB.isPresent()) {		// obbligatorio
						String messaggio = "Cannot parse CapacityAB value " + values[5] + " to double, skipping row: " + line;
						writeLog(parserlogframe, messaggio);
						continue;
					}
					Optional<Double> usageAB = parseDouble(values[6]);
					if (usageAB == null || !usageAB.isPresent()) {		// obbligatorio
						String messaggio = "Cannot parse UsageAB value " + values[6] + " to double, skipping row: " + line;
						writeLog(parserlogframe, messaggio);
						continue;
					}
					Optional<Integer> trainBA = parseInt(values[7]);
					if (trainBA == null || !trainBA.isPresent()) {		// obbligatorio
						String messaggio = "Cannot parse TrainBA value " + values[7] + " to integer, skipping row: " + line;
						writeLog(parserlogframe, messaggio);
						continue;
					}
					Optional<Double> capacityBA = parseDouble(values[8]);
					if (capacityBA == null || !capacityBA.isPresent()) {		// obbligatorio
						String messaggio = "Cannot parse CapacityBA value " + values[8] + " to double, skipping row: " + line;
						writeLog(parserlogframe, messaggio);
						continue;
					}
					Optional<Double> usageBA = parseDouble(values[9]);
					if (usageBA == null || !usageBA.isPresent()) {		// obbligatorio
						String messaggio = "Cannot parse UsageBA value " + values[9] + " to double, skipping row: " + line;
						writeLog(parserlogframe, messaggio);
						continue;
					}
					// The date, begin hour and timespan become the time interval, and only the
					// first valid row sets the interval, buffers and margin.
					Date data = parseDate(values[10]);
					if (data == null) {		// obbligatorio
						String messaggio = "Cannot parse date " + values[10] + ", skipping row: " + line;
						writeLog(parserlogframe, messaggio);
						continue;
					}
					Optional<Integer> ora = parseInt(values[11]);
					if (ora == null || !ora.isPresent()) {		// obbligatorio
						String messaggio = "Cannot parse Begin Hour value " + values[11] + " to integer, skipping row: " + line;
						writeLog(parserlogframe, messaggio);
						continue;
					}
					Optional<Integer> intervallo = parseInt(values[12]);
					if (intervallo == null || !intervallo.isPresent()) {		// obbligatorio
						String messaggio = "Cannot parse Timespan value " + values[12] + " to integer, skipping row: " + line;
						writeLog(parserlogframe, messaggio);
						continue;
					}
					Optional<Double> bufferS = parseDouble(values[13]);
					if (bufferS == null || !bufferS.isPresent()) {		// obbligatorio
						String messaggio = "Cannot parse Single track buffer value " + values[13] + " to double, skipping row: " + line;
						writeLog(parserlogframe, messaggio);
						continue;
					}
					Optional<Double> bufferD = parseDouble(values[14]);
					if (bufferD == null || !bufferD.isPresent()) {		// obbligatorio
						String messaggio = "Cannot parse Double track buffer value " + values[14] + " to double, skipping row: " + line;
						writeLog(parserlogframe, messaggio);
						continue;
					}
					Optional<Double> supplemento = parseDouble(values[15]);
					if (supplemento == null || !supplemento.isPresent()) {		// obbligatorio
						String messaggio = "Cannot parse Section margin value " + values[15] + " to double, skipping row: " + line;
						writeLog(parserlogframe, messaggio);
						continue;
					}

					// il nome dello scenario non viene usato
					String trdScenario = values[16].trim();

					// dati validi
					if (!caricatiParametri) {
						// carico i parametri generali solo dalla prima riga valida
						this.timeInterval = this.trenoBase.scenario.timeIntervalForDateAndHours(data, ora.get(), intervallo.get());
						this.bufferS = bufferS.get().doubleValue();
						this.bufferD = bufferD.get().doubleValue();
						this.supplemento = supplemento.get().doubleValue();
						caricatiParametri = true;
					}

					// Returns the straight and inverse edges of the line between the two stations,
					// or null when no run of edges connects them.
					Pair<List<IDatiArco>, List<IDatiArco>> archi = getArchiDirettiInversiTratta(localita1.get().idLocalita, localita2.get().idLocalita, linea.get().getID());

					if (archi == null) {
						String messaggio = "Cannot find a path from " + localita1.get().getDescrizione(tipoCodice) + " to " + localita2.get().getDescrizione(tipoCodice) + " along line " + linea.get().getDescrizione(tipoCodice) + ", skipping row: " + line;
						writeLog(parserlogframe, messaggio);
						continue;
					}

					// Each edge gets its direction's capacity when one is present, and its train
					// count.
					for (IDatiArco a : archi.getFirst()) {
						// imposta per l'arco singolo
						if (capacityAB.isPresent()) {		// puo essere vuoto
							this.mapArcoCapacita.put(a, capacityAB.get());
						}
						this.mapArcoTreni.put(a, trainAB.get());
					}

					for (IDatiArco a : archi.getSecond()) {
						// imposta per l'arco singolo
						if (capacityBA.isPresent()) {		// puo essere vuoto
							this.mapArcoCapacita.put(a, capacityBA.get());
						}
						this.mapArcoTreni.put(a, trainBA.get());
					}

					// costruisco la tratta nel verso degli archi dritti
					Tratta tratta;
					// The section is oriented so that its straight list holds DN edges.
					if (archi.getFirst().iterator().next().getUsoArco() == IDatiArco.UsoArco.DN) {
						tratta = new Tratta(localita1.get(), localita2.get(), archi.getFirst(), archi.getSecond());
					} else {
						tratta = new Tratta(localita2.get(), localita1.get(), archi.getSecond(), archi.getFirst());
					}

					// risultati dei raggruppamenti contenuti nella tratta
					List<RisultatoArco> listaRA = getRisultatiArco(tratta);
					// The row is skipped when no group section lies entirely within the edges of
					// this section.
					if (listaRA.isEmpty()) {
						System.err.println("Cannot apply results to infra for section " + tratta);
						getRisultatiArco(tratta);
						continue;
					}

					for (RisultatoArco ra : listaRA) {
						ra.numeroTreniAB = trainAB.get();
						ra.numeroTreniBA = trainBA.get();
						if (capacityAB.isPresent()) {		// puo essere vuoto
							ra.capacitaAB = capacityAB.get();
						}
						if (capacityBA.isPresent()) {		// puo essere vuoto
							ra.capacitaBA = capacityBA.get();
						}

						// Double track divides each direction's trains by its own capacity. Single
						// track adds both directions: 10 + 8 trains over capacity 30 give 60%.
						if (ra.isDoubleTrack()) {
							if (capacityAB.isPresent()) {
								ra.utilizzoAB = trainAB.get().intValue() * 100.0 / capacityAB.get();
							}
							if (capacityBA.isPresent()) {
								ra.utilizzoBA = trainBA.get().intValue() * 100.0 / capacityBA.get();
							}
						} else {
							// binario singolo: sommo i treni delle due direzioni
							if (capacityAB.isPresent()) {
								ra.utilizzoAB = 100.0 * (trainAB.get() + trainBA.get()) / capacityAB.get();
							}
							if (capacityBA.isPresent()) {
								ra.utilizzoBA = 100.0 * (trainAB.get() + trainBA.get()) / capacityBA.get();
							}
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param tratta
	 * @return i risultati dei raggruppamenti le cui tratte hanno tutti gli archi contenuti nella tratta indicata
	 */
	private List<RisultatoArco> getRisultatiArco(Tratta tratta) {
		// Returns every group result whose section has all its straight edges among this section's
		// straight edges and all its inverse edges among its inverse edges; sections with no edges
		// are ignored.
		List<RisultatoArco> rrs = new ArrayList<>();
		for (Tratta ti : mapRisultatoArco.keySet()) {
			if (!ti.getArchiDritti().isEmpty() || !ti.getArchiInversi().isEmpty()) {
				if (isCollectionAContainedInCollectionB(ti.getArchiDritti(), tratta.getArchiDritti()) && isCollectionAContainedInCollectionB(ti.getArchiInversi(), tratta.getArchiInversi())) {
					rrs.add(this.mapRisultatoArco.get(ti));
				}
			}
		}
		return rrs;
	}

	private boolean isCollectionAContainedInCollectionB(Collection<IDatiArco> a, Collection<IDatiArco> b) {
		for (IDatiArco ai : a) {
			if (!b.contains(ai)) {
				return false;
			}
		}
		return true;
	}

	private void writeLog(ParserLogFrame2 parserlogframe, String messaggio) {
		if (parserlogframe != null) {
			parserlogframe.logMessage(messaggio);
		}
	}

	/**
	 * Parses with trimming: "-" gives an empty Optional, a number gives its value, and anything
	 * else gives null.
	 */
	private Optional<Integer> parseInt(String value) {
		if (value.trim().equals("-")) {
			return Optional.empty();
		} else {
			try {
				return Optional.of(Integer.parseInt(value.trim()));
			} catch (NumberFormatException e) {
				return null;
			}
		}
	}

	/**
	 * Returns null instead of throwing when the text does not parse.
	 */
	private Date parseDate(String value) {
		try {
			return sdf.parse(value.trim());
		} catch (Exception e) {
			return null;
		}
	}

	private Optional<Double> parseDouble(String value) {
		if (value.trim().equals("-")) {
			return Optional.empty();
		} else {
			try {
				return Optional.of(Double.parseDouble(value.trim()));
			} catch (NumberFormatException e) {
				return null;
			}
		}
	}

	/**
	 * DN edges of the line are indexed by their progressive number, and IN edges by the same
	 * number. Each station's index comes from the first DN edge touching it: the edge's number if
	 * it starts there, or number + 1 if it ends there. With DN edges 1: P to Q, 2: Q to R and 3: R
	 * to S, Q to S gives indexes 2 and 4, so DN 2 and 3 forward and IN 2 and 3 back.
	 */
	private Pair<List<IDatiArco>, List<IDatiArco>> getArchiDirettiInversiTratta(int idLocalita, int idLocalita2, int idLinea2) {
		TreeMap<Integer, DatiArco> archiAB = new TreeMap<>();
		TreeMap<Integer, DatiArco> archiBA = new TreeMap<>();
		Integer progressivoAB = null;
		Integer progressivoBA = null;
		for (DatiArco a : mapArchi.values()) {
			if (Objects.equals(a.idLinea, idLinea2)) {
				if (a.usoArco == IDatiArco.UsoArco.DN) {
					archiAB.put(a.progressivo, a);
					if (progressivoAB == null) {
						if (a.idLocalitaProvenienza == idLocalita) {
							progressivoAB = a.progressivo;
						} else if (a.idLocalitaDestinazione == idLocalita) {
							progressivoAB = a.progressivo + 1;
						}
					}
					if (progressivoBA == null) {
						if (a.idLocalitaProvenienza == idLocalita2) {
							progressivoBA = a.progressivo;
						} else if (a.idLocalitaDestinazione == idLocalita2) {
							progressivoBA = a.progressivo + 1;
						}
					}
				} else if (a.usoArco == IDatiArco.UsoArco.IN) {
					archiBA.put(a.progressivo, a);
				}
			}
		}

		if (progressivoAB != null && progressivoBA != null) {
			List<IDatiArco> a = new ArrayList<>();
			List<IDatiArco> b = new ArrayList<>();
			if (progressivoAB < progressivoBA) {
				for (int i = progressivoAB; i < progressivoBA; i++) {
					a.add(archiAB.get(i));
					b.add(archiBA.get(i));
				}
			} else {
				// Going backwards, S to Q gives indexes 4 and 2 and walks 3 then 2, taking the IN
				// edges as the straight list and the DN edges as the inverse one.
				for (int i = progressivoAB - 1; i >= progressivoBA; i--) {
					a.add(archiBA.get(i));
					b.add(archiAB.get(i));
				}
			}
			// The same station on both ends gives empty lists, and null is returned.
			if (!a.isEmpty() && !b.isEmpty() && a.size() == b.size()) {
				// le due liste devono avere le stesse dimensioni
				return new Pair<>(a, b);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Scrive i risultati UIC405 per raggruppamento in formato CSV
	 *
	 * @param fileResults
	 * @return true se il file e' stato scritto
	 */
	boolean scriviRisultatiUICRes(File fileResults) {
		// Writes one row per group result and returns false when there is nothing to write or an
		// exception occurs.
		if (this.mapRisultatoArco == null || this.mapLinee == null) {
			return false;
		}
		try {
			NumberFormat df = new DecimalFormat("###.#");
			// Sections sharing one group result produce identical rows, which the set collapses
			// into one; rows come out in case-insensitive order.
			TreeSet<String> lines = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
			for (RisultatoArco dr : mapRisultatoArco.values()) {
				String type, line = "-";

				String descrizione1 = dr.getLocalita1().getDescrizione(tipoCodice);
				String descrizione2 = dr.getLocalita2().getDescrizione(tipoCodice);

				if (descrizione1 != null && descrizione2 != null) {

					Integer idLinea = dr.getArcoDelRaggruppamento().getIDLinea();
					if (idLinea != null) {
						String linea = mapLinee.get(idLinea).getDescrizione(tipoCodice);
						if (linea != null) {
							line = linea;
						}
					}

					// Usage is recomputed here, as in caricaRisultati: per direction for double
					// track, and both directions added together for single track.
					if (dr.isDoubleTrack()) {
						type = "Double track";
						dr.utilizzoAB = (dr.numeroTreniAB * 100.0 / dr.capacitaAB);
						dr.utilizzoBA = (dr.numeroTreniBA * 100.0 / dr.capacitaBA);
					} else {
						type = "Single track";
						dr.utilizzoAB = 100.0 * (dr.numeroTreniAB + dr.numeroTreniBA) / dr.capacitaAB;
						dr.utilizzoBA = dr.utilizzoAB;
					}

					StringBuilder sb = new StringBuilder();
					sb.append(descrizione1 + ";"
							+ descrizione2 + ";"
							+ line + ";"
							+ type + ";");
					// A direction with no trains, or with capacity above 100000, is written as 0,
					// "-", 0.
					if (dr.numeroTreniAB == 0 || dr.capacitaAB > 100000) {
						sb.append("0;"
								+ "-" + ";"
								+ "0;");
					} else {
						sb.append(dr.numeroTreniAB + ";"
								+ df.format(dr.capacitaAB) + ";"
								+ df.format(dr.utilizzoAB) + ";");
					}

					if (dr.numeroTreniBA == 0 || dr.capacitaBA > 100000) {
						sb.append("0;"
								+ "-" + ";"
								+ "0;");
					} else {
						sb.append(dr.numeroTreniBA + ";"
								+ df.format(dr.capacitaBA) + ";"
								+ df.format(dr.utilizzoBA) + ";");
					}

					// Begin hour and timespan are whole hours by integer division, so 27000 s
					// becomes 7; numbers in the rows above use "###.#", which writes 17.26 as
					// 17.3.
					sb.append(timeInterval.getDataInizio() + ";"
							+ (timeInterval.getSecondiInizio() / 3600) + ";"
							+ (timeInterval.getSecondiDurata() / 3600) + ";"
							+ bufferS + ";"
							+ bufferD + ";"
							+ supplemento + ";"
							+ interfacciaOrario.getScenario().descrizione
					);
					lines.add(sb.toString());
				}
			}

			PrintStream pw = new PrintStream(new BufferedOutputStream(new FileOutputStream(fileResults)));
			pw.println("From;To;Line;Track type;TrainAB;CapacityAB;UsageAB;TrainsBA;CapacityBA;UsageBA;Date;Begin Hour;Timespan;Single track buffer;Double track buffer;Section margin;Scenario Name");

			for (String l:lines) {
				pw.println(l);
			}
			pw.close();

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	// gestore messaggi trenissimo
	void messageSink (String s) {
		// Fed by the exporter callback set up in calcolaIntertempi.
		trenissimoMessageSink.add(s);
	}

	/**
	 * Turns the passage-time differences of each Max run into minimum running times between
	 * consecutive stations, aggregated by stations, line, track type, composition, stop types and
	 * platforms. The results are written to a debug file and, where a matching edge exists, added
	 * to the mrts field.
	 */
	private void scriviMinRunningTimeAutoTTFormat(Map<Integer, List<Integer>> mapMinRunningTimeDiretti2, Map<Integer, List<Integer>> mapMinRunningTimeInversi2) {


		// This local list shadows the mrts field, which is reached through this.mrts below.
		List<AutoTTMinRunningTime> mrts = new ArrayList<>();

		// Scrivo quelli diretti
		for (int i : mapMinRunningTimeDiretti2.keySet()) {
			List<Integer> tpm = mapMinRunningTimeDiretti2.get(i);

			// leggo il percorso in sequenza dai passaggi
			DatiFamigliaPercorsoLocalita prec = interfacciaOrario.getFamiglie().getFamigliaPercorsoLocalita(i).get(0);
			// The edge leaving the previous station supplies line and track type, and the
			// composition is the one at passage j.
			for (int j = 1; j < interfacciaOrario.getFamiglie().getFamigliaPercorsoLocalita(i).size(); j++) {
				DatiFamigliaPercorsoLocalita succ = interfacciaOrario.getFamiglie().getFamigliaPercorsoLocalita(i).get(j);
				DatiArco arco = mapArchi.get(prec.datiFamigliaPercorsoArco.idArco);

				AutoTTMinRunningTime s = new AutoTTMinRunningTime(
						prec.idLocalita,
						succ.idLocalita,
						arco.idLinea,
						(arco.getTipo().isFSB() ? "Single track" : "Double track"),
						interfacciaOrario.getFamiglie().getCambioComposizione(i, j).getComposizione(),
						getPassStop(prec),
						getPassStop(succ),
						getIdBinarioStazione(prec, true),
						getIdBinarioStazione(succ, true)
				);

				boolean insert = true;
				if (mrts.contains(s)) {
					s = mrts.get(mrts.indexOf(s));
					insert = false;
				}
				// Consecutive differences: passages 0, 300 and 720 give 300 and then 420.
				int minRunningTime = tpm.get(j) - tpm.get(j - 1);
				s.addMrt(minRunningTime);
				if (insert) {
					mrts.add(s);
				}

				prec = succ;
			}
		}

		// Scrivo quelli inversi
		for (int i : mapMinRunningTimeInversi2.keySet()) {
			int numStazioni = interfacciaOrario.getFamiglie().getFamigliaPercorsoLocalita(i).size();

			List<Integer> tpm = mapMinRunningTimeInversi2.get(i);

			// leggo il percorso in sequenza dai passaggi
			DatiFamigliaPercorsoLocalita prec = interfacciaOrario.getFamiglie().getFamigliaPercorsoLocalita(i).get(0);
			for (int j = 1; j < numStazioni; j++) {
				DatiFamigliaPercorsoLocalita succ = interfacciaOrario.getFamiglie().getFamigliaPercorsoLocalita(i).get(j);
				DatiArco arco = mapArchi.get(prec.datiFamigliaPercorsoArco.idArco);

				// The inverse record runs from the later route station to the earlier one, and
				// platforms are looked up in the inverse direction.
				AutoTTMinRunningTime s = new AutoTTMinRunningTime(
						succ.idLocalita,
						prec.idLocalita,
						arco.idLinea,
						(arco.getTipo().isFSB() ? "Single track" : "Double track"),
						interfacciaOrario.getFamiglie().getCambioComposizione(i, j).getComposizione(),
						getPassStop(succ),
						getPassStop(prec),
						getIdBinarioStazione(succ, false),
						getIdBinarioStazione(prec, false)
				);

				boolean insert = true;
				if (mrts.contains(s)) {
					s = mrts.get(mrts.indexOf(s));
					insert = false;
				}
				// The inverse run's passages are stored in reverse route order; with 3 stations
				// and times 0, 250 and 600, the step from station 1 to 0 (j = 1) is 600 - 250 =
				// 350.
				int minRunningTime = tpm.get(numStazioni - j) - tpm.get(numStazioni - j - 1);		// prendo i dati a rovescio
				s.addMrt(minRunningTime);
				if (insert) {
					mrts.add(s);
				}

				prec = succ;
			}
		}

		// Ordino per leggermi facilmente
		Collections.sort(mrts);

		// Write errors are ignored, and the mrts entries added before the error are kept.
		try {
			//EXPORT IN DEBUG
			File f = new File(TrenoMain.baseDir + "UIC_MRT_debug.txt");
			PrintStream pw = new PrintStream(new BufferedOutputStream(new FileOutputStream(f)));
			pw.println("From;To;Line name;Track type;Trainset;Stop type from;Stop type to;Time [s]");

			for (AutoTTMinRunningTime e : mrts) {
				pw.println(interfacciaOrario.getInfrastruttura().getLocalita().get(e.getIdLocalitaFrom()).getDescrizione(tipoCodice) + ";" +
					interfacciaOrario.getInfrastruttura().getLocalita().get(e.getIdLocalitaTo()).getDescrizione(tipoCodice) + ";" +
					(e.getIdLinea() == null ? "" : (interfacciaOrario.getInfrastruttura().getLineaById(e.getIdLinea()).getDescrizione(tipoCodice))) + ";" +
					e.getTrackType() + ";" +
					e.getComposizione().getDescrizione(tipoCodice) + ";" +
					e.getTipoPassaggioFrom().toCSV() + ";" +
					e.getTipoPassaggioTo().toCSV() + ";" +
					(e.getIdBinarioProvenienza() == null ? ";" : e.getIdBinarioProvenienza() + ";") +
					(e.getIdBinarioDestinazione() == null ? ";" : e.getIdBinarioDestinazione() + ";") +
					e.getMinRunningTime());

				// The MRT entry is added only when an edge from the first to the second station
				// exists on that line, which for inverse records is the inverse-direction edge.
				Optional<DatiArco> arcoTraStazioniSuLinea = getArcoTraStazioniSuLinea(e.getIdLocalitaFrom(), e.getIdLocalitaTo(), e.getIdLinea());
				if (arcoTraStazioniSuLinea.isPresent()) {
					this.mrts.add(new MRT(
						arcoTraStazioniSuLinea.get().idArco,
						e.getComposizione().getID(),
						e.getTipoPassaggioFrom(),
						e.getTipoPassaggioTo(),
						e.getIdBinarioProvenienza(),
						e.getIdBinarioDestinazione(),
						e.getMinRunningTime()
					));
				}
			}

			pw.close();
		} catch (Exception e) {}

	}

	/**
	 * Returns the first edge with these endpoints whose line equals idLinea, where a null idLinea
	 * matches edges with no line.
	 */
	private Optional<DatiArco> getArcoTraStazioniSuLinea(int idLocalitaFrom, int idLocalitaTo, Integer idLinea) {
		return mapArchi.values().stream().filter(a -> a.idLocalitaProvenienza == idLocalitaFrom
			&& a.idLocalitaDestinazione == idLocalitaTo
			&& Objects.equals(a.idLinea, idLinea))
		.findFirst();
	}

	/**
	 * Ritorna il binario della stazione per il passaggio indicato: il piazzamento
	 * esplicito se presente, altrimenti il primo binario proposto per gli archi
	 * di arrivo e partenza
	 * @return l'id del binario, o null se non determinabile
	 */
	private Integer getIdBinarioStazione(DatiFamigliaPercorsoLocalita dfpl, boolean normale) {

		// The normal direction uses the first explicit placement and the inverse direction the
		// second; the previous route entry sits at index passaggio - 2, because passage numbers
		// start at 1.
		if (normale) {
			if (dfpl.isPiazzamentoDefault1() || dfpl.getPiazzamento1() == null) {		// devo scegliere piazzamento coerente con i treni
				// Normal direction: the incoming edge is the previous entry's edge and the
				// outgoing edge is this entry's edge; the last entry has no outgoing edge.
				DatiFamigliaPercorsoLocalita prevDFPL = (dfpl.passaggio == 1 ? null : interfacciaOrario.getFamiglie().getFamigliaPercorsoLocalita(dfpl.idFamiglia).get(dfpl.passaggio - 2));
				PlatformLookup plt = interfacciaOrario.getInfrastruttura().getPlatformLookup(dfpl.idLocalita);

				if (plt != null) {
					List<Integer> platforms = plt.getTimes(
						(prevDFPL == null ? null : prevDFPL.datiFamigliaPercorsoArco.idArco),
						(dfpl.datiFamigliaPercorsoArco == null ? null : dfpl.datiFamigliaPercorsoArco.idArco),
						dfpl.tipoPassaggio,
						false);

					if (platforms != null && !platforms.isEmpty()) {
						Integer i = platforms.get(0);						// primo binario proposto
						return i;
					} else {
						return null;		// nessun binario trovato
					}
				} else {
					return null;		// nessuna ricerca binari disponibile per la stazione
				}
			} else {
				// piazzamento esplicito
				return dfpl.getPiazzamento1();
			}
		} else {
			if (dfpl.isPiazzamentoDefault2() || dfpl.getPiazzamento2() == null) {		// devo scegliere piazzamento coerente con i treni
				DatiFamigliaPercorsoLocalita prevDFPL = (dfpl.passaggio == 1 ? null : interfacciaOrario.getFamiglie().getFamigliaPercorsoLocalita(dfpl.idFamiglia).get(dfpl.passaggio - 2));
				PlatformLookup plt = interfacciaOrario.getInfrastruttura().getPlatformLookup(dfpl.idLocalita);

				if (plt != null) {
					// Running backwards, the incoming edge is this entry's inverse edge and the
					// outgoing edge is the previous entry's inverse edge.
					List<Integer> platforms = plt.getTimes(
						(dfpl.datiFamigliaPercorsoArco == null ? null : dfpl.datiFamigliaPercorsoArco.idArcoInverso),
						(prevDFPL == null ? null : prevDFPL.datiFamigliaPercorsoArco.idArcoInverso),
						dfpl.tipoPassaggio,
						false);

					if (platforms != null && !platforms.isEmpty()) {
						Integer i = platforms.get(0);						// primo binario proposto
						return i;
					} else {
						return null;		// nessun binario trovato
					}
				} else {
					return null;		// nessuna ricerca binari disponibile per la stazione
				}
			} else {
				// piazzamento esplicito
				return dfpl.getPiazzamento2();
			}
		}
	}
}
