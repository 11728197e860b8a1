/*
 * Swing table model that lists the composition changes of one train, one row per change, and
 * writes cell edits back through the train manager of InterfacciaOrario. The constructor builds
 * the sorted compositions and ranks with a non-empty description, plus a map from route passage to
 * the location label shown in the table. Rows are not cached: getValueAt, getRowCount,
 * isCellEditable and setValueAt each fetch the change list again. getValueAt also rebuilds the
 * combo-box editors of the columns passed to setColumnEditors. setValueAt matches the edited text
 * against those labels and descriptions and applies it at the row's starting passage, then
 * refreshes the whole table.
 */
package com.cymelia.consist;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.strutture.ComparatoreNomeUnivocoTipiCodice;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiCambioComposizioneTreno;
import com.cymelia.strutture.IDatiComposizione;
import com.cymelia.strutture.IDatiRango;
import com.cymelia.strutture.IDatiTipoCodice;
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
import java.util.TreeMap;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

class CompositionChangeTableModel extends AbstractTableModel
{

	/**
	 * Supplies the column headings and the message used to label transit locations in red.
	 */
	private ResourceBundle testi;

	private InterfacciaOrario interfacciaOrario;

	/**
	 * Train whose route and composition changes the table shows; every read and write is keyed on
	 * it.
	 */
	private TrenoRiferimento idTrenoCorrente;

	/**
	 * Mappa delle località
	 */
	private Map<Integer, DatiLocalita> mapLocalita;

	/**
	 * Lista delle composizioni ordinate
	 */
	private List<IDatiComposizione> listaComposizioniOrdinate;

	/**
	 * Ranks for the rank combo and for matching typed rank text, sorted with the same comparator
	 * as the compositions.
	 */
	private List<IDatiRango> listaRanghiOrdinati;

	/**
	 * Mappa dei passaggi del percorso con la descrizione della località
	 */
	private TreeMap<Integer,String> mapLocalitaPercorso;

	/**
	 * Column that gets the arrival combo editor from getValueAt; while null, no editor is
	 * installed.
	 */
	private TableColumn modelloLocalita;

	/**
	 * Column that gets the composition combo editor; stays null until setColumnEditors is called.
	 */
	private TableColumn modelloComposizione;

	/**
	 * Column that gets the rank combo editor; stays null until setColumnEditors is called.
	 */
	private TableColumn modelloRanghi;

	/**
	 * Chooses which description of locations, compositions and ranks is shown, sorted and matched
	 * against edited text.
	 */
	private IDatiTipoCodice tipoCodice;

	/**
	 * Indica se la TABELLA è editabile oppure no
	 */
	private boolean editabile;


