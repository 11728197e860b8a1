package com.cymelia.micro.distribuzioni;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.fondamentali.Pair;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DropMode;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Panel showing the train bundles as a tree (folder -&gt; bundle -&gt; train).
 */
public class TrainBundlesDefinitionPanel extends javax.swing.JPanel {

    private final Distribuzioni parentFrame;
    /**
     * The InterfacciaOrario giving the train's information
     */
    private InterfacciaOrario io;
    /**
     * The resource bundle
     */
    private ResourceBundle testi;

    /**
     * The model used for the tree
     */
    private DefaultTreeModel defaultTreeModel;

    /**
     * The root node of the tree
     */
    private TrainBundlesTreeMutableTreeNode root;

    /**
     * The tree cell renderer to be used
     */
    private final TrainBundlesTreeCellRenderer treeCellRenderer;

    /**
     * The transfer handler responsible to move trains within the tree
     */
    private final TrainBundlesTreeTransferHandler treeTransferHandler;

    /**
     * The map between the train references and the leaves of this three
     */
    private final Map<TrenoRiferimento, TrainBundlesTreeMutableTreeNode> mapTreni;
    /**
     * This is the reverse of mapTreni, from a train node to its train. Every method that changes
     * mapTreni also updates it.
     */
    private final Map<TrainBundlesTreeMutableTreeNode, TrenoRiferimento> mapTreniInversa;

    /**
     * The delay group colors, an HashMap delay group -&gt; Color
     */
    private Map<Integer, Color> delayColors;

    /**
     * A random color, to save the last triple of random numbers
     */
    private Color lastRandomColor = null;

    /**
     * A random number generator
     */
    private Random random = null;

    /**
     * The delay group infos corresponding to this tree
     */
    private List<DatiTrainBundle> listaDatiBundle;

    /**
     * The trains contained in all the selected nodes of the three
     */
    private Set<TrenoRiferimento> setTreniSelezionati = new HashSet<>();

    /**
     * Creates new form TrainBundlesDefinitionPanel
     */
    public TrainBundlesDefinitionPanel() {
        // With no-argument construction, testi, io, parentFrame and treeTransferHandler stay null.
        // initComponents runs before defaultTreeModel exists, so the tree gets a null model.
        initComponents();
        this.delayColors = new HashMap<>();
        this.treeCellRenderer = new TrainBundlesTreeCellRenderer(this.delayColors);
        this.mapTreni = new HashMap<>();
        this.mapTreniInversa = new HashMap<>();

        this.root = new TrainBundlesTreeMutableTreeNode("");
        this.defaultTreeModel = new DefaultTreeModel(root);
        this.listaDatiBundle = new ArrayList<>();
        this.parentFrame = null;
        this.treeTransferHandler = null;
    }

    /**
     * Creates the panel
     *
     * @param io The InterfacciaOrario containing the trains
     * @param testi The resource bundle
     * @param parentFrame The parent Distribuzioni frame
     */
    public TrainBundlesDefinitionPanel(InterfacciaOrario io, ResourceBundle testi, Distribuzioni parentFrame) {
        this.testi = testi;
        this.io = io;
        this.root = new TrainBundlesTreeMutableTreeNode(testi.getString("Distribuzioni.root"));
        this.defaultTreeModel = new DefaultTreeModel(root);
        this.delayColors = new HashMap<>();
        this.treeCellRenderer = new TrainBundlesTreeCellRenderer(this.delayColors);
        this.mapTreni = new HashMap<>();
        this.mapTreniInversa = new HashMap<>();
        this.listaDatiBundle = new ArrayList<>();
        this.parentFrame = parentFrame;

        // initComponents has to run after defaultTreeModel is created, because it installs that
        // model on the tree.
        initComponents();

        jLabelCostruttoreBundleTreni.setText(testi.getString("TrainBundlesDefinitionPanel.TrainBundles"));
        jButtonRimuoviBundleVuoti.setText(testi.getString("TrainBundlesDefinitionPanel.RemoveUnusedBundles"));
        jLabelNSelectedTrains.setText(MessageFormat.format(testi.getString("TrainBundlesDefinitionPanel.nTreniSelezionati"), 0));
        this.jTreeIniziale.setCellRenderer(treeCellRenderer);
        jTreeIniziale.setDragEnabled(true);
        jTreeIniziale.setDropMode(DropMode.ON_OR_INSERT);
        // The transfer handler shares mapTreni and mapTreniInversa, so moves made by dragging show
        // up in both maps.
        treeTransferHandler = new TrainBundlesTreeTransferHandler(jTreeIniziale, io, mapTreni, mapTreniInversa);
        jTreeIniziale.setTransferHandler(treeTransferHandler);
        jTreeIniziale.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);

