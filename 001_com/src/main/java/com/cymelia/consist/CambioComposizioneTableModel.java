/*
 * Swing table model with one row per consist change of a single timetable family, showing its
 * number, start and end locality, composition, rank, trailer and total length and weight, and
 * maximum speed. Each read and write goes to the family store through interfacciaOrario, so rows
 * follow the current change list without a local copy. The constructor builds sorted composition
 * and rank lists and a passage-to-label map of the route once. getValueAt fills combo editors for
 * the columns given to setColumnEditors from those lists, and setValueAt maps the chosen labels
 * back to objects or passages before updating the store.
 */
package com.cymelia.consist;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.strutture.ComparatoreNomeUnivocoTipiCodice;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.IDatiCambioComposizioneFamiglia;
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

class CambioComposizioneTableModel extends AbstractTableModel {

	private ResourceBundle testi;
	private InterfacciaOrario interfacciaOrario;
	private int idFamiglia;
	/**
	 * Network localities by id, used in the constructor to turn route stops into labels.
	 */
	private Map<Integer, DatiLocalita> mapLocalita;
	/**
	 * Compositions that have a non-empty description for tipoCodice, sorted with
	 * ComparatoreNomeUnivocoTipiCodice; they fill the column 3 combo and are searched by
	 * description in setValueAt.
	 */
	private List<IDatiComposizione> listaComposizioniOrdinate;
	private List<IDatiRango> listaRanghiOrdinati;
	/**
	 * Route passage number to the label shown in columns 1 and 2, ordered by passage; transits
	 * with no consist change starting at them are absent, so lastKey and the column 2 combo cover
	 * only the passages that can be chosen.
	 */
	private TreeMap<Integer, String> mapLocalitaPercorso;
	/**
	 * Columns whose cell editors getValueAt replaces with new combo boxes; while they are null no
	 * editor is installed.
	 */
	private TableColumn modelloLocalita;
	private TableColumn modelloComposizione;
	private TableColumn modelloRanghi;
	/**
	 * When false, no cell is editable and setValueAt ignores every value.
	 */
	private boolean editabile;
	private IDatiTipoCodice tipoCodice;

