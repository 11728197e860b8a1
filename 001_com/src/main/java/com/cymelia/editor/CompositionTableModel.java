/*
 * Presents every composition of the registry as a Swing table row and, when trainset data is
 * supplied, checks the recorded values against that trainset. Columns 0 and 1 hold ID and UUID.
 * Next comes one description column per code type. Every later column sits at a fixed offset from
 * the number n of code types: rango at n+2, gestore at n+3, length through braked-weight
 * percentage at n+4 to n+9, then reversal time, seats, parts and part count up to n+14. getValueAt
 * shows a differing trainset value in brackets, setValueAt parses edits back, and applyCellColors
 * repaints the renderer after each edit or new trainset map.
 */
package com.cymelia.editor;

import com.cymelia.core.operators.DescrizioneColorata;
import com.cymelia.core.operators.ElencoDescrizioni;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.fondamentali.stato.AutoComboCellEditor;
import com.cymelia.rollingstock.Trainset;
import com.cymelia.rollingstock.UicBrakes;
import com.cymelia.strutture.IDatiComposizione;
import com.cymelia.strutture.IDatiRango;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.Color;
import java.awt.Component;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.BiConsumer;

import javax.swing.table.AbstractTableModel;

/**
 * TableModel usato per la tabella di editor di composizioni.
 * <p>
 * Permette inoltre di colorare le celle in base alla correttezza dei parametri
 * rispetto al materiale realmente assegnato.
 *
 */
class CompositionTableModel extends AbstractTableModel {
	/**
	 * Only its bundle is read here, to localise column headers.
	 */
	private MainWindowController trenoBase;
	private InterfacciaOrario interfacciaOrario;
	/**
	 * Rango descriptions that exist for the current code type, sorted, used as the combo items of
	 * the rango column.
	 */
	private final LinkedList<String> nomiRanghi = new LinkedList<>();
	/**
	 * Code type whose text is used for rango, gestore and parts cells and for which combo items
	 * are built.
	 */
	private IDatiTipoCodice tipoCodice;
	/**
	 * Rows of the table, reloaded from the registry on every fireTableDataChanged.
	 */
	private List<IDatiComposizione> listComposizioniVisualizzate;
	/**
	 * Code types shown as description columns; their count n shifts every column after them.
	 */
	private List<IDatiTipoCodice> listTipiCodice;
	private AutoComboCellEditor cellEditor;
	/**
	 * Trainsets keyed by composition UUID; an empty map means no row has material to compare
	 * against.
	 */
	private HashMap<String, Trainset> trainsetData;
	/**
	 * Renderer that applyCellColors writes into; it stays null until setTrainsetData supplies one.
	 */
	private ColoredCellRenderer tableCellRenderer;

	/**
	 * Crea il TableModel.
	 * <p>
	 * Il costruttore carica la tabella col tipo di codice fornito.
	 *
	 *
	 * @param trenoBase           riferimento principale al programma.
	 * @param interfacciaOrario riferimento all'interfaccia orario
	 * @param codice              tipo di codice da mostrare.
	 */
	CompositionTableModel(MainWindowController trenoBase, InterfacciaOrario interfacciaOrario, IDatiTipoCodice codice) {
		this.trenoBase = trenoBase;
		this.interfacciaOrario = interfacciaOrario;
		trainsetData = new HashMap<>();
		// Must come after interfacciaOrario is set, because it reads the rango list and, through
		// fireTableDataChanged, first loads the row and code-type lists that every other method
		// reads.
		setTipoCodice(codice);
	}

	/**
	 * Re-reads compositions and code types from the registry before notifying listeners, so any
	 * full refresh also picks up added or removed rows and code types.
	 */
	@Override
	public void fireTableDataChanged() {
		listComposizioniVisualizzate = interfacciaOrario.getAnagrafica().getComposizioni().getElenco();
		listTipiCodice = interfacciaOrario.getAnagrafica().getTipiCodice();
		super.fireTableDataChanged();
	}

	/**
	 * Stores the combo editor whose per-cell choices getValueAt fills for the rango and gestore
	 * columns.
	 */
	void setCellColorizer(AutoComboCellEditor cellEditor) {
		this.cellEditor = cellEditor;
	}


