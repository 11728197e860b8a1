/*
 * Shows the anagrafica's station load factors in a sortable table and lets the user add named
 * entries, delete selected ones and save through the shared timetable interface. The constructor
 * gets an InterfacciaOrario from TimetableFactory with this window registered, builds the table
 * model over the anagrafica's collection, then lays out the components and restores the saved
 * placement. Add and delete change that collection directly and then fire a full table refresh.
 * Delete refuses to empty the list and refuses any entry still used by another scenario, or by a
 * locality or minimum-TDS entry of the current scenario. Closing runs through the close listener,
 * which releases the interface, saves the placement and disposes.
 */
package com.cymelia.editor;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.SaveFeedback;
import com.cymelia.database.TimetableFactory;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiTDSMinimo;
import com.cymelia.strutture.IDatiStationLoadFactor;

import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;
import javax.swing.table.TableRowSorter;

public class StationLoadFactorWindow extends BaseFrame implements AscoltatoreDati
{
	private TrenoBase							trenoBase;
	/**
	 * Obtained from TimetableFactory with this window as holder; onWindowClosing hands it back
	 * with release(this).
	 */
	private InterfacciaOrario					interfacciaOrario;
	private ResourceBundle testi;
	/**
	 * Wraps the anagrafica's station load factor collection; add and delete change that
	 * collection, then call fireTableDataChanged on this model.
	 */
	private StationLoadFactorTableModel			stationLoadFactorTableModel;
	private javax.swing.JButton					jButtonAdd;
	private javax.swing.JButton					jButtonDelete;
	private javax.swing.JButton					jButtonSave;
	private javax.swing.JScrollPane				jScrollPane1;
	private javax.swing.JTable					jTableStationLoadFactor;

	public StationLoadFactorWindow(TrenoBase b)
	{
		trenoBase = b;
		testi = trenoBase.bundle;
		interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);
		// The model must exist before initComponents, because initComponents installs it on the
		// table.
		stationLoadFactorTableModel = new StationLoadFactorTableModel(interfacciaOrario.getAnagrafica().getStationLoadFactors(), testi);

		initComponents();
		// Runs after initComponents because jButtonSave is only created there; the localized texts
		// below replace the placeholder labels set there.
		aggiornaBottoneSalva(interfacciaOrario, jButtonSave);
		setTitle(testi.getString("StationLoadFactor.title"));
		jButtonSave.setText(testi.getString("StationLoadFactor.salva"));
		jButtonAdd.setText(testi.getString("StationLoadFactor.aggiungi"));
		jButtonDelete.setText(testi.getString("StationLoadFactor.elimina"));

		// With sorting on, view row indexes differ from model indexes, so onDeleteClicked converts
		// them before using them.
		TableRowSorter<StationLoadFactorTableModel> sorter = new TableRowSorter<StationLoadFactorTableModel>(stationLoadFactorTableModel);
		jTableStationLoadFactor.setRowSorter(sorter);

