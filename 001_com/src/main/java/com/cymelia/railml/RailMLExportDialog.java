/*
 * A Swing frame that collects export options and writes the trains of a timetable to a chosen .xml
 * file through RailmlExporter3.export, on a background thread. The constructor binds to a
 * timetable interface, loads localized texts, fills four code-type combo boxes from the code-type
 * registry and restores earlier choices from the scenario data map stored under the module name.
 * Pressing OK starts an ExportThread whose run calls runExport, which asks for the output file,
 * builds the train set, packs every option into a TimeWindow and hands it to the exporter. Closing
 * writes the choices back into the same scenario map and releases the timetable interface.
 */
package com.cymelia.railml;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.TimetableFactory;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.editor.TrainsListener;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.ParserLogFrame2;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Objects;
import java.util.stream.Collectors;
import javax.swing.filechooser.FileNameExtensionFilter;
/**
 * Dialog class for exporting to RailML.
 */
public class RailMLExportDialog extends BaseFrame implements TrainsListener, AscoltatoreDati, DocumentHandle
{
	
	/** module name. */
	private static final String nomeModulo= "RailMLExport24NOR";
	
	/** the treno base. */
	private TrenoBase trenoBase;
	
	/** the interface to the timetable. */
	private InterfacciaOrario interfacciaOrario;
	
	/** this resource bundle. */
	private ResourceBundle testi;
	
	/** the export thread. */
	private ExportThread threadEsportazione=null;
	
	/** the log window. */
	private ParserLogFrame2 log;
	
	/** text area with the train list to export. */
	private JTextArea jTextAreaNumeriTreno;
	
	/** button cancels conversion. */
	private JButton jButtonAnnulla;
	
	/** button to browse for existing file. */
	private JButton jButtonFileRS;
	
	/** button to run conversion. */
	private JButton jButtonOK;
	
	/** combo box with default code. */
	private JComboBox<String> jComboBoxTipoCodiceCode;
	
	/** combo box with station track code. */
	private JComboBox<String> jComboBoxTipoCodiceBinariStazione;
	
	/** combo box to select name code. */
	private JComboBox<String> jComboBoxTipoCodiceName;
	
	/** combo box to select description code. */
	private JComboBox<String> jComboBoxTipoCodiceDescription;
	
	/** label for file select button. */
	private JLabel jLabelFileRS;
	
	/** label for train number list. */
	private JLabel jLabelListaTreni;
	
	/** label for station track code. */
	private JLabel jLabelTipoCodiceBinariStazione;
	
	/** label item for code. */
	private JLabel jLabelTipoCodiceCode;
	
	/** label option for description code. */
	private JLabel jLabelTipoCodiceDescription;
	
	/** label for name code. */
	private JLabel jLabelTipoCodiceName;
	
	/** panel with  name choices. */
	private JPanel jPanelStationNames;
	
	/** panel with station /track names. */
	private JPanel jPanelStationTracksName;
	
	/** the scroll pane for the train number list. */
	private JScrollPane jScrollPane1;
	
	/** field with the rolling stock file path. */
	private JTextField jTextFileRS;
	
	
	/**
	 * Constructs a new <CODE>RailMLExportDialog</CODE> instance.
	 */
	public RailMLExportDialog()
	{
		// Only the widgets are built here. The bundle, timetable and interface stay unset, so
		// labels keep their placeholder texts and the combos stay empty.
		initComponents();
	}
	
	/**
	 * Constructs a new <CODE>RailMLExportDialog</CODE> instance from an existing timetable.
	 *
	 * @param trenoBase the timetable to be exported.
	 */
	public RailMLExportDialog(final TrenoBase trenoBase)
	{
		this.trenoBase = trenoBase;
		// The same frame reference is later passed to TimetableFactory.release in close, pairing
		// this registration with its release.
		interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);
		
