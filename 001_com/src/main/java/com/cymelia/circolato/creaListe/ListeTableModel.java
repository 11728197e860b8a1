/*
 * Provides the Swing table model for an editor of train lists, where each row wraps a ListaTreni
 * holding the raw text of its filters and the trains it computed. Cell reads and writes map a
 * column index to a TipoDatoCreaListe with getTipoDatoGrezzoColonna and go through ListaTreni's
 * raw-data getters and setters. Sim setup mode adds a column and changes what column 1 and 2 hold,
 * so every index-based method depends on isSimSetupMode. Validation goes through the CellValidator
 * methods, and calcolaTreniEStazioni fills every row with trains or clears them all.
 */
package com.cymelia.circolato.creaListe;

import com.cymelia.core.operators.ElencoDescrizioni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.MainWindowController;
import com.cymelia.fondamentali.CellValidator;
import com.cymelia.fondamentali.stato.DataTableModel;
import com.cymelia.strutture.DatiLinea;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

class ListeTableModel extends AbstractTableModel implements CellValidator, DataTableModel
{
	/**
	 * Told through datiAggiornati when the selection, folder or bundle of a row changes.
	 */
	private CreaListe parent;
	private InterfacciaOrario interfacciaOrario;
	private MainWindowController trenoBase;
	private ResourceBundle testi;
	/**
	 * One entry per table row, in display order; the same list object is handed out by
	 * getListaTreni.
	 */
	private List <ListaTreni> listeTreni;
	/**
	 * Kept so that rows added later get the current code type, which cambiaTipoCodice also pushes
	 * into existing rows.
	 */
	private IDatiTipoCodice tipoCodice;
	private Map <Integer, DatiLinea> mapLinee;
	private ElencoDescrizioni datiGestori;
	private boolean isSimSetupMode;
	
	ListeTableModel(CreaListe parent, InterfacciaOrario interfacciaOrario, MainWindowController trenoBase, ResourceBundle testi, IDatiTipoCodice tipoCodice, Map <Integer, DatiLinea> mapLinee, ElencoDescrizioni datiGestori, boolean isSimSetupMode)
	{
		this.parent = parent;
		this.interfacciaOrario = interfacciaOrario;
		this.trenoBase = trenoBase;
		this.testi = testi;
		this.tipoCodice = tipoCodice;
		this.mapLinee = mapLinee;
		this.datiGestori = datiGestori;
		this.isSimSetupMode = isSimSetupMode;
		listeTreni = new LinkedList <ListaTreni> ();
	}

	/**
	 * Fires a structure change rather than a data change, because the column count and the meaning
	 * of columns 1 and 2 both change with the mode.
	 */
	public void setSimSetupMode(boolean isSimSetupMode)
	{
		this.isSimSetupMode = isSimSetupMode;
		fireTableStructureChanged();
	}

	@Override
	public int getRowCount()
	{
		return listeTreni.size();
	}

	@Override
	public int getColumnCount()
	{
		// Column 0 is the selection box and the last column is the computed bundle count, so this
		// is 18 columns normally and 19 in sim setup mode.
		return 18 + (isSimSetupMode ? 1 : 0);
	}

	@Override
	public Object getValueAt(int row, int column)
	{
		if (row < 0 || row >= getRowCount() || column < 0 || column >= getColumnCount())
			return null;
		
		ListaTreni treni = listeTreni.get(row);

		if (treni == null)
			return null;
		
		if (column == 0)
			return treni.isSelected();
		
		// Outside sim setup mode column 1 shows the 1-based row number, not stored data.
		if (!isSimSetupMode && column == 1)
			return row + 1;
		
		// The last column counts only trains new to this row: if row 0 has trains {A, B} and row 1
		// has {B, C, D}, row 1 shows 2. The loop stops early once nothing is left to remove.
		if (column == getColumnCount() - 1)
		{
			// Trains of this row that are not already contained in the previous rows
			Set <TrenoRiferimento> treniBundle = new HashSet <TrenoRiferimento> (listeTreni.get(row).getTrainsList());
			int rigaPrev = row - 1;

			while (rigaPrev >= 0 && !treniBundle.isEmpty())
			{
				treniBundle.removeAll(listeTreni.get(rigaPrev).getTrainsList());
				rigaPrev--;
			}

			return treniBundle.size();
		}

		return treni.getDatoGrezzo(getTipoDatoGrezzoColonna(column));
	}
	