	/**
	 * Rebuilds the rango choices for the given code type and refreshes the whole table.
	 */
	protected final void setTipoCodice(IDatiTipoCodice tipoCodice) {
		this.tipoCodice = tipoCodice;

		//aggiornamento ed ordinamento dei ranghi attualmente validi per questo tipo di treno
		for (IDatiRango ro : interfacciaOrario.getAnagrafica().getRanghi().getAll()) {
			String rangoDescrizione = ro.getDescrizione(tipoCodice);
			// Rangi with no description for this code type return null and are left out of the
			// combo.
			if (rangoDescrizione != null) {
				nomiRanghi.add(rangoDescrizione);
			}
		}
		Collections.sort(nomiRanghi);

		fireTableDataChanged();
	}


	/**
	 * Maps a column to a field by its offset from listTipiCodice.size(); with two code types,
	 * column 4 is rango and column 6 length. Reading rango or gestore cells also sets that cell's
	 * editor choices, so setCellColorizer must have run before.
	 */
	@Override
	public Object getValueAt(int row, int column) {
		// Rows outside the list give an empty string instead of throwing.
		if (row >= listComposizioniVisualizzate.size() || row < 0) {
			return "";
		}

		//MODIFICARE QUI PER AGGIUNGERE O MODIFICARE UNA COLONNA
		IDatiComposizione datiComposizione = getComposizione(row);
		if (column == 0) {
			return datiComposizione.getID();
		} else if (column == 1) {
			return datiComposizione.getUUID();
		} else if (column > 1 && column <= listTipiCodice.size() + 1) {
			// Column 2 maps to the first code type, column n+1 to the last.
			return datiComposizione.getDescrizione(listTipiCodice.get(column - 2));
		} else if (column - listTipiCodice.size() == 3) {
			// The gestore cell is handled before the trainset lookup, so it looks the same with or
			// without material data.
			final ElencoDescrizioni elencoGestori = interfacciaOrario.getAnagrafica().getGestori();
			cellEditor.setItems(row, column, elencoGestori.getDescrizioniValide(tipoCodice));
			return datiComposizione.getGestore() == null ? "" : datiComposizione.getGestore().getDescrizione(tipoCodice);
		} else {
			//in modalità colorazione
			Trainset trainset = trainsetData.get(datiComposizione.getUUID());
			if (trainset == null) { //materiale non trovato
				if (column - listTipiCodice.size() == 2) {
					//rango
					cellEditor.setItems(row, column, nomiRanghi);
					return datiComposizione.getRango() == null ? "" : datiComposizione.getRango().getDescrizione(tipoCodice);
				} else if (column - listTipiCodice.size() == 4) {
					//lunghezza
					return datiComposizione.getLunghezza() == null ? "" : datiComposizione.getLunghezza();
				} else if (column - listTipiCodice.size() == 5) {
					//velocità massima
					return datiComposizione.getVelocitaMassima() == null ? "" : datiComposizione.getVelocitaMassima();
				} else if (column - listTipiCodice.size() == 6) {
					//tara
					return datiComposizione.getTara() == null ? "" : datiComposizione.getTara();
				} else if (column - listTipiCodice.size() == 7) {
					//pesoLordo
					return datiComposizione.getPesoLordo() == null ? "" : datiComposizione.getPesoLordo();
				} else if (column - listTipiCodice.size() == 8) {
					//pesoRimorchiato
					return datiComposizione.getPesoRimorchiato() == null ? "" : datiComposizione.getPesoRimorchiato();
				} else if (column - listTipiCodice.size() == 9) {
					//pesoFrenatoPercentuale
					return datiComposizione.getPesoFrenatoPercentuale() == null ? "" : datiComposizione.getPesoFrenatoPercentuale();
				}
			} else {
				if (column - listTipiCodice.size() == 2) {
					//rango
					cellEditor.setItems(row, column, nomiRanghi);
					if (datiComposizione.getRango() == null) {
						return "";
					} else if (!datiComposizione.getRango().getUUID().equals(trainset.speedType)) {
						for (IDatiRango ro : interfacciaOrario.getAnagrafica().getRanghi().getAll()) {
							if (ro.getUUID().equals(trainset.speedType)) {
								return datiComposizione.getRango().getDescrizione(tipoCodice) + " (" + ro.getDescrizione(tipoCodice) + ")";
							}
						}
						return datiComposizione.getRango().getDescrizione(tipoCodice);
					} else {
						return datiComposizione.getRango().getDescrizione(tipoCodice);
					}
				} else if (column - listTipiCodice.size() == 4) {
					//lunghezza 
					StringBuilder sb = new StringBuilder();
					if (datiComposizione.getLunghezza() != null) {
						sb.append(datiComposizione.getLunghezza());
						// Differences up to 0.6 count as equal: recorded 120 against a trainset
						// length of 121.4 is 1.4 apart and shows "120 (121)", while 121 shows just
						// "121". With no recorded value only the rounded trainset figure in
						// brackets appears; the next columns follow the same pattern.
						if (Math.abs(datiComposizione.getLunghezza() - trainset.getTotalLength()) > 0.6) {
							sb.append(" (" + Math.round(trainset.getTotalLength()) + ")");
						}
					} else {
						sb.append("(" + Math.round(trainset.getTotalLength()) + ")");
					}
					return sb.toString();
				} else if (column - listTipiCodice.size() == 5) {
					//velocità massima
					StringBuilder sb = new StringBuilder();
					if (datiComposizione.getVelocitaMassima() != null) {
						sb.append(datiComposizione.getVelocitaMassima());
						if (Math.abs(datiComposizione.getVelocitaMassima() - trainset.maximumSpeed) > 0.6) {
							sb.append(" (" + Math.round(trainset.maximumSpeed) + ")");
						}
					} else {
						sb.append("(" + Math.round(trainset.maximumSpeed) + ")");
					}
					return sb.toString();
				} else if (column - listTipiCodice.size() == 6) {
					//tara
					StringBuilder sb = new StringBuilder();
					if (datiComposizione.getTara() != null) {
						sb.append(datiComposizione.getTara());
						if (Math.abs(datiComposizione.getTara() - trainset.getTotalTareWeight()) > 0.6) {
							sb.append(" (" + Math.round(trainset.getTotalTareWeight
									()) + ")");
						}
					} else {
						sb.append("(" + Math.round(trainset.getTotalTareWeight()) + ")");
					}
					return sb.toString();
				} else if (column - listTipiCodice.size() == 7) {
					//pesoLordo 
					StringBuilder sb = new StringBuilder();
					if (datiComposizione.getPesoLordo() != null) {
						sb.append(datiComposizione.getPesoLordo());
						if (Math.abs(datiComposizione.getPesoLordo() - trainset.getTotalGrossWeight()) > 0.6) {
							sb.append(" (" + Math.round(trainset.getTotalGrossWeight()) + ")");
						}
					} else {
						sb.append("(" + Math.round(trainset.getTotalGrossWeight()) + ")");
					}
					return sb.toString();
				} else if (column - listTipiCodice.size() == 8) {
					//pesoRimorchiato 
					StringBuilder sb = new StringBuilder();
					if (datiComposizione.getPesoRimorchiato() != null) {
						sb.append(datiComposizione.getPesoRimorchiato());
						if (Math.abs(datiComposizione.getPesoRimorchiato() - trainset.getTrailingGrossWeight()) > 0.6) {
							sb.append(" (" + Math.round(trainset.getTrailingGrossWeight()) + ")");
						}
					} else {
						sb.append(" (" + Math.round(trainset.getTrailingGrossWeight()) + ")");
					}
					return sb.toString();
				} else if (column - listTipiCodice.size() == 9) {
					//pesoFrenatoPercentuale 
					StringBuilder sb = new StringBuilder();
					// -1 marks brakes that are not UicBrakes; only a positive percentage is
					// compared or shown, so otherwise the cell holds just the recorded value or an
					// empty string.
					double uicBW = -1;
					if (trainset.brakes instanceof UicBrakes) {
						uicBW = ((UicBrakes) trainset.brakes).brakeWeightPercentage;
					}
					if (datiComposizione.getPesoFrenatoPercentuale() != null) {
						sb.append(datiComposizione.getPesoFrenatoPercentuale());
						if (uicBW > 0 && Math.abs(datiComposizione.getPesoFrenatoPercentuale() - uicBW) > 0.6) {
							sb.append(" (" + Math.round(uicBW) + ")");
						}
					} else if (uicBW > 0) {
						sb.append("(" + Math.round(uicBW) + ")");
					}
					return sb.toString();
				}
			}

			// Both branches fall through to here for offsets 10 to 14, which don't depend on the
			// trainset.
			if (column - listTipiCodice.size() == 10) {
				//tempoMinimoDiInversione 
				return datiComposizione.getTempoMinimoDiInversione() == null ? "" : datiComposizione.getTempoMinimoDiInversione();
			} else if (column - listTipiCodice.size() == 11) {
				return datiComposizione.getPostiASedere() == null ? "" : datiComposizione.getPostiASedere();
			} else if (column - listTipiCodice.size() == 12) {
				return datiComposizione.getPostiInPiedi() == null ? "" : datiComposizione.getPostiInPiedi();
			} else if (column - listTipiCodice.size() == 13) {
				return datiComposizione.getDescrizionePartiComposizione(tipoCodice);
			} else if (column - listTipiCodice.size() == 14) {
				return datiComposizione.getPartiComposizione().size();
			} else {
				// Reached only for columns past n+14.
				return "error";
			}
		}
	}

