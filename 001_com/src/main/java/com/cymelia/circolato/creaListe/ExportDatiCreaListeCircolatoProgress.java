package com.cymelia.circolato.creaListe;

/**
 * Progress report published by the export worker: the phase (actual or simulated data), the trains
 * processed out of the total and, for simulated data, the file in progress out of the files chosen.
 */
class ExportDatiCreaListeCircolatoProgress {

    private final boolean exportingActualData;
    private final int nTreniProcessati;
    private final int nTreniTotale;
    private final Integer nFile;
    private final Integer nFileTotale;

    /**
     * Progress of the actual-data phase carries no file counts, so nFile and nFileTotale stay
     * null.
     */
    ExportDatiCreaListeCircolatoProgress(boolean exportingActualData, int nTreniProcessati, int nTreniTotale) {
        this(exportingActualData, nTreniProcessati, nTreniTotale, null, null);
    }

    ExportDatiCreaListeCircolatoProgress(boolean exportingActualData, int nTreniProcessati, int nTreniTotale, Integer nFile, Integer nFileTotale) {
        this.exportingActualData = exportingActualData;
        this.nTreniProcessati = nTreniProcessati;
        this.nTreniTotale = nTreniTotale;
        this.nFile = nFile;
        this.nFileTotale = nFileTotale;
    }

    boolean isExportingActualData() {
        return exportingActualData;
    }

    int getNTreniProcessati() {
        return nTreniProcessati;
    }

    /**
     * Boxed from the int field, so never null, unlike the two file counts.
     */
    Integer getNTreniTotale() {
        return nTreniTotale;
    }

    Integer getNFile() {
        return nFile;
    }

    Integer getNFileTotale() {
        return nFileTotale;
    }
}
