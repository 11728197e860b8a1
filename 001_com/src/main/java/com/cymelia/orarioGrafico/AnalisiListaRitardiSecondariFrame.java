/*
 * Shows the secondary delays recorded for one location as a sortable table, and lets the user open
 * related timetables from a right-click menu. The constructor loads the text bundle and builds the
 * table model from the map of delayed passes. It then restores the column widths and window
 * placement saved under the key AnalisiListaRitardiSecondariFrame. A right-click stores the
 * clicked row's delayed pass and delay in two fields, which the popup actions later read to open a
 * timetable window or to tell the parent layer which delay to isolate. On closing, widths and
 * placement are written back under the same key and the window unregisters from TimetableFactory.
 */
package com.cymelia.orarioGrafico;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.Pair;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.main.TrenoMain;
import com.cymelia.ritardisecondari.DateRenderer;
import com.cymelia.ritardisecondari.RitardoSecondario;
import com.cymelia.ritardisecondari.analisiFine.OrarioCircolatoTrenoFrame;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableRowSorter;

public class AnalisiListaRitardiSecondariFrame extends BaseFrame implements AscoltatoreDati, DocumentHandle{

	/**
	 * Layer that receives the isolate and show-all requests from the popup menu.
	 */
	private final LayerContenutoStoricoTracce parent;
	private final com.cymelia.editor.MainWindowController mainWindow;
	private final InterfacciaOrario dataRepository;
	private ResourceBundle testi;
	
	private final AnalisiListaRitardiSecondariTableModel tableModel;
	
	private final IDatiTipoCodice tipoCodice;
	
	/**
	 * Set by a right-click on a row and read by the popup actions; both stay null until the first
	 * right-click that hits a row.
	 */
	private TrenoPassaggioGiornata tpgConRitardo = null;
	private RitardoSecondario ritardoSecondarioSelezionato = null;
	
	private JMenuItem jMenuItemHideOther;
	private JMenuItem jMenuItemShowAll;
	private JMenuItem jMenuItemViewTrainData;
	private JMenuItem jMenuItemViewTriggerData;
	private JPopupMenu jPopupMenu;
	private JScrollPane jScrollPane1;
	private JPopupMenu.Separator jSeparator1;
	private JTable jTableListaRitardiSecondari;
	
	/** Creates new form AnalisiListaRitardiSecondariFrame */
	public AnalisiListaRitardiSecondariFrame(LayerContenutoStoricoTracce parent, com.cymelia.editor.MainWindowController mainWindow, 
											int IDLocalita, IDatiTipoCodice tipoCodice,
											Map<TrenoPassaggioGiornata, List<RitardoSecondario>> ritardi) {
		this.parent = parent;
		this.mainWindow = mainWindow;
		this.tipoCodice = tipoCodice;
		// Passing this frame registers it as a window of the repository; formWindowClosing passes
		// it to TimetableFactory.unregisterWindow on close.
		dataRepository = TimetableFactory.getInstance(mainWindow, this);
		// The program exits when the bundle is missing or when its VersioneProgramma entry differs
		// from TrenoMain.versioneProgramma.
		try {
            testi = ResourceBundle.getBundle("com.cymelia.orarioGrafico.testi", TrenoMain.lingua);
            String vp = testi.getString("VersioneProgramma");
            if(!vp.equals(TrenoMain.versioneProgramma))
                System.exit(0);
        } catch(MissingResourceException mre) {
            System.exit(0);
        }
		
		// The bundle must be loaded before this line, because the model reads its headers and cell
		// texts from it. The model must exist before initComponents, which installs it in the
		// table.
		this.tableModel = new AnalisiListaRitardiSecondariTableModel(dataRepository, mainWindow, testi, ritardi);
		initComponents();
		
		// Columns 1 and 3 are the ones the model declares as Date: the departure dates of the
		// delayed train and of the causing train.
		jTableListaRitardiSecondari.getColumnModel().getColumn(1).setCellRenderer(new DateRenderer());
		jTableListaRitardiSecondari.getColumnModel().getColumn(3).setCellRenderer(new DateRenderer());
		
		// Sorting changes only the view order, so row indices taken from the table must be
		// converted to model indices before asking the model.
		TableRowSorter sorter = new TableRowSorter(tableModel);
        jTableListaRitardiSecondari.setRowSorter(sorter);
						
		// Widths are stored by formWindowClosing as a map from column index to pixel width; when
		// the entry is absent the table keeps its layout defaults.
		Map<String, Object> defaultData = mainWindow.getDefaultData("AnalisiListaRitardiSecondariFrame");
		Map<Integer, Integer> larghezze = (Map<Integer, Integer>)defaultData.get("larghezzaColonne");
		if(larghezze != null)
			for(Map.Entry<Integer, Integer> larghezza : larghezze.entrySet())
				jTableListaRitardiSecondari.getColumnModel().getColumn(larghezza.getKey()).setPreferredWidth(larghezza.getValue());
		
		// The title fills the localized pattern with the description of the location looked up by
		// IDLocalita, rendered for the chosen code type.
		setTitle(MessageFormat.format(testi.getString("AnalisiListaRitardiSecondariFrame.titolo"), dataRepository.getRete().getLocalita().get(IDLocalita).getDescrizione(tipoCodice)));
		
		// Only these two items get fixed texts here; the two view items are relabeled on every
		// right-click with the train numbers of the clicked row.
		jMenuItemHideOther.setText(testi.getString("AnalisiListaRitardiSecondariFrame.hideOther"));
		jMenuItemShowAll.setText(testi.getString("AnalisiListaRitardiSecondariFrame.showAll"));

		WindowPlacement.restoreWindow(this, mainWindow.getDefaultData("AnalisiListaRitardiSecondariFrame"));
	}

