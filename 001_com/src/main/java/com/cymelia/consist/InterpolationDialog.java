/*
 * Finds routes between two stations and shows them for the user to pick one. The constructor first
 * computes each station's fewest-arc distance to the destination, then runs search again and again
 * with limite growing from 1. Each round keeps only the paths of exactly limite arcs, and distanze
 * cuts off branches that cannot reach the destination within that limit. limite and distanze are
 * shared fields, so distanze must be filled before the loop starts.
 */
package com.cymelia.consist;

import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Modal dialog that lists the paths of arcs leading from one station to another, shortest first,
 * and lets the user choose one. The result is null when the dialog is closed without a choice.
 * The paths are built from the outgoing arcs of each station; the network and the station list
 * the callers pass are not needed for that.
 */
public class InterpolationDialog extends JDialog {

    /** Longest path searched, in arcs, and most paths listed. */
    private static final int MAX_ARCS = 30;
    private static final int MAX_PATHS = 200;

    /**
     * Because each round keeps a single path length, no path is collected twice across rounds.
     */
    private final List<List<DatiArco>> paths = new ArrayList<>();
    /**
     * Stays null unless OK is pressed while a row is selected.
     */
    private List<DatiArco> risultato = null;
    private Map<Integer, Integer> distanze;
    /**
     * The constructor's loop counter, read by search as the exact path length of the current
     * round.
     */
    private int limite;

    public InterpolationDialog(Window owner, int idPartenza, int idArrivo, Object rete,
            Map<Integer, ? extends Collection<DatiArco>> archiUscenti, Object localita, IDatiTipoCodice tipoCodice) {
        super(owner, ModalityType.APPLICATION_MODAL);
        distanze = distanzeDaArrivo(idArrivo, archiUscenti);
        // Round 1 finds the direct arcs, round 2 the two-arc paths, and so on; seeding visited
        // with the departure stops paths from passing through it again.
        for (limite = 1; limite <= MAX_ARCS && paths.size() < MAX_PATHS; limite++)
            search(idPartenza, idArrivo, archiUscenti, new LinkedList<>(), new HashSet<>(Set.of(idPartenza)));
        // The paths already come grouped by round, and List.sort is stable, so paths of equal
        // length keep the order in which they were found.
        paths.sort((a, b) -> Integer.compare(a.size(), b.size()));
        DefaultListModel<String> model = new DefaultListModel<>();
        for (List<DatiArco> path : paths) {
            String s = "";
            for (DatiArco arco : path)
                s += (s.isEmpty() ? "" : " - ") + arco.getDescrizione(tipoCodice);
            model.addElement(s);
        }
        JList<String> list = new JList<>(model);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JButton ok = new JButton("OK");
        ok.addActionListener(e -> {
            if (list.getSelectedIndex() >= 0)
                risultato = paths.get(list.getSelectedIndex());
            dispose();
        });
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(owner);
    }

    /**
     * Depth-first search of the paths of limite arcs that visit no station twice.
     */
    private void search(int station, int idArrivo, Map<Integer, ? extends Collection<DatiArco>> archiUscenti,
            LinkedList<DatiArco> current, Set<Integer> visited) {
        // Any arrival ends the branch, because shorter arrivals were kept in earlier rounds. The
        // non-empty check lets the search leave the departure when it is also the arrival.
        if (station == idArrivo && !current.isEmpty()) {
            if (current.size() == limite)
                paths.add(new ArrayList<>(current));
            return;
        }
        Integer distanza = distanze.get(station);
        // Example: with 2 arcs taken, a station 3 arcs from the arrival and limite 4, 2 + 3 > 4,
        // so the branch is cut. A null distance means the arrival cannot be reached from that
        // station.
        if (distanza == null || current.size() + distanza > limite)
            return;
        if (current.size() >= MAX_ARCS || paths.size() >= MAX_PATHS || archiUscenti.get(station) == null)
            return;
        for (DatiArco arco : archiUscenti.get(station)) {
            // add returns false for a station already on the path; only the arrival may be entered
            // again.
            if (!visited.add(arco.idLocalitaDestinazione) && arco.idLocalitaDestinazione != idArrivo)
                continue;
            current.addLast(arco);
            search(arco.idLocalitaDestinazione, idArrivo, archiUscenti, current, visited);
            // Undoing both the path and visited leaves the next sibling arc with the same state as
            // before.
            current.removeLast();
            visited.remove(arco.idLocalitaDestinazione);
        }
    }

    /**
     * Fewest arcs from each station to the destination, ignoring repeated stations.
     */
    private static Map<Integer, Integer> distanzeDaArrivo(int idArrivo,
            Map<Integer, ? extends Collection<DatiArco>> archiUscenti) {
        // Reverses the arcs: for each station, the stations that have an arc into it.
        Map<Integer, List<Integer>> entranti = new HashMap<>();
        for (Map.Entry<Integer, ? extends Collection<DatiArco>> e : archiUscenti.entrySet())
            if (e.getValue() != null)
                for (DatiArco arco : e.getValue())
                    entranti.computeIfAbsent(arco.idLocalitaDestinazione, k -> new ArrayList<>()).add(e.getKey());
        Map<Integer, Integer> result = new HashMap<>();
        // Breadth-first walk from the arrival, so the first distance set for a station is its
        // fewest arcs. Example: for A→B→C with arrival C, C gets 0, B gets 1 and A gets 2.
        result.put(idArrivo, 0);
        LinkedList<Integer> coda = new LinkedList<>(List.of(idArrivo));
        while (!coda.isEmpty()) {
            Integer s = coda.removeFirst();
            for (Integer p : entranti.getOrDefault(s, List.of()))
                if (!result.containsKey(p)) {
                    result.put(p, result.get(s) + 1);
                    coda.addLast(p);
                }
        }
        return result;
    }

    /**
     * All three getters return the same choice. Read it after the modal dialog has been shown and
     * closed.
     */
    public List<DatiArco> getPath() {
        return risultato;
    }

    public List<DatiArco> getRisultato() {
        return risultato;
    }

    public List<DatiArco> getSelectedRoute() {
        return risultato;
    }
}