	@Override
	public int getColumnCount() {
		// Fifteen fixed columns plus one per code type; with n = 2 the last index is 16, the part
		// count at n+14.
		return 4/*parametri fissi*/ + 11/*parametri comuni*/ + listTipiCodice.size();
	}

	@Override
	public int getRowCount() {
		return listComposizioniVisualizzate.size();
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		// Editable columns run from the first description column up to reversal time at n+10; ID,
		// UUID, seats, parts and part count stay read-only in the table.
		return col > 1 && col < 11 + listTipiCodice.size();
	}

	@Override
	public void setValueAt(Object oNewValue, int row, int col) {
		// A null value or a row outside the list is ignored without changing anything.
		if (oNewValue == null) {
			return;
		}

		//consistency check
		if (row >= listComposizioniVisualizzate.size() || row < 0) {
			return;
		}

		// Trimmed so that spaces around a number or a description don't make the match or parse
		// fail.
		String newValue = oNewValue.toString().trim();

		IDatiComposizione datiComposizione = getComposizione(row);
		if (col > 1 && col <= listTipiCodice.size() + 1) {
			datiComposizione.setDescrizione(listTipiCodice.get(col - 2), newValue);
		}

		if (col - listTipiCodice.size() == 2) { //colonna rango
			// Matched by description for the current code type; if none matches the rango stays as
			// it was, and if several match the last in the list wins.
			for (IDatiRango ro : interfacciaOrario.getAnagrafica().getRanghi().getAll()) {
				// un rango può non avere descrizione per il tipo di codice corrente
				if (newValue.equals(ro.getDescrizione(tipoCodice))) {
					datiComposizione.setRango(ro);
				}
			}
		}

		if (col - listTipiCodice.size() == 3) { //colonna gestori
			final DescrizioneColorata dcb = interfacciaOrario.getAnagrafica().getGestori().cercaPerDescrizione(tipoCodice, newValue);
			// A description with no matching gestore leaves the current one unchanged.
			if (dcb != null) {
				datiComposizione.setGestore(dcb);
			}
		}

		if (col - listTipiCodice.size() == 4) { //colonna lunghezza
			Integer value = null;
			// Text that isn't a whole number, including an empty cell or "12.5", becomes null and
			// clears the field; each numeric column below works the same way.
			try {
				value = Integer.parseInt(newValue);
			} catch (java.lang.NumberFormatException ignored) {
			}
			datiComposizione.setLunghezza(value);
		}

		if (col - listTipiCodice.size() == 5) { //colonna velocita
			Integer value = null;
			try {
				value = Integer.parseInt(newValue);
			} catch (java.lang.NumberFormatException ignored) {
			}
			datiComposizione.setVelocitaMassima(value);
		}

		if (col - listTipiCodice.size() == 6) { //colonna tara
			Integer value = null;
			try {
				value = Integer.parseInt(newValue);
			} catch (java.lang.NumberFormatException ignored) {
			}
			datiComposizione.setTara(value);
		}

		if (col - listTipiCodice.size() == 7) { //colonna pesoLordo
			Integer value = null;
			try {
				value = Integer.parseInt(newValue);
			} catch (java.lang.NumberFormatException ignored) {
			}
			datiComposizione.setPesoLordo(value);
		}

		if (col - listTipiCodice.size() == 8) { //colonna pesoRimorchiato
			Integer value = null;
			try {
				value = Integer.parseInt(newValue);
			} catch (java.lang.NumberFormatException ignored) {
			}
			datiComposizione.setPesoRimorchiato(value);
		}

		if (col - listTipiCodice.size() == 9) { //colonna bwp
			Integer value = null;
			try {
				value = Integer.parseInt(newValue);
			} catch (java.lang.NumberFormatException ignored) {
			}
			datiComposizione.setPesoFrenatoPercentuale(value);
		}

		if (col - listTipiCodice.size() == 10) { //colonna tempoInversione
			Integer value = null;
			try {
				value = Integer.parseInt(newValue);
			} catch (java.lang.NumberFormatException ignored) {
			}
			datiComposizione.setTempoMinimoDiInversione(value);
		}

		if (col - listTipiCodice.size() == 11) { //colonna postiASedere
			Integer postiASedere = null;
			try {
				postiASedere = Integer.parseInt(newValue);
			} catch (java.lang.NumberFormatException ignored) {
			}
			datiComposizione.setPostiASedere(postiASedere);
		}

		if (col - listTipiCodice.size() == 12) { //colonna postiInPiedi
			Integer postiInPiedi = null;
			try {
				postiInPiedi = Integer.parseInt(newValue);
			} catch (java.lang.NumberFormatException ignored) {
			}
			datiComposizione.setPostiInPiedi(postiInPiedi);
		}

		//aggiornamento colori
		applyCellColors();
	}

