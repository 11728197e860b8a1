/*
 * Lets the user pick stations, under a chosen code type, into an ordered path, and enter trains or
 * families as text in two tabs. openEditor resolves that text through the data store and reads
 * each element's station sequence. addRanges then records every place where the path appears as a
 * contiguous run, with one ElementGroup per train or family. The path is kept twice, as station
 * ids in path and as names in pathModel, and the add and remove methods change both together. A
 * data refresh rebuilds the station list but leaves the path as built.
 */
package com.cymelia.bulkedit;

import com.cymelia.bulkreroute2.ElementGroup;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.TrenoBase;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

/**
 * First window of the bulk edit: the user builds a path of consecutive stations and lists the
 * trains or the train families to edit. Every run of a listed train or family through the whole
 * path becomes a range, and the train or family bulk editor opens on those ranges.
 */
public class PathSelectionFrame extends BaseFrame implements AscoltatoreDati {

    private final TrenoBase trenoBase;
    private final InterfacciaOrario dataStore;
    private final ResourceBundle testi;
    private final TipoCodiceComboBox tipoCodiceModel;
    /**
     * Maps names to ids for the current code type. The case-insensitive order makes names that
     * differ only in case a single key, which ends up holding the last station put; the sorted
     * keys also set the list order.
     */
    private final Map<String, Integer> stationIds = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    /**
     * Station ids in the order they were added; always the same length as pathModel, index for
     * index.
     */
    private final List<Integer> path = new ArrayList<>();
    private final DefaultListModel<String> stationModel = new DefaultListModel<>();
    private final DefaultListModel<String> pathModel = new DefaultListModel<>();
    private final JList<String> stationList = new JList<>(stationModel);
    /**
     * Free text that the train store turns into train references; 5 rows by 20 columns is only the
     * starting size.
     */
    private final JTextArea trainsText = new JTextArea(5, 20);
    private final JTextArea groupsText = new JTextArea(5, 20);
    /**
     * Tab 0 holds trains and tab 1 families; openEditor tests for index 0 to choose between them.
     */
    private final JTabbedPane tabs = new JTabbedPane();

