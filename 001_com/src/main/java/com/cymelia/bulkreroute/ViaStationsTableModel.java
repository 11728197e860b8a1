package com.cymelia.bulkreroute;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.fondamentali.stato.AutoComboCellEditor;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.DatiLinea;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.table.AbstractTableModel;

/**
 * Table model listing the via stations of a bulk reroute rule.
 */
public class ViaStationsTableModel extends AbstractTableModel {
	private final BulkRerouteFrame parent;
	private final StationDescriptionComparator comparator;
	private final InterfacciaOrario io;
	private final ResourceBundle testi;
	private Rule rule;
	private final List<ViaStation> stations;
	private IDatiTipoCodice tipoCodice;
	private final AutoComboCellEditor autoComboBoxStopTypeEditor;
	private final AutoComboCellEditor autoComboBoxTrackEditor;
	private final AutoComboCellEditor autoComboBoxExitLineEditor;
	private final AutoComboCellEditor autoComboBoxInterpolatoEditor;
	private final LinkedHashMap<String, StopType> stopTypes;
	private final LinkedHashMap<String, InterpolationType> interpolatoTypes;

	/**
	 * Instantiates a new via stations table model.
	 *
	 * @param parent the parent
	 * @param io the data context
	 * @param testi the testi
	 * @param tipoCodice il tipo di codice
	 * @param autoComboBoxStopTypeEditor    the auto combo box stop type editor
	 * @param autoComboBoxTrackEditor    the auto combo box track editor
	 * @param autoComboBoxExitLineEditor the auto combo box exit line editor
	 * @param autoComboBoxInterpolatoEditor the auto combo box interpolato editor
	 */
	public ViaStationsTableModel(BulkRerouteFrame parent, InterfacciaOrario io, ResourceBundle testi, IDatiTipoCodice tipoCodice,
			AutoComboCellEditor autoComboBoxStopTypeEditor, AutoComboCellEditor autoComboBoxTrackEditor, AutoComboCellEditor autoComboBoxExitLineEditor,
			AutoComboCellEditor autoComboBoxInterpolatoEditor) {
		// base
		super();

		// params
		this.parent = parent;
		this.io = io;
		this.testi = testi;
		this.tipoCodice = tipoCodice;

		// create
		stations = new ArrayList<>();
		comparator = new StationDescriptionComparator(io, tipoCodice);

		// stop types
		stopTypes = new LinkedHashMap<>();
		stopTypes.put(testi.getString("BulkBulkRerouteViaStationsTableModel.any"), StopType.ANY);
		stopTypes.put(testi.getString("BulkBulkRerouteStopType.stop"), StopType.STOP);
		stopTypes.put(testi.getString("BulkBulkRerouteStopType.pass"), StopType.PASS);

		// interpolato types
		interpolatoTypes = new LinkedHashMap<>();
		interpolatoTypes.put(testi.getString("BulkBulkRerouteViaStationsTableModel.any"), InterpolationType.ANY);
		interpolatoTypes.put(testi.getString("BulkBulkRerouteViaStationsTableModel.interpolato"), InterpolationType.INTERPOLATO);
		interpolatoTypes.put(testi.getString("BulkBulkRerouteViaStationsTableModel.nonInterpolato"), InterpolationType.NON_INTERPOLATO);

		// editors
		this.autoComboBoxStopTypeEditor = autoComboBoxStopTypeEditor;
		this.autoComboBoxTrackEditor = autoComboBoxTrackEditor;
		this.autoComboBoxExitLineEditor = autoComboBoxExitLineEditor;
		this.autoComboBoxInterpolatoEditor = autoComboBoxInterpolatoEditor;
	}

	/**
	 * Rebuild the station list.
	 */
	public void rebuildStations() {
		// building stations list
		stations.clear();
		if (rule != null) {
			for (ViaStation viaStation : rule.getVia()) {
				stations.add(viaStation);
			}
		}

		// Fired after every rebuild, including a null rule, so attached views drop rows of a
		// previous rule.
		fireTableDataChanged();
	}

	/**
	 * Set the current rule to be shown.
	 *
	 * @param rule the rule
	 */
	public void setRule(Rule rule) {
		this.rule = rule;
		rebuildStations();
	}