	/**
	 * Headers use the same offsets as getValueAt; code-type columns show each type's own
	 * description, offsets past 14 get an empty header, and the rest come from trenoBase's bundle.
	 */
	@Override
	public String getColumnName(int col) {
		if (col == 0) {
			return "#";
		} else if (col == 1) {
			return trenoBase.bundle.getString("Generic.UUID");
		} else if (col <= listTipiCodice.size() + 1) {
			return listTipiCodice.get(col - 2).getDescrizione();
		} else {
			switch (col - listTipiCodice.size()) {
				case 2:
					return trenoBase.bundle.getString("Composizioni.rango");
				case 3:
					return trenoBase.bundle.getString("Composizioni.gestori");
				case 4:
					return trenoBase.bundle.getString("Composizioni.lunghezza");
				case 5:
					return trenoBase.bundle.getString("Composizioni.velocitaMassima");
				case 6:
					return trenoBase.bundle.getString("Composizioni.tara");
				case 7:
					return trenoBase.bundle.getString("Composizioni.pesoLordo");
				case 8:
					return trenoBase.bundle.getString("Composizioni.pesoRimorchiato");
				case 9:
					return trenoBase.bundle.getString("Composizioni.bwp");
				case 10:
					return trenoBase.bundle.getString("Composizioni.tempoMinimoDiInversione");
				case 11:
					return trenoBase.bundle.getString("Composizioni.postiASedere");
				case 12:
					return trenoBase.bundle.getString("Composizioni.postiInPiedi");
				case 13:
					return trenoBase.bundle.getString("Composizioni.parti");
				case 14:
					return trenoBase.bundle.getString("Composizioni.numeroParti");
				default:
					return "";
			}
		}
	}


