/*
 * Outcome codes that RoutePlanner's path-completion methods return after trying to extend a route.
 */
package com.cymelia.core.bitmask;

public enum RouteResult {
    /**
     * Only completePathIterating returns LOCALITA_NON_RAGGIUNGIBILE, when the endpoints lie in
     * different connected components.
     */
    OK, LOCALITA_GIA_ATTRAVERSATA, PERCORSO_VUOTO, PERCORSO_NON_TROVATO, LOCALITA_NON_RAGGIUNGIBILE
}