	/**
	 * Returns null for an index past the mapped data columns, such as the bundle count column
	 * outside sim setup mode (17 becomes 18 after the shift).
	 */
	private TipoDatoCreaListe getTipoDatoGrezzoColonna(int column)
	{
		if (column == 0)
			return TipoDatoCreaListe.SELEZIONE;
		
		// In sim setup mode columns 3 to 17 need no shift because columns 1 and 2 already take the
		// folder and bundle slots.
		if (isSimSetupMode)
		{
			switch (column)
			{
				case 1:
					return TipoDatoCreaListe.CARTELLA;
					
				case 2:
					return TipoDatoCreaListe.BUNDLE;
			}
		}
		else
		{
			// Outside sim setup mode the row number replaces the two sim setup columns
			if (column == 1)
				return TipoDatoCreaListe.NUMERO_RIGA;
			else
				column++;
		}

		switch (column)
		{
			case 3:
				return TipoDatoCreaListe.DATA;

			case 4:
				return TipoDatoCreaListe.CATEGORIE;

			case 5:
				return TipoDatoCreaListe.SERVICECODE;

			case 6:
				return TipoDatoCreaListe.LINEE;

			case 7:
				return TipoDatoCreaListe.GESTORI;

			case 8:
				return TipoDatoCreaListe.RIF_ORIGINE;

			case 9:
				return TipoDatoCreaListe.RIF_DESTINAZIONE;

			case 10:
				return TipoDatoCreaListe.VIA_STAZIONE;

			case 11:
				return TipoDatoCreaListe.REQ_FERMATE;

			case 12:
				return TipoDatoCreaListe.RIF_INIZIO;

			case 13:
				return TipoDatoCreaListe.RIF_FINE;

			case 14:
				return TipoDatoCreaListe.ORIGINI;

			case 15:
				return TipoDatoCreaListe.DESTINAZIONI;

			case 16:
				return TipoDatoCreaListe.TIPO_PUNTI;

			case 17:
				return TipoDatoCreaListe.ORDINE;
		}

		return null;
	}
	
	@Override
	public void setValueAt(Object cella, int row, int column)
	{
		// Checks editability before touching the row, so the row number and bundle count columns
		// are never written.
		if (row >= listeTreni.size())
			return;
		
		if (!isCellEditable(row, column))
			return;

		// The selection column receives a Boolean from the checkbox, while every other column is
		// cast to String below.
		if (column == 0)
		{
			listeTreni.get(row).setDatoGrezzo(TipoDatoCreaListe.SELEZIONE, cella);
			fireTableCellUpdated(row, column);
			parent.datiAggiornati();
			return;
		}

		String testo = null;
		ListaTreni treni = null;

		try
		{
			testo = (String) cella;
			treni = listeTreni.get(row);
		}
		catch (Exception e)
		{
			// A value that is not a String is dropped silently, leaving the cell unchanged.
			return;
		}

		TipoDatoCreaListe datoGrezzo = getTipoDatoGrezzoColonna(column);
		treni.setDatoGrezzo(datoGrezzo, testo);
		fireTableCellUpdated(row, column);
		
		// Origin and destination references sit in adjacent columns and are repainted together,
		// since changing one can change how the other shows or validates.
		if (datoGrezzo == TipoDatoCreaListe.RIF_ORIGINE)
			fireTableCellUpdated(row, column + 1);
		else if (datoGrezzo == TipoDatoCreaListe.RIF_DESTINAZIONE)
			fireTableCellUpdated(row, column - 1);
		
		// Folder and bundle are the only text columns that notify the parent.
		if (datoGrezzo == TipoDatoCreaListe.CARTELLA || datoGrezzo == TipoDatoCreaListe.BUNDLE)
			parent.datiAggiornati();
	}

	@Override
	public boolean isCellEditable(int row, int column)
	{
		// Column 1 is editable only in sim setup mode, where it holds the folder instead of the
		// row number; the bundle count column is never editable.
		return (column != 1 || isSimSetupMode) && column != getColumnCount() - 1;
	}
	
	@Override
	public Class <?> getColumnClass(int column)
	{
		// Only the selection column renders as a checkbox; every other column uses the String
		// class.
		if (column == 0)
			return Boolean.class;
		
		return String.class;
	}

