/*
 * Keeps a set of scheduled train runs read from a file and, for each train passage and side
 * (arrival or departure), a value per day that the readers fill with the deviation in seconds from
 * the schedule; it answers statistical and lookup queries on them. caricaFile replaces all of this
 * from a serialised .circolato stream. The binary V1/V2 readers and the SAX parser instead add to
 * the existing maps, as do aggiungiTreno and aggiungiOccorrenzaCircolato. salvaFile writes the
 * same three objects that caricaFile reads back. The delay queries rebuild an OccorrenzaCircolato
 * key (train id, 1-based passage, arrival flag), keep the days within an inclusive range and
 * thresholds, and return counts per value or, in the PerGiornata variants, an IntMultimap from
 * value to day. Most methods cast train references to IDTrenoFile, so the ids passed in must come
 * from this object.
 */
package com.cymelia.fondamentali.interfacciaFile;

import com.google.common.base.Preconditions;
import com.google.common.collect.Multimap;
import com.google.common.collect.TreeMultimap;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.modello.editor.ModalitaRicerca;
import com.cymelia.localita.StationStop;
import com.cymelia.fondamentali.GlobPatterns;
import com.cymelia.fondamentali.IntMultimap;
import com.cymelia.graforete.DatiCircolatoPassaggio;
import com.cymelia.orarioGrafico.ElementoPercorsoArcoRelativo;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoArco;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiTrenoSingolo;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TipoPassaggio;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.xml.sax.helpers.DefaultHandler;
import java.util.TreeSet;
import org.xml.sax.Attributes;

public class InterfacciaFileOld implements InterfacciaFileInterface {

	/**
	 * Seconds in one day; the readers split absolute second counts with it into a day index and a
	 * time of day, so 90000 becomes day 1 at 3600.
	 */
	protected final static int DAY_TO_SECONDS=86400;
	
	/**
	 * Colour returned by the mode-based getColoreTreno whenever no train, category or operator
	 * colour can be reached.
	 */
	private final static Color COLORE_TRENI_DEFAULT=Color.BLACK;

	/**
	 * Deserialisation accepts only classes from java.lang, java.util and the com.cymelia packages.
	 * Anything else in the stream is rejected before it is built, so any new type stored in a
	 * .circolato file must live in one of these packages.
	 */
	private final static ObjectInputFilter FILTRO_CIRCOLATO=ObjectInputFilter.Config.createFilter("java.lang.*;java.util.*;com.cymelia.**;!*");

	
	
	/**
	 * Read by caricaFile and overwritten by salvaFile; only the name suffix is checked before
	 * reading.
	 */
	private final File file;
	/**
	 * Supplies the title checked on load, the category and code-type registry, the network of
	 * stations and arcs, and the database trains used to map file ids to database ids.
	 */
	final InterfacciaOrario interfacciaOrario;
	/**
	 * Key is (train id, passage, arrival flag); the value maps a day index to a deviation in
	 * seconds. The binary readers create both the arrival and the departure map for every route
	 * entry, even when the entry has no runs.
	 */
	Map<OccorrenzaCircolato,Map<Integer,Integer>> circolato;
	/**
	 * Scheduled trains by file-local id; the route list of each train is walked in order by most
	 * queries.
	 */
	Map<IDTrenoFile,TrenoTeorico> teorico;
	/**
	 * Train number to file id; a later train with the same number replaces the earlier mapping, so
	 * only one id per number is reachable through it.
	 */
	Map<String, IDTrenoFile> mapNumeriTreni;
	
		
	public String getFileName() {
		return file.getName();
	}


