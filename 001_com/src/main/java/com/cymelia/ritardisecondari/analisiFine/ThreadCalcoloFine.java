package com.cymelia.ritardisecondari.analisiFine;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.editor.MainWindowController;
import com.cymelia.fondamentali.dialogs.ConsoleFrame;
import com.cymelia.ritardisecondari.RitardiSecondariEngine;
import com.cymelia.ritardisecondari.RitardiSecondariException;
import com.cymelia.ritardisecondari.RitardiSecondariExceptionCode;

import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

/**
 * Classe per l'esecuzione del thread di calcolo dei ritardi secondari.
 * @see AnalisiRitardiSecondariFine
 */
public class ThreadCalcoloFine extends SwingWorker {

    /* Motore di calcolo a cui viene delegato il calcolo dei ritardi secondari
     */
    private RitardiSecondariEngine rse;

    /* Frame di riferimento per l'uso dei messaggi condizionati dal locale e
     * per la visualizzazione di messaggi a fine thread.
     */
    private AnalisiRitardiSecondariFine parent;
    private ResourceBundle testi;

    /* TrenoBase
     */
    private MainWindowController tb;

    /* Interfaccia orario
     */
    private InterfacciaOrario io;

    /* Parametri di calcolo inseriti dall'utente
     */
    private int soglia;
    private int occupazioneBinario;
    private int separazioneMassima;
    private int tempoInversioneMassimo;
    private boolean perGiornata;

    /* Treni per i quali calcolare i ritardi secondari
     */
    private Collection<TrenoRiferimento> treni;

    /* Giornata di riferimento del calcolo
     */
    private int giornata;

    /**
     * Costruttore del thread
     * @param rse Motore di calcolo dei ritardi secondari a cui delegare il calcolo
     * @param parent Frame di riferimento per l'uso dei messaggi condizionati dal locale
     * @param testi Testi resi disponibili attraverso il resource-bundle
     * @param tb TrenoBase
     * @param io Interfaccia orario
     * @param treni Collection dei treni da considerare per il calcolo
     * @param giornata Giornata di riferimento del calcolo
     * @param sogliaValore Valore della soglia inserito
     * @param occupazioneBinarioValore Valore dell'occupazione binario di stazione inserita
     * @param separazioneMassimaValore Valore della separazione massima inserita
     * @param tempoInversioneMassimoValore Valore del tempo di inversione massimo inserito
     * @param perGiornata true se il calcolo va effettuato per ogni giorno
     */
    public ThreadCalcoloFine(RitardiSecondariEngine rse,
                             AnalisiRitardiSecondariFine parent,
                             ResourceBundle testi,
                             MainWindowController tb,
                             InterfacciaOrario io,
                             Collection<TrenoRiferimento> treni,
                             int giornata,
                             Integer sogliaValore,
                             Integer occupazioneBinarioValore,
                             Integer separazioneMassimaValore,
                             Integer tempoInversioneMassimoValore,
                             boolean perGiornata) {
        // The Integer parameters are unboxed into int fields here, so a null value throws
        // NullPointerException when the worker is created.
        this.rse = rse;
        this.parent = parent;
        this.testi = testi;
        this.tb = tb;
        this.io = io;
        soglia = sogliaValore;
        occupazioneBinario = occupazioneBinarioValore;
        separazioneMassima = separazioneMassimaValore;
        this.treni = treni;
        this.giornata = giornata;
        tempoInversioneMassimo = tempoInversioneMassimoValore;
        this.perGiornata = perGiornata;
    }

    /**
     * Richiama il calcolo dei ritardi secondari.
     * @return true se il calcolo si conclude.
     */
    @Override
    protected Object doInBackground() {
        try {
            // Calcolo dei ritardi secondari
            rse.calcolaRitardiSecondari(treni,
                                        giornata,
                                        soglia,
                                        occupazioneBinario,
                                        separazioneMassima,
                                        tempoInversioneMassimo,
                                        perGiornata);
        } catch (Exception e) {
            // The stack trace is printed in addition to the message the user sees, which shows
            // only a category.
            e.printStackTrace();
            // publish hands the code to process on the event dispatch thread, where the dialog can
            // be shown safely.
            publish(getProcessValue(e));
            return false;
        }
        return true;
    }

    /**
     * Determina con quale codice di errore è terminato il processo di calcolo.
     * @param e Eccezione lanciata durante il calcolo
     * @return Codice di errore del processo
     */
    private RitardiSecondariExceptionCode getProcessValue(Exception e) {
        // Any exception other than RitardiSecondariException, including runtime exceptions from
        // the engine, is reported as ERRORE_GENERICO.
        if (!RitardiSecondariException.class.isInstance(e)) {
            return RitardiSecondariExceptionCode.ERRORE_GENERICO;
        }
        return ((RitardiSecondariException) e).getCodice();
    }

    /**
     * A fine calcolo, viene segnalato il completamento.
     */
    @Override
    protected void done() {
        // Runs on the event dispatch thread after success and after failure alike, so the frame is
        // always told that the calculation has finished.
        parent.calcoloCompletato();
    }

    /**
     * Visualizza il messaggio di errore del calcolo.
     * @param list Codici di errore pubblicati
     */
    @Override
    protected void process(List list) {
        // Only the first published code is shown; the shown code publishes at most one code per
        // run.
        if (list.size() > 0) {
            RitardiSecondariExceptionCode codice = null;
            // A list element that is not an exception code leaves codice null, which falls back to
            // the generic error message.
            if (RitardiSecondariExceptionCode.class.isInstance(list.get(0))) {
                codice = (RitardiSecondariExceptionCode) list.get(0);
            }
            // Codes that have no case below, ERRORE_GENERICO among them, keep this generic message
            // key.
            String chiaveMsg = "ThreadCalcoloFine.ErroreGenericoCalcoloRitardi";
            if (codice != null) {
                switch (codice) {
                    case CALCOLO_RITARDO_CORRISPONDENZA:
                        chiaveMsg = "ThreadCalcoloFine.calcoloRitardoCorrispondenzaFallito";
                        break;
                    case CALCOLO_RITARDO_BINARIO_STAZIONE:
                        chiaveMsg = "ThreadCalcoloFine.calcoloRitardoBinarioStazioneFallito";
                        break;
                    case CALCOLO_CANCELLAZIONI:
                        chiaveMsg = "ThreadCalcoloFine.calcoloCancellazioniFallito";
                        break;
                    case CALCOLO_RITARDO_TRENO_ARCO:
                        chiaveMsg = "ThreadCalcoloFine.calcoloRitardoTrenoArco";
                        break;
                }
            }
            // Each key must exist in testi, or getString throws MissingResourceException on the
            // event dispatch thread and no message is shown.
            ConsoleFrame.showMessageWithType(parent,
                testi.getString(chiaveMsg),
                testi.getString("ThreadCalcoloFine.Errore"),
                JOptionPane.WARNING_MESSAGE);
        }
    }
}
