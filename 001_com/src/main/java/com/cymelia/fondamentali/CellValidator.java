package com.cymelia.fondamentali;

/**
 * Table model that tells, for each cell, whether its value is valid, missing though required,
 * or worth a warning.
 */
public interface CellValidator {

    /**
     * Row and column are model indices; the renderer converts view positions before asking.
     */
    boolean isCellaValida(int row, int column);

    boolean isValoreObbligatorioMancante(int row, int column);

    boolean isCellaWarning(int row, int column);
}
