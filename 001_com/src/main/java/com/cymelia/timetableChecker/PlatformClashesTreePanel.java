/*
 * Shows platform-clash check messages as a tree grouped by key, and keeps the same messages in an
 * insertion-ordered map of entries that carry a station description and trains. It can also mirror
 * each message to a log file. addEvent is the single entry path: it writes the file line, appends
 * a TreeEntry under its key and adds the node to the tree. The button handlers and the selection
 * listener read the tree's current selection and map the selected nodes back to entries by
 * matching node text against keys or values. They then copy text to the system clipboard, ask the
 * checker to exclude stations or trains and rerun the checks through the parent panel, or
 * broadcast the selected trains. initialize must run before addEvent(String) and before localized
 * labels exist, since it loads the text bundles.
 */
package com.cymelia.timetableChecker;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.events.TrenoScheduleListener;
import com.cymelia.fondamentali.PathTree;
import com.cymelia.main.TrenoMain;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class PlatformClashesTreePanel extends javax.swing.JPanel {

    private ResourceBundle testiFondamentali;
    private ResourceBundle testiTimetableChecker;
    private String rootName;
    /**
     * Receives station and train exclusions; train-number formatting goes through the parent
     * panel's own checker instead.
     */
    private CheckData ttChecker;
    private PlatformClashesCheckerPanel parent;
    private PathTree fifoTree;
    /**
     * Optional log sink, null when no file was given or when opening or writing it failed.
     */
    private PrintStream out;
    /**
     * Keys in first-insertion order, each holding its entries in arrival order; the tree mirrors
     * this grouping, and reset clears both together.
     */
    private final Map<String, List<TreeEntry>> messaggiOrdinati = new LinkedHashMap<>();
    private JButton jButtonCopiaStazioniSuClipboard;
    private JButton jButtonCopiaTreniSuClipboard;
    private JButton jButtonCopiaTuttoSuClipboard;
    private JButton jButtonEscludiStazioniSelezionate;
    private JButton jButtonEscludiTreniSelezionati;
    private JScrollPane jScrollPane;

    public PlatformClashesTreePanel() {
        initComponents();
    }

    /**
     * rn overrides the root label, otherwise the label comes from the bundle; f names a log file
     * that replaces any earlier one, and a failed open just leaves logging off.
     */
    public void initialize(String rn, String f, PlatformClashesCheckerPanel p, CheckData ttChecker) {
        this.parent = p;
        this.ttChecker = ttChecker;
        try {
            testiFondamentali = ResourceBundle.getBundle("com.cymelia.fondamentali.testi", TrenoMain.lingua);
            testiTimetableChecker = ResourceBundle.getBundle("com.cymelia.timetableChecker.testi", TrenoMain.lingua);
            // Exits the program when the bundle's version key differs from
            // TrenoMain.versioneProgramma; a missing bundle or key also exits, through the catch
            // below.
            if (!testiFondamentali.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
                System.exit(0);
            }
            if (rn != null) {
                rootName = rn;
            } else {
                rootName = testiFondamentali.getString("FifoTree.nodoRadice");
            }
            fifoTree.setRootName(rootName);
        } catch (MissingResourceException ex) {
            System.exit(0);
        }
        if (f != null) {
            // Closing the previous stream means that re-initializing with a new file does not
            // leave the old one open.
            if (out != null) {
                out.close();
            }
            try {
                // FileOutputStream without append mode truncates an existing file, so each
                // initialize starts the log afresh.
                out = new PrintStream(new BufferedOutputStream(new FileOutputStream(f)));
            } catch (Exception fnfe) {
                out = null;
            }
        }

        // Replaces the English placeholder labels set in initComponents with localized ones.
        jButtonCopiaTuttoSuClipboard.setText(testiFondamentali.getString("ParserLog.copiaSuClipboard"));
        jButtonCopiaStazioniSuClipboard.setText(testiTimetableChecker.getString("TreeParserPanel.copiaStazioniSuClipboard"));
        jButtonCopiaTreniSuClipboard.setText(
                testiTimetableChecker.getString("TreeParserPanel.copiaTreniSuClipboard"));
        jButtonEscludiStazioniSelezionate.setText(testiTimetableChecker.getString("TreeParserPanel.escludiStazioniSelezionate"));
        jButtonEscludiTreniSelezionati.setText(testiTimetableChecker.getString("TreeParserPanel.escludiTreniSelezionati"));
    }

    @SuppressWarnings({"checkstyle:MemberName", "checkstyle:LineLength"})
    private void initComponents() {
        jScrollPane = new JScrollPane();
        fifoTree = new PathTree();
        jButtonCopiaTuttoSuClipboard = new JButton();
        jButtonCopiaStazioniSuClipboard = new JButton();
        jButtonEscludiStazioniSelezionate = new JButton();
        jButtonCopiaTreniSuClipboard = new JButton();
        jButtonEscludiTreniSelezionati = new JButton();

        fifoTree.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
            public void valueChanged(javax.swing.event.TreeSelectionEvent evt) {
                fifoTreeValueChanged(evt);
            }
        });

        jScrollPane.setViewportView(fifoTree);

        jButtonCopiaTuttoSuClipboard.setText("copy all to clipboard");
        jButtonCopiaTuttoSuClipboard.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCopiaTuttoSuClipboardActionPerformed(evt);
            }
        });

        jButtonCopiaStazioniSuClipboard.setText("copy stations");
        jButtonCopiaStazioniSuClipboard.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCopiaStazioniSuClipboardActionPerformed(evt);
            }
        });

        jButtonEscludiStazioniSelezionate.setText("exclude selected stations");
        jButtonEscludiStazioniSelezionate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonEscludiStazioniSelezionateActionPerformed(evt);
            }
        });

        jButtonCopiaTreniSuClipboard.setText("copy trains");
        jButtonCopiaTreniSuClipboard.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCopiaTreniSuClipboardActionPerformed(evt);
            }
        });

        jButtonEscludiTreniSelezionati.setText("exclude selected trains");
        jButtonEscludiTreniSelezionati.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonEscludiTreniSelezionatiActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // A stretchable gap, 51 preferred, separates the three copy buttons on the left from the
        // two exclude buttons on the right.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jScrollPane)
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(jButtonCopiaTuttoSuClipboard)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jButtonCopiaStazioniSuClipboard)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jButtonCopiaTreniSuClipboard)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 51, Short.MAX_VALUE)
                                                .addComponent(jButtonEscludiTreniSelezionati)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jButtonEscludiStazioniSelezionate)
                                        )
                                )
                                .addContainerGap()
                        )
        );
        // The scroll pane takes all extra height, 277 preferred, above a single baseline-aligned
        // row of buttons.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jScrollPane, GroupLayout.DEFAULT_SIZE, 277, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jButtonCopiaTuttoSuClipboard)
                                        .addComponent(jButtonCopiaStazioniSuClipboard)
                                        .addComponent(jButtonEscludiStazioniSelezionate)
                                        .addComponent(jButtonCopiaTreniSuClipboard)
                                        .addComponent(jButtonEscludiTreniSelezionati)
                                )
                                .addContainerGap()
                        )
        );
    }

    /**
     * Copies every message as "key/value" regardless of selection; lines within a key are joined
     * by the line separator and each key group ends with one, e.g. key A with x,y then B with z
     * gives "A/x", "A/y", "B/z", each line terminated.
     */
    final void jButtonCopiaTuttoSuClipboardActionPerformed(ActionEvent evt) {
        // Holds the map's lock while it is read, so a caller that also locks on it cannot change
        // it mid-copy.
        synchronized (messaggiOrdinati) {
            StringBuilder copiaMessaggi = new StringBuilder();
            for (List<TreeEntry> l : messaggiOrdinati.values()) {
                boolean first = true;
                for (TreeEntry entry : l) {
                    if (!first)
                        copiaMessaggi.append(System.lineSeparator());
                    copiaMessaggi.append(entry.key).append("/").append(entry.value);
                    first = false;
                }
                copiaMessaggi.append(System.lineSeparator());
            }
            StringSelection data = new StringSelection(copiaMessaggi.toString());
            // The StringSelection serves as both the contents and the clipboard owner.
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(data, data);
        }
    }

    /**
     * Copies station descriptions: the selected ones when any exist, otherwise the first entry's
     * description of each key, in key order, with nulls dropped and duplicates removed; each goes
     * on its own terminated line.
     */
    final void jButtonCopiaStazioniSuClipboardActionPerformed(ActionEvent evt) {
        synchronized (messaggiOrdinati) {
            Set<String> selectedStations = getSelectedStations();
            List<String> stationDescriptionList;
            if (selectedStations.isEmpty()) {
                stationDescriptionList = messaggiOrdinati.values().stream()
                        .filter(l -> !l.isEmpty())
                        .map(l -> l.get(0).stationDescription)
                        .filter(Objects::nonNull)
                        .distinct()
                        .collect(Collectors.toList());
            } else {
                stationDescriptionList = new ArrayList<>(selectedStations);
            }
            StringBuilder copiaStazioni = new StringBuilder();
            for (String stationDescription : stationDescriptionList) {
                boolean first = true;
                if (!first)
                    copiaStazioni.append(System.lineSeparator());
                copiaStazioni.append(stationDescription);
                first = false;
                copiaStazioni.append(System.lineSeparator());
            }

            StringSelection data = new StringSelection(copiaStazioni.toString());
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(data, data);
        }
    }

    /**
     * An empty selection is still passed to excludeStations, but the checks rerun only when at
     * least one station was selected.
     */
    final void jButtonEscludiStazioniSelezionateActionPerformed(ActionEvent evt) {
        Set<String> stations = getSelectedStations();
        ttChecker.excludeStations(stations);
        if (!stations.isEmpty())
            parent.fireRunChecks();
    }

    /**
     * Copies full train numbers, those of the selected trains if any, otherwise of every train in
     * every entry, deduplicated and sorted as strings; the selected set comes from
     * Collectors.toSet, so its order is not defined.
     */
    final void jButtonCopiaTreniSuClipboardActionPerformed(ActionEvent evt) {
        synchronized (messaggiOrdinati) {
            Set<String> selectedTrainsNumber = getSelectedTrainsNumber();
            List<String> trainNumberList;
            if (selectedTrainsNumber.isEmpty()) {

                trainNumberList =
                        messaggiOrdinati.values().stream()
                                .filter(l -> !l.isEmpty())
                                .flatMap(List::stream)
                                .flatMap(e -> e.trains.stream())
                                .filter(Objects::nonNull)
                                .map(train -> parent.ttChecker.getFullTrainNumber(train))
                                .distinct()
                                .sorted()
                                .collect(Collectors.toList());
            } else {
                trainNumberList = new ArrayList<>(selectedTrainsNumber);
            }
            StringBuilder copiaTreni = new StringBuilder();
            for (String trainNumber : trainNumberList) {
                boolean first = true;
                if (!first)
                    copiaTreni.append(System.lineSeparator());
                copiaTreni.append(trainNumber);
                first = false;
                copiaTreni.append(System.lineSeparator());
            }
            StringSelection data = new StringSelection(copiaTreni.toString());
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(data, data);
        }
    }

    /**
     * Same pattern as the station exclusion: the set is always passed on, but the rerun happens
     * only for a non-empty selection.
     */
    final void jButtonEscludiTreniSelezionatiActionPerformed(ActionEvent evt) {
        Set<TrenoRiferimento> trains = getSelectedTrains();
        ttChecker.excludeTrains(trains);
        if (! trains.isEmpty())
            parent.fireRunChecks();
    }

    /**
     * Fires on any selection change, clearing included, so listeners may receive an empty set.
     */
    final void fifoTreeValueChanged(javax.swing.event.TreeSelectionEvent evt) {
        parent.tb.trenoMain.fireEvent(TrenoScheduleListener.class, getSelectedTrains());
    }

    /**
     * For each selected path, walks up to a key node and takes the description from that key's
     * first entry; the LinkedHashSet keeps selection order and drops repeats; getSelectionPaths
     * returns null when nothing is selected.
     */
    private Set<String> getSelectedStations() {
        Set<String> returnValue = new LinkedHashSet<>();
        TreePath[] paths = fifoTree.getSelectionPaths();
        if (paths == null) {
            paths = new TreePath[]{};
        }
        for (TreePath t : paths) {
            List<TreeEntry> entries = findStationTreeEntryFromPath(t, messaggiOrdinati);
            if (!entries.isEmpty() && entries.get(0) != null) {
                returnValue.add(entries.get(0).stationDescription);
            }
        }
        return returnValue;
    }

    /**
     * Trains whose full numbers are equal collapse into one string.
     */
    private Set<String> getSelectedTrainsNumber() {
        return getSelectedTrains().stream()
                .map(t -> parent.ttChecker.getFullTrainNumber(t))
                .collect(Collectors.toSet());
    }

    /**
     * Unions the trains of every entry whose key or value equals a selected node's text, so
     * selecting a key node gathers the trains of all entries under that key, plus those of any
     * entry elsewhere whose value has that same text.
     */
    private Set<TrenoRiferimento> getSelectedTrains() {
        Set<TrenoRiferimento> returnValue = new LinkedHashSet<>();
        TreePath[] paths = fifoTree.getSelectionPaths();
        if (paths == null) {
            paths = new TreePath[]{};
        }
        for (TreePath t : paths) {
            List<TreeEntry> entries = findTrainTreeEntryFromPath(t, messaggiOrdinati);
            if (!entries.isEmpty()) {
                returnValue.addAll(entries.stream().flatMap(e -> e.trains.stream()).collect(Collectors.toList()));
            }
        }
        return returnValue;
    }

    private List<TreeEntry> findTrainTreeEntryFromPath(TreePath t, Map<String, List<TreeEntry>> map) {
        // select the entries whose value or key matches the selected node
        List<TreeEntry> returnValue = new ArrayList<>();
        // Assumes that every tree node holds a String user object; any other object would throw
        // ClassCastException.
        String descendingEntryValue = (String) ((DefaultMutableTreeNode) t.getLastPathComponent()).getUserObject();
        for (List<TreeEntry> l : map.values()) {
            for (TreeEntry entry : l) {
                if (entry.value.equals(descendingEntryValue) || entry.key.equals(descendingEntryValue)) {
                    returnValue.add(entry);
                }
            }
        }
        return returnValue;
    }

    private List<TreeEntry> findStationTreeEntryFromPath(TreePath t, Map<String, List<TreeEntry>> map) {
        // select on key; walk up the tree until a node matching a key is found, stopping below the root
        ArrayList<TreeEntry> emptyResult = new ArrayList<>();
        // Checks the selected node first, then its ancestors; for path root>K>V it checks V, then
        // K; if K is no key it stops before the root, so the root is checked only when it is
        // itself the selection.
        do {
            String nodeEntry = (String) ((DefaultMutableTreeNode) t.getLastPathComponent()).getUserObject();
            if (map.containsKey(nodeEntry)) {
                return map.get(nodeEntry);
            }
            t = t.getParentPath();
        } while (t != null && t.getParentPath() != null);
        return emptyResult;
    }

    /**
     * Uses the bundle's generic key, so it needs initialize to have run first.
     */
    public void addEvent(String v) {
        addEvent(testiFondamentali.getString("TreeParserLog.generico"), v, null, null, false);
    }

    public void addEvent(String k, String v) {
        addEvent(k, v, null, null, false);
    }

    public void addEvent(String k, String v, String o, List<TrenoRiferimento> trains) {
        addEvent(k, v, o, trains, false);
    }

    public void addEvent(String k, String v, boolean mustPrefixCurrentTime) {
        addEvent(k, v, null, null, mustPrefixCurrentTime);
    }

    /**
     * Writes and flushes "k/v" per event, and on any write exception closes the stream and turns
     * logging off; it then appends the entry, creating the key's list on first use, and adds the
     * tree node; o becomes the station description.
     */
    public void addEvent(String k, String v, String o, List<TrenoRiferimento> trains, boolean mustPrefixCurrentTime) {
        if (out!=null) {
            try {
                out.println(k+"/"+v);
                out.flush();
            } catch (Exception ex) {
                out.close();
                out=null;
            }
        }
        if (!messaggiOrdinati.containsKey(k))
            messaggiOrdinati.put(k, new ArrayList<>());
        TreeEntry t = new TreeEntry(k, v, o, trains);
        messaggiOrdinati.get(k).add(t);
        fifoTree.addNode(k, v);
    }

    /**
     * Leaves the log file open and the root name unchanged.
     */
    public void reset() {
        messaggiOrdinati.clear();
        fifoTree.removeAllNodes();
    }

    public void updateRootName(String t) {
        fifoTree.setRootName(t);
    }

    /**
     * One message: key is the grouping node, value is the child node's text, and trains are what
     * selection and exclusion act on.
     */
    class TreeEntry {
        String key;
        String value;
        String stationDescription;
        List<TrenoRiferimento> trains;

        /**
         * The raw List parameter is stored as-is; the list is not copied, and a null trains list
         * is stored as an empty list.
         */
        TreeEntry(String key, String value, String stationDescription, List trains) {
            this.key = key;
            this.value = value;
            this.stationDescription = stationDescription;
            this.trains = trains != null ? trains : new ArrayList<>();
        }
    }

}
