/*
 * Shows clash messages in two trees, the top one for entries added as single-track and the bottom
 * one for all others. Each message is also kept as a TreeEntry in an insertion-ordered map keyed
 * by its message key, so that a tree selection can be traced back to stations and trains.
 * initialize must run before addEvent or any button, because it loads the bundles that the labels
 * and the one-argument addEvent read. The button handlers lock both maps and then either copy
 * stations, trains or all messages to the system clipboard, or pass the selected stations or
 * trains to the CheckData for exclusion and have the parent panel rerun the checks. A selection
 * change in either tree broadcasts the trains currently selected to TrenoScheduleListener
 * listeners.
 */
package com.cymelia.timetableChecker;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.events.TrenoScheduleListener;
import com.cymelia.main.TrenoMain;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class  SingleTrackClashesTreePanel extends  javax.swing.JPanel {
    private ResourceBundle testiFondamentali;
    private ResourceBundle testiTimetableChecker;
    /**
     * Single-track entries grouped under their raw key. LinkedHashMap keeps keys in
     * first-insertion order, and the copy-all and station lists follow that order.
     */
    private final Map<String, List<TreeEntry>> messaggiOrdinatiSingleTrack = new LinkedHashMap<>();
    /**
     * Same grouping for entries added with singleTrack false, which includes every addEvent
     * overload that lacks the flag.
     */
    private final Map<String, List<TreeEntry>> messaggiOrdinatiDoubleTrack = new LinkedHashMap<>();
    
    /*
     * la lista lockingOrder è usata per definire l'ordine di lock sulle strutture
     * dati che contengono i messaggi, in modo da prevenire una possibile deadlock.
     */
    private final List<Map> lockingOrder = Arrays.asList(messaggiOrdinatiSingleTrack, messaggiOrdinatiDoubleTrack);
    
    /**
     * Root labels for the two trees. A null argument to initialize falls back to the generic root
     * label from the bundle, so both trees can end up with the same label.
     */
    private String rootNameSingleTrack;
    private String rootNameDoubleTrack;
    /**
     * Receives the station and train exclusions requested by the exclude buttons.
     */
    private CheckData ttChecker;
    /**
     * Owning panel; it supplies fireRunChecks, the ttChecker used to format full train numbers,
     * and the event dispatcher reached through tb.trenoMain.
     */
    private SingleTrackClashesCheckerPanel parent;
    
    /** Creates new form SingleTrackClashesTreePanel */
    public SingleTrackClashesTreePanel() {
        initComponents();
    }

    /**
     * Links this panel to its parent and checker, loads both bundles for TrenoMain.lingua, and
     * labels the trees and buttons. It must be called before addEvent or any button handler runs.
     */
    public void initialize( String rootName1, String rootName2, SingleTrackClashesCheckerPanel p, CheckData c ) {
        parent = p;
        ttChecker = c;
        
        try {
            
            testiFondamentali = ResourceBundle.getBundle("com.cymelia.fondamentali.testi", TrenoMain.lingua);
            testiTimetableChecker = ResourceBundle.getBundle("com.cymelia.timetableChecker.testi", TrenoMain.lingua);

            // controllo stringa versione programma
            if ( !testiFondamentali.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma) ) {
                // If the bundle's VersioneProgramma text differs from the running program's
                // version string, the whole JVM ends with status 0.
                System.exit(0);
            }
            if ( rootName1 != null )
                rootNameSingleTrack = rootName1;
            else
                rootNameSingleTrack = testiFondamentali.getString("FifoTree.nodoRadice");

            if ( rootName2 != null )
                rootNameDoubleTrack = rootName2;
            else
                rootNameDoubleTrack = testiFondamentali.getString("FifoTree.nodoRadice");
                
            fifoTreeSingleTrack.setRootName(rootNameSingleTrack);
            fifoTreeDoubleTrack.setRootName(rootNameDoubleTrack);
                
        } catch (MissingResourceException e) {
            // A key missing inside this try, including the root-label fallbacks, also ends the
            // JVM. A key missing in the label block below throws MissingResourceException instead,
            // because that block is outside the try.
            System.exit(0);
        }

        // Replaces the English placeholder labels set in initComponents with the localized texts.
        jButtonCopiaTuttoSuClipboard.setText( testiFondamentali.getString("ParserLog.copiaSuClipboard") );
        // TreeParserPanel
        jButtonCopiaStazioniSuClipboard.setText( testiTimetableChecker.getString("TreeParserPanel.copiaStazioniSuClipboard") );
        jButtonCopiaTreniSuClipboard.setText( testiTimetableChecker.getString("TreeParserPanel.copiaTreniSuClipboard") );
        jButtonEscludiStazioniSelezionate.setText( testiTimetableChecker.getString("TreeParserPanel.escludiCoppiaDiStazioniSelezionate") );
        jButtonEscludiTreniSelezionati.setText( testiTimetableChecker.getString("TreeParserPanel.escludiTreniSelezionati") );
    }
    
    /**
     * Toggles only the two exclude buttons, which are the ones that rerun the checks; the copy
     * buttons stay usable.
     */
    public void setEnabledCalculateButtons(boolean enabled) {
        jButtonEscludiStazioniSelezionate.setEnabled(enabled);
        jButtonEscludiTreniSelezionati.setEnabled(enabled);
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {//GEN-BEGIN:initComponents
        jButtonCopiaTuttoSuClipboard = new javax.swing.JButton();
        jButtonCopiaStazioniSuClipboard = new javax.swing.JButton();
        jButtonEscludiStazioniSelezionate = new javax.swing.JButton();
        jButtonCopiaTreniSuClipboard = new javax.swing.JButton();
        jSplitPane1 = new javax.swing.JSplitPane();
        jScrollPane1 = new javax.swing.JScrollPane();
        fifoTreeDoubleTrack = new com.cymelia.fondamentali.PathTree();
        jScrollPane = new javax.swing.JScrollPane();
        fifoTreeSingleTrack = new com.cymelia.fondamentali.PathTree();
        jButtonEscludiTreniSelezionati = new javax.swing.JButton();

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

        // For a vertical split, the left component is the top pane, so the single-track tree sits
        // above the double-track tree. A resize weight of 0.5 shares any extra height equally
        // between them.
        jSplitPane1.setDividerLocation(175);
        jSplitPane1.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
        jSplitPane1.setResizeWeight(0.5);
        fifoTreeDoubleTrack.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
            public void valueChanged(javax.swing.event.TreeSelectionEvent evt) {
                fifoTreeDoubleTrackValueChanged(evt);
            }
        });

        jScrollPane1.setViewportView(fifoTreeDoubleTrack);

        jSplitPane1.setBottomComponent(jScrollPane1);

        fifoTreeSingleTrack.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
            public void valueChanged(javax.swing.event.TreeSelectionEvent evt) {
                fifoTreeSingleTrackValueChanged(evt);
            }
        });

        jScrollPane.setViewportView(fifoTreeSingleTrack);

        jSplitPane1.setLeftComponent(jScrollPane);

        jButtonEscludiTreniSelezionati.setText("exclude selected trains");
        jButtonEscludiTreniSelezionati.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonEscludiTreniSelezionatiActionPerformed(evt);
            }
        });

        // Both trees fill the full width above a single button row, with the copy buttons on the
        // left, a stretchable gap, and the exclude buttons on the right.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jSplitPane1, javax.swing.GroupLayout.Alignment.TRAILING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jButtonCopiaTuttoSuClipboard)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonCopiaStazioniSuClipboard)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonCopiaTreniSuClipboard)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 22, Short.MAX_VALUE)
                .addComponent(jButtonEscludiTreniSelezionati)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonEscludiStazioniSelezionate)
                .addContainerGap())
        );

        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jSplitPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 341, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonCopiaTuttoSuClipboard)
                    .addComponent(jButtonCopiaStazioniSuClipboard)
                    .addComponent(jButtonEscludiStazioniSelezionate)
                    .addComponent(jButtonCopiaTreniSuClipboard)
                    .addComponent(jButtonEscludiTreniSelezionati))
                .addContainerGap())
        );
    }//GEN-END:initComponents

    /**
     * Copies every message as key/value lines, single-track groups first, each group in
     * key-insertion order and closed by a line break. For example, group X holding values a and b
     * gives X/a and X/b on separate lines.
     */
    final void jButtonCopiaTuttoSuClipboardActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCopiaTuttoSuClipboardActionPerformed
        // Uses the same lock order as every handler here: the single-track map first, then the
        // double-track map.
        synchronized( lockingOrder.get(0) ) {
            synchronized( lockingOrder.get(1) ) {
                StringBuilder sb = new StringBuilder();
                
                // Joins the groups of both maps into one sequence to walk. The new list holds the
                // maps' own group lists, not copies of them.
                Collection<List<TreeEntry>> entries = new ArrayList<>(messaggiOrdinatiSingleTrack.values());
                entries.addAll(messaggiOrdinatiDoubleTrack.values());

                for (List<TreeEntry> ent2 : entries) {
                    boolean first = true;
                    for (TreeEntry ent1 : ent2) {
                        // Lines inside a group are separated, and one more separator follows the
                        // group's last line.
                        if (!first) sb.append( System.lineSeparator() );
                        sb.append(ent1.key).append("/").append(ent1.value);
                        first = false;
                    }
                    sb.append( System.lineSeparator() );
                }
                // The StringSelection is passed as its own clipboard owner.
                StringSelection contents = new StringSelection( sb.toString() );
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents( contents, contents );
            }
        }
    }//GEN-LAST:event_jButtonCopiaTuttoSuClipboardActionPerformed

    /**
     * Copies station descriptions, one per line: those of the selected nodes if any are selected,
     * otherwise one per group.
     */
    final void jButtonCopiaStazioniSuClipboardActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCopiaStazioniSuClipboardActionPerformed
        synchronized( lockingOrder.get(0) ) {
            synchronized( lockingOrder.get(1) ) {
                List<String> selectedStations;
                Collection<List<TreeEntry>> entriesList = new ArrayList<>(messaggiOrdinatiSingleTrack.values());
                entriesList.addAll(messaggiOrdinatiDoubleTrack.values());
                
                Set<String> selectedStationsSet = getSelectedStations();
                if (!selectedStationsSet.isEmpty()) {
                    selectedStations = new ArrayList<>(selectedStationsSet);
                } else {
                    // Only the station of each non-empty group's first entry is read. Null
                    // descriptions are dropped, and a repeated station is kept once, at its first
                    // position.
                    selectedStations = entriesList.stream()
                            .filter( (entries) -> !entries.isEmpty() )
                            .map( (entries) -> entries.get(0) )
                            .map( (te) -> te.stationDescription )
                            .filter( (station) -> station != null )
                            .distinct()
                            .collect( Collectors.toList() );
                }
                
                // create output
                StringBuilder sb = new StringBuilder();
                // Every station, the last one included, is followed by a line separator.
                for (String station : selectedStations) {
                    boolean first = true;
                    if (!first) sb.append( System.lineSeparator() );
                    sb.append(station);
                    first = false;
                    sb.append( System.lineSeparator() );
                }
                StringSelection contents = new StringSelection( sb.toString() );
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents( contents, contents );
            }
        }
    }//GEN-LAST:event_jButtonCopiaStazioniSuClipboardActionPerformed

    /**
     * Excludes the stations of the nodes selected in both trees. excludeStations receives the set
     * even when it is empty, but the checks rerun only when something was selected.
     */
    final void jButtonEscludiStazioniSelezionateActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonEscludiStazioniSelezionateActionPerformed
        synchronized( lockingOrder.get(0) ) {
            synchronized( lockingOrder.get(1) ) {
                Set<String> selectedStationsSet = getSelectedStations();
                ttChecker.excludeStations(selectedStationsSet);
                if (!selectedStationsSet.isEmpty()) {
                    parent.fireRunChecks();
                }
            } // synchronized lockingOrder.get(1)
        } // synchronized lockingOrder.get(0)
    }//GEN-LAST:event_jButtonEscludiStazioniSelezionateActionPerformed

    /**
     * Copies full train numbers produced by the checker, one per line. When trains are selected,
     * the numbers come from a set built by getSelectedTrainsNumber, so their order is not defined.
     */
    final void jButtonCopiaTreniSuClipboardActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCopiaTreniSuClipboardActionPerformed
        synchronized( lockingOrder.get(0) ) {
            synchronized( lockingOrder.get(1) ) {
                List<String> selectedTrains;
                Collection<List<TreeEntry>> entriesList = new ArrayList<>(messaggiOrdinatiSingleTrack.values());
                entriesList.addAll(messaggiOrdinatiDoubleTrack.values());
                
                Set<String> selectedTrainsSet = getSelectedTrainsNumber();
                if (!selectedTrainsSet.isEmpty()) {
                    selectedTrains = new ArrayList<>(selectedTrainsSet);
                } else {
                    // With no selection, every train in every entry is listed once by its full
                    // number and sorted. Entries without a trains set are skipped.
                    selectedTrains = entriesList.stream()
                            .filter( (entries) -> !entries.isEmpty() )
                            .flatMap( (entries) -> entries.stream() )
                            .filter( (entry) -> entry.trains != null )
                            .flatMap( (entry) -> entry.trains.stream() )
                            .filter( (train) -> train != null )
                            .map( (train) -> parent.ttChecker.getFullTrainNumber(train) )
                            .distinct()
                            .sorted()
                            .collect( Collectors.toList() );                    
                }
                
                // create output
                StringBuilder sb = new StringBuilder();
                // Every train number, the last one included, is followed by a line separator.
                for (String train : selectedTrains) {
                    boolean first = true;
                    if (!first) sb.append( System.lineSeparator() );
                    sb.append(train);
                    first = false;
                    sb.append( System.lineSeparator() );
                }
                StringSelection contents = new StringSelection( sb.toString() );
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents( contents, contents );
            }
        }        
    }//GEN-LAST:event_jButtonCopiaTreniSuClipboardActionPerformed

    /**
     * Excludes the trains gathered from both trees' selections. The checks rerun only if that set
     * is non-empty, while excludeTrains is called either way.
     */
    final void jButtonEscludiTreniSelezionatiActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonEscludiTreniSelezionatiActionPerformed
        synchronized( lockingOrder.get(0) ) {
            synchronized( lockingOrder.get(1) ) {
                Set<TrenoRiferimento> selectedTrainsSet = getSelectedTrains();
                ttChecker.excludeTrains(selectedTrainsSet);
                if (!selectedTrainsSet.isEmpty()) {
                    parent.fireRunChecks();
                }
            } // synchronized lockingOrder.get(1)
        } // synchronized lockingOrder.get(0)
    }//GEN-LAST:event_jButtonEscludiTreniSelezionatiActionPerformed

    /**
     * Any selection change here, including clearing the selection, publishes the trains selected
     * in both trees, not only in this one.
     */
    final void fifoTreeSingleTrackValueChanged(javax.swing.event.TreeSelectionEvent evt) {//GEN-FIRST:event_fifoTreeSingleTrackValueChanged
        // notifica i treni selezionati ai listener
        parent.tb.trenoMain.fireEvent(TrenoScheduleListener.class, getSelectedTrains() );
    }//GEN-LAST:event_fifoTreeSingleTrackValueChanged

    /**
     * Gives the same broadcast as the single-track tree, so listeners receive the union of both
     * selections.
     */
    final void fifoTreeDoubleTrackValueChanged(javax.swing.event.TreeSelectionEvent evt) {//GEN-FIRST:event_fifoTreeDoubleTrackValueChanged
        // notifica i treni selezionati ai listener
        parent.tb.trenoMain.fireEvent(TrenoScheduleListener.class, getSelectedTrains() );
    }//GEN-LAST:event_fifoTreeDoubleTrackValueChanged

    /**
     * Maps each selected node in either tree to its group and takes the station of the group's
     * first entry. The LinkedHashSet puts single-track picks first and drops repeats; a null
     * description is added as it is.
     */
    private Set<String> getSelectedStations() {
        Set<String> selectedStationsSet = new LinkedHashSet<>();
        TreePath[] treePaths = fifoTreeSingleTrack.getSelectionPaths();
        // getSelectionPaths returns null when nothing is selected, so it is replaced with an empty
        // array so the loop can run unchanged.
        treePaths = treePaths != null ? treePaths : new TreePath[0];
        
        for (TreePath treePath : treePaths) {
            List<TreeEntry> entries = findStationTreeEntryFromPath(treePath, messaggiOrdinatiSingleTrack);
            if (!entries.isEmpty() && entries.get(0) != null) {
                selectedStationsSet.add( entries.get(0).stationDescription );
            }
        }
        treePaths = fifoTreeDoubleTrack.getSelectionPaths();
        treePaths = treePaths != null ? treePaths : new TreePath[0];
        
        for (TreePath treePath : treePaths) {
            List<TreeEntry> entries = findStationTreeEntryFromPath(treePath, messaggiOrdinatiDoubleTrack);
            if (!entries.isEmpty() && entries.get(0) != null) {
                selectedStationsSet.add( entries.get(0).stationDescription );
            }
        }
        return selectedStationsSet;
    }
    
    /**
     * Collects the trains of every entry matched by a selected node, across both trees. An entry
     * whose trains set is null is skipped.
     */
    private Set<TrenoRiferimento> getSelectedTrains() {
        Set<TrenoRiferimento> selectedTrainsSet = new LinkedHashSet<>();
        TreePath[] treePaths = fifoTreeSingleTrack.getSelectionPaths();
        treePaths = treePaths != null ? treePaths : new TreePath[0];
        
        for (TreePath treePath : treePaths) {
            // The node's text is matched against each entry's value and key. For example, a node
            // reading 1234 picks every entry in that tree, in any group, whose value or key equals
            // 1234.
            List<TreeEntry> entriesList = findTrainTreeEntryFromPath(treePath, messaggiOrdinatiSingleTrack);
            if (!entriesList.isEmpty()) {
                selectedTrainsSet.addAll( entriesList.stream()
                        .filter( (p) -> p.trains != null )
                        .flatMap( (p) -> p.trains.stream() )
                        .collect( Collectors.toList() ));
                
            }
        }
        treePaths = fifoTreeDoubleTrack.getSelectionPaths();
        treePaths = treePaths != null ? treePaths : new TreePath[0];
        
        for (TreePath treePath : treePaths) {
            List<TreeEntry> entriesList = findTrainTreeEntryFromPath(treePath, messaggiOrdinatiDoubleTrack);
            if (!entriesList.isEmpty()) {
                selectedTrainsSet.addAll( entriesList.stream()
                        .filter( (p) -> p.trains != null )
                        .flatMap( (p) -> p.trains.stream() )
                        .collect( Collectors.toList() ));
                
            }
        }
        return selectedTrainsSet;
    }
    
    /**
     * Takes the same selection as getSelectedTrains and converts it to full train numbers; two
     * trains with the same full number collapse into one.
     */
    private Set<String> getSelectedTrainsNumber()  {
        return getSelectedTrains().stream()
                .map( (train) -> parent.ttChecker.getFullTrainNumber(train) )
                .collect( Collectors.toSet() );
    }
    
    /**
     * Scans every group of the given map, so matches can come from several groups; it returns an
     * empty list when nothing matches.
     */
    private List<TreeEntry> findTrainTreeEntryFromPath(TreePath treePath, Map<String, List<TreeEntry>> m) {
        // raccoglie le entry il cui valore o la cui chiave coincide con
        // l'user object dell'ultimo nodo del treePath
        List<TreeEntry> entries = new ArrayList<>();
        // Each node must be a DefaultMutableTreeNode holding a String, otherwise one of the casts
        // throws ClassCastException.
        String trainNumber = (String)((DefaultMutableTreeNode)treePath.getLastPathComponent()).getUserObject();
        
        for ( List<TreeEntry> es : m.values() ) {
            for ( TreeEntry e : es ) {
                // e.value is dereferenced first, so an entry with a null value makes equals throw.
                // The one-argument addEvent stores its argument as the value, under the generic
                // key.
                if ( e.value.equals(trainNumber) || e.key.equals(trainNumber) ) {
                   entries.add(e);
                }
            }
        }
        return entries;
    }
    
    /**
     * Walks from the selected node toward the root and returns the map's own list for the first
     * node whose text is a map key. For example, selecting a value leaf under key K returns
     * m.get(K).
     */
    private List<TreeEntry> findStationTreeEntryFromPath(TreePath treePath, Map<String, List<TreeEntry>> m) {
        List<TreeEntry> entries = new ArrayList<>();

        do {
            String stationKey = (String)((DefaultMutableTreeNode)treePath.getLastPathComponent()).getUserObject();

            if (m.containsKey(stationKey)) {
                // Returns the list stored in the map itself, so a change made by a caller would
                // change the stored group.
                return m.get(stationKey);
            }

            treePath = treePath.getParentPath();
        } while (treePath != null && treePath.getParentPath() != null);

        return entries;
    }
    
    /**
     * Records the text as the value under the bundle's generic key in the double-track tree. The
     * bundle is read here, so initialize must have run.
     */
    public void addEvent(String key) {
        addEvent( testiFondamentali.getString("TreeParserLog.generico"), key, false );
    }

    /**
     * Defaults to the double-track tree, with no station and no trains.
     */
    public void addEvent(String key, String value) {
        addEvent(key, value, false);
    }

    /**
     * Station and trains are null, so train gathering skips this entry and the no-selection
     * station list leaves it out.
     */
    public void addEvent(String key, String value, boolean singleTrack) {
        addEvent(key, value, null, null, singleTrack);
    }

    /**
     * Repeated keys share one group in arrival order. For example, two calls with key K and values
     * a then b leave m.get(K) holding the a-entry, then the b-entry.
     */
    public void addEvent(String key, String value, String stazioneDesc, Set<TrenoRiferimento> treni, boolean singleTrack) {
        TreeEntry te = new TreeEntry(key, value, stazioneDesc, treni);
        // nel tree la "/" viene protetta, nelle mappe resta la chiave originale
        String escapedKey = key.replaceAll("/", "\\\\/");
        
        if (singleTrack) {
            if (!messaggiOrdinatiSingleTrack.containsKey(key)) {
                messaggiOrdinatiSingleTrack.put(key, new ArrayList<>());
            }
            messaggiOrdinatiSingleTrack.get(key).add(te);
            // The tree node is added only after the entry is in its map, so the tree and the map
            // grow together.
            fifoTreeSingleTrack.addNode(escapedKey, value);
        } else {
            if (!messaggiOrdinatiDoubleTrack.containsKey(key)) {
                messaggiOrdinatiDoubleTrack.put(key, new ArrayList<>());
            }
            messaggiOrdinatiDoubleTrack.get(key).add(te);
            fifoTreeDoubleTrack.addNode(escapedKey, value);
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButtonCopiaStazioniSuClipboard;
    private javax.swing.JButton jButtonCopiaTreniSuClipboard;
    private javax.swing.JButton jButtonCopiaTuttoSuClipboard;
    private javax.swing.JButton jButtonEscludiStazioniSelezionate;
    private javax.swing.JButton jButtonEscludiTreniSelezionati;
    private javax.swing.JScrollPane jScrollPane;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JSplitPane jSplitPane1;
    private com.cymelia.fondamentali.PathTree fifoTreeDoubleTrack;
    private com.cymelia.fondamentali.PathTree fifoTreeSingleTrack;
    // End of variables declaration//GEN-END:variables

    public void reset() {
        // Clears the maps and the trees together, so nodes left in a tree cannot be resolved
        // against groups that are gone.
        messaggiOrdinatiSingleTrack.clear();
        messaggiOrdinatiDoubleTrack.clear();
        fifoTreeSingleTrack.removeAllNodes();
        fifoTreeDoubleTrack.removeAllNodes();
    }

    /**
     * One message: key names its group and value is the node text shown under it.
     * stationDescription and trains, either of which may be null, feed the copy and exclude
     * actions.
     */
    class TreeEntry {
        public String key;
        public String value;
        public String stationDescription;
        /**
         * Holds the set exactly as passed to addEvent.
         */
        public Set<TrenoRiferimento> trains;
        
        TreeEntry(String key, String value, String stazione, Set<TrenoRiferimento> treni) {
            this.key = key;
            this.value = value;
            this.stationDescription = stazione;
            this.trains = treni;
        }
    }    
}
