/*
 * Pairs trains that end their run at a station with later trains of the same composition that
 * start from it, and picks a track for each pair. calcola walks the time-sorted events and, for
 * each candidate pair, asks getBinarioCorrispondenza for a track. That method reads stop data
 * through getDatiPercorsoLocalita and busy tracks through getBinariLiberiInStazioneTraOrari. Every
 * pair created is also kept in a static set shared by all instances, so later calls see those
 * tracks as busy until resetCorrispondenzeCreate empties it.
 */
package com.cymelia.occupazioneBinari.creazioneGiri;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.editor.MainWindowController;
import com.cymelia.fondamentali.circulation.PlatformKey;
import com.cymelia.fondamentali.circulation.RailGraph;
import com.cymelia.fondamentali.circulation.SeparationTimes;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiComposizione;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class Risolutore 
{
	protected static final boolean STAMPA = false;
	/**
	 * Pairs created by calcola across all instances and calls. The set only grows until
	 * resetCorrispondenzeCreate, and getBinariLiberiInStazioneTraOrari counts each stored pair as
	 * holding its track from oraInizio to oraFine.
	 */
	private static Set<CoppieTreni> coppieCreate;
	private InterfacciaOrario timetable;
	private MainWindowController mainWindowController;
	private SeparationTimes separationTimes;
	private RailGraph railGraph;

	static
	{
		coppieCreate = new HashSet<>();
	}

	public Risolutore(InterfacciaOrario timetable, MainWindowController mainWindowController, SeparationTimes separationTimes, RailGraph railGraph)
	{
		this.timetable = timetable;
		this.mainWindowController = mainWindowController;
		this.separationTimes = separationTimes;
		this.railGraph = railGraph;
	}

	/**
	 * Without this call, pairs from earlier runs keep their tracks busy in later free-track
	 * checks.
	 */
	public static void resetCorrispondenzeCreate() 
	{
		coppieCreate.clear();
	}
	
	/**
	 * Returns the new pairs, each linking an arrival to one later departure of the same
	 * composition. The list is empty if atts is empty or holds no arrival. treniSeparazioni gives
	 * the least gap, per composition, between arrival and departure, and 0 when a composition has
	 * no entry.
	 */
	public List<CoppieTreni> calcola(Set<TrenoRiferimento> treniEditor, int idGiorno, Set<TrenoAttestato> atts, Map<IDatiComposizione, Integer> treniSeparazioni) 
	{
		System.out.println("inizio");
		List<TrenoAttestato> arrivi = new LinkedList<>();
		List<CoppieTreni> coppie = new LinkedList<>();
		LinkedList<TrenoAttestato> trenoAtts = new LinkedList<>(atts);
		// Ascending by orario, so arrivals enter arrivi in time order and each departure is
		// matched with the earliest still-unmatched arrival.
		Collections.sort(trenoAtts);
		if (trenoAtts.isEmpty()) 
		{
			return new LinkedList<>();
		}
		//scarto le partenze che precedono il primo arrivo
		while(!trenoAtts.isEmpty() && !trenoAtts.getFirst().inArrivo) 
		{
			trenoAtts.remove();
		}
		if (trenoAtts.isEmpty()) 
		{
			return new LinkedList<>();
		}

		for(TrenoAttestato att : trenoAtts) 
		{			
			if(att.inArrivo) 
			{
				arrivi.add(att);
			} 
			else 
			{
				Integer separazione = treniSeparazioni.get(att.composizione);
				if (separazione == null) separazione = 0;
				TrenoAttestato attScelto = null;
				for(TrenoAttestato att2 : arrivi) 
				{
					if(!Objects.equals(att2.composizione, att.composizione)) continue;
					// Example: arrival at 600, departure at 610, separation 15: 610 - 600 = 10 <
					// 15, so this arrival is skipped and the next one is tried.
					if (att.orario - att2.orario < separazione) 
					{
						continue;
					}
					// The arriving train is read at its last passage in the station, the departing
					// one at its first.
					DatiPercorsoLocalita attestatoDaControllare = this.getDatiPercorsoLocalita(timetable, mainWindowController, att2.idTreno, idGiorno, false);
					DatiPercorsoLocalita partenzaDaControllare = this.getDatiPercorsoLocalita(timetable, mainWindowController, att.idTreno, idGiorno, true);
					Integer idBinarioCorrispondenza = this.getBinarioCorrispondenza(timetable, mainWindowController, treniEditor, attestatoDaControllare, partenzaDaControllare, idGiorno);
					if (idBinarioCorrispondenza != null) 
					{
						//nuova corrispondenza
						CoppieTreni nuovaCoppia = new CoppieTreni(att2.idTreno, att.idTreno, idBinarioCorrispondenza, att2.orario, att.orario);
						coppie.add(nuovaCoppia);
						coppieCreate.add(nuovaCoppia);
					}
					// The arrival is consumed even when no track was found, so it is never offered
					// to a later departure.
					attScelto = att2;
					break; //va alla prossima partenza
				}
				if(attScelto!=null) 
				{
					arrivi.remove(attScelto);
				}
			}
		}
		return coppie;
	}

	/**
	 * Collects the train's passages at the station for the day and sorts them. It returns the stop
	 * data of the lowest passage when prima is true and the highest otherwise; for passages [5, 2,
	 * 9] that is 2 or 9. Returns null when the train has no passage there.
	 */
	private DatiPercorsoLocalita getDatiPercorsoLocalita(InterfacciaOrario timetable2, MainWindowController mainWindowController2, TrenoRiferimento idTreno, int idGiorno, boolean prima)
	{
		List<Integer> listaPassaggiStazione = new LinkedList<>(this.separationTimes.collectPassagesForStation(idTreno, idGiorno));
		if (listaPassaggiStazione.isEmpty())
		{
			return null;
		}
		else
		{
			Collections.sort(listaPassaggiStazione);
			int idPassaggio = prima? (int)listaPassaggiStazione.get(0) : (int)listaPassaggiStazione.get(listaPassaggiStazione.size()-1);
			return timetable2.getPercorsi().getPercorsoLocalita(idTreno, idPassaggio);
		}		
	}

	/**
	 * Se l'oggetto Integer viene null, non va assegnata nessuna corrispondenza tra quei due treni
	 */
	private Integer getBinarioCorrispondenza(InterfacciaOrario timetable2, MainWindowController mainWindowController2, Set<TrenoRiferimento> treniEditor, DatiPercorsoLocalita arrivoDaControllare, DatiPercorsoLocalita partenzaDaControllare, int idGiorno)
	{
		// When one side has no stop data, the other side's placement track is returned as is, and
		// it may itself be null.
		if(arrivoDaControllare== null) 
		{
			if (partenzaDaControllare == null) return null;
			else
			{
				return partenzaDaControllare.idBinarioPiazzamento;
			}
		}
		if(partenzaDaControllare == null) 
		{
			return arrivoDaControllare.idBinarioPiazzamento;
		}

		// Free means not held at any moment between the arriving train's arrival time and the
		// departing train's departure time.
		Set<Integer> binariLiberi = this.getBinariLiberiInStazioneTraOrari(timetable2, mainWindowController2, treniEditor, idGiorno, arrivoDaControllare.oraArrivo, partenzaDaControllare.oraPartenza);		
		if (binariLiberi.isEmpty()) return null;

		//stesso binario di piazzamento in arrivo e in partenza, se libero
		if (arrivoDaControllare.idBinarioPiazzamento != null &&
				partenzaDaControllare.idBinarioPiazzamento != null &&
				arrivoDaControllare.idBinarioPiazzamento.equals(partenzaDaControllare.idBinarioPiazzamento) && 
				binariLiberi.contains(arrivoDaControllare.idBinarioPiazzamento)) 
		{
			return arrivoDaControllare.idBinarioPiazzamento;
		}

		//controllo se ci si può staccare sul binario di fine del tragitto
		Integer idBinarioFineTragitto = this.separationTimes.findArcAtPassage(arrivoDaControllare.idTreno, arrivoDaControllare.passaggio);
		Integer idBinarioInizioTragitto = this.separationTimes.findArcIdAtPassage(partenzaDaControllare.idTreno, partenzaDaControllare.passaggio);
		Integer ID = this.railGraph.findBinaryArc(idGiorno, idBinarioFineTragitto, idBinarioInizioTragitto);
		if (ID != null && binariLiberi.contains(ID)) 
		{
			return ID;
		}

		//provo con il binario di partenza
		if (partenzaDaControllare.idBinarioPiazzamento != null) 
		{
			if (binariLiberi.contains(partenzaDaControllare.idBinarioPiazzamento)) 
			{
				return partenzaDaControllare.idBinarioPiazzamento;
			}
		}

		//altrimenti provo con il binario di arrivo
		if (arrivoDaControllare.idBinarioPiazzamento != null) 
		{
			if (binariLiberi.contains(arrivoDaControllare.idBinarioPiazzamento)) 
			{
				return arrivoDaControllare.idBinarioPiazzamento;
			}
		}

		//torna il primo binario libero che trova
		for(Integer bLibero:binariLiberi)
		{
			// HashSet iteration order decides which free track is returned here, not track id
			// order.
			if (bLibero != null) return bLibero;
		}

		//se esce da qui allora null
		return null;
	}

	/**
	 * Builds a map from track id to the intervals that hold it. These are each editor train's
	 * stop, taken at its first passage when it has both times and a known track, every pair in
	 * coppieCreate, and conflicting stops on the same track. A station track is free when none of
	 * its intervals overlaps [oraA, oraP].
	 */
	private Set<Integer> getBinariLiberiInStazioneTraOrari(InterfacciaOrario timetable2, MainWindowController mainWindowController2, Set<TrenoRiferimento> treniEditor, int idGiorno, int oraA, int oraP)
	{
		Set<Integer> binariLiberi = new HashSet<>();
		Map<Integer, List<CoppieTreni>> occupazioneBinari = new LinkedHashMap<>();

		for (TrenoRiferimento treno: treniEditor)
		{

			DatiPercorsoLocalita datiPL = this.getDatiPercorsoLocalita(timetable2, mainWindowController2, treno, idGiorno, true);
			Integer idBin = this.separationTimes.findTrackForStop(treno, idGiorno, this.railGraph);
			if (datiPL != null && datiPL.oraArrivo != null && datiPL.oraPartenza != null && idBin != null) 
			{
				if (!occupazioneBinari.containsKey(idBin))
				{
					occupazioneBinari.put(idBin, new LinkedList<>());
				}
				// A lone stop is stored as a pair of the train with itself, so it goes through the
				// same overlap test as real pairs.
				occupazioneBinari.get(idBin).add(new CoppieTreni(datiPL.idTreno, datiPL.idTreno, idBin, datiPL.oraArrivo, datiPL.oraPartenza));
			}
			
			for (CoppieTreni cp: coppieCreate)
			{
				if (!occupazioneBinari.containsKey(cp.idBinario))
				{
					occupazioneBinari.put(cp.idBinario, new LinkedList<>());
				}
				occupazioneBinari.get(cp.idBinario).add(cp);
			}

			Set<PlatformKey> keys = this.separationTimes.getConflicts(treno);
			if (keys.isEmpty()) continue;
			for (PlatformKey k: keys)
			{
				DatiPercorsoLocalita datiPLConflitto = this.getDatiPercorsoLocalita(timetable2, mainWindowController2, k.getLocation(), idGiorno, false);
				Integer binConflitto = this.separationTimes.findTrackForStop(k.getLocation(), idGiorno, this.railGraph);
				if (datiPLConflitto != null && datiPL != null && datiPLConflitto.oraArrivo != null && datiPL.oraPartenza != null && binConflitto != null && idBin != null)
				{ 
					// A conflict counts only on the same track as this train's stop, and spans
					// from the conflicting train's arrival to this train's departure.
					if (binConflitto.equals(idBin))
					{
						if (!occupazioneBinari.containsKey(binConflitto))
						{
							occupazioneBinari.put(binConflitto, new LinkedList<>());
						}
						occupazioneBinari.get(binConflitto).add(new CoppieTreni(datiPLConflitto.idTreno, datiPL.idTreno, binConflitto, datiPLConflitto.oraArrivo, datiPL.oraPartenza));
					}
				}
			}
		}

		Map<Integer, ?> piattaforme = timetable2.getRete().getBinariStazione(idGiorno);
		for (Integer id: piattaforme.keySet())
		{
			if (!occupazioneBinari.containsKey(id))
			{
				binariLiberi.add(id);
			}
			else
			{
				boolean libero = true;
				for (CoppieTreni cp: occupazioneBinari.get(id))
				{
					// Bounds are inclusive. For the window 600-700, an interval of 550-620 ends
					// inside it, 700-750 starts at oraP and 550-750 encloses it, so all three make
					// the track busy; 500-590 does not.
					boolean contenuto = cp.oraInizio >= oraA && cp.oraInizio <= oraP;
					contenuto |= cp.oraFine >= oraA && cp.oraFine <= oraP;
					contenuto |= cp.oraInizio <= oraA && cp.oraFine >= oraP;
					if (contenuto)
					{
						libero = false;
						break;
					}
				}
				if (libero)
				{
					binariLiberi.add(id);
				}
			}
		}
		// When every track is busy, all station tracks are returned instead. An empty result
		// therefore comes only from a station with no tracks.
		if (binariLiberi.isEmpty())
		{
			binariLiberi.addAll(piattaforme.keySet());
		}
		return binariLiberi;
	}

	/**
	 * True if any list in the set holds a non-null pair. False for a null set, an empty set, or
	 * lists holding only nulls.
	 */
	public boolean hasCoppieTreni(Set<List<CoppieTreni>> coppieTreni)
	{
		if (coppieTreni == null)
		{
			return false;
		}
		else
		{
			for (List<CoppieTreni> coppie: coppieTreni)
			{
				for (CoppieTreni cp: coppie)
				{
					if (cp != null)
						return true;
				}
			}
			return false;
		}
	}
}