        initializePopupMenus();
    }

    /**
     * Initializes the pop up menus
     */
    private final void initializePopupMenus() {
        jMenuItemAddFolder.setText(testi.getString("TrainBundlesDefinitionPanel.AddFolder"));
        jMenuItemRenameFolder.setText(testi.getString("TrainBundlesDefinitionPanel.RenameFolder"));
        jMenuItemAddBundle.setText(testi.getString("TrainBundlesDefinitionPanel.AddBundle"));
        jMenuItemRenameBundle.setText(testi.getString("TrainBundlesDefinitionPanel.RenameBundle"));
        jMenuItemChangeColor.setText(testi.getString("TrainBundlesDefinitionPanel.ChangeColor"));
    }

    /**
     * Creates the default tree given an Interface to timetable data, a
     * collection of train references and a IDatiTipoCodice
     *
     * @param io The InterfacciaOrario returning the main informations
     * regarding trains
     * @param trenoRiferimentoList The train references to be inserted into the
     * three
     * @param idTipoCodice The IDatiTipoCodice used to represent the stations
     *
     */
    final void createTree(InterfacciaOrario io, Collection<TrenoRiferimento> trenoRiferimentoList,
            IDatiTipoCodice idTipoCodice) {
        TrainBundlesTreeMutableTreeNode nuovoNodo;
        Map<Integer, TrainBundlesTreeMutableTreeNode> categorieMap = new HashMap<>();
        Map<Integer, Map<String, TrainBundlesTreeMutableTreeNode>> percorsiCategorie = new HashMap<>();
        mapTreni.clear();
        mapTreniInversa.clear();
        root.removeAllChildren();
        listaDatiBundle.clear();
        delayColors.clear();

        List<TrenoRiferimento> trenoRiferimentoListNonAttivi = new ArrayList<>();
        for (TrenoRiferimento iterTrenoRif : trenoRiferimentoList) {
            if (iterTrenoRif == null) {
                continue;
            }
            // Inactive trains are kept out of the tree and listed in a warning once the tree is
            // built.
            if (!io.getTreni().isTrenoAttivo(iterTrenoRif)) {
                trenoRiferimentoListNonAttivi.add(iterTrenoRif);
                continue;
            }

            Integer idTipoTreno = io.getTreni().getCategoriaTreno(iterTrenoRif);
            // see if the node for this train category has already been created and if not creates it
            TrainBundlesTreeMutableTreeNode nodoCategoriaTmp;

            if (!categorieMap.containsKey(idTipoTreno)) {
                nuovoNodo = new TrainBundlesTreeMutableTreeNode();
                nuovoNodo.setUserObject(io.getAnagrafica().getCategorie().getCategoria(idTipoTreno).getDescrizione(idTipoCodice));
                root.add(nuovoNodo);
                categorieMap.put(idTipoTreno, nuovoNodo);
                nodoCategoriaTmp = nuovoNodo;
            } else {
                nodoCategoriaTmp = categorieMap.get(idTipoTreno);
            }

            // see if the node for this train itineary has already been created and if not creates it
            TrainBundlesTreeMutableTreeNode nodoPercorsoTmp = null;
            // Any exception while building the route label is swallowed and nodoPercorsoTmp is
            // left null. The train node is then not added to the tree.
            try {
                LinkedList<DatiPercorsoLocalita> l = io.getTreni().getPercorso(iterTrenoRif);
                String stazionePartenza = io.getLocalita().getDescrizioneLocalita(l.getFirst().idLocalita, idTipoCodice.getID());
                String stazioneArrivo = io.getLocalita().getDescrizioneLocalita(l.getLast().idLocalita, idTipoCodice.getID());

                // Example route label: departure A and arrival B give "(A-B)". The "#MISSING_"
                // branch builds its labels without parentheses.
                String percorso = "(" + stazionePartenza + "-" + stazioneArrivo + ")";

                Map<String, TrainBundlesTreeMutableTreeNode> percorsi = percorsiCategorie.get(idTipoTreno);

                if (percorsi == null) {
                    percorsi = new HashMap<>();
                    percorsiCategorie.put(idTipoTreno, percorsi);
                }

                if (!percorsi.containsKey(percorso)) {
                    nuovoNodo = new TrainBundlesTreeMutableTreeNode();
                    nuovoNodo.setUserObject(percorso);
                    percorsi.put(percorso, nuovoNodo);
                    nodoPercorsoTmp = nuovoNodo;
                } else {
                    nodoPercorsoTmp = percorsi.get(percorso);
                }

                // The route node is re-added to its category on every train. Adding a node to the
                // parent it already has only moves it to the last position.
                nodoCategoriaTmp.add(nodoPercorsoTmp);
            } catch (Exception ex) {
            }

            // check if the train node already exists and if not creates it
            nuovoNodo = null;
            // The same train reference is never added twice. Its first category and route win.
            if (!mapTreni.containsKey(iterTrenoRif) && nodoPercorsoTmp != null) {
                nuovoNodo = new TrainBundlesTreeMutableTreeNode();
                nuovoNodo.setUserObject(io.getTreni().getNumeroTreno(iterTrenoRif));
                nuovoNodo.setTreno(null, iterTrenoRif);
                nodoPercorsoTmp.add(nuovoNodo);
                mapTreni.put(iterTrenoRif, nuovoNodo);
                mapTreniInversa.put(nuovoNodo, iterTrenoRif);
            }
        }
        // The branches are sorted before updateTrainBundles assigns bundle ids, so the ids follow
        // the tree as it is shown.
        TreeUtils.orderBranch(root);
        TreeUtils.refreshJTree(jTreeIniziale);
        updateTrainBundles();
        defaultTreeModel.reload();
        updateSelectedTrains();
        if (!trenoRiferimentoListNonAttivi.isEmpty()) {
            String s = null;
            int j = 0;
            for (TrenoRiferimento iterTrenoRif : trenoRiferimentoListNonAttivi) {
                if (s == null) {
                    s = io.getTreni().getNumeroTreno(iterTrenoRif);
                } else {
                    s = s + ", " + io.getTreni().getNumeroTreno(iterTrenoRif);
                }
                j++;

                // A newline is added after every 20 train numbers so the warning dialog wraps into
                // lines of 20.
                if ((j % 20) == 0) {
                    s = s + "\n";
                }

                // The list stops after 400 numbers only when more than 401 remain. With exactly
                // 401 trains the last one is written out instead of a message reading "and 1
                // other". Example: 450 trains gives 400 numbers, then the message with 50.
                if ((j == 400) && (trenoRiferimentoListNonAttivi.size() > (400 + 1))) {
                    s = s + MessageFormat.format(testi.getString("Distribuzioni.eAltriN"), trenoRiferimentoListNonAttivi.size() - 400);
                    break;
                }
            }
            Dialogs.showMessageWithType(this, MessageFormat.format(testi.getString("TrainBundlesDefinitionPanel.InactiveTrainsFound"), s), testi.getString("Distribuzioni.warning"), Dialogs.WARNING_MESSAGE_TYPE);
        }
    }

    /**
     * Creates the default tree given an Interface to timetable data, a list of
     * train references with their headings and a set of trains not found
     *
     * @param io The InterfacciaOrario returning the main informations
     * regarding trains
     * @param trenoRiferimentoList The train references to be inserted into the
     * three
     * @param intestazioniProtocolli The folder and bundle names of each train
     * @param trenoRiferimentoSetNonTrovati The trains grouped by category
     * under "#MISSING_" folders
     *
     */
    final void createTree(InterfacciaOrario io, List<TrenoRiferimento> trenoRiferimentoList,
            Map<TrenoRiferimento, Pair<String, String>> intestazioniProtocolli, Set<TrenoRiferimento> trenoRiferimentoSetNonTrovati) {
        TrainBundlesTreeMutableTreeNode nuovoNodo;
        Map<Integer, TrainBundlesTreeMutableTreeNode> categorieMap = new HashMap<>();
        Map<Integer, Map<String, TrainBundlesTreeMutableTreeNode>> percorsiCategorie = new HashMap<>();

        mapTreni.clear();
        mapTreniInversa.clear();
        root.removeAllChildren();
        listaDatiBundle.clear();
        delayColors.clear();

        // k numbers the folders in the order their heading first appears. The "#MISSING_" folders
        // added afterwards carry on from the same counter, so their keys in categorieMap and
        // percorsiCategorie never clash with the heading folders.
        int k = -1;
        Map<String, Integer> mapPeriodo_idPeriodo = new HashMap<>();
        for (TrenoRiferimento iterTrenoRif : trenoRiferimentoList) {
            if (iterTrenoRif == null) {
                continue;
            }
            Pair<String, String> intestazioni = intestazioniProtocolli.get(iterTrenoRif);
            // Every non-null train in trenoRiferimentoList needs an entry in
            // intestazioniProtocolli. A missing entry makes intestazioni null here.
            Integer idPeriodoNew = mapPeriodo_idPeriodo.get(intestazioni.getFirst());

            if (idPeriodoNew == null) {
                k++;
                mapPeriodo_idPeriodo.put(intestazioni.getFirst(), k);
                idPeriodoNew = k;
            }
            // see if the node for this train category has already been created and if not creates it
            TrainBundlesTreeMutableTreeNode nodoCategoriaTmp;

            if (!categorieMap.containsKey(idPeriodoNew)) {
                nuovoNodo = new TrainBundlesTreeMutableTreeNode();
                nuovoNodo.setUserObject(intestazioni.getFirst());
                root.add(nuovoNodo);
                categorieMap.put(idPeriodoNew, nuovoNodo);
                nodoCategoriaTmp = nuovoNodo;
            } else {
                nodoCategoriaTmp = categorieMap.get(idPeriodoNew);
            }

            // see if the node for this train itineary has already been created and if not creates it
            TrainBundlesTreeMutableTreeNode nodoPercorsoTmp = null;

            try {

                Map<String, TrainBundlesTreeMutableTreeNode> percorsi = percorsiCategorie.get(idPeriodoNew);

                if (percorsi == null) {
                    percorsi = new HashMap<>();
                    percorsiCategorie.put(idPeriodoNew, percorsi);
                }

                if (!percorsi.containsKey(intestazioni.getSecond())) {
                    nuovoNodo = new TrainBundlesTreeMutableTreeNode();
                    nuovoNodo.setUserObject(intestazioni.getSecond());
                    percorsi.put(intestazioni.getSecond(), nuovoNodo);
                    nodoPercorsoTmp = nuovoNodo;
                } else {
                    nodoPercorsoTmp = percorsi.get(intestazioni.getSecond());
                }

                nodoCategoriaTmp.add(nodoPercorsoTmp);
            } catch (Exception ex) {
            }

            // check if the train node already exists and if not creates it
            nuovoNodo = null;
            if (!mapTreni.containsKey(iterTrenoRif) && nodoPercorsoTmp != null) {
                nuovoNodo = new TrainBundlesTreeMutableTreeNode();
                nuovoNodo.setUserObject(io.getTreni().getNumeroTreno(iterTrenoRif));
                nuovoNodo.setTreno(null, iterTrenoRif);
                nodoPercorsoTmp.add(nuovoNodo);
                mapTreni.put(iterTrenoRif, nuovoNodo);
                mapTreniInversa.put(nuovoNodo, iterTrenoRif);
            }
        }
        Map<Integer, Integer> model_k = new HashMap<>();
        for (TrenoRiferimento iterTrenoRif : trenoRiferimentoSetNonTrovati) {
            if (iterTrenoRif == null) {
                continue;
            }
            Integer idTipoTreno = this.io.getTreni().getCategoriaTreno(iterTrenoRif);
            int idPeriodoNew;
            TrainBundlesTreeMutableTreeNode nodoCategoriaTmp;

            // Trains that were not found are grouped by category under "#MISSING_" folders. A null
            // category is labelled "null".
            if (!model_k.containsKey(idTipoTreno)) {
                k++;
                idPeriodoNew = k;
                nuovoNodo = new TrainBundlesTreeMutableTreeNode();
                nuovoNodo.setUserObject("#MISSING_" + ((idTipoTreno == null) ? "null" : this.io.getAnagrafica().getCategorie().getCategoria(idTipoTreno).getDescrizioneDefault()));
                root.add(nuovoNodo);
                categorieMap.put(k, nuovoNodo);
                nodoCategoriaTmp = nuovoNodo;
                model_k.put(this.io.getTreni().getCategoriaTreno(iterTrenoRif), k);
            } else {
                idPeriodoNew = model_k.get(this.io.getTreni().getCategoriaTreno(iterTrenoRif));
                nodoCategoriaTmp = categorieMap.get(idPeriodoNew);
            }

            // see if the node for this train itineary has already been created and if not creates it
            TrainBundlesTreeMutableTreeNode nodoPercorsoTmp = null;

            // If resolving the route throws, nodoPercorsoTmp stays null, and the train node is
            // then not added.
            try {
                Map<String, TrainBundlesTreeMutableTreeNode> percorsi = percorsiCategorie.get(idPeriodoNew);

                if (percorsi == null) {
                    percorsi = new HashMap<>();
                    percorsiCategorie.put(idPeriodoNew, percorsi);
                }
                // si determina il percorso
                String localitaP = this.io.getLocalita().getMappaLocalita().get(this.io.getTreni().getPercorso(iterTrenoRif).getFirst().idLocalita).getDescrizioneDefault();
                String localitaA = this.io.getLocalita().getMappaLocalita().get(this.io.getTreni().getPercorso(iterTrenoRif).getLast().idLocalita).getDescrizioneDefault();
                String percorso = localitaP + "-" + localitaA;
                if (!percorsi.containsKey(percorso)) {
                    nuovoNodo = new TrainBundlesTreeMutableTreeNode();
                    nuovoNodo.setUserObject(percorso);
                    percorsi.put(percorso, nuovoNodo);
                    nodoPercorsoTmp = nuovoNodo;
                } else {
                    nodoPercorsoTmp = percorsi.get(percorso);
                }

                nodoCategoriaTmp.add(nodoPercorsoTmp);
            } catch (Exception ex) {
            }

            // check if the train node already exists and if not creates it
            nuovoNodo = null;
            if (!mapTreni.containsKey(iterTrenoRif) && nodoPercorsoTmp != null) {
                nuovoNodo = new TrainBundlesTreeMutableTreeNode();
                nuovoNodo.setUserObject(io.getTreni().getNumeroTreno(iterTrenoRif));
                nuovoNodo.setTreno(null, iterTrenoRif);
                nodoPercorsoTmp.add(nuovoNodo);
                mapTreni.put(iterTrenoRif, nuovoNodo);
                mapTreniInversa.put(nuovoNodo, iterTrenoRif);
            }
        }

        TreeUtils.orderBranch(root);
        TreeUtils.refreshJTree(jTreeIniziale);
        updateTrainBundles();
        defaultTreeModel.reload();
    }

    /**
     * Returns the map train bundle -&gt; list of train references highlighted
     * by the given train bundle.
     *
     * @return The map train bundle -&gt; list of train references highlighted
     * by the given train bundle
     */
    Map<DatiTrainBundle, List<TrenoRiferimento>> getTrainBundles() {
        Map<DatiTrainBundle, List<TrenoRiferimento>> bundleTreni = new HashMap<>();
        for (TrenoRiferimento iterTreno : mapTreni.keySet()) {
            DatiTrainBundle iterBundle = getBundleById(mapTreni.get(iterTreno).getDelayGroupID());
            if (!bundleTreni.containsKey(iterBundle)) {
                bundleTreni.put(iterBundle, new ArrayList<>());
            }

            bundleTreni.get(iterBundle).add(iterTreno);
        }
        return bundleTreni;
    }

    /**
     * Refreshes the TrainBundles calling the fireTrainBundlesModificati method
     * of the Distribuzioni
     */
    private void updateTrainBundles() {
        TrainBundlesTreeMutableTreeNode currentCatNode, currentBundleNode, currentTrainNode;
        // Map cartella -> (Map nomeBundle -> Set di nodi treni)
        Map<String, Map<String, HashSet<TrainBundlesTreeMutableTreeNode>>> cartellePercorsiTreni = new HashMap<>();
        String cartellaTmp;
        String bundleTmp;
        HashSet<TrainBundlesTreeMutableTreeNode> setNodiTreniTmp;

        Enumeration enumCategorieIter = root.children();
        // si popola la Map cartellePercorsiTreni
        while (enumCategorieIter.hasMoreElements()) {
            currentCatNode = (TrainBundlesTreeMutableTreeNode) enumCategorieIter.nextElement();
            // A folder whose user object is null is grouped under the empty string. A bundle's
            // user object has no such fallback.
            cartellaTmp = currentCatNode.getUserObject() == null ? "" : currentCatNode.getUserObject().toString();

            Enumeration enumPercorsiIter = currentCatNode.children();
            while (enumPercorsiIter.hasMoreElements()) {
                currentBundleNode = (TrainBundlesTreeMutableTreeNode) enumPercorsiIter.nextElement();
                bundleTmp = currentBundleNode.getUserObject().toString();
                setNodiTreniTmp = null;
                if (!cartellePercorsiTreni.containsKey(cartellaTmp)) {
                    cartellePercorsiTreni.put(cartellaTmp, new HashMap<>());
                }

                if (!cartellePercorsiTreni.get(cartellaTmp).containsKey(bundleTmp)) {
                    setNodiTreniTmp = new HashSet<>();
                    cartellePercorsiTreni.get(cartellaTmp).put(bundleTmp, setNodiTreniTmp);
                } else {
                    setNodiTreniTmp = cartellePercorsiTreni.get(cartellaTmp).get(bundleTmp);
                }

                Enumeration enumTreniIter = currentBundleNode.children();
                while (enumTreniIter.hasMoreElements()) {
                    currentTrainNode = (TrainBundlesTreeMutableTreeNode) enumTreniIter.nextElement();
                    setNodiTreniTmp.add(currentTrainNode);
                }
            }
        }

        // New bundle ids start one above the highest id already in listaDatiBundle. Example:
        // existing ids 3 and 7 give 8 as the next id. With an empty list the first id is 1.
        int currentGgID = 0;
        for (DatiTrainBundle iterBundleInfo : this.listaDatiBundle) {
            currentGgID = Math.max(iterBundleInfo.getBundleId(), currentGgID);
        }
        currentGgID++;

        DatiTrainBundle tmpBundleDati;
        for (String iterCartella : cartellePercorsiTreni.keySet()) {
            for (String iterBundle : cartellePercorsiTreni.get(iterCartella).keySet()) {
                HashSet<TrainBundlesTreeMutableTreeNode> currentBundleNodes = cartellePercorsiTreni.get(iterCartella).get(iterBundle);
                // A bundle node with no trains creates no DatiTrainBundle, so empty bundles get no
                // id and no colour.
                if (currentBundleNodes.isEmpty()) {
                    continue;
                }

                // A bundle is matched by its (folder, name) pair, so an existing bundle keeps its
                // id and colour across calls. Only a pair not seen before gets a new id and a
                // random colour.
                tmpBundleDati = getBundleByName(iterCartella, iterBundle);

                if (tmpBundleDati == null) {
                    tmpBundleDati = new DatiTrainBundle(currentGgID);
                    currentGgID++;
                    tmpBundleDati.nome = iterBundle;
                    tmpBundleDati.folder = iterCartella;
                    delayColors.put(tmpBundleDati.getBundleId(), getRandomColor());
                    tmpBundleDati.colore = delayColors.get(tmpBundleDati.getBundleId());
                    listaDatiBundle.add(tmpBundleDati);
                }
                for (TrainBundlesTreeMutableTreeNode iterTrenoNode : currentBundleNodes) {
                    iterTrenoNode.setDelayGroupId(tmpBundleDati.getBundleId());
                }
            }
        }
        // parentFrame is null when the no-argument constructor is used, so this call needs the
        // three-argument constructor.
        parentFrame.fireTrainBundlesModificati();
    }

    /**
     * Returns the DatiTrainBundle of this panel having a given cartella and
     * nomePercorso, null if no such element is contained in this panel
     *
     * @param cartella The folder name
     * @param nomePercorso The bundle name
     * @return The DatiTrainBundle of this panel having a given cartella and
     * nomePercorso, null if no such element is contained in this panel
     */
    private DatiTrainBundle getBundleByName(String cartella, String nomePercorso) {
        for (DatiTrainBundle iterBundleDati : listaDatiBundle) {
            if (iterBundleDati.folder.equals(cartella) && iterBundleDati.nome.equals(nomePercorso)) {
                return iterBundleDati;
            }
        }
        return null;
    }

    /**
     * Returns the DatiTrainBundle associated with the id given or null if no
     * such DatiTrainBundle exists
     *
     * @param id The BundleId of this DatiTrainBundle
     * @return The DatiTrainBundle associated with the id given or null if no
     * such DatiTrainBundle exists
     */
    private DatiTrainBundle getBundleById(Integer id) {
        if (id == null) {
            return null;
        }
        for (DatiTrainBundle iterBundleDati : listaDatiBundle) {
            if (iterBundleDati.getBundleId() == id) {
                return iterBundleDati;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPopupMenuRoot = new JPopupMenu();
        jMenuItemAddFolder = new JMenuItem();
        jPopupMenuFolder = new JPopupMenu();
        jMenuItemRenameFolder = new JMenuItem();
        jMenuItemAddBundle = new JMenuItem();
        jPopupMenuBundle = new JPopupMenu();
        jMenuItemRenameBundle = new JMenuItem();
        jMenuItemChangeColor = new JMenuItem();
        jLabelCostruttoreBundleTreni = new JLabel();
        jPanel6 = new JPanel();
        jScrollPane3 = new JScrollPane();
        jTreeIniziale = new JTree();
        jButtonRimuoviBundleVuoti = new JButton();
        jLabelNSelectedTrains = new JLabel();

        jMenuItemAddFolder.setText("jMenuItem1");
        jMenuItemAddFolder.addActionListener(new TrainBundlesDefinitionPanelClosure(this));
        jPopupMenuRoot.add(jMenuItemAddFolder);

        jMenuItemRenameFolder.setText("jMenuItem1");
        jMenuItemRenameFolder.addActionListener(new TrainBundlesDefinitionPanelClosure2(this));
        jPopupMenuFolder.add(jMenuItemRenameFolder);

        jMenuItemAddBundle.setText("jMenuItem1");
        jMenuItemAddBundle.addActionListener(new TrainBundlesDefinitionPanelClosure3(this));
        jPopupMenuFolder.add(jMenuItemAddBundle);

        jMenuItemRenameBundle.setText("jMenuItem1");
        jMenuItemRenameBundle.addActionListener(new TrainBundlesDefinitionPanelClosure4(this));
        jPopupMenuBundle.add(jMenuItemRenameBundle);

        jMenuItemChangeColor.setText("jMenuItem1");
        jMenuItemChangeColor.addActionListener(new TrainBundlesDefinitionPanelClosure5(this));
        jPopupMenuBundle.add(jMenuItemChangeColor);

        jLabelCostruttoreBundleTreni.setText("train groups");

        jScrollPane3.setBorder(BorderFactory.createEtchedBorder());
        jTreeIniziale.setModel(this.defaultTreeModel);
        jTreeIniziale.setMaximumSize(new Dimension(50000, 50000));
        jTreeIniziale.setMinimumSize(new Dimension(200, 200));
        jTreeIniziale.addMouseListener(new TrainBundlesDefinitionPanelClosure6(this));
        jTreeIniziale.addTreeSelectionListener(new TrainBundlesDefinitionPanelClosure7(this));
        jTreeIniziale.addKeyListener(new TrainBundlesDefinitionPanelClosure8(this));
        jScrollPane3.setViewportView(jTreeIniziale);

        GroupLayout jPanel6Layout = new GroupLayout(jPanel6);
        jPanel6.setLayout(jPanel6Layout);
        jPanel6Layout.setHorizontalGroup(
            jPanel6Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel6Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane3)
                .addContainerGap())
        );
        jPanel6Layout.setVerticalGroup(
            jPanel6Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane3, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 334, Short.MAX_VALUE)
        );

        jButtonRimuoviBundleVuoti.setText("jBRGVuoti");
        jButtonRimuoviBundleVuoti.addActionListener(new TrainBundlesDefinitionPanelClosure9(this));

        jLabelNSelectedTrains.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabelNSelectedTrains.setText("sel tr");

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jPanel6, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabelCostruttoreBundleTreni)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 198, Short.MAX_VALUE)
                        .addComponent(jLabelNSelectedTrains))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jButtonRimuoviBundleVuoti)
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelCostruttoreBundleTreni)
                    .addComponent(jLabelNSelectedTrains))
                .addGap(10, 10, 10)
                .addComponent(jPanel6, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jButtonRimuoviBundleVuoti)
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * The event handler for the jButtonRimuoviBundleVuotiActionPerformed method
     *
     * @param evt The ActionEvent
     */
    final void jButtonRimuoviBundleVuotiActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonRimuoviBundleVuotiActionPerformed
        // si eliminano i nodi foglia vuoti
        treeTransferHandler.removeEmptyLeaves(root);
        jTreeIniziale.treeDidChange();
        defaultTreeModel.reload(root);
    }//GEN-LAST:event_jButtonRimuoviBundleVuotiActionPerformed

    /**
     * The event handler for the jTreeInizialeMouseClicked method
     *
     * @param evt The MouseEvent
     */
    final void jTreeInizialeMouseClicked(MouseEvent evt) {//GEN-FIRST:event_jTreeInizialeMouseClicked
        if (evt.getButton() == MouseEvent.BUTTON3) {
            int selRow = this.jTreeIniziale.getRowForLocation(evt.getX(), evt.getY());
            TreePath selPath = this.jTreeIniziale.getPathForLocation(evt.getX(), evt.getY());
            // Right-clicking moves the selection to the clicked row first, so the menu acts on
            // that node. A click on empty space clears the selection, getSelectedTreeNode then
            // returns null, and no menu opens.
            this.jTreeIniziale.setSelectionPath(selPath);
            if (selRow > -1) {
                this.jTreeIniziale.setSelectionRow(selRow);
            }
            DefaultMutableTreeNode selectedNode = getSelectedTreeNode();
            if (selectedNode == null) {
                return;
            }
            // The popup depends on depth: root at 0, folders at 1, bundles at 2. Trains at level 3
            // get no menu.
            switch (selectedNode.getLevel()) {
                case 0:
                    jPopupMenuRoot.show(evt.getComponent(), evt.getX(), evt.getY());
                    break;
                case 1:
                    jPopupMenuFolder.show(evt.getComponent(), evt.getX(), evt.getY());
                    break;
                // The bundle case falls through to default, which only breaks.
                case 2:
                    jPopupMenuBundle.show(evt.getComponent(), evt.getX(), evt.getY());
                default:
                    break;
            }
        } else if (evt.getButton() == MouseEvent.BUTTON1) {
            updateSelectedTrains();
        }
    }//GEN-LAST:event_jTreeInizialeMouseClicked

    /**
     * Returns the number of trains contained in this three
     *
     * @return The number of trains contained in this three
     */
    int getNTrains() {
        try {
            // Row 0 is the root when it is visible, so this counts every train in the tree. Any
            // failure gives 0.
            TreePath tp = jTreeIniziale.getPathForRow(0);
            if (tp == null) {
                return 0;
            }
            DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) tp.getLastPathComponent();
            return getSetTreniFromPath(selectedNode).size();
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Updates the set of selected trains by the selected tree paths of the
     * three; called to refresh the info regarding selected trains to place on
     * this panel
     */
    private void updateSelectedTrains() {
        setTreniSelezionati.clear();

        if (jTreeIniziale.getSelectionPaths() != null) {
            for (TreePath iterSelTP : jTreeIniziale.getSelectionPaths()) {
                DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) iterSelTP.getLastPathComponent();
                setTreniSelezionati.addAll(getSetTreniFromPath(selectedNode));
            }
        }

        jLabelNSelectedTrains.setText(MessageFormat.format(testi.getString("TrainBundlesDefinitionPanel.nTreniSelezionati"), setTreniSelezionati.size()));
    }

    /**
     * Returns the set of the trains contained in the given DefaultMutableTreeNode
     *
     * @param node The node whose leaves contain the trains to be returned
     * @return The set of the trains contained in the given
     * DefaultMutableTreeNode
     */
    private Set<TrenoRiferimento> getSetTreniFromPath(DefaultMutableTreeNode node) {
        Set<TrenoRiferimento> s = new HashSet<>();
        // A leaf without a train, such as an empty bundle or folder, adds nothing to the set.
        if (node.isLeaf()) {
            TrenoRiferimento TrenoRiferimento = ((TrainBundlesTreeMutableTreeNode) node).getTrainID();
            if (TrenoRiferimento != null) {
                s.add(TrenoRiferimento);
            }
        } else {
            for (int i = 0; i < node.getChildCount(); i++) {
                s.addAll(getSetTreniFromPath((DefaultMutableTreeNode) node.getChildAt(i)));
            }
        }
        return s;
    }

    /**
     * Returns the TreeNode selected in this panel three, or null if the number
     * of selected nodes is not exactly one
     *
     * @return The TreeNode selected in this panel three
     */
    private DefaultMutableTreeNode getSelectedTreeNode() {
        // With more than one node selected, or none, folder and bundle actions do nothing.
        if (jTreeIniziale.getSelectionModel().getSelectionCount() != 1) {
            return null;
        }

        return (DefaultMutableTreeNode) jTreeIniziale.getLastSelectedPathComponent();
    }

    /**
     * The event handler for the jMenuItemAddFolderActionPerformed method
     *
     * @param evt The ActionEvent
     */
    final void jMenuItemAddFolderActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemAddFolderActionPerformed
        DefaultMutableTreeNode selectedNode = getSelectedTreeNode();
        if (selectedNode == null) {
            return;
        }
        String nuovoNodo = Dialogs.promptTextWithInitial(parentFrame, testi.getString("TrainBundlesDefinitionPanel.NewFolderName"), "");
        if (nuovoNodo != null) {
            selectedNode.add(new TrainBundlesTreeMutableTreeNode(nuovoNodo));
            defaultTreeModel.reload(selectedNode);
        }
    }//GEN-LAST:event_jMenuItemAddFolderActionPerformed

    /**
     * The event handler for the jMenuItemRenameFolderActionPerformed method
     *
     * @param evt The ActionEvent
     */
    final void jMenuItemRenameFolderActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemRenameFolderActionPerformed
        TrainBundlesTreeMutableTreeNode selectedNode = (TrainBundlesTreeMutableTreeNode) getSelectedTreeNode();
        if (selectedNode == null) {
            return;
        }

        String nomeVecchioFolder = selectedNode.getName();
        nomeVecchioFolder = (nomeVecchioFolder == null) ? "" : nomeVecchioFolder;
        String nuovoNodo = Dialogs.promptTextWithInitial(parentFrame, testi.getString("TrainBundlesDefinitionPanel.FolderRename"), selectedNode.getName());
        if (nuovoNodo != null) {
            Set<DatiTrainBundle> setDatiTrainBundle = new HashSet<>();
            for (DatiTrainBundle iterDTB : listaDatiBundle) {
                // The rename is refused if any bundle, in any folder, already uses the new folder
                // name. Renaming a folder to its own name is refused too when it holds bundles.
                if (iterDTB.folder.equals(nuovoNodo)) {
                    Dialogs.showMessageWithType(this, testi.getString("TrainBundlesDefinitionPanel.NameAlreadyExists"), testi.getString("TrainBundlesDefinitionPanel.Error"), Dialogs.ERROR_MESSAGE_TYPE);
                    return;
                }
                if (iterDTB.folder.equals(nomeVecchioFolder)) {
                    setDatiTrainBundle.add(iterDTB);
                }
            }
            for (DatiTrainBundle currentDTB : setDatiTrainBundle) {
                currentDTB.folder = nuovoNodo;
            }
            selectedNode.rename(nuovoNodo);
            defaultTreeModel.reload(selectedNode);
        }
    }//GEN-LAST:event_jMenuItemRenameFolderActionPerformed

    /**
     * The event handler for the jMenuItemAddBundleActionPerformed method
     *
     * @param evt The ActionEvent
     */
    final void jMenuItemAddBundleActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemAddBundleActionPerformed
        DefaultMutableTreeNode selectedNode = getSelectedTreeNode();
        if (selectedNode == null) {
            return;
        }
        String nuovoNodo = Dialogs.promptTextWithInitial(parentFrame, testi.getString("TrainBundlesDefinitionPanel.NewBundleName"), "");
        if (nuovoNodo != null) {
            selectedNode.add(new TrainBundlesTreeMutableTreeNode(nuovoNodo));
            jTreeIniziale.treeDidChange();
            defaultTreeModel.reload(selectedNode);
        }
    }//GEN-LAST:event_jMenuItemAddBundleActionPerformed

    /**
     * The event handler for the jMenuItemRenameBundleActionPerformed method
     *
     * @param evt The ActionEvent
     */
    final void jMenuItemRenameBundleActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemRenameBundleActionPerformed
        TrainBundlesTreeMutableTreeNode selectedNode = (TrainBundlesTreeMutableTreeNode) getSelectedTreeNode();
        if (selectedNode == null) {
            return;
        }

        String nomeVecchioBundle = selectedNode.getName();
        Integer currentDelayID = selectedNode.getDelayGroupID();
        // The selected node is assumed to have a TrainBundlesTreeMutableTreeNode parent, which
        // holds for the level-2 nodes where this menu is shown.
        String nomeFolder = ((TrainBundlesTreeMutableTreeNode) (selectedNode.getParent())).getName();
        String nuovoNodo = Dialogs.promptTextWithInitial(parentFrame, testi.getString("TrainBundlesDefinitionPanel.BundleRename"), selectedNode.getName());
        if (nuovoNodo != null) {
            Set<DatiTrainBundle> setDatiTrainBundle = new HashSet<>();
            for (DatiTrainBundle iterDTB : listaDatiBundle) {
                // A clash counts only inside the same folder and only for a different bundle id,
                // so renaming a bundle to its current name is allowed.
                if (iterDTB.nome.equals(nuovoNodo) && iterDTB.folder.equals(nomeFolder) && !Objects.equals(iterDTB.getBundleId(), currentDelayID)) {
                    // controlla che il nome non sia già utilizzato
                    Dialogs.showMessageWithType(this, testi.getString("TrainBundlesDefinitionPanel.NameAlreadyExists"), testi.getString("TrainBundlesDefinitionPanel.Error"), Dialogs.ERROR_MESSAGE_TYPE);
                    return;
                }
                if (iterDTB.nome.equals(nomeVecchioBundle) && iterDTB.folder.equals(nomeFolder)) {
                    setDatiTrainBundle.add(iterDTB);
                }
            }
            for (DatiTrainBundle currentDTB : setDatiTrainBundle) {
                currentDTB.nome = nuovoNodo;
            }
            selectedNode.rename(nuovoNodo);
            defaultTreeModel.reload(selectedNode);
        }
    }//GEN-LAST:event_jMenuItemRenameBundleActionPerformed

    /**
     * The event handler for the jMenuItemChangeColorActionPerformed method
     *
     * @param evt The ActionEvent
     */
    final void jMenuItemChangeColorActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemChangeColorActionPerformed
        TrainBundlesTreeMutableTreeNode selectedNode = (TrainBundlesTreeMutableTreeNode) getSelectedTreeNode();

        if (selectedNode == null) {
            return;
        }

        Color dc = JColorChooser.showDialog(this, testi.getString("Distribuzioni.scegliColore"), delayColors.get(selectedNode.getDelayGroupID()));
        if (dc != null) {
            // The bundle id is read through the renderer rather than from the node. The
            // DatiTrainBundle, delayColors and the renderer are all updated so the colour stays
            // the same everywhere.
            Integer idBundleColore = treeCellRenderer.getIdBundleColore(selectedNode);
            DatiTrainBundle bundleColore = getBundleById(idBundleColore);
            if (bundleColore == null) {
                return;
            }
            bundleColore.colore = dc;
            delayColors.put(idBundleColore, dc);
            treeCellRenderer.setColoreBundle(idBundleColore, dc);
            defaultTreeModel.reload(selectedNode);
        }
    }//GEN-LAST:event_jMenuItemChangeColorActionPerformed

    /**
     * The event handler for the jTreeInizialeValueChanged method
     *
     * @param evt The TreeSelectionEvent
     */
    final void jTreeInizialeValueChanged(TreeSelectionEvent evt) {//GEN-FIRST:event_jTreeInizialeValueChanged
        TreePath tp = evt.getNewLeadSelectionPath();
        // The bundles are rebuilt only when the selection is cleared, for example after a drag and
        // drop ends. This keeps the rebuild off every selection change.
        if (tp == null) {
            // nessun nodo selezionato, si aggiornano i TrainBundle
            updateTrainBundles();
        }
    }//GEN-LAST:event_jTreeInizialeValueChanged

    /**
     * The event handler for the jTreeInizialeKeyReleased method
     *
     * @param evt The KeyEvent
     */
    final void jTreeInizialeKeyReleased(KeyEvent evt) {//GEN-FIRST:event_jTreeInizialeKeyReleased
        updateSelectedTrains();
    }//GEN-LAST:event_jTreeInizialeKeyReleased

    /**
     * The event handler for the jTreeInizialeKeyPressed method; Ctrl+C copies
     * the numbers of the selected trains to the clipboard
     *
     * @param evt The KeyEvent
     */
    final void jTreeInizialeKeyPressed(KeyEvent evt) {//GEN-FIRST:event_jTreeInizialeKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_C) {
            if ((evt.getModifiers() & KeyEvent.CTRL_MASK) != 0) {
                List<String> setNumeroTrenoTmp = new ArrayList<>();
                for (TrenoRiferimento iterSingleTrainID : setTreniSelezionati) {
                    setNumeroTrenoTmp.add(io.getTreni().getNumeroTreno(iterSingleTrainID));
                }

                // The clipboard text is the selected train numbers sorted case-insensitively, one
                // per line.
                Collections.sort(setNumeroTrenoTmp, String.CASE_INSENSITIVE_ORDER);
                StringBuffer sb = new StringBuffer();
                // Despite its name, isFirst becomes true after the first number. Numbers are then
                // joined by newlines with no trailing one.
                boolean isFirst = false;

                for (String ns : setNumeroTrenoTmp) {
                    if (isFirst) {
                        sb.append("\n");
                    } else {
                        isFirst = true;
                    }

                    sb.append(ns);
                }

                StringSelection stringSelection = new StringSelection(sb.toString());
                Clipboard clpbrd = Toolkit.getDefaultToolkit().getSystemClipboard();
                clpbrd.setContents(stringSelection, stringSelection);
            }
        }
    }//GEN-LAST:event_jTreeInizialeKeyPressed

    /**
     * Returns a random color, distinct enough from the last one returned
     *
     * @return A random color
     */
    private Color getRandomColor() {
        if (random == null) {
            random = new Random(System.currentTimeMillis());
        }
        // The -100 starting values sit outside the reachable 56..255 range, so the first colour is
        // never rejected for being close to a previous one.
        int r = -100;
        int g = -100;
        int b = -100;

        if (lastRandomColor != null) {
            r = lastRandomColor.getRed();
            g = lastRandomColor.getGreen();
            b = lastRandomColor.getBlue();
        }

        int MIN_LUM = 56;
        int newR;
        int newG;
        int newB;
        do {
            newR = MIN_LUM + random.nextInt(200);
            newG = MIN_LUM + random.nextInt(200);
            // Each channel is drawn from 56..255. A candidate is redrawn if all three channels are
            // within 50 of the previous colour, if the summed channel distance is under 100, or if
            // the channel sum is under 120. With no previous colour the -100 seeds make the first
            // two tests pass at once. Example: previous (100,150,200) rejects (120,160,210), whose
            // total distance is 40.
            newB = MIN_LUM + random.nextInt(200);
        } while ((Math.abs(newR - r) < 50 && Math.abs(newG - g) < 50 && Math.abs(newB - b) < 50)
                || Math.abs(newR - r) + Math.abs(newG - g) + Math.abs(newB - b) < 100
                || newR + newG + newB < 120);
        lastRandomColor = new Color(newR, newG, newB);
        return lastRandomColor;
    }

    /**
     * Loads the tree from a LinkedList of DatiTrainBundle and the map from the
     * train references to their train nodes.
     *
     * @param io The InterfacciaOrario returning the main informations
     * regarding trains
     * @param datiTrainBundleList  The list of the DatiTrainBundle defined for the 
     * tree that has to be loaded
     * @param mapTrenoRiferimentoTrainBundleTreeMutableTreeNode The map from the
     * train references to the train nodes
     * @param idTipoCodice The IDatiTipoCodice used to decide how to describe
     * stations
     */
    void loadTree(InterfacciaOrario io, LinkedList<DatiTrainBundle> datiTrainBundleList,
            Map<TrenoRiferimento, TrainBundlesTreeMutableTreeNode> mapTrenoRiferimentoTrainBundleTreeMutableTreeNode,
            IDatiTipoCodice idTipoCodice) {
        Map<String, TrainBundlesTreeMutableTreeNode> trainBundlesTreeCartelleRoot = new HashMap<>();

        // key is a Pair of folder name and bundle id
        Map<Pair<String, Integer>, TrainBundlesTreeMutableTreeNode> trainBundlesTreeRoot = new HashMap<>();
        // Map bundleId -> folder name
        Map<Integer, String> idBundleCartellaMap = new HashMap<>();
        // Map bundleId -> description
        Map<Integer, String> idBundleNameMap = new HashMap<>();
        mapTreni.clear();
        mapTreniInversa.clear();
        root.removeAllChildren();
        listaDatiBundle.clear();

        for (DatiTrainBundle iterBundleDTB : datiTrainBundleList) {
            delayColors.put(iterBundleDTB.getBundleId(), iterBundleDTB.colore);
            idBundleCartellaMap.put(iterBundleDTB.getBundleId(), iterBundleDTB.folder);
            idBundleNameMap.put(iterBundleDTB.getBundleId(), iterBundleDTB.nome);
        }

        TrenoRiferimento trenoRiferimentoCurr;
        TrainBundlesTreeMutableTreeNode currentTrainTmp;
        String currentCartella;
        TrainBundlesTreeMutableTreeNode currentCartellaNode;
        Pair<String, Integer> currentPair;
        TrainBundlesTreeMutableTreeNode currentBundleNode;
        for (Iterator<TrenoRiferimento> iterTrenoRifIter = mapTrenoRiferimentoTrainBundleTreeMutableTreeNode.keySet().iterator(); iterTrenoRifIter.hasNext();) {
            trenoRiferimentoCurr = iterTrenoRifIter.next();
            currentTrainTmp = mapTrenoRiferimentoTrainBundleTreeMutableTreeNode.get(trenoRiferimentoCurr);
            // A train's folder and bundle name both come from its delay group id. Trains whose id
            // has no DatiTrainBundle land in a folder keyed null.
            currentCartella = idBundleCartellaMap.get(currentTrainTmp.getDelayGroupID());
            currentCartellaNode = null;
            currentPair = null;

            if (!trainBundlesTreeCartelleRoot.containsKey(currentCartella)) {
                currentCartellaNode = new TrainBundlesTreeMutableTreeNode();
                currentCartellaNode.setUserObject(idBundleCartellaMap.get(currentTrainTmp.getDelayGroupID()));
                // The folder node takes the delay group id of the first train that creates it.
                currentCartellaNode.setDelayGroupId(currentTrainTmp.getDelayGroupID());
                root.add(currentCartellaNode);
                trainBundlesTreeCartelleRoot.put(currentCartella, currentCartellaNode);
            } else {
                currentCartellaNode = trainBundlesTreeCartelleRoot.get(currentCartella);
            }

            // Bundles are keyed by folder and id, so two bundles that share a name but have
            // different ids stay separate nodes.
            currentPair = new Pair<>(currentCartella, currentTrainTmp.getDelayGroupID());
            currentBundleNode = null;

            if (!trainBundlesTreeRoot.containsKey(currentPair)) {
                currentBundleNode = new TrainBundlesTreeMutableTreeNode();
                currentBundleNode.setUserObject(idBundleNameMap.get(currentTrainTmp.getDelayGroupID()));
                currentBundleNode.setDelayGroupId(currentTrainTmp.getDelayGroupID());
                currentCartellaNode.add(currentBundleNode);
                trainBundlesTreeRoot.put(currentPair, currentBundleNode);
            } else {
                currentBundleNode = trainBundlesTreeRoot.get(currentPair);
            }
            currentBundleNode.add(currentTrainTmp);
            mapTreni.put(trenoRiferimentoCurr, currentTrainTmp);
            mapTreniInversa.put(currentTrainTmp, trenoRiferimentoCurr);
        }

        // Bundles are added after the tree is rebuilt. Unlike createTree, this method does not
        // clear delayColors, so colours of earlier bundles stay in the map.
        listaDatiBundle.addAll(datiTrainBundleList);
        treeCellRenderer.setColori(delayColors);

        TreeUtils.orderBranch(root);
        TreeUtils.refreshJTree(jTreeIniziale);
        defaultTreeModel.reload();
    }

    /**
     * @return the mapTreni
     */
    Map<TrenoRiferimento, TrainBundlesTreeMutableTreeNode> getMapTreni() {
        // The live map is returned, not a copy.
        return mapTreni;
    }

    /**
     * @return the mapTreniInversa
     */
    Map<TrainBundlesTreeMutableTreeNode, TrenoRiferimento> getMapTreniInversa() {
        return mapTreniInversa;
    }

    /**
     * @return the root
     */
    TrainBundlesTreeMutableTreeNode getRoot() {
        return root;
    }

    /**
     * Removes a given train from this three
     * 
     * @param iterTrenoRif The train to be removed
     */
    void eliminaTreno(TrenoRiferimento iterTrenoRif) {
        mapTreni.remove(iterTrenoRif);

        Set<TrainBundlesTreeMutableTreeNode> nodiDaEliminare = new HashSet<>();

        for (TrainBundlesTreeMutableTreeNode iterKey : mapTreniInversa.keySet()) {
            // Every node mapped to this train is collected first and removed afterwards, because
            // removing while iterating keySet would throw ConcurrentModificationException.
            if (mapTreniInversa.get(iterKey).equals(iterTrenoRif)) {
                nodiDaEliminare.add(iterKey);
            }
        }

        for (TrainBundlesTreeMutableTreeNode iterNodoEliminare : nodiDaEliminare) {
            mapTreniInversa.remove(iterNodoEliminare);
        }

        // Once the train is gone, any bundle or folder it leaves empty is pruned.
        treeTransferHandler.removeTrain(iterTrenoRif);

        treeTransferHandler.removeEmptyLeaves(root);
        jTreeIniziale.treeDidChange();
        defaultTreeModel.reload(root);
        updateSelectedTrains();
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton jButtonRimuoviBundleVuoti;
    private JLabel jLabelCostruttoreBundleTreni;
    private JLabel jLabelNSelectedTrains;
    private JMenuItem jMenuItemAddBundle;
    private JMenuItem jMenuItemAddFolder;
    private JMenuItem jMenuItemChangeColor;
    private JMenuItem jMenuItemRenameBundle;
    private JMenuItem jMenuItemRenameFolder;
    private JPanel jPanel6;
    private JPopupMenu jPopupMenuBundle;
    private JPopupMenu jPopupMenuFolder;
    private JPopupMenu jPopupMenuRoot;
    private JScrollPane jScrollPane3;
    private JTree jTreeIniziale;
    // End of variables declaration//GEN-END:variables
}