		// Placement is read from the "StationLoadFactor" default data, the same key
		// onWindowClosing writes back.
		WindowPlacement.restoreWindow(this, b.getDefaultData("StationLoadFactor"));
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	@SuppressWarnings("unchecked")
	private void initComponents()
	{
		jScrollPane1 = new javax.swing.JScrollPane();
		jTableStationLoadFactor = new javax.swing.JTable();
		jButtonSave = new javax.swing.JButton();
		jButtonDelete = new javax.swing.JButton();
		jButtonAdd = new javax.swing.JButton();

		// The frame does nothing on close by itself, so the window closes only through the
		// listener added next; that listener is the single path that releases the interface and
		// disposes.
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		this.addWindowListener(new StationLoadFactorWindowCloseListener( this ) );

		jTableStationLoadFactor.setModel(stationLoadFactorTableModel);
		jScrollPane1.setViewportView(jTableStationLoadFactor);

		jButtonSave.setText("save");
		jButtonSave.addActionListener( new StationLoadFactorSaveListener( this ) );

		jButtonDelete.setText("delete");
		jButtonDelete.addActionListener( new StationLoadFactorDeleteListener( this ) );

		jButtonAdd.setText("add");
		jButtonAdd.addActionListener( new StationLoadFactorAddListener( this ) );

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(
					layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(
							layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
								.addGroup(
									layout.createSequentialGroup()
										.addComponent(jButtonSave)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(jButtonAdd)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(jButtonDelete)
								)
						)
						.addContainerGap()
				)
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(
					layout.createSequentialGroup()
						.addContainerGap()
						.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 244, Short.MAX_VALUE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addGroup(
							layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(jButtonSave)
								.addComponent(jButtonDelete)
								.addComponent(jButtonAdd)
						)
						.addContainerGap()
				)
		);
		pack();
	}

	void onWindowClosing( WindowEvent e )
	{
		// Release comes before dispose so the factory drops this window while the frame still
		// exists.
		TimetableFactory.release(this);
		WindowPlacement.saveWindowState(this, trenoBase.getDefaultData("StationLoadFactor"));
		this.dispose();
	}

	void onSaveClicked( ActionEvent e )
	{
		SaveFeedback.showSaveResult(interfacciaOrario, this);
	}

	final void onAddClicked( ActionEvent e )
	{
		// A cancelled prompt (null) or a blank name ends the action quietly, with no entry
		// created.
		String s = Dialogs.promptText(testi.getString("StationLoadFactor.fornireNomeNuovo"));
		if (s == null || s.trim().isEmpty())
			return;
		// A duplicate description shows an error and returns before create, so the refresh below
		// runs only after a real insert.
		if (!stationLoadFactorTableModel.isDescriptionUnique(s))
		{
			Dialogs.showMessageWithType(this, testi.getString("StationLoadFactor.nomeGiaEsistente"), testi.getString("StationLoadFactor.errore"), Dialogs.ERROR_MESSAGE_TYPE);
			return;
		}
		else
			interfacciaOrario.getAnagrafica().getStationLoadFactors().create(s);
		stationLoadFactorTableModel.fireTableDataChanged();
	}

	final void onDeleteClicked( ActionEvent e )
	{
		List<IDatiStationLoadFactor> descCodes = new ArrayList<IDatiStationLoadFactor>();

		// Each view row is converted to a model row and used directly as an index into getAll(),
		// so model row order must match that list.
		for (int row : jTableStationLoadFactor.getSelectedRows())
			descCodes.add(interfacciaOrario.getAnagrafica().getStationLoadFactors().getAll().get(jTableStationLoadFactor.convertRowIndexToModel(row)));

		if (!descCodes.isEmpty())
		{
			// check if not all are selected
			if (descCodes.size() == interfacciaOrario.getAnagrafica().getStationLoadFactors().getAll().size())
			{
				Dialogs.showMessageWithType(this, testi.getString("StationLoadFactor.eliminazioneDiTuttiVietata"), testi.getString("StationLoadFactor.errore"),
											Dialogs.ERROR_MESSAGE_TYPE);
				return;
			}

			// Sorts the selection in descending natural order of IDatiStationLoadFactor before the
			// usage query and the removal loop.
			Collections.sort(descCodes, Collections.<IDatiStationLoadFactor> reverseOrder());
			// Returns the descriptions of the scenarios that use any selected factor; null means
			// the query failed and ends in a generic error.
			List<String> list = new DataAccess(trenoBase.trenoMain.connection).getScenariosUsingStationLoadFactor(descCodes);

			if (list == null)
			{
				Dialogs.showMessageWithType(this, testi.getString("StationLoadFactor.erroreGenerico"), testi.getString("StationLoadFactor.errore"), Dialogs.ERROR_MESSAGE_TYPE);
				return;
			}

			boolean isInUse = false;
			// Scans the current scenario's localities; the first match adds the current scenario
			// description once and stops the scan.
			for (DatiLocalita dl : interfacciaOrario.getRete().getLocalita().values())
				if (descCodes.contains(dl.getStationLoadFactor()))
				{
					if (!list.contains(trenoBase.scenario.descrizione))
						list.add(trenoBase.scenario.descrizione);
					isInUse = true;
					break;
				}

			boolean isInUseInTds = false;
			// Same check over the current scenario's minimum-TDS entries, tracked in its own flag
			// so the message can name both sources.
			for (DatiTDSMinimo dt : interfacciaOrario.getMinimumTds().getList())
				if (descCodes.contains(dt.getStationLoadFactor()))
				{
					if (!list.contains(trenoBase.scenario.descrizione))
						list.add(trenoBase.scenario.descrizione);
					isInUseInTds = true;
					break;
				}

			if (list.contains(trenoBase.scenario.descrizione))
			{
				// Builds the in-use text; with both flags set it reads the stations text, then ",
				// ", then the TDS text.
				String inUse = "";
				if (isInUse)
					inUse = testi.getString("StationLoadFactor.utilizzoStazioni");
				if (isInUseInTds)
				{
					if (!inUse.isEmpty())
						inUse += ", ";
					inUse += testi.getString("StationLoadFactor.utilizzoTds");
				}
				// Reached when the database lists the current scenario but neither in-memory scan
				// found a reference; the message chosen depends on whether the scenario is
				// editable.
				if (inUse.isEmpty())
				{

					if (interfacciaOrario.isScenarioEditable())
						Dialogs.showMessageWithType(this, testi.getString("StationLoadFactor.erroreInUsoSalvare"), testi.getString("StationLoadFactor.errore"), Dialogs.ERROR_MESSAGE_TYPE);
					else
						Dialogs.showMessageWithType(this, testi.getString("StationLoadFactor.erroreGenerico"), testi.getString("StationLoadFactor.errore"), Dialogs.ERROR_MESSAGE_TYPE);

					return;
				}
				String alters = "";
				// Other scenarios are named only when the list holds more than the current one;
				// e.g. ["b", current, "A"] sorted case-insensitively gives "A, b", which is then
				// wrapped in its own format string.
				if (list.size() > 1)
				{
					Collections.sort(list, String.CASE_INSENSITIVE_ORDER);
					for (String s : list)
						if (!s.equals(trenoBase.scenario.descrizione))
						{
							if (!alters.isEmpty())
								alters += ", ";
							alters += s;
						}
					alters = MessageFormat.format(testi.getString("StationLoadFactor.erroreInUsoSalvareInfraStazioniTdsScenariMultipli"), alters);
				}
				// Argument {0} is the in-use text and {1} is the other-scenarios text, which is
				// empty when only the current scenario uses the factors.
				Dialogs.showMessageWithType(this, MessageFormat.format(testi.getString("StationLoadFactor.erroreInUsoSalvareInfraStazioniTds"), inUse, alters), testi.getString("StationLoadFactor.errore"),
											Dialogs.ERROR_MESSAGE_TYPE);
				return;
			}

			// Only other scenarios use the factors; for example ["S1", "S2"] is shown as "S1, S2".
			if (!list.isEmpty())
			{
				String joined = null;
				for (String s : list)
					joined = (joined == null ? "" : joined + ", ") + s;
				Dialogs.showMessageWithType(this, MessageFormat.format(testi.getString("StationLoadFactor.erroreInUso"), joined), testi.getString("StationLoadFactor.errore"),
											Dialogs.ERROR_MESSAGE_TYPE);
				return;
			}

			// Removal happens only once every usage check has passed, so a refused delete leaves
			// the collection untouched.
			for (IDatiStationLoadFactor dc : descCodes)
				interfacciaOrario.getAnagrafica().getStationLoadFactors().remove(dc);
		}
		// Also fires when nothing was selected, which only redraws the table.
		stationLoadFactorTableModel.fireTableDataChanged();
	}

	@Override
    public void dataRefreshed( FiltroTreni filtro )
	{
		// Only the save button's state is updated; the filter argument is not used.
		aggiornaBottoneSalva(interfacciaOrario, jButtonSave);
	}

	@Override
    public void aggiornaBottoneSalva()
	{
		aggiornaBottoneSalva(interfacciaOrario, jButtonSave);
	}
}
