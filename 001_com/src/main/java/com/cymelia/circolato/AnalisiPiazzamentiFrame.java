/*
 * Window that pairs an AnalisiPiazzamentiPanel drawing with a sortable table backed by
 * RendicontazioneTableModel, both fed from the same DatiBinario map. The parameterised constructor
 * builds the table model first, lays out the components, restores the saved window placement from
 * a shared map and installs a row sorter that orders the first two columns with
 * TrainNumberComparator. Callers pass the data in through setDatiBinari, then switch the model
 * between a mapNumeri view (setTrenoSingolo) and a Map<String, Double> view (setTrenoAggregato);
 * each switch rebuilds the sorter. Closing, by the window or through close, writes the placement
 * back to the shared map and disposes the frame.
 */
package com.cymelia.circolato;

import com.cymelia.fondamentali.TrainNumberComparator;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.TableClipboardHandler;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiBinario;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.table.TableRowSorter;

public class AnalisiPiazzamentiFrame extends BaseFrame implements DocumentHandle
{
    /**
     * Created in the parameterised constructor before initComponents, because initComponents
     * installs it on the table; the setters below write its fields directly and then fire change
     * events.
     */
    private RendicontazioneTableModel rendicontazioneTableModel;
    /**
     * Replaced by a fresh sorter after every structure change, so columns 0 and 1 keep their
     * TrainNumberComparator.
     */
    private TableRowSorter<RendicontazioneTableModel> trs;
    protected AnalisiPiazzamentiPanel analisiPiazzamentiPanel;
    private JScrollPane jScrollPane1;
    private JTable jTableRendicontazione;

    public AnalisiPiazzamentiFrame()
    {
        initComponents();
    }

    @SuppressWarnings("static-access") 
	public AnalisiPiazzamentiFrame(
        final int tipoCodiceDefault, final ResourceBundle resourceBundle)
    {
    	rendicontazioneTableModel = new RendicontazioneTableModel(tipoCodiceDefault, resourceBundle);
        initComponents();
        // Ensures a placement map exists under this window's key, so restoreWindow here and
        // saveWindowState on closing both receive a non-null map; on the first opening it is
        // empty.
        if (TrenoMain.defaultData.windowStates.get("AnalisiPiazzamentiFrame") == null) 
        {
			TrenoMain.defaultData.windowStates.put("AnalisiPiazzamentiFrame", new HashMap());
		}
		WindowPlacement.restoreWindow(this, TrenoMain.defaultData.windowStates.get("AnalisiPiazzamentiFrame"));
		setTitle(resourceBundle.getString("AnalisiPiazzamentiFrame.titolo"));
		trs = new TableRowSorter<RendicontazioneTableModel>(rendicontazioneTableModel);
		// Columns 0 and 1 are ordered by TrainNumberComparator rather than the sorter's default
		// comparison.
		trs.setComparator(0, new TrainNumberComparator<>());
		trs.setComparator(1, new TrainNumberComparator<>());
		jTableRendicontazione.setRowSorter(trs);
        new TableClipboardHandler(jTableRendicontazione);
    }