	/**
	 * Costruttore
	 */
	public CompositionChangeTableModel(
			ResourceBundle testi,
			InterfacciaOrario interfacciaOrario,
			TrenoRiferimento idTimetable,
			IDatiTipoCodice tipoCodice,
			boolean editabile)
	{
		super();
		this.tipoCodice = tipoCodice;
		this.testi = testi;
		this.editabile = editabile;
		this.interfacciaOrario = interfacciaOrario;
		this.idTrenoCorrente = idTimetable;

		// Keyed by location id; every location on the route must be present, because the loops
		// below call getDescrizione on the lookup without a null check.
		mapLocalita = interfacciaOrario.getRete().getMappaLocalita();

		//recupera le composizioni con getDescrizione non vuoto

		listaComposizioniOrdinate = new ArrayList<IDatiComposizione>();

		// Only compositions with a non-null, non-empty description are listed, so only these can
		// be picked or matched in setValueAt.
		for (IDatiComposizione iDatiComposizione : interfacciaOrario.getAnagrafiche().getComposizioni().getElencoComposizioni())
			if (iDatiComposizione.getDescrizione(tipoCodice)!=null)
				if (!iDatiComposizione.getDescrizione(tipoCodice).isEmpty())
					listaComposizioniOrdinate.add(iDatiComposizione);

		// Sorting fixes the order of the composition combo entries.
		Collections.sort(listaComposizioniOrdinate, new ComparatoreNomeUnivocoTipiCodice(tipoCodice));

		//recupera i ranghi con getDescrizione non vuoto

		listaRanghiOrdinati = new ArrayList<IDatiRango>();

		// Ranks are filtered in the same way as compositions: a null or empty description excludes
		// the rank.
		for (IDatiRango iDatiRango : interfacciaOrario.getAnagrafiche().getRanghi().getElenco())
			if (iDatiRango.getDescrizione(tipoCodice)!=null)
				if (!iDatiRango.getDescrizione(tipoCodice).isEmpty())
					listaRanghiOrdinati.add(iDatiRango);

		Collections.sort(listaRanghiOrdinati, new ComparatoreNomeUnivocoTipiCodice(tipoCodice));

		// A TreeMap keyed by passage, so values() follow route order for the arrival combo and
		// lastKey() is the final passage.
		mapLocalitaPercorso = new TreeMap<Integer, String>();

		//elenco località con OCCORRENZA di ogni località
		Map<String,Integer> countList = new HashMap<String, Integer>();//conteggi occorrenze nel percorso

		// First pass over the route counts how often each location description appears, so
		// repeated names can be numbered in the second pass.
		for (DatiPercorsoLocalita datiPercorsoLocalita : interfacciaOrario.getGestoreTreni().getPercorso(idTrenoCorrente))
		{
			int idLocalita = datiPercorsoLocalita.idLocalita;
			DatiLocalita dati=mapLocalita.get(idLocalita);

			String desc = dati.getDescrizione(tipoCodice);

			if (!countList.containsKey(desc))
				countList.put(desc, 1);
			else
				countList.put(desc, countList.get(desc)+1);
		}

		//elenco località con conteggio finale

		Map<String,Integer> localiteAutomatiche = new HashMap<String, Integer>();//contatori in fase di creazione

		// Second pass builds the labels. A route A, B, A gives "A (1)", "B", "A (2)", which keeps
		// every label distinct for findPassageByDescription.
		for (DatiPercorsoLocalita datiPercorsoLocalita : interfacciaOrario.getGestoreTreni().getPercorso(idTrenoCorrente))
		{
			int idLocalita = datiPercorsoLocalita.idLocalita;
			DatiLocalita dati=mapLocalita.get(idLocalita);
			String desc = dati.getDescrizione(tipoCodice);
			// The key is always present, because the first pass walked the same route and counted
			// every description.
			if (countList.get(desc)>1)
			{
				localiteAutomatiche.put(desc, localiteAutomatiche.containsKey(desc) ? localiteAutomatiche.get(desc)+1 : 1);
				desc=desc+" ("+localiteAutomatiche.get(desc)+")";
			}

			//i transiti compaiono solo se vi inizia un cambio composizione, segnalati come non validi
			if (datiPercorsoLocalita.tipoPassaggio==TipoPassaggio.TRANSITO)
			{
				// A transit passage is kept only when a composition change departs from it,
				// wrapped in red italic HTML. Other transit passages are skipped, so they have no
				// label and do not appear in the arrival combo.
				if (hasDeparturePassage(datiPercorsoLocalita.passaggio) ||
						(datiPercorsoLocalita.tipoPassaggio == TipoPassaggio.ARRIVO))
				{
					desc = "<html><font color=#FF4040><i>"+MessageFormat.format(testi.getString("EditorCambioComposizione.localitaNonValida"),desc)+"</i></font></html>";
				}
				else
					continue;
			}

			// Stops and shown transits are stored under their passage number with the final label.
			mapLocalitaPercorso.put(datiPercorsoLocalita.passaggio, desc);
		}

	}