	/**
	 * Set the new type of codes.
	 *
	 * @param tipoCodice the new tipo codice
	 */
	public void setTipoCodice(IDatiTipoCodice tipoCodice) {
		this.tipoCodice = tipoCodice;
		// The comparator and the table text both depend on the code type, so both are updated
		// before rows are redrawn.
		comparator.setCodeType(tipoCodice);
		rebuildStations();
	}

	/** {@inheritDoc} */
	@Override
	public boolean isCellEditable(int row, int column) {
		// The station column is read-only; setValueAt ignores column 0 as well.
		if (column == 0) {
			return false;
		}
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public String getColumnName(int column) {
		switch (column) {
		case 0:
			return testi.getString("BulkBulkRerouteViaStationsTableModel.stationName");
		case 1:
			return testi.getString("BulkBulkRerouteViaStationsTableModel.stopType");
		case 2:
			return testi.getString("BulkBulkRerouteViaStationsTableModel.viaTrack");
		case 3:
			return testi.getString("BulkBulkRerouteViaStationsTableModel.viaExitLine");
		case 4:
			return testi.getString("BulkBulkRerouteViaStationsTableModel.interpolato");
		default:
			return "";
		}
	}

	/** {@inheritDoc} */
	@Override
	public int getRowCount() {
		// Counts the rule's via list directly rather than the cached copy, so the two stay in step
		// only after rebuildStations; a change to the rule's via list without a rebuild makes
		// getValueAt index past the cache.
		return rule == null ? 0 : rule.getVia().size();
	}

	/** {@inheritDoc} */
	@Override
	public int getColumnCount() {
		return 5;
	}

	/** {@inheritDoc} */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// With no rule there are no rows, yet a null is returned to any call.
		if (rule == null) {
			return null;
		}

		ViaStation v = stations.get(rowIndex);

		// for each column
		// @formatter:off
		switch (columnIndex) {
		case 0:
			return io.getInfrastructure().getLocalita().get(v.getStationId()).getDescrizione(tipoCodice);

		case 1:
			// The editor's item list is set on every read of the cell, so the combo always offers
			// the localized labels in the map's insertion order: any, stop, pass.
			autoComboBoxStopTypeEditor.setItems(rowIndex, columnIndex, new ArrayList<>(stopTypes.keySet()));
			switch (v.getStopType()) {
				case ANY:
					return testi.getString("BulkBulkRerouteViaStationsTableModel.any");
				case STOP:
					return testi.getString("BulkBulkRerouteStopType.stop");
				case PASS:
					return testi.getString("BulkBulkRerouteStopType.pass");
			}
			// an unhandled stop type falls through to the track column

		case 2:
			// Track options are rebuilt from the infrastructure for each row on every read,
			// keeping the combo in step with the station shown in that row.
			autoComboBoxTrackEditor.setItems(rowIndex, columnIndex, new ArrayList<>( buildTrackOptions(io, v.getStationId()).keySet()) );
			if(v.getTrack().isAny())
				return testi.getString("BulkBulkRerouteViaStationsTableModel.any");
			return v.getTrack().getBinario().getDescrizione(tipoCodice);

		case 3:
			autoComboBoxExitLineEditor.setItems(rowIndex, columnIndex, new ArrayList<>(buildExitLineOptions(io, v.getStationId()).keySet()));
			if (v.getExitLine() == null)
				return testi.getString("BulkBulkRerouteViaStationsTableModel.any");
			return v.getExitLine().getDescrizione(tipoCodice);

		case 4:
			autoComboBoxInterpolatoEditor.setItems(rowIndex, columnIndex, new ArrayList<>(interpolatoTypes.keySet()));
			switch (v.getInterpolato()) {
				case ANY:
					return testi.getString("BulkBulkRerouteViaStationsTableModel.any");
				case INTERPOLATO:
					return testi.getString("BulkBulkRerouteViaStationsTableModel.interpolato");
				case NON_INTERPOLATO:
					return testi.getString("BulkBulkRerouteViaStationsTableModel.nonInterpolato");
			}
			return "";
		}
		// @formatter:on
		return "";
	}