	/**
	 * Builds the popup menu, the table inside a scroll pane, and a layout that lets the scroll
	 * pane fill the window with a container gap on each side; the placeholder item texts are
	 * replaced later.
	 */
	private void initComponents() {
        jPopupMenu = new javax.swing.JPopupMenu();
        jMenuItemViewTrainData = new javax.swing.JMenuItem();
        jMenuItemViewTriggerData = new javax.swing.JMenuItem();
        jSeparator1 = new javax.swing.JPopupMenu.Separator();
        jMenuItemHideOther = new javax.swing.JMenuItem();
        jMenuItemShowAll = new javax.swing.JMenuItem();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTableListaRitardiSecondari = new javax.swing.JTable();

        jMenuItemViewTrainData.setText("jMenuItem1");
        jMenuItemViewTrainData.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemViewTrainDataActionPerformed(evt);
            }
        });
        jPopupMenu.add(jMenuItemViewTrainData);

        jMenuItemViewTriggerData.setText("jMenuItem1");
        jMenuItemViewTriggerData.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemViewTriggerDataActionPerformed(evt);
            }
        });
        jPopupMenu.add(jMenuItemViewTriggerData);

        jPopupMenu.add(jSeparator1);

        jMenuItemHideOther.setText("jMenuItem1");
        jMenuItemHideOther.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemHideOtherActionPerformed(evt);
            }
        });
        jPopupMenu.add(jMenuItemHideOther);

        jMenuItemShowAll.setText("jMenuItem1");
        jMenuItemShowAll.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemShowAllActionPerformed(evt);
            }
        });
        jPopupMenu.add(jMenuItemShowAll);

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Closing goes through formWindowClosing so that widths and placement are saved before the
        // frame is disposed.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jTableListaRitardiSecondari.setModel(tableModel);
        jTableListaRitardiSecondari.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jTableListaRitardiSecondariMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(jTableListaRitardiSecondari);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 278, Short.MAX_VALUE)
                .addContainerGap())
        );

        pack();
    }

    /**
     * Records each column's current width by its position in the column model, which is the same
     * index the constructor uses to restore it. It then saves the placement, unregisters from the
     * repository and disposes the frame.
     */
    final void formWindowClosing(WindowEvent evt) {
		Map<Integer, Integer> widths = new HashMap<>();
		for(int col = 0; col < tableModel.getColumnCount(); col++) 
			widths.put(col, jTableListaRitardiSecondari.getColumnModel().getColumn(col).getWidth());
		mainWindow.getDefaultData("AnalisiListaRitardiSecondariFrame").put("larghezzaColonne", widths);
		
		WindowPlacement.saveWindowState(this, mainWindow.getDefaultData("AnalisiListaRitardiSecondariFrame"));
		TimetableFactory.unregisterWindow(this);
		dispose();
    }

    final void jTableListaRitardiSecondariMouseClicked(MouseEvent evt) {
		// Only the right button opens the menu; a click below the last row gives -1 and is
		// ignored.
		if(evt.getButton() == MouseEvent.BUTTON3) {
			// This is a view index; it is converted to a model index before the model lookup,
			// so the matching row is found whether or not the table is sorted.
			int row = jTableListaRitardiSecondari.rowAtPoint(evt.getPoint());
			if(row != -1) {
				Pair<TrenoPassaggioGiornata, RitardoSecondario> ritardoSecondario = tableModel.getRitardoSecondarioAtRow(jTableListaRitardiSecondari.convertRowIndexToModel(row));
				if(ritardoSecondario != null) {
					jMenuItemViewTrainData.setText(MessageFormat.format(testi.getString("AnalisiListaRitardiSecondariFrame.viewTrainData"), dataRepository.getGestoreTreni().getNumeroTreno(ritardoSecondario.getFirst().getIdTreno())));
					jMenuItemViewTriggerData.setText(MessageFormat.format(testi.getString("AnalisiListaRitardiSecondariFrame.viewTriggerData"), dataRepository.getGestoreTreni().getNumeroTreno(ritardoSecondario.getSecond().getIDTrenoSecondario())));
					// show returns at once, and the chosen item's action arrives as a later event,
					// so the selection fields below are filled before any item runs.
					jPopupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
					
					tpgConRitardo = ritardoSecondario.getFirst();
					ritardoSecondarioSelezionato = ritardoSecondario.getSecond();
				}
			}
		}
    }

    /**
     * Opens the timetable of the delayed train for its own day, using the pass stored by the last
     * right-click.
     */
    final void jMenuItemViewTrainDataActionPerformed(ActionEvent evt) {
    	OrarioCircolatoTrenoFrame orarioCircolato = new OrarioCircolatoTrenoFrame(mainWindow, tipoCodice, tpgConRitardo.getIdTreno(), tpgConRitardo.getGiornata());
    	orarioCircolato.setVisible(true);
    }

    /**
     * Opens the timetable of the train that caused the delay, with the departure day taken from
     * the delay itself rather than from the delayed pass.
     */
    final void jMenuItemViewTriggerDataActionPerformed(ActionEvent evt) {
    	OrarioCircolatoTrenoFrame orarioCircolatoSecondario = new OrarioCircolatoTrenoFrame(mainWindow, tipoCodice, ritardoSecondarioSelezionato.getIDTrenoSecondario(), ritardoSecondarioSelezionato.getGiornataPartenzaTrenoCausaRitardo());
    	orarioCircolatoSecondario.setVisible(true);
    }

    /**
     * Asks the parent layer to show only the chosen secondary delay; jMenuItemShowAll undoes this
     * through annullaSelezioneRitardoSecondario.
     */
    final void jMenuItemHideOtherActionPerformed(ActionEvent evt) {
    	parent.selezionaRitardoSecondario(ritardoSecondarioSelezionato);
    }

    final void jMenuItemShowAllActionPerformed(ActionEvent evt) {
    	parent.annullaSelezioneRitardoSecondario();
    }

	/**
	 * The document operations save, print and close do nothing for this window; closing is handled
	 * by formWindowClosing instead.
	 */
	@Override
	public void save() {
		//non previsto
	}

	@Override
	public void print() {
		//non previsto
	}

	@Override
	public void close() {
		//non previsto
	}

	/**
	 * Data refreshes are ignored, so the rows keep the delays passed to the constructor.
	 */
	@Override
	public void dataRefreshed(FiltroTreni fi) {
		//ignorato
	}

	@Override
	public void aggiornaBottoneSalva() {
		//ignorato
	}
}
