/*
 * Shows the scenario's type codes in a sortable table with a clipboard handler, deletes selected
 * codes after a confirmation and saves when the scenario is editable. The TrenoBase constructor
 * gets an InterfacciaOrario from TimetableFactory, loads and version-checks its resource bundle,
 * lays out the components and then builds the real table model in refreshTable. Data change
 * notifications always refresh the save button and rebuild the table only when shared data
 * changed. Window closing and the DocumentHandle close both go through close(), which saves the
 * placement, releases the interface and disposes.
 */
package com.cymelia.editor;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.SaveFeedback;
import com.cymelia.database.TimetableFactory;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.TableClipboardHandler;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.HashSet;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;
import javax.swing.table.TableRowSorter;

public class TipoCodiceWindow extends BaseFrame implements AscoltatoreDati, DocumentHandle
{
	private InterfacciaOrario	interfacciaOrario;
	private TrenoBase			trenoBase;
	private ResourceBundle		testi;
	private TypeCodeTableModel	tableModel;

	private javax.swing.JButton	jButtonElimina;
	private javax.swing.JButton	jButtonSalva;
	private javax.swing.JScrollPane	jScrollPane1;
	private javax.swing.JTable	jTable;

	/**
	 * Only builds the components and sets the icon; interfacciaOrario, trenoBase and testi stay
	 * unset, and the table keeps the placeholder model.
	 */
	public TipoCodiceWindow()
	{
		initComponents();

		setIconImage(TrenoMain.trenoNaming.getIcon());
	}

	public TipoCodiceWindow( TrenoBase tNaming ) // constructor
	{
		interfacciaOrario = TimetableFactory.getInstance(tNaming, this);
		trenoBase = tNaming;

		try
		{
			// The bundle is loaded here for TrenoMain.lingua; the program exits with status 0 if
			// it is missing or its VersioneProgramma differs from TrenoMain.versioneProgramma.
			testi = ResourceBundle.getBundle("com.cymelia.base.testi", TrenoMain.lingua);
			if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma))
				System.exit(0);
		}
		catch (MissingResourceException e)
		{
			System.exit(0);
		}

		initComponents();
		setTitle(testi.getString("TipiCodice.titolo"));
		aggiornaBottoneSalva(interfacciaOrario, jButtonSalva);
		jButtonSalva.setText(testi.getString("Generic.salva"));
		jButtonElimina.setText(tNaming.bundle.getString("Generic.cancella"));

		// Placement uses the "TipiCodice" catalog data, the same key close() writes back.
		WindowPlacement.restoreWindow(this, tNaming.getCatalogData("TipiCodice"));

		// Must run before the sorter is built, because tableModel is first created inside
		// refreshTable.
		refreshTable();
		TableRowSorter<TypeCodeTableModel> sorter = new TableRowSorter<TypeCodeTableModel>(tableModel);
		jTable.setRowSorter(sorter);
		// Attaches a clipboard handler to jTable; the instance is not kept in a field.
		new TableClipboardHandler(jTable);
	}

	void refreshTable()
	{
		// The first call creates the model, which needs testi and interfacciaOrario, so it must
		// follow their setup; later calls only fire a full data change.
		if (tableModel == null)
		{
			tableModel = new TypeCodeTableModel(testi, interfacciaOrario, this);
			jTable.setModel(tableModel);
		}

		tableModel.fireTableDataChanged();
		jTable.setModel(tableModel);
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	@SuppressWarnings("unchecked")
	private void initComponents()
	{
		jScrollPane1 = new javax.swing.JScrollPane();
		jTable = new javax.swing.JTable();
		jButtonSalva = new javax.swing.JButton();
		jButtonElimina = new javax.swing.JButton();

		// The window disposes itself on close, and the listener added next also runs close(),
		// which saves placement and releases the interface.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
		this.addWindowListener(new TipoCodiceWindowCloseListener( this ) );
		jScrollPane1.setBorder(javax.swing.BorderFactory.createEtchedBorder());

		// Placeholder model with four empty rows, replaced when refreshTable installs the
		// TypeCodeTableModel.
		jTable.setModel(new javax.swing.table.DefaultTableModel(new Object[][]
		{
			{ null, null, null, null },
			{ null, null, null, null },
			{ null, null, null, null },
			{ null, null, null, null }
		},
			new String[]
			{ "Title 1", "Title 2", "Title 3", "Title 4" }) );
		jScrollPane1.setViewportView(jTable);
		jButtonSalva.setText("jButton1");
		jButtonSalva.addActionListener(new TipoCodiceSaveListener( this ));
		jButtonElimina.setText("jButton1");
		jButtonElimina.addActionListener(new TipoCodiceDeleteListener( this ));
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(
					layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jScrollPane1,
							GroupLayout.DEFAULT_SIZE, 591, Short.MAX_VALUE).addGroup(layout.createSequentialGroup().addComponent(jButtonSalva).addPreferredGap(
									LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(jButtonElimina))).addContainerGap()));

		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING,
				layout.createSequentialGroup().addContainerGap().addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 323, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(
						layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonSalva).addComponent(jButtonElimina)).addContainerGap()));

		pack();
	}

	void onSaveClicked( ActionEvent e )
	{
		// When the scenario is not editable the click does nothing and shows no message.
		if (interfacciaOrario.getScenario().editabile)
			SaveFeedback.showSaveResult(interfacciaOrario, this);
	}

	void onWindowClosing( WindowEvent e )
	{
		close();
	}

	final void onDeleteClicked( ActionEvent e )
	{
		int n = Dialogs.askChoiceWithOptions(this, testi.getString("TipiCodice.confermaCancellazione"), "", Dialogs.YES_NO_OPTION_TYPE, Dialogs.QUESTION_MESSAGE_TYPE);
		// Only a YES answer to the confirmation proceeds; any other result leaves the codes
		// unchanged.
		if (n == Dialogs.YES_RESULT)
		{
			int rows[] = jTable.getSelectedRows();
			// Codes are collected first and removed afterwards, so a removal can't shift the model
			// indexes of rows not yet read; the set also drops duplicates and null results of
			// getCodeAt.
			HashSet<IDatiTipoCodice> h = new HashSet<IDatiTipoCodice>();
			for (int i = 0; i < rows.length; i++)
			{
				// Each selected view row is converted to a model row in place, since the sorter
				// can reorder the view.
				rows[i] = jTable.convertRowIndexToModel(rows[i]);
				IDatiTipoCodice v = tableModel.getCodeAt(rows[i]);
				if (v != null)
					h.add(v);
			}
			for (IDatiTipoCodice idt : h)
				tableModel.removeCode(idt);
		}
	}

	@Override
    public void dataRefreshed( FiltroTreni filtro )
	{
		aggiornaBottoneSalva(interfacciaOrario, jButtonSalva);
		// The table is rebuilt only when shared data changed; the save button is updated every
		// time.
		if (filtro.datiComuniModificati)
			refreshTable();
	}

	@Override
    public void aggiornaBottoneSalva()
	{
		aggiornaBottoneSalva(interfacciaOrario, jButtonSalva);
	}

	@Override
	public void print()
	{
	}

	@Override
	public void save()
	{
		// DocumentHandle saves go through onSaveClicked with a null event, so the same editability
		// check applies.
		onSaveClicked((ActionEvent) null);
	}

	@Override
	public void close()
	{
		// Shared by window closing and DocumentHandle close; the placement is saved before the
		// interface is released and the frame disposed.
		WindowPlacement.saveWindowState(this, trenoBase.getCatalogData("TipiCodice"));
		TimetableFactory.release(this);
		dispose();
	}
}