	/**
	 * Row is a position in listComposizioniVisualizzate; an index outside it throws from List.get,
	 * unlike in getValueAt and setValueAt.
	 */
	IDatiComposizione getComposizione(int row) {
		return listComposizioniVisualizzate.get(row);
	}

	/**
	 * Copies, for every composition, the description of the current code type into each other code
	 * type, letting the confirmation dialog decide each write.
	 */
	void copyDescriptionsToOtherTypes(ResourceBundle bundle, Component parent) {
		ConfirmOverwriteDialog cad = new ConfirmOverwriteDialog(
				parent,
				bundle.getString("Composizioni.titolo"),
				bundle.getString("Composizioni.confermaSovrascrittura"),
				bundle
		);
		for (IDatiTipoCodice v : listTipiCodice) {
			if (v.equals(tipoCodice)) {
				continue;
			} //salta il tipo corrente
			// The setter captures v, so each pass writes the description of its own target type.
			BiConsumer<IDatiComposizione, String> c = (rr, s) -> rr.setDescrizione(v, s);
			for (IDatiComposizione rr : listComposizioniVisualizzate) {
				// The dialog receives the existing target text, the source text and the setter,
				// and whether the value is written is left to it.
				cad.confirmAndSet(rr, rr.getDescrizione(v), rr.getDescrizione(tipoCodice), c);
			}
		}
		// Refresh so the description columns show what was copied.
		fireTableDataChanged();
	}