	@Override
	public String getColumnName(int column)
	{
		// The last column has no TipoDatoCreaListe, so its header is taken before the mapping is
		// consulted.
		if (column == getColumnCount() - 1)
			return testi.getString("CreaListe.NTreniBundle");
		
		TipoDatoCreaListe tipoDatoGrezzo = getTipoDatoGrezzoColonna(column);

		switch (tipoDatoGrezzo)
		{
			case SELEZIONE:
				return testi.getString("CreaListe.Selezione");

			case CARTELLA:
				return testi.getString("CreaListe.CartellaSimSetup");

			case BUNDLE:
				return testi.getString("CreaListe.BundleSimSetup");

			case NUMERO_RIGA:
				return testi.getString("CreaListe.NumeroRiga");

			case DATA:
				return testi.getString("CreaListe.Date");

			case CATEGORIE:
				return testi.getString("CreaListe.Categories");

			case SERVICECODE:
				return testi.getString("CreaListe.ServiceCode");

			case LINEE:
				return testi.getString("CreaListe.Lines");

			case GESTORI:
				return testi.getString("CreaListe.TOC");

			case RIF_ORIGINE:
				return testi.getString("CreaListe.ReferenceFrom");

			case RIF_DESTINAZIONE:
				return testi.getString("CreaListe.ReferenceTo");

			case REQ_FERMATE:
				return testi.getString("CreaListe.StopRequirement");

			case RIF_INIZIO:
				return testi.getString("CreaListe.ReferenceStart");

			case RIF_FINE:
				return testi.getString("CreaListe.ReferenceEnd");

			case ORIGINI:
				return testi.getString("CreaListe.Origins");

			case DESTINAZIONI:
				return testi.getString("CreaListe.Destinations");

			case TIPO_PUNTI:
				return testi.getString("CreaListe.Stops");

			case ORDINE:
				return testi.getString("CreaListe.Order");

			case VIA_STAZIONE:
				return testi.getString("CreaListe.viaStazione");
			
			default:
				return "";
		}
	}
	
	@Override
	public String getColumnToolTip(int column)
	{
		// Same ordering as getColumnName: the bundle count column is handled before mapping the
		// column to a data type.
		if (column == getColumnCount() - 1)
			return testi.getString("CreaListe.NTreniBundleToolTip");
		
		TipoDatoCreaListe tipoDatoGrezzo = getTipoDatoGrezzoColonna(column);

		switch (tipoDatoGrezzo)
		{
			case SELEZIONE:
				return testi.getString("CreaListe.SelezioneToolTip");

			case CARTELLA:
				return testi.getString("CreaListe.CartellaSimSetupToolTip");

			case BUNDLE:
				return testi.getString("CreaListe.BundleSimSetupToolTip");

			case NUMERO_RIGA:
				return testi.getString("CreaListe.NumeroRigaToolTip");

			case DATA:
				return testi.getString("CreaListe.DateToolTip");

			case CATEGORIE:
				return testi.getString("CreaListe.CategoriesToolTip");

			case SERVICECODE:
				return testi.getString("CreaListe.ServiceCodeToolTip");

			case LINEE:
				return testi.getString("CreaListe.LinesToolTip");

			case GESTORI:
				return testi.getString("CreaListe.TOCToolTip");

			case RIF_ORIGINE:
				return testi.getString("CreaListe.ReferenceFromToolTip");

			case RIF_DESTINAZIONE:
				return testi.getString("CreaListe.ReferenceToToolTip");

			case REQ_FERMATE:
				return testi.getString("CreaListe.StopRequirementToolTip");

			case RIF_INIZIO:
				return testi.getString("CreaListe.ReferenceStartToolTip");

			case RIF_FINE:
				return testi.getString("CreaListe.ReferenceEndToolTip");

			case ORIGINI:
				return testi.getString("CreaListe.OriginsToolTip");

			case DESTINAZIONI:
				return testi.getString("CreaListe.DestinationsToolTip");

			case TIPO_PUNTI:
				return testi.getString("CreaListe.StopsToolTip");

			case ORDINE:
				return testi.getString("CreaListe.OrderToolTip");

			case VIA_STAZIONE:
				return testi.getString("CreaListe.viaStazioneToolTip");

			default:
				return "";
		}
	}
	
	void cambiaTipoCodice(IDatiTipoCodice tipoCodice)
	{
		this.tipoCodice = tipoCodice;
		
		for (ListaTreni treni : listeTreni)
			treni.aggiornaTipoCodice(tipoCodice);
		
		fireTableDataChanged();
	}
	
