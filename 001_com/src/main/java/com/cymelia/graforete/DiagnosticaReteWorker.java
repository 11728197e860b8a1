/*
 * Computes delay-alarm statistics per arc on a background thread and fills two table models, plus
 * optional matching colour renderers, for a diagnostics form. The caller builds the worker with
 * the timetable, data sources and lookup maps, calls the setters for cut-offs, thresholds and
 * colour bounds, assigns drTM1 and drTM2 (and optionally drcr1 and drcr2), then starts the thread.
 * run() builds either one ElaborazioneStatistiche per train or a single one for all trains. It
 * asks that object for I, M, Mnn, F and Sum maps with the selector 1, 2 or 3, and turns each arc
 * key into a row of names, descriptions, values and colours. When both models are set, it ends by
 * marking them loaded and calling the form's sblocca.
 */
package com.cymelia.graforete;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.fondamentali.Pair;
import com.cymelia.fondamentali.interfacciaFile.InterfacciaFile;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiLinea;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.IDatiArco.UsoArco;

import java.awt.Color;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Extends Thread so that start() runs run() apart from the caller. Every configuration field is a
 * plain field read by run(), so the setters and the model fields must be set before start().
 */
public class DiagnosticaReteWorker extends Thread {
	private InterfacciaOrario interfacciaOrario;
	private DBConnector con;
	private InterfacciaFile iFile;
	/**
	 * Arc ids passed unchanged to every caricaDati call.
	 */
	private Set<Integer> archi;
	/**
	 * Range bounds passed unchanged to caricaDati.
	 */
	private int circolatoDa, circolatoA;
	/**
	 * Day mask passed unchanged to caricaDati.
	 */
	private boolean[] giornateOK;
	private Set<TrenoRiferimento> listaTreni;
	private boolean trenoPerTreno;
	/**
	 * Used only through getNomeLoc, to build the "origin - destination" text of each row.
	 */
	private DatiInfrastrutturaGR datiLocalita;
	/**
	 * Arc id to arc data: supplies the origin and destination locality ids, idLinea and usoArco
	 * for a row.
	 */
	private Map<Integer, DatiArco> mapArchi;
	private Map<Integer, DatiLinea> mapLinee;
	/**
	 * Line id to a pair of locality ids: arcs whose usoArco is DN take the second id, all other
	 * arcs take the first.
	 */
	private Map<Integer, Pair<Integer, Integer>> mapLineeOD;
	/**
	 * Key used to pick a description out of the mappaDescrizioni of lines and localities.
	 */
	private int idTipoCodice;
	private DiagnosticaReteForm form;
	/**
	 * drTM1 receives the selector-3 and selector-2 values, and drTM2 receives the station values
	 * and the selector-1 values. run() does nothing unless both are assigned from outside.
	 */
	protected DiagnosticaReteTM drTM1, drTM2;
	/**
	 * Optional renderers: when one is set, it gets one colour entry for each row added to its
	 * table model, in the same order.
	 */
	protected DiagnosticaReteCellRenderer drcr1, drcr2;
	/**
	 * The Soste pair goes to the station alarm maps, while the other pair goes to the arc alarm
	 * maps and to occorrenze.
	 */
	private int taglioCode, taglioCodePercentuale, taglioCodeSoste, taglioCodeSostePercentuale;
	/**
	 * sogliaPAI feeds allarmeArchiI with selectors 1 and 2, and sogliaPercorrenzaI feeds selector
	 * 3. The F parameters are split the same way (PA for 1 and 2, Percorrenza for 3). The Stazioni
	 * values are used only in train-by-train mode.
	 */
	private int sogliaStazioniI, sogliaPAI, sogliaPercorrenzaI, dMaxStazioni, pStazioni, dMaxPA, pPA, dMaxPercorrenza, pPercorrenza;
	/**
	 * Ritardo bounds colour the selector-1 and selector-2 values, while the Stazione bounds colour
	 * the selector-3 and station values. All default to 0 until their setter runs.
	 */
	private int coloreIRitardoMin, coloreIRitardoMid, coloreIRitardoMax;
	private int coloreMRitardoMin, coloreMRitardoMid, coloreMRitardoMax;
	private int coloreFRitardoMin, coloreFRitardoMid, coloreFRitardoMax;
	private int coloreSumRitardoMin, coloreSumRitardoMid, coloreSumRitardoMax;
	private int coloreIStazioneMin, coloreIStazioneMid, coloreIStazioneMax;
	private int coloreMStazioneMin, coloreMStazioneMid, coloreMStazioneMax;
	private int coloreFStazioneMin, coloreFStazioneMid, coloreFStazioneMax;
	private int coloreSumStazioneMin, coloreSumStazioneMid, coloreSumStazioneMax;
	
