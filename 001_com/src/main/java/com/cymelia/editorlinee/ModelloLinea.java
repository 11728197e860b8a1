/*
 * Keeps an editable table of rows, one per locality along a line, each holding the locality
 * description, its type, manager, coordinates, progressive, progressive change and the type of the
 * arc to the next row, plus a remembered copy of most of these values. caricaLinea builds the rows
 * from the network and registry reached through InterfacciaOrario: it orders the line's arcs by
 * progressivo and adds a closing row for the last arc's destination. The editor then reads cells
 * through the string getters and writes them through the setters, with setDescrizioneLocalita
 * filling a row from the network when a known name is typed. Validation queries (repeated names,
 * missing types, managers, coordinates or progressives, progressive direction) run before
 * getListaDatiLocalitaDaDescrizioni turns rows back into locality records. caricaLinea also fills
 * the manager registry and the description-to-type maps that several later calls read, so it must
 * run first.
 */
package com.cymelia.editorlinee;

import com.cymelia.core.operators.ElencoDescrizioni;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiLineaProgressive;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiTipoDiArco;
import com.cymelia.strutture.IDatiArco;
import com.cymelia.strutture.IDatiLinea;
import com.cymelia.strutture.IDatiStationLoadFactor;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.IDatiTipoDiArco;
import com.cymelia.strutture.IDatiTipoDiLocalita;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class ModelloLinea {
	
	/**
	 * Working rows; the list index is the table row index used by every getter and setter.
	 */
	List<RigaModello> righe;
	/**
	 * Copies of the rows as loaded, made with the RigaModello copy constructor at the same moment
	 * each row is added to righe.
	 */
	List<RigaModello> righeOriginali;
	private final InterfacciaOrario interfacciaOrario;
	/**
	 * Text bundle whose VersioneProgramma entry must equal TrenoMain.versioneProgramma, or the
	 * constructor ends the process.
	 */
	private ResourceBundle testi;
	private IDatiTipoCodice tipoCodice;
	/**
	 * Manager registry taken from the registry by caricaLinea; elencaGestori and
	 * getIdGestoreDaRiga need it to be set.
	 */
	protected ElencoDescrizioni gestori;
	
	/**
	 * Sorted description lists cached by the elenca methods; they stay null until first asked for
	 * and are rebuilt by aggiornaListeDati.
	 */
	private LinkedList<String> listaTipiDiArco = null;
	private LinkedList<String> listaTipiDiLocalita = null;
	private LinkedList<String> listaGestori = null;
	
	/**
	 * Description under the current tipoCodice mapped to its type object; types without a
	 * description are left out, and when two types share a description the later one in getAll()
	 * wins.
	 */
	private Map<String, IDatiTipoDiLocalita> mapDescrizioneTipoDiLocalita;
	private Map<String, IDatiTipoDiArco> mapDescrizioneTipoDiArco;
	
	/**
	 * Descriptions of rows whose locality type was written through setTipoDiLocalita; entries are
	 * only ever added.
	 */
	private Set<String> localitaConTipiLocalitaModificati = new HashSet<>();
	/**
	 * Names that appear on more than one row, recomputed on every setDescrizioneLocalita call and
	 * read by isDescrizioneLocalitaDuplicata.
	 */
	private Set<String> setLocalitaRipetute = new HashSet<>();
	
	/**
	 * Starts with empty row lists; the process exits through System.exit(0) when the bundle or its
	 * VersioneProgramma key is missing, or when the version does not match.
	 */
	protected ModelloLinea
		(
			InterfacciaOrario interfacciaOrario,
			IDatiTipoCodice tipoCodice
		)
	{
		this.righe = new ArrayList<>();
		this.righeOriginali = new ArrayList<>();
		this.interfacciaOrario = interfacciaOrario;
		this.tipoCodice = tipoCodice;
		try
		{
			testi = ResourceBundle.getBundle("com.cymelia.editorlinee.testi", TrenoMain.lingua);
			if(!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) System.exit(0);
		}
		catch(MissingResourceException e)
		{
			System.exit(0);
		}
	}
	
	/**
	 * Rebuilds the rows and lookup maps from scratch and returns true; on any exception it prints
	 * the stack trace and returns false. With a null linea only the registry data is refreshed and
	 * the table stays empty.
	 */
	protected boolean caricaLinea(IDatiLinea linea)
	{
		try
		{
			this.righe = new ArrayList<>();
			this.righeOriginali = new ArrayList<>();
			gestori = interfacciaOrario.getAnagrafica().getGestori();
			
			mapDescrizioneTipoDiLocalita = new HashMap<>();
			for(IDatiTipoDiLocalita tdl : interfacciaOrario.getAnagrafica().getTipiDiLocalita().getAll()) if(tdl.getDescrizione(tipoCodice) != null)
				mapDescrizioneTipoDiLocalita.put(tdl.getDescrizione(tipoCodice), tdl);
			
			mapDescrizioneTipoDiArco = new HashMap<>();
			for(IDatiTipoDiArco ta : interfacciaOrario.getAnagrafica().getTipiDiArco().getAll()) if(ta.getDescrizione(tipoCodice) != null)
				mapDescrizioneTipoDiArco.put(ta.getDescrizione(tipoCodice), ta);
			
			if(linea != null)
			{
				// Progressive changes of the line, keyed by the arc progressivo they apply to.
				List<DatiLineaProgressive> listaProgressive = interfacciaOrario.getRete().getProgressiveLinea(linea.getID());
				Map <Integer,DatiLineaProgressive> mapProgressive = new TreeMap<>();
				for(DatiLineaProgressive progressive : listaProgressive)
					mapProgressive.put(progressive.progressivaArco, progressive);
				Map<Integer,DatiArco> mapArchi = interfacciaOrario.getRete().getArchi();
				// Keeps only this line's arcs that have a progressivo and usoArco DN; the TreeMap
				// sorts them by progressivo ascending, and an arc sharing a progressivo with an
				// earlier one replaces it.
				Map<Integer,DatiArco> mappaPerArea = new TreeMap<>();
				for(Integer idArco : mapArchi.keySet())
				{
					DatiArco arco = mapArchi.get(idArco);
					if	(arco != null &&
						Objects.equals(arco.idLinea, linea.getID()) &&
						arco.progressivo != null &&
						arco.usoArco == IDatiArco.UsoArco.DN)
					{
						mappaPerArea.put(arco.progressivo, arco);
					}
				}
				// progressivaProgressivo is the running progressive at the start of the current
				// arc and kmCrescente its direction; both carry over from arc to arc.
				DatiArco precedente = null;
				int progressivaProgressivo = 0;
				boolean kmCrescente = true;
				for(Integer progressivo : mappaPerArea.keySet())
				{
					DatiArco arco = mappaPerArea.get(progressivo);
					// Each arc yields the row of its origin locality; the arc's own type is stored
					// on that row as the type toward the next row.
					DatiLocalita localita = interfacciaOrario.getRete().getLocalita().get(arco.idLocalitaProvenienza);
					RigaModello riga = new RigaModello();
					riga.idArco = arco.idArco;
					riga.descrizioneLocalita = interfacciaOrario.getRete().getDescrizioneLocalita(arco.idLocalitaProvenienza, tipoCodice.getID());
					// Every value is written to both the current and the Mem field, so
					// ripristinaDatiMemorizzatiRiga returns to the loaded state.
					riga.gestore = riga.gestoreMem = 
							gestori.getDescrizioneByIds(localita.idGestore, tipoCodice.getID());
					riga.tipoDiLocalita = riga.tipoDiLocalitaMem = getDescrizioneTipoDiLocalita(localita.getTipo());
					riga.tipoDiArco = riga.tipoDiArcoMem = arco.getTipo().getDescrizione(tipoCodice);
					riga.latitudine = riga.latitudineMem = localita.latitudine;
					riga.longitudine = riga.longitudineMem = localita.longitudine;
					riga.progressiva = riga.progressivaMem = progressivaProgressivo;
					// A change recorded at this arc restarts the running progressive from
					// nuovaProgressiva and may flip the direction for the following arcs.
					if(mapProgressive.containsKey(arco.progressivo))
					{
						DatiLineaProgressive progressiva = mapProgressive.get(arco.progressivo);
						riga.nuovaProgressiva = riga.nuovaProgressivaMem = 
							progressiva.nuovaProgressiva;
						// On the first arc a positive new progressive becomes the row's starting
						// progressive rather than a change: nuovaProgressiva 1200 at progressivo 1
						// gives progressiva 1200 and no change, and the next arc counts from 1200.
						if(progressivo == 1 && riga.nuovaProgressiva > 0)
						{
							riga.progressiva = riga.progressivaMem = riga.nuovaProgressiva;
							riga.nuovaProgressivaMem = riga.nuovaProgressiva = null;
						}
						progressivaProgressivo = progressiva.nuovaProgressiva;
						kmCrescente = progressiva.kmCrescente;
					}
					righe.add(riga);
					righeOriginali.add(new RigaModello(riga));
					// Advances by the arc length in the current direction: running 1200 with an
					// 800-long arc gives 2000 for the next row when increasing and 400 when
					// decreasing.
					progressivaProgressivo += arco.lunghezza * (kmCrescente ? 1 : -1);
					precedente = arco;
				}
				// Adds the closing row for the last arc's destination; it has no idArco and copies
				// the last arc's type.
				if(precedente != null)
				{
					DatiLocalita localita = interfacciaOrario.getRete().getLocalita().get(precedente.idLocalitaDestinazione);
					RigaModello riga = new RigaModello();
					riga.descrizioneLocalita = interfacciaOrario.getRete().getDescrizioneLocalita(precedente.idLocalitaDestinazione, tipoCodice.getID());
					riga.gestore = riga.gestoreMem =
							gestori.getDescrizioneByIds(localita.idGestore, tipoCodice.getID());
					riga.tipoDiLocalita = riga.tipoDiLocalitaMem = getDescrizioneTipoDiLocalita(localita.getTipo());
					riga.tipoDiArco = riga.tipoDiArcoMem = precedente.getTipo().getDescrizione(tipoCodice);
					riga.latitudine = riga.latitudineMem = localita.latitudine;
					riga.longitudine = riga.longitudineMem = localita.longitudine;
					riga.progressiva = riga.progressivaMem = progressivaProgressivo;
					// A change stored under the progressivo after the last arc belongs to the
					// closing row.
					if(mapProgressive.containsKey(precedente.progressivo + 1))
						riga.nuovaProgressiva = riga.nuovaProgressivaMem = mapProgressive.get((precedente.progressivo + 1)).nuovaProgressiva;
					righe.add(riga);
					righeOriginali.add(new RigaModello(riga));
				}
			}
			return true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Reverse lookup by scanning the map: returns a description mapped to t, or null when t has
	 * none (including a null t with no null value in the map).
	 */
	private String getDescrizioneTipoDiLocalita(IDatiTipoDiLocalita t)
	{
		for(String d : mapDescrizioneTipoDiLocalita.keySet())
			if(mapDescrizioneTipoDiLocalita.containsKey(d) &&
			   Objects.equals(mapDescrizioneTipoDiLocalita.get(d),t))
				return d;
		return null;
	}
	
	/**
	 * Inserts blank rows at posizione and shifts later rows down; posizione must lie between 0 and
	 * the current size.
	 */
	protected void inserisciRighe(int posizione, int quante)
	{
		for(int i = posizione; i < posizione + quante; i++)
			righe.add(i, new RigaModello());
	}
	
	protected int getSize()
	{
		return righe.size();
	}
	
	/**
	 * Returns null past the end; a negative index reaches List.get and throws
	 * IndexOutOfBoundsException.
	 */
	RigaModello getRiga(int riga)
	{
		if(righe.size() <= riga) return null;
		return righe.get(riga);
	}
	
	String getDescrizioneLocalita(int riga)
	{
		if(righe.size() <= riga) return "";
		return righe.get(riga).descrizioneLocalita;
	}
	
	/**
	 * A null type gives "#" when the row has no description at all and "" when it has one; the
	 * next getters treat their null values the same way.
	 */
	String getTipoDiLocalita(int riga)
	{
		if(righe.size() <= riga) return "";
		String t = righe.get(riga).tipoDiLocalita;
		return t == null ? righe.get(riga).descrizioneLocalita == null ? "#" : "" : t;
	}
	
	/**
	 * Progressive as decimal text, or "" when unset; unlike the other cells it never shows "#".
	 */
	String getProgressiva(int riga)
	{
		if(righe.size() <= riga) return "";
		Integer i = righe.get(riga).progressiva;
		return i == null ? "" : String.valueOf(i);
	}
	
	String getCambioProgressiva(int riga)
	{
		if(righe.size() <= riga) return "";
		Integer i = righe.get(riga).nuovaProgressiva;
		return i == null ? "" : String.valueOf(i);
	}
	
	String getTipoDiArco(int riga)
	{
		if(righe.size() <= riga) return "";
		String t = righe.get(riga).tipoDiArco;
		return t == null ? righe.get(riga).descrizioneLocalita == null ? "#" : "" : t;
	}
	
	String getGestore(int riga)
	{
		if(righe.size() <= riga) return "";
		String t = righe.get(riga).gestore;
		return t == null ? righe.get(riga).descrizioneLocalita == null ? "#" : "" : t;
	}
	
	String getLatitudine(int riga)
	{
		if(righe.size() <= riga) return "";
		Double t = righe.get(riga).latitudine;
		return t == null ? righe.get(riga).descrizioneLocalita == null ? "#" : "" : String.valueOf(t);
	}
	
	String getLongitudine(int riga)
	{
		if(righe.size() <= riga) return "";
		Double t = righe.get(riga).longitudine;
		return t == null ? righe.get(riga).descrizioneLocalita == null ? "#" : "" : String.valueOf(t);
	}
	
	String getTipoDiLocalitaMem(int riga)
	{
		if(righe.size() <= riga) return "";
		String t = righe.get(riga).tipoDiLocalitaMem;
		return t == null ? righe.get(riga).descrizioneLocalita == null ? "#" : "" : t;
	}
	
	String getGestoreMem(int riga)
	{
		if(righe.size() <= riga) return "";
		String t = righe.get(riga).gestoreMem;
		return t == null ? righe.get(riga).descrizioneLocalita == null ? "#" : "" : t;
	}
	
	String getLatitudineMem(int riga)
	{
		if(righe.size() <= riga) return "";
		Double t = righe.get(riga).latitudineMem;
		return t == null ? righe.get(riga).descrizioneLocalita == null ? "#" : "" : String.valueOf(t);
	}
	
	String getLongitudineMem(int riga)
	{
		if(righe.size() <= riga) return "";
		Double t = righe.get(riga).longitudineMem;
		return t == null ? righe.get(riga).descrizioneLocalita == null ? "#" : "" : String.valueOf(t);
	}
	
	String getProgressivaMem(int riga)
	{
		if(righe.size() <= riga) return "";
		Integer i = righe.get(riga).progressivaMem;
		return i == null ? "" : String.valueOf(i);
	}
	
	String getNuovaProgressivaMem(int riga)
	{
		if(righe.size() <= riga) return "";
		Integer i = righe.get(riga).nuovaProgressivaMem;
		return i == null ? "" : String.valueOf(i);
	}
	
	/**
	 * Checks riga + 1, so the last row also gives "": with 5 rows, riga 4 returns "".
	 */
	String getTipoArcoMem(int riga)
	{
		if(righe.size() <= riga + 1) return "";
		String t = righe.get(riga).tipoDiArcoMem;
		return t == null ? righe.get(riga).descrizioneLocalita == null ? "#" : "" : t;
	}
	
	/**
	 * True only when the row's description is a known locality name under the current code type;
	 * false for indexes outside the table.
	 */
	boolean getEsisteLocalita(int riga)
	{
		if(righe.size() <= riga || riga < 0) return false;
		String d = righe.get(riga).descrizioneLocalita;
		Map<String,Integer> mappaDescrizioneLocalita = 
				interfacciaOrario.getRete().getMappaDescrizioniLocalita(tipoCodice.getID());
		if(mappaDescrizioneLocalita == null) return false;
		return mappaDescrizioneLocalita.containsKey(d);
	}
	
	/**
	 * Returns the first other mandatory code type whose locality names include this row's
	 * description, or null; types are told apart by reference.
	 */
	IDatiTipoCodice getAltroTipoCodiceObbligatorioEsistenzaNome(int riga)
	{
		if(righe.size() <= riga || riga < 0) return null;
		String d = righe.get(riga).descrizioneLocalita;
		for(IDatiTipoCodice tipoCodice : interfacciaOrario.getAnagrafica().getTipiCodice())
		{
			if(tipoCodice != this.tipoCodice && tipoCodice.isObbligatorio())
			{
				Map<String,Integer> mappaDescrizioneLocalita = 
						interfacciaOrario.getRete().getMappaDescrizioniLocalita(tipoCodice.getID());
				if(mappaDescrizioneLocalita != null && mappaDescrizioneLocalita.containsKey(d)) return tipoCodice;
			}
		}
		return null;
	}
	
	/**
	 * Searches in six passes from strict to loose, returning the lowest index of the first pass
	 * that matches: for "ro" over rows "Bologna" and "Roma" the case-insensitive prefix pass
	 * returns 1. Blank input gives null, and a null argument throws at trim().
	 */
	Integer getRigaLocalita(String daCercare)
	{
		daCercare = daCercare.trim();
		if(daCercare.isEmpty()) return null;
		//Equals
		for(int i = 0; i < righe.size(); i++)
			if(daCercare.equals(righe.get(i).descrizioneLocalita)) return i;
		//EqualsIgnoreCase
		for(int i = 0; i < righe.size(); i++)
			if(daCercare.equalsIgnoreCase(righe.get(i).descrizioneLocalita)) return i;
		//StartsWith
		for(int i = 0; i < righe.size(); i++)
			if(righe.get(i).descrizioneLocalita != null &&
			   righe.get(i).descrizioneLocalita.startsWith(daCercare))
				return i;
		//StartsWithIgnoreCase
		for(int i = 0; i < righe.size(); i++)
			if(righe.get(i).descrizioneLocalita != null &&
			   righe.get(i).descrizioneLocalita.toLowerCase().startsWith(daCercare.toLowerCase()))
				return i;
		//contains
		for(int i = 0; i < righe.size(); i++)
			if(righe.get(i).descrizioneLocalita != null &&
			   righe.get(i).descrizioneLocalita.contains(daCercare))
				return i;
		//containsIgnoreCase
		for(int i = 0; i < righe.size(); i++)
			if(righe.get(i).descrizioneLocalita != null &&
			   righe.get(i).descrizioneLocalita.toLowerCase().contains(daCercare.toLowerCase()))
				return i;
		return null;
	}
	
	void setDescrizioneLocalita(int riga, String descrizioneLocalita)
	{
		// Writing the same trimmed name again changes nothing, so the row's other values are kept.
		if	(	righe.size() > riga && righe.get(riga) != null &&
				righe.get(riga).descrizioneLocalita != null &&
				righe.get(riga).descrizioneLocalita.equals(descrizioneLocalita.trim())	)
		{
			return;
		}
		// Typing into the empty line just past the end appends a blank row first, which is how the
		// table grows.
		if(riga == righe.size() && descrizioneLocalita != null && !descrizioneLocalita.trim().isEmpty())
			inserisciRighe(riga, 1);
		Map<String,Integer> mappaDescrizioneLocalita = interfacciaOrario.getRete().getMappaDescrizioniLocalita(tipoCodice.getID());
		if(riga < righe.size())
		{
			// When the row held a known locality it is replaced by a blank row, so the old
			// locality's type, manager, coordinates and progressives do not carry over to the new
			// name.
			if(	mappaDescrizioneLocalita != null &&
				mappaDescrizioneLocalita.containsKey(righe.get(riga).descrizioneLocalita)	)
			{
				RigaModello rigaModello = new RigaModello();
				righe.set(riga, rigaModello);
			}
			// Blank input leaves the description as it was, or null on a row just reset above.
			if(descrizioneLocalita != null && !descrizioneLocalita.trim().isEmpty())
				righe.get(riga).descrizioneLocalita = descrizioneLocalita.trim();
		}
		// Recomputes the repeated names over all rows using exact, case-sensitive comparison.
		Set<String> gestite = new HashSet<>();
		setLocalitaRipetute = new HashSet<>();
		for(RigaModello rigaModello : righe)
		{
			if(rigaModello.descrizioneLocalita != null && !rigaModello.descrizioneLocalita.trim().isEmpty())
			{
				if(gestite.contains(rigaModello.descrizioneLocalita))
					setLocalitaRipetute.add(rigaModello.descrizioneLocalita);
				gestite.add(rigaModello.descrizioneLocalita);
			}
		}
		// From here on the method runs only for a name known to the network, filling the
		// remembered values from the stored locality and copying them into cells still empty.
		if(mappaDescrizioneLocalita == null) return;
		if(!mappaDescrizioneLocalita.containsKey(descrizioneLocalita.trim())) return;
		int idLocalita = mappaDescrizioneLocalita.get(descrizioneLocalita.trim());
		String gefComplia = "";
		String gestore = "";
		String latitudine = "";
		String longitudine = "";
		// A failed lookup is ignored and leaves gefComplia "", which then clears the type cell
		// below if it was empty.
		try
		{
			gefComplia = interfacciaOrario.getRete().getLocalita().get(idLocalita).getTipo().getDescrizione(tipoCodice);
			righe.get(riga).tipoDiLocalitaMem = gefComplia;
		}
		catch(Exception e)
		{
		}
		DatiLocalita localita = interfacciaOrario.getRete().getLocalita().get(idLocalita);
		RigaModello rigaModello = righe.get(riga);
		if(localita != null)
		{
			try
			{
				gestore = 
					interfacciaOrario.getAnagrafica().getGestori().getDescriptions(localita.idGestore).get(tipoCodice.getID());
				if(gestore != null && !gestore.isEmpty())
					rigaModello.gestoreMem = gestore;
			}
			catch(Exception e)
			{
				
			}
			// An unknown coordinate becomes "", which setLatitudine and setLongitudine turn into
			// null after the parse fails.
			latitudine += localita.latitudine != null ? localita.latitudine : "";
			rigaModello.latitudineMem = localita.latitudine;
			longitudine += localita.longitudine != null ? localita.longitudine : "";
			rigaModello.longitudineMem = localita.longitudine; 
		}
		// Only cells the user has not filled are taken from the network.
		if(rigaModello.tipoDiLocalita == null)
			setTipoDiLocalita(riga, gefComplia);
		if(rigaModello.gestore == null)
			setGestore(riga, gestore);
		if(rigaModello.latitudine == null)
			setLatitudine(riga, latitudine);
		if(rigaModello.longitudine == null)
			setLongitudine(riga, longitudine);
		// For a later row whose previous row is a known locality with no arc type, the arcs
		// between the two localities supply a progressive and an arc type.
		if(riga > 0)
		{
			RigaModello rigaModelloPrecedente = righe.get(riga - 1);
			if	(	rigaModelloPrecedente != null &&
					rigaModelloPrecedente.descrizioneLocalita != null &&
					rigaModelloPrecedente.tipoDiArco == null &&
					mappaDescrizioneLocalita.containsKey(rigaModelloPrecedente.descrizioneLocalita.trim())	)
			{
				List<DatiArco> listaArchi = 
					getArchiTraLocalita(
						mappaDescrizioneLocalita.get(rigaModelloPrecedente.descrizioneLocalita.trim()),
						idLocalita
					);
				int progressiva = 0;
				int quanti = 0;
				String tipoArco = null;
				for(DatiArco arco : listaArchi)
				{
					int lunghezza = arco.lunghezza;
					// Averages previous progressive plus length over arcs with positive length:
					// previous 1000 and arcs of 400 and 600 give (1400 + 1600) / 2 = 1500.
					if(rigaModelloPrecedente.progressiva != null && lunghezza > 0)
					{
						progressiva += rigaModelloPrecedente.progressiva + lunghezza;
						quanti++;
					}
					IDatiTipoDiArco tipoDiArco = arco.getTipo();
					// The arc type comes only from arcs without idLinea; if they disagree tipoArco
					// becomes "" and no type is set.
					if(tipoDiArco == null || arco.idLinea != null) continue;
					if(tipoArco == null)
						tipoArco = tipoDiArco.getDescrizione(tipoCodice);
					else if(!tipoDiArco.getDescrizione(tipoCodice).equals(tipoArco))
						tipoArco = "";
				}
				// A total of zero or less leaves the progressive as it was.
				if(progressiva > 0)
					setProgressiva(riga, "" + progressiva / quanti);
				if(tipoArco != null && !tipoArco.equals(""))
					setTipoDiArco(riga - 1, tipoArco);
			}
		}
		else
		{
			// The first row gets progressive 0 only when it has none yet.
			Integer progressiva = 0;
			RigaModello primaRiga = righe.get(riga);
			if(	primaRiga != null &&
				primaRiga.progressiva != null)
				progressiva = null;
			if(progressiva != null)
			{
				setProgressiva(riga, progressiva.toString());
			}
		}
	}
	
	/**
	 * Scans every arc of the network for the exact origin and destination pair; null ids throw at
	 * intValue().
	 */
	private List<DatiArco> getArchiTraLocalita(Integer idLocalitaProvenienza,
			Integer idLocalitaDestinazione)
	{
		List<DatiArco> listaArchi = new LinkedList<>();
		Map<Integer,DatiArco> mapArchi = interfacciaOrario.getRete().getArchi();
		for(Integer idArco : mapArchi.keySet())
		{
			DatiArco arco = mapArchi.get(idArco);
			if (arco != null &&
				arco.idLocalitaProvenienza == idLocalitaProvenienza.intValue() &&
				arco.idLocalitaDestinazione == idLocalitaDestinazione.intValue())
			{
				listaArchi.add(arco);
			}
		}
		return listaArchi;
	}
	
	/**
	 * Records the row's description as modified even when the new type equals the old one.
	 */
	void setTipoDiLocalita(int riga, String tipoDiLocalita)
	{
		if(riga < righe.size())
		{
			RigaModello rigaModello = righe.get(riga);
			rigaModello.tipoDiLocalita = tipoDiLocalita;
			if	(	rigaModello.descrizioneLocalita != null &&
					!rigaModello.descrizioneLocalita.trim().isEmpty()	)
			{
				localitaConTipiLocalitaModificati.add(rigaModello.descrizioneLocalita);
			}
		}
	}
	
	/**
	 * Empty, null or non-numeric text clears the progressive, since Integer.parseInt throws
	 * NumberFormatException for all of them.
	 */
	void setProgressiva(int riga, String progressiva)
	{
		if(riga < righe.size())
		{
			try
			{
				righe.get(riga).progressiva = Integer.parseInt(progressiva);
			}
			catch(NumberFormatException e)
			{
				righe.get(riga).progressiva = null;
			}
		}
	}
	
	/**
	 * Same parsing rule as setProgressiva, applied to the progressive change.
	 */
	void setCambioProgressiva(int riga, String nuovaProgressiva)
	{
		if(riga < righe.size())
		{
			try
			{
				righe.get(riga).nuovaProgressiva = Integer.parseInt(nuovaProgressiva);
			}
			catch(NumberFormatException e)
			{
				righe.get(riga).nuovaProgressiva = null;
			}
		}
	}
	
	void setTipoDiArco(int riga, String tipoDiArco)
	{
		if(riga < righe.size()) righe.get(riga).tipoDiArco = tipoDiArco;
	}
	
	void setGestore(int riga, String gestore)
	{
		if(riga < righe.size()) righe.get(riga).gestore = gestore;
	}
	
	/**
	 * The explicit null check is needed because Double.parseDouble(null) throws
	 * NullPointerException, which the catch would not handle.
	 */
	void setLatitudine(int riga, String latitudine)
	{
		if(riga < righe.size())
		{
			try
			{
				righe.get(riga).latitudine = (latitudine == null ? null : Double.parseDouble(latitudine));
			}
			catch(NumberFormatException e)
			{
				righe.get(riga).latitudine = null;
			}
		}
	}
	
	void setLongitudine(int riga, String longitudine)
	{
		if(riga < righe.size())
		{
			try
			{
				righe.get(riga).longitudine = (longitudine == null ? null : Double.parseDouble(longitudine));
			}
			catch(NumberFormatException e)
			{
				righe.get(riga).longitudine = null;
			}
		}
	}
	
	/**
	 * Builds the list once, sorted ignoring case; names differing only in case collapse to the
	 * first one added.
	 */
	List<String> elencaGestori()
	{
		if(listaGestori == null)
		{
			listaGestori = new LinkedList<>();
			TreeSet<String> ordinateperdescrizione = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
			ordinateperdescrizione.addAll(gestori.getDescrizioni(tipoCodice));
			listaGestori.addAll(ordinateperdescrizione);
		}
		return listaGestori;
	}
	
	/**
	 * Lists the registry's locality type descriptions under the current code type, sorted ignoring
	 * case, skipping types without one.
	 */
	List<String> elencaTipiDiLocalita()
	{
		if(listaTipiDiLocalita == null)
		{
			listaTipiDiLocalita = new LinkedList<>();
			TreeSet<String> ordinateperdescrizione = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
			for(IDatiTipoDiLocalita tdl : interfacciaOrario.getAnagrafica().getTipiDiLocalita().getAll())
			{
				String descrizione = tdl.getDescrizione(tipoCodice);
				if(descrizione != null) ordinateperdescrizione.add(descrizione);
			}
			listaTipiDiLocalita.addAll(ordinateperdescrizione);
		}
		return listaTipiDiLocalita;
	}
	
	/**
	 * Reads arc types from configurazione(), a different source from the one
	 * mapDescrizioneTipoDiArco is built from in caricaLinea.
	 */
	List<String> elencaTipiDiArco()
	{
		if(listaTipiDiArco == null)
		{
			listaTipiDiArco = new LinkedList<>();
			TreeSet<String> ordinateperdescrizione = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
			for(DatiTipoDiArco tda : interfacciaOrario.configurazione().getTipiDiArco().getElementi())
			{
				String descrizione = tda.getDescrizione(tipoCodice);
				if(descrizione != null) ordinateperdescrizione.add(descrizione);
			}
			listaTipiDiArco.addAll(ordinateperdescrizione);
		}
		return listaTipiDiArco;
	}

	/**
	 * Descriptions in row order, skipping rows without one; duplicates stay.
	 */
	protected LinkedList<String> getListaDescrizioniLocalita()
	{
		LinkedList<String> listaDescrizioni = new LinkedList<>();
		for(RigaModello rigaModello : righe)
			if(rigaModello.descrizioneLocalita != null)
				listaDescrizioni.add(rigaModello.descrizioneLocalita);
		return listaDescrizioni;
	}
	
	/**
	 * For each description, the first row carrying it is turned into a locality: an existing
	 * network locality with that name under the current code type is used, otherwise a new
	 * DatiLocalita(true) with the first station load factor. Type, manager, coordinates and name
	 * then come from the row; descriptions matching no row are skipped.
	 */
	protected LinkedList<DatiLocalita> getListaDatiLocalitaDaDescrizioni
		(LinkedList<String> listaDescrizioni)
	{
		LinkedList<DatiLocalita> listaLocalita = new LinkedList<>();
		for(String descrizione : listaDescrizioni)
			for(RigaModello rigaModello : righe)
				if(descrizione.equals(rigaModello.descrizioneLocalita))
				{
					DatiLocalita localita = null;
					for(Integer idLocalita : interfacciaOrario.getRete()
							.getLocalita().keySet())
					{
						if	(descrizione.equals(
								interfacciaOrario.getRete().getDescrizioneLocalita
								(
									idLocalita,
									tipoCodice.getID()				
								)						)	)
						{
							localita = interfacciaOrario.getRete()
									.getLocalita().get(idLocalita);
							break;
						}
							
					}
					if(localita == null)
					{
						localita = 
							new DatiLocalita
							(
								true
							);
						// Needs at least one station load factor in the registry, or get(0)
						// throws.
						localita.setStationLoadFactor(
							interfacciaOrario.getAnagrafica().getStationLoadFactors().getElenco().get(0));
					}
					localita.setTipo(getTipoDiLocalitaDaRiga(rigaModello));
					localita.idGestore = getIdGestoreDaRiga(rigaModello);
					localita.latitudine = rigaModello.latitudine;
					localita.longitudine = rigaModello.longitudine;
					localita.mappaDescrizioni.put(tipoCodice.getID(), descrizione);
					listaLocalita.add(localita);
					break;
				}
		return listaLocalita;
	}
	
	/**
	 * Null when the row has no type or one not in the map.
	 */
	IDatiTipoDiLocalita getTipoDiLocalitaDaRiga(RigaModello rigaModello)
	{
		return mapDescrizioneTipoDiLocalita.get(rigaModello.tipoDiLocalita);
	}
	
	int getIdGestoreDaRiga(RigaModello rigaModello)
	{
		return gestori.getIdByDescrizione
		(
			tipoCodice.getID(),
			rigaModello.gestore
		);
	}
	
	/**
	 * Drops and rebuilds the three cached lists so later lookups see current registry and
	 * configuration data.
	 */
	void aggiornaListeDati()
	{
		listaGestori = null;
		listaTipiDiArco = null;
		listaTipiDiLocalita = null;
		elencaGestori();
		elencaTipiDiArco();
		elencaTipiDiLocalita();
	}
	
	/**
	 * Names on more than one row, found with exact comparison and returned sorted ignoring case.
	 */
	TreeSet<String> getLocalitaRipetute()
	{
		TreeSet<String> ls = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
		Set<String> gestite = new HashSet<>();
		for(RigaModello rigaModello : righe)
		{
			if(rigaModello.descrizioneLocalita == null) continue;
			if(gestite.contains(rigaModello.descrizioneLocalita))
				ls.add(rigaModello.descrizioneLocalita);
			gestite.add(rigaModello.descrizioneLocalita);
		}
		return ls;
	}
	
	/**
	 * True as soon as one row lacks a progressive; an empty table gives false.
	 */
	boolean isProgressiveMancanti()
	{
		for(RigaModello rigaModello : righe) if(rigaModello.progressiva == null) return true;
		return false;
	}
	
	TreeSet<String> getLocalitaSenzaTipoDiLocalita()
	{
		TreeSet<String> ls = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
		String tipoDiLocalita;
		for(RigaModello rigaModello : righe)
		{
			if(rigaModello.descrizioneLocalita == null) continue;
			tipoDiLocalita = rigaModello.tipoDiLocalita;
			if(tipoDiLocalita == null || tipoDiLocalita.trim().isEmpty())
				ls.add(rigaModello.descrizioneLocalita);
		}
		return ls;
	}
	
	/**
	 * The last row is never reported, because hasNext() is false when it is reached.
	 */
	TreeSet<String> getLocalitaSenzaTipoDiArco()
	{
		TreeSet<String> ls = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
		String tipoDiArco;
		Iterator<RigaModello> iteratore = righe.iterator();
		while(iteratore.hasNext())
		{
			RigaModello rigaModello = iteratore.next();
			if(rigaModello.descrizioneLocalita == null) continue;
			if(iteratore.hasNext())
			{
				tipoDiArco = rigaModello.tipoDiArco;
				if(tipoDiArco == null || tipoDiArco.trim().isEmpty())
					ls.add(rigaModello.descrizioneLocalita);
			}
		}
		return ls;
	}
	
	TreeSet<String> getLocalitaSenzaGestore()
	{
		TreeSet<String> ls = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
		String gestore;
		for(RigaModello rigaModello : righe)
		{
			if(rigaModello.descrizioneLocalita == null) continue;
			gestore = rigaModello.gestore;
			if(	gestore == null ||
				gestore.trim().isEmpty()	)
			{
				ls.add(rigaModello.descrizioneLocalita);
			}
		}
		return ls;
	}
	
	/**
	 * Needs a non-empty table and, when the first row has a description, a type description found
	 * in mapDescrizioneTipoDiLocalita, or a NullPointerException follows.
	 */
	boolean isPrimaLocalitaStaJun()
	{
		RigaModello primaRiga = righe.get(0);
		if(primaRiga.descrizioneLocalita == null) return false;
		IDatiTipoDiLocalita tipoDiLocalitaPrimaRiga = 
				mapDescrizioneTipoDiLocalita.get(primaRiga.tipoDiLocalita);
		return	tipoDiLocalitaPrimaRiga.isStazione() ||
				tipoDiLocalitaPrimaRiga.isBivio();
	}
	
	/**
	 * Same check as isPrimaLocalitaStaJun on the last row, with the same preconditions.
	 */
	boolean isUltimaLocalitaStaJun()
	{
		RigaModello primaRiga = righe.get(righe.size() - 1);
		if(primaRiga.descrizioneLocalita == null) return false;
		IDatiTipoDiLocalita tipoDiLocalitaUltimaRiga = 
				mapDescrizioneTipoDiLocalita.get(primaRiga.tipoDiLocalita);
		return	tipoDiLocalitaUltimaRiga.isStazione() ||
				tipoDiLocalitaUltimaRiga.isBivio();
	}
	
	/**
	 * Reports rows with exactly one of the two coordinates set; rows with both or neither pass.
	 */
	TreeSet<String> getLocalitaConCoordinateErrate()
	{
		TreeSet<String> ls = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
		for(RigaModello rigaModello : righe)
		{
			if(rigaModello.descrizioneLocalita == null) continue;
			Double latitudine = rigaModello.latitudine;
			Double longitudine = rigaModello.longitudine;
			if	((latitudine == null && longitudine != null) || (latitudine != null && longitudine == null))
				ls.add(rigaModello.descrizioneLocalita);
		}
		return ls;
	}
	
	/**
	 * Each step compares the previous row's effective value (its change if set, else its
	 * progressive) with the current progressive; the first pair after the start or after a change
	 * fixes the direction. Example: 0, 500, 900 changing to 100, then 300 is valid. Every row must
	 * have a progressive, so call this after isProgressiveMancanti returns false.
	 */
	boolean isProgressiveValide()
	{
		RigaModello precedente = null;
		Boolean kmCrescente = null;
		for(RigaModello rigaModello : righe)
		{
			if(precedente != null && kmCrescente == null)
				kmCrescente = (precedente.nuovaProgressiva == null ? precedente.progressiva : precedente.nuovaProgressiva) < rigaModello.progressiva;
			if(kmCrescente != null)
			{
				if	(kmCrescente && (precedente.nuovaProgressiva == null ? precedente.progressiva : precedente.nuovaProgressiva) >= rigaModello.progressiva)
					return false;
				if	(!kmCrescente && (precedente.nuovaProgressiva == null ? precedente.progressiva : precedente.nuovaProgressiva) <= rigaModello.progressiva)
					return false;
			}
			if(rigaModello.nuovaProgressiva != null)
				kmCrescente = null;
			precedente = rigaModello;
		}
		return true;
	}
	
	/**
	 * Removes the highest index first so lower indexes stay valid: {1, 3} removes row 3 then row
	 * 1. Indexes past the end are ignored; negative ones throw.
	 */
	void eliminaRighe(Collection<Integer> righe)
	{
		TreeSet<Integer> ordinate = new TreeSet<>();
		for(Integer i : righe)
			if(i < this.righe.size())
				ordinate.add(i);
		for(Integer i : ordinate.descendingSet()) this.righe.remove((int)i);
	}
	
	void eliminaRiga(int riga)
	{
		if(riga < 0 || riga >= righe.size()) return;
		righe.remove(riga);
	}
	
	/**
	 * Sorts only the chosen rows by progressive, ascending when unoallaroma is true and descending
	 * otherwise, and writes them back into the same positions: positions {2, 4, 5} holding 30,
	 * none, 10 become 10, 30, none.
	 */
	void riordina(TreeSet<Integer> righeDaRiordinare, boolean unoallaroma)
	{
		List<Integer> listaRighe = new LinkedList<>(righeDaRiordinare);
		LinkedList<RigaModello> listaRigheModello = new LinkedList<>();
		// Every chosen row is kept: rows with the same progressive keep their order, and rows
		// without one go last.
		for(Integer i : listaRighe)
		{
			RigaModello rigaModello = righe.get(i);
			listaRigheModello.add(rigaModello);
		}
		listaRigheModello.sort(Comparator.comparing((RigaModello r) -> r.progressiva, Comparator.nullsLast(unoallaroma ? Comparator.<Integer>naturalOrder() : Comparator.<Integer>reverseOrder())));
		for(int i = 0; i < listaRigheModello.size(); i++)
		{
			righe.set(listaRighe.get(i), listaRigheModello.get(i));
		}
	}
	
	/**
	 * The empty line at index getSize() counts as valid; otherwise a set progressive is enough, as
	 * getProgressiva always yields parseable text.
	 */
	boolean isProgressivaValida(int riga)
	{
		if(riga == getSize()) return true;
		String s = getProgressiva(riga);
		if(s.isEmpty()) return false;
		try
		{
			Integer.valueOf(Integer.parseInt(s));
			return true;
		}
		catch(Exception e)
		{
			return false;
		}
	}
	
	/**
	 * Adds quanto to both the progressive and the change of each chosen row: quanto -100 turns
	 * 1500 into 1400; unset values stay null.
	 */
	void shift(TreeSet<Integer> righe, int quanto)
	{
		for(Integer riga : righe)
		{
			RigaModello rigaModello = this.righe.get(riga);
			if(rigaModello.progressiva != null)
				rigaModello.progressiva = rigaModello.progressiva + quanto;
			if(rigaModello.nuovaProgressiva != null)
				rigaModello.nuovaProgressiva = rigaModello.nuovaProgressiva + quanto;
		}
	}
	
	/**
	 * Drops every row for which RigaModello.isEmpty() is true, closing the gaps.
	 */
	void comprimiRighe()
	{
		for (Iterator<RigaModello> iteratore = righe.iterator(); iteratore.hasNext();)
		{
			RigaModello rigaModello = iteratore.next();
			if(rigaModello.isEmpty())
				iteratore.remove();
		}
	}

	/**
	 * Reflects the names found repeated at the last setDescrizioneLocalita call, compared exactly.
	 */
	boolean isDescrizioneLocalitaDuplicata(String localita)
	{
		return setLocalitaRipetute.contains(localita);
	}
	
	/**
	 * Writes the remembered values back through the setters, so the type also marks the
	 * description as modified and the numbers go through text and back.
	 */
	void ripristinaDatiMemorizzatiRiga(int riga)
	{
		if(riga < 0 || riga >= righe.size()) return;
		RigaModello rigaModello = righe.get(riga);
		setGestore(riga, rigaModello.gestoreMem);
		setTipoDiLocalita(riga, rigaModello.tipoDiLocalitaMem);
		setLatitudine(riga, rigaModello.latitudineMem == null ? null : rigaModello.latitudineMem.toString());
		setLongitudine(riga, rigaModello.longitudineMem == null ? null : rigaModello.longitudineMem.toString());
		setProgressiva(riga, rigaModello.progressivaMem == null ? null : rigaModello.progressivaMem.toString());
		setCambioProgressiva(riga, rigaModello.nuovaProgressivaMem == null ? null : rigaModello.nuovaProgressivaMem.toString());
		setTipoDiArco(riga, rigaModello.tipoDiArcoMem);
	}

	/**
	 * Stores the current locality values (manager, type, coordinates) as the remembered ones.
	 */
	void setMemStazioni(int i)
	{
		RigaModello rigaModello = righe.get(i);
		rigaModello.gestoreMem = rigaModello.gestore;
		rigaModello.tipoDiLocalitaMem = rigaModello.tipoDiLocalita;
		rigaModello.latitudineMem = rigaModello.latitudine;
		rigaModello.longitudineMem = rigaModello.longitudine;
	}
	
	/**
	 * Stores the current arc values (progressive, change, arc type) as the remembered ones; with
	 * setMemStazioni it covers every value ripristinaDatiMemorizzatiRiga restores.
	 */
	void setMemArchi(int i)
	{
		RigaModello rigaModello = righe.get(i);
		rigaModello.progressivaMem = rigaModello.progressiva;
		rigaModello.nuovaProgressivaMem = rigaModello.nuovaProgressiva;
		rigaModello.tipoDiArcoMem = rigaModello.tipoDiArco;
	}
}