	/**
	 * Construct a linked map between track description and track instance ordered
	 * by description.
	 *
	 * @param dataContext the data context
	 * @param stationId the station id
	 * @return the map
	 */
	private Map<String, TrackChoice> buildTrackOptions(InterfacciaOrario dataContext, int stationId) {
		Map<String, TrackChoice> optionsMap = new LinkedHashMap<>();
		// "Any" goes in first so it heads the list; the sorted track names follow in
		// case-insensitive order.
		optionsMap.put(testi.getString("BulkBulkRerouteViaStationsTableModel.any"), TrackChoice.anyTrack());

		// Case-insensitive keys merge descriptions that differ only by case; for such duplicates
		// the last track read wins.
		TreeMap<String, TrackChoice> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		if (dataContext.getInfrastructure().getBinari(stationId) != null) {
			for (DatiBinario binario : dataContext.getInfrastructure().getBinari(stationId).values()) {
				map.put(binario.getDescrizione(tipoCodice), TrackChoice.ofBinario(binario));
			}
		}
		optionsMap.putAll(map);
		return optionsMap;
	}

	/**
	 * Construct a linked map between exit-lines description and exit-lines instance
	 * ordere by description.
	 *
	 * @param dataContext the data context
	 * @param stationId the station id
	 * @return the map
	 */
	private Map<String, DatiLinea> buildExitLineOptions(InterfacciaOrario dataContext, int stationId) {
		Map<String, DatiLinea> optionsMap = new LinkedHashMap<>();
		optionsMap.put(testi.getString("BulkBulkRerouteViaStationsTableModel.any"), null);
		Set<Integer> lines = new HashSet<>();
		TreeMap<String, DatiLinea> plines = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		// Scans every arc and keeps each line touching the station once; lines whose arcs don't
		// touch the station are not added to the seen set, so they are checked again on later
		// arcs.
		for (DatiArco a : dataContext.getInfrastructure().getArchi().values()) {
			if (a.idLinea != null) {
				if (lines.contains(a.idLinea)) {
					continue;
				}
				if (a.idLocalitaProvenienza == stationId || a.idLocalitaDestinazione == stationId) {
					DatiLinea l = dataContext.getInfrastructure().getMappaLinee().get(a.idLinea);
					// Two lines with descriptions equal ignoring case collapse to one entry, the
					// later line replacing the earlier.
					plines.put(l.getDescrizione(tipoCodice), l);
					lines.add(l.getID());
				}
			}
		}
		optionsMap.putAll(plines);
		return optionsMap;
	}

	/** {@inheritDoc} */
	@Override
	public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex) {
		// Reads the rule's live via list rather than the cached rows, and an index at or past its
		// size is ignored.
		if (rule.getVia().size() <= rowIndex) {
			return;
		}

		// The station is edited in place on the rule itself; the cache is then rebuilt and the
		// parent view refreshed so both show the new value.
		ViaStation v = rule.getVia().get(rowIndex);
		// @formatter:off
		switch (columnIndex) {
		case 0:
			break;

		case 1:
			// Display text is mapped back through the same localized map used to fill the combo,
			// so the editor must only offer keys of stopTypes; any other string stores null.
			v.setStopType(stopTypes.get((String) aValue));
			rebuildStations();
			parent.refreshRuleView();
			break;

		case 2:
			// Options are rebuilt per edit so the chosen description is looked up against the
			// station's current tracks; a description missing from them sets a null track.
			v.setTrack(buildTrackOptions(io, v.getStationId()).get((String) aValue));
			rebuildStations();
			parent.refreshRuleView();
			break;

		case 3:
			// The "any" entry maps to null, which getValueAt shows as "any"; a description not
			// found also yields null and so reads back as "any".
			v.setExitLine(buildExitLineOptions(io, v.getStationId()).get((String) aValue));
			rebuildStations();
			parent.refreshRuleView();
			break;

		case 4:
			v.setInterpolato(interpolatoTypes.get((String) aValue));
			rebuildStations();
			parent.refreshRuleView();
			break;

		}
		// @formatter:on
	}

	/**
	 * Gets the station at a given row.
	 *
	 * @param rowIndex the row index
	 * @return the station at
	 */
	ViaStation getStationAt(int rowIndex) {
		// Returns null rather than throwing for an index outside the current rows.
		if (rowIndex >= 0 && rowIndex < getRowCount())
			return stations.get(rowIndex);
		return null;
	}
}