	/**
	 * Stores every argument by reference. Thresholds, cut-offs and colour bounds stay 0 until
	 * their setters are called.
	 */
	public DiagnosticaReteWorker(InterfacciaOrario interfacciaOrario, InterfacciaFile iFile, DBConnector con, DiagnosticaReteForm form,
			Set<Integer> archi, int circolatoDa, int circolatoA, boolean[] giornateOK, Set<TrenoRiferimento> listaTreni,
			boolean trenoPerTreno, DatiInfrastrutturaGR datiLocalita, 
			Map<Integer, DatiArco> mapArchi, Map<Integer, DatiLinea> mapLinee, Map<Integer, Pair<Integer, Integer>> mapLineeOD, int idTipoCodice) {
		super();
		this.interfacciaOrario = interfacciaOrario;
		this.iFile = iFile;
		this.con = con;
		this.form = form;
		this.archi = archi;
		this.circolatoDa = circolatoDa;
		this.circolatoA = circolatoA;
		this.giornateOK = giornateOK;
		this.listaTreni = listaTreni;
		this.trenoPerTreno = trenoPerTreno;
		this.datiLocalita = datiLocalita;
		this.mapArchi = mapArchi;
		this.mapLinee = mapLinee;
		this.mapLineeOD = mapLineeOD;
		this.idTipoCodice = idTipoCodice;
	}
	
	/**
	 * A non-positive percentage is passed on as it is: ElaborazioneStatistiche.taglioCode then
	 * cuts nothing.
	 */
	public void setTagliCode(int taglioCode, int percentualeTaglioCode, int taglioCodeSoste, int percentualeTaglioCodeSoste) {
		this.taglioCode = taglioCode;
		this.taglioCodePercentuale = percentualeTaglioCode;
		this.taglioCodeSoste = taglioCodeSoste;
		this.taglioCodeSostePercentuale = percentualeTaglioCodeSoste;
	}
	
	public void setSoglieI(int sogliaStazioniI, int sogliaPAI, int sogliaPercorrenzaI) {
		this.sogliaStazioniI = sogliaStazioniI;
		this.sogliaPAI = sogliaPAI;
		this.sogliaPercorrenzaI = sogliaPercorrenzaI;
	}
	
	/**
	 * Each d/p pair goes to allarmeStazioniF or allarmeArchiF: PA for selectors 1 and 2,
	 * Percorrenza for selector 3.
	 */
	public void setSoglieF(int dMaxStazioni, int pStazioni, int dMaxPA, int pPA, int dMaxPercorrenza, int pPercorrenza) {
		this.dMaxStazioni = dMaxStazioni;
		this.pStazioni = pStazioni;
		this.dMaxPA = dMaxPA;
		this.pPA = pPA;
		this.dMaxPercorrenza = dMaxPercorrenza;
		this.pPercorrenza = pPercorrenza;
	}
	
	/**
	 * Used with coloreDaPercentualeI, so the triple must satisfy min >= mid >= max to produce
	 * colours.
	 */
	public void setColoriIRitardo(int coloreIRitardoMin, int coloreIRitardoMid, int coloreIRitardoMax) {
		this.coloreIRitardoMin = coloreIRitardoMin;
		this.coloreIRitardoMid = coloreIRitardoMid;
		this.coloreIRitardoMax = coloreIRitardoMax;
	}
	
	/**
	 * Used with coloreDaPercentualeMF, so the triple must satisfy min <= mid <= max. With all
	 * three left at 0, every positive value turns red.
	 */
	public void setColoriMRitardo(int coloreMRitardoMin, int coloreMRitardoMid, int coloreMRitardoMax) {
		this.coloreMRitardoMin = coloreMRitardoMin;
		this.coloreMRitardoMid = coloreMRitardoMid;
		this.coloreMRitardoMax = coloreMRitardoMax;
	}
	
	public void setColoriFRitardo(int coloreFRitardoMin, int coloreFRitardoMid, int coloreFRitardoMax) {
		this.coloreFRitardoMin = coloreFRitardoMin;
		this.coloreFRitardoMid = coloreFRitardoMid;
		this.coloreFRitardoMax = coloreFRitardoMax;
	}
	
	public void setColoriSumRitardo(int coloreSumRitardoMin, int coloreSumRitardoMid, int coloreSumRitardoMax) {
		this.coloreSumRitardoMin = coloreSumRitardoMin;
		this.coloreSumRitardoMid = coloreSumRitardoMid;
		this.coloreSumRitardoMax = coloreSumRitardoMax;
	}
	
	public void setColoriIStazione(int coloreIStazioneMin, int coloreIStazioneMid, int coloreIStazioneMax) {
		this.coloreIStazioneMin = coloreIStazioneMin;
		this.coloreIStazioneMid = coloreIStazioneMid;
		this.coloreIStazioneMax = coloreIStazioneMax;
	}
	
	public void setColoriMStazione(int coloreMStazioneMin, int coloreMStazioneMid, int coloreMStazioneMax) {
		this.coloreMStazioneMin = coloreMStazioneMin;
		this.coloreMStazioneMid = coloreMStazioneMid;
		this.coloreMStazioneMax = coloreMStazioneMax;
	}
	
	public void setColoriFStazione(int coloreFStazioneMin, int coloreFStazioneMid, int coloreFStazioneMax) {
		this.coloreFStazioneMin = coloreFStazioneMin;
		this.coloreFStazioneMid = coloreFStazioneMid;
		this.coloreFStazioneMax = coloreFStazioneMax;
	}
	
