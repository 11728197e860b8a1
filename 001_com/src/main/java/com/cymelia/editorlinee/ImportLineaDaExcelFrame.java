/*
 * A Swing window that collects a new line name, a code type and an .xlsx file, checks them, and
 * hands the file to ImportLineaDaExcel for parsing. The constructor builds the code-type combo
 * model before initComponents so the combo can bind to it, then loads the localized texts and
 * restores the saved window placement. The import button runs its checks in a fixed order and,
 * only after a successful parse, opens an EditorLinee with the parsed stations and micro-station
 * links and disposes this window. The file button and the close handler both work through the
 * "ImportLineaDaExcelFrame" defaults map from TrenoBase, which holds the last chosen folder and
 * the window state.
 */
package com.cymelia.editorlinee;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiLinea;
import com.cymelia.strutture.IDatiTipoCodice;

import java.io.File;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class ImportLineaDaExcelFrame extends BaseFrame {

	private InterfacciaOrario interfacciaOrario;
	private TrenoBase trenoBase;
	/**
	 * Serves both as the combo box model and as the source of the selected code type in the import
	 * handler, so the two always agree.
	 */
	private TipoCodiceComboBox tipoCodiceComboBoxModel;

	public ImportLineaDaExcelFrame(InterfacciaOrario interfacciaOrario, TrenoBase trenoBase,
			IDatiTipoCodice datiTipoCodiceDaSelezionare) {
		// Built before initComponents because initComponents installs this object as the combo box
		// model.
		this.tipoCodiceComboBoxModel = new TipoCodiceComboBox(
				interfacciaOrario.getAnagrafica().getTipiCodice());
		// With a null argument the model keeps whatever selection it starts with.
		if (datiTipoCodiceDaSelezionare != null)
			this.tipoCodiceComboBoxModel.setSelectedItem(datiTipoCodiceDaSelezionare);
		initComponents();
		try{
			// Texts are chosen by TrenoMain.lingua; if the bundle's VersioneProgramma differs from
			// TrenoMain.versioneProgramma the application exits, while any exception here is
			// ignored and construction goes on.
			testi = ResourceBundle.getBundle("com.cymelia.editorlinee.testi", TrenoMain.lingua);
			if(!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) System.exit(0);
		}
		catch(Exception ex){
		}
		this.interfacciaOrario = interfacciaOrario;
		this.trenoBase = trenoBase;
		// The captions set in initComponents are placeholders that these localized strings
		// replace.
		this.setTitle(testi.getString("ImportLineaDaExcelFrame.titolo"));
		jLabelTypeName.setText(testi.getString("ImportLineaDaExcelFrame.typeName"));
		jLabelNewLineName.setText(testi.getString("ImportLineaDaExcelFrame.newLineName"));
		jLabelImportFile.setText(testi.getString("ImportLineaDaExcelFrame.importFile"));
		jButtonChooseFile.setText(testi.getString("ImportLineaDaExcelFrame.chooseFile"));
		jButtonImportLineaDaExcel.setText(testi.getString("ImportLineaDaExcelFrame.import"));
		// Uses the same defaults key that formWindowClosing saves under, so the window reopens
		// where it was closed.
		WindowPlacement.restoreWindow(this, trenoBase.getDefaultData("ImportLineaDaExcelFrame"));
	}

	@SuppressWarnings("unchecked")
	private void initComponents() {
		jButtonImportLineaDaExcel = new JButton();
		jLabelImportFile = new JLabel();
		jTextFieldSelectedFile = new JTextField();
		jButtonChooseFile = new JButton();
		jLabelNewLineName = new JLabel();
		jTextFieldNewLineName = new JTextField();
		jLabelTypeName = new JLabel();
		jComboBoxTypeName = new JComboBox<>();

		// Closing is left to formWindowClosing so the placement is saved before the window is
		// disposed.
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent evt) {
				formWindowClosing(evt);
			}
		});

		jButtonImportLineaDaExcel.setText("import");
		jButtonImportLineaDaExcel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonImportLineaDaExcelActionPerformed(evt);
			}
		});

		jLabelImportFile.setText("imp file");

		// Disabled so the path can only be filled in through the file chooser.
		jTextFieldSelectedFile.setEnabled(false);

		jButtonChooseFile.setText("chs");
		jButtonChooseFile.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonChooseFileActionPerformed(evt);
			}
		});

		jLabelNewLineName.setText("name");

		jLabelTypeName.setText("t name");

		jComboBoxTypeName.setModel(this.tipoCodiceComboBoxModel);

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// Two columns: labels on the left, inputs on the right; the file field has a preferred
		// width of 302 and absorbs extra width, with the choose button beside it.
		layout.setHorizontalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup().addGroup(
						layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
								.addGroup(
										layout.createSequentialGroup()
												.addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE,
														Short.MAX_VALUE)
												.addComponent(jButtonImportLineaDaExcel).addGap(0, 0, Short.MAX_VALUE))
								.addGroup(
										layout.createSequentialGroup()
												.addContainerGap()
												.addGroup(
														layout.createParallelGroup(
																javax.swing.GroupLayout.Alignment.LEADING)
																.addComponent(jLabelTypeName)
																.addComponent(jLabelNewLineName)
																.addComponent(jLabelImportFile))
												.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
												.addGroup(
														layout.createParallelGroup(
																javax.swing.GroupLayout.Alignment.LEADING)
																.addGroup(
																		layout.createSequentialGroup()
																				.addComponent(
																						jTextFieldSelectedFile,
																						javax.swing.GroupLayout.DEFAULT_SIZE,
																						302, Short.MAX_VALUE)
																				.addPreferredGap(
																						javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																				.addComponent(jButtonChooseFile))
																.addComponent(jTextFieldNewLineName)
																.addComponent(jComboBoxTypeName, 0, javax.swing.GroupLayout.DEFAULT_SIZE,
																		Short.MAX_VALUE)))).addContainerGap()));
		// Rows run name, type, file, then the import button, and the gaps between rows stretch
		// when the window grows taller.
		layout.setVerticalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(
				javax.swing.GroupLayout.Alignment.TRAILING,
				layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(
								layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
										.addComponent(jLabelNewLineName)
										.addComponent(jTextFieldNewLineName,
												javax.swing.GroupLayout.PREFERRED_SIZE,
												javax.swing.GroupLayout.DEFAULT_SIZE,
												javax.swing.GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED,
								javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addGroup(
								layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
										.addComponent(jLabelTypeName)
										.addComponent(jComboBoxTypeName, javax.swing.GroupLayout.PREFERRED_SIZE,
												javax.swing.GroupLayout.DEFAULT_SIZE,
												javax.swing.GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED,
								javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addGroup(
								layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
										.addComponent(jLabelImportFile)
										.addComponent(jTextFieldSelectedFile,
												javax.swing.GroupLayout.PREFERRED_SIZE,
												javax.swing.GroupLayout.DEFAULT_SIZE,
												javax.swing.GroupLayout.PREFERRED_SIZE)
										.addComponent(jButtonChooseFile))
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED,
								javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(jButtonImportLineaDaExcel).addContainerGap()));

		pack();
	}

	final void formWindowClosing(java.awt.event.WindowEvent evt) {
		// Saves the current placement under the same key the constructor restores from.
		WindowPlacement.saveWindowState(this, trenoBase.getDefaultData("ImportLineaDaExcelFrame"));
		this.dispose();
	}

	/**
	 * Checks run in order (empty name, duplicate name, empty path, missing file); the first
	 * failure shows a warning and returns without parsing.
	 */
	final void jButtonImportLineaDaExcelActionPerformed(java.awt.event.ActionEvent evt) {
		if(this.jTextFieldNewLineName.getText().isEmpty()) {
			Dialogs.showMessageWithType(this, testi.getString("ImportLineaDaExcelFrame.nomeLineaVuoto"),
					testi.getString("ImportLineaDaExcelFrame.errore"), JOptionPane.WARNING_MESSAGE);
			return;
		}
		for(DatiLinea linea : this.interfacciaOrario.getRete().getMappaLinee().values()){
			// The duplicate test compares each existing line's description for the selected code
			// type with the typed name using exact, case-sensitive equals, so "Nord" is rejected
			// when a line is already called "Nord" but "nord" is accepted.
			if (linea.getDescrizione(this.tipoCodiceComboBoxModel.getSelectedItem()).equals(this.jTextFieldNewLineName.getText())) {
				Dialogs.showMessageWithType(this, testi.getString("ImportLineaDaExcelFrame.nomeLineaEsistente"),
						testi.getString("ImportLineaDaExcelFrame.errore"), JOptionPane.WARNING_MESSAGE);
				return;
			}
		}
		if(this.jTextFieldSelectedFile.getText().isEmpty()) {
			Dialogs.showMessageWithType(this, testi.getString("ImportLineaDaExcelFrame.nomeFileVuoto"),
					testi.getString("ImportLineaDaExcelFrame.errore"), JOptionPane.WARNING_MESSAGE);
			return;
		}
		// Only existence is checked here; the extension and content are left to the parser.
		File fileDaImportare = new File(this.jTextFieldSelectedFile.getText());
		if(!fileDaImportare.exists()) {
			Dialogs.showMessageWithType(this, testi.getString("ImportLineaDaExcelFrame.fileNonEsistente"),
					testi.getString("ImportLineaDaExcelFrame.errore"), JOptionPane.WARNING_MESSAGE);
			return;
		}
		// The importer is tied to the code type selected at the moment of the click.
		ImportLineaDaExcel importLineaDaExcel = new ImportLineaDaExcel(this.interfacciaOrario, this.tipoCodiceComboBoxModel.getSelectedItem());
		try {
			List listaStazioni = importLineaDaExcel.parsaFile(fileDaImportare);
			// The micro-station links are read from the same importer after parsaFile has run on
			// it.
			new EditorLinee(this.trenoBase, this.jTextFieldNewLineName.getText(),
					this.tipoCodiceComboBoxModel.getSelectedItem(), listaStazioni, importLineaDaExcel.getListCollegamentiMicroStazioni()).setVisible(true);
			// Disposed only on success; after an ImportLineeException the window stays open so the
			// user can correct the input.
			this.dispose();
		}
		catch (ImportLineeException e) {
			// The parser's message is inserted into the localized template, and the title comes
			// from the EditorLinee texts.
			Dialogs.showMessageWithType(this, MessageFormat.format(testi.getString("EditorLinee.erroreImportLinea"),
					e.getMessage()), testi.getString("EditorLinee.errore"),
					JOptionPane.WARNING_MESSAGE);
		}
	}

	final void jButtonChooseFileActionPerformed(java.awt.event.ActionEvent evt) {
		JFileChooser fileChooser = new JFileChooser();
		// The same map is read for the start folder and written with the new one, so later
		// choosers open where the last file was picked.
		Map<String,Object> dati = this.trenoBase.getDefaultData("ImportLineaDaExcelFrame");
		if(dati.containsKey("ImportDaExcelFolder")) {
			try{
				// Any failure reading the stored folder, such as a value that is not a String, is
				// ignored and the chooser opens in its default directory; a folder that no longer
				// exists is skipped too.
				File f = new File((String) dati.get("ImportDaExcelFolder"));
				if(f.exists()) fileChooser.setCurrentDirectory(f);
			}
			catch(Exception ex) {}
		}
			
		// Only files matching the .xlsx filter are offered.
		fileChooser.setFileFilter(new SimpleFileFilter(".xlsx"));
		fileChooser.setMultiSelectionEnabled(false);
		if(fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			this.jTextFieldSelectedFile.setText(fileChooser.getSelectedFile().getAbsolutePath());
			// The parent folder, not the file, is stored as the next starting directory.
			dati.put("ImportDaExcelFolder", fileChooser.getSelectedFile().getParent());
		}
	}

	private JButton jButtonImportLineaDaExcel;
	private JComboBox<IDatiTipoCodice> jComboBoxTypeName;
	private JLabel jLabelImportFile;
	private JLabel jLabelNewLineName;
	private JLabel jLabelTypeName;
	private JTextField jTextFieldNewLineName;
	private JTextField jTextFieldSelectedFile;
	private JButton jButtonChooseFile;
	/**
	 * Loaded in the constructor and used for every caption and message in this window.
	 */
	private ResourceBundle testi;
}
