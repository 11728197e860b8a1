/*
 * Moves trains between branches of the distribution tree by drag and drop. createTransferable
 * collects the TrainRefs of every leaf under the selection. importData adds new train nodes under
 * the drop target and records them in mapTreniTemp. For a MOVE, exportDone then swaps those nodes
 * into both maps, cuts the old nodes from the tree, re-sorts and reloads it. mapTreni and
 * mapTreniInversa are the caller's own maps, updated here in step, so they must stay inverses of
 * each other.
 */
package com.cymelia.ot.distribuzioni;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.fondamentali.TrainRef;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

public class DistribuzioniTreeTransferHandler extends TransferHandler {

    private JTree jTree;
    private InterfacciaOrario interfacciaOrario;
    private Map<TrainRef, DistribuzioniTreeMutableTreeNode> mapTreni;
    private Map<DistribuzioniTreeMutableTreeNode, TrainRef> mapTreniInversa;

    private Map<TrainRef, DistribuzioniTreeMutableTreeNode> mapTreniTemp;       // Contiene i nodi creati "provvisoriamente" per i treni droppati, che sostituiscono
    // i nodi originali se l'operazione è un "cut"

    public DistribuzioniTreeTransferHandler(JTree jTree, InterfacciaOrario interfacciaOrario,
            Map<TrainRef, DistribuzioniTreeMutableTreeNode> mapTreni, Map<DistribuzioniTreeMutableTreeNode, TrainRef> mapTreniInversa) {
        super();
        this.jTree = jTree;
        this.interfacciaOrario = interfacciaOrario;
        this.mapTreniInversa = mapTreniInversa;
        this.mapTreni = mapTreni;

        this.mapTreniTemp = new HashMap<TrainRef, DistribuzioniTreeMutableTreeNode>();
    }

    @Override
    public int getSourceActions(JComponent c) {
        // Only moves are offered, so a completed drop goes through the cut in exportDone.
        return TransferHandler.MOVE;
    }

    @Override
    public Transferable createTransferable(JComponent c) {
        // Genera un "transferable" contenente un insieme di TrainRef corrispondenti ai nodi terminali
        // contenuti dalla selezione dell'albero

        TreePath[] sel = this.jTree.getSelectionPaths();
        HashSet<TrainRef> trenirif = new HashSet<TrainRef>();

        if (sel != null) {
            int livminimo = Integer.MAX_VALUE;

            HashSet<DistribuzioniTreeMutableTreeNode> leaf = new HashSet<DistribuzioniTreeMutableTreeNode>();
            HashSet<DistribuzioniTreeMutableTreeNode> buff = new HashSet<DistribuzioniTreeMutableTreeNode>();

            for (int i = 0; i < sel.length; ++i) {
                DistribuzioniTreeMutableTreeNode curr_mtn = (DistribuzioniTreeMutableTreeNode) (sel[i].getLastPathComponent());
                if (livminimo > curr_mtn.getLevel()) {
                    livminimo = curr_mtn.getLevel();
                }
                if (curr_mtn.isLeaf()) {
                    leaf.add(curr_mtn);
                } else {
                    buff.add(curr_mtn);

                }
            }

            // Descends from each selected inner node to its leaves by taking any node from buff: a
            // leaf goes to leaf, an inner node's children go back into buff. A leaf reached
            // through both a selected node and its selected ancestor is kept once because leaf is
            // a set.
            while (!buff.isEmpty()) {
                Iterator<DistribuzioniTreeMutableTreeNode> iter = buff.iterator();

                DistribuzioniTreeMutableTreeNode head_mtn = iter.next();
                iter.remove();

                if (head_mtn.isLeaf()) {
                    leaf.add(head_mtn);
                } else {
                    for (Enumeration en = head_mtn.children(); en.hasMoreElements();) {
                        buff.add((DistribuzioniTreeMutableTreeNode) (en.nextElement()));
                    }
                }
            }

            // Leaves missing from mapTreniInversa, such as an empty grouping node, add nothing, so
            // the transferable can hold an empty set.
            for (DistribuzioniTreeMutableTreeNode mtn : leaf) {
                TrainRef tid = this.mapTreniInversa.get(mtn);
                if (tid != null) {
                    trenirif.add(tid);
                }
            }
        }

        return new DistribuzioniTreeTransferable(trenirif);
    }

