package com.cymelia.micro.distribuzioni;

import com.cymelia.database.TimetableInterface;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.editor.TrainBundlesListener;
import com.cymelia.editor.TrainsListener;
import com.cymelia.fondamentali.DistributionConverter;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.ParserLogFrame;
import com.cymelia.fondamentali.PlaceholderTextField;
import com.cymelia.fondamentali.Pair;
import com.cymelia.fondamentali.combo.AreaSimulazioneItem;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.dialogs.HoverDismisser;
import com.cymelia.micro.ExportUtils2;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextArea;

import org.apache.commons.io.FileUtils;

public class Distribuzioni extends BaseFrame implements TrainBundlesListener, TrainsListener, AscoltatoreDati,DocumentHandle {
	
	private TimetableInterface interfacciaOrario;
	private ResourceBundle testi;
	private TipoCodiceComboBox tipoCodiceModel;
	private DistributionsManagerTableModel managerTM;
	private AssignDistributionsTableModel assignmentTMInitialDelay;
	private Map<Integer,AssignDistributionsTableModel> assignmentTMMapDwellTime; 	//0 on peak 1 off peak
	private AssignDistributionsTableModel assignmentTMDepartureInaccuracy;
	private AssignDistributionsTableModel assignmentTMConnectionDelay;
	private AssignValuesTableModel assignmentTMDriverPerformances;
	private Date dateFrom = null;
	private Date dateTo = null;
	private Integer headCut = null;
	private Integer tailCut = null;
	private List<Boolean> weekdays = null;
	private Integer delayThrTop = null;
	private Integer delayThrBottom = null;
	private Boolean cutStopsMinTime = null;
	private Set<Distribution> cuttingDistributions = new HashSet<Distribution>();
	private int completeOperation;
	private ParserLogFrame log;
	private List<TrenissimoExportMessage> errorMessages;
	private List<TrenissimoExportMessage> exportMessages;
	private File cartellaTimetable = null;
	private File cartellaSimulation = null;
	private File cartellaTimetableTemp = null;
	private File cartellaSimulationTemp = null;
	private JCheckBox jCheckBoxMakeLogFile;
	private JComboBox<AreaSimulazioneItem> jComboBoxSimArea;
	private JTextArea jTextAreaTreni;
	private PlaceholderTextField placeHolderLogFile;
	private TrainBundlesDefinitionPanel trainBundlesDefinitionPanel;
	