	void setTrainsetData(HashMap<String, Trainset> trainsetData, ColoredCellRenderer cr) {
		// A null map becomes an empty one, so every row is then coloured yellow as material not
		// found.
		if (trainsetData == null) {
			this.trainsetData = new HashMap<>();
		} else {
			this.trainsetData = trainsetData;
		}
		tableCellRenderer = cr;
		// Colours are rebuilt before the refresh so the repaint already uses them.
		applyCellColors();
		fireTableDataChanged();
	}

	/**
	 * Applica i colori alle celle in base al trainset assegnato
	 */
	void applyCellColors() {
		// Nothing to paint until setTrainsetData has supplied a renderer.
		if (tableCellRenderer == null || trainsetData == null) {
			return;
		}
		Color orange = new Color(0xFF, 0x66, 0);
		Color green = new Color(0x66, 0xCC, 0);

		// Old colours are cleared first, so a cell whose value now matches is left with no colour.
		tableCellRenderer.clearCellColors();

		for (int i = 0; i < getRowCount(); i++) { //righe
			IDatiComposizione datiComposizione = getComposizione(i);

			Trainset trainset = trainsetData.get(datiComposizione.getUUID());

			// A composition without trainset marks every one of its columns yellow.
			if (trainset == null) { //materiale non trovato
				for (int j = 0; j < getColumnCount(); j++) { //colonne
					tableCellRenderer.setCellColor(i, j, Color.yellow);
				}
			} else {
				//confronto la classe di velocità di linea del trainset con quella in record
				if (datiComposizione.getRango() == null || trainset.speedType == null) {
					tableCellRenderer.setCellColor(i, 2 + listTipiCodice.size(), green);
				} else {
					if (!trainset.speedType.equals(datiComposizione.getRango().getUUID())) {
						tableCellRenderer.setCellColor(i, 2 + listTipiCodice.size(), orange);
					}
				}
				//tutto il resto with precision 0,6. Uso sempre il valore in record per i colori di sfondo
				if (datiComposizione.getLunghezza() == null) {
					tableCellRenderer.setCellColor(i, 4 + listTipiCodice.size(), green);
				} else {
					if (Math.abs(datiComposizione.getLunghezza()
							- trainset.getTotalLength()) > 0.6) {
						tableCellRenderer.setCellColor(i, 4 + listTipiCodice.size(), orange);
					}
				}
				if (datiComposizione.getVelocitaMassima() == null) {
					tableCellRenderer.setCellColor(i, 5 + listTipiCodice.size(), green);
				} else {
					if (Math.abs(datiComposizione.getVelocitaMassima()
							- trainset.maximumSpeed) > 0.6) {
						tableCellRenderer.setCellColor(i, 5 + listTipiCodice.size(), orange);
					}
				}
				if (datiComposizione.getTara() == null) {
					tableCellRenderer.setCellColor(i, 6 + listTipiCodice.size(), green);
				} else {
					if (Math.abs(datiComposizione.getTara()
							- trainset.getTotalTareWeight()) > 0.6) {
						tableCellRenderer.setCellColor(i, 6 + listTipiCodice.size(), orange);
					}
				}
				if (datiComposizione.getPesoLordo() == null) {
					tableCellRenderer.setCellColor(i, 7 + listTipiCodice.size(), green);
				} else {
					if (Math.abs(datiComposizione.getPesoLordo()
							- trainset.getTotalGrossWeight()) > 0.6) {
						tableCellRenderer.setCellColor(i, 7 + listTipiCodice.size(), orange);
					}
				}
				if (datiComposizione.getPesoRimorchiato() == null) {
					tableCellRenderer.setCellColor(i, 8 + listTipiCodice.size(), green);
				} else if
				(Math.abs(datiComposizione.getPesoRimorchiato() - trainset.getTrailingGrossWeight()) > 0.6)
				{
					tableCellRenderer.setCellColor(i, 8 + listTipiCodice.size(), orange);
				}

				if (datiComposizione.getPesoFrenatoPercentuale() == null) {
					tableCellRenderer.setCellColor(i, 9 + listTipiCodice.size(), green);
				} else if (trainset.brakes instanceof UicBrakes) {
					UicBrakes uicBrakes = (UicBrakes) trainset.brakes;
					if (Math.abs(datiComposizione.getPesoFrenatoPercentuale() - uicBrakes.brakeWeightPercentage) > 0.6) {
						tableCellRenderer.setCellColor(i, 9 + listTipiCodice.size(), orange);
					}
				}

			}
		}

	}
}