	/**
	 * Verifica se al passaggio inizia un cambio composizione del treno
	 * @param passaggio
	 * @return true -> un cambio composizione parte dal passaggio
	 */
	private boolean hasDeparturePassage(int passaggio)
	{
		// Linear scan of the train's change list, which is fetched again on each call.
		for (IDatiCambioComposizioneTreno iDatiCambioComposizioneTreno : interfacciaOrario.getGestoreTreni().getCambiComposizione(idTrenoCorrente,false))
			if (iDatiCambioComposizioneTreno.getDaPassaggio()==passaggio) return true;

		return false;
	}
	/**
	 * Ritorna il valore della cella
	 * @param rowIndex riga
	 * @param columnIndex colonna
	 * @return valore della cella
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		// The change list is fetched on every cell read, so edits made through the train manager
		// show up at the next repaint.
		List<IDatiCambioComposizioneTreno> cambiComposizioneTrenoOrdinati = interfacciaOrario.getGestoreTreni().getCambiComposizione(idTrenoCorrente,false);
		// Rows outside the list return an empty cell, except in column 3. That exception lets the
		// placeholder row of a non-single train, with no changes yet, show "-".
		if ((rowIndex >= cambiComposizioneTrenoOrdinati.size() || rowIndex < 0)&&columnIndex!=3) return "";

		LinkedList<DatiPercorsoLocalita> stationList = interfacciaOrario.getGestoreTreni().getPercorso(idTrenoCorrente);


		// With an empty route there is nothing to show in any column.
		if (stationList.isEmpty()) return "";

		//number column
		if (columnIndex==0)	return rowIndex+1;

		//departure
		if (columnIndex==1)
		{
			// The departure cell is the label of the row's starting passage; a passage with no
			// label yields null.
			int passaggio = cambiComposizioneTrenoOrdinati.get(rowIndex).getDaPassaggio();
			return mapLocalitaPercorso.get(passaggio);
		}

		//arrival
		if (columnIndex == 2)
		{
			// The arrival combo is rebuilt from all route labels, in passage order, on each read
			// and replaces the column's editor.
			JComboBox comboBoxStaz = new JComboBox();

			for (String descLocalita : mapLocalitaPercorso.values())
				comboBoxStaz.addItem(descLocalita);

			if (modelloLocalita!=null)
				modelloLocalita.setCellEditor(new DefaultCellEditor(comboBoxStaz));

			// The arrival of a row is where the next change starts; the last row runs to the final
			// passage of the route.
			int nextPassage=stationList.getLast().passaggio;
			if (rowIndex<cambiComposizioneTrenoOrdinati.size()-1)
				nextPassage=cambiComposizioneTrenoOrdinati.get(rowIndex+1).getDaPassaggio();

			int destinationPassage = 0;
			// The passage number is used as a 1-based position in the route list. For example,
			// nextPassage 4 reads element 3. A number beyond the route size falls back to the last
			// passage.
			if (nextPassage>stationList.size())
				destinationPassage = stationList.getLast().passaggio;
			else
				destinationPassage = stationList.get(nextPassage-1).passaggio;

			// Returns null when the passage has no label, such as a transit passage skipped in the
			// constructor.
			return mapLocalitaPercorso.get(destinationPassage);
		}




		if (columnIndex==3)
		{
			JComboBox comboBoxStaz = new JComboBox();


			// For a non-single train with fewer than two rows, the combo starts with "-", matching
			// the placeholder shown when no change exists yet.
			if (!idTrenoCorrente.isTrenoSingolo())
				if (getRowCount()<2)
					comboBoxStaz.addItem("-");


			for (IDatiComposizione iDatiComposizione : listaComposizioniOrdinate)
				comboBoxStaz.addItem(iDatiComposizione.getDescrizione(tipoCodice));


			if (modelloComposizione!=null)
				modelloComposizione.setCellEditor(new DefaultCellEditor(comboBoxStaz));

			// The placeholder row of a non-single train has no change behind it yet.
			if (cambiComposizioneTrenoOrdinati.size()<=rowIndex)
				return "-";

			return cambiComposizioneTrenoOrdinati.get(rowIndex).getComposizione().getDescrizione(tipoCodice);


		}

		if (columnIndex==4)
		{

			JComboBox comboBoxStaz = new JComboBox();

			// The empty first entry lets the user clear the rank: "" matches no rank in
			// setValueAt, so null is passed to setRango.
			comboBoxStaz.addItem("");


			for (IDatiRango iDatiRango : listaRanghiOrdinati)
				comboBoxStaz.addItem(iDatiRango.getDescrizione(tipoCodice));


			if (modelloRanghi!=null)
				modelloRanghi.setCellEditor(new DefaultCellEditor(comboBoxStaz));

			// Row bounds were checked above, since only column 3 passes the range guard.
			IDatiRango rangoCorrente = cambiComposizioneTrenoOrdinati.get(rowIndex).getRango();

			return rangoCorrente==null ? "" : rangoCorrente.getDescrizione(tipoCodice);
		}

		// Columns 5 to 9 return the stored values as they are, possibly null, and are parsed back
		// as Double in setValueAt.
		if (columnIndex==5)
		{
			return cambiComposizioneTrenoOrdinati.get(rowIndex).getLunghezzaTrailer();					
		}

		if (columnIndex==6)
		{
			return cambiComposizioneTrenoOrdinati.get(rowIndex).getPesoTrailer();
		}

		if (columnIndex==7)
		{
			return cambiComposizioneTrenoOrdinati.get(rowIndex).getLunghezzaTotale();
		}

		if (columnIndex==8)
		{
			return cambiComposizioneTrenoOrdinati.get(rowIndex).getPesoTotale();
		}

		if (columnIndex==9)
		{
			return cambiComposizioneTrenoOrdinati.get(rowIndex).getVelocitaMassima();
		}

		// Any column index outside 0 to 9 shows an empty cell.
		return "";
	}

	/**
	 * Ritorna il numero di COLONNE della TABELLA
	 * @return numeri di colonne
	 * 
	 */
	@Override
	public int getColumnCount()
	{
		// Ten columns, matching cases 0 to 9 in getColumnName and getValueAt.
		return 10;
	}