	/**
	 * Reads all lookup data once; compositions, ranks and route labels are not rebuilt later, so
	 * anything added to the registry after construction is missing from the combos.
	 */
	public CambioComposizioneTableModel(ResourceBundle testi,
			InterfacciaOrario interfacciaOrario, int idFamiglia,
			IDatiTipoCodice tipoCodice, boolean editabile) {

		this.tipoCodice = tipoCodice;
		this.testi = testi;
		this.editabile = editabile;

		this.interfacciaOrario = interfacciaOrario;
		this.idFamiglia = idFamiglia;
		mapLocalita = interfacciaOrario.getRete().getMappaLocalita();

		listaComposizioniOrdinate = new ArrayList<IDatiComposizione>();

		for (IDatiComposizione composizione : interfacciaOrario.getAnagrafica().getComposizioni().getListaComposizioni()) {
			if (composizione.getDescrizione(tipoCodice) != null
					&& !composizione.getDescrizione(tipoCodice).isEmpty())
				listaComposizioniOrdinate.add(composizione);
		}

		Collections.sort(listaComposizioniOrdinate,
				new ComparatoreNomeUnivocoTipiCodice(tipoCodice));

		listaRanghiOrdinati = new ArrayList<IDatiRango>();

		for (IDatiRango rango : interfacciaOrario.getAnagrafica().getRanghi().getListaRanghi()) {
			if (rango.getDescrizione(tipoCodice) != null
					&& !rango.getDescrizione(tipoCodice).isEmpty())
				listaRanghiOrdinati.add(rango);
		}

		Collections.sort(listaRanghiOrdinati,
				new ComparatoreNomeUnivocoTipiCodice(tipoCodice));

		mapLocalitaPercorso = new TreeMap<Integer, String>();

		// First pass counts how often each locality name occurs on the route, so the second pass
		// knows which names need a suffix.
		Map<String, Integer> conteggioLocalita = new HashMap<String, Integer>();
		for (DatiFamigliaPercorsoLocalita localita : interfacciaOrario.getFamiglie().getPercorso(
				idFamiglia)) {
			int idLocalita = localita.idLocalita;
			// Every route locality id must be present in the network map; the label is its
			// description for tipoCodice.
			String nomeLocalita = mapLocalita.get(idLocalita).getDescrizione(
					tipoCodice);
			if (!conteggioLocalita.containsKey(nomeLocalita))
				conteggioLocalita.put(nomeLocalita, 1);
			else
				conteggioLocalita.put(nomeLocalita,
						conteggioLocalita.get(nomeLocalita) + 1);
		}

		Map<String, Integer> progressivoLocalita = new HashMap<String, Integer>();
		for (DatiFamigliaPercorsoLocalita localita : interfacciaOrario.getFamiglie().getPercorso(
				idFamiglia)) {
			int idLocalita = localita.idLocalita;
			String nomeLocalita = mapLocalita.get(idLocalita).getDescrizione(
					tipoCodice);
			// Repeated names get a running suffix in route order: a route calling at A, B, A
			// labels them A (1), B, A (2). The counter advances before the transit check below, so
			// skipped transits still use up a number.
			if (conteggioLocalita.get(nomeLocalita) > 1) {
				progressivoLocalita.put(nomeLocalita,
						progressivoLocalita.containsKey(nomeLocalita)
								? progressivoLocalita.get(nomeLocalita) + 1
								: 1);
				nomeLocalita += " (" + progressivoLocalita.get(nomeLocalita)
						+ ")";
			}

			if (localita.tipoPassaggio == TipoPassaggio.TRANSITO) {
				// transits without a consist change are not offered
				if (!haCambioAPassaggio(localita.passaggio) && localita.tipoPassaggio != TipoPassaggio.ARRIVO)
					continue;
				// A transit that does start a change stays selectable, but its label becomes red
				// italic HTML built from the localitaNonValida text.
				nomeLocalita = "<html><font color=#FF4040><i>"
						+ MessageFormat.format(
								testi.getString("EditorCambioComposizione.localitaNonValida"), nomeLocalita)
						+ "</i></font></html>";
			}

			mapLocalitaPercorso.put(localita.passaggio, nomeLocalita);
		}
	}

