/*
 * Runs the secondary-delay calculation on a Swing background thread and turns a failure into a
 * warning dialog. The caller builds the worker with the calculation parameters, may then call
 * impostaFiltri and impostaRisultatiDaVisualizzare, and finally starts it. doInBackground passes
 * every stored field to the engine, which keeps its own results. It then builds three result
 * frames that read those results from the same engine. An exception becomes a
 * RitardiSecondariExceptionCode, which process turns into a localized warning on the event thread,
 * and done hides the loading dialog whatever the outcome.
 */
package com.cymelia.ritardisecondari;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.circulation.ErrorCodeException;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.dialogs.LoadingDialog;
import com.cymelia.strutture.IDatiTipoCodice;

import java.time.DayOfWeek;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

/**
 * The worker's result is the list of result frames, and the values it publishes are error codes
 * for process.
 */
public class ThreadCalcoloRitardi extends SwingWorker<Object, RitardiSecondariExceptionCode> {

    private RitardiSecondariEngine rse;
    private RitardiSecondari rsFrame;
    private TrenoBase tb;
    private InterfacciaOrario io;
    
    private Integer soglia;
    private Integer occupazioneBinario;
    private Integer separazioneMassima;
    private Set<Integer> giornate;
    private Integer tempoInversioneMassimo;
    private boolean perGiornata;
    private Integer idCorridoio;
    private Integer idCategoria;
    private Integer idCollezione;
    private Integer idStazione;
    private Collection<TrenoRiferimento> collTreni;
    Set<DayOfWeek> giorniSettimanali;
    
    private boolean risultatiDettaglio;
    private boolean risultatiAggregati;
    private boolean risultatiCancellazioni;
    
    private IDatiTipoCodice tipoCodice;
    
    private LoadingDialog dialogCaricamento;
    
    private ResourceBundle testi;
    
    public ThreadCalcoloRitardi(RitardiSecondariEngine rse, RitardiSecondari rsFrame,
            TrenoBase tb, InterfacciaOrario io, IDatiTipoCodice tipoCodice,
            Integer soglia, Integer occupazioneBinario, Integer separazioneMassima, Set<Integer> giornate,
            Integer tempoInversioneMassimo, boolean perGiornata, 
            LoadingDialog dialogCaricamento, ResourceBundle testi) {
        this.rse = rse;
        this.rsFrame = rsFrame;
        this.tb = tb;
        this.io = io;
        this.tipoCodice = tipoCodice;
        this.soglia = soglia;
        this.occupazioneBinario = occupazioneBinario;
        this.separazioneMassima = separazioneMassima;
        this.giornate = giornate;
        this.tempoInversioneMassimo = tempoInversioneMassimo;
        this.perGiornata = perGiornata;
        this.dialogCaricamento = dialogCaricamento;
        this.testi = testi;
        
        // The filters start as null and reach the engine as null unless impostaFiltri sets them.
        idCorridoio = null;
        idCategoria = null;
        idCollezione = null;
        idStazione = null;
        collTreni = null;
        
        // By default the set holds all seven weekdays, so it excludes no weekday until
        // impostaFiltri replaces it.
        giorniSettimanali = new HashSet<>();
        giorniSettimanali.add(DayOfWeek.MONDAY);
        giorniSettimanali.add(DayOfWeek.TUESDAY);
        giorniSettimanali.add(DayOfWeek.WEDNESDAY);
        giorniSettimanali.add(DayOfWeek.THURSDAY);
        giorniSettimanali.add(DayOfWeek.FRIDAY);
        giorniSettimanali.add(DayOfWeek.SATURDAY);
        giorniSettimanali.add(DayOfWeek.SUNDAY);
        
        // All three flags default to true, but lanciaMotore passes only risultatiCancellazioni to
        // the engine.
        risultatiDettaglio = true;
        risultatiAggregati = true;
        risultatiCancellazioni = true;
    }
    
    /**
     * The background thread reads these fields, so set them before the worker is started.
     */
    public void impostaFiltri(Integer idCorridoio,
            Integer idCategoria,
            Integer idCollezione,
            Integer idStazione,
            Collection<TrenoRiferimento> collTreni,
            Set<DayOfWeek> set) {
        this.idCorridoio = idCorridoio;
        this.idCategoria = idCategoria;
        this.idCollezione = idCollezione;
        this.idStazione = idStazione;
        this.collTreni = collTreni;
        // The set is copied, so later changes to the caller's set have no effect here; a null set
        // throws NullPointerException.
        this.giorniSettimanali = new HashSet<>(set);
    }
    
