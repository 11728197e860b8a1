package com.cymelia.ot.distribuzioni.ot;

import com.cymelia.database.DateUtils2;
import com.cymelia.database.TimetableInterface;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.database.model.TrenoOrario;
import com.cymelia.editor.MainWindowController;
import com.cymelia.editor.TrainsListener;
import com.cymelia.fondamentali.DistributionConverter;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.TrainRef;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.ot.DistribuzioniFile;
import com.cymelia.ot.distribuzioni.DistribuzioniTreeMutableTreeNode;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.ResourceBundle;
import java.util.Set;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JTable;

@SuppressWarnings("serial")
public class Distribuzioni extends BaseFrame implements TrainsListener, AscoltatoreDati, DocumentHandle {

	private MainWindowController trenoBase;										// finestra madre
	private TimetableInterface interfacciaOrario;		// interfaccia all'orario
	private ResourceBundle testi;								// risorsa sulla lingua
	private int arrotondamento = ARROTONDAMENTO_DEFAULT;
	private Map<DistribuzioniTreeMutableTreeNode, TrainRef> mapTreniInversa;
	private int giornoInizioCircolato;									// giorno in cui inizia la circolazione
	private int giornoFineCircolato;									// giorno in cui finisce la circolazione
	
	private DistributionsManagerTableModel managerTM;					// modello tabella con i gestori delle distribuzioni
	private Map<Integer, AssignDistributionsTableModel> assignmentTMMap;
																// tabelle che mostrano le associazioni treni-stazioni
	
	private boolean editing = false;							// l'utente sta modificando l'istogramma di una distribuzione disponibile
	private Color lastRandomColor = null;						// ultimo colore usato
	private Random random = null;								// generatore dei colori casuali
	private JComboBox<String> jComboBoxDistributions;									// distribuzioni disponibili; la voce 0 è AUTO
	
	private Date dateFrom = null;
	private Date dateTo = null;
	private Integer tailCut = null;
	private List<Boolean> weekdays = null;
	private Integer delayThrTop = null;
	private Integer delayThrBottom = null;
	
	private File saveFileTreno = null;							// file da salvare - con estensione .trenodistr (esportazione Treno)
	private File saveFileOT = null;								// file da salvare - con estensione .xml (esportazione OT)
	private File saveFileR = null;								// file da salvare - con estensione .csv (esportazione R)
	
	private Set<Distribution> cuttingDistributions = new HashSet<Distribution>();
	
	private List<DatiTipoDiLocalitaDistr> gruppiStazioneDisponibili;
	private JTable jTableDistributionsManager;
	
	
	/**
	 * Passes every view row 0..n-1. The export methods convert these to model rows themselves.
	 */
	final void jButtonExportAllDistributionsActionPerformed(ActionEvent evt) {
		int nrows = jTableDistributionsManager.getRowCount();
		int[] rows = new int[nrows];
		for (int i = 0; i < nrows; i++)
			rows[i] = i;
		ExportDistribuzioniDialog dialog = new ExportDistribuzioniDialog(trenoBase, this, true, rows);
		dialog.setVisible(true);
	}
	
	final void jButtonAddCopyActionPerformed(ActionEvent evt) {
		
		List<Integer> rows = getSortedSelectedRows();
		
		// A single selected row of -1 is treated the same as no selection.
		if (rows.isEmpty() || (rows.size() == 1 && rows.get(0) == -1))
			return;
		
		List<Distribution> sdRows = new ArrayList<Distribution>();
		for (int row : rows)
			sdRows.add(managerTM.getIthDistribution(row));
		
		for (Distribution row : sdRows) {
			
			// EMPTY and AUTO distributions are never copied. If every selected row is one of
			// these, no row is added, and the last existing row ends up selected.
			if (row.type == DistributionType.EMPTY || row.type == DistributionType.AUTO)
				continue;
			
			managerTM.addDistribution(new Distribution(row));
			
		}
		
		redefineDistributionsComboBox();
		// Copies are appended at the end of the model, so this selects the last one added.
		jTableDistributionsManager.setRowSelectionInterval(managerTM.getRowCount() - 1, managerTM.getRowCount() - 1);
		
	}
	
