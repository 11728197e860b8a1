package com.cymelia.importazioni.csv;

import com.cymelia.database.TimetableInterface;
import com.cymelia.core.bitmask.TravelTimeInterpolator;
import com.cymelia.core.bitmask.PathMetric;
import com.cymelia.core.bitmask.RouteResult;
import com.cymelia.core.bitmask.RoutePlanner;
import com.cymelia.modello.editor.ErroreOperazione;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoArco;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiPeriodicitaTreno;
import com.cymelia.strutture.IDatiComposizione;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.IDatiTipoDiLocalita;
import com.cymelia.strutture.TipoPassaggio;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;

/**
 * Swing frame that turns the CSV rows of one planned train into a routed train in the timetable;
 * each train is handled by parseTreno, which reports problems through addEvent.
 */
public class ImportaPianificatoCSV extends BaseFrame implements AscoltatoreDati, DocumentHandle
{
	private TimetableInterface interfacciaOrario;
	private ResourceBundle testi;
	private ParametriPianificatoCSV parametri;
	private JCheckBox jCheckBoxModoRigoroso;
	private JComboBox<TipoPesiModel> jComboBoxTipoPesi;
	private RoutePlanner umpt;

	// trasforma le righe CSV di un treno in percorso, orari e attributi nell'orario
	private boolean parseTreno(List<RigaCSVPianificato> righe) throws ErroreOperazione
	{
		boolean modoRigoroso = jCheckBoxModoRigoroso.isSelected();

		// controllo che il treno passi almeno da una stazione dell'area di interesse
		if(!circolaAreaInteressante(righe))
			return false;

		// numero del treno, preso dalla prima riga
		String numeroTreno = righe.isEmpty() ? null : righe.get(0).numeroTreno;

		// righe con localita' ignote da rimuovere e fermate perse tra due localita' note
		List<Integer> daRimuovere = new ArrayList<>();
		// Indices of unknown-locality rows with a real stop (arrival differs from departure) seen
		// since the last known locality; a warning is logged only once a known locality follows
		// and another came before.
		List<Integer> perdermi = new ArrayList<>();
		Integer ultimaLocalitaNota = null;

		for(int r=0; r<righe.size(); r++)
		{
			if(righe.get(r).idLocalita==null)
			{
				// contiene una sosta?
				if(righe.get(r).oraArrivo!=null && righe.get(r).oraPartenza!=null && !righe.get(r).oraArrivo.equals(righe.get(r).oraPartenza))
					perdermi.add(r);

				daRimuovere.add(r);
			}
			else
			{
				if(!perdermi.isEmpty())
				{
					// avviso di aver perso una fermata
					if(ultimaLocalitaNota!=null)
					{
						for(int p : perdermi)
							addEvent("Lost stop warning: unknown station "+righe.get(p).nomeLocalita+" between "+righe.get(ultimaLocalitaNota).nomeLocalita+" and "+righe.get(r).nomeLocalita+" for stopping train "+righe.get(r).numeroTreno);
					}
				}

				// A known locality resets the pending lost stops, so stops after the last known
				// locality are dropped with no warning.
				ultimaLocalitaNota = r;
				perdermi.clear();
			}
		}

		// cancello dalla fine in poi per non alterare gli indici
		Collections.sort(daRimuovere, Collections.reverseOrder());
		// Indices are sorted in descending order so that each removal leaves the indices still to
		// be removed unchanged; remove(int) removes by position because p unboxes to int.
		for(int p : daRimuovere)
			righe.remove(p);

		if(righe.isEmpty())
		{
			// numeroTreno is null only when the list was empty on entry, so a message without the
			// number is used.
			if(numeroTreno==null)
				addEvent(testi.getString("ImportaPianificatoCSV2.percorsoVuotoTrenoSconosciuto"));
			else
				addEvent(MessageFormat.format(testi.getString("ImportaPianificatoCSV2.percorsoVuoto"),numeroTreno));

			return false;
		}

		RigaCSVPianificato primaRiga = righe.get(0);

		// One known locality cannot form a route, so no train is created.
		if(righe.size()==1)
		{
			// solo una localita': non creo un treno di una fermata sola
			addEvent(MessageFormat.format(testi.getString("ImportaPianificatoCSV2.percorsoUnaLocalita"), primaRiga.numeroTreno));
			return false;
		}

		// orario di partenza dalla prima stazione
		if(primaRiga.oraPartenza==null)
		{
			addEvent("Error: Missing departure time from origin for train "+primaRiga.numeroTreno);
			return false;
		}

		// orario di arrivo all'ultima stazione
		if(righe.get(righe.size()-1).oraArrivo==null)
		{
			addEvent("Error: Missing arrival time to destination for train "+primaRiga.numeroTreno);
			return false;
		}

		// acquisisco gli orari mancanti nella riga
		for(int r=1; r<righe.size()-1; r++)
		{
			RigaCSVPianificato corrente = righe.get(r);

			// An intermediate row with neither time is only reported, and its times stay null; the
			// loops below skip such rows.
			if(corrente.oraArrivo==null && corrente.oraPartenza==null && !corrente.interpolato)
			{
				addEvent("Missing arrival and departure times for train " + primaRiga.numeroTreno + " at station " + interfacciaOrario.getInfrastruttura().getDescrizioneLocalita(corrente.idLocalita, parametri.idTipoCodice));
			}
			else if(corrente.oraPartenza==null)
				corrente.oraPartenza = corrente.oraArrivo;
			else if(corrente.oraArrivo==null)
				corrente.oraArrivo = corrente.oraPartenza;
		}

		// controllo loop orari di arrivo/partenza
		int giorno = 0;
		// Day rollover pass, with times in seconds. When a time is more than 300 s earlier than
		// the previous departure, it is taken to be past midnight and one day is added. For
		// example, a departure at 86100 (23:55) followed by an arrival at 300 (00:05) makes the
		// arrival 86700. Drops of up to 300 s are kept as they are and are fixed by the clamp pass
		// below.
		int oraOld = righe.get(0).oraPartenza;

		for(int r=1; r<righe.size()-1; r++)
		{
			// controllo loop orario di arrivo
			if(righe.get(r-1).oraPartenza!=null)
				oraOld = righe.get(r-1).oraPartenza;

			if(righe.get(r).oraArrivo!=null && righe.get(r).oraPartenza!=null)
			{
				int arrivo = righe.get(r).oraArrivo + giorno*86400;
				if(arrivo<oraOld && arrivo-oraOld<-300)
					giorno++;

				// The offset is cumulative: once giorno is raised, every later row gets at least
				// that many days added.
				righe.get(r).oraArrivo += giorno*86400;

				// controllo loop orario di partenza
				if(righe.get(r).oraPartenza + giorno*86400<arrivo && righe.get(r).oraPartenza + giorno*86400-arrivo<-300)
					giorno++;

				righe.get(r).oraPartenza += giorno*86400;
			}
		}

		// controllo loop orario di arrivo all'ultima localita'
		int u = righe.size()-2;
		// Finds the last intermediate row that has a departure time; if none has one, the search
		// falls back to the origin, which is known to be non-null.
		while(righe.get(u).oraPartenza==null)
			u--;
		oraOld = righe.get(u).oraPartenza;

		if(righe.get(righe.size()-1).oraArrivo + giorno*86400<oraOld && righe.get(righe.size()-1).oraArrivo + giorno*86400-oraOld<-300)
			giorno++;

		righe.get(righe.size()-1).oraArrivo += giorno*86400;

		// controllo eventuale presenza di treni retrogradi
		for(int z=1; z<righe.size(); z++)
		{
			// Makes times strictly increasing across rows: each arrival is pushed to at least the
			// previous departure plus 1 s, and each departure to no earlier than its own arrival.
			RigaCSVPianificato gt = righe.get(z-1);
			RigaCSVPianificato git = righe.get(z);

			if(gt.oraPartenza!=null && git.oraArrivo!=null && gt.oraPartenza>=git.oraArrivo)
				git.oraArrivo = gt.oraPartenza+1;

			// la partenza non puo' precedere l'arrivo
			if(git.oraPartenza!=null && git.oraArrivo!=null && git.oraPartenza<git.oraArrivo)
				git.oraPartenza = git.oraArrivo;
		}

		// acquisisco i pesi per la definizione dei percorsi locorif
		PathMetric tipoPesi = ((TipoPesiModel)jComboBoxTipoPesi.getSelectedItem()).getTipoPesi();

		// Stays null until the train is created, so the cleanup at the end deletes only a train
		// that this call made.
		TrenoRiferimento idFamiglia = null;
		try
		{
			// controllo l'assenza delle virgole nel numero treno
			if(numeroTreno.lastIndexOf(',') >= 0)
			{
				addEvent("Error: Illegal train number: " + numeroTreno + " contains a comma");
				return false;
			}

			if(numeroTreno.trim().isEmpty())
			{
				addEvent("Error: Illegal train number: it cannot be empty");
				return false;
			}

			// se il numero treno e' gia' definito, gli aggiungo un suffisso #n libero
			if(interfacciaOrario.getTreni().cercaTreno(numeroTreno)!=null)
			{
				// When the number is taken, the first free suffix from #2 upward is used, e.g.
				// 1234 becomes 1234#2 or 1234#3. Number changes in the rows that point to the old
				// number are renamed the same way.
				int q = 2;

				while(interfacciaOrario.getTreni().cercaTreno(numeroTreno+'#'+q) != null)
					q++;

				String nuovoNumeroTreno = numeroTreno+'#'+q;

				addEvent(MessageFormat.format(testi.getString("ImportaPianificatoCSV2.trenoEsistente"), numeroTreno, nuovoNumeroTreno));

				for(RigaCSVPianificato rcp : righe)
					if(rcp.cambioNumeroTreno!=null && rcp.cambioNumeroTreno.equals(numeroTreno))
						rcp.cambioNumeroTreno = nuovoNumeroTreno;

				numeroTreno = nuovoNumeroTreno;
			}

			// Maps each CSV row index to the route passage number it ended on. The number-change,
			// composition-change and periodicity steps use it to attach data to the right node, so
			// every row index must get an entry.
			Map<Integer, Integer> aggiornaPassaggio = new HashMap<>();
			LinkedList<DatiPercorsoLocalita> route = new LinkedList<>();

			// stazione di partenza
			RigaCSVPianificato oldRow = primaRiga;

			DatiPercorsoLocalita percorso = new DatiPercorsoLocalita();
			percorso.idBinarioPiazzamento = oldRow.idBinarioPiazzamento;
			percorso.idLocalita = oldRow.idLocalita;
			percorso.oraArrivo = null;
			// Stored times are kept within one day (0..86399). Days added above are dropped here;
			// at intermediate stops they are brought back by the while loops below.
			percorso.oraPartenza = oldRow.oraPartenza%86400;
			percorso.passaggio = 1;
			percorso.tipoPassaggio = TipoPassaggio.PARTENZA;
			percorso.tempoDiSostaMinimo = null;
			percorso.partenzaPubblicata = oldRow.oraPartenzaPub;

			if(oldRow.velocitaImpostazione!=null)
			{
				if(percorso.datiPercorsoArco==null)
					percorso.datiPercorsoArco = new DatiPercorsoArco();

				percorso.datiPercorsoArco.setVelocitaImpostazione(oldRow.velocitaImpostazione);
			}

			if(oldRow.velocitaMassima!=null)
			{
				if(percorso.datiPercorsoArco==null)
					percorso.datiPercorsoArco = new DatiPercorsoArco();

				percorso.datiPercorsoArco.setVelocitaMassima(oldRow.velocitaMassima);
			}

			if(oldRow.perfRunningTime!=null)
			{
				if(percorso.datiPercorsoArco==null)
					percorso.datiPercorsoArco = new DatiPercorsoArco();

				percorso.datiPercorsoArco.tempoPercorrenzaUlteriore = oldRow.perfRunningTime;
			}

			if(oldRow.addRunningTime!=null)
			{
				if(percorso.datiPercorsoArco==null)
					percorso.datiPercorsoArco = new DatiPercorsoArco();

				percorso.datiPercorsoArco.tempoPercorrenzaAddizionale = oldRow.addRunningTime;
			}

			if(oldRow.suppRunningTime!=null)
			{
				if(percorso.datiPercorsoArco==null)
					percorso.datiPercorsoArco = new DatiPercorsoArco();

				percorso.datiPercorsoArco.tempoPercorrenzaSupplementare = oldRow.suppRunningTime;
			}

			if(oldRow.minRunningTime != null)
			{
				if(percorso.datiPercorsoArco == null)
					percorso.datiPercorsoArco=new DatiPercorsoArco();

				// The supplementary running time absorbs the slack to the next arrival. For
				// example, 600 s scheduled, 420 minimum and 60 additional give 600-420-60 = 120
				// added to the supplementary time. The result can be negative if the listed times
				// go beyond the schedule.
				if(righe.get(1).oraArrivo != null)
				{
					int t = righe.get(1).oraArrivo - primaRiga.oraPartenza;
					while(t < 0)
						t += 86400;

					t -= primaRiga.minRunningTime;
					if(percorso.datiPercorsoArco.tempoPercorrenzaAddizionale != null)
						t -= percorso.datiPercorsoArco.tempoPercorrenzaAddizionale;
					if(percorso.datiPercorsoArco.tempoPercorrenzaUlteriore != null)
						t -= percorso.datiPercorsoArco.tempoPercorrenzaUlteriore;
					if(percorso.datiPercorsoArco.tempoPercorrenzaSupplementare != null)
						t -= percorso.datiPercorsoArco.tempoPercorrenzaSupplementare;
					percorso.datiPercorsoArco.tempoPercorrenzaSupplementare = (percorso.datiPercorsoArco.tempoPercorrenzaSupplementare==null ? 0 : percorso.datiPercorsoArco.tempoPercorrenzaSupplementare) + t;
				}
			}

			if(oldRow.serviceCode!=null)
			{
				if(percorso.datiPercorsoArco==null)
					percorso.datiPercorsoArco = new DatiPercorsoArco();

				percorso.datiPercorsoArco.setServiceCode(oldRow.serviceCode);
			}

			route.addLast(percorso);

			aggiornaPassaggio.put(0, 1);

			// ultimo orario valido di riferimento per eventuali controlli sull'inversione temporale
			int q = route.size()-1;
			DatiPercorsoLocalita last = route.get(q);

			while(last.orarioInterpolato)
			{
				q--;
				last = route.get(q);
			}

			for(int i=1; i<righe.size(); i++)
			{
				// stazione da raggiungere
				RigaCSVPianificato newRow = righe.get(i);

				DatiPercorsoLocalita serviamiLocalitaPrecedente = route.getLast();
				// Two consecutive rows at the same locality cannot be routed, so the whole train
				// is rejected.
				if(serviamiLocalitaPrecedente.idLocalita==newRow.idLocalita)
				{
					IDatiTipoCodice tipoCodice = interfacciaOrario.getConfigurazione().getTipiCodice().getTipoCodice(parametri.idTipoCodice);
					addEvent(MessageFormat.format(testi.getString("ImportaPianificatoCSV2.passaggioRipetuto"), numeroTreno, interfacciaOrario.getInfrastruttura().getLocalita().get(newRow.idLocalita).getDescrizione(tipoCodice)));
					return false;
				}

				// pianifico il percorso
				if(umpt.pianificaPercorso(route, newRow.idLocalita, tipoPesi, oldRow.idLinea, modoRigoroso)!=RouteResult.OK)
				{
					IDatiTipoCodice tipoCodice = interfacciaOrario.getConfigurazione().getTipiCodice().getTipoCodice(parametri.idTipoCodice);
					addEvent(MessageFormat.format(testi.getString("ImportaPianificatoCSV2.percorsoTrenoImpossibile"), numeroTreno, interfacciaOrario.getInfrastruttura().getLocalita().get(serviamiLocalitaPrecedente.idLocalita).getDescrizione(tipoCodice), interfacciaOrario.getInfrastruttura().getLocalita().get(newRow.idLocalita).getDescrizione(tipoCodice)));
					return false;
				}

				DatiPercorsoLocalita percorsoLocalita = route.getLast();
				percorsoLocalita.idBinarioPiazzamento = newRow.idBinarioPiazzamento;
				percorsoLocalita.arrivoPubblicato = newRow.oraArrivoPub;
				percorsoLocalita.partenzaPubblicata = newRow.oraPartenzaPub;
				percorsoLocalita.tempoDiSostaMinimo = newRow.minStopTime;
				percorsoLocalita.orarioInterpolato = newRow.interpolato;

				if(newRow.interpolato)
				{
					percorsoLocalita.oraArrivo = null;
					percorsoLocalita.oraPartenza = null;
					percorsoLocalita.tipoPassaggio = TipoPassaggio.TRANSITO;
				}
				else
				{
					// An arrival equal to the reference departure is moved forward by 1 s, and its
					// departure with it, to keep times strictly increasing.
					if(last.oraPartenza != null && last.oraPartenza.equals(newRow.oraArrivo))
					{
						if(newRow.oraArrivo != null)
							percorsoLocalita.oraArrivo = (newRow.oraArrivo+1)%86400;

						if(newRow.oraPartenza != null)
							percorsoLocalita.oraPartenza = (newRow.oraPartenza+1)%86400;

					}
					else
					{
						// partenza e arrivo sono sempre entrambi valorizzati, anche se uno dei due e' mancante
						if(newRow.oraArrivo == null)
							percorsoLocalita.oraArrivo = newRow.oraPartenza%86400;
						else
							percorsoLocalita.oraArrivo = newRow.oraArrivo%86400;

						if(newRow.oraPartenza == null)
							percorsoLocalita.oraPartenza = newRow.oraArrivo%86400;
						else
							percorsoLocalita.oraPartenza = newRow.oraPartenza%86400;
					}

					// tipo di passaggio: se e' specificato lo prendo, altrimenti lo ricavo dagli orari
					// se manca la partenza o l'arrivo il passaggio e' un transito
					if(newRow.oraArrivo != null && newRow.oraPartenza != null)
					{
						// impongo il tipo di passaggio, se specificato
						if(newRow.tipoPassaggio != null)
							percorsoLocalita.tipoPassaggio = newRow.tipoPassaggio;
						else
						{
							if(newRow.oraArrivo.equals(newRow.oraPartenza))
								percorsoLocalita.tipoPassaggio = TipoPassaggio.TRANSITO;
							else
							{
								percorsoLocalita.tipoPassaggio = TipoPassaggio.FERMATA;
								// Dwell is the difference of the times reduced to one day, brought
								// into 0..86399. For example, 86100 to 300 gives -85800, which
								// becomes 600.
								percorsoLocalita.tempoDiSostaMinimo = percorsoLocalita.oraPartenza-percorsoLocalita.oraArrivo;

								while(percorsoLocalita.tempoDiSostaMinimo < 0) // se l'orario va dopo le 24 (passaggio notturno)...
									percorsoLocalita.tempoDiSostaMinimo += 86400;

								percorsoLocalita.tempoDiSostaMinimo %= 86400; // se supero le 24 ore, lo riporto sotto
							}
						}
					}
					else  // tipo di passaggio di default: transito
						percorsoLocalita.tipoPassaggio = TipoPassaggio.TRANSITO;

					percorsoLocalita.tempoDiSostaAddizionale = newRow.recStopTime;
					percorsoLocalita.tempoDiSostaSupplementare = newRow.suppStopTime;

					// controllo che non produca uno snodo del tempo
					while(percorsoLocalita.oraArrivo < last.oraPartenza)
						percorsoLocalita.oraArrivo += 86400;

					while(percorsoLocalita.oraPartenza < percorsoLocalita.oraArrivo)
						percorsoLocalita.oraPartenza += 86400;
				}

				// Recorded before an arc transit is appended, so the row keeps its own node and
				// not the added transit.
				aggiornaPassaggio.put(i, route.getLast().passaggio);

				// l'ultimo passaggio e' sempre un arrivo
				if(i==righe.size()-1)
					percorsoLocalita.tipoPassaggio = TipoPassaggio.ARRIVO;
				else
				{
					// se e' indicato un arco, aggiungo in transito la sua localita' di destinazione
					if(newRow.idArco!=null)
					{
						DatiArco arco = interfacciaOrario.getInfrastruttura().getArchi().get(newRow.idArco);

						// The arc is used only if it starts at the current node. An arc that does
						// not match is ignored silently, and getArchi().get must find
						// newRow.idArco.
						if(arco.idLocalitaProvenienza==route.getLast().idLocalita)
						{
							DatiPercorsoLocalita transito = new DatiPercorsoLocalita();
							transito.idLocalita = arco.idLocalitaDestinazione;
							transito.orarioInterpolato = true;
							transito.tipoPassaggio = TipoPassaggio.TRANSITO;
							transito.passaggio = route.getLast().passaggio+1;

							percorsoLocalita.datiPercorsoArco = new DatiPercorsoArco();
							percorsoLocalita.datiPercorsoArco.idArco = arco.idArco;
							percorsoLocalita.datiPercorsoArco.passaggio = route.getLast().passaggio;
							route.addLast(transito);
						}
					}

					if(newRow.velocitaImpostazione!=null)
					{
						if(percorsoLocalita.datiPercorsoArco==null)
							percorsoLocalita.datiPercorsoArco = new DatiPercorsoArco();

						percorsoLocalita.datiPercorsoArco.setVelocitaImpostazione(newRow.velocitaImpostazione);
					}

					if(newRow.velocitaMassima!=null)
					{
						if(percorsoLocalita.datiPercorsoArco==null)
							percorsoLocalita.datiPercorsoArco = new DatiPercorsoArco();

						percorsoLocalita.datiPercorsoArco.setVelocitaMassima(newRow.velocitaMassima);
					}

					if(newRow.perfRunningTime!=null)
					{
						if(percorsoLocalita.datiPercorsoArco==null)
							percorsoLocalita.datiPercorsoArco = new DatiPercorsoArco();

						percorsoLocalita.datiPercorsoArco.tempoPercorrenzaUlteriore = newRow.perfRunningTime;
					}

					if(newRow.addRunningTime!=null)
					{
						if(percorsoLocalita.datiPercorsoArco==null)
							percorsoLocalita.datiPercorsoArco = new DatiPercorsoArco();

						percorsoLocalita.datiPercorsoArco.tempoPercorrenzaAddizionale = newRow.addRunningTime;
					}

					// Here the slack is added to any supplementary time already set on the arc,
					// not subtracted from it as at the origin; the next row's arrival already
					// includes day offsets.
					if(newRow.minRunningTime != null && newRow.oraPartenza != null)
					{
						if(percorsoLocalita.datiPercorsoArco == null)
							percorsoLocalita.datiPercorsoArco=new DatiPercorsoArco();

						if(righe.get(i + 1).oraArrivo != null)
						{
							int t = righe.get(i + 1).oraArrivo-newRow.oraPartenza;
							while(t < 0)
								t+= 86400;

							t -= newRow.minRunningTime;
							if(percorsoLocalita.datiPercorsoArco.tempoPercorrenzaAddizionale != null)
								t -= percorsoLocalita.datiPercorsoArco.tempoPercorrenzaAddizionale;
							if(percorsoLocalita.datiPercorsoArco.tempoPercorrenzaUlteriore != null)
								t -= percorsoLocalita.datiPercorsoArco.tempoPercorrenzaUlteriore;
							percorsoLocalita.datiPercorsoArco.tempoPercorrenzaSupplementare = (percorsoLocalita.datiPercorsoArco.tempoPercorrenzaSupplementare == null ? 0 : percorsoLocalita.datiPercorsoArco.tempoPercorrenzaSupplementare) + t;
						}
					}

					if(newRow.serviceCode!=null)
					{
						if(percorsoLocalita.datiPercorsoArco==null)
							percorsoLocalita.datiPercorsoArco = new DatiPercorsoArco();

						percorsoLocalita.datiPercorsoArco.setServiceCode(newRow.serviceCode);
					}
				}

				oldRow = newRow;
			}

			// creo il treno solo se il percorso ha piu' di una localita'
			if(route.size()>1)
			{
				// creo il treno
				idFamiglia = interfacciaOrario.getTreni().creaTreno();

				// interpolo l'itinerario locorif
				TravelTimeInterpolator.interpolateRouteTimes(interfacciaOrario, route, true, true);

				// scrivo l'itinerario
				interfacciaOrario.getTreni().impostaPercorso(idFamiglia, route);
				interfacciaOrario.getTreni().impostaNumeroTreno(idFamiglia, 1, numeroTreno);

				// Number currently in force along the route, used to skip number changes that
				// repeat it.
				String piroga = numeroTreno; // numero treno corrente

				interfacciaOrario.getTreni().impostaCategoria(idFamiglia, primaRiga.idCategoria);
				interfacciaOrario.getTreni().impostaToc(idFamiglia, Integer.valueOf(primaRiga.idToc));

				// imposto la composizione di partenza
				IDatiComposizione composizioneVia = null;
				if(primaRiga.composizione!=null)
				{
					composizioneVia = primaRiga.composizione;
					interfacciaOrario.getTreni().impostaComposizione(idFamiglia, composizioneVia);
				}

				// imposto i cambi di numero treno e i cambi composizione
				for(int r = 0; r<righe.size(); r++)
				{
					RigaCSVPianificato riga = righe.get(r);

					// Unboxing: every row index was put in aggiornaPassaggio above; a missing
					// entry would throw and the train would be deleted.
					int idNodo = aggiornaPassaggio.get(r);

					// cambio di numero treno
					if(riga.cambioNumeroTreno!=null && !riga.cambioNumeroTreno.equals(piroga))
					{
						if(interfacciaOrario.getTreni().cercaTreno(riga.cambioNumeroTreno)!=null)
						{
							int n = 2;

							while(interfacciaOrario.getTreni().cercaTreno(riga.cambioNumeroTreno+'#'+n) != null)
								n++;

							String nuovoNumeroTreno = riga.cambioNumeroTreno+'#'+n;

							addEvent(MessageFormat.format(testi.getString("ImportaPianificatoCSV2.trenoEsistente"), riga.cambioNumeroTreno, nuovoNumeroTreno));
							riga.cambioNumeroTreno = nuovoNumeroTreno;
						}

						// aggiorno il proseguimento in itinerario, se non e' un cambio fittizio
						if(!riga.cambioNumeroTreno.equals(piroga))
						{
							interfacciaOrario.getTreni().impostaNumeroTreno(idFamiglia, idNodo, riga.cambioNumeroTreno);
							piroga = riga.cambioNumeroTreno;
						}
					}

					// cambio di composizione
					if(riga.composizione!=null && !riga.composizione.equals(composizioneVia))
					{
						// A composition change on a transit (stated, or implied by equal times) is
						// reported and not applied. composizioneVia is updated anyway, so the same
						// composition is not reported twice.
						if( (riga.tipoPassaggio==null && Objects.equals(riga.oraArrivo, riga.oraPartenza)) || riga.tipoPassaggio==TipoPassaggio.TRANSITO)
						{
							// non ammetto cambi di composizione in transito
							addEvent(MessageFormat.format(testi.getString("ImportaPianificatoCSV2.cambioComposizioneSuTransito"), numeroTreno, interfacciaOrario.getInfrastruttura().getLocalita().get(riga.idLocalita).getDescrizioneDefault()));
						}
						else
						{
							IDatiTipoDiLocalita tipoDiLocalita = interfacciaOrario.getInfrastruttura().getLocalita().get(riga.idLocalita).getTipo();

							if(!tipoDiLocalita.isStazione() && !tipoDiLocalita.isBivio())
							{
								// non ammetto cambi di composizione fuori stazione o bivio
								addEvent(MessageFormat.format(testi.getString("ImportaPianificatoCSV2.cambioComposizioneFuoriStazioneBivio"), numeroTreno, interfacciaOrario.getInfrastruttura().getLocalita().get(riga.idLocalita).getDescrizioneDefault()));
							}
							else
								interfacciaOrario.getTreni().impostaCambioComposizione(idFamiglia, riga.composizione, idNodo);
						}

						// aggiorno la composizione in via
						composizioneVia = riga.composizione;
					}
				}

				// periodicita' del treno
				LinkedList<DatiPeriodicitaTreno> periodicita = new LinkedList<>();
				Integer idPeriodicita = null;

				if(parametri.idPeriodicitaFissa==null)
				{
					if(parametri.colonnaPeriodicita!=null)
					{
						for(int r=0; r<righe.size(); r++)
						{
							RigaCSVPianificato riga = righe.get(r);

							// A new periodicity entry starts only where the value changes from the
							// previous row, so runs of equal values collapse into one entry at
							// their first node.
							if(riga.idPeriodicita!=null && !riga.idPeriodicita.equals(idPeriodicita))
							{
								DatiPeriodicitaTreno dpt = new DatiPeriodicitaTreno(idFamiglia, aggiornaPassaggio.get(r), riga.idPeriodicita);
								idPeriodicita = riga.idPeriodicita;
								periodicita.addLast(dpt);
							}
						}

						if(!periodicita.isEmpty())
							interfacciaOrario.getTreni().impostaPeriodicita(idFamiglia, periodicita);
						else
							interfacciaOrario.getTreni().impostaPeriodicitaPredefinita(idFamiglia);
					}
					else
					{
						interfacciaOrario.getTreni().impostaPeriodicitaPredefinita(idFamiglia);
					}
				}
				else
				{
					if(parametri.idPeriodicitaFissa==null)
						interfacciaOrario.getTreni().impostaPeriodicitaPredefinita(idFamiglia);
					else
					{
						periodicita.addLast(new DatiPeriodicitaTreno(idFamiglia, 1, parametri.idPeriodicitaFissa));
						interfacciaOrario.getTreni().impostaPeriodicita(idFamiglia, periodicita);
					}
				}

				if(primaRiga.idCollezione!=null)
					interfacciaOrario.getTreni().impostaCollezione(idFamiglia, primaRiga.idCollezione);

				if(primaRiga.commento!=null)
					interfacciaOrario.getTreni().impostaCommento(idFamiglia, primaRiga.commento);

				if(primaRiga.color!=null)
					interfacciaOrario.getTreni().impostaColore(idFamiglia, primaRiga.color);

				return true;
			}
		}
		catch(ErroreOperazione erroreOperazione)
		{
			throw erroreOperazione;
		}
		catch(Exception eccezione)
		{
			// Any other failure falls through to the cleanup and the false return.
			eccezione.printStackTrace();
		}

		// se sono uscito con errore, cancello il treno appena creato
		if(idFamiglia!=null)
		{
			try
			{
				interfacciaOrario.getTreni().eliminaTreno(idFamiglia);
			}
			catch(ErroreFamigliaNonValida discard)
			{
				// errore ignorato
			}
		}

		return false;
	}

}
