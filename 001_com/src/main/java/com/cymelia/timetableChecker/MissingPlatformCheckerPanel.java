/*
 * Finds passenger stops whose assigned or default track has no platform attached, and lists them
 * in a sortable results table. After initialize sets up the table model and localized labels, the
 * run button calls runChecks, and so do the exclude buttons once something is excluded. runChecks
 * walks each day offset and train of the check data, filters the stops, resolves a track for each
 * and collects one result per train and route position into the model. The copy buttons put
 * sorted, distinct train numbers or station names on the system clipboard, and each selection
 * change broadcasts the selected trains as a schedule event. initialize must run before any
 * handler, because resultsTM is created there.
 */
package com.cymelia.timetableChecker;

import com.cymelia.events.TrenoScheduleListener;
import com.cymelia.editor.MainWindowController;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.fondamentali.PlatformLookup;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.event.ListSelectionEvent;
import javax.swing.table.TableRowSorter;

/**
 * Panel to search trains without a platform assigned
 */
public class MissingPlatformCheckerPanel extends CheckerPanel
{
	/**
	 * Model behind jTableResults, created in initialize; handlers read from it by model row index
	 * after converting view rows through the table's sorter.
	 */
	private MissingPlatformResultsTableModel resultsTM;
	
	private javax.swing.JButton jButtonCopyStations;
	private javax.swing.JButton jButtonCopyTrains;
	private javax.swing.JButton jButtonEscludiStazioniSelezionate;
	private javax.swing.JButton jButtonEscludiTreniSelezionati;
	private javax.swing.JButton jButtonRunChecks;
	private javax.swing.JPanel jPanelResults;
	private javax.swing.JScrollPane jScrollPane2;
	private javax.swing.JTable jTableResults;

	public MissingPlatformCheckerPanel()
	{
		// Builds the Swing components with placeholder texts; the real labels and the results
		// model are set later in initialize.
		initComponents();	
	}
	