	private Map<DistributionAssignmentType,Map<Distribution,List<Assignment>>> getAssignmentsMap(
			) {
		// A LinkedHashMap keeps the enum declaration order of assignment types. Every distribution
		// gets an entry, possibly an empty list, under every type.
		Map<DistributionAssignmentType,Map<Distribution,List<Assignment>>> mapRet = new LinkedHashMap<DistributionAssignmentType,Map<Distribution,List<Assignment>>>();
		//scan all types of assignment
		for(DistributionAssignmentType tipo:DistributionAssignmentType.values()) {
			//create map type/distribution/list of assignments for that distribution
			mapRet.put(tipo, new HashMap<Distribution,List<Assignment>>());
			//check among all distributions
			for(Distribution dist : managerTM.getDistributions()) {
				//create new entry
				mapRet.get(tipo).put(dist, new LinkedList<Assignment>());
				//fill with data from assignmentTable if there is
				//scan for all groups because they are all stored
				switch (tipo) {
					case INITIAL_DELAY:
						for(Assignment ass:assignmentTMInitialDelay.getDistributionAssignments(
								dist, ColumnDescriptor.getDescrittoreOnPeakAsList(testi),true)) {
							// The same assignment can come back from both the peak and the
							// off-peak query, and it is kept only once.
							if(!mapRet.get(tipo).get(dist).contains(ass))
								mapRet.get(tipo).get(dist).add(ass);
						}
						for(Assignment ass:assignmentTMInitialDelay.getDistributionAssignments(
								dist, ColumnDescriptor.getDescrittoreOffPeakAsList(testi),false)) {
							if(!mapRet.get(tipo).get(dist).contains(ass))
								mapRet.get(tipo).get(dist).add(ass);
						}
						break;
					case DWELL_TIME:
						for(Assignment ass:assignmentTMMapDwellTime.get(0).getDistributionAssignments(
								dist, ColumnDescriptor.getListDescrittoriStationLoadFactor(interfacciaOrario),true)) {
							if(!mapRet.get(tipo).get(dist).contains(ass))
								mapRet.get(tipo).get(dist).add(ass);
						}
						for(Assignment ass:assignmentTMMapDwellTime.get(1).getDistributionAssignments(
								dist, ColumnDescriptor.getListDescrittoriStationLoadFactor(interfacciaOrario),false)) {
							if(!mapRet.get(tipo).get(dist).contains(ass))
								mapRet.get(tipo).get(dist).add(ass);
						}
						break;
					case DEPARTURE_INACCURACY:
						// Departure inaccuracy has no peak split, so it is queried once with a
						// null peak flag.
						for(Assignment ass:assignmentTMDepartureInaccuracy.getDistributionAssignments(
								dist, ColumnDescriptor.getListDescrittoriStationLoadFactor(interfacciaOrario),null)) {
							if(!mapRet.get(tipo).get(dist).contains(ass))
								mapRet.get(tipo).get(dist).add(ass);
						}
						break;
					case CONNECTION_DELAY:
						for(Assignment ass:assignmentTMConnectionDelay.getDistributionAssignments(
								dist, ColumnDescriptor.getDescrittoreOnPeakAsList(testi),true)) {
							if(!mapRet.get(tipo).get(dist).contains(ass))
								mapRet.get(tipo).get(dist).add(ass);
						}
						for(Assignment ass:assignmentTMConnectionDelay.getDistributionAssignments(
								dist, ColumnDescriptor.getDescrittoreOffPeakAsList(testi),false)) {
							if(!mapRet.get(tipo).get(dist).contains(ass))
								mapRet.get(tipo).get(dist).add(ass);
						}
						break;
					default:
						break;
				}
			}
		}

		
		//select all the automatic assignments for initial delay & dwell time
		//create a look up table
		Distribution autoDist = Distribution.getAutoDistribution();
		List<Assignment> autoAssignments = new LinkedList<Assignment>();
		autoAssignments.addAll(assignmentTMInitialDelay.getDistributionAssignments(autoDist, 
																					ColumnDescriptor.getDescrittoreOnPeakAsList(testi),true));
		autoAssignments.addAll(assignmentTMInitialDelay.getDistributionAssignments(autoDist, 
																			ColumnDescriptor.getDescrittoreOffPeakAsList(testi),false));
		//get associations
		Map<Distribution, List<Assignment>> dwellAutoMap = getAutomaticAssignments(autoAssignments, DistributionAssignmentType.DWELL_TIME);
		Map<Distribution, List<Assignment>> initAutoMap = getAutomaticAssignments(autoAssignments, DistributionAssignmentType.INITIAL_DELAY);
		//merge it into a single map
		for(Map.Entry<Distribution,List<Assignment>> map:initAutoMap.entrySet()) {
			//put distributions that are not already present
			if(! dwellAutoMap.containsKey(map.getKey())) {
				dwellAutoMap.put(map.getKey(), map.getValue());
			} else {
				//merge assignments
				List<Assignment> setAss = dwellAutoMap.get(map.getKey());
				setAss.addAll(map.getValue());
			}
		}
		//write down merged distributions & assignments
		for(Distribution dA:dwellAutoMap.keySet()) {
			mapRet.get(DistributionAssignmentType.INITIAL_DELAY).put(dA, new LinkedList<Assignment>(dwellAutoMap.get(dA)));
		}
		//repeat everything for dwell time auto
		autoAssignments.clear();
		autoAssignments.addAll(assignmentTMMapDwellTime.get(0).getDistributionAssignments(autoDist, 
																					ColumnDescriptor.getListDescrittoriStationLoadFactor(interfacciaOrario),true));
		autoAssignments.addAll(assignmentTMMapDwellTime.get(1).getDistributionAssignments(autoDist, 
																			ColumnDescriptor.getListDescrittoriStationLoadFactor(interfacciaOrario),false));
		//get assignments
		Map<Distribution, List<Assignment>> initAutoMap2 = getAutomaticAssignments(autoAssignments, DistributionAssignmentType.INITIAL_DELAY);
		//merge it into a single map
		for(Map.Entry<Distribution,List<Assignment>> map:initAutoMap2.entrySet()) {
			//put distributions that are not already present
			if(! dwellAutoMap.containsKey(map.getKey())) {
				dwellAutoMap.put(map.getKey(), map.getValue());
			} else {
				//merge assignments
				List<Assignment> setAss = dwellAutoMap.get(map.getKey());
				setAss.addAll(map.getValue());
			}
		}
		//write down merged distributions & assignments
		for(Distribution dA:dwellAutoMap.keySet()) {
			//put real assignments on dwell time distribution
			mapRet.get(DistributionAssignmentType.DWELL_TIME).put(dA, new LinkedList<Assignment>(dwellAutoMap.get(dA)));

		}
		
		return mapRet;
	}
	private Map<DatiTrainBundle,Map<ColumnDescriptor,Double>> getDriverPerformances() {
		return assignmentTMDriverPerformances.getAssignedValues();
	}
	private Map<Distribution, List<Assignment>> getAutomaticAssignments(List<Assignment> autoAssignments, DistributionAssignmentType tipo) {
		//create a container
		Map<Distribution, List<Assignment>> dwellAutoMap = new HashMap<Distribution, List<Assignment>>();
		for(Assignment aIns : autoAssignments) {
			//calculate the real distribution for this assignment
			RealDistributionHistogram real = null;
			// Departure inaccuracy and unknown types leave `real` null, so their assignments are
			// skipped below.
			switch (tipo) {
				case DWELL_TIME:
					RealDistributionHistogram dwellAuto = getDistribuzioneDwellTimeAuto(aIns);
					real = dwellAuto;
					break;
				case INITIAL_DELAY:
					RealDistributionHistogram initDelayAuto = getDistribuzioneInitialDelayAuto(aIns);
					real = initDelayAuto;
					break;
				case DEPARTURE_INACCURACY:
					break;
				case CONNECTION_DELAY:
					RealDistributionHistogram connectionDelayAuto = getDistribuzioneConnectionDelayAuto(aIns);
					real = connectionDelayAuto;
					break;					
				default:
					break;
			}
			//skip assignments without a histogram
			if(real == null)
				continue;
			//get nome bundle
			DatiTrainBundle dati = getBundleById(aIns.trainBundleId);
			// If the bundle is unknown, its numeric ID is used as the name. Otherwise the name is
			// folder and name, giving e.g. "Real F1 B3 <init> p" for a peak initial delay.
			String bundleName = aIns.trainBundleId.toString();
			if(dati!=null)
				bundleName = dati.folder+" "+dati.nome;
			Distribution realDist = null;
			String nameReal = "";
			switch (tipo) {
				case DWELL_TIME:
					nameReal = "Real "+bundleName+" "+getStationLoadFactorNameById(aIns.columnDescriptor.getValue())+ 
					" "+(	aIns.peak?"p":"op");
					break;
				case INITIAL_DELAY:
					nameReal = "Real "+bundleName+" <init> "+	(aIns.peak?"p":"op");
					break;
				case DEPARTURE_INACCURACY:
					break;
				case CONNECTION_DELAY:
					nameReal = "Real "+bundleName+" <conn> "+	(aIns.peak?"p":"op");
					break;					
				default:
					break;
			}
			// Every assignment with an empty histogram is grouped under the key returned by
			// getEmptyDistribution instead of a named one.
			if(real.getHistogram().isEmpty())
				realDist = Distribution.getEmptyDistribution();
			else
				realDist = new Distribution(nameReal, real.getHistogram(), real.getNumberOfMeasurements());
			// Assignments that produce an equal distribution share one list.
			if(! dwellAutoMap.containsKey(realDist))
				dwellAutoMap.put(realDist, new LinkedList<Assignment>());
			List<Assignment> assIns = dwellAutoMap.get(realDist);
			assIns.add(aIns);
		}
		return dwellAutoMap;
	}