    @Override
    public void exportDone(JComponent c, Transferable data, int action) {
        if (action == TransferHandler.MOVE) {
            if (data instanceof DistribuzioniTreeTransferable) {
                DistribuzioniTreeTransferable dtt = (DistribuzioniTreeTransferable) data;
                // "Cut" (rimozione) relativo ai treni droppati
                Set<TrainRef> set = (Set<TrainRef>) dtt.getTransferData(null);
                // Each moved train's old node leaves both maps and is cut from the tree with any
                // parents left empty. The temporary node made by importData takes its place, so
                // exportDone must follow an importData for the same set.
                for (TrainRef tid : set) {
                    DistribuzioniTreeMutableTreeNode mtn = this.mapTreniTemp.get(tid);
                    DistribuzioniTreeMutableTreeNode vecchio = this.mapTreni.remove(tid);
                    this.mapTreniInversa.remove(vecchio);

                    this.removeCascade(vecchio);

                    // Aggiunta dei nuovi riferimenti
                    this.mapTreni.put(tid, mtn);
                    this.mapTreniInversa.put(mtn, tid);
                }
                this.mapTreniTemp.clear();
            }
            // The whole tree is re-sorted from the root, then reloaded with its expanded branches
            // reopened.
            DistribuzioniUtils.orderBranch(this.jTree.getModel().getRoot());
            DistribuzioniUtils.refreshJTree(this.jTree);
        }
    }

    private void removeCascade(DistribuzioniTreeMutableTreeNode topNode) {
        // Rimuove il nodo dal suo padre; se il padre resta senza figli, viene rimosso a sua volta
        // (a cascata) con lo stesso procedimento.

        if (topNode != null) {
            DistribuzioniTreeMutableTreeNode parent = (DistribuzioniTreeMutableTreeNode) (topNode.getParent());
            parent.remove(topNode);
            if (parent.isLeaf()) {
                this.removeCascade(parent);
            }
        }
    }

    @Override
    public boolean canImport(TransferSupport support) {
        // Pastes are rejected; only drag-and-drop drops are accepted.
        if (!support.isDrop()) {
            return false;
        }

        support.setShowDropLocation(true);

        Transferable t = support.getTransferable();
        try {
            // The data is read as stringFlavor, the same flavor importData uses to get the
            // TrainRef set. A drop is accepted only below the root (level above 0), and any
            // exception while checking rejects it.
            Object o = t.getTransferData(DataFlavor.stringFlavor);

            if (o == null) {
                return false;
            } else {
                JTree.DropLocation dl = (JTree.DropLocation) (support.getDropLocation());
                DistribuzioniTreeMutableTreeNode mtn = (DistribuzioniTreeMutableTreeNode) (dl.getPath().getLastPathComponent());
                return (mtn.getLevel() > 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean importData(TransferSupport support) {
        if (!canImport(support)) {
            return false;
        }

        JTree.DropLocation dl = (JTree.DropLocation) (support.getDropLocation());
        Transferable t = support.getTransferable();

        try {
            // Clearing first discards nodes recorded by an earlier import that never reached
            // exportDone.
            this.mapTreniTemp.clear();

            Set<TrainRef> set = (Set<TrainRef>) (t.getTransferData(DataFlavor.stringFlavor));

            DistribuzioniTreeMutableTreeNode parent = (DistribuzioniTreeMutableTreeNode) (dl.getPath().getLastPathComponent());

            // On an inner node at level 2, new train nodes go straight under it. On an inner node
            // at level 1, a "(new)" subgroup is made and the trains go under that. For example,
            // two trains dropped on a level-1 node add one "(new)" node with two children. Leaves
            // and other levels are refused. New nodes show the train number and start with no
            // delay group. Old nodes stay until exportDone, so meanwhile a train appears in both
            // places.
            if (parent.getLevel() == 2 && !parent.isLeaf()) {
                for (TrainRef tid : set) {
                    DistribuzioniTreeMutableTreeNode nodo = new DistribuzioniTreeMutableTreeNode();
                    nodo.setUserObject(tid.getTrainNumber(this.interfacciaOrario));
                    nodo.setTreno(null, tid);
                    parent.add(nodo);

                    this.mapTreniTemp.put(tid, nodo);
                }
                return true;
            } else {
                if (parent.getLevel() == 1 && !parent.isLeaf()) {
                    DistribuzioniTreeMutableTreeNode nuovo_padre = new DistribuzioniTreeMutableTreeNode();
                    nuovo_padre.setUserObject("(new)");
                    parent.add(nuovo_padre);

                    for (TrainRef tid : set) {
                        DistribuzioniTreeMutableTreeNode nodo = new DistribuzioniTreeMutableTreeNode();
                        nodo.setUserObject(tid.getTrainNumber(this.interfacciaOrario));
                        nodo.setTreno(null, tid);
                        nuovo_padre.add(nodo);

                        this.mapTreniTemp.put(tid, nodo);
                    }
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            return false;
        }
    }
}
