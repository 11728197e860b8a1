package com.cymelia.circolato.qualita;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Writes the values of a delay analysis to a file.
 */
public interface AnalisiRitardiExporter {

    /**
     * Failures while writing dest surface as IOException.
     */
    void export(List<StatisticsValue> values, File dest) throws IOException;
}