	void addRow()
	{
		// Appends a blank row built with the shared lookups and the current code type.
		listeTreni.add(new ListaTreni(interfacciaOrario, trenoBase, tipoCodice, mapLinee, datiGestori));
		fireTableDataChanged();
	}
	
	void addRows(int primaRiga, int quanti)
	{
		// Each new row is inserted at the same index, pushing the previous ones down, so all
		// quanti blank rows end up starting at primaRiga.
		for (int k = 0; k < quanti; k++)
			listeTreni.add(primaRiga, new ListaTreni(interfacciaOrario, trenoBase, tipoCodice, mapLinee, datiGestori));
		
		if (quanti > 0)
			fireTableDataChanged();
	}
	
	void addRows(List <String> elenco)
	{
		int primaNuova = listeTreni.size();
		
		for (String riga : elenco)
		{
			List <String> elementi = new LinkedList <String> ();
			// Each input line is one row, with fields separated by semicolons and trimmed of
			// surrounding spaces.
			String [] elementiRiga = riga.split(";");
			
			for (String elemento : elementiRiga)
				elementi.add(elemento.trim());
			
			// A line is accepted only if its field count fits the current mode: 16 to 21 fields
			// normally (18 columns) and 17 to 21 in sim setup mode (19 columns); other lines are
			// skipped.
			if (elementi.size() < getColumnCount() - 2 || elementi.size() > getColumnCount() + 2 + (isSimSetupMode ? 0 : 1))
				continue;
			
			listeTreni.add(new ListaTreni(interfacciaOrario, trenoBase, elementi, tipoCodice, mapLinee, datiGestori));
		}
		
		// Only the appended range is announced, and nothing fires when every line was skipped.
		if (listeTreni.size() > primaNuova)
			fireTableRowsInserted(primaNuova, listeTreni.size() - 1);
	}
	
	// Converts a row of the older list format to the current one
	@SuppressWarnings("unused")
	private List <String> getListaV2DaListaV1(List <String> elementiV1)
	{
		List <String> elementiV2 = new ArrayList <String> ();

		if (elementiV1 == null || elementiV1.isEmpty())
			return elementiV1;

		// The last field decides the format: if it is not an origin/destination value, the row
		// counts as old format and the sizes checked below are 2 larger.
		boolean vecchioFormato = !ListaTreni.isOriginDestination(elementiV1.get(elementiV1.size() - 1));

		if (elementiV1.size() == 20 - (vecchioFormato ? 0 : 2))
			return elementiV1;

		// An old-format row of 15 fields, or 13 in the other format, gets a selection flag set to
		// "true" and two empty fields prepended.
		if (elementiV1.size() == 15 - (vecchioFormato ? 0 : 2))
		{
			elementiV2.add("true");
			elementiV2.add("");
			elementiV2.add("");
		}

		elementiV2.addAll(elementiV1);
		
		// A row now at 18 (or 16) fields gets "(ALL)" inserted at positions 5 and 10, so an old
		// 15-field row ends at 15 + 3 + 2 = 20 fields, the size already accepted as current.
		if (elementiV2.size() == 18 - (vecchioFormato ? 0 : 2))
		{
			elementiV2.add(5, "(ALL)");
			elementiV2.add(10, "(ALL)");
		}
		
		return elementiV2;
	}
	
	void removeRows(int [] righe)
	{
		// Indices are removed from last to first so that, with ascending indices, removing one row
		// does not shift the indices still to be removed.
		for (int k = righe.length - 1; k >= 0; k--)
			if (listeTreni.size() > k)
				listeTreni.remove(righe[k]);
			
		fireTableDataChanged();
	}

	/**
	 * Produces one output string per row, in table order, as built by ListaTreni.getStringaOutput.
	 */
	List <String> getStringaOutput()
	{
		List <String> elencoTreni = new LinkedList <String> ();
		
		for (ListaTreni treni : listeTreni)
			elencoTreni.add(treni.getStringaOutput());
		
		return elencoTreni;
	}

