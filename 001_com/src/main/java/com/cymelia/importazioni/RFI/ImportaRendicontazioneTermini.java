/*
 * Swing window that loads files of train data into the current scenario. The user picks files, a
 * station from a list built for one code type, and a second code type, then starts a
 * CaricaRomaTermini loader that receives the file list, this frame and an overwrite flag. The
 * constructor loads localized texts, restores the window placement and the last two code-type ids
 * from the "ImportaRendicontazioneTermini" section of TrenoMain.defaultData, and fills the combos.
 * Clicks on the file list and the open and load buttons are ignored until the current loader's
 * hasfinshed() is true. Closing or cancelling saves the window state back into that section before
 * disposing.
 */
package com.cymelia.importazioni.RFI;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.TimetableFactory;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.IDatiTipoCodice;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;

public class ImportaRendicontazioneTermini extends BaseFrame implements
		AscoltatoreDati {

	/**
	 * Builds the widgets and sets the icon only; testi, con, cf and the file list are left unset,
	 * so the handlers below need the TrenoBase constructor.
	 */
	public ImportaRendicontazioneTermini() {
		initComponents();
		setIconImage(TrenoMain.trenoNaming.getIcon());
	}

	/**
	 * Absolute paths of the chosen files, in the order they were added; lm is rebuilt from it so
	 * list index and file index match.
	 */
	private List<String> filesList;
	private DefaultListModel<String> lm;
	private DBConnector con;
	/**
	 * Station name to station id for the code type idTipoCodiceRFI; its keys fill jComboBoxRT and
	 * the load button maps the chosen name back to an id.
	 */
	private Map<String, Integer> nomiLocalitaRFI;
	/**
	 * Current loader; the constructor creates a placeholder so the hasfinshed() checks always have
	 * an object, and each load replaces it.
	 */
	private CaricaRomaTermini cf;
	private TrenoBase trenoBase;
	protected ResourceBundle testi;

	/**
	 * Kept in the same order as the items of both code-type combos, so a combo's selected index
	 * picks the matching entry here.
	 */
	private List<IDatiTipoCodice> listaDatiTipoCodice;
	private int idTipoCodiceRFI, idTipoCodiceRMTermini;
	private InterfacciaOrario interfacciaOrario;

	// GEN-BEGIN:variables
	// Variables declaration - do not modify
	private javax.swing.JButton jButtonAnnulla;
	private javax.swing.JButton jButtonGo;
	private javax.swing.JButton jButtonOpen;
	private javax.swing.JCheckBox jCheckBoxSovrascrivi;
	private javax.swing.JComboBox<String> jComboBoxRT;
	private javax.swing.JComboBox<String> jComboBoxTipoCodiceRFI;
	private javax.swing.JComboBox<String> jComboBoxTipoCodiceRomaTermini;
	private javax.swing.JList<String> jFileList;
	private javax.swing.JLabel jLabel1;
	private javax.swing.JLabel jLabelTipoCodiceRFI;
	private javax.swing.JLabel jLabelTipoCodiceRomaTermini;
	private javax.swing.JProgressBar jProgressBar;
	private javax.swing.JScrollPane jScrollPane1;

	// End of variables declaration//GEN-END:variables

	/** Crea una nuova istanza di ImportaRendicontazioneTermini */
	public ImportaRendicontazioneTermini(TrenoBase trenoBase) {

		interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);

		initComponents();

		this.trenoBase = trenoBase;

		// The program exits if the text bundle is missing or its VersioneProgramma entry differs
		// from TrenoMain.versioneProgramma.
		try {
			testi = ResourceBundle.getBundle(
					"com.cymelia.importazioni.RFI.testi", TrenoMain.lingua);

			if (!testi.getString("VersioneProgramma").equals(
					TrenoMain.versioneProgramma))
				System.exit(0);
		} catch (MissingResourceException e) {
			System.exit(0);
		}

		setTitle(testi.getString("ImportaRendicontazioneTermini.titolo"));
		jButtonAnnulla.setText(testi.getString("Generic.Annulla"));
		jButtonOpen.setText(testi
				.getString("ImportaRendicontazioneTermini.scegliFile"));
		jButtonGo.setText(testi.getString("ImportaRendicontazioneTermini.carica"));
		jProgressBar.setString(testi.getString("ImportaRendicontazioneTermini.0di0"));
		jLabelTipoCodiceRFI.setText(testi.getString("ImportaRendicontazioneTermini.rfi"));
		jLabelTipoCodiceRomaTermini.setText(testi.getString("ImportaRendicontazioneTermini.rt"));
		jCheckBoxSovrascrivi.setText(testi
				.getString("ImportaRendicontazioneTermini.sovrascrivi"));

		// Creates the settings section on first use, so the later lookups of this section when
		// opening files, loading and closing find a map.
		if (TrenoMain.defaultData.sections.get("ImportaRendicontazioneTermini") == null) {
			TrenoMain.defaultData.sections.put(
					"ImportaRendicontazioneTermini",
					new HashMap<>());
		}

		Map map = TrenoMain.defaultData.sections
				.get("ImportaRendicontazioneTermini");
		WindowPlacement.restoreWindow(this, map);

		// Values are read through toString and parseInt because the load button stores them as
		// Integer objects; a missing key gives 0.
		idTipoCodiceRFI = map.get("TipoCodiceRFI") != null ? Integer
				.parseInt(map.get("TipoCodiceRFI").toString()) : 0;
		idTipoCodiceRMTermini = map.get("TipoCodiceRMTermini") != null ? Integer
				.parseInt(map.get("TipoCodiceRMTermini").toString()) : 0;

		filesList = new ArrayList<>();
		lm = new DefaultListModel<>();
		jFileList.setModel(lm);

		// The connector and the placeholder loader are bound to the scenario open in trenoBase;
		// the placeholder uses station id 0.
		con = new DBConnector(trenoBase.trenoMain.connection,
				trenoBase.scenario.idScenario);
		cf = new CaricaRomaTermini(con, interfacciaOrario, trenoBase.scenario, 0,
				idTipoCodiceRMTermini);

		// Copied into a list so the combo items and this list share one fixed order.
		listaDatiTipoCodice = new LinkedList<>(interfacciaOrario
				.getGestoreCodici().getTipiCodice());

		// Both combos get every description in the same order; the entry whose id equals a stored
		// id is preselected in that combo.
		for (IDatiTipoCodice dt : listaDatiTipoCodice) {
			jComboBoxTipoCodiceRFI.addItem(dt.getDescrizione());
			jComboBoxTipoCodiceRomaTermini.addItem(dt.getDescrizione());
			if (dt.getID() == idTipoCodiceRFI)
				jComboBoxTipoCodiceRFI.setSelectedItem(dt.getDescrizione());
			if (dt.getID() == idTipoCodiceRMTermini)
				jComboBoxTipoCodiceRomaTermini
						.setSelectedItem(dt.getDescrizione());
		}

		// Fills the station combo for whatever RFI code type is now current.
		aggiornaElencoStazioni();
	}

	// GEN-BEGIN:initComponents
	// <editor-fold defaultstate="collapsed" desc="Generated Code">
	private void initComponents() {
		jScrollPane1 = new javax.swing.JScrollPane();
		jFileList = new javax.swing.JList<String>();
		jButtonOpen = new javax.swing.JButton();
		jButtonGo = new javax.swing.JButton();
		jProgressBar = new javax.swing.JProgressBar();
		jComboBoxTipoCodiceRFI = new javax.swing.JComboBox<String>();
		jCheckBoxSovrascrivi = new javax.swing.JCheckBox();
		jComboBoxTipoCodiceRomaTermini = new javax.swing.JComboBox<String>();
		jLabelTipoCodiceRomaTermini = new javax.swing.JLabel();
		jLabelTipoCodiceRFI = new javax.swing.JLabel();
		jLabel1 = new javax.swing.JLabel();
		jComboBoxRT = new javax.swing.JComboBox<String>();
		jButtonAnnulla = new javax.swing.JButton();

		// Closing through the title bar disposes the frame; the listener below first routes it
		// through formWindowClosing to save the window state.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent evt) {
				formWindowClosing(evt);
			}
		});

		jScrollPane1.setBorder(javax.swing.BorderFactory.createEtchedBorder());
		jFileList.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				jFileListMouseClicked(evt);
			}
		});

		jScrollPane1.setViewportView(jFileList);

		jButtonOpen.setText("Scegli file");
		jButtonOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonOpenActionPerformed(evt);
			}
		});

		jButtonGo.setText("Carica");
		jButtonGo.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonGoActionPerformed(evt);
			}
		});

		// Placeholder text; the constructor replaces it with the localized zero-of-zero text.
		jProgressBar.setString("0 di 0");
		jProgressBar.setStringPainted(true);

		jComboBoxTipoCodiceRFI.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent evt) {
				jComboBoxTipoCodiceRFIItemStateChanged(evt);
			}
		});

		jCheckBoxSovrascrivi.setText("jCheckBox1");

		jComboBoxTipoCodiceRomaTermini.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent evt) {
				jComboBoxTipoCodiceRomaTerminiItemStateChanged(evt);
			}
		});

		jLabelTipoCodiceRomaTermini.setText("TNaz");

		jLabelTipoCodiceRFI.setText("TNaz");

		jLabel1.setText("Roma Termini");

		jButtonAnnulla.setText("jButton1");
		jButtonAnnulla.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonAnnullaActionPerformed(evt);
			}
		});

		// Layout from top to bottom: file list, open and load buttons side by side, progress bar,
		// station row, RFI code-type row with the overwrite checkbox, Roma Termini code-type row,
		// and the cancel button at the right.
		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
					.addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 507, Short.MAX_VALUE)
					.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
						.addComponent(jButtonOpen, javax.swing.GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jButtonGo, javax.swing.GroupLayout.DEFAULT_SIZE, 251, Short.MAX_VALUE))
					.addComponent(jProgressBar, javax.swing.GroupLayout.DEFAULT_SIZE, 507, Short.MAX_VALUE)
					.addGroup(layout.createSequentialGroup()
						.addComponent(jLabel1, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jComboBoxRT, javax.swing.GroupLayout.PREFERRED_SIZE, 226, javax.swing.GroupLayout.PREFERRED_SIZE))
					.addGroup(layout.createSequentialGroup()
						.addComponent(jLabelTipoCodiceRFI, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jComboBoxTipoCodiceRFI, javax.swing.GroupLayout.PREFERRED_SIZE, 226, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addGap(8, 8, 8)
						.addComponent(jCheckBoxSovrascrivi, javax.swing.GroupLayout.DEFAULT_SIZE, 147, Short.MAX_VALUE))
					.addGroup(layout.createSequentialGroup()
						.addComponent(jLabelTipoCodiceRomaTermini, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jComboBoxTipoCodiceRomaTermini, javax.swing.GroupLayout.PREFERRED_SIZE, 226, javax.swing.GroupLayout.PREFERRED_SIZE))
					.addComponent(jButtonAnnulla, javax.swing.GroupLayout.Alignment.TRAILING))
				.addContainerGap())
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
					.addComponent(jButtonGo)
					.addComponent(jButtonOpen))
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jProgressBar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
					.addComponent(jLabel1)
					.addComponent(jComboBoxRT, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
					.addComponent(jLabelTipoCodiceRFI)
					.addComponent(jCheckBoxSovrascrivi)
					.addComponent(jComboBoxTipoCodiceRFI, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
					.addGroup(layout.createSequentialGroup()
						.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
							.addComponent(jLabelTipoCodiceRomaTermini)
							.addComponent(jComboBoxTipoCodiceRomaTermini, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
						.addContainerGap(26, Short.MAX_VALUE))
					.addGroup(layout.createSequentialGroup()
						.addComponent(jButtonAnnulla)
						.addContainerGap()))
			)
		);

		pack();
	}

	// </editor-fold>
	// GEN-END:initComponents

	final void jFileListMouseClicked(java.awt.event.MouseEvent evt) {// GEN-FIRST:event_jFileListMouseClicked
		// filesList was handed to the loader, so it is not edited until hasfinshed() reports true.
		if (!cf.hasfinshed())
			return;

		// rimuove file se c'è stato un double-click
		if (evt.getClickCount() == 2 && jFileList.getSelectedIndex() >= 0) {
			// The JList index is valid for filesList because aggiornaListaFiles rebuilds the model
			// from it in the same order.
			filesList.remove(jFileList.getSelectedIndex());
			aggiornaListaFiles();
		}
	}// GEN-LAST:event_jFileListMouseClicked

	final void jButtonOpenActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_jButtonOpenActionPerformed
		if (!cf.hasfinshed())
			return;
		JFileChooser fc = new JFileChooser();
		// The all-files choice stays available next to the SimpleFileFilter set below, and several
		// files can be picked at once.
		fc.setAcceptAllFileFilterUsed(true);
		fc.setDialogTitle(testi.getString("ImportaRendicontazioneTermini.apriFile"));
		fc.setMultiSelectionEnabled(true);
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setFileFilter(new SimpleFileFilter("storAscii"));

		// Reopens the folder stored as a File at the end of the previous successful choice.
		if (TrenoMain.defaultData.sections.get("ImportaRendicontazioneTermini").get("Directory") != null)
			fc.setCurrentDirectory((File) TrenoMain.defaultData.sections
					.get("ImportaRendicontazioneTermini").get("Directory"));

		// 0 is JFileChooser.APPROVE_OPTION; each chosen path is appended, so picking the same file
		// twice lists it twice.
		if (fc.showOpenDialog(this) == 0) {
			File[] fileSelezionati = fc.getSelectedFiles();
			for (int i = 0; i < fileSelezionati.length; i++)
				filesList.add(fileSelezionati[i].getAbsolutePath());
			// Remembers the parent folder of the selected file for the next dialog; the list is
			// refreshed even if the dialog was cancelled.
			TrenoMain.defaultData.sections.get("ImportaRendicontazioneTermini")
					.put("Directory", fc.getSelectedFile().getParentFile());
		}
		// aggiorna la lista
		aggiornaListaFiles();
	}// GEN-LAST:event_jButtonOpenActionPerformed

	final void jButtonGoActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_jButtonGoActionPerformed

		if (!cf.hasfinshed())
			return;

		// The bar's maximum is the file count, so with 3 files aggiornaProgressBar(3) fills it and
		// shows the completion text.
		jProgressBar.setMaximum(filesList.size());
		jProgressBar.setStringPainted(true);
		jProgressBar.setString(MessageFormat.format(testi
				.getString("ImportaRendicontazioneTermini.fileInElaborazione1"),
				filesList.size()));
		jProgressBar.setValue(0);
		// Needs a selected station in jComboBoxRT; its name is looked up in nomiLocalitaRFI,
		// filled for the RFI code type current at the last refresh.
		int idIntValue = nomiLocalitaRFI.get(jComboBoxRT.getSelectedItem()
				.toString());
		// A new loader is made for each run with the chosen station id and the Roma Termini code
		// type, then given the files, this frame for progress and the overwrite checkbox state.
		cf = new CaricaRomaTermini(con, interfacciaOrario, trenoBase.scenario,
				idIntValue, idTipoCodiceRMTermini);
		cf.imposta(filesList, this, jCheckBoxSovrascrivi.isSelected());

		Map map = TrenoMain.defaultData.sections
				.get("ImportaRendicontazioneTermini");
		// Saved here, not in the combo listeners, so the ids read back by the constructor are
		// those of the last load that was started.
		map.put("TipoCodiceRFI", new Integer(idTipoCodiceRFI));
		map.put("TipoCodiceRMTermini", new Integer(
				idTipoCodiceRMTermini));

		// Started only after imposta has given it the files and the options.
		cf.start();
	}// GEN-LAST:event_jButtonGoActionPerformed

	final void jComboBoxTipoCodiceRFIItemStateChanged(java.awt.event.ItemEvent evt) {// GEN-FIRST:event_jComboBoxTipoCodiceRFIItemStateChanged
		// Indexing works because the combo items were added in listaDatiTipoCodice order; changing
		// the RFI code type reloads the station names.
		idTipoCodiceRFI = listaDatiTipoCodice.get(
				jComboBoxTipoCodiceRFI.getSelectedIndex()).getID();
		aggiornaElencoStazioni();
	}// GEN-LAST:event_jComboBoxTipoCodiceRFIItemStateChanged

	final void jComboBoxTipoCodiceRomaTerminiItemStateChanged(java.awt.event.ItemEvent evt) {// GEN-FIRST:event_jComboBoxTipoCodiceRomaTerminiItemStateChanged
		// Only records the id; it takes effect at the next load and is saved then.
		idTipoCodiceRMTermini = listaDatiTipoCodice.get(
				jComboBoxTipoCodiceRomaTermini.getSelectedIndex()).getID();

	}// GEN-LAST:event_jComboBoxTipoCodiceRomaTerminiItemStateChanged

	final void formWindowClosing(java.awt.event.WindowEvent evt) {// GEN-FIRST:event_formWindowClosing

		// Stores position and size in the same section that the constructor restores from.
		WindowPlacement.saveWindowState(this,
				TrenoMain.defaultData.sections.get("ImportaRendicontazioneTermini"));

		TimetableFactory.isEditable(this);
		dispose();
	}// GEN-LAST:event_formWindowClosing

	final void jButtonAnnullaActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_jButtonAnnullaActionPerformed
		// Cancel takes the same path as closing the window; the event argument is not used there,
		// so null is passed.
		formWindowClosing(null);

	}// GEN-LAST:event_jButtonAnnullaActionPerformed

	/**
	 * Rebuilds the visible list from filesList so both hold the same paths in the same order.
	 */
	private void aggiornaListaFiles() {
		lm.clear();
		for (Iterator i = filesList.iterator(); i.hasNext();)
			lm.addElement((String) i.next());
	}

	/**
	 * Synchronized so calls from different threads run one at a time; this frame is passed to the
	 * loader as the second argument of imposta. For i below the file count the text reads i of n,
	 * e.g. 1 of 3; at or above it the completion text is shown and the value set to i.
	 */
	public synchronized void aggiornaProgressBar(int i) {
		if (i < filesList.size()) {
			jProgressBar
					.setString(MessageFormat.format(
							testi.getString("ImportaRendicontazioneTermini.fileInElaborazione2"), i,
							filesList.size()));
			jProgressBar.setValue(i);
		} else {
			jProgressBar.setString(testi
					.getString("ImportaRendicontazioneTermini.elaborazioneCompletata"));
			jProgressBar.setValue(i);
		}
	}

	private void aggiornaElencoStazioni() {
		// Names come from the location manager for the RFI code type currently chosen, replacing
		// the previous map.
		nomiLocalitaRFI = interfacciaOrario.getGestoreLocalita()
				.getNomiLocalita(idTipoCodiceRFI);

		LinkedList l = new LinkedList(nomiLocalitaRFI.keySet());
		// Sorted ignoring case, so "bari" and "Ancona" become "Ancona", "bari"; the combo is then
		// emptied and refilled in that order.
		Collections.sort(l, String.CASE_INSENSITIVE_ORDER);
		jComboBoxRT.removeAllItems();
		for (Iterator i = l.iterator(); i.hasNext();) {
			jComboBoxRT.addItem((String) i.next());
		}
	}

	/**
	 * Required by AscoltatoreDati; this frame does nothing on a data refresh.
	 */
	@Override
	public void dataRefreshed(FiltroTreni filter) {
	}

	/**
	 * Required by AscoltatoreDati; this frame has no save button to update.
	 */
	@Override
	public void aggiornaBottoneSalva() {
	}

}