	private String getStationLoadFactorNameById(int idLoadFactor) {
		for(ColumnDescriptor loadFactor:ColumnDescriptor.getListDescrittoriStationLoadFactor(interfacciaOrario)) {
			if(loadFactor.getValue().equals(idLoadFactor))
				return loadFactor.getDescription(tipoCodiceModel.getSelectedItem());
		}
		// If no load factor matches, the ID itself is shown as text.
		return Integer.toString(idLoadFactor);
	}
	private DatiTrainBundle getBundleById(int idBundle) {
		for(DatiTrainBundle dati:getDatiTrainBundles()) {
			if(dati.getBundleId()==idBundle)
				return dati;
		}
		// Returns null when no bundle has this ID, and callers fall back to the ID.
		return null;
	}
	
	//store the real distribution parameters
	void setRealDistributionParameters(Date from, Date to, Integer headCut, Integer tailCut, 
			List<Boolean> days, Integer delayTop, Integer delayBottom, Boolean minStopTime) {
		this.dateFrom = from;
		this.dateTo = to;
		this.headCut = headCut;
		this.tailCut = tailCut;
		this.weekdays = days;
		this.delayThrTop = delayTop;
		this.delayThrBottom = delayBottom;
		this.cutStopsMinTime = minStopTime;
		//process
		completeOperation();
	}

