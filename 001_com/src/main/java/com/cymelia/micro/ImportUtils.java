/*
 * Reads the result files that a run leaves in destinationDir and turns them into timetable data:
 * passage times (.times), integration steps (.steps), edge occupations (.occupations) and
 * reservations (.reservations). Each file is named by a numeric train or family ID, a letter code
 * and an extension, for example 42Dmax.steps. The public wrappers only fix that code before
 * calling one private reader: "S" or "Smax" for a TrenoRiferimento, and "D", "Dmax", "U" or "Umax"
 * for a family ID. The readers that test File.exists print a warning and return an empty result
 * when the file is absent, while the directory-scanning readers return empty without a message.
 * The steps and reservations readers also query the timetable interface to turn times into 1-based
 * passages along the path, edge UUIDs into arc IDs and lengths, and to split reservations at
 * turnarounds.
 */
package com.cymelia.micro;

import com.google.common.base.Preconditions;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.orarioGrafico.ElementoPunto;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class ImportUtils {
	
	/**
	 * Every reader resolves its file names here; the constructor's mkdir creates only the last
	 * path level and does nothing if it already exists.
	 */
	private final File destinationDir;
	private final InterfacciaOrario interfacciaOrario;
	/**
	 * Location lookup by UUID, filled once in the constructor, so locations added to the network
	 * later are not found; leggiOccupazioni uses it to turn a node UUID into idLocalita.
	 */
	private Map<String, DatiLocalita> mapUUIDLoc;

	public ImportUtils(File destinationDir, InterfacciaOrario interfOrario) {
		this.destinationDir = destinationDir;
		this.destinationDir.mkdir();
		interfacciaOrario = interfOrario;
		mapUUIDLoc = new HashMap<>();
		// If two locations share a uuid, the one iterated later wins.
		for (DatiLocalita dl : interfOrario.getNetwork().getLocations().values()) {
			mapUUIDLoc.put(dl.uuid, dl);
		}

	}
	
	/**
	 * Single-train variants require isTrenoSingolo(), otherwise Guava's checkArgument throws
	 * IllegalArgumentException before any file is touched.
	 */
	public LinkedList<Integer> leggiPassaggiNormale(TrenoRiferimento treno) throws IOException {
		Preconditions.checkArgument(treno.isTrenoSingolo());
		return leggiPercorso(treno.getIDTreno(), "S");
	}
	
	public LinkedList<Integer> leggiPassaggiNormaleMax(TrenoRiferimento treno) throws IOException {
		Preconditions.checkArgument(treno.isTrenoSingolo());
		return leggiPercorso(treno.getIDTreno(), "Smax");
	}

	/**
	 * Family variants take the ID directly: the Normale methods use "D" or "Dmax" and the Inverso
	 * ones use "U" or "Umax".
	 */
	public LinkedList<Integer> leggiPassaggiNormale(int idFamiglia) throws IOException {
		return leggiPercorso(idFamiglia, "D");
	}
	
	public LinkedList<Integer> leggiPassaggiNormaleMax(int idFamiglia) throws IOException {
		return leggiPercorso(idFamiglia, "Dmax");
	}

	public LinkedList<Integer> leggiPassaggiInverso(int idFamiglia) throws IOException {
		return leggiPercorso(idFamiglia, "U");
	}
	
	public LinkedList<Integer> leggiPassaggiInversoMax(int idFamiglia) throws IOException {
		return leggiPercorso(idFamiglia, "Umax");
	}

	/**
	 * Returns the first column of each .times row, in file order, rounded to the nearest integer,
	 * so a row "12.6,..." yields 13. An absent file yields an empty list, but a malformed number
	 * propagates NumberFormatException to the caller.
	 */
	LinkedList<Integer> leggiPercorso(int familyID, String lettera) throws IOException {
		LinkedList<Integer> times = new LinkedList<>();
		String suffissoFile = String.valueOf(familyID) + lettera + ".times";
		File file = new File(destinationDir, suffissoFile);
		if (!file.exists()) {
			System.out.println("Warning: times file " + suffissoFile + " not found!");
			return times;
		}
		try (FileInputStream input = new FileInputStream(file); BufferedReader reader = new BufferedReader(new InputStreamReader(input))) {
			// On an empty file both reads return null and the loop never runs.
			String line = reader.readLine(); // skip first line (titles)
			line = reader.readLine();
			while (line != null) {
				// times are floats in the file and are rounded to the nearest integer
				int time = Math.round(Float.parseFloat(line.split(",")[0]));
				times.add(time);
				line = reader.readLine();
			}
		}
		return times;
	}

	protected LinkedList<DatiIntervalloIntegrazione> leggiCurvaRisultanteNormale(TrenoRiferimento treno) throws IOException {
		return leggiCurvaRisultante(treno.getIDTreno(), "S");
	}
	
	protected LinkedList<DatiIntervalloIntegrazione> leggiCurvaRisultanteNormaleMax(TrenoRiferimento treno) throws IOException {
		return leggiCurvaRisultante(treno.getIDTreno(), "Smax");
	}

	protected LinkedList<DatiIntervalloIntegrazione> leggiCurvaRisultanteNormale(int familyID) throws IOException {
		return leggiCurvaRisultante(familyID, "D");
	}
	
	protected LinkedList<DatiIntervalloIntegrazione> leggiCurvaRisultanteNormaleMax(int familyID) throws IOException {
		return leggiCurvaRisultante(familyID, "Dmax");
	}

	protected LinkedList<DatiIntervalloIntegrazione> leggiCurvaRisultanteInverso(int familyID) throws IOException {
		return leggiCurvaRisultante(familyID, "U");
	}
	
	protected LinkedList<DatiIntervalloIntegrazione> leggiCurvaRisultanteInversoMax(int familyID) throws IOException {
		return leggiCurvaRisultante(familyID, "Umax");
	}

	/**
	 * Maps each .steps row to one DatiIntervalloIntegrazione in file order, finding columns by
	 * header title. time, speed, acceleration, totalDistance and maxSpeed must be present, because
	 * a null from titles.get cannot be unboxed to int. tractiveEffort, brakingEffort,
	 * totalResistance and altitude are optional and read as 0 when absent.
	 */
	private LinkedList<DatiIntervalloIntegrazione> leggiCurvaRisultante(int idRun, String nomeTreno) throws IOException {
		LinkedList<DatiIntervalloIntegrazione> curva = new LinkedList<>();
		String suffissoFile = String.valueOf(idRun) + nomeTreno + ".steps";
		File file = new File(destinationDir, suffissoFile);
		if (!file.exists()) {
			System.out.println("Warning: steps file " + suffissoFile + " not found!");
			return curva;
		}
		try (FileInputStream input = new FileInputStream(file); BufferedReader reader = new BufferedReader(new InputStreamReader(input))) {
			String[] header = reader.readLine().split(","); // first line (titles)
			Map<String, Integer> titles = new HashMap<>();
			// If a title repeats, the last column with it wins.
			for(int i=0; i<header.length; i++) {
				titles.put(header[i], i);
			}
			int timeIndex = titles.get("time");
			int speedIndex = titles.get("speed");
			int accelIndex = titles.get("acceleration");
			// -1 marks an absent optional column; the row loop tests for it before indexing.
			int tractiveIndex = titles.getOrDefault("tractiveEffort", -1);
			int brakingIndex = titles.getOrDefault("brakingEffort", -1);
			int resistanceIndex = titles.getOrDefault("totalResistance", -1);
			int distanceIndex = titles.get("totalDistance");
			int maxSpeedIndex = titles.get("maxSpeed");
			int altitudeIndex = titles.getOrDefault("altitude",-1);
			String line = reader.readLine();
			while (line != null) {
				String[] values = line.split(",");
				DatiIntervalloIntegrazione irs = new DatiIntervalloIntegrazione();
				irs.tempo = Double.parseDouble(values[timeIndex]);
				irs.velocita = Double.parseDouble(values[speedIndex]);
				irs.accelerazione = Double.parseDouble(values[accelIndex]);
				irs.sforzoTrazione = tractiveIndex == -1 ? 0 : Double.parseDouble(values[tractiveIndex]);
				irs.sforzoFrenatura = brakingIndex == -1 ? 0 : Double.parseDouble(values[brakingIndex]);
				irs.resistenza = resistanceIndex == -1 ? 0 : Double.parseDouble(values[resistanceIndex]);
				irs.distanza = Double.parseDouble(values[distanceIndex]);
				irs.quota = altitudeIndex == -1 ? 0 : Double.parseDouble(values[altitudeIndex]);
				irs.velocitaMax = Double.parseDouble(values[maxSpeedIndex]);
				// Power is derived rather than read: effort 100 at speed 36 gives 100 * 36 / 3.6 =
				// 1000. Without a tractiveEffort column it is always 0.
				irs.potenza = irs.sforzoTrazione * irs.velocita / 3.6;
				curva.add(irs);
				line = reader.readLine();
			}
		}
		return curva;
	}

	/**
	 * ultimoTempo becomes the unlock time of every edge still locked when the file ends.
	 */
	public LinkedList<TempiOccupazioneEdge> leggiOccupazioniNormale(TrenoRiferimento treno, int ultimoTempo) throws IOException {
		return leggiOccupazioni(treno.getIDTreno(), "S", ultimoTempo);
	}
	
	public LinkedList<TempiOccupazioneEdge> leggiOccupazioniNormaleMax(TrenoRiferimento treno, int ultimoTempo) throws IOException {
		return leggiOccupazioni(treno.getIDTreno(), "Smax", ultimoTempo);
	}

	public LinkedList<TempiOccupazioneEdge> leggiOccupazioniNormale(int familyID, int ultimoTempo) throws IOException {
		return leggiOccupazioni(familyID, "D", ultimoTempo);
	}
	
	public LinkedList<TempiOccupazioneEdge> leggiOccupazioniNormaleMax(int familyID, int ultimoTempo) throws IOException {
		return leggiOccupazioni(familyID, "Dmax", ultimoTempo);
	}


	public LinkedList<TempiOccupazioneEdge> leggiOccupazioniInverso(int familyID, int ultimoTempo) throws IOException {
		return leggiOccupazioni(familyID, "U", ultimoTempo);
	}
	
	public LinkedList<TempiOccupazioneEdge> leggiOccupazioniInversoMax(int familyID, int ultimoTempo) throws IOException {
		return leggiOccupazioni(familyID, "Umax", ultimoTempo);
	}

	/**
	 * Apre il file .occupations e ottiene un elenco di TempiOccupazioneEdge
	 */
	
	private LinkedList<TempiOccupazioneEdge> leggiOccupazioni(int familyID, String lettera, int ultimoTempo) throws IOException {
			// Rows are time, "lock" or "unlock", a location UUID, a field that is not read, then
			// one or more edge UUIDs, each handled on its own. A lock opens an interval for its
			// edge and a matching unlock closes it and appends it, so closed intervals come out in
			// unlock order.
			LinkedList<TempiOccupazioneEdge> tempiOccupazioni = new LinkedList<>();
			String suffissoFile = String.valueOf(familyID) + lettera + ".occupations";
			File file = new File(destinationDir, suffissoFile);
			if (!file.exists()) {
				System.out.println("Warning: occupations file " + suffissoFile + " not found!");
				return tempiOccupazioni;
			}
			try (FileInputStream input = new FileInputStream(file); BufferedReader reader = new BufferedReader(new InputStreamReader(input))) {
				// Open locks are keyed by edge UUID, so a second lock on an edge that is still
				// locked replaces the earlier open interval, which is then lost.
				Map<String, TempiOccupazioneEdge> occupazioni = new HashMap<>();
				String line = reader.readLine();
				while (line != null) {
					String[] values = line.split(",");
					try {
						// The CSV header fails to parse here and is skipped by the catch below, so
						// no explicit header skip is needed.
						double pletoraTempi = Double.parseDouble(values[0]);
						String lockUnlock = values[1];
						String nodi = values[2];
						String LockUnlock2 = values[3];
						for (int i = 4; i < values.length; i++) {
							String uuidEdge = values[i];
							if (lockUnlock.equals("lock")) {
								Integer idLoc = null;
								// "null" or empty node text maps to location 0. An unknown UUID
								// prints "???" and leaves idLoc null, so that lock is dropped and
								// a later unlock finds nothing unless an earlier lock on the edge
								// is still open.
								if ((nodi.equals("null") || nodi.equals(""))) {
									idLoc = 0;
								} else {
									DatiLocalita dl = mapUUIDLoc.get(nodi);
									if (dl == null) {
										System.out.println("???");
									} else {
										idLoc = dl.idLocalita;
									}
								}
								if (idLoc != null) {
									TempiOccupazioneEdge toe = new TempiOccupazioneEdge(uuidEdge, idLoc, familyID);
									occupazioni.put(uuidEdge, toe);
									toe.setTempoLock(pletoraTempi);
								}
							}
							if (lockUnlock.equals("unlock")) {
								// Removing the entry lets each lock be closed at most once; a
								// repeated unlock only prints a message.
								TempiOccupazioneEdge toe = occupazioni.remove(uuidEdge);
								if (toe == null) {
									System.out.println("Unlocking unlocked edge " + uuidEdge );
								} else {
									toe.setTempoUnlock(pletoraTempi);
									tempiOccupazioni.add(toe);
								}
							}
						}
					} catch (NumberFormatException e) {
						// ignora le righe non numeriche, come l'header del CSV
					}
					line = reader.readLine();

				}

				// Edges never unlocked are appended after the closed ones, in HashMap iteration
				// order, which is not defined.
				for (TempiOccupazioneEdge toe : occupazioni.values()) {
					toe.setTempoUnlock(ultimoTempo);
					tempiOccupazioni.add(toe);
				}
			}
		return tempiOccupazioni;
	}

	Map<Double, Double> leggiCurvaElevazioniNormale(TrenoRiferimento treno) throws IOException {
		return leggiCurvaElevazioni(treno.getIDTreno(), "S");
	}

	Map<Double, Double> leggiCurvaElevazioniMax(TrenoRiferimento treno) throws IOException {
		return leggiCurvaElevazioni(treno.getIDTreno(), "Smax");
	}

	Map<Double, Double> leggiCurvaElevazioniNormale(int familyID) throws IOException {
		return leggiCurvaElevazioni(familyID, "D");
	}
	
	Map<Double, Double> leggiCurvaElevazioniMax(int familyID) throws IOException {
		return leggiCurvaElevazioni(familyID, "Dmax");
	}

	/**
	 * Maps each step's time to its altitude, and both columns must be in the header. A HashMap is
	 * not ordered by time, and rows with equal times keep the last altitude.
	 */
	private Map<Double, Double> leggiCurvaElevazioni(int idRun, String nomeTreno) throws IOException {
		Map<Double, Double> curva = new HashMap<>();
		String suffissoFile = String.valueOf(idRun) + nomeTreno + ".steps";
		File file = new File(destinationDir, suffissoFile);
		if (!file.exists()) {
			System.out.println("Warning: fake file " + suffissoFile + " not found!");
			return curva;
		}
		try (FileInputStream input = new FileInputStream(file); BufferedReader reader = new BufferedReader(new InputStreamReader(input))) {
			String[] header = reader.readLine().split(","); // first line (titles)
			Map<String, Integer> titles = new HashMap<>();
			for(int i=0; i<header.length; i++) {
				titles.put(header[i], i);
			}
			String line = reader.readLine();
			while (line != null) {
				String[] values = line.split(",");
				double tempo = Double.parseDouble(values[titles.get("time")]);
				double altitude = Double.parseDouble(values[titles.get("altitude")]);
				curva.put(tempo, altitude);
				line = reader.readLine();
			}
		}
		return curva;
	}

	/**
	 * Builds one ElementoPunto for each .steps row whose edge can be placed on the family path.
	 * Time is truncated here, not rounded as in leggiPercorso, so 99.9 gives 99. The family's
	 * .times file with the same code supplies the passage boundaries. Any exception in a row drops
	 * only that row, including a missing header column or a failed arc lookup.
	 */
	List<ElementoPunto> leggiSteps(int idRun, boolean normale) throws IOException {
		List<ElementoPunto> punti = new ArrayList<>();
		String lettera = normale?"D":"U";
		File file = null;
		// The file is found by scanning the directory listing for its exact name; when it is
		// absent the method returns an empty list without a warning.
		for(File f : destinationDir.listFiles()) {
			if(f.getName().equals(""+idRun+lettera+".steps")) {
				file = f;
				break;
			}
		}
		if(file != null && file.exists()) {
			LinkedList<Integer> passaggi = leggiPercorso(idRun, lettera);
			
			try (FileInputStream input = new FileInputStream(file); BufferedReader reader = new BufferedReader(new InputStreamReader(input))) {
				String[] header = reader.readLine().split(","); // first line (titles)
				Map<String, Integer> titles = new HashMap<>();
				for (int i = 0; i < header.length; i++) {
					titles.put(header[i], i);
				}
				String line = reader.readLine();
				while (line != null) {
					String[] values = line.split(",");
					try {
					int time = (int) Double.parseDouble(values[titles.get("time")]);
					String uuid = values[titles.get("edgeUUID")];
					double progArco = Double.parseDouble(values[titles.get("partialDistance")]);
					ElementoPunto p = new ElementoPunto();
					p.passaggio = getPassaggioDaTempo(time, passaggi, normale);
					Integer idArco = getArcoFamigliaDaUUIDEPassaggio(idRun, p.passaggio,uuid, normale);
					if (idArco != null) {
						p.arcoOra = time;
						p.idArco = idArco;
						p.percentualeArco = getProgressivaPercentualeArco(idArco, progArco);
						// The colour comes from the family's category and is looked up again for
						// every row.
						p.colore = interfacciaOrario.getGraphics().getCategories().getCategory(interfacciaOrario.getFamilies().getIdCategoria(idRun)).getColore();
						
						punti.add(p);
					}
					} catch (Exception euyreuyr) {
						// nop
					}
					line = reader.readLine();
				}
			}
		}
		return punti;
	}
	
	/**
	 * Mirrors the family version, using code "S", the train path and the train's category.
	 * Passages are always computed with normale true, and the arc lookup compares only the forward
	 * arc's UUID.
	 */
	List<ElementoPunto> leggiSteps(TrenoRiferimento treno) throws IOException {
		List<ElementoPunto> punti = new ArrayList<>();
		String lettera = "S";
		File file = null;
		for (File f : destinationDir.listFiles()) {
			if (f.getName().equals("" + treno.getIDTreno() + lettera + ".steps")) {
				file = f;
				break;
			}
		}
		if (file != null && file.exists()) {
			// leggiPassaggiNormale repeats the isTrenoSingolo check, so a non-single train throws
			// IllegalArgumentException before the steps file is opened.
			LinkedList<Integer> passaggi = leggiPassaggiNormale(treno);

			try (FileInputStream input = new FileInputStream(file); BufferedReader reader = new BufferedReader(new InputStreamReader(input))) {
				String[] header = reader.readLine().split(","); // first line (titles)
				Map<String, Integer> titles = new HashMap<>();
				for (int i = 0; i < header.length; i++) {
					titles.put(header[i], i);
				}
				String line = reader.readLine();
				while (line != null) {
					String[] values = line.split(",");
					try {
					int time = (int) Double.parseDouble(values[titles.get("time")]);
					String uuid = values[titles.get("edgeUUID")];
					double progArco = Double.parseDouble(values[titles.get("partialDistance")]);
					ElementoPunto p = new ElementoPunto();
					p.passaggio = getPassaggioDaTempo(time, passaggi, true);
					Integer idArco = getArcoTrenoDaUUIDEPassaggio(treno, p.passaggio, uuid);
					if (idArco != null) {
						p.arcoOra = time;
						p.idArco = idArco;
						p.percentualeArco = getProgressivaPercentualeArco(idArco, progArco);
						p.colore = interfacciaOrario.getGraphics().getCategories().getCategory(interfacciaOrario.getTrains().getCategoriaTreno(treno)).getColore();
						
						punti.add(p);
					}
					} catch (Exception rtets) {
						//nop
					}
					line = reader.readLine();
				}
			}
		}
		return punti;
	}
	

	/**
	 * Turns a time into a 1-based passage by counting the positive entries of tempi below it, and
	 * expects tempi in ascending order; zero entries never advance the index. With tempi [0, 100,
	 * 250], time 150 skips 0, counts 100 (index 2), then stops at 250 and returns 2. A time equal
	 * to an entry returns the current index when normale is true and the next one otherwise, so
	 * time 100 gives 1 or 2. A time past every entry returns 1 plus the number of positive
	 * entries.
	 */
	Integer getPassaggioDaTempo(int time, List<Integer> tempi, boolean normale) {
		int index = 1;
		for(int curva : tempi) {
			if(curva>time) {
				return index;
			} else if(curva==time) {
				if(normale) {
					return index;
				} else {
					return index+1;
				}
			} else if(curva>0) {
				index++;
			}
		}
		return index;
	}

	/**
	 * Accepts the path entry at the 1-based passage, or else the next entry, when the UUID matches
	 * that entry's arc or its inverse arc, and returns the forward idArco. For the inverse
	 * direction the passage is mirrored after the bounds check: with 5 entries, passage 2 becomes
	 * 3, so 0-based entries 2 and 3 are tested. Returns null when the passage is beyond the path
	 * or neither entry matches.
	 */
	@SuppressWarnings("deprecation")
	private Integer getArcoFamigliaDaUUIDEPassaggio(int idFamiglia, int passaggio, String uuid, boolean normale) {
		List<DatiFamigliaPercorsoLocalita> familyPath = interfacciaOrario.getFamilies().getFamilyPath(idFamiglia);
		if(passaggio>familyPath.size()) {
			return null;
		}
		if(!normale) {
			passaggio = familyPath.size() - passaggio;
		}
		int idArco = familyPath.get(passaggio-1).datiFamigliaPercorsoArco.idArco;
		int idArcoInverso = familyPath.get(passaggio-1).datiFamigliaPercorsoArco.idArcoInverso;
		if(interfacciaOrario.getNetwork().getArcs().get(idArco).getUUID().equals(uuid)|| interfacciaOrario.getNetwork().getArcs().get(idArcoInverso).getUUID().equals(uuid)) {
			return idArco;
		}
		if(familyPath.size()>passaggio) {
			idArco = familyPath.get(passaggio).datiFamigliaPercorsoArco.idArco;
			idArcoInverso = familyPath.get(passaggio).datiFamigliaPercorsoArco.idArcoInverso;
			if(interfacciaOrario.getNetwork().getArcs().get(idArco).getUUID().equals(uuid)|| interfacciaOrario.getNetwork().getArcs().get(idArcoInverso).getUUID().equals(uuid)) {
				return idArco;
			}
		}
		return null;
	}

	/**
	 * The train-path lookup does no mirroring and matches only the forward arc's UUID, at the
	 * passage and at the passage after it.
	 */
	@SuppressWarnings("deprecation")
	private Integer getArcoTrenoDaUUIDEPassaggio(TrenoRiferimento treno, int passaggio, String uuid) {
		LinkedList<DatiPercorsoLocalita> familyPath = interfacciaOrario.getTrains().getTrainPath(treno);
		if(passaggio>familyPath.size()) {
			return null;
		}
		int idArco = familyPath.get(passaggio-1).datiPercorsoArco.idArco;
		if(interfacciaOrario.getNetwork().getArcs().get(idArco).getUUID().equals(uuid)) {
			return idArco;
		}
		if(familyPath.size()>passaggio) {
			idArco = familyPath.get(passaggio).datiPercorsoArco.idArco;
			if(interfacciaOrario.getNetwork().getArcs().get(idArco).getUUID().equals(uuid)) {
				return idArco;
			}
		}
		return null;
	}
	
	/**
	 * Position as a fraction of the arc length, so 250 on an arc of length 1000 gives 0.25. The
	 * result is not clamped and exceeds 1 when the distance is longer than the arc.
	 */
	@SuppressWarnings("deprecation")
	private double getProgressivaPercentualeArco(int idArco, double progArco) {
		return progArco / interfacciaOrario.getNetwork().getArcs().get(idArco).lunghezza;
	}

	/**
	 * A turnaround is a path entry whose neighbours two apart are the same location, as in
	 * locations [10, 20, 10]. For each turnaround this returns passaggi22 at the middle entry's
	 * index, here index 1, and leggiReservations compares these values with row times. Paths with
	 * fewer than three entries give an empty list, and passaggi22 needs at least path size minus
	 * one entries.
	 */
	private List<Integer> getTempiRibattute(int idFamiglia, List<Integer> passaggi22) {
		List<Integer> ribattute = new ArrayList<>();
		List<DatiFamigliaPercorsoLocalita> familyPath = interfacciaOrario.getFamilies().getFamilyPath(idFamiglia);
		for(int idx=0; idx<familyPath.size()-2; idx++) {
			if(familyPath.get(idx).idLocalita == familyPath.get(idx+2).idLocalita) {
				ribattute.add(passaggi22.get(idx+1));
			}
		}
		return ribattute;
	}
	

	/**
	 * Applies the same turnaround test to the train path.
	 */
	private List<Integer> getTempiRibattute(TrenoRiferimento treno, List<Integer> passaggi22) {
		List<Integer> ribattute = new ArrayList<>();
		LinkedList<DatiPercorsoLocalita> familyPath = interfacciaOrario.getTrains().getTrainPath(treno);
		for(int idx=0; idx<familyPath.size()-2; idx++) {
			if(familyPath.get(idx).idLocalita == familyPath.get(idx+2).idLocalita) {
				ribattute.add(passaggi22.get(idx+1));
			}
		}
		return ribattute;
	}

	/**
	 * Returns the 1-based passage number of each turnaround's middle entry, idx + 2, so locations
	 * [10, 20, 10] give 2.
	 */
	List<Integer> getPassaggiRibattute(int idFamiglia, List<Integer> passaggi22) {
		List<Integer> ribattute = new ArrayList<>();
		List<DatiFamigliaPercorsoLocalita> familyPath = interfacciaOrario.getFamilies().getFamilyPath(idFamiglia);
		for(int idx=0; idx<familyPath.size()-2; idx++) {
			if(familyPath.get(idx).idLocalita == familyPath.get(idx+2).idLocalita) {
				ribattute.add(idx+2);
			}
		}
		return ribattute;
	}
	/**
	 * Train-path counterpart of the family version above.
	 */
	List<Integer> getPassaggiRibattute(TrenoRiferimento treno, List<Integer> passaggi22) {
		List<Integer> ribattute = new ArrayList<>();
		LinkedList<DatiPercorsoLocalita> familyPath = interfacciaOrario.getTrains().getTrainPath(treno);
		for(int idx=0; idx<familyPath.size()-2; idx++) {
			if(familyPath.get(idx).idLocalita == familyPath.get(idx+2).idLocalita) {
				ribattute.add(idx+2);
			}
		}
		return ribattute;
	}
	

	/**
	 * Reads the .reservations file, ordering the rows by time and splitting them
	 * into groups at the turnaround (ribattuta) times.
	 */
	List<List<MicroReservationRow>> leggiReservations(int idRun, List<Integer> passaggi22, String normale) throws IOException {
		
		// Rows are time, absStart, absEnd, partStart, startEdgeUUID, partEnd, endEdgeUUID, and the
		// normale string is used directly as the file code. Because rows are keyed by time, a
		// later row with the same time replaces the earlier one within a group.
		List<List<MicroReservationRow>> tempiNormali = new ArrayList<>();
		Integer lastTime = null;
		String lastEndUUID = null;
		// Turnaround times from the family path decide where one group ends and the next begins.
		List<Integer> ribattute = getTempiRibattute(idRun, passaggi22);
		String lettera = normale;
		// we must have an ordered TreeMap
		Map<Integer, MicroReservationRow> mapRows = new TreeMap<>();
		File file = null;
		for(File f : destinationDir.listFiles()) {
			if(f.getName().equals(""+idRun+lettera+".reservations")) {
				file = f;
				break;
			}
		}
		if(file != null && file.exists()) {
			// These hold the last distinct absStart and absEnd together with the partial offset
			// and edge first seen with each. While absStart or absEnd repeats, the row reuses
			// those stored values instead of its own.
			Integer backwAbs = null;
			Integer backwAbsEnd = null;
			Integer backwPlus = null;
			Integer backwPlusEnd = null;
			String backwEdge = null;
			String backwEdgeEnd = null;
			
			try (FileInputStream input = new FileInputStream(file)) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(input));
				String line = reader.readLine(); // first line (titles)
				Integer forwTime = null;
				line = reader.readLine();
				while (line != null) {
					String[] values = line.split(",");
					// Only rows with exactly seven fields are read; any other row is skipped,
					// including a blank one, which splits into a single field.
					if(values.length!=7) {
						line = reader.readLine();
						continue;
					}
					try {
						MicroReservationRow mrr = new MicroReservationRow();
						int currTime = (int) Math.round(Double.parseDouble(values[0]));
						// A row whose rounded time is earlier than the last accepted time is
						// dropped, while equal times pass. forwTime advances before the rest of
						// the row is parsed, so a row that fails later still moves it forward.
						if(forwTime != null && forwTime > currTime) {
							line = reader.readLine();
							continue;
						}
						forwTime = currTime;
						mrr.time = currTime;
						mrr.absStart = (int) Math.round(Double.parseDouble(values[1]));
						mrr.absEnd = (int) Math.round(Double.parseDouble(values[2]));
						mrr.partStart = (int) Math.round(Double.parseDouble(values[3]));					
						mrr.partEnd = (int) Math.round(Double.parseDouble(values[5]));
						mrr.startEdgeUUID = values[4];
						mrr.endEdgeUUID = values[6];
						// For example, rows with absStart 500, 500, 520 and partStart 40, 41, 60
						// end up with 40, 40, 60, because the second row repeats 500.
						if(backwAbs != null && mrr.absStart == backwAbs) {
							mrr.partStart = backwPlus;
							mrr.startEdgeUUID = backwEdge;
						} else {
							backwPlus = mrr.partStart;
							backwEdge = mrr.startEdgeUUID;
							backwAbs = mrr.absStart;
						}
						if(backwAbsEnd != null && mrr.absEnd == backwAbsEnd) {
							mrr.partEnd = backwPlusEnd;
							mrr.endEdgeUUID = backwEdgeEnd;
						} else {
							backwPlusEnd = mrr.partEnd;
							backwEdgeEnd = mrr.endEdgeUUID;
							backwAbsEnd = mrr.absEnd;
						}
						// After a split, a row sharing the split time records its end edge. Later
						// rows ending on that edge have any offset above the edge length reduced
						// by it, so 350 on a 300 edge becomes 50.
						if(Objects.equals(mrr.time, lastTime)) {
							lastEndUUID = mrr.endEdgeUUID;
						}
						if(lastTime != null && Objects.equals(mrr.endEdgeUUID, lastEndUUID)) {
							if(mrr.partEnd > getLunghezzaArcoDaUUID(mrr.endEdgeUUID)) {
								mrr.partEnd -= getLunghezzaArcoDaUUID(mrr.endEdgeUUID);
							}
							if(mrr.partStart > getLunghezzaArcoDaUUID(mrr.startEdgeUUID)) {
								mrr.partStart -= getLunghezzaArcoDaUUID(mrr.startEdgeUUID);
							}
						}
						// The row is stored before the turnaround adjustments below, and the
						// snapshot still shows them because the map holds the same object.
						mapRows.put(mrr.time, mrr);
						// At a turnaround time not already split on, the start offset moves
						// forward by the start edge length. A negative end offset is mirrored past
						// its end edge, so -40 on a 300 edge becomes 340. The group ending with
						// this row is then emitted and the map emptied.
						if(ribattute.contains(mrr.time) && !Objects.equals(mrr.time, lastTime)) {
							mrr.partStart += getLunghezzaArcoDaUUID(mrr.startEdgeUUID);
							if(mrr.partEnd<0) {
								mrr.partEnd = mrr.partEnd * -1 + getLunghezzaArcoDaUUID(mrr.endEdgeUUID);
							}
							tempiNormali.add(new ArrayList<>(mapRows.values()));
							lastTime = mrr.time;
							lastEndUUID = null;
							mapRows.clear();
						}
					} catch (Exception e) {
						// righe non valide ignorate
					}
					line = reader.readLine();
				}
			}
			// Rows after the last turnaround form the final group; with no file the result is an
			// empty list.
			if(!mapRows.isEmpty()) {
				tempiNormali.add(new ArrayList<>(mapRows.values()));
			}
		}
		return tempiNormali;
	}

	/**
	 * Reads the .reservations file of a single train, ordering the rows by time and
	 * splitting them into groups at the turnaround (ribattuta) times.
	 */
	
	List<List<MicroReservationRow>> leggiReservations(TrenoRiferimento treno, List<Integer> passaggi22) throws IOException {
		// Follows the same row rules as the family version, with code "S" and turnaround times
		// taken from the train path.
		List<List<MicroReservationRow>> tempiNormali = new ArrayList<>();
		Integer lastTime = null;
		String lastEndUUID = null;
		List<Integer> ribattute = getTempiRibattute(treno, passaggi22);
		String lettera = "S";
		// we must have an ordered TreeMap
		Map<Integer, MicroReservationRow> mapRows = new TreeMap<>();
		File file = null;
		for(File f : destinationDir.listFiles()) {
			if(f.getName().equals("" + treno.getIDTreno() +lettera+".reservations")) {
				file = f;
				break;
			}
		}
		if(file != null && file.exists()) {
			Integer backwAbs = null;
			Integer backwAbsEnd = null;
			Integer backwPlus = null;
			Integer backwPlusEnd = null;
			String backwEdge = null;
			String backwEdgeEnd = null;
			
			try (FileInputStream input = new FileInputStream(file)) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(input));
				String line = reader.readLine(); // first line (titles)
				Integer forwTime = null;
				line = reader.readLine();
				while (line != null) {
					String[] values = line.split(",");
					if(values.length!=7) {
						line = reader.readLine();
						continue;
					}
					try {
						MicroReservationRow mrr = new MicroReservationRow();
						int currTime = (int) Math.round(Double.parseDouble(values[0]));
						if(forwTime != null && forwTime > currTime) {
							line = reader.readLine();
							continue;
						}
						forwTime = currTime;
						mrr.time = currTime;
						mrr.absStart = (int) Math.round(Double.parseDouble(values[1]));
						mrr.absEnd = (int) Math.round(Double.parseDouble(values[2]));
						mrr.partStart = (int) Math.round(Double.parseDouble(values[3]));					
						mrr.partEnd = (int) Math.round(Double.parseDouble(values[5]));
						mrr.startEdgeUUID = values[4];
						mrr.endEdgeUUID = values[6];
						if(backwAbs != null && mrr.absStart == backwAbs) {
							mrr.partStart = backwPlus;
							mrr.startEdgeUUID = backwEdge;
						} else {
							backwPlus = mrr.partStart;
							backwEdge = mrr.startEdgeUUID;
							backwAbs = mrr.absStart;
						}
						if(backwAbsEnd != null && mrr.absEnd == backwAbsEnd) {
							mrr.partEnd = backwPlusEnd;
							mrr.endEdgeUUID = backwEdgeEnd;
						} else {
							backwPlusEnd = mrr.partEnd;
							backwEdgeEnd = mrr.endEdgeUUID;
							backwAbsEnd = mrr.absEnd;
						}
						if(Objects.equals(mrr.time, lastTime)) {
							lastEndUUID = mrr.endEdgeUUID;
						}
						if(lastTime != null && Objects.equals(mrr.endEdgeUUID, lastEndUUID)) {
							if(mrr.partEnd > getLunghezzaArcoDaUUID(mrr.endEdgeUUID)) {
								mrr.partEnd -= getLunghezzaArcoDaUUID(mrr.endEdgeUUID);
							}
							if(mrr.partStart > getLunghezzaArcoDaUUID(mrr.startEdgeUUID)) {
								mrr.partStart -= getLunghezzaArcoDaUUID(mrr.startEdgeUUID);
							}
						}
						mapRows.put(mrr.time, mrr);
						if(ribattute.contains(mrr.time) && !Objects.equals(mrr.time, lastTime)) {
							mrr.partStart += getLunghezzaArcoDaUUID(mrr.startEdgeUUID);
							if(mrr.partEnd<0) {
								mrr.partEnd = mrr.partEnd * -1 + getLunghezzaArcoDaUUID(mrr.endEdgeUUID);
							}
							tempiNormali.add(new ArrayList<>(mapRows.values()));
							lastTime = mrr.time;
							lastEndUUID = null;
							mapRows.clear();
						}
					} catch (Exception e) {
						// righe non valide ignorate
					}
					line = reader.readLine();
				}
			}
			if(!mapRows.isEmpty()) {
				tempiNormali.add(new ArrayList<>(mapRows.values()));
			}
		}

		return tempiNormali;
	}
	
	/**
	 * Scans all arcs linearly for the UUID and returns 0 when none matches. The offset corrections
	 * that call it then add or subtract nothing, although a negative end offset still flips sign,
	 * so -40 becomes 40.
	 */
	private int getLunghezzaArcoDaUUID(String uuid) {
		for(DatiArco da : interfacciaOrario.getNetwork().getArcs().values()) {
			if(da.getUUID().equals(uuid)) {
				return da.lunghezza;
			}
		}
		return 0;
	}
	
	
}
