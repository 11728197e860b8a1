/*
 * Holds one service-code rule and checks whether a train's category, end points and route fit it,
 * either as written or reversed. Both matches and matchesReverse delegate to corrisponde. It
 * checks the category first, then an exact origin and destination, and finally that the via
 * locations appear in the route in the required order.
 */
package com.cymelia.importazioni.NetworkRail.PIF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Riga del file dei codici di servizio: "codice;descrizione;origine;destinazione[;categoria[;via]]"
 * (con tre campi il codice fa anche da descrizione). "via" e' un elenco di localita' separate da
 * virgole che il percorso deve toccare in quell'ordine; categoria e via vuote valgono per tutti.
 */
public class PIFServiceSpecification {

    private final String name;
    private final String description;
    private final String origin;
    private final String destination;
    private final String category;
    private final List<String> via;

    public PIFServiceSpecification(String name, String description, String origin, String destination) {
        this(name, description, origin, destination, "", "");
    }

    public PIFServiceSpecification(String name, String description, String origin, String destination, String category) {
        this(name, description, origin, destination, category, "");
    }

    /**
     * Every argument is trimmed, so none of them may be null. The via text is split on commas and
     * blank entries are dropped, so "A, ,B" gives [A, B], and an empty string gives an empty list
     * that any route satisfies.
     */
    public PIFServiceSpecification(String name, String description, String origin, String destination, String category, String via) {
        this.name = name.trim();
        this.description = description.trim();
        this.origin = origin.trim();
        this.destination = destination.trim();
        this.category = category.trim();
        List<String> v = new ArrayList<>();
        for (String s : via.split(",")) {
            if (!s.trim().isEmpty()) {
                v.add(s.trim());
            }
        }
        this.via = v;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public boolean matches(String trainCategory, String from, String to, List<String> route) {
        return corrisponde(trainCategory, from, to, route, via);
    }

    /**
     * Come matches, con origine e destinazione scambiate e le localita' "via" in ordine inverso.
     */
    public boolean matchesReverse(String trainCategory, String from, String to, List<String> route) {
        // The via list is reversed on a copy, so the stored order is left unchanged for later
        // calls.
        List<String> inverso = new ArrayList<>(via);
        Collections.reverse(inverso);
        return corrisponde(trainCategory, to, from, route, inverso);
    }

    private boolean corrisponde(String trainCategory, String from, String to, List<String> route, List<String> tappe) {
        // An empty category accepts any train category.
        if (!category.isEmpty() && !category.equals(trainCategory)) {
            return false;
        }
        if (!origin.equals(from) || !destination.equals(to)) {
            return false;
        }
        // This is a greedy in-order scan in which i counts the via entries matched so far. With
        // via [A, B], the route [X, A, Y, B] reaches i = 2 and matches, while the route [B, A]
        // only reaches 1 and fails.
        int i = 0;
        for (String s : route) {
            if (i < tappe.size() && tappe.get(i).equals(s)) {
                i++;
            }
        }
        return i == tappe.size();
    }

    @Override
    public String toString() {
        // Writes the fields back in the file's column order, so an empty category and via still
        // produce trailing empty fields.
        return String.join(";", Arrays.asList(name, description, origin, destination, category, String.join(",", via)));
    }
}
