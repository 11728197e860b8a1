package com.cymelia.orarioGrafico;

import com.michaelbaranov.microba.calendar.DatePicker;
import com.cymelia.circolato.TimeIntervalSource;
import com.cymelia.database.TimetableInterface;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.editor.MainWindowController;
import com.cymelia.editor.SecondaryDelaysUpdater;
import com.cymelia.editor.TrainsListener;
import com.cymelia.fondamentali.ColorChangeListener;
import com.cymelia.fondamentali.ColorPickerPanel;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.PlaceholderTextField;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.dialogs.LoadingDialog;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiCircolatoTreno;
import com.cymelia.strutture.DatiCircolatoTrenoLocalita;
import com.cymelia.strutture.DatiCorridoioArco;
import com.cymelia.strutture.IDatiCorridoio;
import com.cymelia.strutture.TimeInterval;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;
import javax.swing.JCheckBox;
import javax.swing.JRadioButton;

public class ControlloStoricoTracce
        extends BaseFrame
        implements TrainsListener, SecondaryDelaysUpdater, AscoltatoreDati, TimeIntervalSource, DocumentHandle, ColorChangeListener {
    /** Riferimento alla finestra principale */
    private MainWindowController trenoBase;
    /** Riferimento alla risorsa testuale */
    ResourceBundle testi;
    TimetableInterface interfacciaOrario;
    /** Finestre dove vengono mostrate le tracce */
    Map<Integer, FinestraStoricoTracce> finestreStoriciTracce = new HashMap<Integer, FinestraStoricoTracce>();
    TipoCodiceComboBox tipoCodiceModel;
    /** Identificativo del corridoio selezionato per il grafico */
    private Integer idCorridoioSelezionato = null;
    /** Thread di caricamento in corso, null se nessun caricamento è attivo */
    private ThreadCaricamento threadCaricamento;
    private Boolean isUltimiDatiCaricatiDaFile;
    private LoadingDialog dialogCaricamento;
    private DatePicker datePickerData;
    private DatePicker datePickerPrimoGiorno;
    private DatePicker datePickerUltimoGiorno;
    private JCheckBox jCheckBoxCaricaFile;
    private JCheckBox jCheckBoxDom;
    private JCheckBox jCheckBoxGio;
    private JCheckBox jCheckBoxLun;
    private JCheckBox jCheckBoxMar;
    private JCheckBox jCheckBoxMer;
    private JCheckBox jCheckBoxSab;
    private JCheckBox jCheckBoxVen;
    private JRadioButton jRadioButtonColoreCircolatoFisso;
    private ColorPickerPanel pannelloColoreCircolato;
    private ColorPickerPanel pannelloColoreMedia;
    private ColorPickerPanel pannelloColoreMediana;
    private ColorPickerPanel pannelloColorePercentiliA;
    private ColorPickerPanel pannelloColorePercentiliDa;
    private ColorPickerPanel pannelloColoreTreniSenzaPianificato;
    private PlaceholderTextField placeHolderDurata;
    private PlaceholderTextField placeHolderFile;
    private PlaceholderTextField placeHolderOraInizio;
    private PlaceholderTextField placeHolderPercentuali;

    /**
     * Changing the code type refreshes the displayed data.
     */
    final void jComboBoxTipoCodiceActionPerformed(ActionEvent evt) {
        aggiorna(false);
    }

    /**
     * Validates the form in order: corridor, start hour, duration, dates, file. The first failure
     * shows a message and returns false, so only one error is reported at a time.
     */
    private boolean controlloValori() {
        if (idCorridoioSelezionato == null) {
            Dialogs.showMessageWithType(this, testi.getString("ControlloStoricoTracce.corridoioNonSelezionato"),
                    testi.getString("ControlloStoricoTracce.corridoioNonSelezionatoTitolo"), 2);
            return false;
        }
        try {
            // Surrounding spaces are ignored; any text that is not a number is caught below and
            // shown as an invalid start hour.
            int oraInizio = Integer.parseInt(placeHolderOraInizio.getText().trim());
            if (oraInizio < 0 || oraInizio > 23 && !jCheckBoxCaricaFile.isSelected()) {
                Dialogs.showMessageWithType(this, testi.getString("ControlloStoricoTracce.oraInizioNonValida"),
                        testi.getString("ControlloStoricoTracce.oraInizioNonValidaTitolo"), 2);
                return false;
            }
        } catch (Exception e) {
            Dialogs.showMessageWithType(this, testi.getString("ControlloStoricoTracce.oraInizioNonValida"),
                    testi.getString("ControlloStoricoTracce.oraInizioNonValidaTitolo"), 2);
            return false;
        }
        try {
            // Duration must be a positive whole number.
            int durata = Integer.parseInt(placeHolderDurata.getText().trim());
            if (durata <= 0) {
                Dialogs.showMessageWithType(this, testi.getString("ControlloStoricoTracce.durataNonValida"),
                        testi.getString("ControlloStoricoTracce.durataNonValidaTitolo"), 2);
                return false;
            }
        } catch (Exception e) {
            Dialogs.showMessageWithType(this, testi.getString("ControlloStoricoTracce.durataNonValida"),
                    testi.getString("ControlloStoricoTracce.durataNonValidaTitolo"), 2);
            return false;
        }
        if (!jCheckBoxCaricaFile.isSelected()
                && datePickerPrimoGiorno.getDate().getTime() - datePickerUltimoGiorno.getDate().getTime() >= 24 * 60 * 60 * 1000) {
            Dialogs.showMessageWithType(this, testi.getString("ControlloStoricoTracce.dataInizioNonPrecedenteADataFine"),
                    testi.getString("ControlloStoricoTracce.dataInizioNonPrecedenteADataFineTitolo"), 2);
            return false;

        }
        // With file loading the path must be non-empty and must point to an existing, readable
        // file.
        if (jCheckBoxCaricaFile.isSelected()) {
            String path = placeHolderFile.getText().trim();
            if (path.isEmpty()) {
                Dialogs.showMessageWithType(this, testi.getString("ControlloStoricoTracce.fileNonValido"),
                        testi.getString("ControlloStoricoTracce.fileNonValidoTitolo"), 2);
                return false;
            }
            File file = new File(path);
            if (!file.exists() || !file.canRead()) {
                Dialogs.showMessageWithType(this, testi.getString("ControlloStoricoTracce.fileNonValido"),
                        testi.getString("ControlloStoricoTracce.fileNonValidoTitolo"), 2);
                return false;
            }
        }
        return true;
    }

    /**
     * Titolo della finestra: località di partenza del primo arco e di
     * destinazione dell'ultimo arco del corridoio
     */
    private String getTitoloStoricoTracce(LinkedList<DatiCorridoioArco> arcoTracciato) {
        // The title goes from the departure of the first arc to the arrival of the last, using the
        // location code type currently selected.
        DatiArco arco1 = this.interfacciaOrario.getDatiRete().getArchi().get(arcoTracciato.getFirst().idArco);
        DatiArco arco2 = this.interfacciaOrario.getDatiRete().getArchi().get(arcoTracciato.getLast().idArco);
        return this.interfacciaOrario.getDatiRete().getCodiceLocalita(arco1.idLocalitaProvenienza, this.tipoCodiceModel.getTipoCodiceSelezionato())
                + " - " + this.interfacciaOrario.getDatiRete().getCodiceLocalita(arco2.idLocalitaDestinazione, this.tipoCodiceModel.getTipoCodiceSelezionato());
    }

    private String getTitoloOrarioGraficoBaseNomeCorridoio() {
        IDatiCorridoio datiCorridoio = this.interfacciaOrario.getDatiRete().getCorridoi().get(this.idCorridoioSelezionato);
        // Returns null when no corridor matches the selected id, including when none is selected.
        if (datiCorridoio == null) {
            return null;
        }
        return datiCorridoio.getNomeCorridoio();
    }

    private int[][] getPercentuali() {
        try {
            // Groups are separated by ';' and values inside a group by ','. The -1 limit keeps
            // empty trailing parts, which then fail to parse and empty the whole result.
            String[] percentuali = this.placeHolderPercentuali.getText().split(";", -1);
            int[][] percentuali2 = new int[percentuali.length][];
            for (int i = 0; i < percentuali.length; i++) {
                String[] percentualiDaDescrittore = percentuali[i].split(",", -1);
                // A single value becomes a pair with both ends equal, so "50;10,90" gives {50,50}
                // and {10,90}.
                if (percentualiDaDescrittore.length == 1) {
                    percentuali2[i] = new int[2];
                    percentuali2[i][0] = percentuali2[i][1] = Integer.parseInt(percentualiDaDescrittore[0].trim());
                } else {
                    percentuali2[i] = new int[percentualiDaDescrittore.length];
                    for (int j = 0; j < percentualiDaDescrittore.length; j++) {
                        percentuali2[i][j] = Integer.parseInt(percentualiDaDescrittore[j].trim());
                    }
                }
            }
            return percentuali2;
        } catch (Exception e) {
            return new int[0][];
        }
    }

    /**
     * Notifica al pannello che è stato modificato il colore di disegno delle
     * tracce, o dei valori statistici
     */
    @Override
    public void colorChanged() {
        // Every open window gets the new colours and is repainted at once.
        for (FinestraStoricoTracce finestra : this.finestreStoriciTracce.values()) {
            StoricoTracce storicoTracce = finestra.getStoricoTracce();
            // The fixed colour for trains is applied only when that option is selected; the
            // statistic colours are always applied.
            if (this.jRadioButtonColoreCircolatoFisso.isSelected()) {
                storicoTracce.setColoreCircolatiFisso(this.pannelloColoreCircolato.getColor());
            }
            storicoTracce.setColoreMedie(this.pannelloColoreMedia.getColor());
            storicoTracce.setColoreMediane(this.pannelloColoreMediana.getColor());
            storicoTracce.setColoreCircolatoSenzaPianificato(this.pannelloColoreTreniSenzaPianificato.getColor());
            storicoTracce.setColorePercentili(this.pannelloColorePercentiliDa.getColor(), this.pannelloColorePercentiliA.getColor());
            storicoTracce.repaint();
        }
    }

    private List<ElementoPercorsoArcoRelativo> daAssolutoARelativo(List<ElementoPercorsoArcoAssoluto> percorsoPrimoValue, List<ElementoPercorsoArcoAssoluto> percorsoSecondoValue) {
        Map<Integer, Map<Integer, ElementoPercorsoArcoAssoluto>> indiciPercorsoPrimo = new HashMap<Integer, Map<Integer, ElementoPercorsoArcoAssoluto>>();
        List<ElementoPercorsoArcoRelativo> risultato = new LinkedList<ElementoPercorsoArcoRelativo>();
        for (ElementoPercorsoArcoAssoluto percorso : percorsoPrimoValue) {
            if (!indiciPercorsoPrimo.containsKey(percorso.idTreno)) {
                indiciPercorsoPrimo.put(percorso.idTreno, new HashMap<Integer, ElementoPercorsoArcoAssoluto>());
            }
            // Only the first element seen for each train and pass is indexed; later duplicates in
            // the first list are ignored.
            if (!indiciPercorsoPrimo.get(percorso.idTreno).containsKey(percorso.passaggio)) {
                indiciPercorsoPrimo.get(percorso.idTreno).put(percorso.passaggio, percorso);
            }
        }
        // Elements of the second list with no matching train and pass in the first list are
        // dropped, so the result holds only pairs present in both.
        for (ElementoPercorsoArcoAssoluto percorsoSecondo : percorsoSecondoValue) {
            if (indiciPercorsoPrimo.containsKey(percorsoSecondo.idTreno) && indiciPercorsoPrimo.get(percorsoSecondo.idTreno).containsKey(percorsoSecondo.passaggio)) {
                ElementoPercorsoArcoAssoluto percorsoCorrispondente = indiciPercorsoPrimo.get(percorsoSecondo.idTreno).get(percorsoSecondo.passaggio);
                ElementoPercorsoArcoRelativo elemento = new ElementoPercorsoArcoRelativo(percorsoSecondo.getGiornata());
                // Differences are those of the second route minus the first for the same train and
                // pass, so a positive value means the second is later.
                elemento.differenzaIngresso = percorsoSecondo.oraIngresso - percorsoCorrispondente.oraIngresso;
                elemento.differenzaUscita = percorsoSecondo.oraUscita - percorsoCorrispondente.oraUscita;
                elemento.idArco = percorsoSecondo.idArco;
                elemento.idTreno = percorsoSecondo.idTreno;
                elemento.passaggio = percorsoSecondo.passaggio;
                risultato.add(elemento);
            }
        }

        return risultato;
    }

    /**
     * Ricava, per ogni circolato, i percorsi sugli archi selezionati ripetuti
     * per ogni giornata dell'intervallo corrente
     *
     * @param circolato circolati dei treni con le relative località
     * @param listaArchiSelezionati archi da considerare
     * @param treniEscludere numeri dei treni da considerare; se vuoto si considerano tutti
     * @return percorsi per identificativo del circolato
     */
    private Map<Integer, TreeSet<DatiPercorsoTrenoSenzaPianificato>> elaboraTreniSenzaPianificato(Map<DatiCircolatoTreno, TreeSet<DatiCircolatoTrenoLocalita>> circolato, Collection<Integer> listaArchiSelezionati, Set<String> treniEscludere) {
        // No trains means no work, and the time interval is not read.
        if (circolato.isEmpty()) {
            return new HashMap<Integer, TreeSet<DatiPercorsoTrenoSenzaPianificato>>();
        }
        TimeInterval intervalloValidita = this.getTimeInterval();
        Map<Integer, TreeSet<DatiPercorsoTrenoSenzaPianificato>> treniSenzaPianificato = new HashMap<Integer, TreeSet<DatiPercorsoTrenoSenzaPianificato>>();
        // Index of arcs by departure location, then arrival location, so the arcs between two
        // stops can be found without scanning the whole network for each stop.
        Map<Integer, Map<Integer, Set<Integer>>> indiceArchi = new HashMap<Integer, Map<Integer, Set<Integer>>>();
        for (DatiArco arco : this.interfacciaOrario.getDatiRete().getArchi().values()) {
            if (!indiceArchi.containsKey(arco.idLocalitaProvenienza)) {
                indiceArchi.put(arco.idLocalitaProvenienza, new HashMap<Integer, Set<Integer>>());
            }
            Map<Integer, Set<Integer>> indiceArchiProvenienza = indiceArchi.get(arco.idLocalitaProvenienza);
            if (!indiceArchiProvenienza.containsKey(arco.idLocalitaDestinazione)) {
                indiceArchiProvenienza.put(arco.idLocalitaDestinazione, new HashSet<Integer>());
            }
            indiceArchiProvenienza.get(arco.idLocalitaDestinazione).add(arco.idArco);
        }
        for (Map.Entry<DatiCircolatoTreno, TreeSet<DatiCircolatoTrenoLocalita>> entry : circolato.entrySet()) {
            DatiCircolatoTreno chiaveTreno = entry.getKey();
            // An empty set keeps every train; otherwise only trains whose name is in the set go
            // through, despite the parameter's name.
            if (!treniEscludere.isEmpty() && !treniEscludere.contains(chiaveTreno.nome)) {
                continue;
            }
            Set<DatiCircolatoTrenoLocalita> percorso = entry.getValue();
            DatiCircolatoTrenoLocalita localitaPrecedenteCircolatoTreno = null;
            for (DatiCircolatoTrenoLocalita localitaCircolatoTreno : percorso) {
                //controllo che siano in successione e collegate da almeno un arco
                if (localitaPrecedenteCircolatoTreno != null && localitaCircolatoTreno.progressivo - localitaPrecedenteCircolatoTreno.progressivo == 1
                        && indiceArchi.containsKey(localitaPrecedenteCircolatoTreno.idLocalita) && indiceArchi.get(localitaPrecedenteCircolatoTreno.idLocalita).containsKey(localitaCircolatoTreno.idLocalita)) {
                    //scorro gli archi tra le due località
                    for (Integer idArcoLocalitaPrecedente : indiceArchi.get(localitaPrecedenteCircolatoTreno.idLocalita).get(localitaCircolatoTreno.idLocalita)) {
                        //se è un arco selezionato
                        if (listaArchiSelezionati.contains(idArcoLocalitaPrecedente)) {
                            //ripeto per ogni giornata
                            for (int i = intervalloValidita.getGiornataInizio(); i <= intervalloValidita.getGiornataFine(); i++) {
                                DatiPercorsoTrenoSenzaPianificato nota = new DatiPercorsoTrenoSenzaPianificato();
                                // Every copy keeps the train's own starting day, while the seconds
                                // carry the repeated day.
                                nota.giornata = chiaveTreno.giornataInizio;
                                nota.numeroTreno = chiaveTreno.nome;
                                // The departure time is folded into one day with modulo 86400 and
                                // shifted to day i, so a departure at 90000 s repeated for day 2
                                // gives 3600 + 172800 = 176400.
                                nota.secondiIngresso = (localitaPrecedenteCircolatoTreno.oraPartenza % 86400) + i * 86400;
                                // Exit time on the next location, folded the same way as the entry
                                // time; if the arrival falls after midnight its folded value can
                                // be smaller than the entry time.
                                nota.secondiUscita = (localitaCircolatoTreno.oraArrivo % 86400) + i * 86400;
                                nota.idArco = idArcoLocalitaPrecedente;
                                if (!treniSenzaPianificato.containsKey(localitaCircolatoTreno.idCircolatoTreno)) {
                                    treniSenzaPianificato.put(chiaveTreno.idCircolatoTreno, new TreeSet<DatiPercorsoTrenoSenzaPianificato>());
                                }
                                treniSenzaPianificato.get(chiaveTreno.idCircolatoTreno).add(nota);
                            }
                        }
                    }
                }
                localitaPrecedenteCircolatoTreno = localitaCircolatoTreno;
            }
        }

        return treniSenzaPianificato;
    }

    @Override
    public Date getData() {
        return this.datePickerData.getDate();
    }

    @Override
    public String getOraInizio() {
        return this.placeHolderOraInizio.getText();
    }

    @Override
    public String getDurata() {
        return this.placeHolderDurata.getText();
    }

    @Override
    public Date getDataInizio() {
        return this.datePickerPrimoGiorno.getDate();
    }

    @Override
    public Date getDataFine() {
        return this.datePickerUltimoGiorno.getDate();
    }

    @Override
    public boolean[] getEnabledDays() {
        // Days in order Monday to Sunday, at indexes 0 to 6.
        return new boolean[]{this.jCheckBoxLun.isSelected(), this.jCheckBoxMar.isSelected(),
                this.jCheckBoxMer.isSelected(), this.jCheckBoxGio.isSelected(),
                this.jCheckBoxVen.isSelected(), this.jCheckBoxSab.isSelected(),
                this.jCheckBoxDom.isSelected()};
    }

    final void jButtonCaricaActionPerformed(ActionEvent evt) {
        // Switching between file and database data while windows are open requires closing them
        // all, because windows built from one source must not stay mixed with data from the other.
        if (this.isUltimiDatiCaricatiDaFile != null
                && this.isUltimiDatiCaricatiDaFile != this.jCheckBoxCaricaFile.isSelected()
                && !this.finestreStoriciTracce.isEmpty()) {
            //chiedo conferma prima di chiudere le finestre aperte
            int conferma = Dialogs.askYesNo(this,
                    this.testi.getString("ControlloStoricoTracce.confermaChiusuraFinestreAperte"),
                    this.testi.getString("ControlloStoricoTracce.conferma"), 10);
            // Any answer except confirmation leaves the windows open and does not start a load.
            if (conferma != 11) {
                return;
            }
            for (FinestraStoricoTracce finestreStoricoTracce : this.finestreStoriciTracce.values()) {
                finestreStoricoTracce.close();
            }
            this.finestreStoriciTracce.clear();
        }
        // The data source is recorded even when a load is already running and the method returns
        // just below.
        this.isUltimiDatiCaricatiDaFile = this.jCheckBoxCaricaFile.isSelected();
        // Only one load runs at a time; a second click while a thread exists does nothing.
        if (this.threadCaricamento != null) {
            return;
        }
        this.dialogCaricamento = new LoadingDialog(this, true);
        this.threadCaricamento = new ThreadCaricamento(this);
        this.threadCaricamento.start();
        // The loading dialog is created before the thread starts and shown after it starts, so the
        // thread can refer to it.
        this.dialogCaricamento.setVisible(true);
    }

    private FinestraStoricoTracce provideFinestraStoricoTracceByIdCorridoio(int idCorridoio) {
        // An existing window is reused only while it is visible; a hidden one is replaced in the
        // map by a new window.
        if (this.finestreStoriciTracce.containsKey(idCorridoio)
                && this.finestreStoriciTracce.get(idCorridoio).isVisible()) {
            return this.finestreStoriciTracce.get(idCorridoio);
        }
        // The corridor id must exist in the network, and its arc list must not be empty, because
        // the title reads the first and last arcs.
        LinkedList<DatiCorridoioArco> corridoioArchi = this.interfacciaOrario.getDatiRete().getCorridoi().get(idCorridoio).getDatiCorridoioArchi();
        FinestraStoricoTracce out = new FinestraStoricoTracce(
                this.trenoBase,
                this.interfacciaOrario,
                this.getTitoloStoricoTracce(corridoioArchi),
                idCorridoio,
                this.getGiornateOK(),
                this.trenoBase.scenario.giornoDaData(this.datePickerData.getDate())
        );
        this.finestreStoriciTracce.put(idCorridoio, out);
        return out;
    }

}
