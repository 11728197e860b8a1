package com.cymelia.orarioGrafico;

import com.michaelbaranov.microba.calendar.DatePicker;
import com.cymelia.circolato.TimeIntervalSource;
import com.cymelia.database.DateUtils2;
import com.cymelia.database.TimetableInterface;
import com.cymelia.localita.StationStop;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.editor.MainWindowController;
import com.cymelia.editor.SecondaryDelaysUpdater;
import com.cymelia.editor.TrainsListener;
import com.cymelia.fondamentali.ColorChangeListener;
import com.cymelia.fondamentali.ColorPickerPanel;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.FontChooser;
import com.cymelia.fondamentali.GlobPatterns;
import com.cymelia.fondamentali.PlaceholderTextField;
import com.cymelia.fondamentali.circulation.HeadwayCalculator;
import com.cymelia.fondamentali.circulation.RailGraph;
import com.cymelia.fondamentali.circulation.SeparationTimes;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.interfacciaFile.InterfacciaFile;
import com.cymelia.fondamentali.interfacciaFile.InterfacciaFileException;
import com.cymelia.fondamentali.interfacciaFile.ScenarioMismatchException;
import com.cymelia.ritardisecondari.LettoreRitardiSecondari;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiCircolatoTreno;
import com.cymelia.strutture.DatiCollezione;
import com.cymelia.strutture.DatiCorridoioArco;
import com.cymelia.strutture.DatiTipoDiLocalita;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiTipoDiLocalita;
import com.cymelia.strutture.TimeInterval;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.event.ChangeEvent;

public class ControlloStoricoTracce extends BaseFrame implements TrainsListener, SecondaryDelaysUpdater, AscoltatoreDati, TimeIntervalSource, DocumentHandle, ColorChangeListener {

    private MainWindowController trenoBase;

    ResourceBundle testi;
    TimetableInterface interfacciaOrario;
    private SeparationTimes pt;
    private RailGraph rete;
    private HeadwayCalculator ct;
    private DBConnector con;

    Map<Integer, FinestraStoricoTracce> finestreStoriciTracce = new HashMap<Integer, FinestraStoricoTracce>();

    TipoCodiceComboBox tipoCodiceModel;

    Collection<IDatiTipoDiLocalita> tipiLocalitaPermessi = new HashSet<>();

    private Map<Integer, DatiCollezione> mapCollezioni;

    /**
     * Color for the mean delay.
     */
    private Color coloreMedia;

    /**
     * Color for the median delay.
     */
    private Color coloreMediana;

    private LettoreRitardiSecondari ritardiSecondari;

    private DatePicker datePickerData;

    private DatePicker datePickerPrimoGiorno;

    private DatePicker datePickerUltimoGiorno;

    private JButton jButtonRidimensionaFinestre;

    private JCheckBox jCheckBoxCaricaFile;

    private JCheckBox jCheckBoxCircolato;

    private JCheckBox jCheckBoxDimensioniPersonalizzate;

    private JCheckBox jCheckBoxEtichetteTreniSenzaPianificato;

    private JCheckBox jCheckBoxMostraData;

    private JCheckBox jCheckBoxMostraOreArriviPartenze;

    private JCheckBox jCheckBoxMostraTitolo;

    private JCheckBox jCheckBoxMostraTreniSenzaPianificato;

    private JCheckBox jCheckBoxOreInBasso;

    private JCheckBox jCheckBoxPercentualeRitardo;

    private JLabel jLabelAltezza;

    private JLabel jLabelLarghezza;

    private JRadioButton jRadioButtonColoreCircolatoFisso;

    private JRadioButton jRadioButtonFiltraPianificatoECircolato;

    private JRadioButton jRadioButtonODTitle;

    private JSpinner jSpinnerAltezza;

    private JSpinner jSpinnerCircolatoA;

    private JSpinner jSpinnerCircolatoDa;

    private JSpinner jSpinnerIntervalloTaccheCorte;

    private JSpinner jSpinnerIntervalloTaccheGrigie;

