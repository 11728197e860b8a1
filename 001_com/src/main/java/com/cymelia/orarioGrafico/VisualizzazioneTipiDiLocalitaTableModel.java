/*
 * Swing table model for choosing, per location type, whether it is shown, whether its label is
 * shown, and its line style. Row 0 is a "select all" row: reading it aggregates over every type,
 * and writing it applies the value to every type. The constructor loads these settings from the
 * scenario map stored under "visualizzazioneTipiDiLocalita", and salva writes them back under the
 * same keys. Data rows follow description order, re-sorted on every read and write, so row n is
 * the (n-1)th sorted entry. Accepted edits notify controlloOrarioGrafico, and getVisualizzazioni
 * returns the entries currently selected.
 */
package com.cymelia.orarioGrafico;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.MainWindowController;
import com.cymelia.fondamentali.stato.AutoComboCellEditor;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.IDatiTipoDiLocalita;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

class VisualizzazioneTipiDiLocalitaTableModel extends AbstractTableModel
{
		
	// VARIABILI
	
	private Map<VisualizzazioneTipoDiLocalita, Boolean> mapVisualizzazioni;
	/**
	 * Localized text per line type, used both to display column 3 and to map an edited string back
	 * to its line type by reverse lookup.
	 */
	private Map<TipoLineaOrarioGrafico, String> mapTestiTipiLinee;
	private InterfacciaOrario dataSource;
	private MainWindowController preferences;
	private String moduleName;
	private ControlloOrarioGrafico controlloOrarioGrafico;
	private ResourceBundle testi;
	private IDatiTipoCodice tipoCodice;
	/**
	 * Stays null until setAutoComboBox is called, and then column 3 combo items are simply not
	 * pushed.
	 */
	private AutoComboCellEditor autoComboCellEditor;
	
	
	
	// COSTRUTTORI
	
	public VisualizzazioneTipiDiLocalitaTableModel(InterfacciaOrario dataSource, MainWindowController preferences, ControlloOrarioGrafico controlloOrarioGrafico, ResourceBundle testi, String moduleName, IDatiTipoCodice tipoCodice)
	{
		this.dataSource = dataSource;
		this.preferences = preferences;
		this.controlloOrarioGrafico = controlloOrarioGrafico;
		this.testi = testi;
		this.moduleName = moduleName;
		this.tipoCodice = tipoCodice;
		
		
		/*
		 *  recupera impostazioni precedenti
		 */
		mapVisualizzazioni = new HashMap<VisualizzazioneTipoDiLocalita, Boolean>();
		
		
		
		Map<String, Object> ambienteVisualizzazione = null;
		
		// The stored map is null on first use. Its values are Booleans and line types, as written
		// by salva, and are cast back below.
		ambienteVisualizzazione = (Map<String, Object>) preferences.getScenarioData(moduleName).get("visualizzazioneTipiDiLocalita");
		
		
		
		// Builds one entry per location type in the registry. Defaults are visible, label shown
		// and NORMAL line.
		for(IDatiTipoDiLocalita tipoLocalita : dataSource.getAnagrafica().getTipiDiLocalita().getAll())
		{
			VisualizzazioneTipoDiLocalita visualizzazioneTipoDiLocalita = new VisualizzazioneTipoDiLocalita(tipoLocalita);
			boolean isLabelVisible = true;
			TipoLineaOrarioGrafico tipoLinea = TipoLineaOrarioGrafico.NORMAL;
			boolean isVisibile = true;
			
			if(ambienteVisualizzazione != null)
			{
				// Keys join a prefix with the type ID, for example "label_7". Absent keys fall
				// back to the defaults.
				isLabelVisible = (boolean) ambienteVisualizzazione.getOrDefault("label_" + tipoLocalita.getID(), true);
				tipoLinea = (TipoLineaOrarioGrafico) ambienteVisualizzazione.getOrDefault("tipoLinea_" + tipoLocalita.getID(), TipoLineaOrarioGrafico.NORMAL);
				isVisibile = (boolean) ambienteVisualizzazione.getOrDefault("selection_" + tipoLocalita.getID(), true);
			}
			visualizzazioneTipoDiLocalita.setIsLabelVisible(isLabelVisible);
			visualizzazioneTipoDiLocalita.setTipoLinea(tipoLinea);
			// The selection flag lives in the map value, while the label flag and line type live
			// on the entry itself.
			mapVisualizzazioni.put(visualizzazioneTipoDiLocalita, isVisibile);
		}
		
		
		
		mapTestiTipiLinee = new HashMap<TipoLineaOrarioGrafico, String>();
		mapTestiTipiLinee.put(TipoLineaOrarioGrafico.NORMAL, testi.getString("VisualizzazioneTipiDiLocalitaTableModel.lineaNormale"));
		mapTestiTipiLinee.put(TipoLineaOrarioGrafico.THIN, testi.getString("VisualizzazioneTipiDiLocalitaTableModel.lineaSottile"));
		mapTestiTipiLinee.put(TipoLineaOrarioGrafico.THICK, testi.getString("VisualizzazioneTipiDiLocalitaTableModel.lineaSpessa"));
		mapTestiTipiLinee.put(TipoLineaOrarioGrafico.DASHED, testi.getString("VisualizzazioneTipiDiLocalitaTableModel.lineaTratteggiata"));
		mapTestiTipiLinee.put(TipoLineaOrarioGrafico.NONE, testi.getString("VisualizzazioneTipiDiLocalitaTableModel.lineaNessuna"));

	}
	
