package com.cymelia.importazioni.RFI;

/**
 * Finestra che avvia ImportaTreniTNazThread: fornisce i file e le opzioni scelti e riceve lo
 * stato dell'importazione.
 */
public interface IImportaTreniDaTNaz {

    void bloccaEditing();

    void setLabelPasso(String label);

    void fineImport();

    String getLogFile();

    String getFileClienti();

    String getFileTNaz();

    String getFileCodiciImpostazione();

    boolean isCancellaTreni();

    boolean isVelocitaRangoInNomeComposizione();
}
