/*
 * Finds timetable clashes between pairs of trains on single-track sections and shows them in a
 * results tree. The run button, fireRunChecks or runChecks calls findClashes, which gathers
 * per-day, per-station train paths from ttChecker and starts a ProgressWorker. The worker visits
 * stations in name order and compares every pair of train passages there, looking for opposing
 * moves and overtakes on the next section. Each clash is published into messages and the tree as
 * it is found; onDone then re-sorts messages and rebuilds the tree. The minimum-distance spinner
 * sets the time margin; initialize restores it and onClose stores it in scenario data.
 */
package com.cymelia.timetableChecker;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.MainWindowController;
import com.cymelia.format.HourMinuteSecondFormat;
import com.cymelia.format.TimeFormat;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.tasks.OnEvent;
import com.cymelia.fondamentali.tasks.ProgressWorker;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiLocalita;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

public class SingleTrackClashesCheckerPanel  extends CheckerPanel {
	
    /** La versione solo in memoria dell'albero dei risultati */
    final List<SingleTrackClash> messages = new ArrayList<SingleTrackClash>();
	
    /**
     * Background task of the current run, kept so onClose can cancel it.
     */
    private ProgressWorker<Integer> worker;
    
	/**
	 * Costruttore della classe
	 */
	public SingleTrackClashesCheckerPanel() {
		// Builds only the widgets. Localised texts, tree roots and the saved spinner value are
		// applied later in initialize.
		initComponents();
	}

	@Override
	public void initialize(InterfacciaOrario ioHandler, MainWindowController tableModel, ResourceBundle testi, CheckData timetableChecker) {
		super.initialize(ioHandler, tableModel, testi, timetableChecker);
		// The tree gets two root labels, one for single-track and one for double-track results.
		treePanel.initialize(testi.getString("TimetableChecker.resultsRootSingleTrack"), testi.getString("TimetableChecker.resultsRootDoubleTrack") ,  this, timetableChecker);
		jLabelMinimumDistance.setText(testi.getString("TrackOccupationCheckerPanel.minimumDistance"));
		jButtonRunChecks.setText(testi.getString("CheckDataPanel.runChecks"));
		((TitledBorder)jPanelResults.getBorder()).setTitle(testi.getString("TimetableChecker.resultsTab"));
		// Recupera i valori salvati
        Map<String, Object> valori = tableModel.getScenarioData("TrackOccupationCheckerPanel");
		// Restores the margin saved by onClose under the same scenario key and entry name.
		if (valori.containsKey("minimumDistanceSpinner")) {
			// If the stored value is not an Integer, the exception is swallowed and the spinner
			// keeps its default of 0.
			try { jSpinnerMinimumDistance.setValue(((Integer) valori.get("minimumDistanceSpinner")).intValue()); 
			} catch (Exception ex) { }
		}
		// The bar stays hidden until setEnabledCalculateButtons(false) shows it for a run.
		jProgressBar.setVisible(false);
	}
	