	void setAutoComboBox(AutoComboCellEditor autoComboCellEditor)
	{
		this.autoComboCellEditor = autoComboCellEditor;
	}
	
	
	// METODI DI RISPOSTA
	
	@Override
	public int getRowCount()
	{
		// One extra row for the multi-selection row 0.
		return mapVisualizzazioni.size() + 1;
	}

	@Override
	public int getColumnCount()
	{
		return 4;
	}
	
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		// Column 1 shows the description, or the multi-selection caption in row 0, and is never
		// editable.
		if (columnIndex == 1) // gruppo
		{
			return false;
		}
		return true;
	}

	@Override
	public String getColumnName(int columnIndex)
	{
		switch(columnIndex)
		{
		case 0:
			return testi.getString("VisualizzazioneTipiDiLocalitaTableModel.visualizza");
		case 1:
			return testi.getString("VisualizzazioneTipiDiLocalitaTableModel.nomeGruppo");
		case 2:
			return testi.getString("VisualizzazioneTipiDiLocalitaTableModel.label");
		case 3:
			return testi.getString("VisualizzazioneTipiDiLocalitaTableModel.tipoLinea");
		default:
			return "";
		}
	}

	@Override
	public Class<?> getColumnClass(int columnIndex)
	{
		// JTable renders Boolean columns as checkboxes.
		if(columnIndex == 0 || columnIndex == 2)
			return Boolean.class;
		return String.class;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		VisualizzazioneTipoDiLocalita visualizzazioneTipoDiLocalita;
		
		if(rowIndex == 0) // selezione multipla
		{
			switch(columnIndex)
			{
			case 0:
				// Ticked only when every type is selected. With no types at all, it shows true.
				for(VisualizzazioneTipoDiLocalita vTL : mapVisualizzazioni.keySet())
				{
					if(mapVisualizzazioni.get(vTL) == false) return false;
				}
				return true;
			case 1:
				return testi.getString("VisualizzazioneTipiDiLocalitaTableModel.selezioneMultipla");
			case 2:
				for(VisualizzazioneTipoDiLocalita vTL : mapVisualizzazioni.keySet())
				{
					if(vTL.isLabelVisible() == false) return false;
				}
				return true;
			case 3:
				// Refreshes the combo choices each time this cell is read.
				setAutoComboBox(rowIndex, columnIndex);
				return testi.getString("VisualizzazioneTipiDiLocalitaTableModel.applicaATutti");
			default:
				return "";
			}
		}
		
		List<VisualizzazioneTipoDiLocalita> visualizzazioneTipiDiLocalita = new ArrayList<VisualizzazioneTipoDiLocalita>(mapVisualizzazioni.keySet()); 
		// Sorting with the same comparator as setValueAt keeps each row index on the same entry
		// for reads and writes. Changing tipoCodice reorders the rows.
		Collections.sort(visualizzazioneTipiDiLocalita, new VisualizzazioneTipiDiLocalitaComparator(tipoCodice));
		// For example, rowIndex 1 maps to element 0 of the sorted list.
		visualizzazioneTipoDiLocalita = visualizzazioneTipiDiLocalita.get(rowIndex-1); // -1 per la riga "multiselezione"
		
		switch(columnIndex)
		{
		case 0:
			return mapVisualizzazioni.get(visualizzazioneTipoDiLocalita);
		case 1:
			String nome = visualizzazioneTipoDiLocalita.getTipoDiLocalita().getDescrizione(tipoCodice);
			if(nome == null) nome = "";
			return nome;
		case 2:
			return visualizzazioneTipoDiLocalita.isLabelVisible();
		case 3:
			setAutoComboBox(rowIndex, columnIndex);
			String tipoLinea = mapTestiTipiLinee.get(visualizzazioneTipoDiLocalita.getTipoLinea());
			// A line type with no text shows as empty.
			if(tipoLinea == null) return "";
			return tipoLinea;
		default:
			return "";
		}
	}
	
	private void setAutoComboBox(int rowIndex, int columnIndex)
	{
		// Items follow the enum declaration order. A line type with no text adds null.
		List<String> items = new ArrayList<String>();
		for(TipoLineaOrarioGrafico tipoLinea : TipoLineaOrarioGrafico.values())
		{
			items.add(mapTestiTipiLinee.get(tipoLinea));
		}
		if(autoComboCellEditor != null) autoComboCellEditor.setItems(rowIndex, columnIndex, items);
	}
	
	void aggiornaTipoCodice(IDatiTipoCodice tipoCodice)
	{
		this.tipoCodice = tipoCodice;
		// Descriptions and row order both change, so the whole table is refreshed.
		fireTableDataChanged();
	}
	
	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex)
	{
		boolean cambiato;
		Set<VisualizzazioneTipoDiLocalita> keySetCopia;
		
		if(rowIndex == 0) // selezione multipla
		{
			switch(columnIndex)
			{
			case 0:
				cambiato = false;
				try{
					cambiato = (boolean) value;
				} catch(Exception e){return;}
				keySetCopia = new HashSet<VisualizzazioneTipoDiLocalita>(mapVisualizzazioni.keySet());
				for(VisualizzazioneTipoDiLocalita vTL : keySetCopia)
				{
					mapVisualizzazioni.put(vTL, cambiato);
				}
				// Refreshes every row, because every data checkbox has changed.
				fireTableDataChanged();
				break;
			case 1:
				return;
			case 2:
				cambiato = false;
				try{
					cambiato = (boolean) value;
				} catch(Exception e){return;}
				for(VisualizzazioneTipoDiLocalita vTL : mapVisualizzazioni.keySet())
				{
					vTL.setIsLabelVisible(cambiato);
				}
				fireTableDataChanged();
				break;
			case 3:
				String nomeValore = null;
				try{
					nomeValore = (String) value;
				} catch(Exception e){return;}	
				// Reverse lookup finds the line type whose text equals the chosen string. If
				// nothing matches, no entry changes, but the change notification at the end still
				// runs.
				for(TipoLineaOrarioGrafico key : mapTestiTipiLinee.keySet())
				{
					if(nomeValore.equals(mapTestiTipiLinee.get(key))) 
					{
						Set<VisualizzazioneTipoDiLocalita> vTTL = mapVisualizzazioni.keySet();
						for(VisualizzazioneTipoDiLocalita visualizzazioneTipoDiLocalita : vTTL)
						{
							visualizzazioneTipoDiLocalita.setTipoLinea(key);
						}
						fireTableDataChanged();
						// Leaves only the key loop; the outer break then exits the switch.
						break;
					}
				}
				break;
			default:
				return;
			}
		}
		else
		{
			List<VisualizzazioneTipoDiLocalita> visualizzazioni = new ArrayList<VisualizzazioneTipoDiLocalita>(mapVisualizzazioni.keySet());
			Collections.sort(visualizzazioni, new VisualizzazioneTipiDiLocalitaComparator(tipoCodice));
			VisualizzazioneTipoDiLocalita visualizzazioneTipoDiLocalita = visualizzazioni.get(rowIndex-1); // -1 per la riga "multiselezione"
			
			switch(columnIndex)
			{
			case 0:
				cambiato = false;
				try{
					cambiato = (boolean) value;
				} catch(Exception e){return;}
	
				// Only the map value changes. The entry keeps its label and line type.
				mapVisualizzazioni.put(visualizzazioneTipoDiLocalita, cambiato);
				break;
			case 1:
				return;
			case 2:
				cambiato = false;
				try{
					cambiato = (boolean) value;
				} catch(Exception e){return;}

				visualizzazioneTipoDiLocalita.setIsLabelVisible(cambiato);
				break;
			case 3:
				String nomeValore = null;
				try{
					nomeValore = (String) value;
				} catch(Exception e){return;}
				for(TipoLineaOrarioGrafico key : mapTestiTipiLinee.keySet())
				{
					if(nomeValore.equals(mapTestiTipiLinee.get(key))) 
					{
						visualizzazioneTipoDiLocalita.setTipoLinea(key);
						break;
					}
				}
				break;
			default:
				return;
			}
		}
		
		// Reached after any accepted edit of columns 0, 2 or 3. Column 1, unknown columns and
		// failed casts return before this point.
		controlloOrarioGrafico.fireTipiLocalitaModificati();
	}
	
	Collection<VisualizzazioneTipoDiLocalita> getVisualizzazioni()
	{
		// Returns a new set of the selected entries, holding the same entry objects, so their
		// label and line-type state stays current.
		Set<VisualizzazioneTipoDiLocalita> daVisualizzare = new HashSet<VisualizzazioneTipoDiLocalita>();
		for(VisualizzazioneTipoDiLocalita vTL : mapVisualizzazioni.keySet())
		{
			if(mapVisualizzazioni.get(vTL) == true)
			{
				daVisualizzare.add(vTL);
			}
		}
		return daVisualizzare;
	}		
	
	void salva()
	{
		// salviamo ambiente perchè possa essere ripristinato
		
		Map<String, Object> ambienteVisualizzazione = (Map<String, Object>) preferences.getScenarioData(moduleName).get("visualizzazioneTipiDiLocalita");
		// Creates the sub-map on first save, then reads it back so the writes below go into the
		// stored instance.
		if(ambienteVisualizzazione == null)
		{
			preferences.getScenarioData(moduleName).put("visualizzazioneTipiDiLocalita", new HashMap<String, Object>());
			ambienteVisualizzazione = (Map<String, Object>) preferences.getScenarioData(moduleName).get("visualizzazioneTipiDiLocalita");
		}
		
		// Overwrites the three keys of each current type. Keys of types no longer in the registry
		// are left as they were.
		for(VisualizzazioneTipoDiLocalita vTL : mapVisualizzazioni.keySet())
		{
			// These are the same keys the constructor reads back.
			ambienteVisualizzazione.put("label_" + vTL.getTipoDiLocalita().getID(), vTL.isLabelVisible());
			ambienteVisualizzazione.put("tipoLinea_" + vTL.getTipoDiLocalita().getID(), vTL.getTipoLinea());
			ambienteVisualizzazione.put("selection_" + vTL.getTipoDiLocalita().getID(), mapVisualizzazioni.get(vTL));
		}
		
	}
}