    private JSpinner jSpinnerIntervalloTaccheLunghe;

    private JSpinner jSpinnerLarghezza;

    private JTextArea jTextAreaListaTreni;

    private ColorPickerPanel pannelloColoreCircolato;

    private ColorPickerPanel pannelloColoreTreniSenzaPianificato;

    private PlaceholderTextField placeHolderFont;

    /**
     * Aggiorna il contenuto di uno storico tracce.
     *
     * @param tracce storico da aggiornare
     * @param alreadyBlocked segnala se la finestra associata è già bloccata
     * dall'esterno
     * @return {@code true} se l'operazione ha successo
     */
    private boolean aggiornaContenutoStoricoTracce(StoricoTracce tracce, boolean alreadyBlocked) {

        // 0. Configurazione
        boolean applicaTreniFiltro = jRadioButtonFiltraPianificatoECircolato.isSelected();

        // 1. Blocco del grafico
        if (!alreadyBlocked && !tracce.isInBlocco()) {
            tracce.setInAttesa(testi.getString("ControlloStoricoTracce.caricamento"));
        }

        TimeInterval i = tracce.getTimeInterval();

        // 2. Lista collezioni
        // *************************************************************************
        Set<Integer> collezioniPermesse = new HashSet<>();
        // Null is allowed so that trains whose collection lookup returns null still pass the
        // collection filters below. Only active collections are added next to it.
        collezioniPermesse.add(null);
        for (DatiCollezione c : this.mapCollezioni.values()) {
            if (c.attivo) {
                collezioniPermesse.add(c.idCollezione);
            }
        }
        tracce.setCollezioniPermesse(collezioniPermesse);
        // *************************************************************************

        // 3. Calcolo giornate
        // *************************************************************************
        if (jCheckBoxCaricaFile.isSelected()) {
            try {
                // In file mode, the day range comes straight from the spinners as day numbers. If
                // reading or casting fails, the previous days on the window are kept.
                int g1 = (Integer) jSpinnerCircolatoDa.getValue();
                int g2 = (Integer) jSpinnerCircolatoA.getValue();
                tracce.setGiornoIniziale(g1);
                tracce.setGiornoFinale(g2);
            } catch (Exception ex) {
            }
        } else {
            // The days are stored as offsets from the scenario start. The first and last dates are
            // converted the same way, and neither is clamped here.
            tracce.setGiornoIniziale(DateUtils2.daysBetween(this.trenoBase.scenario.dataInizio, datePickerPrimoGiorno.getDate()));
            tracce.setGiornoFinale(DateUtils2.daysBetween(this.trenoBase.scenario.dataInizio, datePickerUltimoGiorno.getDate()));
            // *************************************************************************
        }

        // 5. Lettura percorsi e dati di circolazione
        Collection<Integer> archiDiretti = null;
        TreeSet<StationStop> percorsi;
        List circolati;
        Collection<Integer> idArchi = getArchiCorridoio(tracce.getListaDatiCorridoio());
        if (tracce.isCaricatoDaFile()) {

            int g1 = (Integer) jSpinnerCircolatoDa.getValue();
            int g2 = (Integer) jSpinnerCircolatoA.getValue();

            InterfacciaFile file = tracce.getInterfacciaFile();
            try {
                file.caricaFile();
            } catch (InterfacciaFileException iex) {
                Dialogs.showMessageWithType(this, testi.getString("ControlloStoricoTracce.fileCircolatoNonValido"), testi.getString("ControlloStoricoTracce.fileNonValidoTitolo"), 2);
                return false;
            } catch (ScenarioMismatchException scex) {
                Dialogs.showMessage(this, testi.getString("ControlloStoricoTracce.erroreScenarioMismatch"), 2);
                return false;
            }

            // When the filter radio button is off, an empty string is passed, which yields an
            // empty set here. An empty ids1 skips the route filtering below, so all routes are
            // kept.
            Set<TrenoRiferimento> ids1 = new HashSet<>(file.getIDTrenoDaNumeroGlobMultiplo(applicaTreniFiltro ? this.jTextAreaListaTreni.getText() : ""));
            Set<TrenoRiferimento> ids2 = new HashSet<>(file.getIDTrenoDaNumeroGlobMultiplo(jTextAreaListaTreni.getText()));

            percorsi = file.leggiTreni(i.getTempoInizio(), i.getTempoFine(), idArchi);
            // The trains are read a second time to get a separate set. The two sets are filtered
            // with different id sets, so filtering the routes never removes trains from the
            // circulation data.
            TreeSet<StationStop> treniCircolato = file.leggiTreni(i.getTempoInizio(), i.getTempoFine(), idArchi);
            circolati = file.leggiCircolato(treniCircolato, g1, g2, getTaglioCode());
            if (!ids1.isEmpty()) {
                percorsi.removeIf(t -> !ids1.contains(t.train));
            }
            if (!ids2.isEmpty()) {
                treniCircolato.removeIf(t -> !ids2.contains(t.train));
            }
        } else {
            // In the database branch, the train-list filter applies only when the text area has
            // something other than whitespace. When it is blank, neither ids1 nor ids2 is used.
            boolean applicaTreniFiltroCircolazione = !jTextAreaListaTreni.getText().trim().isEmpty();
            Set<TrenoRiferimento> ids1 = new HashSet<>(interfacciaOrario.getGestoreTreni().getIDTrenoDaNumeroGlobMultiplo(applicaTreniFiltro ? this.jTextAreaListaTreni.getText() : ""));
            Set<TrenoRiferimento> ids2 = new HashSet<>(interfacciaOrario.getGestoreTreni().getIDTrenoDaNumeroGlobMultiplo(jTextAreaListaTreni.getText()));

            percorsi = interfacciaOrario.getGestorePercorsi().leggiPercorsi(tracce.getTimeInterval(), idArchi);
            percorsi.removeIf(t -> !collezioniPermesse.contains(interfacciaOrario.getGestoreTreni().getCollezioneTreno(t.train)));

            if (applicaTreniFiltroCircolazione) {
                percorsi.removeIf(t -> !ids1.contains(t.train));
            }

            // This is a separate read for the same reason as in the file branch. Routes and
            // circulation events are narrowed independently by ids1 and ids2.
            TreeSet<StationStop> eventiTreni = interfacciaOrario.getGestorePercorsi().leggiPercorsi(tracce.getTimeInterval(), idArchi);
            eventiTreni.removeIf(t -> !collezioniPermesse.contains(interfacciaOrario.getGestoreTreni().getCollezioneTreno(t.train)));
            if (applicaTreniFiltroCircolazione) {
                eventiTreni.removeIf(t -> !ids2.contains(t.train));
            }

            circolati = TracceCircolato.getCircolatiArco(trenoBase, interfacciaOrario, pt, rete, ct, eventiTreni, tracce.getListaDatiCorridoio(), getTaglioCode(), getGiornate(), con);
            // A null result means the circulation data could not be loaded. The window is then
            // left blocked and false is returned.
            if (circolati == null) {
                Dialogs.showMessage(this, testi.getString("ControlloStoricoTracce.erroreCaricamentoCircolato"), 3);
                return false;
            }
        }

        // 6. Lettura e calcolo ritardi secondari
        Map mapRitardiSecondari = TracceCircolato.getRitardiSecondari(ritardiSecondari, percorsi, getGiornate());

        // 7. Calcolo statistiche (medie, mediane, percentuali)
        Map statichePercorsi = TracceCircolato.statisticheBase(circolati);
        Map fasce = TracceCircolato.calcolaBarre(statichePercorsi, getPercentuali(), Color.YELLOW, Color.RED);
        Map medie = TracceCircolato.statisticheMedia(statichePercorsi, coloreMedia);
        Map mediane = TracceCircolato.statisticheMediana(statichePercorsi, coloreMediana);

        // 8. Configurazione della finestra
        tracce.setDatiRitardiSecondari(mapRitardiSecondari);
        tracce.setFasce(fasce);
        // Delay bands are drawn only if the checkbox is selected and at least one percentage is
        // configured. An empty percentage array disables them even when the box is ticked.
        tracce.setDisegnaRitardi(jCheckBoxPercentualeRitardo.isSelected() && getPercentuali().length > 0);
        tracce.setMedie(medie);
        tracce.setMediane(mediane);
        tracce.setCircolati(circolati);
        tracce.setPercorsi(percorsi);

        Set<Integer> categoriePermesse = new HashSet<>();
        for (IDatiCategoriaTreno d : interfacciaOrario.getAnagrafiche().getCategorieTreno().getElementi()) {
            categoriePermesse.add(d.getID());
        }
        tracce.setCategoriePermesse(categoriePermesse);
        tracce.setIsFiltroTreniAttivo(!jTextAreaListaTreni.getText().trim().isEmpty());
        tracce.setColoreCircolatoFisso(jRadioButtonColoreCircolatoFisso.isSelected());
        tracce.setDisegnaCircolato(jCheckBoxCircolato.isSelected());
        tracce.setColoreCircolatiFisso(pannelloColoreCircolato.getColor());
        tracce.setColoreCircolatoSenzaPianificato(pannelloColoreTreniSenzaPianificato.getColor());
        // Null is always passed for the allowed tracks on every update.
        tracce.setBinariPermessi(null);
        tracce.setMapCollezioni(mapCollezioni);

        Font f = placeHolderFont.getFont();
        tracce.layerOrarioGrafico.setFontNumeriTreno(f);

        LinkedList<Integer> archiDirettiCorridoio = getArchiDirettiCorridoio(tracce.getListaDatiCorridoio());
        LinkedList<Integer> archiInversi = getArchiInversiCorridoio(tracce.getListaDatiCorridoio());
        // This is the union of direct and inverse arc ids. It is passed to the processing of
        // trains without a plan, so trains on either direction of the corridor are matched.
        Collection<Integer> archiCorridoio = new HashSet<>(); // Tutti gli archi del corridoio (diretti e inversi)
        archiCorridoio.addAll(archiDirettiCorridoio);
        archiCorridoio.addAll(archiInversi);

        Set<Integer> idLocalita = new HashSet<>();
        // Only direct arcs contribute localities. Each arc adds both its origin and its
        // destination, and the set removes duplicates.
        for (int idArco : archiDirettiCorridoio) {
            DatiArco a = (DatiArco) interfacciaOrario.getRete().getMapArchi().get(idArco);
            idLocalita.add(a.idLocalitaProvenienza);
            idLocalita.add(a.idLocalitaDestinazione);
        }

        // I treni "senza pianificato" si considerano solo se richiesto.
        tracce.setArchiDiretti(archiDirettiCorridoio);
        // Trains without a plan are read from the connector only when requested. Otherwise an
        // empty map is set, so the window never keeps data from an earlier update.
        if (jCheckBoxMostraTreniSenzaPianificato.isSelected()) {
            Map treniSenzaPianificato = con.leggiTreniSenzaPianificato(idLocalita, getGiornate(), i.getSecondiInizio(), i.getSecondiDurata());
            Collection<String> filtri = getNumeriTrenoNonPianificati(jTextAreaListaTreni.getText(), idLocalita, getGiornate(), i.getSecondiInizio(), i.getSecondiDurata());
            tracce.setTreniSenzaPianificato(elaboraTreniSenzaPianificato(treniSenzaPianificato, archiCorridoio, new HashSet<>(filtri)));
        } else {
            tracce.setTreniSenzaPianificato(Collections.emptyMap());
        }
        tracce.setArchiInversi(archiInversi);
        tracce.setTipoCodice(this.tipoCodiceModel.getSelectedItem());
        tracce.setFontNumeriTreno(f);
        tracce.setIntervalloTaccheCorte((Integer) jSpinnerIntervalloTaccheCorte.getValue());
        tracce.setIntervalloTaccheLunghe((Integer) jSpinnerIntervalloTaccheLunghe.getValue());
        tracce.setIntervalloTaccheGrigie((Integer) jSpinnerIntervalloTaccheGrigie.getValue());
        // The locality map and station matrices are recomputed only after the direct and inverse
        // arcs have been set, because they are derived from those corridor settings.
        tracce.ricalcolaMapLocalitaArco();
        tracce.aggiornaMatriciStazione();
        tracce.setMostraOreArrivoPartenza(jCheckBoxMostraOreArriviPartenze.isSelected());
        tracce.setMostraEtichetteTreniSenzaPianificato(jCheckBoxEtichetteTreniSenzaPianificato.isSelected());

        // 9. Aggiornamento dei sottografici
        tracce.aggiornaSottoGrafici();

        // 10. Sblocco grafico
        if (!alreadyBlocked) {
            tracce.sblocca();
        }

        // The allowed locality types are set after unblocking, so they are applied even when the
        // caller keeps the window blocked.
        tracce.setTipiLocalitaPermessi(tipiLocalitaPermessi);
        return true;
    }

