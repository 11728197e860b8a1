/*
 * Moves trains within the bundle tree by drag and drop, keeping mapTreni and its inverse in step
 * with the tree. createTransferable collects the train references under the selection; importData
 * adds a new node per train at the drop target and records it in mapTreniTemp; exportDone then
 * detaches the old nodes, points both maps at the new ones, prunes folders left without trains,
 * sorts and refreshes. Old nodes are swapped out only when importData on this same instance filled
 * mapTreniTemp. removeTrain and removeEmptyLeaves edit the tree but leave the maps alone.
 */
package com.cymelia.micro.distribuzioni;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;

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
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class TrainBundlesTreeTransferHandler extends TransferHandler {
	
	private JTree jTree;
	
	private InterfacciaOrario interfacciaOrario;
	
	/**
	 * Train reference to its current node; importData reads it to find where each dragged train
	 * sits.
	 */
	private Map<TrenoRiferimento, TrainBundlesTreeMutableTreeNode> mapTreni;
	
	private Map<TrainBundlesTreeMutableTreeNode, TrenoRiferimento> mapTreniInversa;

	/**
	 * New nodes from the last importData, keyed by train; exportDone swaps them into the maps and
	 * then clears it.
	 */
	private Map<TrenoRiferimento, TrainBundlesTreeMutableTreeNode> mapTreniTemp;

	/**
	 * Non-leaf nodes of the last selection, rebuilt by each createTransferable and pruned in
	 * exportDone when no train is left under them.
	 */
	private Set<TrainBundlesTreeMutableTreeNode> folderNodesMoved;

	public TrainBundlesTreeTransferHandler(final JTree jTree, final InterfacciaOrario interfacciaOrario,	final Map<TrenoRiferimento, TrainBundlesTreeMutableTreeNode> mapTreni,
			final Map<TrainBundlesTreeMutableTreeNode, TrenoRiferimento> mapTreniInversa) {
		super();
		this.jTree = jTree;
		this.interfacciaOrario = interfacciaOrario;
		this.mapTreniInversa = mapTreniInversa;
		this.mapTreni = mapTreni;
		this.mapTreniTemp = new HashMap<TrenoRiferimento, TrainBundlesTreeMutableTreeNode>();
	}

	/*
	 * Fornisce la lista delle azioni "fisiche" che possono essere eseguite sull'albero.
	 * @see javax.swing.TransferHandler#getSourceActions(javax.swing.JComponent)
	 */
	@Override
	public int getSourceActions(final JComponent c) {
		return MOVE;
	}

	@Override
	public Transferable createTransferable(final JComponent c) {
		final TreePath[] selectionPaths_ = jTree.getSelectionPaths();
		final Set<TrenoRiferimento> treniRiferimentoSelected = new HashSet<TrenoRiferimento>();
		
		final Set<TrainBundlesTreeMutableTreeNode> foglieSelected = new HashSet<TrainBundlesTreeMutableTreeNode>();
		folderNodesMoved = new HashSet<TrainBundlesTreeMutableTreeNode>();
		if (selectionPaths_ != null) {
			int minLevel = Integer.MAX_VALUE;
			final Set<TrainBundlesTreeMutableTreeNode> toBeAnalyzed = new HashSet<TrainBundlesTreeMutableTreeNode>();
			for (int i = 0; i < selectionPaths_.length; i++) {
				final TrainBundlesTreeMutableTreeNode curLastPathComponent = (TrainBundlesTreeMutableTreeNode) selectionPaths_[i]
						.getLastPathComponent();
				if (minLevel > curLastPathComponent.getLevel()) {
					minLevel = curLastPathComponent.getLevel();
				}
				// Selected leaves go straight in, empty folders included; these travel in the
				// transferable but yield no train.
				if (curLastPathComponent.isLeaf()) {
					foglieSelected.add(curLastPathComponent);
				} else {
					toBeAnalyzed.add(curLastPathComponent);
					folderNodesMoved.add(curLastPathComponent);
				}
			}

			//Trovo treni nelle categorie (anche sottocategorie) selezionate
			while (!toBeAnalyzed.isEmpty()) {
				// A node may be visited twice when a folder and one of its descendants are both
				// selected, but foglieSelected is a set, so each leaf is kept once.
				final Iterator<TrainBundlesTreeMutableTreeNode> toBeAnalyzedIterator = toBeAnalyzed.iterator();
				final TrainBundlesTreeMutableTreeNode curToBeAnalyzed = toBeAnalyzedIterator.next();
				toBeAnalyzedIterator.remove();
				if (curToBeAnalyzed.isLeaf()) {
					foglieSelected.add(curToBeAnalyzed);
				} else {
					final Enumeration<TreeNode> children = curToBeAnalyzed.children();
					while (children.hasMoreElements()) {
						toBeAnalyzed.add((TrainBundlesTreeMutableTreeNode) children.nextElement());
					}
				}
			}
			for (final TrainBundlesTreeMutableTreeNode curLeaf : foglieSelected) {
				final TrenoRiferimento curIdTreno = mapTreniInversa.get(curLeaf);
				if (curIdTreno != null) {
					treniRiferimentoSelected.add(curIdTreno);
				}
			}
		}
		return new TrainBundlesTreeTransferable(treniRiferimentoSelected, foglieSelected);
	}

	@SuppressWarnings("unchecked")
	@Override
    public void exportDone(final JComponent c, final Transferable t, final int action) {
		// Only a completed move is handled; any other action leaves the tree as it was.
		if ((action == TransferHandler.MOVE)) {
			if (t instanceof TrainBundlesTreeTransferable) {
				final Set<TrenoRiferimento> set = (Set<TrenoRiferimento>)((TrainBundlesTreeTransferable) t).getTransferData(null);
				// An empty mapTreniTemp means no importData filled it since the last clear;
				// returning here also skips the pruning and sorting below.
				if (set.isEmpty() || mapTreniTemp.isEmpty()) { // gli unici ad essere effettivamente mosse sono foglie riconducibili a treni
					return;
				}
				for (final TrenoRiferimento idTreno : set) {
					final TrainBundlesTreeMutableTreeNode boh1 = mapTreniTemp.get(idTreno);
					final TrainBundlesTreeMutableTreeNode boh = mapTreni.remove(idTreno);
					// Example: train T moved from bundle A to bundle B; boh is its node under A,
					// boh1 the new one under B; the old node is detached, A stays even if emptied,
					// and both maps now point T to the node under B.
					if (boh1 != null && boh != null) {
						mapTreniInversa.remove(boh);
						removeLeavingEmptyFolder(boh);
						mapTreni.put(idTreno, boh1);
						mapTreniInversa.put(boh1, idTreno);
					} else {
						// A train lacking an old or a new node ends the update here, before
						// mapTreniTemp is cleared and before pruning or sorting.
						return;
					}
				}
				mapTreniTemp.clear();
			}
			// Each dragged folder is removed, with any ancestors it leaves childless, unless a
			// train leaf remains below it.
			for (final TrainBundlesTreeMutableTreeNode curRemovedNode : folderNodesMoved) {
				removeFolderIfEmpty(curRemovedNode);
			}
			// Sorting changes the model's nodes first; the refresh then reloads so the new order
			// and removals show, keeping open rows open.
			TreeUtils.orderBranch(jTree.getModel().getRoot());
			TreeUtils.refreshJTree(jTree);
        }
    }
	
	/**
	 * Rimuove il treno selezionato dall'albero.
	 */
	void removeTrain(final TrenoRiferimento idTrenoToRemove) {
		removeTrain(idTrenoToRemove, (TrainBundlesTreeMutableTreeNode) jTree.getModel().getRoot());		
	}

	/**
	 * Rimuove il treno dall'albero. Ritorna true quando è stato rimosso e fa tornare true in cascata.
	 */
	private boolean removeTrain(final TrenoRiferimento idTrenoToRemove, final TrainBundlesTreeMutableTreeNode currentLevelNode) {
		// Depth first, stopping at the first train leaf whose reference equals the one given; only
		// that node is detached, and an emptied parent stays.
		if (currentLevelNode.isLeaf()) {
			if (currentLevelNode.isTreno() && currentLevelNode.getTrainID().equals(idTrenoToRemove)) {
				((TrainBundlesTreeMutableTreeNode)currentLevelNode.getParent()).remove(currentLevelNode);
				return true;
			}
		} else { // cerco nei figli
			for (int i = 0; i < currentLevelNode.getChildCount(); i++) {
				if (removeTrain(idTrenoToRemove, (TrainBundlesTreeMutableTreeNode) currentLevelNode.getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Rimuove le foglie che non sono treni partendo dal nodo passato.
	 */
	public void removeEmptyLeaves(final TrainBundlesTreeMutableTreeNode currentLevelNode) {
		if (currentLevelNode == null) {
			return;
		}
		// A single pass: a folder emptied only by removals made here stays, e.g. folder A holding
		// only empty folder B loses B but keeps A. The root has no parent and is never removed.
		if (currentLevelNode.isLeaf()) {
			if (!currentLevelNode.isTreno() && currentLevelNode.getParent() != null) {
				((TrainBundlesTreeMutableTreeNode)currentLevelNode.getParent()).remove(currentLevelNode);
				return;
			}
		} else { // cerco nei figli, dall'ultimo per non saltarne dopo una rimozione
			for (int i = currentLevelNode.getChildCount() - 1; i >= 0; i--) {
				removeEmptyLeaves((TrainBundlesTreeMutableTreeNode) currentLevelNode.getChildAt(i));
			}
		}
	}

	private boolean removeFolderIfEmpty(final TrainBundlesTreeMutableTreeNode curRemovedNode) {
		// A folder with at least one train leaf anywhere below it is kept; otherwise it goes, with
		// every ancestor left childless.
		if (hasNonEmptySub(curRemovedNode)) {
			return false;
		} else {
			removeCascade(curRemovedNode);
			return true;
		}
	}

	private boolean hasNonEmptySub(final TrainBundlesTreeMutableTreeNode root) {
		if (root == null) {
			return false;
		}
		if (root.isLeaf()) {
			return root.isTreno();
		} else {
			for (int i = 0; i < root.getChildCount(); i++) {
				if (hasNonEmptySub((TrainBundlesTreeMutableTreeNode) root.getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	private void removeCascade(final TrainBundlesTreeMutableTreeNode curRemovedNode) {
		if (curRemovedNode == null) {
			return;
		}
		final TrainBundlesTreeMutableTreeNode parent = (TrainBundlesTreeMutableTreeNode) curRemovedNode.getParent();
		if (parent == null) {
			return;
		}
		parent.remove(curRemovedNode);
		// Climbs while each parent ends up childless and stops at the root. Example: removing the
		// only subfolder of an otherwise empty group removes the group too.
		if (parent.isLeaf()) {
			removeCascade(parent);
		}
	}
	
	private void removeLeavingEmptyFolder(final TrainBundlesTreeMutableTreeNode nodeRemoved) {
		((TrainBundlesTreeMutableTreeNode)nodeRemoved.getParent()).remove(nodeRemoved);
	}
	
	@Override
    public boolean canImport(final TransferHandler.TransferSupport support) {
        if (!support.isDrop()) {
            return false;
        } else {        	
        	support.setShowDropLocation(true);
        	final Transferable t = support.getTransferable();
        	try {
        		// Data must be readable through stringFlavor; a null result or any exception from
        		// it or the drop location rejects the drop.
        		if (t.getTransferData(DataFlavor.stringFlavor) == null) {
        			return false;
        		}
	        	// Destination place of current JTree
	            final JTree.DropLocation dropLocation = (JTree.DropLocation) support.getDropLocation();
	            final TrainBundlesTreeMutableTreeNode destinationPathNode = (TrainBundlesTreeMutableTreeNode) dropLocation.getPath().getLastPathComponent();
	            // Any node below the root is accepted, but importData places trains only on levels
	            // 1 and 2 and returns false deeper down.
	            return destinationPathNode.getLevel() > 0;
        	} catch (final Exception e) {
        		e.printStackTrace();
        	}
	        return false;
        }
    }
	
	@SuppressWarnings("unchecked")
	@Override
	public boolean importData(final TransferHandler.TransferSupport support) {
		final JTree.DropLocation dropLocation = (JTree.DropLocation) support.getDropLocation();
	    final Transferable transferable = support.getTransferable();
	    try {
	    	final Set<TrenoRiferimento> draggedDiagramViewTrains =(Set<TrenoRiferimento>) transferable.getTransferData(DataFlavor.stringFlavor);
	    	// Cleared first so exportDone sees only nodes from this drop, and none at all when
	    	// this drop fails.
	    	mapTreniTemp.clear();
	    	final TrainBundlesTreeMutableTreeNode destinationPathNode = (TrainBundlesTreeMutableTreeNode) dropLocation.getPath().getLastPathComponent();
	    	
	    	// Each train gets a new leaf right under the bundle, labelled with its train number
	    	// and holding a null delay group.
	    	if (destinationPathNode.getLevel() == 2) {// Inserimento di treni in sottogruppo.
	    		for (final TrenoRiferimento idTreno : draggedDiagramViewTrains) {
	    			final TrainBundlesTreeMutableTreeNode nodeToBeReplaced = mapTreni.get(idTreno);
	    			final TrainBundlesTreeMutableTreeNode newNode = new TrainBundlesTreeMutableTreeNode();
	    			newNode.setUserObject(interfacciaOrario.getTrainData().getNumeroTreno(idTreno));
	    			newNode.setTreno(null, idTreno);
	    			destinationPathNode.add(newNode);
	    			mapTreniTemp.put(idTreno, newNode);
	    		}
	    	} else if (destinationPathNode.getLevel() == 1) { // Inserimento treni direttamente in un gruppo.
	    		// Trains are regrouped into new folders named after each train's current parent,
	    		// one per distinct name in this drop. Example: trains 1 and 2 from folder X and 3
	    		// from folder Y give new folders X and Y; an X already under the group is not
	    		// reused.
	    		final Map<String, TrainBundlesTreeMutableTreeNode> categoriesCaricate = new HashMap<String, TrainBundlesTreeMutableTreeNode>();
	    		for (final TrenoRiferimento idTreno : draggedDiagramViewTrains) {
	    			final TrainBundlesTreeMutableTreeNode oldNodeTreno = mapTreni.get(idTreno);
	    			final String name = ((TrainBundlesTreeMutableTreeNode)oldNodeTreno.getParent()).getName();
					TrainBundlesTreeMutableTreeNode nodeCategoria = categoriesCaricate.get(name);
	    			if (nodeCategoria == null) {
	    				nodeCategoria = new TrainBundlesTreeMutableTreeNode();
		    			nodeCategoria.setUserObject(name);	    				
		    			destinationPathNode.add(nodeCategoria);
		    			categoriesCaricate.put(name, nodeCategoria);
	    			}
	    			final TrainBundlesTreeMutableTreeNode newNode = new TrainBundlesTreeMutableTreeNode();
	    			newNode.setUserObject(interfacciaOrario.getTrainData().getNumeroTreno(idTreno));
	    			newNode.setTreno(null, idTreno);
	    			nodeCategoria.add(newNode);
	    			mapTreniTemp.put(idTreno, newNode);
	    		}
	    	} else {
	    		return false;
	    	}
	    } catch (final Exception e) {
			e.printStackTrace();
			return false;
		}
	  return true;
	}

}
