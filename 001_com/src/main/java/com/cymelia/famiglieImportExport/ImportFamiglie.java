/*
 * Imports train groups from an XML file into the timetable model reached through
 * InterfacciaOrario, resolving every name in the file against local master data. The constructor
 * stores caller-supplied fallback mappings and default switches. esegui parses the file, builds
 * lookup tables keyed by description, then runs one pass, or two when creaExport is set. The first
 * pass only resolves names and fills the unmatched-name sets that callers read through the
 * getters, and the run stops there if any category, collection, operator, trainset, line, station
 * or operating-day name stays unmatched. The second pass runs inside a transaction: it rebuilds
 * each group's path over the infrastructure, creates the group with its trains, trainsets,
 * operating days and track placements, and collects warnings in listErrori. valutaRisultati hands
 * the count and warnings to the parent frame.
 */
package com.cymelia.famiglieImportExport;

import com.cymelia.core.operators.DescrizioneColorata;
import com.cymelia.core.bitmask.TravelTimeInterpolator;
import com.cymelia.core.bitmask.RoutePlanner;
import com.cymelia.core.bitmask.PathMetric;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.data.model.ErroreComposizione;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.DatiCambioComposizioneFamiglia;
import com.cymelia.strutture.IDatiCambioComposizioneFamiglia;
import com.cymelia.strutture.DatiCategoriaTreno;
import com.cymelia.strutture.DatiCollezione;
import com.cymelia.strutture.DatiFamigliaPercorsoArco;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita.TipologiaPiazzamento;
import com.cymelia.strutture.DatiLinea;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoPiazzamento;
import com.cymelia.strutture.DatiPeriodicitaFamiglia;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiComposizione;
import com.cymelia.strutture.IDatiRango;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TipoPassaggio;

import java.io.FileInputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;

import javax.xml.bind.DatatypeConverter;

/**
 * One instance serves one import. The unmatched-name sets, listErrori and the counters are filled
 * by esegui and never cleared, so a second call on the same instance adds to the results of the
 * first.
 */
public class ImportFamiglie {
	private InterfacciaOrario io;
	private ImportFamiglieHandlerFrame parentFrame;
	/**
	 * Code type used for every description lookup and every message. The code type declared inside
	 * the file is kept apart in tipoCodiceLetto.
	 */
	private IDatiTipoCodice tipoCodice;
	/**
	 * When false, esegui runs only the resolving pass and creates nothing in the model.
	 */
	private boolean creaExport;
	private String importFilePath;
	
	/**
	 * Each mapping map is a fallback from a name in the file to a local object, consulted only
	 * after the direct lookup by description fails. The matching flag then allows a default to be
	 * used instead of recording the name as unmatched.
	 */
	private boolean usaCategoriaDefaultSeMancante;
	private Map<String, IDatiCategoriaTreno> mappingCategorie;
	private boolean usaCollezioneDefaultSeMancante;
	private Map<String, DatiCollezione> mappingCollezioni;
	private boolean usaGestoreDefaultSeMancante;
	private Map<String, DescrizioneColorata> mappingGestori;
	private boolean usaComposizioneDefaultSeMancante;
	private Map<String, IDatiComposizione> mappingComposizioni;
	/**
	 * Ranks have no direct lookup and no default: a rank name missing from this map gives a null
	 * rank on the trainset change.
	 */
	private Map<String, IDatiRango> mappingRanghi;
	/**
	 * When set, a station that cannot be resolved is dropped from the path with a warning instead
	 * of failing the whole path.
	 */
	private boolean saltaLocalitaSeMancante;
	private Map<String, DatiLocalita> mappingLocalita;
	private boolean usaBinarioDefaultSeMancante;
	/**
	 * Keyed first by the resolved local station, then by the track name used in the file.
	 */
	private Map<DatiLocalita, Map<String, DatiBinario>> mappingBinari;
	private boolean usaPeriodicitaDefaultSeMancante;
	/**
	 * Maps an operating-day code from the file to a local service id.
	 */
	private Map<String, Integer> mappingPeriodicita;
	private boolean usaLineaDefaultSeMancante;
	private Map<String, DatiLinea> mappingLinee;
	
	private String tipoCodiceLetto;
	
	/**
	 * Descriptions of the groups in the file that passed the name filter, added in every pass.
	 */
	private Set<String> setNomiFamiglieTrovate;
	/**
	 * The unmatched sets are filled in both passes; a name that fails several times is kept once.
	 */
	private Set<String> setCategorieNonCorrispondenti;
	private Set<String> setCollezioniNonCorrispondenti;
	private Set<String> setGestoriNonCorrispondenti;
	private Set<String> setComposizioniNonCorrispondenti;
	private Set<String> setLocalitaNonCorrispondenti;
	/**
	 * Unmatched track names grouped by station. This map is not part of the test that stops the
	 * run after the first pass.
	 */
	private Map<DatiLocalita, Set<String>> mapBinariNonCorrispondenti;
	private Set<String> setPeriodicitaNonCorrispondenti;
	private Set<String> setLineeNonCorrispondenti;
	/**
	 * Every message in this list is added during the second pass only.
	 */
	private List<String> listErrori;
	/**
	 * Names of the groups to import; null selects every group in the file.
	 */
	private Set<String> setNomiFamiglie;
	/**
	 * Count of groups actually created in the second pass.
	 */
	private int nFamiglieImportate;
	private int nTotal;
	private ResourceBundle testi;
	
	/**
	 * Passes the same preflight flag to every default and skip switch and to creaExport, with no
	 * mappings. With false, the run only resolves names and stops at the first pass. With true,
	 * both passes run and missing names fall back to defaults or skipped stations.
	 */
	public ImportFamiglie(InterfacciaOrario io,
			String importFilePath,
			ImportFamiglieHandlerFrame parentFrame, IDatiTipoCodice tipoCodice,
			boolean preflight, Set<String> setNomiFamiglie) {
		this(io,
				importFilePath,
				parentFrame, tipoCodice,
				preflight, null,
				preflight, null,
				preflight, null,
				preflight, null, null,
				preflight, null,
				preflight, null,
				preflight, null,
				preflight, null,
				preflight, setNomiFamiglie);
	}
	