	final void jButtonReplaceWithFittedDistributionsActionPerformed(ActionEvent evt) {
		
		int nsubst = 0;
		
		Integer fitEqBasePosition;
		Distribution fitDistribution;
		
		for (Integer station : assignmentTMMap.keySet())
			for (Distribution baseDistribution : assignmentTMMap.get(station).getUsedDistributions()) {
				// A fitted variant is found only by the exact name "<base name> - fit". The
				// position it returns is a view index and is converted to a model row before use.
				fitEqBasePosition = managerTM.getDistributionPositionByName(baseDistribution.getName() + " - fit");
				if (fitEqBasePosition != null) {
					fitDistribution = managerTM.getIthDistribution(jTableDistributionsManager.convertRowIndexToModel(fitEqBasePosition));
					nsubst += assignmentTMMap.get(station).replaceDistribution(baseDistribution, fitDistribution);
				}
			}
		
		String spiegazione = "";
		// When nothing was replaced, the dialog adds an explanation and shows the error title and
		// the other message type.
		if (nsubst == 0)
			spiegazione += "\n\n" + testi.getString("ManagerDistribuzioni.spiegazioneSostituzioneConFit");
		Dialogs.showMessageWithType(this, MessageFormat.format(testi.getString("ManagerDistribuzioni.risultatoSostituzioneConFit"), nsubst) + spiegazione, spiegazione.equals("") ? "" : testi.getString("Distribuzioni.Errore"), spiegazione.equals("") ? 11 : 2);
		
	}
	
	/**
	 * Writes one block per row. Each block starts with "distr;" followed by "parametric" or
	 * "custom", then name;value lines.
	 */
	void esportaDistribuzioniTreno(int[] rows) {
		
		JFileChooser fileSaver = new JFileChooser();
		fileSaver.setAcceptAllFileFilterUsed(false);
		fileSaver.setDialogType(JFileChooser.SAVE_DIALOG);
		fileSaver.setMultiSelectionEnabled(false);
		fileSaver.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fileSaver.setFileFilter(new SimpleFileFilter("trenodistr"));
		if (TrenoMain.defaultData.sections.get("Distribuzioni2").get("Directory") != null)
			fileSaver.setCurrentDirectory((File) TrenoMain.defaultData.sections.get("Distribuzioni2").get("Directory"));
		int fileSaverResult = fileSaver.showSaveDialog(this);
		if (fileSaverResult != JFileChooser.APPROVE_OPTION)
			return;
		
		saveFileTreno = fileSaver.getSelectedFile();
		if (!saveFileTreno.getAbsolutePath().endsWith(".trenodistr"))
			saveFileTreno = new File(saveFileTreno.getAbsolutePath() + ".trenodistr");
		if (saveFileTreno.exists()) {
			// Only a reply of 11 goes on to overwrite the existing file. Any other reply leaves
			// without saving.
			int result = Dialogs.askYesNo(this, testi.getString("ManagerDistribuzioni.ConfermaSovrascritturaFile"), testi.getString("ManagerDistribuzioni.Conferma"), 7);
			if (result != 11)
				return;
		}
		
		// The directory is remembered only after the overwrite question, and the next export
		// dialog opens there.
		TrenoMain.defaultData.sections.get("Distribuzioni2").put("Directory", fileSaver.getSelectedFile().getParentFile());
		
		// inizio salvataggio
		try (BufferedWriter bw = new BufferedWriter(new FileWriter(saveFileTreno))) {
			
			for (int row : rows) {
				
				// The rows are view indices, so each one is converted to a model index before
				// lookup.
				Distribution d = managerTM.getIthDistribution(jTableDistributionsManager.convertRowIndexToModel(row));
				
				bw.write("distr;");
				if (d.isParametric()) {
					bw.write("parametric");
					bw.newLine();
					bw.write("name;" + d.getName());
					bw.newLine();
					bw.write("dtype;" + d.type);
					bw.newLine();
					bw.write("ptype;" + (d.mvtParams ? "mvt" : "abc"));
					bw.newLine();
					bw.write("p1;" + d.p1);
					bw.newLine();
					bw.write("p2;" + d.p2);
					bw.newLine();
					bw.write("p3;" + d.p3);
					bw.newLine();
					// Optional parameters are written only when set, and startCutToTail only when
					// it is true. A reader must treat an absent line as unset.
					if (d.startCut != null) {
						bw.write("startCut;" + d.startCut);
						bw.newLine();
					}
					if (d.endCut != null) {
						bw.write("endCut;" + d.endCut);
						bw.newLine();
					}
					if (d.tailStart != null) {
						bw.write("tailStart;" + d.tailStart);
						bw.newLine();
					}
					if (d.tailStartPct != null) {
						bw.write("tailStartPct;" + d.tailStartPct);
						bw.newLine();
					}
					if (d.tailEnd != null) {
						bw.write("tailEnd;" + d.tailEnd);
						bw.newLine();
					}
					if (d.startCutToTail) {
						bw.write("startCutToTail;" + d.startCutToTail);
						bw.newLine();
					}
				} else {
					bw.write("custom");
					bw.newLine();
					bw.write("name;" + d.getName());
					bw.newLine();
					// A custom distribution is written as one "entry;key;value" line per histogram
					// bin.
					for (Map.Entry<Integer, ?> e : d.histogram.entrySet()) {
						bw.write("entry;" + e.getKey() + ";" + e.getValue());
						bw.newLine();
					}
				}
				
			}
			
		} catch (Exception exc) {
			Dialogs.showMessageWithType(this, testi.getString("ExportDistribuzioni.erroreExportTreno"), "", 2);
			return;
		}
		
		Dialogs.showMessageWithType(this, testi.getString("ExportDistribuzioni.confermaExportTreno"), "", 3);
		
	}
	
