/*
 * A JTree whose nodes are addressed by slash-separated paths of node names. insertNode walks the
 * path from the root, matching child names without regard to case and creating missing folders. It
 * then appends the new node and records it in mapPathNodi under its full name path; non-silent
 * inserts are also listed in elementi in insertion order. removeNode and removeAllNodes look nodes
 * up through that same map.
 */
package com.cymelia.fondamentali;

import java.awt.Toolkit;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * JTree con percorso
 */
public class PathTree extends JTree {

    protected DefaultMutableTreeNode rootNode;
    protected DefaultTreeModel treeModel;

    private Toolkit toolkit = Toolkit.getDefaultToolkit();

    /**
     * Paths of non-silent inserts, keyed by a running counter so iteration follows insertion
     * order.
     */
    private TreeMap<Long, String> elementi = new TreeMap<>();
    private long numeroElemento = 0;

    /**
     * Keys come from pathToString over display names, such as "R/a/x/" with a trailing slash; a
     * later node with the same key replaces the earlier one in the map.
     */
    private Map<String, DefaultMutableTreeNode> mapPathNodi = new HashMap<>();

    public PathTree() {
        this(null);
    }

    protected boolean limiteSuperato = false;

    public PathTree(String rt) {
        // A null name gives an empty root label.
        rootNode = new DefaultMutableTreeNode(rt == null ? "" : rt);
        treeModel = new DefaultTreeModel(rootNode);
        this.setModel(treeModel);
        this.setEditable(false);
    }

    public void clearTree() {
        rootNode.removeAllChildren();
        elementi.clear();
        treeModel.reload();
    }

    public void removeNode(String path) {
        try {
            // Paths must be given in pathToString form; an unknown path leaves node null, and the
            // resulting exception is only printed.
            if (path.trim().isEmpty()) {
                return;
            }

            DefaultMutableTreeNode node = mapPathNodi.get(path);

            // The root has no parent, so it is never removed.
            if (node.getParent() == null) {
                return;
            }

            treeModel.removeNodeFromParent(node);

            mapPathNodi.remove(path);
        } catch (Exception ex) {
            System.out.println("exception in removeNode: " + ex.getMessage());
        }
    }

    public void removeAllNodes() {
        // Paths are gathered first and removed after the loop, since removing keys while iterating
        // keySet would throw ConcurrentModificationException.
        Set<String> paths = new HashSet<>();
        for (String path : mapPathNodi.keySet()) {
            DefaultMutableTreeNode node = mapPathNodi.get(path);
            if (node.getParent() != null) {
                paths.add(path);
                treeModel.removeNodeFromParent(node);
            }
        }
        for (String path : paths) {
            mapPathNodi.remove(path);
        }
    }

    public void setRootName(String newName) {
        ((DefaultMutableTreeNode) treeModel.getRoot()).setUserObject(newName);
        treeModel.reload();
    }

    /**
     * aggiunge un ramo all'albero
     * @param path -> percorso in cui inserire il ramo
     * @param nodeValue -> nome del nuovo "ramo"
     */
    public DefaultMutableTreeNode addNode(String path, Object nodeValue) {
        return insertNode(path, nodeValue, false);
    }

    public DefaultMutableTreeNode insertNode(String path, Object nodeValue, boolean silent) {

        TreeNode parentNode = rootNode;

        // Splits on slashes not preceded by a backslash, so "a/b\/c" gives the segments a and
        // b\/c, the second named b/c. Trailing slashes add no segments, and an empty path yields
        // one empty segment.
        String[] subPaths = path.split("(?<!\\\\)/");
        // Each segment is looked up under the previous one, with escaped slashes turned back into "/".
        // A missing folder is created silently under its parent, so it is not listed in elementi.
        String prefix = "";
        for (String sub : subPaths) {
            String name = sub.replaceAll("\\\\/", "/");
            TreeNode found = findNode((DefaultMutableTreeNode) parentNode, name);
            // prefix holds the raw segments matched so far, which the recursive call walks again
            // before adding name there. With a blank path nothing is created, the loop breaks and
            // the node goes under the root.
            if (!path.trim().isEmpty() && found == null) {
                insertNode(prefix, name, true);
                found = findNode((DefaultMutableTreeNode) parentNode, name);
            }
            if (found == null) {
                break;
            }
            parentNode = found;
            prefix += sub + "/";
        }

        if (parentNode == null) {
            parentNode = rootNode;
        }

        DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(nodeValue);

        // Appended as the last child; insertNodeInto notifies the view.
        treeModel.insertNodeInto(newNode, (MutableTreeNode) parentNode, parentNode.getChildCount());

        String path2 = pathToString(newNode.getPath());
        mapPathNodi.put(path2, newNode);
        if (!silent) {
            elementi.put(numeroElemento++, path2);
        }
        // Expands the root row so top-level nodes are visible.
        expandRow(0);
        return newNode;
    }

    String pathToString(TreeNode[] path) {
        String p = "";
        for (TreeNode path1 : path) {
            p += path1.toString() + "/";
        }
        return p;
    }

    /**
     * trova tra i figli di un ramo quello con il nome dato
     * @param root -> ramo in cui cercare
     * @param nodeName -> ramo da ricercare
     * @return il ramo trovato, o null
     */
    private TreeNode findNode(DefaultMutableTreeNode root, String nodeName) {
        TreeNode node = null;
        Enumeration childs = root.children();
        while (childs.hasMoreElements()) {
            DefaultMutableTreeNode dtm = (DefaultMutableTreeNode) childs.nextElement();
            // The first child whose label matches without regard to case wins; the last entry of
            // its getPath is that child itself.
            if (dtm.toString().equalsIgnoreCase(nodeName)) {
                TreeNode[] path = dtm.getPath();
                if (path.length == 0) {
                    return null;
                } else {
                    return path[path.length - 1];
                }
            }

        }
        return node;
    }

    void addNodeFromList(LinkedList<String> path, String file) {
        // Elements are joined with trailing slashes, so [a, b] becomes "a/b/"; a slash inside an
        // element is not escaped and adds a level.
        addNode(joinPath(path), file);
    }

    private String joinPath(LinkedList<String> path) {
        String out = "";
        for (String p : path) {
            out += p + "/";
        }
        return out;
    }
}