	/**
	 * Linear scan of the family's current consist changes; true when any of them starts at the
	 * given passage.
	 */
	private boolean haCambioAPassaggio(int passaggio) {
		for (IDatiCambioComposizioneFamiglia cambioComposizione : interfacciaOrario
				.getFamiglie().getCambiComposizione(idFamiglia)) {
			if (cambioComposizione.getDaPassaggio() == passaggio)
				return true;
		}
		return false;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {

		// The change list is fetched again on each call, so changes made by setValueAt show
		// without rebuilding the model.
		List<IDatiCambioComposizioneFamiglia> listaCambiComposizioneFamiglia = interfacciaOrario.getFamiglie()
				.getCambiComposizione(idFamiglia);

		// Rows outside the list yield an empty string, except in column 3, which still installs
		// its editor and then returns "-".
		if ((rowIndex >= listaCambiComposizioneFamiglia.size() || rowIndex < 0)
				&& columnIndex != 3)
			return "";

		LinkedList<DatiFamigliaPercorsoLocalita> percorso = interfacciaOrario.getFamiglie().getPercorso(
				idFamiglia);

		if (percorso.isEmpty())
			return "";

		if (columnIndex == 0)
			return rowIndex + 1;
		else if (columnIndex == 1) {
			int daPassaggio = listaCambiComposizioneFamiglia.get(rowIndex).getDaPassaggio();
			return mapLocalitaPercorso.get(daPassaggio);
		} else if (columnIndex == 2) {
			// Each read of this column builds a new combo holding every route label and installs
			// it as the column editor.
			JComboBox combo = new JComboBox();
			for (String localita : mapLocalitaPercorso.values()) {
				combo.addItem(localita);
			}

			if (modelloLocalita != null)
				modelloLocalita.setCellEditor(new DefaultCellEditor(combo));

			// A change ends where the next one starts, or at the route's last passage for the
			// final row.
			int nextPassaggio = percorso.getLast().passaggio;
			if (rowIndex < listaCambiComposizioneFamiglia.size() - 1)
				nextPassaggio = listaCambiComposizioneFamiglia.get(rowIndex + 1).getDaPassaggio();

			// nextPassaggio is used as a 1-based position in the route: on a five-stop route
			// numbered 1 to 5 with changes from 1 and 3, row 0 takes element 2, passage 3, and row
			// 1 takes element 4, passage 5. A position beyond the route size falls back to the
			// last passage.
			int aPassaggio = nextPassaggio > percorso.size() ? percorso
					.getLast().passaggio : percorso.get(nextPassaggio - 1).passaggio;

			return mapLocalitaPercorso.get(aPassaggio);
		} else if (columnIndex == 3) {
			JComboBox combo = new JComboBox();
			for (IDatiComposizione composizione : listaComposizioniOrdinate) {
				combo.addItem(composizione.getDescrizione(tipoCodice));
			}

			if (modelloComposizione != null)
				modelloComposizione.setCellEditor(new DefaultCellEditor(combo));

			if (listaCambiComposizioneFamiglia.size() <= rowIndex)
				return "-";

			IDatiComposizione composizione = listaCambiComposizioneFamiglia
					.get(rowIndex).getComposizione();

			return composizione.getDescrizione(tipoCodice);
		} else if (columnIndex == 4) {
			JComboBox combo = new JComboBox();
			// The leading empty entry matches no rank in setValueAt, so choosing it stores a null
			// rank.
			combo.addItem("");
			for (IDatiRango rango : listaRanghiOrdinati) {
				combo.addItem(rango.getDescrizione(tipoCodice));
			}

			if (modelloRanghi != null)
				modelloRanghi.setCellEditor(new DefaultCellEditor(combo));

			IDatiRango rango = listaCambiComposizioneFamiglia.get(rowIndex)
					.getRango();

			return rango == null ? "" : rango.getDescrizione(tipoCodice);
		} else if (columnIndex == 5) {
			return listaCambiComposizioneFamiglia.get(rowIndex)
					.getLunghezzaTrailer();
		} else if (columnIndex == 6) {
			return listaCambiComposizioneFamiglia.get(rowIndex).getPesoTrailer();
		} else if (columnIndex == 7) {
			return listaCambiComposizioneFamiglia.get(rowIndex)
					.getLunghezzaTotale();
		} else if (columnIndex == 8) {
			return listaCambiComposizioneFamiglia.get(rowIndex).getPesoTotale();
		} else if (columnIndex == 9) {
			return listaCambiComposizioneFamiglia.get(rowIndex)
					.getVelocitaMassima();
		}

		return "";
	}

	@Override
	public int getColumnCount() {
		return 10;
	}

	@Override
	public int getRowCount() {
		return interfacciaOrario.getFamiglie().getCambiComposizione(idFamiglia).size();
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {

		if (!editabile)
			return false;

		// Columns 0 and 1, the number and start locality, cannot be edited directly; starts move
		// as a result of editing an end in column 2.
		if (columnIndex >= 2)
			return true;

		return false;
	}

	@Override
	public String getColumnName(int column) {
		switch (column) {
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

		default:
			return "";
		}
	}

	/**
	 * Reverse lookup from a displayed label to its passage, scanning passages in ascending order
	 * and returning the first match, or null when the label is not in the map.
	 */
	private Integer trovaPassaggioPerDescrizione(String descrizione) {
		for (Integer passaggio : mapLocalitaPercorso.keySet())
			if (mapLocalitaPercorso.get(passaggio).equals(descrizione))
				return passaggio;

		return null;
	}

	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex) {

		if (!editabile)
			return;

		if (value == null)
			return;

		List<IDatiCambioComposizioneFamiglia> listaCambioComposizioneFamiglia = interfacciaOrario
				.getFamiglie().getCambiComposizione(idFamiglia);

		// Rows past the current change list are ignored.
		if (rowIndex >= listaCambioComposizioneFamiglia.size())
			return;

		// The trimmed text serves every column: combo columns compare it with descriptions,
		// numeric columns parse it.
		String valore = value.toString().trim();

		if (columnIndex == 2) {
			IDatiCambioComposizioneFamiglia cambioComposizioneFamiglia = listaCambioComposizioneFamiglia
					.get(rowIndex);

			// The chosen end label is expected to come from the column 2 combo, whose entries all
			// have a passage; the result is unboxed to int here.
			int programmaToPassaggio = trovaPassaggioPerDescrizione(valore);
			// Finds the first later row whose change ends after the new end passage; its values
			// are copied below to the change that will begin at that passage.
			IDatiCambioComposizioneFamiglia prossimoCambioComposizioneFamiglia = null;
			for (int nextRowIndex = rowIndex + 1; nextRowIndex < listaCambioComposizioneFamiglia
					.size()
					&& prossimoCambioComposizioneFamiglia == null; nextRowIndex++) {
				prossimoCambioComposizioneFamiglia = listaCambioComposizioneFamiglia
						.get(nextRowIndex);
				if (prossimoCambioComposizioneFamiglia.getAPassaggio() <= (programmaToPassaggio))
					prossimoCambioComposizioneFamiglia = null;
			}

			try {
				// The row's start passage is recovered from its label in column 1.
				int passaggioIniziale = trovaPassaggioPerDescrizione(getValueAt(
						rowIndex, 1).toString());
				// On the last row, an end before the route's last selectable passage splits the
				// row: a change starting at the chosen passage is given the same composition, and
				// only the composition, inside one modification group.
				if (rowIndex + 1 == listaCambioComposizioneFamiglia.size()
						&& programmaToPassaggio < mapLocalitaPercorso.lastKey()) {
					interfacciaOrario.getGestoreModifiche().iniziaModifica();

					try {
						interfacciaOrario.getFamiglie().setComposizione(idFamiglia,
								cambioComposizioneFamiglia.getComposizione(),
								programmaToPassaggio);
					} finally {
						interfacciaOrario.getGestoreModifiche().terminaModifica();
					}
					this.fireTableDataChanged();
					return;
				}

				// An end at or before the start deletes this row's change, except for the change
				// starting at passage 1, which is kept and the edit dropped.
				if (passaggioIniziale >= programmaToPassaggio) {
					if (passaggioIniziale == 1)
						return;
					else
						interfacciaOrario.getFamiglie().rimuoviCambioComposizione(
								idFamiglia, passaggioIniziale);
					this.fireTableDataChanged();
					return;
				}

				// Example: changes from passages 1, 3 and 5, row 0 moved to end at 4; if the
				// change from 3 ends after 4 it is the one found above, the change at 3 is
				// removed, and its composition, rank and figures are set at 4, leaving changes
				// from 1, 4 and 5.
				interfacciaOrario.getGestoreModifiche().iniziaModifica();

				try {
				// Passages are gathered first and removed afterwards, so the store is not changed
				// while the change list is being iterated.
				LinkedList<Integer> paccoiDaRimuovere = new LinkedList<Integer>();
				for (IDatiCambioComposizioneFamiglia campoCorrente : listaCambioComposizioneFamiglia) {
					// Passage 1 is never collected, so the change at the route start survives;
					// only starts after this row's start and up to the new end qualify.
					if (campoCorrente.getDaPassaggio() > 1
							&& campoCorrente.getDaPassaggio() > passaggioIniziale
							&& campoCorrente.getDaPassaggio() <= programmaToPassaggio)
						paccoiDaRimuovere.add(campoCorrente.getDaPassaggio());
				}

				for (int pacco : paccoiDaRimuovere) {
					interfacciaOrario.getFamiglie().rimuoviCambioComposizione(
							idFamiglia, pacco);
				}

				if (prossimoCambioComposizioneFamiglia != null) {
					interfacciaOrario.getFamiglie().setComposizione(idFamiglia,
							prossimoCambioComposizioneFamiglia.getComposizione(),
							programmaToPassaggio);
					interfacciaOrario.getFamiglie().setRango(idFamiglia,
							prossimoCambioComposizioneFamiglia.getRango(),
							programmaToPassaggio);
					interfacciaOrario.getFamiglie().setLunghezzaTrailer(idFamiglia,
							prossimoCambioComposizioneFamiglia.getLunghezzaTrailer(),
							programmaToPassaggio);
					interfacciaOrario.getFamiglie().setPesoTrailer(idFamiglia,
							prossimoCambioComposizioneFamiglia.getPesoTrailer(),
							programmaToPassaggio);
					interfacciaOrario.getFamiglie().setLunghezzaTotale(idFamiglia,
							prossimoCambioComposizioneFamiglia.getLunghezzaTotale(),
							programmaToPassaggio);
					interfacciaOrario.getFamiglie().setPesoTotale(idFamiglia,
							prossimoCambioComposizioneFamiglia.getPesoTotale(),
							programmaToPassaggio);
					interfacciaOrario.getFamiglie().setVelocitaMassima(idFamiglia,
							prossimoCambioComposizioneFamiglia.getVelocitaMassima(),
							programmaToPassaggio);
				}

				} finally {
				interfacciaOrario.getGestoreModifiche().terminaModifica();
				}
			} catch (ErroreFamigliaNonValida e) {
				Dialogs.showMessageWithType(null, e.getMessage(), "",
						Dialogs.ERROR_MESSAGE_TYPE);
			}
		}

		if (columnIndex == 3) {

			IDatiComposizione composizione = null;

			// Matches the trimmed text against composition descriptions; if none matches, null is
			// passed to setComposizione, and duplicate descriptions resolve to the last one in
			// sorted order.
			for (IDatiComposizione campoComposizione : listaComposizioniOrdinate)
				if (Objects.equals(campoComposizione.getDescrizione(tipoCodice), valore))
					composizione = campoComposizione;

			IDatiCambioComposizioneFamiglia campoComposizioneFamiglia = listaCambioComposizioneFamiglia
					.get(rowIndex);

			if (campoComposizioneFamiglia != null) {
				int daPassaggio = campoComposizioneFamiglia.getDaPassaggio();
				try {
					interfacciaOrario.getFamiglie().setComposizione(idFamiglia,
							composizione, daPassaggio);
				} catch (ErroreFamigliaNonValida e) {
					Dialogs.showMessageWithType(null, e.getMessage(), "",
							Dialogs.ERROR_MESSAGE_TYPE);
				}
			}
		}

		if (columnIndex == 4) {

			IDatiRango rango = null;

			for (IDatiRango campoRango : listaRanghiOrdinati)
				if (Objects.equals(campoRango.getDescrizione(tipoCodice), valore))
					rango = campoRango;

			IDatiCambioComposizioneFamiglia campoComposizioneFamiglia = listaCambioComposizioneFamiglia
					.get(rowIndex);

			if (campoComposizioneFamiglia != null) {
				int daPassaggio = campoComposizioneFamiglia.getDaPassaggio();
				try {
					interfacciaOrario.getFamiglie().setRango(idFamiglia, rango,
							daPassaggio);
				} catch (ErroreFamigliaNonValida e) {
					Dialogs.showMessageWithType(null, e.getMessage(), "",
							Dialogs.ERROR_MESSAGE_TYPE);
				}
			}
		}

		if (columnIndex == 5) {

			IDatiCambioComposizioneFamiglia campoComposizioneFamiglia = listaCambioComposizioneFamiglia
					.get(rowIndex);

			if (campoComposizioneFamiglia != null) {
				int daPassaggio = campoComposizioneFamiglia.getDaPassaggio();
				try {
					// Empty text clears the trailer length with null, while text that is not a
					// number is dropped silently and leaves the stored value unchanged; columns 6
					// to 9 follow the same rule.
					if (valore.isEmpty())
						interfacciaOrario.getFamiglie().setLunghezzaTrailer(idFamiglia,
								(Double) null, daPassaggio);
					else {
						Double lunghezzaTrailer = Double.parseDouble(valore);
						interfacciaOrario.getFamiglie().setLunghezzaTrailer(idFamiglia,
								lunghezzaTrailer, daPassaggio);
					}
				} catch (ErroreFamigliaNonValida e) {
					Dialogs.showMessageWithType(null, e.getMessage(), "",
							Dialogs.ERROR_MESSAGE_TYPE);
				} catch (NumberFormatException e) {
				}
			}
		}

		if (columnIndex == 6) {

			IDatiCambioComposizioneFamiglia campoComposizioneFamiglia = listaCambioComposizioneFamiglia
					.get(rowIndex);

			if (campoComposizioneFamiglia != null) {
				int daPassaggio = campoComposizioneFamiglia.getDaPassaggio();
				try {
					if (valore.isEmpty())
						interfacciaOrario.getFamiglie().setPesoTrailer(idFamiglia,
								null, daPassaggio);
					else {
						Double pesoTrailer = Double.parseDouble(valore);
						interfacciaOrario.getFamiglie().setPesoTrailer(idFamiglia,
								pesoTrailer, daPassaggio);
					}
				} catch (ErroreFamigliaNonValida e) {
					Dialogs.showMessageWithType(null, e.getMessage(), "",
							Dialogs.ERROR_MESSAGE_TYPE);
				} catch (NumberFormatException e) {
				}
			}
		}

		if (columnIndex == 7) {

			IDatiCambioComposizioneFamiglia campoComposizioneFamiglia = listaCambioComposizioneFamiglia
					.get(rowIndex);

			if (campoComposizioneFamiglia != null) {
				int daPassaggio = campoComposizioneFamiglia.getDaPassaggio();
				try {
					if (valore.isEmpty())
						interfacciaOrario.getFamiglie().setLunghezzaTotale(idFamiglia,
								null, daPassaggio);
					else {
						Double lunghezzaTotale = Double.parseDouble(valore);
						interfacciaOrario.getFamiglie().setLunghezzaTotale(idFamiglia,
								lunghezzaTotale, daPassaggio);
					}
				} catch (ErroreFamigliaNonValida e) {
					Dialogs.showMessageWithType(null, e.getMessage(), "",
							Dialogs.ERROR_MESSAGE_TYPE);
				} catch (NumberFormatException e) {
				}
			}
		}

		if (columnIndex == 8) {

			IDatiCambioComposizioneFamiglia campoComposizioneFamiglia = listaCambioComposizioneFamiglia
					.get(rowIndex);

			if (campoComposizioneFamiglia != null) {
				int daPassaggio = campoComposizioneFamiglia.getDaPassaggio();
				try {
					if (valore.isEmpty())
						interfacciaOrario.getFamiglie().setPesoTotale(idFamiglia,
								null, daPassaggio);
					else {
						Double pesoTotale = Double.parseDouble(valore);
						interfacciaOrario.getFamiglie().setPesoTotale(idFamiglia,
								pesoTotale, daPassaggio);
					}
				} catch (ErroreFamigliaNonValida e) {
					Dialogs.showMessageWithType(null, e.getMessage(), "",
							Dialogs.ERROR_MESSAGE_TYPE);
				} catch (NumberFormatException e) {
				}
			}
		}

		if (columnIndex == 9) {

			IDatiCambioComposizioneFamiglia campoComposizioneFamiglia = listaCambioComposizioneFamiglia
					.get(rowIndex);

			if (campoComposizioneFamiglia != null) {
				int daPassaggio = campoComposizioneFamiglia.getDaPassaggio();
				try {
					if (valore.isEmpty())
						interfacciaOrario.getFamiglie().setVelocitaMassima(idFamiglia,
								null, daPassaggio);
					else {
						Double velocitaMassima = Double.parseDouble(valore);
						interfacciaOrario.getFamiglie().setVelocitaMassima(idFamiglia,
								velocitaMassima, daPassaggio);
					}
				} catch (ErroreFamigliaNonValida e) {
					Dialogs.showMessageWithType(null, e.getMessage(), "",
							Dialogs.ERROR_MESSAGE_TYPE);
				} catch (NumberFormatException e) {
				}
			}
		}

		// Each edit that does not return early refreshes the whole table, since one edit in column
		// 2 can add or remove rows.
		this.fireTableDataChanged();
	}

	/**
	 * Registers the columns whose editors getValueAt rebuilds; passing null for one leaves that
	 * column's editor as it is.
	 */
	public void setColumnEditors(TableColumn localitaColumn,
			TableColumn composizioneColumn, TableColumn ranghiColumn) {
		this.modelloLocalita = localitaColumn;
		this.modelloComposizione = composizioneColumn;
		this.modelloRanghi = ranghiColumn;
	}

}