	/**
	 * Same flow as the .trenodistr export, but here each row's histogram is added to one XML
	 * document with the current arrotondamento, and the document is written only after every row
	 * has been added.
	 */
	void esportaDistribuzioniOT(int[] rows) {
		
		JFileChooser fileSaver = new JFileChooser();
		fileSaver.setAcceptAllFileFilterUsed(false);
		fileSaver.setDialogType(JFileChooser.SAVE_DIALOG);
		fileSaver.setMultiSelectionEnabled(false);
		fileSaver.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fileSaver.setFileFilter(new SimpleFileFilter("xml"));
		if (TrenoMain.defaultData.sections.get("Distribuzioni2").get("Directory") != null)
			fileSaver.setCurrentDirectory((File) TrenoMain.defaultData.sections.get("Distribuzioni2").get("Directory"));
		int fileSaverResult = fileSaver.showSaveDialog(this);
		if (fileSaverResult != JFileChooser.APPROVE_OPTION)
			return;
		
		saveFileOT = fileSaver.getSelectedFile();
		if (!saveFileOT.getAbsolutePath().endsWith(".xml"))
			saveFileOT = new File(saveFileOT.getAbsolutePath() + ".xml");
		if (saveFileOT.exists()) {
			int result = Dialogs.askYesNo(this, testi.getString("ManagerDistribuzioni.ConfermaSovrascritturaFile"), testi.getString("ManagerDistribuzioni.Conferma"), 7);
			if (result != 11)
				return;
		}
		
		TrenoMain.defaultData.sections.get("Distribuzioni2").put("Directory", fileSaver.getSelectedFile().getParentFile());
		
		// inizio salvataggio
		org.w3c.dom.Document docXML = DistribuzioniFile.creaFileDistribuzioni();
		
		for (int i = 0; i < rows.length; i++) {
			Distribution d = managerTM.getIthDistribution(jTableDistributionsManager.convertRowIndexToModel(rows[i]));
			DistribuzioniFile.aggiungiDistribuzione(docXML, d.name, d.histogram, arrotondamento);
		}
		
		try {
			// scrittura su file
			javax.xml.transform.Transformer transformer = javax.xml.transform.TransformerFactory.newInstance().newTransformer();
	        transformer.setOutputProperty(javax.xml.transform.OutputKeys.ENCODING, "utf-8");
	        transformer.setOutputProperty(javax.xml.transform.OutputKeys.OMIT_XML_DECLARATION, "no");
	        transformer.setOutputProperty(javax.xml.transform.OutputKeys.INDENT, "yes");
	        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
	        // The extension was already added when saveFileOT was chosen, so this check only
	        // matters for a name set by other means.
	        String completeFilename = saveFileOT.getAbsolutePath();
	        if (!completeFilename.endsWith(".xml"))
	        	completeFilename += ".xml";
	       	java.io.FileOutputStream file = new java.io.FileOutputStream(completeFilename);
	    	javax.xml.transform.stream.StreamResult result = new javax.xml.transform.stream.StreamResult(file);
	       	javax.xml.transform.dom.DOMSource source = new javax.xml.transform.dom.DOMSource(docXML);
	        transformer.transform(source, result);
	       	file.close();
		} catch (Exception e) {
			Dialogs.showMessageWithType(this, testi.getString("ExportDistribuzioni.erroreExportOT"), "", 2);
			return;
		}
		
		Dialogs.showMessageWithType(this, testi.getString("ExportDistribuzioni.confermaExportOT"), "", 3);
		
	}
	
