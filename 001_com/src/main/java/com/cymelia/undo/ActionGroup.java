package com.cymelia.undo;

/**
 * Conjunto de procesamientos agrupados que se deshacen juntos
 */
public interface ActionGroup {
    // Empieza el grupo de acciones recientes
    public void beginGroup();

    // Termina con éxito el grupo de acciones recientes
    public void endGroup();
}
