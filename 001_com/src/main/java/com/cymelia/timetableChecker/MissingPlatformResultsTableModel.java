/*
 * Table model that shows the missing-platform results as seven read-only string columns: train
 * number, station, track, previous station, next station, arrival and departure. It stores only
 * the result keys. Each getValueAt call fetches the train's full route from the timetable
 * interface and reads the entry at the result's position, so cells follow the current timetable
 * data and code type. The panel fills it through setResults and calls updateTypeName when the code
 * type changes; both refresh the whole table.
 */
package com.cymelia.timetableChecker;

import com.cymelia.format.TimeFormatter;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.fondamentali.PlatformLookup;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javax.swing.table.AbstractTableModel;

public class MissingPlatformResultsTableModel extends AbstractTableModel
{
	/**
	 * Shared formatter for the arrival and departure columns.
	 */
	private static final TimeFormatter TIME_FORMAT = new TimeFormatter("HH:mm:ss");

	@SuppressWarnings("UseOfObsoleteCollectionType")
	private final InterfacciaOrario io;
	@SuppressWarnings("UseOfObsoleteCollectionType")
	private IDatiTipoCodice tipoCodice;
	@SuppressWarnings("UseOfObsoleteCollectionType")
	private final ResourceBundle testi;
	private final List<MissingPlatformResult> results = new ArrayList<MissingPlatformResult>();

	@SuppressWarnings("UseOfObsoleteCollectionType")
	public MissingPlatformResultsTableModel(final InterfacciaOrario io, final IDatiTipoCodice tipoCodice, final ResourceBundle testi)
	{
		this.io = io;
		this.tipoCodice = tipoCodice;
		this.testi = testi;
	}

	@SuppressWarnings("UseOfObsoleteCollectionType")
	void updateTypeName(final IDatiTipoCodice tipoCodice)
	{
		// Every name and track cell depends on the code type, so the whole table is refreshed.
		this.tipoCodice = tipoCodice;
		fireTableDataChanged();
	}

	@SuppressWarnings("UseOfObsoleteCollectionType")
	void setResults(final List<MissingPlatformResult> results)
	{
		// Clearing and copying means the caller's list is not kept, and later changes to it do not
		// reach the table.
		this.results.clear();
		this.results.addAll(results);
		fireTableDataChanged();
	}

	public TrenoRiferimento getTrainAt(final int i)
	{
		// The index is a model row; callers convert view rows first.
		return results.get(i).getIdTreno();
	}

	@Override
	public int getRowCount()
	{
		return results.size();
	}

	@Override
	public int getColumnCount()
	{
		// Must match the seven cases handled in getValueAt and getColumnName.
		return 7; //get columns number
	}

