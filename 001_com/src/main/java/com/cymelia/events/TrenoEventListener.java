package com.cymelia.events;

/**
 * Base of all Treno listener types, which share one untyped notification method.
 */
public interface TrenoEventListener {
    
    /**
     * Shared notification used for all Treno events.
     * @param tipoEvento Class identifying the kind of event.
     * @param parametro Contains context-dependent data about the event.
     */
    void genericTrenoEvent(Class<?> tipoEvento, Object parametro);
}