	public void setColoriSumStazione(int coloreSumStazioneMin, int coloreSumStazioneMid, int coloreSumStazioneMax) {
		this.coloreSumStazioneMin = coloreSumStazioneMin;
		this.coloreSumStazioneMid = coloreSumStazioneMid;
		this.coloreSumStazioneMax = coloreSumStazioneMax;
	}
	
	@Override
	public void run() {
		// When either model is missing, the whole body is skipped, including setLoadingCompleted
		// and sblocca.
		if (drTM1 != null && drTM2 != null) {
			// Train-by-train mode gives one statistics run per train and puts the train number in
			// each row. The other mode merges all trains and leaves the train number null.
			if (trenoPerTreno) {
				// Progress is counted in trains here and in arcs in the merged mode.
				this.form.setProgressoMassimo(this.listaTreni.size());
				int indice = 0;
				for (TrenoRiferimento treno: this.listaTreni) {
					// Post-increment reports 0 for the first train, so with 5 trains the last
					// value shown is 4 against a maximum of 5.
					this.form.setProgresso(indice++);
					// A fresh object per train keeps the alarm maps from mixing trains.
					ElaborazioneStatistiche statistiche = new ElaborazioneStatistiche(this.interfacciaOrario);
					List<TrenoRiferimento> listaTreno = new ArrayList<TrenoRiferimento>();
					// The list is assigned before the train is added; this works because the
					// statistics object holds the same list object that is filled on the next
					// line.
					statistiche.listaTreni = listaTreno;
					listaTreno.add(treno);
					String numeroTreno;
					// Without a file interface, the train number comes from the timetable's train
					// manager and caricaDati gets null. Otherwise both use iFile.
					if (this.iFile == null) {
						numeroTreno = this.interfacciaOrario.getGestoreTreni().getNumeroTreno(treno);
						statistiche.caricaDati(null, this.con, this.archi, this.circolatoDa, this.circolatoA, this.giornateOK);
					} else {
						numeroTreno = this.iFile.getNumeroTreno(treno);
						statistiche.caricaDati(this.iFile, this.con, this.archi, this.circolatoDa, this.circolatoA, this.giornateOK);
					}

					// Station maps are read below with the arc id as key, just like the arc maps.
					Map<Integer, Double> mapStazioniI = statistiche.allarmeStazioniI(this.sogliaStazioniI, this.taglioCodeSoste, this.taglioCodeSostePercentuale);
					// Selectors 1 and 2 share sogliaPAI, while selector 3 uses sogliaPercorrenzaI.
					Map<Integer, Double> mapArchiI1 = statistiche.allarmeArchiI(this.sogliaPAI, this.taglioCode, this.taglioCodePercentuale, 1);
					Map<Integer, Double> mapArchiI2 = statistiche.allarmeArchiI(this.sogliaPAI, this.taglioCode, this.taglioCodePercentuale, 2);
					Map<Integer, Double> mapArchiI3 = statistiche.allarmeArchiI(this.sogliaPercorrenzaI, this.taglioCode, this.taglioCodePercentuale, 3);
					Map<Integer, Double> mapStazioniM = statistiche.allarmeStazioniM(this.taglioCodeSoste, this.taglioCodeSostePercentuale);
					Map<Integer, Double> mapArchiM1 = statistiche.allarmeArchiM(this.taglioCode, this.taglioCodePercentuale, 1);
					Map<Integer, Double> mapArchiM2 = statistiche.allarmeArchiM(this.taglioCode, this.taglioCodePercentuale, 2);
					Map<Integer, Double> mapArchiM3 = statistiche.allarmeArchiM(this.taglioCode, this.taglioCodePercentuale, 3);
					Map<Integer, Double> mapStazioniMnn = statistiche.allarmeStazioniMnn(this.taglioCodeSoste, this.taglioCodeSostePercentuale);
					Map<Integer, Double> mapArchiMnn1 = statistiche.allarmeArchiMnn(this.taglioCode, this.taglioCodePercentuale, 1);
					Map<Integer, Double> mapArchiMnn2 = statistiche.allarmeArchiMnn(this.taglioCode, this.taglioCodePercentuale, 2);
					Map<Integer, Double> mapArchiMnn3 = statistiche.allarmeArchiMnn(this.taglioCode, this.taglioCodePercentuale, 3);
					Map<Integer, Double> mapStazioniF = statistiche.allarmeStazioniF(this.dMaxStazioni, this.pStazioni, this.taglioCodeSoste, this.taglioCodeSostePercentuale);
					Map<Integer, Double> mapArchiF1 = statistiche.allarmeArchiF(this.dMaxPA, this.pPA, this.taglioCode, this.taglioCodePercentuale, 1);
					Map<Integer, Double> mapArchiF2 = statistiche.allarmeArchiF(this.dMaxPA, this.pPA, this.taglioCode, this.taglioCodePercentuale, 2);
					Map<Integer, Double> mapArchiF3 = statistiche.allarmeArchiF(this.dMaxPercorrenza, this.pPercorrenza, this.taglioCode, this.taglioCodePercentuale, 3);
					Map<Integer, Double> mapStazioniSum = statistiche.allarmeStazioniSum(this.taglioCodeSoste, this.taglioCodeSostePercentuale);
					Map<Integer, Double> mapArchiSum1 = statistiche.allarmeArchiSum(this.taglioCode, this.taglioCodePercentuale, 1);
					Map<Integer, Double> mapArchiSum2 = statistiche.allarmeArchiSum(this.taglioCode, this.taglioCodePercentuale, 2);
					Map<Integer, Double> mapArchiSum3 = statistiche.allarmeArchiSum(this.taglioCode, this.taglioCodePercentuale, 3);
					// Selector-2 occurrences go into drTM1 rows and selector-1 occurrences into
					// drTM2 rows.
					Map<Integer, Integer> mapOccorrenze1 = statistiche.occorrenze(this.taglioCode, this.taglioCodePercentuale, 1);
					Map<Integer, Integer> mapOccorrenze2 = statistiche.occorrenze(this.taglioCode, this.taglioCodePercentuale, 2);
					
					// Only keys of mapArchiI2 produce rows. An arc present in other maps but not
					// in this one is never shown, and lookups in the other maps may return null.
					for (int idArco: mapArchiI2.keySet()) {
						NumberFormat.getInstance().setMaximumFractionDigits(2);
						Double valoreArchiI3 = mapArchiI3.get(idArco);
						// A null value gives a null colour, so empty cells also get no colour.
						Color coloreArchiI3 = this.coloreDaPercentualeI(mapArchiI3.get(idArco), this.coloreIStazioneMin, this.coloreIStazioneMid, this.coloreIStazioneMax);
						Double valoreArchiI2 = mapArchiI2.get(idArco);
						Color coloreArchiI2 = this.coloreDaPercentualeI(mapArchiI2.get(idArco), this.coloreIRitardoMin, this.coloreIRitardoMid, this.coloreIRitardoMax);
						Double valoreArchiI1 = mapArchiI1.get(idArco);
						Color coloreArchiI1 = this.coloreDaPercentualeI(mapArchiI1.get(idArco), this.coloreIRitardoMin, this.coloreIRitardoMid, this.coloreIRitardoMax);
						Double valoreStazioniI = mapStazioniI.get(idArco);
						Color coloreStazioniI = this.coloreDaPercentualeI(mapStazioniI.get(idArco), this.coloreIStazioneMin, this.coloreIStazioneMid, this.coloreIStazioneMax);
						Double valoreArchiM3 = mapArchiM3.get(idArco);
						Color coloreArchiM3 = this.coloreDaPercentualeMF(mapArchiM3.get(idArco), this.coloreMStazioneMin, this.coloreMStazioneMid, this.coloreMStazioneMax);
						Double valoreArchiM2 = mapArchiM2.get(idArco);
						Color coloreArchiM2 = this.coloreDaPercentualeMF(mapArchiM2.get(idArco), this.coloreMRitardoMin, this.coloreMRitardoMid, this.coloreMRitardoMax);
						Double valoreArchiM1 = mapArchiM1.get(idArco);
						Color coloreArchiM1 = this.coloreDaPercentualeMF(mapArchiM1.get(idArco), this.coloreMRitardoMin, this.coloreMRitardoMid, this.coloreMRitardoMax);
						Double valoreStazioniM = mapStazioniM.get(idArco);
						Color coloreStazioniM = this.coloreDaPercentualeMF(mapStazioniM.get(idArco), this.coloreMStazioneMin, this.coloreMStazioneMid, this.coloreMStazioneMax);
						Double valoreArchiMnn3 = mapArchiMnn3.get(idArco);
						Color coloreArchiMnn3 = this.coloreDaPercentualeMF(mapArchiMnn3.get(idArco), this.coloreMStazioneMin, this.coloreMStazioneMid, this.coloreMStazioneMax);
						Double valoreArchiMnn2 = mapArchiMnn2.get(idArco);
						Color coloreArchiMnn2 = this.coloreDaPercentualeMF(mapArchiMnn2.get(idArco), this.coloreMRitardoMin, this.coloreMRitardoMid, this.coloreMRitardoMax);
						Double valoreArchiMnn1 = mapArchiMnn1.get(idArco);
						Color coloreArchiMnn1 = this.coloreDaPercentualeMF(mapArchiMnn1.get(idArco), this.coloreMRitardoMin, this.coloreMRitardoMid, this.coloreMRitardoMax);
						Double valoreStazioniMnn = mapStazioniMnn.get(idArco);
						Color coloreStazioniMnn = this.coloreDaPercentualeMF(mapStazioniMnn.get(idArco), this.coloreMStazioneMin, this.coloreMStazioneMid, this.coloreMStazioneMax);
						Double valoreArchiF3 = mapArchiF3.get(idArco);
						Color coloreArchiF3 = this.coloreDaPercentualeMF(mapArchiF3.get(idArco), this.coloreFStazioneMin, this.coloreFStazioneMid, this.coloreFStazioneMax);
						Double valoreArchiF2 = mapArchiF2.get(idArco);
						Color coloreArchiF2 = this.coloreDaPercentualeMF(mapArchiF2.get(idArco), this.coloreFRitardoMin, this.coloreFRitardoMid, this.coloreFRitardoMax);
						Double valoreArchiF1 = mapArchiF1.get(idArco);
						Color coloreArchiF1 = this.coloreDaPercentualeMF(mapArchiF1.get(idArco), this.coloreFRitardoMin, this.coloreFRitardoMid, this.coloreFRitardoMax);
						Double valoreStazioniF = mapStazioniF.get(idArco);
						Color coloreStazioniF = this.coloreDaPercentualeMF(mapStazioniF.get(idArco), this.coloreFStazioneMin, this.coloreFStazioneMid, this.coloreFStazioneMax);
						Double valoreArchiSum3 = mapArchiSum3.get(idArco);
						Color coloreArchiSum3 = this.coloreDaPercentualeMF(mapArchiSum3.get(idArco), this.coloreSumStazioneMin, this.coloreSumStazioneMid, this.coloreSumStazioneMax);
						Double valoreArchiSum2 = mapArchiSum2.get(idArco);
						Color coloreArchiSum2 = this.coloreDaPercentualeMF(mapArchiSum2.get(idArco), this.coloreSumRitardoMin, this.coloreSumRitardoMid, this.coloreSumRitardoMax);
						Double valoreArchiSum1 = mapArchiSum1.get(idArco);
						Color coloreArchiSum1 = this.coloreDaPercentualeMF(mapArchiSum1.get(idArco), this.coloreSumRitardoMin, this.coloreSumRitardoMid, this.coloreSumRitardoMax);
						Double valoreStazioniSum = mapStazioniSum.get(idArco);
						Color coloreStazioniSum = this.coloreDaPercentualeMF(mapStazioniSum.get(idArco), this.coloreSumStazioneMin, this.coloreSumStazioneMid, this.coloreSumStazioneMax);
						String nomeTratta = null;
						String descrizioneLinea = null;
						String descrizioneLocalita = null;

			            Integer occorrenze2 = mapOccorrenze2.get(idArco);
			            Integer occorrenze1 = mapOccorrenze1.get(idArco);

						// Line and locality descriptions stay null when the arc is unknown or has
						// no line.
						if (this.mapArchi.containsKey(idArco) && this.mapArchi.get(idArco).idLinea != null) {
							DatiLinea linea = this.mapLinee.get(this.mapArchi.get(idArco).idLinea);
							// The line description is filled only when a description exists for
							// idTipoCodice.
							if (linea.mappaDescrizioni.containsKey(this.idTipoCodice))
								descrizioneLinea = linea.mappaDescrizioni.get(this.idTipoCodice);
							if (this.mapLineeOD.containsKey(this.mapArchi.get(idArco).idLinea)) {
								// DN arcs take the second locality of the pair and every other
								// usoArco takes the first. That locality's description becomes
								// descrizioneLocalita.
								Integer idLocalitaOD = (mapArchi.get(idArco).usoArco == UsoArco.DN ? this.mapLineeOD.get(this.mapArchi.get(idArco).idLinea).getSecond() :
									this.mapLineeOD.get(this.mapArchi.get(idArco).idLinea).getFirst());
								if (idLocalitaOD != null)
									descrizioneLocalita =  this.interfacciaOrario.getRete().getMappaLocalita().get(idLocalitaOD).mappaDescrizioni.get(this.idTipoCodice);
							}
						}

						Object oggetto = null;

						// Any NullPointerException while building the name, for example an arc
						// missing from mapArchi, leaves nomeTratta null, and the row is still
						// added.
						try {
							String nomeLoc = this.datiLocalita.getNomeLoc(this.mapArchi.get(idArco).idLocalitaProvenienza);
							nomeTratta = nomeLoc +
								" - " + this.datiLocalita.getNomeLoc(this.mapArchi.get(idArco).idLocalitaDestinazione);
						} catch (NullPointerException e) {
						}
						
						// A drTM1 row is added when at least one selector-3 or selector-2 I, M or
						// F value exists. The Mnn and Sum values alone never create a row.
						if (valoreArchiI3 != null || valoreArchiM3 != null || valoreArchiF3 != null || valoreArchiI2 != null || valoreArchiM2 != null ||
								valoreArchiF2 != null) {
							this.drTM1.aggiungiEntry(numeroTreno, occorrenze2, nomeTratta, descrizioneLinea, descrizioneLocalita, valoreArchiI3,
									valoreArchiM3, valoreArchiMnn3, valoreArchiF3, valoreArchiSum3, valoreArchiI2, valoreArchiM2,
									valoreArchiMnn2, valoreArchiF2, valoreArchiSum2);
							// The colour entry is added right after the row so that renderer and
							// model stay aligned index by index.
							if (drcr1 != null)
								drcr1.aggiungiEntry(coloreArchiI3, coloreArchiM3, coloreArchiMnn3, coloreArchiF3, coloreArchiSum3, coloreArchiI2,
										coloreArchiM2, coloreArchiMnn2, coloreArchiF2, coloreArchiSum2);
						}
						
						// A drTM2 row needs a station I, M or F value or a selector-1 I, M or F
						// value.
						if (valoreStazioniI != null || valoreStazioniM != null || valoreStazioniF != null || valoreArchiI1 != null || valoreArchiM1 != null ||
								valoreArchiF1 != null) {
							this.drTM2.aggiungiEntry(numeroTreno, occorrenze1, nomeTratta, descrizioneLinea, descrizioneLocalita, valoreStazioniI,
									valoreStazioniM, valoreStazioniMnn, valoreStazioniF, valoreStazioniSum, valoreArchiI1, valoreArchiM1,
									valoreArchiMnn1, valoreArchiF1, valoreArchiSum1);
							if (drcr2 != null)
								drcr2.aggiungiEntry(coloreStazioniI, coloreStazioniM, coloreStazioniMnn, coloreStazioniF, coloreStazioniSum, coloreArchiI1,
										coloreArchiM1, coloreArchiMnn1, coloreArchiF1, coloreArchiSum1);
						}
					}
				}
			} else {
				// Merged mode: a single statistics object over a list copied from the whole train
				// set.
				ElaborazioneStatistiche statistiche = new ElaborazioneStatistiche(this.interfacciaOrario);
				statistiche.listaTreni = new ArrayList<TrenoRiferimento>(this.listaTreni);
				// iFile is passed as it is, so a null file interface reaches caricaDati as null.
				statistiche.caricaDati(this.iFile, this.con, this.archi, this.circolatoDa, this.circolatoA, this.giornateOK);

				Map<Integer, Double> mapArchiI1 = statistiche.allarmeArchiI(this.sogliaPAI, this.taglioCode, this.taglioCodePercentuale, 1);
				Map<Integer, Double> mapArchiI2 = statistiche.allarmeArchiI(this.sogliaPAI, this.taglioCode, this.taglioCodePercentuale, 2);
				Map<Integer, Double> mapArchiI3 = statistiche.allarmeArchiI(this.sogliaPercorrenzaI, this.taglioCode, this.taglioCodePercentuale, 3);
				Map<Integer, Double> mapArchiM1 = statistiche.allarmeArchiM(this.taglioCode, this.taglioCodePercentuale, 1);
				Map<Integer, Double> mapArchiM2 = statistiche.allarmeArchiM(this.taglioCode, this.taglioCodePercentuale, 2);
				Map<Integer, Double> mapArchiM3 = statistiche.allarmeArchiM(this.taglioCode, this.taglioCodePercentuale, 3);
				Map<Integer, Double> mapArchiMnn1 = statistiche.allarmeArchiMnn(this.taglioCode, this.taglioCodePercentuale, 1);
				Map<Integer, Double> mapArchiMnn2 = statistiche.allarmeArchiMnn(this.taglioCode, this.taglioCodePercentuale, 2);
				Map<Integer, Double> mapArchiMnn3 = statistiche.allarmeArchiMnn(this.taglioCode, this.taglioCodePercentuale, 3);
				Map<Integer, Double> mapArchiF1 = statistiche.allarmeArchiF(this.dMaxPA, this.pPA, this.taglioCode, this.taglioCodePercentuale, 1);
				Map<Integer, Double> mapArchiF2 = statistiche.allarmeArchiF(this.dMaxPA, this.pPA, this.taglioCode, this.taglioCodePercentuale, 2);
				Map<Integer, Double> mapArchiF3 = statistiche.allarmeArchiF(this.dMaxPercorrenza, this.pPercorrenza, this.taglioCode, this.taglioCodePercentuale, 3);
				Map<Integer, Double> mapArchiSum1 = statistiche.allarmeArchiSum(this.taglioCode, this.taglioCodePercentuale, 1);
				Map<Integer, Double> mapArchiSum2 = statistiche.allarmeArchiSum(this.taglioCode, this.taglioCodePercentuale, 2);
				Map<Integer, Double> mapArchiSum3 = statistiche.allarmeArchiSum(this.taglioCode, this.taglioCodePercentuale, 3);
				Map<Integer, Integer> mapOccorrenze1 = statistiche.occorrenze(this.taglioCode, this.taglioCodePercentuale, 1);
				Map<Integer, Integer> mapOccorrenze2 = statistiche.occorrenze(this.taglioCode, this.taglioCodePercentuale, 2);

				// The progress maximum is the number of arcs in mapArchiI2, the same keys the loop
				// walks.
				this.form.setProgressoMassimo(mapArchiI2.keySet().size());
				int indice = 0;

				// Same row building as the train-by-train mode, but with no station maps and no
				// train number.
				for (int idArco: mapArchiI2.keySet()) {
					this.form.setProgresso(indice++);
					NumberFormat.getInstance().setMaximumFractionDigits(2);
					Double valoreArchiI3 = mapArchiI3.get(idArco);
					Color coloreArchiI3 = this.coloreDaPercentualeI(mapArchiI3.get(idArco), this.coloreIStazioneMin, this.coloreIStazioneMid, this.coloreIStazioneMax);
					Double valoreArchiI2 = mapArchiI2.get(idArco);
					Color coloreArchiI2 = this.coloreDaPercentualeI(mapArchiI2.get(idArco), this.coloreIRitardoMin, this.coloreIRitardoMid, this.coloreIRitardoMax);
					Double valoreArchiI1 = mapArchiI1.get(idArco);
					Color coloreArchiI1 = this.coloreDaPercentualeI(mapArchiI1.get(idArco), this.coloreIRitardoMin, this.coloreIRitardoMid, this.coloreIRitardoMax);
					Double valoreArchiM3 = mapArchiM3.get(idArco);
					Color coloreArchiM3 = this.coloreDaPercentualeMF(mapArchiM3.get(idArco), this.coloreMStazioneMin, this.coloreMStazioneMid, this.coloreMStazioneMax);
					Double valoreArchiM2 = mapArchiM2.get(idArco);
					Color coloreArchiM2 = this.coloreDaPercentualeMF(mapArchiM2.get(idArco), this.coloreMRitardoMin, this.coloreMRitardoMid, this.coloreMRitardoMax);
					Double valoreArchiM1 = mapArchiM1.get(idArco);
					Color coloreArchiM1 = this.coloreDaPercentualeMF(mapArchiM1.get(idArco), this.coloreMRitardoMin, this.coloreMRitardoMid, this.coloreMRitardoMax);
					Double valoreArchiMnn3 = mapArchiMnn3.get(idArco);
					Color coloreArchiMnn3 = this.coloreDaPercentualeMF(mapArchiMnn3.get(idArco), this.coloreMStazioneMin, this.coloreMStazioneMid, this.coloreMStazioneMax);
					Double valoreArchiMnn2 = mapArchiMnn2.get(idArco);
					Color coloreArchiMnn2 = this.coloreDaPercentualeMF(mapArchiMnn2.get(idArco), this.coloreMRitardoMin, this.coloreMRitardoMid, this.coloreMRitardoMax);
					Double valoreArchiMnn1 = mapArchiMnn1.get(idArco);
					Color coloreArchiMnn1 = this.coloreDaPercentualeMF(mapArchiMnn1.get(idArco), this.coloreMRitardoMin, this.coloreMRitardoMid, this.coloreMRitardoMax);
					Double valoreArchiF3 = mapArchiF3.get(idArco);
					Color coloreArchiF3 = this.coloreDaPercentualeMF(mapArchiF3.get(idArco), this.coloreFStazioneMin, this.coloreFStazioneMid, this.coloreFStazioneMax);
					Double valoreArchiF2 = mapArchiF2.get(idArco);
					Color coloreArchiF2 = this.coloreDaPercentualeMF(mapArchiF2.get(idArco), this.coloreFRitardoMin, this.coloreFRitardoMid, this.coloreFRitardoMax);
					Double valoreArchiF1 = mapArchiF1.get(idArco);
					Color coloreArchiF1 = this.coloreDaPercentualeMF(mapArchiF1.get(idArco), this.coloreFRitardoMin, this.coloreFRitardoMid, this.coloreFRitardoMax);
					Double valoreArchiSum3 = mapArchiSum3.get(idArco);
					Color coloreArchiSum3 = this.coloreDaPercentualeMF(mapArchiSum3.get(idArco), this.coloreSumStazioneMin, this.coloreSumStazioneMid, this.coloreSumStazioneMax);
					Double valoreArchiSum2 = mapArchiSum2.get(idArco);
					Color coloreArchiSum2 = this.coloreDaPercentualeMF(mapArchiSum2.get(idArco), this.coloreSumRitardoMin, this.coloreSumRitardoMid, this.coloreSumRitardoMax);
					Double valoreArchiSum1 = mapArchiSum1.get(idArco);
					Color coloreArchiSum1 = this.coloreDaPercentualeMF(mapArchiSum1.get(idArco), this.coloreSumRitardoMin, this.coloreSumRitardoMid, this.coloreSumRitardoMax);

					Integer occorrenze2 = mapOccorrenze2.get(idArco);
					Integer occorrenze1 = mapOccorrenze1.get(idArco);

					String nomeTratta = null;

					try {
						// If either locality lookup fails with a NullPointerException, nomeTratta
						// keeps null.
						nomeTratta = this.datiLocalita.getNomeLoc(this.mapArchi.get(idArco).idLocalitaProvenienza) +
								" - " + this.datiLocalita.getNomeLoc(this.mapArchi.get(idArco).idLocalitaDestinazione);
					} catch (NullPointerException e) {
					}

					String descrizioneLinea = null;
					String descrizioneLocalita = null;

					if (this.mapArchi.containsKey(idArco) && this.mapArchi.get(idArco).idLinea != null) {
						DatiLinea linea = this.mapLinee.get(this.mapArchi.get(idArco).idLinea);
						if (linea.mappaDescrizioni.containsKey(this.idTipoCodice))
							descrizioneLinea = linea.mappaDescrizioni.get(this.idTipoCodice);
						if (this.mapLineeOD.containsKey(this.mapArchi.get(idArco).idLinea)) {
							// As above, DN selects the second locality of the line's pair,
							// otherwise the first.
							Integer idLocalitaOD = (mapArchi.get(idArco).usoArco == UsoArco.DN ? this.mapLineeOD.get(this.mapArchi.get(idArco).idLinea).getSecond() :
								this.mapLineeOD.get(this.mapArchi.get(idArco).idLinea).getFirst());
							if (idLocalitaOD != null)
								descrizioneLocalita =  this.interfacciaOrario.getRete().getMappaLocalita().get(idLocalitaOD).mappaDescrizioni.get(this.idTipoCodice);
						}
					}

					if (valoreArchiI3 != null || valoreArchiM3 != null || valoreArchiF3 != null || valoreArchiI2 != null || valoreArchiM2 != null ||
							valoreArchiF2 != null) {
						// The train number is null because each row merges all trains.
						this.drTM1.aggiungiEntry(null, occorrenze2, nomeTratta, descrizioneLinea, descrizioneLocalita, valoreArchiI3,
								valoreArchiM3, valoreArchiMnn3, valoreArchiF3, valoreArchiSum3, valoreArchiI2, valoreArchiM2, valoreArchiMnn2,
								valoreArchiF2, valoreArchiSum2);
						if (drcr1 != null)
							drcr1.aggiungiEntry(coloreArchiI3, coloreArchiM3, coloreArchiMnn3, coloreArchiF3, coloreArchiSum3,
									coloreArchiI2, coloreArchiM2, coloreArchiMnn2, coloreArchiF2, coloreArchiSum2);
					}
					// drTM2 gets a row when any selector-1 I, M or F value exists. Its five
					// station columns are passed as null, and so are their five colours.
					if (valoreArchiI1 != null || valoreArchiM1 != null || valoreArchiF1 != null || valoreArchiI1 != null || valoreArchiM1 != null ||
							valoreArchiF1 != null) {
						this.drTM2.aggiungiEntry(null, occorrenze1, nomeTratta, descrizioneLinea, descrizioneLocalita, null,
								null, null, null, null, valoreArchiI1, valoreArchiM1,
								valoreArchiMnn1, valoreArchiF1, valoreArchiSum1);
						if (drcr2 != null)
							drcr2.aggiungiEntry(null, null, null, null, null,
									coloreArchiI1, coloreArchiM1, coloreArchiMnn1, coloreArchiF1, coloreArchiSum1);
					}
				}
			}

			// Both models are flagged complete only after every row has been added, and then the
			// form is released.
			this.drTM1.setLoadingCompleted();
			this.drTM2.setLoadingCompleted();
			this.form.sblocca();
		}
	}
	