    @SuppressWarnings("static-access")
	private void initComponents()
    {
    	analisiPiazzamentiPanel = new AnalisiPiazzamentiPanel();
    	jScrollPane1 = new JScrollPane();
    	jTableRendicontazione = new JTable();
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Window listeners run before the DISPOSE_ON_CLOSE handling, so the placement is saved
        // while the window is still showing.
        addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				formWindowClosing(evt);
			}
		});


        final GroupLayout analisiPiazzamentiPaneLayout = new GroupLayout(analisiPiazzamentiPanel);
        analisiPiazzamentiPanel.setLayout(analisiPiazzamentiPaneLayout);

        analisiPiazzamentiPaneLayout.setHorizontalGroup(
            analisiPiazzamentiPaneLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 460, Short.MAX_VALUE)
        );
        analisiPiazzamentiPaneLayout.setVerticalGroup(
            analisiPiazzamentiPaneLayout.createParallelGroup(Alignment.LEADING)
            .addGap(0, 379, Short.MAX_VALUE)
        );

        jScrollPane1.setBorder(BorderFactory.createEtchedBorder());
        
        jTableRendicontazione.setModel(rendicontazioneTableModel);
        jScrollPane1.setViewportView(jTableRendicontazione);

        final GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);

        // The panel stretches horizontally while the scroll pane has minimum, preferred and
        // maximum width all 303 pixels, so its width is fixed.
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(analisiPiazzamentiPanel,GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 303, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(Alignment.TRAILING)
                    .addComponent(analisiPiazzamentiPanel,GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jScrollPane1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 379, Short.MAX_VALUE))
                .addContainerGap())
        );
        pack();
    }

	/*
	 * Saves the window placement and disposes the frame
	 */
	final void formWindowClosing(final WindowEvent evt) {
	    // The event argument is never read, which is why close can pass null.
	    WindowPlacement.saveWindowState(this, TrenoMain.defaultData.windowStates.get("AnalisiPiazzamentiFrame"));
		this.dispose();
	}

    protected void setDatiBinari(final Map<Integer, DatiBinario> datiBinari)
    {
        analisiPiazzamentiPanel.setDatiBinari(datiBinari);
        // The model gets both the map and its own sorted copy of the values, while the panel keeps
        // a separate sorted copy, so clearing the panel's list leaves the model's untouched.
        rendicontazioneTableModel.datiBinari = datiBinari;
        rendicontazioneTableModel.listaDatiBinari =
            new LinkedList<DatiBinario>(datiBinari.values());

        Collections.sort(rendicontazioneTableModel.listaDatiBinari);
    }

    protected void setTrenoSingolo(final Map<Integer, Integer> mapNumeri)
    {
        // Only one of mapNumeri and mapPercentualiTrenoPerTreno is non-null at a time; each setter
        // clears the other.
        rendicontazioneTableModel.mapNumeri = mapNumeri;
        rendicontazioneTableModel.mapPercentualiTrenoPerTreno = null;
        // The structure change makes the table rebuild its columns for the new view; a new sorter
        // is then installed so the custom comparators apply to the rebuilt columns.
        rendicontazioneTableModel.fireTableDataChanged();
        rendicontazioneTableModel.fireTableStructureChanged();
		trs = new TableRowSorter<RendicontazioneTableModel>(rendicontazioneTableModel);
		trs.setComparator(0, new TrainNumberComparator<>());
		trs.setComparator(1, new TrainNumberComparator<>());
		jTableRendicontazione.setRowSorter(trs);
    }

    protected void setTrenoAggregato(
        final Map<String, Double> mapPercentualiTrenoPerTreno)
    {
        rendicontazioneTableModel.mapNumeri = null;
        rendicontazioneTableModel.mapPercentualiTrenoPerTreno =
            mapPercentualiTrenoPerTreno;
        // The keys are copied and sorted with TrainNumberComparator before the events fire, so the
        // model already holds the sorted list when the table queries it.
        rendicontazioneTableModel.numeroTreni =
            new LinkedList<String>(mapPercentualiTrenoPerTreno.keySet());
        Collections.sort(rendicontazioneTableModel.numeroTreni,
            new TrainNumberComparator());
        rendicontazioneTableModel.fireTableDataChanged();
        rendicontazioneTableModel.fireTableStructureChanged();
		trs = new TableRowSorter<RendicontazioneTableModel>(rendicontazioneTableModel);
		trs.setComparator(0, new TrainNumberComparator<>());
		trs.setComparator(1, new TrainNumberComparator<>());
		jTableRendicontazione.setRowSorter(trs);
    }

	/* 
	 * (non-Javadoc)
	 * @see com.cymelia.fondamentali.DocumentHandle#print()
	 */
	@Override
	public void print() {
	}

	/* 
	 * (non-Javadoc)
	 * @see com.cymelia.fondamentali.DocumentHandle#save()
	 */
	@Override
	public void save() {
	}

	/* 
	 * (non-Javadoc)
	 * @see com.cymelia.fondamentali.DocumentHandle#close()
	 */
	@Override
	public void close() {
		// Closing from outside goes through the same save-and-dispose path as the window's close
		// button.
		formWindowClosing(null);
	}
}
