/*
 * Builds and caches the micro-level occupation steps (ElementoBlocco) and trace points
 * (ElementoPunto) that the graphic timetable draws for a set of train families and single trains.
 * calcolaOccupazioniMicro either opens the Trilogy management frame or runs Trilogy directly.
 * useTrilogy then writes stop-pattern input files through ExportUtils2 and waits for the results,
 * which arrive in trilogyDone or trilogyFailed. trilogyDone hands an ImportUtils reader to
 * setDati, which converts each corridor's reservation rows into steps and traces shifted onto the
 * timetable's own times. getGradiniMicro and getTracceMicro filter those cached lists to a time
 * window, adding copies moved by whole days. dataRefreshed drops the cached import when shared
 * data, infrastructure or a stop pattern changes, so setImpostazioni only rebuilds from an import
 * that is still valid.
 */
package com.cymelia.micro;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.ParserLogFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.micro.distribuzioni.TrenissimoExportMessage;
import com.cymelia.orarioGrafico.ControlloOrarioGrafico;
import com.cymelia.orarioGrafico.ElementoBlocco;
import com.cymelia.orarioGrafico.ElementoPunto;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TipoPassaggio;

import java.io.IOException;
import java.nio.file.WatchService;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import javax.xml.transform.TransformerConfigurationException;

import org.xml.sax.SAXException;

public class CalcoloOccupazioniMicro implements AscoltatoreDati, TrilogyAwaiter, TrilogyManagementCallback
{
	/**
	 * Localized texts for dialogs. The constructor loads them and ends the process when the bundle
	 * is missing or its VersioneProgramma entry differs from TrenoMain.versioneProgramma.
	 */
	private ResourceBundle testi;

	private final TrenoBase trenoBase;
	private final InterfacciaOrario io;
	/**
	 * Owning graphic timetable control: it is disabled while Trilogy works, hosts every dialog, is
	 * asked to carica() after a clean import, and supplies the inverse-arc map used for single
	 * trains.
	 */
	private final ControlloOrarioGrafico parent;
	/**
	 * spessoreLinea is copied into every trace as its size; giornata shifts every computed time by
	 * giornata * 86400 seconds and marks the reference day of each step.
	 */
	private int spessoreLinea, giornata;
	/**
	 * When true, both ends of each step are moved by getAllungamentoDaTempo; when false the
	 * extensions are zero.
	 */
	private boolean gradiniAllungati;

	/**
	 * Families and single trains whose occupations are exported, imported and drawn; every loop in
	 * the class walks these two sets.
	 */
	private final Set<Integer> famigliePresenti;
	private final HashSet<TrenoRiferimento> treniPresenti;

	private final IDatiTipoCodice tipoCodice;
	private ParserLogFrame logFrame;

	/**
	 * Lazy index from arc UUID to arc, built on the first getIdArcoDaUUID call and reused
	 * afterwards.
	 */
	private HashMap<String, DatiArco> mapArchiUUID = null;
	/**
	 * Snapshot, per family, of the route passages that are not transits; it is filled only in the
	 * constructor and dataRefreshed compares the current pattern against it.
	 */
	private final HashMap<Integer, HashSet<Integer>> mapStopPattern;
	/**
	 * Same stop-pattern snapshot, keyed by single train instead of family.
	 */
	private final HashMap<TrenoRiferimento, HashSet<Integer>> mapStopPatternTreniSingoli;
	/**
	 * Cached results read by getGradiniMicro and getTracceMicro; dataRefreshed sets them to null,
	 * which makes the next setImpostazioni rebuild them.
	 */
	private List<ElementoBlocco> gradini;
	private List<ElementoPunto> tracce;
	/**
	 * Reader of the last Trilogy output. Null means no import exists or the import was
	 * invalidated; setImpostazioni then rebuilds empty lists.
	 */
	private ImportUtils importUtils;
	/**
	 * Names of families that contain at least one partially suppressible train whose route length
	 * differs from the family route; rebuilt by useTrilogy and reported by trilogyDone.
	 */
	private List<String> listNomiFamiglieConCorseTagliate;
	
	/**
	 * Loads the texts, registers this object with TimetableFactory to obtain the timetable
	 * interface, and snapshots the stop patterns that dataRefreshed later compares against.
	 */
	public CalcoloOccupazioniMicro(ControlloOrarioGrafico parent, TrenoBase trenoBase, HashSet<Integer> famigliePresenti,
			HashSet<TrenoRiferimento> treniPresenti, int spessoreLinea, IDatiTipoCodice tipoCodice, int giornata, boolean gradiniAllungati)
	{
		// The bundle must load and carry the same VersioneProgramma as the running program;
		// otherwise System.exit(0) ends the process before any field is set.
		try
		{
			// Carico il testo della finestra in italiano oppure in inglese
			testi = ResourceBundle.getBundle("com.cymelia.micro.testi", TrenoMain.lingua);
			
			//controllo versione programma
			if(!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma))
			{
				System.exit(0);
			}
		}
		catch (MissingResourceException e)
		{
			System.exit(0);
		}
		
		this.parent = parent;
		// TimetableFactory receives this object as its data listener; close() undoes the
		// registration through TimetableFactory.release(this).
		this.io = TimetableFactory.getInstance(trenoBase, this);
		this.trenoBase = trenoBase;
		this.spessoreLinea = spessoreLinea;
		this.giornata = giornata;
		this.gradiniAllungati = gradiniAllungati;
		this.famigliePresenti = famigliePresenti;
		this.treniPresenti = treniPresenti;
		this.tipoCodice = tipoCodice;
		this.importUtils = null;
		this.mapArchiUUID = null;

		// A passage is recorded when it is not a transit; e.g. a route of stop, transit, stop at
		// passages 1, 2, 3 gives {1, 3}.
		this.mapStopPattern = new HashMap<Integer, HashSet<Integer>>();
		for (int idFamiglia : famigliePresenti)
		{
			List<DatiFamigliaPercorsoLocalita> localitaFamiglia = io.getFamiglie().getPercorsoFamiglia(idFamiglia);
			HashSet<Integer> s = new HashSet<Integer>();
			for (DatiFamigliaPercorsoLocalita dfpl : localitaFamiglia)
				if (!dfpl.tipoPassaggio.isTransito())
					s.add(dfpl.passaggio);
			mapStopPattern.put(idFamiglia, s);
		}

