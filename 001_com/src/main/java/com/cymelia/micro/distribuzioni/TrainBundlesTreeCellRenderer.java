/*
 * Draws the cells of the bundle tree, giving bundle tree nodes a folder icon on the upper levels
 * and a colour on the deeper ones. The colour is looked up in a bundle-id map by the id that
 * getIdBundleColore finds in the node's subtree. The map is held by reference, so setColoreBundle
 * writes into the caller's map.
 */
package com.cymelia.micro.distribuzioni;

import java.awt.Color;
import java.awt.Component;
import java.util.Enumeration;
import java.util.Map;

import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;

public class TrainBundlesTreeCellRenderer extends DefaultTreeCellRenderer {
	
	/**
	 * Bundle id to colour; when no colour is found the cell keeps the default look.
	 */
	private Map<Integer, Color> groupsColor;
	
	public TrainBundlesTreeCellRenderer(final Map<Integer, Color> colori) {
		super();
		groupsColor = colori;
	}

	void setColori(final Map<Integer, Color> colori) {
		this.groupsColor = colori;
	}

	void setColoreBundle(final Integer bundleID, final Color color) {
		groupsColor.put(bundleID, color);
	}
	
	@Override
	public Component getTreeCellRendererComponent(final JTree tree, final Object value, final boolean isSelected,
    		final boolean isExpanded, final boolean isLeaf, final int row, final boolean hasFocus) {
		// The super call resets text, icon and foreground on this one shared component for every
		// cell, so what is set below for one cell does not carry to the next.
		super.getTreeCellRendererComponent(tree, value, isSelected, isExpanded, isLeaf, row, hasFocus);

	    if (value instanceof TrainBundlesTreeMutableTreeNode) {
	    	final TrainBundlesTreeMutableTreeNode node = (TrainBundlesTreeMutableTreeNode) value;
	    	// Set folder icon for levels up to 2
	    	if (node.getLevel() <= 2) {
	    		setIcon(UIManager.getIcon("FileView.directoryIcon"));
	    	}
	    	// Set color icon or color text at lower levels
	    	if (node.getLevel() >= 2) {
	    		// Example: a level-2 bundle whose trains all carry id 4 gets the text colour
	    		// mapped to 4; a level-3 train with id 4 gets a dot icon in that colour instead.
	    		final Integer bundleID = getIdBundleColore(node);
	    		final Color foreground = groupsColor.get(bundleID);
	    		if (node.getLevel() == 2) { // bundle level
	    			if (foreground != null) {
	    				setForeground(foreground);
	    			}
	    		} else {
	    			if (foreground != null) {
	    				setIcon(new TrainBundlesTreeGroupIcon(foreground, null));
	    				setOpaque(false);
	    			}
	    		}
	    	}
	    }

	    return this;
	}

	/**
	 * Ritorna l'id del bundle che determina il colore di un nodo, null se i figli hanno bundle diversi.
	 */
	Integer getIdBundleColore(final TrainBundlesTreeMutableTreeNode node) {
		boolean primo = true;
		Integer colore = null;
		if (node.isTreno()) {
			colore = node.getDelayGroupID();
		} else {
			final Enumeration<TreeNode> enumeration = node.children();
			while (enumeration.hasMoreElements()) {
				final Integer idColoreFiglio = coloreSottogruppo((TrainBundlesTreeMutableTreeNode) enumeration.nextElement(), primo);
				if (primo) {
					colore = idColoreFiglio;
					primo = false;
				} else {
					// Only two differing non-null ids give null, and once null the result stays
					// null: ids 3, null, 3 give 3, while 3, 5 and null, 3 both give null.
					if (colore != null && idColoreFiglio != null && colore.intValue() != idColoreFiglio.intValue()) {
						colore = null;
					}
				}
			}
		}
		return colore;
	}

	private Integer coloreSottogruppo(final TrainBundlesTreeMutableTreeNode node, boolean primo) {
		Integer idBundle = null;
		if (node.isTreno()) {
			idBundle = node.getDelayGroupID();
		} else {
			final Enumeration<TreeNode> enumeration = node.children();
			while (enumeration.hasMoreElements()) {
				// Each child reports its own group; only this level merges them.
				final Integer idBundleFiglio = coloreSottogruppo((TrainBundlesTreeMutableTreeNode) enumeration.nextElement(), true);
				if (primo) {
					idBundle = idBundleFiglio;
					primo = false;
				} else {
					if (idBundle != null && idBundleFiglio != null && idBundle.intValue() != idBundleFiglio.intValue()) {
						idBundle = null;
					}
				}
			}
		}
		return idBundle;
	}

}