	/**
	 * Ritorna il numero di RIGHE della TABELLA CAMBIO COMPOSIZIONE TRENO
	 * @return number of rows
	 * 
	 */
	@Override
	public int getRowCount()
	{
		List<IDatiCambioComposizioneTreno> cambiComposizioneTrenoOrdinati = interfacciaOrario.getGestoreTreni().getCambiComposizione(idTrenoCorrente,false);



		// A single train has one row per change, possibly none. Any other train always has at
		// least one row, so its first composition can be entered on an empty placeholder row.
		if (idTrenoCorrente.isTrenoSingolo())
			return cambiComposizioneTrenoOrdinati.size();
		else//unico
			return Math.max(cambiComposizioneTrenoOrdinati.size(),1);

	}

	/**
	 * Indica se la cella è modificabile
	 * @param row riga della cella
	 * @param col colonna della cella
	 * @return true -> editabile
	 * 
	 */
	@Override
	public boolean isCellEditable(int row, int col)
	{
		// Read-only models never allow editing.
		if (!editabile) return false;
		// Past the end of the list, only the composition column of the placeholder row can be
		// edited.
		if ((row>=interfacciaOrario.getGestoreTreni().getCambiComposizione(idTrenoCorrente,false).size())&&col!=3) return false;//riga fuori limite
		// The number and departure columns are never editable; the departure moves only when the
		// previous row's arrival is edited.
		return col>=2 && true;
	}