    public PathSelectionFrame(TrenoBase trenoBase) {
        this.trenoBase = trenoBase;
        // Passes this frame, which implements AscoltatoreDati, along with the base; dataRefreshed
        // below reloads the station list.
        this.dataStore = TimetableFactory.getInstance(trenoBase, this);
        this.testi = ResourceBundle.getBundle("com.cymelia.base.orario.bulkedit.testi", TrenoMain.lingua);
        tipoCodiceModel = new TipoCodiceComboBox(dataStore.getAnagrafica().getTipiCodice());
        JComboBox<?> tipoCodice = new JComboBox<>(tipoCodiceModel);
        // Changing the code type only re-lists the stations; the path built so far keeps its ids
        // and still shows names from the earlier type.
        tipoCodice.addActionListener(e -> refreshStations());

        JButton add = new JButton(testi.getString("PathSelection.aggiungi"));
        add.addActionListener(e -> addStation());
        JButton remove = new JButton(testi.getString("PathSelection.rimuoviUltima"));
        remove.addActionListener(e -> removeLastStation());
        JButton edit = new JButton(testi.getString("PathSelection.modifica"));
        edit.addActionListener(e -> openEditor());

        JPanel stations = new JPanel(new BorderLayout());
        stations.add(tipoCodice, BorderLayout.NORTH);
        stations.add(new JScrollPane(stationList), BorderLayout.CENTER);
        stations.add(add, BorderLayout.SOUTH);
        JPanel pathPanel = new JPanel(new BorderLayout());
        pathPanel.add(new JScrollPane(new JList<>(pathModel)), BorderLayout.CENTER);
        pathPanel.add(remove, BorderLayout.SOUTH);
        tabs.addTab(testi.getString("PathSelection.treni"), new JScrollPane(trainsText));
        tabs.addTab(testi.getString("PathSelection.famiglie"), new JScrollPane(groupsText));
        JPanel right = new JPanel(new GridLayout(2, 1));
        right.add(pathPanel);
        right.add(tabs);
        getContentPane().add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, stations, right), BorderLayout.CENTER);
        getContentPane().add(edit, BorderLayout.SOUTH);
        setTitle(testi.getString("PathSelection.titolo"));
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // Fills the list before pack, so the frame is sized to its first content.
        refreshStations();
        pack();
        setLocationRelativeTo(null);
    }

    /**
     * Lists the stations that have a description for the chosen code type, by name.
     */
    private void refreshStations() {
        stationIds.clear();
        int idTipoCodice = tipoCodiceModel.getSelectedId();
        for (DatiLocalita l : dataStore.getNetwork().getStations().values()) {
            // Stations without a description for this code type are left out, so they cannot be
            // added to the path under it.
            String descrizione = l.mappaDescrizioni.get(idTipoCodice);
            if (descrizione != null)
                stationIds.put(descrizione, l.idLocalita);
        }
        // The model is rebuilt only after the map is complete, in the map's sorted key order.
        stationModel.clear();
        for (String s : stationIds.keySet())
            stationModel.addElement(s);
    }

    private void addStation() {
        // With nothing selected there is nothing to add. The same station can be added again, so a
        // path may repeat a station.
        String selected = stationList.getSelectedValue();
        if (selected == null)
            return;
        // Id and name are appended together, which keeps path and pathModel aligned.
        path.add(stationIds.get(selected));
        pathModel.addElement(selected);
    }

    private void removeLastStation() {
        if (path.isEmpty())
            return;
        // Removes the last entry from both lists, keeping them the same length.
        path.remove(path.size() - 1);
        pathModel.remove(pathModel.size() - 1);
    }

    /**
     * Opens the train editor for the trains tab, the family editor for the families tab.
     */
    private void openEditor() {
        // A path of one station has no run between two stations to edit, so at least two are
        // required.
        if (path.size() < 2) {
            Dialogs.showMessageWithType(this, testi.getString("PathSelection.percorsoTroppoCorto"), testi.getString("PathSelection.errore"), Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }
        // The linked map keeps groups in the order of their first match, and the editor receives
        // them in that order; the key is the train reference or the family id.
        Map<Object, ElementGroup> groups = new LinkedHashMap<>();
        if (tabs.getSelectedIndex() == 0) {
            // For each train named in the text, builds the ordered list of station ids along its
            // path.
            for (TrenoRiferimento t : dataStore.getTrains().getIDTrenoDaNumeroGlobMultiplo(trainsText.getText())) {
                List<Integer> stations = new ArrayList<>();
                for (DatiPercorsoLocalita loc : dataStore.getTrains().getPath(t))
                    stations.add(loc.idLocalita);
                addRanges(groups, t, null, stations);
            }
        } else {
            // For each family named in the text, builds the ordered list of station ids along its
            // route.
            for (Integer f : dataStore.getFamiglie().getIDFamiglieDaNomi(groupsText.getText())) {
                List<Integer> stations = new ArrayList<>();
                for (DatiFamigliaPercorsoLocalita loc : dataStore.getFamiglie().getPercorso(f))
                    stations.add(loc.idLocalita);
                addRanges(groups, null, f, stations);
            }
        }
        // Empty when the text named nothing or when no named element passes through the whole path
        // in order.
        if (groups.isEmpty()) {
            Dialogs.showMessageWithType(this, testi.getString("PathSelection.nessunTreno"), testi.getString("PathSelection.errore"), Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }
        Collection<ElementGroup> found = groups.values();
        // Reads the tab again: the train tab opens BulkEditorWindow and the other tab opens
        // FamigliaBulkEditor, each with the current code type and the groups found.
        if (tabs.getSelectedIndex() == 0)
            new BulkEditorWindow(trenoBase, tipoCodiceModel.getSelectedItem(), found).setVisible(true);
        else
            new FamigliaBulkEditor(trenoBase, tipoCodiceModel.getSelectedItem(), found).setVisible(true);
    }

    /**
     * Adds a range, in 1-based passages, for each run of the path's stations in a row; a run ends
     * where it matched, so the next one starts after it.
     */
    private void addRanges(Map<Object, ElementGroup> groups, TrenoRiferimento train, Integer family, List<Integer> stations) {
        // Slides a window the length of the path over the stations; with a 3-station path and 5
        // stations, start runs from 0 to 2.
        for (int start = 0; start + path.size() <= stations.size(); start++) {
            // List equality compares the Integer ids one by one, so a match needs the exact
            // stations in the exact order.
            if (!stations.subList(start, start + path.size()).equals(path))
                continue;
            // Each call passes exactly one of train and family, so the key is whichever one is
            // non-null.
            Object key = train != null ? train : family;
            ElementGroup group = groups.get(key);
            if (group == null) {
                group = new ElementGroup();
                group.setIdTreno(train);
                group.setIdFamiglia(family);
                groups.put(key, group);
            }
            // The range is 1-based and inclusive: a match at index 2 of a 3-station path gives
            // passages 3 to 5.
            group.addRange(start + 1, start + path.size());
            // Skips past the match, and the loop's own increment starts the next window right
            // after it. Path A,B over A,B,A,B gives ranges 1–2 and 3–4; path A,B,A over A,B,A,B,A
            // matches only at 1–3, because the overlapping run at 3–5 is never tried.
            start += path.size() - 1;
        }
    }

    /**
     * Rebuilds the station list from the refreshed store; the path keeps the ids it already holds.
     */
    @Override
    public void dataRefreshed(FiltroTreni dati) {
        refreshStations();
    }

    /**
     * Left empty because this frame shows no save button to update.
     */
    @Override
    public void aggiornaBottoneSalva() {
    }
}