	//after cut is set, cut distributions
	void applyCut(int powercut1, int powercut2) {
		// This does nothing unless distributions were marked for cutting.
		if(cuttingDistributions.isEmpty())
			return;
		List<Distribution> modifiedDistributions = new ArrayList<Distribution>();
		for(Distribution dCut:cuttingDistributions) {
			if(dCut.type == DistributionType.CUSTOM) {
				//cut histogram
				Map<Integer,Integer> oldHist = new HashMap<Integer,Integer>();
				//sum the counts inside the cut
				int totalO = 0;
				// Only bins with key in [powercut1, powercut2 - 1] survive. For a cut of 10..20,
				// keys 10 to 19 are kept and the rest are dropped.
				for(Integer in:dCut.histogram.keySet()) {
					if(in>=powercut1 && in+1<=powercut2) {
						int calc = dCut.histogram.get(in);
						totalO+=calc;
					}
				}
				//rescale the counts inside the cut
				for(Integer in:dCut.histogram.keySet()) {
					if(in>=powercut1 && in+1<=powercut2) {
						int calc = (int) (dCut.histogram.get(in) * dCut.getDefinition() / totalO);
						oldHist.put(in, calc);
					}
				}
				//convert new Histogram
				dCut.histogram = DistributionConverter.convert(oldHist, 7);
				modifiedDistributions.add(dCut);
			} else  {
				dCut.startCut = powercut1;
				dCut.endCut = powercut2;
				dCut.calculateHistogram(1);
				//put in modified distributions
				modifiedDistributions.add(dCut);
			}
		}
		//store the modified distributions
		managerTM.addDistributions(modifiedDistributions,true);
		//update DistributionsManager
		updateManagerHistogram();
	}
	
	private boolean finalizeTemporaryData(Set<File> excludedFiles) {
		try {
			//cancella contenuto file timetable
			if(cartellaTimetable!=null) {
				ExportUtils2.deleteTimetable(cartellaTimetable);
				if(cartellaTimetableTemp!=null && cartellaTimetableTemp.exists()) {
					for(File dati:cartellaTimetableTemp.listFiles()) {
						if(excludedFiles==null||!excludedFiles.contains(dati)) {
							FileUtils.copyToDirectory(dati, cartellaTimetable);
						}
					}
				}
			}
			//cancella contenuto file distribuzioni
			if(cartellaSimulation!=null) {
				ExportUtils2.deleteDistributions(cartellaSimulation);
				if(cartellaSimulationTemp!=null && cartellaSimulationTemp.exists()) {
					for(File dati:cartellaSimulationTemp.listFiles()) {
						if(excludedFiles==null||!excludedFiles.contains(dati)) {
							FileUtils.copyToDirectory(dati, cartellaSimulation);
						}
					}
				}
			}
		} catch (Exception e) {
			return false;
		}
		//secondo passo, rimuovi tutta la cartella temporanea
		File tempDir = null;
		if(cartellaTimetableTemp!=null)
			tempDir = cartellaTimetableTemp.getParentFile();
		else if(cartellaSimulationTemp!=null)
			tempDir = cartellaSimulationTemp.getParentFile();
		if(tempDir!=null) {
			try {
				FileUtils.deleteDirectory(tempDir);
			} catch (Exception e) {}
		}
		
		return true;
	}
	
