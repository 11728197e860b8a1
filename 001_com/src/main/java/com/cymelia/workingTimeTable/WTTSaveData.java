/*
 * Holds the saved settings of a working timetable view and carries them through Java
 * serialization: scenario hash, title, day, type codes, selected corridors, per-station filter
 * flags, and category, collection and train-group filters. The building constructor splits the
 * flat station filter lists into per-corridor and secondary-station parts, and it records the
 * names of the selected corridors, categories and collections. writeObject turns the transient
 * type-code objects into IDs, and readObject reads the fields by name with defaults. After
 * loading, fixData must be called with the current timetable. It resolves the type codes,
 * re-matches saved IDs by name and returns warnings for anything that changed or was dropped.
 */
package com.cymelia.workingTimeTable;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.MainWindowController;
import com.cymelia.strutture.DatiCollezione;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiCorridoio;
import com.cymelia.strutture.IDatiTipoCodice;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class WTTSaveData implements Serializable {

	/**
	 * Fixes the stream class identity; changing it makes existing saved streams fail to
	 * deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -259822675490443711L;

	/**
	 * Reads one WTTSaveData from the stream, which runs readObject on it, and copies its fields
	 * here. The transient type-code objects are not copied, so fixData must still resolve them
	 * from the copied IDs. If reading or casting throws, the exception is dropped and every field
	 * keeps its Java default (null, 0 or false).
	 */
	public WTTSaveData(ObjectInputStream out) {
		try {
			// readFields works only while the stream deserializes this class: the saved object is read whole and copied.
			WTTSaveData letti = (WTTSaveData) out.readObject();
			this.hashScenario = letti.hashScenario;
			this.headerTitle = letti.headerTitle;
			this.giornata = letti.giornata;
			this.tipoCodice = letti.tipoCodice;
			this.tipoCodiceShortName = letti.tipoCodiceShortName;
			this.tipoCodiceLineeBinari = letti.tipoCodiceLineeBinari;
			this.idCorridoi = letti.idCorridoi;
			this.stationFilters = letti.stationFilters;
			this.filtroCategorie = letti.filtroCategorie;
			this.filtroCollezioni = letti.filtroCollezioni;
			this.filtroFamiglie = letti.filtroFamiglie;
			this.trainGroupsFilter = letti.trainGroupsFilter;
			this.includeSingleTrains = letti.includeSingleTrains;
			this.direzioneNormale = letti.direzioneNormale;
			this.connessioniPax = letti.connessioniPax;
			this.stationCorridorFilters = letti.stationCorridorFilters;
			this.secondaryStationFilters = letti.secondaryStationFilters;
			this.nomiCorridoi = letti.nomiCorridoi;
			this.nomiCategorie = letti.nomiCategorie;
			this.nomiCollezioni = letti.nomiCollezioni;
			this.nomiFamiglie = letti.nomiFamiglie;
			this.mapStazioniSecondarie = letti.mapStazioniSecondarie;
			this.mapSettings = letti.mapSettings;
		} catch (Exception e) { }
	}

	/**
	 * Builds the snapshot from the editor's current state. Every ID in idCorridoi must be a key of
	 * mapIdCorridoi. For each filter key, filtriStazioni must hold one flag per station row in
	 * corridor order, with secondary stations interleaved at the row indices that are keys of
	 * mapStazioniSecondarie. The integer type-code IDs are left unset here; writeObject derives
	 * them from the objects.
	 */
	public WTTSaveData(InterfacciaOrario tt, String hashScenario, String headerTitle, int giornata,
			IDatiTipoCodice tipoCodice, IDatiTipoCodice tipoCodiceShortName, IDatiTipoCodice tipoCodiceLineeBinari,
			boolean direzioneNormale, boolean connessioniPax, List<Integer> idCorridoi,
			Map<String, List<Boolean>> filtriStazioni, 
			Set<Integer> filtroCategorie, Set<Integer> filtroCollezioni, String trainGroupsFilter, boolean includeSingleTrains,
			Map<Integer, IDatiCorridoio> mapIdCorridoi, Map<Integer, DatiCollezione> mapCollezioni,
			Map<Integer, StazioneSecondaria> mapStazioniSecondarie,
			Map<String, Object> mapSettings
			) {
		this.hashScenario = hashScenario;
		this.headerTitle = headerTitle;
		this.giornata = giornata;
		this.datiTipoCodice = tipoCodice;
		this.datiTipoCodiceShortName = tipoCodiceShortName;
		this.datiTipoCodiceLineeBinari = tipoCodiceLineeBinari;
		this.direzioneNormale = direzioneNormale;
		this.connessioniPax = connessioniPax;
		this.idCorridoi = idCorridoi;
		this.stationFilters = filtriStazioni;
		this.filtroCategorie = filtroCategorie;
		this.filtroCollezioni = filtroCollezioni;
		// No group ID set is stored from here, so fixData leaves groups alone unless a set was
		// read from a stream; groups travel as the trainGroupsFilter text and includeSingleTrains.
		this.filtroFamiglie = null;
		this.trainGroupsFilter = trainGroupsFilter;
		this.includeSingleTrains = includeSingleTrains;
		this.mapSettings = mapSettings;
		
		// Divide stations filter per corridor
		stationCorridorFilters = new HashMap<>();
		// One empty list per filter key, filled in row order as secondary rows are skipped below.
		secondaryStationFilters = new HashMap<>();
		for (String s : filtriStazioni.keySet()) {
			secondaryStationFilters.put(s, new LinkedList<>());
		}
		
		// index walks the flat row positions of filtriStazioni across all corridors in order.
		int index = 0;
		for (Integer idCorridoio : idCorridoi) {
			// A corridor with n arcs has n+1 stations, for example 2 arcs give 3; one with no arcs
			// counts zero stations and consumes no rows.
			int numStazioni = mapIdCorridoi.get(idCorridoio).getDatiCorridoioArchi().size();
			if (numStazioni>0) numStazioni++;
			
			Map<String, List<Boolean>> filtriCorridoio = new HashMap<>();
			
			for (int i=0; i<numStazioni; i++) {
				// Each filter key restarts from the same row so that all keys read the same
				// positions; the skip depends only on mapStazioniSecondarie, so every key ends on
				// the same index.
				int indexCorrente = index;

				for (String s : filtriStazioni.keySet()) {
					index = indexCorrente;
					
					// Salta stazioni secondarie
					while (mapStazioniSecondarie.containsKey(index)) {
						// Secondary rows before this station go to secondaryStationFilters.
						// Example: row 1 is secondary and a 3-station corridor starts at row 0, so
						// rows 0, 2 and 3 go to the corridor and row 1 goes to the secondary list.
						secondaryStationFilters.get(s).add(filtriStazioni.get(s).get(index));
						index++;
					}
					
					// Salva il filtro della stazione del corridoio
					if (!filtriCorridoio.containsKey(s)) {
						filtriCorridoio.put(s, new LinkedList<>());
					}
					// A list shorter than the row index leaves this station without a flag for
					// that key.
					if (filtriStazioni.get(s).size() > index) {
						filtriCorridoio.get(s).add(filtriStazioni.get(s).get(index));
					}
				}
				// Moves past the station row just read.
				index++;
			}
			// Keyed by the corridor's position in idCorridoi (0, 1, 2...), not by its ID; fixData
			// reads it back by that position.
			stationCorridorFilters.put(stationCorridorFilters.size(), filtriCorridoio);
		}
		
		// Save original corridors names
		nomiCorridoi = new HashMap<>();
		// Names are kept only for selected corridors, so fixData can find them again by name when
		// IDs differ in the loaded network.
		for (Integer idCorr : mapIdCorridoi.keySet()) {
			if (this.idCorridoi.contains(idCorr)) {
				nomiCorridoi.put(idCorr, mapIdCorridoi.get(idCorr).getNomeCorridoio());
			}
		}
		
		// Save original categories names
		nomiCategorie = new HashMap<>();
		for (IDatiCategoriaTreno category : tt.getTabelle().getCategorieTreno().getAll()) {
			if (filtroCategorie.contains(category.getID())) {
				// Descriptions use the primary type code; fixData compares them under the resolved
				// datiTipoCodice.
				nomiCategorie.put(category.getID(), category.getDescrizione(tipoCodice));
			}
		}
		
		// Save original collections names
		nomiCollezioni = new HashMap<>();
		for (Integer idCollection : mapCollezioni.keySet()) {
			if (filtroCollezioni.contains(idCollection)) {
				nomiCollezioni.put(idCollection, mapCollezioni.get(idCollection).descrizione);
			}
		}
		
		// Train groups names are not saved
		nomiFamiglie = null;
		
		this.mapStazioniSecondarie = mapStazioniSecondarie;
	}

	/**
	 * Reconciles a loaded snapshot with the timetable now open. It resolves the type codes,
	 * re-maps corridors, categories, collections and groups to current IDs by saved name (or by ID
	 * for streams without names) and rebuilds the station filters for the matched corridors. It
	 * returns one warning per ID that changed or was dropped. It must run before the fields are
	 * used, because the type-code objects are null after deserialization.
	 */
	public List<LoadingWarning> fixData(InterfacciaOrario tt, MainWindowController mAF, Map<Integer, IDatiCorridoio> mIdMappa, Map<Integer, DatiCollezione> mapCollezioni) {
		List<LoadingWarning> listWarnings = new ArrayList<>();
		
		// Get data for type codes from IDs
		for (IDatiTipoCodice tipocodice : tt.getTabelle().getTipiCodice()) {
			// Each saved integer ID is compared with every code; a -1 written for a null object
			// matches none and falls to the default below.
			if (tipocodice.getID()==tipoCodice) datiTipoCodice = tipocodice;
			if (tipocodice.getID()==tipoCodiceShortName) datiTipoCodiceShortName = tipocodice;
			if (tipocodice.getID()==tipoCodiceLineeBinari) datiTipoCodiceLineeBinari = tipocodice;
		}
		// If an ID is not valued, set the default type code
		if (datiTipoCodice==null) datiTipoCodice = tt.getTabelle().getRegistroTipiCodice().getTipoCodiceDefault();
		if (datiTipoCodiceShortName==null) datiTipoCodiceShortName = tt.getTabelle().getRegistroTipiCodice().getTipoCodiceDefault();
		if (datiTipoCodiceLineeBinari==null) datiTipoCodiceLineeBinari = tt.getTabelle().getRegistroTipiCodice().getTipoCodiceDefault();

		// Find corridors
		/* Find the loaded corridors matching the saved ones by corridor name.
		 * If the found ID differs from the saved one, a warning is added */
		List<Boolean> corridorIdUsed = new LinkedList<>();
		// corridorIdUsed has one entry per saved corridor, in saved order, marking whether it was
		// matched; corridoiFix holds only the matched current IDs, so its positions shift after
		// each unmatched corridor.
		List<Integer> corridoiFix = new LinkedList<>();
		
		if (!nomiCorridoi.isEmpty()) {
			for (Integer idSavedCorridor : idCorridoi) {
				Integer idCorrFound = null;
				boolean used = false;
				if (nomiCorridoi.containsKey(idSavedCorridor)) {
					// Try with the corridor name
					for (Integer idCorr : mIdMappa.keySet()) {
						if (mIdMappa.get(idCorr).getNomeCorridoio().equals(nomiCorridoi.get(idSavedCorridor))) {
							idCorrFound = idCorr;
							corridoiFix.add(idCorr);
							used = true;
							break;
						}
					}
				}
				corridorIdUsed.add(used);
				// A missing match leaves idCorrFound null, so an unmatched corridor also yields a
				// warning, with null as the new ID; among same-named corridors, the first met in
				// mIdMappa wins.
				if (!Objects.equals(idSavedCorridor, idCorrFound)) {
					// If IDs are different, save warning
					listWarnings.add(new LoadingWarning(WarningType.CORRIDOI, nomiCorridoi.containsKey(idSavedCorridor)?nomiCorridoi.get(idSavedCorridor):"null", idSavedCorridor, idCorrFound));
				}
			}
		} else {
			// Retrocompatibility to load the previous saving structure
			for (Integer idSavedCorridor : idCorridoi) {
				// Without names, a saved ID is kept only if it still exists; otherwise a warning
				// with the name "null" is added.
				boolean used = mIdMappa.containsKey(idSavedCorridor);
				corridorIdUsed.add(used);
				if (used) {
					corridoiFix.add(idSavedCorridor);
				} else {
					listWarnings.add(new LoadingWarning(WarningType.CORRIDOI, "null", idSavedCorridor, null));
				}
			}
		}
		idCorridoi = corridoiFix;
		
		// Fix stations filters
		/* After finding the corresponding corridor IDs, the list of corridors may have changed,
		 * so the data of the secondary stations must be restructured to match the loaded corridors */
		List<String> listFiltri = Arrays.asList("row", "arr", "plat", "dep", "line", "marg", "sec", "req", "border");
		stationFilters = new HashMap<>();
		for (String s : listFiltri) {
			stationFilters.put(s, new LinkedList<>());
		}
		// idxCorrSaved indexes corridoiFix (matched corridors only), idxStazSaved walks flat row
		// positions, and idxBorderFound walks the secondaryStationFilters lists.
		int idxCorrSaved = 0;
		int idxStazSaved = 0;
		int idxBorderFound = 0;
		Map<Integer, Map<String, List<Boolean>>> mapCorrFixed = new HashMap<>();
		for (int i=0; i<corridorIdUsed.size(); i++) {
			if (corridorIdUsed.get(i)) {
				// If the corridor exists
				mapCorrFixed.put(i, new HashMap<>());
				// The station count comes from the corridor as it is now, so a corridor that
				// gained or lost stations is laid out with its current count.
				IDatiCorridoio dc = tt.getRete().getMapCorridoi().get(idCorridoi.get(idxCorrSaved));
				int numStazioni = dc.getDatiCorridoioArchi().size();
				if (numStazioni>0) numStazioni++;
				
				// Each filter key after the first rewinds to these positions, so all keys consume
				// the same rows.
				int backupIdxStazSaved = idxStazSaved;
				int backupIdxBorderFound = idxBorderFound;
				String f1 = null;
				for (String s : listFiltri) {
					if (f1 == null) {
						f1 = s;
					} else {
						idxStazSaved = backupIdxStazSaved;
						idxBorderFound = backupIdxBorderFound;
					}
					mapCorrFixed.get(i).put(s, new LinkedList<>());
					// Saved per-corridor data is looked up by the saved position i, matching how
					// the constructor keyed it.
					if (stationCorridorFilters.containsKey(i) && stationCorridorFilters.get(i).containsKey(s)) {
						int nbStSaved = stationCorridorFilters.get(i).get(s).size();
						for (int j=0; j<numStazioni; j++) {
							// Add filter to secondary stations
							Boolean v = true;	// If some secondary stations have added, initialize as true
							while (mapStazioniSecondarie.containsKey(idxStazSaved)) {
								Boolean v2 = true;
								// Secondary rows take their saved flag in order, or true once the
								// saved list has run out.
								if (secondaryStationFilters.containsKey(s) && idxBorderFound < secondaryStationFilters.get(s).size()) {
									v2 = secondaryStationFilters.get(s).get(idxBorderFound);
								}
								stationFilters.get(s).add(v2);
								idxBorderFound++;
								idxStazSaved++;
							}
							
							// Add filter to real stations (if exists)
							v = true;
							// Stations beyond the saved count default to true, and extra saved
							// flags are ignored. Example: with 3 saved flags and 4 stations now,
							// j=3 gets true.
							if (j<nbStSaved) {
								v = stationCorridorFilters.get(i).get(s).get(j);
							}
							mapCorrFixed.get(i).get(s).add(v);
							stationFilters.get(s).add(v);
							idxStazSaved++;
							
						}
					}
				}
				idxCorrSaved++;
			}
			
			// Align lists
			int maxSize = 0;
			// Keys missing from the saved data end up shorter and are padded with false to the
			// longest key's length, in both the corridor map and the flat lists. Example: with 3
			// stations and no saved "border" list, "border" gets three false.
			if (mapCorrFixed.get(i)!=null) {
				for (String k : mapCorrFixed.get(i).keySet()) {
					if (mapCorrFixed.get(i).get(k).size()>maxSize) {
						maxSize = mapCorrFixed.get(i).get(k).size();
					}
				}
				for (String k : mapCorrFixed.get(i).keySet()) {
					while (mapCorrFixed.get(i).get(k).size()<maxSize) {
						mapCorrFixed.get(i).get(k).add(false);
						stationFilters.get(k).add(false);
					}
				}
			}
		}
		// Keyed by saved position i; the positions of unmatched corridors have no entry.
		stationCorridorFilters = mapCorrFixed;

		// Fix train categories
		/* Find the loaded categories matching the saved ones by category description.
		 * If the found ID differs from the saved one, a warning is added */
		if (!nomiCategorie.isEmpty()) {
			Set<Integer> fixed = new HashSet<>();
			// backup copies the selection so that fixed can be built fresh while the saved IDs are
			// still tested.
			Set<Integer> backup = new HashSet<>(); for (Integer i : filtroCategorie) backup.add(i);
			if (!backup.isEmpty()) {
				for (Integer id : nomiCategorie.keySet()) {
					if (backup.contains(id)) {
						String category = nomiCategorie.get(id);
						Integer idFound = null;
						for (IDatiCategoriaTreno category2 : tt.getTabelle().getCategorieTreno().getAll()) {
							// Matches by description under the type code resolved above, so this
							// step depends on the type-code lookup running first.
							if (category2.getDescrizione(datiTipoCodice).equals(category)) {
								fixed.add(category2.getID());
								idFound = category2.getID();
								break;
							}
						}
						// A description not found leaves idFound null, which gives a warning and
						// keeps the category out of fixed.
						if (!Objects.equals(id, idFound)) {
							listWarnings.add(new LoadingWarning(WarningType.CATEGORIE, category, id, idFound));
						}
					}
				}
			}
			// Selected IDs with no saved name are kept when they are -1 or still exist; otherwise
			// they are dropped with a missing-category warning.
			for (Integer id : backup) {
				if (nomiCategorie.containsKey(id)) continue;
				if (id.equals(-1) || tt.getTabelle().getCategorieTreno().getById(id) != null) {
					fixed.add(id);
				} else {
					listWarnings.add(new LoadingWarning(WarningType.CATEGORIE_MANCANTI, "", id, null));
				}
			}
			filtroCategorie = fixed;
		} else {
			// Retrocompatibility to load the previous saving structure
			List<Integer> idsNotFound = new LinkedList<>();
			// Older streams carry no names. Missing IDs are collected and removed after the loop,
			// because removing while iterating the set would throw
			// ConcurrentModificationException.
			for (Integer idCat : filtroCategorie) {
				IDatiCategoriaTreno c = tt.getTabelle().getCategorieTreno().getById(idCat);
				if (c==null && !idCat.equals(-1)) {
					idsNotFound.add(idCat);
					listWarnings.add(new LoadingWarning(WarningType.CATEGORIE_MANCANTI, "", idCat, null));
				}
			}
			if (!idsNotFound.isEmpty()) filtroCategorie.removeAll(idsNotFound);
		}

		// Fix train collections
		/* Find the loaded collections matching the saved ones by collection description.
		 * If the found ID differs from the saved one, a warning is added */
		if (!nomiCollezioni.isEmpty()) {
			Set<Integer> fixed = new HashSet<>();
			Set<Integer> backup = new HashSet<>(); for (Integer i : filtroCollezioni) backup.add(i);
			if (!backup.isEmpty()) {
				for (Integer id : nomiCollezioni.keySet()) {
					if (backup.contains(id)) {
						String collection = nomiCollezioni.get(id);
						Integer idFound = null;
						// The first collection with the same description wins.
						for (Integer idNew : mapCollezioni.keySet()) {
							if (mapCollezioni.get(idNew).descrizione.equals(collection)) {
								fixed.add(idNew);
								idFound = idNew;
								break;
							}
						}
						if (!Objects.equals(id, idFound)) {
							listWarnings.add(new LoadingWarning(WarningType.COLLEZIONI, collection, id, idFound));
						}
					}
				}
			}
			// -1 is carried over unchanged; other selected IDs without a saved name are not added
			// to fixed.
			if (backup.contains(-1)) fixed.add(-1);
			filtroCollezioni = fixed;
		} else {
			// Retrocompatibility to load the previous saving structure
			List<Integer> idsNotFound = new LinkedList<>();
			for (Integer idColl : filtroCollezioni) {
				boolean c = mapCollezioni.containsKey(idColl);
				if (!c && !idColl.equals(-1)) {
					idsNotFound.add(idColl);
					listWarnings.add(new LoadingWarning(WarningType.COLLEZIONI_MANCANTI, "", idColl, null));
				}
			}
			if (!idsNotFound.isEmpty()) filtroCollezioni.removeAll(idsNotFound);
		}

		// Fix train groups
		/* Find the loaded groups matching the saved ones by group name.
		 * If the found ID differs from the saved one, a warning is added */
		if (filtroFamiglie != null) {
			if (!nomiFamiglie.isEmpty()) {
				Set<Integer> fixed = new HashSet<>();
				Set<Integer> backup = new HashSet<>(); for (Integer i : filtroFamiglie) backup.add(i);
				if (!backup.isEmpty()) {
					for (Integer id : nomiFamiglie.keySet()) {
						if (backup.contains(id)) {
							String famiglia = nomiFamiglie.get(id);
							// Looks the group up by name in the timetable's groups; a null result
							// leaves the group out and adds a warning.
							Integer idFound = tt.getFamiglie().getIdFamiglia(famiglia);
							if (idFound != null) {
								fixed.add(idFound);
							}
							if (!Objects.equals(id, idFound)) {
								listWarnings.add(new LoadingWarning(WarningType.FAMIGLIE, famiglia, id, idFound));
							}
						}
					}
				}
				filtroFamiglie = fixed;
			} else {
				// Retrocompatibility to load the previous saving structure
				List<Integer> idsNotFound = new LinkedList<>();
				for (Integer idColl : filtroFamiglie) {
					boolean c = tt.getFamiglie().getIdFamiglie().contains(idColl);
					if (!c && !idColl.equals(-1)) {
						idsNotFound.add(idColl);
						listWarnings.add(new LoadingWarning(WarningType.FAMIGLIE_MANCANTI, "", idColl, null));
					}
				}
				if (!idsNotFound.isEmpty()) filtroFamiglie.removeAll(idsNotFound);
			}
			
			// The text filter and single-train flag are rebuilt from the fixed IDs: -1 sets
			// includeSingleTrains, and each other ID with a current name is appended,
			// comma-separated. Example: {-1, 4, 7} naming X and Y gives true and "X, Y" or "Y, X",
			// following set order.
			this.includeSingleTrains = false;
			this.trainGroupsFilter = "";
			for (Integer idTG : filtroFamiglie) {
				if (idTG == -1) {
					this.includeSingleTrains = true;
				} else {
					String tg = tt.getFamiglie().getNomeFamiglia(idTG);
					if (tg != null) {
						if (!this.trainGroupsFilter.isEmpty()) this.trainGroupsFilter+=", ";
						this.trainGroupsFilter+=tg;
					
						// Records the current name so a later save can match this group by name.
						nomiFamiglie.put(idTG, tg);
					}
				}
			}
		}
		
		return listWarnings;
	}
	
	public String hashScenario;
	public String headerTitle;
	public int giornata;
	/**
	 * Transient: written as the integer IDs below and restored by fixData.
	 */
	public transient IDatiTipoCodice datiTipoCodice;
	public transient IDatiTipoCodice datiTipoCodiceShortName;
	public transient IDatiTipoCodice datiTipoCodiceLineeBinari;
	/**
	 * Serialized form of datiTipoCodice, or -1 when the object was null at write time.
	 */
	private int tipoCodice;
	private int tipoCodiceShortName;
	private int tipoCodiceLineeBinari;
	public List<Integer> idCorridoi;
	/**
	 * Per filter key, one flag per station row across all selected corridors, secondary rows
	 * included.
	 */
	public Map<String, List<Boolean>> stationFilters;
	public Set<Integer> filtroCategorie;
	public Set<Integer> filtroCollezioni;
	private Set<Integer> filtroFamiglie;
	public String trainGroupsFilter;
	public boolean includeSingleTrains;
	public boolean direzioneNormale;
	public boolean connessioniPax;
	/**
	 * Per corridor position and per filter key, the flags for that corridor's own stations only.
	 */
	public Map<Integer, Map<String, List<Boolean>>> stationCorridorFilters;
	/**
	 * Secondary stations keyed by their flat row index in stationFilters.
	 */
	public Map<Integer, StazioneSecondaria> mapStazioniSecondarie;
	/**
	 * Per filter key, the flags of secondary rows in the order they were met.
	 */
	public Map<String, List<Boolean>> secondaryStationFilters;
	/**
	 * ID-to-name maps captured at save time, used by fixData to re-match IDs by name.
	 */
	public Map<Integer, String> nomiCorridoi;
	public Map<Integer, String> nomiCategorie;
	public Map<Integer, String> nomiCollezioni;
	public Map<Integer, String> nomiFamiglie;
	public Map<String, Object> mapSettings;
	/**
	 * Reads each field by name and falls back to a default when the stream does not hold it, so
	 * streams with fewer fields still load. On any exception it prints a message and keeps
	 * whatever was assigned so far.
	 */
	private void readObject(java.io.ObjectInputStream in) {
		try {
			ObjectInputStream.GetField fields = in.readFields();
			
			// Get from the default unserialization
			this.hashScenario = (String) fields.get("hashScenario", "");
			this.headerTitle = (String) fields.get("headerTitle", "");
			this.giornata = fields.get("giornata", 0);
			this.tipoCodice = fields.get("tipoCodice", -1);
			this.tipoCodiceShortName = fields.get("tipoCodiceShortName", -1);
			this.tipoCodiceLineeBinari = fields.get("tipoCodiceLineeBinari", -1);
			
			// datiTipoCodice must be mapped once the data is loaded
			datiTipoCodice = null;
			datiTipoCodiceShortName = null;
			datiTipoCodiceLineeBinari = null;
			
			this.idCorridoi = (List<Integer>) fields.get("idCorridoi", new ArrayList<Integer>());
			this.stationFilters = (Map<String, List<Boolean>>) fields.get("stationFilters", new HashMap<>());
			this.filtroCategorie = (Set<Integer>) fields.get("filtroCategorie", new HashSet<Integer>());
			this.filtroCollezioni = (Set<Integer>) fields.get("filtroCollezioni", new HashSet<Integer>());
			this.filtroFamiglie = (Set<Integer>) fields.get("filtroFamiglie", new HashSet<Integer>());
			// An absent text filter stays null, while the three flags default to true.
			this.trainGroupsFilter = (String) fields.get("trainGroupsFilter", null);
			this.includeSingleTrains = fields.get("includeSingleTrains", true);
			this.direzioneNormale = fields.get("direzioneNormale", true);
			this.connessioniPax = fields.get("connessioniPax", true);
			this.stationCorridorFilters = (Map<Integer, Map<String, List<Boolean>>>) fields.get("stationCorridorFilters", new HashMap<>());
			this.secondaryStationFilters = (Map<String, List<Boolean>>) fields.get("secondaryStationFilters", new HashMap<>());
			this.nomiCorridoi = (Map<Integer, String>) fields.get("nomiCorridoi", new HashMap<>());
			this.nomiCategorie = (Map<Integer, String>) fields.get("nomiCategorie", new HashMap<>());
			this.nomiCollezioni = (Map<Integer, String>) fields.get("nomiCollezioni", new HashMap<>());
			this.nomiFamiglie = (Map<Integer, String>) fields.get("nomiFamiglie", new HashMap<>());
			this.mapStazioniSecondarie = (Map<Integer, StazioneSecondaria>) fields.get("mapStazioniSecondarie", new HashMap<>());
			this.mapSettings = (Map<String, Object>) fields.get("mapSettings", new HashMap<>());
		} catch (Exception e) {
			System.err.println("Error deserializing");
		}
	}

	/**
	 * Replaces default serialization so the transient type-code objects are stored as IDs. Errors
	 * are rethrown unchecked, so a failed save reaches the caller.
	 */
	private void writeObject(java.io.ObjectOutputStream out) {
		try {
			ObjectOutputStream.PutField fields = out.putFields();

			fields.put("hashScenario", this.hashScenario);
			fields.put("headerTitle", this.headerTitle);
			fields.put("giornata", this.giornata);
			// Updates the integer IDs on this object too, not only in the stream.
			this.tipoCodice = datiTipoCodice==null?-1:datiTipoCodice.getID();
			this.tipoCodiceShortName = datiTipoCodiceShortName==null?-1:datiTipoCodiceShortName.getID();
			this.tipoCodiceLineeBinari = datiTipoCodiceLineeBinari==null?-1:datiTipoCodiceLineeBinari.getID();
			fields.put("tipoCodice", this.tipoCodice);
			fields.put("tipoCodiceShortName", this.tipoCodiceShortName);
			fields.put("tipoCodiceLineeBinari", this.tipoCodiceLineeBinari);
			fields.put("idCorridoi", this.idCorridoi);
			fields.put("stationFilters", this.stationFilters);
			fields.put("filtroCategorie", this.filtroCategorie);
			fields.put("filtroCollezioni", this.filtroCollezioni);
			fields.put("trainGroupsFilter", this.trainGroupsFilter);
			fields.put("includeSingleTrains", this.includeSingleTrains);
			fields.put("direzioneNormale", this.direzioneNormale);
			fields.put("connessioniPax", this.connessioniPax);
			fields.put("stationCorridorFilters", this.stationCorridorFilters);
			fields.put("secondaryStationFilters", this.secondaryStationFilters);
			fields.put("nomiCorridoi", this.nomiCorridoi);
			fields.put("nomiCategorie", this.nomiCategorie);
			fields.put("nomiCollezioni", this.nomiCollezioni);
			fields.put("nomiFamiglie", this.nomiFamiglie);
			fields.put("mapStazioniSecondarie", this.mapStazioniSecondarie);
			fields.put("mapSettings", this.mapSettings);
			
			// Write the fields put above to the stream
			out.writeFields();
		} catch (Exception e) {
			System.err.println("Error serializing");
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns a new mutable list of the nine filter keys on each call, in this order; it holds the
	 * same keys as fixData's list in a different order.
	 */
	public static List<String> getListFiltri() {
		List<String> listFiltri = new LinkedList<>();

		listFiltri.add("row");
		listFiltri.add("req");
		listFiltri.add("sec");
		listFiltri.add("arr");
		listFiltri.add("dep");
		listFiltri.add("marg");
		listFiltri.add("line");
		listFiltri.add("plat");
		listFiltri.add("border");
		
		return listFiltri;
	}
}
