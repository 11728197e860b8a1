package com.cymelia.railml;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

/**
 * Regola che permette di identificare un passaggio a partire da un ambito
 * opzionale e da due insiemi di valori ammessi.
 * <p>
 * Nei costruttori che ricevono stringhe, gli insiemi sono elencati separando
 * i valori con ','.
 */
public final class PassageRule {

    private final Collection<String> firstSet;
    private final Collection<String> secondSet;
    private final String origin;
    private final String destination;
    private final String scope;

    /**
     * Definisce un passaggio senza un ambito specifico.
     * @param origin origine del passaggio
     * @param destination destinazione del passaggio
     * @param firstSet valori ammessi per il primo elemento, separati da ','
     * @param secondSet valori ammessi per il secondo elemento, separati da ','
     */
    public PassageRule(final String origin, final String destination, final String firstSet, final String secondSet) {
        // Split on ',' keeps spaces and drops trailing empty parts: "A, B," gives "A" and " B". A
        // null string throws.
        this(origin, destination, null, Arrays.asList(firstSet.split(",")), Arrays.asList(secondSet.split(",")));
    }

    /**
     * Definisce un passaggio per uno specifico ambito.
     * @param origin origine del passaggio
     * @param destination destinazione del passaggio
     * @param scope ambito in cui la regola si applica; se null la regola vale per ogni ambito
     * @param firstSet valori ammessi per il primo elemento, separati da ','
     * @param secondSet valori ammessi per il secondo elemento, separati da ','
     */
    public PassageRule(final String origin, final String destination, final String scope, final String firstSet, final String secondSet) {
        this(origin, destination, scope, Arrays.asList(firstSet.split(",")), Arrays.asList(secondSet.split(",")));
    }

    /**
     * Definisce un passaggio per uno specifico ambito.
     * @param origin origine del passaggio
     * @param destination destinazione del passaggio
     * @param scope ambito in cui la regola si applica; se null la regola vale per ogni ambito
     * @param firstSet valori ammessi per il primo elemento
     * @param secondSet valori ammessi per il secondo elemento
     */
    public PassageRule(final String origin, final String destination, final String scope, final Collection<String> firstSet, final Collection<String> secondSet) {
        this.origin = origin;
        this.destination = destination;
        // Copied into HashSets, so duplicates collapse, lookups are constant time, and later
        // changes to the caller's collections have no effect.
        this.firstSet = new HashSet<>(firstSet);
        this.secondSet = new HashSet<>(secondSet);
        this.scope = scope;
    }

    /**
     * Verifica se la regola si applica al passaggio descritto tramite gli elementi passati per parametro.
     * @param scope ambito del passaggio
     * @param first primo elemento del passaggio
     * @param second secondo elemento del passaggio
     * @return true se la regola si applica
     */
    public boolean matches(final String scope, final String first, final String second) {
        // A null rule scope matches any scope, including null; otherwise equals is used, which is
        // case-sensitive.
        if (this.scope == null || this.scope.equals(scope)) {
            // Order matters here: first must be in firstSet and second in secondSet. The resolver
            // tries the swap.
            if (this.firstSet.contains(first) && this.secondSet.contains(second)) {
                return true;
            }
        }
        return false;
    }

    public String getOrigin() {
        return this.origin;
    }

    public String getDestination() {
        return this.destination;
    }

    public String getScope() {
        return this.scope;
    }

    /**
     * Returns the internal set itself, so callers can change what the rule matches.
     */
    public Collection<String> getFirstSet() {
        return this.firstSet;
    }

    public Collection<String> getSecondSet() {
        return this.secondSet;
    }

}
