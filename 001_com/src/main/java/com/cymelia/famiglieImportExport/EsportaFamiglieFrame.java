/*
 * Swing window that takes typed train-group names and a chosen code type, and exports the matching
 * groups to an XML file. The constructor gets the timetable data access, loads the localized texts
 * and saved settings, then builds the components. The export button turns the typed names into
 * ids, asks for a target file and passes the work to ExportFamiglieThread. That worker reports
 * back through esportazioneFallita or esportazioneCompletata. The valoriSalvati map is shared
 * across these steps: it supplies and receives the last export directory and the window placement.
 */
package com.cymelia.famiglieImportExport;

import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.editor.MainWindowController;
import com.cymelia.editor.TrainGroupsListener;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JFileChooser;
import javax.swing.LayoutStyle;

public class EsportaFamiglieFrame extends BaseFrame implements
		TrainGroupsListener, AscoltatoreDati {

	/**
	 * Timetable data access obtained from TimetableFactory with this frame passed in. It lists the
	 * code types and resolves group names into ids.
	 */
	private InterfacciaOrario dataAccess;

	private MainWindowController context;

	private ResourceBundle testi;
	/**
	 * Combo model filled with every registered code type. It must exist before initComponents
	 * runs, because initComponents installs it on jComboBoxTypeName; this is why it is created
	 * first in the constructor.
	 */
	private final TipoCodiceComboBox tipoCodiceComboBoxModel;

	/**
	 * Saved settings under the key EsportaImportaFamiglie. Export reads DefaultPath from it and
	 * writes DefaultPath back, and the window placement is restored from it and saved into it on
	 * close.
	 */
	private Map<String,Object> valoriSalvati;

	public EsportaFamiglieFrame(final MainWindowController context) {
		this.context = context;
		dataAccess = TimetableFactory.getInstance(context,this);
		testi = ResourceBundle.getBundle(
				"com.cymelia.famiglieImportExport.testi", //$NON-NLS-1$
				TrenoMain.lingua);

		// Compares the version string in the resource bundle with the program's version. On any
		// mismatch the whole process ends through System.exit(0) before the window is built.
		if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
			System.exit(0);
		}
		
		valoriSalvati = context.getDefaultData("EsportaImportaFamiglie");
		tipoCodiceComboBoxModel = new TipoCodiceComboBox(dataAccess.getConfiguration().getRegistroTipiCodice().getAll());
		// Preselects the registry's current code type, so an export with no change in the combo
		// uses that type.
		tipoCodiceComboBoxModel.setSelectedItem(dataAccess.getConfiguration().getRegistroTipiCodice().getCurrent());
		initComponents();

		// The localized texts overwrite the placeholder labels set in initComponents, so these
		// lines must come after that call.
		setTitle(testi.getString("EsportaFamiglieFrame.titolo"));
		jLabelTipoCodice.setText(testi.getString("EsportaFamiglieFrame.tipoCodice"));
		jLabelTrainGroups.setText(testi.getString("EsportaFamiglieFrame.famiglieDaEsportare"));
		jButtonEsporta.setText(testi.getString("EsportaFamiglieFrame.esporta"));

		// Placement is restored last, after pack() in initComponents has sized the window.
		WindowPlacement.restoreWindow(this, valoriSalvati);

	}

	@Override
	public void aggiornaBottoneSalva() {

	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {//GEN-BEGIN:initComponents
		jLabelTipoCodice = new javax.swing.JLabel();
		jComboBoxTypeName = new javax.swing.JComboBox<>();
		jLabelTrainGroups = new javax.swing.JLabel();
		jScrollPane1 = new javax.swing.JScrollPane();
		jTextAreaNomiFamiglie = new javax.swing.JTextArea();
		jButtonEsporta = new javax.swing.JButton();

		// With DO_NOTHING_ON_CLOSE the window closes only through formWindowClosing, which saves
		// state and then disposes.
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent evt) {
				formWindowClosing(evt);
			}
		});

		jLabelTipoCodice.setText("t name");
		jComboBoxTypeName.setModel(tipoCodiceComboBoxModel);
		jLabelTrainGroups.setText("t groups");
		jTextAreaNomiFamiglie.setColumns(20);
		jTextAreaNomiFamiglie.setRows(5);
		jScrollPane1.setViewportView(jTextAreaNomiFamiglie);

		jButtonEsporta.setText("exp");
		jButtonEsporta.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonEsportaActionPerformed(evt);
			}
		});

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addGroup(layout.createSequentialGroup()
										.addComponent(jLabelTipoCodice)
										.addGap(18, 18, 18)
										.addComponent(jComboBoxTypeName, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
								.addGroup(layout.createSequentialGroup()
										.addComponent(jLabelTrainGroups)
										.addGap(0, 0, Short.MAX_VALUE))
								.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
								.addGroup(layout.createSequentialGroup()
										.addGap(0, 0, Short.MAX_VALUE)
										.addComponent(jButtonEsporta)
										.addGap(0, 0, Short.MAX_VALUE)))
						.addContainerGap())
		);
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(jLabelTipoCodice)
								.addComponent(jComboBoxTypeName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addGap(18, 18, 18)
						.addComponent(jLabelTrainGroups)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 151, Short.MAX_VALUE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jButtonEsporta)
						.addContainerGap())
		);
		pack();
	}//GEN-END:initComponents

	/**
	 * The whole text area is passed to findIdsByNames as one string. An empty result stops here
	 * with an error dialog, before any file dialog appears.
	 */
	final void jButtonEsportaActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonEsportaActionPerformed
		Collection<Integer> collectionIdFamiglie = dataAccess.getTrainGroups().findIdsByNames(jTextAreaNomiFamiglie.getText());

		if (collectionIdFamiglie.isEmpty()) {
			Dialogs.showMessageWithType(this, testi.getString("EsportaFamiglieFrame.nessunaFamigliaSoddisfatta"),
					testi.getString("EsportaFamiglieFrame.errore"), Dialogs.ERROR_MESSAGE_TYPE);
			return;
		}

		IDatiTipoCodice tipoCodice = (IDatiTipoCodice) jComboBoxTypeName.getSelectedItem();
		// With no saved DefaultPath this is null, and JFileChooser then opens at the user's
		// default directory.
		String sPathValoriSalvati = (String) valoriSalvati.get("DefaultPath");
		JFileChooser fc = new JFileChooser(sPathValoriSalvati);
		fc.setMultiSelectionEnabled(false);
		fc.setFileFilter(new SimpleFileFilter(".xml"));
		
		if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION && fc.getSelectedFile() != null) {
			String sExportFile = fc.getSelectedFile().getAbsolutePath();
			// The check is case-sensitive: "famiglie" becomes "famiglie.xml", and "f.XML" becomes
			// "f.XML.xml".
			if(!sExportFile.endsWith(".xml")) {
				sExportFile += ".xml";
			}
			// Stores the chosen directory before the export starts, so the next dialog opens there
			// even if the export fails. execute() returns at once, and the outcome arrives later
			// through done() on the worker.
			valoriSalvati.put("DefaultPath", 
					fc.getCurrentDirectory().getAbsolutePath());

			(new ExportFamiglieThread(dataAccess,this,sExportFile,tipoCodice,collectionIdFamiglie)).execute();
		}
	}//GEN-LAST:event_jButtonEsportaActionPerformed

	final void formWindowClosing(WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
		TimetableFactory.isEditable(this);
		// Window state goes into valoriSalvati before dispose, so a later frame can restore it
		// through WindowPlacement.restoreWindow.
		WindowPlacement.saveWindowState(this, valoriSalvati);
		this.dispose();
	}//GEN-LAST:event_formWindowClosing

	/**
	 * Replaces the text area contents with the names string from the caller; the existing text is
	 * not kept.
	 */
	@Override
	public void updateTrainGroupsList(String sSelectedFamlieString) {
		jTextAreaNomiFamiglie.setText(sSelectedFamlieString);
	}

	/**
	 * Called from ExportFamiglieThread.done(). It prints the stack trace and shows the exception
	 * message as the argument of the localized errorMessage pattern.
	 */
	void esportazioneFallita(Exception ex) {
		ex.printStackTrace();
		Dialogs.showMessageWithType(this, MessageFormat.format(testi.getString("EsportaFamiglieFrame.errorMessage"),ex.getMessage()), 
				testi.getString("EsportaFamiglieFrame.errore"), Dialogs.ERROR_MESSAGE_TYPE);
	}

	/**
	 * Called from done() when the worker returned null, which means every group was written.
	 */
	void esportazioneCompletata() {
		Dialogs.showMessageWithType(this, testi.getString("EsportaFamiglieFrame.completedMessage"), 
				testi.getString("EsportaFamiglieFrame.done"), Dialogs.INFORMATION_MESSAGE_TYPE);
	}

	@Override
	public void dataRefreshed(FiltroTreni filtroAttivo) {
		// do nothing
	}


	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton jButtonEsporta;
	private javax.swing.JComboBox<IDatiTipoCodice> jComboBoxTypeName;
	private javax.swing.JLabel jLabelTipoCodice;
	private javax.swing.JLabel jLabelTrainGroups;
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JTextArea jTextAreaNomiFamiglie;
	// End of variables declaration//GEN-END:variables

}