	@Override
	@SuppressWarnings("UseOfObsoleteCollectionType")
	public Object getValueAt(final int rowIndex, final int columnIndex)
	{
		final MissingPlatformResult result = results.get(rowIndex);
		final List<DatiPercorsoLocalita> percorsoTreno = io.getTreni().getPercorso(result.getIdTreno());
		// passaggio is 1-based, so position 1 reads index 0.
		final DatiPercorsoLocalita datiPercorsoLocalita = percorsoTreno.get(result.getPassaggio() - 1);

		switch (columnIndex)
		{
			case 0:
				return getFullTrainNumber(result.getIdTreno());
			case 1:
				return io.getRete().getLocalita().get(datiPercorsoLocalita.idLocalita).getDescrizione(tipoCodice);
			case 2:
			{
				// Shows the assigned track or, when there is none, the same fallback the panel
				// computes: the first candidate from the station's lookup, using the previous
				// entry's arc and this entry's arc. The cell is null when no track is found.
				Integer idBinarioPiazzamento = datiPercorsoLocalita.idBinarioPiazzamento;
				
				if (idBinarioPiazzamento == null)
				{
					final PlatformLookup platformLookup = io.getRete().getPlatformLookup(datiPercorsoLocalita.idLocalita);
					if (platformLookup != null)
					{
						// The first position has no previous entry, so the lookup gets no incoming
						// arc.
						final DatiPercorsoLocalita percorsoPrecedente = result.getPassaggio() == 1 ? null : percorsoTreno.get(result.getPassaggio() - 2);
						
						final LinkedList<Integer> opzioniBinari = platformLookup.findPlatforms(percorsoPrecedente != null && percorsoPrecedente.datiPercorsoArco != null ? percorsoPrecedente.datiPercorsoArco.idArco : null, datiPercorsoLocalita.datiPercorsoArco == null ? null : datiPercorsoLocalita.datiPercorsoArco.idArco, datiPercorsoLocalita.tipoPassaggio, false);
						if (opzioniBinari != null && !opzioniBinari.isEmpty())
							idBinarioPiazzamento = opzioniBinari.getFirst();
					}
				}

				return (idBinarioPiazzamento == null) ?
					null :
					io.getRete().getBinari(datiPercorsoLocalita.idLocalita).get(idBinarioPiazzamento).getDescrizione(tipoCodice);
			}
			case 3:
			{
				DatiLocalita daLocalita = null;
				// The previous station is at index passaggio - 2; the first stop shows an empty
				// string.
				if (result.getPassaggio() > 1)
				{
					final DatiPercorsoLocalita datiPercorsoLocalitaPrecedente = percorsoTreno.get(result.getPassaggio() - 2);
					return io.getRete().getLocalita().get(datiPercorsoLocalitaPrecedente.idLocalita).getDescrizione(tipoCodice);
				}
				return "";
			}
			case 4:
			{
				DatiLocalita aLocalita = null;
				// The next station is at index passaggio because positions are 1-based; on a
				// five-entry route, position 5 shows an empty string.
				if (result.getPassaggio() < percorsoTreno.size())
				{
					final DatiPercorsoLocalita datiPercorsoLocalitaSuccessiva = percorsoTreno.get(result.getPassaggio());
					return io.getRete().getLocalita().get(datiPercorsoLocalitaSuccessiva.idLocalita).getDescrizione(tipoCodice);
				}
				return "";
			}
			case 5:
			{
				// A missing time shows as empty; otherwise the day prefix is prepended, so a
				// result on day 1 shows "1d:" before the formatted time.
				return datiPercorsoLocalita.oraArrivo == null ? "" : result.getDayPrefix() + TIME_FORMAT.formatSecondOfDay(datiPercorsoLocalita.oraArrivo);
			}
			case 6:
			{
				return datiPercorsoLocalita.oraPartenza == null ? "" : result.getDayPrefix() + TIME_FORMAT.formatSecondOfDay(datiPercorsoLocalita.oraPartenza);
			}
			default:
				return "";
		}
	}
	
	@SuppressWarnings("UseOfObsoleteCollectionType")
	private String getFullTrainNumber(final TrenoRiferimento idGruppoTreno)
	{
		// Joins the distinct numbers from the train's number changes with ", "; a train running as
		// 101 and then 102 shows "101, 102", and a repeated number appears once.
		return io.getTreni().getCambiNumero(idGruppoTreno).stream().map(t -> t.numero).distinct().collect(Collectors.joining(", "));
	}
	
	@Override
	public boolean isCellEditable(final int rowIndex, final int columnIndex)
	{
		// Results are read-only; all changes come from rerunning the scan.
		return false;
	}

	@Override
	public Class<?> getColumnClass(final int columnIndex)
	{
		// Every column is declared as String, so the row sorter compares all cells, times
		// included, as text.
		return String.class;
	}

	@Override
	@SuppressWarnings("UseOfObsoleteCollectionType")
	public String getColumnName(final int columnIndex)
	{
		switch (columnIndex)
		{
			case 0:
				return testi.getString("MissingPlatformResultsTableModel.trainNumber");
			case 1:
				return testi.getString("MissingPlatformResultsTableModel.station");
			case 2:
				return testi.getString("MissingPlatformResultsTableModel.track");
			case 3:
				return testi.getString("MissingPlatformResultsTableModel.fromStation");
			case 4:
				return testi.getString("MissingPlatformResultsTableModel.toStation");
			case 5:
				return testi.getString("MissingPlatformResultsTableModel.arrivalTime");
			case 6:
				return testi.getString("MissingPlatformResultsTableModel.departureTime");
			default:
				return "";
		}
	}
	
	
}