	/**
	 * Maps a value to a colour on a downward scale: at or above min it is green, between min and
	 * mid it shifts from green to yellow, between mid and max from yellow to orange, and below max
	 * it is red. For example, with min 90, mid 70 and max 50, the value 80 gives (90-80)*255/20 =
	 * 127.5, rounded to 128, so Color(128,255,0).
	 */
	private Color coloreDaPercentualeI(Double valore, double coloreMin, double coloreMid, double coloreMax) {
		if (valore == null)
			return null;
		// Bounds out of downward order give null instead of a colour. With equal bounds the
		// division below is never reached, because the earlier test already returned.
		if (coloreMin < coloreMid || coloreMid < coloreMax)
			return null;
		if (valore >= coloreMin)
			return Color.GREEN;
		if (valore >= coloreMid) {
			double proporzione = (coloreMin - valore) * 255.0 / (coloreMin - coloreMid);
			return new Color((int) Math.round(proporzione), 255, 0);
		}
		// With mid 70 and max 50, the value 60 gives (70-60)*255/20 = 127.5. Then 255-127.5 rounds
		// to 128, so Color(255,128,0).
		if (valore >= coloreMax) {
			double proporzione = (coloreMid - valore) * 255.0 / (coloreMid - coloreMax);
			return new Color(255, (int) Math.round(255.0 - proporzione), 0);
		}
		return Color.red;
	}
	