		try
		{
			// The bundle for the current language must carry a VersioneProgramma entry equal to
			// the running program's version.
			this.testi = ResourceBundle.getBundle("com.cymelia.railml.testi", TrenoMain.lingua);
			
			if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma))
			{
				// A version mismatch ends the whole JVM with status 0 rather than throwing or
				// showing a message.
				System.exit(0);
			}
		}
		catch (MissingResourceException e)
		{
			// A missing bundle or a missing VersioneProgramma key also exits the JVM, since
			// getString throws MissingResourceException for an absent key.
			System.exit(0);
		}
		// The order matters: initComponents creates the widgets that the next calls label, fill
		// and select. loadSettings must follow fillTipoCodiceCombos, because setSelectedItem on a
		// non-editable JComboBox only selects an item already in its list.
		initComponents();
		applyLocalizedTexts();
		
		// set the combo box options
		fillTipoCodiceCombos();
		loadSettings();
	}
	
	/*
	 * Run the export.
	 */
	final void runExport()
	{
		// Set to false when the user dismisses the file chooser, so cancelling ends with the
		// error message from the finally block.
		boolean success=true;
		
		// Runs on the ExportThread, not on the event thread. Every path, including a cancelled
		// chooser and any exception, reaches the finally block, which clears the running-thread
		// field and shows exactly one result message.
		try
		{
			final JFileChooser chooser = new JFileChooser();
			chooser.setAcceptAllFileFilterUsed(true);
			chooser.setDialogTitle(this.testi.getString("RailMLExport.selezionaFile"));
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			
			// Set filters
			final SimpleFileFilter fileFilter = new SimpleFileFilter("xml");
			chooser.setFileFilter(fileFilter);
			
			// The last export directory is kept in the scenario map under "Directory" as a File,
			// and the cast relies on that type.
			if (this.trenoBase.getScenarioData(RailMLExportDialog.nomeModulo).get("Directory") != null)
			{
				chooser.setCurrentDirectory((File) trenoBase.getScenarioData(RailMLExportDialog.nomeModulo).get("Directory"));
			}
			
			if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
			{
				// Cancelling counts as failure, so the finally block shows the error message
				// instead of the completion one.
				success=false;
				return;
			}
			else
			{
				// A fresh log frame is made for each approved export; the finally block calls
				// finish on it.
				this.log= new ParserLogFrame2();
				File file = chooser.getSelectedFile();
				
				if (!file.getCanonicalPath().endsWith(".xml"))
				{
					file = new File(file.getCanonicalPath() + ".xml");
				}
				
				// Save the directory
				this.trenoBase.getScenarioData(RailMLExportDialog.nomeModulo).put("Directory", file.getParentFile());
				
				setInCaricamento(this.testi.getString("RailMLExport.esportazioneInCorso"));
				setIndeterminate(true);
				setAnnullabile(false);
				
				// The train-number text is resolved into train references and copied into a
				// HashSet, so duplicate references collapse and the loop below can remove entries.
				final Set<TrenoRiferimento> trainSet = new HashSet<>(this.interfacciaOrario.getGestoreTreni().getIDTrenoDaNumeroGlobMultiplo(this.jTextAreaNumeriTreno.getText()));
				
				// with no train numbers given, keep only the trains of the active collections
				if (this.jTextAreaNumeriTreno.getText().trim().isEmpty())
				{
					final Iterator<TrenoRiferimento> iteratore = trainSet.iterator();
					
					while (iteratore.hasNext())
					{
						final TrenoRiferimento trainData = iteratore.next();
						final int col = this.interfacciaOrario.getGestoreTreni().getCollezioneTreno(trainData);
						
						if (!this.interfacciaOrario.getFiltroCollezioni().isCollezioneAttiva(col))
						{
							// Removing through the iterator is needed, because removing from the
							// set directly inside this loop would throw
							// ConcurrentModificationException.
							iteratore.remove();
						}
					}
				}
				
				// Signals are off and tracks, stations, timetables and lines are on; these values
				// are fixed here, with no control in the frame to change them.
				TimeWindow rccDialogData=new TimeWindow(this);
				rccDialogData.trains=trainSet;
				rccDialogData.outputFile=file;
				File tmp= new File(this.jTextFileRS.getText());
				// The rolling stock file is passed only if the typed path exists; a blank or wrong
				// path exports with a null rolling stock file and no warning.
				rccDialogData.rollingstockFile=tmp.exists()?tmp:null;
				rccDialogData.trenoBase=this.trenoBase;
				rccDialogData.exportTracks=true;
				rccDialogData.exportStations=true;
				rccDialogData.exportSignals=false;
				rccDialogData.exportTimetables=true;
				rccDialogData.exportLines=true;
				rccDialogData.dialog=this;
				// Code types are keyed by description, so for two types with the same description
				// the later one wins. A combo selection that matches no description, such as the
				// extra first entry of the description combo when no type carries that text,
				// yields null.
				Map<String,IDatiTipoCodice> codeMap= new HashMap<>();
				for(IDatiTipoCodice ct: this.interfacciaOrario.getDatiCodici().getTipiCodice())
				{
					codeMap.put(ct.getDescrizione(), ct);
				}
				rccDialogData.nameCodeType=codeMap.get(this.jComboBoxTipoCodiceName.getSelectedItem().toString());
				rccDialogData.stationTrackCodeType=codeMap.get(this.jComboBoxTipoCodiceBinariStazione.getSelectedItem().toString());
				rccDialogData.codeType=codeMap.get(this.jComboBoxTipoCodiceCode.getSelectedItem().toString());
				rccDialogData.descriptionCodeType=codeMap.get(this.jComboBoxTipoCodiceDescription.getSelectedItem().toString());
				rccDialogData.useCodeTypes=true;

				// The exporter's boolean result is what decides which message the finally block
				// shows.
				success = RailmlExporter3.export(this.interfacciaOrario, rccDialogData);
			}
		}
		catch (Exception e)
		{
			// Any exception, including one from the chooser or the lookups above, is printed to
			// standard error and reported as a failed export, not rethrown.
			e.printStackTrace();
			success=false;
		}
		finally
		{
			// Cleared before the messages are shown, so the OK button can start a new export as
			// soon as this one ends.
			this.threadEsportazione = null;
			sblocca();
			// The log stays null until a file has been approved here or in the rolling stock
			// browser, and only then can finish be called on it.
			if (log != null)
			{
				log.finish();
			}
			if(success)
			{
				Dialogs.showMessageWithType(this, this.testi.getString("RailMLExport.esportazioneCompletata"), this.testi.getString("RailMLExport.esportazioneCompletataTitolo"), Dialogs.INFORMATION_MESSAGE_TYPE);
			}
			else
			{
				Dialogs.showMessageWithType(this, this.testi.getString("RailMLExport.erroreEsportazione"), this.testi.getString("RailMLExport.erroreEsportazioneTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
			}
		}
	}
	
	/*
	 * Builds the components and the layout.
	 */
	private void initComponents()
	{
		// Every widget gets a placeholder text below; applyLocalizedTexts replaces those texts
		// when the frame is built from a timetable.
		this.jScrollPane1 = new JScrollPane();
		this.jTextAreaNumeriTreno = new JTextArea();
		this.jButtonOK = new JButton();
		this.jButtonAnnulla = new JButton();
		this.jLabelListaTreni = new JLabel();
		this.jPanelStationNames = new JPanel();
		this.jComboBoxTipoCodiceDescription = new JComboBox<>();
		this.jLabelTipoCodiceDescription = new JLabel();
		this.jComboBoxTipoCodiceName = new JComboBox<>();
		this.jLabelTipoCodiceCode = new JLabel();
		this.jComboBoxTipoCodiceCode = new JComboBox<>();
		this.jLabelTipoCodiceName = new JLabel();
		this.jPanelStationTracksName = new JPanel();
		this.jLabelTipoCodiceBinariStazione = new JLabel();
		this.jComboBoxTipoCodiceBinariStazione = new JComboBox<>();
		this.jTextFileRS = new JTextField();
		this.jLabelFileRS = new JLabel();
		this.jButtonFileRS = new JButton();
		
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		addWindowListener(new WindowCloseListener2(this));
		
		this.jTextAreaNumeriTreno.setColumns(20);
		this.jTextAreaNumeriTreno.setRows(5);
		
		this.jScrollPane1.setViewportView(this.jTextAreaNumeriTreno);
		
		this.jButtonOK.setText("jButton1");
		this.jButtonOK.addActionListener(new ActionSubmitListener(this));
		
		this.jButtonAnnulla.setText("jButton2");
		this.jButtonAnnulla.addActionListener(new ActionResetListener(this));
		
		this.jLabelListaTreni.setText("jLabel2");
		
		// Both option panels get a titled border with an empty title.
		this.jPanelStationNames.setBorder(BorderFactory.createTitledBorder(""));
		
		this.jLabelTipoCodiceDescription.setText("jLabel1");
		
		this.jLabelTipoCodiceCode.setText("jLabel2");
		
		this.jLabelTipoCodiceName.setText("jLabel1");
		// The first panel puts the code and description label-combo pairs in a left column and the
		// name pair to their right. The code and name combos are fixed at 93 pixels wide, while
		// the description combo stretches.
		GroupLayout layout = new GroupLayout(this.jPanelStationNames);
		this.jPanelStationNames.setLayout(layout);
		layout.setHorizontalGroup(
			    layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false).addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup().addComponent(this.jLabelTipoCodiceDescription).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.jComboBoxTipoCodiceDescription, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addGroup(layout.createSequentialGroup().addComponent(this.jLabelTipoCodiceCode).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.jComboBoxTipoCodiceCode, GroupLayout.PREFERRED_SIZE, 93, GroupLayout.PREFERRED_SIZE))).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 35, Short.MAX_VALUE).addComponent(this.jLabelTipoCodiceName).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.jComboBoxTipoCodiceName, GroupLayout.PREFERRED_SIZE, 93, GroupLayout.PREFERRED_SIZE).addContainerGap()));
		layout.setVerticalGroup(
			    layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.jComboBoxTipoCodiceCode, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(this.jLabelTipoCodiceCode).addComponent(this.jLabelTipoCodiceName).addComponent(this.jComboBoxTipoCodiceName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.jLabelTipoCodiceDescription).addComponent(this.jComboBoxTipoCodiceDescription, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap()));
		
		this.jPanelStationTracksName.setBorder(BorderFactory.createTitledBorder(""));
		
		this.jLabelTipoCodiceBinariStazione.setText("jLabel1");
		// The second panel holds only the station-track pair, with its combo fixed at 93 pixels.
		GroupLayout layout1 = new GroupLayout(this.jPanelStationTracksName);
		this.jPanelStationTracksName.setLayout(layout1);
		layout1.setHorizontalGroup(
			    layout1.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout1.createSequentialGroup().addContainerGap().addComponent(this.jLabelTipoCodiceBinariStazione).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.jComboBoxTipoCodiceBinariStazione, GroupLayout.PREFERRED_SIZE, 93, GroupLayout.PREFERRED_SIZE).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
		layout1.setVerticalGroup(
			    layout1.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout1.createSequentialGroup().addContainerGap().addGroup(layout1.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.jLabelTipoCodiceBinariStazione).addComponent(this.jComboBoxTipoCodiceBinariStazione, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap()));
		
		this.jLabelFileRS.setText("jLabel1");
		
		this.jButtonFileRS.setText("jButton1");
		this.jButtonFileRS.addActionListener(new ActionDelegateListener(this));
		// The content pane stacks the two panels, the rolling stock row, the train list label and
		// its scroll pane (at least 323 wide, 134 high), with OK and Cancel pushed to the two ends
		// of the bottom row.
		GroupLayout layout2 = new GroupLayout(getContentPane());
		this.getContentPane().setLayout(layout2);
		layout2.setHorizontalGroup(
			    layout2.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout2.createSequentialGroup().addContainerGap().addGroup(layout2.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(this.jPanelStationNames, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(this.jPanelStationTracksName, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(this.jScrollPane1, GroupLayout.DEFAULT_SIZE, 323, Short.MAX_VALUE).addGroup(layout2.createSequentialGroup().addComponent(this.jButtonOK).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(this.jButtonAnnulla)).addGroup(layout2.createSequentialGroup().addComponent(this.jLabelListaTreni).addGap(0, 0, Short.MAX_VALUE)).addGroup(layout2.createSequentialGroup().addComponent(this.jLabelFileRS).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.jTextFileRS).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.jButtonFileRS))).addContainerGap()));
		layout2.setVerticalGroup(
			    layout2.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout2.createSequentialGroup().addContainerGap().addComponent(this.jPanelStationNames, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.jPanelStationTracksName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout2.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.jTextFileRS, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(this.jLabelFileRS).addComponent(this.jButtonFileRS)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(this.jLabelListaTreni, GroupLayout.PREFERRED_SIZE, 16, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.jScrollPane1, GroupLayout.PREFERRED_SIZE, 134, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout2.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.jButtonOK).addComponent(this.jButtonAnnulla)).addContainerGap()));
		
		// pack sizes the frame to its preferred layout; loadSettings later restores a saved
		// placement over it.
		pack();
	}
	
	/*
	 * Window closing: close the dialog.
	 */
	void onWindowClosing(final WindowEvent evt)//GEN-FIRST:event_onWindowClosing
	{
		close();
	}//GEN-LAST:event_onWindowClosing
	
	/*
	 * Export button pressed.
	 */
	void onExportClicked(final ActionEvent evt)//GEN-FIRST:event_onExportClicked
	{
		// Only one export runs at a time: while the field holds a thread, further clicks do
		// nothing until runExport's finally block clears it.
		if (this.threadEsportazione != null)
		{
			return;
		}
		
		this.threadEsportazione = new ExportThread(this,this);
		this.threadEsportazione.start();
	}//GEN-LAST:event_onExportClicked
	
	
	/*
	 * Cancel button pressed.
	 */
	final void onCancelClicked(final ActionEvent evt)//GEN-FIRST:event_onCancelClicked
	{
		close();
	}//GEN-LAST:event_onCancelClicked
	
	
	/*
	 * Browse for the rolling stock file.
	 */
	final void onBrowseRollingstockFile(ActionEvent evt)
	{
		final JFileChooser chooser;
		chooser = new JFileChooser();
		chooser.setAcceptAllFileFilterUsed(true);
		chooser.setDialogTitle(this.testi.getString("RailMLExport.selezionaFile"));
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		
		// Set filters
		final SimpleFileFilter fileFilter = new SimpleFileFilter("rollingstock.dist");
		chooser.setFileFilter(fileFilter);
		
		// The rolling stock directory is kept under its own key, "DirectoryRS", apart from the
		// export directory.
		if (this.trenoBase.getScenarioData(RailMLExportDialog.nomeModulo).get("DirectoryRS") != null)
		{
			chooser.setCurrentDirectory((File) trenoBase.getScenarioData(RailMLExportDialog.nomeModulo).get("DirectoryRS"));
		}
		
		if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
		{
			return;
		}
		else
		{
			// This replaces the current log frame, so the next export's finally block calls finish
			// on whichever frame is current.
			this.log= new ParserLogFrame2();
			final File file = chooser.getSelectedFile();
			// Save the directory
			this.trenoBase.getScenarioData(RailMLExportDialog.nomeModulo).put("DirectoryRS", file.getParentFile());
			
			try
			{
				// The canonical path is stored; if resolving it throws, the field keeps its
				// previous text.
				jTextFileRS.setText(file.getCanonicalPath());
			}
			catch (IOException ex)
			{
			}
		}
	}
	
	/**
	 * The document actions print and save have no effect for this frame.
	 */
	@Override
	public void print()
	{
	}
	
	@Override
	public void save()
	{
	}
	
	@Override
	public void close()
	{
		// On close, saveSettings writes the current choices into the scenario map before the
		// timetable interface is released and the frame disposed.
		super.closeTrenoFrame();
		
		annullaTask();
		this.saveSettings();
		TimetableFactory.release(this);
		dispose();
	}
	
	@Override
	public void dataRefreshed(final FiltroTreni ft)
	{
		// Do nothing
	}
	
	@Override
	public void aggiornaBottoneSalva()
	{
		// Do nothing
	}
	
	private void loadSettings()
	{
		// The same scenario map, under the module name, holds window placement, both chooser
		// directories and the options below.
		Map<String, Object> rowData = this.trenoBase.getScenarioData(nomeModulo);
		
		WindowPlacement.restoreWindow(this, rowData);
		
		// Load panel values
		jComboBoxTipoCodiceCode.setSelectedItem(rowData.getOrDefault("TipoCodiceCode",interfacciaOrario.getDatiCodici().getRegistroTipiCodice().getMappaNomi().isEmpty()?null:interfacciaOrario.getDatiCodici().getRegistroTipiCodice().getMappaNomi().keySet().iterator().next()));
		jComboBoxTipoCodiceName.setSelectedItem(rowData.getOrDefault("TipoCodiceName",interfacciaOrario.getDatiCodici().getRegistroTipiCodice().getMappaNomi().isEmpty()?null:interfacciaOrario.getDatiCodici().getRegistroTipiCodice().getMappaNomi().keySet().iterator().next()));
		jComboBoxTipoCodiceDescription.setSelectedItem(rowData.getOrDefault("TipoCodiceDescription",interfacciaOrario.getDatiCodici().getRegistroTipiCodice().getMappaNomi().isEmpty()?null:interfacciaOrario.getDatiCodici().getRegistroTipiCodice().getMappaNomi().keySet().iterator().next()));
		// The key spelling "TipoCodiceBianariStazione" must match the one written in saveSettings,
		// or the choice is never restored.
		jComboBoxTipoCodiceBinariStazione.setSelectedItem(rowData.getOrDefault("TipoCodiceBianariStazione",interfacciaOrario.getDatiCodici().getRegistroTipiCodice().getMappaNomi().isEmpty()?null:interfacciaOrario.getDatiCodici().getRegistroTipiCodice().getMappaNomi().keySet().iterator().next()));
		// A missing FileRS entry leaves the field empty.
		jTextFileRS.setText(rowData.getOrDefault("FileRS", "").toString());
	}
	
	private void saveSettings()
	{
		Map<String, Object> rowData = trenoBase.getScenarioData(nomeModulo);
		
		WindowPlacement.saveWindowState(this, rowData);
		
		// A null selection is skipped, so the value saved earlier for that combo stays in the map.
		if(null!=jComboBoxTipoCodiceCode.getSelectedItem())
		{
		rowData.put("TipoCodiceCode", jComboBoxTipoCodiceCode.getSelectedItem());
		}
		
		if(null!=jComboBoxTipoCodiceName.getSelectedItem())
		{
		rowData.put("TipoCodiceName", jComboBoxTipoCodiceName.getSelectedItem());
		}
		
		if(null!=jComboBoxTipoCodiceDescription.getSelectedItem())
		{
		rowData.put("TipoCodiceDescription", jComboBoxTipoCodiceDescription.getSelectedItem());
		}
		
		if(null!=jComboBoxTipoCodiceBinariStazione.getSelectedItem())
		{
		rowData.put("TipoCodiceBianariStazione", jComboBoxTipoCodiceBinariStazione.getSelectedItem());
		}
		
		// Save panel values
		rowData.put("FileRS", jTextFileRS.getText());
	}
	
	private void applyLocalizedTexts()
	{
		// apply localized text
		setTitle(this.testi.getString(RailMLExportDialog.nomeModulo + ".titolo"));
		this.jLabelTipoCodiceCode.setText(this.testi.getString("RailMLExport.tipoCodiceCode"));
		this.jLabelTipoCodiceName.setText(this.testi.getString("RailMLExport.tipoCodiceName"));
		this.jLabelTipoCodiceDescription.setText(this.testi.getString("RailMLExport.tipoCodiceDescription"));
		this.jLabelTipoCodiceBinariStazione.setText(this.testi.getString("RailMLExport.tipoCodiceBinariStazione"));
		this.jLabelFileRS.setText(this.testi.getString("RailMLExport.fileRS"));
		this.jButtonFileRS.setText(this.testi.getString("RailMLExport.selezionaFile"));
		this.jLabelListaTreni.setText(this.testi.getString("RailMLExport.listaTreni"));
		this.jButtonOK.setText(this.testi.getString("Generic.OK"));
		this.jButtonAnnulla.setText(this.testi.getString("Generic.Annulla"));
	}
	
	private void fillTipoCodiceCombos()
	{
		// Clear the combo boxes
		jComboBoxTipoCodiceCode.removeAllItems();
		jComboBoxTipoCodiceName.removeAllItems();
		jComboBoxTipoCodiceDescription.removeAllItems();
		// The description combo gets an extra first entry before the code types, so its items sit
		// one place later than in the other three combos.
		jComboBoxTipoCodiceDescription.addItem(this.testi.getString("RailMLExport.tipoCodiceNonUsare"));
		jComboBoxTipoCodiceBinariStazione.removeAllItems();
		
		// Set the combo box options
		for (String codeType : interfacciaOrario.getDatiCodici().getRegistroTipiCodice().getMappaNomi().keySet())
		{
			jComboBoxTipoCodiceCode.addItem(codeType);
			jComboBoxTipoCodiceName.addItem(codeType);
			jComboBoxTipoCodiceDescription.addItem(codeType);
			jComboBoxTipoCodiceBinariStazione.addItem(codeType);
		}
	}
	

	@Override
	public void updateTrainsList(String trainList)
	{
		// Replaces the train-number text, which runExport reads only when an export starts.
		jTextAreaNumeriTreno.setText(trainList);
	}
	
	protected void logMessage(String message)
	{
		// Writes to the current log frame, which is set only after a file has been approved in one
		// of the choosers.
		log.logMessage(message, false);
	}


    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.ButtonGroup buttonGroup2;

    /**
     * The toggle and lines-file entry handlers have no effect.
     */
    final void onSoapEnvelopeToggled(java.awt.event.ActionEvent evt) {
    }

    final void onLinesFileEntered(java.awt.event.ActionEvent evt) {
    }

    /**
     * Unlike the other choosers, this one keeps its directory in the global defaults under the
     * module name, not in the scenario data, and offers a CSV filter beside all files.
     */
    final void onBrowseLinesFile(java.awt.event.ActionEvent evt) {
        JFileChooser fc = new JFileChooser();
        fc.setAcceptAllFileFilterUsed(true);
        fc.setDialogTitle(testi.getString("RailMLExport.selezionaFile"));
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.addChoosableFileFilter(new FileNameExtensionFilter("CSV", "csv"));
        // This relies on the global defaults holding an entry for the module name.
        if (TrenoMain.defaultData.impostazioni.get(nomeModulo).get("DirectoryFileLinee") != null)
            fc.setCurrentDirectory((File) TrenoMain.defaultData.impostazioni.get(nomeModulo).get("DirectoryFileLinee"));
        int returnVal = fc.showOpenDialog(this);

        if (returnVal != JFileChooser.APPROVE_OPTION)
            return;

        // The chooser's current directory is stored here, not the selected file's parent as in the
        // other choosers.
        TrenoMain.defaultData.impostazioni.get(nomeModulo).put("DirectoryFileLinee", fc.getCurrentDirectory());

        jTextFieldLinesFile.setText(fc.getSelectedFile().getAbsolutePath());
    }
    private javax.swing.JButton jButtonBrowseLinesFile;
    private javax.swing.JCheckBox jCheckBoxEsportaArchi;
    private javax.swing.JCheckBox jCheckBoxEsportaDatiEstesiComposizione;
    private javax.swing.JCheckBox jCheckBoxEsportaPeriodicita;
    private javax.swing.JCheckBox jCheckBoxEsportaSemprePiazzamento;
    private javax.swing.JCheckBox jCheckBoxSoapEnvelope;
    private javax.swing.JComboBox<String> jComboBoxTipoCodiceAbbrevation;
    private javax.swing.JLabel jLabelFileLinee;
    private javax.swing.JLabel jLabelTipoCodiceAbbrevation;
    private javax.swing.JRadioButton jRadioButtonEsportaNomeArchi;
    private javax.swing.JRadioButton jRadioButtonEsportaNomiLinee;
    private javax.swing.JTextField jTextFieldLinesFile;
}
