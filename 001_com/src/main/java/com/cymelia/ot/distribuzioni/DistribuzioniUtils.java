package com.cymelia.ot.distribuzioni;

import com.cymelia.fondamentali.TrainNumberComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedList;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class DistribuzioniUtils {

    /**
     * Records expanded rows before reload, since reload collapses the tree, and re-expands them
     * afterwards. Paths are matched by node identity, so paths to nodes removed meanwhile are not
     * reopened.
     */
    public static void refreshJTree(JTree jTree) {
        // Riaggiorna l'aspetto di una JTree tenendo conto dei sotto-rami aperti.
        // Può essere utilizzata per "rinfrescare" dopo un'operazione di drop...

        // Costruisce una lista dei rami aperti
        LinkedList<TreePath> rami_aperti = new LinkedList<TreePath>();
        for (int i = 0; i < jTree.getRowCount(); ++i) {
            if (jTree.isExpanded(i)) {
                rami_aperti.add(jTree.getPathForRow(i));
            }
        }

        // Ricarica l'albero
        DefaultTreeModel dtm = (DefaultTreeModel) (jTree.getModel());
        dtm.reload();

        // Riapre i rami così come si trovavano in precedenza
        for (TreePath tp : rami_aperti) {
            jTree.expandPath(tp);
        }
    }

    /**
     * Recursively sorts children at every level below the given node; leaves and other object
     * types are left alone.
     */
    public static void orderBranch(Object o) {
        //Ordina tutti i livelli sotto di esso, (ripercorrendo i sottoalberi tramite il return di Enumeration)
        if (o instanceof DistribuzioniTreeMutableTreeNode) {
            DistribuzioniTreeMutableTreeNode mtn = (DistribuzioniTreeMutableTreeNode) o;
            if (!mtn.isLeaf()) {
                orderThisBranch(mtn);
                Enumeration en = mtn.children();
                while (en.hasMoreElements()) {
                    DistribuzioniUtils.orderBranch(en.nextElement());
                }
            }
        }
    }

    protected static void orderThisBranch(DistribuzioniTreeMutableTreeNode mtn) {
        //Ordina i nodi di questa branch

        ArrayList<DistribuzioniTreeMutableTreeNode> lista = (ArrayList) Collections.list(mtn.children());

        // Sorting uses TrainNumberComparator for group nodes too, not only train nodes.
        Collections.sort(lista, new TrainNumberComparator());

        // Children are removed and re-added so the sorted order becomes the model's order; callers
        // must reload the model afterwards for the view to update.
        mtn.removeAllChildren();

        for (DistribuzioniTreeMutableTreeNode m : lista) {
            mtn.add(m);
        }
    }
}