	void completeExport(boolean forcedExport) {
		//Cleanup current folders and prepare to import the temp data
		
		//Delete all the current data in the simulation & timetable folders
		//And then import all the data from the auxiliary export folder
		//In case forcedExport is true, we should exclude the error trains files
		
		Set<File> excludedFiles = new HashSet<File>();
		// On a forced export, every train that produced a message with a train ID has its
		// `<number>.train` file in the temp timetable folder left out of the copy. Only files that
		// actually exist are excluded.
		if(forcedExport) {
			for(TrenissimoExportMessage m:errorMessages) {
				if(m.getIDTreno()!=null) {
					String numero = interfacciaOrario.getDatiTreni().getNumeroTreno(m.getIDTreno());
					String trainFile = numero+".train";
					File ft = new File(cartellaTimetableTemp.getAbsolutePath()+File.separator+trainFile);
					if(ft.exists())
						excludedFiles.add(ft);
				}
			}
		}
		
		boolean isFinalizeSuccess = finalizeTemporaryData(excludedFiles);
		if(!isFinalizeSuccess) {
			Dialogs.showMessage(this, "Error copying temp data...", 2);
		} else 
			new HoverDismisser(this, testi.getString("TrenissimoExport.successo"), testi.getString("TrenissimoExport.done")).show();
		
	}
	
	
	void temporaryDataExportCompleted(TrenissimoExportResult esito) {
		switch (esito) {
			case SUCCESS:
				//prima di tutto attiva il logging se c'è da fare
				File fileErrorCheck = new File(placeHolderLogFile.getText());
				if(jCheckBoxMakeLogFile.isSelected() && !exportMessages.isEmpty()) {
					// The log is written only when the user asked for it and there is at least one
					// message. Otherwise any old log at that path is deleted, so a stale log never
					// outlives a clean export. Write failures are silently ignored and the export
					// carries on.
					try(BufferedWriter bw = new BufferedWriter(new FileWriter(fileErrorCheck, false))) {
						bw.append(String.format("%s,%s,%s,%s%n", "Error","MessageType", "TrainNumber", "Message"));
						// Each row is written as CSV with every text column quoted and embedded
						// quotes doubled, so a message such as `say "x"` becomes `"say ""x"""`.
						// The first column is the unquoted boolean from isErrorMessage.
						for(TrenissimoExportMessage m:exportMessages) {
							bw.append(String.format("%s,\"%s\",\"%s\",\"%s\"%n", m.getCategory().isErrorMessage(), m.getCategory().name(), 
									interfacciaOrario.getDatiTreni().getNumeroTreno(m.getIDTreno()),m.getMessage().replace("\"", "\"\"")));
						}
					} catch (IOException e) {
					}
				} else {
					//delete log File if present
					if(fileErrorCheck.exists())
						fileErrorCheck.delete();
				}
				//check if errors occurred
				if(!errorMessages.isEmpty()) {
					//at least 1 error or warning occured
					//check if there is at least 1 error message
					Set<Integer> error = new HashSet<Integer>();
					for(TrenissimoExportMessage m:errorMessages) {
						if(m.getIDTreno()!=null && m.getCategory().isErrorMessage()) {
							error.add(m.getIDTreno());
						}
					}
					//check if error count is equal to total of data
					int total = 0;
					//check all bundles
					for(List<TrenoRiferimento> trains:getMapTreniBundle().values())
						total += trains.size();
					//true if at least one train has no error
					boolean errors = total>error.size();
					//chiedi se esportare ugualmente
					TrenissimoExportConfirmationDialog dialog = new TrenissimoExportConfirmationDialog(this, errors);
					dialog.setVisible(true);
					//make focus
					if(log!=null && log.isVisible()) {
						log.requestFocus();
					}
					dialog.requestFocus();
				} else {
					boolean isFinalizeSuccess = finalizeTemporaryData(null);
					if(!isFinalizeSuccess) {
						Dialogs.showMessage(this, "Error copying temp data...", 2);
					} else 
						new HoverDismisser(this, testi.getString("TrenissimoExport.successo"), testi.getString("TrenissimoExport.done")).show();
				}
				break;
			case GENERIC_ERROR:
				Dialogs.showMessageWithType(this, testi.getString("TrenissimoExport.fallimento"), testi.getString("TrenissimoExport.error"), 2);
				break;
			case EXPORT_DIRECTORY_MISSING:
				Dialogs.showMessageWithType(this, testi.getString("TrenissimoExport.directoryExportMancante"), testi.getString("TrenissimoExport.error"), 2);
				break;
			case EXPORT_DIRECTORY_ERROR:
				Dialogs.showMessageWithType(this, testi.getString("TrenissimoExport.directoryExportNonPulibile"), testi.getString("TrenissimoExport.error"), 2);
				break;
			case TRAIN_EXPORT_ERROR:
				Dialogs.showMessageWithType(this, testi.getString("TrenissimoExport.erroreExportTreno"), testi.getString("TrenissimoExport.error"), 2);
				break;
			default:
				break;
			
		}
	}