    public void impostaRisultatiDaVisualizzare(boolean risultatiDettaglio, boolean risultatiAggregati,
            boolean risultatiCancellazioni) {
        this.risultatiDettaglio = risultatiDettaglio;
        this.risultatiAggregati = risultatiAggregati;
        this.risultatiCancellazioni = risultatiCancellazioni;
    }
    
    /**
     * Calls the engine synchronously on the worker thread, then wraps the engine in the three
     * result views. The returned list holds detail, aggregate and cancellation frames in that
     * order.
     */
    private List<BaseFrame> lanciaMotore() throws ErrorCodeException, RitardiSecondariException {
        List<BaseFrame> l = new ArrayList<>();
        
        System.out.println(new Date() + " - Calculating secondary delays...");
        
        rse.calcolaRitardiSecondari(soglia, occupazioneBinario, separazioneMassima, 
                tempoInversioneMassimo, giornate , perGiornata,
                risultatiCancellazioni,
                idCorridoio,
                idCategoria,
                idCollezione,
                idStazione,
                collTreni,
                giorniSettimanali);
        
        System.out.println(new Date() + " - Secondary delays calculated!");
        
        // Without a parent frame no views are built and the list stays empty, though the engine
        // still holds the computed results.
        if (rsFrame != null) {
        
            RisultatiRitardiSecondari rrs = new RisultatiRitardiSecondari(rsFrame, tb, io, rse);
            RisultatiAggregatiRitardiSecondari rars = new RisultatiAggregatiRitardiSecondari(rsFrame, tb, io, tipoCodice, rse);
            RisultatiCancellazioniRitardiSecondari rcrs = new RisultatiCancellazioniRitardiSecondari(rsFrame, tb, io, rse, tempoInversioneMassimo);
        
            l.add(rrs);
            l.add(rars);
            l.add(rcrs);
        }
        return l;
    }
    
    @Override
    protected Object doInBackground() {
        // Starting from an empty list means a failed run returns an empty list rather than null.
        List<BaseFrame> l = new ArrayList<>();
        try {
            l = lanciaMotore();
        } catch (Exception e) {
            e.printStackTrace();
            // The published code reaches process on the event dispatch thread, so the dialog is
            // never shown from the worker thread.
            publish(getProcessValue(e));
        }
        return l;
    }
    
    /**
     * Any exception that is not a RitardiSecondariException, including ErrorCodeException, maps to
     * ERRORE_GENERICO.
     */
    private RitardiSecondariExceptionCode getProcessValue(Exception e) {
        if (!RitardiSecondariException.class.isInstance(e)) {
            return RitardiSecondariExceptionCode.ERRORE_GENERICO;
        }
        RitardiSecondariException ex = (RitardiSecondariException)e;
        return ex.getCodice();
    }
    
    @Override
    protected void done() {
        // done runs on the event thread after success or failure alike, so the loading dialog is
        // hidden in both cases.
        if (dialogCaricamento != null) {
            dialogCaricamento.setVisible(false);
        }
    }
    
    @Override
    protected void process(List<RitardiSecondariExceptionCode> pippo) {
        // Swing may merge several publish calls into one list, and only the first code in it is
        // shown.
        if (pippo.size() > 0) {
            RitardiSecondariExceptionCode codice = null;
            // The check fails only for a null element, and then the generic error key is kept.
            if (RitardiSecondariExceptionCode.class.isInstance(pippo.get(0))) {
                codice = pippo.get(0);
            }
            String chiaveErrore = "RitardiSecondari.ErroreGenericoCalcoloRitardi";
            if (codice != null) {
                switch (codice) {
                    case CALCOLO_RITARDO_CORRISPONDENZA: chiaveErrore = "RitardiSecondari.calcoloRitardoCorrispondenzaFallito";
                        break;
                    case CALCOLO_RITARDO_BINARIO_STAZIONE: chiaveErrore = "RitardiSecondari.calcoloRitardoBinarioStazioneFallito";
                        break;
                    case CALCOLO_CANCELLAZIONI: chiaveErrore = "RitardiSecondari.calcoloCancellazioniFallito";
                        break;
                    case CALCOLO_RITARDO_TRENO_ARCO: chiaveErrore = "RitardiSecondari.calcoloRitardoTrenoArco";
                        break;
                    default:
                        break;
                }
            }
            // Both the message and the title are looked up in testi, so a missing key throws
            // MissingResourceException here.
            Dialogs.showMessageWithType(rsFrame, testi.getString(chiaveErrore), testi.getString("RitardiSecondari.Errore"), JOptionPane.WARNING_MESSAGE);
        }
    }
    
}