	/**
	 * Null mappings are replaced by empty maps, so the lookups in esegui need no null checks.
	 */
	public ImportFamiglie(InterfacciaOrario io,
			String importFilePath,
			ImportFamiglieHandlerFrame parentFrame, IDatiTipoCodice tipoCodice,
			boolean usaCategoriaDefaultSeMancante, Map<String, IDatiCategoriaTreno> mappingCategorie,
			boolean usaCollezioneDefaultSeMancante, Map<String, DatiCollezione> mappingCollezioni,
			boolean usaGestoreDefaultSeMancante, Map<String, DescrizioneColorata> mappingGestori,
			boolean usaComposizioneDefaultSeMancante, Map<String, IDatiComposizione> mappingComposizioni,
			Map<String, IDatiRango> mappingRanghi,
			boolean saltaLocalitaSeMancante, Map<String, DatiLocalita> mappingLocalita,
			boolean usaBinarioDefaultSeMancante, Map<DatiLocalita, Map<String, DatiBinario>> mappingBinari,
			boolean usaPeriodicitaDefaultSeMancante, Map<String, Integer> mappingPeriodicita,
			boolean usaLineaDefaultSeMancante, Map<String, DatiLinea> mappingLinee,
			boolean creaExport, Set<String> setNomiFamiglie) {
		this.io = io;
		this.importFilePath = importFilePath;
		this.parentFrame = parentFrame;
		this.tipoCodice = tipoCodice;
		this.creaExport = creaExport;
		
		this.usaCategoriaDefaultSeMancante = usaCategoriaDefaultSeMancante;
		this.mappingCategorie = mappingCategorie != null ? mappingCategorie : new HashMap<String, IDatiCategoriaTreno>();
		this.usaCollezioneDefaultSeMancante = usaCollezioneDefaultSeMancante;
		this.mappingCollezioni = mappingCollezioni != null ? mappingCollezioni : new HashMap<String, DatiCollezione>();
		this.usaGestoreDefaultSeMancante = usaGestoreDefaultSeMancante;
		this.mappingGestori = mappingGestori != null ? mappingGestori : new HashMap<String, DescrizioneColorata>();
		this.usaComposizioneDefaultSeMancante = usaComposizioneDefaultSeMancante;
		this.mappingComposizioni = mappingComposizioni != null ? mappingComposizioni : new HashMap<String, IDatiComposizione>();
		this.mappingRanghi = mappingRanghi != null? mappingRanghi: new HashMap<String, IDatiRango>();
		
		this.saltaLocalitaSeMancante = saltaLocalitaSeMancante;
		this.mappingLocalita = mappingLocalita != null ? mappingLocalita : new HashMap<String, DatiLocalita>();
		this.usaBinarioDefaultSeMancante = usaBinarioDefaultSeMancante;
		this.mappingBinari = mappingBinari != null ? mappingBinari : new HashMap<DatiLocalita, Map<String, DatiBinario>>();
		
		this.usaPeriodicitaDefaultSeMancante = usaPeriodicitaDefaultSeMancante;
		this.mappingPeriodicita = mappingPeriodicita != null ? mappingPeriodicita : new HashMap<String, Integer>();
		
		this.usaLineaDefaultSeMancante = usaLineaDefaultSeMancante;
		this.mappingLinee = mappingLinee != null ? mappingLinee : new HashMap<String, DatiLinea>();
		
		// Stored as given; null means no filter on group names.
		this.setNomiFamiglie = setNomiFamiglie;
		tipoCodiceLetto = null;
		setNomiFamiglieTrovate = new HashSet<String>();
		setCategorieNonCorrispondenti = new HashSet<String>();
		setCollezioniNonCorrispondenti = new HashSet<String>();
		setGestoriNonCorrispondenti = new HashSet<String>();
		setComposizioniNonCorrispondenti = new HashSet<String>();
		setLocalitaNonCorrispondenti = new HashSet<String>();
		mapBinariNonCorrispondenti = new HashMap<DatiLocalita, Set<String>>();
		setPeriodicitaNonCorrispondenti = new HashSet<String>();
		setLineeNonCorrispondenti = new HashSet<String>();
		listErrori = new ArrayList<String>();
		// Messages come from the bundle for the language set in TrenoMain.lingua.
		testi = ResourceBundle.getBundle("com.cymelia.famiglieImportExport.testi",TrenoMain.lingua);
		// If the bundle's program version differs from TrenoMain.versioneProgramma, System.exit(0)
		// ends the whole JVM here, before any import work starts.
		if(!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma))
			System.exit(0);
	}

	/**
	 * Parses the file, then handles each group in turn for each pass. Any exception ends the
	 * method, and the finally block still calls termina on the transactions object.
	 */
	protected void esegui() throws Exception {
		RoutePlanner routePlanner = new RoutePlanner(io);

		FamiglieXStream fx = new FamiglieXStream();
		// The whole file is parsed into the XS object tree before any name is looked up, and the
		// code type it declares is recorded for getTipoCodice.
		XSDatiFamiglie datiImportati = ((XSDatiFamiglie)fx.fromXML(new FileInputStream(importFilePath)));
		tipoCodiceLetto =datiImportati.getTipoCodice();
		DatiCollezione collezionePredefinita = null;

		// Collections are keyed by description; with duplicate descriptions the one iterated last
		// wins. The collection with id 0 becomes the default collection, and stays null if none
		// has that id.
		Map<String, DatiCollezione> mapCollezioni = new HashMap<String, DatiCollezione>();
		for(DatiCollezione dc : io.getCollezioni().getMapCollezioni().values()){
			mapCollezioni.put(dc.descrizione,dc);
			if(dc.idCollezione==0)
				collezionePredefinita=dc;
		}
		
		// Trainsets, stations and lines are likewise keyed by their description in tipoCodice,
		// which is the name form the file is expected to carry.
		Map<String, IDatiComposizione> mapComposizioni = new HashMap<String, IDatiComposizione>();
		for(IDatiComposizione dc : io.getAnagrafiche().getComposizioni().getListComposizioni()){
			mapComposizioni.put(dc.getDescrizione(tipoCodice),dc);
		}
		
		Map<String, DatiLocalita> mapLocalita = new HashMap<String, DatiLocalita>();
		for(DatiLocalita dl : io.getInfrastruttura().getMapLocalita().values()){
			mapLocalita.put(dl.getDescrizione(tipoCodice),dl);
		}
		
		Map<String, DatiLinea> mapLinee = new HashMap<String, DatiLinea>();
		for(DatiLinea dl : io.getInfrastruttura().getMapLinee().values()){
			mapLinee.put(dl.getDescrizione(tipoCodice),dl);
		}
		
		// Arcs grouped by line id, so getDatiArcoDiretto and getDatiArcoInverso search only the
		// arcs of one line.
		Map<Integer, Set<DatiArco>> archi = new HashMap<Integer, Set<DatiArco>>();
		for(DatiArco da : io.getInfrastruttura().getMapArchi().values()){
			if(!archi.containsKey(da.idLinea))
				archi.put(da.idLinea, new HashSet<DatiArco>());
			archi.get(da.idLinea).add(da);
		}
		
		try {
		// Pass 0 resolves names only. Pass 1 exists only when creaExport is set and is the one
		// that writes to the model.
		for( int  pass=0;pass<(creaExport ? 2 : 1);pass++){
			// The transaction and the counters start only in the second pass; nTotal is the number
			// of requested group names, not the number of groups in the file.
			if(pass==1){
				//inizio transazione per caricare la famiglia
				io.getTransazioni().inizia();
				nFamiglieImportate=0;
				nTotal=setNomiFamiglie.size();
			}
			for(XSFamigliaTreni famiglia : datiImportati.getFamiglie()){
				// A group not named in the filter set is ignored in both passes.
				if(setNomiFamiglie!= null && !setNomiFamiglie.contains(famiglia.getDescrizione()))
					continue;
				
				setNomiFamiglieTrovate.add(famiglia.getDescrizione());
				// Maps a pass number in the file to the 1-based position of that station in the
				// rebuilt path. Trainset changes, operating days, placements, locked stations and
				// train start and end passes are all translated through it. Example: file passes
				// 1, 2, 3 where 2 is dropped as unreachable gives {1→1, 3→2}.
				Map<Integer, Integer> mappaPassaggi = new HashMap<Integer,Integer>();
				String nomeCategoria = famiglia.getCategoria();
				String nomeCollezione = famiglia.getCollezione();
				String nomeGestore = famiglia.getGestore();
				Set<Integer> lockStations = famiglia.getProgressiveSimmetria();
				
				// A null path marks the group's path as failed; the group is then skipped in the
				// final check.
				LinkedList<DatiFamigliaPercorsoLocalita> percorso = null;
				// Custom track placements per train id, collected before the group exists and
				// applied after its trains are created.
				Map<Integer, List<DatiPercorsoPiazzamento>> listaPiazzamenti = new HashMap<Integer, List<DatiPercorsoPiazzamento>>();
				
				// Stays true when the file gives no operator name, so such a group is imported
				// without an operator; it becomes false only when a given name cannot be resolved.
				boolean gestoreValido =true;
				
				IDatiCategoriaTreno categoria = io.getAnagrafiche().getCategorieTreno().cercaPerDescrizione(tipoCodice,nomeCategoria);
				DatiCollezione collezione = mapCollezioni.get(nomeCollezione);
				DescrizioneColorata gestore = io.getAnagrafiche().getGestori().getGestore(tipoCodice,nomeGestore);
				// Order of resolution: direct lookup by description, then the caller's mapping,
				// then the first category in the list if defaults are allowed and the list is not
				// empty. Otherwise the name is recorded and the category stays null, which later
				// skips the group.
				if(categoria==null){
					categoria = mappingCategorie.get(nomeCategoria);
					if(categoria==null){
						if(usaCategoriaDefaultSeMancante && !io.getAnagrafiche().getCategorieTreno().getAll().isEmpty()){
							categoria = io.getAnagrafiche().getCategorieTreno().getAll().get(0);
						}
						else{
							setCategorieNonCorrispondenti.add(nomeCategoria);
						}
					}
				}
				if(collezione==null){
					collezione = mappingCollezioni.get(nomeCollezione);
					if(collezione==null){
						// The default is the id-0 collection found above, so the collection can
						// still be null here when no such collection exists.
						if(usaCollezioneDefaultSeMancante)
							collezione = collezionePredefinita;
						else{
							setCollezioniNonCorrispondenti.add(nomeCollezione);
						}
					}
				}
				if(gestore==null && nomeGestore!=null){
					gestore = mappingGestori.get(nomeGestore);
					if(gestore==null){
						// The default operator is the first in the operator list. An empty list
						// counts as unmatched even when defaults are allowed.
						if(usaGestoreDefaultSeMancante && !io.getAnagrafiche().getGestori().getListGestori().isEmpty())
							gestore = io.getAnagrafiche().getGestori().getListGestori().get(0);
						else{
							setGestoriNonCorrispondenti.add(nomeGestore);
							gestoreValido=false;
						}
					}
				}
				
				percorso = new LinkedList<DatiFamigliaPercorsoLocalita>();
				// A group without any pass list gets a null path and is skipped.
				if(famiglia.getListFamigliaPercorsoLocalita()!=null){
					for(XSFamigliaPercorsoLocalita passaggio : famiglia.getListFamigliaPercorsoLocalita()){
						boolean saltaPassaggio = false;
						// While nothing has been stored yet, a transit or arrival pass cannot open
						// the path and is skipped. Example: if the first station is dropped as
						// unknown, a following transit is skipped too, and the path starts at the
						// next departure.
						if(percorso!=null && percorso.isEmpty() && (passaggio.getTipoPassaggio().equals(TipoPassaggio.TRANSITO.toString()) || passaggio.getTipoPassaggio().equals(TipoPassaggio.ARRIVO.toString()) )){
							if(pass==1) listErrori.add("Skipping pass " + passaggio.getPassaggio() + " of train group " + famiglia.getDescrizione() + " due to skipped station at train group beginning");
							saltaPassaggio=true;
						}
						DatiLocalita localita = mapLocalita.get(passaggio.getCodiceLocalita());
						Integer idBinario1=null, idBinario2=null;
						if(localita==null){
							localita = mappingLocalita.get(passaggio.getCodiceLocalita());
						}
						// Without the skip switch, an unknown station fails the whole path. The
						// loop still goes on so that every other unmatched station and track of
						// the group gets recorded in this pass.
						if(localita==null){
							if(!saltaLocalitaSeMancante){
								setLocalitaNonCorrispondenti.add(passaggio.getCodiceLocalita());
								percorso = null;
							}
							else{
								if(pass==1) listErrori.add("Skipping pass " + passaggio.getPassaggio() + " (station " + passaggio.getCodiceLocalita()  +  ") of train group " + famiglia.getDescrizione() + ", as requested");
							}
						}
						else{
							Map<String, DatiBinario> mapBinari = mappingBinari.get(localita);
							// First looks for a track of the station whose description equals the
							// file name, taking the first match. It then falls back to the
							// caller's track mapping for that station.
							if(passaggio.getBinario1()!=null){
								DatiBinario binario1 = null;
								if(io.getInfrastruttura().getMapBinari(localita.idLocalita)!=null){
									for(DatiBinario binario : io.getInfrastruttura().getMapBinari(localita.idLocalita).values()){
										if(binario.getDescrizione(tipoCodice).equals(passaggio.getBinario1())){
											binario1=binario;
											break;
										}
									}
								}
								else{
									if(pass==1) listErrori.add("Unable to import track for train group " + famiglia.getDescrizione() + ", track not defined at station " + localita.getDescrizione(tipoCodice));
								}
								if(binario1==null){
									if(mapBinari!=null)
										binario1 = mapBinari.get(passaggio.getBinario1());
									// An unmatched track is always recorded. The path fails only
									// when the default switch is off; with it on, the pass keeps
									// no first placement.
									if(binario1==null){
										if(!mapBinariNonCorrispondenti.containsKey(localita))
											mapBinariNonCorrispondenti.put(localita, new HashSet<String>());
										mapBinariNonCorrispondenti.get(localita).add(passaggio.getBinario1());
										if(!usaBinarioDefaultSeMancante)
											percorso = null;
									}
								}
								if(binario1!=null)
									idBinario1 = binario1.idBinario;
							}
							// The same lookup and fallback as for the first track, applied to the
							// second placement.
							if(passaggio.getBinario2()!=null){
								DatiBinario binario2 = null;
								if(io.getInfrastruttura().getMapBinari(localita.idLocalita)!=null){
									for(DatiBinario binario : io.getInfrastruttura().getMapBinari(localita.idLocalita).values()){
										if(binario.getDescrizione(tipoCodice).equals(passaggio.getBinario2())){
											binario2=binario;
											break;
										}
									}
								}
								else{
									if(pass==1) listErrori.add("Unable to import track for train group " + famiglia.getDescrizione() + ", track not defined at station " + localita.getDescrizione(tipoCodice));
								}
								if(binario2==null){
									if(mapBinari!=null)
										binario2 = mapBinari.get(passaggio.getBinario2());
									if(binario2==null){
										if(!mapBinariNonCorrispondenti.containsKey(localita))
											mapBinariNonCorrispondenti.put(localita, new HashSet<String>());
										mapBinariNonCorrispondenti.get(localita).add(passaggio.getBinario2());
										if(!usaBinarioDefaultSeMancante)
											percorso = null;
									}
								}
								if(binario2!=null)
									idBinario2 = binario2.idBinario;
							}
						}
						DatiFamigliaPercorsoArco datiFPA = null;
						XSFamigliaPercorsoArco famigliaPercorsoArco = passaggio.getFamigliaPercorsoArco();
						if(famigliaPercorsoArco!=null && localita!=null){
							DatiLinea dlAttesa;
							// dlAttesa keeps the line found by name so that later messages can
							// name both the expected line and the one actually used.
							DatiLinea dl = dlAttesa = mapLinee.get(famigliaPercorsoArco.getNomeLinea());
							// Only a named line goes through the mapping and default steps; an arc
							// without a line name reaches the arc lookup below with dl null.
							if(dl==null && famigliaPercorsoArco.getNomeLinea()!=null){
								dl = dlAttesa = mappingLinee.get(famigliaPercorsoArco.getNomeLinea());
								if(dl==null){
									if(usaLineaDefaultSeMancante){
										// Indexing the pass list by this pass's number reads the
										// following entry when file passes are numbered from one.
										// That station is the target used to find a connecting
										// arc.
										XSFamigliaPercorsoLocalita fpl2 = famiglia.getListFamigliaPercorsoLocalita().get(passaggio.getPassaggio());
										DatiLocalita dl2 = mapLocalita.get(fpl2.getCodiceLocalita());
										if(dl2==null){
											dl2 = mappingLocalita.get(fpl2.getCodiceLocalita());
										}
										if(dl2!=null){
											// The TreeMap orders candidate arcs by id, so the line
											// of the lowest-id arc from this station to the next
											// one is chosen. Example: arcs 12 and 7 both connect
											// the two stations, so arc 7's line is used.
											TreeMap<Integer, DatiArco> mapArchi = new TreeMap<Integer,DatiArco>();
											for(DatiArco da : io.getInfrastruttura().getMapArchi().values()){
												if(da.idLocalitaProvenienza==localita.idLocalita && da.idLocalitaDestinazione==dl2.idLocalita){
													mapArchi.put(da.idArco, da);
												}
											}
											if(!mapArchi.isEmpty()){
												dl = io.getInfrastruttura().getMapLinee().get(mapArchi.values().iterator().next().idLinea);
											}
										}
										if(dl==null && (dl2!=null || !saltaLocalitaSeMancante) && !usaLineaDefaultSeMancante){
											percorso = null;
											if(pass==1) listErrori.add("Unable to create a correct path for train group " + famiglia.getDescrizione() + ", no valid outgoing edge was found between " + localita.getDescrizione(tipoCodice) + " and " + (dl2!=null? 
													dl2.getDescrizione(tipoCodice) : fpl2.getCodiceLocalita()));
											else if(dl!=null && pass==1){
												if(dl.equals(dlAttesa)) {
													listErrori.add("Path for train group " + famiglia.getDescrizione() + " between " + localita.getDescrizione(tipoCodice) + " and " + (dl2!=null? 
															dl2.getDescrizione(tipoCodice) : fpl2.getCodiceLocalita()) + " subject to automatic rerouting due to lack of direct connection between them. Line indication " + dl.getDescrizione(tipoCodice) +
															" will be ignored.");
												}
												else{
													listErrori.add("Path for train group " + famiglia.getDescrizione() + " between " + localita.getDescrizione(tipoCodice) + " and " + (dl2!=null? 
															dl2.getDescrizione(tipoCodice) : fpl2.getCodiceLocalita()) + " routed on line " + dl.getDescrizione(tipoCodice) + " instead of line " + dlAttesa.getDescrizione(tipoCodice) + " due to missing path on it");
												}
											}
										}
									}
									else{
										// Without the line default, the name is recorded as
										// unmatched and dl stays null. No arc is then built for
										// this pass, so the later check rejects the path unless
										// this is its last station.
										setLineeNonCorrispondenti.add(famigliaPercorsoArco.getNomeLinea());
									}
								}
							}
							if(dl!=null || usaLineaDefaultSeMancante || famigliaPercorsoArco.getNomeLinea()==null){
								// With dl null the grouped map is read with a null key, which
								// gives null, so neither arc is found.
								DatiArco da = getDatiArcoDiretto(localita.idLocalita, archi.get(dl==null? null : dl.getID()));
								DatiArco daInverso = getDatiArcoInverso(localita.idLocalita, archi.get(dl==null? null : dl.getID()));
								// When the chosen line has no arc leaving or entering this
								// station, the same lowest-id search for a direct arc to the next
								// station is used to pick a line. Its result is reported in the
								// messages.
								if(da==null || daInverso==null){
									if(usaLineaDefaultSeMancante){
										XSFamigliaPercorsoLocalita fpl2 = famiglia.getListFamigliaPercorsoLocalita().get(passaggio.getPassaggio());
										DatiLocalita dl2 = mapLocalita.get(fpl2.getCodiceLocalita());
										if(dl2==null){
											dl2 = mappingLocalita.get(fpl2.getCodiceLocalita());
										}
										if(dl2!=null){
											TreeMap<Integer, DatiArco> mapArchi = new TreeMap<Integer,DatiArco>();
											for(DatiArco da2 : io.getInfrastruttura().getMapArchi().values()){
												if(da2.idLocalitaProvenienza==localita.idLocalita && da2.idLocalitaDestinazione==dl2.idLocalita){
													mapArchi.put(da2.idArco, da2);
												}
											}
											if(!mapArchi.isEmpty()){
												dl = io.getInfrastruttura().getMapLinee().get(mapArchi.values().iterator().next().idLinea);
											}
										}
										if(dl==null && (dl2!=null || !saltaLocalitaSeMancante) && !usaLineaDefaultSeMancante){
											percorso = null;
											if(pass==1) listErrori.add("Unable to create a correct path for train group " + famiglia.getDescrizione() + ", no valid outgoing edge was found between " + localita.getDescrizione(tipoCodice) + " and " + (dl2!=null? 
													dl2.getDescrizione(tipoCodice) : fpl2.getCodiceLocalita()));
										} else if(dl!=null && pass==1){
											if(dl.equals(dlAttesa)) {
												listErrori.add("Path for train group " + famiglia.getDescrizione() + " between " + localita.getDescrizione(tipoCodice) + " and " + (dl2!=null? 
												dl2.getDescrizione(tipoCodice) : fpl2.getCodiceLocalita()) + " subject to automatic rerouting due to lack of direct connection between them. Line indication " + dl.getDescrizione(tipoCodice) +
												" will be ignored.");
											}
											else{
												listErrori.add("Path for train group " + famiglia.getDescrizione() + " between " + localita.getDescrizione(tipoCodice) + " and " + (dl2!=null? 
												dl2.getDescrizione(tipoCodice) : fpl2.getCodiceLocalita()) + " routed on line " + dl.getDescrizione(tipoCodice) + " instead of line " + (dlAttesa!=null ? dlAttesa.getDescrizione(tipoCodice) : famigliaPercorsoArco.getNomeLinea()) + " due to missing path on it");
											}
										}
									}
								}
								// An arc record is built only when both directions were found on
								// the line. Otherwise this station keeps no outgoing arc.
								if(da!=null && daInverso!=null){
									datiFPA = new DatiFamigliaPercorsoArco();
									datiFPA.idArco = da.idArco;
									datiFPA.idArcoInverso = daInverso.idArco;
									// A missing travel-time component becomes 0 when the group has
									// mandatory lengthening, and otherwise stays null.
									datiFPA.tempoPercorrenzaAddizionale = famigliaPercorsoArco.getTempoPercorrenzaAddizionale() == null && famiglia.isAllungamentiObbligatori() ? Integer.valueOf(0) : famigliaPercorsoArco.getTempoPercorrenzaAddizionale();
									datiFPA.tempoPercorrenzaMinimo = famigliaPercorsoArco.getTempoPercorrenzaMinimo() == null && famiglia.isAllungamentiObbligatori() ? Integer.valueOf(0) : famigliaPercorsoArco.getTempoPercorrenzaMinimo();
									datiFPA.tempoPercorrenzaSupplementare = famigliaPercorsoArco.getTempoPercorrenzaSupplementare() == null && famiglia.isAllungamentiObbligatori() ? Integer.valueOf(0) : famigliaPercorsoArco.getTempoPercorrenzaSupplementare();
									datiFPA.tempoPercorrenzaUlteriore = famigliaPercorsoArco.getTempoPercorrenzaUlteriore() == null && famiglia.isAllungamentiObbligatori() ? Integer.valueOf(0) : famigliaPercorsoArco.getTempoPercorrenzaUlteriore();
									datiFPA.setVelocitaImpostazione(famigliaPercorsoArco.getVelocitaImpostazione());
									datiFPA.setVelocitaImpostazioneInversa(famigliaPercorsoArco.getVelocitaImpostazioneInversa());
									datiFPA.setVelocitaMassima(famigliaPercorsoArco.getVelocitaMassima());
									datiFPA.setVelocitaMassimaInversa(famigliaPercorsoArco.getVelocitaMassimaInversa());
									datiFPA.setServiceCode(famigliaPercorsoArco.getServiceCode());
									datiFPA.setServiceCodeInverso(famigliaPercorsoArco.getServiceCodeInverso());
								}
							}
						}	
						// A skipped pass, a failed path or an unresolved station adds nothing to
						// the path, and the pass gets no mapping entry.
						if(saltaPassaggio || percorso==null || localita==null){
							continue;
						} else {
							DatiFamigliaPercorsoLocalita dfpl = null;
							Integer idLinea = null;
							// The line used for routing is the line of the previous station's
							// outgoing arc, or failing that the line of this pass's arc.
							if(!percorso.isEmpty() && percorso.getLast().datiFamigliaPercorsoArco != null){
								int idArco = percorso.getLast().datiFamigliaPercorsoArco.idArco;
								idLinea = io.getInfrastruttura().getMapArchi().get(idArco).idLinea;
							}
							if(idLinea == null && datiFPA != null){
								idLinea = io.getInfrastruttura().getMapArchi().get(datiFPA.idArco).idLinea;
							}
							// The first stored station is added as is; every later one is reached
							// through the route planner.
							if(percorso.isEmpty()){
								dfpl = new DatiFamigliaPercorsoLocalita();
								percorso.add(dfpl);
							}
							else{
								int oldSize = percorso.size();
								// completeFamilyPath may append intermediate stations as well as
								// the target, choosing the route by number of arcs crossed on the
								// given line.
								routePlanner.completeFamilyPath(percorso, localita.idLocalita,PathMetric.NUMERO_ARCHI_ATTRAVERSATI, idLinea);
								// Growth means the target was reached, so it is the new last
								// entry.
								if(percorso.size()>oldSize){
									dfpl = percorso.getLast();
								}
								else{
									// The station could not be reached. This pass's travel times
									// are added onto the last arc so they are not lost. Example: a
									// stored minimum of 120 and this pass's 60 give 180.
									DatiFamigliaPercorsoArco lastPassage = percorso.get(percorso.size()-1).datiFamigliaPercorsoArco;
									if(lastPassage != null && famigliaPercorsoArco != null){
										lastPassage.tempoPercorrenzaMinimo = sommaIntegerPossibiliNull(lastPassage.tempoPercorrenzaMinimo, famigliaPercorsoArco.getTempoPercorrenzaMinimo(), famiglia.isAllungamentiObbligatori());
										lastPassage.tempoPercorrenzaAddizionale = sommaIntegerPossibiliNull(lastPassage.tempoPercorrenzaAddizionale, famigliaPercorsoArco.getTempoPercorrenzaAddizionale(), famiglia.isAllungamentiObbligatori());
										lastPassage.tempoPercorrenzaSupplementare = sommaIntegerPossibiliNull(lastPassage.tempoPercorrenzaSupplementare, famigliaPercorsoArco.getTempoPercorrenzaSupplementare(), famiglia.isAllungamentiObbligatori());
										lastPassage.tempoPercorrenzaUlteriore = sommaIntegerPossibiliNull(lastPassage.tempoPercorrenzaUlteriore, famigliaPercorsoArco.getTempoPercorrenzaUlteriore(), famiglia.isAllungamentiObbligatori());
									}
									if(pass==1) listErrori.add("Station " + localita.getDescrizione(tipoCodice) + " skipped along path of train group " + famiglia.getDescrizione() +
											" as it is unreachable");
								}
							}
							if(dfpl!=null){
								// The position is 1-based and counts intermediate stations added
								// by the planner.
								dfpl.passaggio = percorso.size();
								if(dfpl.passaggio>1) {
									// The previous station sits at index passaggio-2. Its margins
									// are reconciled with this pass's arrival time.
									fixMargini(famiglia,percorso.get(dfpl.passaggio-2),passaggio.getArrivo());
								}
								mappaPassaggi.put(passaggio.getPassaggio(), dfpl.passaggio);
								// valueOf throws IllegalArgumentException for a pass type name the
								// enum does not define, which ends the import.
								dfpl.tipoPassaggio = TipoPassaggio.valueOf(passaggio.getTipoPassaggio());
								dfpl.idLocalita = localita.idLocalita;
								dfpl.oraArrivo = passaggio.getArrivo();
								dfpl.oraPartenza = passaggio.getPartenza();
								dfpl.tempoDiSostaMinimo = passaggio.getTempoDiSostaMinimo();
								dfpl.tempoDiSostaAddizionale = passaggio.getTempoDiSostaAddizionale();
								dfpl.tempoDiSostaSupplementare = passaggio.getTempoDiSostaSupplementare();
								dfpl.assimmetriaPartenza = passaggio.getAsimmetriaPartenza();
								dfpl.assimmetriaArrivo = passaggio.getAsimmetriaArrivo();						
								if(idBinario1!=null){
									dfpl.setPiazzamento1(idBinario1);
								}
								if(passaggio.getTipologiaPiazzamento1()!=null)
									dfpl.setTipologiaPiazzamento1(TipologiaPiazzamento.valueOf(passaggio.getTipologiaPiazzamento1()));
								if(idBinario2!=null){
									dfpl.setPiazzamento2(idBinario2);
								}
								if(passaggio.getTipologiaPiazzamento2()!=null)
									dfpl.setTipologiaPiazzamento2(TipologiaPiazzamento.valueOf(passaggio.getTipologiaPiazzamento2()));
								dfpl.tempoDiSostaMassimo = passaggio.getTempoDiSostaMassimo();
								dfpl.arrivoPubblicato = passaggio.getArrivoPubblicato();
								dfpl.partenzaPubblicata = passaggio.getPartenzaPubblicata();
								dfpl.orarioInterpolato = passaggio.isOrarioInterpolato();
								// The arc from the file is attached only when it leaves this
								// station. The record takes the station's position so that both
								// carry the same pass number.
								if(datiFPA!=null && io.getInfrastruttura().getMapArchi().get(datiFPA.idArco).idLocalitaProvenienza== dfpl.idLocalita){
									dfpl.datiFamigliaPercorsoArco = datiFPA;
									datiFPA.passaggio=dfpl.passaggio;
								}
							}
						}
					} //fine loop passaggi famiglia
				}
				else
					percorso = null;
				
				// A path with fewer than two stations cannot form a run and is rejected.
				if(percorso!=null && percorso.size()<=1 ){
					if(pass==1) 
						listErrori.add("Unable to import train group " + famiglia.getDescrizione() + ", too few passes were imported. The infrastructure on which it is running may have changed?");
					percorso = null;
				}
				// When the path does not end on an arrival, trailing transits are removed and the
				// new last station is turned into the arrival.
				if(percorso!=null && !percorso.getLast().tipoPassaggio.isArrivo()){
					while(!percorso.isEmpty() && percorso.getLast().tipoPassaggio.isTransito()){
						percorso.removeLast();
					}
					if(percorso.size()<2){
						if(pass==1) 
							listErrori.add("Unable to import train group " + famiglia.getDescrizione() + ": it was cut at the end, and the search for a feasible new end station" 
									+ " resulted in a complete removal of the train group");
						percorso = null;
					}
					else{
						// The new terminus keeps no outgoing arc and no second placement, as an
						// arrival has neither.
						percorso.getLast().datiFamigliaPercorsoArco = null;
						percorso.getLast().setPiazzamento2(null);
						percorso.getLast().tipoPassaggio = TipoPassaggio.ARRIVO;
						if(pass==1)
						 listErrori.add("Train group " + famiglia.getDescrizione() + " was cut and now arrives at " + io.getInfrastruttura().getDescrizioneLocalita(percorso.getLast().idLocalita,tipoCodice.getID()));
					}
				}
				if(percorso!=null){
					boolean tuttoOk=true;
					// Every station but the last must own an arc. Its direct arc must run from
					// this station to the next, and its inverse arc from the next station back to
					// this one; any gap or mismatch fails the path.
					for(int j=0;j<percorso.size()-1;j++){
						if(percorso.get(j).datiFamigliaPercorsoArco == null){
							if(pass==1) listErrori.add("Unable to create a correct path for train group " + famiglia.getDescrizione() + ", no valid outgoing edge was found between " + io.getInfrastruttura().getDescrizioneLocalita(percorso.get(j).idLocalita,tipoCodice.getID()) + " and " + io.getInfrastruttura().getDescrizioneLocalita(percorso.get(j+1).idLocalita,tipoCodice.getID()));
							tuttoOk=false;
						}
						else {
							DatiArco da = io.getInfrastruttura().getMapArchi().get(percorso.get(j).datiFamigliaPercorsoArco.idArco);
							DatiArco daInverso = io.getInfrastruttura().getMapArchi().get(percorso.get(j).datiFamigliaPercorsoArco.idArcoInverso);
								if(da.idLocalitaProvenienza!=percorso.get(j).idLocalita
										|| da.idLocalitaDestinazione!=percorso.get(j+1).idLocalita
										|| daInverso.idLocalitaDestinazione!=percorso.get(j).idLocalita
										|| daInverso.idLocalitaProvenienza!=percorso.get(j+1).idLocalita){
									if(pass==1) listErrori.add("Unable to create a correct path for train group " + famiglia.getDescrizione() + ", no valid outgoing edge was found between " + io.getInfrastruttura().getDescrizioneLocalita(percorso.get(j).idLocalita,tipoCodice.getID()) + " and " + io.getInfrastruttura().getDescrizioneLocalita(percorso.get(j+1).idLocalita,tipoCodice.getID()));
								tuttoOk = false;
							}
						}
					}
					if(!tuttoOk){
						percorso = null;
					}
					else if(pass==1) {
						// The first stored station is compared with the file's first station,
						// resolved the same way. A difference means the group now departs
						// elsewhere and is reported.
						DatiLocalita primaStazione = mapLocalita.get(famiglia.getListFamigliaPercorsoLocalita().get(0).getCodiceLocalita());
						if(primaStazione==null){
							primaStazione = mappingLocalita.get(famiglia.getListFamigliaPercorsoLocalita().get(0).getCodiceLocalita());
						}
						if(primaStazione==null || percorso.getFirst().idLocalita!=primaStazione.getID()){
							listErrori.add("Train group " + famiglia.getDescrizione() + " was cut and now departs from " + io.getInfrastruttura().getDescrizioneLocalita(percorso.getFirst().idLocalita,tipoCodice.getID()));
						}
					}
				}
				
				List<IDatiCambioComposizioneFamiglia> composizioni = new ArrayList<IDatiCambioComposizioneFamiglia>();
				if(famiglia.getListComposizioniFamiglia()!=null){
					for(XSComposizioneFamiglia composizioneFamiglia: famiglia.getListComposizioniFamiglia()){
						// Trainset resolution follows the same order as categories. One unresolved
						// trainset nulls the whole list, and later entries are then skipped.
						IDatiComposizione dc = mapComposizioni.get(composizioneFamiglia.getNomeComposizione());
						if(dc==null){
							dc = mappingComposizioni.get(composizioneFamiglia.getNomeComposizione());
							if(dc==null){
								if(usaComposizioneDefaultSeMancante && !io.getAnagrafiche().getComposizioni().getListComposizioni().isEmpty()){
									dc = io.getAnagrafiche().getComposizioni().getListComposizioni().get(0);
								}
								else {
									setComposizioniNonCorrispondenti.add(composizioneFamiglia.getNomeComposizione());
									composizioni = null;
								}
							}
						}
						if(dc!=null && composizioni!=null){
							Integer pas=null;
							// A start pass that was dropped from the path moves to the nearest
							// later pass that was kept. Example: mapping {1→1, 3→2, 5→3} and start
							// pass 2 give pass 3, path position 2. With no later pass kept, the
							// list is nulled.
							if(!mappaPassaggi.containsKey(composizioneFamiglia.getDaPassaggio())){
								for(Integer i : mappaPassaggi.keySet()){
									if(composizioneFamiglia.getDaPassaggio()< i && (pas==null || i<pas)){
										pas=i;
									}
								}
								if(pas!=null) pas= mappaPassaggi.get(pas);
							}
							else{
								// Here pas is already a path position, like the mapped result of
								// the search branch above.
								pas= mappaPassaggi.get(composizioneFamiglia.getDaPassaggio());
							}
							
							if(pas!=null){
								DatiCambioComposizioneFamiglia dccf = new DatiCambioComposizioneFamiglia(pas, null, dc);
								// The rank comes only from the caller's rank mapping.
								dccf.setRango(mappingRanghi.get(composizioneFamiglia.getNomeRango()));
								dccf.setPesoTrailer(composizioneFamiglia.getPesoTrailer());
								dccf.setLunghezzaTrailer(composizioneFamiglia.getLunghezzaTrailer());
								dccf.setPesoTotale(composizioneFamiglia.getPesoTotale());
								dccf.setLunghezzaTotale(composizioneFamiglia.getLunghezzaTotale());
								dccf.setVelocitaMassima(composizioneFamiglia.getVelocitaMassima());
								composizioni.add(dccf);
							}
							else {
								composizioni = null;
							}
						}
					}
				} else composizioni = null;
				
				LinkedList<DatiPeriodicitaFamiglia> periodicita = new LinkedList<DatiPeriodicitaFamiglia>();
				// Operating days resolve by short name, then through the mapping, then, if
				// allowed, to the first id the short-name map yields. An empty map leaves the id
				// null.
				for(XSPeriodicitaFamiglia xspf : famiglia.getListPeriodicitaFamiglia()){
					Integer idPeriodicita = io.getPeriodicita().getShortNameIds().get(xspf.getCodiceServizio());
					if(idPeriodicita==null){
						idPeriodicita = mappingPeriodicita.get(xspf.getCodiceServizio());
						if(idPeriodicita == null && usaPeriodicitaDefaultSeMancante){
							try{
								idPeriodicita = io.getPeriodicita().getShortNameIds().values().stream().findFirst().get(); 
							} catch(NoSuchElementException e) {}
						}
					}
					// One unresolved code nulls the whole list but is still recorded. Later codes
					// are still checked and recorded.
					if(idPeriodicita ==null){
						setPeriodicitaNonCorrispondenti.add(xspf.getCodiceServizio());
						periodicita = null;
					}
					else if(periodicita !=null){
						Integer pas=null;
						// As for trainsets, a dropped start pass moves to the nearest later kept
						// pass.
						if(!mappaPassaggi.containsKey(xspf.getDaPassaggio())){
							for(Integer i : mappaPassaggi.keySet()){
								if(xspf.getDaPassaggio()< i && (pas==null || i<pas)){
									pas=i;
								}
							}
						}
						else{
							pas= xspf.getDaPassaggio();
						}
						
						if(pas!=null){
							DatiPeriodicitaFamiglia idpf = new DatiPeriodicitaFamiglia();
							idpf.idServizio=idPeriodicita;
							// pas is a file pass number from either branch and is mapped here to
							// its path position.
							idpf.daPassaggio = mappaPassaggi.get(pas);
							periodicita.add(idpf);
						}
						else {
							periodicita = null;
						}
					}
				}
				
				if(percorso!=null){
					// Custom placements are gathered only when the path survived, because they
					// index into it.
					for(XSTrenoFamiglia trenoFamiglia : famiglia.getListTrenoFamiglia()){
						if(trenoFamiglia.getDatiPercorsoPiazzamento()!=null){
							for(XSDatiPercorsoPiazzamento piazzamento : trenoFamiglia.getDatiPercorsoPiazzamento()){
								// Placement passes count from the train's own start pass in the
								// file, starting at 1. Example: a train starting at file pass 4
								// with placement pass 2 refers to file pass 5, then mapped to its
								// path position.
								Integer passaggioRispetto = mappaPassaggi.get(piazzamento.getPassaggio()-1 + trenoFamiglia.getDaPassaggioFamiglia());
								if(passaggioRispetto!=null){
									// A train with a forward progressive reads the station at that
									// position from the start and needs the first placement to be
									// per-train.
									if(trenoFamiglia.getProgressivaTrenoFamiglia()!=null ){
										if(percorso.get(passaggioRispetto-1).getTipologiaPiazzamento1() == TipologiaPiazzamento.PERTRENO){
											int idLocalita = percorso.get(passaggioRispetto-1).idLocalita;
											Integer idBinario = null;
											if(io.getInfrastruttura().getMapBinari(idLocalita)==null) {
												if(pass==1)listErrori.add("Unable to import custom track for train " + trenoFamiglia.getNumero() + ", track not defined at station " +  io.getInfrastruttura().getDescrizioneLocalita(idLocalita,tipoCodice.getID()));
											}
											else{
												// All tracks are scanned without stopping, so when
												// descriptions repeat, the last matching track is
												// used.
												for(DatiBinario binario : io.getInfrastruttura().getMapBinari(idLocalita).values()){
													if(Objects.equals(binario.getDescrizione(tipoCodice),piazzamento.getNomeBinario())){
														idBinario=binario.idBinario;
													}
												}
											}
											if(idBinario!=null){
												if(!listaPiazzamenti.containsKey(trenoFamiglia.getIdTreno()))
													listaPiazzamenti.put(trenoFamiglia.getIdTreno(), new ArrayList<DatiPercorsoPiazzamento>());
												DatiPercorsoPiazzamento dpp = new DatiPercorsoPiazzamento();
												dpp.passaggioFamiglia=passaggioRispetto;
												dpp.idBinario=idBinario;
												listaPiazzamenti.get(trenoFamiglia.getIdTreno()).add(dpp);
											}
										}
									}
									else{
										// A symmetric train reads the path from its end and checks
										// the second placement. Example: with six stations and
										// position 2, index 4 is used, the fifth station.
										if(percorso.get(percorso.size()-(passaggioRispetto)).getTipologiaPiazzamento2()==TipologiaPiazzamento.PERTRENO){
											int idLocalita = percorso.get(percorso.size()-(passaggioRispetto)).idLocalita;
											Integer idBinario = null;
											if(io.getInfrastruttura().getMapBinari(idLocalita)==null) {
												if(pass==1)listErrori.add("Unable to import custom track for train " + trenoFamiglia.getNumero() + ", track not defined at station " +  io.getInfrastruttura().getDescrizioneLocalita(idLocalita,tipoCodice.getID()));
											}
											else{
												for(DatiBinario binario : io.getInfrastruttura().getMapBinari(idLocalita).values()){
													if(Objects.equals(binario.getDescrizione(tipoCodice),piazzamento.getNomeBinario())){
														idBinario=binario.idBinario;
													}
												}
											}
											if(idBinario!=null){
												if(!listaPiazzamenti.containsKey(trenoFamiglia.getIdTreno()))
													listaPiazzamenti.put(trenoFamiglia.getIdTreno(), new ArrayList<DatiPercorsoPiazzamento>());
												DatiPercorsoPiazzamento dpp = new DatiPercorsoPiazzamento();
												// The stored position is the forward path position,
												// unchanged for symmetric trains.
												dpp.passaggioFamiglia=passaggioRispetto;
												dpp.idBinario=idBinario;
												listaPiazzamenti.get(trenoFamiglia.getIdTreno()).add(dpp);
											}
										}
									}
								}
							}
						}
					}
				}
				
				// A group with any unresolved part is skipped. In the second pass one message
				// lists the failed parts.
				if(categoria==null || collezione==null || !gestoreValido || composizioni == null || percorso == null ||
						periodicita == null){
					if(pass ==1){				
						String errori = "";
						String separatore="";
						if(categoria==null){
							errori+="category";
							separatore=", ";
						}
						if(collezione==null){
							errori+=separatore + "collection";
							separatore=", ";
						}
						if(!gestoreValido){
							errori+=separatore + "IM/TOC";
							separatore=", ";
						}
						if(composizioni == null){
							errori+=separatore + "trainset";
							separatore=", ";
						}
						if(percorso ==null){
							errori+=separatore + "path";
							separatore=", ";
						}
						if(periodicita ==null){
							errori+=separatore + "operating days";
							separatore=", ";
						}
						
						listErrori.add("Skipped train group " + famiglia.getDescrizione() + ": errors on " + errori);
					}
				} else {
					if(pass == 1){
						
						// Creating the group yields the id that every following setter uses.
						Integer idFamiglia = io.getFamiglie().creaFamiglia();
						// A null id means the scenario cannot be edited; the exception stops the
						// import and the transaction is ended on the way out.
						if(idFamiglia==null) throw new Exception("Scenario not editable");
						// The id is stored on the parsed group so that the renumbering loop after
						// the pass can find the trains created for it.
						famiglia.setIdFamigliaImportata(idFamiglia);
						
						String descrizione = famiglia.getDescrizione();
						Integer suffisso = null;
						// Clashing descriptions get a numeric suffix starting at 2. Example: if
						// "IC" and "IC_2" exist, the group is named "IC_3".
						while(io.getFamiglie().cercaFamiglia(descrizione)!=null){
							if(suffisso== null) suffisso=2;
							else suffisso++;
							descrizione = famiglia.getDescrizione() + "_" + suffisso;
						}
						
						io.getFamiglie().setDescrizione(idFamiglia, descrizione);
						io.getFamiglie().setAllungamentiObbligatori(idFamiglia, famiglia.isAllungamentiObbligatori());
						
						io.getFamiglie().setAllungamentiCalcolati(idFamiglia, famiglia.isAllungamentiCalcolati());
						io.getFamiglie().setAllungamentiPercentualiAdd(idFamiglia, famiglia.isAllungamentiPercentualiAdd());
						io.getFamiglie().setAllungamentiPercentualiSupp(idFamiglia, famiglia.isAllungamentiPercentualiSupp());
						
						for(DatiFamigliaPercorsoLocalita dfpl : percorso){
							dfpl.idFamiglia = idFamiglia;
						}
						
						// Null travel-time components become 0 before interpolation, matching what
						// was done for arcs built from the file.
						if(famiglia.isAllungamentiObbligatori()){
							for(DatiFamigliaPercorsoLocalita dfpl : percorso){
								if(dfpl.datiFamigliaPercorsoArco!=null){
									if(dfpl.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale==null) dfpl.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale=0;
									if(dfpl.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare==null) dfpl.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare=0;
									if(dfpl.datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore==null) dfpl.datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore=0;
								}
							}
						}
						
						// Interpolation runs on the in-memory path before it is stored, with the
						// group's lengthening flags.
						TravelTimeInterpolator.interpolateFamilyRoute(io, percorso, true, famiglia.isAllungamentiObbligatori(), famiglia.isAllungamentiPercentualiAdd(), famiglia.isAllungamentiPercentualiSupp());
						
						io.getFamiglie().setPercorso(idFamiglia, percorso);
						
						//ripetizioni
						io.getFamiglie().setCadenza(idFamiglia, famiglia.getCadenza());
						io.getFamiglie().setIdCategoria(idFamiglia, categoria.getID());
						// With no operator resolved, no operator id is set on the group.
						if(gestore !=null)
							io.getFamiglie().setIdGestore(idFamiglia, gestore.getID());
						io.getFamiglie().setDatiCalcoloTDP(idFamiglia, famiglia.getDatiCalcoloTDP());
						io.getFamiglie().setPartenzaPrimoTreno(idFamiglia, famiglia.getPartenzaPrimoTreno());
						int nCorse = famiglia.getNumeroCorse();
						io.getFamiglie().setNumeroCorse(idFamiglia, nCorse);
						io.getFamiglie().setPartenzaPrimoTrenoSimmetrico(idFamiglia, famiglia.getPartenzaPrimoTrenoSimmetrico());
						int nCorseSim = famiglia.getNumeroCorseSimmetrico();
						io.getFamiglie().setNumeroCorseSimmetrico(idFamiglia, nCorseSim);
						if(famiglia.getBufferPrima()!=null) io.getFamiglie().setBufferPrima(idFamiglia, famiglia.getBufferPrima());
						io.getFamiglie().setIdCollezione(idFamiglia, collezione.idCollezione);
						
						if(famiglia.getProgressiveSimmetria()!=null){
							// Only positive pass numbers are used. Each is translated to its path
							// position, and a locked pass that was dropped from the path is
							// reported.
							for(Integer lockedStation: lockStations){
								int passFixed = lockedStation;
								if (passFixed > 0){
									if(mappaPassaggi.containsKey(passFixed))
										io.getFamiglie().aggiungiProgressivaSimmetria(idFamiglia, mappaPassaggi.get(passFixed));
									else
										listErrori.add("Invalid locked station at pass " + passFixed);
								}
							}
						}
						// numero provvisorio univoco per ogni treno, ricavato dall'hash MD5 del suo id
						MessageDigest mDigest = MessageDigest.getInstance("MD5");
						// Each train gets 32 uppercase hex characters from MD5 over its id, "MD5"
						// and the scenario id. The loop after the pass looks for this exact value
						// to find trains the file never renumbered.
						for(TrenoRiferimento tr : io.getFamiglie().getTreniFamiglia(idFamiglia)){
							mDigest.reset();
							mDigest.update((tr.getIDTreno() + "MD5" + io.getScenarioId()).getBytes());
							String hashed = DatatypeConverter.printHexBinary(mDigest.digest()).toUpperCase();
							io.getTreni().setNumeroTreno(tr, hashed);
						}
						if(famiglia.getNumeroPrimoTreno()!=null) io.getFamiglie().setNumeroPrimoTreno(idFamiglia, famiglia.getNumeroPrimoTreno());
						io.getFamiglie().setShiftSimmetrico(idFamiglia, famiglia.getShiftSimmetrico());
						io.getFamiglie().setStepSomma(idFamiglia, famiglia.getStepSomma());
						io.getFamiglie().setColore(idFamiglia, DatiCategoriaTreno.daStringaHexAColore(famiglia.getColore()));
						
						// An empty trainset list leaves the group's trainset changes untouched.
						if(!composizioni.isEmpty()){
							io.getFamiglie().setCambiComposizione(idFamiglia, composizioni);
						}
						
						for(DatiPeriodicitaFamiglia p : periodicita){
							p.idFamiglia=idFamiglia;
						}
						io.getFamiglie().aggiungiPeriodicita(periodicita);
						
						// Progressives named in the file. Runs missing from these sets are
						// deactivated after the loop.
						Set<Integer> pNormali = new HashSet<Integer>();
						Set<Integer> pSimmetrici = new HashSet<Integer>();
						
						for(XSTrenoFamiglia tf : famiglia.getListTrenoFamiglia()){
							TrenoRiferimento tr;
							if(tf.getProgressivaTrenoFamiglia()!=null){
								tr = io.getFamiglie().getTreno(idFamiglia, tf.getProgressivaTrenoFamiglia());
								pNormali.add( tf.getProgressivaTrenoFamiglia());
							}
							else{
								tr= io.getFamiglie().getTrenoSimmetrico(idFamiglia, tf.getProgressivaTrenoFamigliaSimmetrico());
								pSimmetrici.add( tf.getProgressivaTrenoFamigliaSimmetrico());
							}
							// A progressive beyond the family's runs names no train: the train is
							// reported and skipped, the family and its other trains go on.
							if(tr==null){
								listErrori.add("Skipped train " + tf.getNumero() + " of train group " + famiglia.getDescrizione() + ": no run of the train group has its progressive");
								continue;
							}
							// A start or end pass missing from the path falls back to the path
							// size, the last position.
							int daPass= mappaPassaggi.getOrDefault(tf.getDaPassaggioFamiglia(), percorso.size());
							int aPass= mappaPassaggi.getOrDefault(tf.getaPassaggioFamiglia(), percorso.size());
							io.getTreni().setDaPassaggio(tr, daPass);
							io.getTreni().setAPassaggio(tr, aPass);
							// The number is set only when it differs from the train's current
							// number.
							if (!Objects.equals(io.getTreni().getNumeroTreno(tr), tf.getNumero())){
								io.getTreni().setNumeroTreno(tr, tf.getNumero());
							}
							io.getTreni().setAttivo(tr, tf.isTrenoAttivo());
							io.getTreni().setColore(tr, DatiCategoriaTreno.daStringaHexAColore(tf.getColore()));
							
							for(XSComposizioneTreno xsct : tf.getCambiComposizione()){
								// Per-train trainsets use only the direct lookup, so a name
								// missing locally passes a null trainset.
								IDatiComposizione idc = mapComposizioni.get(xsct.getNomeComposizione());
								IDatiRango idr = mappingRanghi.get(xsct.getNomeRango());
								io.getTreni().aggiungiCambioComposizione(tr, idc, xsct.getDaPassaggio(), idr, xsct.getPesoTrailer(), xsct.getLunghezzaTrailer(), xsct.getPesoTotale(), xsct.getLunghezzaTotale(), xsct.getVelocitaMassima());
							}
							// Placements apply only to active trains and only to positions inside
							// the stored path. A placement refused with ErroreComposizione is
							// reported and the rest continue.
							if(listaPiazzamenti.containsKey(tf.getIdTreno()) && tf.isTrenoAttivo() ){
								List<DatiPercorsoPiazzamento> piazzamenti = listaPiazzamenti.get(tf.getIdTreno());
								for(DatiPercorsoPiazzamento dpp : piazzamenti){
									if(dpp.passaggioFamiglia<=io.getFamiglie().getPercorso(idFamiglia).size()){
										try {
											io.getTreni().setPiazzamento(tr, io.getTreni().getPassaggio(tr, dpp.passaggioFamiglia), dpp.idBinario);
										} catch (ErroreComposizione e) {
											String localita = io.getInfrastruttura().getDescrizioneLocalita(io.getFamiglie().getPercorso(idFamiglia).get(dpp.passaggioFamiglia-1).idLocalita, tipoCodice.getID());
											listErrori.add("Unable to import track for train group " + famiglia.getDescrizione() + " at " + localita + ". Not a Station nor a Junction.");
										}
									}
								}
							}
						}
						// Runs generated for the group but absent from the file are deactivated.
						for(int i=0;i<nCorse;i++){
							if(!pNormali.contains(i)){
								TrenoRiferimento tr = io.getFamiglie().getTreno(idFamiglia, i);
								io.getTreni().setAttivo(tr, false);
							}
						}
						for(int i=0;i<nCorseSim;i++){
							if(!pSimmetrici.contains(i)){
								TrenoRiferimento tr = io.getFamiglie().getTrenoSimmetrico(idFamiglia, i);
								io.getTreni().setAttivo(tr, false);
							}
						}	
						nFamiglieImportate++;
					}
				}
			} //fine loop famiglie
			// After the first pass, any unmatched name other than a track ends the loop, so the
			// second pass and all writes are skipped.
			if(pass==0 && (!setCategorieNonCorrispondenti.isEmpty() || 
					!setCollezioniNonCorrispondenti.isEmpty() || 
					!setGestoriNonCorrispondenti.isEmpty() || 
					!setComposizioniNonCorrispondenti.isEmpty() ||
					!setLineeNonCorrispondenti.isEmpty() ||
					!setLocalitaNonCorrispondenti.isEmpty() || 
					!setPeriodicitaNonCorrispondenti.isEmpty()
			)){
				break;
			}
			// After the second pass, trains still carrying their MD5 number got no number from the
			// file.
			if(pass == 1){
				for(XSFamigliaTreni famiglia : datiImportati.getFamiglie()){
					int idFamiglia = famiglia.getIdFamigliaImportata();
					
					// Only groups given an id greater than zero by the import are checked.
					if(idFamiglia>0){
						MessageDigest mDigest = MessageDigest.getInstance("MD5");
						for(TrenoRiferimento tr : io.getFamiglie().getTreniFamiglia(idFamiglia)){
							mDigest.reset();
							mDigest.update((tr.getIDTreno() + "MD5" + io.getScenarioId()).getBytes());
							String hashed = DatatypeConverter.printHexBinary(mDigest.digest()).toUpperCase();
							if(hashed.equals(io.getTreni().getNumeroTreno(tr))){
								String trainNumber = io.getTreni().getNumeroTrenoAutomatico(tr);
								// The number is cleared when no train already has the automatic
								// number. Otherwise the hash number stays and the train is
								// reported.
								if (io.getTreni().cercaTreno(trainNumber)==null) 
									io.getTreni().setNumeroTreno(tr, null);
								else
									listErrori.add("Train with hash number: " + hashed + ". You should rename it");
							}
						}
					}
				}
			}
		}
		
		} finally {
	    // Runs on every exit, including exceptions such as the not-editable scenario.
	    io.getTransazioni().termina();
		}
	}
	
	/**
	 * Makes the arc's travel times match the timetable. intervallo is the arrival minus the
	 * previous departure. atteso is the minimum plus the additional and supplementary times, each
	 * either taken as is or scaled through scaleFixedPoint with the minimum and arc length, plus
	 * the further time. The difference goes into the supplementary time, or into the further time
	 * when supplementary is percentage-based. Example: departure 600 and arrival 900 give 300,
	 * minimum 240 plus fixed additional 20 gives 260, so supplementary goes from null to 40.
	 * Nothing is done without an arc, a departure time or a minimum.
	 */
	void fixMargini(XSFamigliaTreni famiglia, DatiFamigliaPercorsoLocalita in, int arrivo){
		if(in==null || in.datiFamigliaPercorsoArco==null || in.oraPartenza==null) return;
		int intervallo = arrivo - in.oraPartenza;
		DatiFamigliaPercorsoArco dfpa = in.datiFamigliaPercorsoArco;
		if(dfpa.tempoPercorrenzaMinimo==null) return;
		int atteso = dfpa.tempoPercorrenzaMinimo;
		
		if(dfpa.tempoPercorrenzaAddizionale!= null) {
			if(famiglia.isAllungamentiPercentualiAdd()){
				atteso += TravelTimeInterpolator.scaleFixedPoint(dfpa.tempoPercorrenzaAddizionale, dfpa.tempoPercorrenzaMinimo, io.getInfrastruttura().getMapArchi().get(dfpa.idArco).lunghezza);
			} else{
				atteso += dfpa.tempoPercorrenzaAddizionale;
			}
		}
		if(dfpa.tempoPercorrenzaSupplementare!=null) {
			if(famiglia.isAllungamentiPercentualiSupp()){
				atteso += TravelTimeInterpolator.scaleFixedPoint(dfpa.tempoPercorrenzaSupplementare, dfpa.tempoPercorrenzaMinimo, io.getInfrastruttura().getMapArchi().get(dfpa.idArco).lunghezza);
			} else{
				atteso += dfpa.tempoPercorrenzaSupplementare;
			}
		}
		atteso += dfpa.tempoPercorrenzaUlteriore == null ? 0 : dfpa.tempoPercorrenzaUlteriore;
		
		if(atteso!=intervallo){
			if(!famiglia.isAllungamentiPercentualiSupp())
				dfpa.tempoPercorrenzaSupplementare = sommaIntegerPossibiliNull(dfpa.tempoPercorrenzaSupplementare, intervallo - atteso, true);
			else
				dfpa.tempoPercorrenzaUlteriore = sommaIntegerPossibiliNull(dfpa.tempoPercorrenzaUlteriore, intervallo-atteso, true);
		}
	}
	
	/**
	 * Adds two nullable integers, treating null as 0. Two nulls give 0 or null depending on
	 * createIfNull. Example: (null, 5) gives 5.
	 */
	private Integer sommaIntegerPossibiliNull(Integer i1, Integer i2, boolean createIfNull){
		if(i1==null && i2==null){
			return createIfNull ? 0 :null;
		}
		return (i1==null?0: i1) + (i2==null?0:i2);
	}

	/**
	 * Returns the first arc, in the set's iteration order, leaving the station. With several such
	 * arcs on one line, which one is returned is not fixed.
	 */
	private DatiArco getDatiArcoDiretto(int idLocalita1, Set<DatiArco> archi){
		if(archi==null) return null;
		for(DatiArco da: archi){
			if(da.idLocalitaProvenienza==idLocalita1) return da;
		}
		return null;
	}
	/**
	 * Returns the first arc in the set's iteration order that ends at the station, or null for a
	 * null set.
	 */
	private DatiArco getDatiArcoInverso(int idLocalita1, Set<DatiArco> archi){
		if(archi==null) return null;
		for(DatiArco da: archi){
			if(da.idLocalitaDestinazione==idLocalita1) return da;
		}
		return null;
	}

	/**
	 * Hands the second pass's count, the requested total and all warnings to the parent frame.
	 */
	protected void valutaRisultati() {
		parentFrame.importFamiglieCompleted(nFamiglieImportate, nTotal, listErrori);
	}

	/**
	 * The live field is returned, so the caller sees later additions. The other getters do the
	 * same.
	 */
	public Set<String> getSetNomiFamiglieTrovate() {
		return setNomiFamiglieTrovate;
	}

	public Set<String> getSetCategorieNonCorrispondenti() {
		return setCategorieNonCorrispondenti;
	}

	public Set<String> getSetCollezioniNonCorrispondenti() {
		return setCollezioniNonCorrispondenti;
	}

	public Set<String> getSetGestoriNonCorrispondenti() {
		return setGestoriNonCorrispondenti;
	}

	public Set<String> getSetComposizioniNonCorrispondenti() {
		return setComposizioniNonCorrispondenti;
	}
	
	public Set<String> getSetLocalitaNonCorrispondenti() {
		return setLocalitaNonCorrispondenti;
	}	

	public Set<String> getSetPeriodicitaNonCorrispondenti() {
		return setPeriodicitaNonCorrispondenti;
	}

	public Set<String> getSetLineeNonCorrispondenti() {
		return setLineeNonCorrispondenti;
	}

	/**
	 * @return the listErrori
	 */
	public List<String> getListErrori() {
		return listErrori;
	}
	
	/**
	 * Null until esegui has parsed the file.
	 */
	String getTipoCodice() {
		return tipoCodiceLetto;
	}
}