	private void initComponents() {

		jLabelMinimumDistance = new JLabel();
		jSpinnerMinimumDistance = new JSpinner();
		jButtonRunChecks = new JButton();
		jPanelResults = new JPanel();
		treePanel = new com.cymelia.timetableChecker.SingleTrackClashesTreePanel();	
		jPanel1 = new javax.swing.JPanel();
		jProgressBar = new javax.swing.JProgressBar();

		jLabelMinimumDistance.setText("min dst");

		// Starts at 0, minimum 0, no upper bound, step 1. The rest of the class reads the value
		// back by casting to Integer.
		jSpinnerMinimumDistance.setModel(new javax.swing.SpinnerNumberModel(0, 0, null, 1));

		jButtonRunChecks.setText("run checks");
		jButtonRunChecks.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonRunChecksActionPerformed(evt);
			}
		});

		jPanelResults.setBorder(javax.swing.BorderFactory.createTitledBorder("res"));

		javax.swing.GroupLayout jPanelResultsLayout = new javax.swing.GroupLayout(jPanelResults);
		jPanelResults.setLayout(jPanelResultsLayout);
		jPanelResultsLayout.setHorizontalGroup(
			jPanelResultsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addComponent(treePanel, javax.swing.GroupLayout.PREFERRED_SIZE, 565, Short.MAX_VALUE)
		);
		jPanelResultsLayout.setVerticalGroup(
			jPanelResultsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addComponent(treePanel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 282, Short.MAX_VALUE)
		);

		javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(
			jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addComponent(jProgressBar, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		);
		jPanel1Layout.setVerticalGroup(
			jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
				.addGap(2, 2, 2)
				.addComponent(jProgressBar, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE))
		);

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
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jLabelMinimumDistance)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jSpinnerMinimumDistance, javax.swing.GroupLayout.PREFERRED_SIZE, 60, javax.swing.GroupLayout.PREFERRED_SIZE)))
				.addContainerGap())
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
					.addComponent(jButtonRunChecks, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
						.addComponent(jLabelMinimumDistance)
						.addComponent(jSpinnerMinimumDistance, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
				.addComponent(jPanelResults, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addContainerGap())
		);
	} 

	private JButton jButtonRunChecks;
	private JLabel jLabelMinimumDistance;
	private JPanel jPanel1;
	/**
	 * Package-visible, unlike the other widgets, so code in the package can reach the progress bar
	 * and results panel.
	 */
	JProgressBar jProgressBar;
	JPanel jPanelResults;
	private JSpinner jSpinnerMinimumDistance;
	private SingleTrackClashesTreePanel treePanel;

	/**
	 * A manual run: uses the current spinner margin and reports problems and completion in
	 * dialogs.
	 */
	final void jButtonRunChecksActionPerformed(ActionEvent evt) {
		findClashes((Integer) jSpinnerMinimumDistance.getValue(), true);
	}

	/**
	 * Runs exactly like a button press, dialogs included.
	 */
	public void fireRunChecks() {
		jButtonRunChecksActionPerformed(null);
	}

	@Override
    void runChecks(final CheckData timetableChecker) 
    {
        // Queued on the Swing event thread, with dialogs off so that a missing-station error
        // becomes a tree entry instead of a popup.
        SwingUtilities.invokeLater(() -> findClashes((Integer) jSpinnerMinimumDistance.getValue(), false ));		
    }

	@SuppressWarnings("rawtypes")
	void findClashes(final int minimumDistance, final boolean showDialogMessages) {
		
		// Controlla coerenza valori
		if (!ttChecker.controlloValori()) return;

		// Alias for the panel, because inside the anonymous worker "this" refers to the worker;
		// dialogs use it as their parent.
		@SuppressWarnings("hiding") final SingleTrackClashesCheckerPanel panel = this;
	
		// Resetta l'albero
		treePanel.reset();
		// Both the tree and the list are emptied, so results from an earlier run never mix with
		// the new ones.
		messages.clear();
		
		// Recupera la lista delle stazioni da controllare
		Set<Integer> stations = ttChecker.getStations();
		// With no stations selected, nothing runs: the error goes to a dialog for manual runs or
		// to the tree otherwise, and the buttons stay enabled.
		if (stations.isEmpty()) {
			if (showDialogMessages) {
				Dialogs.showMessageWithType(this, testi.getString("TrackOccupationCheckerPanel.noStationFoundForList"), testi.getString("TrackOccupationCheckerPanel.genericErrorKey"), Dialogs.ERROR_MESSAGE_TYPE);
			} else {
				treePanel.addEvent(testi.getString("TrackOccupationCheckerPanel.genericErrorKey"), testi.getString("TrackOccupationCheckerPanel.noStationFoundForList"));
			}
			return;
		}
		
		// Mappa con chiave giornata del treno e con valore la lista dei treni sintetici che circolano in quella giornata 
		final Map<Integer, Set<TrenoRiferimento>> treniGiornata = ttChecker.getTreniGiornata();
		
		// Mappa con chiave la giornata del treno e come dati la lista compatta dei percorsi treno effettuati quel giorno
		final Map<Integer, Map<TrainWrapper, List<TrainPathWrapper>>> splitTrainPaths = ttChecker.getSplitTrainPaths(treniGiornata);
		
		// La lista dei percorsi compatti dei treni per giornata di circolazione e per stazione
		final Map<Integer, Map<Integer, Map<TrainWrapper, List<TrainPathWrapper>>>> mapPercorsiTreniPerLocalita = ttChecker.getMapPercorsiTreniPerLocalita(splitTrainPaths, stations);

        // Recupera il tipo di nomenclatura in uso
        final IDatiTipoCodice tipoCodice = ttChecker.getTipoCodice();

        // ordina le stazioni per descrizione
        final TreeMap<String, IDatiLocalita> stationsByName = new TreeMap<String, IDatiLocalita>(String.CASE_INSENSITIVE_ORDER);
        // The case-insensitive TreeMap sets the station visiting order; keys differing only in
        // letter case collapse into one entry.
        stationsByName.putAll(io.getData().getLocalitaPerCodice(tipoCodice));

		// Each run replaces the stored worker; setEnabledCalculateButtons(false) below disables
		// the run button until this one ends.
		worker = new ProgressWorker<Integer>() {
			@Override
			protected void onDone(Integer count) {
				// Replaces the entries added one by one during the run with the full list, sorted
				// by updateTypeName.
				parseMessages();
				((TitledBorder)jPanelResults.getBorder()).setTitle( 
						MessageFormat.format(testi.getString("TimetableChecker.conflictsFoundSummary"), count));
                // Re-enables the buttons and hides the bar before the completion dialog appears.
                setEnabledCalculateButtons(true);
                if (showDialogMessages) {
                    Dialogs.showMessage(panel, MessageFormat.format(testi.getString("TrackOccupationCheckerPanel.operationCompleted"),
                            count), Dialogs.INFORMATION_MESSAGE_TYPE);
                }
			}

			// The progress total is the number of named stations, not only the checked ones, so
			// the bar advances by one per station even when it is skipped.
			@Override
			protected Integer doInBackground() {
				((TitledBorder)jPanelResults.getBorder()).setTitle(testi.getString("TimetableChecker.resultsTab"));
				// Avvia l'indicatore di avanzamento
				getProgressUpdater().start("Clashes on single track", stationsByName.size());

				// Inizializza il contatore dei conflitti
				int count = 0;
				// Scorre le stazioni
				Integer idStazione;
				Integer giorno;
				
				// Shared across all stations and days of one run, so a given train pair on a given
				// from/to station section is counted only once.
				HashSet<SingleTrackClashKey> alreadyAdded= new HashSet<SingleTrackClashKey>();

				// For each station, every circulation day is tried. Only stations in the checked
				// set that have paths on that day are searched.
				for (IDatiLocalita datiLocalita : stationsByName.values()) {
					idStazione = datiLocalita.getID();
					
					// Scorre i percorsi treni per giornata
					for (Iterator<Integer> itNumeroGiornataSchedaPercorso = mapPercorsiTreniPerLocalita.keySet().iterator(); itNumeroGiornataSchedaPercorso.hasNext(); ) {
						giorno = itNumeroGiornataSchedaPercorso.next();
						Map<Integer, Map<TrainWrapper, List<TrainPathWrapper>>> pathsForGiornata = mapPercorsiTreniPerLocalita.get(giorno);
						if (stations.contains(datiLocalita.getID()) && pathsForGiornata.get(idStazione)!=null) {
							count+=findAndParseClashesForStation(pathsForGiornata.get(idStazione).values(), minimumDistance, splitTrainPaths.get(giorno), alreadyAdded);
						}
					}

					// Aggiorna il progresso
					getProgressUpdater().step();
				}
				
				return count;
			}
			
			// Compares every passage of every train at one station against every passage of every
			// train there, including a train against itself. map holds the full ordered passage
			// lists of that day's trains, used to find each train's next and previous stops.
			// Returns the number of new clashes published.
			private int findAndParseClashesForStation(Collection<List<TrainPathWrapper>> collection, int minimumDistance, Map<TrainWrapper, List<TrainPathWrapper>> map, Set<SingleTrackClashKey> alreadyAdded) {
				int count = 0;
				IDatiTipoCodice tipoCodice = ttChecker.getTipoCodice();
				
				// l1 and l2 range over the same collection, so each ordered pair of trains is
				// visited in both orders.
				for (List<TrainPathWrapper> l1 : collection) {
					for (List<TrainPathWrapper> l2 : collection) {
						for (TrainPathWrapper a1 : l1) {

							final DatiPercorsoLocalita p11 = a1.pathAbsTimes;

							for (TrainPathWrapper b1 : l2) {

								final DatiPercorsoLocalita p21 = b1.pathAbsTimes;
								boolean collided = false;

								// p11 does not change in the inner loop, so once the first passage
								// has no departure no b1 can match; the loop jumps to the next a1.
								if (p11.oraPartenza==null) { // il primo treno e' un arrivo
									break;
								} else if (p21.oraArrivo==null || p21.oraPartenza==null) { // il secondo treno e' una partenza o un arrivo
									// The second passage must have both an arrival and a departure
									// at this station to be compared.
									continue;
								} else if ( (((p11.oraPartenza + minimumDistance) < p21.oraPartenza) || ((p11.oraPartenza + minimumDistance) < p21.oraArrivo)) && arePathsOnSameLine(p11, p21)) {
									DatiPercorsoLocalita p1 = null;
									DatiPercorsoLocalita p2 = null;
									DatiPercorsoLocalita p10 = null;
									DatiPercorsoLocalita nextClash = null;
									DatiPercorsoLocalita p20 = null;

									List<TrainPathWrapper> t1Pos = map.get(a1.wrappedTrain);
									List<TrainPathWrapper> t2Pos = map.get(b1.wrappedTrain);
									// p2 is A's next stop, where A goes after leaving here. p20 is
									// B's previous stop, where B came from. If A has no next stop,
									// there is no section to check.
									p2 = findNextPath(t1Pos, a1);
									p20 = findPrevPath(t2Pos, b1);


									if (p2==null) {
										continue;
									}

									if (p20!=null) {
										// Opposite directions: A heads to the station B came from,
										// A leaves before B arrives, and A arrives after B left,
										// all with margin, on an FSB arc. Example, margin 120: A
										// dep 36000, arr 37000; B dep 35800, arr 36300. Then 36120
										// < 36300 and 36880 > 35800, so it is a clash.
										if ( (p2.idLocalita == p20.idLocalita ) && (p2.oraArrivo != null) && (p20.oraPartenza !=null) 
												&& 
												(p11.oraPartenza + minimumDistance < p21.oraArrivo )   
												&& 
												(p2.oraArrivo - minimumDistance > p20.oraPartenza )
												&&
												io.getData().getArchi().get(p11.datiPercorsoArco.idArco).getTipo().isFSB()
												 ) {
											collided = true;
											// p10 marks the opposing case and later selects the
											// section's start passage and its ordering.
											p10 = p20;
										}        
									}

									p1 = findNextPath(t2Pos, b1);
									if (p1!=null) {
										// Same direction with overtaking: both trains head to the
										// same next station, A leaves first but arrives later.
										// Example, margin 120: A dep 36000, arr 37000; B dep
										// 36600, arr 36800. Then 36120 < 36600 and 36880 > 36800,
										// so it is a clash.
										if ( (p2.idLocalita == p1.idLocalita) && (p2.oraArrivo != null) && (p1.oraArrivo !=null) 
												&& 
												(p11.oraPartenza + minimumDistance < p21.oraPartenza ) 
												&&
												(p2.oraArrivo - minimumDistance > p1.oraArrivo )) {   
											collided = true;
											nextClash = p1;
										}
									}

									if (collided) {
										// The key holds both train IDs plus A's from and to
										// stations; a clash with a key already seen is skipped.
										SingleTrackClashKey k = new SingleTrackClashKey(SingleTrackClashesCheckerPanel.this, p11.idTreno.getIDTreno(), p21.idTreno.getIDTreno(), p11.idLocalita, p2.idLocalita);
										if (!alreadyAdded.contains(k)) {
											// A negative result drops the clash. Zero or more is
											// stored in the clash and used as its day when
											// messages are sorted.
											int  stessoGiorno = ttChecker.getCircolaStessoGiorno(a1.wrappedTrain.idTreno, a1.wrappedTrain.dayOffset, b1.wrappedTrain.idTreno, b1.wrappedTrain.dayOffset,a1.pathAbsTimes,b1.pathAbsTimes);

											if (stessoGiorno>=0) {
												List<TrenoRiferimento> lt = Arrays.asList(new TrenoRiferimento[]{p11.idTreno, p21.idTreno});
												
												// B's passage for the text is its previous stop when
												// the trains oppose each other, and its next stop
												// when one overtakes the other.
												DatiPercorsoLocalita beginPath = p10;
												if (beginPath==null) {
													beginPath=nextClash;
												}
												
												String descA = io.getData().getLocalita().get(p11.idLocalita).getDescrizione(tipoCodice);
												String descB = io.getData().getLocalita().get(p2.idLocalita).getDescrizione(tipoCodice);
												int diff = descA.compareTo(descB);
												// diff compares the two stations' descriptions. It
												// is forced to -1 when there is no opposing case, so
												// passages are then never swapped. A positive diff
												// swaps the passage order in the text and selects p2
												// instead of p11 for the clash.
												if (p10==null) diff=-1;

												SingleTrackClash clash = new SingleTrackClash(SingleTrackClashesCheckerPanel.this, (IDatiLocalita) io.getData().getLocalita().get(p11.idLocalita), (IDatiLocalita) io.getData().getLocalita().get(p2.idLocalita), 
														getPassingTimeString(p11, p2, diff ), 
														getPassingTimeString(p21, beginPath, diff), 
														lt, diff, (p10!=null), stessoGiorno, diff > 0 ? p2 : p11);
												
												// Clashes are published one at a time; the count
												// returned to onDone counts only these published
												// clashes.
												publish(clash);
												count++;

												alreadyAdded.add(k);

											}
										}
									}
								}
							}
						}
					}
				}

				
				return count;
			}

			// Adds the clash to messages and to the tree straight away, so results show while the
			// search is still running.
			@OnEvent
			public void onEvent(SingleTrackClash message) {
				// Aggiorna il modello dati sottostante
				messages.add(message);
                // Aggiunge il nuovo messaggio all'albero
				parseMessage(message, ttChecker.getTipoCodice());

			}


			@Override
			protected void onProgress(int count) {
				// Mirrors the worker's progress steps on the visible bar.
				jProgressBar.setValue(count);				
			}
			
			@Override
			protected void onError(RuntimeException e) {
                // On failure, the exception message is shown in a dialog and the buttons are
                // re-enabled.
                Dialogs.showMessageWithType(panel, e.getMessage(), "Error", Dialogs.ERROR_MESSAGE_TYPE);
                setEnabledCalculateButtons(true);
			}
			
			@Override
			protected void onCancelled() {
                // On cancel, the buttons are re-enabled and any results found so far are left in
                // place.
                setEnabledCalculateButtons(true);
			}
			
		};
		// Disabling before execute blocks a second press from starting another worker while this
		// one runs.
		setEnabledCalculateButtons(false);
		worker.execute();
    }

	/**
	 * Two passages are on the same line when both arcs have a null line ID or both have the same
	 * non-null ID. A null ID next to a set ID counts as different lines.
	 */
	final boolean arePathsOnSameLine(DatiPercorsoLocalita pT1, DatiPercorsoLocalita pT2) {
		Integer idLine1 = io.getData().getArchi().get(pT1.datiPercorsoArco.idArco).idLinea;
		Integer idLine2 = io.getData().getArchi().get(pT2.datiPercorsoArco.idArco).idLinea;
		if (idLine1==null && idLine2==null) return true;
		if (idLine1!=null) {
			if (idLine1.equals(idLine2)) return true;
		}
		return false;
	}
	
	/***
	 * 
	 * @param p1 primo passaggio
	 * @param p2 secondo passaggio
	 * @param diff se positivo i due passaggi sono riportati in ordine inverso
	 * @return una stringa con il numero del treno e gli orari dei due passaggi
	 */
	final String getPassingTimeString(DatiPercorsoLocalita p1, DatiPercorsoLocalita p2, int diff) {
		TimeFormat tf = new HourMinuteSecondFormat();
		List<String> result = new ArrayList<String>();
		
		DatiPercorsoLocalita far;
		DatiPercorsoLocalita near;
		// A positive diff puts p2 first and p1 second; zero or negative keeps p1 first.
		if (diff>0) {
			far=p2;
			near=p1;
		} else {
			far=p1;
			near=p2;
		}
		
		// Only the first passage carries the full train number. The times come from
		// HourMinuteSecondFormat.
		switch (far.tipoPassaggio) {
		case PARTENZA: result.add(MessageFormat.format("{0} (Dep@{1})", ttChecker.getFullTrainNumber(far.idTreno),tf.format( far.oraPartenza))); break;
		case ARRIVO: result.add(MessageFormat.format("{0} (Arr@{1})", ttChecker.getFullTrainNumber(far.idTreno), tf.format(far.oraArrivo))); break;
		// A transit uses its arrival time. Any other passage type (such as a stop) shows both its
		// arrival and departure times.
		case TRANSITO: result.add(MessageFormat.format("{0} (Pass@{1})", ttChecker.getFullTrainNumber(far.idTreno), tf.format(far.oraArrivo))); break;
		default : result.add(MessageFormat.format("{0} (Stop@{1}-{2})", ttChecker.getFullTrainNumber(far.idTreno),  tf.format(far.oraArrivo), tf.format(far.oraPartenza))); break;
		}
		
		switch (near.tipoPassaggio) {
		case PARTENZA: result.add(MessageFormat.format("{0}(Dep@{1})", "",tf.format( near.oraPartenza))); break;
		case ARRIVO: result.add(MessageFormat.format("{0}(Arr@{1})", "", tf.format(near.oraArrivo))); break;
		case TRANSITO: result.add(MessageFormat.format("{0}(Pass@{1})", "", tf.format(near.oraArrivo))); break;
		default : result.add(MessageFormat.format("{0}(Stop@{1}-{2})", "",  tf.format(near.oraArrivo), tf.format(near.oraPartenza))); break;
		}
		
		
		// Joins the two parts as "<train> (<kind>@<time>) - (<kind>@<time>)".
		return result.get(0) + " - " +result.get(1);
		
	}

	/**
	 * Returns the entry at index pass of the train's list, or null past the end. If pass is the
	 * 1-based position of a1, this is the following stop: with pass 3 and five entries, it returns
	 * index 3.
	 */
	final DatiPercorsoLocalita findNextPath(List<TrainPathWrapper> t1Pos, TrainPathWrapper a1) {
	     if (t1Pos.size() > a1.pass) {
	         return t1Pos.get(a1.pass).pathAbsTimes;
	     }
	     return null;
	}

    /**
     * Returns the entry at index pass-2, which is the stop before a1 under the same 1-based
     * reading. For example, pass 3 gives index 1, and pass 1 or less gives null.
     */
    final DatiPercorsoLocalita findPrevPath(List<TrainPathWrapper> t1Pos, TrainPathWrapper a1) {
		if (a1.pass > 1) {
	        return t1Pos.get(a1.pass - 2).pathAbsTimes;
		}
		return null;
    }

    /**
     * A single switch for run state. false disables the run buttons in both panels, shows the bar
     * reset to 0 and sets the running label; true undoes all of it.
     */
    final void setEnabledCalculateButtons(boolean status) {
        treePanel.setEnabledCalculateButtons(status);
        jButtonRunChecks.setEnabled(status);
        jProgressBar.setVisible(!status);
        if (status) {
            jButtonRunChecks.setText(testi.getString("CheckDataPanel.runChecks"));
        } else {
            jButtonRunChecks.setText(testi.getString("CheckDataPanel.runningChecks"));
            jProgressBar.setValue(0);
        }

    }

    @Override
    void onClose() {
		// The worker reference is dropped only when cancel reports success.
		if (worker!=null) {
			if (worker.cancel()) worker=null;
		}
        // Salva i valori
        Map<String, Object> saveValues = tb.getScenarioData("TrackOccupationCheckerPanel");
        // Puts the margin into the map returned by getScenarioData, under the key and entry name
        // initialize reads.
        saveValues.put("minimumDistanceSpinner", ((Integer) jSpinnerMinimumDistance.getValue()));
    }

    @Override
    @SuppressWarnings("unchecked")
    void updateTypeName(final IDatiTipoCodice tipoCodice) {
		// Azzera l'albero
		treePanel.reset();
    	// Ordina i messaggi
		Collections.sort(messages, (m1, m2) -> {
			// Sort order: clash day first, then description in the given naming scheme, then the
			// first train's time. The day comparison uses subtraction.
			if (m1.clashDay != m2.clashDay) {
				return  m1.clashDay - m2.clashDay;
			}
			int diff = m1.getDescription(tipoCodice).compareTo(m2.getDescription(tipoCodice));
			if (diff != 0) {
				return diff;
			}
			return Integer.compare(m1.getFirstTrainTime(), m2.getFirstTrainTime());
		});
		// Ricarica i messaggi con la nuova nomenclatura
        for (SingleTrackClash message : messages) {
            // Rebuilds every tree entry, so a change of naming scheme relabels all clashes without
            // running the search again.
            treePanel.addEvent(message.getKey(tipoCodice), message.getValue(tipoCodice), message.getDescription(tipoCodice), message.getTrains(), message.singleTrack);
        }
    }

    /**
     * Rebuilds the tree, sorted, with the scheme ttChecker currently uses.
     */
    final void parseMessages() {
        updateTypeName(ttChecker.getTipoCodice());
    }

    /**
     * Adds one clash to the tree without sorting; onEvent uses it during a run.
     */
    final void parseMessage(SingleTrackClash el, IDatiTipoCodice tipoCodice) {
        treePanel.addEvent(el.getKey(tipoCodice), el.getValue(tipoCodice), el.getDescription(tipoCodice), el.getTrains(), el.singleTrack);
    }

}