	/**
	 * Ritorna il nome della colonna
	 * @param col colonna
	 * @return nome della colonna
	 * 
	 */
	@Override
	public String getColumnName(int col)
	{
		// Each heading comes from the resource bundle under an EditorCambioComposizione key.
		switch (col)
		{
		case 0:
			return testi.getString("EditorCambioComposizione.progressivo");
		case 1:
			return testi.getString("EditorCambioComposizione.daStazione");
		case 2:
			return testi.getString("EditorCambioComposizione.aStazione");
		case 3:
			return testi.getString("EditorCambioComposizione.siglaComposizione");
		case 4:
			return testi.getString("EditorCambioComposizione.rango");
		case 5:
			return testi.getString("EditorCambioComposizione.lunghezzaTrailer");
		case 6:
			return testi.getString("EditorCambioComposizione.pesoTrailer");
		case 7:
			return testi.getString("EditorCambioComposizione.lunghezzaTotale");
		case 8:
			return testi.getString("EditorCambioComposizione.pesoTotale");
		case 9:
			return testi.getString("EditorCambioComposizione.velocitaMassima");
		}
		return "";
	}
	
	/**
	 * Trova il passaggio del percorso che corrisponde alla descrizione
	 * @param station descrizione della località
	 * @return passaggio (Integer), null se non trovato
	 */
	private Integer findPassageByDescription(String station)
	{
		// Linear search over the labels in passage order, returning the first passage whose label
		// equals the text, or null if none does.
		for (Integer key : mapLocalitaPercorso.keySet())
			if (mapLocalitaPercorso.get(key).equals(station)) return key;

		return null;
	}
	/**
	 * Imposta il VALORE della cella
	 * 
	 */
	@Override
	public void setValueAt(Object value, int row, int col)
	{
		// Edits are ignored on a read-only model or when the editor gives a null value.
		if (!editabile) return;//nessuna modifica possibile
		if (value==null) return;//nessuna modifica possibile
		String testo = value.toString().trim();
		//apportare le modifiche agli oggetti CambioComposizioneTreno

		List<IDatiCambioComposizioneTreno> list = interfacciaOrario.getGestoreTreni().getCambiComposizione(idTrenoCorrente,false);

		// First composition of an empty train: the chosen description is matched and applied from
		// passage 1. If no description matches, null is passed to setComposizione.
		if (list.isEmpty()&&row==0&&col==3)//aggiunta primo elemento
		{
			//creo il primo CambiComposizione
			IDatiComposizione composizioneReale = null;
			// If two compositions share a description, the last one in sorted order wins.
			for (IDatiComposizione iDatiComposizione : listaComposizioniOrdinate)
				if (Objects.equals(iDatiComposizione.getDescrizione(tipoCodice),testo))
					composizioneReale = iDatiComposizione;
			try
			{
				interfacciaOrario.getGestoreTreni().setComposizione(idTrenoCorrente, composizioneReale,1);
			} catch (ErroreFamigliaNonValida ex)
			{
				Dialogs.showMessageWithType(null, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
			}

		}

		// From here on, every column works on an existing change at this row.
		if (row>=list.size()) return;//riga fuori limite

		if (col==2)
		{
			IDatiCambioComposizioneTreno cambioAttuale = list.get(row);//cambio su quella riga


			// The passage the user chose in the arrival combo, found by matching its label.
			int passaggioSelezionato = findPassageByDescription(testo);//passaggio selezionato dall'utente nella combo di arrivo
			IDatiCambioComposizioneTreno successivoAvvioPiuVicino = null;
			// Finds the first later row that ends after the chosen passage. Example: changes 1→5,
			// 5→8 and 8→12; editing row 0 to arrive at 7 picks the 5→8 row, because 8 > 7.
			int l = row+1;
			while (l<list.size()&&successivoAvvioPiuVicino==null)	//partenza successiva più vicina a stazione utente
			{
				successivoAvvioPiuVicino = list.get(l);
				if (successivoAvvioPiuVicino.getAPassaggio()<=passaggioSelezionato) successivoAvvioPiuVicino = null;
				l++;
			}


			try
			{
				// On the last row, choosing an arrival before the final passage applies the row's
				// current composition from the chosen passage. This makes that passage a change
				// point; the view then refreshes and the method returns.
				if ((row+1==list.size())//cambio sull'ultimo avvio composizione
						&&passaggioSelezionato<mapLocalitaPercorso.lastKey())//valore combo arrivo in località diversa dall'ultima in itinerario treno
				{

					// The operations are grouped in a chain, and finally closes it even when
					// setComposizione throws.
					interfacciaOrario.getGestoreModifiche().iniziaCatena();//inizio catena operazioni su CambiComposizione

					try
					{
						interfacciaOrario.getGestoreTreni().setComposizione(idTrenoCorrente,cambioAttuale.getComposizione(), passaggioSelezionato);//allungamento ultimo cambiComposizione
					}
					finally
					{
						interfacciaOrario.getGestoreModifiche().chiudiCatena();//fine catena
					}
					fireTableDataChanged();
					return;
				}

				// The row's departure passage is recovered by matching the label that column 1
				// shows.
				int ultimoPassaggioConvoglio = findPassageByDescription(getValueAt(row, 1).toString());//passaggio di partenza della riga



				// An arrival at or before the row's departure removes the change starting at that
				// departure. The change at passage 1 cannot be removed, so that edit is ignored.
				if (ultimoPassaggioConvoglio>=passaggioSelezionato)//arrivo non successivo alla partenza della riga: il cambio viene eliminato
				{
					if (ultimoPassaggioConvoglio==1) return;//località di partenza (eliminazione non ammessa)

					interfacciaOrario.getGestoreTreni().rimuoviCambioComposizione(idTrenoCorrente, ultimoPassaggioConvoglio);
					fireTableDataChanged();
					return;

				}

				interfacciaOrario.getGestoreModifiche().iniziaCatena();//inizio catena operazioni su CambiComposizione

				try
				{
				LinkedList<Integer> passaggiCondivisibili = new LinkedList<Integer>();

				// Collects every change starting after the row's departure and up to the chosen
				// passage, except passage 1. In the example above (departure 1, arrival 7, starts
				// 1, 5, 8) only 5 is collected. They are gathered first and removed afterwards,
				// outside the loop over the list.
				for (IDatiCambioComposizioneTreno cambioTmp : list)
					if (cambioTmp.getDaPassaggio()>1//località di partenza (eliminazione non ammessa)
							&&cambioTmp.getDaPassaggio()>ultimoPassaggioConvoglio
							&&cambioTmp.getDaPassaggio()<=passaggioSelezionato)//appartiene al periodo in cui avviene il cambio correntemente in gestione
						passaggiCondivisibili.add(cambioTmp.getDaPassaggio());

				for (Integer passaggioDaddEliminare : passaggiCondivisibili)
					interfacciaOrario.getGestoreTreni().rimuoviCambioComposizione(idTrenoCorrente, passaggioDaddEliminare);//eliminare le condivisioni

				//il successivo avvio si sposta al passaggio selezionato
				if (successivoAvvioPiuVicino!=null)//c'è un treno composizione dopo la nuova modifica
				{

					// The following segment is rebuilt from the chosen passage, copying the
					// successor's composition, rank and five numeric values. In the example, the
					// 5→8 data now starts at 7.
					interfacciaOrario.getGestoreTreni().setComposizione(idTrenoCorrente,successivoAvvioPiuVicino.getComposizione(), passaggioSelezionato);

					interfacciaOrario.getGestoreTreni().setRango(idTrenoCorrente, successivoAvvioPiuVicino.getRango(), passaggioSelezionato);

					interfacciaOrario.getGestoreTreni().setLunghezzaTrailer(idTrenoCorrente, successivoAvvioPiuVicino.getLunghezzaTrailer(), passaggioSelezionato);
					interfacciaOrario.getGestoreTreni().setPesoTrailer(idTrenoCorrente, successivoAvvioPiuVicino.getPesoTrailer(), passaggioSelezionato);
					interfacciaOrario.getGestoreTreni().setLunghezzaTotale(idTrenoCorrente, successivoAvvioPiuVicino.getLunghezzaTotale(), passaggioSelezionato);
					interfacciaOrario.getGestoreTreni().setPesoTotale(idTrenoCorrente, successivoAvvioPiuVicino.getPesoTotale(), passaggioSelezionato);
					interfacciaOrario.getGestoreTreni().setVelocitaMassima(idTrenoCorrente, successivoAvvioPiuVicino.getVelocitaMassima(), passaggioSelezionato);

				}

				}
				finally
				{
					// Closes the chain whether the block above completes or throws.
					interfacciaOrario.getGestoreModifiche().chiudiCatena();//fine catena
				}

			} catch (ErroreFamigliaNonValida ex)
			{
				// A composition invalid for the train family is reported in an error dialog and
				// not rethrown; changes already made in the chain stay as they are.
				Dialogs.showMessageWithType(null, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
			}

		}

		// A new composition is matched by description and applied from the row's starting passage.
		// Text that matches nothing passes null.
		if (col==3)
		{
			IDatiComposizione composizione = null;
			for (IDatiComposizione iDatiComposizione : listaComposizioniOrdinate)
				if (Objects.equals(iDatiComposizione.getDescrizione(tipoCodice),testo))
					composizione = iDatiComposizione;

			//l'indice d'inizio di validità coincide con la partenza

			IDatiCambioComposizioneTreno cambioTmp = list.get(row);
			if (cambioTmp != null)
			{
				int passaggioPartenza = cambioTmp.getDaPassaggio();
				try 
				{
					interfacciaOrario.getGestoreTreni().setComposizione(idTrenoCorrente, composizione, passaggioPartenza);
				} 
				catch (ErroreFamigliaNonValida ex)
				{
					Dialogs.showMessageWithType(null, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
				}

			}
		}
		// A rank is matched in the same way; the empty combo entry matches nothing and sends null.
		if (col==4)//RANGO
		{
			IDatiRango rango = null;
			for (IDatiRango iDatiRango : listaRanghiOrdinati)
				if (Objects.equals(iDatiRango.getDescrizione(tipoCodice),testo))
					rango = iDatiRango;

			//l'indice d'inizio di validità coincide con la partenza

			IDatiCambioComposizioneTreno cambioTmp = list.get(row);
			if (cambioTmp != null)
			{
				int passaggioPartenza = cambioTmp.getDaPassaggio();
				try 
				{
					interfacciaOrario.getGestoreTreni().setRango(idTrenoCorrente, rango, passaggioPartenza);
				} 
				catch (ErroreFamigliaNonValida ex)
				{
					Dialogs.showMessageWithType(null, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
				}
			}
		}
		// Numeric columns share one rule: empty text clears the value by passing null, and "12.5"
		// is stored as 12.5. Text that does not parse is dropped silently, leaving the old value.
		if (col==5)
		{
			IDatiCambioComposizioneTreno cambioTmp = list.get(row);
			if (cambioTmp!=null)
			{
				int passaggioPartenza = cambioTmp.getDaPassaggio();

				try 
				{
					if (testo.isEmpty())
						interfacciaOrario.getGestoreTreni().setLunghezzaTrailer(idTrenoCorrente,(Double)null, passaggioPartenza);
					else
					{
						Double lunghezza = Double.parseDouble(testo);
						interfacciaOrario.getGestoreTreni().setLunghezzaTrailer(idTrenoCorrente,lunghezza, passaggioPartenza);
					}
				} catch (ErroreFamigliaNonValida ex)
				{
					Dialogs.showMessageWithType(null, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
				}
				catch (NumberFormatException nfe){}
			}

		}
		// Same rule as trailer length, applied to trailer weight.
		if (col==6)//peso
		{
			IDatiCambioComposizioneTreno cambioTmp = list.get(row);
			if (cambioTmp!=null)
			{
				int passaggioPartenza = cambioTmp.getDaPassaggio();

				try 
				{
					if (testo.isEmpty())
						interfacciaOrario.getGestoreTreni().setPesoTrailer(idTrenoCorrente,(Double)null, passaggioPartenza);
					else
					{
						Double peso = Double.parseDouble(testo);
						interfacciaOrario.getGestoreTreni().setPesoTrailer(idTrenoCorrente,peso, passaggioPartenza);
					}
				} catch (ErroreFamigliaNonValida ex)
				{
					Dialogs.showMessageWithType(null, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
				}
				catch (NumberFormatException nfe){}
			}
		}
		// Same rule, applied to total length.
		if (col==7)
		{
			IDatiCambioComposizioneTreno cambioTmp = list.get(row);
			if (cambioTmp != null)
			{
				int passaggioPartenza = cambioTmp.getDaPassaggio();

				try 
				{
					if (testo.isEmpty())
						interfacciaOrario.getGestoreTreni().setLunghezzaTotale(idTrenoCorrente,(Double)null,passaggioPartenza);
					else
					{
						Double lunghezzaTotale = Double.parseDouble(testo);
						interfacciaOrario.getGestoreTreni().setLunghezzaTotale(idTrenoCorrente,lunghezzaTotale,passaggioPartenza);
					}
				} catch (ErroreFamigliaNonValida ex)
				{
					Dialogs.showMessageWithType(null, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
				}
				catch (NumberFormatException nfe){}
			}
		}

		// Same rule, applied to total weight.
		if (col==8)
		{
			IDatiCambioComposizioneTreno cambioTmp = list.get(row);
			if (cambioTmp != null)
			{
				int passaggioPartenza = cambioTmp.getDaPassaggio();

				try 
				{
					if (testo.isEmpty())
						interfacciaOrario.getGestoreTreni().setPesoTotale(idTrenoCorrente,(Double)null,passaggioPartenza);
					else
					{
						Double pesoTotale = Double.parseDouble(testo);
						interfacciaOrario.getGestoreTreni().setPesoTotale(idTrenoCorrente,pesoTotale,passaggioPartenza);
					}
				} catch (ErroreFamigliaNonValida ex)
				{
					Dialogs.showMessageWithType(null, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
				}
				catch (NumberFormatException nfe){}
			}
		}

		// Same rule, applied to maximum speed.
		if (col==9)
		{
			IDatiCambioComposizioneTreno cambioTmp = list.get(row);
			if (cambioTmp != null)
			{
				int passaggioPartenza = cambioTmp.getDaPassaggio();

				try 
				{

					if (testo.isEmpty())
						interfacciaOrario.getGestoreTreni().setVelocitaMassima(idTrenoCorrente,(Double)null,passaggioPartenza);
					else
					{
						Double velocitaMass = Double.parseDouble(testo);
						interfacciaOrario.getGestoreTreni().setVelocitaMassima(idTrenoCorrente,velocitaMass,passaggioPartenza);
					}
				} catch (ErroreFamigliaNonValida ex)
				{
					Dialogs.showMessageWithType(null, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
				}
				catch (NumberFormatException nfe){}
			}
		}

		// Every cell is re-read after an edit, because a single edit can add, remove or shift
		// rows.
		fireTableDataChanged();
	}

	/**
	 * Modelli delle colonne (editors)
	 * 
	 */
	public void setColumnEditors(TableColumn modelloLocalita,TableColumn modelloComposizione, TableColumn modelloRanghi)
	{
		// Until this is called, getValueAt installs no combo editors. Afterwards, each read of
		// those columns replaces their editor.
		this.modelloLocalita 		= modelloLocalita;
		this.modelloComposizione	= modelloComposizione;
		this.modelloRanghi			= modelloRanghi;
	}
}
