package com.cymelia.railml;

/**
 * What a railML import reports to the window that started it: log lines and progress.
 */
interface ImportLog {
    void writeLog(String rulesID, String message);

    void setMessaggio(String testo);

    /**
     * Progress counts up toward the value given to setProgressoMassimo.
     */
    void setProgresso(int valore);

    void setProgressoMassimo(int massimo);

    void setIndeterminate(boolean indeterminata);

    void setAnnullabile(boolean annullabile);
}