	void esportaDistribuzioniR(int[] rows) {
		
		JFileChooser fileSaver = new JFileChooser();
		fileSaver.setAcceptAllFileFilterUsed(false);
		fileSaver.setDialogType(JFileChooser.SAVE_DIALOG);
		fileSaver.setMultiSelectionEnabled(false);
		fileSaver.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fileSaver.setFileFilter(new SimpleFileFilter("csv"));
		if (TrenoMain.defaultData.sections.get("Distribuzioni2").get("Directory") != null)
			fileSaver.setCurrentDirectory((File) TrenoMain.defaultData.sections.get("Distribuzioni2").get("Directory"));
		int fileSaverResult = fileSaver.showSaveDialog(this);
		if (fileSaverResult != JFileChooser.APPROVE_OPTION)
			return;
		
		saveFileR = fileSaver.getSelectedFile();
		if (!saveFileR.getAbsolutePath().endsWith(".csv"))
			saveFileR = new File(saveFileR.getAbsolutePath() + ".csv");
		if (saveFileR.exists()) {
			int result = Dialogs.askYesNo(this, testi.getString("ManagerDistribuzioni.ConfermaSovrascritturaFile"), testi.getString("ManagerDistribuzioni.Conferma"), 7);
			if (result != 11)
				return;
		}
		
		TrenoMain.defaultData.sections.get("Distribuzioni2").put("Directory", fileSaver.getSelectedFile().getParentFile());
		
		try {
			
			// inizio salvataggio
			PrintWriter writer = new PrintWriter(saveFileR, "UTF-8");
			
			Distribution d;
			
			// The header gets one k;v pair per entry of the longest histogram. Rows with fewer
			// entries therefore end with fewer columns than the header.
			int maxLen = 0;
			for (int row : rows) {
				d = managerTM.getIthDistribution(jTableDistributionsManager.convertRowIndexToModel(row));
				if (d.histogram.size() > maxLen)
					maxLen = d.histogram.size();
			}
			
			writer.write("name");
			for (int i = 0; i < maxLen; i++)
				writer.write(";k;v");
			writer.write("\n");
			
			for (int row : rows) {
				
				d = managerTM.getIthDistribution(jTableDistributionsManager.convertRowIndexToModel(row));
				
				writer.write(d.name);
				
				for (int s : d.histogram.keySet())
					writer.write(";" + (s + arrotondamento / 2.0) + ";" + d.histogram.get(s));
				
				writer.write("\n");
				
			}
			
			writer.close();
			
		} catch (Exception exc) {
			Dialogs.showMessageWithType(this, testi.getString("ExportDistribuzioni.erroreExportR"), "", 2);
			return;
		}
		
		Dialogs.showMessageWithType(this, testi.getString("ExportDistribuzioni.confermaExportR"), "", 3);
		
	}
	