	/**
	 * The upward counterpart of coloreDaPercentualeI: at or below min it is green, up to mid it
	 * shifts towards yellow, up to max towards orange, and above max it is red. For example, with
	 * min 10, mid 20 and max 40, the value 15 gives (15-10)*255/10 = 127.5, rounded to 128, so
	 * Color(128,255,0).
	 */
	private Color coloreDaPercentualeMF(Double valore, double coloreMin, double coloreMid, double coloreMax) {
		if (valore == null)
			return null;
		// Bounds out of upward order give null. Each proportion stays within 0..255, so the Color
		// constructor always receives valid components.
		if (coloreMin > coloreMid || coloreMid > coloreMax)
			return null;
		if (valore <= coloreMin)
			return Color.GREEN;
		if (valore <= coloreMid) {
			double proporzione = (valore - coloreMin) * 255.0 / (coloreMid - coloreMin);
			return new Color((int) Math.round(proporzione), 255, 0);
		}
		// With mid 20 and max 40, the value 30 gives (30-20)*255/20 = 127.5. Then 255-127.5 rounds
		// to 128, so Color(255,128,0).
		if (valore <= coloreMax) {
			double proporzione = (valore - coloreMid) * 255.0 / (coloreMax - coloreMid);
			return new Color(255, (int) Math.round(255.0 - proporzione), 0);
		}
		return Color.red;
	}
	
	/**
	 * Linear scan over all trains of the timetable's train manager, returning the first whose
	 * getIDTreno equals idTreno, or null if none does. A null idTreno throws NullPointerException
	 * on the equals call.
	 */
	private TrenoRiferimento getIDTrenoDaId(Integer idTreno) {
		for (TrenoRiferimento trs: this.interfacciaOrario.getGestoreTreni().getTreni())
			if (idTreno.equals(trs.getIDTreno()))
				return trs;
		return null;
	}

}