	/**
	 * Starts with empty maps, so queries made before any load find no data and return empty or
	 * null results.
	 */
	public InterfacciaFileOld(File f,InterfacciaOrario interfacciaOrario) {
		this.file=f;
		this.interfacciaOrario=interfacciaOrario;
		circolato=new HashMap<>();
		teorico=new HashMap<>();
		mapNumeriTreni=new HashMap<>();
	}
		
		
	/**
	 * Returns 0 when loaded, 1 for a name without the .circolato suffix or an unreadable or
	 * malformed stream, 2 when the file cannot be opened, and 3 when the stored title differs from
	 * the timetable title. The stream must hold, in this order, the title String, a Set of
	 * TrenoTeorico and the circolato map, which is the order salvaFile writes.
	 */
	@Override
	public int caricaFile() {
		if (!file.getName().endsWith(".circolato")) {
			return 1;
		}
		
		try {
			FileInputStream fis=new FileInputStream(file);
			ObjectInputStream ois=new ObjectInputStream(fis);
			// The filter has to be in place before the first readObject, otherwise classes in the
			// stream would be built unchecked.
			ois.setObjectInputFilter(FILTRO_CIRCOLATO);
			Object e=ois.readObject();
			// This RuntimeException is not one of the exception types caught below, so it reaches
			// the caller instead of producing a result code.
			if (!(e instanceof String)) {
				throw new RuntimeException("Errore nel file");
				
			}
			String s=(String)e;
			// On a title mismatch it returns before any field is touched, so previously loaded
			// data stays in place.
			if (!s.equals(interfacciaOrario.getTitle()))  {
				fis.close();
				return 3;
			}
			// Only the raw Set type is checked by this cast; the element type is checked when the
			// loop below reads each element as a TrenoTeorico.
			Set<TrenoTeorico> t= (Set<TrenoTeorico>) ois.readObject();
			// teorico is replaced here, before circolato is read, so an exception while reading
			// circolato leaves the new trains paired with the previous circolato.
			this.teorico=new HashMap<>();
			for (TrenoTeorico trenoTeorico : t) {
				teorico.put(trenoTeorico.idTreno, trenoTeorico);
			}
			
			circolato=(Map<OccorrenzaCircolato, Map<Integer, Integer>>) ois.readObject();
			fis.close();

			// The number index is rebuilt from scratch so that it matches only the trains just
			// loaded.
			mapNumeriTreni.clear();
			for (Map.Entry<IDTrenoFile, TrenoTeorico> entry: this.teorico.entrySet()) {
				mapNumeriTreni.put(entry.getValue().numero,entry.getKey());
			}
		
			fis.close();
		} catch (FileNotFoundException ex) {
			return 2;
		} 
		catch (ClassCastException ex) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
			return 1;
		}
		catch (ClassNotFoundException ex) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
			return 1;
		}
		catch (IOException ex) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
			return 1;
		}
		return 0;
	}
	
	/**
	 * Chooses the stream from the file name alone: ".stoch.gz" and ".det.gz" are read through
	 * GZIP, ".stoch" and ".det" as they are, and any other name throws. The gzip suffixes are
	 * tested first because a name like "a.det.gz" does not end with ".det".
	 */
	protected static InputStream createInputStream(final File file) throws IOException {
		final String filename = file.getName();
		if (filename.endsWith(".stoch.gz") || filename.endsWith(".det.gz")) {
			return new GZIPInputStream(new FileInputStream(file));
		} else if (filename.endsWith(".stoch") || filename.endsWith(".det")) {
			return new FileInputStream(file);
		} else {
			throw new RuntimeException("Unknown file format!");
		}
	}
	
	/**
	 * Reads one binary layout through the DataInput methods: two epoch-day longs, a train count,
	 * then for each train its number, composition and category description and a count of route
	 * entries. Each entry holds a stop index, a scheduled start and stop in absolute seconds, a
	 * station UUID, a skipped string, a passage type and a count of runs. Each run holds a skipped
	 * string, a day offset, a skipped long, the actual start and stop, and two skipped strings.
	 * Results are added to the existing maps without clearing them.
	 */
	protected void parseBinaryTrenoMicroDataV1(final ObjectInputStream in) throws IOException {
		final Map<String,Integer> treniClassifiche=new HashMap<>();
		final Map<String,Integer> mapLocalita=new HashMap<>();
		//Recupero i codici dei treni del database
		for (IDatiCategoriaTreno idatiCategoriaTreno : interfacciaOrario.getAnagrafica().getCategorieTreno().getElementi()) {
			for (IDatiTipoCodice tipoCodice : interfacciaOrario.getAnagrafica().getTipiCodice()) {
				if (!tipoCodice.isObbligatorio()) {
					String descrizione=idatiCategoriaTreno.getDescrizione(tipoCodice);
					if (descrizione!=null) {
						treniClassifiche.put(descrizione, idatiCategoriaTreno.getID());
					}
				}
			}
		}
		
		// This pass over the mandatory code types runs after the optional ones, so when both give
		// the same description the mandatory category wins.
		for (IDatiCategoriaTreno idatiCategoriaTreno : interfacciaOrario.getAnagrafica().getCategorieTreno().getElementi()) {
			for (IDatiTipoCodice tipoCodice : interfacciaOrario.getAnagrafica().getTipiCodice()) {
				if (tipoCodice.isObbligatorio()) {
					String descrizione=idatiCategoriaTreno.getDescrizione(tipoCodice);
					if (descrizione!=null) {
						treniClassifiche.put(descrizione, idatiCategoriaTreno.getID());
					}
				}
			}
		}


		// UUID to network station id, used to resolve each entry's station.
		for (DatiLocalita localita : interfacciaOrario.getRete().getLocalita().values()) {
			mapLocalita.put(localita.uuid, localita.idLocalita);
		}


		// The two dates are read and discarded, but the reads are needed to move the stream past
		// them.
		LocalDate.ofEpochDay(in.readLong());
		LocalDate.ofEpochDay(in.readLong());
		
		final int numTrains;
		{
			numTrains = in.readInt();
		}

		for (int train = 0; train < numTrains; train++) {


			final TrenoTeorico trenoTeorico = new TrenoTeorico(true);
			
			// Ids are the zero-based position of the train in this stream, so they can coincide
			// with ids already present in teorico, which put then replaces.
			trenoTeorico.idTreno=new IDTrenoFile(train);
			trenoTeorico.numero = in.readUTF();
			trenoTeorico.composizione=in.readUTF();
			String desc=in.readUTF();
			// The lookup result is used directly; V2 instead substitutes the first registry
			// category for an unknown description.
			trenoTeorico.idClassificaTreno=treniClassifiche.get(desc);
			
			trenoTeorico.percorso=new LinkedList<>();
			
			// The train is registered before its entries are read, so a read failure part-way
			// leaves it in the maps with a partial route.
			mapNumeriTreni.put(trenoTeorico.numero,trenoTeorico.idTreno);
			this.teorico.put(trenoTeorico.idTreno,trenoTeorico);

			final int numEntries;
			{
				numEntries = in.readInt();
			}

			for (int i = 0; i < numEntries; i++) {
				{
					// start and stop are the scheduled arrival and departure in seconds counted
					// from the start of day 0; they are later split by DAY_TO_SECONDS and are also
					// the reference for the run deviations.
					final int stopIndex = in.readInt();
					final int start = in.readInt();
					final int stop = in.readInt();
					
					final String stationUuid = in.readUTF();


					TrenoTeoricoPercorso trenoTeoricoPercorso=new TrenoTeoricoPercorso();
					trenoTeoricoPercorso.idTreno=trenoTeorico.idTreno;
					
					// Read and discarded to keep the stream aligned.
					in.readUTF();
					
					int tipoPassaggio=in.readInt();
					
					// Code 0 means FERMATA; any other value becomes TRANSITO.
					trenoTeoricoPercorso.tipoPassaggio=tipoPassaggio==0? TipoPassaggio.FERMATA : TipoPassaggio.TRANSITO;
					
					// Passages are 1-based, so stop index 0 becomes passage 1, which the queries
					// rely on when they use passage-1 as a list position.
					trenoTeoricoPercorso.passaggio=stopIndex+1;

					// A UUID not present in the network gives a null station id here; V2 rejects
					// it instead.
					trenoTeoricoPercorso.idLocalita=mapLocalita.get(stationUuid);
					
					// Example: start 90000 gives giornataArrivo 1 and oraArrivo 3600.
					trenoTeoricoPercorso.giornataArrivo=start/DAY_TO_SECONDS;
					trenoTeoricoPercorso.oraArrivo=start%DAY_TO_SECONDS;
					trenoTeoricoPercorso.giornataPartenza=stop/DAY_TO_SECONDS;
					trenoTeoricoPercorso.oraPartenza=stop%DAY_TO_SECONDS;
					
					trenoTeorico.percorso.add(trenoTeoricoPercorso);
					
					// One key for each side of the passage; both maps are created even when
					// numRuns is 0, so leggiCircolatoGiornaliero returns an empty map rather than
					// null for such entries.
					OccorrenzaCircolato chiaveA=new OccorrenzaCircolato(trenoTeorico.idTreno, trenoTeoricoPercorso.passaggio, true);
					OccorrenzaCircolato chiaveP=new OccorrenzaCircolato(trenoTeorico.idTreno, trenoTeoricoPercorso.passaggio, false);
					
					Map<Integer,Integer> mapA=new HashMap<>();
					circolato.put(chiaveA,mapA);
					Map<Integer,Integer> mapP=new HashMap<>();
					circolato.put(chiaveP,mapP);
					
					{
						final int numRuns;
						{
							numRuns = in.readInt();
						}
						for (int k = 0; k < numRuns; k++) {
							in.readUTF();
							// The offset is stored directly as the day key, so day numbers in
							// circolato are whatever the file uses.
							final int dayOffset=in.readInt();
							in.readLong();
							final int runStart=in.readInt();
							final int runStop=in.readInt();
							in.readUTF();
							in.readUTF();
							// The raw difference is folded to within half a day, so a run that
							// starts at 400 against a schedule of 86000 gives -85600, which is
							// folded to +800, i.e. 800 seconds late past midnight.
							int delayA = getFixedDelta(runStart - start);
				            int delayP = getFixedDelta(runStop - stop);

							
							int dayA = dayOffset;

							// A repeated day offset for the same entry replaces the earlier
							// deviation.
							mapA.put(dayA,delayA);
							mapP.put(dayA,delayP);
													
							
						}
					}
				}
			}
		}

	}


	/**
	 * Reads the second binary layout. After the two dates come a station table (UUID, index) and a
	 * table of strings with ints that is skipped, then the trains. Entries refer to stations by
	 * table index, and runs carry a day offset, a skipped long, the actual start and stop, and a
	 * skipped int. It throws ScenarioMismatchException before any train is read when a station
	 * UUID is not in the network.
	 */
	protected void parseBinaryTrenoMicroDataV2(final ObjectInputStream in) throws ScenarioMismatchException, IOException {
		LocalDate.ofEpochDay(in.readLong());
		LocalDate.ofEpochDay(in.readLong());
		
		final Map<String,Integer> treniClassifiche=new HashMap<>();
		final Map<String,Integer> mapLocalita=new HashMap<>();
		//Recupero i codici dei treni del database
		for (IDatiCategoriaTreno idatiCategoriaTreno : interfacciaOrario.getAnagrafica().getCategorieTreno().getElementi()) {
			for (IDatiTipoCodice tipoCodice : interfacciaOrario.getAnagrafica().getTipiCodice()) {
				if (!tipoCodice.isObbligatorio()) {
					String descrizione=idatiCategoriaTreno.getDescrizione(tipoCodice);
					if (descrizione!=null) {
						treniClassifiche.put(descrizione, idatiCategoriaTreno.getID());
						
					}
				}
			}
		}
		
		for (IDatiCategoriaTreno idatiCategoriaTreno : interfacciaOrario.getAnagrafica().getCategorieTreno().getElementi()) {
			for (IDatiTipoCodice tipoCodice : interfacciaOrario.getAnagrafica().getTipiCodice()) {
				if (tipoCodice.isObbligatorio()) {
					String descrizione=idatiCategoriaTreno.getDescrizione(tipoCodice);
					if (descrizione!=null) {
						treniClassifiche.put(descrizione, idatiCategoriaTreno.getID());
					}
				}
			}
		}
		
		// Fallback category for unknown descriptions; the registry must hold at least one
		// category, or get(0) throws.
		final int defaultCategoryID=interfacciaOrario.getAnagrafica().getCategorieTreno().getElementi().get(0).getID();
		
		for (DatiLocalita localita : interfacciaOrario.getRete().getLocalita().values()) {
			mapLocalita.put(localita.uuid, localita.idLocalita);
		}


		// Maps the file's station index to the network station id; it must be complete before the
		// trains, whose entries only carry the index.
		final Map<Integer, Integer> stopIndicesMap;
		{
			final int numStops;
			{
				numStops = in.readInt();
			}
			stopIndicesMap = new HashMap<>();
			for (int i = 0; i < numStops; i++) {
				final String key = in.readUTF();
				final int stationIndex = in.readInt();
				// A single unknown station aborts the whole read, and no train has been added at
				// that point.
				if (!mapLocalita.containsKey(key)) throw new ScenarioMismatchException("Station UUID not found: " + key);
				stopIndicesMap.put(stationIndex, mapLocalita.get(key));
			}
		}

		final int numSpecialTypes;
		{
			numSpecialTypes = in.readInt();
		}
		// These pairs are read only to move the stream past them.
		for (int i = 0; i < numSpecialTypes; i++) {
			in.readUTF();
			in.readInt();
		}


		final int numTrains;
		{
			numTrains = in.readInt();
		}

		for (int train = 0; train < numTrains; train++) {
			String numero = in.readUTF();
			String composizione = in.readUTF();
			String descrizioneClasse = in.readUTF();
			


			final TrenoTeorico trenoTeorico = new TrenoTeorico(true);
			
			trenoTeorico.idTreno=new IDTrenoFile(train);
			trenoTeorico.numero = numero;
			trenoTeorico.composizione=composizione;
			// An unknown description logs a warning and uses the first category, so every train
			// gets some category id.
			if (treniClassifiche.containsKey(descrizioneClasse)) {
				trenoTeorico.idClassificaTreno=treniClassifiche.get(descrizioneClasse);

			}
			else {
				Logger.getLogger("mainLogger").log(Level.WARNING, "Train category not found: {0}", descrizioneClasse);
				trenoTeorico.idClassificaTreno=defaultCategoryID;
			}
			
			trenoTeorico.percorso=new LinkedList<>();
			
			mapNumeriTreni.put(trenoTeorico.numero,trenoTeorico.idTreno);
			this.teorico.put(trenoTeorico.idTreno,trenoTeorico);

			final int numEntries;
			{
				numEntries = in.readInt();
			}

			// The entry layout differs from V1: the station is an index into stopIndicesMap
			// instead of a UUID, and no extra string follows it.
			for (int i = 0; i < numEntries; i++) {
				final int stopIndex = in.readInt();
				final int start = in.readInt();
				final int stop = in.readInt();
				final int stationIndex = in.readInt();

				TrenoTeoricoPercorso trenoTeoricoPercorso=new TrenoTeoricoPercorso();
				trenoTeoricoPercorso.idTreno=trenoTeorico.idTreno;
				int tipoPassaggio=in.readInt();
				
				trenoTeoricoPercorso.tipoPassaggio=tipoPassaggio==0? TipoPassaggio.FERMATA : TipoPassaggio.TRANSITO;
				trenoTeoricoPercorso.passaggio=stopIndex+1;

				// An index missing from the station table gives a null station id.
				trenoTeoricoPercorso.idLocalita=stopIndicesMap.get(stationIndex);
				
				trenoTeoricoPercorso.giornataArrivo=start/DAY_TO_SECONDS;
				trenoTeoricoPercorso.oraArrivo=start%DAY_TO_SECONDS;
				trenoTeoricoPercorso.giornataPartenza=stop/DAY_TO_SECONDS;
				trenoTeoricoPercorso.oraPartenza=stop%DAY_TO_SECONDS;
				
				trenoTeorico.percorso.add(trenoTeoricoPercorso);
				
				OccorrenzaCircolato chiaveA=new OccorrenzaCircolato(trenoTeorico.idTreno, trenoTeoricoPercorso.passaggio, true);
				OccorrenzaCircolato chiaveP=new OccorrenzaCircolato(trenoTeorico.idTreno, trenoTeoricoPercorso.passaggio, false);
				
				Map<Integer,Integer> mapA=new HashMap<>();
				circolato.put(chiaveA,mapA);
				Map<Integer,Integer> mapP=new HashMap<>();
				circolato.put(chiaveP,mapP);
				
				
				final int numRuns;
				{
					numRuns = in.readInt();
				}
				for (int k = 0; k < numRuns; k++) {
					final int dayOffset=in.readInt();
					in.readLong();
					// Both values are handled like V1's runStart and runStop: the scheduled time
					// is subtracted and the result folded to within half a day.
					final int runStartDelay=in.readInt();
					final int runStopDelay=in.readInt();
					in.readInt();
					int delayA = getFixedDelta(runStartDelay - start);
		            int delayP = getFixedDelta(runStopDelay - stop);
				
					int dayA = dayOffset;

					mapA.put(dayA,delayA);
					mapP.put(dayA,delayP);
				}
			}
		}

	}
	
	/**
     * Riporta la differenza nell'intervallo di mezza giornata attorno allo zero.
     */
    final int getFixedDelta(int delta) {
        // The result always lies in [-43200, 43200]: 50000 becomes -36400, and -90000 becomes
        // -3600 after one addition. Values already in range, including exactly ±43200, are
        // returned unchanged.
        while (delta > DAY_TO_SECONDS / 2) {
            delta -= DAY_TO_SECONDS;
        }
        while (delta < -DAY_TO_SECONDS / 2) {
            delta += DAY_TO_SECONDS;
        }
        return delta;
    }

    static String getCourseSuffix(int dayOffset) {
    	if (dayOffset < 0) {
    		 return "@yesterday";
    	          } else if (dayOffset > 0) {
    	              return "@day" + dayOffset;
    	          } else {
    	              return "";
    	          }
    }
	
	/**
	 * Each call returns a new parser bound to this object; it adds trains to teorico and
	 * mapNumeriTreni while parsing, and the delays to circolato only when the document ends.
	 */
	@Override
	public DefaultHandler getSAXCircolatoParser() {

		return new SAXCircolatoParserV12(this);
		
	}

	/**
	 * Writes the title, the trains as a new HashSet and the circolato map in the order caricaFile
	 * expects. Any exception is logged and gives false; the target file has then already been
	 * opened for writing and may hold only part of the data.
	 */
	@Override
	public boolean salvaFile() {
		try {
			FileOutputStream fos=new FileOutputStream(file);
			ObjectOutputStream oos=new ObjectOutputStream(fos);
			oos.writeObject(interfacciaOrario.getTitle());
			oos.writeObject(new HashSet<>(teorico.values()));
			
			oos.writeObject(circolato);
			
			fos.close();
		} catch (Exception ex) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
			return false;
		}
		
		return true;
	}

	/**
	 * Returns, for the given passage and side, how many days in the inclusive range had each
	 * deviation; it groups deviation to days with no thresholds and then takes countsPerKey of
	 * that grouping.
	 */
	@Override
	public Map<Integer, Integer> leggiCircolato(TrenoRiferimento idTreno, int passaggio, boolean arrivo,int giornoIniziale, int giornoFinale) {
		IntMultimap tmm=leggiCircolatoPerGiornata(idTreno, passaggio, arrivo, giornoIniziale, giornoFinale, null, null);
		return tmm.countsPerKey();
		

	}
	
	/**
	 * Builds deviation to day for one passage and side, keeping only days between giornoIniziale
	 * and giornoFinale inclusive. A null limit disables its side of the threshold test. With
	 * limiteI -600 and limiteV 1800, deviations of -600 and 1800 are dropped and 0 is kept. A
	 * missing key gives an empty result after a console message.
	 */
	private IntMultimap leggiCircolatoPerGiornata(TrenoRiferimento idTreno, int passaggio, boolean arrivo, int giornoIniziale, int giornoFinale, Integer limiteV, Integer limiteI) {
		IntMultimap result = new IntMultimap();


		// The cast means only file ids are accepted; any other TrenoRiferimento implementation
		// throws ClassCastException.
		OccorrenzaCircolato chiave =new OccorrenzaCircolato((IDTrenoFile) idTreno, passaggio, arrivo);
		Map<Integer,Integer> mapDatoGiorno=circolato.get(chiave);
		if (mapDatoGiorno==null) {
			System.out.println("non ho i dati di mapdatogiorno");
			return result;
		}
		for (Map.Entry<Integer, Integer> entry : mapDatoGiorno.entrySet()) {
			Integer giorno=entry.getKey();
			if (giornoIniziale<=giorno && giorno<=giornoFinale) {
				Integer dato=entry.getValue();
				
				// && binds tighter than ||, so this reads (limiteI set and dato <= limiteI) or
				// (limiteV set and dato >= limiteV); a null deviation is never dropped and is
				// stored with a null key.
				if (dato!=null && (limiteI!=null && dato<=limiteI || limiteV!=null && dato>=limiteV)) {
					continue;
				}
				result.put(dato,giorno);
				
			}
		}
		return result;
	}

	/**
	 * Regroups the whole circolato map by train: each key whose train is in teorico contributes
	 * one addDatoSimulato call per stored day, with its passage, deviation and side. Keys for
	 * trains missing from teorico are skipped.
	 */
	@Override
	public Map<TrenoTeorico, TrenoSimulato> leggiCircolatoInTrenoSimulato() {
		Map<TrenoTeorico, TrenoSimulato> result=new HashMap<>();
		
		for ( OccorrenzaCircolato occorrenza:circolato.keySet()) {
			TrenoTeorico trenoTeorico=teorico.get(occorrenza.getIdTreno());
			if (trenoTeorico==null) {
				continue;
			}
			
			Map<Integer,Integer> mapGiornata=circolato.get(occorrenza);
			if (!result.containsKey(trenoTeorico)) {
				TrenoSimulato trenoSimulato=new TrenoSimulato(occorrenza.getIdTreno());
				result.put(trenoTeorico, trenoSimulato);
			}
			for (int giorno : mapGiornata.keySet()) {
				result.get(trenoTeorico).addDatoSimulato(giorno,occorrenza.getPassaggio(),mapGiornata.get(giorno),occorrenza.isArrivo());
			}
			
		}
		return result;
	}

	/**
	 * Returns the stored deviations of one passage and side for the days in the inclusive range,
	 * without thresholds; a missing key gives an empty map.
	 */
	@Override
	public Map<Integer, Integer> leggiRitardiCircolatoPerGiornata(TrenoRiferimento idTreno, int passaggio, boolean arrivo,int giornoIniziale, int giornoFinale) {
		
		Map<Integer,Integer> result=new HashMap<>();


		OccorrenzaCircolato chiave = new OccorrenzaCircolato((IDTrenoFile) idTreno,passaggio,arrivo);
		Map<Integer,Integer> dato=circolato.get(chiave);
		if (dato==null) {
			System.out.println("non ho i dati di mapdatogiorno");
			return result;
		}
		for (Map.Entry<Integer, Integer> giorno : dato.entrySet()) {
			if (giornoIniziale<=giorno.getKey() && giorno.getKey()<=giornoFinale) {
				Integer d=giorno.getValue();
				result.put(giorno.getKey(),d);
				
			}
		}
		
		return result;
	}

	/**
	 * Returns the stored map itself, or null when the key has no data, so changes made by the
	 * caller go straight into circolato.
	 */
	@Override
	public Map<Integer, Integer> leggiCircolatoGiornaliero(TrenoRiferimento idTreno, int passaggio, boolean arrivo) {
		OccorrenzaCircolato chiave = new OccorrenzaCircolato((IDTrenoFile) idTreno,passaggio,arrivo);
		return circolato.get(chiave);
	}

	/**
	 * Counts the change in dwell time at one passage per train: on each day in range whose arrival
	 * deviation lies strictly between limiteI and limiteV, it takes departure deviation minus
	 * arrival deviation. For example, arriving 120 s late and leaving 300 s late adds one count to
	 * 180. The counts are summed over all trains.
	 */
	@Override
	public Map<Integer, Integer> leggiSoste(Map<TrenoRiferimento, Integer> mappaTreni,int giornoIniziale, int giornoFinale, int limiteV, int limiteI) {
		Map<Integer,Integer> result=new HashMap<>();
		
		for (Map.Entry<TrenoRiferimento, Integer> treno : mappaTreni.entrySet()) {
			
			OccorrenzaCircolato chiaveA = new OccorrenzaCircolato((IDTrenoFile) treno.getKey(),treno.getValue(),true);
			Map<Integer,Integer> mapArrivo=circolato.get(chiaveA);
			
			OccorrenzaCircolato chiaveP = new OccorrenzaCircolato((IDTrenoFile) treno.getKey(),treno.getValue(),false);
			Map<Integer,Integer> mapPartenza=circolato.get(chiaveP);
			
			// A train needs both the arrival and the departure map at that passage; otherwise it
			// is left out entirely.
			if (mapArrivo==null || mapPartenza==null) {
				continue;
			}
			
			for (int giorno : mapArrivo.keySet()) {
				if (giornoIniziale<=giorno && giorno<=giornoFinale) {
					Integer a=mapArrivo.get(giorno);
					Integer p=mapPartenza.get(giorno);
					// Days recorded on only one side cannot give a difference and are skipped.
					if (a==null || p==null) {
						continue;
					}
					if (a<limiteV && a>limiteI) {
						int dato = p - a;
						// remove followed by put increments the count for this value, starting at
						// 1 the first time it appears.
						Integer t=result.remove(dato);
						if (t==null) {
							t=1;
						}
						else {
							t++;
						}
						result.put(dato,t);
					}
				}
				else {
					continue;
				}
				
				
			}
			
		}
		return result;

	}
	
	/**
	 * Same filter and difference as leggiSoste, but kept per train as dwell change to day. Trains
	 * without data still get an empty IntMultimap, so every input train appears in the result.
	 */
	@Override
	public Map<TrenoRiferimento, IntMultimap> leggiSostePerGiornata(Map<TrenoRiferimento, Integer> mappaTreni, int giornoIniziale, int giornoFinale, int limiteV, int limiteI) {
		Map<TrenoRiferimento,IntMultimap> result=new HashMap<>();
		
		for (Map.Entry<TrenoRiferimento, Integer> treno : mappaTreni.entrySet()) {
			IntMultimap datiTreno=new IntMultimap();
			
			
			OccorrenzaCircolato chiaveA = new OccorrenzaCircolato((IDTrenoFile) treno.getKey(),treno.getValue(),true);
			Map<Integer,Integer> mapArrivo=circolato.get(chiaveA);
			
			OccorrenzaCircolato chiaveP = new OccorrenzaCircolato((IDTrenoFile) treno.getKey(),treno.getValue(),false);
			Map<Integer,Integer> mapPartenza=circolato.get(chiaveP);
			
			if (mapArrivo!=null && mapPartenza!=null) {
				for (int giorno : mapArrivo.keySet()) {
					if (giornoIniziale<=giorno && giorno<=giornoFinale) {
						Integer a=mapArrivo.get(giorno);
						Integer p=mapPartenza.get(giorno);
						if (a==null || p==null) {
							continue;
						}
						if (a<limiteV && a>limiteI) {
							int dato = p - a;
							datiTreno.put(dato, giorno);
							
						}
					}
					else {
						continue;
					}
					
					
				}
			}
			result.put(treno.getKey(), datiTreno);
		}
		return result;

	}
	
	

	/**
	 * Counts the change in running time between two passages per train: the later arrival
	 * deviation minus the earlier departure deviation, on days in range whose departure deviation
	 * lies strictly between limiteInf and limiteSup. Leaving 60 s late and arriving 240 s late
	 * counts 180. Every train in mappaTreniA must also be a key of mappaTreniB, because unboxing a
	 * missing value throws.
	 */
	@Override
	public Map<Integer, Integer> leggiPercorrenza(Map<TrenoRiferimento, Integer> mappaTreniA,Map<TrenoRiferimento, Integer> mappaTreniB, int giornoIniziale, int giornoFinale, int limiteInf, int limiteSup) {
		Map<Integer,Integer> result=new HashMap<>();
		
		for (Map.Entry<TrenoRiferimento, Integer> treno : mappaTreniA.entrySet()) {
			
			int pA = treno.getValue();
			int pB = mappaTreniB.get(treno.getKey());
			
			// The passages are ordered so that pA is always the departure side and pB the arrival
			// side, whichever map held the smaller one.
			if (pA>pB) {
				int k =pA;
				pA=pB;
				pB=k;
			}
			
			OccorrenzaCircolato chiaveP = new OccorrenzaCircolato((IDTrenoFile) treno.getKey(),pA,false);
			Map<Integer,Integer> mapPartenza=circolato.get(chiaveP);

			OccorrenzaCircolato chiaveA = new OccorrenzaCircolato((IDTrenoFile) treno.getKey(),pB,true);
			Map<Integer,Integer> mapArrivo=circolato.get(chiaveA);
			
			// Without both maps the train adds nothing to the counts.
			if (mapPartenza==null || mapArrivo==null) {
				continue;
			}
			
			for (int giorno : mapPartenza.keySet()) {
				if (giornoIniziale<=giorno && giorno<=giornoFinale) {
					Integer p=mapPartenza.get(giorno);
					Integer a=mapArrivo.get(giorno);

					if (p==null || a==null) {
						continue;
					}
					if (p>limiteInf && p<limiteSup) {
						int dato = a - p;
						Integer t=result.remove(dato);
						if (t==null) {
							t=1;
							result.put(dato,t);
						}
						else {
							t++;
							result.put(dato,t);
						}
						
					}
				}
				else {
					continue;
				}
				
				
			}

			
		}
		
		return result;

	}
	
	/**
	 * Per-train version of leggiPercorrenza, giving running-time change to day; each input train
	 * gets an entry, empty when its data is missing.
	 */
	@Override
	public Map<TrenoRiferimento, IntMultimap> leggiPercorrenzaPerGiornata(Map<TrenoRiferimento, Integer> mappaTreniA,Map<TrenoRiferimento, Integer> mappaTreniB, int giornoIniziale, int giornoFinale, int limiteInf, int limiteSup) {
		Map<TrenoRiferimento,IntMultimap> result=new HashMap<>();
		
		for (Map.Entry<TrenoRiferimento, Integer> treno : mappaTreniA.entrySet()) {
			IntMultimap datiTreno=new IntMultimap();
			int pA = treno.getValue();
			int pB = mappaTreniB.get(treno.getKey());
			
			if (pA>pB) {
				int k =pA;
				pA=pB;
				pB=k;
			}
			
			OccorrenzaCircolato chiaveP = new OccorrenzaCircolato((IDTrenoFile) treno.getKey(),pA,false);
			Map<Integer,Integer> mapPartenza=circolato.get(chiaveP);

			OccorrenzaCircolato chiaveA = new OccorrenzaCircolato((IDTrenoFile) treno.getKey(),pB,true);
			Map<Integer,Integer> mapArrivo=circolato.get(chiaveA);
			
			if (mapPartenza!=null && mapArrivo!=null) {
				for (int giorno : mapPartenza.keySet()) {
					if (giornoIniziale<=giorno && giorno<=giornoFinale) {
						Integer p=mapPartenza.get(giorno);
						Integer a=mapArrivo.get(giorno);

						if (p==null || a==null) {
							continue;
						}
						if (p>limiteInf && p<limiteSup) {
							int dato = a - p;
							datiTreno.put(dato,giorno);
						}
					}
					else {
						continue;
					}
					
					
				}
			}
			result.put(treno.getKey(), datiTreno);

			
		}
		
		return result;

	}
	
	/**
	 * Like leggiSoste but counts the actual dwell: the deviation difference plus the scheduled
	 * dwell. The train must be in teorico, and its route list must be in passage order from 1,
	 * because the entry is fetched at position passage-1 before any null check.
	 */
	@Override
	public Map<Integer, Integer> leggiSosteAssolute(Map<TrenoRiferimento, Integer> mappaTreni,int giornoIniziale, int giornoFinale, int limiteV, int limiteI) {
		Map<Integer,Integer> result=new HashMap<>();
		
		for (Map.Entry<TrenoRiferimento, Integer> treno : mappaTreni.entrySet()) {
			
			OccorrenzaCircolato chiaveA = new OccorrenzaCircolato((IDTrenoFile) treno.getKey(),treno.getValue(),true);
			Map<Integer,Integer> mapArrivo=circolato.get(chiaveA);
			
			OccorrenzaCircolato chiaveP = new OccorrenzaCircolato((IDTrenoFile) treno.getKey(),treno.getValue(),false);
			Map<Integer,Integer> mapPartenza=circolato.get(chiaveP);
			
			DatiPercorsoLocalita dpl=leggiPercorso(treno.getKey()).get(chiaveP.getPassaggio()-1);
			// The route copies only the time of day, so adding a day and taking the remainder
			// handles dwells that cross midnight: arrival 86300 and departure 100 give
			// (100-86300+86400)%86400 = 200.
			int mod=(dpl.oraPartenza-dpl.oraArrivo+DAY_TO_SECONDS)%DAY_TO_SECONDS;

			
			if (mapArrivo==null || mapPartenza==null) {
				continue;
			}
			
			for (int giorno : mapArrivo.keySet()) {
				if (giornoIniziale<=giorno && giorno<=giornoFinale) {
					Integer a=mapArrivo.get(giorno);
					Integer p=mapPartenza.get(giorno);
					if (a==null || p==null) {
						continue;
					}
					if (a<limiteV && a>limiteI) {
						// Example: a scheduled dwell of 200 with arrival +60 and departure +90
						// gives an actual dwell of 230.
						int dato = p - a + mod;
						Integer t=result.remove(dato);
						if (t==null) {
							t=1;
						}
						else {
							t++;
						}
						result.put(dato,t);
					}
				}
				else {
					continue;
				}
				
				
			}
			
		}
		return result;

	}
	
	/**
	 * Per-train version of leggiSosteAssolute, giving actual dwell to day; each input train gets
	 * an entry, and the same route-position requirement applies.
	 */
	@Override
	public Map<TrenoRiferimento, IntMultimap> leggiSosteAssolutePerGiornata(Map<TrenoRiferimento, Integer> mappaTreni,int giornoIniziale, int giornoFinale, int limiteV, int limiteI) {
		Map<TrenoRiferimento,IntMultimap> result=new HashMap<>();
		
		for (Map.Entry<TrenoRiferimento, Integer> treno : mappaTreni.entrySet()) {
			IntMultimap datiTreno=new IntMultimap();
			
			OccorrenzaCircolato chiaveA = new OccorrenzaCircolato((IDTrenoFile) treno.getKey(),treno.getValue(),true);
			Map<Integer,Integer> mapArrivo=circolato.get(chiaveA);
			
			OccorrenzaCircolato chiaveP = new OccorrenzaCircolato((IDTrenoFile) treno.getKey(),treno.getValue(),false);
			Map<Integer,Integer> mapPartenza=circolato.get(chiaveP);
			
			DatiPercorsoLocalita dpl=leggiPercorso(treno.getKey()).get(chiaveP.getPassaggio()-1);
			int mod=(dpl.oraPartenza-dpl.oraArrivo+DAY_TO_SECONDS)%DAY_TO_SECONDS;

			
			if (mapArrivo!=null && mapPartenza!=null) {
				for (int giorno : mapArrivo.keySet()) {
					if (giornoIniziale<=giorno && giorno<=giornoFinale) {
						Integer a=mapArrivo.get(giorno);
						Integer p=mapPartenza.get(giorno);
						if (a==null || p==null) {
							continue;
						}
						if (a<limiteV && a>limiteI) {
							int dato = p - a + mod;
							datiTreno.put(dato,giorno);
						}
					}
					else {
						continue;
					}
					
					
				}
			}

			result.put(treno.getKey(), datiTreno);
			
		}
		return result;

	}

	/**
	 * Counts actual running times between two passages: the deviation change plus the absolute
	 * scheduled arrival at pB minus the absolute scheduled departure at pA. A scheduled departure
	 * at 3600 and arrival at 7200 with deviations 60 and 240 give 3780. A train is skipped unless
	 * both passages exist in its route and both circolato maps exist.
	 */
	@Override
	public Map<Integer, Integer> leggiPercorrenzaAssoluta(
			Map<TrenoRiferimento, Integer> mappaTreniA,
			Map<TrenoRiferimento, Integer> mappaTreniB, int giornoIniziale,
			int giornoFinale, int limiteInf, int limiteSup) {
		
		Map<Integer,Integer> result=new HashMap<>();
		
		for (Map.Entry<TrenoRiferimento, Integer> treno : mappaTreniA.entrySet()) {
			
			int pA = treno.getValue();
			int pB = mappaTreniB.get(treno.getKey());
			
			if (pA>pB) {
				int k =pA;
				pA=pB;
				pB=k;
			}
			
			OccorrenzaCircolato chiaveP = new OccorrenzaCircolato((IDTrenoFile) treno.getKey(),pA,false);
			Map<Integer,Integer> mapPartenza=circolato.get(chiaveP);

			OccorrenzaCircolato chiaveA = new OccorrenzaCircolato((IDTrenoFile) treno.getKey(),pB,true);
			Map<Integer,Integer> mapArrivo=circolato.get(chiaveA);
			
			java.util.LinkedList<DatiPercorsoLocalita> percorso=leggiPercorso(treno.getKey());
			
			DatiPercorsoLocalita dplIngresso=null;
			DatiPercorsoLocalita dplUscita=null;

			// These two entries are only used to check that both passages exist in the route; the
			// scheduled times themselves come from leggiOrarioTrenoLordo.
			for (DatiPercorsoLocalita datiPercorsoLocalita : percorso) {
				if (datiPercorsoLocalita.passaggio==pA) {
					dplIngresso=datiPercorsoLocalita;
				}
				if (datiPercorsoLocalita.passaggio==pB) {
					dplUscita=datiPercorsoLocalita;
				}
			}
			
			
			if (mapPartenza==null || mapArrivo==null || dplIngresso==null || dplUscita==null) {
				continue;
			}
			
			for (int giorno : mapPartenza.keySet()) {
				if (giornoIniziale<=giorno && giorno<=giornoFinale) {
					Integer p=mapPartenza.get(giorno);
					Integer a=mapArrivo.get(giorno);

					if (p==null || a==null) {
						continue;
					}
					if (p>limiteInf && p<limiteSup) {
						
						// The absolute travel time is the scheduled time at the exit minus the
						// scheduled time at the entry, with their day offsets, plus the change in delay.
						int dato = a - p + leggiOrarioTrenoLordo(treno.getKey(), pB, true) - leggiOrarioTrenoLordo(treno.getKey(), pA, false);

						Integer t=result.remove(dato);
						if (t==null) {
							t=1;
							result.put(dato,t);
						}
						else {
							t++;
							result.put(dato,t);
						}
						
					}
				}
				else {
					continue;
				}
				
				
			}

			
		}
		
		return result;
	}
	/**
	 * Per-train version of leggiPercorrenzaAssoluta, giving actual running time to day, with the
	 * same checks; trains that fail them still get an empty IntMultimap.
	 */
	@Override
	public Map<TrenoRiferimento, IntMultimap> leggiPercorrenzaAssolutaPerGiornata(
			Map<TrenoRiferimento, Integer> mappaTreniA,
			Map<TrenoRiferimento, Integer> mappaTreniB, int giornoIniziale,
			int giornoFinale, int limiteInf, int limiteSup) {
		
		Map<TrenoRiferimento,IntMultimap> result=new HashMap<>();
		
		for (Map.Entry<TrenoRiferimento, Integer> treno : mappaTreniA.entrySet()) {
			IntMultimap tmm=new IntMultimap();
			
			int pA = treno.getValue();
			int pB = mappaTreniB.get(treno.getKey());
			
			if (pA>pB) {
				int k =pA;
				pA=pB;
				pB=k;
			}
			
			OccorrenzaCircolato chiaveP = new OccorrenzaCircolato((IDTrenoFile) treno.getKey(),pA,false);
			Map<Integer,Integer> mapPartenza=circolato.get(chiaveP);

			OccorrenzaCircolato chiaveA = new OccorrenzaCircolato((IDTrenoFile) treno.getKey(),pB,true);
			Map<Integer,Integer> mapArrivo=circolato.get(chiaveA);
			
			java.util.LinkedList<DatiPercorsoLocalita> percorso=leggiPercorso(treno.getKey());
			
			DatiPercorsoLocalita dplIngresso=null;
			DatiPercorsoLocalita dplUscita=null;

			for (DatiPercorsoLocalita datiPercorsoLocalita : percorso) {
				if (datiPercorsoLocalita.passaggio==pA) {
					dplIngresso=datiPercorsoLocalita;
				}
				if (datiPercorsoLocalita.passaggio==pB) {
					dplUscita=datiPercorsoLocalita;
				}
			}
			
			
			if (mapPartenza!=null && mapArrivo!=null && dplIngresso!=null && dplUscita!=null) {
				for (int giorno : mapPartenza.keySet()) {
					if (giornoIniziale<=giorno && giorno<=giornoFinale) {
						Integer p=mapPartenza.get(giorno);
						Integer a=mapArrivo.get(giorno);

						if (p==null || a==null) {
							continue;
						}
						if (p>limiteInf && p<limiteSup) {
							
							int dato = a - p + leggiOrarioTrenoLordo(treno.getKey(), pB, true) - leggiOrarioTrenoLordo(treno.getKey(), pA, false);
							tmm.put(dato,giorno);
							
						}
					}
					else {
						continue;
					}
					
					
				}
			}

			result.put(treno.getKey(), tmm);
			
		}
		
		return result;
	}
	
	/**
	 * Sums the per-deviation day counts of several trains, each at its own passage. kmIniziale and
	 * kmFinale are passed on as the day bounds. If one train has 2 days at +60 and another 3, the
	 * result holds 5 for +60.
	 */
	@Override
	public Map<Integer, Integer> leggiCircolato(
			Map<TrenoRiferimento, Integer> idTreno, boolean arrivo,
			int kmIniziale, int kmFinale) {
		Map<Integer,Integer> result=new HashMap<>();
		
		for (Map.Entry<TrenoRiferimento, Integer> entry : idTreno.entrySet()) {

			Map<Integer, Integer> mapDato=leggiCircolato(entry.getKey(), entry.getValue(),arrivo,kmIniziale, kmFinale);
			
			for (Map.Entry<Integer, Integer> indice : mapDato.entrySet()) {
				Integer mg=result.get(indice.getKey());
				if (mg==null) {
					result.put(indice.getKey(), indice.getValue());
				}
				else {
					result.put(indice.getKey(), indice.getValue()+mg);
				}
				
			}
		}
		return result;
	}

	/**
	 * limiteSup becomes the upper bound (limiteV) and limiteInf the lower bound (limiteI) of the
	 * single-train method, with the same null handling.
	 */
	@Override
	public Map<TrenoRiferimento, IntMultimap> leggiCircolatoPerGiornata(
			Map<TrenoRiferimento, Integer> idTreno, boolean arrivo,
			int kmIniziale, int kmFinale, Integer limiteSup, Integer limiteInf) {
		Map<TrenoRiferimento,IntMultimap> result=new HashMap<>();
		
		for (Map.Entry<TrenoRiferimento, Integer> entry : idTreno.entrySet()) {
			IntMultimap tmm=leggiCircolatoPerGiornata(entry.getKey(), entry.getValue(),arrivo,kmIniziale, kmFinale, limiteSup, limiteInf);
			result.put(entry.getKey(), tmm);
		}
		return result;
	}

	/**
	 * Creates the day map for the key on first use and never overwrites a stored day: a second
	 * value for the same day returns false and keeps the first.
	 */
	@Override
	public boolean aggiungiOccorrenzaCircolato(IDTrenoFile idTreno, int giornoRelativo, int passaggio, boolean arrivo, int dato) {

		OccorrenzaCircolato occorrenza=new OccorrenzaCircolato(idTreno, passaggio, arrivo);
		Map<Integer,Integer> mapPercorrenza=circolato.get(occorrenza);
		if (mapPercorrenza==null) {
			mapPercorrenza=new HashMap<>();
			circolato.put(occorrenza, mapPercorrenza);
		}
		if (mapPercorrenza.containsKey(giornoRelativo)) {
			return false;
		}
		
		mapPercorrenza.put(giornoRelativo, dato);
		
		return true;
	}

	/**
	 * Adds a train built by the caller. It refuses any route in which an entry has neither arrival
	 * nor departure, and fills a missing side from the other. Any exception gives false; entries
	 * already given the new id stay changed.
	 */
	@Override
	public boolean aggiungiTreno(DatiTrenoSingolo datiTreno, String composizione,
			LinkedList<TrenoTeoricoPercorso> percorsoTrenoTeorico) {
		try {
			for (TrenoTeoricoPercorso trenoTeoricoPercorso : percorsoTrenoTeorico) {
				if (trenoTeoricoPercorso.oraArrivo==null && trenoTeoricoPercorso.oraPartenza==null) {
					return false;
				}
			}
			TrenoTeorico trenoTeorico=new TrenoTeorico(false);
			trenoTeorico.composizione=composizione;
			// The train number is the first one in cambiNumero; an empty list throws and ends in
			// the false result.
			trenoTeorico.numero=datiTreno.cambiNumero.getFirst().numero;
			trenoTeorico.idClassificaTreno=datiTreno.idCategoria;
			// The id is one more than the current train count; it is not checked against ids
			// already in teorico.
			trenoTeorico.idTreno=new IDTrenoFile(teorico.size()+1);
			
			for (TrenoTeoricoPercorso trenoTeoricoPercorso : percorsoTrenoTeorico) {
				trenoTeoricoPercorso.idTreno=trenoTeorico.idTreno;
				if (trenoTeoricoPercorso.oraArrivo==null) {
					trenoTeoricoPercorso.oraArrivo=trenoTeoricoPercorso.oraPartenza;
					trenoTeoricoPercorso.giornataArrivo=trenoTeoricoPercorso.giornataPartenza;
				}
				if (trenoTeoricoPercorso.oraPartenza==null) {
					trenoTeoricoPercorso.oraPartenza=trenoTeoricoPercorso.oraArrivo;
					trenoTeoricoPercorso.giornataPartenza=trenoTeoricoPercorso.giornataArrivo;
				}

			}
			// The caller's list is stored as the route itself, and its entries have been changed
			// in place above.
			trenoTeorico.percorso=percorsoTrenoTeorico;
			teorico.put(trenoTeorico.idTreno, trenoTeorico);
			mapNumeriTreni.put(trenoTeorico.numero,trenoTeorico.idTreno);

		}catch (Exception e) {
			return false;
		}
		
		return true;
	}
	

	/**
	 * Collects the station passages of every train whose incoming or outgoing arc is in
	 * collectionArchi. For each pair of consecutive route entries it resolves the arc between
	 * them, then emits the earlier station with the arc into it as sequence and the arc out of it
	 * as arc. The last station is emitted after the loop with only its incoming arc. A
	 * NullPointerException for one train is printed and that train is skipped, but stops already
	 * added for it stay.
	 */
	@Override
	public java.util.TreeSet<StationStop> leggiTreni(long inizio, long fine, Collection<Integer> collectionArchi) {
		java.util.TreeSet<StationStop> result=new java.util.TreeSet<>();
		
		Set<Integer> insiemeLocalita=new HashSet<>();
		
		Map<Integer,Set<DatiArco>> mapALocalita=new HashMap<>();
		
		// Indexes every network arc by origin station, because resolving an arc needs all arcs
		// leaving the previous station.
		for (DatiArco datiArco : interfacciaOrario.getRete().getArchi().values()) {
			if (collectionArchi.contains(datiArco.idArco)) {
				insiemeLocalita.add(datiArco.idLocalitaProvenienza);
				insiemeLocalita.add(datiArco.idLocalitaDestinazione);
			}
			Set<DatiArco> setArchiA=mapALocalita.get(datiArco.idLocalitaProvenienza);
			if (setArchiA==null) {
				setArchiA=new HashSet<>();
				mapALocalita.put(datiArco.idLocalitaProvenienza, setArchiA);
			}
			setArchiA.add(datiArco);
		}
		
		for (TrenoTeorico trenoTeorico : teorico.values()) {
			try {
				TrenoTeoricoPercorso trenoTeoricoPercorsoManiglia=null;
			Integer arcoManiglia=null;
			for (TrenoTeoricoPercorso trenoTeoricoPercorso : trenoTeorico.percorso) {
				// Entries without an arrival time are filled from the departure, changing the
				// stored route.
				if (trenoTeoricoPercorso.oraArrivo==null) {
					trenoTeoricoPercorso.oraArrivo=trenoTeoricoPercorso.oraPartenza;
					trenoTeoricoPercorso.giornataArrivo=trenoTeoricoPercorso.giornataPartenza;
				}
				
				if (trenoTeoricoPercorsoManiglia!=null) {
					Integer arco;
					//Contiene arco percorso se è solo
					Set<Integer> s=new HashSet<>();
					// A station with no outgoing arcs has no set in the index, which throws
					// NullPointerException and skips the train through the handler below.
					for (DatiArco datiArco : mapALocalita.get(trenoTeoricoPercorsoManiglia.idLocalita)) {
						if (datiArco.idLocalitaDestinazione==trenoTeoricoPercorso.idLocalita) {
							s.add(datiArco.idArco);
						}
					}

					// A single connecting arc is taken directly; otherwise the choice depends on
					// whether the train exists in the database.
					if (s.size()==1) {
						arco=s.iterator().next();
					}
					else {
						TrenoRiferimento idTreno=interfacciaOrario.getDatiTreni().getTrainByNumber(trenoTeorico.numero);
						if (idTreno==null) {
							// When no candidate is in the requested arcs any of them will do,
							// since it cannot make the stop selected; with no candidate at all the
							// arc stays null.
							if (Collections.disjoint(s, collectionArchi)) {
								arco=s.isEmpty() ? null : s.iterator().next();
							}
							else {

								s.retainAll(collectionArchi);
								
								if (s.size()==1) {
									arco=s.iterator().next();
								}
								else {
									// More than one candidate inside the requested arcs cannot be
									// resolved; this exception is not a NullPointerException, so
									// it leaves the method.
									throw new RuntimeException("An unexpected runtime exception occurred");
								}

							}
						}
						else {
							// A train found in the database keeps only the arcs its database route
							// uses from the same station; anything other than exactly one
							// remaining arc gives null.
							LinkedList<DatiPercorsoLocalita> list=interfacciaOrario.getDatiTreni().getPercorsoTreno(idTreno);
							Set<Integer> s1=new HashSet<>();
							
							for (DatiPercorsoLocalita datiPercorsoLocalita : list) {
								if (datiPercorsoLocalita.idLocalita==trenoTeoricoPercorsoManiglia.idLocalita && datiPercorsoLocalita.datiPercorsoArco!=null) {
									s1.add(datiPercorsoLocalita.datiPercorsoArco.idArco);
								}
							}
							s.retainAll(s1);
							
							if (s.size()==1) {
								arco=s.iterator().next();
							}
							else {
								arco=null;
							}
						}
					}

					// The stop is emitted if the arc into this station or the arc out of it is
					// requested; for the first station the incoming arc is still null.
					if ((arcoManiglia!=null && collectionArchi.contains(arcoManiglia)) || (arco!=null && collectionArchi.contains(arco))) {

						StationStop stationStop=new StationStop();
						stationStop.dayOffset=0;
						stationStop.sequence=arcoManiglia;
						stationStop.arc=arco;
						stationStop.platform=null;
						stationStop.station=trenoTeoricoPercorsoManiglia.idLocalita ;
						stationStop.train=trenoTeorico.idTreno;
						// Absolute times add whole days to the time of day, so day 1 at 3600
						// becomes 90000.
						stationStop.absoluteArrival=trenoTeoricoPercorsoManiglia.oraArrivo+trenoTeoricoPercorsoManiglia.giornataArrivo*3600*24;
						stationStop.absoluteDeparture=trenoTeoricoPercorsoManiglia.oraPartenza+trenoTeoricoPercorsoManiglia.giornataPartenza*3600*24;
						stationStop.arrival=trenoTeoricoPercorsoManiglia.oraArrivo;
						stationStop.departure=trenoTeoricoPercorsoManiglia.oraPartenza;
						stationStop.passage=trenoTeoricoPercorsoManiglia.passaggio;
						stationStop.passageType=trenoTeoricoPercorsoManiglia.tipoPassaggio;
						
						result.add(stationStop);
						
					}
					
					// The arc just resolved becomes the incoming arc of the next station.
					arcoManiglia=arco;
					
				}
				
				trenoTeoricoPercorsoManiglia=trenoTeoricoPercorso;
			}
			
			
			// The last station has no outgoing arc, so it is emitted only when its incoming arc is
			// requested.
			if (arcoManiglia!=null && collectionArchi.contains(arcoManiglia) && trenoTeoricoPercorsoManiglia!=null) {

				StationStop stationStop2=new StationStop();
				stationStop2.dayOffset=0;
				stationStop2.sequence=arcoManiglia;
				stationStop2.arc=null;
				stationStop2.platform=null;
				stationStop2.station=trenoTeoricoPercorsoManiglia.idLocalita;
				stationStop2.train=trenoTeorico.idTreno;
				stationStop2.absoluteArrival=trenoTeoricoPercorsoManiglia.oraArrivo+trenoTeoricoPercorsoManiglia.giornataArrivo*3600*24;
				stationStop2.absoluteDeparture=trenoTeoricoPercorsoManiglia.oraPartenza+trenoTeoricoPercorsoManiglia.giornataPartenza*3600*24;
				stationStop2.passage=trenoTeoricoPercorsoManiglia.passaggio;
				stationStop2.passageType=trenoTeoricoPercorsoManiglia.tipoPassaggio;
				
				result.add(stationStop2);
				
			}

			}
			catch (NullPointerException npe) {
				npe.printStackTrace();
				System.out.println("Errore calcolo "+trenoTeorico.numero);
			}
			
		}
		return result;
	}
	

	/**
	 * Always returns an empty set, whatever the arguments.
	 */
	@Override
	public Set<StationStop> leggiDatiPercorsoDaLocalita(int idLocalita,int inizioOffset, int fineOffset) {
		return Collections.emptySet();
	}

	/**
	 * Returns, each once, the numbers of trains in the given categories having a segment whose
	 * previous departure is after inizio and whose arrival is before inizio+fine, and that starts
	 * or ends at a station in treniLocalita. Only the time of day is compared, without day
	 * indexes, and missing arrivals are filled from departures in the stored route.
	 */
	@Override
	public List<String> leggiTreniCategorie(long inizio, long fine, Set<Integer> treniLocalita,Set<Integer> idCategorie) {
		List<String> result=new ArrayList<>();
		
		for (TrenoTeorico trenoTeorico : teorico.values()) {
			String numero=trenoTeorico.numero;
			if (!idCategorie.contains(trenoTeorico.idClassificaTreno)) {
				continue;
			}
			//Contiene località precedente
			int localitaPrecedente=0;
			//Contiene partenza precedente
			Integer partenzaPrecedente=null;
			
			for (TrenoTeoricoPercorso trenoTeoricoPercorso : trenoTeorico.percorso) {
				if (trenoTeoricoPercorso.oraArrivo==null) {
					trenoTeoricoPercorso.oraArrivo=trenoTeoricoPercorso.oraPartenza;
				}
				// 0 marks that no previous station has been seen, so the first entry only sets up
				// the previous station and departure.
				if (localitaPrecedente==0) {
					localitaPrecedente=trenoTeoricoPercorso.idLocalita;
					partenzaPrecedente=trenoTeoricoPercorso.oraPartenza;
				}
				else {
					int idLocalitaPartenza=localitaPrecedente;
					localitaPrecedente=trenoTeoricoPercorso.idLocalita;
					try {
						if (trenoTeoricoPercorso.oraArrivo!=null && partenzaPrecedente!=null && partenzaPrecedente>inizio && trenoTeoricoPercorso.oraArrivo<(inizio+fine) && (treniLocalita.contains(idLocalitaPartenza) || treniLocalita.contains(trenoTeoricoPercorso.idLocalita))) {
							if (!result.contains(numero)) {
								result.add(numero);
							}
						}
					}
					catch (java.lang.NullPointerException ex) {

						System.out.println(partenzaPrecedente+" "+trenoTeoricoPercorso);
					}
					
					// Moved forward for the next segment whether or not this one matched.
					partenzaPrecedente=trenoTeoricoPercorso.oraPartenza;
				}
			}
			
		}

		return result;
	}

	/**
	 * Gives the scheduled time at a passage as absolute seconds: day 1 at 3600 returns 90000.
	 * Returns null when the train is unknown, the passage is not in its route or the requested
	 * side has no time.
	 */
	@Override
	public Integer leggiOrarioTrenoLordo(TrenoRiferimento idTreno, int passaggio, boolean arrivo) {
		
		TrenoTeorico trenoTeorico=teorico.get((IDTrenoFile) idTreno);
		if (trenoTeorico!=null) {
			
			for (TrenoTeoricoPercorso trenoTeoricoPercorso : trenoTeorico.percorso) {
				if (trenoTeoricoPercorso.passaggio==passaggio) {
					if (arrivo) {
						if (trenoTeoricoPercorso.oraArrivo==null) {
							return null;
						}
						return trenoTeoricoPercorso.oraArrivo+trenoTeoricoPercorso.giornataArrivo*DAY_TO_SECONDS;
					}
					
					if (trenoTeoricoPercorso.oraPartenza==null) {
						return null;
					}
					return trenoTeoricoPercorso.oraPartenza+trenoTeoricoPercorso.giornataPartenza*DAY_TO_SECONDS;
				}
			}
		}
		return null;
	}

	/**
	 * Builds, for each stop with a known incoming arc, one element per day in range covering the
	 * arc from the previous passage to this one. The entry deviation is the departure at passage-1
	 * and the exit deviation is the arrival at this passage, and a day is kept only when both are
	 * below limiteSup. The sequence field set by leggiTreni provides the arc.
	 */
	@Override
	public List<ElementoPercorsoArcoRelativo> leggiCircolato(Collection<StationStop> stationStops, int giornoIniziale, int giornoFinale, int limiteSup) {
		List<ElementoPercorsoArcoRelativo> result=new ArrayList<>();
		for (StationStop stationStop : stationStops) {
			//Primo passaggio non può avere differenze
			if (stationStop.passage==1) {
				continue;
			}
			OccorrenzaCircolato chiaveP=new OccorrenzaCircolato((IDTrenoFile) stationStop.train, stationStop.passage-1, false);
			OccorrenzaCircolato chiaveA=new OccorrenzaCircolato((IDTrenoFile) stationStop.train, stationStop.passage, true);
			Map<Integer, Integer> mappaPartenza=circolato.get(chiaveP);
			Map<Integer, Integer>mappaArrivo=circolato.get(chiaveA);
			
			if (mappaPartenza==null || mappaArrivo==null) {
				continue;
			}
			
			if (stationStop.sequence==null) {
				continue;
			}

			// Days are counted one by one across the range, and days missing on either side are
			// skipped.
			for (int i = giornoIniziale; i <= giornoFinale; i++) {
				ElementoPercorsoArcoRelativo epar=new ElementoPercorsoArcoRelativo(i);
				epar.idArco=stationStop.sequence;
				epar.idTreno=stationStop.train;
				epar.passaggio=stationStop.passage-1;
				Integer dp=mappaPartenza.get(i);
				Integer da=mappaArrivo.get(i);
				if (dp==null || da==null) {
					continue;
				}
				epar.differenzaIngresso=dp;
				epar.differenzaUscita=da;
				if (dp<limiteSup && da<limiteSup) {
					result.add(epar);
				}
			}
			
		}
		return result;
	}

	/**
	 * Returns the passage of the indiceOccorrenza-th visit of the train to the station, counting
	 * from 1 (0 or less also means the first). With visits at passages 3 and 8, index 2 gives 8,
	 * and index 3 also gives 8 because the last visit found is kept. No visit gives -2, and an
	 * unknown train throws.
	 */
	@Override
	public int leggiPassaggio(TrenoRiferimento idTreno, int idLocalita, int indiceOccorrenza) {
		TrenoTeorico trenoTeorico=teorico.get((IDTrenoFile) idTreno);
		
		int result=-2;
		
		for (TrenoTeoricoPercorso trenoTeoricoPercorso : trenoTeorico.percorso) {
			if (trenoTeoricoPercorso.idLocalita==idLocalita) {
				if (indiceOccorrenza<=1) {
					return trenoTeoricoPercorso.passaggio;
				}
				indiceOccorrenza--;
				result=trenoTeoricoPercorso.passaggio;
			}

		}
		return result;

	}

	/**
	 * An unknown train gives category 0.
	 */
	@Override
	public Integer getCategoriaTreno(TrenoRiferimento trenoRiferimento) {
		TrenoTeorico trenoTeorico=teorico.get((IDTrenoFile) trenoRiferimento);
		
		if (trenoTeorico!=null) {
			return trenoTeorico.idClassificaTreno;
		}
		else {

			return 0;
		}
	}

	/**
	 * Copies the route of a train into DatiPercorsoLocalita in route order, taking only the time
	 * of day without the day index; an unknown train throws NullPointerException.
	 */
	@Override
	public LinkedList<DatiPercorsoLocalita> leggiPercorso(TrenoRiferimento idTreno) {
		LinkedList<DatiPercorsoLocalita> result=new LinkedList<>();

		for (TrenoTeoricoPercorso trenoTeoricoPercorso : teorico.get((IDTrenoFile) idTreno).percorso) {
			
			DatiPercorsoLocalita datiPercorsoLocalita=new DatiPercorsoLocalita();
			datiPercorsoLocalita.idTreno=idTreno;
			datiPercorsoLocalita.idLocalita=trenoTeoricoPercorso.idLocalita;
			datiPercorsoLocalita.oraArrivo=trenoTeoricoPercorso.oraArrivo;
			datiPercorsoLocalita.oraPartenza=trenoTeoricoPercorso.oraPartenza;
			datiPercorsoLocalita.passaggio=trenoTeoricoPercorso.passaggio;
			datiPercorsoLocalita.tipoPassaggio=trenoTeoricoPercorso.tipoPassaggio;
			result.add(datiPercorsoLocalita);
		}
		return result;
	}

	/**
	 * Maps a file id to the database train with the same number; any other kind of reference is
	 * returned unchanged. getNumeroTreno throws for a file id not in teorico, so the null check
	 * only covers a train stored without a number.
	 */
	public TrenoRiferimento getIDTrenoNonDaFile(TrenoRiferimento idTreno) {
		if (idTreno instanceof IDTrenoFile) {
			String numeroTreno=getNumeroTreno(idTreno);
			if (numeroTreno==null) {

				return null;
			}
			return interfacciaOrario.getDatiTreni().getTrainByNumber(numeroTreno);
		}
		
		return idTreno;
	}
	
	/**
	 * For each train that is in teorico and resolvable in the database, walks the route and, for
	 * every pair of entries joined by an arc in archi, gives the scheduled running time and the
	 * per-day deviations. The departure deviation at the earlier passage goes to
	 * differenzePartenza and the arrival deviation at the later one to differenzeArrivo. Results
	 * are keyed by train and by the earlier passage, and every id in archi must exist in the
	 * network.
	 */
	@Override
	public Map<TrenoRiferimento, Map<Integer, DatiCircolatoPassaggio>> leggiPercorsoLimitato(Set<Integer> archi, List<TrenoRiferimento> trenoRiferimento, int giornoIniziale, int giornoFinale) {
		
		Map<TrenoRiferimento, Map<Integer, DatiCircolatoPassaggio>> result=new HashMap<>();
		
		Map<Integer, DatiArco> mapArchi=interfacciaOrario.getRete().getArchi();
		
		for (TrenoRiferimento idTreno : trenoRiferimento) {
			TrenoTeorico trenoTeorico=teorico.get((IDTrenoFile) idTreno);
			
			TrenoRiferimento idTrenoPercorso=trenoTeorico==null ? null : getIDTrenoNonDaFile(trenoTeorico.idTreno);
			if (trenoTeorico==null || idTrenoPercorso==null) {
				continue;
			}
			// -1 is used as "no previous station" when matching arc origins.
			int idLocalitaManiglia=-1;
			
			for (TrenoTeoricoPercorso trenoTeoricoPercorso : trenoTeorico.percorso) {
				{
				int idArcoCandidato=-1;
				int passaggioCandidato=-1;
				// If several arcs connect the two stations, the last one in the set's iteration
				// order wins.
				for (Integer arco : archi) {
					DatiArco datiArco=mapArchi.get(arco);
					if (datiArco.idLocalitaProvenienza==idLocalitaManiglia && datiArco.idLocalitaDestinazione==trenoTeoricoPercorso.idLocalita) {
						passaggioCandidato=trenoTeoricoPercorso.passaggio-1;
						idArcoCandidato=datiArco.idArco;
					}
				}
				idLocalitaManiglia=trenoTeoricoPercorso.idLocalita;
				
				
				// With no matching arc the candidate stays -1, so passages 0 and -1 are looked up,
				// not found, and the entry is skipped.
				TrenoTeoricoPercorso pA=getPassaggio(trenoTeorico.percorso, passaggioCandidato+1);
				TrenoTeoricoPercorso pB=getPassaggio(trenoTeorico.percorso, passaggioCandidato);
				if (pA==null || pB==null) {
					continue;
				}
				
					
				OccorrenzaCircolato chiaveA1=new OccorrenzaCircolato((IDTrenoFile) idTreno, passaggioCandidato+1, true);
				Map<Integer, Integer> ritardiPassaggioIngresso=circolato.get(chiaveA1);
				// When there is no arrival data for the later passage, its departure data is used
				// instead.
				if (ritardiPassaggioIngresso==null) {
					OccorrenzaCircolato chiaveA2=new OccorrenzaCircolato((IDTrenoFile) idTreno, passaggioCandidato+1, false);
					ritardiPassaggioIngresso=circolato.get(chiaveA2);
				}
				OccorrenzaCircolato chiaveD1=new OccorrenzaCircolato((IDTrenoFile) idTreno,passaggioCandidato,false);
				Map<Integer, Integer> ritardiPassaggioUscita=circolato.get(chiaveD1);
				if (ritardiPassaggioUscita==null) {
					OccorrenzaCircolato chiaveD2=new OccorrenzaCircolato((IDTrenoFile) idTreno,passaggioCandidato,false);
					ritardiPassaggioUscita=circolato.get(chiaveD2);
				}
				if (ritardiPassaggioIngresso==null || ritardiPassaggioUscita==null) {
					continue;
					
				}
				DatiCircolatoPassaggio dpt=new DatiCircolatoPassaggio();
				dpt.idArco=idArcoCandidato;
				dpt.idTreno=idTreno;
				dpt.passaggio=passaggioCandidato;
				
				// Each side falls back to the other time when one is missing; the difference uses
				// times of day only.
				Integer orarioA=pA.oraArrivo;
				if (orarioA==null) {
					orarioA=pA.oraPartenza;
				}
				Integer orarioD=pB.oraPartenza;
				if (orarioD==null) {
					orarioD=pB.oraArrivo;
				}
				dpt.tempoDiPercorrenza=orarioA-orarioD;
				dpt.differenzePartenza=new HashMap<>();
				dpt.differenzeArrivo=new HashMap<>();
				// Iterates over the days of the departure side, so days that only have arrival
				// data are not included.
				for (int giorno :ritardiPassaggioUscita.keySet()) {
					if (giorno>=giornoIniziale && giorno<=giornoFinale) {
						Integer ingresso=ritardiPassaggioUscita.get(giorno);
						if (ingresso!=null) {
							dpt.differenzePartenza.put(giorno, new Double(ingresso));
						}
						
						Integer uscita=ritardiPassaggioIngresso.get(giorno);
						if (uscita!=null) {
							dpt.differenzeArrivo.put(giorno, new Double(uscita));
						}
						
					}
				}
				Map<Integer, DatiCircolatoPassaggio> mapArcoPercorso= result.get(idTreno);
				if (mapArcoPercorso==null) {
					mapArcoPercorso=new HashMap<>();
					result.put(idTreno, mapArcoPercorso);
				}
				mapArcoPercorso.put(passaggioCandidato, dpt);
				}
			}
		}
		
		return result;
	}
	/**
	 * Linear search giving the first route entry with that passage, or null.
	 */
	private TrenoTeoricoPercorso getPassaggio(List<TrenoTeoricoPercorso> percorso, int passaggio) {
		for (TrenoTeoricoPercorso elementoPercorso : percorso) {
			if (elementoPercorso.passaggio==passaggio) {
				return elementoPercorso;
			}
		}
		return null;
	}

	/**
	 * Returns the live map, so changes by the caller affect every query of this object.
	 */
	@Override
	public Map<OccorrenzaCircolato, Map<Integer, Integer>> getCircolatoGrezzo() {
		return circolato;
	}

	/**
	 * Surrounding spaces are trimmed before the lookup, and a null number gives null.
	 */
	@Override
	public IDTrenoFile leggiIDTrenoDaNumero(String string) { 
		if (string==null) {
			return null;
		}
		return mapNumeriTreni.get(string.trim());
	}
	
	/**
	 * Without * or ? it is an exact, untrimmed lookup giving zero or one id. Otherwise every train
	 * number matching the compiled pattern is included, ordered by its number as text, so "10"
	 * comes before "9".
	 */
	@Override
	public Collection<TrenoRiferimento> getIDTrenoDaNumeroGlob(String stringaRicerca) {
		if (!stringaRicerca.contains("*") && !stringaRicerca.contains("?")) {
			IDTrenoFile idDiretto=mapNumeriTreni.get(stringaRicerca);
			if (idDiretto==null) {
				return Collections.emptySet();
			}
			return Collections.singleton((TrenoRiferimento)idDiretto);

		} else {
			Pattern pattern = GlobPatterns.compilePattern(stringaRicerca);
			Map<String,IDTrenoFile> stringheOrdinate=new TreeMap<>();
			
			for(Map.Entry<String, IDTrenoFile> id : mapNumeriTreni.entrySet()) {
				
				if (pattern.matcher(id.getKey()).matches()) {

					stringheOrdinate.put(id.getKey(), id.getValue());
				}
			}
			Set<IDTrenoFile> insiemeOrdinato=new LinkedHashSet<>(stringheOrdinate.values());
			return (Set)insiemeOrdinato;
		}
	}
	
	/**
	 * Splits the text on commas and line breaks into globs; blank text returns every train. Plain
	 * entries are exact lookups and the others are patterns. The result is ordered by glob
	 * position and holds each train once, at its first position. A warning is raised for each glob
	 * that found nothing.
	 */
	@Override
	public Collection<TrenoRiferimento> getIDTrenoDaNumeroGlobMultiplo(String multiString, Consumer<? super String> addWarning) {
		if (multiString.trim().isEmpty()) {
			return new HashSet<>(mapNumeriTreni.values());
		}
		final String[] globs = multiString.replaceAll("[\\r\\n]+", ",").split(",");
		final Map<Integer, Pattern> patterns = new TreeMap<>();
		// TreeMultimap orders the values too, so the train references stored here must be mutually
		// comparable.
		final Multimap<Integer, TrenoRiferimento> result = TreeMultimap.create(); // Must be sorted by "glob" first, then by id/number.
		
		for (int globIndex = 0; globIndex < globs.length; globIndex++) {
			final String glob = globs[globIndex].trim();
			if (!glob.contains("*") && !glob.contains("?")) {
				final IDTrenoFile directId = mapNumeriTreni.get(glob);
				if (directId == null) continue;
				result.put(globIndex, directId);
			} else {
				patterns.put(globIndex, GlobPatterns.compilePattern(glob.trim()));
			}
		}
		
		if (!patterns.isEmpty()) {
			for (Map.Entry<String, IDTrenoFile> entry : mapNumeriTreni.entrySet()) {
				String trainNumber = entry.getKey();
				for (Map.Entry<Integer, Pattern> entryPattern : patterns.entrySet()) {
					int globIndex = entryPattern.getKey();
					Pattern pattern = entryPattern.getValue();
					if (pattern.matcher(trainNumber).matches()) {
						result.put(globIndex, entry.getValue());
						// A train number is assigned only to the first pattern it matches, so a
						// later pattern that matches only numbers already taken receives nothing
						// and triggers a warning.
						break;
					}
				}
			}
		}
		
		for (int globIndex = 0; globIndex < globs.length; globIndex++) {
			Collection<TrenoRiferimento> ids = result.get(globIndex);
			if (ids.isEmpty()) {
				// The warning quotes the glob text before trimming.
				addWarning.accept("No trains found for " + globs[globIndex]);
			}
		}
		
		return new LinkedHashSet<TrenoRiferimento>(result.values());
	}
	
	

	
	/**
	 * Finds the database train with the same number as the file train; an id not in teorico throws
	 * inside getNumeroTreno.
	 */
	@Override
	public TrenoRiferimento getIDTrenoDBDaIDTrenoFile(IDTrenoFile idTrenoFile) {
		String numeroTreno=getNumeroTreno(idTrenoFile);
		if (numeroTreno!=null) {
			return interfacciaOrario.getDatiTreni().getTrainByNumber(numeroTreno);
		}
		else {
			return null;
		}
	}

	/**
	 * Throws NullPointerException for an id that is not in teorico.
	 */
	@Override
	public String getNumeroTreno(TrenoRiferimento idTreno) {
		return teorico.get((IDTrenoFile) idTreno).numero;
	}

	/**
	 * Returns at most one passage per train over arc idArco: the first pair of consecutive entries
	 * going from the arc's origin to its destination. With ingresso true it reports the origin
	 * entry, with the arc itself as its arc. Otherwise it reports the destination entry, with the
	 * arc leading to the next station. Times are absolute seconds, and an idArco not in the
	 * network throws.
	 */
	@Override
	public Set<DatiPercorsoLocalita> leggiTreniPerArco(int idArco, boolean ingresso) {

		
		Map<Integer, DatiArco> mapArchi=interfacciaOrario.getRete().getArchi();

		DatiArco datiArco=mapArchi.get(idArco);
		
		Map<Integer,Set<DatiArco>> mapALocalita=new HashMap<>();

		
		for (DatiArco datiArco2 : mapArchi.values()) {
			Set<DatiArco> setArchiA=mapALocalita.get(datiArco2.idLocalitaProvenienza);
			if (setArchiA==null) {
				setArchiA=new HashSet<>();
				mapALocalita.put(datiArco2.idLocalitaProvenienza, setArchiA);
			}
			setArchiA.add(datiArco2);
		}
		
		Set<DatiPercorsoLocalita> result=new HashSet<>();
		
		for (Map.Entry<IDTrenoFile, TrenoTeorico> entry : teorico.entrySet()) {
			
			boolean treno=false;
			TrenoTeoricoPercorso trenoTeoricoPercorsoPrec=null;
			// The loop stops after the first traversal because treno becomes true.
			for (Iterator<TrenoTeoricoPercorso> it = entry.getValue().percorso.iterator() ;it.hasNext() && !treno;) {
				TrenoTeoricoPercorso trenoTeoricoPercorso = it.next();
				if (trenoTeoricoPercorsoPrec!=null && trenoTeoricoPercorso.idLocalita==datiArco.idLocalitaDestinazione && trenoTeoricoPercorsoPrec.idLocalita==datiArco.idLocalitaProvenienza) {
					TrenoTeoricoPercorso trenoTeoricoPercorso2=trenoTeoricoPercorso;
					if (ingresso) {
						trenoTeoricoPercorso2=trenoTeoricoPercorsoPrec;
					}
					
					
					DatiPercorsoLocalita datiPercorsoLocalita=new DatiPercorsoLocalita();
					datiPercorsoLocalita.idTreno=entry.getKey();
					
					datiPercorsoLocalita.idLocalita=trenoTeoricoPercorso2.idLocalita;
					datiPercorsoLocalita.oraArrivo=trenoTeoricoPercorso2.oraArrivo+trenoTeoricoPercorso2.giornataArrivo*DAY_TO_SECONDS;
					datiPercorsoLocalita.oraPartenza=trenoTeoricoPercorso2.oraPartenza+trenoTeoricoPercorso2.giornataPartenza*DAY_TO_SECONDS;
					datiPercorsoLocalita.tipoPassaggio=trenoTeoricoPercorso2.tipoPassaggio;
					datiPercorsoLocalita.passaggio=trenoTeoricoPercorso2.passaggio;
					
					
					// The last entry of a route has no following arc, so no arc data is attached
					// to it.
					if (it.hasNext()) {
						datiPercorsoLocalita.datiPercorsoArco=new DatiPercorsoArco();
						datiPercorsoLocalita.datiPercorsoArco.idTreno=datiPercorsoLocalita.idTreno;
						datiPercorsoLocalita.datiPercorsoArco.passaggio=datiPercorsoLocalita.passaggio;
						if (ingresso) {
							datiPercorsoLocalita.datiPercorsoArco.idArco=idArco;
						}
						else {
							
							// Consuming the next entry is safe only because the loop ends right
							// after this traversal; if several arcs lead to that station, the last
							// one iterated wins.
							TrenoTeoricoPercorso trenoTeoricoPercorsoProssimo=it.next();
							for (DatiArco datiArco2 : mapALocalita.get(datiPercorsoLocalita.idLocalita)) {
								if (datiArco2.idLocalitaDestinazione==trenoTeoricoPercorsoProssimo.idLocalita) {
									datiPercorsoLocalita.datiPercorsoArco.idArco=datiArco2.idArco;
								}
							}

						}
						
					}
					
					treno=true;
					result.add(datiPercorsoLocalita);
				}
				trenoTeoricoPercorsoPrec=trenoTeoricoPercorso;
			}
		}
		return result;
	}

	

	/**
	 * Looks up the database colour of the matching database train; a null colour becomes black.
	 */
	@Override
	public Color getColoreTreno(TrenoRiferimento idTreno) {
		TrenoRiferimento idDB=getIDTrenoNonDaFile(idTreno);
		Color result=interfacciaOrario.getDatiTreni().getColore(idDB,true);	
		return result!=null ? result : Color.BLACK;



	}

	/**
	 * Selects the colour source by mode: the train itself, its category in the registry, or the
	 * operator of the matching database train. Operator mode falls back to the default colour when
	 * no database train or operator id is found.
	 */
	@Override
	public Color getColoreTreno(TrenoRiferimento treno, ModalitaRicerca modalita) {
		Preconditions.checkNotNull(treno);
		Preconditions.checkNotNull(modalita);
		Color col;
		switch (modalita) {
		case DA_TRENO:
			col = getColoreTreno(treno);
			return col == null ? COLORE_TRENI_DEFAULT : col;
		case DA_CATEGORIA:
			Integer idCategoria = getCategoriaTreno(treno);
			if (idCategoria==null) return COLORE_TRENI_DEFAULT;
			return interfacciaOrario.getAnagrafica().getCategorieTreno().get(idCategoria).getColore();
		case DA_TOC:
			TrenoRiferimento idDB=this.getIDTrenoNonDaFile(treno);
			if (idDB == null) return COLORE_TRENI_DEFAULT;
			Integer idTOC = interfacciaOrario.getDatiTreni().getIdSocieta(idDB);
			if (idTOC == null) return COLORE_TRENI_DEFAULT;
			return interfacciaOrario.getAnagrafica().getGestori().findById(idTOC).getColore();
		default:
			return COLORE_TRENI_DEFAULT;
		}
	}


	/**
	 * Gives null for an unknown train.
	 */
	@Override
	public String getStringComposizione(TrenoRiferimento treno) {
		TrenoTeorico trenoTeorico=teorico.get((IDTrenoFile) treno);
		return trenoTeorico==null ? null : trenoTeorico.composizione;
	}

	/**
	 * Builds trains from nested train, entry and actualData elements and keeps run deviations by
	 * run key until the document ends, when each run key is turned into a day number and the
	 * deviations are copied into circolato. Trains are added to teorico as each train element
	 * closes. The current train, entry and keys are cleared at each element end, so actualData
	 * outside an entry is ignored apart from its run key.
	 */
	static class SAXCircolatoParserV12 extends DefaultHandler {
	    private final Map<String, Integer> trainCategoryLookup = new HashMap<>();
	    private final Map<String, Integer> stationsLookup = new HashMap<>();
	    /**
	     * Every distinct run key seen, even those of actualData elements that carried no usable
	     * data.
	     */
	    private final Set<String> dayKeys = new TreeSet<>();
	    /**
	     * Deviations per passage side and run key, converted to day keys in endDocument.
	     */
	    private final Map<OccorrenzaCircolato, Map<String, Integer>> circolatoByDayKey= new HashMap<>();
	    /**
	     * Counter for file ids; it starts at 0 for each parser, so ids can match trains already in
	     * teorico, which are then replaced.
	     */
	    private int idTreno;
	    private TrenoTeorico currentTreno;
	    /**
	     * Set only when the entry has a scheduled arrival, so actual arrivals of entries without
	     * one are ignored; the departure key follows the same rule.
	     */
	    private OccorrenzaCircolato currentArrival;
	    private OccorrenzaCircolato currentDeparture;
	    private TrenoTeoricoPercorso currentPathEntry;
	    final InterfacciaFileOld interfacciaFileOld;

	    public SAXCircolatoParserV12(InterfacciaFileOld interfacciaFileOld) {
	        // Builds the same description-to-category lookup as the binary readers, and a UUID to
	        // station id lookup from the network.
	        this.interfacciaFileOld = interfacciaFileOld;
	        // descrizioni dei codici facoltativi prima, cosi' quelle obbligatorie prevalgono
	        for (IDatiCategoriaTreno datiCategoriaTreno : interfacciaFileOld.interfacciaOrario.getAnagrafica().getCategorieTreno().getElementi()) {
	            for (IDatiTipoCodice tipoCodice : interfacciaFileOld.interfacciaOrario.getAnagrafica().getTipiCodice()) {
	                if (tipoCodice.isObbligatorio()) {
	                    continue;
	                }
	                String value = datiCategoriaTreno.getDescrizione(tipoCodice);
	                if (value != null) {
	                    trainCategoryLookup.put(value, datiCategoriaTreno.getID());
	                }
	            }
	        }
	        for (IDatiCategoriaTreno datiCategoriaTreno : interfacciaFileOld.interfacciaOrario.getAnagrafica().getCategorieTreno().getElementi()) {
	            for (IDatiTipoCodice tipoCodice : interfacciaFileOld.interfacciaOrario.getAnagrafica().getTipiCodice()) {
	                if (!tipoCodice.isObbligatorio()) {
	                    continue;
	                }
	                String value = datiCategoriaTreno.getDescrizione(tipoCodice);
	                if (value != null) {
	                    trainCategoryLookup.put(value, datiCategoriaTreno.getID());
	                }
	            }
	        }
	        for (DatiLocalita datiLocalita : interfacciaFileOld.interfacciaOrario.getNetwork().getLocalita().values()) {
	            stationsLookup.put(datiLocalita.uuid, datiLocalita.idLocalita);
	        }
	    }

	    /**
	     * "pass" is TRANSITO and any other value is FERMATA; a missing attribute is null, which
	     * makes this switch throw NullPointerException.
	     */
	    private TipoPassaggio tipoPassaggioFromString(String tipoString) {
	        return switch (tipoString) {
	            case "pass" -> TipoPassaggio.TRANSITO;
	            case "stop", "turnback" -> TipoPassaggio.FERMATA;
	            default -> TipoPassaggio.FERMATA;
	        };
	    }

	    @Override
	    public void startElement(String uri, String localName, String qName, Attributes attributes) {
	        switch (qName) {
	            case "train" -> {
	                currentTreno = new TrenoTeorico(true);
	                currentTreno.idTreno = new IDTrenoFile(idTreno++);
	                currentTreno.composizione = attributes.getValue("trainset");
	                // A missing or empty courseIndex means 0, so the number gets no suffix; "1234"
	                // with courseIndex 1 becomes "1234@day1". A non-numeric value throws and stops
	                // the parse.
	                int courseIndex;
	                String courseIndexString = attributes.getValue("courseIndex");
	                if (courseIndexString != null && !courseIndexString.isEmpty()) {
	                    courseIndex = Integer.parseInt(courseIndexString);
	                } else {
	                    courseIndex = 0;
	                }
	                currentTreno.numero = attributes.getValue("trainNumber") + InterfacciaFileOld.getCourseSuffix(courseIndex);
	                currentTreno.idClassificaTreno = trainCategoryLookup.get(attributes.getValue("category"));
	                String colore = attributes.getValue("color");
	                Color color;
	                if (colore == null) {
	                    color = Color.black;
	                } else {
	                    int noteColori = Integer.decode(colore);
	                    color = new Color(noteColori);
	                }
	                // The number is indexed when the element opens, while the train only reaches
	                // teorico when it closes.
	                interfacciaFileOld.mapNumeriTreni.put(currentTreno.numero, currentTreno.idTreno);
	            }
	            case "entry" -> {
	                String indexString = attributes.getValue("index");
	                String scheduledDepartureString = attributes.getValue("scheduledDeparture");
	                String scheduledArrivalString = attributes.getValue("scheduledArrival");
	                String stationUUID = attributes.getValue("stationUUID");
	                String tipo = attributes.getValue("type");
	                currentPathEntry = new TrenoTeoricoPercorso();
	                currentPathEntry.idTreno = currentTreno.idTreno;
	                currentPathEntry.tipoPassaggio = tipoPassaggioFromString(tipo);
	                // The 0-based index becomes a 1-based passage, as in the binary readers.
	                currentPathEntry.passaggio = Integer.parseInt(indexString) + 1;
	                currentPathEntry.idLocalita = stationsLookup.get(stationUUID);
	                if (scheduledArrivalString != null) {
	                    currentArrival = new OccorrenzaCircolato(currentTreno.idTreno, currentPathEntry.passaggio, true);
	                    // Absolute seconds are split as elsewhere: 90000 gives day 1 at 3600.
	                    int scheduledArrival = Integer.parseInt(scheduledArrivalString);
	                    currentPathEntry.giornataArrivo = scheduledArrival / DAY_TO_SECONDS;
	                    currentPathEntry.oraArrivo = scheduledArrival % DAY_TO_SECONDS;
	                }
	                if (scheduledDepartureString != null) {
	                    currentDeparture = new OccorrenzaCircolato(currentTreno.idTreno, currentPathEntry.passaggio, false);
	                    int scheduledDeparture = Integer.parseInt(scheduledDepartureString);
	                    currentPathEntry.giornataPartenza = scheduledDeparture / DAY_TO_SECONDS;
	                    currentPathEntry.oraPartenza = scheduledDeparture % DAY_TO_SECONDS;
	                }
	            }
	            case "actualData" -> {
	                String runKey = attributes.getValue("runKey");
	                dayKeys.add(runKey);
	                String astro = attributes.getValue("actualArrival");
	                int delta;
	                if (astro != null && currentArrival != null) {
	                    // Actual minus scheduled absolute time, folded to within half a day:
	                    // scheduled 86000 and actual 400 give -85600, stored as +800.
	                    delta = interfacciaFileOld.getFixedDelta(Integer.parseInt(astro) - currentPathEntry.oraArrivo - currentPathEntry.giornataArrivo * DAY_TO_SECONDS);
	                    // A repeated run key for the same passage side replaces the earlier
	                    // deviation.
	                    circolatoByDayKey.computeIfAbsent(currentArrival, circolato -> new HashMap<>()).put(runKey, delta);
	                }
	                astro = attributes.getValue("actualDeparture");
	                if (astro != null && currentDeparture != null) {
	                    delta = interfacciaFileOld.getFixedDelta(Integer.parseInt(astro) - currentPathEntry.oraPartenza - currentPathEntry.giornataPartenza * DAY_TO_SECONDS);
	                    circolatoByDayKey.computeIfAbsent(currentDeparture, circolato -> new HashMap<>()).put(runKey, delta);
	                }
	            }
	        }
	    }

	    @Override
	    public void endElement(String uri, String localName, String qName) {
	        TrenoTeoricoPercorso lastPathEntry;
	        switch (qName) {
	            case "train" -> {
	                // The first entry is forced to PARTENZA with its arrival copied from its
	                // departure, and the last to ARRIVO with its departure copied from its
	                // arrival. With a single entry the ARRIVO setting wins, and a train with no
	                // entries makes getFirst throw.
	                lastPathEntry = currentTreno.percorso.getFirst();
	                lastPathEntry.tipoPassaggio = TipoPassaggio.PARTENZA;
	                lastPathEntry.oraArrivo = lastPathEntry.oraPartenza;
	                lastPathEntry.giornataArrivo = lastPathEntry.giornataPartenza;
	                lastPathEntry = currentTreno.percorso.getLast();
	                lastPathEntry.tipoPassaggio = TipoPassaggio.ARRIVO;
	                lastPathEntry.oraPartenza = lastPathEntry.oraArrivo;
	                lastPathEntry.giornataPartenza = lastPathEntry.giornataArrivo;
	                interfacciaFileOld.teorico.put(currentTreno.idTreno, currentTreno);
	                currentTreno = null;
	                currentPathEntry = null;
	                currentArrival = null;
	                currentDeparture = null;
	            }
	            case "entry" -> {
	                // Entries are appended in document order, which becomes the route order used
	                // by every query.
	                currentTreno.percorso.add(currentPathEntry);
	                currentPathEntry = null;
	                currentArrival = null;
	                currentDeparture = null;
	            }
	        }
	    }

	    @Override
	    public void endDocument() {
	        // The day number is the integer after the last "/" of the run key, so "run/17" becomes
	        // day 17; a non-numeric tail throws.
	        Map<String, Integer> map = new HashMap<>();
	        for (String dayKey : dayKeys) {
	            String[] parts = dayKey.split("\\/");
	            int dayNumber = Integer.parseInt(parts[parts.length - 1]);
	            map.put(dayKey, dayNumber++);
	        }
	        // Deviations are merged into any existing circolato maps; run keys that end in the
	        // same day number for the same key overwrite each other in iteration order.
	        for (Map.Entry<OccorrenzaCircolato, Map<String, Integer>> entry : circolatoByDayKey.entrySet()) {
	            OccorrenzaCircolato occorrenzaCircolato = entry.getKey();
	            for (Map.Entry<String, Integer> dayKeyEntry : entry.getValue().entrySet()) {
	                int day = map.get(dayKeyEntry.getKey());
	                int delta = dayKeyEntry.getValue();
	                interfacciaFileOld.circolato.computeIfAbsent(occorrenzaCircolato, circolato2 -> new HashMap<>()).put(day, delta);
	            }
	        }
	    }

	}
}