		// Single trains use their own route with the same non-transit rule.
		this.mapStopPatternTreniSingoli = new HashMap<TrenoRiferimento, HashSet<Integer>>();
		for (TrenoRiferimento ID : treniPresenti)
		{
			LinkedList<DatiPercorsoLocalita> localitaTreno = io.getTreni().getPercorsoTreno(ID);
			HashSet<Integer> s = new HashSet<Integer>();
			for (DatiPercorsoLocalita dfpl : localitaTreno)
				if (!dfpl.tipoPassaggio.isTransito())
					s.add(dfpl.passaggio);
			mapStopPatternTreniSingoli.put(ID, s);
		}
	}
	
	/**
	 * Two paths: when Trilogy is not yet running, the management frame opens with this object as
	 * its callback; otherwise Trilogy is run here and the export starts at once.
	 */
	public void calcolaOccupazioniMicro()
	{
		if (!TrilogyManager.isRunning())
		{
			// The parent stays disabled until abortUsingTrilogy, an error path of useTrilogy,
			// trilogyDone or trilogyFailed re-enables it.
			parent.setEnabled(false);
			TrilogyManagementFrame trilogyManager = new TrilogyManagementFrame(trenoBase, this);
			trilogyManager.setVisible(true);
		}
		else
		{
			// A failure here shows its message and returns before anything is exported; the parent
			// was not disabled on this path.
			try
			{
				TrilogyManager.run(trenoBase);
			}
			catch (TrilogyException e)
			{
				e.printStackTrace(System.out);
				Dialogs.showMessageWithType(parent, e.getMessage(), testi.getString("CalcoloOccupazioniMicro.error"), Dialogs.ERROR_MESSAGE_TYPE);
				return;
			}
			useTrilogy();
		}
	}

	/**
	 * Called when the user gives up on starting Trilogy; it only restores the parent.
	 */
	@Override
	public void abortUsingTrilogy()
	{
		parent.setEnabled(true);
	}

	/**
	 * Runs Trilogy, writes one input file per family direction and per single train, then hands
	 * the collected file handles to TrilogyManager.waitForFiles; the results come back
	 * asynchronously.
	 */
	@Override
	public void useTrilogy()
	{
		try
		{
			TrilogyManager.run(trenoBase);
			// Reset on every run so that trilogyDone reports only the families found in this
			// export.
			listNomiFamiglieConCorseTagliate = new ArrayList<>();
			// The watch service is obtained before any input file is written, and it is passed to
			// waitForFiles together with the files to watch.
			WatchService watchService = TrilogyManager.createWatchKey();
			DatiPrestazioneMicro datiPrestazioneMicro = new DatiPrestazioneMicro();
			// Any previous log frame is closed so that messages from this run start in a fresh
			// window; writeLog creates a new one on the first message.
			if (logFrame != null)
			{
				logFrame.close();
				logFrame = null;
			}
			
			// Export messages are routed to writeLog, which opens the log frame on demand.
			ExportUtils2 exportUtils = new ExportUtils2(TrilogyManager.getCurrentInputFolder(), io, tipoCodice, this::writeLog);
			Set filesToWatch = new HashSet<>(); 
			try
			{
				for(int ID : famigliePresenti)
				{
					// A direction file is written only when the family has trains in that
					// direction, and setDati uses the same counts to decide which directions to
					// import.
					if (io.getFamiglie().getNumeroTreniNormali(ID) > 0)
						filesToWatch.add(exportUtils.scriviFilePatternFermataNormale(ID, datiPrestazioneMicro));

					if (io.getFamiglie().getNumeroTreniInversi(ID) > 0)
						filesToWatch.add(exportUtils.scriviFilePatternFermataInverso(ID, datiPrestazioneMicro));
					
					//se una famiglia e' considerata parzialmente sopprimibile controllo se tutti i treni di quella famiglia e' cosi'
					for (TrenoRiferimento trenoRiferimento : io.getFamiglie().getTreniFamiglia(ID))
					{
						// The first partially suppressible train whose route has a different
						// number of locations than the family route adds the family name, and the
						// break stops a second add for the same family.
						if (io.getTreni().isParzialmenteSopprimibile(trenoRiferimento))
						{
							if (io.getTreni().getPercorsoTreno(trenoRiferimento).size() != io.getFamiglie().getPercorsoFamiglia(ID).size())
							{
								listNomiFamiglieConCorseTagliate.add(io.getFamiglie().getNomeFamiglia(ID));
								break;
							}
						}
					}
				}
					
				// Single trains are exported only in normal direction, matching
				// calcolaGradiniTrenoDiretta and calcolaTracceTreno on import.
				for(TrenoRiferimento ID : treniPresenti)
					filesToWatch.add(exportUtils.scriviFilePatternFermataNormale(ID, datiPrestazioneMicro));
				
			}
			catch(IOException e)
			{
				e.printStackTrace();
				Dialogs.showMessageWithType(parent, testi.getString("CalcoloOccupazioniMicro.eccezione"), testi.getString("CalcoloOccupazioniMicro.error"), Dialogs.ERROR_MESSAGE_TYPE);
				parent.setEnabled(true);
				return;
			}
			// This object is the TrilogyAwaiter, so completion arrives in trilogyDone and failure
			// in trilogyFailed.
			TrilogyManager.waitForFiles(watchService, filesToWatch, this);
		}
		catch (TrilogyException e)
		{
			e.printStackTrace(System.out);
			Dialogs.showMessageWithType(parent, e.getMessage(), testi.getString("CalcoloOccupazioniMicro.error"), Dialogs.ERROR_MESSAGE_TYPE);
			parent.setEnabled(true);
		}
	}
	
	/**
	 * Creates the log frame lazily, reopens it when it has been hidden, and appends the message
	 * under its category.
	 */
	void writeLog(TrenissimoExportMessage message)
	{
		if (logFrame == null)
		{
			logFrame = new ParserLogFrame("Running time calculator messages");
			logFrame.setVisible(true);
		}
		else if (!logFrame.isVisible())
		{
			logFrame.setVisible(true);
		}
		logFrame.logEntry(message.getCategory().toString(), message.getMessage());
	}

	/**
	 * Collects the failed results into one text, imports whatever Trilogy wrote, warns about
	 * families with cut runs, and re-enables the parent whatever happens inside the try.
	 */
	@Override
	public void trilogyDone(List<WatcherResult> results)
	{
		try
		{
			String erroreRTC = null;
			for (WatcherResult watcherResult : results)
			{
				if (watcherResult.isSuccess())
					continue;
				// Joins failures with newlines. With two failures A and B: the first turns null
				// into "" and appends "A: e1", and the second gives "A: e1\nB: e2". erroreRTC
				// stays null when all results succeed.
				erroreRTC = erroreRTC != null ? erroreRTC + "\n" : "";
				erroreRTC += watcherResult.getTrainDescriptor() + ": " + watcherResult.getErrorMessage();
			}
			
			// A fresh ImportUtils reads the same input folder the export wrote into, and setDati
			// keeps it for later rebuilds.
			setDati(new ImportUtils(TrilogyManager.getCurrentInputFolder(), io), erroreRTC);
			
			// Names are sorted and joined with ", ", so ["Z", "A"] becomes "A, Z" in the warning
			// text.
			if (!listNomiFamiglieConCorseTagliate.isEmpty())
			{
				Collections.sort(listNomiFamiglieConCorseTagliate);
				String nomiFammiglie = null;
				for (String s : listNomiFamiglieConCorseTagliate)
				{
					if (nomiFammiglie == null)
						nomiFammiglie = s;
					else
						nomiFammiglie += ", " + s;
				}
				Dialogs.showMessageWithType(parent,
						MessageFormat.format(testi.getString("CalcoloOccupazioniMicro.famiglieConCorseTagliate"), nomiFammiglie),
						testi.getString("CalcoloOccupazioniMicro.warning"), Dialogs.WARNING_MESSAGE_TYPE);
			}
		}
		catch (NullPointerException e)
		{
			// A null pointer anywhere in the import shows a generic message instead of an empty
			// one; other exceptions show their own message.
			Dialogs.showMessageWithType(parent, "Internal error", testi.getString("CalcoloOccupazioniMicro.error"), Dialogs.ERROR_MESSAGE_TYPE);
		}
		catch (Exception e)
		{
			Dialogs.showMessageWithType(parent, e.getMessage(), testi.getString("CalcoloOccupazioniMicro.error"), Dialogs.ERROR_MESSAGE_TYPE);
		}
		// Reached after both success and caught failure, so the parent is re-enabled on every
		// return from this method.
		parent.setEnabled(true);
	}

	/**
	 * A cancelled run is silent; any other failure shows the Trilogy error. Both paths re-enable
	 * the parent.
	 */
	@Override
	public void trilogyFailed(TrilogyException trilogyException)
	{
		if (!trilogyException.isCancelled())
			Dialogs.showMessageWithType(parent, MessageFormat.format(testi.getString("CalcolatoreTempoPercorrenza.erroreRTCMicro"),
					trilogyException.getMessage()), testi.getString("CalcolatoreTempoPercorrenza.errore"), Dialogs.ERROR_MESSAGE_TYPE);
		parent.setEnabled(true);
	}



	//FINE TRILOGY

	public void close()
	{
		// Must be called when this calculator is discarded so the timetable factory stops
		// notifying it.
		TimetableFactory.release(this);
	}

	/**
	 * Stores the reader and rebuilds steps and traces from it. On success it asks the parent to
	 * reload; when erroreRTC is set it shows a warning instead of reloading, even though the lists
	 * were already rebuilt.
	 */
	public void setDati(ImportUtils importUtils, String erroreRTC)
	{
		this.importUtils = importUtils;
		this.gradini = new ArrayList<ElementoBlocco>();
		this.tracce = new ArrayList<ElementoPunto>();

		for (int ID : famigliePresenti)
		{
			//direzione normale
			if (io.getFamiglie().getNumeroTreniNormali(ID) > 0)
			{
				this.gradini.addAll(calcolaGradiniFamigliaDiretta(importUtils, ID));
				this.tracce.addAll(calcolaTracceFamiglia(importUtils, ID, true));
			}
			//direzione inversa
			if (io.getFamiglie().getNumeroTreniInversi(ID) > 0)
			{
				this.gradini.addAll(calcolaGradiniFamigliaInversa(importUtils, ID));
				this.tracce.addAll(calcolaTracceFamiglia(importUtils, ID, false));
			}
		}

		// Single trains are always computed in normal direction and never checked against a
		// family.
		for (TrenoRiferimento riferimento : treniPresenti)
		{
			this.gradini.addAll(calcolaGradiniTrenoDiretta(importUtils, riferimento));
			this.tracce.addAll(calcolaTracceTreno(importUtils, riferimento));
		}
		
		// carica() is skipped when some results failed, so the user sees the warning first.
		if( erroreRTC != null)
			Dialogs.showMessageWithType(parent,  MessageFormat.format(testi.getString("CalcolatoreTempoPercorrenza.erroreRTCMicro"), erroreRTC), 
					testi.getString("CalcolatoreTempoPercorrenza.warning"), Dialogs.WARNING_MESSAGE_TYPE);
		else	
			parent.carica();
	}

	/**
	 * Data-listener hook deciding whether the imported Trilogy output still matches the timetable.
	 */
	@Override
	public void dataRefreshed(FiltroTreni filtro)
	{
		//in questi casi i dati importati non sono piu' validi
		if (filtro.datiComuniModificati || filtro.infrastrutturaModificata)
		{
			// Common data or infrastructure changes invalidate the import outright; the current
			// lists stay until setImpostazioni rebuilds them as empty.
			this.importUtils = null;
			return;
		}

		//controllo se non sono state fatte operazioni di commissioning
		boolean fatteOperazioniDiCommissioning = false;
		// Only families that are both selected and present are rechecked. The lists are cleared
		// first, so the next setImpostazioni rebuilds them even with unchanged settings. The first
		// family whose non-transit set differs from the snapshot counts as a change and stops the
		// scan.
		if (filtro.idSelezionati != null && !Collections.disjoint(filtro.idSelezionati, famigliePresenti))
		{
			//si ricontrollo su ognuno la stesura del tracciato
			this.gradini = null;
			this.tracce = null;
			for (Integer idFamiglia : filtro.idSelezionati) {
				if (!famigliePresenti.contains(idFamiglia))
					continue;
				List<DatiFamigliaPercorsoLocalita> localitaFamiglia = io.getFamiglie().getPercorsoFamiglia(idFamiglia);
				HashSet<Integer> s = new HashSet<Integer>();
				for (DatiFamigliaPercorsoLocalita dfpl : localitaFamiglia)
					if (!dfpl.tipoPassaggio.isTransito())
						s.add(dfpl.passaggio);
				if (!mapStopPattern.get(idFamiglia).equals(s))
				{
					fatteOperazioniDiCommissioning = true;
					break;
				}
			}
		}
		// Single trains are rechecked the same way, but only when no family change has already
		// been found.
		if (!fatteOperazioniDiCommissioning && filtro.treniSelezionati != null && !Collections.disjoint(filtro.treniSelezionati, treniPresenti))
		{
			//si ricontrollo su ognuno la stesura del tracciato
			this.gradini = null;
			this.tracce = null;
			for (TrenoRiferimento trenoRiferimento : filtro.treniSelezionati) {
				if (!treniPresenti.contains(trenoRiferimento))
					continue;
				LinkedList<DatiPercorsoLocalita> localitaTreno = io.getTreni().getPercorsoTreno(trenoRiferimento);
				HashSet<Integer> s = new HashSet<Integer>();
				for (DatiPercorsoLocalita dfpl : localitaTreno)
					if (!dfpl.tipoPassaggio.isTransito())
						s.add(dfpl.passaggio);
				if (!mapStopPatternTreniSingoli.get(trenoRiferimento).equals(s))
				{
					fatteOperazioniDiCommissioning = true;
					break;
				}
			}
		}
		
		// A changed stop pattern drops the import, so rebuilt lists stay empty until a new Trilogy
		// run.
		if (fatteOperazioniDiCommissioning)
		{
			this.importUtils = null;
		}
	}

	/**
	 * Required by the listener interface; there is nothing to update here.
	 */
	@Override
	public void aggiornaBottoneSalva()
	{
	}

	/**
	 * Rebuilds when any of the three settings differs from the stored value or when the lists were
	 * cleared. With no import the lists become empty rather than null.
	 */
	public void setImpostazioni(int spessoreLinea, int giornata, boolean gradiniAllungati)
	{
		// se le impostazioni sono cambiate o i gradini non sono mai stati calcolati, li ricalcolo
		
		if (!(this.spessoreLinea == spessoreLinea && this.giornata == giornata && this.gradiniAllungati == gradiniAllungati) || this.gradini == null)
		{
			// The new settings are stored before the rebuild because the calculation methods read
			// them from the fields.
			this.spessoreLinea = spessoreLinea;
			this.giornata = giornata;
			this.gradiniAllungati = gradiniAllungati;
			gradini = new ArrayList<ElementoBlocco>();
			tracce = new ArrayList<ElementoPunto>();

			if (this.importUtils != null) {
				for (int ID : famigliePresenti) {
					//direzione normale
					if (io.getFamiglie().getNumeroTreniNormali(ID) > 0) {
						gradini.addAll(calcolaGradiniFamigliaDiretta(importUtils, ID));
						tracce.addAll(calcolaTracceFamiglia(importUtils, ID, true));
					}
					//direzione inversa
					if (io.getFamiglie().getNumeroTreniInversi(ID) > 0) {
						gradini.addAll(calcolaGradiniFamigliaInversa(importUtils, ID));
						tracce.addAll(calcolaTracceFamiglia(importUtils, ID, false));
					}
				}

				for (TrenoRiferimento riferimento : treniPresenti) {
					gradini.addAll(calcolaGradiniTrenoDiretta(importUtils, riferimento));
					tracce.addAll(calcolaTracceTreno(importUtils, riferimento));
				}
			}
		}
	}

	/**
	 * Window bounds in seconds. For giornata 1, oraMinima 6 and durata 4 the start is 86400 +
	 * 21600 = 108000 and the end is 108000 + 14400 = 122400.
	 */
	public List<ElementoBlocco> getGradiniMicro(int oraMinima, int durata)
	{
		List<ElementoBlocco> risultato = new ArrayList<ElementoBlocco>();
		final int intervalloInizio = giornata * 86400 + oraMinima * 3600;
		final int intervalloFine = intervalloInizio + durata * 3600;

		// Each cached step contributes itself when visible plus any copies shifted by whole days
		// that fall near the window.
		for (ElementoBlocco blocco : gradini)
		{
			risultato.addAll(getGradiniDaVisualizzare(blocco, intervalloInizio, intervalloFine));
		}
		return risultato;
	}

	/**
	 * Same window arithmetic as getGradiniMicro, applied to the trace points.
	 */
	public List<ElementoPunto> getTracceMicro(int oraMinima, int durata)
	{
		List<ElementoPunto> risultato = new ArrayList<ElementoPunto>();
		final int intervalloInizio = giornata * 86400 + oraMinima * 3600;
		final int intervalloFine = intervalloInizio + durata * 3600;

		for (ElementoPunto punto : tracce)
		{
			risultato.addAll(getTracceDaVisualizzare(punto, intervalloInizio, intervalloFine));
		}
		return risultato;
	}

	/**
	 * ottiene le tracce di tutti i treni di una famiglia che percorrono l'intero percorso della famiglia nella direzione indicata
	 *
	 * @param idFamiglia
	 * @param direzioneNormale
	 */
	private List<ElementoPunto> calcolaTracceFamiglia(ImportUtils importUtils, int idFamiglia, boolean direzioneNormale)
	{
		// Any exception while reading or computing yields an empty list for this family direction,
		// so one bad family does not stop the others.
		try
		{
			List<ElementoPunto> risultato = new ArrayList<ElementoPunto>();
			// The step points are read once per family direction and then cloned for every
			// matching train; "D" and "U" select the normal or inverse route times.
			List<ElementoPunto> listStepFamiglia = importUtils.leggiSteps(idFamiglia, direzioneNormale);
			LinkedList<Integer> passaggiFamiglia = importUtils.leggiPercorso(idFamiglia, direzioneNormale ? "D" : "U");

			// A train is used only when its route has the family's location count and its
			// direction, as judged by isDirezioneNormaleFamiglia, matches the requested one.
			for (TrenoRiferimento ID : io.getFamiglie().getTreniFamiglia(idFamiglia))
				if ((io.getTreni().getPercorsoTreno(ID)).size() == io.getFamiglie().getPercorsoFamiglia(idFamiglia).size() && this.isDirezioneNormaleFamiglia(idFamiglia, ID) == direzioneNormale)
					for (ElementoPunto elementoPunto : listStepFamiglia)
					{
						ElementoPunto clone = new ElementoPunto();
						clone.passaggio = elementoPunto.passaggio;
						clone.colore = elementoPunto.colore;
						clone.dimensione = this.spessoreLinea;
						clone.idArco = elementoPunto.idArco;

						clone.idTreno = ID;
						// Inverse traces mirror the position along the arc, e.g. 0.3 becomes 0.7.
						clone.percentualeArco = direzioneNormale ? elementoPunto.percentualeArco : 1 - elementoPunto.percentualeArco;
						// The computed time is moved to the chosen day and by the train's schedule
						// shift at that moment.
						clone.arcoOra = elementoPunto.arcoOra + this.giornata * 86400 + this.getTraslazioneTrenoDaTempo(ID, elementoPunto.arcoOra, passaggiFamiglia);

						risultato.add(clone);
					}

			return risultato;
		}
		catch (Exception e)
		{
			return new ArrayList<ElementoPunto>();
		}
	}

	/**
	 * Single-train version of calcolaTracceFamiglia: it always uses normal direction, keeps the
	 * position along the arc as read, and returns an empty list on any exception.
	 */
	private List<ElementoPunto> calcolaTracceTreno(ImportUtils importUtils, TrenoRiferimento idTreno)
	{
		try
		{
			List<ElementoPunto> risultato = new ArrayList<ElementoPunto>();
			List<ElementoPunto> listStepTreno = importUtils.leggiSteps(idTreno);
			LinkedList<Integer> passaggiTreno = importUtils.leggiPassaggiNormale(idTreno);

			for (ElementoPunto elementoPunto : listStepTreno)
			{
				ElementoPunto clone = new ElementoPunto();
				clone.passaggio = elementoPunto.passaggio;
				clone.colore = elementoPunto.colore;
				clone.dimensione = this.spessoreLinea;
				clone.idArco = elementoPunto.idArco;
				clone.idTreno = idTreno;
				clone.percentualeArco = elementoPunto.percentualeArco;
				clone.arcoOra = elementoPunto.arcoOra + this.giornata * 86400 + this.getTraslazioneTrenoDaTempo(idTreno, elementoPunto.arcoOra, passaggiTreno);

				risultato.add(clone);
			}

			return risultato;
		}
		catch (Exception e)
		{
			return new ArrayList<ElementoPunto>();
		}
	}

	/**
	 * True only when the train belongs to this family and its route matches the family route
	 * location by location, including passage type. Family trains of equal length that fail the
	 * match are treated as inverse by the step calculations.
	 */
	private boolean isDirezioneNormaleFamiglia(int idFamiglia, TrenoRiferimento ID)
	{
		// A train without a family or from another family is never in normal direction here.
		if (ID.getIDFamiglia() == null || ID.getIDFamiglia() != idFamiglia)
			return false;

		List<DatiFamigliaPercorsoLocalita> listPercorsoFamiglia = io.getFamiglie().getPercorsoFamiglia(idFamiglia);
		List<DatiPercorsoLocalita> listPercorsoTreno = io.getTreni().getPercorsoTreno(ID);

		if (listPercorsoFamiglia.size() != listPercorsoTreno.size())
			return false;

		// Any position with a different location or passage type ends the check with false.
		for (int i = 0; i < listPercorsoFamiglia.size(); i++)
			if (listPercorsoFamiglia.get(i).idLocalita != listPercorsoTreno.get(i).idLocalita || listPercorsoFamiglia.get(i).tipoPassaggio != listPercorsoTreno.get(i).tipoPassaggio)
				return false;

		return true;
	}

	/**
	 * Inverse-direction steps for one family, built from the "U" route. Family list indices are
	 * mirrored as fam.size() - i - 1, so with 5 locations passage 1 reads index 3. The result is
	 * split per arc by getGradiniInversiSuddivisiPerStazione.
	 */
	private List<ElementoBlocco> calcolaGradiniFamigliaInversa(ImportUtils importUtils, int idGruppo)
	{
		List<DatiFamigliaPercorsoLocalita> fam = io.getFamiglie().getPercorsoFamiglia(idGruppo);
		List<ElementoBlocco> gradini = new ArrayList<ElementoBlocco>();

		try
		{
			int maxPassaggio = 0;

			// percorso holds the computed time for each passage; it is indexed by passage - 1 in
			// getTraslazioneTrenoDaTempo.
			LinkedList<Integer> percorso = importUtils.leggiPercorso(idGruppo, "U");
			// ribattute lists the passages where a new reservation group starts; group k (k > 0)
			// starts at ribattute[k - 1] and the first group at passage 1.
			List<Integer> ribattute = importUtils.getPassaggiRibattute(idGruppo, percorso);

			List<List<MicroReservationRow>> reservations = importUtils.leggiReservations(idGruppo, percorso, "U");
			int indiceRibattute = 0;

			for (List<MicroReservationRow> listReservation : reservations)
			{
				// passaggioAttuale is the first passage of the current group, and all progressives
				// of the group are measured from it.
				int passaggioAttuale = (indiceRibattute == 0) ? 1 : ribattute.get(indiceRibattute - 1);

				//per conoscere la progressiva di partenza e quella di arrivo della famiglia nel corridoio
				ProgressivaTrenoCorridoio precedente = null;
				// Each consecutive pair of sorted progressives (precedente, progressiva) bounds
				// one step.
				List<ProgressivaTrenoCorridoio> progressiveCorridoio = getProgressiveDaReservations(idGruppo, listReservation, false, passaggioAttuale);
				if (progressiveCorridoio == null)
				{
					// An end arc that cannot be found on the route discards the whole family,
					// including steps already built from earlier groups.
					System.err.println("Invalid blocking times for inverse train group #" + idGruppo);
					return new ArrayList<ElementoBlocco>();
				}

				// The first progressive only seeds precedente; steps start from the second one.
				for (ProgressivaTrenoCorridoio progressiva : progressiveCorridoio)
				{
					if (precedente != null)
					{
						// Occupation runs from the reservation time to the liberation time at the
						// later progressive; a missing reservation time skips the pair but still
						// advances precedente.
						Integer oraPartenza = getReservationTimeProgressiva(idGruppo, progressiva, listReservation, passaggioAttuale, false);
						Integer oraArrivo = getLiberationTimeProgressiva(idGruppo, progressiva, listReservation, passaggioAttuale, false);
						if (oraPartenza == null || oraArrivo == null)
						{
							precedente = progressiva;
							continue;
						}
						// passaggioA starts at the earlier progressive's passage and is moved
						// forward below while the remaining distance exceeds the current arc.
						int passaggioDa = precedente.getPassaggio(), passaggioA = precedente.getPassaggio();
						int progressivaArco = progressiva.getProgressivaTreno();

						// The corridor progressive is reduced by the arcs between the group start
						// and the earlier passage, leaving the distance measured from the earlier
						// progressive's passage.
						for (int i = passaggioDa - 1; i >= passaggioAttuale; i--)
							progressivaArco -= io.getArchi().getMapArchi().get(fam.get(fam.size() - i - 1).datiFamigliaPercorsoArco.idArcoInverso).lunghezza;

						// Arc lengths are consumed one by one until the remainder fits inside an
						// arc, which makes that passage the step end.
						while (passaggioA + 1 < fam.size() && io.getFamiglie().getPercorsoFamiglia(idGruppo).get(passaggioA - 1).datiFamigliaPercorsoArco != null &&
								progressivaArco > io.getArchi().getMapArchi().get(fam.get(fam.size() - passaggioA - 1).datiFamigliaPercorsoArco.idArco).lunghezza)
						{
							progressivaArco -= io.getArchi().getMapArchi().get(fam.get(fam.size() - passaggioA - 1).datiFamigliaPercorsoArco.idArcoInverso).lunghezza;
							passaggioA++;
						}

						// Steps are generated per train, using only the family trains of full
						// route length that are not in normal direction.
						for (TrenoRiferimento riferimentoTreno : io.getFamiglie().getTreniFamiglia(idGruppo))
						{
							if (io.getTreni().getPercorsoTreno(riferimentoTreno).size() != io.getFamiglie().getPercorsoFamiglia(idGruppo).size() || this.isDirezioneNormaleFamiglia(idGruppo, riferimentoTreno))
								continue;

							// Extensions are computed separately for the start and end times, and
							// only when gradiniAllungati is on.
							int allungamentoDa = gradiniAllungati
									? getAllungamentoDaTempo(riferimentoTreno, percorso, oraPartenza, oraArrivo, progressiva.getProgressivaArco(), passaggioDa, passaggioA, true)
									: 0;
							int allungamentoA = gradiniAllungati
									? getAllungamentoDaTempo(riferimentoTreno, percorso, oraPartenza, oraArrivo, progressiva.getProgressivaArco(), passaggioDa, passaggioA, false)
									: 0;

							//dato che precedente e' dopo corrente come stazione
							//uso la lunghezza dell'arco dall'altra parte come riferimento
							int lunghezza_precedente = 0;
							// Sums the arcs from passaggioDa up to passaggioA - 1, so
							// progressiva_A_Precedente is the end position measured from the start
							// passage.
							for (int i = passaggioDa; i < passaggioA; i++)
							{
								DatiFamigliaPercorsoLocalita inizioArco = fam.get(fam.size() - i - 1);
								lunghezza_precedente += io.getArchi().getMapArchi().get(inizioArco.datiFamigliaPercorsoArco.idArcoInverso).lunghezza;
							}
							int progressiva_A_Precedente = lunghezza_precedente + progressiva.getProgressivaArco();

							ElementoBlocco nuovo = new ElementoBlocco();

							//senza arco di partenza il gradino si tiene solo se la progressiva sull'arco e' zero
							if (fam.get(fam.size() - passaggioDa - 1).datiFamigliaPercorsoArco == null && !(progressiva.getProgressivaArco() == 0))
								continue;

							// The step is anchored on the inverse arc at passaggioA, and the
							// positions are mirrored by subtracting from that arc's length. E.g.
							// arc 900, arc part 700, span 1500, earlier arc part 200 gives Da 200
							// and A 1500.
							nuovo.idArco = fam.get(fam.size() - passaggioA - 1).datiFamigliaPercorsoArco.idArcoInverso;
							nuovo.giornataRef = this.giornata;
							nuovo.colore = this.io.getImpostazioni().getCategorie().getCategoria(io.getFamiglie().getCategoriaFamiglia(idGruppo)).getColore();

							nuovo.passaggio = passaggioA;
							nuovo.idRoute = 0;
							nuovo.idTreno = riferimentoTreno;
							nuovo.progressivaDa = io.getArchi().getMapArchi().get(nuovo.idArco).lunghezza - progressiva.getProgressivaArco();
							nuovo.progressivaA = io.getArchi().getMapArchi().get(nuovo.idArco).lunghezza - progressiva.getProgressivaArco()
									+ (progressiva_A_Precedente) - precedente.getProgressivaArco();
							// The raw Trilogy time is placed on the chosen day, shifted to the
							// train's schedule, and extended when gradiniAllungati is on.
							nuovo.arcoOraDa = oraPartenza + this.giornata * 86400 + this.getTraslazioneTrenoDaTempo(riferimentoTreno, oraPartenza, percorso) + allungamentoDa;
							nuovo.arcoOraA = oraArrivo + this.giornata * 86400 + this.getTraslazioneTrenoDaTempo(riferimentoTreno, oraArrivo, percorso) + allungamentoA;

							// Steps of zero length or zero duration are dropped.
							if (nuovo.progressivaA != nuovo.progressivaDa && nuovo.arcoOraDa != nuovo.arcoOraA)
							{
								gradini.add(nuovo);
								if (maxPassaggio < nuovo.passaggio)
									maxPassaggio = nuovo.passaggio;
							}
						}

					}
					precedente = progressiva;
				}

				indiceRibattute++;
			}
		}
		catch (Exception ex)
		{
			// On an exception the steps collected so far are still split and returned.
			ex.printStackTrace();
		}

		return this.getGradiniInversiSuddivisiPerStazione(gradini);
	}

	/**
	 * Both bounds are exclusive, so a time exactly on a window edge does not count.
	 */
	private boolean isOraTraInizioEFine(int ora, int oraMinima, int oraMassima)
	{
		return ora > oraMinima && ora < oraMassima;
	}

	/**
	 * A step is kept when at least one of its ends lies strictly inside the window; shifted day
	 * copies are added regardless of that test.
	 */
	private List<ElementoBlocco> getGradiniDaVisualizzare(ElementoBlocco blocco, int intervalloInizio, int intervalloFine)
	{
		List<ElementoBlocco> risultato = new ArrayList<ElementoBlocco>();

		//se il blocco e' compreso, lo aggiungo
		if (isOraTraInizioEFine(blocco.arcoOraDa, intervalloInizio, intervalloFine)
				|| isOraTraInizioEFine(blocco.arcoOraA, intervalloInizio, intervalloFine))
			risultato.add(blocco);

		//aggiungo a lista se e' compreso negli altri giorni prima e dopo
		risultato.addAll(getGradiniGiorniPrimaEDopo(blocco, intervalloInizio, intervalloFine));

		return risultato;
	}

	/**
	 * The two int arguments are the window start and end computed in getTracceMicro, not an hour
	 * and a duration.
	 */
	private List<ElementoPunto> getTracceDaVisualizzare(ElementoPunto punto, int oraMinima, int durata)
	{
		List<ElementoPunto> risultato = new ArrayList<ElementoPunto>();

		if (isOraTraInizioEFine(punto.arcoOra, oraMinima, durata))
			risultato.add(punto);

		//aggiungo a lista se e' compreso negli altri giorni prima e dopo
		risultato.addAll(getTracceGiorniPrimaEDopo(punto, oraMinima, durata));

		return risultato;
	}

	/**
	 * Produces copies of a step moved by whole days. Backward copies continue while the copy's end
	 * is after the window start, forward copies while its start is before the window end. E.g.
	 * window 108000 to 122400 and step 195000 to 200000 gives one backward copy 108600 to 113600.
	 */
	private List<ElementoBlocco> getGradiniGiorniPrimaEDopo(ElementoBlocco blocco, int intervalloInizio, int intervalloFine)
	{
		List<ElementoBlocco> risultato = new ArrayList<ElementoBlocco>();
		//copie dello stesso gradino spostate ai giorni precedenti e successivi

		// ricerca a ritroso
		int giornataRitroso = giornata - 1;
		// Copies come from the ElementoBlocco copy constructor, and giornataRef follows each
		// shifted day.
		int arcoOraDaRitroso = blocco.arcoOraDa - 86400;
		int arcoOraARitroso = blocco.arcoOraA - 86400;
		while (arcoOraARitroso > intervalloInizio)
		{
			ElementoBlocco nuovo = new ElementoBlocco(blocco);
			nuovo.giornataRef = giornataRitroso;
			nuovo.arcoOraDa = arcoOraDaRitroso;
			nuovo.arcoOraA = arcoOraARitroso;

			risultato.add(nuovo);

			giornataRitroso--;
			arcoOraDaRitroso -= 86400;
			arcoOraARitroso -= 86400;
		}

		//lo stesso ma in avanti
		int giornataAvanti = giornata + 1;
		// Forward copies test the shifted start against the window end, mirroring the backward
		// loop's test on the end.
		int arcoOraDaAvanti = blocco.arcoOraDa + 86400;
		int arcoOraAAvanti = blocco.arcoOraA + 86400;
		while (arcoOraDaAvanti < intervalloFine)
		{
			ElementoBlocco nuovo = new ElementoBlocco(blocco);
			nuovo.giornataRef = giornataAvanti;
			nuovo.arcoOraDa = arcoOraDaAvanti;
			nuovo.arcoOraA = arcoOraAAvanti;

			risultato.add(nuovo);

			giornataAvanti++;
			arcoOraDaAvanti += 86400;
			arcoOraAAvanti += 86400;
		}

		return risultato;
	}

	/**
	 * Same whole-day copying as for steps, applied to a single time per trace point.
	 */
	private List<ElementoPunto> getTracceGiorniPrimaEDopo(ElementoPunto punto, int oraMinima, int durata)
	{
		List<ElementoPunto> risultato = new ArrayList<ElementoPunto>();

		// ricerca a ritroso
		int arcoOraRitroso = punto.arcoOra - 86400;
		while (arcoOraRitroso > oraMinima)
		{
			ElementoPunto clone = new ElementoPunto(punto);
			clone.arcoOra = arcoOraRitroso;

			risultato.add(clone);

			arcoOraRitroso -= 86400;
		}

		//lo stesso ma in avanti
		int arcoOraAvanti = punto.arcoOra + 86400;
		while (arcoOraAvanti < durata)
		{
			ElementoPunto clone = new ElementoPunto(punto);
			clone.arcoOra = arcoOraAvanti;

			risultato.add(clone);

			arcoOraAvanti += 86400;
		}

		return risultato;
	}

	/**
	 * restituisce i gradini dei treni di una famiglia in direzione normale, calcolati dalle reservations lette da importUtils.
	 * sono esclusi i treni il cui percorso ha una lunghezza diversa da quello della famiglia
	 *
	 * @param idGruppo
	 */
	private List<ElementoBlocco> calcolaGradiniFamigliaDiretta(ImportUtils importUtils, int idGruppo)
	{
		// Steps for the family's normal-direction trains, computed from the "D" route. The flow
		// mirrors calcolaGradiniFamigliaInversa but uses direct indices (passage i reads index i -
		// 1) and the arcs' own ids.
		List<ElementoBlocco> gradini = new ArrayList<ElementoBlocco>();

		try
		{
			int maxPassaggio = 0;

			LinkedList<Integer> percorso = importUtils.leggiPercorso(idGruppo, "D");
			List<Integer> ribattute = importUtils.getPassaggiRibattute(idGruppo, percorso);
			List<List<MicroReservationRow>> reservations = importUtils.leggiReservations(idGruppo, percorso, "D");
			int indiceRibattute = 0;

			for (List<MicroReservationRow> listReservation : reservations)
			{
				// The first group starts at passage 1; later groups start at the passage where the
				// previous ribattuta occurred.
				int passaggioAttuale = (indiceRibattute == 0) ? 1 : ribattute.get(indiceRibattute - 1);

				//per conoscere la progressiva di partenza e quella di arrivo della famiglia nel corridoio
				ProgressivaTrenoCorridoio precedente = null;
				// A null result means an end arc was missing from the route, and the whole family
				// then yields no steps.
				List<ProgressivaTrenoCorridoio> progressiveCorridoio = getProgressiveDaReservations(idGruppo, listReservation, true, passaggioAttuale);
				if (progressiveCorridoio == null)
				{
					System.err.println("Invalid blocking times for direct train group #" + idGruppo);
					return new ArrayList<ElementoBlocco>();
				}

				for (ProgressivaTrenoCorridoio progressiva : progressiveCorridoio)
				{
					if (precedente != null)
					{
						Integer oraPartenza = getReservationTimeProgressiva(idGruppo, progressiva, listReservation, passaggioAttuale, true);
						Integer oraArrivo = getLiberationTimeProgressiva(idGruppo, progressiva, listReservation, passaggioAttuale, true);
						if (oraPartenza == null || oraArrivo == null)
						{
							precedente = progressiva;
							continue;
						}

						// Both passages start at the earlier progressive; the loops below find the
						// passage that contains the later one.
						int passaggioDa = precedente.getPassaggio(), passaggioA = precedente.getPassaggio();
						int progressivaArco = progressiva.getProgressivaTreno();

						// Subtracts arcs passaggioAttuale to passaggioDa - 1. E.g. with group
						// start 1, earlier passage 2, progressive 2500 and arcs 1000, 800, 900:
						// subtracting 1000 leaves 1500, the loop below consumes 800 and leaves
						// 700, and passaggioA stops at 3.
						for (int i = passaggioDa - 1; i >= passaggioAttuale; i--)
							progressivaArco -= io.getArchi().getMapArchi().get(io.getFamiglie().getPercorsoFamiglia(idGruppo).get(i - 1).datiFamigliaPercorsoArco.idArco).lunghezza;

						while (io.getFamiglie().getPercorsoFamiglia(idGruppo).get(passaggioA - 1).datiFamigliaPercorsoArco != null &&
								progressivaArco > io.getArchi().getMapArchi().get(io.getFamiglie().getPercorsoFamiglia(idGruppo).get(passaggioA - 1).datiFamigliaPercorsoArco.idArco).lunghezza)
						{
							progressivaArco -= io.getArchi().getMapArchi().get(io.getFamiglie().getPercorsoFamiglia(idGruppo).get(passaggioA - 1).datiFamigliaPercorsoArco.idArco).lunghezza;
							passaggioA++;
						}

						for (TrenoRiferimento riferimentoTreno : io.getFamiglie().getTreniFamiglia(idGruppo))
						{
							// Only trains with the family's route length that pass the
							// normal-direction match get steps here.
							if ((io.getTreni().getPercorsoTreno(riferimentoTreno)).size() != io.getFamiglie().getPercorsoFamiglia(idGruppo).size() || !this.isDirezioneNormaleFamiglia(idGruppo, riferimentoTreno))
								continue;

							int allungamentoDa = gradiniAllungati ? this.getAllungamentoDaTempo(riferimentoTreno, percorso, oraPartenza, oraArrivo, progressiva.getProgressivaArco(), passaggioDa, passaggioA, true) : 0;
							int allungamentoA = gradiniAllungati ? this.getAllungamentoDaTempo(riferimentoTreno, percorso, oraPartenza, oraArrivo, progressiva.getProgressivaArco(), passaggioDa, passaggioA, false) : 0;
							// Length between the two passages, added to the later progressive's
							// offset within its arc. E.g. arc 2 of 800 and offset 700 gives an end
							// of 1500 measured from passage 2.
							int lunghezza_precedente = 0;
							for (int i = passaggioDa; i < passaggioA; i++)
							{
								DatiFamigliaPercorsoLocalita inizioArco = io.getFamiglie().getPercorsoFamiglia(idGruppo).get(i - 1);
								lunghezza_precedente += io.getArchi().getMapArchi().get(inizioArco.datiFamigliaPercorsoArco.idArco).lunghezza;
							}

							int progressiva_A_Precedente = lunghezza_precedente + progressiva.getProgressivaArco();
							ElementoBlocco nuovo = new ElementoBlocco();

							// Without an arc at the start passage, the step is kept only when the
							// offset within the arc is zero.
							if (io.getFamiglie().getPercorsoFamiglia(idGruppo).get(passaggioDa - 1).datiFamigliaPercorsoArco == null && !(progressiva.getProgressivaArco() == 0))
								continue;

							nuovo.idArco = io.getFamiglie().getPercorsoFamiglia(idGruppo).get(passaggioDa - 1).datiFamigliaPercorsoArco.idArco;
							nuovo.giornataRef = this.giornata;
							nuovo.colore = this.io.getImpostazioni().getCategorie().getCategoria(io.getFamiglie().getCategoriaFamiglia(idGruppo)).getColore();
							nuovo.passaggio = passaggioDa;
							nuovo.idRoute = 0;
							nuovo.idTreno = riferimentoTreno;
							// The step starts at the earlier progressive's offset on the start arc
							// and may run past that arc's length; the per-arc split below cuts it
							// into pieces.
							nuovo.progressivaDa = precedente.getProgressivaArco();
							nuovo.progressivaA = progressiva_A_Precedente;
							// The same time formula as in the inverse case: raw time, plus day,
							// plus schedule shift, plus optional extension.
							nuovo.arcoOraDa = oraPartenza + this.giornata * 86400 + this.getTraslazioneTrenoDaTempo(riferimentoTreno, oraPartenza, percorso) + allungamentoDa;
							nuovo.arcoOraA = oraArrivo + this.giornata * 86400 + this.getTraslazioneTrenoDaTempo(riferimentoTreno, oraArrivo, percorso) + allungamentoA;

							// Zero-length or zero-duration steps are discarded.
							if (nuovo.progressivaA != nuovo.progressivaDa && nuovo.arcoOraDa != nuovo.arcoOraA)
							{
								gradini.add(nuovo);
								if (maxPassaggio < nuovo.passaggio)
									maxPassaggio = nuovo.passaggio;
							}

						}
					}
					precedente = progressiva;
				}

				indiceRibattute++;
			}
		}
		catch (Exception ex)
		{
			// Partial steps collected before an exception are still split and returned.
			ex.printStackTrace();
		}

		return this.getGradiniDirettiSuddivisiPerStazione(gradini);
	}

	/**
	 * Single-train version of calcolaGradiniFamigliaDiretta: it reads the train's own route and
	 * passages, uses the train category for colour, and calls the single-train progressive and
	 * time helpers.
	 */
	private List<ElementoBlocco> calcolaGradiniTrenoDiretta(ImportUtils importUtils, TrenoRiferimento riferimentoTreno)
	{
		List<ElementoBlocco> gradini = new ArrayList<ElementoBlocco>();

		try
		{
			int maxPassaggio = 0;

			// For a single train the passages come from leggiPassaggiNormale, since only normal
			// direction is exported for it.
			LinkedList<Integer> percorso = importUtils.leggiPassaggiNormale(riferimentoTreno);
			List<Integer> ribattute = importUtils.getPassaggiRibattute(riferimentoTreno, percorso);
			List<List<MicroReservationRow>> reservations = importUtils.leggiReservations(riferimentoTreno, percorso);
			int indiceRibattute = 0;

			for (List<MicroReservationRow> listReservation : reservations)
			{
				int passaggioAttuale = (indiceRibattute == 0) ? 1 : ribattute.get(indiceRibattute - 1);

				ProgressivaTrenoCorridoio precedente = null;
				// The single-train overload matches inverse arcs through the parent's map instead
				// of the family arc data.
				List<ProgressivaTrenoCorridoio> progressiveCorridoio = getProgressiveDaReservations(riferimentoTreno, listReservation, passaggioAttuale);
				if (progressiveCorridoio == null)
				{
					// An unmatched end arc drops every step of this train.
					System.err.println("Invalid blocking times for direct train group #" + riferimentoTreno);
					return new ArrayList<ElementoBlocco>();
				}

				for (ProgressivaTrenoCorridoio progressiva : progressiveCorridoio)
				{
					if (precedente != null)
					{
						Integer oraPartenza = getReservationTimeProgressiva(riferimentoTreno, progressiva, listReservation, passaggioAttuale);
						Integer oraArrivo = getLiberationTimeProgressiva(riferimentoTreno, progressiva, listReservation, passaggioAttuale);
						if (oraPartenza == null || oraArrivo == null)
						{
							precedente = progressiva;
							continue;
						}

						int passaggioDa = precedente.getPassaggio(), passaggioA = precedente.getPassaggio();
						int progressivaArco = progressiva.getProgressivaTreno();

						// Same distance reduction as in the family case, but over the train's own
						// arcs.
						for (int i = passaggioDa - 1; i >= passaggioAttuale; i--)
							progressivaArco -= io.getArchi().getMapArchi().get(io.getTreni().getPercorsoTreno(riferimentoTreno).get(i - 1).datiPercorsoArco.idArco).lunghezza;

						while (io.getTreni().getPercorsoTreno(riferimentoTreno).get(passaggioA - 1).datiPercorsoArco != null &&
								progressivaArco > io.getArchi().getMapArchi().get(io.getTreni().getPercorsoTreno(riferimentoTreno).get(passaggioA - 1).datiPercorsoArco.idArco).lunghezza)
						{
							progressivaArco -= io.getArchi().getMapArchi().get(io.getTreni().getPercorsoTreno(riferimentoTreno).get(passaggioA - 1).datiPercorsoArco.idArco).lunghezza;
							passaggioA++;
						}

						int allungamentoDa = gradiniAllungati ? this.getAllungamentoDaTempo(riferimentoTreno, percorso, oraPartenza, oraArrivo, progressiva.getProgressivaArco(), passaggioDa, passaggioA, true) : 0;
						int allungamentoA = gradiniAllungati ? this.getAllungamentoDaTempo(riferimentoTreno, percorso, oraPartenza, oraArrivo, progressiva.getProgressivaArco(), passaggioDa, passaggioA, false) : 0;
						int lunghezza_precedente = 0;
						for (int i = passaggioDa; i < passaggioA; i++)
						{
							DatiPercorsoLocalita inizioArco = io.getTreni().getPercorsoTreno(riferimentoTreno).get(i - 1);
							lunghezza_precedente += io.getArchi().getMapArchi().get(inizioArco.datiPercorsoArco.idArco).lunghezza;
						}

						int progressiva_A_Precedente = lunghezza_precedente + progressiva.getProgressivaArco();
						ElementoBlocco nuovo = new ElementoBlocco();

						//senza arco di partenza il gradino si tiene solo se la progressiva sull'arco e' zero
						if (io.getTreni().getPercorsoTreno(riferimentoTreno).get(passaggioDa - 1).datiPercorsoArco == null && !(progressiva.getProgressivaArco() == 0))
							continue;

						// Each step lies on the train's arc at the start passage and is split per
						// arc afterwards.
						nuovo.idArco = io.getTreni().getPercorsoTreno(riferimentoTreno).get(passaggioDa - 1).datiPercorsoArco.idArco;
						nuovo.giornataRef = this.giornata;
						// Colour comes from the train's own category rather than a family
						// category.
						nuovo.colore = this.io.getImpostazioni().getCategorie().getCategoria(io.getTreni().getCategoriaTreno(riferimentoTreno)).getColore();
						nuovo.passaggio = passaggioDa;
						nuovo.idRoute = 0;
						nuovo.idTreno = riferimentoTreno;
						nuovo.progressivaDa = precedente.getProgressivaArco();
						nuovo.progressivaA = progressiva_A_Precedente;
						nuovo.arcoOraDa = oraPartenza + this.giornata * 86400 + this.getTraslazioneTrenoDaTempo(riferimentoTreno, oraPartenza, percorso) + allungamentoDa;
						nuovo.arcoOraA = oraArrivo + this.giornata * 86400 + this.getTraslazioneTrenoDaTempo(riferimentoTreno, oraArrivo, percorso) + allungamentoA;

						if (nuovo.progressivaA != nuovo.progressivaDa && nuovo.arcoOraDa != nuovo.arcoOraA)
						{
							gradini.add(nuovo);
							if (maxPassaggio < nuovo.passaggio)
								maxPassaggio = nuovo.passaggio;
						}

					}
					precedente = progressiva;
				}

				indiceRibattute++;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		// Single-train steps share the direct split, which walks the train route of
		// blocco.idTreno.
		return this.getGradiniDirettiSuddivisiPerStazione(gradini);
	}

	/**
	 * direzione inversa: suddivide ogni gradino sugli archi del percorso della famiglia in base alla lunghezza del singolo arco
	 *
	 * @param listaGradiniOriginale
	 */
	private List<ElementoBlocco> getGradiniInversiSuddivisiPerStazione(List<ElementoBlocco> listaGradiniOriginale)
	{
		// Splits each inverse step into one piece per arc, walking the family route backwards
		// through index size - passage - 1.
		List<ElementoBlocco> risultato = new ArrayList<ElementoBlocco>();

		for (ElementoBlocco blocco : listaGradiniOriginale)
		{
			List<DatiFamigliaPercorsoLocalita> percorsoGruppo = io.getFamiglie().getPercorsoFamiglia(blocco.idTreno.getIDFamiglia());
			// ultimoPassaggio is the current piece's passage; lunghezzaResidua is the offset where
			// the piece starts on its arc and is non-zero only for the first piece.
			int ultimoPassaggio = blocco.passaggio;
			int lunghezzaResidua = blocco.progressivaDa;
			int lunghezzaDaVisualizzare = blocco.progressivaA - blocco.progressivaDa;
			// The loop runs while the part still to draw, counted from the current offset,
			// overflows the current arc and the mirrored index is still on the route.
			while (percorsoGruppo.size() - ultimoPassaggio - 1 >= 0 && lunghezzaResidua + lunghezzaDaVisualizzare > io.getArchi().getMapArchi()
					.get(percorsoGruppo.get(percorsoGruppo.size() - ultimoPassaggio - 1).datiFamigliaPercorsoArco.idArco).lunghezza)
			{
				ElementoBlocco b = new ElementoBlocco();
				b.arcoOraA = blocco.arcoOraA;
				b.arcoOraDa = blocco.arcoOraDa;
				b.colore = blocco.colore;
				b.giornataRef = blocco.giornataRef;
				b.idArco = percorsoGruppo.get(percorsoGruppo.size() - ultimoPassaggio - 1).datiFamigliaPercorsoArco.idArco;
				b.idRoute = blocco.idRoute;
				b.idTreno = blocco.idTreno;
				b.passaggio = ultimoPassaggio;
				// When the following location has no arc, the piece takes the whole remainder;
				// otherwise it ends at the full arc length.
				if (percorsoGruppo.get(percorsoGruppo.size() - ultimoPassaggio).datiFamigliaPercorsoArco == null)
					b.progressivaA = lunghezzaResidua + lunghezzaDaVisualizzare;
				else
					b.progressivaA = io.getArchi().getMapArchi().get(percorsoGruppo.get(percorsoGruppo.size() - ultimoPassaggio - 1).datiFamigliaPercorsoArco.idArco).lunghezza;
				// Only the first piece keeps the original start offset; later pieces start at 0.
				b.progressivaDa = ultimoPassaggio == blocco.passaggio ? blocco.progressivaDa : 0;

				risultato.add(b);
				// The remainder shrinks by the length actually drawn, and later arcs are entered
				// from their start.
				lunghezzaDaVisualizzare -= b.progressivaA - b.progressivaDa;
				lunghezzaResidua = 0;

				ultimoPassaggio++;

				// The loop stops past the start of the route or at a location with no arc.
				if (percorsoGruppo.size() - ultimoPassaggio - 1 < 0 || percorsoGruppo.get(percorsoGruppo.size() - ultimoPassaggio - 1).datiFamigliaPercorsoArco == null)
					break;
			}

			// The tail piece is skipped when the walk has run off the route or reached a location
			// with no arc.
			if (percorsoGruppo.size() - ultimoPassaggio - 1 < 0 || percorsoGruppo.get(percorsoGruppo.size() - ultimoPassaggio - 1).datiFamigliaPercorsoArco == null)
				continue;

			ElementoBlocco b = new ElementoBlocco();
			b.arcoOraA = blocco.arcoOraA;
			b.arcoOraDa = blocco.arcoOraDa;
			b.colore = blocco.colore;
			b.giornataRef = blocco.giornataRef;
			b.idArco = percorsoGruppo.get(percorsoGruppo.size() - ultimoPassaggio - 1).datiFamigliaPercorsoArco.idArco;
			b.idRoute = blocco.idRoute;
			b.idTreno = blocco.idTreno;
			b.passaggio = ultimoPassaggio;
			// Without any split the original bounds are kept; otherwise the tail runs from 0 to
			// whatever remains.
			b.progressivaA = ultimoPassaggio == blocco.passaggio ? blocco.progressivaA : lunghezzaResidua + lunghezzaDaVisualizzare;
			b.progressivaDa = ultimoPassaggio == blocco.passaggio ? blocco.progressivaDa : 0;

			risultato.add(b);
		}

		return risultato;
	}

	/**
	 * direzione normale: suddivide ogni gradino sugli archi del percorso del treno in base alla lunghezza del singolo arco
	 *
	 * @param listaGradiniOriginale
	 */
	private List<ElementoBlocco> getGradiniDirettiSuddivisiPerStazione(List<ElementoBlocco> listaGradiniOriginale)
	{
		// Direct per-arc split. E.g. a step at passage 2 from 300 to 1500 with arcs 800 and 900
		// yields arc 2 from 300 to 800, then arc 3 from 0 to 700.
		List<ElementoBlocco> risultato = new ArrayList<ElementoBlocco>();

		for (ElementoBlocco blocco : listaGradiniOriginale)
		{
			List<DatiPercorsoLocalita> percorsoTreno = io.getTreni().getPercorsoTreno(blocco.idTreno);
			int ultimoPassaggio = blocco.passaggio;
			int lunghezzaResidua = blocco.progressivaDa;
			int lunghezzaDaVisualizzare = blocco.progressivaA - blocco.progressivaDa;
			// Continues while the remaining span, counted from the current offset, is longer than
			// the current arc.
			while ((lunghezzaResidua + lunghezzaDaVisualizzare) > io.getArchi().getMapArchi().get(percorsoTreno.get(ultimoPassaggio - 1).datiPercorsoArco.idArco).lunghezza)
			{
				ElementoBlocco b = new ElementoBlocco();
				b.arcoOraA = blocco.arcoOraA;
				b.arcoOraDa = blocco.arcoOraDa;
				b.colore = blocco.colore;
				b.giornataRef = blocco.giornataRef;
				b.idArco = percorsoTreno.get(ultimoPassaggio - 1).datiPercorsoArco.idArco;
				b.idRoute = blocco.idRoute;
				b.idTreno = blocco.idTreno;
				b.passaggio = ultimoPassaggio;
				// When the next location has no arc the piece takes the remaining length;
				// otherwise it is capped at the arc length.
				if (percorsoTreno.get(ultimoPassaggio).datiPercorsoArco == null)
					b.progressivaA = lunghezzaDaVisualizzare;
				else
					b.progressivaA = io.getArchi().getMapArchi().get(percorsoTreno.get(ultimoPassaggio - 1).datiPercorsoArco.idArco).lunghezza;
				b.progressivaDa = ultimoPassaggio == blocco.passaggio ? blocco.progressivaDa : 0;
				risultato.add(b);

				lunghezzaDaVisualizzare -= b.progressivaA - b.progressivaDa;
				lunghezzaResidua = 0;

				ultimoPassaggio++;
				// The walk stops at a location without an arc.
				if (percorsoTreno.get(ultimoPassaggio - 1).datiPercorsoArco == null)
				{
					break;
				}
			}

			// The tail piece is added only when the current location has an arc; it carries
			// whatever length remains.
			if (percorsoTreno.get(ultimoPassaggio - 1).datiPercorsoArco != null)
			{
				ElementoBlocco b = new ElementoBlocco();
				b.arcoOraA = blocco.arcoOraA;
				b.arcoOraDa = blocco.arcoOraDa;
				b.colore = blocco.colore;
				b.giornataRef = blocco.giornataRef;
				b.idArco = percorsoTreno.get(ultimoPassaggio - 1).datiPercorsoArco.idArco;
				b.idRoute = blocco.idRoute;
				b.idTreno = blocco.idTreno;
				b.passaggio = ultimoPassaggio;
				b.progressivaA = ultimoPassaggio == blocco.passaggio ? blocco.progressivaA : lunghezzaResidua + lunghezzaDaVisualizzare;
				b.progressivaDa = ultimoPassaggio == blocco.passaggio ? blocco.progressivaDa : 0;

				risultato.add(b);
			}

		}

		return risultato;
	}

	/**
	 * Converts a group's reservation rows into sorted, distinct corridor positions. Each row adds
	 * one position for its end edge and one for its start edge, measured from passaggioAttuale. In
	 * inverse direction passage i reads the family index size - i.
	 */
	private List<ProgressivaTrenoCorridoio> getProgressiveDaReservations(int idFamiglia, List<MicroReservationRow> listaReservations, boolean direzioneNormale, int passaggioAttuale)
	{
		List<ProgressivaTrenoCorridoio> progressive = new ArrayList<ProgressivaTrenoCorridoio>();
		List<DatiFamigliaPercorsoLocalita> listaPassaggiFamiglia = io.getFamiglie().getPercorsoFamiglia(idFamiglia);

		// ritorno le progressive del corridoio, in modo da dare la posizione del treno nel corridoio
		//i due estremi del gradino sull'orario grafico.
		int passaggioA = passaggioAttuale;
		// Both cursors and running sums persist across rows, so rows are expected in route order
		// and each search resumes where the previous one stopped.
		int passaggioDaTemp = passaggioAttuale;
		int parziale_a = 0, parziale_da = 0;
		for (MicroReservationRow reservation : listaReservations)
		{
			//cerco l'arco di fine della reservation
			boolean trovato = false;
			// Walks forward until an arc, in either orientation, matches the row's end edge,
			// adding the length of every arc passed from the group start onward.
			for (int i = passaggioA; i < listaPassaggiFamiglia.size(); i++)
			{
				int j = !direzioneNormale ? (listaPassaggiFamiglia.size() - i) : i;

				DatiFamigliaPercorsoLocalita p = listaPassaggiFamiglia.get(j - 1);
				if (this.getIdArcoDaUUID(reservation.endEdgeUUID) == p.datiFamigliaPercorsoArco.idArco || this.getIdArcoDaUUID(reservation.endEdgeUUID) == p.datiFamigliaPercorsoArco.idArcoInverso)
				{
					trovato = true;
					break;
				}

				if (i >= passaggioAttuale)
					parziale_a += io.getArchi().getMapArchi().get(listaPassaggiFamiglia.get(j - 1).datiFamigliaPercorsoArco.idArco).lunghezza;
				passaggioA++;
			}

			// An end edge not found on the rest of the route makes the whole group invalid, and
			// callers then return empty lists. The start-edge search below does not fail; it
			// simply stops one location before the route end.
			if (!trovato)
				return null;

			//cerco l'arco di inizio della reservation
			for (int i = passaggioDaTemp; i < listaPassaggiFamiglia.size() - 1; i++)
			{
				int j = !direzioneNormale ? (listaPassaggiFamiglia.size() - i) : i;
				DatiFamigliaPercorsoLocalita p = listaPassaggiFamiglia.get(j - 1);
				if (this.getIdArcoDaUUID(reservation.startEdgeUUID) == p.datiFamigliaPercorsoArco.idArco || this.getIdArcoDaUUID(reservation.startEdgeUUID) == p.datiFamigliaPercorsoArco.idArcoInverso)
					break;

				if (i >= passaggioAttuale)
					parziale_da += io.getArchi().getMapArchi().get(listaPassaggiFamiglia.get(j - 1).datiFamigliaPercorsoArco.idArco).lunghezza;
				passaggioDaTemp++;
			}

			//se la parte e' zero si usa la lunghezza dell'arco precedente
			int parziale_A = reservation.partEnd;
			// partEnd and partStart are the offsets inside the matched arcs.
			int parziale_Da = reservation.partStart;
			// A zero offset is rewritten as the full length of the previous arc, with the passage
			// stepped back. E.g. sum 1800, previous arc 800 gives offset 800, sum 1000, and the
			// same corridor position 1800.
			if (parziale_A == 0 && passaggioA > 1)
			{
				int j = direzioneNormale ? (passaggioA - 1) : listaPassaggiFamiglia.size() - (passaggioA - 1);
				if (passaggioA - 1 >= passaggioAttuale)
					parziale_A = io.getArchi().getMapArchi().get(listaPassaggiFamiglia.get(j - 1).datiFamigliaPercorsoArco.idArco).lunghezza;
				passaggioA--;
				parziale_a -= parziale_A;
			}

			if (parziale_Da == 0 && passaggioDaTemp > 1)
			{
				// The start side applies the same zero-offset rewrite; the running sum is
				// corrected only when the previous passage lies inside the group.
				int j = direzioneNormale ? (passaggioDaTemp - 1) : listaPassaggiFamiglia.size() - (passaggioDaTemp - 1);
				parziale_Da = io.getArchi().getMapArchi().get(listaPassaggiFamiglia.get(j - 1).datiFamigliaPercorsoArco.idArco).lunghezza;
				if (passaggioDaTemp - 1 >= passaggioAttuale)
					parziale_da -= parziale_Da;
				passaggioDaTemp--;
			}

			// k and f convert the found passages back to family list indices for the arc ids
			// stored in each position.
			int k = direzioneNormale ? passaggioA : listaPassaggiFamiglia.size() - passaggioA;
			int f = direzioneNormale ? passaggioDaTemp : listaPassaggiFamiglia.size() - passaggioDaTemp;

			ProgressivaTrenoCorridoio datoA = new ProgressivaTrenoCorridoio(parziale_A + parziale_a, parziale_A, passaggioA, listaPassaggiFamiglia.get(k - 1).datiFamigliaPercorsoArco.idArco);
			ProgressivaTrenoCorridoio datoDa = new ProgressivaTrenoCorridoio(parziale_Da + parziale_da, parziale_Da, passaggioDaTemp, listaPassaggiFamiglia.get(f - 1).datiFamigliaPercorsoArco.idArco);

			// Duplicates are skipped using the positions' equals, so shared boundaries between
			// rows appear once.
			if (!progressive.contains(datoA))
				progressive.add(datoA);

			if (!progressive.contains(datoDa))
				progressive.add(datoDa);
		}

		// The positions are sorted by their class's own ordering so consecutive entries form the
		// step bounds.
		Collections.sort(progressive);
		return progressive;
	}

	/**
	 * Single-train version: passage i reads index i - 1 of the train route, and inverse arcs come
	 * from the parent's map.
	 */
	private List<ProgressivaTrenoCorridoio> getProgressiveDaReservations(TrenoRiferimento idTreno, List<MicroReservationRow> listaReservations, int passaggioAttuale)
	{
		List<ProgressivaTrenoCorridoio> progressive = new ArrayList<ProgressivaTrenoCorridoio>();
		LinkedList<DatiPercorsoLocalita> listaPassaggiTreno = io.getTreni().getPercorsoTreno(idTreno);
		// Every arc on the route is unboxed from this map, so each one needs an entry.
		Map<Integer, Integer> mapArchiInversi = parent.getMapArchiInversi();

		// ritorno le progressive del corridoio, in modo da dare la posizione del treno nel corridoio
		//i due estremi del gradino sull'orario grafico.
		int passaggioA = passaggioAttuale;
		int passaggioDaTemp = passaggioAttuale;
		int parziale_a = 0, parziale_da = 0;
		for (MicroReservationRow reservation : listaReservations)
		{
			//cerco l'arco di fine della reservation
			boolean trovato = false;
			for (int i = passaggioA; i < listaPassaggiTreno.size(); i++)
			{
				int j = i;
				DatiPercorsoLocalita p = listaPassaggiTreno.get(j - 1);
				if (this.getIdArcoDaUUID(reservation.endEdgeUUID) == p.datiPercorsoArco.idArco || this.getIdArcoDaUUID(reservation.endEdgeUUID) == mapArchiInversi.get(p.datiPercorsoArco.idArco).intValue())
				{
					trovato = true;
					break;
				}

				if (i >= passaggioAttuale)
					parziale_a += io.getArchi().getMapArchi().get(listaPassaggiTreno.get(j - 1).datiPercorsoArco.idArco).lunghezza;
				passaggioA++;
			}

			if (!trovato)
				return null;

			//cerco l'arco di inizio della reservation
			for (int i = passaggioDaTemp; i < listaPassaggiTreno.size() - 1; i++)
			{
				int j = i;
				DatiPercorsoLocalita p = listaPassaggiTreno.get(j - 1);
				if (this.getIdArcoDaUUID(reservation.startEdgeUUID) == p.datiPercorsoArco.idArco || this.getIdArcoDaUUID(reservation.startEdgeUUID) == mapArchiInversi.get(p.datiPercorsoArco.idArco).intValue())
					break;

				if (i >= passaggioAttuale)
					parziale_da += io.getArchi().getMapArchi().get(listaPassaggiTreno.get(j - 1).datiPercorsoArco.idArco).lunghezza;
				passaggioDaTemp++;
			}

			//se la parte e' zero si usa la lunghezza dell'arco precedente
			int parziale_A = reservation.partEnd;
			int parziale_Da = reservation.partStart;
			if (parziale_A == 0 && passaggioA > 1)
			{
				int j = (passaggioA - 1);
				if (passaggioA - 1 >= passaggioAttuale)
					parziale_A = io.getArchi().getMapArchi().get(listaPassaggiTreno.get(j - 1).datiPercorsoArco.idArco).lunghezza;
				passaggioA--;
				parziale_a -= parziale_A;
			}

			if (parziale_Da == 0 && passaggioDaTemp > 1)
			{
				int j = (passaggioDaTemp - 1);
				parziale_Da = io.getArchi().getMapArchi().get(listaPassaggiTreno.get(j - 1).datiPercorsoArco.idArco).lunghezza;
				if (passaggioDaTemp - 1 >= passaggioAttuale)
					parziale_da -= parziale_Da;
				passaggioDaTemp--;
			}

			int k = passaggioA;
			int f = passaggioDaTemp;

			ProgressivaTrenoCorridoio datoA = new ProgressivaTrenoCorridoio(parziale_A + parziale_a, parziale_A, passaggioA, listaPassaggiTreno.get(k - 1).datiPercorsoArco.idArco);
			ProgressivaTrenoCorridoio datoDa = new ProgressivaTrenoCorridoio(parziale_Da + parziale_da, parziale_Da, passaggioDaTemp, listaPassaggiTreno.get(f - 1).datiPercorsoArco.idArco);

			if (!progressive.contains(datoA))
				progressive.add(datoA);

			if (!progressive.contains(datoDa))
				progressive.add(datoDa);
		}

		Collections.sort(progressive);
		return progressive;
	}

	/**
	 * Returns the arc id for a UUID, or null when no arc has that UUID; the index is built from
	 * all arcs on first use.
	 */
	private Integer getIdArcoDaUUID(String UUID)
	{
		if (mapArchiUUID == null)
		{
			mapArchiUUID = new HashMap<String, DatiArco>();
			for (DatiArco arco : io.getArchi().getMapArchi().values())
				mapArchiUUID.put(arco.getUUID(), arco);
		}
		
		DatiArco arco = mapArchiUUID.get(UUID);
		if (arco == null)
			return null;
		return arco.idArco;
	}


	/**
	 * Returns the time of the first row whose start position, measured from the group start,
	 * reaches or passes the progressive; null when none does.
	 */
	private Integer getReservationTimeProgressiva(int idFamiglia, ProgressivaTrenoCorridoio progressiva, List<MicroReservationRow> listaReservations, int indicePartenza, boolean direzioneNormale)
	{
		int passaggioAttuale = indicePartenza;
		int sommaLunghezzeParziali = 0;

		// For inverse direction the route list is reversed in place, and index i is used instead
		// of i - 1.
		List<DatiFamigliaPercorsoLocalita> listaPassaggiFamiglia = io.getFamiglie().getPercorsoFamiglia(idFamiglia);
		if (!direzioneNormale)
			Collections.reverse(listaPassaggiFamiglia);

		for (MicroReservationRow reservation : listaReservations)
		{
			// Arcs are skipped and summed until the row's start edge is met; matches are ignored
			// before indicePartenza.
			for (int i = passaggioAttuale; i < listaPassaggiFamiglia.size(); i++)
			{
				DatiFamigliaPercorsoLocalita p = listaPassaggiFamiglia.get(i - (direzioneNormale ? 1 : 0));
				if (i >= indicePartenza && (this.getIdArcoDaUUID(reservation.startEdgeUUID) == p.datiFamigliaPercorsoArco.idArco || this.getIdArcoDaUUID(reservation.startEdgeUUID) == p.datiFamigliaPercorsoArco.idArcoInverso))
					break;
				sommaLunghezzeParziali += io.getArchi().getMapArchi().get(listaPassaggiFamiglia.get(i - (direzioneNormale ? 1 : 0)).datiFamigliaPercorsoArco.idArco).lunghezza;
				passaggioAttuale++;
			}

			// Comparison uses >=, so a row starting exactly at the progressive supplies the
			// reservation time.
			if (sommaLunghezzeParziali + reservation.partStart >= progressiva.getProgressivaTreno())
				return reservation.time;
		}

		return null;
	}

	/**
	 * Single-train counterpart, matching inverse arcs through the parent's map.
	 */
	private Integer getReservationTimeProgressiva(TrenoRiferimento idTreno, ProgressivaTrenoCorridoio progressiva, List<MicroReservationRow> listaReservations, int indicePartenza)
	{
		int passaggioAttuale = indicePartenza;
		int sommaLunghezzeParziali = 0;

		LinkedList<DatiPercorsoLocalita> listaPassaggiTreno = io.getTreni().getPercorsoTreno(idTreno);
		Map<Integer, Integer> mapArchiInversi = parent.getMapArchiInversi();

		for (MicroReservationRow reservation : listaReservations)
		{
			for (int i = passaggioAttuale; i < listaPassaggiTreno.size(); i++)
			{
				DatiPercorsoLocalita p = listaPassaggiTreno.get(i - 1);
				if (i >= indicePartenza && (this.getIdArcoDaUUID(reservation.startEdgeUUID) == p.datiPercorsoArco.idArco || this.getIdArcoDaUUID(reservation.startEdgeUUID) == mapArchiInversi.get(p.datiPercorsoArco.idArco).intValue()))
					break;
				sommaLunghezzeParziali += io.getArchi().getMapArchi().get(listaPassaggiTreno.get(i - 1).datiPercorsoArco.idArco).lunghezza;
				passaggioAttuale++;
			}

			if (sommaLunghezzeParziali + reservation.partStart >= progressiva.getProgressivaTreno())
				return reservation.time;
		}

		return null;
	}

	/**
	 * Like getReservationTimeProgressiva, but matches each row's end edge and partEnd. When no row
	 * reaches the progressive it returns the last row's time, or 0 for an empty list.
	 */
	private Integer getLiberationTimeProgressiva(int idFamiglia, ProgressivaTrenoCorridoio progressiva, List<MicroReservationRow> listaReservations, int indicePartenza, boolean direzioneNormale)
	{
		int passaggioAttuale = indicePartenza;
		int sommaLunghezzeParziali = 0;
		int oraUltimo = 0;
		List<DatiFamigliaPercorsoLocalita> listaPassaggiFamiglia = io.getFamiglie().getPercorsoFamiglia(idFamiglia);
		if (!direzioneNormale)
			Collections.reverse(listaPassaggiFamiglia);

		for (MicroReservationRow reservation : listaReservations)
		{
			for (int i = passaggioAttuale; i < listaPassaggiFamiglia.size(); i++)
			{
				DatiFamigliaPercorsoLocalita p = listaPassaggiFamiglia.get(i - (direzioneNormale ? 1 : 0));
				if (i >= indicePartenza && (this.getIdArcoDaUUID(reservation.endEdgeUUID) == p.datiFamigliaPercorsoArco.idArco || this.getIdArcoDaUUID(reservation.endEdgeUUID) == p.datiFamigliaPercorsoArco.idArcoInverso))
					break;
				sommaLunghezzeParziali += io.getArchi().getMapArchi().get(listaPassaggiFamiglia.get(i - (direzioneNormale ? 1 : 0)).datiFamigliaPercorsoArco.idArco).lunghezza;
				passaggioAttuale++;
			}

			// The first row whose end position covers the progressive gives the liberation time.
			if (sommaLunghezzeParziali + reservation.partEnd >= progressiva.getProgressivaTreno())
				return reservation.time;
			oraUltimo = reservation.time;
		}

		return oraUltimo;
	}

	/**
	 * Single-train counterpart with the same fallback to the last row's time.
	 */
	private Integer getLiberationTimeProgressiva(TrenoRiferimento idTreno, ProgressivaTrenoCorridoio progressiva, List<MicroReservationRow> listaReservations, int indicePartenza)
	{
		int passaggioAttuale = indicePartenza;
		int sommaLunghezzeParziali = 0;
		int oraUltimo = 0;
		LinkedList<DatiPercorsoLocalita> listaPassaggiTreno = io.getTreni().getPercorsoTreno(idTreno);
		Map<Integer, Integer> mapArchiInversi = parent.getMapArchiInversi();

		for (MicroReservationRow reservation : listaReservations)
		{
			for (int i = passaggioAttuale; i < listaPassaggiTreno.size(); i++)
			{
				DatiPercorsoLocalita p = listaPassaggiTreno.get(i - 1);
				if (i >= indicePartenza && (this.getIdArcoDaUUID(reservation.endEdgeUUID) == p.datiPercorsoArco.idArco || this.getIdArcoDaUUID(reservation.endEdgeUUID) == mapArchiInversi.get(p.datiPercorsoArco.idArco).intValue()))
					break;
				sommaLunghezzeParziali += io.getArchi().getMapArchi().get(listaPassaggiTreno.get(i - 1).datiPercorsoArco.idArco).lunghezza;
				passaggioAttuale++;
			}

			if (sommaLunghezzeParziali + reservation.partEnd >= progressiva.getProgressivaTreno())
				return reservation.time;
			oraUltimo = reservation.time;
		}

		return oraUltimo;
	}

	/**
	 * calcola l'allungamento di un estremo del gradino, distribuendo in proporzione alla distanza la differenza
	 * tra l'orario di arrivo del treno e il tempo calcolato alla prima fermata utile.
	 *
	 * @param ID
	 * @param percorso (percorso NORMALE)
	 * @param oraImpegno
	 * @param oraRilascio
	 * @param progressiva
	 * @param indiceDa
	 * @param indiceA
	 * @param lato        (se true da)
	 */
	private int getAllungamentoDaTempo(TrenoRiferimento ID, List<Integer> percorso, int oraImpegno, int oraRilascio, int progressiva, int indiceDa, int indiceA, boolean lato)
	{
		// Returns the time offset for one end of a step: the gap between the scheduled arrival and
		// the shifted computed time at the next relevant stop, spread in proportion to distance
		// along the corridor.
		if (!this.gradiniAllungati)
			return 0;

		// somma is the distance to the step end within the corridor, lunghezzaSingoloCorridoio is
		// the corridor length from the last stop, and differenza_arrivo is the gap to spread.
		double somma = 0;
		double differenza_arrivo = 0.0;
		double lunghezzaSingoloCorridoio = 0.0;
		Integer indiceStazioneRimossa = null;
		int indiceUltimaStazioneOriginaleTransito = 1;

		// Each transit arc is added to the corridor; the first stop after indiceDa, or a stop
		// whose computed time falls inside the occupation, ends the scan.
		for (int i = 1; i <= io.getTreni().getPercorsoTreno(ID).size(); i++)
		{
			DatiPercorsoLocalita percorsoStazioneTreno = io.getTreni().getPercorsoTreno(ID).get(i - 1);
			if (percorsoStazioneTreno.tipoPassaggio != TipoPassaggio.TRANSITO)
			{
				// The gap is the scheduled arrival minus the computed time shifted by the schedule
				// offset at the last stop passed.
				if (i >= indiceDa + 1 || (oraImpegno < percorso.get(i - 1) && percorso.get(i - 1) <= oraRilascio))
				{
					differenza_arrivo = percorsoStazioneTreno.oraArrivo - (percorso.get(i - 1) + this.getTraslazioneTrenoDaTempo(ID, percorso.get(indiceUltimaStazioneOriginaleTransito - 1),
							percorso));
					indiceStazioneRimossa = i;
					break;
				}

				// Stops at or before indiceDa restart both distances, so the corridor begins at
				// the last stop before the step.
				indiceUltimaStazioneOriginaleTransito = i;
				if (i <= indiceDa)
				{
					somma = 0;
					lunghezzaSingoloCorridoio = 0;
				}

			}

			// Only arcs before the step end count toward somma, while the corridor length takes
			// every arc scanned.
			if (i < indiceA)
				somma += io.getArchi().getMapArchi().get(percorsoStazioneTreno.datiPercorsoArco.idArco).lunghezza;
			lunghezzaSingoloCorridoio += io.getArchi().getMapArchi().get(percorsoStazioneTreno.datiPercorsoArco.idArco).lunghezza;
		}

		//se e' l'ultima stazione in elenco(dove si fermera)
		if (indiceStazioneRimossa == io.getTreni().getPercorsoTreno(ID).size())
			indiceStazioneRimossa = indiceStazioneRimossa - 1;

		//se la stazione ribattuta e' dopo
		if (!lato && percorso.get(indiceStazioneRimossa - 1) <= oraRilascio)
		{
			// For the end side, when the found stop is reached before liberation, the next
			// corridor is used instead: it starts from the stop's own arc and runs to the
			// following stop.
			somma = 0;
			lunghezzaSingoloCorridoio = io.getArchi().getMapArchi().get(io.getTreni().getPercorsoTreno(ID).get(indiceStazioneRimossa - 1).datiPercorsoArco.idArco).lunghezza;
			// The scan continues to the next stop, whose gap replaces the previous one.
			for (int i = indiceStazioneRimossa + 1; i < io.getTreni().getPercorsoTreno(ID).size(); i++)
			{
				DatiPercorsoLocalita percorsoStazioneTreno = io.getTreni().getPercorsoTreno(ID).get(i - 1);
				if (percorsoStazioneTreno.tipoPassaggio != TipoPassaggio.TRANSITO)
				{
					differenza_arrivo = percorsoStazioneTreno.oraArrivo - (percorso.get(i - 1) + this.getTraslazioneTrenoDaTempo(ID, percorso.get(indiceStazioneRimossa - 1), percorso));
					break;
				}
				lunghezzaSingoloCorridoio += io.getArchi().getMapArchi().get(percorsoStazioneTreno.datiPercorsoArco.idArco).lunghezza;

				if ((indiceA >= indiceStazioneRimossa && i < indiceA))
				{
					somma += io.getArchi().getMapArchi().get(percorsoStazioneTreno.datiPercorsoArco.idArco).lunghezza;
				}

			}

			//sottraggo quanto voluto
			for (int i = indiceStazioneRimossa; i > indiceA; i--)
			{
				// Arcs beyond the step end are removed from somma.
				somma -= (io.getArchi().getMapArchi().get(io.getTreni().getPercorsoTreno(ID).get(i - 1).datiPercorsoArco.idArco).lunghezza);
			}

		}

		// Linear share of the gap; e.g. somma 1000, progressiva 500, gap 60 s and corridor 3000
		// give floor(1500 * 60 / 3000) = 30 s.
		return (int) Math.floor((somma + progressiva) * differenza_arrivo / lunghezzaSingoloCorridoio);
	}

	/**
	 * Returns the offset that maps Trilogy's computed times onto the schedule: the scheduled
	 * departure of the last stop reached minus its computed time, or the train's first departure
	 * when no later stop has been reached.
	 */
	private int getTraslazioneTrenoDaTempo(TrenoRiferimento ID, int ora, List<Integer> percorso)
	{
		int traslazione = 0;
		int indiceUltimo = 1;
		// The first departure is first subtracted inside the loop and added back at the end, so
		// the two cancel whenever a stop is found.
		Integer oraPartenza = io.getTreni().getPercorsoTreno(ID).get(0).oraPartenza;

		for (DatiPercorsoLocalita dpl : io.getTreni().getPercorsoTreno(ID))
		{
			// Route locations are taken in order until one's computed time, read at passage - 1,
			// is later than the requested time.
			if (percorso.get(dpl.passaggio - 1) > ora)
				break;
			// Passage 1 is never examined, since indiceUltimo starts at 1.
			for (int i = indiceUltimo + 1; i <= dpl.passaggio; i++)
			{
				if (io.getTreni().getPercorsoTreno(ID).get(i- 1).tipoPassaggio != TipoPassaggio.TRANSITO)
				{
					Integer oraPartenzaStazione = io.getTreni().getPercorsoTreno(ID).get(i - 1).oraPartenza;
					if (oraPartenzaStazione != null)
						traslazione = oraPartenzaStazione - percorso.get(i - 1) - oraPartenza;
				}
			}

			indiceUltimo = dpl.passaggio;

		}

		// E.g. first departure 28800, stop computed at 600 with scheduled departure 29500: the
		// loop gives 100, and adding 28800 returns 28900, so 600 maps to 29500.
		traslazione += oraPartenza;
		return traslazione;
	}
}