	@Override
	void initialize(final InterfacciaOrario io, final MainWindowController trenoBase, final ResourceBundle testi, final CheckData checkData)
	{
		super.initialize(io, trenoBase, testi, checkData);
		
		// The model is built with the same timetable interface and the check data's current code
		// type, so its descriptions match those used by the scan.
		resultsTM = new MissingPlatformResultsTableModel(io, checkData.getTipoCodice(), testi);
		jTableResults.setModel(resultsTM);
		// The sorter lets rows be reordered, which is why every handler converts view indices with
		// convertRowIndexToModel before reading the model.
		TableRowSorter sorter = new TableRowSorter(resultsTM);
		jTableResults.setRowSorter(sorter);

		// Cell selection still yields whole rows through getSelectedRows, which is what all
		// handlers use.
		jTableResults.setCellSelectionEnabled(true);
		jButtonRunChecks.setText(testi.getString("CheckDataPanel.runChecks"));
		jButtonCopyTrains.setText(testi.getString("TreeParserPanel.copiaTreniSuClipboard"));
		jButtonCopyStations.setText(testi.getString("TreeParserPanel.copiaStazioniSuClipboard"));
		jButtonEscludiStazioniSelezionate.setText(testi.getString("TreeParserPanel.escludiStazioniSelezionate"));
		jButtonEscludiTreniSelezionati.setText(testi.getString("TreeParserPanel.escludiTreniSelezionati"));
		
		((javax.swing.border.TitledBorder) jPanelResults.getBorder()).setTitle(testi.getString("TimetableChecker.resultsTab"));

		// Every selection change sends the currently selected trains to TrenoScheduleListener
		// listeners; an empty set goes out when nothing is selected.
		jTableResults.getSelectionModel().addListSelectionListener((ListSelectionEvent event) -> {
			trenoBase.trenoMain.fireEvent(TrenoScheduleListener.class, getSelectedTrains());
		});
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings("unchecked")
	//<editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents()
	{
		jPanelResults = new javax.swing.JPanel();
		jButtonCopyStations = new javax.swing.JButton();
		jScrollPane2 = new javax.swing.JScrollPane();
		jTableResults = new com.cymelia.fondamentali.stato.EditableTable();
		jButtonCopyTrains = new javax.swing.JButton();
		jButtonEscludiTreniSelezionati = new javax.swing.JButton();
		jButtonEscludiStazioniSelezionate = new javax.swing.JButton();
		jButtonRunChecks = new javax.swing.JButton();

		jPanelResults.setBorder(javax.swing.BorderFactory.createTitledBorder("res"));

		jButtonCopyStations.setText("copy stations");
		jButtonCopyStations.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jButtonCopyStationsActionPerformed(evt);
			}
		});

		// Placeholder four-column model, replaced by resultsTM in initialize.
		jTableResults.setModel(new javax.swing.table.DefaultTableModel(
				new Object [][]
		{
			{null, null, null, null},
			{null, null, null, null},
			{null, null, null, null},
			{null, null, null, null}
		},
				new String []
				{
					"Title 1", "Title 2", "Title 3", "Title 4"
				}
				));
		jScrollPane2.setViewportView(jTableResults);

		jButtonCopyTrains.setText("copy trains");
		jButtonCopyTrains.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jButtonCopyTrainsActionPerformed(evt);
			}
		});

		jButtonEscludiTreniSelezionati.setText("exclude selected trains");
		jButtonEscludiTreniSelezionati.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jButtonEscludiTreniSelezionatiActionPerformed(evt);
			}
		});

		jButtonEscludiStazioniSelezionate.setText("exclude selected stations");
		jButtonEscludiStazioniSelezionate.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jButtonEscludiStazioniSelezionateActionPerformed(evt);
			}
		});

		javax.swing.GroupLayout jPanelResultsLayout = new javax.swing.GroupLayout(jPanelResults);
		jPanelResults.setLayout(jPanelResultsLayout);
		jPanelResultsLayout.setHorizontalGroup(
				jPanelResultsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(jPanelResultsLayout.createSequentialGroup()
								.addComponent(jButtonCopyStations)
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(jButtonCopyTrains)
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 31, Short.MAX_VALUE)
								.addComponent(jButtonEscludiTreniSelezionati)
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(jButtonEscludiStazioniSelezionate)
								.addContainerGap())
						.addComponent(jScrollPane2, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
		);
		jPanelResultsLayout.setVerticalGroup(
				jPanelResultsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanelResultsLayout.createSequentialGroup()
								.addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 185, Short.MAX_VALUE)
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(jPanelResultsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
										.addComponent(jButtonCopyStations)
										.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanelResultsLayout.createSequentialGroup()
												.addGroup(jPanelResultsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
														.addGroup(jPanelResultsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
																.addComponent(jButtonEscludiStazioniSelezionate)
																.addComponent(jButtonEscludiTreniSelezionati))
														.addComponent(jButtonCopyTrains))
												.addContainerGap())))
		);

		jButtonRunChecks.setText("run checks");
		jButtonRunChecks.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jButtonRunChecksActionPerformed(evt);
			}
		});

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(layout.createSequentialGroup()
								.addContainerGap()
								.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
										.addComponent(jPanelResults, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addGroup(layout.createSequentialGroup()
												.addComponent(jButtonRunChecks)
												.addGap(0, 0, Short.MAX_VALUE)))
								.addContainerGap())
		);
		layout.setVerticalGroup(
				layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
								.addContainerGap()
								.addComponent(jButtonRunChecks)
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(jPanelResults, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addContainerGap())
		);
	}//</editor-fold>//GEN-END:initComponents

	/**
	 * Runs the scan with the inherited ttChecker as its check data; the exclude handlers also call
	 * this, passing a null event.
	 */
	final void jButtonRunChecksActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButtonRunChecksActionPerformed
	{
		runChecks(ttChecker);
	}//GEN-LAST:event_jButtonRunChecksActionPerformed

	/**
	 * Copies the station names in model column 1 to the system clipboard, taken from the selected
	 * rows or from every row when none is selected; the TreeSet sorts the names and drops
	 * duplicates, so three rows at two stations give two names.
	 */
	final void jButtonCopyStationsActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonCopyStationsActionPerformed
	{//GEN-HEADEREND:event_jButtonCopyStationsActionPerformed
		Set<String> copyStrings = new TreeSet<String>();
		final int rowCount = resultsTM.getRowCount();
		final int[] rowSelezionate = jTableResults.getSelectedRows();
		if (rowSelezionate.length <= 0)
		{
			// With no selection, i runs over every view row, and converting each one reaches every
			// model row once.
			for (int i = 0; i < rowCount; i++)
				copyStrings.add((String) resultsTM.getValueAt(jTableResults.convertRowIndexToModel(i), 1));
		} else
		{
			for (int i = 0; i < rowSelezionate.length; i++)
				copyStrings.add((String) resultsTM.getValueAt(jTableResults.convertRowIndexToModel(rowSelezionate[i]), 1));
		}
		StringBuilder copiaStrings = new StringBuilder();
		boolean firstElement = true;
		for (String string : copyStrings)
		{
			if (!firstElement)
				copiaStrings.append(System.lineSeparator());
			copiaStrings.append(string);
			copiaStrings.append(System.lineSeparator());
		}
		// The same StringSelection is passed as both the clipboard content and its owner.
		final StringSelection stringSelection = new StringSelection(copiaStrings.toString());
		final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		clipboard.setContents(stringSelection, stringSelection);
	}//GEN-LAST:event_jButtonCopyStationsActionPerformed

	/**
	 * Works like the station copy but uses the train number text in column 0, which can itself
	 * hold several numbers joined by ", ".
	 */
	final void jButtonCopyTrainsActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonCopyTrainsActionPerformed
	{//GEN-HEADEREND:event_jButtonCopyTrainsActionPerformed
		Set<String> copyStrings = new TreeSet<String>();
		final int rowCount = resultsTM.getRowCount();
		final int[] rowSelezionate = jTableResults.getSelectedRows();
		if (rowSelezionate.length <= 0)
		{
			for (int i = 0; i < rowCount; i++)
				copyStrings.add((String) resultsTM.getValueAt(jTableResults.convertRowIndexToModel(i), 0));
		} else
		{
			for (int i = 0; i < rowSelezionate.length; i++)
				copyStrings.add((String) resultsTM.getValueAt(jTableResults.convertRowIndexToModel(rowSelezionate[i]), 0));
		}
		StringBuilder copiaStrings = new StringBuilder();
		boolean firstElement = true;
		for (String string : copyStrings)
		{
			if (!firstElement)
				copiaStrings.append(System.lineSeparator());
			copiaStrings.append(string);
			copiaStrings.append(System.lineSeparator());
		}
		final StringSelection stringSelection = new StringSelection(copiaStrings.toString());
		final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		clipboard.setContents(stringSelection, stringSelection);
	}//GEN-LAST:event_jButtonCopyTrainsActionPerformed

	final void jButtonEscludiTreniSelezionatiActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonEscludiTreniSelezionatiActionPerformed
	{//GEN-HEADEREND:event_jButtonEscludiTreniSelezionatiActionPerformed
		Set<TrenoRiferimento> idTreni = getSelectedTrains();
		// excludeTrains is called even for an empty selection, but the scan is rerun only when at
		// least one train was picked.
		ttChecker.excludeTrains(idTreni);
		if (!idTreni.isEmpty())
			jButtonRunChecksActionPerformed(null);
	}//GEN-LAST:event_jButtonEscludiTreniSelezionatiActionPerformed

	final void jButtonEscludiStazioniSelezionateActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonEscludiStazioniSelezionateActionPerformed
	{//GEN-HEADEREND:event_jButtonEscludiStazioniSelezionateActionPerformed
		// Collects station descriptions as shown in column 1, in the current code type, so the
		// checker receives names rather than ids; several rows at one station collapse into one
		// entry.
		Set<String> idLocalita = new LinkedHashSet<String>();
		for (int row : jTableResults.getSelectedRows())
			idLocalita.add((String)resultsTM.getValueAt(jTableResults.convertRowIndexToModel(row), 1));

		ttChecker.excludeStations(idLocalita);
		// The scan is rerun only when at least one row was selected.
		if (!idLocalita.isEmpty())
			jButtonRunChecksActionPerformed(null);
	}//GEN-LAST:event_jButtonEscludiStazioniSelezionateActionPerformed
	
	@SuppressWarnings("element-type-mismatch")
	private Set<TrenoRiferimento> getSelectedTrains()
	{
		Set<TrenoRiferimento> idTreni = new LinkedHashSet<TrenoRiferimento>();
		for (int selectedRow : jTableResults.getSelectedRows())
		{
			idTreni.add(resultsTM.getTrainAt(jTableResults.convertRowIndexToModel(selectedRow)));
		}
		return idTreni;
	}
	
	/**
	 * Returns one default track per entry of the train's full route, at index route position minus
	 * one. For each entry it asks the station's PlatformLookup, giving the arc of the previous
	 * entry and the arc of this entry, and takes the first candidate. An entry is null when the
	 * station has no lookup or no candidate; for example, a three-entry route where only the
	 * second station offers [5, 7] gives [null, 5, null].
	 */
	private List<Integer> getPiazzamentiDefaultTreno(TrenoRiferimento idTreno)
	{
		List<Integer> piazzamentiDefaultTreno = new ArrayList<Integer>();
		// Null for the first entry, which has no incoming arc.
		Integer idArcoPrecedente = null;
		for (DatiPercorsoLocalita datiPercorsoLocalita : io.getTreni().getPercorso(idTreno))
		{
			Integer idArco = null;
			if (datiPercorsoLocalita.datiPercorsoArco != null)
				idArco = datiPercorsoLocalita.datiPercorsoArco.idArco;
			Integer idPiazzamento = null;
			final PlatformLookup platformLookup = io.getRete().getPlatformLookup(datiPercorsoLocalita.idLocalita);
			if (platformLookup != null)
			{
				final List<Integer> opzioniBinari = platformLookup.findPlatforms(idArcoPrecedente, idArco, datiPercorsoLocalita.tipoPassaggio, false);
				if (opzioniBinari != null && opzioniBinari.size() >= 1)
				{
					idPiazzamento = opzioniBinari.get(0);
				}
			}
			piazzamentiDefaultTreno.add(idPiazzamento);
			// The arc of this entry becomes the incoming arc for the next entry.
			idArcoPrecedente = idArco;
		}
		return piazzamentiDefaultTreno;
	}

	@Override
	void runChecks(CheckData checkData)
	{
		// When the check values do not validate, the method returns and the previous results stay
		// in the table.
		if (!checkData.controlloValori())
			return;

		final Set<Integer> idLocalita = checkData.getStations();
		// Excluded edges are held as descriptions and are compared below against each arc's
		// description in the current code type.
		final Set<String> escludiArchi = checkData.getExcludedEdges();
		
		if (idLocalita.isEmpty())
		{
			// With no stations selected, an error dialog is shown and the previous results stay.
			Dialogs.showMessageWithType(MissingPlatformCheckerPanel.this, testi.getString("MissingPlatformCheckerPanel.noStationFoundForList"), testi.getString("MissingPlatformCheckerPanel.genericErrorKey"), Dialogs.ERROR_MESSAGE_TYPE);
			return;
		}

		((javax.swing.border.TitledBorder) jPanelResults.getBorder()).setTitle(testi.getString("TimetableChecker.resultsTab"));

		// results keeps the order in which stops were found, for display; resultSet gives quick
		// duplicate checks using the same equality.
		List<MissingPlatformResult> results = new ArrayList<MissingPlatformResult>();
		@SuppressWarnings("element-type-mismatch")
		Set<MissingPlatformResult> resultSet = new HashSet<MissingPlatformResult>();
		
		for(Map.Entry<Integer, Set<TrenoRiferimento>> couple : checkData.getTreniGiornata().entrySet())
		{
			// Day offset: passed to the route lookup and stored in each result, where it prefixes
			// the times shown in the table.
			int offset = couple.getKey();
			
			for(final TrenoRiferimento idTreno : couple.getValue())
			{
				// Only the part of the route inside the check interval for this offset, but each
				// entry's passaggio still indexes the full route.
				List<DatiPercorsoLocalita> percorsoTreno = ttChecker.getPercorsoInIntervallo(idTreno, offset);
				
				//Default piazzamENTI, in caso nel percorso non sia presente il binario
				List<Integer> defaultBinariPercorso = null;
				// Trains without a category are skipped entirely, as are freight and empty trains
				// just below.
				final Integer idCategoria = io.getTreni().getCategoriaTreno(idTreno);
				if (idCategoria == null)
					continue;
				final IDatiCategoriaTreno datiCategoriaTreno = io.getConfigurazione().getCategorieTreno().getCategoria(idCategoria);
				
				//Controllo se è un treno merci o vuoto. In caso non faccio il controllo
				if (datiCategoriaTreno.isMerci() || datiCategoriaTreno.isVuoto())
					continue;
				
				for(DatiPercorsoLocalita datiPercorsoLocalita : percorsoTreno)
				{
					//Controllo se è una fermata di servizio o di transito. In caso non faccio il controllo
					if (datiPercorsoLocalita.tipoPassaggio.isTransito() || datiPercorsoLocalita.tipoPassaggio.isFermataServizio())
						continue;
					
					// Entries at stations outside the selected set are skipped.
					if (!idLocalita.contains(datiPercorsoLocalita.idLocalita))
						continue;
					
					//Controllo area
					if (!checkData.isLocalitaInAreaSim(datiPercorsoLocalita.idLocalita))
						continue;
					
					//Controllo escludi archi
					if (datiPercorsoLocalita.datiPercorsoArco != null && !escludiArchi.isEmpty())
					{
						// The arc is looked up by id only when the entry has an arc and the
						// exclusion set is not empty; its description is then compared with the
						// excluded strings.
						if (escludiArchi.contains(io.getRete().getArchi().get(datiPercorsoLocalita.datiPercorsoArco.idArco).getDescrizione(checkData.getTipoCodice())))
							continue;
					}
					
					//Passato tutti i controlli, prendo il binario considerando il piazzamento
					Integer idBinario = datiPercorsoLocalita.idBinarioPiazzamento;
					
					// A stop without an assigned track falls back to the route defaults, which are
					// computed lazily and at most once per train and day offset.
					if (idBinario == null)
					{
						if (defaultBinariPercorso == null)
							defaultBinariPercorso = getPiazzamentiDefaultTreno(idTreno);
						
						// passaggio is 1-based, so passaggio 3 reads list index 2.
						if (defaultBinariPercorso.get(datiPercorsoLocalita.passaggio - 1) != null)
							idBinario = defaultBinariPercorso.get(datiPercorsoLocalita.passaggio - 1);
					}

					// With neither an assigned nor a default track, there is nothing to report for
					// this stop.
					if (idBinario == null)
					{
						continue;
					}
					
					// A track with a non-null idMarciapiede has a platform, so the stop is fine;
					// only tracks without one become results.
					if (io.getRete().getBinari(datiPercorsoLocalita.idLocalita).get(idBinario).idMarciapiede != null)
					{
						continue;
					}
					
					MissingPlatformResult result = new MissingPlatformResult(idTreno, datiPercorsoLocalita.passaggio, offset);
					
					// Equality ignores the day offset, so when the same train and route position
					// turn up under several offsets, only the first offset met in the map
					// iteration is kept.
					if (resultSet.contains(result))
						continue;
					
					results.add(result);
					resultSet.add(result);
				}
			}
		}
		
		// The model copies the list and refreshes the table.
		resultsTM.setResults(results);
		
		MessageFormat mf = new MessageFormat(testi.getString("TimetableChecker.conflictsFoundSummary"));
		((javax.swing.border.TitledBorder) jPanelResults.getBorder()).setTitle(mf.format(new Object[] { results.size() }));
		mf = new MessageFormat(testi.getString("TimetableChecker.operationCompleted"));
		Dialogs.showMessage(MissingPlatformCheckerPanel.this, mf.format(new Object[] { results.size() }), Dialogs.INFORMATION_MESSAGE_TYPE);
	}

	@Override
	void onClose()
	{
	}
	
	@Override
	void updateTypeName(IDatiTipoCodice tipoCodice)
	{
		// A change of code type only makes the model redraw its descriptions; excluded names
		// already passed to the checker are not translated.
		resultsTM.updateTypeName(tipoCodice);
	}
}
