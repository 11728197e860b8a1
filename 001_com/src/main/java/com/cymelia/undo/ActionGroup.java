package com.cymelia.undo;

/**
 * Conjunto de procesamientos agrupados que se deshacen juntos
 */
public interface ActionGroup {
    // Empieza el grupo de acciones recientes
    public void beginGroup();

    // Termina con éxito el grupo de acciones recientes
    public void endGroup();

    // Cancela el grupo de acciones en curso
    public void cancelGroup();

    // Sospende le notifiche dei gruppi che si chiudono, per una modifica in blocco
    public void sospendi();

    // Riattiva le notifiche e notifica quanto raccolto durante la sospensione
    public void riprendi();

    default void inizia() { beginGroup(); }

    default void iniziaModifica() { beginGroup(); }

    default void iniziaCatena() { beginGroup(); }

    default void termina() { endGroup(); }

    default void fineModifica() { endGroup(); }

    default void terminaModifica() { endGroup(); }

    default void chiudiCatena() { endGroup(); }

    default void annulla() { cancelGroup(); }

    default void begin() { beginGroup(); }

    default void end() { endGroup(); }

    default void chiudi() { endGroup(); }

    default void conferma() { endGroup(); }
}