	/**
	 * Gives each new colour channel a value in 56..255, so colours are never near black. A
	 * candidate is redrawn while every channel is within 50 of the last colour, or while the
	 * summed channel difference is under 100. When there is no last colour, the -100 defaults let
	 * the first draw pass.
	 */
	private Color getRandomColor() {
		
		if (random == null)
			random = new Random(System.currentTimeMillis());
		int lR = -100, lG = -100, lB = -100;
		if (lastRandomColor != null) {
			lR = lastRandomColor.getRed();
			lG = lastRandomColor.getGreen();
			lB = lastRandomColor.getBlue();
		}
		int r, g, b;
		do {
			r = 56 + random.nextInt(200);
			g = 56 + random.nextInt(200);
			b = 56 + random.nextInt(200);
			// la distanza tra due colori adiacenti deve essere superiore a 50/255
		} while (   (Math.abs(r - lR) < 50 && Math.abs(g - lG) < 50 && Math.abs(b - lB) < 50) ||
					(Math.abs(r - lR) + Math.abs(g - lG) + Math.abs(b - lB) < 100) ||
					(r + g + b) < 120
				);
		
		return new Color(r, g, b);
		
	}
	
	/**
	 * Assignment table 0 holds peak assignments and table 1 holds off-peak ones. Clearing happens
	 * only when the dialog returns 11.
	 */
	private void clearAssignments(boolean peak) {
		int opt = Dialogs.askChoiceWithOptions(this, testi.getString("ManagerDistribuzioni.ConfermaClear"), testi.getString("ManagerDistribuzioni.Conferma"), 7, 5);
		if (opt == 11)
			if (peak)
				assignmentTMMap.get(0).clear();
			else
				assignmentTMMap.get(1).clear();
	}
	
	private Distribution getSelectedDistribution() {
		
		if (jComboBoxDistributions.getSelectedIndex() == -1)
			return null;
		
		// Entry 0 in the combo box is AUTO, so combo index n maps to manager row n-1. An index of
		// -1 means nothing is selected, and null is returned.
		if (jComboBoxDistributions.getSelectedIndex() == 0)
			return new Distribution("AUTO");
		else
			return managerTM.getIthDistribution(jComboBoxDistributions.getSelectedIndex() - 1);
		
	}
	
	/**
	 * While editing, the selected row is replaced and editing is turned off. Otherwise the
	 * distribution is added, and the name returned by addDistribution, which may differ from d's
	 * name, goes into the combo box.
	 */
	public void updateDistributionView(Distribution d) {
		
		if (d == null)
			return;
		
		if (editing) {
			managerTM.changeDistribution(jTableDistributionsManager.convertRowIndexToModel(jTableDistributionsManager.getSelectedRow()), d);
			editing = false;
		} else {
			String newName = managerTM.addDistribution(d);
			jComboBoxDistributions.addItem(newName);
		}
		
		updateManagerHistogram();
		
	}
	
	public void updateDistributionView() {
		
		// Every cutting distribution is written in turn to the same selected row, so the last one
		// iterated is the one kept.
		if (editing)
			for (Distribution d : cuttingDistributions)
				managerTM.changeDistribution(jTableDistributionsManager.convertRowIndexToModel(jTableDistributionsManager.getSelectedRow()), d);
		updateManagerHistogram();
		
	}
	