	///Listener part
	@Override
	public void updateTrainsList(String trainsList) {
		jTextAreaTreni.setText(trainsList);
	}
	@Override
	public void updateTrainBundlesList(List<TrenoRiferimento> trains, Map<TrenoRiferimento, Pair<String, String>> bundleData) {
		//Just base this on the available trains
		Set<TrenoRiferimento> availableTrains = getTreniAttiviDaParametriFinestra();
		if(availableTrains==null)
			return;
		setTextAreaTreni(availableTrains);
		//check differences between data we have and data we receive
		//1) trains that are not in the selected trains list
		List<String> treniEccessoIgnorati = new ArrayList<String>();
		List<String> treniMancantiAggiunti = new ArrayList<String>();
		// Trains that were received but are not active are reported and ignored. Active trains
		// that were not received are reported and passed to the tree separately.
		for(TrenoRiferimento t:trains) {
			if(! availableTrains.contains(t)) {
				String obs = interfacciaOrario.getDatiTreni().getNumeroTreno(t);
				treniEccessoIgnorati.add(obs);
			}
		}
		//2) trains that are not in the received list
		Set<TrenoRiferimento> treniMancanti = new HashSet<TrenoRiferimento>(availableTrains);
		treniMancanti.removeAll(trains);
		for(TrenoRiferimento t:treniMancanti) {
			String obs = interfacciaOrario.getDatiTreni().getNumeroTreno(t);
			treniMancantiAggiunti.add(obs);
		}
		//show differences if we need to
		if(!treniEccessoIgnorati.isEmpty()) {
			Dialogs.showMessageWithType(this, MessageFormat.format(testi.getString("Distribuzioni.treniInEccessoIgnorati"), listToString(treniEccessoIgnorati)), testi.getString("Distribuzioni.warning"), 4);
		}
		if(!treniMancantiAggiunti.isEmpty()) {
			Dialogs.showMessageWithType(this, MessageFormat.format(testi.getString("Distribuzioni.treniMancantiAggiunti"), listToString(treniMancantiAggiunti)), testi.getString("Distribuzioni.warning"), 4);
		}
		// retainAll keeps the received order while dropping inactive trains.
		List<TrenoRiferimento> nuovaLista = new ArrayList<TrenoRiferimento>(trains);
		nuovaLista.retainAll(availableTrains);
		//crea treeBundles
		trainBundlesDefinitionPanel.createTree(interfacciaOrario, nuovaLista, bundleData, treniMancanti);
		//updateAssignTables with this new situation
		updateAssignTM();
		//disable the simulation area selection
		jComboBoxSimArea.setEnabled(false);
	}
	private String listToString(List<String> trainsList) {
		String ret = "";
		int count = 0;
		for(String s:trainsList) {
			// A separator comes before every name except the first. A line break is added before
			// the 21st, 41st and later names. At 300 names the text stops and reports the rest,
			// e.g. 350 names shows 300 plus a count of 50.
			if(!ret.isEmpty()) {
				ret+=", ";
				if(count%20==0) {
					ret+="\n";
					if(count==300)
						return ret+MessageFormat.format(testi.getString("Distribuzioni.eAltriN"), trainsList.size()-300);
				}
			}
			ret+=s;
			count++;
		}
		return ret;
	}

}