    /**
     * Restituisce i numeri dei treni senza pianificato che corrispondono al
     * filtro, esclusi quelli che corrispondono a treni dell'orario.
     *
     * @param filtro filtro sui numeri di treno
     * @param idLocalita insieme delle località da considerare nella ricerca
     * @param giornate lista di giornate di riferimento
     * @param secondiGiornata secondi di inizio della ricerca
     * @param secondiDurata durata della ricerca (in secondi)
     * @return numeri dei treni senza pianificato
     */
    private Collection<String> getNumeriTrenoNonPianificati(String filtro, Collection<Integer> idLocalita, Collection<Integer> giornate, int secondiGiornata, int secondiDurata) {
        // The method scans every train without a plan in the localities and time window and
        // collects its name. Duplicate names collapse in the set.
        Map<DatiCircolatoTreno, ?> m = this.con.leggiTreniSenzaPianificato(idLocalita, getGiornate(), secondiGiornata, secondiDurata);
        Set<String> lista = new HashSet<>();
        for (DatiCircolatoTreno d : m.keySet()) {
            lista.add(d.nome);
        }
        Set<Pattern> patterns = new LinkedHashSet<>();
        // Newlines are treated like commas, so each line or comma-separated item becomes one glob.
        // For example, "123\n45*,9" gives three patterns: "123", "45*" and "9". Items are trimmed
        // before compiling.
        String[] iteratore = filtro.replaceAll("\n", ",").split(",");
        for (String s : iteratore) {
            patterns.add(GlobPatterns.compilePattern(s.trim()));
        }
        Set<String> rimossi = new HashSet<>();
        for (String s : lista) {
            for (Pattern p : patterns) {
                // A name is kept as soon as any pattern matches. The break avoids testing the
                // remaining patterns.
                if (p.matcher(s).matches()) {
                    rimossi.add(s);
                    break;
                }
            }
        }

        Set<String> aggiunti = new HashSet<>();
        Collection<TrenoRiferimento> id = interfacciaOrario.getGestoreTreni().getIDTrenoDaNumeroGlobMultiplo(filtro);
        for (TrenoRiferimento trenoRif : id) {
            aggiunti.add(interfacciaOrario.getGestoreTreni().getNumeroTreno(trenoRif));
        }

        // Names that also match timetable trains through the same filter are removed. What remains
        // are the trains without a plan that the filter selects and the timetable does not
        // contain.
        rimossi.removeAll(aggiunti);
        return rimossi;
    }

