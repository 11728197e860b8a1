/*
 * Helpers that re-sort the bundle tree in place and reload its model without losing which branches
 * were open; exportDone sorts first and then refreshes.
 */
package com.cymelia.micro.distribuzioni;

import com.cymelia.fondamentali.TrainNumberComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedList;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class TreeUtils {
	
	/**
	 * Ricarica il modello dell'albero mantenendo espansi i rami che lo erano.
	 */
	public static void refreshJTree(final JTree jTree) {
		final LinkedList<TreePath> visibles = new LinkedList<TreePath>();		
		// Paths are taken before the reload, which collapses the tree; they name nodes, not rows,
		// so branches whose rows moved with the sort still reopen.
		for (Integer i = 0; i < jTree.getRowCount(); i++) {
			if (jTree.isExpanded(i)) {
				visibles.add(jTree.getPathForRow(i));
			}
		}
		((DefaultTreeModel) jTree.getModel()).reload();
				
		for (final TreePath t : visibles) {
			jTree.expandPath(t);
		}
	}
	
	/**
	 * Ordina tutti i rami partendo dal nodo passato.
	 */
	public static void orderBranch(final Object treeRoot) {
		if (treeRoot instanceof TrainBundlesTreeMutableTreeNode) { // gruppi e sottogruppi
			final TrainBundlesTreeMutableTreeNode root = (TrainBundlesTreeMutableTreeNode) treeRoot;
			if (!root.isLeaf()) {
				orderThisBranch(root);
				final Enumeration<TreeNode> enumeration = root.children();
				while (enumeration.hasMoreElements()) {
					orderBranch(enumeration.nextElement());
				}
			}
		}
	}

	protected static void orderThisBranch(final TrainBundlesTreeMutableTreeNode root) {
		final ArrayList<TrainBundlesTreeMutableTreeNode> children = TrainBundlesTreeMutableTreeNode.properCast(root.children()); 
		// The first child picks the comparator for all children: a train first means train-number
		// order, a folder first the node comparator. The isLeaf test keeps get(0) off an empty
		// list.
		if (root.isLeaf() || !children.get(0).isTreno()) {
			Collections.sort(children, new ComparatoreTrainBundlesTreeMutableTreeNode());
		} else { // treni numerici
			Collections.sort(children, new TrainNumberComparator());
		}
		// Re-adding in list order is what reorders the node; the view shows it only after a
		// reload.
		root.removeAllChildren();
		for (final TrainBundlesTreeMutableTreeNode child : children) {
			root.add(child);
		}
	}

}