	/**
	 * Returns the scenario day offsets, counted from scenario.dataInizio, that fall between
	 * dateFrom and dateTo and whose weekday is flagged in tipiTreno. It also stores the range
	 * bounds in giornoInizioCircolato and giornoFineCircolato. Any failure outside the loop, such
	 * as a null date, returns null rather than an empty set.
	 */
	private Set<Integer> giornate(boolean[] tipiTreno) {
		
		try {
			giornoInizioCircolato = DateUtils2.daysBetween(trenoBase.scenario.dataInizio, dateFrom);
			giornoFineCircolato = DateUtils2.daysBetween(trenoBase.scenario.dataInizio, dateTo);
			
			// ottengo il giorno della settimana della data di inizio
			int idGiorno = DateUtils2.weekdayAfter(trenoBase.scenario.dataInizio, 0);
			
			// definisco il set che conterrà le giornate selezionate
			Set<Integer> giornate = new HashSet<Integer>();
			try {
				// The weekday index is (idGiorno + i) % 7. For example, with idGiorno 3 and day
				// offset i 5, the index is 8 % 7 = 1. If dateFrom is before dataInizio, i is
				// negative and so is the remainder. The resulting ArrayIndexOutOfBoundsException
				// ends the loop, and the days gathered so far are kept.
				for (int i = giornoInizioCircolato; i <= giornoFineCircolato; i++)
					if (tipiTreno[(idGiorno + i) % 7])
						giornate.add(i);
			} catch (ArrayIndexOutOfBoundsException e) {
				// nulla da fare
			}
			
			return giornate;
			
		} catch (Exception exc) {
			return null;
		}
		
	}
	
	/**
	 * Builds the AUTO distribution from the trains whose tree node carries the assignment's delay
	 * group. An empty map is returned when the group is missing or below 1, the station type is
	 * not among gruppiStazioneDisponibili, there are no localities, or no days qualify.
	 */
	private Map<Integer, Integer> getDistribuzioneAuto(Assignment assignment) {
		
		// estraggo il gruppo di ritardo selezionato
		if (assignment.trainGroupId == null)
			return new HashMap<Integer, Integer>();
		int delayGroupID = assignment.trainGroupId;
		
		// estraggo il tipo di località selezionato
		int locTypeID = -1;
		for (DatiTipoDiLocalitaDistr entry : gruppiStazioneDisponibili) {
			if (entry.getIdTipo() == assignment.stationGroupId.intValue())
				locTypeID = entry.getIdTipo();
		}
		
		if (delayGroupID < 1 || locTypeID < 0)
			return new HashMap<Integer, Integer>();
		
		int tailCut = Integer.MAX_VALUE;
		if (this.tailCut != null)
			tailCut = this.tailCut;
		
		Set<Integer> localita = getLocalitaSet();
		if (localita.isEmpty())
			return new HashMap<Integer, Integer>();
		
		boolean[] weekdays = new boolean[7];
		for (int i = 0; i < 7; i++)
			if (this.weekdays == null)
				weekdays[i] = true;
			else
				weekdays[i] = this.weekdays.get(i);
		Set<Integer> giornate = giornate(weekdays);
		if (giornate == null)
			return new HashMap<Integer, Integer>();
		if (giornate.isEmpty())
			return new HashMap<Integer, Integer>();
		
		// A null threshold or tailCut means no limit, so the full int range is used.
		int delayThrTop = this.delayThrTop == null ? Integer.MAX_VALUE : this.delayThrTop;
		int delayThrBottom = this.delayThrBottom == null ? Integer.MIN_VALUE : this.delayThrBottom;
		
		Map<Integer, Integer> distribuzionePeak = new HashMap<Integer, Integer>();
		Map<Integer, Integer> distribuzioneOffPeak = new HashMap<Integer, Integer>();
		
		// One pass fills both the peak and off-peak counts. Only the one matching assignment.peak
		// is turned into percentages and converted.
		for (Map.Entry<DistribuzioniTreeMutableTreeNode, TrainRef> entry : mapTreniInversa.entrySet())
			if (entry.getKey().getDelayGroupID() != null)
				if (entry.getKey().getDelayGroupID() == delayGroupID) {
					TrenoOrario train = entry.getValue().findTrain(interfacciaOrario);
					calcolaDistribuzioneTrenoLocalita(train, locTypeID, localita, giornate, delayThrTop, delayThrBottom, tailCut, distribuzionePeak, distribuzioneOffPeak);
				}
		
		return DistributionConverter.convert(assignment.peak ? occorrenzeAPercentuali(distribuzionePeak) : occorrenzeAPercentuali(distribuzioneOffPeak), 1);
		
	}
	
}
