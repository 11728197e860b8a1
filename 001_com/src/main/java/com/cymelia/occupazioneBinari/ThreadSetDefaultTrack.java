package com.cymelia.occupazioneBinari;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.ErroreComposizione;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiCollezione;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita.TipologiaPiazzamento;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiTrenoCorrispondente;
import com.cymelia.strutture.IDatiLocalita;
import com.cymelia.strutture.TrenoPassaggio;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Classe thread che si occupa di riportare al binario di default i treni
 * delle località date e di rimuoverne le corrispondenze
 *
 */
public class ThreadSetDefaultTrack extends Thread
{
	private final OccupazioneBinari occupazione; //Riferimento a occupazione binari
	private final InterfacciaOrario timetable; //Riferimento all'orario
	private final Map<IDatiLocalita, Set<TrenoRiferimento>> tracksToReset; //Treni da riportare al binario di default, per località

	/**
	 * Costruttore dell'oggetto di questa classe
	 * @param occupazione Riferimento a occupazione binari
	 * @param timetable Riferimento all'orario
	 * @param tracksToReset Treni da riportare al binario di default, per località
	 */
	public ThreadSetDefaultTrack(OccupazioneBinari occupazione, InterfacciaOrario timetable, Map<IDatiLocalita, Set<TrenoRiferimento>> tracksToReset)
	{
		this.occupazione = occupazione;
		this.timetable = timetable;
		this.tracksToReset = tracksToReset;
	}
	
	/**
	 * Costruttore dell'oggetto di questa classe: associa a ogni località i treni modificati
	 * @param occupazione Riferimento a occupazione binari
	 * @param timetable Riferimento all'orario
	 * @param stazioniInizioFine Località in cui riportare i treni al binario di default
	 */
	public ThreadSetDefaultTrack(OccupazioneBinari occupazione, InterfacciaOrario timetable, Set<IDatiLocalita> stazioniInizioFine)
	{
		this.occupazione = occupazione;
		this.timetable = timetable;
		this.tracksToReset = new HashMap<>();

		stazioniInizioFine.forEach((stazione) -> 
		{
			// Every station is mapped to the same set returned by getTreniModificati, so all
			// stations share one set of trains; the previous value returned by put is not used.
			Set<TrenoRiferimento> alreadyMarked = this.tracksToReset.put(stazione, timetable.getEditorTreni().getTreniModificati());
		});
	}

	/**
	 * Metodo chiamato per far partire il thread 
	 */
	@Override
	public void run()
	{
		// Marks occupazione as loading before any work; sblocca is called after the try block, so
		// it runs both on success and after a logged exception.
		occupazione.setInCaricamento("");
		try
		{
			this.runSetDefaultTrack();
			// Cleared only when the reset finishes without throwing; after an exception the
			// reference stays set.
			occupazione.threadSetDefaultTrack = null;
		} 
		catch (Exception e)
		{
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
		}
		occupazione.sblocca();
	}

	/**
	 * Metodo di esecuzione della modifica al binario
	 * @throws ErroreFamigliaNonValida
	 */
	private void runSetDefaultTrack() throws ErroreFamigliaNonValida 
	{
		//Per ogni località da reimpostare
		for (Map.Entry<IDatiLocalita, Set<TrenoRiferimento>> entry : this.tracksToReset.entrySet()) 
		{
			//Blocco l'orario
			this.timetable.getTransazione().beginGroup();
			try
			{
			//Prendo la località
			IDatiLocalita localita = entry.getKey();
			//Prendo l'id di ogni treno che deve essere interessato al cambio
			for (TrenoRiferimento idTreno : entry.getValue()) 
			{
				//Prendo il percorso del treno
				List<DatiPercorsoLocalita> percorsi = new LinkedList<>(this.timetable.getEditorTreni().getPercorsoLocalita(idTreno));

				//Per ogni tratta del percorso
				for (DatiPercorsoLocalita dati : percorsi) 
				{
					//Se la localita dei dati coincide con quella da reimpostare
					//E il treno è stato inserito nelle collezioni attive
					//(ovvero se si prende in considerazione il treno)
					if (dati.idLocalita == localita.getID()
							&& this.isTrainCollectionActive(idTreno)) 
					{
						//Se il treno è in corrispondenza passeggeri
						if (this.timetable.getConnectionService().getCorrispondenzaDi(idTreno, dati.passaggio) != null) 
						{
							//Trovo la corrispondenza
							DatiTrenoCorrispondente cc = this.timetable.getConnectionService().getCorrispondenzaDi(idTreno, dati.passaggio);
							//Salvo in un set tutti i treni coinvolti nella corrispondenza
							Set<TrenoPassaggio> treni = cc.getTreniPassaggi();
							//Rimuovo la corrispondenza
							this.timetable.getConnectionService().rimuoviCorrispondenza(cc.getIDCorrispondenza());

							//Per ogni treno nella corrispondenza, riassegno il binario default e ne rimuovo uno eventuale assegnato prima
							for (TrenoPassaggio tc2 : treni) 
							{
								try
								{
									// Passing null as the final value resets this passage to the
									// default track.
									this.timetable.getEditorTreni().impostaBinarioPiazzamento(tc2.getIDTreno(), tc2.getPassaggio(), null);

									// try to reset platforms, only if the train is not a single train
									if (!idTreno.isTrenoSingolo() ) 
									{
										// The family-level placement is reset only when the train
										// that owns the connection is not a single train; the
										// direction flag comes from each train in the connection.
										this.timetable.getFamiglie().setPlacementType(tc2.getIDTreno().getIDFamiglia(), tc2.getPassaggio(),TipologiaPiazzamento.DEFAULT, tc2.getIDTreno().isTrenoAndata());
									}

								} catch (ErroreFamigliaNonValida | ErroreComposizione ex) 
								{
								}
							}
						} 
						else //Se il treno non fa corrispondenza
						{
							// Family or composition errors are swallowed, so one failing train
							// does not stop the reset of the remaining passages.
							try
							{
								//Cambio il valore impostato inizialmente in default e, se il treno non è singolo
								//Reimposto il piazzamento di default
								this.timetable.getEditorTreni().impostaBinarioPiazzamento(idTreno, dati.passaggio, null);
								// Single trains have no family, so only non-single trains get
								// their placement reset to DEFAULT.
								if (!idTreno.isTrenoSingolo())
								{
									this.timetable.getFamiglie().setPlacementType(idTreno.getIDFamiglia(), dati.passaggio,TipologiaPiazzamento.DEFAULT, idTreno.isTrenoAndata());
								}
							} catch (ErroreFamigliaNonValida | ErroreComposizione ex)
							{
							}
						}
					}	
				}
			}
			}
			finally
			{
			//Rilascio lock
			this.timetable.getTransazione().endGroup();
			}
			//Dato che ho cambiato i binari del treno, risalvo la timetable
			this.timetable.saveData();
		}
	}

	/**
	 * Controlla se la collezione del treno è attiva
	 * @param idTreno Treno di cui guardare la collezione
	 * @return Vero se la collezione del treno è attiva, altrimenti falso
	 */
	private boolean isTrainCollectionActive(TrenoRiferimento idTreno) 
	{
		// The collection id is used as a list index; the element is cast to DatiCollezione and its
		// attivo flag is read.
		int idCollezione = this.timetable.getEditorTreni().getCollezioneTreno(idTreno);
		return this.timetable.getCompositionStore().getCollections().get(idCollezione).attivo;
	}
}