	@Override
	public boolean isCellaValida(int row, int column)
	{
		// The computed bundle count column is always valid, even for out-of-range rows.
		if (column == getColumnCount() - 1)
			return true;
		
		if (row < 0 || column < 0 || row >= listeTreni.size()|| column >= getColumnCount())
			return false;

		ListaTreni treni;
		TipoDatoCreaListe tipoDato;

		try
		{
			treni = listeTreni.get(row);
			tipoDato = getTipoDatoGrezzoColonna(column);

			switch (tipoDato)
			{
				case SELEZIONE:
					return true;

				case CARTELLA:
					return treni.isCartellaValida(isSimSetupMode);
					
				case BUNDLE:
					return treni.isBundleValido(isSimSetupMode);
					
				// The row number is generated, so it cannot be invalid.
				case NUMERO_RIGA:
					return true;
					
				case DATA:
					return treni.isDataValido();

				case CATEGORIE:
					return treni.isCategorieValido();

				case SERVICECODE:
					return treni.isServiceCodeValido();

				case LINEE:
					return treni.isLineeValido();

				case GESTORI:
					return treni.isGestoriValido();

				case RIF_ORIGINE:
					return treni.isRiferimentoOrigineValido();

				case RIF_DESTINAZIONE:
					return treni.isRiferimentoDestinazioneValido();

				case REQ_FERMATE:
					return treni.isRequisitoStazioniValido();

				case RIF_INIZIO:
					return treni.isRiferimentoInizioValido();

				case RIF_FINE:
					return treni.isRiferimentoFineValido();

				case ORIGINI:
					return treni.isOriginiValido();

				case DESTINAZIONI:
					return treni.isDestinazioniValido();

				case TIPO_PUNTI:
					return treni.isTipoPuntiValido();

				case ORDINE:
					return treni.isOrdineValido();
					
				case VIA_STAZIONE:
					return treni.isViaStazioneValido();

				default:
					return false;
			}
		}
		catch (Exception e)
		{
			// Any exception from a row's check marks the cell invalid instead of propagating to
			// the renderer.
			return false;
		}
	}

	@Override
	public boolean isValoreObbligatorioMancante(int row, int column)
	{
		if (column == getColumnCount() - 1)
			return false;
		
		// Column 0 (selection) is never mandatory; every mapped data column is, so an empty or
		// null raw value there is reported as missing.
		if (row < 0 || column <= 0 || row >= listeTreni.size())
			return false;
		
		ListaTreni treni;
		TipoDatoCreaListe tipoDato;
		String dato;
		
		try
		{
			treni = listeTreni.get(row);
			tipoDato = getTipoDatoGrezzoColonna(column);
			
			if (tipoDato == null)
				return false;
			
			if (tipoDato == TipoDatoCreaListe.NUMERO_RIGA || tipoDato == TipoDatoCreaListe.SELEZIONE)
				return false;
			
			dato = treni.getDatoGrezzo(tipoDato);
			
			if (dato == null)
				dato = "";
			
			if (dato.equals(""))
				return true;
			else
				return false;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	@Override
	public boolean isCellaWarning(int row, int column)
	{
		// Always false, so no cell of this table is ever shown as a warning.
		return false;
	}

	boolean isTabellaValida()
	{
		for (int k = 0; k < getRowCount(); k++)
		{
			// Scans all but the last two columns, so the order column and the bundle count column
			// are not checked here; the table fails on the first invalid or empty cell found.
			for (int i = 0; i < getColumnCount() - 2; i++)
			{
				if (!isCellaValida(k, i))
					return false;
				
				if (isValoreObbligatorioMancante(k, i))
					return false;
			}
		}
		
		return true;
	}
	
	boolean calcolaTreniEStazioni()
	{
		boolean errore = false;
		
		for (ListaTreni treni : listeTreni)
		{
			// Stops at the first row whose computation fails.
			errore |= !treni.calcolaTreniEStazioni();
			
			if (errore)
				break;
		}
		
		// On any failure every row is reset, so no row keeps trains from a partial run.
		if (errore)
			for (ListaTreni treni : listeTreni)
				treni.resettaTreniEStazioni();
		
		// Fired in both cases so that the bundle count column recomputes from the new or cleared
		// train lists.
		fireTableDataChanged();
		return !errore;
	}
	
	List <ListaTreni> getListaTreni()
	{
		// Returns the backing list itself, so changes made through it bypass the table events
		// fired by this model's own methods.
		return listeTreni;
	}
	
	void selectAll()
	{
		// Stores a Boolean through the same raw-data setter that setValueAt uses for the checkbox
		// column.
		listeTreni.forEach(treni -> treni.setDatoGrezzo(TipoDatoCreaListe.SELEZIONE, true));
		fireTableDataChanged();
	}
	
	void deselectAll()
	{
		listeTreni.forEach(treni -> treni.setDatoGrezzo(TipoDatoCreaListe.SELEZIONE, false));
		fireTableDataChanged();
	}
}