    private LinkedList<Integer> getArchiDirettiCorridoio(LinkedList<DatiCorridoioArco> lista) {
        LinkedList<Integer> corridoio = new LinkedList<>();
        for (DatiCorridoioArco a : lista) {
            corridoio.add(a.idArco);
        }
        return corridoio;
    }

    private LinkedList<Integer> getArchiInversiCorridoio(LinkedList<DatiCorridoioArco> lista) {

        LinkedList<Integer> corridoio = new LinkedList<>();
        for (DatiCorridoioArco a : lista) {
            corridoio.add(a.idArcoInverso);
        }
        return corridoio;
    }

    /**
     * Invalida tutti gli storici tracce.
     */
    final void invalidaStoriciTracce() {
        for (FinestraStoricoTracce fs : finestreStoriciTracce.values()) {
            StoricoTracce tracce = fs.getStoricoTracce();
            if (tracce != null) {
                tracce.layerOrarioGrafico.invalidaBackBuffer();
                tracce.repaint();
            }
        }
    }

    /**
     * Restituisce l'insieme delle giornate associate al pannello di controllo
     * del grafico degli storici di tracce.
     *
     * @param giornate abilitazioni logiche sulla settimana
     * @return insieme delle giornate, vuoto se il circolato è caricato da
     * file, oppure null se la data scelta è fuori dallo scenario o non valida
     */
    private Set<Integer> giornate(boolean[] giornate) {
        // Formatting and then parsing with this pattern drops the time of day. The chosen date is
        // compared to the scenario start as a whole day.
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");

        try {
            if (jCheckBoxCaricaFile.isSelected()) {
                // When circulation comes from a file, the set of days is empty rather than null.
                return new HashSet<>();
            }
            String dataScelta = df.format(datePickerData.getDate());

            java.sql.Date inizioScenario = trenoBase.scenario.dataInizio;
            int g1 = DateUtils2.daysBetween(inizioScenario, df.parse(dataScelta));
            // La data di riferimento per la visualizzazione grafici deve essere compresa all'interno dello scenario corrente.
            if (g1 < 0 || g1 >= trenoBase.scenario.durata) {
                return null;
            }
            // Il primo giorno non può precedere l'inizio dello scenario.
            int k1 = Math.max(0, DateUtils2.daysBetween(inizioScenario, datePickerPrimoGiorno.getDate()));
            // The last day is not clamped to the scenario, so it can lie beyond its end. If it
            // comes before the first day, the loop runs zero times and the set is empty.
            int k2 = DateUtils2.daysBetween(inizioScenario, datePickerUltimoGiorno.getDate());

            // The offset aligns day numbers with the weekday flags. For example, if the offset is
            // 2, day 0 reads giornate[2] and day 5 reads giornate[0].
            int offset = DateUtils2.weekdayAfter(this.trenoBase.scenario.dataInizio, 0);
            Set<Integer> insieme = new HashSet<Integer>();
            try {
                for (int i = k1; i <= k2; i++) {
                    // The index is always between 0 and 6 because i and the offset are
                    // non-negative. Only a flag array shorter than 7 can raise the exception, and
                    // then the set keeps the days added so far.
                    if (giornate[(i + offset) % 7]) {
                        insieme.add(i);
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
            }
            return insieme;

        } catch (ParseException ex) {
            return null;
        }
    }

    /**
     * Gestisce la casella di abilitazione delle dimensioni personalizzate.
     *
     * @param evt evento associato
     */
    final void jCheckBoxDimensioniPersonalizzateItemStateChanged(java.awt.event.ItemEvent evt) {
        // The size spinners, their labels and the resize button all follow the checkbox state
        // together.
        this.jSpinnerLarghezza.setEnabled(jCheckBoxDimensioniPersonalizzate.isSelected());
        this.jSpinnerAltezza.setEnabled(jCheckBoxDimensioniPersonalizzate.isSelected());
        this.jLabelLarghezza.setEnabled(jCheckBoxDimensioniPersonalizzate.isSelected());
        this.jLabelAltezza.setEnabled(jCheckBoxDimensioniPersonalizzate.isSelected());
        this.jButtonRidimensionaFinestre.setEnabled(jCheckBoxDimensioniPersonalizzate.isSelected());
    }

    /**
     * Gestisce la modifica del font dei numeri di treno sull'orario grafico.
     *
     * @param evt evento associato
     */
    final void placeHolderFontMouseClicked(MouseEvent evt) {
        Font f = placeHolderFont.getFont();
        FontChooser fc = new FontChooser(this.trenoBase.trenoMain, f);
        fc.setVisible(true);
        f = fc.fontSelezionato;
        // A null selection means the chooser was closed without picking a font. The field and the
        // windows are then left unchanged.
        if (f == null) {
            return;
        }
        placeHolderFont.setText(DatiTipoDiLocalita.daFontAStringa(f));

        for (FinestraStoricoTracce fs : finestreStoriciTracce.values()) {
            StoricoTracce tracce = fs.getStoricoTracce();
            if (tracce != null) {
                tracce.layerOrarioGrafico.setFontNumeriTreno(f);
            }
        }
        // The back buffers are invalidated after the font change, so the next repaint redraws the
        // train numbers with the new font.
        invalidaStoriciTracce();
    }

    /**
     * Gestisce la modifica dell'intervallo tra tacche corte.
     *
     * @param evt evento associato
     */
    final void jSpinnerIntervalloTaccheCorteStateChanged(ChangeEvent evt) {
        int d = (Integer) jSpinnerIntervalloTaccheCorte.getValue();
        for (FinestraStoricoTracce fs : finestreStoriciTracce.values()) {
            fs.getStoricoTracce().setIntervalloTaccheCorte(d);
        }
    }

    /**
     * Gestisce la modifica dell'intervallo tra tacche lunghe.
     *
     * @param evt evento associato
     */
    final void jSpinnerIntervalloTaccheLungheStateChanged(ChangeEvent evt) {
        int d = (Integer) jSpinnerIntervalloTaccheLunghe.getValue();
        for (FinestraStoricoTracce fs : finestreStoriciTracce.values()) {
            fs.getStoricoTracce().setIntervalloTaccheLunghe(d);
        }
    }

    /**
     * Gestisce la modifica dell'intervallo tra tacche grigie.
     *
     * @param evt evento associato
     */
    final void jSpinnerIntervalloTaccheGrigieStateChanged(ChangeEvent evt) {
        int d = (Integer) jSpinnerIntervalloTaccheGrigie.getValue();
        for (FinestraStoricoTracce fs : finestreStoriciTracce.values()) {
            fs.getStoricoTracce().setIntervalloTaccheGrigie(d);
        }
    }

    /**
     * Gestisce la modifica delle abilitazioni di titolo sull'orario grafico.
     *
     * @param evt evento associato
     */
    final void jCheckBoxMostraTitoloItemStateChanged(java.awt.event.ItemEvent evt) {
        for (FinestraStoricoTracce fs : finestreStoriciTracce.values()) {
            StoricoTracce tracce = fs.getStoricoTracce();
            // The second argument chooses the title style from the radio button and is passed even
            // when the title is hidden.
            tracce.setMostraTitolo(jCheckBoxMostraTitolo.isSelected(), jRadioButtonODTitle.isSelected());
            tracce.repaint();
        }
    }

    /**
     * Gestisce la modifica dell'abilitazione della visualizzazione degli orari
     * sotto le tracce.
     *
     * @param evt evento associato
     */
    final void jCheckBoxOreInBassoItemStateChanged(java.awt.event.ItemEvent evt) {
        for (FinestraStoricoTracce fs : finestreStoriciTracce.values()) {
            StoricoTracce tracce = fs.getStoricoTracce();
            tracce.setMostraOreSotto(jCheckBoxOreInBasso.isSelected());
            tracce.repaint();
        }
    }

    /**
     * Gestisce la modifica dell'abilitazione della visualizzazione della data.
     *
     * @param evt evento associato
     */
    final void jCheckBoxMostraDataItemStateChanged(java.awt.event.ItemEvent evt) {
        for (FinestraStoricoTracce fs : finestreStoriciTracce.values()) {
            StoricoTracce tracce = fs.getStoricoTracce();
            // The date is never shown for circulation loaded from a file, because those days are
            // counted from spinners rather than calendar dates.
            tracce.setMostraData(jCheckBoxMostraData.isSelected() && !jCheckBoxCaricaFile.isSelected());
            tracce.repaint();
        }
    }
}
